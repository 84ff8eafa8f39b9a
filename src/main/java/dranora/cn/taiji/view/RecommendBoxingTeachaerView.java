/*
 * Shows recommended teachers as an auto-rotating pager with four teachers per page. Construction
 * inflates the layout and posts an encoded form request. The response's JsonData array is split
 * into at most three pages, which are stored in data. Only after that is MyAdapter attached and
 * the first START message queued. The handler then moves to the next page every PLAY_TIME seconds,
 * wraps to page 0 and queues itself again. Attaching to a window restarts that timer once an
 * adapter exists, detaching cancels it, and tapping a filled slot opens the detail screen with
 * that teacher's id.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dranora.myutils.AppContext;
import cn.dranora.myutils.SPUtils;

import com.squareup.picasso.Picasso;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import dranora.cn.taiji.R;
import dranora.cn.taiji.activity.BoxingTeacherDetailActivity;
import dranora.cn.taiji.bean.RecommendBoxingTeacher;
import dranora.cn.taiji.utils.DESUtil;
import dranora.cn.taiji.utils.LoadingUtils;
import dranora.cn.taiji.utils.LogUtils;
import dranora.cn.taiji.utils.NetUtils;
import dranora.cn.taiji.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendBoxingTeachaerView extends LinearLayout {

    private Context mContext;
    private ViewPager mViewPager;
    /**
     * Opens BoxingTeacherDetailActivity for the teacher at position in one page's list, passing
     * its id and isBoxingTeacher = true. A page can hold fewer than four teachers while all four
     * slots have click listeners. A tap on slot 3 of a two-teacher page (3 >= 2) therefore returns
     * without starting anything.
     */
    private void goBoxingTeacherDetail(List<RecommendBoxingTeacher> recommendBoxingTeachers, int position) {
        if (position >= recommendBoxingTeachers.size()) return;//空位
        Intent intentToBoxingTeacherDetail = new Intent(mContext, BoxingTeacherDetailActivity.class);
        intentToBoxingTeacherDetail.putExtra("id", recommendBoxingTeachers.get(position).id);
        intentToBoxingTeacherDetail.putExtra("isBoxingTeacher", true);
        mContext.startActivity(intentToBoxingTeacherDetail);

    }

    private MyAdapter myAdapter;
    /**
     * The what value of the rotation message, shared by the response callback, handleMessage and
     * the attach and detach hooks.
     */
    private final int START = 100;
    /**
     * Rotation period in seconds; every delay below is 1000 * PLAY_TIME = 5000 ms.
     */
    private static final int PLAY_TIME = 5;

    public RecommendBoxingTeachaerView(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    public RecommendBoxingTeachaerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    public RecommendBoxingTeachaerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        init();
    }

    /**
     * The layout must be inflated before the request so that mViewPager exists when the response
     * callback sets its adapter.
     */
    private void init() {
        initView();
        initData();
    }

    private void initView() {
        // Inflated with a null parent and then added to this LinearLayout, so the whole item
        // layout becomes this view's single child.
        View view = View.inflate(getContext(), R.layout.view_recommend_boxing_teacher, null);
        addView(view);

        mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
    }

    /**
     * One inner list per page, each with at most four teachers, filled in order by onResponse and
     * read by MyAdapter by page index. Empty lists are never added, so getCount equals the number
     * of non-empty pages.
     */
    private List<List<RecommendBoxingTeacher>> data = new ArrayList<>();

    private void initData() {
        requestRecommendBoxingTeacher();

    }

    /**
     * Builds the body from the device parameters plus page index 0 and page size 12, encodes it
     * with DESUtil and posts it together with the stored token. The loading dialog is shown in
     * onBefore and dismissed on both the error and the response path.
     */
    private void requestRecommendBoxingTeacher() {
        String deviceParams = AppContext.firstGetData(mContext);
        StringBuilder sb = new StringBuilder(deviceParams);
        sb.append("ZICBDYCPageIndex=").append(0).
                append("ZICBDYCPageSize=").append(12);
        String datas = DESUtil.encode("YOUR_DES_KEY", sb.toString());
        LogUtils.showLog("BZL","LoginActivity加密"+datas);
        // Carriage returns and line feeds are stripped so the encoded text goes into the Datas
        // form field as a single line.
        datas = datas.replaceAll("\r|\n", "");
        LogUtils.showLog("BZL","LoginActivitydatas>>>>>"+datas);
        PostFormBuilder builder = OkHttpUtils.post().url(NetUtils.BASE_URL + NetUtils.RECOMMEND_BOXING_TEACHER).
                addParams("Datas", datas);
        // SPUtils is given the context before getToken is read from it.
        SPUtils.newIntance(mContext);
        builder.addParams("Token", SPUtils.getToken()).
                build().
                execute(new StringCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        LoadingUtils.newInstance(mContext);
                        LoadingUtils.setLoadingText("努力加载中,请稍候...");
                        LoadingUtils.show(false);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LoadingUtils.dismiss();
                        // On a network failure data stays empty and no adapter is set, so
                        // onAttachedToWindow never starts the rotation.
                        ToastUtils.showNetErrorToast(mContext);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.showLog("mrrlb", "view中联网请求推荐拳师的数据>>>" + response);
                        LoadingUtils.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Only a true Success field leads to parsing. A missing field reads as
                            // false, so nothing is shown and no toast appears.
                            boolean success = jsonObject.optBoolean("Success");
                            if (success) {
                                JSONArray jsonData = jsonObject.optJSONArray("JsonData");
                                List<RecommendBoxingTeacher> teacherList1 = new ArrayList();
                                List<RecommendBoxingTeacher> teacherList2 = new ArrayList();
                                List<RecommendBoxingTeacher> teacherList3 = new ArrayList();
                                for (int i = 0; i < jsonData.length(); i++) {
                                    // four teachers per page
                                    int position = i / 4;
                                    RecommendBoxingTeacher recommendBoxingTeacher = new RecommendBoxingTeacher();
                                    JSONObject boxingTeacherJsonObject = jsonData.optJSONObject(i);
                                    recommendBoxingTeacher.id = boxingTeacherJsonObject.optString("CustomerID");
                                    recommendBoxingTeacher.imageUrl = boxingTeacherJsonObject.optString("Pic");
                                    recommendBoxingTeacher.name = boxingTeacherJsonObject.optString(
                                            "CustomerName");

                                    // Item i goes to page i / 4: items 0 to 3 fill page 0, 4 to 7
                                    // page 1 and 8 to 11 page 2. An item at i = 12 gives position
                                    // 3, matches no case and is left out.
                                    switch (position) {
                                        case 0:
                                            teacherList1.add(recommendBoxingTeacher);
                                            break;
                                        case 1:
                                            teacherList2.add(recommendBoxingTeacher);
                                            break;
                                        case 2:
                                            teacherList3.add(recommendBoxingTeacher);
                                            break;
                                    }
                                }
                                // Pages are added in order and only when non-empty. For example, 6
                                // teachers yield pages of 4 and 2, so getCount returns 2.
                                if (!teacherList1.isEmpty()) data.add(teacherList1);
                                if (!teacherList2.isEmpty()) data.add(teacherList2);
                                if (!teacherList3.isEmpty()) data.add(teacherList3);
                                LogUtils.showLog("mrrlb", "整理的集合的数据>>>" + data.toString());
                                // The adapter is created only after data is filled, and
                                // onAttachedToWindow treats myAdapter != null as the sign that
                                // data has arrived.
                                myAdapter = new MyAdapter();
                                mViewPager.setAdapter(myAdapter);

                                // The first page change comes 5 s after the data is shown.
                                handler.sendEmptyMessageDelayed(START, 1000 * PLAY_TIME);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Bound to the looper of the thread that builds this view. Each START moves to the next page
     * with a smooth scroll and then queues the next START, so the loop runs until removeMessages
     * cancels it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case START:
                    int currentItem = mViewPager.getCurrentItem();
                    currentItem++;
                    // Wraps after the last page: with 3 pages, current item 2 becomes 3, and since
                    // 3 >= 3 it resets to 0. With a single page, 1 >= 1 keeps it on page 0.
                    if (currentItem >= myAdapter.getCount()) {
                        currentItem = 0;
                    }
                    mViewPager.setCurrentItem(currentItem, true);
                    handler.sendEmptyMessageDelayed(START, 1000 * PLAY_TIME);
                    break;
            }
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (myAdapter != null) {
            // Removing before sending keeps at most one START pending, so repeated attaches do not
            // stack loops and speed up the rotation.
            handler.removeMessages(START);
            handler.sendEmptyMessageDelayed(START, 1000 * PLAY_TIME);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the loop while the view is off-window; onAttachedToWindow restarts it.
        handler.removeMessages(START);
        super.onDetachedFromWindow();
    }

    /**
     * Builds pages on demand from data. Each instantiateItem inflates a fresh page view, and
     * destroyItem removes it from the pager, so no page views are reused.
     */
    private class MyAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so an identity comparison
            // is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = View.inflate(mContext, R.layout.view_item_recommend_boxing_teacher, null);
            LinearLayout llTeacher1 = (LinearLayout) view.findViewById(R.id.ll_teacher1);
            LinearLayout llTeacher2 = (LinearLayout) view.findViewById(R.id.ll_teacher2);
            LinearLayout llTeacher3 = (LinearLayout) view.findViewById(R.id.ll_teacher3);
            LinearLayout llTeacher4 = (LinearLayout) view.findViewById(R.id.ll_teacher4);

            CircleImageView imagTeacher1 = (CircleImageView) view.findViewById(R.id.img_teacher1);
            CircleImageView imagTeacher2 = (CircleImageView) view.findViewById(R.id.img_teacher2);
            CircleImageView imagTeacher3 = (CircleImageView) view.findViewById(R.id.img_teacher3);
            CircleImageView imagTeacher4 = (CircleImageView) view.findViewById(R.id.img_teacher4);

            TextView tvName1 = (TextView) view.findViewById(R.id.tv_name1);
            TextView tvName2 = (TextView) view.findViewById(R.id.tv_name2);
            TextView tvName3 = (TextView) view.findViewById(R.id.tv_name3);
            TextView tvName4 = (TextView) view.findViewById(R.id.tv_name4);

            // Final so that the click listeners below can capture this page's list.
            final List<RecommendBoxingTeacher> recommendBoxingTeachers = data.get(position);
            // Only slots that have a teacher are filled; the rest keep what the item layout
            // defines. An empty image URL skips Picasso and leaves the inflated image in place.
            for (int i = 0; i < recommendBoxingTeachers.size(); i++) {
                RecommendBoxingTeacher recommendBoxingTeacher = recommendBoxingTeachers.get(i);
                switch (i) {
                    case 0:
                        if (!TextUtils.isEmpty(recommendBoxingTeacher.imageUrl)){
                            // Shows the default head icon while the image loads and again if
                            // loading fails.
                            Picasso.with(mContext).
                                    load(recommendBoxingTeacher.imageUrl)
                                    .placeholder(R.mipmap.default_head_icon)
                                    .error(R.mipmap.default_head_icon)
                                    .into(imagTeacher1);
                        }
                        tvName1.setText(recommendBoxingTeacher.name);
                        break;
                    case 1:
                        if (!TextUtils.isEmpty(recommendBoxingTeacher.imageUrl)){
                            Picasso.with(mContext).
                                    load(recommendBoxingTeacher.imageUrl)
                                    .placeholder(R.mipmap.default_head_icon)
                                    .error(R.mipmap.default_head_icon)
                                    .into(imagTeacher2);
                        }
                        tvName2.setText(recommendBoxingTeacher.name);
                        break;
                    case 2:
                        if (!TextUtils.isEmpty(recommendBoxingTeacher.imageUrl)){
                            Picasso.with(mContext).
                                    load(recommendBoxingTeacher.imageUrl)
                                    .placeholder(R.mipmap.default_head_icon)
                                    .error(R.mipmap.default_head_icon)
                                    .into(imagTeacher3);
                        }
                        tvName3.setText(recommendBoxingTeacher.name);
                        break;
                    case 3:
                        if (!TextUtils.isEmpty(recommendBoxingTeacher.imageUrl)){
                            Picasso.with(mContext).
                                    load(recommendBoxingTeacher.imageUrl)
                                    .placeholder(R.mipmap.default_head_icon)
                                    .error(R.mipmap.default_head_icon)
                                    .into(imagTeacher4);
                        }
                        tvName4.setText(recommendBoxingTeacher.name);
                        break;
                }

            }
            // All four slots get listeners whatever the page size; goBoxingTeacherDetail ignores
            // slots past the end of the list.
            llTeacher1.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    goBoxingTeacherDetail(recommendBoxingTeachers,0);
                }
            });
            llTeacher2.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    goBoxingTeacherDetail(recommendBoxingTeachers,1);
                }
            });
            llTeacher3.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    goBoxingTeacherDetail(recommendBoxingTeachers,2);
                }
            });
            llTeacher4.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    goBoxingTeacherDetail(recommendBoxingTeachers,3);
                }
            });

            // The page must be added to the container here, and the returned view is the key
            // ViewPager later hands to destroyItem.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

}
