/*
 * Shows a list of image URLs full screen in a ViewPager, one ImageView per page. The page starts
 * at the "position" extra and a "current/total" label follows the selected page. The Intent must
 * carry a serializable List<String> under "photos". Each page hands its clicks to the activity,
 * whose dealOhterClick closes it.
 */
package dranora.cn.taiji.activity;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import dranora.cn.taiji.R;

import java.util.List;

/**
 * 全屏查看图片,左右滑动,点击关闭
 */
public class PicDetailShowActivity extends BaseActivity {
    private ViewPager mViewPager;
    private TextView mTvIndex;
    /**
     * Set once in initData and read by the adapter and by showIndex, so initData must run before
     * any page or label is built.
     */
    private List<String> photos;

    @Override
    public int getLayoutID() {
        return R.layout.activity_pic_detail_show;
    }

    @Override
    public void initView() {
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mTvIndex = (TextView) findViewById(R.id.tv_index);
    }

    @Override
    public void initData() {
        photos = (List<String>) getIntent().getSerializableExtra("photos");
        // The adapter reads the photos field directly, so the page count is photos.size(), and an
        // empty list shows no pages.
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return photos.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(mContext);
                Picasso.with(mContext).load(photos.get(position)).placeholder(R.mipmap.default_taiji)
                        .error(R.mipmap.default_taiji).into(imageView);
                // The activity is the click target, so tapping any page reaches dealOhterClick and
                // finishes the viewer.
                imageView.setOnClickListener(PicDetailShowActivity.this);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        int position = getIntent().getIntExtra("position", 0);
        mViewPager.setCurrentItem(position);
        // The label is set directly here. Opening on the page that is already current, such as
        // position 0, does not go through onPageSelected.
        showIndex(position);
    }

    private void showIndex(int position) {
        // The label is 1-based, so position 2 of 5 photos reads "3/5".
        mTvIndex.setText((position + 1) + "/" + photos.size());
    }

    @Override
    public void initListener() {
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
    }

    @Override
    public void dealOhterClick(View view) {
        finish();
    }
}
