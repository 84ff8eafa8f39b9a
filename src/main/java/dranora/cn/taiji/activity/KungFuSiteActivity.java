/*
 * Hosts three fragment pages in a ViewPager with linked tabs, a search entry that opens the site
 * search screen, and an address picker in the title bar. fragmentList and tabTitles are parallel
 * lists indexed by page position; initData fills both, and the adapter reads them. The address
 * area is visible only while page 1 is selected. A province and city picked there are written into
 * the fragment at index 1, which then re-requests its data from the first page.
 */
package dranora.cn.taiji.activity;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dranora.cn.taiji.R;
import dranora.cn.taiji.dialog.SelectAddressDialog;
import dranora.cn.taiji.fragment.KungFuSiteNearbyFragment;
import dranora.cn.taiji.fragment.KungFuSiteTotalFragment;
import dranora.cn.taiji.fragment.RecommendKungfuSiteFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 武馆activity
 */
public class KungFuSiteActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    private TabLayout mTableLayout;
    private ViewPager mViewPager;
    private MyFragmentAdapter myFragmentAdapter;
    /**
     * Position i here pairs with tabTitles position i. The count comes from this list, so
     * tabTitles needs at least as many entries, or getPageTitle throws.
     */
    private List<Fragment> fragmentList = new ArrayList<>();
    private List<String> tabTitles = new ArrayList<>();
    private TextView mTvTitle;
    private ImageButton mImgBtnRight;
    private RelativeLayout mRlRight;
    /**
     * This is created on the first tap of the address area and reused afterwards.
     */
    private SelectAddressDialog selectAddressDialog;
    private TextView mTvSearch;
    private LinearLayout mLlSearch;
    private RelativeLayout mRlTop;

    @Override
    public int getLayoutID() {
        return R.layout.activity_kungfu_site;
    }

    @Override
    public void initView() {
        mTvTitle = (TextView) this.findViewById(R.id.tv_title);
        mImgBtnRight = (ImageButton) this.findViewById(R.id.img_btn_right);
        mRlRight = (RelativeLayout) this.findViewById(R.id.rl_right);
        mTableLayout = (TabLayout) this.findViewById(R.id.tablayout);
        mViewPager = (ViewPager) this.findViewById(R.id.viewpager);
        // The tabs are linked before any adapter exists; their labels come from getPageTitle once
        // initData sets the adapter.
        mTableLayout.setupWithViewPager(mViewPager);
        // Fixed mode spreads the three tabs across the full width instead of scrolling them.
        mTableLayout.setTabMode(TabLayout.MODE_FIXED);
        mTvSearch = (TextView) this.findViewById(R.id.tv_search);
        mLlSearch = (LinearLayout) this.findViewById(R.id.ll_search);
        mRlTop = (RelativeLayout) this.findViewById(R.id.rl_top);
    }

    @Override
    public void initTitle() {
        mTvTitle.setText("武馆");
        // INVISIBLE keeps the title bar layout stable. Page 0 shows first, and onPageSelected is
        // not fired for it, so the area has to start hidden here.
        mRlRight.setVisibility(View.INVISIBLE);
        mImgBtnRight.setVisibility(View.VISIBLE);
        mImgBtnRight.setBackgroundResource(R.mipmap.address);
        mTvSearch.setText("搜索武馆");
    }

    @Override
    public void initData() {
        initTabTitles();
        initFragmentListAndSetAdapter();
    }

    private void initTabTitles() {
        tabTitles.add("推荐");
        tabTitles.add("地区");
        tabTitles.add("附近");
    }

    private void initFragmentListAndSetAdapter() {
        // The order matters: dealOhterClick casts the entry at index 1 to
        // RecommendKungfuSiteFragment, so moving it would cause a ClassCastException.
        fragmentList.add(new KungFuSiteTotalFragment());
        fragmentList.add(new RecommendKungfuSiteFragment());
        fragmentList.add(new KungFuSiteNearbyFragment());
        myFragmentAdapter = new MyFragmentAdapter(getSupportFragmentManager());
        // The adapter is set only after both lists are filled, so getCount and getPageTitle see
        // all three entries.
        mViewPager.setAdapter(myFragmentAdapter);
    }


    @Override
    public void initListener() {
        // The search row and the address area share this activity as their listener, and
        // dealOhterClick tells them apart by view id.
        mLlSearch.setOnClickListener(this);
        mViewPager.addOnPageChangeListener(this);
        mRlRight.setOnClickListener(this);
    }

    @Override
    public void dealOhterClick(View view) {
        switch (view.getId()) {
            case R.id.ll_search:
                //进入搜索武馆页面
                Intent intentToSearch = new Intent(mContext,SearchKungfuSiteActivity.class);
                startActivity(intentToSearch);
                break;
            case R.id.rl_right:
                if (selectAddressDialog == null) {
                    selectAddressDialog = new SelectAddressDialog(mContext);
                }
                // The listener is replaced on every tap, so only the most recent one receives the
                // selection.
                selectAddressDialog.setOnAddressSelectedListener(new SelectAddressDialog.OnAddressSelectedListener() {
                    @Override
                    public void onAddressSelectedListener(int proviceID, int cityId) {
                        RecommendKungfuSiteFragment recommendKungfuSiteFragment = (RecommendKungfuSiteFragment) fragmentList.get(1);
                        // The page index is reset and the filter fields are written before the
                        // request, so the request starts from the first page of the chosen
                        // province and city instead of appending to the old results.
                        recommendKungfuSiteFragment.pageIndex = 0;
                        recommendKungfuSiteFragment.provinceId = proviceID;
                        recommendKungfuSiteFragment.cityId = cityId;
                        recommendKungfuSiteFragment.requestRecommendBoxingSite("first");
                        selectAddressDialog.dismiss();
                    }
                });
                // The dialog is shown against the top bar view.
                selectAddressDialog.show(mRlTop);
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // For example, swiping to page 1 shows the address area, and swiping on to page 2 or back
        // to page 0 hides it again.
        if (position == 1) {
            mRlRight.setVisibility(View.VISIBLE);
        } else {
            mRlRight.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private class MyFragmentAdapter extends FragmentPagerAdapter {

        public MyFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The adapter returns the very instances held in fragmentList, which lets the activity
            // reach the page-1 fragment directly.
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
