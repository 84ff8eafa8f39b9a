/*
 * Searches martial-arts clubs by name and shows the results in a paged list. Pressing Enter in the
 * search box resets the page to 0 and sends a "first" request; reaching the end of the list raises
 * the page and sends a "loadingmore" request. Each request joins the device parameters with page,
 * size and query, encodes the text with DESUtil and posts it with the stored token. The response
 * callback turns the JSON into beans and sends a flag to the handler, which replaces the shown
 * list, appends to it, or shows the empty-result text. Tapping a row opens the club's detail
 * screen with its id.
 */
package dranora.cn.taiji.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dranora.myutils.AppContext;
import cn.dranora.myutils.SPUtils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import dranora.cn.taiji.R;
import dranora.cn.taiji.adapter.DefaultBaseAdapter;
import dranora.cn.taiji.bean.RecommendBoxingSiteBean;
import dranora.cn.taiji.utils.DESUtil;
import dranora.cn.taiji.utils.FlagUtils;
import dranora.cn.taiji.utils.LoadingUtils;
import dranora.cn.taiji.utils.LogUtils;
import dranora.cn.taiji.utils.MyUtils;
import dranora.cn.taiji.utils.NetUtils;
import dranora.cn.taiji.utils.ToastUtils;
import dranora.cn.taiji.view.StarView;
import dranora.cn.taiji.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own list, item-click and key listener; initListener registers it for each
 * role.
 */
public class SearchKungfuSiteActivity extends BaseActivity implements XListView.IXListViewListener,AdapterView.OnItemClickListener,View.OnKeyListener {

    private XListView mListView;
    private EditText mEtSearchContent;
    private RelativeLayout mRlCancel;
    private TextView mTvDesc;
    /**
     * Zero-based page number sent with each request. It is raised before a load-more request and
     * lowered again when the handler gets LOADING_MORE_COMPLETE_FALSE, so a failed page is asked
     * for again on the next load-more.
     */
    private int pageIndex = 0;
    /**
     * Fixed page size sent with every request.
     */
    private int pageSize = 10;
    /**
     * Rows currently shown. A first search replaces this reference with a new list, and load-more
     * appends to it. The adapter and onItemClick both read it, so every change is passed on
     * through setDatas.
     */
    private List<RecommendBoxingSiteBean> BoxingSiteBeanList = new ArrayList<>();
    private MyAdapter myAdapter;
    /**
     * Built with no Looper argument, so it is bound to the thread that creates the activity, and
     * the list and view changes below run on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case FlagUtils.SET_ADAPTER://第一次进入初始化界面
                    mListView.setVisibility(View.VISIBLE);
                    mTvDesc.setVisibility(View.GONE);
                    // The adapter is created on the first search with results and reused after
                    // that. setDatas is still needed because a later first search replaces
                    // BoxingSiteBeanList with a new list object.
                    if (myAdapter == null) {
                        myAdapter = new MyAdapter(BoxingSiteBeanList);
                    }
                    myAdapter.setDatas(BoxingSiteBeanList);
                    mListView.setAdapter(myAdapter);
                    break;
                case FlagUtils.REFRESH_DATAS_COMPLETE://刷新数据
                    myAdapter.setDatas(BoxingSiteBeanList);
                    mListView.setAdapter(myAdapter);
                    mListView.stopRefresh(true);
                    break;
                case FlagUtils.REFRESH_DATAS_COMPLETE_FALSE://停止刷新
                    mListView.stopRefresh(false);
                    break;
                case FlagUtils.LOADING_MORE_COMPLETE://加载更多
                    myAdapter.setDatas(BoxingSiteBeanList);
                    // Load-more appends to the same list, so the adapter is notified instead of
                    // being set again.
                    myAdapter.notifyDataSetChanged();
                    mListView.stopLoadMore();
                    break;
                case FlagUtils.LOADING_MORE_COMPLETE_FALSE://停止加载
                    // Undoes the increment made in onLoadMore, so the next load-more requests the
                    // same page.
                    pageIndex--;
                    mListView.stopRefresh(false);
                    break;
                // Reached when a first search returns no rows, fails or cannot be parsed: the list
                // is hidden and the description text is shown.
                case FlagUtils.NO_DATAS://没找到
                    mListView.setVisibility(View.GONE);
                    mTvDesc.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    @Override
    public int getLayoutID() {
        return R.layout.activity_common_search;
    }

    @Override
    public void initView() {
        mEtSearchContent = (EditText) findViewById(R.id.et_search);
        mRlCancel = (RelativeLayout) findViewById(R.id.rl_cancel);
        mListView = (XListView) findViewById(R.id.listview);
        mTvDesc = (TextView) findViewById(R.id.tv_desc);
        initXListView();
    }

    private void initXListView() {
        // Pull-down refresh is off; only loading more at the bottom of the list is on.
        mListView.setPullRefreshEnable(false);
        mListView.setPullLoadEnable(true);
    }

    @Override
    public void initTitle() {
        mEtSearchContent.setHint("请输入武馆名称");
    }

    @Override
    public void initData() {

    }

    @Override
    public void initListener() {
        mListView.setXListViewListener(this);
        // The activity takes the cancel button's clicks; the case for rl_cancel is in
        // dealOhterClick.
        mRlCancel.setOnClickListener(this);
        mListView.setOnItemClickListener(this);
        mEtSearchContent.setOnKeyListener(this);
    }

    @Override
    public void dealOhterClick(View view) {
        switch (view.getId())
        {
            case R.id.rl_cancel:
                finish();
                // Called right after finish so this animation pair is used when the screen closes.
                overridePendingTransition(R.anim.search_activity_in, R.anim.search_activity_out);
                break;
        }
    }

    @Override
    public void onRefresh() {


    }

    @Override
    public void onLoadMore() {
        // Raised before the request so the next page is sent. For example, after a first search
        // for page 0, the first load-more asks for page 1.
        pageIndex++;
        requestSearchKungfuSite("loadingmore");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions count XListView header rows, so the header count is subtracted. With one
        // header, tapping position 1 reads index 0.
        RecommendBoxingSiteBean recommendBoxingSiteBean = BoxingSiteBeanList.get(position-mListView.getHeaderViewsCount());
        Intent intentToKungfuSiteDetail = new Intent(mContext, KungfuSiteDetailActivity.class);
        intentToKungfuSiteDetail.putExtra("kungfuSiteId", recommendBoxingSiteBean.id);
        startActivity(intentToKungfuSiteDetail);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Reacting only to ACTION_DOWN means one Enter press, which sends both a down and an up
        // event, starts one search.
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Every new search starts again at the first page.
            pageIndex = 0;
            requestSearchKungfuSite("first");
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.search_activity_in, R.anim.search_activity_out);
        }
        // Returning false leaves the key event unconsumed, so the EditText still handles it.
        return false;
    }
    private void requestSearchKungfuSite(final String flag) {
        String searchContent = mEtSearchContent.getText().toString().trim();
        // A query that is empty after trimming sends no request. For load-more, the failure
        // message rolls back the page number that onLoadMore already raised.
        if(TextUtils.isEmpty(searchContent))
        {
            ToastUtils.showToast(mContext, "请输入搜素内容");
            if ("loadingmore".equals(flag))
                handler.sendEmptyMessage(FlagUtils.LOADING_MORE_COMPLETE_FALSE);
            return;
        }
        String deviceParams = AppContext.firstGetData(mContext);
        // The payload is the device parameters followed by fields that each start with the same
        // marker. For example, page 1, size 10 and query "abc" append
        // "ZICBDYCPageIndex=1ZICBDYCPageSize=10ZICBDYCQuery=abc".
        StringBuilder sb = new StringBuilder(deviceParams);
        sb.append("ZICBDYCPageIndex=").append(pageIndex).append("ZICBDYCPageSize=").append(pageSize).append("ZICBDYCQuery=").append(searchContent);
        String datas = DESUtil.encode("dranora001", sb.toString());
        LogUtils.showLog("BZL", "LoginActivity加密" + datas);
        // Removes every carriage return and line feed from the encoded text before it is sent as
        // the Datas form field.
        datas = datas.replaceAll("\r|\n", "");
        LogUtils.showLog("BZL", "LoginActivitydatas>>>>>" + datas);

        PostFormBuilder builder = OkHttpUtils.post().url(NetUtils.BASE_URL + NetUtils.BOXING_SITE_NEAR_BY_LIST).addParams("Datas", datas);
        // Called with the context before the token is read on the next line.
        SPUtils.newIntance(mContext);
        builder.addParams("Token", SPUtils.getToken()).build().execute(new StringCallback() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                // The blocking loading dialog is shown only for a new search; load-more relies on
                // the list's own loading footer.
                if ("first".equals(flag)) {
                    LoadingUtils.newInstance(mContext);
                    LoadingUtils.setLoadingText("正在加载,请稍后...");
                    LoadingUtils.show(false);
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // For a "first" request only the dialog is dismissed, so the list on screen stays
                // as it was.
                if (flag.equals("refresh")) {
                    handler.sendEmptyMessage(FlagUtils.REFRESH_DATAS_COMPLETE_FALSE);
                } else if (flag.equals("loadingmore")) {
                    handler.sendEmptyMessage(FlagUtils.LOADING_MORE_COMPLETE_FALSE);
                }
                LoadingUtils.dismiss();
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.showLog("mrrlb", "搜索武馆的数据>>>" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // optBoolean gives false when Success is missing, so such a reply takes the
                    // failure branch.
                    boolean success = jsonObject.optBoolean("Success");
                    if (success) {
                        List<RecommendBoxingSiteBean> tempBoxingSiteList = new ArrayList<>();
                        JSONArray jsonData = jsonObject.optJSONArray("JsonData");
                        for (int i = 0; i < jsonData.length(); i++) {
                            RecommendBoxingSiteBean recommendBoxingSiteBean = new RecommendBoxingSiteBean();
                            JSONObject boxingSiteJsonObject = jsonData.optJSONObject(i);
                            // Pic is joined to BASE_IMAGE_URL. Missing fields fall back to the opt
                            // defaults: an empty string for text, 0 for ints and NaN for Distance.
                            recommendBoxingSiteBean.imageUrl = NetUtils.BASE_IMAGE_URL + boxingSiteJsonObject.optString("Pic");
                            recommendBoxingSiteBean.title = boxingSiteJsonObject.optString("MartialClubName");
                            recommendBoxingSiteBean.characteristic = boxingSiteJsonObject.optString("Characteristic");
                            recommendBoxingSiteBean.grade = boxingSiteJsonObject.optInt("Grade");
                            recommendBoxingSiteBean.customerCount = boxingSiteJsonObject.optInt("CustomerCount");
                            recommendBoxingSiteBean.distance = boxingSiteJsonObject.optDouble("Distance");
                            recommendBoxingSiteBean.id = boxingSiteJsonObject.optInt("MartialClubID");

                            tempBoxingSiteList.add(recommendBoxingSiteBean);
                        }
                        LogUtils.showLog("mrrlb", "整理的综合武馆的集合数据>>>" + BoxingSiteBeanList.toString());
                        if (flag.equals("first")) {//第一进入
                            // An empty first page shows the no-result text and leaves the previous
                            // BoxingSiteBeanList untouched.
                            if(tempBoxingSiteList.size()==0)
                                handler.sendEmptyMessage(FlagUtils.NO_DATAS);
                            else {
                                // Only the reference is replaced here; SET_ADAPTER then hands the
                                // new list to the adapter on the handler's thread.
                                BoxingSiteBeanList = tempBoxingSiteList;
                                handler.sendEmptyMessage(FlagUtils.SET_ADAPTER);
                            }
                        } else if (flag.equals("loadingmore")) {//加载更多
                            if(tempBoxingSiteList.size()==0)
                            {
                                // An empty load-more page shows a toast and closes the footer
                                // directly, without going through the handler.
                                ToastUtils.showToast(mContext, "没有更多数据了");
                                mListView.stopLoadMore();
                            }else {
                                // Appends in place. For example, a first page of 10 plus a second
                                // page of 10 gives 20 rows.
                                BoxingSiteBeanList.addAll(tempBoxingSiteList);
                                handler.sendEmptyMessage(FlagUtils.LOADING_MORE_COMPLETE);
                            }
                        } else if (flag.equals("refresh")) {//下拉刷新
                            BoxingSiteBeanList = tempBoxingSiteList;
                            handler.sendEmptyMessage(FlagUtils.REFRESH_DATAS_COMPLETE);
                        }
                    } else {
                        // A reply with Success false is mapped by flag: the first search shows the
                        // no-result text, refresh stops the refresh, and load-more rolls back the
                        // page.
                        if (flag.equals("first"))
                            handler.sendEmptyMessage(FlagUtils.NO_DATAS);//没有数据
                        else if (flag.equals("refresh"))
                            handler.sendEmptyMessage(FlagUtils.REFRESH_DATAS_COMPLETE_FALSE);//停止刷新
                        else if (flag.equals("loadingmore"))
                            handler.sendEmptyMessage(FlagUtils.LOADING_MORE_COMPLETE_FALSE);//停止加载
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse failure uses the same flag-to-message mapping as a reply with
                    // Success false.
                    if (flag.equals("first"))
                        handler.sendEmptyMessage(FlagUtils.NO_DATAS);
                    else if (flag.equals("refresh"))
                        handler.sendEmptyMessage(FlagUtils.REFRESH_DATAS_COMPLETE_FALSE);
                    else if (flag.equals("loadingmore"))
                        handler.sendEmptyMessage(FlagUtils.LOADING_MORE_COMPLETE_FALSE);
                } finally {
                    // Runs for every response outcome, so the dialog shown in onBefore is always
                    // closed; dismissing when no dialog was shown is also done.
                    LoadingUtils.dismiss();
                }
            }
        });
    }

    /**
     * Binds one RecommendBoxingSiteBean to each row of view_listview_item_index, reading from the
     * datas list that setDatas supplies.
     */
    private class MyAdapter extends DefaultBaseAdapter<RecommendBoxingSiteBean> {

        public MyAdapter(List<RecommendBoxingSiteBean> datas) {
            super(datas);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            ViewHolder holder = null;
            // Recycled rows keep their ViewHolder in the view tag, so findViewById runs only when
            // a row view is first inflated.
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.view_listview_item_index, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            RecommendBoxingSiteBean recommendBoxingSiteBean = datas.get(position);
            if (!TextUtils.isEmpty(recommendBoxingSiteBean.imageUrl)) {
                // Tap-to-retry lets the user reload an image that failed. Passing the old
                // controller lets Fresco reuse the one already attached to a recycled row.
                DraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setUri(Uri.parse(recommendBoxingSiteBean.imageUrl))
                        .setTapToRetryEnabled(true)
                        .setOldController(holder.imgBoxingSiteBg.getController())
                        .setControllerListener(null)
                        .build();
                holder.imgBoxingSiteBg.setController(controller);



                // Corners are rounded by 5dp with a 2dp border. The placeholder and failure image
                // is default_taiji, and every image is stretched with FIT_XY.
                RoundingParams roundingParams = RoundingParams.fromCornersRadius(MyUtils.dip2px(mContext, 5));
                roundingParams.setBorder(getResources().getColor(R.color.img_border), MyUtils.dip2px(mContext, 2));
                roundingParams.setRoundAsCircle(false);
                GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(getResources()).setFadeDuration(500)
                        .setPlaceholderImage(getResources().getDrawable(R.mipmap.default_taiji), ScalingUtils.ScaleType.FIT_XY)
                        .setFailureImage(getResources().getDrawable(R.mipmap.default_taiji), ScalingUtils.ScaleType.FIT_XY)
                        .setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY)
                        .setRoundingParams(roundingParams)
                        .build();
                holder.imgBoxingSiteBg.setHierarchy(hierarchy);
            } else {


                // This branch builds the same rounded hierarchy but sets no new image controller.
                RoundingParams roundingParams = RoundingParams.fromCornersRadius(MyUtils.dip2px(mContext, 5));
                roundingParams.setBorder(getResources().getColor(R.color.img_border), MyUtils.dip2px(mContext, 2));
                roundingParams.setRoundAsCircle(false);
                GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(getResources()).setFadeDuration(500)
                        .setPlaceholderImage(getResources().getDrawable(R.mipmap.default_taiji), ScalingUtils.ScaleType.FIT_XY)
                        .setFailureImage(getResources().getDrawable(R.mipmap.default_taiji), ScalingUtils.ScaleType.FIT_XY)
                        .setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY)
                        .setRoundingParams(roundingParams)
                        .build();
                holder.imgBoxingSiteBg.setHierarchy(hierarchy);
            }
            holder.tvTitle.setText(recommendBoxingSiteBean.title);
            // The characteristic text is shown after a fixed "特色:" label.
            holder.tvDesc.setText("特色:" + recommendBoxingSiteBean.characteristic);
            // The grade number is passed straight to the StarView as its level.
            holder.starView.setLevel(recommendBoxingSiteBean.grade);
            holder.tvCount.setText(String.valueOf(recommendBoxingSiteBean.customerCount));
            // Distance is shown with a "km" suffix, although findView hides this view.
            holder.tvDiatance.setText(recommendBoxingSiteBean.distance + "km");
            return convertView;
        }
    }

    /**
     * Caches each row's child views, so getView can bind data to them without searching the layout
     * again.
     */
    private class ViewHolder {
        private View view;
        public SimpleDraweeView imgBoxingSiteBg;
        public TextView tvTitle;
        public TextView tvDesc;
        public StarView starView;
        public TextView tvCount;
        public TextView tvDiatance;
        public ImageView imgAddress;

        public ViewHolder(View view) {
            this.view = view;
            findView();
        }

        private void findView() {
            imgBoxingSiteBg = (SimpleDraweeView) view.findViewById(R.id.img_icon);
            tvTitle = (TextView) view.findViewById(R.id.tv_title);
            tvDesc = (TextView) view.findViewById(R.id.tv_desc);
            starView = (StarView) view.findViewById(R.id.starview);
            tvCount = (TextView) view.findViewById(R.id.tv_count);
            tvDiatance = (TextView) view.findViewById(R.id.tv_distance);
            imgAddress = (ImageView) view.findViewById(R.id.img_address);
            // The distance text and address icon are hidden in every row of these search results.
            tvDiatance.setVisibility(View.GONE);
            imgAddress.setVisibility(View.GONE);
        }
    }
}
