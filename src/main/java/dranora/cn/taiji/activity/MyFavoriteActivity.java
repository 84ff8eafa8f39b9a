/*
 * Hosts two tabbed fragment pages for the user's followed items: first a boxing-teacher list, then
 * a kung-fu site list. initView links the TabLayout to the ViewPager in fixed mode, and initData
 * fills the title and fragment lists before attaching MyFragmentAdapter. The adapter serves the
 * fragment and the tab title at the same index from these two lists, so they must stay the same
 * length and order.
 */
package dranora.cn.taiji.activity;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import dranora.cn.taiji.R;
import dranora.cn.taiji.fragment.BoxingTeacherFragmentInMyFavorite;
import dranora.cn.taiji.fragment.KungFuSiteInMyFavoriteFragment;

import java.util.ArrayList;
import java.util.List;

public class MyFavoriteActivity extends BaseActivity {

    private TextView mTvTitle;
    private ImageButton mImaBtnRight;

    private TabLayout mTableLayout;
    private ViewPager mViewPager;
    private List<Fragment> fragmentList = new ArrayList<Fragment>();
    private List<String> tabTitles = new ArrayList<>();
    private MyFragmentAdapter myFragmentAdapter;

    @Override
    public int getLayoutID() {
        return R.layout.activity_my_favorite;
    }

    @Override
    public void initView() {
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mImaBtnRight = (ImageButton) findViewById(R.id.img_btn_right);
        mTableLayout = (TabLayout) findViewById(R.id.tablayout);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mTableLayout.setupWithViewPager(mViewPager);
        mTableLayout.setTabMode(TabLayout.MODE_FIXED);

    }

    @Override
    public void initTitle() {
        mTvTitle.setText("我的关注");
        // This screen has no right-hand header action, so that button is hidden.
        mImaBtnRight.setVisibility(View.GONE);
    }

    @Override
    public void initData() {
        initTabTitles();
        initFragmentListAndSetAdapter();
    }

    private void initTabTitles(){
        tabTitles.add("拳师");
        tabTitles.add("武馆");
    }

    private void initFragmentListAndSetAdapter(){
        // The order here fixes which page each tab opens: index 0 pairs with the first title and
        // index 1 with the second.
        fragmentList.add(new BoxingTeacherFragmentInMyFavorite());
        fragmentList.add(new KungFuSiteInMyFavoriteFragment());
        myFragmentAdapter = new MyFragmentAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(myFragmentAdapter);
    }

    @Override
    public void initListener() {

    }

    @Override
    public void dealOhterClick(View view) {

    }

    /**
     * Serves the pages from fragmentList and the tab labels from tabTitles by position; the page
     * count comes from fragmentList only.
     */
    private class MyFragmentAdapter extends FragmentPagerAdapter{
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
