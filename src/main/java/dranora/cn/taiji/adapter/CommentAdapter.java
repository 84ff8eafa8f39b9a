/*
 * Backs a ListView of replies under a circle post. Each row is one CommentBean rendered as
 * "name：content", and rows reuse recycled views.
 */
package dranora.cn.taiji.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import dranora.cn.taiji.R;
import dranora.cn.taiji.bean.CommentBean;

/**
 * 圈子动态下的回复列表
 */
public class CommentAdapter extends DefaultBaseAdapter<CommentBean> {

    private Context mContext;

    public CommentAdapter(Context context, List<CommentBean> datas) {
        super(datas);
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated only when no recycled row is offered. The text is overwritten below, so a
            // reused row shows no stale content.
            convertView = View.inflate(mContext, R.layout.view_item_listview_comment, null);
        }
        CommentBean commentBean = datas.get(position);
        ((TextView) convertView.findViewById(R.id.tv_comment)).setText(commentBean.customerName + "：" + commentBean.content);
        return convertView;
    }
}
