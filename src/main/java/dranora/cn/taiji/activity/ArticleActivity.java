/*
 * Shows a paged, pull-to-refresh list of blog posts for the teacher ID passed in the launching
 * Intent, and opens a detail screen for the tapped post. initData reads the ID and makes the first
 * request. The list's refresh and load-more callbacks reset or advance pageIndex and call
 * requestArticleList with a mode flag. The network callback parses the JSON reply into ArticleBean
 * items, updates articleList, and posts a FlagUtils code to the Handler. The Handler then swaps
 * between the list and the no-data view, binds or updates the adapter, and ends the pull
 * indicators, so pageIndex and articleList are state shared by the callbacks and the Handler.
 */
package dranora.cn.taiji.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dranora.myutils.AppContext;
import cn.dranora.myutils.SPUtils;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import dranora.cn.taiji.R;
import dranora.cn.taiji.adapter.DefaultBaseAdapter;
import dranora.cn.taiji.bean.ArticleBean;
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

public class ArticleActivity extends BaseActivity implements AdapterView.OnItemClickListener, XListView.IXListViewListener {
    private TextView mTvTitle;
    private ImageButton mImaBtnRight;
    private XListView mListView;
    /**
     * Backing list for the adapter. It is replaced by a new list object on the first load and on
     * refresh, and appended to in place on load more, so after a replacement the adapter has to be
     * re-pointed with setDatas.
     */
    private List<ArticleBean> articleList = new ArrayList<>();
    /**
     * Reassigned for every row parsed in onResponse, so after parsing it only holds the last item
     * of the page.
     */
    private ArticleBean articleBean;
    /**
     * Zero-based page number sent as ZICBDYCPageIndex. It is reset to 0 on refresh and incremented
     * before a load-more request. It is decremented again when that request fails or returns no
     * rows, so the next pull asks for the same page.
     */
    private int pageIndex = 0;
    private int pageSize = 10;
    private MyAdapter myAdapter;
    private RelativeLayout mRlNoData;
    /**
     * Read from the "boxingTeacherId" extra; if the extra is absent this is null and
     * StringBuilder.append writes the text "null" into the request.
     */
    private String boxingTeacherId;

    @Override
    public int getLayoutID() {
        return R.layout.activity_article;
    }

    @Override
    public void initView() {
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mImaBtnRight = (ImageButton) findViewById(R.id.img_btn_right);
        mListView = (XListView) findViewById(R.id.listview);
        mRlNoData = (RelativeLayout) findViewById(R.id.rl_no_data);

        initXListView();
    }

    private void initXListView() {
        // Enabling both gestures is what makes XListView call onRefresh and onLoadMore on this
        // activity.
        mListView.setPullRefreshEnable(true);
        mListView.setPullLoadEnable(true);
    }


    @Override
    public void initTitle() {
        mTvTitle.setText("博文");
        mImaBtnRight.setVisibility(View.GONE);
    }

    @Override
    public void initData() {
        getIntentData();
    }

    /**
     * Must run before the first request, because requestArticleList reads boxingTeacherId when it
     * builds the body.
     */
    public void getIntentData() {
        boxingTeacherId = getIntent().getStringExtra("boxingTeacherId");
        requestArticleList("first");
    }

    @Override
    public void initListener() {
        mListView.setOnItemClickListener(this);
        mListView.setXListViewListener(this);
    }

    @Override
    public void dealOhterClick(View view) {

    }

    @Override
    public void onRefresh() {
        // A refresh always starts again from page 0, and its response replaces articleList instead
        // of appending to it.
        pageIndex = 0;
        requestArticleList("refresh");

    }

    @Override
    public void onLoadMore() {
        // Incremented before the request so the body carries the new page; after the first page
        // (0), the first pull-up asks for page 1.
        pageIndex++;
        requestArticleList("loadingmore");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // XListView counts its header views in position, so they are subtracted to index
        // articleList; with one header, tapping position 1 opens articleList item 0.
        Intent intentToArticleDetail = new Intent(mContext, ArticleDetailActivity.class);
        //当前选择的博文的ID
        intentToArticleDetail.putExtra("articleId", articleList.get(position - mListView.getHeaderViewsCount()).id);
        startActivity(intentToArticleDetail);

    }

    /**
     * Handler built with the no-argument constructor while the activity is being created, so
     * messages run on the main thread. Each FlagUtils code posted by requestArticleList selects
     * one UI transition.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case FlagUtils.SET_ADAPTER:
                    //请求到第一次的数据的时候
                    mListView.setVisibility(View.VISIBLE);
                    mRlNoData.setVisibility(View.GONE);
                    // The adapter is created once and reused by every later message.
                    if (myAdapter == null) {
                        myAdapter = new MyAdapter(articleList);
                    }
                    mListView.setAdapter(myAdapter);

                    break;


                case FlagUtils.REFRESH_DATAS_COMPLETE:
                    //刷新的时候更新数据
                    if (myAdapter == null) {
                        myAdapter = new MyAdapter(articleList);
                    }
                    // Refresh put a new list object in articleList, so the adapter is pointed at
                    // it before being attached again.
                    myAdapter.setDatas(articleList);
                    mListView.setAdapter(myAdapter);
                    // Passes true on this success path; the failure paths pass false.
                    mListView.stopRefresh(true);
                    break;


                case FlagUtils.REFRESH_DATAS_COMPLETE_FALSE:
                    //刷新失败的时候
                    mListView.stopRefresh(false);
                    break;


                case FlagUtils.LOADING_MORE_COMPLETE:
                    //加载更多的时候
                    if (myAdapter == null) {
                        myAdapter = new MyAdapter(articleList);
                        mListView.setAdapter(myAdapter);
                    }
                    myAdapter.setDatas(articleList);
                    // The list was appended in place, so a data-changed notification redraws the
                    // rows without attaching the adapter again.
                    myAdapter.notifyDataSetChanged();
                    mListView.stopLoadMore();
                    break;


                case FlagUtils.LOADING_MORE_COMPLETE_FALSE:
                    //加载更多的时候的失败
                    mListView.stopRefresh(false);
                    // Undoes the increment made in onLoadMore so the failed page is requested
                    // again next time.
                    pageIndex--;
                    break;


                case FlagUtils.NO_DATAS:
                    //第一次加载的时候数据为空显示无数据界面
                    mListView.setVisibility(View.GONE);
                    mRlNoData.setVisibility(View.VISIBLE);

                    break;


            }


        }
    };

    /**
     * Builds the body by writing key=value pairs with no separator after the device parameters
     * from AppContext, encrypts it with DESUtil, and posts it as the Datas field with a Token
     * field. flag is "first", "refresh" or "loadingmore" and decides which loading UI shows and
     * which Handler message is sent; any other value updates nothing. With pageIndex 2 the body
     * ends in "ZICBDYCPageIndex=2ZICBDYCPageSize=10".
     */
    private void requestArticleList(final String flag) {
        String deviceParams = AppContext.firstGetData(mContext);
        StringBuilder sb = new StringBuilder(deviceParams);
        // The same endpoint serves comment lists in ArticleCommentMoreActivity; here the key is
        // the customer ID and IsReply is 0, while that screen sends ParentID and IsReply 1.
        sb.append("ZICBDYCCustomerID=").append(boxingTeacherId)  // 客户ID
                .append("ZICBDYCPostCategory=").append(1)
                .append("ZICBDYCIsReply=").append(0)     // 是否回复--> 0 为不是回复,1为回复
                .append("ZICBDYCPageIndex=").append(pageIndex)     // 页数
                .append("ZICBDYCPageSize=").append(pageSize);    // 每页记录数
        String datas = DESUtil.encode("DES_KEY_PLACEHOLDER", sb.toString());//先加密
        LogUtils.showLog("BZL", "LoginActivity加密" + datas);
        // Removes every CR and LF from the encoded text so that the posted form value is a single
        // line.
        datas = datas.replaceAll("\r|\n", "");
        LogUtils.showLog("BZL", "LoginActivitydatas>>>>>" + datas);
        PostFormBuilder builder = OkHttpUtils.post()
                .url(NetUtils.BASE_URL + NetUtils.ARTICLE_OR_CARD_LIST)
                .addParams("Datas", datas);
        // Prepares SPUtils with this context before its static getToken supplies the Token form
        // field.
        SPUtils.newIntance(mContext);
        builder.addParams("Token", SPUtils.getToken()).build()
                .execute(new StringCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);

                        // Only the first load shows the blocking dialog; refresh and load-more use
                        // the list's own header and footer indicators.
                        if (flag.equals("first")) {
                            LoadingUtils.newInstance(mContext);
                            LoadingUtils.setLoadingText("努力加载中,请稍候...");
                            LoadingUtils.show(false);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // For a failed first load no message is sent, so the screen keeps its
                        // layout state and only the dialog closes.
                        LoadingUtils.dismiss();

                        if (flag.equals("refresh")) {
                            //刷新失败
                            handler.sendEmptyMessage(FlagUtils.REFRESH_DATAS_COMPLETE_FALSE);
                        } else if (flag.equals("loadingmore")) {
                            //加载更多失败
                            handler.sendEmptyMessage(FlagUtils.LOADING_MORE_COMPLETE_FALSE);
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.showLog("mrrlb", "联网获取到的博文列表>>>" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // optBoolean yields false when "Success" is missing or cannot be read
                            // as a boolean, so such replies take the failure branch.
                            boolean success = jsonObject.optBoolean("Success");
                            if (success) {
                                List<ArticleBean> tempArticleList = new ArrayList<ArticleBean>();
                                JSONArray jsonData = jsonObject.optJSONArray("JsonData");
                                for (int i = 0; i < jsonData.length(); i++) {
                                    JSONObject articleJsonObject = jsonData.optJSONObject(i);
                                    // Missing keys fall back to the opt* defaults: empty string
                                    // for text, 0 for ints and NaN for Distance.
                                    articleBean = new ArticleBean();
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
                                // Only the first load can show the no-data view; a later empty
                                // page is handled by its own branch.
                                if (flag.equals("first")) {
                                    //第一次请求到的数据为空则显示无数据界面
                                    if (tempArticleList.size() == 0) {
                                        handler.sendEmptyMessage(FlagUtils.NO_DATAS);
                                    } else {
                                        //第一次请求到数据则显示显示列表
                                        articleList = tempArticleList;
                                        handler.sendEmptyMessage(FlagUtils.SET_ADAPTER);
                                    }
                                } else if (flag.equals("loadingmore")) {
                                    //数据为空
                                    if (tempArticleList.size() == 0) {
                                        // An empty page ends load-more here without going through
                                        // the Handler: a toast, the page counter rolled back, and
                                        // the footer stopped directly.
                                        ToastUtils.showToast(mContext, "没有更多数据了");
                                        pageIndex--;
                                        mListView.stopLoadMore();
                                    } else {
                                        // Appends to the current list object; the
                                        // LOADING_MORE_COMPLETE message then passes it to the
                                        // adapter and redraws.
                                        articleList.addAll(tempArticleList);
                                        handler.sendEmptyMessage(FlagUtils.LOADING_MORE_COMPLETE);
                                    }

                                } else if (flag.equals("refresh")) {
                                    // The list is replaced even when the page is empty, so an
                                    // empty refresh shows an empty list rather than the no-data
                                    // view.
                                    articleList = tempArticleList;
                                    handler.sendEmptyMessage(FlagUtils.REFRESH_DATAS_COMPLETE);
                                }

                            } else {
                                //服务器返回数据错误
                                if (flag.equals("first")) {
                                    // On the first load, a reply with Success false is shown the
                                    // same way as an empty list.
                                    handler.sendEmptyMessage(FlagUtils.NO_DATAS);
                                } else if (flag.equals("refresh")) {
                                    handler.sendEmptyMessage(FlagUtils.REFRESH_DATAS_COMPLETE_FALSE);
                                } else if (flag.equals("loadingmore")) {
                                    handler.sendEmptyMessage(FlagUtils.LOADING_MORE_COMPLETE_FALSE);
                                }

                            }

                        } catch (JSONException e) {
                            // A parse failure on the first load sends no message; only the finally
                            // block closes the dialog.
                            e.printStackTrace();
                            if (flag.equals("refresh")) {
                                handler.sendEmptyMessage(FlagUtils.REFRESH_DATAS_COMPLETE_FALSE);
                            } else if (flag.equals("loadingmore")) {
                                handler.sendEmptyMessage(FlagUtils.LOADING_MORE_COMPLETE_FALSE);
                            }
                        } finally {
                            // Runs on every path through onResponse, including refresh and
                            // load-more, where no dialog was opened.
                            LoadingUtils.dismiss();
                        }

                    }
                });


    }

    /**
     * Caches the four row TextViews so that each inflated row is searched by findViewById only
     * once.
     */
    private class ViewHolder {
        private TextView mTvArticleTitle;
        private TextView mTvArticleTime;
        private TextView mTvArticleFavorite;
        private TextView mTvArticleCommentCount;
        public View view;

        public ViewHolder(View view) {
            this.view = view;
            findView();
        }

        private void findView() {
            mTvArticleTitle = (TextView) view.findViewById(R.id.tv_article_title);
            mTvArticleTime = (TextView) view.findViewById(R.id.tv_article_time);
            mTvArticleFavorite = (TextView) view.findViewById(R.id.tv_article_favorite);
            mTvArticleCommentCount = (TextView) view.findViewById(R.id.tv_comment_count);
        }
    }

    private class MyAdapter extends DefaultBaseAdapter<ArticleBean> {


        public MyAdapter(List<ArticleBean> datas) {
            super(datas);
        }

        /**
         * Reuses convertView and its tagged ViewHolder when one is supplied and inflates only when
         * it is null. The counts are converted to text because setText with an int would be taken
         * as a string resource ID.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            View view;
            ViewHolder holder;
            if (convertView == null) {
                view = View.inflate(mContext, R.layout.view_listview_item_article, null);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            // datas is the list held by DefaultBaseAdapter for this adapter.
            ArticleBean articleBean = datas.get(position);
            holder.mTvArticleTitle.setText(articleBean.title);
            holder.mTvArticleTime.setText(articleBean.createTime);
            holder.mTvArticleFavorite.setText(String.valueOf(articleBean.likesCount));
            holder.mTvArticleCommentCount.setText(String.valueOf(articleBean.replyCount));

            return view;
        }
    }
}
