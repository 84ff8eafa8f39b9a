/*
 * Shows the signed-in customer's own articles as a paged list, with pull-to-refresh, load-more,
 * opening a detail screen and deleting an entry. Every fetch goes through requestArticleList with
 * a flag ("first", "refresh" or "loadingmore") that decides how the parsed page is merged into
 * articleList. The network callbacks never touch the list views directly; they post a FlagUtils
 * code to the handler, which switches views, binds MyAdapter and stops the refresh indicators.
 * pageIndex is shared across all three flows, and a failed load-more rolls it back in the handler.
 */
package dranora.cn.taiji.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dranora.myutils.AppContext;
import cn.dranora.myutils.SPUtils;

import com.mingle.widget.ShapeLoadingDialog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import dranora.cn.taiji.R;
import dranora.cn.taiji.adapter.DefaultBaseAdapter;
import dranora.cn.taiji.bean.ArticleBean;
import dranora.cn.taiji.dialog.DelArticleDialog;
import dranora.cn.taiji.utils.DESUtil;
import dranora.cn.taiji.utils.FlagUtils;
import dranora.cn.taiji.utils.LoadingUtils;
import dranora.cn.taiji.utils.LogUtils;
import dranora.cn.taiji.utils.NetUtils;
import dranora.cn.taiji.utils.ToastUtils;
import dranora.cn.taiji.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyArticleActivity extends BaseActivity implements AdapterView.OnItemClickListener, XListView.IXListViewListener, SwipeRefreshLayout.OnRefreshListener{
    private XListView mListView;
    private RelativeLayout mRlNoData;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RelativeLayout mRlRight;

    /**
     * Zero-based page number sent with each list request; reset to 0 by onResume and onRefresh,
     * and moved by one by onLoadMore.
     */
    private int pageIndex = 0;
    private int pageSize = 10;

    /**
     * Backing list for the adapter; replaced wholesale on a first load or refresh, appended to on
     * load-more, and shrunk by one on a successful delete.
     */
    private List<ArticleBean> articleList = new ArrayList<>();

    private MyAdapter myAdapter;

    @Override
    public int getLayoutID() {
        return R.layout.activity_my_article;
    }

    @Override
    public void initView() {
        mListView = (XListView) findViewById(R.id.listview);
        mRlNoData = (RelativeLayout) findViewById(R.id.rl_no_data);
        initXListView();

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        initSwipeRefreshLayou();

        mRlRight = (RelativeLayout) findViewById(R.id.rl_right);
    }

    private void initXListView() {
        // Turns on both the XListView pull header and load-more footer, so that onRefresh and
        // onLoadMore can fire from the list itself.
        mListView.setPullRefreshEnable(true);
        mListView.setPullLoadEnable(true);
    }

    private void initSwipeRefreshLayou(){
        // Sets the colours the swipe spinner cycles through, in the order given.
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
    }

    @Override
    public void initData() {
        getIntentData();
    }

    private String id;
    private void getIntentData(){
        // Customer id from the launching intent; it is sent as the customer field of every list
        // request, so a null extra is appended as the text "null".
        id = getIntent().getStringExtra("id");
    }

    @Override
    public void initListener() {
        mListView.setOnItemClickListener(this);
        mListView.setXListViewListener(this);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        // The activity itself is the click listener for the header's right area; dealOhterClick
        // acts on that click.
        mRlRight.setOnClickListener(this);
    }

    @Override
    public void dealOhterClick(View view) {
        switch (view.getId()){
            case R.id.rl_right:
                // Opens the compose screen; onResume reloads page 0 on return, so a newly posted
                // article shows up.
                Intent intentToSend = new Intent(mContext, SendArticleActivity.class);
                startActivity(intentToSend);
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Both the XListView header and the SwipeRefreshLayout land here, and each restarts from
        // page 0.
        pageIndex = 0;
        requestArticleList("refresh");
    }

    @Override
    public void onLoadMore() {
        // Advances before the request so it asks for the next page; if that request fails, the
        // handler's LOADING_MORE_COMPLETE_FALSE case steps pageIndex back.
        pageIndex++;
        requestArticleList("loadingmore");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intentToDetail = new Intent(mContext, ArticleDetailActivity.class);
        // XListView positions count its header rows, so they are subtracted to index articleList;
        // with one header, tapping the first article gives position 1 and index 0.
        intentToDetail.putExtra("articleId", articleList.get(position-mListView.getHeaderViewsCount()).id);
        startActivity(intentToDetail);
    }

    private ShapeLoadingDialog shapeLoadingDialog;
    private void requestArticleList(final String flag){
        // Builds the payload by starting from the device parameters and appending customer id,
        // category 1, reply flag 0, page index and page size, each after the same marker text;
        // e.g. on page 2 the tail reads "...PageIndex=2...PageSize=10".
        String deviceParams= AppContext.firstGetData(mContext);
        StringBuilder sb=new StringBuilder(deviceParams);
        sb.append("ZICBDYCCustomerID=").append(id)
                .append("ZICBDYCPostCategory=").append(1)
                .append("ZICBDYCIsReply=").append(0)
                .append("ZICBDYCPageIndex=").append(pageIndex)
                .append("ZICBDYCPageSize=").append(pageSize);
        String datas = DESUtil.encode("YOUR_KEY",sb.toString());
        LogUtils.showLog("BZL","LoginActivity加密"+datas);
        // Strips any carriage returns or line feeds from the encoded text so it goes out as a
        // single-line form value.
        datas = datas.replaceAll("\r|\n","");
        LogUtils.showLog("BZL","LoginActivitydatas>>>>>"+datas);

        PostFormBuilder builder = OkHttpUtils.post().url(NetUtils.BASE_URL+NetUtils.ARTICLE_OR_CARD_LIST)
                .addParams("Datas", datas);
        SPUtils.newIntance(mContext);
        builder.addParams("Token", SPUtils.getToken())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        // Only the initial load shows the blocking dialog; it is created once and
                        // reused, and refresh and load-more rely on the list's own indicators
                        // instead.
                        if(flag.equals("first")){
                            if(shapeLoadingDialog==null){
                                shapeLoadingDialog = new ShapeLoadingDialog(mContext);
                            }
                            shapeLoadingDialog.setLoadingText("努力加载中,请稍候...");
                            shapeLoadingDialog.setCanceledOnTouchOutside(false);
                            shapeLoadingDialog.show();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        shapeLoadingDialog.dismiss();
                        // On a network error, refresh and load-more are reported to the handler as
                        // failures so it can stop their indicators; for a first load nothing is
                        // posted, so the list keeps its current visibility.
                        if(flag.equals("refresh") ){
                            handler.sendEmptyMessage(FlagUtils.REFRESH_DATAS_COMPLETE_FALSE);
                        }else if(flag.equals("loadingmore")){
                            handler.sendEmptyMessage(FlagUtils.LOADING_MORE_COMPLETE_FALSE);
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.showLog("mrrlb", "联网获取到的我的博文列表>>>" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // A missing or non-boolean Success field reads as false and takes the
                            // failure branch below.
                            boolean success = jsonObject.optBoolean("Success");
                            if (success) {
                                List<ArticleBean> tempArticleList = new ArrayList<ArticleBean>();
                                JSONArray jsonData = jsonObject.optJSONArray("JsonData");
                                // Each array element is copied into a fresh ArticleBean through
                                // opt getters, so an absent field becomes an empty string, 0 or
                                // NaN instead of throwing.
                                for (int i = 0; i < jsonData.length(); i++) {
                                    JSONObject articleJsonObject = jsonData.optJSONObject(i);
                                    ArticleBean articleBean = new ArticleBean();
                                    articleBean.content = articleJsonObject.optString("Content");
                                    articleBean.createTime = articleJsonObject.optString("CreateTime");
                                    articleBean.customerName = articleJsonObject.optString("CustomerName");
                                    articleBean.distance = articleJsonObject.optDouble("Distance");
                                    articleBean.id = articleJsonObject.optInt("ID");
                                    articleBean.isLikes = articleJsonObject.optInt("IsLikes");
                                    articleBean.likesCount = articleJsonObject.optInt("LikesCount");
                                    articleBean.pic = articleJsonObject.optString("Pic");
                                    articleBean.pic1 = articleJsonObject.optString("Pic1");
                                    articleBean.postCategory = articleJsonObject.optInt("PostCategory");
                                    articleBean.replyCount = articleJsonObject.optInt("ReplyCount");
                                    articleBean.title = articleJsonObject.optString("Title");
                                    tempArticleList.add(articleBean);
                                }
                                LogUtils.showLog("mrrlb", "整理的综合拳师数据>>>" + tempArticleList.toString());
                                // A first load with no rows shows the empty view; otherwise the
                                // page replaces the list and the handler binds the adapter.
                                if (flag.equals("first")) {
                                    if(tempArticleList.size()==0){
                                        handler.sendEmptyMessage(FlagUtils.NO_DATAS);
                                    }else{
                                        articleList = tempArticleList;
                                        handler.sendEmptyMessage(FlagUtils.SET_ADAPTER);
                                    }
                                } else if (flag.equals("loadingmore")) {
                                    // An empty load-more page means the end of the list, so the
                                    // footer is stopped here without any handler message and
                                    // pageIndex is left as it is.
                                    if(tempArticleList.size()==0){
                                        ToastUtils.showToast(mContext, "没有更多数据了");
                                        mListView.stopLoadMore();
                                    }else{
                                        articleList.addAll(tempArticleList);
                                        handler.sendEmptyMessage(FlagUtils.LOADING_MORE_COMPLETE);
                                    }
                                } else if (flag.equals("refresh")) {
                                    // A refresh replaces the list even when the page is empty; the
                                    // handler's REFRESH_DATAS_COMPLETE case then shows the empty
                                    // view for size 0.
                                    articleList = tempArticleList;
                                    handler.sendEmptyMessage(FlagUtils.REFRESH_DATAS_COMPLETE);
                                }
                            } else {
                                // When the server reports failure, each flag is mapped to the same
                                // handler code used for a network error or unparseable JSON.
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
                            if (flag.equals("first")) {
                                handler.sendEmptyMessage(FlagUtils.NO_DATAS);
                            } else if (flag.equals("refresh")) {
                                handler.sendEmptyMessage(FlagUtils.REFRESH_DATAS_COMPLETE_FALSE);
                            } else if (flag.equals("loadingmore")) {
                                handler.sendEmptyMessage(FlagUtils.LOADING_MORE_COMPLETE_FALSE);
                            }
                        } finally {
                            // Runs after success, failure and parse errors alike, so the dialog is
                            // closed once the response arrives.
                            shapeLoadingDialog.dismiss();
                        }
                    }

                });
    }

    /**
     * The id parameter hides the customer id field, so this payload carries the article's own id;
     * position is the adapter row captured when the row was bound.
     */
    private void requestDelArticle(int id, final int position){
        String deviceParams= AppContext.firstGetData(mContext);
        StringBuilder sb=new StringBuilder(deviceParams);
        sb.append("ZICBDYCID=").append(id);
        String datas = DESUtil.encode("YOUR_KEY",sb.toString());
        LogUtils.showLog("BZL","LoginActivity加密"+datas);
        datas = datas.replaceAll("\r|\n","");
        LogUtils.showLog("BZL","LoginActivitydatas>>>>>"+datas);

        PostFormBuilder builder = OkHttpUtils.post().url(NetUtils.BASE_URL+NetUtils.DEL_BOXING_CIRCLE_OR_ARTICLE)
                .addParams("Datas", datas);
        SPUtils.newIntance(mContext);
        builder.addParams("Token", SPUtils.getToken())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        LoadingUtils.newInstance(mContext);
                        LoadingUtils.setLoadingText("正在加载,请稍候...");
                        LoadingUtils.show(false);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.showNetErrorToast(mContext);
                        LoadingUtils.dismiss();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.showLog("mrrlb", "删除博文>>>" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            boolean success = jsonObject.optBoolean("Success");
                            if (success) {
                                ToastUtils.showToast(mContext, "删除成功");
                                // On success the row at the captured position is removed locally
                                // and the adapter redrawn, with no reload from the server.
                                articleList.remove(position);
                                myAdapter.notifyDataSetChanged();
                            } else {
                                // Shows the server's Msg text as the reason the delete was
                                // refused.
                                ToastUtils.showToast(mContext, jsonObject.optString("Msg"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            LoadingUtils.dismiss();
                        }
                    }

                });
    }

    /**
     * Receives the codes posted by the request callbacks and does all list and view updates for
     * them in one place.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case FlagUtils.SET_ADAPTER://第一次加载显示列表
                    mListView.setVisibility(View.VISIBLE);
                    mRlNoData.setVisibility(View.GONE);
                    // The adapter is built only once; later passes swap its data and set it on the
                    // list again.
                    if(myAdapter==null){
                        myAdapter = new MyAdapter(articleList);
                    }
                    myAdapter.setDatas(articleList);
                    mListView.setAdapter(myAdapter);
                    break;
                case FlagUtils.REFRESH_DATAS_COMPLETE://刷新显示列表
                    if(myAdapter==null){
                        myAdapter = new MyAdapter(articleList);
                    }
                    // After a refresh, an empty list hides the XListView and shows the no-data
                    // layout; in both branches the list's refresh header and the swipe spinner are
                    // stopped.
                    if(articleList.size()==0){
                        mListView.setVisibility(View.GONE);
                        mRlNoData.setVisibility(View.VISIBLE);
                        mListView.stopRefresh(true);
                    }else{
                        mRlNoData.setVisibility(View.GONE);
                        mListView.setVisibility(View.VISIBLE);
                        myAdapter.setDatas(articleList);
                        mListView.setAdapter(myAdapter);
                        mListView.stopRefresh(true);
                    }
                    mSwipeRefreshLayout.setRefreshing(false);
                    break;
                case FlagUtils.REFRESH_DATAS_COMPLETE_FALSE://刷新数据请求失败
                    mListView.stopRefresh(false);
                    mSwipeRefreshLayout.setRefreshing(false);
                    break;
                case FlagUtils.LOADING_MORE_COMPLETE://加载更多显示列表
                    // Hands the grown list back to the adapter before redrawing, so the newly
                    // appended rows appear.
                    myAdapter.setDatas(articleList);
                    myAdapter.notifyDataSetChanged();
                    mListView.stopLoadMore();
                    break;
                case FlagUtils.LOADING_MORE_COMPLETE_FALSE://加载更多数据请求失败
                    mListView.stopRefresh(false);
                    // Undoes onLoadMore's increment so the next load-more asks for the same page
                    // again.
                    pageIndex--;
                    mSwipeRefreshLayout.setRefreshing(false);
                    break;
                case FlagUtils.NO_DATAS://第一次加载没有数据
                    mListView.setVisibility(View.GONE);
                    mRlNoData.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    /**
     * Binds one ArticleBean per row: title, time, like count and reply count, plus a delete icon.
     */
    private class MyAdapter extends DefaultBaseAdapter<ArticleBean>{
        public MyAdapter(List<ArticleBean> datas) {
            super(datas);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            View view ;
            ViewHolder holder;
            // Reuses the recycled row and its tagged ViewHolder when one is given, so the child
            // lookups happen only once per inflated row.
            if(convertView==null){
                view = View.inflate(mContext, R.layout.view_listview_item_my_article, null);
                holder = new ViewHolder(view);
                view.setTag(holder);
            }else{
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            final ArticleBean articleBean = datas.get(position);
            holder.mTvArticleTitle.setText(articleBean.title);
            holder.mTvArticleTime.setText(articleBean.createTime);
            holder.mTvArticleFavorite.setText(String.valueOf(articleBean.likesCount));
            holder.mTvArticleCommentCount.setText(String.valueOf(articleBean.replyCount));
            // The delete icon asks for confirmation in a DelArticleDialog; confirming sends the
            // delete for this row's article id and position, then closes the dialog.
            holder.mImgDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final DelArticleDialog delArticleDialog = new DelArticleDialog(mContext);
                    delArticleDialog.setOnDelClickListener(new DelArticleDialog.OnDelClickListener() {
                        @Override
                        public void onDelClick() {
                            requestDelArticle(articleBean.id, position);
                            delArticleDialog.dismiss();
                        }
                    });
                    delArticleDialog.show();
                }
            });

            return view;
        }
    }

    /**
     * Caches the row's child views; it is stored as the row's tag so getView can reuse it.
     */
    private class ViewHolder{
        public View view;
        private TextView mTvArticleTitle;
        private TextView mTvArticleTime;
        private TextView mTvArticleFavorite;
        private TextView mTvArticleCommentCount;
        private ImageView mImgDel;

        public ViewHolder(View view) {
            this.view = view;
            findView();
        }

        private void findView(){
            mTvArticleTitle = (TextView) view.findViewById(R.id.tv_article_title);
            mTvArticleTime = (TextView) view.findViewById(R.id.tv_article_time);
            mTvArticleFavorite = (TextView) view.findViewById(R.id.tv_article_favorite);
            mTvArticleCommentCount = (TextView) view.findViewById(R.id.tv_comment_count);
            mImgDel = (ImageView) view.findViewById(R.id.img_del);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads page 0 with the "first" flag each time the screen becomes visible, including
        // after returning from the compose or detail screens.
        pageIndex = 0;
        requestArticleList("first");
    }
}
