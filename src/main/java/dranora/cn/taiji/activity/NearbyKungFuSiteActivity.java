/*
 * Shows a paged, pull-to-refresh list of nearby martial arts clubs and opens a club's detail
 * screen when a row is tapped. Every load goes through requestNeaybyBoxingSite with a mode string
 * of "first", "refresh" or "loadingmore". That method encrypts the page number, page size and
 * stored latitude and longitude, posts them with the saved token, parses the reply into beans and
 * sends a message code to the handler. Apart from the empty load-more case, the handler is what
 * swaps the list and the no-data panel, updates the adapter and ends the XListView refresh or
 * load-more state. neaybyBoxingSiteBeanList is the data shared by the callback, the handler, the
 * adapter and item clicks.
 */
package dranora.cn.taiji.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dranora.myutils.AppContext;
import cn.dranora.myutils.SPUtils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import dranora.cn.taiji.R;
import dranora.cn.taiji.adapter.DefaultBaseAdapter;
import dranora.cn.taiji.bean.RecommendBoxingSiteBean;
import dranora.cn.taiji.utils.DESUtil;
import dranora.cn.taiji.utils.FlagUtils;
import dranora.cn.taiji.utils.LogUtils;
import dranora.cn.taiji.utils.MyUtils;
import dranora.cn.taiji.utils.NetUtils;
import dranora.cn.taiji.utils.ToastUtils;
import dranora.cn.taiji.view.StarView;
import dranora.cn.taiji.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 附近武馆
 */
public class NearbyKungFuSiteActivity extends BaseActivity implements XListView.IXListViewListener,
        AdapterView.OnItemClickListener {


    /**
     * Zero-based page to request. onRefresh resets it to 0, onLoadMore raises it before the
     * request, and a failed load-more lowers it again so the same page is asked for next time.
     */
    private int pageIndex = 0;
    /**
     * Rows per page, sent as PageSize with every request.
     */
    private int pageSize = 10;

    /**
     * Rows currently shown. A first load or refresh replaces this reference, while a load-more
     * appends to it, so the adapter has to be handed the list again after a replace.
     */
    private List<RecommendBoxingSiteBean> neaybyBoxingSiteBeanList = new ArrayList<>();
    /**
     * Built lazily by the handler on the first successful message and reused after that.
     */
    private MyAdapter myAdapter;

    private TextView mTvTitle;
    private ImageButton mImgBtnRight;
    private XListView mListView;
    private RelativeLayout mRlNoData;

    @Override
    public int getLayoutID() {
        return R.layout.activity_nearby_kungfu_site;
    }

    @Override
    public void initView() {
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mImgBtnRight = (ImageButton) findViewById(R.id.img_btn_right);
        mListView = (XListView) findViewById(R.id.listview);
        mRlNoData = (RelativeLayout) findViewById(R.id.rl_no_data);

        initXListView();
    }

    private void initXListView() {
        // Both pull-down refresh and pull-up load-more are on, and onRefresh and onLoadMore below
        // answer them.
        mListView.setPullRefreshEnable(true);
        mListView.setPullLoadEnable(true);
    }

    @Override
    public void initTitle() {
        // Relies on initView having already looked up mTvTitle and mImgBtnRight.
        mTvTitle.setText("附近拳馆");
        mImgBtnRight.setVisibility(View.GONE);
    }

    @Override
    public void initData() {
        // The first load asks for page 0, and if it returns nothing the no-data panel is shown
        // instead of an empty list.
        requestNeaybyBoxingSite("first");
    }

    @Override
    public void initListener() {
        mListView.setXListViewListener(this);
        mListView.setOnItemClickListener(this);
    }

    @Override
    public void onRefresh() {
        pageIndex = 0;
        requestNeaybyBoxingSite("refresh");
    }

    @Override
    public void onLoadMore() {
        pageIndex++;
        requestNeaybyBoxingSite("loadingmore");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


        // List positions include XListView's header rows, so the header count is subtracted; with
        // one header, tapping the first club gives position 1 and index 0.
        RecommendBoxingSiteBean recommendBoxingSiteBean = neaybyBoxingSiteBeanList.get(position -
                mListView.getHeaderViewsCount());

        Intent intentToKungfuSiteDetail = new Intent(mContext, KungfuSiteDetailActivity.class);
        // The detail screen finds the club by this extra key and id.
        intentToKungfuSiteDetail.putExtra("kungfuSiteId", recommendBoxingSiteBean.id);
        startActivity(intentToKungfuSiteDetail);
    }

    @Override
    public void dealOhterClick(View view) {

    }

    /**
     * 请求附近的武馆数据
     */
    private void requestNeaybyBoxingSite(final String flag) {
        // The plain text is the device parameters followed by ZICBDYC-separated key=value pairs;
        // for pageIndex 2 it ends like
        // ZICBDYCPageIndex=2ZICBDYCPageSize=10ZICBDYCLat=<lat>ZICBDYCLng=<lng>.
        String deviceParams = AppContext.firstGetData(mContext);
        StringBuilder sb = new StringBuilder(deviceParams);
        sb.append("ZICBDYC" + "PageIndex=" + pageIndex).append("ZICBDYC" + "PageSize=" + pageSize)
                .append("ZICBDYC" + "Lat=")
                .append(SPUtils.newIntance(mContext).getLat()).append("ZICBDYC" + "Lng=").append(SPUtils.newIntance
                (mContext).getLng());
        String datas = DESUtil.encode("YOUR_KEY", sb.toString());
        LogUtils.showLog("BZL", "LoginActivity加密" + datas);
        // Line breaks are stripped from the encoded text so it goes out as a single-line form
        // value.
        datas = datas.replaceAll("\r|\n", "");
        LogUtils.showLog("BZL", "LoginActivitydatas>>>>>" + datas);

        OkHttpUtils.post().url(NetUtils.BASE_URL + NetUtils.BOXING_SITE_NEAR_BY_LIST).addParams("Datas", datas)
                .addParams("Token", SPUtils.newIntance(mContext).getToken()).build().execute(new StringCallback
                () {
            @Override
            public void onError(Call call, Exception e, int id) {
                // Network failure only ends the refresh or load-more state; a failed first load
                // sends no message and leaves the screen as it was.
                if (flag.equals("refresh")) {
                    handler.sendEmptyMessage(FlagUtils.REFRESH_DATAS_COMPLETE_FALSE);
                } else if (flag.equals("loadingmore")) {
                    handler.sendEmptyMessage(FlagUtils.LOADING_MORE_COMPLETE_FALSE);
                }
            }


            @Override
            public void onResponse(String response, int id) {
                LogUtils.showLog("mrrlb", "附近武馆的数据>>>" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // optBoolean gives false when Success is missing, which takes the failure
                    // branch below.
                    boolean success = jsonObject.optBoolean("Success");
                    if (success) {
                        List<RecommendBoxingSiteBean> tempBoxingSiteList = new ArrayList<>();
                        JSONArray jsonData = jsonObject.optJSONArray("JsonData");
                        for (int i = 0; i < jsonData.length(); i++) {
                            RecommendBoxingSiteBean recommendBoxingSiteBean = new RecommendBoxingSiteBean();
                            JSONObject boxingSiteJsonObject = jsonData.optJSONObject(i);
                            // Missing fields fall back to the opt defaults: empty strings for
                            // text, 0 for grade, count and id, and NaN for distance, so imageUrl
                            // is then just the base URL.
                            recommendBoxingSiteBean.imageUrl = NetUtils.BASE_IMAGE_URL + boxingSiteJsonObject.optString
                                    ("Pic");
                            recommendBoxingSiteBean.title = boxingSiteJsonObject.optString
                                    ("MartialClubName");
                            recommendBoxingSiteBean.characteristic = boxingSiteJsonObject.optString
                                    ("Characteristic");
                            recommendBoxingSiteBean.grade = boxingSiteJsonObject.optInt("Grade");
                            recommendBoxingSiteBean.customerCount = boxingSiteJsonObject.optInt("CustomerCount");
                            recommendBoxingSiteBean.distance = boxingSiteJsonObject.optDouble("Distance");
                            recommendBoxingSiteBean.id = boxingSiteJsonObject.optInt("MartialClubID");
                            tempBoxingSiteList.add(recommendBoxingSiteBean);
                        }

                        LogUtils.showLog("mrrlb", "整理的附近武馆的集合数据>>>" + neaybyBoxingSiteBeanList.toString());

                        // Each mode decides how the new page meets the old list: first replaces it
                        // or shows the no-data panel, loadingmore appends, and refresh replaces it
                        // even when the page is empty.
                        if (flag.equals("first")) {  //第一次加载数据
                            if (tempBoxingSiteList.size() == 0) { //无数据
                                handler.sendEmptyMessage(FlagUtils.NO_DATAS);
                            } else {
                                neaybyBoxingSiteBeanList = tempBoxingSiteList;
                                handler.sendEmptyMessage(FlagUtils.SET_ADAPTER);
                            }
                        } else if (flag.equals("loadingmore")) {
                            if (tempBoxingSiteList.size() == 0) {
                                // An empty next page shows a toast and ends the load-more spinner
                                // directly, without a handler message.
                                ToastUtils.showToast(mContext, "没有更多数据了");
                                mListView.stopLoadMore();
                            } else {
                                neaybyBoxingSiteBeanList.addAll(tempBoxingSiteList);
                                handler.sendEmptyMessage(FlagUtils.LOADING_MORE_COMPLETE);
                            }
                        } else if (flag.equals("refresh")) {
                            neaybyBoxingSiteBeanList = tempBoxingSiteList;
                            handler.sendEmptyMessage(FlagUtils.REFRESH_DATAS_COMPLETE);
                        }
                    } else {
                        // A server-reported failure maps to the same codes as a network error,
                        // except that a first load also shows the no-data panel here.
                        if (flag.equals("first")) {  //第一次加载数据  没请求到数据
                            handler.sendEmptyMessage(FlagUtils.NO_DATAS);
                        } else if (flag.equals("refresh")) {
                            handler.sendEmptyMessage(FlagUtils.REFRESH_DATAS_COMPLETE_FALSE);
                        } else if (flag.equals("loadingmore")) {
                            handler.sendEmptyMessage(FlagUtils.LOADING_MORE_COMPLETE_FALSE);
                        }
                    }
                } catch (JSONException e) {
                    // Malformed JSON is handled the same way as a server-reported failure.
                    e.printStackTrace();
                    if (flag.equals("first")) {
                        handler.sendEmptyMessage(FlagUtils.NO_DATAS);
                    } else if (flag.equals("refresh")) {
                        handler.sendEmptyMessage(FlagUtils.REFRESH_DATAS_COMPLETE_FALSE);
                    } else if (flag.equals("loadingmore")) {
                        handler.sendEmptyMessage(FlagUtils.LOADING_MORE_COMPLETE_FALSE);
                    }
                }

            }
        });

    }

    /**
     * View changes are keyed by the FlagUtils code each request outcome sends. The no-argument
     * Handler is bound to the looper of the thread that creates the activity.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case FlagUtils.SET_ADAPTER:
                    mListView.setVisibility(View.VISIBLE);
                    mRlNoData.setVisibility(View.GONE);

                    // The adapter is built once, over whatever list reference is held at that
                    // moment.
                    if (myAdapter == null) {
                        myAdapter = new MyAdapter(neaybyBoxingSiteBeanList);
                    }
                    mListView.setAdapter(myAdapter);

                    break;
                case FlagUtils.REFRESH_DATAS_COMPLETE:
                    if (myAdapter == null) {
                        myAdapter = new MyAdapter(neaybyBoxingSiteBeanList);
                    }
                    // A refresh replaced neaybyBoxingSiteBeanList with a new object, so the
                    // adapter is pointed at it before the list is reattached and the refresh
                    // header is closed as successful.
                    myAdapter.setDatas(neaybyBoxingSiteBeanList);
                    mListView.setAdapter(myAdapter);
                    mListView.stopRefresh(true);
                    break;
                case FlagUtils.REFRESH_DATAS_COMPLETE_FALSE:
                    mListView.stopRefresh(false);
                    break;
                case FlagUtils.LOADING_MORE_COMPLETE:
                    // Covers a load-more arriving before any adapter exists by attaching a fresh
                    // one.
                    if (myAdapter == null) {
                        myAdapter = new MyAdapter(neaybyBoxingSiteBeanList);
                        mListView.setAdapter(myAdapter);
                    }
                    // After an append the list is the same object, so setDatas followed by
                    // notifyDataSetChanged redraws the added rows in place.
                    myAdapter.setDatas(neaybyBoxingSiteBeanList);
                    myAdapter.notifyDataSetChanged();
                    mListView.stopLoadMore();
                    break;
                case FlagUtils.LOADING_MORE_COMPLETE_FALSE:
                    // Undoes the increment made in onLoadMore, so the next pull asks for the same
                    // page again.
                    pageIndex--;
                    mListView.stopRefresh(false);
                    break;
                case FlagUtils.NO_DATAS:
                    // Hides the list and shows the empty-state layout in its place.
                    mListView.setVisibility(View.GONE);
                    mRlNoData.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Caches one row's child views so a recycled row skips the lookups; it is stored as the row
     * view's tag.
     */
    private class ViewHolder {
        public SimpleDraweeView imgBoxingSiteBg;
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
            imgBoxingSiteBg = (SimpleDraweeView) view.findViewById(R.id.img_icon);
            tvTitle = (TextView) view.findViewById(R.id.tv_title);
            tvDesc = (TextView) view.findViewById(R.id.tv_desc);
            starView = (StarView) view.findViewById(R.id.starview);
            tvCount = (TextView) view.findViewById(R.id.tv_count);
            tvDiatance = (TextView) view.findViewById(R.id.tv_distance);

        }

    }

    /**
     * Binds each club bean to a row of view_listview_item_index, reusing convertView and its
     * holder when the list supplies one.
     */
    private class MyAdapter extends DefaultBaseAdapter<RecommendBoxingSiteBean> {

        public MyAdapter(List<RecommendBoxingSiteBean> datas) {
            super(datas);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            View view;
            ViewHolder holder;
            if (convertView == null) {
                view = View.inflate(mContext, R.layout.view_listview_item_index, null);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            RecommendBoxingSiteBean recommendBoxingSiteBean = datas.get(position);

            // The image URI is set only when the URL string is non-empty.
            if (!TextUtils.isEmpty(recommendBoxingSiteBean.imageUrl)) {
                holder.imgBoxingSiteBg.setImageURI(recommendBoxingSiteBean.imageUrl);
            }
            holder.tvTitle.setText(recommendBoxingSiteBean.title);
            // An empty characteristic shows a placeholder text after the 特色: label.
            if (TextUtils.isEmpty(recommendBoxingSiteBean.characteristic)) {
                holder.tvDesc.setText("特色:暂无相关信息");
            } else {
                holder.tvDesc.setText("特色:" + recommendBoxingSiteBean.characteristic);
            }

            // Grade goes straight to StarView as its level.
            holder.starView.setLevel(recommendBoxingSiteBean.grade);

            holder.tvCount.setText(String.valueOf(recommendBoxingSiteBean.customerCount));

            // Values under 1 are shown in metres: 0.35 becomes Math.round(350.0), shown as 350m.
            // Values of 1 or more go through MyUtils.getDoubleFor1 with a km suffix.
            if (recommendBoxingSiteBean.distance < 1) {
                holder.tvDiatance.setText(Math.round(recommendBoxingSiteBean.distance * 1000) + "m");
            } else {
                holder.tvDiatance.setText(MyUtils.getDoubleFor1(recommendBoxingSiteBean.distance) + "km");
            }

            return view;
        }
    }
}
