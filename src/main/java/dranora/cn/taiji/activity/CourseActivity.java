/*
 * Hosts two fragment pages in a ViewPager linked to a TabLayout, with a search bar whose text
 * follows the selected page and which opens SearchVideoActivity when clicked. initData fills
 * tabTitles and fragmentList in matching order before setting the adapter. MyFragmentAdapter reads
 * both lists by position, so the two must keep the same length and order.
 */
package dranora.cn.taiji.activity;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dranora.cn.taiji.R;
import dranora.cn.taiji.fragment.CoursorFragment;
import dranora.cn.taiji.fragment.TeachFragment;

import java.util.ArrayList;
import java.util.List;

public class CourseActivity extends BaseActivity {

    private TextView mTvTitle;
    private TextView mTvSearch;
    private RelativeLayout mRlRight;
    private TabLayout mTableLayout;
    private ViewPager mViewPager;

    /**
     * Parallel to tabTitles: index 0 is CoursorFragment and index 1 is TeachFragment, and each tab
     * takes the title stored at the same index.
     */
    private List<Fragment> fragmentList = new ArrayList<Fragment>();
    private List<String> tabTitles = new ArrayList<String>();
    private MyFragmentAdapter myFragmentAdapter;
    private LinearLayout mLlSearch;

    @Override
    public int getLayoutID() {
        return R.layout.activity_course;
    }

    @Override
    public void initView() {

        // title
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mRlRight = (RelativeLayout) findViewById(R.id.rl_right);
        // tablayout + viwpager
        mTableLayout = (TabLayout) findViewById(R.id.tablayout);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        // Ties the tabs to the pager, so the tab count and titles come from the pager adapter's
        // getCount and getPageTitle.
        mTableLayout.setupWithViewPager(mViewPager);
        mTableLayout.setTabMode(TabLayout.MODE_FIXED);
        // search
        mTvSearch = (TextView) findViewById(R.id.tv_search);
        mLlSearch = (LinearLayout) findViewById(R.id.ll_search);

    }

    @Override
    public void initTitle() {

        mTvTitle.setText("教学");
        // INVISIBLE rather than GONE keeps the right-hand area's space in the layout, so the title
        // keeps its position.
        mRlRight.setVisibility(View.INVISIBLE);
        mTvSearch.setText("搜索课程");

    }

    @Override
    public void initData() {

        // Titles are added before the fragments and the adapter. Both methods append, so calling
        // initData twice would double the pages.
        initTabTitles();
        initFragmentListAndSetAdapter();

    }

    private void initTabTitles() {
        tabTitles.add("课程");
        tabTitles.add("教学");

    }

    private void initFragmentListAndSetAdapter() {
        fragmentList.add(new CoursorFragment());
        fragmentList.add(new TeachFragment());

        myFragmentAdapter = new MyFragmentAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(myFragmentAdapter);

    }

    @Override
    public void initListener() {

        mLlSearch.setOnClickListener(this);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Positions match the fragmentList order, so page 0 gets the course search text
                // and page 1 the teaching one; any other position leaves the text unchanged.
                if (position == 0) {
                    mTvSearch.setText("搜索课程");
                } else if (position == 1) {
                    mTvSearch.setText("搜索教学");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    @Override
    public void dealOhterClick(View view) {
        Intent intentToSearch;
        switch (view.getId()) {
            case R.id.ll_search:
                intentToSearch = new Intent(mContext, SearchVideoActivity.class);
                startActivity(intentToSearch);

                break;
        }

    }

    /**
     * Serves pages straight from fragmentList and takes the count from that list; getPageTitle
     * indexes tabTitles with the same position.
     */
    private class MyFragmentAdapter extends FragmentPagerAdapter {

        public MyFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles.get(position);
        }
    }

}
