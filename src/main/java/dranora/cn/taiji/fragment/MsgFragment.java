/*
 * Builds the messages screen: a title bar with hidden side buttons, and a fixed-mode TabLayout
 * bound to a ViewPager with three child pages. These are MyFavoriteBoxingTeacherFragment,
 * HXMsgFragment and ReadMsgFragment. initView sets up the title and links the tabs to the pager.
 * initData then fills tabTitles and fragmentList and sets the adapter, which reads both lists by
 * position, so titles and fragments must be added in the same order. getMsgFragmetList hands the
 * live fragment list to callers.
 */
package dranora.cn.taiji.fragment;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dranora.cn.taiji.R;

import java.util.ArrayList;
import java.util.List;

/**
 * description: 消息fragment
 */
public class MsgFragment extends BaseFragment {

    private MyFragmentAdapter myFragmentAdapter;
    private ViewPager mViewPager;
    private List<Fragment> fragmentList;

    private TextView mTvTitle;
    private RelativeLayout mRlBack;
    private RelativeLayout mRlRight;

    private TabLayout mTableLayout;

    /**
     * Kept index-aligned with fragmentList: position 0 is the follow list, 1 is messages and 2 is
     * the message board.
     */
    private List<String> tabTitles = new ArrayList<>();

    private MyFavoriteBoxingTeacherFragment myFavoriteBoxingTeacherFragment;
    private HXMsgFragment hxMsgFragment;

    @Override
    public int getLyoutId() {
        return R.layout.fragment_msg;
    }

    @Override
    public void initView(View view) {
        mTvTitle = (TextView) view.findViewById(R.id.tv_title);
        mRlBack = (RelativeLayout) view.findViewById(R.id.back);
        mRlRight = (RelativeLayout) view.findViewById(R.id.rl_right);
        initTitle();
        mTableLayout = (TabLayout) view.findViewById(R.id.tablayout);
        mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
        mTableLayout.setupWithViewPager(mViewPager);
        mTableLayout.setTabMode(TabLayout.MODE_FIXED);
    }

    private void initTitle() {
        mTvTitle.setText("消息");
        mRlBack.setVisibility(View.INVISIBLE);
        mRlRight.setVisibility(View.INVISIBLE);
    }

    @Override
    public void initListener() {
    }

    @Override
    public void initData() {
        initTabTitles();
        initFragmentListAndSetAdapter();
    }

    private void initTabTitles() {
        tabTitles.add("我的关注");
        tabTitles.add("消息");
        tabTitles.add("留言");
    }

    private void initFragmentListAndSetAdapter() {
        // The list is created only once, and each call appends three new fragments, just as
        // initTabTitles appends three titles.
        if (fragmentList == null) {
            fragmentList = new ArrayList<>();
        }
        myFavoriteBoxingTeacherFragment = new MyFavoriteBoxingTeacherFragment();
        hxMsgFragment = new HXMsgFragment();
        fragmentList.add(myFavoriteBoxingTeacherFragment);
        fragmentList.add(hxMsgFragment);
        fragmentList.add(new ReadMsgFragment());

        if (myFragmentAdapter == null) {
            // The child fragment manager keeps these pages scoped to this fragment rather than to
            // the activity.
            myFragmentAdapter = new MyFragmentAdapter(getChildFragmentManager());
        }
        // ViewPager raises any limit below 1 to 1, so the pages next to the current one are still
        // kept alive.
        mViewPager.setOffscreenPageLimit(0);
        mViewPager.setAdapter(myFragmentAdapter);
    }

    /**
     * Returns the live list the adapter reads, so changes made by callers change the pager's
     * contents.
     */
    public List<Fragment> getMsgFragmetList() {
        return fragmentList;
    }

    private class MyFragmentAdapter extends FragmentPagerAdapter {

        public MyFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when no fragment for the position exists in the
            // manager yet; after that it reuses the existing one.
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Must stay within tabTitles' size, which matches fragmentList only while both are
            // filled together in initData.
            return tabTitles.get(position);
        }
    }
}
