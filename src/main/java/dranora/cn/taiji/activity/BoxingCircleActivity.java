/*
 * Hosts four circle tabs (hot, nearby, followed, mine) in a ViewPager linked to a TabLayout. The
 * title's right-hand button opens SendBoxingCircleActivity. The two arrays are paired by index:
 * getPageTitle uses tabTitles[i] to label fragments[i].
 */
package dranora.cn.taiji.activity;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dranora.cn.taiji.R;
import dranora.cn.taiji.fragment.FavoriteCircleFragment;
import dranora.cn.taiji.fragment.HotCircleFragment;
import dranora.cn.taiji.fragment.MyCircleFragment;
import dranora.cn.taiji.fragment.NearbyCircleFragment;

/**
 * 拳圈:热门、附近、关注、我的
 */
public class BoxingCircleActivity extends BaseActivity {
    private final String[] tabTitles = {"热门", "附近", "关注", "我的"};
    /**
     * The fragments are created once with the activity and returned on each getItem call, so array
     * order fixes tab order. getCount uses fragments.length while titles are read at the same
     * index, so both arrays must keep the same length.
     */
    private final Fragment[] fragments = {new HotCircleFragment(), new NearbyCircleFragment(),
            new FavoriteCircleFragment(), new MyCircleFragment()};
    private TextView mTvTitle;
    private TextView mTvRight;
    private RelativeLayout mRlRight;
    private TabLayout mTableLayout;
    private ViewPager mViewPager;

    @Override
    public int getLayoutID() {
        return R.layout.activity_boxing_circle;
    }

    @Override
    public void initView() {
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvRight = (TextView) findViewById(R.id.tv_right);
        mRlRight = (RelativeLayout) findViewById(R.id.rl_right);
        mTableLayout = (TabLayout) findViewById(R.id.tablayout);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mTableLayout.setupWithViewPager(mViewPager);
        // MODE_FIXED spreads the four tabs across the full width without scrolling.
        mTableLayout.setTabMode(TabLayout.MODE_FIXED);
    }

    @Override
    public void initTitle() {
        mTvTitle.setText("拳圈");
        mTvRight.setText("发表");
    }

    @Override
    public void initData() {
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }

            @Override
            public int getCount() {
                return fragments.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return tabTitles[position];
            }
        });
    }

    @Override
    public void initListener() {
        // The whole right-hand area is clickable, not just the text label.
        mRlRight.setOnClickListener(this);
    }

    @Override
    public void dealOhterClick(View view) {
        if (view.getId() == R.id.rl_right) {
            startActivity(new Intent(mContext, SendBoxingCircleActivity.class));
        }
    }
}
