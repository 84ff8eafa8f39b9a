/*
 * Shows three text pages in a ViewPager. When the enter button is tapped, it saves the first-run
 * flag as false, opens LoginActivity and closes itself. Each page is a centered TextView built
 * from the pages array.
 */
package dranora.cn.taiji.activity;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.dranora.myutils.SPUtils;

import dranora.cn.taiji.R;

/**
 * 引导页,第一次进入时显示
 */
public class GuideAcitivty extends BaseActivity {
    private final String[] pages = {"传承太极文化", "寻找名师武馆", "分享武林生活"};
    private ViewPager mViewPager;
    private Button mBtnEnter;

    @Override
    public int getLayoutID() {
        return R.layout.activity_guide;
    }

    @Override
    public void initView() {
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mBtnEnter = (Button) findViewById(R.id.btn_enter);
    }

    @Override
    public void initData() {
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the view itself, so an identity comparison is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                TextView textView = new TextView(mContext);
                textView.setGravity(Gravity.CENTER);
                // The size is in scaled pixels, the TextView default unit.
                textView.setTextSize(24);
                textView.setText(pages[position]);
                // Adding the view here and removing it in destroyItem keep the container's
                // children matched to the pages the pager holds.
                container.addView(textView);
                return textView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
    }

    @Override
    public void initListener() {
        mBtnEnter.setOnClickListener(this);
    }

    @Override
    public void dealOhterClick(View view) {
        if (view.getId() == R.id.btn_enter) {
            //引导结束,以后不再显示
            SPUtils.newIntance(mContext);
            SPUtils.saveIsFirst(false);
            startActivity(new Intent(mContext, LoginActivity.class));
            // finish removes the guide, so pressing back from LoginActivity does not return to it.
            finish();
        }
    }
}
