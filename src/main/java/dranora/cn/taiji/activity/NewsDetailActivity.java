/*
 * Shows one news item along with its newest comments, and lets the user post a comment. initData
 * reads the news id and starts two independent POST requests that may answer in either order: one
 * for the article, whose content URL is loaded into the web view, and one for the first five
 * comments, which fill the list and the comment count. Every request adds ZICBDYC-prefixed fields
 * to the device parameters, DES-encodes the result and posts it with the saved token. A successful
 * comment post clears the input and re-requests the comment list. The share and more-comments
 * clicks do nothing until their data has arrived.
 */
package dranora.cn.taiji.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dranora.myutils.AppContext;
import cn.dranora.myutils.SPUtils;

import com.squareup.picasso.Picasso;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import dranora.cn.taiji.R;
import dranora.cn.taiji.adapter.DefaultBaseAdapter;
import dranora.cn.taiji.bean.CommentBean;
import dranora.cn.taiji.bean.NewsDetailBean;
import dranora.cn.taiji.utils.DESUtil;
import dranora.cn.taiji.utils.LoadingUtils;
import dranora.cn.taiji.utils.LogUtils;
import dranora.cn.taiji.utils.NetUtils;
import dranora.cn.taiji.utils.ToastUtils;
import dranora.cn.taiji.view.CircleImageView;
import dranora.cn.taiji.view.webview.X5WebView;
import dranora.cn.taiji.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：资讯详情
 */
public class NewsDetailActivity extends BaseActivity {

    private TextView mTvTitle;
    /**
     * Read once in initData and reused by the comment submit and the more-comments screen.
     */
    private int newsId;
    private ImageView mImgHeadIcon;
    private TextView mTvRight;

    private XListView mListView;
    private RelativeLayout mRlRight;
    private X5WebView mWebView;
    private TextView mTvCommentCount;
    private ImageView mImgIcon;
    private EditText mEtCommentContent;
    private Button mBtnComment;
    private RelativeLayout mRlCommentMore;
    private TextView mTvCommentMore;
    /**
     * Stays null until a detail request succeeds, so the share click can tell whether the article
     * has loaded.
     */
    private NewsDetailBean newsDetailBean;

    /**
     * Cleared and refilled in place on each successful comment response and never reassigned, so
     * it stays the same list that was given to the adapter.
     */
    private List<CommentBean> commentBeanList = new ArrayList<>();
    /**
     * Created on the first comment response and kept for later refreshes.
     */
    private MyAdapter myAdapter;

    @Override
    public int getLayoutID() {
        return R.layout.activity_news_detail;
    }

    @Override
    public void initView() {
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mRlRight = (RelativeLayout) findViewById(R.id.rl_right);
        mTvRight = (TextView) findViewById(R.id.tv_right);

        mListView = (XListView) findViewById(R.id.listview);
        // The header and footer are added as soon as the list is found, which is before
        // setCommentAdapter first sets an adapter.
        initListView();
        mWebView = (X5WebView) findViewById(R.id.webview);

        mTvCommentCount = (TextView) findViewById(R.id.tv_comment_count);
        mImgIcon = (ImageView) findViewById(R.id.img_head_icon);
        mEtCommentContent = (EditText) findViewById(R.id.et_comment_content);
        mBtnComment = (Button) findViewById(R.id.btn_comment);
        mRlCommentMore = (RelativeLayout) findViewById(R.id.rl_comment_more);
        mTvCommentMore = (TextView) findViewById(R.id.tv_comment_more);
        mImgHeadIcon = (ImageView) findViewById(R.id.img_head_icon);
        // SPUtils is initialised with the context before each use of its static getters, and every
        // SPUtils call in this activity follows that order.
        SPUtils.newIntance(mContext);
        // Only a non-empty saved path is loaded. Because the placeholder and error images are the
        // default head icon, a slow or failed load still shows that icon.
        if (!TextUtils.isEmpty(SPUtils.getHeadIconPath())) {
            Picasso.with(mContext).load(SPUtils.getHeadIconPath())
                    .placeholder(R.mipmap.default_head_icon)
                    .error(R.mipmap.default_head_icon)
                    .into(mImgHeadIcon);
        }
    }

    /**
     * 功能：初始化评论列表
     */
    private void initListView() {
        //禁用下拉刷新和上拉加载
        mListView.setPullRefreshEnable(false);
        mListView.setPullLoadEnable(false);
        // The header and footer layouts frame the comment rows inside the list.
        View headView = View.inflate(mContext, R.layout.view_listview_head_news_detail, null);
        mListView.addHeaderView(headView);
        View footView = View.inflate(mContext, R.layout.view_listview_foot_course_detail, null);
        mListView.addFooterView(footView);
    }

    @Override
    public void initTitle() {
        // mTvTitle and mTvRight are assigned only in initView, so this must run after it.
        mTvTitle.setText("资讯详情");
        mTvRight.setText("分享");
    }

    @Override
    public void initData() {
        // This is -1 when the launching intent has no newsId extra, and the value is passed as is
        // to both requests below. They are started one after the other without waiting, and each
        // fills its own views.
        newsId = getIntent().getIntExtra("newsId", -1);
        //获取资讯详情
        requestNewsDetail(newsId);
        //获取资讯"评论列表"数据
        requestNewsComment(newsId);
    }

    @Override
    public void initListener() {
        // The activity itself is the listener, and the ids of these three views are the cases
        // handled in dealOhterClick.
        mBtnComment.setOnClickListener(this);
        mRlCommentMore.setOnClickListener(this);
        mRlRight.setOnClickListener(this);
    }

    @Override
    public void dealOhterClick(View view) {
        switch (view.getId()) {
            case R.id.rl_right://分享
                // Sharing needs the title, memo and share URI that only a successful detail
                // response provides.
                if (newsDetailBean != null) {
                    Intent intentToShare = new Intent(mContext,ShareActivity.class);
                    intentToShare.putExtra("shareUri",newsDetailBean.shareUri);
                    intentToShare.putExtra("shareTitle",newsDetailBean.newsTitle);
                    intentToShare.putExtra("shareDesc",newsDetailBean.memo);
                    startActivity(intentToShare);
                }
                break;
            case R.id.rl_comment_more://查看更多评论
                // The more-comments screen opens only once at least one comment has loaded, and it
                // receives just the news id.
                if (commentBeanList.size() != 0) {
                    Intent intentToCommentMore = new Intent(mContext, NewsCommentMoreActivity.class);
                    intentToCommentMore.putExtra("newsId",newsId);//资讯id
                    startActivity(intentToCommentMore);
                }
                break;
            case R.id.btn_comment://提交评论
                requestComment();
                break;
        }
    }

    /**
     * 功能：提交当前用户对该资讯的评论
     */
    private void requestComment() {
        // Trimming makes whitespace-only input count as empty, so it gets a toast and no request
        // is sent.
        String content = mEtCommentContent.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showToast(mContext, "请输入评论内容");
        } else {
            // Fields are appended with no separator except their prefix. For example, content
            // "nice" with newsId 12 gives the device parameters followed by
            // "ZICBDYCContent=niceZICBDYCID=12".
            String deviceParams = AppContext.firstGetData(mContext);
            StringBuilder sb = new StringBuilder(deviceParams);
            sb.append("ZICBDYCContent=").append(content)//评论内容
                    .append("ZICBDYCID=").append(newsId);//文章编号
            // The whole parameter string is DES-encoded under a fixed key string.
            String datas = DESUtil.encode("YOUR_KEY", sb.toString());
            LogUtils.showLog("BZL", "LoginActivity加密" + datas);
            // Removes any carriage returns or line feeds in the encoded text so the Datas form
            // value is a single line.
            datas = datas.replaceAll("\r|\n", "");
            LogUtils.showLog("BZL", "LoginActivitydatas>>>>>" + datas);

            // Posts the encoded data as the Datas field, with the saved token as the Token field.
            PostFormBuilder builder = OkHttpUtils
                    .post()
                    .url(NetUtils.BASE_URL + NetUtils.COMMENT_NWES)
                    .addParams("Datas", datas);
            SPUtils.newIntance(mContext);
            builder.addParams("Token",
                    SPUtils.getToken()
            )
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onBefore(Request request, int id) {
                            super.onBefore(request, id);
                            // The loading dialog shown here is dismissed in onError and in the
                            // finally block of onResponse, so every outcome closes it.
                            LoadingUtils.newInstance(mContext);
                            LoadingUtils.setLoadingText("正在加载,请稍候...");
                            LoadingUtils.show(false);
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            LoadingUtils.dismiss();
                            ToastUtils.showBusyToast(mContext);
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            LogUtils.showLog("mrrlb", "评论新闻JSON>>>"+response);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // optBoolean yields false when Success is missing or not a
                                // boolean, so such a reply is treated as a failure.
                                boolean success = jsonObject.optBoolean("Success");
                                if (success) {
                                    // The input is cleared only on success, which keeps the typed
                                    // text after a failure. The list is then re-requested so the
                                    // new comment and the updated count appear.
                                    mEtCommentContent.setText("");
                                    //重新获得评论列表数据,并更新UI
                                    requestNewsComment(newsId);
                                } else {
                                    ToastUtils.showBusyToast(mContext);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } finally {
                                LoadingUtils.dismiss();
                            }
                        }
                    });
        }
    }

    /**
     * 功能：获取资讯详情
     */
    private void requestNewsDetail(int newsId) {
        // Same encoding as the comment submit, but the only field sent is the article id.
        String deviceParams = AppContext.firstGetData(mContext);
        StringBuilder sb = new StringBuilder(deviceParams);
        sb.append("ZICBDYCID=").append(newsId);//文章编号
        String datas = DESUtil.encode("YOUR_KEY", sb.toString());
        LogUtils.showLog("BZL", "LoginActivity加密" + datas);
        datas = datas.replaceAll("\r|\n", "");
        LogUtils.showLog("BZL", "LoginActivitydatas>>>>>" + datas);
        PostFormBuilder builder = OkHttpUtils
                .post()
                .url(NetUtils.BASE_URL + NetUtils.NWES_DETAIL)
                .addParams("Datas", datas);
        SPUtils.newIntance(mContext);
        builder.addParams("Token",
                SPUtils.getToken()
        )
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
                        ToastUtils.showBusyToast(mContext);
                        LoadingUtils.dismiss();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.showLog("mrrlb", "联网获取到的新闻详情>>>"+response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            boolean success = jsonObject.optBoolean("Success");
                            if (success) {
                                // Missing string keys become empty strings through optString, and
                                // a missing ID becomes 0. EvaluateCount is stored, but the count
                                // shown on screen comes from the comment list.
                                JSONObject jsonData = jsonObject.optJSONObject("JsonData");
                                newsDetailBean = new NewsDetailBean();
                                newsDetailBean.address = jsonData.optString("Address");
                                newsDetailBean.author = jsonData.optString("Author");
                                newsDetailBean.content = jsonData.optString("Content");
                                newsDetailBean.commentCount = jsonData.optString("EvaluateCount");
                                newsDetailBean.exactDate = jsonData.optString("ExactDate");
                                newsDetailBean.hostUnit = jsonData.optString("HostUnit");
                                newsDetailBean.id = jsonData.optInt("ID");
                                newsDetailBean.newsTitle = jsonData.optString("NewsTitle");
                                newsDetailBean.shareUri = jsonData.optString("ShareUri");
                                newsDetailBean.memo = jsonData.optString("Memo");
                                // Once newsDetailBean is assigned the share click becomes active,
                                // and the content is handed to the web view.
                                updateNewsDetailUI(newsDetailBean);
                            } else {
                                ToastUtils.showBusyToast(mContext);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }finally {
                            LoadingUtils.dismiss();
                        }
                    }
                });
    }

    /**
     * 功能：获取咨询"评论列表"数据
     */
    private void requestNewsComment(final int newsId) {
        String deviceParams = AppContext.firstGetData(mContext);
        StringBuilder sb = new StringBuilder(deviceParams);
        // Asks for page 0 with 5 items per page, the newest slice that this screen shows.
        sb.append("ZICBDYCID=").append(newsId)//文章编号
                .append("ZICBDYCPageIndex=").append(0)//页数
                .append("ZICBDYCPageSize=").append(5);//每页条数
        String datas = DESUtil.encode("YOUR_KEY", sb.toString());
        LogUtils.showLog("BZL", "LoginActivity加密" + datas);
        datas = datas.replaceAll("\r|\n", "");
        LogUtils.showLog("BZL", "LoginActivitydatas>>>>>" + datas);
        PostFormBuilder builder = OkHttpUtils
                .post()
                .url(NetUtils.BASE_URL + NetUtils.NWES_COMMENT_LIST)
                .addParams("Datas", datas);
        SPUtils.newIntance(mContext);
        builder.addParams("Token",
                SPUtils.getToken()
        )
                .build()
                .execute(new StringCallback() {
                    // This request has no onBefore, so it shows no loading dialog, and a network
                    // failure leaves the list and labels as they were.
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.showLog("mrrlb", "获取到新闻评论列表数据>>>"+response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            boolean success = jsonObject.optBoolean("Success");
                            if (success) {
                                // The list is cleared before parsing so that a refresh, such as
                                // the one after posting, replaces the rows instead of appending to
                                // them.
                                commentBeanList.clear();
                                JSONArray jsonData = jsonObject.optJSONArray("JsonData");
                                for (int i = 0; i < jsonData.length(); i++) {
                                    CommentBean commentBean = new CommentBean();
                                    JSONObject commentjsonObject = jsonData.getJSONObject(i);
                                    commentBean.content = commentjsonObject.optString("Content");
                                    commentBean.createTime = commentjsonObject.optString("CreateTime");
                                    commentBean.customerName = commentjsonObject.optString("CustomerName");
                                    commentBean.id = commentjsonObject.optInt("ID");
                                    commentBean.pic = commentjsonObject.optString("Pic");
                                    // Every item carries total, but setCommentAdapter reads it
                                    // only from the first item.
                                    commentBean.total = commentjsonObject.optInt("total");
                                    commentBeanList.add(commentBean);
                                }
                                //更新UI
                                setCommentAdapter();

                            } else {
                                ToastUtils.showBusyToast(mContext);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 功能：设置评论适配器
     */
    private void setCommentAdapter() {
        // Both labels follow the list. An empty list shows the none texts; if the first comment
        // has total 23, the count reads "23条" and the footer offers more comments.
        if (commentBeanList.size() == 0) {
            mTvCommentCount.setText("暂无");
            mTvCommentMore.setText("暂无评论");
        } else {
            mTvCommentCount.setText(commentBeanList.get(0).total + "条");
            mTvCommentMore.setText("查看更多评论");
        }
        // The adapter is built once around commentBeanList, and setting it again on each refresh
        // makes the list redraw its rows.
        if (myAdapter == null) {
            myAdapter = new MyAdapter(commentBeanList);
        }
        mListView.setAdapter(myAdapter);
    }

    /**
     * 功能：更新UI
     * @param newsDetailBean
     */
    private void updateNewsDetailUI(NewsDetailBean newsDetailBean) {
        // The content field holds a URL, not markup, and the page loads with JavaScript enabled.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.loadUrl(newsDetailBean.content);

    }

    /**
     * Builds one comment row per entry in the datas list that it receives from DefaultBaseAdapter.
     */
    private class MyAdapter extends DefaultBaseAdapter<CommentBean>{

        public MyAdapter(List<CommentBean> datas) {
            super(datas);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            View view;
            CommentViewHolder holder;
            // A new row is inflated and given a holder only when no recycled view is offered.
            // Recycled rows reuse the holder stored in their tag, so the view lookups happen once
            // per inflated row.
            if (convertView == null) {
                view = View.inflate(mContext, R.layout.view_listview_item_cursor_detail, null);
                holder = new CommentViewHolder(view);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (CommentViewHolder) view.getTag();
            }
            CommentBean commentBean = datas.get(position);
            // An empty picture URL shows the default icon straight away. Otherwise Picasso falls
            // back to the same icon while loading and on error.
            if (TextUtils.isEmpty(commentBean.pic)) {
                holder.imgHeadIcon.setImageResource(R.mipmap.default_head_icon);
            } else {
                Picasso.with(mContext).load(commentBean.pic)
                        .placeholder(R.mipmap.default_head_icon)
                        .error(R.mipmap.default_head_icon)
                        .into(holder.imgHeadIcon);
            }

            // Commenters without a name are shown as anonymous.
            if (TextUtils.isEmpty(commentBean.customerName)) {
                holder.tvName.setText("匿名");
            } else {
                holder.tvName.setText(commentBean.customerName);
            }
            holder.tvComment.setText(commentBean.content);
            holder.tvTime.setText(commentBean.createTime);

            return view;
        }


    }

    /**
     * Holds the four child views of a comment row, looked up once when the row view is first
     * inflated.
     */
    private class CommentViewHolder {

        public CircleImageView imgHeadIcon;
        public TextView tvName;
        public TextView tvTime;
        public TextView tvComment;
        private View view;

        public CommentViewHolder(View view) {
            this.view = view;
            findView();
        }

        private void findView() {
            imgHeadIcon = (CircleImageView) view.findViewById(R.id.img_head_icon);
            tvName = (TextView) view.findViewById(R.id.tv_name);
            tvTime = (TextView) view.findViewById(R.id.tv_time);
            tvComment = (TextView) view.findViewById(R.id.tv_comment);
        }
    }
}
