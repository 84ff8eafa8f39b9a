/*
 * Shows a fixed schedule of matches as an expandable list in which every group is always open:
 * month groups are headers and each match in a month is a child row. initView looks up the title,
 * menu button and list; initTitle and initListener need those fields to be set already. initData
 * first fills matchBeanList in memory and then gives it to ScheduleAdapter. This order matters
 * because the adapter is built from a list that has already been filled. Tapping a child row shows
 * a toast.
 */
package dranora.cn.taiji.activity;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;

import dranora.cn.taiji.R;
import dranora.cn.taiji.adapter.ScheduleAdapter;
import dranora.cn.taiji.bean.MatchBean;
import dranora.cn.taiji.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 赛事
 *
 */
public class MatchActivity extends BaseActivity {

    private TextView mTvTitle;
    private ImageButton mImgBtnRight;

    private ExpandableListView elv_content;
    /**
     * Holds one MatchBean per group, in display order; it is filled by initMyDatas before the
     * adapter is created.
     */
    private List<MatchBean> matchBeanList = new ArrayList<MatchBean>();

    @Override
    public int getLayoutID() {
        return R.layout.activity_match;
    }

    @Override
    public void initView() {
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mImgBtnRight = (ImageButton) findViewById(R.id.img_btn_right);

        elv_content = (ExpandableListView) findViewById(R.id.elv_content);
    }

    @Override
    public void initTitle() {
        mTvTitle.setText("赛事");
        mImgBtnRight.setBackgroundResource(R.mipmap.icon_menu);
    }

    @Override
    public void initData() {
        initMyDatas();
        initAdapter();
    }

    private void initAdapter() {
        ScheduleAdapter scheduleAdapter = new ScheduleAdapter(mContext, matchBeanList);
        elv_content.setAdapter(scheduleAdapter);
        // 隐藏组指示器，否则会出现两个箭头
        elv_content.setDivider(null);
        elv_content.setGroupIndicator(null);
        // 展开所有组
        int groupCount = elv_content.getCount();
        for (int i = 0; i < groupCount; i++) {
            elv_content.expandGroup(i);
        }

        // Together with the loop above, this keeps every group open, because taps on a group
        // header are consumed.
        elv_content.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // view是点击的组的view   false  伸缩组  true 禁用伸缩
                return true;
            }
        });
    }

    /**
     * Builds the list in memory: month 8 with one match, then two month-11 groups with two matches
     * each. The adapter gets exactly these three groups in this order.
     */
    private void initMyDatas() {
        MatchBean matchBean1 = new MatchBean();
        matchBean1.month = 8;
        matchBean1.matchDetailList = new ArrayList<MatchBean.MatchDetailBean>();
        MatchBean.MatchDetailBean matchDetailBean1 = new MatchBean.MatchDetailBean();
        matchDetailBean1.day = 30;
        matchDetailBean1.title = "北京国际太极拳比赛";
        matchDetailBean1.address = "北京市";
        matchDetailBean1.mannager = "国家体育总局运动协会";
        matchBean1.matchDetailList.add(matchDetailBean1);

        MatchBean matchBean2 = new MatchBean();
        matchBean2.month = 11;
        matchBean2.matchDetailList = new ArrayList<MatchBean.MatchDetailBean>();
        MatchBean.MatchDetailBean matchDetailBean2 = new MatchBean.MatchDetailBean();
        matchDetailBean2.day = 4;
        matchDetailBean2.title = "天津国际太极拳比赛";
        matchDetailBean2.address = "天津市";
        matchDetailBean2.mannager = "国家体育总局运动协会天津分部";
        matchBean2.matchDetailList.add(matchDetailBean2);
        MatchBean.MatchDetailBean matchDetailBean3 = new MatchBean.MatchDetailBean();
        matchDetailBean3.day = 18;
        matchDetailBean3.title = "安阳国际太极拳比赛";
        matchDetailBean3.address = "安阳市";
        matchDetailBean3.mannager = "国家体育总局运动协会安阳分部";
        matchBean2.matchDetailList.add(matchDetailBean3);

        MatchBean matchBean3 = new MatchBean();
        matchBean3.month = 11;
        matchBean3.matchDetailList = new ArrayList<MatchBean.MatchDetailBean>();
        MatchBean.MatchDetailBean matchDetailBean4 = new MatchBean.MatchDetailBean();
        matchDetailBean4.day = 4;
        matchDetailBean4.title = "天津国际太极拳比赛";
        matchDetailBean4.address = "天津市";
        matchDetailBean4.mannager = "国家体育总局运动协会天津分部";
        matchBean3.matchDetailList.add(matchDetailBean4);
        MatchBean.MatchDetailBean matchDetailBean5 = new MatchBean.MatchDetailBean();
        matchDetailBean5.day =18;
        matchDetailBean5.title = "安阳国际太极拳比赛";
        matchDetailBean5.address = "安阳市";
        matchDetailBean5.mannager = "国家体育总局运动协会安阳分部";
        matchBean3.matchDetailList.add(matchDetailBean5);

        matchBeanList.add(matchBean1);
        matchBeanList.add(matchBean2);
        matchBeanList.add(matchBean3);
    }

    @Override
    public void initListener() {
        // 子项点击事件
        elv_content.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // childPosition is the index inside its group, not across the whole list, so the
                // first match of each month shows 0.
                ToastUtils.showToast(mContext,"点击了>>>" + childPosition);
                // Returning true marks the click as handled.
                return true;
            }
        });
    }

    @Override
    public void dealOhterClick(View view) {

    }
}
