/*
 * Shows the posts of one other user, fetched a page at a time from the server, and lets the viewer
 * like, comment on or delete posts and open their details. initData takes the user's id, avatar
 * and name from the launching Intent and calls requestCirlceList. That method posts an encrypted
 * form and parses the JSON reply into BoxingCircleBean objects, then hands control to the Handler
 * through FlagUtils message codes, and the Handler binds or refreshes MyAdapter.
 * boxingCircleBeenList is the one list shared by the adapter, the click handlers and the comment
 * and delete callbacks, and pageIndex moves forward or back with each page request. To comment,
 * the user first taps a row's comment area, which records which post to reply to and opens the
 * reply bar; the send button then posts the comment and appends it to that post locally.
 */
package dranora.cn.taiji.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dranora.myutils.AppContext;
import cn.dranora.myutils.SPUtils;

import com.jaeger.ninegridimageview.NineGridImageView;
import com.jaeger.ninegridimageview.NineGridImageViewAdapter;
import com.mingle.widget.ShapeLoadingDialog;
import com.squareup.picasso.Picasso;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import dranora.cn.taiji.R;
import dranora.cn.taiji.adapter.CommentAdapter;
import dranora.cn.taiji.adapter.DefaultBaseAdapter;
import dranora.cn.taiji.bean.BoxingCircleBean;
import dranora.cn.taiji.bean.CommentBean;
import dranora.cn.taiji.utils.CommentUtils;
import dranora.cn.taiji.utils.DESUtil;
import dranora.cn.taiji.utils.FlagUtils;
import dranora.cn.taiji.utils.LoadingUtils;
import dranora.cn.taiji.utils.LogUtils;
import dranora.cn.taiji.utils.NetUtils;
import dranora.cn.taiji.utils.ToastUtils;
import dranora.cn.taiji.view.CircleImageView;
import dranora.cn.taiji.view.ExpandTextView;
import dranora.cn.taiji.view.KeyboardChangeListener;
import dranora.cn.taiji.view.StationaryListView;
import dranora.cn.taiji.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 他人朋友圈
 *
 */
public class OtherPersonCircleActivity extends BaseActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener, View.OnTouchListener, KeyboardChangeListener.KeyBoardListener {
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private XListView mListView;
    private TextView mTvTitle;
    private TextView mTvName;
    private RelativeLayout mRlNoMsg;
    private TextView mTvRight;
    private RelativeLayout mRlRight;
    private CircleImageView mImgMyHeadIcon;
    /**
     * Null until the Handler first receives SET_ADAPTER or REFRESH_DATAS_COMPLETE, and it is
     * created there lazily; the comment and delete callbacks call notifyDataSetChanged on it
     * without a null check.
     */
    private MyAdapter myAdapter;
    /**
     * Zero-based page number sent with every list request. The first load and a refresh reset it
     * to 0, load more raises it before the request, and LOADING_MORE_COMPLETE_FALSE lowers it
     * again.
     */
    private int pageIndex = 0;
    /**
     * Number of posts requested per page; it goes into the request body as ZICBDYCPageSize.
     */
    private final int pageSize = 10;
    private ShapeLoadingDialog shapeLoadingDialog;
    /**
     * Backing list for the adapter. The first load and a refresh replace it with a new list, and
     * load more appends to it; the Handler passes the same reference to the adapter through
     * setDatas, so positions in the adapter are indexes into this list.
     */
    private List<BoxingCircleBean> boxingCircleBeenList = new ArrayList<BoxingCircleBean>();

    /**
     * Reply bar that holds the comment box and send button; its visibility decides whether a touch
     * or a closing keyboard should hide it.
     */
    private LinearLayout mLlReply;
    private EditText mEtComment;
    private Button mBtnSend;
    private KeyboardChangeListener keyboardChangeListener;

    /**
     * Index into boxingCircleBeenList of the post whose comment area was tapped last.
     * requestComment's success path reads it to attach the new comment to the right post.
     */
    private int replayPosition;
    /**
     * Server id of the same post, sent as ZICBDYCID when the comment is submitted.
     */
    private int boxingCircleId;
    private String pic;
    /**
     * Customer id from the launching Intent. It filters the list request and is forwarded to the
     * teacher detail screen when the avatar is tapped.
     */
    private String id;


    /**
     * All screens of this kind share the activity_my_circle layout; only the data and header
     * differ.
     */
    @Override
    public int getLayoutID() {
        return R.layout.activity_my_circle;
    }

    /**
     * initXListView must run before initData and initListener, because mTvName and mImgMyHeadIcon
     * live in the list header that it inflates.
     */
    @Override
    public void initView() {
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvRight = (TextView) findViewById(R.id.tv_right);
        mRlRight = (RelativeLayout) findViewById(R.id.rl_right);
        mListView = (XListView) findViewById(R.id.listview);
        mRlNoMsg = (RelativeLayout) findViewById(R.id.rl_no_data);
        initXListView();
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        initSwipeRefreshLayou();

        mLlReply = (LinearLayout) findViewById(R.id.ll_reply);
        mEtComment = (EditText) findViewById(R.id.et_content);
        mBtnSend = (Button) findViewById(R.id.btn_send);

    }

    /**
     * 初始化xlistview
     */
    private void initXListView() {
        // Zero divider height, a transparent cache colour hint and a no-colour selector remove the
        // list's default separators and press highlight. Both pull-to-refresh and load-more are
        // switched on so that onRefresh and onLoadMore get called.
        mListView.setDividerHeight(0);
        mListView.setCacheColorHint(Color.parseColor("#00000000"));
        mListView.setSelector(R.color.bg_no_color);
        mListView.setPullRefreshEnable(true);
        mListView.setPullLoadEnable(true);

        // The header is added before any adapter is set. The header views count toward list
        // positions, which is why onItemClick subtracts getHeaderViewsCount.
        View headView = View.inflate(mContext, R.layout.view_head_circle, null);
        mListView.addHeaderView(headView);
        mTvName = (TextView) headView.findViewById(R.id.tv_my_name);
        mImgMyHeadIcon = (CircleImageView) headView.findViewById(R.id.img_head_icon_my);
    }

    /**
     * 初始化SwipeRefreshLayout
     */
    private void initSwipeRefreshLayou() {
        // The four colours cycle in the swipe spinner while a refresh is running.
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
    }

    /**
     * Reads the user's id, avatar URL and name from the Intent extras, fills the header and title,
     * and starts the first page load.
     */
    @Override
    public void initData() {

        Intent intent = getIntent();
        id = intent.getStringExtra("id");
        pic = intent.getStringExtra("pic");
        String name = intent.getStringExtra("name");

        mTvName.setText(name);
        mTvTitle.setText(name + "的圈子");
        // The avatar is loaded only when a URL was passed. When the image fails to load, Picasso
        // shows the default head icon instead.
        if (!TextUtils.isEmpty(pic)) {
            Picasso.with(mContext).load(pic).error(R.mipmap.default_head_icon).into(mImgMyHeadIcon);
        }

        // The "first" flag is the only one that shows the loading dialog and the only one that
        // sends SET_ADAPTER.
        pageIndex = 0;
        requestCirlceList("first");
    }

    /**
     * Only the right-hand text is hidden here; initListener still attaches the click listener to
     * the rl_right container.
     */
    @Override
    public void initTitle() {
        mTvRight.setVisibility(View.INVISIBLE);
    }

    /**
     * The activity itself is the listener for list events, swipe refresh, list touches and clicks
     * on the send button, the right area and the header avatar.
     */
    @Override
    public void initListener() {
        mRlRight.setOnClickListener(this);
        mListView.setXListViewListener(this);
        mListView.setOnItemClickListener(this);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mListView.setOnTouchListener(this);
        // KeyboardChangeListener reports keyboard show and hide to onKeyboardChange, which closes
        // the reply bar when the keyboard goes away.
        keyboardChangeListener = new KeyboardChangeListener(this);
        keyboardChangeListener.setKeyBoardListener(this);
        mBtnSend.setOnClickListener(this);
        mImgMyHeadIcon.setOnClickListener(this);
    }

    /**
     * Dispatches clicks by view id to the three actions this screen handles.
     */
    @Override
    public void dealOhterClick(View view) {
        switch (view.getId()) {
            case R.id.rl_right:
                Intent intentToSend = new Intent(mContext, SendBoxingCircleActivity.class);
                startActivity(intentToSend);
                break;
            // Submits the comment for the post chosen by the last comment-area tap, identified by
            // boxingCircleId and replayPosition.
            case R.id.btn_send:
                //提交评论
                requestComment();
                break;
            case R.id.img_head_icon_my:
                Intent intentToBoxingTeacherDetail = new Intent(mContext, BoxingTeacherDetailActivity.class);
                intentToBoxingTeacherDetail.putExtra("id", id);
                // isBoxingTeacher is worked out from the first loaded post. With no posts it is
                // true. If the first post has isSuccessor 1 it is false. Otherwise it is true,
                // whether or not isBoxer is 1; for example, isSuccessor 0 with isBoxer 0 still
                // gives true.
                if (boxingCircleBeenList.isEmpty()) {
                    intentToBoxingTeacherDetail.putExtra("isBoxingTeacher", true);
                } else {
                    BoxingCircleBean boxingCircleBean = boxingCircleBeenList.get(0);
                    if (boxingCircleBean.isSuccessor == 1) {
                        intentToBoxingTeacherDetail.putExtra("isBoxingTeacher", false);
                    } else if (boxingCircleBean.isBoxer == 1) {
                        intentToBoxingTeacherDetail.putExtra("isBoxingTeacher", true);
                    } else {
                        intentToBoxingTeacherDetail.putExtra("isBoxingTeacher", true);
                    }
                }

                startActivity(intentToBoxingTeacherDetail);
                break;
        }
    }

    /**
     * Serves both the swipe layout and the XListView pull header, since both listener interfaces
     * declare onRefresh. It reloads from page 0.
     */
    @Override
    public void onRefresh() {
        pageIndex = 0;
        requestCirlceList("refresh");
    }

    /**
     * The page number is raised before the request. Starting from 2, this asks for page 3, and a
     * failed response sets it back to 2 in the Handler.
     */
    @Override
    public void onLoadMore() {
        pageIndex = pageIndex + 1;
        requestCirlceList("loadingmore");
    }

    /**
     * The position includes the header views, so the header count is subtracted to get the list
     * index. Position 1 opens nothing. For example, with a header count of 2, position 3 opens the
     * post at index 1.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position != 1) {
            Intent intentToDetail = new Intent(mContext, BoxingCircleDetailActivity.class);
            intentToDetail.putExtra("boxingCircleId", boxingCircleBeenList.get(position - mListView.getHeaderViewsCount()).id);
            startActivity(intentToDetail);
        }
    }

    /**
     * 发送评论
     */
    private void requestComment() {
        // The text is trimmed first, so a comment made only of whitespace is rejected as empty.
        final String comment = mEtComment.getText().toString().trim();
        if (TextUtils.isEmpty(comment)) {
            ToastUtils.showToast(mContext, "评论内容不能为空");
        } else {
            // The request body is the device parameters followed by key=value pairs with no
            // separator between them; PostCategory 2 is sent with every comment.
            String deviceParams = AppContext.firstGetData(mContext);
            StringBuilder sb = new StringBuilder(deviceParams);
            sb.append("ZICBDYCContent=").append(comment)
                    .append("ZICBDYCID=").append(boxingCircleId)
                    .append("ZICBDYCPostCategory=").append(2);
            // The whole assembled string is DES-encoded under a fixed key and sent as the single
            // Datas form field.
            String datas = DESUtil.encode("YOUR_DES_KEY", sb.toString());
            LogUtils.showLog("BZL", "LoginActivity加密" + datas);
            // Removes every carriage return and line feed from the encoded text, so the field
            // value is a single line.
            datas = datas.replaceAll("\r|\n", "");
            LogUtils.showLog("BZL", "LoginActivitydatas>>>>>" + datas);
            // The Token from SPUtils is sent as a second form field next to Datas.
            PostFormBuilder builder = OkHttpUtils
                    .post()
                    .url(NetUtils.BASE_URL + NetUtils.ARTICLE_COMMENT)
                    .addParams("Datas", datas);
            SPUtils.newIntance(mContext);
            builder
                    .addParams("Token", SPUtils.getToken())
                    .build()
                    .execute(new StringCallback() {

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            ToastUtils.showToast(mContext, "评论失败,请稍后再试");
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                boolean success = jsonObject.optBoolean("Success");
                                // On success the post is updated in place rather than reloaded. A
                                // CommentBean carrying only content and author name is appended to
                                // replyList and replyCount goes up by one. The row's comment list
                                // is built over that same replyList, so the new comment shows once
                                // the adapter refreshes.
                                if (success) {
                                    mEtComment.setText("");
                                    // replayPosition was set in getView from the adapter position;
                                    // it indexes boxingCircleBeenList because the adapter shares
                                    // that list.
                                    BoxingCircleBean boxingCircleBean = boxingCircleBeenList.get(replayPosition);
                                    CommentBean commentBean = new CommentBean();
                                    commentBean.content = comment;
                                    SPUtils.newIntance(mContext);
                                    // The author name shown is the stored user name, or the phone
                                    // number when no user name is stored.
                                    if (TextUtils.isEmpty(SPUtils.getUserName())) {
                                        SPUtils.newIntance(mContext);
                                        commentBean.customerName = SPUtils.getPhone();
                                    } else {
                                        SPUtils.newIntance(mContext);
                                        commentBean.customerName = SPUtils.getUserName();
                                    }
                                    boxingCircleBean.replyList.add(commentBean);
                                    boxingCircleBean.replyCount += 1;
                                    myAdapter.notifyDataSetChanged();
                                    ToastUtils.showToast(mContext, "评论成功");
                                    // Closes the reply bar and hides the keyboard once the comment
                                    // has been added.
                                    updateReplyEditTextVisible(View.GONE);
                                } else {
                                    // A reply with Success false shows the busy toast. A reply
                                    // that is not valid JSON is only printed to the stack trace
                                    // and leaves the text box as it was.
                                    ToastUtils.showBusyToast(mContext);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }

    /**
     * The flag must be "first", "refresh" or "loadingmore". It decides whether the loading dialog
     * is shown, how the parsed page is merged into boxingCircleBeenList, and which message the
     * Handler receives.
     */
    private void requestCirlceList(final String flag) {

            String deviceParams = AppContext.firstGetData(mContext);
            StringBuilder sb = new StringBuilder(deviceParams);
            // For page 0 the appended text reads
            // ZICBDYCPostCategory=2ZICBDYCIsReply=0ZICBDYCPageIndex=0ZICBDYCPageSize=10ZICBDYCCustomerID=
            // followed by the customer id.
            sb.append("ZICBDYCPostCategory=").append(2)
                    .append("ZICBDYCIsReply=").append(0)
                    .append("ZICBDYCPageIndex=").append(pageIndex)
                    .append("ZICBDYCPageSize=").append(pageSize)
                    .append("ZICBDYCCustomerID=").append(id);
            String datas = DESUtil.encode("YOUR_DES_KEY", sb.toString());
            LogUtils.showLog("BZL", "LoginActivity加密" + datas);
            datas = datas.replaceAll("\r|\n", "");
            LogUtils.showLog("BZL", "LoginActivitydatas>>>>>" + datas);
            PostFormBuilder builder = OkHttpUtils
                    .post()
                    .url(NetUtils.BASE_URL + NetUtils.ARTICLE_OR_CARD_LIST)
                    .addParams("Datas", datas);
            SPUtils.newIntance(mContext);
            builder
                    .addParams("Token", SPUtils.getToken())
                    .build()
                    .execute(new StringCallback() {
                        // Shows the loading dialog only for the first load. The dialog is created
                        // once, reused afterwards, and cannot be dismissed by touching outside it.
                        @Override
                        public void onBefore(Request request, int id) {
                            super.onBefore(request, id);
                            if(flag.equals("first")){
                                if (shapeLoadingDialog == null) {
                                    shapeLoadingDialog = new ShapeLoadingDialog(mContext);
                                }
                                shapeLoadingDialog.setLoadingText("正在加载,请稍后...");
                                shapeLoadingDialog.setCanceledOnTouchOutside(false);
                                shapeLoadingDialog.show();
                            }

                        }
                        // On network failure, a refresh or load more gets its failure message so
                        // the list and the swipe indicator stop; a first load sends no message.
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            if (flag.equals("refresh")) {
                                handler.sendEmptyMessage(FlagUtils.REFRESH_DATAS_COMPLETE_FALSE);
                            } else if (flag.equals("loadingmore")) {
                                handler.sendEmptyMessage(FlagUtils.LOADING_MORE_COMPLETE_FALSE);
                            }
                            shapeLoadingDialog.dismiss();
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            // Each post in JsonData becomes one BoxingCircleBean. The opt getters
                            // return 0 or an empty string for missing keys, so a missing field
                            // does not abort the parse.
                            LogUtils.showLog("mrrlb", "联网获取到的附近圈子的数据>>>" + response);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                boolean success = jsonObject.optBoolean("Success");
                                if (success) {
                                    // Posts are collected in a temporary list first, so that
                                    // boxingCircleBeenList is replaced or extended in one step
                                    // once the whole page has parsed.
                                    List<BoxingCircleBean> tempBoxingCircleBeanList = new ArrayList<BoxingCircleBean>();
                                    JSONArray jsonData = jsonObject.optJSONArray("JsonData");
                                    for (int i = 0; i < jsonData.length(); i++) {
                                        JSONObject circleJsonObject = jsonData.optJSONObject(i);
                                        BoxingCircleBean boxingCircleBean = new BoxingCircleBean();
                                        boxingCircleBean.content = circleJsonObject.optString("Content");
                                        boxingCircleBean.createTime = circleJsonObject.optString("CreateTime");
                                        boxingCircleBean.customerID = circleJsonObject.optString("CustomerID");
                                        boxingCircleBean.customerName = circleJsonObject.optString("CustomerName");
                                        boxingCircleBean.distance = circleJsonObject.optString("Distance");
                                        boxingCircleBean.id = circleJsonObject.optInt("ID");
                                        boxingCircleBean.isLikes = circleJsonObject.optInt("IsLikes");
                                        boxingCircleBean.isMy = circleJsonObject.optInt("IsMy");
                                        boxingCircleBean.likesCount = circleJsonObject.optInt("LikesCount");
                                        boxingCircleBean.pic = circleJsonObject.optString("Pic");
                                        boxingCircleBean.pic1 = circleJsonObject.optString("Pic1");
                                        boxingCircleBean.postCategory = circleJsonObject.optInt("PostCategory");
                                        boxingCircleBean.replyCount = circleJsonObject.optInt("ReplyCount");
                                        boxingCircleBean.title = circleJsonObject.optString("Title");
                                        boxingCircleBean.isBoxer = circleJsonObject.optInt("IsBoxer");
                                        boxingCircleBean.isSuccessor = circleJsonObject.optInt("IsSuccessor");

                                        // 图片列表
                                        JSONArray picJsonArray = circleJsonObject.optJSONArray("PicList");
                                        // Picture URLs are copied in order into picList, which
                                        // feeds the nine-grid image view.
                                        for (int j = 0; j < picJsonArray.length(); j++) {
                                            String picUrl = picJsonArray.optString(j);
                                            boxingCircleBean.picList.add(picUrl);
                                        }
                                        //评论列表
                                        JSONArray replyJsonArray = circleJsonObject.optJSONArray("Replylist");
                                        // Each reply object becomes a CommentBean in replyList,
                                        // keeping the order the server sent.
                                        for (int j = 0; j < replyJsonArray.length(); j++) {
                                            JSONObject replyJsonObject = replyJsonArray.optJSONObject(j);
                                            CommentBean commentBean = new CommentBean();
                                            commentBean.content = replyJsonObject.optString("Content");
                                            commentBean.createTime = replyJsonObject.optString("CreateTime");
                                            commentBean.customerID = replyJsonObject.optString("CustomerID");
                                            commentBean.customerName = replyJsonObject.optString("CustomerName");
                                            commentBean.isMy = replyJsonObject.optInt("IsMy");
                                            commentBean.pic = replyJsonObject.optString("Pic");
                                            commentBean.replyId = replyJsonObject.optInt("ReplyID");
                                            boxingCircleBean.replyList.add(commentBean);
                                        }
                                        tempBoxingCircleBeanList.add(boxingCircleBean);
                                    }
                                    LogUtils.showLog("mrrlb", "整理的附近拳圈数据>>>" + tempBoxingCircleBeanList.toString());
                                    // First load: an empty page shows the empty view, and
                                    // otherwise the page becomes the whole list and SET_ADAPTER
                                    // binds it.
                                    if (flag.equals("first")) {
                                        if (tempBoxingCircleBeanList.size() == 0) {
                                            handler.sendEmptyMessage(FlagUtils.NO_DATAS);
                                        } else {
                                            boxingCircleBeenList = tempBoxingCircleBeanList;
                                            handler.sendEmptyMessage(FlagUtils.SET_ADAPTER);

                                        }
                                    } else if (flag.equals("loadingmore")) {
                                        // An empty load-more page stops the footer directly,
                                        // without a Handler message, so pageIndex keeps its raised
                                        // value.
                                        if (tempBoxingCircleBeanList.size() == 0) {
                                            ToastUtils.showToast(mContext, "没有更多数据了");
                                            mListView.stopLoadMore();
                                        } else {
                                            // A non-empty page is appended after the posts already
                                            // shown, keeping server order across pages.
                                            boxingCircleBeenList.addAll(tempBoxingCircleBeanList);
                                            handler.sendEmptyMessage(FlagUtils.LOADING_MORE_COMPLETE);
                                        }
                                    } else if (flag.equals("refresh")) {
                                        // A refresh replaces the list even when the page is empty;
                                        // the Handler then switches to the empty view.
                                        boxingCircleBeenList = tempBoxingCircleBeanList;
                                        handler.sendEmptyMessage(FlagUtils.REFRESH_DATAS_COMPLETE);
                                    }
                                } else {

                                    // Success false: a first load shows the empty view, and
                                    // refresh or load more get their failure messages.
                                    if (flag.equals("first")) {
                                        handler.sendEmptyMessage(FlagUtils.NO_DATAS);
                                        LoadingUtils.dismiss();
                                    } else if (flag.equals("refresh")) {
                                        handler.sendEmptyMessage(FlagUtils.REFRESH_DATAS_COMPLETE_FALSE);
                                    } else if (flag.equals("loadingmore")) {
                                        handler.sendEmptyMessage(FlagUtils.LOADING_MORE_COMPLETE_FALSE);
                                    }
                                }
                            } catch (JSONException e) {
                                // A parse failure gets the same treatment as a network error:
                                // refresh and load more get failure messages, and a first load
                                // gets no message.
                                e.printStackTrace();
                                if (flag.equals("refresh")) {
                                    handler.sendEmptyMessage(FlagUtils.REFRESH_DATAS_COMPLETE_FALSE);
                                } else if (flag.equals("loadingmore")) {
                                    handler.sendEmptyMessage(FlagUtils.LOADING_MORE_COMPLETE_FALSE);
                                }
                            } finally {
                                // The dialog is dismissed on every response path, whatever flag
                                // was used.
                                shapeLoadingDialog.dismiss();
                            }
                        }
                    });

    }

    /**
     * Every list and view-state change after a request goes through this Handler, keyed by
     * FlagUtils codes. It is created as a field while the activity is built, so it runs on the
     * main thread's looper.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // First successful load: shows the list, hides the empty view and attaches the
                // adapter bound to the new list.
                case FlagUtils.SET_ADAPTER://加载是的回调
                    mListView.setVisibility(View.VISIBLE);
                    mRlNoMsg.setVisibility(View.GONE);
                    if (myAdapter == null) {
                        myAdapter = new MyAdapter(boxingCircleBeenList);
                    }
                    myAdapter.setDatas(boxingCircleBeenList);
                    mListView.setAdapter(myAdapter);
                    break;
                // Refresh done: an empty list shows the empty view. Otherwise the new list is
                // rebound and the XListView header is stopped. The swipe spinner is stopped in
                // both cases.
                case FlagUtils.REFRESH_DATAS_COMPLETE://下拉刷新时的回调
                    if (myAdapter == null) {
                        myAdapter = new MyAdapter(boxingCircleBeenList);
                    }
                    if (boxingCircleBeenList.size() == 0) {
                        mListView.setVisibility(View.GONE);
                        mRlNoMsg.setVisibility(View.VISIBLE);
                    } else {
                        mRlNoMsg.setVisibility(View.GONE);
                        mListView.setVisibility(View.VISIBLE);
                        myAdapter.setDatas(boxingCircleBeenList);
                        mListView.setAdapter(myAdapter);
                        mListView.stopRefresh(true);
                    }
                    mSwipeRefreshLayout.setRefreshing(false);
                    break;
                // Refresh failed: stops both refresh indicators with a failure state and leaves
                // the current list as it was.
                case FlagUtils.REFRESH_DATAS_COMPLETE_FALSE://下拉刷新失败
                    mListView.stopRefresh(false);
                    mSwipeRefreshLayout.setRefreshing(false);
                    break;
                // Load more done: the adapter is given the list again, because a refresh may have
                // replaced the reference, and the appended rows are redrawn.
                case FlagUtils.LOADING_MORE_COMPLETE://加载更多成功
                    myAdapter.setDatas(boxingCircleBeenList);
                    myAdapter.notifyDataSetChanged();
                    mListView.stopLoadMore();
                    break;
                // Load more failed: pageIndex is stepped back so that the next load more asks for
                // the same page again; for example, 3 goes back to 2.
                case FlagUtils.LOADING_MORE_COMPLETE_FALSE://加载更多失败
                    pageIndex = pageIndex - 1;
                    mListView.stopRefresh(false);
                    mSwipeRefreshLayout.setRefreshing(false);
                    break;
                // No data: hides the list and shows the empty-data view.
                case FlagUtils.NO_DATAS:
                    mListView.setVisibility(View.GONE);
                    mRlNoMsg.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    /**
     * Builds one row per post, with avatar, name, time, expandable text, like and comment counts,
     * a picture grid, a comment list and a delete action for the user's own posts.
     */
    private class MyAdapter extends DefaultBaseAdapter<BoxingCircleBean> {

        public MyAdapter(List<BoxingCircleBean> datas) {
            super(datas);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            View view;
            final ViewHolder holder;
            // Recycled rows keep their ViewHolder in the view tag, so findViewById runs only when
            // a row is first inflated.
            if (convertView == null) {
                view = View.inflate(mContext, R.layout.view_item_listview_firend_circle, null);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            // position indexes the adapter's data, which is the same list as boxingCircleBeenList
            // after setDatas.
            final BoxingCircleBean boxingCircleBean = datas.get(position);
            // With an empty avatar URL the recycled ImageView keeps whatever image it already
            // shows.
            if (!TextUtils.isEmpty(boxingCircleBean.pic)) {
                Picasso.with(mContext).load(boxingCircleBean.pic).error(R.mipmap.default_head_icon).into(holder.imgHeadIcon);
            }
            holder.tvName.setText(boxingCircleBean.customerName);
            holder.tvTime.setText(boxingCircleBean.createTime);
            holder.tvContent.setComment(boxingCircleBean.content);
            holder.tvCommetnCount.setText(String.valueOf(boxingCircleBean.replyCount));
            holder.tvFavoriteCount.setText(String.valueOf(boxingCircleBean.likesCount));
            // isLikes 0 shows the plain heart; any other value shows the liked heart.
            if (boxingCircleBean.isLikes == 0) {
                holder.imgFavorite.setImageResource(R.mipmap.my_favorite_common);
            } else {
                holder.imgFavorite.setImageResource(R.mipmap.circle_favorite_like_bg);
            }
            // Listeners are set again on every bind, because a recycled holder would otherwise
            // still act on the post it showed before.
            holder.llFavorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestAddOrCancleFavorite(boxingCircleBean.id, holder, boxingCircleBean);
                }
            });
            // Records which post to reply to, then toggles the reply bar; tapping the same or
            // another post's comment area while the bar is open closes it.
            holder.llComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    replayPosition = position;
                    boxingCircleId = boxingCircleBean.id;
                    if (mLlReply.getVisibility() == View.VISIBLE) {
                        updateReplyEditTextVisible(View.GONE);
                    } else {
                        updateReplyEditTextVisible(View.VISIBLE);
                    }
                }
            });
            // A new grid adapter is attached on every bind, and the pictures come from the post's
            // picList.
            holder.nineGridImageView.setAdapter(new MyNineImageAdapter());
            holder.nineGridImageView.setImagesData(boxingCircleBean.picList);
            // With no replies the whole comment block is hidden. Otherwise a new CommentAdapter
            // wraps the post's own replyList.
            if (boxingCircleBean.replyList.size() == 0) {
                holder.llCommentContainer.setVisibility(View.GONE);
            } else {
                holder.llCommentContainer.setVisibility(View.VISIBLE);
                CommentAdapter commentAdapter = new CommentAdapter(mContext, boxingCircleBean.replyList);
                holder.listViewComment.setAdapter(commentAdapter);
            }

            //是否是自己发的拳圈
            if (boxingCircleBean.isMy == 1) {
                // The delete link appears only on posts with isMy 1. INVISIBLE keeps its space in
                // the layout on all other rows.
                holder.tvDelete.setVisibility(View.VISIBLE);
                holder.tvDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDeleteDialog(boxingCircleBean.id, boxingCircleBean);

                    }
                });
            } else {
                holder.tvDelete.setVisibility(View.INVISIBLE);
            }

            return view;
        }
    }

    /**
     * Loads grid pictures with Picasso, scaled to fit each cell and with the default image shown
     * while loading or on error, and opens the full-screen viewer when one is tapped.
     */
    private class MyNineImageAdapter extends NineGridImageViewAdapter<String> {
        @Override
        protected void onDisplayImage(Context context, ImageView imageView, String s) {
            Picasso.with(context).load(s).placeholder(R.mipmap.default_taiji).fit().error(R.mipmap.default_taiji).into(imageView);
        }

        @Override
        protected void onItemImageClick(Context context, int index, List<String> list) {
            super.onItemImageClick(context, index, list);

            // The viewer receives the tapped index and the whole URL list. The list is copied into
            // an ArrayList so that it can travel as a Serializable Intent extra.
            Intent intent = new Intent(mContext, PhotoShowActivity.class);
            intent.putExtra("index", index);
            ArrayList<String> data = new ArrayList<>();
            data.addAll(list);
            intent.putExtra("data", data);
            startActivity(intent);

        }
    }

    /**
     * Holds the child views of one row, so that rebinding a recycled row needs no view lookups.
     */
    private class ViewHolder {
        private View view;
        private ImageView imgHeadIcon;
        private TextView tvName;
        private TextView tvTime;
        private ExpandTextView tvContent;
        private TextView tvCommetnCount;
        private ImageView imgFavorite;
        private TextView tvFavoriteCount;
        private LinearLayout llFavorite;
        private LinearLayout llComment;
        private NineGridImageView<String> nineGridImageView;
        private StationaryListView listViewComment;
        private TextView tvDelete;
        private LinearLayout llCommentContainer;


        public ViewHolder(View view) {
            this.view = view;
            findView(view);
        }

        private void findView(View view) {
            imgHeadIcon = (ImageView) view.findViewById(R.id.img_head_icon);
            tvName = (TextView) view.findViewById(R.id.tv_name);
            tvTime = (TextView) view.findViewById(R.id.tv_time);
            tvContent = (ExpandTextView) view.findViewById(R.id.tv_content);
            tvCommetnCount = (TextView) view.findViewById(R.id.tv_comment_count);
            imgFavorite = (ImageView) view.findViewById(R.id.img_favorite);
            tvFavoriteCount = (TextView) view.findViewById(R.id.tv_favorite_count);
            llFavorite = (LinearLayout) view.findViewById(R.id.ll_favorite);
            llComment = (LinearLayout) view.findViewById(R.id.ll_comment);
            nineGridImageView = (NineGridImageView) view.findViewById(R.id.nine_grid_view);
            listViewComment = (StationaryListView) view.findViewById(R.id.listview_content);
            tvDelete = (TextView) view.findViewById(R.id.tv_delete);
            llCommentContainer = (LinearLayout) view.findViewById(R.id.ll_comment_container);
        }
    }

    /**
     * 删除拳圈
     *
     * @param id
     * @param boxingCircleBean
     */
    private void deleteMyCircle(int id, final BoxingCircleBean boxingCircleBean) {
            // Asks the server to delete the post with this id. On success the post is removed
            // locally and the list is redrawn; on failure the server's Msg text is shown.
            String deviceParams = AppContext.firstGetData(mContext);
            StringBuilder sb = new StringBuilder(deviceParams);
            sb.append("ZICBDYCID=").append(id);
            String datas = DESUtil.encode("YOUR_DES_KEY", sb.toString());
            LogUtils.showLog("BZL", "LoginActivity加密" + datas);
            datas = datas.replaceAll("\r|\n", "");
            LogUtils.showLog("BZL", "LoginActivitydatas>>>>>" + datas);
            PostFormBuilder builder = OkHttpUtils
                    .post()
                    .url(NetUtils.BASE_URL + NetUtils.DEL_BOXING_CIRCLE_OR_ARTICLE)
                    .addParams("Datas", datas);
            SPUtils.newIntance(mContext);
            builder
                    .addParams("Token", SPUtils.getToken())
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            ToastUtils.showNetErrorToast(mContext);
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            LogUtils.showLog("mrrlb", "删除拳圈json>>>" + response);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                boolean success = jsonObject.optBoolean("Success");
                                if (success) {
                                    // remove uses the bean's equals. If the list no longer holds a
                                    // matching bean, the busy toast is shown instead of the
                                    // success toast.
                                    boolean isDelete = boxingCircleBeenList.remove(boxingCircleBean);
                                    if (isDelete) {
                                        ToastUtils.showToast(mContext, "删除成功");
                                        myAdapter.notifyDataSetChanged();
                                    } else {
                                        ToastUtils.showBusyToast(mContext);
                                    }

                                } else {
                                    ToastUtils.showToast(mContext, jsonObject.optString("Msg"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Any touch on the list closes an open reply bar. Returning false lets the list still
        // scroll and handle clicks.
        if (mLlReply.getVisibility() == View.VISIBLE) {
            updateReplyEditTextVisible(View.GONE);
        }
        return false;
    }

    /**
     * 控制软键盘
     *
     * @param visibility
     */
    private void updateReplyEditTextVisible(int visibility) {
        // VISIBLE gives the comment box focus and opens the keyboard, and GONE hides the keyboard.
        // Any other value only changes the bar's visibility.
        mLlReply.setVisibility(visibility);
        if (View.VISIBLE == visibility) {
            mEtComment.requestFocus();
            CommentUtils.showSoftInput(mEtComment.getContext(), mEtComment);
        } else if (View.GONE == visibility) {
            CommentUtils.hideSoftInput(mEtComment.getContext(), mEtComment);
        }
    }

    /**
     * When the keyboard closes by other means, such as the back key, the reply bar is hidden too,
     * so it is not left showing without a keyboard.
     */
    @Override
    public void onKeyboardChange(boolean isShow, int keyboardHeight) {
        if (!isShow) {
            if (mLlReply.getVisibility() == View.VISIBLE) {
                updateReplyEditTextVisible(View.GONE);
            }
        }
    }

    /**
     * Asks for confirmation first; only the positive button calls deleteMyCircle, and either
     * button closes the dialog.
     */
    private void showDeleteDialog(final int boxingCircleId, final BoxingCircleBean boxingCircleBean) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("提示");
        builder.setMessage("确定删除吗?");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteMyCircle(boxingCircleId, boxingCircleBean);
                dialog.dismiss();
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.show();
    }

    /**
     * The same endpoint is used both to like and to unlike, and the body carries only the post id.
     * Local state is flipped only after the server reports success.
     */
    private void requestAddOrCancleFavorite(int id, final ViewHolder holder, final BoxingCircleBean boxingCircleBean) {
            String deviceParams = AppContext.firstGetData(mContext);
            StringBuilder sb = new StringBuilder(deviceParams);
            sb.append("ZICBDYCID=").append(id);
            String datas = DESUtil.encode("YOUR_DES_KEY", sb.toString());
            LogUtils.showLog("BZL", "LoginActivity加密" + datas);
            datas = datas.replaceAll("\r|\n", "");
            LogUtils.showLog("BZL", "LoginActivitydatas>>>>>" + datas);
            PostFormBuilder builder = OkHttpUtils
                    .post()
                    .url(NetUtils.BASE_URL + NetUtils.BOXING_CIRCLE_ADD_FAVORITE)
                    .addParams("Datas", datas);
            SPUtils.newIntance(mContext);
            builder
                    .addParams("Token", SPUtils.getToken())
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            ToastUtils.showNetErrorToast(mContext);
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            LogUtils.showLog("mrrlb", "朋友圈点赞>>>" + response);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                boolean success = jsonObject.optBoolean("Success");
                                if (success) {
                                    // The new state is taken from the bean's current isLikes. For
                                    // example, isLikes 0 with likesCount 5 becomes isLikes 1 with
                                    // likesCount 6, and the reverse brings it back to 0 and 5. The
                                    // holder's icon and count are updated directly, without
                                    // rebinding the list.
                                    if (boxingCircleBean.isLikes == 0) {
                                        holder.imgFavorite.setImageResource(R.mipmap.circle_favorite_like_bg);
                                        boxingCircleBean.isLikes = 1;
                                        boxingCircleBean.likesCount++;
                                        holder.tvFavoriteCount.setText(String.valueOf(boxingCircleBean.likesCount));
                                    } else {
                                        holder.imgFavorite.setImageResource(R.mipmap.my_favorite_common);
                                        boxingCircleBean.isLikes = 0;
                                        boxingCircleBean.likesCount--;
                                        holder.tvFavoriteCount.setText(String.valueOf(boxingCircleBean.likesCount));
                                    }
                                } else {
                                    // Success false shows a like-failed toast and leaves the icon
                                    // and count as they were.
                                    ToastUtils.showToast(mContext, "点赞失败");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
    }

}
