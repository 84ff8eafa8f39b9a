/*
 * Shows the mall's photo carousel, and construction itself posts an encrypted form request. The
 * response is parsed into CarouselBean entries carrying image URL, title, goods id and link, and
 * these go into the shared carouselBeanList. That list feeds a ViewPager and a row of dot
 * indicators, and a Handler timer then advances one page every five seconds, wrapping to the
 * first. Tapping a page opens the goods detail screen when its entry has a goods id and the banner
 * screen otherwise. Page selection repaints the dots, and attaching or detaching the view restarts
 * or cancels the pending timer message.
 */
package dranora.cn.taiji.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.dranora.myutils.AppContext;
import cn.dranora.myutils.SPUtils;

import com.squareup.picasso.Picasso;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import dranora.cn.taiji.R;
import dranora.cn.taiji.activity.BannerActivity;
import dranora.cn.taiji.activity.SingleGoodsActivity;
import dranora.cn.taiji.bean.CarouselBean;
import dranora.cn.taiji.utils.DESUtil;
import dranora.cn.taiji.utils.LogUtils;
import dranora.cn.taiji.utils.NetUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 【商城轮播图控件】
 */

public class MallCarouselPhotoView extends LinearLayout implements ViewPager.OnPageChangeListener {

    private Context mContext;
    private ViewPager mViewPager;
    private LinearLayout mLlIndicator;
    /** 底部的点图片的组 */
    private ImageView mBottomImages[];
    /**
     * The response callback appends to this list. The adapter reads its images, page count and
     * click targets from it.
     */
    private List<CarouselBean> carouselBeanList = new ArrayList<>();
    /**
     * Seconds between automatic page advances, multiplied by 1000 for each Handler delay in
     * milliseconds.
     */
    private static final int PLAY_TIME = 5;
    /**
     * The Handler reacts to this message code, and removeMessages uses it to drop a pending
     * advance.
     */
    private static final int START_PLAY = 100;
    private MyHeaderAdapter myHeaderAdapter;

    public MallCarouselPhotoView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public MallCarouselPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public MallCarouselPhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    /**
     * The request starts during construction, so loading begins as soon as the view is created
     * from code or from a layout. initView must run first because initListener and the response
     * callback use mViewPager.
     */
    private void init(){
        initView();
        initData();
    }

    private void initView() {
        // Inflating with a null parent and then adding keeps the inflated layout as this
        // LinearLayout's single child; that layout must contain the viewpager and ll_indicator
        // ids.
        View view = View.inflate(getContext(), R.layout.view_carousel_photo, null);
        addView(view);
        mViewPager = (ViewPager)view.findViewById(R.id.viewpager);
        mLlIndicator = (LinearLayout)view.findViewById(R.id.ll_indicator);
    }


    //初始化数据
    private void initData() {
        requestDatas();
        initListener();
    }



    //去服务器请求数据
    private void requestDatas() {

        // The payload is the AppContext.firstGetData string followed directly by the type field;
        // no id is appended here.
        String firstGetData = AppContext.firstGetData(mContext);

        StringBuilder sb = new StringBuilder(firstGetData);
        sb.append("ZICBDYCType=").append(1);
        //获取当前用户的Token
        SPUtils.newIntance(mContext);
        // Logs only whether a token exists, printing *** in place of a non-empty token.
        LogUtils.showLog("mrrlb","Token>>" + (TextUtils.isEmpty(SPUtils.getToken()) ? "" : "***"));
        String datas = DESUtil.encode("YOUR_DES_KEY", sb.toString());//注意这里替换datas

        LogUtils.showLog("BZL", "LoginActivity加密" + datas);
        // Strips carriage returns and line feeds from the encoded payload so it is sent as a
        // single-line form value.
        datas = datas.replaceAll("\r|\n", "");
        LogUtils.showLog("BZL", "LoginActivitydatas>>>>>" + datas);

        //开始去请求网络
        PostFormBuilder builder = OkHttpUtils.post().url(NetUtils.BASE_URL + NetUtils.CIRCLE_PHOTO)
                .addParams("Datas", datas);
        SPUtils.newIntance(mContext);
        // Posts the Datas and Token form fields asynchronously. The list, adapter and dots are
        // filled only when the response arrives, after the constructor has returned.
        builder.addParams("Token",SPUtils.getToken()).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtils.showLog("mrrlb","首页轮播图请求失败" + e.getMessage());
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.showLog("mrrlb","商城轮播图的数据>>>" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // optBoolean gives false when Success is absent, so such a reply is ignored
                    // like a failure.
                    boolean success = jsonObject.optBoolean("Success");
                    if(success){
                        /**请求成功，开始解析数据*/
                        JSONArray jsonData = jsonObject.optJSONArray("JsonData");
                        // Each entry yields one CarouselBean with Uri, Title, BID and Href.
                        // optString turns a missing BID into an empty string, which later routes a
                        // tap to the banner screen.
                        for (int i = 0; i < jsonData.length(); i++) {
                             JSONObject photoJSONObject = jsonData.optJSONObject(i);
                             String url = photoJSONObject.optString("Uri");
                             String title = photoJSONObject.optString("Title");
                             String bid = photoJSONObject.optString("BID");
                             String href = photoJSONObject.optString("Href");


                            CarouselBean carouselBean = new CarouselBean();
                            carouselBean.title = title;
                            carouselBean.imageUrl = url;
                            carouselBean.bid = bid;
                            carouselBean.htmlUrl = href;
                            carouselBeanList.add(carouselBean);
                        }
                        LogUtils.showLog("mrrlb","商城轮播图集合数据>>>" + carouselBeanList.toString());
                        // The adapter builds its ImageViews from the list when constructed, so it
                        // is created only after the list is filled.
                        if(myHeaderAdapter == null)
                            myHeaderAdapter = new MyHeaderAdapter();
                        // There is no empty-list check here: with no entries the pager gets zero
                        // pages and no dots are added.
                        mViewPager.setAdapter(myHeaderAdapter);
                        addPointIndicator();
                        // The first advance is scheduled whether or not the view is attached.
                        // onAttachedToWindow removes and reschedules it, and onDetachedFromWindow
                        // removes it.
                        handler.sendEmptyMessageDelayed(START_PLAY, PLAY_TIME * 1000);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * 【添加点式指示器】
     */
    private void addPointIndicator() {
        //动态创建一堆圆点指示器
        mBottomImages = new ImageView[carouselBeanList.size()];
        for (int i = 0; i < mBottomImages.length; i++) {
            ImageView imageView = new ImageView(getContext());

            // Each dot is 15 by 15 pixels with 5 pixels on either side, as LayoutParams takes raw
            // pixel values.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(15,15);//大小
            layoutParams.setMargins(5, 0, 5, 0);
            imageView.setLayoutParams(layoutParams);

            //设置第一个点选中，其他不选中
            if (i==0){
                imageView.setBackgroundResource(R.drawable.shape_indicator_select);
            }else{
                imageView.setBackgroundResource(R.drawable.shape_indicator_no_select);
            }

            mBottomImages[i] = imageView;

            // Dots are appended in list order, so dot i matches page i for onPageSelected.
            mLlIndicator.addView(mBottomImages[i]);
        }
    }

    private void initListener() {
        mViewPager.addOnPageChangeListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    //ViewPager切换的时候执行
    @Override
    public void onPageSelected(int position) {

        //页面切换的时候，其他不选中，选中当前，就是显示高亮的图片
        for (int i = 0; i < mBottomImages.length; i++) {
            //如果i相等，说明是当前选中的位置
            if(i == position){
                // Exactly one dot gets the selected drawable and all others are reset, so pages
                // skipped by swipes or the timer leave no stale highlight.
                mBottomImages[i].setBackgroundResource(R.drawable.shape_indicator_select);//高亮效果
            }else{

                mBottomImages[i].setBackgroundResource(R.drawable.shape_indicator_no_select);//灰色效果
            }
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * 创建显示图片的适配器,
     */
    private class MyHeaderAdapter extends PagerAdapter {

        /**
         * One ImageView per entry, created up front and reused each time its page is instantiated.
         */
        private List<ImageView> imageViewList = new ArrayList<>();

        public MyHeaderAdapter(){
            //创建ImageView集合对象
            for (int i = 0; i < carouselBeanList.size(); i++) {
                ImageView imageView = new ImageView(getContext());
                // An empty URL shows the bundled default image. Otherwise Picasso loads the URL
                // asynchronously and shows the default while loading and on error.
                if(TextUtils.isEmpty(carouselBeanList.get(i).imageUrl)){
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    imageView.setImageResource(R.mipmap.default_index_top_pto);
                }else{
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    Picasso.with(mContext).load(carouselBeanList.get(i).imageUrl).placeholder(R.mipmap.default_index_top_pto).error(R.mipmap.default_index_top_pto).into(imageView);

                }
                imageViewList.add(imageView);
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView imageView = imageViewList.get(position);
            // A click listener is set each time the page is instantiated and replaces any earlier
            // one. The final position lets the click read the matching entry.
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    CarouselBean carouselBean = carouselBeanList.get(position);
                    // A non-empty BID marks a goods entry. It goes through Long.valueOf, which
                    // throws NumberFormatException for non-numeric text, and is passed under the
                    // ID key to SingleGoodsActivity.
                    if(!TextUtils.isEmpty(carouselBean.bid)){
                        //进入商品详情
                        Intent intentToSingleGoods = new Intent(mContext,SingleGoodsActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putLong("ID",Long.valueOf(carouselBean.bid));
                        intentToSingleGoods.putExtras(bundle);
                        mContext.startActivity(intentToSingleGoods);
                    }else{
                        //进入详情Banner页
                        Intent intent = new Intent(mContext,BannerActivity.class);
                        // Any other entry opens BannerActivity with the whole bean as the banner
                        // extra; this putExtra overload needs CarouselBean to be Serializable or
                        // Parcelable.
                        intent.putExtra("banner",carouselBean);
                        mContext.startActivity(intent);
                    }
                }
            });
            container.addView(imageView);

            // The returned ImageView is the key that isViewFromObject later compares by identity.
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // The count is read from the shared list on each call, not from imageViewList.
            return carouselBeanList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == (View)object;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the timer on reattach once the adapter exists. Removing the message first keeps
        // an advance already queued by the response from doubling the pace.
        if (myHeaderAdapter != null) {
            handler.removeMessages(START_PLAY);
            handler.sendEmptyMessageDelayed(START_PLAY, PLAY_TIME * 1000);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels the pending advance so the Handler stops moving the pager while the view is off
        // screen.
        handler.removeMessages(START_PLAY);
        super.onDetachedFromWindow();
    }

    /**定义此手柄主要就是为了定时发送消息，每5秒切换一次，这样的话就有一个定时轮播的效果*/
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case START_PLAY:

                    int currentItem = mViewPager.getCurrentItem();
                    //请求下面的轮播图，让其改变
                    currentItem++;
                    // Wraps past the last page. With 4 entries and page 3 showing, currentItem
                    // becomes 4, which is not below getCount, so it resets to 0; with zero entries
                    // it also resets to 0.
                    if(currentItem >= myHeaderAdapter.getCount()){//用getCount
                        currentItem = 0;
                    }
                    // After switching pages, the message reschedules itself, so the loop keeps
                    // running until onDetachedFromWindow removes it.
                    mViewPager.setCurrentItem(currentItem);//让他滚动
                    //递归調用
                    handler.sendEmptyMessageDelayed(START_PLAY,PLAY_TIME * 1000);

                    break;
            }
        }
    };
}
