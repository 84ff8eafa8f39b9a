/*
 * Shows a paged list of recommended sites fetched from the server, and opens a site's detail
 * screen when a row is tapped. The first load, a refresh or a load-more each call
 * requestRecommendBoxingSite with a flag. It builds and DES-encodes the query string (page, size,
 * stored latitude and longitude) and posts it with the saved token. The callback parses the JSON
 * into beans and sends a message code to the handler, which updates the list, the adapter and the
 * empty-data view. pageIndex, recommendBoxingSiteBeanList and myAdapter are shared by the
 * callback, the handler and the click listener. initView must run before initTitle and
 * initListener, since both use the views it finds.
 */
package dranora.cn.taiji.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dranora.myutils.AppContext;
import cn.dranora.myutils.SPUtils;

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
 * Acts as its own listener for XListView refresh and load-more, row clicks and the swipe layout's
 * refresh; initListener registers all three.
 */
public class RecommendBoxingSiteMoreActivity extends BaseActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {
    private TextView mTvTitle;
    private RelativeLayout mRlRight;
    private XListView mListView;
    /**
     * Zero-based page number sent with each request. It is reset to 0 for the first load and for
     * refresh, raised before a load-more, and lowered again, never below 0, when a load-more
     * fails.
     */
    private int pageIndex = 0;
    private final int pageSize = 10;
    private RelativeLayout mRlNoMsg;
    private MyAdapter myAdapter;
    /**
     * Backing data for the list. The first load and refresh replace the reference, while load-more
     * appends to it; onItemClick indexes into it.
     */
    private List<RecommendBoxingSiteBean> recommendBoxingSiteBeanList = new ArrayList<>();
    /**
     * Second pull-to-refresh source; its spinner is stopped by the handler after a refresh
     * succeeds or fails.
     */
    private SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    public int getLayoutID() {
        return R.layout.activity_recommend_boxing_site_more;
    }

    @Override
    public void initView() {
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mRlRight = (RelativeLayout) findViewById(R.id.rl_right);
        mListView = (XListView) findViewById(R.id.listview);
        mRlNoMsg = (RelativeLayout) findViewById(R.id.rl_no_data);
        initXListView();
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        initSwipeRefreshLayou();
    }

    private void initSwipeRefreshLayou() {
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
    }

    private void initXListView() {
        // With both modes enabled, a pull on the list header and a swipe on the outer layout both
        // end up in onRefresh.
        mListView.setPullRefreshEnable(true);
        mListView.setPullLoadEnable(true);
    }

    @Override
    public void initTitle() {
        mTvTitle.setText("推荐武馆");
        // This screen has no right-hand title action, so that area is removed from the layout.
        mRlRight.setVisibility(View.GONE);
    }

    @Override
    public void initData() {
        // The first load always starts at page 0, whatever page was reached before.
        pageIndex = 0;
        requestRecommendBoxingSite("first");
    }

    @Override
    public void initListener() {
        mListView.setXListViewListener(this);
        mListView.setOnItemClickListener(this);
        mSwipeRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void dealOhterClick(View view) {

    }

    /**
     * One method serves both XListView's listener and SwipeRefreshLayout's listener, because both
     * declare a no-argument onRefresh.
     */
    @Override
    public void onRefresh() {
        //下拉刷新
        pageIndex = 0;
        requestRecommendBoxingSite("refresh");
    }

    @Override
    public void onLoadMore() {
        //加载更多
        pageIndex++;
        requestRecommendBoxingSite("loadingmore");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //点击条目跳转到武馆详情里面去
        RecommendBoxingSiteBean recommendBoxingSiteBean = recommendBoxingSiteBeanList.get(position - mListView.getHeaderViewsCount());
        // The detail screen gets only the numeric MartialClubID from the server, under the extra
        // key kungfuSiteId.
        Intent intentToKungfuSiteDetail = new Intent(mContext, KungfuSiteDetailActivity.class);
        intentToKungfuSiteDetail.putExtra("kungfuSiteId", recommendBoxingSiteBean.id);
        startActivity(intentToKungfuSiteDetail);
    }

    /**
     * 网络请求推荐武馆的数据
     */
    private void requestRecommendBoxingSite(final String flag) {
        // Device parameters from AppContext form the start of the plain-text query string.
        final String deviceParams = AppContext.firstGetData(mContext);
        //用一个StringBuilder拼接请求参数
        StringBuilder sb = new StringBuilder(deviceParams);
        // Each field is written as the literal marker shown, then the key, then "=", then the
        // value. For page 1 this appends "ZICBDYCPageIndex=1ZICBDYCPageSize=10ZICBDYCLat=", and
        // the stored latitude follows.
        sb.append("ZICBDYCPageIndex=" + pageIndex + "ZICBDYCPageSize=" + pageSize + "ZICBDYCLat=");
        // SPUtils is initialised with the context before each static getter, here and again before
        // getToken.
        SPUtils.newIntance(mContext);
        sb.append(SPUtils.getLat() + "ZICBDYCLng=");
        SPUtils.newIntance(mContext);
        sb.append(SPUtils.getLng());
        // The whole query string is DES-encoded with the literal key, and the result is sent as
        // the Datas form field.
        String datas = DESUtil.encode("CHANGEME", sb.toString());
        LogUtils.showLog("BZL", "LoginActivity加密" + datas);
        //去掉加密结果中的换行符
        datas = datas.replaceAll("\r|\n", "");
        LogUtils.showLog("BZL", "LoginActivitydatas>>>>>" + datas);
        // The form post carries exactly two fields: the encoded Datas and the plain Token read
        // from SPUtils.
        PostFormBuilder postFormBuilder = OkHttpUtils
                .post()
                .url(NetUtils.BASE_URL + NetUtils.RECOMMEND_BOXING_SITE)
                .addParams("Datas", datas);
        SPUtils.newIntance(mContext);
        postFormBuilder
                .addParams("Token", SPUtils.getToken())
                .build()
                .execute(new StringCallback() {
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
                        ToastUtils.showNetErrorToast(mContext);
                        if (flag.equals("refresh")) {
                            handler.sendEmptyMessage(FlagUtils.REFRESH_DATAS_COMPLETE_FALSE);
                        } else if (flag.equals("loadingmore")) {
                            handler.sendEmptyMessage(FlagUtils.LOADING_MORE_COMPLETE_FALSE);
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.showLog("mrrlb", "推荐武馆的数据>>>" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // optBoolean yields false when Success is missing, so a response
                            // without it takes the failure branch.
                            boolean success = jsonObject.optBoolean("Success");
                            if (success) {
                                List<RecommendBoxingSiteBean> tempBoxingSiteList = new ArrayList<>();
                                JSONArray jsonData = jsonObject.optJSONArray("JsonData");
                                for (int i = 0; i < jsonData.length(); i++) {
                                    RecommendBoxingSiteBean recommendBoxingSiteBean = new RecommendBoxingSiteBean();
                                    JSONObject boxingSiteJsonObject = jsonData.optJSONObject(i);
                                    // Missing fields fall back to the JSON defaults: optString
                                    // gives "" (the image URL becomes the bare base URL) and
                                    // optInt gives 0.
                                    recommendBoxingSiteBean.imageUrl = NetUtils.BASE_IMAGE_URL + boxingSiteJsonObject.optString("Pic");
                                    recommendBoxingSiteBean.title = boxingSiteJsonObject.optString("MartialClubName");
                                    recommendBoxingSiteBean.characteristic = boxingSiteJsonObject.optString("Characteristic");
                                    recommendBoxingSiteBean.grade = boxingSiteJsonObject.optInt("Grade");
                                    recommendBoxingSiteBean.customerCount = boxingSiteJsonObject.optInt("CustomerCount");
                                    // optDouble gives NaN when Distance is missing; getView
                                    // formats the value as it is.
                                    recommendBoxingSiteBean.distance = boxingSiteJsonObject.optDouble("Distance");
                                    recommendBoxingSiteBean.id = boxingSiteJsonObject.optInt("MartialClubID");
                                    tempBoxingSiteList.add(recommendBoxingSiteBean);
                                }
                                LogUtils.showLog("mrrlb", "整理的推荐武馆的集合数据>>>" + recommendBoxingSiteBeanList.toString());
                                // The flag decides whether the parsed page replaces the data or is
                                // appended to it, and which message the handler gets.
                                if (flag.equals("first")) {
                                    //第一次请求,直接将数据设置为集合
                                    if (tempBoxingSiteList.size() == 0) {
                                        handler.sendEmptyMessage(FlagUtils.NO_DATAS);
                                    } else {
                                        // The list is replaced only when the page is not empty. An
                                        // empty first page shows the no-data view and leaves the
                                        // old list reference as it was.
                                        recommendBoxingSiteBeanList = tempBoxingSiteList;
                                        handler.sendEmptyMessage(FlagUtils.SET_ADAPTER);
                                    }
                                } else if (flag.equals("loadingmore")) {
                                    //加载更多,将临时集合添加到数据源的后面
                                    if (tempBoxingSiteList.size() == 0) {
                                        // An empty load-more page sends no handler message: the
                                        // footer is stopped here and the data is left unchanged.
                                        ToastUtils.showToast(mContext, "没有更多数据了");
                                        mListView.stopLoadMore();
                                    } else {
                                        recommendBoxingSiteBeanList.addAll(tempBoxingSiteList);
                                        handler.sendEmptyMessage(FlagUtils.LOADING_MORE_COMPLETE);
                                    }
                                } else if (flag.equals("refresh")) {
                                    // Refresh replaces the data even with an empty page; the
                                    // handler then shows the no-data view instead of the list.
                                    recommendBoxingSiteBeanList = tempBoxingSiteList;
                                    handler.sendEmptyMessage(FlagUtils.REFRESH_DATAS_COMPLETE);
                                }
                            } else {
                                if (flag.equals("first")) {
                                    handler.sendEmptyMessage(FlagUtils.NO_DATAS);
                                    // Only the first-load failure dismisses the loading view here;
                                    // the finally block dismisses it again for every outcome.
                                    LoadingUtils.dismiss();
                                } else if (flag.equals("refresh")) {
                                    handler.sendEmptyMessage(FlagUtils.REFRESH_DATAS_COMPLETE_FALSE);
                                } else if (flag.equals("loadingmore")) {
                                    handler.sendEmptyMessage(FlagUtils.LOADING_MORE_COMPLETE_FALSE);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (flag.equals("refresh")) {
                                handler.sendEmptyMessage(FlagUtils.REFRESH_DATAS_COMPLETE_FALSE);
                            } else if (flag.equals("loadingmore")) {
                                handler.sendEmptyMessage(FlagUtils.LOADING_MORE_COMPLETE_FALSE);
                            }
                        } finally {
                            // Runs on every path through onResponse, success, failure flag or
                            // parse error, so the loading view never outlives the response.
                            LoadingUtils.dismiss();
                        }
                    }
                });

    }

    /**
     * Created with the no-argument constructor, the handler uses the looper of the thread that
     * constructs the activity, and every view change from a response goes through it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case FlagUtils.SET_ADAPTER:
                    mListView.setVisibility(View.VISIBLE);
                    mRlNoMsg.setVisibility(View.GONE);
                    if (myAdapter == null) {
                        myAdapter = new MyAdapter(recommendBoxingSiteBeanList);
                    }
                    // setDatas runs even for a new adapter, because the list reference may have
                    // been replaced since the adapter was first built.
                    myAdapter.setDatas(recommendBoxingSiteBeanList);
                    // The adapter is attached again on each first-load success, which redraws the
                    // list from its first row.
                    mListView.setAdapter(myAdapter);
                    break;
                case FlagUtils.REFRESH_DATAS_COMPLETE:
                    if (myAdapter == null) {
                        myAdapter = new MyAdapter(recommendBoxingSiteBeanList);
                    }
                    // The adapter is created even when the refreshed list is empty, but it is only
                    // attached when there is something to show.
                    if (recommendBoxingSiteBeanList.size() == 0) {
                        mListView.setVisibility(View.GONE);
                        mRlNoMsg.setVisibility(View.VISIBLE);
                    } else {
                        mRlNoMsg.setVisibility(View.GONE);
                        mListView.setVisibility(View.VISIBLE);
                        myAdapter.setDatas(recommendBoxingSiteBeanList);
                        mListView.setAdapter(myAdapter);
                        // The XListView header is stopped with success only when rows exist; the
                        // swipe spinner below is stopped in both cases.
                        mListView.stopRefresh(true);
                    }
                    mSwipeRefreshLayout.setRefreshing(false);
                    break;
                case FlagUtils.REFRESH_DATAS_COMPLETE_FALSE:
                    mListView.stopRefresh(false);
                    mSwipeRefreshLayout.setRefreshing(false);
                    break;
                case FlagUtils.LOADING_MORE_COMPLETE:
                    // The appended rows reach the adapter through setDatas, and
                    // notifyDataSetChanged redraws without resetting the scroll position the way
                    // setAdapter would.
                    myAdapter.setDatas(recommendBoxingSiteBeanList);
                    myAdapter.notifyDataSetChanged();
                    mListView.stopLoadMore();
                    break;
                case FlagUtils.LOADING_MORE_COMPLETE_FALSE:
                    // After a failed load-more the page number is rolled back, so the next attempt
                    // asks for the same page. For example, a failure while loading page 2 leaves
                    // pageIndex at 1.
                    mListView.stopRefresh(false);
                    if (pageIndex > 0) {
                        pageIndex--;
                    }
                    mSwipeRefreshLayout.setRefreshing(false);
                    break;
                case FlagUtils.NO_DATAS:
                    // Hides the list and shows the no-data layout; the first load uses this for an
                    // empty page or a Success of false.
                    mListView.setVisibility(View.GONE);
                    mRlNoMsg.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    /**
     * Holds the child views of one row, found once when the row is inflated and then reused
     * through the view's tag.
     */
    private class ViewHolder {
        public ImageView imgBoxingSiteBg;
        public TextView tvTitle;
        public TextView tvDesc;
        public StarView starView;
        public TextView tvCount;
        public TextView tvDiatance;
        private View view;

        public ViewHolder(View view) {
            this.view = view;
            findView();
        }

        private void findView() {
            imgBoxingSiteBg = (ImageView) view.findViewById(R.id.img_icon);
            tvTitle = (TextView) view.findViewById(R.id.tv_title);
            tvDesc = (TextView) view.findViewById(R.id.tv_desc);
            starView = (StarView) view.findViewById(R.id.starview);
            tvCount = (TextView) view.findViewById(R.id.tv_count);
            tvDiatance = (TextView) view.findViewById(R.id.tv_distance);
        }
    }


    /**
     * Renders each site as a row, reading the datas list kept by DefaultBaseAdapter and replaced
     * through setDatas.
     */
    private class MyAdapter extends DefaultBaseAdapter<RecommendBoxingSiteBean> {

        public MyAdapter(List<RecommendBoxingSiteBean> datas) {
            super(datas);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            // A recycled row already carries its ViewHolder in its tag, so the layout is inflated
            // and its views are looked up only for new rows.
            View view = convertView;
            ViewHolder holder = null;
            if (view == null) {
                view = View.inflate(mContext, R.layout.view_listview_item_index, null);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            RecommendBoxingSiteBean recommendBoxingSiteBean = datas.get(position);
            // The image is set only when the URL string is not empty.
            if (!TextUtils.isEmpty(recommendBoxingSiteBean.imageUrl)) {
                holder.imgBoxingSiteBg.setImageURI(Uri.parse(recommendBoxingSiteBean.imageUrl));
            }
            holder.tvTitle.setText(recommendBoxingSiteBean.title);
            // An empty characteristic gets a placeholder text in place of a bare label.
            if (TextUtils.isEmpty(recommendBoxingSiteBean.characteristic)) {
                holder.tvDesc.setText("特色:暂无相关信息");
            } else {
                holder.tvDesc.setText("特色:" + recommendBoxingSiteBean.characteristic);
            }
            // The integer grade from the server is passed straight to StarView as its level.
            holder.starView.setLevel(recommendBoxingSiteBean.grade);
            holder.tvCount.setText(String.valueOf(recommendBoxingSiteBean.customerCount));
            // Distance is formatted by MyUtils.getDoubleFor1, and "km" is appended as the unit.
            holder.tvDiatance.setText(MyUtils.getDoubleFor1(recommendBoxingSiteBean.distance) + "km");
            return view;
        }
    }
}
