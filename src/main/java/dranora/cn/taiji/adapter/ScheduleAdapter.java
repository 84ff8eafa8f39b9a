/*
 * Feeds an ExpandableListView with the match schedule. Each MatchBean is a month group and its
 * matchDetailList entries are that month's matches. A group row shows "N月". A child row shows the
 * day, title, address and manager, plus a sign-up button that either opens ApplyJoinMatchActivity
 * with the match id or reports that the user has already applied. Every MatchBean must have a
 * non-null matchDetailList, because the child count and child rows read it directly.
 */
package dranora.cn.taiji.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.List;

import dranora.cn.taiji.R;
import dranora.cn.taiji.activity.ApplyJoinMatchActivity;
import dranora.cn.taiji.bean.MatchBean;
import dranora.cn.taiji.utils.ToastUtils;

/**
 * 赛事日程：按月分组
 */
public class ScheduleAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    /**
     * Kept by reference, so the list must not change shape without the expandable view being
     * notified.
     */
    private List<MatchBean> matchBeanList;

    public ScheduleAdapter(Context context, List<MatchBean> matchBeanList) {
        mContext = context;
        this.matchBeanList = matchBeanList;
    }

    @Override
    public int getGroupCount() {
        return matchBeanList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The number of children is the size of the group's own detail list, so a month with an
        // empty list expands to nothing.
        return matchBeanList.get(groupPosition).matchDetailList.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return matchBeanList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return matchBeanList.get(groupPosition).matchDetailList.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across groups, since each group restarts at 0. hasStableIds returns
        // false accordingly.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.view_item_expandable_group_schedule, null);
        }
        ((TextView) convertView.findViewById(R.id.tv_month)).setText(matchBeanList.get(groupPosition).month + "月");
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.view_item_expandable_child_schedule, null);
        }
        // Declared final so that the click listener below captures this row's match rather than
        // whatever the recycled view shows later.
        final MatchBean.MatchDetailBean matchDetailBean = matchBeanList.get(groupPosition).matchDetailList.get(childPosition);
        ((TextView) convertView.findViewById(R.id.tv_day)).setText(matchDetailBean.day + "日");
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(matchDetailBean.title);
        ((TextView) convertView.findViewById(R.id.tv_address)).setText(matchDetailBean.address);
        ((TextView) convertView.findViewById(R.id.tv_mannager)).setText(matchDetailBean.mannager);
        TextView tvApply = (TextView) convertView.findViewById(R.id.tv_apply);
        // isApply 0 means not yet applied. Any other value counts as applied and shows "已报名".
        tvApply.setText(matchDetailBean.isApply == 0 ? "报名" : "已报名");
        // The listener is replaced on every bind, because recycled child views would otherwise
        // keep the previous match's handler.
        tvApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (matchDetailBean.isApply == 0) {
                    Intent intent = new Intent(mContext, ApplyJoinMatchActivity.class);
                    // ApplyJoinMatchActivity receives the match under the "id" extra.
                    intent.putExtra("id", matchDetailBean.id);
                    mContext.startActivity(intent);
                } else {
                    ToastUtils.showToast(mContext, "已经报名了");
                }
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets child rows take click events, in addition to the sign-up button.
        return true;
    }
}
