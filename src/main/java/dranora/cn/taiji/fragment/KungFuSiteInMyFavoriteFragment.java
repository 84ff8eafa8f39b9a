/*
 * Shows the signed-in user's favourite boxing clubs as a paged list with pull-to-refresh and
 * load-more. Each time the fragment resumes, it starts again from page 0. Every request goes
 * through requestFavoriteKungfuSiteList. The request encrypts the device parameters together with
 * the paging values, posts them with the saved token, and parses the JSON reply into a fresh list.
 * The reply callback then changes favoriteBoxingSiteBeanList and sends a FlagUtils code to the
 * handler, which updates the adapter, the empty view and the XListView's refresh or load-more
 * state. Tapping a row opens the detail screen for that club's id.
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

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import dranora.cn.taiji.R;
import dranora.cn.taiji.activity.KungfuSiteDetailActivity;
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
 * 拳馆在我的收藏的拳馆列表界面
 */
public class KungFuSiteInMyFavoriteFragment extends BaseFragment implements XListView.IXListViewListener, AdapterView.OnItemClickListener {

    private XListView mListView;
    private RelativeLayout mRlNoData;
    private MyAdapter myAdapter;

    /**
     * Zero-based page number sent to the server. Refresh and resume reset it to 0, and load-more
     * adds 1 before the request. It is rolled back by 1 when load-more returns no rows or fails,
     * so the next attempt asks for the same page again.
     */
    private int pageIndex = 0;
    private int pageSize = 10;
    /**
     * Rows backing the adapter and the click lookup. A first load or a refresh replaces the whole
     * list; a successful load-more appends to it.
     */
    private List<RecommendBoxingSiteBean> favoriteBoxingSiteBeanList = new ArrayList<>();

    @Override
    public int getLyoutId() {
        return R.layout.view_xlistview;
    }

    @Override
    public void initView(View view) {
        mListView = (XListView) view.findViewById(R.id.listview);
        mRlNoData = (RelativeLayout) view.findViewById(R.id.rl_no_data);
        initXListView();
    }

    private void initXListView() {
        // Both gestures are turned on, which makes the XListView call onRefresh and onLoadMore on
        // this fragment once initListener has registered it.
        mListView.setPullRefreshEnable(true);
        mListView.setPullLoadEnable(true);
    }

    @Override
    public void initListener() {
        mListView.setXListViewListener(this);
        mListView.setOnItemClickListener(this);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onRefresh() {
        // A refresh always restarts from the first page, so its result replaces the current rows
        // instead of being added to them.
        pageIndex = 0;
        requestFavoriteKungfuSiteList("refresh");
    }

    @Override
    public void onLoadMore() {
        // The page number moves forward before the request is sent. For example, after pages 0 and
        // 1 are loaded, pageIndex is 2 for this call.
        pageIndex++;
        requestFavoriteKungfuSiteList("loadingmore");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // ListView positions count the XListView's header views, so the header count is subtracted
        // to get the list index. For example, with one header, a tap on position 1 reads element
        // 0.
        RecommendBoxingSiteBean recommendBoxingSiteBean = favoriteBoxingSiteBeanList.get(position - mListView.getHeaderViewsCount());
        Intent intentToKungfuSiteDetail = new Intent(mContext, KungfuSiteDetailActivity.class);
        intentToKungfuSiteDetail.putExtra("kungfuSiteId", recommendBoxingSiteBean.id);
        startActivity(intentToKungfuSiteDetail);
    }

    /**
     * 网络获取收藏的拳馆列表的数据代码
     *
     * @param flag first、refresh 或 loadingmore
     */
    private void requestFavoriteKungfuSiteList(final String flag) {
        // The paging pair is appended as text straight after the device parameters, each key
        // preceded by the literal separator shown. For example, page 2 with size 10 adds that
        // separator followed by PageIndex=2, then the separator followed by PageSize=10.
        String deviceParams = AppContext.firstGetData(mContext);
        StringBuilder sb = new StringBuilder(deviceParams);
        sb.append("ZICBDYCPageIndex=").append(pageIndex)
                .append("ZICBDYCPageSize=").append(pageSize);
        String datas = DESUtil.encode("DES_KEY_", sb.toString());
        LogUtils.showLog("BZL","LoginActivity加密"+datas);
        // Removes any carriage returns or line feeds from the encoded text, so the Datas form
        // field goes out as one unbroken value.
        datas = datas.replaceAll("\r|\n", "");
        LogUtils.showLog("BZL","LoginActivitydatas>>>>>"+datas);
        // Runs with the current context just before SPUtils.getToken() is read for the Token
        // parameter, so keep it ahead of the request builder.
        SPUtils.newIntance(mContext);
        OkHttpUtils.post().url(NetUtils.BASE_URL + NetUtils.FAVORITE_BOXING_SITE_LIST)
                .addParams("Datas", datas)
                .addParams("Token", SPUtils.getToken())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        // Only the initial load shows the blocking loading dialog. Refresh and
                        // load-more rely on the list's own header and footer indicators.
                        if (flag.equals("first")) {
                            LoadingUtils.newInstance(mContext);
                            LoadingUtils.setLoadingText("正在加载,请稍候...");
                            LoadingUtils.show(false);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A network failure only ends the active gesture. For "first", nothing is
                        // sent, so the list and the empty view keep whatever they showed before.
                        if (flag.equals("refresh")) {
                            handler.sendEmptyMessage(FlagUtils.REFRESH_DATAS_COMPLETE_FALSE);
                        } else if (flag.equals("loadingmore")) {
                            handler.sendEmptyMessage(FlagUtils.LOADING_MORE_COMPLETE_FALSE);
                        }
                        LoadingUtils.dismiss();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.showLog("mrrlb", "联网请求到的关注武馆列表数据>>>" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // A missing or non-boolean Success field is read as false, which takes
                            // the failure branch below.
                            boolean success = jsonObject.optBoolean("Success");
                            if (success) {
                                List<RecommendBoxingSiteBean> tempBoxingSiteList = new ArrayList<RecommendBoxingSiteBean>();
                                JSONArray jsonData = jsonObject.optJSONArray("JsonData");
                                // A missing JsonData array gives zero rows, not an exception. Zero
                                // rows then count as "no data" for the first load.
                                for (int i = 0; jsonData != null && i < jsonData.length(); i++) {
                                    RecommendBoxingSiteBean recommendBoxingSiteBean = new RecommendBoxingSiteBean();
                                    JSONObject boxingSiteJsonObject = jsonData.optJSONObject(i);
                                    recommendBoxingSiteBean.imageUrl = boxingSiteJsonObject.optString("Pic");  //拳馆图片
                                    recommendBoxingSiteBean.title = boxingSiteJsonObject.optString("MartialClubName");  //拳馆名称
                                    recommendBoxingSiteBean.characteristic = boxingSiteJsonObject.optString("Characteristic");  //拳馆特色
                                    recommendBoxingSiteBean.grade = boxingSiteJsonObject.optInt("Grade");   //拳馆等级
                                    recommendBoxingSiteBean.customerCount = boxingSiteJsonObject.optInt("CustomerCount");
                                    // Distance is a double and is read as a number of kilometres
                                    // by the adapter's formatting: values below 1 are shown in
                                    // metres.
                                    recommendBoxingSiteBean.distance = boxingSiteJsonObject.optDouble("Distance");
                                    recommendBoxingSiteBean.id = boxingSiteJsonObject.optInt("MartialClubID");
                                    tempBoxingSiteList.add(recommendBoxingSiteBean);
                                }
                                if (flag.equals("first")) {
                                    // An empty first page switches to the no-data view and leaves
                                    // the previous list and adapter unchanged.
                                    if (tempBoxingSiteList.size() == 0) {
                                        handler.sendEmptyMessage(FlagUtils.NO_DATAS);
                                    } else {
                                        favoriteBoxingSiteBeanList = tempBoxingSiteList;
                                        handler.sendEmptyMessage(FlagUtils.SET_ADAPTER);
                                    }
                                } else if (flag.equals("loadingmore")) {
                                    if (tempBoxingSiteList.size() == 0) {
                                        ToastUtils.showToast(mContext, "没有更多数据了");
                                        // An empty page means the end of the list. The page number
                                        // is stepped back so that a later load-more asks for the
                                        // same page again, and the footer is stopped directly
                                        // without going through the handler.
                                        pageIndex--;
                                        mListView.stopLoadMore();
                                    } else {
                                        favoriteBoxingSiteBeanList.addAll(tempBoxingSiteList);
                                        handler.sendEmptyMessage(FlagUtils.LOADING_MORE_COMPLETE);
                                    }
                                } else if (flag.equals("refresh")) {
                                    // A refresh takes the new rows even when there are none. The
                                    // list then becomes empty, but the no-data view is not shown
                                    // for a refresh.
                                    favoriteBoxingSiteBeanList = tempBoxingSiteList;
                                    handler.sendEmptyMessage(FlagUtils.REFRESH_DATAS_COMPLETE);
                                }
                            } else {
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
                            // Malformed JSON is handled like a failed request. For "first", no
                            // message is sent.
                            if (flag.equals("refresh")) {
                                handler.sendEmptyMessage(FlagUtils.REFRESH_DATAS_COMPLETE_FALSE);
                            } else if (flag.equals("loadingmore")) {
                                handler.sendEmptyMessage(FlagUtils.LOADING_MORE_COMPLETE_FALSE);
                            }
                        } finally {
                            // The dialog is dismissed after every parsed reply, including replies
                            // to refresh and load-more, which never showed it.
                            LoadingUtils.dismiss();
                        }
                    }
                });
    }

    /**
     * Created with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that constructs the fragment. Every UI change triggered by a reply goes through the codes
     * handled here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case FlagUtils.SET_ADAPTER:
                    //加载首页数据
                    mListView.setVisibility(View.VISIBLE);
                    mRlNoData.setVisibility(View.GONE);
                    // The adapter is created only once. Later first loads and refreshes hand it
                    // the new list through setDatas and reattach it to the list.
                    if (myAdapter == null) {
                        myAdapter = new MyAdapter(favoriteBoxingSiteBeanList);
                    }
                    myAdapter.setDatas(favoriteBoxingSiteBeanList);
                    mListView.setAdapter(myAdapter);
                    break;
                case FlagUtils.REFRESH_DATAS_COMPLETE:
                    //刷新数据
                    if (myAdapter == null) {
                        myAdapter = new MyAdapter(favoriteBoxingSiteBeanList);
                    }
                    myAdapter.setDatas(favoriteBoxingSiteBeanList);
                    mListView.setAdapter(myAdapter);
                    mListView.stopRefresh(true);
                    break;
                case FlagUtils.REFRESH_DATAS_COMPLETE_FALSE:
                    //刷新数据失败
                    mListView.stopRefresh(false);
                    break;
                case FlagUtils.LOADING_MORE_COMPLETE:
                    //加载更多数据成功
                    myAdapter.setDatas(favoriteBoxingSiteBeanList);
                    myAdapter.notifyDataSetChanged();
                    mListView.stopLoadMore();
                    break;
                case FlagUtils.LOADING_MORE_COMPLETE_FALSE:
                    //加载更多数据失败
                    pageIndex--;
                    mListView.stopRefresh(false);
                    break;
                case FlagUtils.NO_DATAS:
                    //没有数据
                    mListView.setVisibility(View.GONE);
                    mRlNoData.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    private class MyAdapter extends DefaultBaseAdapter<RecommendBoxingSiteBean> {

        public MyAdapter(List<RecommendBoxingSiteBean> datas) {
            super(datas);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            // Standard row recycling: a new row is inflated and given a ViewHolder only when no
            // recycled view is supplied; otherwise the holder stored in the tag is reused.
            View view = null;
            ViewHolder holder = null;
            if (convertView == null) {
                view = View.inflate(mContext, R.layout.view_listview_item_index, null);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            RecommendBoxingSiteBean recommendBoxingSiteBean = datas.get(position);
            // The image is set only when a URL is present. A recycled row whose new item has no
            // URL therefore keeps the image it showed before.
            if (!TextUtils.isEmpty(recommendBoxingSiteBean.imageUrl)) {
                holder.imgBoxingSiteBg.setImageURI(Uri.parse(recommendBoxingSiteBean.imageUrl));
            }
            holder.tvTitle.setText(recommendBoxingSiteBean.title);
            // An empty characteristic falls back to the fixed "no information" text, so the
            // description line is never blank.
            if (TextUtils.isEmpty(recommendBoxingSiteBean.characteristic)) {
                holder.tvDesc.setText("特色:" + "暂无相关信息");
            } else {
                holder.tvDesc.setText("特色:" + recommendBoxingSiteBean.characteristic);
            }
            holder.starView.setLevel(recommendBoxingSiteBean.grade);
            holder.tvCount.setText(String.valueOf(recommendBoxingSiteBean.customerCount));

            // Below one kilometre the distance is shown in whole metres, so 0.35 becomes
            // Math.round(350.0), shown as "350m". From 1 upward it goes through
            // MyUtils.getDoubleFor1 and gets a "km" suffix.
            if (recommendBoxingSiteBean.distance < 1) {
                holder.tvDiatance.setText(Math.round(recommendBoxingSiteBean.distance * 1000) + "m");
            } else {
                holder.tvDiatance.setText(MyUtils.getDoubleFor1(recommendBoxingSiteBean.distance) + "km");
            }
            return view;
        }

    }

    /**
     * Caches the child views of a view_listview_item_index row, so getView does not search the
     * layout again for recycled rows.
     */
    private class ViewHolder {
        private View view;

        public StarView starView;
        public TextView tvTitle, tvDesc, tvCount, tvDiatance;
        public ImageView imgBoxingSiteBg, imgArrow, imgAddress;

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
            imgAddress = (ImageView) view.findViewById(R.id.img_address);
            imgArrow = (ImageView) view.findViewById(R.id.img_arrow);
            // Hides the distance text and the address icon and shows the arrow. As a result, the
            // distance written in getView is not displayed in this list.
            tvDiatance.setVisibility(View.GONE);
            imgAddress.setVisibility(View.GONE);
            imgArrow.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every return to the fragment reloads from page 0 with the "first" flag. The dialog is
        // shown, and the whole list is replaced, or the no-data view is shown if the reply has no
        // rows.
        pageIndex = 0;
        requestFavoriteKungfuSiteList("first");
    }
}
