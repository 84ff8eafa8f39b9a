/*
 * Builds a teacher-browsing screen in which a TabLayout tied to a ViewPager switches between three
 * fragments, with tab titles and fragments kept in two parallel lists in matching order. The view
 * lookups in initView must run before initData attaches the adapter, since initData uses
 * mViewPager. The right-hand address button shows only while the second tab is selected. Picking
 * an address in the dialog resets that tab's fragment and reloads it for the chosen province and
 * city. Tapping the search bar opens a separate search activity.
 */
package dranora.cn.taiji.activity;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dranora.cn.taiji.R;
import dranora.cn.taiji.dialog.SelectAddressDialog;
import dranora.cn.taiji.fragment.BoxingTeacherInheritFragment;
import dranora.cn.taiji.fragment.BoxingTeacherNearByFragment;
import dranora.cn.taiji.fragment.BoxingTeacherTotalFragment;

import java.util.ArrayList;
import java.util.List;

public class BoxingTeacherActivity extends BaseActivity implements ViewPager.OnPageChangeListener{

    private TextView mTvTitle;
    private ImageButton mImgBtnRight;
    private RelativeLayout mRlRight;
    private TabLayout mTableLayout;
    private ViewPager mViewPager;
    /**
     * Indexed by pager position. The adapter takes its count from this list but reads titles from
     * tabTitles, so both lists must keep the same length and order.
     */
    private List<Fragment> fragmentList = new ArrayList<>();
    private List<String> tabTitles = new ArrayList<>();
    private MyFragmentAdapter myFragmentAdapter;
    private TextView mTvSearch;
    private LinearLayout mLlSearch;
    private RelativeLayout mRlTop;

    private SelectAddressDialog selectAddressDialog;

    @Override
    public int getLayoutID() {
        return R.layout.activity_boxing_teacher;
    }

    @Override
    public void initView() {
        mTvTitle= (TextView) findViewById(R.id.tv_title);
        mImgBtnRight= (ImageButton) findViewById(R.id.img_btn_right);
        mRlRight= (RelativeLayout) findViewById(R.id.rl_right);


        mTableLayout= (TabLayout) findViewById(R.id.tablayout);
        mViewPager= (ViewPager) findViewById(R.id.viewpager);
        // Tab labels come from MyFragmentAdapter.getPageTitle, so they follow tabTitles rather
        // than being set here.
        mTableLayout.setupWithViewPager(mViewPager);
        mTableLayout.setTabMode(TabLayout.MODE_FIXED);

        mTvSearch= (TextView) findViewById(R.id.tv_search);
        mLlSearch= (LinearLayout) findViewById(R.id.ll_search);
        mRlTop= (RelativeLayout) findViewById(R.id.rl_top);
    }

    @Override
    public void initTitle() {
        mTvTitle.setText("拳师");
        // Hidden at start because the first tab is shown first, and onPageSelected only runs when
        // the page changes.
        mRlRight.setVisibility(View.INVISIBLE);
        mImgBtnRight.setVisibility(View.VISIBLE);
        mImgBtnRight.setBackgroundResource(R.mipmap.address);

        mTvSearch.setText("搜索拳师");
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
        fragmentList.add(new BoxingTeacherTotalFragment());
        fragmentList.add(new BoxingTeacherInheritFragment());
        fragmentList.add(new BoxingTeacherNearByFragment());
        // The pager takes its fragments from fragmentList, so the list must be filled before
        // setAdapter.
        myFragmentAdapter = new MyFragmentAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(myFragmentAdapter);
    }

    @Override
    public void initListener() {
        // Clicks on these two views are matched by id in dealOhterClick.
        mRlRight.setOnClickListener(this);
        mLlSearch.setOnClickListener(this);
        mViewPager.addOnPageChangeListener(this);

    }

    @Override
    public void dealOhterClick(View view) {
        switch (view.getId()) {
            case R.id.rl_right:
                // Created once and reused on later taps.
                if (selectAddressDialog == null) {
                    selectAddressDialog = new SelectAddressDialog(mContext);
                }
                // Set again on every tap, replacing the previous listener.
                selectAddressDialog.setOnAddressSelectedListener(new SelectAddressDialog.OnAddressSelectedListener() {
                    @Override
                    public void onAddressSelectedListener(int proviceID, int cityId) {
                        // Index 1 is the region tab because of the order in
                        // initFragmentListAndSetAdapter. Thanks to instantiateItem, this entry is
                        // the instance the pager actually shows.
                        BoxingTeacherInheritFragment boxingTeacherInheritFragment = (BoxingTeacherInheritFragment) fragmentList.get(1);
                        // Resetting pageIndex to 0 makes the reload start from the first page
                        // under the new province and city, instead of continuing the old paging.
                        boxingTeacherInheritFragment.pageIndex = 0;
                        boxingTeacherInheritFragment.provinceId = proviceID;
                        boxingTeacherInheritFragment.cityId = cityId;
                        boxingTeacherInheritFragment.requestInheritBoxingTeacher("first");

                        selectAddressDialog.dismiss();
                    }
                });
                // The dialog is anchored to the top bar view.
                selectAddressDialog.show(mRlTop);
                break;
            case R.id.ll_search:
                Intent intentToSearch=new Intent(mContext,SearchBoxingTeacherActivity.class);
                startActivity(intentToSearch);
                break;
        }
    }

    private class MyFragmentAdapter extends FragmentPagerAdapter {

        public MyFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // When the FragmentManager already holds a fragment for this position, as after state
            // restoration, super returns that one instead of calling getItem. Writing it back
            // keeps fragmentList pointing at the live instance.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragmentList.set(position, fragment);
            return fragment;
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

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // the address filter button is only shown on the region tab
        if (position == 1) {
            // With a selection of 1 the button shows, while 0 or 2 sets INVISIBLE, which keeps its
            // layout space so the title bar does not shift.
            mRlRight.setVisibility(View.VISIBLE);
        } else {
            mRlRight.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
