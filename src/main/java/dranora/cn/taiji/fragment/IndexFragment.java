/*
 * Builds the home screen: clickable layouts that each open another screen, and a paged list of
 * recommended martial clubs fetched from the server. requestRecommendBoxingSite encodes pageIndex,
 * pageSize and the stored location, posts them with the token, and parses the JSON reply into
 * RecommendBoxingSiteBean objects. A flag string ("first", "refresh" or "loadingmore") decides
 * whether the result replaces or extends recommendBoxingSiteBeanList. A message is then sent to
 * handler, which attaches or updates MyAdapter and closes the XListView refresh or load-more
 * indicator. pageIndex is shared by onRefresh, onLoadMore and the response callbacks, which roll
 * it back when a page fails or comes back empty.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dranora.myutils.AppContext;
import cn.dranora.myutils.SPUtils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import dranora.cn.taiji.R;
import dranora.cn.taiji.activity.BoxingCircleActivity;
import dranora.cn.taiji.activity.BoxingTeacherActivity;
import dranora.cn.taiji.activity.CourseActivity;
import dranora.cn.taiji.activity.KungFuSiteActivity;
import dranora.cn.taiji.activity.KungfuSiteDetailActivity;
import dranora.cn.taiji.activity.MallActivity;
import dranora.cn.taiji.activity.NewsActivity;
import dranora.cn.taiji.activity.RecommendBoxingSiteMoreActivity;
import dranora.cn.taiji.activity.RecommendBoxingTeacherMoreActivity;
import dranora.cn.taiji.adapter.DefaultBaseAdapter;
import dranora.cn.taiji.bean.RecommendBoxingSiteBean;
import dranora.cn.taiji.bean.RecommendBoxingTeacher;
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
 * The fragment is its own listener in three roles: click handler for the entry layouts, item-click
 * handler for the club list, and pull-to-refresh and load-more listener for the XListView.
 */
public class IndexFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, XListView.IXListViewListener {


    /**
     * 武馆列表
     */
    private XListView mListView;
    /**
     * Created lazily by the first SET_ADAPTER or REFRESH_DATAS_COMPLETE message and then reused,
     * so it stays null until a successful first or refresh response.
     */
    private MyAdapter myAdapter;

    /**
     * 教练
     */
    private RelativeLayout mRlBoxingTeacher;

    /**
     * 武馆
     */
    private RelativeLayout mRlKungFuSite;

    /**
     * 武术教程
     */
    private RelativeLayout mRlCourse;

    /**
     * 商城
     */
    private RelativeLayout mRlMall;

    /**
     * 武术比赛
     */
    private RelativeLayout mRlMatch;

    /**
     * 武术圈子
     */
    private RelativeLayout mRlKungFuCircle;
    /**
     * Zero-based page number sent as PageIndex. onRefresh resets it to 0 and onLoadMore raises it
     * by one. A failed or empty load-more lowers it again, so the same page is asked for on the
     * next pull.
     */
    private int pageIndex = 0;
    /**
     * Rows requested per page; with 5, page 2 covers the 11th to 15th clubs in the server's order.
     */
    private int pageSize = 5;
    /**
     * The field is reassigned to a new list on a first load or refresh, and extended in place with
     * addAll on load-more. onItemClick reads it to map a tapped row back to its bean.
     */
    private List<RecommendBoxingSiteBean> recommendBoxingSiteBeanList = new ArrayList<>();
    private List<RecommendBoxingTeacher> recommendBoxingTeacherList = new ArrayList<>();
    private RelativeLayout mRlRecommendBoxingTeacher;
    private RelativeLayout mRlRecommendKungfuSite;

    @Override
    public int getLyoutId() {
        return R.layout.fragment_index;
    }

    /**
     * The header is added here, before any adapter exists; the adapter is only set later from
     * handler, once data has arrived.
     */
    @Override
    public void initView(View view) {
        //ListView的初始化
        mListView = (XListView) view.findViewById(R.id.listview);
        addListViewHeadView();
        initListView();

        mRlBoxingTeacher = (RelativeLayout) view.findViewById(R.id.rl_boxing_teacher);
        mRlKungFuSite = (RelativeLayout) view.findViewById(R.id.rl_kungfu_site);
        mRlCourse = (RelativeLayout) view.findViewById(R.id.rl_course);
        mRlMall = (RelativeLayout) view.findViewById(R.id.rl_mall);
        mRlMatch = (RelativeLayout) view.findViewById(R.id.rl_match);
        mRlKungFuCircle = (RelativeLayout) view.findViewById(R.id.rl_kungfu_circle);
        mRlRecommendBoxingTeacher = (RelativeLayout) view.findViewById(R.id.rl_recommend_boxing_teacher);
        mRlRecommendKungfuSite = (RelativeLayout) view.findViewById(R.id.rl_recommend_kungfu_site);


    }

    /**
     * Both pull gestures report back through the IXListViewListener registered in initListener.
     */
    private void initListView() {
        mListView.setPullLoadEnable(true);//开启上拉加载更多
        mListView.setPullRefreshEnable(true);//开启下拉刷新
    }

    /**
     * The inflated header scrolls with the list and shifts every row position by the header count,
     * which onItemClick subtracts.
     */
    private void addListViewHeadView() {
        View headView=View.inflate(mContext, R.layout.view_index_listview_head,null);
        mListView.addHeaderView(headView);
    }

    /**
     * Every field dereferenced here is assigned in initView, so initView must already have run.
     */
    @Override
    public void initListener() {
        mRlBoxingTeacher.setOnClickListener(this);
        mRlKungFuSite.setOnClickListener(this);
        mRlCourse.setOnClickListener(this);
        mRlMall.setOnClickListener(this);
        mRlMatch.setOnClickListener(this);
        mRlKungFuCircle.setOnClickListener(this);
        mListView.setOnItemClickListener(this);

        mRlRecommendBoxingTeacher.setOnClickListener(this);
        mRlRecommendKungfuSite.setOnClickListener(this);

        mListView.setXListViewListener(this);
    }

    /**
     * The "first" flag makes the response replace the list and set the adapter, rather than append
     * to it.
     */
    @Override
    public void initData() {
        //第一次进入请求数据
        requestRecommendBoxingSite("first");
    }


    @Override
    public void onClick(View v) {
        // Each case starts its activity with no extras; an unlisted id falls through to default
        // and does nothing.
        switch (v.getId()) {
            /**
             * 教练
             */
            case R.id.rl_boxing_teacher:
                Intent intentToBoxingTeacher = new Intent(mContext, BoxingTeacherActivity.class);
                startActivity(intentToBoxingTeacher);
                break;
            /**
             * 武馆
             */
            case R.id.rl_kungfu_site:
                Intent intentToKungFuSite = new Intent(mContext, KungFuSiteActivity.class);
                startActivity(intentToKungFuSite);
                break;
            /**
             * 武术比赛
             */
            case R.id.rl_match:
                Intent intentToMatch = new Intent(mContext, NewsActivity.class);
                startActivity(intentToMatch);
                break;
            /**
             * 商城
             */
            case R.id.rl_mall:
                Intent intentToMall = new Intent(mContext, MallActivity.class);
                startActivity(intentToMall);
                break;
            /**
             * 武术教程
             */
            case R.id.rl_course:
                Intent intentToCourse = new Intent(mContext, CourseActivity.class);
                startActivity(intentToCourse);
                break;
            /**
             * 武术圈子
             */
            case R.id.rl_kungfu_circle:
                Intent intentToBoxingCircle = new Intent(mContext, BoxingCircleActivity.class);
                startActivity(intentToBoxingCircle);
                break;
            /**
             * 推荐教练，更多
             */
            case R.id.rl_recommend_boxing_teacher:
                Intent intentToRecommendBoxingTeacher = new Intent(mContext, RecommendBoxingTeacherMoreActivity.class);
                startActivity(intentToRecommendBoxingTeacher);
                break;

            /**
             * 推荐武馆，更多
             */
            case R.id.rl_recommend_kungfu_site:
                Intent intentToRecommendKungFuSite = new Intent(mContext, RecommendBoxingSiteMoreActivity.class);
                startActivity(intentToRecommendKungFuSite);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row positions include the header views. For example, with two headers counted, position
        // 2 maps to index 0, and positions 0 and 1 give negative indexes that are rejected below.
        int index = position - mListView.getHeaderViewsCount();
        // 点击头部或底部时不跳转
        if (index < 0 || index >= recommendBoxingSiteBeanList.size()) {
            return;
        }
        RecommendBoxingSiteBean recommendBoxingSiteBean = recommendBoxingSiteBeanList.get(index);
        Intent intentToKungfuSiteDetail = new Intent(mContext, KungfuSiteDetailActivity.class);
        // The detail screen receives the club's MartialClubID under the key kungfuSiteId.
        intentToKungfuSiteDetail.putExtra("kungfuSiteId",recommendBoxingSiteBean.id);
        startActivity(intentToKungfuSiteDetail);
    }
    @Override
    public void onRefresh() {
        // Resetting to page 0 makes the refresh response replace the whole list instead of adding
        // to it.
        pageIndex=0;
        requestRecommendBoxingSite("refresh");
    }
    @Override
    public void onLoadMore() {
        // The page number is raised before the request is sent, so the request asks for the next
        // page; the callbacks undo this if nothing usable comes back.
        pageIndex++;
        requestRecommendBoxingSite("loadingmore");
    }

    // 4: 首次加载, 5: 下拉刷新, 7: 加载更多
    private Handler handler=new Handler(){
        // The no-argument Handler is bound to the looper of the thread that creates the fragment.
        // The response callback only sends a flag here, and this method does the list view work.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case FlagUtils.SET_ADAPTER:
                    // For the first load the freshly built list is already the one the new adapter
                    // is constructed with, so no setDatas call is needed.
                    if(myAdapter==null){
                        myAdapter=new MyAdapter(recommendBoxingSiteBeanList);
                    }
                    mListView.setAdapter(myAdapter);
                    break;
                case FlagUtils.REFRESH_DATAS_COMPLETE:
                    if(myAdapter==null){
                        myAdapter=new MyAdapter(recommendBoxingSiteBeanList);
                    }
                    // The field now points to a different list object, so the adapter is handed
                    // the current one before it is set again and the refresh indicator is closed
                    // with true.
                    myAdapter.setDatas(recommendBoxingSiteBeanList);
                    mListView.setAdapter(myAdapter);
                    mListView.stopRefresh(true);
                    break;
                case FlagUtils.LOADING_MORE_COMPLETE:
                    // Load-more appended into the existing list, so after setDatas a
                    // notifyDataSetChanged redraws in place without resetting the adapter or the
                    // scroll position.
                    myAdapter.setDatas(recommendBoxingSiteBeanList);
                    myAdapter.notifyDataSetChanged();
                    mListView.stopLoadMore();
                    break;
            }
        }
    };

    /**
     * The flag must be exactly "first", "refresh" or "loadingmore"; any other value makes a
     * successful response do nothing to the list. The parameters are encoded before sending, and
     * the reply is parsed and routed to handler.
     */
    private void requestRecommendBoxingSite(final String flag) {
        StringBuilder datasStr = new StringBuilder(AppContext.firstGetData(mContext));
        // Each field is written with a fixed marker before its name, after the prefix string from
        // AppContext.firstGetData. Latitude and longitude come from SPUtils and let the server
        // compute the Distance value returned for each club.
        datasStr.append("ZICBDYCPageIndex=").append(pageIndex)
                .append("ZICBDYCPageSize=").append(pageSize)
                .append("ZICBDYCLat=").append(SPUtils.newIntance(mContext).getLat())
                .append("ZICBDYCLng=").append(SPUtils.newIntance(mContext).getLng());
        // DESUtil encodes the assembled string with the given key, and the result is sent as the
        // Datas parameter.
        String datas = DESUtil.encode("DES_KEY_PLACEHOLDER", datasStr.toString());
        LogUtils.showLog("BZL", "LoginActivity加密" + datas);
        // Carriage returns and line feeds are stripped so that the encoded value goes out as a
        // single unbroken form value.
        datas = datas.replaceAll("\r|\n", "");
        LogUtils.showLog("BZL", "LoginActivitydatas>>>>>" + datas);

        // The request is a form POST to the recommended-club endpoint with two parameters, the
        // encoded Datas and the stored login Token.
        OkHttpUtils
                .post()
                .url(NetUtils.BASE_URL + NetUtils.RECOMMEND_BOXING_SITE)
                .addParams("Datas", datas)
                .addParams("Token",SPUtils.newIntance(mContext).getToken())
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
                        mListView.stopRefresh(false);
                        mListView.stopLoadMore();
                        if (flag.equals("loadingmore") && pageIndex > 0) {
                            pageIndex--;
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.showLog("mrrlb", "推荐武馆的数据>>>" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // optBoolean yields false when Success is missing, so a reply without
                            // it takes the else branch below.
                            boolean success = jsonObject.optBoolean("Success");
                            if (success) {
                                List<RecommendBoxingSiteBean> tempBoxingSiteList = new ArrayList<>();
                                JSONArray jsonData = jsonObject.optJSONArray("JsonData");
                                // A missing or non-array JsonData leaves jsonData null, so no
                                // iteration runs and the temporary list stays empty.
                                for (int i = 0; jsonData != null && i < jsonData.length(); i++) {
                                    RecommendBoxingSiteBean recommendBoxingSiteBean = new RecommendBoxingSiteBean();
                                    JSONObject boxingSiteJsonObject = jsonData.optJSONObject(i);
                                    // Pic holds a path relative to BASE_IMAGE_URL.
                                    recommendBoxingSiteBean.imageUrl = NetUtils.BASE_IMAGE_URL + boxingSiteJsonObject.optString("Pic");
                                    recommendBoxingSiteBean.title = boxingSiteJsonObject.optString("MartialClubName");
                                    recommendBoxingSiteBean.characteristic = boxingSiteJsonObject.optString("Characteristic");
                                    recommendBoxingSiteBean.grade = boxingSiteJsonObject.optInt("Grade");
                                    recommendBoxingSiteBean.customerCount = boxingSiteJsonObject.optInt("CustomerCount");
                                    // optDouble gives NaN when Distance is missing; NaN fails the
                                    // distance < 1 test in getView and goes to the kilometre
                                    // branch.
                                    recommendBoxingSiteBean.distance = boxingSiteJsonObject.optDouble("Distance");
                                    recommendBoxingSiteBean.id=boxingSiteJsonObject.optInt("MartialClubID");
                                    tempBoxingSiteList.add(recommendBoxingSiteBean);
                                }
                                LogUtils.showLog("mrrlb", "整理的推荐武馆的集合数据>>>"+recommendBoxingSiteBeanList.toString());
                                // first and refresh replace the list with the new page, while
                                // loadingmore appends to it.
                                if(flag.equals("first")){
                                    recommendBoxingSiteBeanList=tempBoxingSiteList;
                                    handler.sendEmptyMessage(FlagUtils.SET_ADAPTER);
                                }else if(flag.equals("loadingmore")){
                                    // An empty page means the end was reached: the toast is shown
                                    // and pageIndex goes back by one, so the next pull asks for
                                    // this same page again.
                                    if(tempBoxingSiteList.size()==0){
                                        ToastUtils.showToast(mContext,"没有更多数据了");
                                        pageIndex--;
                                        mListView.stopLoadMore();
                                    }else {
                                        recommendBoxingSiteBeanList.addAll(tempBoxingSiteList);
                                        handler.sendEmptyMessage(FlagUtils.LOADING_MORE_COMPLETE);
                                    }
                                }else if(flag.equals("refresh")){
                                    recommendBoxingSiteBeanList=tempBoxingSiteList;
                                    handler.sendEmptyMessage(FlagUtils.REFRESH_DATAS_COMPLETE);
                                }

                            } else {
                                // A false Success closes both indicators without touching the list
                                // or pageIndex.
                                mListView.stopRefresh(false);
                                mListView.stopLoadMore();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtils.showNetErrorToast(mContext);
                            mListView.stopRefresh(false);
                            mListView.stopLoadMore();
                        } finally {
                            // The loading dialog is dismissed whether parsing succeeds or throws.
                            LoadingUtils.dismiss();
                        }
                    }
                });
    }

    /**
     * Binds each RecommendBoxingSiteBean to a reused row view through a ViewHolder stored in the
     * view's tag.
     */
    private class MyAdapter extends DefaultBaseAdapter<RecommendBoxingSiteBean> {
        public MyAdapter(List<RecommendBoxingSiteBean> datas) {
            super(datas);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // A new row is inflated and given a holder only when there is no recycled view to
            // reuse; in both cases the holder is then read back from the tag.
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.view_listview_item_index, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            }
            viewHolder = (ViewHolder) convertView.getTag();
            RecommendBoxingSiteBean recommendBoxingSiteBean = datas.get(position);
            if (!TextUtils.isEmpty(recommendBoxingSiteBean.imageUrl)) {
                Uri uri = Uri.parse(recommendBoxingSiteBean.imageUrl);
                // Passing the previous controller lets Fresco reuse it for a recycled row instead
                // of building a fresh one. Tap-to-retry lets the user reload an image that failed.
                PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder().setUri(uri).setTapToRetryEnabled(true).setOldController(viewHolder.imgBoxingSiteBg.getController());
                controllerBuilder.setControllerListener(null);
                DraweeController controller = controllerBuilder.build();
                viewHolder.imgBoxingSiteBg.setController(controller);

                // Corners are rounded to 5dp with a 1dp border, converted to pixels with dip2px.
                // The default_taiji image serves as both placeholder and failure image, stretched
                // with FIT_XY and faded in over 500 ms.
                RoundingParams roundingParams = RoundingParams.fromCornersRadius(MyUtils.dip2px(mContext, 5));
                roundingParams.setBorder(getResources().getColor(R.color.img_border), MyUtils.dip2px(mContext,1));
                roundingParams.setRoundAsCircle(false);
                GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(getResources()).setFadeDuration(500).setPlaceholderImage(getResources().getDrawable(R.mipmap.default_taiji), ScalingUtils.ScaleType.FIT_XY).setFailureImage(getResources().getDrawable(R.mipmap.default_taiji), ScalingUtils.ScaleType.FIT_XY).setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY).setRoundingParams(roundingParams).build();
                viewHolder.imgBoxingSiteBg.setHierarchy(hierarchy);
            } else {
                // Without an image URL no controller is set, so the hierarchy shows only its
                // placeholder.
                RoundingParams roundingParams = RoundingParams.fromCornersRadius(5);
                roundingParams.setBorder(getResources().getColor(R.color.img_border), 2);
                roundingParams.setRoundAsCircle(false);
                GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(getResources()).setFadeDuration(500).setPlaceholderImage(getResources().getDrawable(R.mipmap.default_taiji), ScalingUtils.ScaleType.FIT_XY).setFailureImage(getResources().getDrawable(R.mipmap.default_taiji), ScalingUtils.ScaleType.FIT_XY).setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY).setRoundingParams(roundingParams).build();
                viewHolder.imgBoxingSiteBg.setHierarchy(hierarchy);
            }


            viewHolder.tvTitle.setText(recommendBoxingSiteBean.title);
            // An empty characteristic is replaced by a fixed "no information" text, so the
            // description line is never blank.
            if(TextUtils.isEmpty(recommendBoxingSiteBean.characteristic)){
                viewHolder.tvDesc.setText("特色:暂无相关信息");
            }else {
                viewHolder.tvDesc.setText("特色:" + recommendBoxingSiteBean.characteristic);
            }
            viewHolder.starView.setLevel(recommendBoxingSiteBean.grade);
            viewHolder.tvCount.setText(String.valueOf(recommendBoxingSiteBean.customerCount));

            // Distances below 1 are shown in metres: 0.4567 becomes Math.round(456.7) = 457, shown
            // as "457m". Values of 1 and above are formatted by MyUtils.getDoubleFor1 and followed
            // by "km".
            if(recommendBoxingSiteBean.distance<1){
                viewHolder.tvDiatance.setText(Math.round(recommendBoxingSiteBean.distance*1000)+"m");
            }else {
                viewHolder.tvDiatance.setText(MyUtils.getDoubleFor1(recommendBoxingSiteBean.distance)+"km");
            }

            return convertView;
        }
    }
    /**
     * Keeps the looked-up child views of one row so that getView does not repeat findViewById each
     * time a recycled row is bound.
     */
    private class ViewHolder {

        private View view;
        public SimpleDraweeView imgBoxingSiteBg;
        public TextView tvTitle;
        public TextView tvDesc;
        public StarView starView;
        public TextView tvCount;
        public TextView tvDiatance;
        public ViewHolder(View view) {
            this.view = view;
            findView();
        }
        private void findView() {
            imgBoxingSiteBg= (SimpleDraweeView) view.findViewById(R.id.img_icon);
            tvTitle= (TextView) view.findViewById(R.id.tv_title);
            tvDesc= (TextView) view.findViewById(R.id.tv_desc);
            starView= (StarView) view.findViewById(R.id.starview);
            tvCount= (TextView) view.findViewById(R.id.tv_count);
            tvDiatance= (TextView) view.findViewById(R.id.tv_distance);
        }
    }
}
