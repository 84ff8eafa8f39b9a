/*
 * Shows the signed-in user's own circle posts in a paged list with pull-to-refresh and load-more,
 * under a header with their name and avatar, and lets them like, comment on, delete and open each
 * post. Every server call builds a string from device parameters plus prefixed key=value fields,
 * DES-encodes it, strips line breaks and posts it with the stored token. The list request's flag
 * ("first", "refresh" or "loadingmore") decides whether a parsed page replaces or extends
 * boxingCircleBeenList. Most results are handed to the handler as FlagUtils codes, and the handler
 * swaps adapter data and stops the indicators. Commenting is a two-step flow: a row's comment
 * button stores replayPosition and boxingCircleId and opens the reply bar, and the send button
 * then reads both in requestComment.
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

public class MyCircleActivity extends BaseActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener, View.OnTouchListener, KeyboardChangeListener.KeyBoardListener {

    private CircleImageView mImgMyHeadIcon;
    private TextView mTvName;
    private XListView mListView;
    private RelativeLayout mRlNoMsg;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Page number sent to the server, starting at 0. initData and onRefresh reset it, onLoadMore
     * raises it, and a failed load-more lowers it again.
     */
    private int pageIndex = 0;
    private final int pageSize = 10;
    /**
     * Posts behind the adapter. First load and refresh replace this list, load-more appends to it,
     * and the comment, like and delete callbacks edit it in place. After a replacement the handler
     * passes the new list to the adapter with setDatas.
     */
    private List<BoxingCircleBean> boxingCircleBeenList = new ArrayList<>();
    /**
     * Created on the first "first" load and reused after that; only that flag shows it.
     */
    private ShapeLoadingDialog shapeLoadingDialog;
    private RelativeLayout mRlRight;
    private LinearLayout mLlReply;
    private Button mBtnSend;
    private EditText mEtComment;
    private MyAdapter myAdapter;
    private KeyboardChangeListener keyboardChangeListener;
    /**
     * Adapter position of the row whose comment button was tapped last. A successful
     * requestComment appends the new comment to the post at this index.
     */
    private int replayPosition;
    private TextView mTvTitle;
    private TextView mTvRight;
    /**
     * Id of that same post, sent as the ID field of the comment request.
     */
    private int boxingCircleId;

    @Override
    public int getLayoutID() {
        return R.layout.activity_my_circle;
    }

    @Override
    public void initView() {
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvRight = (TextView) findViewById(R.id.tv_right);
        mRlRight = (RelativeLayout) findViewById(R.id.rl_right);
        mListView = (XListView) findViewById(R.id.listview);
        mRlNoMsg = (RelativeLayout) findViewById(R.id.rl_no_data);
        // mImgMyHeadIcon and mTvName come from the list header, so they stay null until this call
        // inflates it.
        initXListView();
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        initSwipeRefreshLayou();
        mLlReply = (LinearLayout) findViewById(R.id.ll_reply);
        mEtComment = (EditText) findViewById(R.id.et_content);
        mBtnSend = (Button) findViewById(R.id.btn_send);
    }

    /**
     * Sets up the list: no dividers, transparent cache hint, pull-to-refresh and load-more both
     * on, and a header view filled from the stored user name and avatar path.
     */
    private void initXListView() {
        mListView.setDividerHeight(0);
        mListView.setCacheColorHint(Color.parseColor("#00000000"));
        mListView.setSelector(R.color.bg_no_color);
        //下拉刷新和加载更多可用
        mListView.setPullRefreshEnable(true);
        mListView.setPullLoadEnable(true);
        //headview
        View headView = View.inflate(mContext, R.layout.view_head_circle, null);
        mListView.addHeaderView(headView);
        mTvName = (TextView) headView.findViewById(R.id.tv_my_name);
        mImgMyHeadIcon = (CircleImageView) headView.findViewById(R.id.img_head_icon_my);
        mTvName.setText(SPUtils.newIntance(mContext).getUserName());
        // Picasso loads an avatar only when a path is stored, and shows default_head_icon if that
        // load fails. With no path, the layout's own image stays.
        if (!TextUtils.isEmpty(SPUtils.newIntance(mContext).getHeadIconPath()))
            Picasso.with(mContext).load(SPUtils.newIntance(mContext).getHeadIconPath()).error(R.mipmap.default_head_icon).into(mImgMyHeadIcon);
    }

    private void initSwipeRefreshLayou() {
        // The four colours the swipe spinner cycles through while it refreshes.
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
    }

    @Override
    public void initTitle() {
        mTvTitle.setText("我的圈子");
        mTvRight.setText("发表");
    }

    @Override
    public void initData() {
        // Restarts at the first page. "first" is the only flag that shows the loading dialog and
        // the only one that shows the no-data panel on an empty first page.
        pageIndex = 0;
        requestMyCirlceList("first");
    }

    @Override
    public void initListener() {
        mRlRight.setOnClickListener(this);
        mListView.setXListViewListener(this);
        mListView.setOnItemClickListener(this);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mListView.setOnTouchListener(this);
        keyboardChangeListener = new KeyboardChangeListener(this);
        keyboardChangeListener.setKeyBoardListener(this);
        mBtnSend.setOnClickListener(this);
        mImgMyHeadIcon.setOnClickListener(this);
    }


    @Override
    public void onRefresh() {
        // Both SwipeRefreshLayout and XListView are registered with this listener, so either pull
        // lands here. The page goes back to 0 and the result replaces the whole list.
        pageIndex = 0;
        requestMyCirlceList("refresh");
    }

    @Override
    public void onLoadMore() {
        // The page number goes up before the request. If it fails, LOADING_MORE_COMPLETE_FALSE
        // lowers it, so a retry asks for the same page. Example: on page 0 a failed load-more of
        // page 1 returns pageIndex to 0. An empty page keeps the raised value.
        pageIndex++;
        requestMyCirlceList("loadingmore");
    }

    /**
     * 点击事件
     *
     * @param parent
     * @param view
     * @param position
     * @param id
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only position 1 is skipped. Every other position is turned into a list index by
        // subtracting the header count. Example: with two header views, position 3 opens item 1.
        if (position != 1)  // 1 是头部View的position
        {
            Intent intentToDetail = new Intent(mContext, BoxingCircleDetailActivity.class);
            // The detail screen receives the post id under the "boxingCircleId" key.
            intentToDetail.putExtra("boxingCircleId", boxingCircleBeenList.get(position - mListView.getHeaderViewsCount()).id);
            startActivity(intentToDetail);
        }
    }

    @Override
    public void dealOhterClick(View view) {
        // Handles the ids whose click listener was set to this in initListener: the publish
        // button, the reply send button and the header avatar.
        switch (view.getId()) {
            case R.id.rl_right://发表
                Intent intentToSend = new Intent(mContext, SendBoxingCircleActivity.class);
                startActivity(intentToSend);
                break;
            case R.id.btn_send:
                requestComment();
                break;
            case R.id.img_head_icon_my:
                Intent intentToPersonInfo = new Intent(mContext, BoxingTeacherDetailActivity.class);
                // Opens the teacher detail screen for the signed-in user's own stored customer id.
                intentToPersonInfo.putExtra("id", SPUtils.newIntance(mContext).getCustomerId());
                startActivity(intentToPersonInfo);
                break;
        }
    }

    //发表评论
    private void requestComment() {
        // The text is trimmed, so whitespace-only input counts as empty and is rejected with a
        // toast before any request is sent.
        final String comment = mEtComment.getText().toString().trim();
        if (TextUtils.isEmpty(comment)) {
            ToastUtils.showToast(mContext, "评论内容不能为空");
        } else {
            String deviceParams = AppContext.firstGetData(mContext);
            // The fields are appended to the device parameters with no separator between pairs.
            // Example: "hi" on post 7 gives
            // "...ZICBDYCContent=hiZICBDYCID=7ZICBDYCPostCategory=2".
            StringBuilder sb = new StringBuilder(deviceParams);
            sb.append("ZICBDYCContent=").append(comment)
                    .append("ZICBDYCID=").append(boxingCircleId).append("ZICBDYCPostCategory=").append(2);
            // The same DES key string is used by every request in this class.
            String datas = DESUtil.encode("DES_KEY_PLACEHOLDER", sb.toString());
            LogUtils.showLog("BZL", "LoginActivity加密" + datas);
            // Removes CR and LF from the encoded text so it goes as a single-line form value.
            datas = datas.replaceAll("\r|\n", "");
            LogUtils.showLog("BZL", "LoginActivitydatas>>>>>" + datas);
            PostFormBuilder builder = OkHttpUtils.post().url(NetUtils.BASE_URL + NetUtils.ARTICLE_COMMENT).addParams("Datas", datas);
            // The encoded payload travels as the Datas field and the session token as the Token
            // field.
            builder.addParams("Token", SPUtils.newIntance(mContext).getToken()).build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    ToastUtils.showToast(mContext, "评论失败,请稍后再试");
                }

                @Override
                public void onResponse(String response, int id) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        boolean isSuccess = jsonObject.optBoolean("Success");
                        // On success the list is not reloaded. A local CommentBean is built from
                        // the typed text and appended to the post at replayPosition, and its
                        // replyCount goes up. Only content and customerName are set on that bean.
                        if (isSuccess) {
                            mEtComment.setText("");
                            BoxingCircleBean boxingCircleBean = boxingCircleBeenList.get(replayPosition);
                            CommentBean commentBean = new CommentBean();
                            commentBean.content = comment;
                            // If no user name is stored, the new comment shows the stored phone
                            // number instead.
                            if (TextUtils.isEmpty(SPUtils.newIntance(mContext).getUserName())) {
                                commentBean.customerName = SPUtils.newIntance(mContext).getPhone();
                            } else {
                                commentBean.customerName = SPUtils.newIntance(mContext).getUserName();
                            }
                            boxingCircleBean.replyList.add(commentBean);
                            boxingCircleBean.replyCount++;
                            myAdapter.notifyDataSetChanged();
                            ToastUtils.showToast(mContext, "评论成功");
                            // Hides the reply bar and the soft keyboard after the local update.
                            updateReplyEditTextVisible(View.GONE);
                        } else {
                            // A false Success only shows the generic busy toast. A parse failure
                            // only logs.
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
     * Loads one page of the user's own posts: PostCategory 2, IsReply 0, the current pageIndex,
     * pageSize 10, OrderStr "My". Example: page 2 sends
     * "...ZICBDYCPageIndex=2ZICBDYCPageSize=10ZICBDYCOrderStr=My". The flag chooses the dialog,
     * merge and error handling.
     */
    private void requestMyCirlceList(final String flag) {
        String deviceParams = AppContext.firstGetData(mContext);
        StringBuilder sb = new StringBuilder(deviceParams);
        sb.append("ZICBDYCPostCategory=").append(2).append("ZICBDYCIsReply=").append(0)
                .append("ZICBDYCPageIndex=").append(pageIndex).append("ZICBDYCPageSize=").append(pageSize)
                .append("ZICBDYCOrderStr=").append("My");
        String datas = DESUtil.encode("DES_KEY_PLACEHOLDER", sb.toString());
        LogUtils.showLog("BZL", "LoginActivity加密" + datas);
        datas = datas.replaceAll("\r|\n", "");
        LogUtils.showLog("BZL", "LoginActivitydatas>>>>>" + datas);
        PostFormBuilder builder = OkHttpUtils.post().url(NetUtils.BASE_URL + NetUtils.ARTICLE_OR_CARD_LIST).addParams("Datas", datas);
        builder.addParams("Token", SPUtils.newIntance(mContext).getToken()).build().execute(new StringCallback() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                // Only the first load shows a modal dialog. Refresh and load-more already show
                // their own list indicators.
                if (flag.equals("first")) {
                    if (shapeLoadingDialog == null)
                        shapeLoadingDialog = new ShapeLoadingDialog(mContext);
                    shapeLoadingDialog.setLoadingText("正在加载,请稍后...");
                    shapeLoadingDialog.setCanceledOnTouchOutside(false);
                    shapeLoadingDialog.show();
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // On a network error, refresh and load-more stop their indicators through the
                // handler. A failed first load changes no views.
                if (flag.equals("refresh")) {
                    handler.sendEmptyMessage(FlagUtils.REFRESH_DATAS_COMPLETE_FALSE);
                } else if (flag.equals("loadingmore")) {
                    handler.sendEmptyMessage(FlagUtils.LOADING_MORE_COMPLETE_FALSE);
                }
                shapeLoadingDialog.dismiss();
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.showLog("mrrlb", "联网获取到的附近圈子的数据>>>" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean isSuccess = jsonObject.optBoolean("Success");
                    if (isSuccess) {
                        // The page is parsed into a temporary list, so the current data stays as
                        // it is until the flag decides how to merge.
                        List<BoxingCircleBean> tempBoxingCircleBeanList = new ArrayList<>();
                        JSONArray jsonData = jsonObject.optJSONArray("JsonData");
                        for (int i = 0; i < jsonData.length(); i++) {
                            JSONObject circleJsonObject = jsonData.optJSONObject(i);
                            BoxingCircleBean boxingCircleBean = new BoxingCircleBean();
                            // Missing scalar fields take the opt defaults: an empty string for
                            // text and 0 for numbers.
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
                            //图片集合
                            JSONArray picJsonArray = circleJsonObject.optJSONArray("PicList");
                            for (int j = 0; j < picJsonArray.length(); j++) {
                                boxingCircleBean.picList.add(picJsonArray.optString(j));
                            }
                            //回复集合
                            JSONArray replyJsonArray = circleJsonObject.optJSONArray("Replylist");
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
                        // First load: an empty page shows the no-data panel and keeps the old
                        // list. Otherwise the page becomes the list and SET_ADAPTER attaches it.
                        if (flag.equals("first")) {
                            if (tempBoxingCircleBeanList.size() == 0) {
                                handler.sendEmptyMessage(FlagUtils.NO_DATAS);
                            } else {
                                boxingCircleBeenList = tempBoxingCircleBeanList;
                                handler.sendEmptyMessage(FlagUtils.SET_ADAPTER);
                            }
                        } else if (flag.equals("loadingmore")) {
                            // An empty extra page is handled here, not in the handler. It toasts,
                            // stops the footer and leaves pageIndex raised.
                            if (tempBoxingCircleBeanList.size() == 0) {
                                ToastUtils.showToast(mContext, "没有更多数据了");
                                mListView.stopLoadMore();
                            } else {
                                boxingCircleBeenList.addAll(tempBoxingCircleBeanList);
                                handler.sendEmptyMessage(FlagUtils.LOADING_MORE_COMPLETE);
                            }
                        } else if (flag.equals("refresh")) {
                            // Refresh replaces the list even when the page is empty. The handler
                            // then shows the no-data panel for size 0.
                            boxingCircleBeenList = tempBoxingCircleBeanList;
                            handler.sendEmptyMessage(FlagUtils.REFRESH_DATAS_COMPLETE);

                        }

                    } else {
                        // A false Success shows the no-data panel on first load, and also
                        // dismisses LoadingUtils. Refresh and load-more only end their indicators.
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
                    e.printStackTrace();
                    // A parse failure ends the refresh or load-more indicator. For "first" it does
                    // nothing beyond closing the dialog.
                    if (flag.equals("refresh")) {
                        handler.sendEmptyMessage(FlagUtils.REFRESH_DATAS_COMPLETE_FALSE);
                    } else if (flag.equals("loadingmore")) {
                        handler.sendEmptyMessage(FlagUtils.LOADING_MORE_COMPLETE_FALSE);
                    }
                } finally {
                    // Runs after every parsed or unparsable response, so the dialog closes
                    // whatever path was taken.
                    shapeLoadingDialog.dismiss();
                }

            }
        });
    }

    /**
     * A Handler built with the no-argument constructor is tied to the Looper of the thread that
     * creates the activity. Each FlagUtils code below is one list-state transition.
     */
    private android.os.Handler handler = new android.os.Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Shows the list, hides the empty panel, creates the adapter once, gives it the
                // current list and attaches it.
                case FlagUtils.SET_ADAPTER:
                    mListView.setVisibility(View.VISIBLE);
                    mRlNoMsg.setVisibility(View.GONE);
                    if (myAdapter == null)
                        myAdapter = new MyAdapter(boxingCircleBeenList);
                    myAdapter.setDatas(boxingCircleBeenList);
                    mListView.setAdapter(myAdapter);
                    break;
                case FlagUtils.REFRESH_DATAS_COMPLETE://刷新成功
                    // The adapter can still be null here, because a first load that ended in
                    // NO_DATAS never creates one.
                    if (myAdapter == null)
                        myAdapter = new MyAdapter(boxingCircleBeenList);
                    // Both branches stop the XListView header with true, and the swipe spinner is
                    // stopped after them.
                    if (boxingCircleBeenList.size() == 0) {
                        mListView.setVisibility(View.GONE);
                        mRlNoMsg.setVisibility(View.VISIBLE);
                        mListView.stopRefresh(true);
                    } else {
                        mRlNoMsg.setVisibility(View.GONE);
                        mListView.setVisibility(View.VISIBLE);
                        myAdapter.setDatas(boxingCircleBeenList);
                        mListView.setAdapter(myAdapter);
                        mListView.stopRefresh(true);
                    }
                    mSwipeRefreshLayout.setRefreshing(false);
                    break;
                case FlagUtils.REFRESH_DATAS_COMPLETE_FALSE://刷新失败
                    // A failed refresh stops both indicators and leaves the shown data alone.
                    mListView.stopRefresh(false);
                    mSwipeRefreshLayout.setRefreshing(false);
                    break;
                case FlagUtils.LOADING_MORE_COMPLETE://加载更多成功
                    // The list was appended in place. setDatas hands over the same list and
                    // notifyDataSetChanged redraws the new rows before the footer stops.
                    myAdapter.setDatas(boxingCircleBeenList);
                    myAdapter.notifyDataSetChanged();
                    mListView.stopLoadMore();
                    break;
                case FlagUtils.LOADING_MORE_COMPLETE_FALSE://加载更多失败
                    mListView.stopRefresh(false);
                    // Undoes the increment from onLoadMore, so the next load-more asks for the
                    // same page again.
                    pageIndex--;
                    mSwipeRefreshLayout.setRefreshing(false);
                    break;
                case FlagUtils.NO_DATAS://没有相关数据
                    // Only swaps visibility. The adapter and its data are not touched.
                    mListView.setVisibility(View.GONE);
                    mRlNoMsg.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    /**
     * Binds one post per row. Positions here are adapter positions, so list header views are not
     * counted and datas.get(position) matches boxingCircleBeenList.
     */
    private class MyAdapter extends DefaultBaseAdapter<BoxingCircleBean> {

        public MyAdapter(List<BoxingCircleBean> datas) {
            super(datas);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            View view;
            final ViewHolder holder;
            // Rows are inflated once and recycled, and the ViewHolder travels in the view's tag.
            if (convertView == null) {
                view = View.inflate(mContext, R.layout.view_item_listview_firend_circle, null);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            final BoxingCircleBean boxingCircleBean = datas.get(position);
            if (!TextUtils.isEmpty(boxingCircleBean.pic))
                Picasso.with(mContext).load(boxingCircleBean.pic).error(R.mipmap.default_head_icon).into(holder.imgHeadIcon);
            else {
                // Cancelling the pending Picasso load on a recycled row stops an earlier row's
                // avatar from arriving after the default image is set.
                Picasso.with(mContext).cancelRequest(holder.imgHeadIcon);
                holder.imgHeadIcon.setImageResource(R.mipmap.default_head_icon);
            }
            holder.tvName.setText(boxingCircleBean.customerName);
            holder.tvTime.setText(boxingCircleBean.createTime);
            holder.tvContent.setComment(boxingCircleBean.content);
            holder.tvCommetnCount.setText(String.valueOf(boxingCircleBean.replyCount));
            holder.tvFavoriteCount.setText(String.valueOf(boxingCircleBean.likesCount));
            // Any isLikes value other than 0 counts as liked and shows the filled icon.
            if (boxingCircleBean.isLikes == 0)//暂未点赞
            {
                holder.imgFavorite.setImageResource(R.mipmap.my_favorite_common);
            } else {
                holder.imgFavorite.setImageResource(R.mipmap.circle_favorite_like_bg);
            }
            // The listeners are set again on every bind, so a recycled row always acts on the bean
            // it currently shows.
            final ViewHolder currentHolder = holder;
            holder.llFavorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestAddOrCancleFavorite(boxingCircleBean.id, currentHolder, boxingCircleBean);//点赞或取消点赞
                }
            });
            holder.llComment.setOnClickListener(new View.OnClickListener() {//评论
                @Override
                public void onClick(View v) {
                    // Records which post the reply is for. Tapping again while the bar is open
                    // closes it.
                    replayPosition = position;
                    boxingCircleId = boxingCircleBean.id;
                    if (mLlReply.getVisibility() == View.VISIBLE) {
                        updateReplyEditTextVisible(View.GONE);
                    } else {
                        updateReplyEditTextVisible(View.VISIBLE);
                    }
                }
            });
            // A fresh nine-grid adapter is set on each bind, and the images come from the post's
            // picList.
            holder.nineGridImageView.setAdapter(new MyNineImageAdapter());
            holder.nineGridImageView.setImagesData(boxingCircleBean.picList);
            // With no replies the comment block is hidden. Otherwise a CommentAdapter wraps
            // replyList itself, so a comment that requestComment appends shows after
            // notifyDataSetChanged.
            if (boxingCircleBean.replyList.size() == 0) {
                holder.llCommentContainer.setVisibility(View.GONE);
            } else {
                holder.llCommentContainer.setVisibility(View.VISIBLE);
                CommentAdapter commentAdapter = new CommentAdapter(mContext, boxingCircleBean.replyList);
                holder.listViewComment.setAdapter(commentAdapter);
            }
            // Only posts with isMy 1 get a delete action. INVISIBLE rather than GONE keeps the row
            // layout the same for other posts.
            if (boxingCircleBean.isMy == 1) {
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
     * Caches a row's child views so each inflated row looks them up once.
     */
    private class ViewHolder {
        private ImageView imgHeadIcon;
        private TextView tvName;
        private TextView tvTime;
        private ImageView imgFavorite;
        private ExpandTextView tvContent;
        private TextView tvFavoriteCount;
        private TextView tvCommetnCount;
        private LinearLayout llFavorite;
        private LinearLayout llComment;
        private NineGridImageView<String> nineGridImageView;
        private View view;
        private LinearLayout llCommentContainer;
        private StationaryListView listViewComment;
        private TextView tvDelete;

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
            // An unchecked cast, because findViewById cannot carry the generic type.
            nineGridImageView = (NineGridImageView<String>) view.findViewById(R.id.nine_grid_view);
            listViewComment = (StationaryListView) view.findViewById(R.id.listview_content);
            tvDelete = (TextView) view.findViewById(R.id.tv_delete);
            llCommentContainer = (LinearLayout) view.findViewById(R.id.ll_comment_container);
        }
    }

    /**
     * Shows each picture URL with Picasso, fitted to its grid cell, with default_taiji as both
     * placeholder and error image.
     */
    private class MyNineImageAdapter extends NineGridImageViewAdapter<String> {
        @Override
        protected void onDisplayImage(Context context, ImageView imageView, String s) {
            Picasso.with(context).load(s).placeholder(R.mipmap.default_taiji).fit().error(R.mipmap.default_taiji).into(imageView);
        }

        @Override
        protected void onItemImageClick(Context context, int index, List<String> list) {
            super.onItemImageClick(context, index, list);
            Intent intent = new Intent(mContext, PhotoShowActivity.class);
            intent.putExtra("index", index);
            // The URLs are copied into an ArrayList so they can go into the intent as a
            // Serializable extra next to the tapped index.
            ArrayList<String> data = new ArrayList<>();
            data.addAll(list);
            intent.putExtra("data", data);
            startActivity(intent);
        }
    }

    /**
     * 触摸列表时收起回复框
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Any touch on the list closes an open reply bar and its keyboard.
        if (mLlReply.getVisibility() == View.VISIBLE) {
            updateReplyEditTextVisible(View.GONE);
        }
        // Returns false so the list still scrolls and receives item clicks after the bar closes.
        return false;
    }

    /**
     * Updates the visibility of the Reply Component.
     *
     * @param visibility visibility to be set.
     */
    private void updateReplyEditTextVisible(int visibility) {
        // VISIBLE focuses the input and raises the keyboard, and GONE lowers it. INVISIBLE would
        // only change visibility.
        mLlReply.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            mEtComment.requestFocus();
            CommentUtils.showSoftInput(mEtComment.getContext(), mEtComment);
        } else if (View.GONE == visibility) {
            CommentUtils.hideSoftInput(mEtComment.getContext(), mEtComment);
        }
    }

    @Override
    public void onKeyboardChange(boolean isShow, int keyboardHeight) {
        // When the keyboard is dismissed on its own while the reply bar is open, the bar is closed
        // too so it does not stay on screen.
        if (!isShow && mLlReply.getVisibility() == View.VISIBLE) {
            updateReplyEditTextVisible(View.GONE);
        }
    }

    /**
     * A confirmation dialog. Only the positive button calls deleteMyCircle; the negative one just
     * closes the dialog.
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
     * 删除我的拳圈
     *
     * @param id
     */
    private void deleteMyCircle(int id, final BoxingCircleBean boxingCircleBean) {
        // The delete payload carries only the post ID after the device parameters.
        String deviceParams = AppContext.firstGetData(mContext);
        StringBuilder sb = new StringBuilder(deviceParams);
        sb.append("ZICBDYCID=").append(id);

        String datas = DESUtil.encode("DES_KEY_PLACEHOLDER", sb.toString());
        LogUtils.showLog("BZL", "LoginActivity加密" + datas);
        datas = datas.replaceAll("\r|\n", "");
        LogUtils.showLog("BZL", "LoginActivitydatas>>>>>" + datas);
        PostFormBuilder builder = OkHttpUtils.post().url(NetUtils.BASE_URL + NetUtils.DEL_BOXING_CIRCLE_OR_ARTICLE)
                .addParams("Datas", datas);
        builder.addParams("Token", SPUtils.newIntance(mContext).getToken()).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtils.showNetErrorToast(mContext);
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.showLog("mrrlb", "删除拳圈json>>>" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean isSuccess = jsonObject.optBoolean("Success");
                    if (isSuccess) {
                        // The bean is removed by object, not by index. remove returns false if the
                        // bean is no longer in the list, for example after a refresh replaced it,
                        // and the busy toast shows instead.
                        boolean isDelete = boxingCircleBeenList.remove(boxingCircleBean);
                        if (isDelete) {
                            ToastUtils.showToast(mContext, "删除成功");
                            myAdapter.notifyDataSetChanged();
                        } else {
                            ToastUtils.showBusyToast(mContext);
                        }

                    } else {
                        // On failure the server's Msg text is shown as it stands.
                        ToastUtils.showToast(mContext, jsonObject.optString("Msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends the post id to the favourite endpoint. On success the local state is flipped according
     * to the current isLikes. Example: isLikes 0 with 4 likes becomes 1 with 5, and 1 with 5 goes
     * back to 0 with 4.
     */
    private void requestAddOrCancleFavorite(int boxingCircleId, final ViewHolder currentHolder, final BoxingCircleBean boxingCircleBean) {
        String deviceParams = AppContext.firstGetData(mContext);
        StringBuilder sb = new StringBuilder(deviceParams);
        sb.append("ZICBDYCID=").append(boxingCircleId);

        String datas = DESUtil.encode("DES_KEY_PLACEHOLDER", sb.toString());
        LogUtils.showLog("BZL", "LoginActivity加密" + datas);
        datas = datas.replaceAll("\r|\n", "");
        LogUtils.showLog("BZL", "LoginActivitydatas>>>>>" + datas);
        PostFormBuilder builder = OkHttpUtils.post().url(NetUtils.BASE_URL + NetUtils.BOXING_CIRCLE_ADD_FAVORITE)
                .addParams("Datas", datas);
        builder.addParams("Token", SPUtils.newIntance(mContext).getToken()).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtils.showNetErrorToast(mContext);
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.showLog("mrrlb", "朋友圈点赞>>>" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean isSuccess = jsonObject.optBoolean("Success");
                    if (isSuccess) {
                        if (boxingCircleBean.isLikes == 0) {
                            // The captured holder's icon and count are updated directly, with no
                            // notifyDataSetChanged, and the bean is changed too so a later rebind
                            // shows the same state.
                            currentHolder.imgFavorite.setImageResource(R.mipmap.circle_favorite_like_bg);
                            boxingCircleBean.isLikes = 1;
                            boxingCircleBean.likesCount++;
                            currentHolder.tvFavoriteCount.setText(String.valueOf(boxingCircleBean.likesCount));
                        } else {
                            currentHolder.imgFavorite.setImageResource(R.mipmap.my_favorite_common);
                            boxingCircleBean.isLikes = 0;
                            boxingCircleBean.likesCount--;
                            currentHolder.tvFavoriteCount.setText(String.valueOf(boxingCircleBean.likesCount));
                        }
                    } else {
                        // A false Success shows the "like failed" toast and leaves both the bean
                        // and the row unchanged.
                        ToastUtils.showToast(mContext, "点赞失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }
}
