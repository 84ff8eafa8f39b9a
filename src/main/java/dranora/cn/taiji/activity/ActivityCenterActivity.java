/*
 * Sets the title, hides the right button and fills an XListView from an inner adapter that binds
 * no data. The adapter reports a fixed count and holds no items, so every row shows the same
 * inflated layout with nothing filled in.
 */
package dranora.cn.taiji.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import dranora.cn.taiji.R;
import dranora.cn.taiji.view.xlistview.XListView;

public class ActivityCenterActivity extends BaseActivity {
    private XListView mListView;
    private TextView mTvTitle;
    private ImageButton mImaBtnRight;

    @Override
    public int getLayoutID() {
        return R.layout.activity_activity_center;
    }

    @Override
    public void initView() {
        mListView = (XListView) findViewById(R.id.listview);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mImaBtnRight = (ImageButton) findViewById(R.id.img_btn_right);
    }

    @Override
    public void initTitle() {
        mTvTitle.setText("活动");
        mImaBtnRight.setVisibility(View.GONE);
    }

    @Override
    public void initData() {
        MyAdapter adapter = new MyAdapter();
        mListView.setAdapter(adapter);
    }

    @Override
    public void initListener() {

    }

    @Override
    public void dealOhterClick(View v) {

    }

    /**
     * getItem is always null and every id is 0, so position is the only thing that tells one row
     * from another.
     */
    private class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // The count is fixed at ten rows whatever the screen holds.
            return 10;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new row on every call and ignores convertView, so rows that scroll off
            // are never reused. Inflating with a null root means the row's own root layout params
            // are not applied.
            View view = View.inflate(mContext, R.layout.view_listview_item_activity_center, null);
            return view;
        }
    }
}
