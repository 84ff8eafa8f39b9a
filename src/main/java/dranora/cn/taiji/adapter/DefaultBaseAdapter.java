/*
 * Base ListView adapter that holds one replaceable data list. It supplies count, item and id from
 * that list, and subclasses only write getView.
 */
package dranora.cn.taiji.adapter;

import android.widget.BaseAdapter;

import java.util.List;

public abstract class DefaultBaseAdapter<T> extends BaseAdapter {

    protected List<T> datas;

    public DefaultBaseAdapter(List<T> datas) {
        // Keeps the caller's list reference as given, so later changes to that list show after a
        // notify.
        this.datas = datas;
    }

    public void setDatas(List<T> datas) {
        this.datas = datas;
        // Swaps the reference and tells the view to redraw. Callers use this to replace the whole
        // data set.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the view renders no rows instead of failing.
        return datas == null ? 0 : datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they do not follow an item when the list changes.
        return position;
    }
}
