/*
 * Shows a horizontally paged image carousel with a row of dot indicators, filled by a POST request
 * sent when the view is built. The form body holds the AppContext device string with ZICBDYCType=2
 * appended, encrypted by DESUtil, plus the stored token. On a successful response the callback
 * refills the shared carouselBeanList, builds a new adapter and dot row, and posts the
 * auto-advance message. The attach, detach and response paths clear pending START_PLAY messages
 * before posting, so they do not stack timers. Tapping a page opens BannerActivity with that
 * page's bean.
 */
package dranora.cn.taiji.view;

import android.content.Context;
import android.content.Intent;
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

public class HomeBottomCarouselPhotoView extends LinearLayout implements ViewPager.OnPageChangeListener {

    private ViewPager mViewPager;
    private LinearLayout mLlIndicator;
    /**
     * Shared by the adapter, the dot builder and the handler. It is cleared and refilled on each
     * successful response, so the page count and the dot count follow its current size.
     */
    private List<CarouselBean> carouselBeanList=new ArrayList<>();
    private static final int START_PLAY = 100;
    /**
     * The delay unit is seconds; each post multiplies it by 1000, giving a 5000 ms interval.
     */
    private static final int PLAY_TIME = 5;
    private ImageView[] mBottomImages;
    private MyHeaderAdapter myHeaderAdapter;
    private int currentIndex=0;

    // Advances the pager to the next page every PLAY_TIME seconds, wrapping to the first
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case START_PLAY:
                    // With 3 pages and item 2 showing, the next item is 3, which equals
                    // getCount(), so the pager wraps back to 0.
                    int currentItem = mViewPager.getCurrentItem();
                    currentItem = currentItem + 1;
                    if (currentItem >= myHeaderAdapter.getCount()) {
                        currentItem = 0;
                    }
                    mViewPager.setCurrentItem(currentItem);
                    // The handler reposts itself, so the loop keeps running until a removeMessages
                    // call clears the queued message.
                    handler.sendEmptyMessageDelayed(START_PLAY, PLAY_TIME * 1000);
                    break;

                default:
                    break;
            }
        }
    };
    private Context mContext;

    public HomeBottomCarouselPhotoView(Context context) {
        super(context);
        mContext =context;
        init();
    }

    public HomeBottomCarouselPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext =context;
        init();
    }

    public HomeBottomCarouselPhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext=context;
        init();
    }

    /**
     * Views must be found first, because initData registers the page listener on mViewPager and
     * the response callback later uses mLlIndicator.
     */
    private void init() {
        initView();
        initData();
    }

    private void initView() {

        View view = View.inflate(getContext(), R.layout.view_carousel_photo, null);
        addView(view);
        mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
        mLlIndicator = (LinearLayout) view.findViewById(R.id.ll_indicator);
    }

    private void initData() {
        requestDatas();
        initListener();
    }

    /**
     * Repeats the whole initData sequence: a new request, plus another addOnPageChangeListener
     * call on the same pager.
     */
    public void noticeRefresh(){
        initData();
    }

    /**
     * Restarts the timer only if an adapter with at least one page exists. If the response has not
     * arrived yet, the response callback starts the timer instead.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        handler.removeMessages(START_PLAY);
        if (myHeaderAdapter != null && myHeaderAdapter.getCount() > 0) {
            handler.sendEmptyMessageDelayed(START_PLAY, PLAY_TIME * 1000);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeMessages(START_PLAY);
        super.onDetachedFromWindow();
    }

    private void requestDatas(){

        // The payload is the device string with "ZICBDYCType=2" appended directly after it. The
        // home carousel sends 0 for the same field to the same endpoint.
        String deviceParams= AppContext.firstGetData(mContext);
        StringBuilder sb= new StringBuilder(deviceParams);
        sb.append("ZICBDYCType=").append(2);
        SPUtils.newIntance(mContext);
        LogUtils.showLog("mrrlb","Token>>"+(TextUtils.isEmpty(SPUtils.getToken()) ? "empty" : "set"));
        // The text is encrypted with a fixed key, and line breaks in the encoded result are
        // removed before it is sent as the Datas form field.
        String datas = DESUtil.encode("CHANGEME", sb.toString());
        LogUtils.showLog("BZL","LoginActivity加密"+datas);
        datas = datas.replaceAll("\r|\n","");
        LogUtils.showLog("BZL","LoginActivitydatas>>>>>"+datas);

        PostFormBuilder builder = OkHttpUtils
                .post()
                .url(NetUtils.BASE_URL + NetUtils.CIRCLE_PHOTO)
                .addParams("Datas", datas);
        SPUtils.newIntance(mContext);
        builder
                .addParams("Token", SPUtils.getToken())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                        LogUtils.showLog("mrrlb", "首页轮播图请求失败"+e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.showLog("mrrlb", "首页底部轮播图的数据>>>" + response);
                        try {
                            JSONObject jsonObject=new JSONObject(response);
                            // optBoolean yields false when Success is absent, so such a response
                            // leaves the shown pages untouched.
                            boolean success = jsonObject.optBoolean("Success");
                            if(success){
                                carouselBeanList.clear();
                                JSONArray jsonData = jsonObject.optJSONArray("JsonData");
                                // Each JsonData element becomes one CarouselBean. optString gives
                                // an empty string for absent fields, and the adapter treats an
                                // empty Uri as having no image.
                                for (int i=0;i<jsonData.length();i++){
                                    JSONObject photoJSONObject = jsonData.optJSONObject(i);
                                    String url = photoJSONObject.optString("Uri");
                                    String title = photoJSONObject.optString("Title");
                                    String href = photoJSONObject.optString("Href");
                                    CarouselBean carouselBean=new CarouselBean();
                                    carouselBean.title=title;
                                    carouselBean.imageUrl=url;
                                    carouselBean.htmlUrl=href;
                                    carouselBeanList.add(carouselBean);
                                }

                                LogUtils.showLog("mrrlb", "轮播图集合数据>>>" + carouselBeanList.toString());
                                // A new adapter is needed each time because MyHeaderAdapter builds
                                // all of its ImageViews once, in its constructor, from the list as
                                // it is at that moment.
                                myHeaderAdapter=new MyHeaderAdapter();
                                mViewPager.setAdapter(myHeaderAdapter);
                                addPointIndicator();
                                handler.removeMessages(START_PLAY);
                                // A window token exists only while the view is attached. When it
                                // is detached, no message is posted here and onAttachedToWindow
                                // starts the timer later.
                                if (getWindowToken() != null) {
                                    handler.sendEmptyMessageDelayed(START_PLAY, PLAY_TIME * 1000);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Holds one ImageView per bean, created up front. Pages are added to and removed from the
     * container, but the same ImageView objects are kept and reused.
     */
    private class MyHeaderAdapter extends PagerAdapter {

        private List<ImageView> imageViewList=new ArrayList<>();

        public MyHeaderAdapter() {
            for(int i=0;i<carouselBeanList.size();i++){
                ImageView imageView=new ImageView(getContext());
                // An empty URL shows the default mipmap directly. Otherwise Picasso shows that
                // same mipmap while loading and on error, and fit() scales the image to the view's
                // measured size.
                if(TextUtils.isEmpty(carouselBeanList.get(i).imageUrl)){
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    imageView.setImageResource(R.mipmap.default_index_top_pto);
                }else{
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    Picasso.with(mContext).load(carouselBeanList.get(i).imageUrl).error(R.mipmap.default_index_top_pto).placeholder(R.mipmap.default_index_top_pto).fit().into(imageView);
                }
                imageViewList.add(imageView);
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == (View)object;
        }

        @Override
        public int getCount() {
            return carouselBeanList.size();
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            ImageView view = imageViewList.get(position);
            // position is captured by the listener, so a tap opens the bean at that index. Passing
            // the bean as an extra requires CarouselBean to be Serializable or Parcelable.
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    CarouselBean carouselBean = carouselBeanList.get(position);
                    Intent intent = new Intent(mContext, BannerActivity.class);
                    intent.putExtra("banner", carouselBean);
                    mContext.startActivity(intent);
                }
            });
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view is only detached from the container; it stays in imageViewList for the next
            // instantiateItem.
            container.removeView((View) object);
        }
    }

    /**
     * Clears the old dots, then adds one 15x15 pixel dot per bean with 5 px side margins. Only the
     * first dot is marked selected, matching page 0.
     */
    private void addPointIndicator() {
        mLlIndicator.removeAllViews();
        mBottomImages = new ImageView[carouselBeanList.size()];
        for (int i = 0; i < mBottomImages.length; i++) {
            ImageView imageView = new ImageView(getContext());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(15, 15);
            layoutParams.setMargins(5, 0, 5, 0);
            imageView.setLayoutParams(layoutParams);

            if (i == 0) {
                imageView.setBackgroundResource(R.drawable.shape_indicator_select);
            }else{
                imageView.setBackgroundResource(R.drawable.shape_indicator_no_select);
            }
            mBottomImages[i] = imageView;
            mLlIndicator.addView(mBottomImages[i]);
        }

    }
    private void initListener() {
        mViewPager.addOnPageChangeListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Recolors every dot. For example, with 4 dots and position 2, dot 2 gets the selected shape
     * and dots 0, 1 and 3 get the unselected one.
     */
    @Override
    public void onPageSelected(int position) {
        currentIndex = position;
        for (int i = 0; i < mBottomImages.length; i++) {
            if (i == position) {
                mBottomImages[i].setBackgroundResource(R.drawable.shape_indicator_select);
            }else{
                mBottomImages[i].setBackgroundResource(R.drawable.shape_indicator_no_select);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
