/*
 * Shows one course video in an X5 web view above a list with recommended videos, a comment box and
 * the first page of comments. On start it reads videoId and parentId from the intent and sends
 * three independent POST requests. The video-info response fills the shared videoInfoBean and
 * posts START_PLAY to the handler, which either offers a pay dialog or loads the video page.
 * Picking another video, from the recommended list or the popup, replaces videoId and repeats only
 * the info and comment requests. Each request builds a marker-separated string, encodes it with
 * DESUtil and sends it with the stored token.
 */
package dranora.cn.taiji.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dranora.myutils.AppContext;
import cn.dranora.myutils.SPUtils;

import com.squareup.picasso.Picasso;
import com.tencent.smtt.sdk.WebSettings;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import dranora.cn.taiji.R;
import dranora.cn.taiji.adapter.DefaultBaseAdapter;
import dranora.cn.taiji.bean.CommentBean;
import dranora.cn.taiji.bean.VideoBean;
import dranora.cn.taiji.bean.VideoInfoBean;
import dranora.cn.taiji.dialog.VideoMorePopupWindow;
import dranora.cn.taiji.dialog.VideoNeedPayDialog;
import dranora.cn.taiji.utils.DESUtil;
import dranora.cn.taiji.utils.LoadingUtils;
import dranora.cn.taiji.utils.LogUtils;
import dranora.cn.taiji.utils.NetUtils;
import dranora.cn.taiji.utils.ToastUtils;
import dranora.cn.taiji.view.CircleImageView;
import dranora.cn.taiji.view.StationaryListView;
import dranora.cn.taiji.view.webview.WebViewJavaScriptFunction;
import dranora.cn.taiji.view.webview.X5WebView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is also the item-click listener for the recommended list and the popup's video
 * listener. Views registered with setOnClickListener(this) are handled by id in dealOhterClick.
 */
public class CourseDetailActivity2 extends BaseActivity implements AdapterView.OnItemClickListener, VideoMorePopupWindow.OnVideoItemClickListener {

    /**
     * Message code posted after a video-info response has been parsed into videoInfoBean; it is
     * the only code the handler acts on.
     */
    private static final int START_PLAY = 200;
    private X5WebView mWebView;
    private RelativeLayout mRlVideoContainer;
    private ListView mListView;
    private StationaryListView mStationaryListView;
    private RelativeLayout mRlVideoMore;
    private TextView mTvCommentCount;
    private ImageView mImgHeadIcon;
    private Button mBtnComment;
    private EditText mEtCommentContent;
    private TextView mTvCommentMore;
    private ImageView mImgArrow;
    private TextView mTvRight;
    private RelativeLayout mRlRight;
    private RelativeLayout mRlCommentMore;
    /**
     * Starts as the intent's "videoId" extra, or -1 if the extra is absent. It is overwritten
     * whenever another video is picked, and every later info, comment, comment-more and
     * post-comment request uses the current value.
     */
    private int videoId;
    /**
     * Taken once from the intent (-1 if absent). Only the recommendation request and the popup use
     * it; switching videos never changes it.
     */
    private int parentId;
    private VideoMorePopupWindow videoMorePopupWindow;
    private TextView mTvTitle;
    private MyAdapter myAdapter;
    /**
     * Request code for the purchase screen; onActivityResult matches it before reloading the video
     * info.
     */
    public static final int REUQEST_CODE_FOR_PAY = 0x1c5;
    /**
     * One shared instance whose fields each successful info response overwrites. The pay dialog,
     * the share button and START_PLAY all read whatever the last response left here; until the
     * first response, isLook holds the bean's initial value.
     */
    private VideoInfoBean videoInfoBean = new VideoInfoBean();
    /**
     * Rows of the stationary recommended list map by position into this list, both in
     * MyStationaryAdapter and in onItemClick.
     */
    private List<VideoBean> recommendVideoList = new ArrayList<>();
    /**
     * Refilled by requestCommentList; its size drives the count label, the footer text and whether
     * the "more comments" row opens anything.
     */
    private List<CommentBean> commentList = new ArrayList<>();
    private static final int UPDATE_VIDEO_DESC = 101;//刷新视频播放界面
    /**
     * Created on the activity's thread, so START_PLAY runs there and can touch views after the
     * network callback has finished filling videoInfoBean.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case START_PLAY:
                    mTvTitle.setText(videoInfoBean.videoTitle);
                    if (videoInfoBean.isLook==0){//0：需要购买，1：可以播放
                        final VideoNeedPayDialog videoNeedPayDialog = new VideoNeedPayDialog(mContext);
                        // The price double goes through String.valueOf, so 9.9 shows as "9.9" and
                        // 10 shows as "10.0" inside the label.
                        videoNeedPayDialog.setVideoPrice("视频价格:￥"+String.valueOf(videoInfoBean.price)+"元");
                        videoNeedPayDialog.setOnPayClickListener(new VideoNeedPayDialog.OnPayClickListener() {
                            @Override
                            public void onPayClick() {//跳转到商品购买界面
                                Intent intent = new Intent(mContext,VideoOrderDetailActivity.class);
                                // The whole current bean goes to the order screen as an extra,
                                // which requires VideoInfoBean to be Serializable or Parcelable.
                                intent.putExtra("videoBean",videoInfoBean);
                                // The order screen's result comes back to onActivityResult under
                                // REUQEST_CODE_FOR_PAY.
                                startActivityForResult(intent,REUQEST_CODE_FOR_PAY);
                                videoNeedPayDialog.dismiss();
                            }
                        });
                        videoNeedPayDialog.show();
                    }else {
                        LogUtils.showLog("mrrlb", "开始播放视频>>>");
                        // Settings are reapplied on every START_PLAY, so switching videos runs
                        // this block again before loading the new URI.
                        WebSettings settings = mWebView.getSettings();
                        // 如果访问的页面中要与Javascript交互，则webview必须设置支持Javascript
                        settings.setJavaScriptEnabled(true);
                        settings.setUseWideViewPort(false);

                        settings.setBuiltInZoomControls(true); // 支持缩放
                        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
                        // Loads the page at videoUri from the last info response; the page's
                        // scripts may call back through the "Android" interface added in
                        // initListener.
                        mWebView.loadUrl(videoInfoBean.videoUri);
                    }
                    break;
            }
        }
    };

    @Override
    public int getLayoutID() {
        return R.layout.activity_course_detail2;
    }

    @Override
    public void initView() {

        // 切记是：PixelFormat.TRANSPARENT，而不是 TRANSLUCENT
        this.getWindow().setFormat(PixelFormat.TRANSPARENT);

        // mListView must be assigned before initListView, which attaches the header and footer to
        // it.
        mWebView = (X5WebView) findViewById(R.id.webview);
        mListView = (ListView) findViewById(R.id.listview);
        initListView();
        mRlVideoContainer = (RelativeLayout) findViewById(R.id.rl_video_container);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mRlRight = (RelativeLayout) findViewById(R.id.rl_right);
        mTvRight = (TextView) findViewById(R.id.tv_right);
        mTvRight.setText("分享");
    }

    /**
     * Inflates the header (recommended list, "more videos" row, comment count, comment input,
     * avatar) and the footer ("more comments" row) and attaches them to the comment ListView. This
     * runs before setCommentAdapter first sets an adapter, so both stay around every comment page.
     */
    private void initListView() {
        View headView = View.inflate(mContext,R.layout.view_listview_head_course_detail,null);
        mListView.addHeaderView(headView);
        mStationaryListView = (StationaryListView) headView.findViewById(R.id.stationary_listview);
        mRlVideoMore = (RelativeLayout) headView.findViewById(R.id.rl_video_more);
        mTvCommentCount = (TextView) headView.findViewById(R.id.tv_comment_count);
        mBtnComment = (Button) headView.findViewById(R.id.btn_comment);
        mEtCommentContent = (EditText) headView.findViewById(R.id.et_comment_content);
        mImgHeadIcon = (ImageView) headView.findViewById(R.id.img_head_icon);
        // The stored avatar path is loaded only when non-empty; otherwise the layout's own image
        // stays. Picasso uses the default icon while loading and on error.
        if (!TextUtils.isEmpty(SPUtils.newIntance(mContext).getHeadIconPath())) {
            Picasso.with(mContext).load(SPUtils.newIntance(mContext).getHeadIconPath()).placeholder(R.mipmap.default_head_icon).error(R.mipmap.default_head_icon).into(mImgHeadIcon);
        }

        // Footer views are looked up here so setCommentAdapter can later change their text and
        // arrow visibility.
        View footView = View.inflate(mContext,R.layout.view_listview_foot_course_detail,null);
        mListView.addFooterView(footView);
        mTvCommentMore = (TextView) footView.findViewById(R.id.tv_comment_more);
        mImgArrow = (ImageView) footView.findViewById(R.id.img_arrow);
        mRlCommentMore = (RelativeLayout) footView.findViewById(R.id.rl_comment_more);
    }

    @Override
    public void initData() {
        //获取跳转到本界面的意图
        videoId = getIntent().getIntExtra("videoId", -1);
        parentId = getIntent().getIntExtra("parentId", -1);
        LogUtils.showLog("mrrlb","获取上个界面传过来的视频ID>>>"+videoId);
        LogUtils.showLog("mrrlb","获取上个界面传过来的视频parentId>>>"+parentId);
        // The three requests run independently and their responses may arrive in any order. Each
        // writes only its own part of the screen.
        requestVideoInfo();
        requestRecommendVideoList();
        requestCommentList(videoId);
    }

    @Override
    public void initListener() {
        // Item positions from this list index recommendVideoList directly in onItemClick.
        mStationaryListView.setOnItemClickListener(this);

        mRlVideoMore.setOnClickListener(this);
        mRlCommentMore.setOnClickListener(this);
        mBtnComment.setOnClickListener(this);
        mRlRight.setOnClickListener(this);

        //添加js与java连接桥梁（获取点击的是哪个标签）
        mWebView.addJavascriptInterface(new WebViewJavaScriptFunction() {

            @Override
            public void onJsFunctionCalled(String tag) {

            }

            @JavascriptInterface
            public void onX5ButtonClicked() {

                enableX5FullscreenFunc();

            }

            @JavascriptInterface
            public void onCustomButtonClicked() {

                disableX5FullscreenFunc();

            }

            @JavascriptInterface
            public void onLiteWndButtonClicked() {

                enableLiteWndFunc();

            }

            @JavascriptInterface
            public void onPageVideoClicked() {

                enablePageVideoFunc();

            }

        }, "Android");
    }

    @Override
    public void dealOhterClick(View view) {
        // Dispatches by view id. Ids not listed here are ignored.
        switch (view.getId()){
            case R.id.rl_right:
                // Sharing is refused while isLook is 0. The video title is sent as both the share
                // title and the share description.
                if (videoInfoBean.isLook==0){
                    ToastUtils.showToast(mContext,"请先购买视频");
                    return;
                }
                Intent intentToShare = new Intent(mContext,ShareActivity.class);
                intentToShare.putExtra("shareUri",videoInfoBean.shareUri);
                intentToShare.putExtra("shareTitle",videoInfoBean.videoTitle);
                intentToShare.putExtra("shareDesc",videoInfoBean.videoTitle);
                startActivity(intentToShare);
                break;
            case R.id.rl_video_more:
                showVideoMorePopupWindow();
                break;
            case R.id.rl_comment_more:
                if (commentList.size()==0){//没有评论，无法加载更多列表界面
                    return;
                }
                Intent intentToCommentMore = new Intent(mContext,VideoCommentMoreActivity.class);
                // Passes the current videoId, which differs from the intent's value after the user
                // has switched videos.
                intentToCommentMore.putExtra("videoId",videoId);
                startActivity(intentToCommentMore);
                break;
            case R.id.btn_comment:
                requestComment();
                break;
        }
    }

    private void showVideoMorePopupWindow() {
        // The popup is built once, with the videoId and parentId current at first use, and reused
        // afterwards. Title and listener are set again on every show.
        if(videoMorePopupWindow==null){
            videoMorePopupWindow = new VideoMorePopupWindow(mContext,videoId,parentId);
        }
        videoMorePopupWindow.setTitle("更多视频");
        videoMorePopupWindow.show(mRlVideoContainer);
        videoMorePopupWindow.setOnVideoItemClickListener(this);
    }

    /**
     * Back first closes an open popup; only when none is showing does it destroy the web view and
     * finish.
     */
    private void onBackPress() {
        if (videoMorePopupWindow!=null&&videoMorePopupWindow.isShowing()){
            videoMorePopupWindow.dismiss();
        }else {
            mWebView.destroy();
            finish();
        }
    }

    /**
     * 获取是单个视频信息
     */
    private void requestVideoInfo() {
        // The body is the firstGetData prefix followed by "ZICBDYCVideoID=" and the id. For
        // example, videoId 12 appends "ZICBDYCVideoID=12" to the prefix.
        String demo = AppContext.firstGetData(mContext);
        StringBuilder sb = new StringBuilder(demo);
        sb.append("ZICBDYCVideoID=").append(videoId);
        String datas = DESUtil.encode("CHANGEME", sb.toString());
        LogUtils.showLog("BZL", "LoginActivity加密" + datas);
        // Strips every carriage return and line feed from the encoded text so the Datas form field
        // is a single line.
        datas = datas.replaceAll("\r|\n", "");
        LogUtils.showLog("BZL", "LoginActivitydatas>>>>>" + datas);
        PostFormBuilder builder1 = OkHttpUtils.post().url(NetUtils.BASE_URL + NetUtils.VIDEO_PLAY).addParams("Datas", datas);
        // The token from SPUtils goes in a separate "Token" field next to the encoded Datas.
        builder1.addParams("Token", SPUtils.newIntance(mContext).getToken()).build().execute(new StringCallback() {
            @Override
            public void onBefore(Request request, int id) {
                // Shows the loading dialog before sending. onError or the finally block in
                // onResponse dismisses it, so it closes on both network and JSON failures.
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
                LogUtils.showLog("mrrlb","获取是单个视频详细信息>>>"+response);
                JSONObject videoInfoJsonObject;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean success = jsonObject.optBoolean("Success");
                    // On Success the JsonData fields are copied into the shared bean. Otherwise a
                    // busy toast is shown and the bean keeps its previous values.
                    if (success){
                        videoInfoJsonObject = jsonObject.optJSONObject("JsonData");
                        videoInfoBean.id = videoInfoJsonObject.optInt("ID");
                        videoInfoBean.imgUri = videoInfoJsonObject.optString("ImgUrl");
                        videoInfoBean.isLook = videoInfoJsonObject.optInt("IsLook");
                        videoInfoBean.playTime = videoInfoJsonObject.optInt("PlayTimes");
                        videoInfoBean.price = videoInfoJsonObject.optDouble("Price");
                        videoInfoBean.videoTitle = videoInfoJsonObject.optString("VideoTitle");
                        videoInfoBean.videoUri = videoInfoJsonObject.optString("VideoUri");
                        videoInfoBean.shareUri = videoInfoJsonObject.optString("ShareUri");

                        // Playback is started through the handler rather than here, so the pay
                        // check and web-view work run in handleMessage after all fields are set.
                        handler.sendEmptyMessage(START_PLAY);
                    }else {
                        ToastUtils.showBusyToast(mContext);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }finally {
                    // Runs after a successful parse, a Success-false reply and a JSONException
                    // alike.
                    LoadingUtils.dismiss();
                }
            }
        });
    }

    /**
     * 获取推荐视频列表
     */
    private void requestRecommendVideoList() {
        String demo = AppContext.firstGetData(mContext);
        StringBuilder sb = new StringBuilder(demo);
        // Asks for page index 0 with page size 4, filtered by parentId and the current videoId.
        sb.append("ZICBDYCParentID=").append(parentId).append("ZICBDYCVideoID=").append(videoId).append(
                "ZICBDYCPageIndex=").append(0).append("ZICBDYCPageSize=").append(4);
        String datas = DESUtil.encode("CHANGEME", sb.toString());
        LogUtils.showLog("BZL", "LoginActivity加密" + datas);
        datas = datas.replaceAll("\r|\n", "");
        LogUtils.showLog("BZL", "LoginActivitydatas>>>>>" + datas);
        PostFormBuilder builder1 = OkHttpUtils.post().url(NetUtils.BASE_URL + NetUtils.BOXING_TEACHER_VIDEO_DETAIL).addParams("Datas", datas);
        builder1.addParams("Token", SPUtils.newIntance(mContext).getToken()).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtils.showLog("mrrlb","联网请求到的推荐课程数据出错>>>"+e.getMessage());
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.showLog("mrrlb","联网请求到的推荐课程数据json>>>"+response);
                JSONArray jsonData;
                JSONObject videoJsonObject;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean success = jsonObject.optBoolean("Success");
                    if (success){
                        jsonData = jsonObject.optJSONArray("JsonData");
                        // Each array element becomes a VideoBean appended to recommendVideoList.
                        // PlayTimes is kept as a string here, unlike the int used for the info
                        // bean.
                        for (int i=0;i<jsonData.length();i++){
                            videoJsonObject = jsonData.optJSONObject(i);
                            VideoBean videoBean = new VideoBean();
                            videoBean.id = videoJsonObject.optInt("ID");
                            videoBean.imgUrl = videoJsonObject.optString("ImgUrl");
                            videoBean.playTime = videoJsonObject.optString("PlayTimes");
                            videoBean.videoTitle = videoJsonObject.optString("VideoTitle");
                            videoBean.videoUrl = videoJsonObject.optString("VideoUri");
                            recommendVideoList.add(videoBean);
                        }
                        LogUtils.showLog("mrrlb", "整理好的推荐教学视频集合>>>" + recommendVideoList.toString());

                        // A new adapter over the filled list is set only after the loop, so the
                        // list shows all parsed items at once.
                        initStationaryListViewAdapter();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 设置推荐课程listview的适配器
     */
    private void initStationaryListViewAdapter() {
        MyStationaryAdapter myStationaryAdapter = new MyStationaryAdapter(recommendVideoList);
        mStationaryListView.setAdapter(myStationaryAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The stationary list has no header of its own, so position indexes recommendVideoList
        // without an offset.
        VideoBean videoBean = recommendVideoList.get(position);
        // Only videoId changes; parentId and the recommended list stay as first loaded.
        videoId = videoBean.id;
        requestVideoInfo();
        requestCommentList(videoId);
    }

    //防止所在弹窗点击跳转页面退出后，弹窗还在
    @Override
    public void onVideoItemClick(int videoId,String videoUri,String title) {
        // The parameter shadows the field, so this.videoId is needed to update the field that
        // requestVideoInfo reads.
        this.videoId = videoId;
        requestVideoInfo();
        requestCommentList(videoId);
        // The popup is closed after both requests have been started. Their results arrive later
        // through the callbacks.
        videoMorePopupWindow.dismiss();
    }

    /**
     * 获取评论列表
     * @param videoId
     */
    private void requestCommentList(int videoId) {
        // Requests page index 0 with page size 5, so the screen shows at most the first five
        // comments returned; the full list lives in VideoCommentMoreActivity.
        String demo = AppContext.firstGetData(mContext);
        StringBuilder sb = new StringBuilder(demo);
        sb.append("ZICBDYCVideoID=").append(videoId).append(
                "ZICBDYCPageIndex=").append(0).append("ZICBDYCPageSize=").append(5);
        String datas = DESUtil.encode("CHANGEME", sb.toString());
        LogUtils.showLog("BZL", "LoginActivity加密" + datas);
        datas = datas.replaceAll("\r|\n", "");
        LogUtils.showLog("BZL", "LoginActivitydatas>>>>>" + datas);
        PostFormBuilder builder1 = OkHttpUtils.post().url(NetUtils.BASE_URL + NetUtils.VIDEO_COMMENT_LIST).addParams("Datas", datas);
        builder1.addParams("Token", SPUtils.newIntance(mContext).getToken()).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtils.showNetErrorToast(mContext);
                // On a network error the list is emptied and redrawn, so comments of a previously
                // shown video do not stay under a newly chosen one.
                commentList.clear();
                setCommentAdapter();
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.showLog("mrrlb","获取到的视频评论列表数据>>>"+response);
                JSONArray jsonData;
                JSONObject commentJsonObject;
                CommentBean commentBean;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean success = jsonObject.optBoolean("Success");
                    if (success){
                        // The list is cleared only when Success is true. On a false reply the old
                        // comments remain, and setCommentAdapter below still redraws them.
                        commentList.clear();
                        jsonData = jsonObject.optJSONArray("JsonData");
                        for (int i=0;i<jsonData.length();i++){
                            commentBean = new CommentBean();
                            commentJsonObject = jsonData.optJSONObject(i);
                            commentBean.content = commentJsonObject.optString("Content");
                            commentBean.createTime = commentJsonObject.optString("CreateTime");
                            commentBean.customerName = commentJsonObject.optString("CustomerName");
                            commentBean.id = commentJsonObject.optInt("ID");
                            commentBean.pic = commentJsonObject.optString("Pic");
                            // Each comment carries "num"; setCommentAdapter reads the first
                            // comment's value as the total count label.
                            commentBean.num = commentJsonObject.optInt("num");
                            commentList.add(commentBean);
                        }
                    }
                    LogUtils.showLog("mrrlb", "整理好的视频评论集合>>>" + commentList.toString());

                    // Called outside the Success check, so the labels are refreshed for both
                    // outcomes, but not when parsing throws.
                    setCommentAdapter();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 联网提交评论数据
     */
    private void requestComment() {
        // Trimmed first, so input of only spaces counts as empty and triggers the prompt toast
        // without a request.
        String commentContent = mEtCommentContent.getText().toString().trim();
        if (TextUtils.isEmpty(commentContent)){
            ToastUtils.showToast(mContext,"请输入评论内容");
        }else {
            // The loading dialog appears before the request is built; onError and the finally
            // block both dismiss it.
            LoadingUtils.newInstance(mContext);
            LoadingUtils.setLoadingText("正在上传评论,请稍候...");
            LoadingUtils.show(false);

            String demo = AppContext.firstGetData(mContext);
            StringBuilder sb = new StringBuilder(demo);
            sb.append("ZICBDYCVideoID=").append(videoId).append(
                    "ZICBDYCContent=").append(commentContent);
            String datas = DESUtil.encode("CHANGEME", sb.toString());
            LogUtils.showLog("BZL", "LoginActivity加密" + datas);
            datas = datas.replaceAll("\r|\n", "");
            LogUtils.showLog("BZL", "LoginActivitydatas>>>>>" + datas);
            PostFormBuilder builder1 = OkHttpUtils.post().url(NetUtils.BASE_URL + NetUtils.COMMENT_VIDEO).addParams("Datas", datas);
            builder1.addParams("Token", SPUtils.newIntance(mContext).getToken()).build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    ToastUtils.showToast(mContext,"评论失败,请稍候再试");
                    LoadingUtils.dismiss();
                }

                @Override
                public void onResponse(String response, int id) {
                    LogUtils.showLog("mrrlb","联网评论视频数据>>>"+response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        boolean success = jsonObject.optBoolean("Success");
                        if (success){
                            ToastUtils.showToast(mContext,"评论成功");
                            // After a successful post the first comment page is fetched again
                            // rather than inserting the new comment locally. The input is then
                            // cleared and its hint reset.
                            requestCommentList(videoId);
                            mEtCommentContent.setText("");
                            mEtCommentContent.setHint("我也说一句");
                        }else {
                            ToastUtils.showToast(mContext,"评论失败,请稍候再试");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }finally {
                        LoadingUtils.dismiss();
                    }
                }
            });
        }
    }

    /**
     * 设置评论列表的适配器
     */
    private void setCommentAdapter() {
        // An empty list shows "暂无", "暂无评论" and hides the arrow. For example, three comments whose
        // first has num 27 show "27条" with the arrow visible.
        if (commentList.size()==0){
            mTvCommentCount.setText("暂无");
            mTvCommentMore.setText("暂无评论");
            mImgArrow.setVisibility(View.GONE);
        }else {
            mTvCommentCount.setText(commentList.get(0).num+"条");
            mTvCommentMore.setText("查看更多评论");
            mImgArrow.setVisibility(View.VISIBLE);
        }
        // A fresh adapter is made over the same commentList on each call. Setting it on mListView
        // keeps the header and footer added in initListView.
        myAdapter = new MyAdapter(commentList);
        mListView.setAdapter(myAdapter);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {//KeyEvent.KEYCODE_BACK
        // The back key is consumed here and handled by onBackPress; all other keys go to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPress();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override protected void onResume() {
        super.onResume();
        LogUtils.showLog("mrrlb","onResume()");
    }
    @Override protected void onPause() {
        super.onPause();
        LogUtils.showLog("mrrlb","onPause()");
    }
    @Override protected void onDestroy() {
        // Null-checked because onDestroy can run even if the web view was never found.
        if (mWebView != null) {
            mWebView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Sets X5 full-screen playback: X5 full screen instead of standard, lite window off, playback
     * starting in full screen. Nothing happens, not even the toast, when getX5WebViewExtension
     * returns null.
     */
    private void enableX5FullscreenFunc() {
        if (mWebView.getX5WebViewExtension() != null) {
            Toast.makeText(this, "开启X5全屏播放模式", Toast.LENGTH_LONG).show();
            Bundle data = new Bundle();
            data.putBoolean("standardFullScreen", false);// true表示标准全屏，false表示X5全屏；不设置默认false，
            data.putBoolean("supportLiteWnd", false);// false：关闭小窗；true：开启小窗；不设置默认true，
            data.putInt("DefaultVideoScreen", 2);// 1：以页面内开始播放，2：以全屏开始播放；不设置默认：1
            mWebView.getX5WebViewExtension().invokeMiscMethod("setVideoParams", data);
        }
    }

    /**
     * Same Bundle keys as enableX5FullscreenFunc, but with standardFullScreen set to true; lite
     * window stays off and playback still starts in full screen.
     */
    private void disableX5FullscreenFunc() {
        if (mWebView.getX5WebViewExtension() != null) {
            Toast.makeText(this, "恢复webkit初始状态", Toast.LENGTH_LONG).show();
            Bundle data = new Bundle();
            data.putBoolean("standardFullScreen", true);// true表示标准全屏，false表示X5全屏；不设置默认false，
            data.putBoolean("supportLiteWnd", false);// false：关闭小窗；true：开启小窗；不设置默认true，
            data.putInt("DefaultVideoScreen", 2);// 1：以页面内开始播放，2：以全屏开始播放；不设置默认：1
            mWebView.getX5WebViewExtension().invokeMiscMethod("setVideoParams", data);
        }
    }

    /**
     * Same Bundle keys, with supportLiteWnd set to true; X5 full screen and full-screen start stay
     * as in enableX5FullscreenFunc.
     */
    private void enableLiteWndFunc() {
        if (mWebView.getX5WebViewExtension() != null) {
            Toast.makeText(this, "开启小窗模式", Toast.LENGTH_LONG).show();
            Bundle data = new Bundle();
            data.putBoolean("standardFullScreen", false);// true表示标准全屏，false表示X5全屏；不设置默认false，
            data.putBoolean("supportLiteWnd", true);// false：关闭小窗；true：开启小窗；不设置默认true，
            data.putInt("DefaultVideoScreen", 2);// 1：以页面内开始播放，2：以全屏开始播放；不设置默认：1
            mWebView.getX5WebViewExtension().invokeMiscMethod("setVideoParams", data);
        }
    }

    /**
     * Same Bundle keys, with DefaultVideoScreen set to 1 so playback starts inside the page; lite
     * window stays off.
     */
    private void enablePageVideoFunc() {
        if (mWebView.getX5WebViewExtension() != null) {
            Toast.makeText(this, "页面内全屏播放模式", Toast.LENGTH_LONG).show();
            Bundle data = new Bundle();
            data.putBoolean("standardFullScreen", false);// true表示标准全屏，false表示X5全屏；不设置默认false，
            data.putBoolean("supportLiteWnd", false);// false：关闭小窗；true：开启小窗；不设置默认true，
            data.putInt("DefaultVideoScreen", 1);// 1：以页面内开始播放，2：以全屏开始播放；不设置默认：1
            mWebView.getX5WebViewExtension().invokeMiscMethod("setVideoParams", data);
        }
    }

    /**
     * 设置屏幕的方向变化
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig){
        // Both orientation branches are empty. The only effect is the super call, and any
        // exception from it is printed rather than rethrown.
        try {
            super.onConfigurationChanged(newConfig);
            if((this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)){

            }else if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this request code together with result code 344 is handled. A "flag" extra of 1
        // refetches the video info, so a new isLook value re-runs START_PLAY and can now start
        // playback.
        if (requestCode==REUQEST_CODE_FOR_PAY&&resultCode==344){
            int flag = data.getIntExtra("flag", -1);
            if (flag==1){
                requestVideoInfo();
            }
        }
    }

    /**
     * Binds recommended videos to rows. getView reads recommendVideoList, the same list instance
     * passed to the constructor.
     */
    private class MyStationaryAdapter extends DefaultBaseAdapter<VideoBean>{
        public MyStationaryAdapter(List<VideoBean> datas) {
            super(datas);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            View view;
            RecommendVideoViewHolder holder;
            // A row view is inflated only when none is recycled. Its holder is stored as the tag
            // so reused rows skip the findViewById lookups.
            if(convertView == null){
                view = View.inflate(mContext,R.layout.view_listview_item_vedio,null);
                holder = new RecommendVideoViewHolder(view);
                view.setTag(holder);
            }else{
                view = convertView;
                holder = (RecommendVideoViewHolder) view.getTag();
            }

            VideoBean videoBean = recommendVideoList.get(position);
            // Picasso is called only for a non-empty image URL, using the video icon as
            // placeholder and error image.
            if (!TextUtils.isEmpty(videoBean.imgUrl)){
                Picasso.with(mContext).load(videoBean.imgUrl).placeholder(R.mipmap.vedio_icon).error(R.mipmap.vedio_icon).into(holder.imgVideoBg);
            }
            holder.tvTitle.setText(videoBean.videoTitle);
            holder.tvPlayTime.setText(videoBean.playTime);
            return view;
        }
    }

    //评论adapter
    private class MyAdapter extends DefaultBaseAdapter<CommentBean>{

        /**
         * Keeps the given commentList, which getView reads through the base class's datas.
         */
        public MyAdapter(List<CommentBean> datas) {
            super(datas);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            View view;
            CommentViewHolder holder;
            if(convertView == null){
                view = View.inflate(mContext,R.layout.view_listview_item_cursor_detail,null);
                holder = new CommentViewHolder(view);
                view.setTag(holder);
            }else{
                view = convertView;
                holder = (CommentViewHolder) view.getTag();
            }

            CommentBean commentBean = datas.get(position);
            // An empty pic sets the default icon explicitly, so a recycled row does not keep
            // another commenter's avatar.
            if (TextUtils.isEmpty(commentBean.pic)){
                holder.imgHeadIcon.setImageResource(R.mipmap.default_head_icon);
            }else {
                Picasso.with(mContext).load(commentBean.pic).placeholder(R.mipmap.default_head_icon).error(R.mipmap.default_head_icon).into(holder.imgHeadIcon);
            }

            // An empty customer name is shown as "匿名".
            if (TextUtils.isEmpty(commentBean.customerName)){
                holder.tvName.setText("匿名");
            }else {
                holder.tvName.setText(commentBean.customerName);
            }
            holder.tvComment.setText(commentBean.content);
            holder.tvTime.setText(commentBean.createTime);

            return view;
        }
    }

    //推荐适配器具体条目holder内部类
    private class RecommendVideoViewHolder{
        /**
         * Holds the inflated row so findView can look up its child views once when the holder is
         * created.
         */
        private View view;

        public ImageView imgVideoBg;
        public TextView tvTitle;
        private TextView tvPlayTime;

        public RecommendVideoViewHolder(View view) {
            this.view = view;
            findView();
        }

        private void findView() {
            // The ids must exist in view_listview_item_vedio, which MyStationaryAdapter inflates
            // before building this holder.
            imgVideoBg = (ImageView) view.findViewById(R.id.img_vedio_bg);
            tvTitle = (TextView) view.findViewById(R.id.tv_title);
            tvPlayTime = (TextView) view.findViewById(R.id.tv_play_time);
        }
    }

    //评论适配器具体条目holder内部类
    private class CommentViewHolder{
        /**
         * Same pattern as RecommendVideoViewHolder, for rows inflated from
         * view_listview_item_cursor_detail.
         */
        private View view;

        public CircleImageView imgHeadIcon;
        public TextView tvName;
        public TextView tvTime;
        public TextView tvComment;

        public CommentViewHolder(View view) {
            this.view = view;
            findView();
        }

        private void findView() {
            // The cast requires img_head_icon in the comment row layout to be a CircleImageView.
            imgHeadIcon = (CircleImageView) view.findViewById(R.id.img_head_icon);
            tvName = (TextView) view.findViewById(R.id.tv_name);
            tvTime = (TextView) view.findViewById(R.id.tv_time);
            tvComment = (TextView) view.findViewById(R.id.tv_comment);
        }
    }

}
