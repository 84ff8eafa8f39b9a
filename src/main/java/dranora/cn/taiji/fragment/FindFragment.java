/*
 * Builds the Discover tab: a title bar with its side buttons hidden and seven entry rows. Each row
 * opens its own screen through one shared click handler. ShareActivity and NewsActivity also
 * receive a "flag" extra, and NewsActivity is reached from two rows with different flag values.
 */
package dranora.cn.taiji.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dranora.cn.taiji.R;
import dranora.cn.taiji.activity.GiveJobActivity;
import dranora.cn.taiji.activity.NearbyBoxingFriendActivity;
import dranora.cn.taiji.activity.NearbyFriendActivity;
import dranora.cn.taiji.activity.NearbyKungFuSiteActivity;
import dranora.cn.taiji.activity.NewsActivity;
import dranora.cn.taiji.activity.ShareActivity;

/**
 * 发现首界面
 */
public class FindFragment extends BaseFragment implements View.OnClickListener {
    private ImageButton mImgBtnRight;
    private RelativeLayout mRlLeft;
    private TextView mTvTitle;
    /**
     * Each row is looked up in initView and registered in initListener; a row missing from either
     * step does nothing when tapped.
     */
    private LinearLayout mLlShareFriend,/*武友分享*/
            mLlActivity,/*武道活动*/
            mLlBoxingTeacher,/*功夫理论*/
            mLlNearbyKungFuSite,/*周边拳馆*/
            mLlNearbyFriend,/*周边武友*/
            mLlGiveJob;/*悬赏吧*/
    private LinearLayout mLlNeaybyBoxingFriend;//附近的武友

    @Override
    public int getLyoutId() {
        return R.layout.fragment_find;
    }

    @Override
    public void initView(View view) {
        mImgBtnRight = (ImageButton) view.findViewById(R.id.img_btn_right);
        mRlLeft = (RelativeLayout) view.findViewById(R.id.back);
        mTvTitle = (TextView) view.findViewById(R.id.tv_title);
        // Runs after the three title views are looked up, because initTitle writes to them.
        initTitle();
        mLlShareFriend = (LinearLayout) view.findViewById(R.id.ll_share_friend);
        mLlActivity = (LinearLayout) view.findViewById(R.id.ll_activity);
        mLlBoxingTeacher = (LinearLayout) view.findViewById(R.id.ll_boxing_teacher);
        mLlNearbyKungFuSite = (LinearLayout) view.findViewById(R.id.ll_nearby_kungfu_site);
        mLlNearbyFriend = (LinearLayout) view.findViewById(R.id.ll_nearby_friend);
        mLlGiveJob = (LinearLayout) view.findViewById(R.id.ll_give_job);
        mLlNeaybyBoxingFriend = (LinearLayout) view.findViewById(R.id.ll_nearby_boxing_friend);
    }

    /**
     * Hides both title-bar buttons, since this tab is a top-level screen with only the title text
     * shown.
     */
    private void initTitle() {
        mRlLeft.setVisibility(View.GONE);
        mTvTitle.setText("发现");
        mImgBtnRight.setVisibility(View.GONE);
    }

    /**
     * The fragment itself is the single listener, and onClick tells the rows apart by view id.
     */
    @Override
    public void initListener() {
        mLlShareFriend.setOnClickListener(this);
        mLlActivity.setOnClickListener(this);
        mLlBoxingTeacher.setOnClickListener(this);
        mLlNearbyKungFuSite.setOnClickListener(this);
        mLlNearbyFriend.setOnClickListener(this);
        mLlGiveJob.setOnClickListener(this);
        mLlNeaybyBoxingFriend.setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View view) {
        // Matching on R.id values works because ids in an app module are constant, which switch
        // case labels require.
        switch (view.getId()) {
            case R.id.ll_share_friend:
                Intent intentToShare = new Intent(mContext, ShareActivity.class);
                // ShareActivity is opened with flag 1; no other row opens it here.
                intentToShare.putExtra("flag", 1);
                startActivity(intentToShare);
                break;
            case R.id.ll_activity:
                Intent intentToActivityCenter = new Intent(mContext, NewsActivity.class);
                // NewsActivity serves two rows: flag 1 for the activities row and flag 2 for the
                // theory row below, so the value picks the content it shows.
                intentToActivityCenter.putExtra("flag", 1);
                startActivity(intentToActivityCenter);
                break;
            case R.id.ll_boxing_teacher:
                Intent intentToTheory = new Intent(mContext, NewsActivity.class);
                intentToTheory.putExtra("flag", 2);
                startActivity(intentToTheory);
                break;
            case R.id.ll_nearby_kungfu_site:
                Intent intentToNearbyKungfuSite = new Intent(mContext, NearbyKungFuSiteActivity.class);
                startActivity(intentToNearbyKungfuSite);
                break;
            case R.id.ll_nearby_friend:
                Intent intentToNearbyFriend = new Intent(mContext, NearbyFriendActivity.class);
                startActivity(intentToNearbyFriend);
                break;
            case R.id.ll_give_job:
                Intent intentToGiveJob = new Intent(mContext, GiveJobActivity.class);
                startActivity(intentToGiveJob);
                break;
            case R.id.ll_nearby_boxing_friend:
                Intent intentToNeaybyBoxingFriend = new Intent(mContext, NearbyBoxingFriendActivity.class);
                startActivity(intentToNeaybyBoxingFriend);
                break;
            // Ids with no matching row, including the title views, which get no listener here, are
            // ignored.
            default:
                break;
        }
    }


}
