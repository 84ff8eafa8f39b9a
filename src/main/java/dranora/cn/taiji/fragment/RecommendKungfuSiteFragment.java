/*
 * Shows a paged, pull-to-refresh list of recommended martial-arts clubs fetched from a server, and
 * opens a detail screen for a tapped row. Every load goes through requestRecommendBoxingSite with
 * a flag ("first", "refresh" or "loadingmore"). Its network callback parses the JSON into beans,
 * updates recommendBoxingSiteBeanList and posts a FlagUtils code to the handler. The handler swaps
 * in the data, shows or hides the empty view, and stops the list's refresh or load-more indicator.
 * pageIndex is shared state: the list callbacks change it before a request, and the failure paths
 * roll it back.
 */
package dranora.cn.taiji.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dranora.myutils.AppContext;
import cn.dranora.myutils.SPUtils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import dranora.cn.taiji.R;
import dranora.cn.taiji.activity.KungfuSiteDetailActivity;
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

public class RecommendKungfuSiteFragment extends BaseFragment implements XListView.IXListViewListener, AdapterView.OnItemClickListener {
    private List<RecommendBoxingSiteBean> recommendBoxingSiteBeanList = new ArrayList<RecommendBoxingSiteBean>();
    private MyAdapter myAdapter;
    private XListView mListView;
    private RelativeLayout mRlNoData;
    /**
     * Zero-based page sent with the next request; refresh resets it, load-more increments it, and
     * an empty or failed page decrements it again.
     */
    public int pageIndex = 0;
    private int pageSize = 10;
    /**
     * Sent as ProvinceID in every request; stays 0 until a caller sets it.
     */
    public int provinceId=0;//省份的id
    public int cityId=0;//市区的id

    @Override
    public int getLyoutId() {
        return R.layout.view_xlistview;
    }

    @Override
    public void initView(View view) {
        mListView = (XListView) view.findViewById(R.id.listview);
        mRlNoData = (RelativeLayout) view.findViewById(R.id.rl_no_data);
        // Runs after both views are looked up, because it configures mListView.
        initXListView();
    }

    private void initXListView() {
        mListView.setPullRefreshEnable(true);
        // Both gestures only reach onRefresh and onLoadMore once initListener has registered this
        // fragment as the XListView listener.
        mListView.setPullLoadEnable(true);
    }

    @Override
    public void initListener() {
        mListView.setXListViewListener(this);
        mListView.setOnItemClickListener(this);
    }

    @Override
    public void initData() {
        // Uses pageIndex as it stands, 0 unless a caller changed it; an empty first page shows the
        // no-data layout instead of the list.
        requestRecommendBoxingSite("first");
    }


    @Override
    public void onRefresh() {
        // Back to page 0, so the response replaces the whole list rather than appending to it.
        pageIndex = 0;
        requestRecommendBoxingSite("refresh");
    }

    @Override
    public void onLoadMore() {
        // Incremented before the request so the request asks for the next page. For example, with
        // page 0 shown it asks for page 1; if that page is empty or fails, pageIndex drops back to
        // 0 so the next pull retries page 1.
        pageIndex++;
        requestRecommendBoxingSite("loadingmore");
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions include XListView header rows, so the header count is subtracted. With
        // one header, tapping position 1 opens bean 0.
        RecommendBoxingSiteBean recommendBoxingSiteBean = recommendBoxingSiteBeanList.get(position - mListView.getHeaderViewsCount());
        Intent intentToKungfuSiteDetail=new Intent(mContext, KungfuSiteDetailActivity.class);
        // Only the club id is passed on, under the key "kungfuSiteId".
        intentToKungfuSiteDetail.putExtra("kungfuSiteId",recommendBoxingSiteBean.id);
        startActivity(intentToKungfuSiteDetail);
    }

    private class MyAdapter extends DefaultBaseAdapter<RecommendBoxingSiteBean> {

        public MyAdapter(List<RecommendBoxingSiteBean> datas) {
            super(datas);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            View view;
            ViewHolder holder;
            // Rows are recycled: a new row is inflated only when there is no convertView, and its
            // ViewHolder rides in the view tag.
            if (convertView == null) {
                view = View.inflate(mContext, R.layout.view_listview_item_index, null);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            RecommendBoxingSiteBean recommendBoxingSiteBean = datas.get(position);
            // The image is set only for a non-empty URL.
            if (!TextUtils.isEmpty(recommendBoxingSiteBean.imageUrl)) {
                holder.imgBoxingSiteBg.setImageURI(Uri.parse(recommendBoxingSiteBean.imageUrl));
            }
            holder.tvTitle.setText(recommendBoxingSiteBean.title);
            // Both visibility branches are set so a recycled row never keeps the previous bean's
            // state; the text gets the "特色:" label prefix.
            if (TextUtils.isEmpty(recommendBoxingSiteBean.characteristic)) {
                holder.tvDesc.setVisibility(View.GONE);
            } else {
                holder.tvDesc.setVisibility(View.VISIBLE);
                holder.tvDesc.setText("特色:"+recommendBoxingSiteBean.characteristic);
            }

            // grade feeds the StarView level, and distance goes through MyUtils.getDoubleFor1
            // before "km" is appended.
            holder.starView.setLevel(recommendBoxingSiteBean.grade);
            holder.tvCount.setText(String.valueOf(recommendBoxingSiteBean.customerCount));
            holder.tvDiatance.setText(MyUtils.getDoubleFor1(recommendBoxingSiteBean.distance)+"km");
            // Only the value 1 shows the recommend label; every other value hides it.
            if (recommendBoxingSiteBean.isTJ==1){
                holder.tvRecommend.setVisibility(View.VISIBLE);
            }else{
                holder.tvRecommend.setVisibility(View.GONE);
            }
            return view;
        }
    }

    private class ViewHolder {
        public SimpleDraweeView imgBoxingSiteBg;
        public TextView tvTitle;
        public TextView tvDesc;
        public StarView starView;
        public TextView tvCount;
        public TextView tvDiatance;
        public TextView tvRecommend;
        public ImageView imgAddress;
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
            imgAddress = (ImageView) view.findViewById(R.id.img_address);
            tvRecommend = (TextView) view.findViewById(R.id.tv_recommend);
        }
    }
    /**
     * Network callbacks post FlagUtils codes here so list and adapter updates run on the Looper of
     * the thread that created the fragment.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case FlagUtils.SET_ADAPTER:

                    mListView.setVisibility(View.VISIBLE);
                    mRlNoData.setVisibility(View.GONE);


                    // The adapter is built once; later first-loads only hand it the new list and
                    // notify it.
                    if (myAdapter == null) {
                        myAdapter = new MyAdapter(recommendBoxingSiteBeanList);
                        mListView.setAdapter(myAdapter);
                    } else {
                        myAdapter.setDatas(recommendBoxingSiteBeanList);
                        myAdapter.notifyDataSetChanged();
                    }

                    break;
                case FlagUtils.REFRESH_DATAS_COMPLETE:
                    if (myAdapter == null) {
                        myAdapter = new MyAdapter(recommendBoxingSiteBeanList);
                    }
                    // Refresh passes the replaced list to the adapter and sets it on the list
                    // again before stopping the refresh indicator with a success result.
                    myAdapter.setDatas(recommendBoxingSiteBeanList);
                    mListView.setAdapter(myAdapter);
                    mListView.stopRefresh(true);
                    break;
                case FlagUtils.REFRESH_DATAS_COMPLETE_FALSE:
                    mListView.stopRefresh(false);
                    break;
                case FlagUtils.LOADING_MORE_COMPLETE:
                    // Assumes an adapter already exists from an earlier first load or refresh.
                    myAdapter.setDatas(recommendBoxingSiteBeanList);
                    myAdapter.notifyDataSetChanged();

                    mListView.stopLoadMore();
                    break;
                case FlagUtils.LOADING_MORE_COMPLETE_FALSE:
                    // Undoes the increment from onLoadMore so the failed page is asked for again
                    // next time.
                    pageIndex--;
                    mListView.stopRefresh(false);
                    break;
                case FlagUtils.NO_DATAS:
                    mListView.setVisibility(View.GONE);
                    mRlNoData.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };
    public void requestRecommendBoxingSite(final String flag) {
       String deviceParams =AppContext.firstGetData(mContext);
        SPUtils.newIntance(mContext);
        // Request fields are appended to the device data, each field preceded by the literal
        // "ZICBDYC" and its name. Latitude, longitude and the Type value come from SPUtils after
        // newIntance has been called.
        deviceParams += "ZICBDYCPageIndex=" + pageIndex + "ZICBDYCPageSize=" + pageSize + "ZICBDYCLat=" + SPUtils.getLat() + "ZICBDYCLng=" + SPUtils.getLng() + "ZICBDYCProvinceID=" + provinceId + "ZICBDYCType=" + SPUtils.getProvince();
        String datas= DESUtil.encode("DES_KEY_PLACEHOLDER", deviceParams);//加密数据
        LogUtils.showLog("BZL", "LoginActivity加密" + datas);
        // Line breaks in the encoded output are stripped before it is sent as a form value.
        datas=datas.replaceAll("\r|\n", "");
        LogUtils.showLog("BZL", "LoginActivitydatas>>>>>" + datas);
        PostFormBuilder builder= OkHttpUtils.post()
                .url(NetUtils.BASE_URL+NetUtils.BOXING_SITE_NEAR_BY_LIST)
                .addParams("Datas",datas);
        SPUtils.newIntance(mContext);
        builder.addParams("Token", SPUtils.getToken()).build().execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {
                // A failed "first" load sends no message, so the screen keeps whatever it already
                // showed.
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
                    boolean success = jsonObject.optBoolean("Success");
                    if (success) {
                        List<RecommendBoxingSiteBean> tempBoxingSiteList = new ArrayList<RecommendBoxingSiteBean>();
                        JSONArray jsonData = jsonObject.optJSONArray("JsonData");
                        // A missing "JsonData" array skips the loop and yields an empty list.
                        for (int i = 0; jsonData != null && i < jsonData.length(); i++) {
                            RecommendBoxingSiteBean recommendBoxingSiteBean = new RecommendBoxingSiteBean();
                            JSONObject boxingSiteJsonObject = jsonData.optJSONObject(i);
                            // With optString, a missing "Pic" leaves only the base image URL.
                            // Missing integer fields become 0, and a missing "Distance" becomes
                            // NaN.
                            recommendBoxingSiteBean.imageUrl = NetUtils.BASE_IMAGE_URL + boxingSiteJsonObject.optString("Pic");
                            recommendBoxingSiteBean.title=boxingSiteJsonObject.optString("MartialClubName");
                            recommendBoxingSiteBean.characteristic=boxingSiteJsonObject.optString("Characteristic");
                            recommendBoxingSiteBean.grade=boxingSiteJsonObject.optInt("Grade");
                            recommendBoxingSiteBean.customerCount=boxingSiteJsonObject.optInt("CustomerCount");
                            recommendBoxingSiteBean.distance =boxingSiteJsonObject.optDouble("Distance");
                            recommendBoxingSiteBean.id =boxingSiteJsonObject.optInt("MartialClubID");
                            recommendBoxingSiteBean.isTJ =boxingSiteJsonObject.optInt("IsTJ");
                            tempBoxingSiteList.add(recommendBoxingSiteBean);
                        }

                        LogUtils.showLog("mrrlb", "整理的推荐武馆的集合数据>>>" + recommendBoxingSiteBeanList.toString());
                        if (flag.equals("first")) {
                            if (tempBoxingSiteList.size() == 0) {
                                handler.sendEmptyMessage(FlagUtils.NO_DATAS);
                            } else {
                                // The old list is emptied and then the field points to the new
                                // list, which the handler hands to the adapter.
                                recommendBoxingSiteBeanList.clear();
                                recommendBoxingSiteBeanList = tempBoxingSiteList;
                                handler.sendEmptyMessage(FlagUtils.SET_ADAPTER);
                            }
                        } else if (flag.equals("loadingmore")) {
                            if (tempBoxingSiteList.size() == 0) {
                                // An empty extra page ends paging for now. The toast is shown, the
                                // page number is rolled back, and the load-more indicator is
                                // stopped here directly without going through the handler.
                                ToastUtils.showToast(mContext, "没有更多数据了");
                                pageIndex--;
                                mListView.stopLoadMore();
                            } else {
                                // New rows are appended after the existing ones, then the handler
                                // notifies the adapter.
                                recommendBoxingSiteBeanList.addAll(tempBoxingSiteList);
                                handler.sendEmptyMessage(FlagUtils.LOADING_MORE_COMPLETE);
                            }
                        } else if (flag.equals("refresh")) {
                            // Refresh replaces the list even when the page is empty; it never
                            // switches to the no-data layout.
                            recommendBoxingSiteBeanList = tempBoxingSiteList;
                            handler.sendEmptyMessage(FlagUtils.REFRESH_DATAS_COMPLETE);
                        }

                    } else {
                        // A false "Success" is treated like a network failure, except on the first
                        // load, which shows the no-data layout.
                        if (flag.equals("first")) {
                            handler.sendEmptyMessage(FlagUtils.NO_DATAS);
                        } else if (flag.equals("refresh")) {
                            handler.sendEmptyMessage(FlagUtils.REFRESH_DATAS_COMPLETE_FALSE);
                        } else if (flag.equals("loadingmore")) {
                            handler.sendEmptyMessage(FlagUtils.LOADING_MORE_COMPLETE_FALSE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Malformed JSON takes the same path as a network error, so refresh and
                    // load-more indicators still stop and pageIndex is rolled back.
                    onError(null, e, id);

                }

            }
        });
    }
}
