/*
 * Shows a profile page for one person, picked by the "id" intent extra, in one of three layouts:
 * successor, boxer, or plain member. getIntentData starts two independent POST requests. The
 * detail response fills boxingTeacherDetail and calls updateUI; the video response appends to
 * videoBeanList and calls updateVideoUI. Each request puts the device parameters in front of keyed
 * fields, DES-encodes the result, strips line breaks, and posts it as "Datas" with the stored
 * token as "Token". dealOhterClick opens other screens from the loaded record. The follow and
 * unfollow requests flip isFollow and the button look only after the server reports Success.
 */
package dranora.cn.taiji.activity;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dranora.myutils.AppContext;
import cn.dranora.myutils.SPUtils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.squareup.picasso.Picasso;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import dranora.cn.taiji.R;
import dranora.cn.taiji.bean.BoxingTeacherDetail;
import dranora.cn.taiji.bean.VideoBean;
import dranora.cn.taiji.hx.ui.ChatActivity;
import dranora.cn.taiji.utils.DESUtil;
import dranora.cn.taiji.utils.LoadingUtils;
import dranora.cn.taiji.utils.LogUtils;
import dranora.cn.taiji.utils.NetUtils;
import dranora.cn.taiji.utils.ToastUtils;
import dranora.cn.taiji.view.BadgeView;
import dranora.cn.taiji.view.BoxingTeacherCarouselPhotoView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The screen fills in asynchronously. Until the detail response arrives, every field of the record
 * is unset and the views show their layout defaults.
 */
public class BoxingTeacherDetailActivity extends BaseActivity {

    private TextView mTvTitle;
    private RelativeLayout mRlRight;
    private TextView mTvRight;
    private TextView mTvTeacherDesc;
    private RelativeLayout mRlArticle;
    private RelativeLayout mRlInherit;
    private RelativeLayout mRlBoxingSite;
    private RelativeLayout mRlLeaveWord;
    private SimpleDraweeView mImgIcon;
    private TextView mTvname;
    private TextView mTvDesc;
    private TextView mTvAddress;
    private TextView mTvTeacherName;
    private TextView mTvAddFavorite;
    private TextView mTvPersonDesc;
    private TextView mTvInheritPerson;
    private RelativeLayout mRlBoxingCircle;
    private LinearLayout mLlPersonDesc;
    private BoxingTeacherCarouselPhotoView mBannerView;
    private LinearLayout mLlMore;
    private RelativeLayout mRlVideoMore;
    private LinearLayout mLlPicsMore;
    private LinearLayout mLlVideoContainer;
    private LinearLayout mLlVideo1;
    private LinearLayout mLlVideo2;
    private ImageView mImgVideoBg1;
    private TextView mTvVideoDesc1;
    private ImageView mImgVideoBg2;
    private TextView mTvVideoDesc2;
    private LinearLayout mLlTaijiMotto;
    private TextView mTvTaijiMotto;
    /**
     * Taken from the intent and sent as CustomerID in all four requests. The apply-memorial,
     * leave-word and video-list screens also get it. It is kept apart from boxingTeacherDetail.id,
     * which comes from the server response.
     */
    private String boxingTeacherId;
    private TextView mTvStatus;
    /**
     * Defaults to true when the extra is missing. It only decides which share link goes to
     * ShareActivity.
     */
    private boolean isBoxingTeacher;
    private RelativeLayout mRlFlower;
    private RelativeLayout mRlMemoryHall;
    private RelativeLayout mRlArticleList;
    /**
     * Stays null until a detail response with Success true is parsed. dealOhterClick ignores most
     * views while it is null.
     */
    private BoxingTeacherDetail boxingTeacherDetail;
    /**
     * Filled by the video response. The code only ever appends to it. Index 0 and index 1 back the
     * two video slots on the page.
     */
    private List<VideoBean> videoBeanList=new ArrayList<>();



    @Override
    public int getLayoutID() {
        return R.layout.activity_boxing_teacher_detail;
    }

    @Override
    public void initView() {
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mRlRight = (RelativeLayout) findViewById(R.id.rl_right);
        mTvRight = (TextView) findViewById(R.id.tv_right);
        // This lookup uses R.id.tv_person_desc, the same id as mTvPersonDesc below, so both fields
        // hold one view. One field is used for the click listener and the other for the text.
        mTvTeacherDesc = (TextView) findViewById(R.id.tv_person_desc);
        mRlArticle = (RelativeLayout) findViewById(R.id.rl_article);
        mRlInherit = (RelativeLayout) findViewById(R.id.rl_inherit);
        mRlBoxingSite = (RelativeLayout) findViewById(R.id.rl_boxing_site);
        mRlLeaveWord = (RelativeLayout) findViewById(R.id.rl_leave_word);
        mImgIcon = (SimpleDraweeView) findViewById(R.id.img_head_icon);
        mTvname = (TextView) findViewById(R.id.tv_name);
        mTvDesc = (TextView) findViewById(R.id.tv_desc);
        mTvAddress = (TextView) findViewById(R.id.tv_address);
        mTvTeacherName = (TextView) findViewById(R.id.tv_teacher_name);
        mTvAddFavorite = (TextView) findViewById(R.id.tv_add_favorite);
        mTvPersonDesc = (TextView) findViewById(R.id.tv_person_desc);
        mTvInheritPerson = (TextView) findViewById(R.id.tv_inherit_person);
        mRlBoxingCircle = (RelativeLayout) findViewById(R.id.rl_boxing_circle);
        mLlPersonDesc = (LinearLayout) findViewById(R.id.ll_person_desc);
        mBannerView = (BoxingTeacherCarouselPhotoView) findViewById(R.id.carousel_photo_view);
        mLlMore = (LinearLayout) findViewById(R.id.ll_more);
        mRlVideoMore = (RelativeLayout) findViewById(R.id.rl_video_more);
        mLlPicsMore = (LinearLayout) findViewById(R.id.ll_pics_more);
        mLlVideoContainer = (LinearLayout) findViewById(R.id.ll_video_container);
        mLlVideo1 = (LinearLayout) findViewById(R.id.ll_video1);
        mLlVideo2 = (LinearLayout) findViewById(R.id.ll_video2);
        mImgVideoBg1 = (ImageView) findViewById(R.id.img_vedio_bg1);
        mTvVideoDesc1 = (TextView) findViewById(R.id.tv_vedio_desc1);
        mImgVideoBg2 = (ImageView) findViewById(R.id.img_vedio_bg2);
        mTvVideoDesc2 = (TextView) findViewById(R.id.tv_video_desc2);
        mLlTaijiMotto = (LinearLayout) findViewById(R.id.ll_taiji_motto);
        mTvTaijiMotto = (TextView) findViewById(R.id.tv_taiji_motto);
        mTvStatus = (TextView) findViewById(R.id.tv_status);
        mRlFlower = (RelativeLayout) findViewById(R.id.rl_flower);
        mRlMemoryHall = (RelativeLayout) findViewById(R.id.rl_memory_hall);
        mRlArticleList = (RelativeLayout) findViewById(R.id.rl_article_list);
    }

    /**
     * Creates a new BadgeView that carries the count, targets the inherit row, and offsets it by
     * margins 0, 3, 18 and 0. updateUI calls it from both the successor branch and the boxer
     * branch.
     */
    private void initInheritCount(int inheritCount) {
        //小圆点
        BadgeView badgeView=new BadgeView(mContext);
        badgeView.setBadgeCount(inheritCount);
        badgeView.setTargetView(mRlInherit);
        badgeView.setBadgeMargin(0, 3, 18, 0);
    }

    @Override
    public void initTitle() {
        // Placeholder title. updateUI replaces it with the person's name once details load.
        mTvTitle.setText("个人信息");
        mTvRight.setText("分享");
    }

    @Override
    public void initData() {
        // All loading starts from the intent extras, so the activity must be started with an "id".
        getIntentData();

    }

    /**
     * Both requests start here without waiting for each other, so their responses can arrive in
     * either order. Only the detail request shows the loading dialog, and each response path
     * dismisses it.
     */
    public void getIntentData() {
        Intent intent = getIntent();
        boxingTeacherId = intent.getStringExtra("id");
        isBoxingTeacher = intent.getBooleanExtra("isBoxingTeacher", true);
        LogUtils.showLog("mrrlb", "拳师的ID>>>" + boxingTeacherId);

        // The detail response sets the layout branch and the record that most click cases read.
        requestBoxingTeacherInfo();
        // The video request reads only boxingTeacherId, so it does not depend on the detail
        // response.
        requestBoxingTeacherVideo();


    }


    @Override
    public void initListener() {
        // Each view below is given the activity as its click listener. dealOhterClick then tells
        // the views apart by id.
        mRlArticle.setOnClickListener(this);
        mTvAddFavorite.setOnClickListener(this);
        mRlBoxingSite.setOnClickListener(this);
        mRlInherit.setOnClickListener(this);
        mRlLeaveWord.setOnClickListener(this);
        mTvTeacherDesc.setOnClickListener(this);
        mRlBoxingCircle.setOnClickListener(this);
        mLlPersonDesc.setOnClickListener(this);
        mRlRight.setOnClickListener(this);
        mRlVideoMore.setOnClickListener(this);
        mLlVideo1.setOnClickListener(this);
        mLlVideo2.setOnClickListener(this);
        mLlPicsMore.setOnClickListener(this);
        mRlFlower.setOnClickListener(this);
        mRlMemoryHall.setOnClickListener(this);
        mRlArticleList.setOnClickListener(this);
    }

    @Override
    public void dealOhterClick(View v) {
        // Only three views work before the detail record exists: the flower row, which needs just
        // boxingTeacherId, and the two video slots, which read videoBeanList. Every other id
        // returns here while the record is null.
        if (boxingTeacherDetail == null && v.getId() != R.id.rl_flower && v.getId() != R.id.ll_video1 && v.getId() != R.id.ll_video2) {
            return;
        }
        switch (v.getId()) {
            case R.id.rl_right:
                //分享
                Intent intentToShare = new Intent(mContext, ShareActivity.class);
                // The intent extra picks the share link: shareCUri when it is true, shareSUri
                // otherwise. Title and description are the same in both cases.
                if (isBoxingTeacher) {
                    intentToShare.putExtra("shareUri", boxingTeacherDetail.shareCUri);
                    intentToShare.putExtra("shareTitle", boxingTeacherDetail.customerName);
                    intentToShare.putExtra("shareDesc", boxingTeacherDetail.customerMemo);
                } else {
                    intentToShare.putExtra("shareUri", boxingTeacherDetail.shareSUri);
                    intentToShare.putExtra("shareTitle", boxingTeacherDetail.customerName);
                    intentToShare.putExtra("shareDesc", boxingTeacherDetail.customerMemo);
                }

                startActivity(intentToShare);
                break;
            case R.id.tv_add_favorite:
                // An isFollow of 0 means not following, so a tap sends the add request. Any other
                // value sends the cancel request. The state flips only inside those callbacks.
                if (boxingTeacherDetail.isFollow == 0) {
                    requestAddFavorite();
                } else {
                    requestCancleAddFavorite();
                }
                break;
            case R.id.rl_boxing_site://拳馆
                // The club row opens only when martialClubID is neither "0" nor empty. For
                // example, "12" is parsed to the int 12 and passed as kungfuSiteId.
                if ("0".equals(boxingTeacherDetail.martialClubID)||TextUtils.isEmpty(boxingTeacherDetail.martialClubID)){
                    ToastUtils.showToast(mContext,"暂无武馆信息");
                }else {
                    Intent intentToSiteDetail =new Intent(mContext, KungfuSiteDetailActivity.class);
                    intentToSiteDetail.putExtra("kungfuSiteId", Integer.parseInt(boxingTeacherDetail.martialClubID));
                    startActivity(intentToSiteDetail);
                }
                break;
            case R.id.rl_inherit:
                // isSuccessor 0 shows a toast and 1 opens the inherit screen. Any other value does
                // nothing.
                if (boxingTeacherDetail.isSuccessor == 0) {
                    ToastUtils.showToast(mContext, "暂无传承信息");
                } else if (boxingTeacherDetail.isSuccessor == 1) {
                    Intent intentToInheritPhoto = new Intent(mContext, BoxingTeacherInheritInfoActivity.class);
                    intentToInheritPhoto.putExtra("id", boxingTeacherDetail.id);
                    intentToInheritPhoto.putExtra("name", boxingTeacherDetail.customerName);
                    startActivity(intentToInheritPhoto);
                }
                break;
            case R.id.rl_leave_word:
                // The chat screen gets the server-side id, not the intent id.
                Intent intent =new Intent(mContext, ChatActivity.class);
                intent.putExtra("userId", boxingTeacherDetail.id);
                startActivity(intent);
                break;
            case R.id.rl_article:
                Intent intentToArticle =new Intent(mContext, ArticleActivity.class);
                intentToArticle.putExtra("boxingTeacherId",boxingTeacherDetail.id);
                startActivity(intentToArticle);
                break;
            case R.id.rl_boxing_circle:
                Intent intentToBoxingCirlce =new Intent(mContext, OtherPersonCircleActivity.class);
                intentToBoxingCirlce.putExtra("id", boxingTeacherDetail.id);
                intentToBoxingCirlce.putExtra("pic",boxingTeacherDetail.pic);
                intentToBoxingCirlce.putExtra("name",boxingTeacherDetail.customerName);
                startActivity(intentToBoxingCirlce);
                break;
            case R.id.rl_memory_hall://纪念馆
                // A positive isMemorial doubles as the memorial hall id passed on. A value of 0 or
                // less opens the application screen with the intent id instead.
                if (boxingTeacherDetail.isMemorial>0){//跳到纪念馆详情页
                    Intent intentToMemoryHall =new Intent(mContext, MemoryHallDetailActivity.class);
                    intentToMemoryHall.putExtra("memoryHallId", boxingTeacherDetail.isMemorial);
                    intentToMemoryHall.putExtra("memoryHallPhotoId", boxingTeacherDetail.id);
                    startActivity(intentToMemoryHall);
                }else {//跳到拳师纪念馆申请页
                    Intent intentToMemoryHallApply =new Intent(mContext, ApplyMemoryHallActivity.class);
                    intentToMemoryHallApply.putExtra("id",boxingTeacherId);
                    startActivity(intentToMemoryHallApply);
                }

                break;
            case R.id.rl_flower://留言
                // This works before the detail record loads, because it sends only the intent id.
                startActivity(new Intent(mContext, LeaveWordActivity.class).putExtra("boxingTeacherId", boxingTeacherId));
                break;
            case R.id.rl_article_list://文章列表
                Intent intentToArticleList=new Intent(mContext, BoxingTeacherArticleListActivity.class);
                // The server id string is parsed to an int here. The other screens receive it as a
                // string.
                intentToArticleList.putExtra("id", Integer.parseInt(boxingTeacherDetail.id));
                startActivity(intentToArticleList);
                break;

            case R.id.ll_person_desc:
            case R.id.tv_person_desc://个人简介详情
                // Both the container and the text open the description page, but only when
                // customerMemo is non-empty. The page gets htmlUri rather than the memo text.
                if (!TextUtils.isEmpty( boxingTeacherDetail.customerMemo)) {
                    Intent intentToDesc=new Intent(mContext, BoxingTeacherDescActivity.class);
                    intentToDesc.putExtra("url", boxingTeacherDetail.htmlUri);
                    startActivity(intentToDesc);
                }
                break;
            case R.id.ll_pics_more:
                Intent intentToPics =  new Intent(mContext, BoxingTeacherPicsListActivity.class);
                intentToPics.putExtra("name", boxingTeacherDetail.customerName);
                intentToPics.putExtra("id",boxingTeacherDetail.id);
                startActivity(intentToPics);
                break;
            case R.id.rl_video_more://视频分页
                // Opens the full video list only if the video request added at least one entry.
                // The whole detail record and the intent id go along with it.
                if (videoBeanList.size()!=0){
                    Intent intentToVideo=new Intent(mContext, BoxingTeacherVideoListActivity.class);
                    intentToVideo.putExtra("boxingTeacher", boxingTeacherDetail);
                    intentToVideo.putExtra("boxingTeacherId", boxingTeacherId);
                    startActivity(intentToVideo);
                 }else {
                    ToastUtils.showToast(mContext,"暂无相关视频");
                }
                break;
            case R.id.ll_video1://视频1详情
                // Slot one always maps to videoBeanList index 0 and slot two to index 1.
                // updateVideoUI makes a slot visible only when the matching entry exists.
                Intent intentToVideoDetail1=new Intent(mContext, BoxingTeacherVideoListDetailActivity.class);
                VideoBean videoBean1=videoBeanList.get(0);
                intentToVideoDetail1.putExtra("title",videoBean1.videoTitle);
                intentToVideoDetail1.putExtra("id", videoBean1.id);
                startActivity(intentToVideoDetail1);
                break;
            case R.id.ll_video2://视频2详情
                Intent intentToVideoDetail2=new Intent(mContext, BoxingTeacherVideoListDetailActivity.class);
                VideoBean videoBean2=videoBeanList.get(1);
                intentToVideoDetail2.putExtra("title",videoBean2.videoTitle);
                intentToVideoDetail2.putExtra("id", videoBean2.id);
                startActivity(intentToVideoDetail2);
                break;
            default:

                break;
        }


    }
    /**
     * 拳师视频列表
     */
    private void requestBoxingTeacherVideo(){
        // Builds the plain parameter string. The device parameters come first, followed by keyed
        // segments with no separator. For id "15" the tail is
        // "ZICBDYCPageIndex=0ZICBDYCPageSize=2ZICBDYCCustomerID=15", which asks for the first page
        // of two videos.
        String deviceParams =  AppContext.firstGetData(mContext);
        StringBuilder sb = new StringBuilder(deviceParams);
        sb.append("ZICBDYCPageIndex=").append(0)
                .append("ZICBDYCPageSize=").append(2)
                .append("ZICBDYCCustomerID=").append(boxingTeacherId);

        // The whole string is DES-encoded with the fixed key. Every carriage return and newline is
        // then removed so the form field "Datas" is sent as one line.
        String  datas =  DESUtil.encode("YOUR_KEY",sb.toString());
        LogUtils.showLog("BZL","LoginActivity加密"+datas);
        datas = datas.replaceAll("\r|\n","");
        LogUtils.showLog("BZL","LoginActivitydatas>>>>>"+datas);
        PostFormBuilder builder=OkHttpUtils.post().url(NetUtils.BASE_URL+NetUtils.BOXING_TEACHER_VEDIO).addParams("Datas", datas);
        // The context goes to SPUtils just before the static getToken call reads the token. The
        // other three requests follow the same order.
        SPUtils.newIntance(mContext);
        builder.addParams("Token", SPUtils.getToken())
                .build()
                .execute(new StringCallback() {
                    // A failed video request is silent. The list stays empty and the slots keep
                    // their layout visibility.
                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.showLog("mrrlb","获取到的拳师详情的视频详情>>>"+response);
                        try {
                            JSONObject jsonObject=new JSONObject(response);
                            boolean success =jsonObject.optBoolean("Success");
                            // With Success false nothing changes, and updateVideoUI is not called.
                            if (success){
                                JSONArray jsonData=jsonObject.optJSONArray("JsonData");
                                // Each JsonData entry becomes one VideoBean appended in server
                                // order. A missing ID becomes 0 and a missing text field becomes
                                // an empty string, through the opt getters.
                                for (int i = 0; i < jsonData.length(); i++) {
                                    VideoBean videoBean=new VideoBean();
                                    JSONObject videoJsonObject=jsonData.optJSONObject(i);
                                    videoBean.id= videoJsonObject.optInt("ID");
                                    videoBean.imgUrl=videoJsonObject.optString("ImgUrl");
                                    videoBean.playTime=videoJsonObject.optString("PlayTimes");
                                    videoBean.videoTitle=videoJsonObject.optString("VideoTitle");
                                    videoBean.videoUrl=videoJsonObject.optString("VideoUri");
                                    videoBeanList.add(videoBean);
                                }


                                // This runs once per successful response, even for an empty array,
                                // in which case the "no data" text is added.
                                updateVideoUI();


                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                });
    }

    /**
     * 刷新拳师视频ui
     */
    private void updateVideoUI() {
        // With no videos, both slots are hidden and a centered "no info" TextView is appended to
        // the container. Each empty successful response adds one more such view.
        if (videoBeanList.size()==0){
            mLlVideo1.setVisibility(View.GONE);
            mLlVideo2.setVisibility(View.GONE);
            TextView tvNoData=new TextView(mContext);
            tvNoData.setText("暂无相关信息");
            tvNoData.setGravity(Gravity.CENTER);
            RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            tvNoData.setLayoutParams(layoutParams);
            mLlVideoContainer.addView(tvNoData);
        }else {
            // Only indexes 0 and 1 have a case, so any entries after the second never reach the
            // page.
            for(int i=0;i<videoBeanList.size();i++)
            {
                VideoBean videoBean=videoBeanList.get(i);
                switch (i){
                    // For one video, slot one is VISIBLE and slot two INVISIBLE, which keeps its
                    // space in the row. For two videos, case 1 then makes both VISIBLE.
                    case 0:
                        mLlVideo1.setVisibility(View.VISIBLE);
                        mLlVideo2.setVisibility(View.INVISIBLE);
                        // An empty imgUrl gets the static video icon directly. Otherwise Picasso
                        // loads the URL, with the same icon as placeholder and on error.
                        if (TextUtils.isEmpty(videoBean.imgUrl)) {
                            mImgVideoBg1.setImageResource(R.mipmap.vedio_icon);
                        } else {
                            Picasso.with(mContext).load(videoBean.imgUrl).error(R.mipmap.vedio_icon).placeholder(R.mipmap.vedio_icon).into(mImgVideoBg1);
                        }
                        mTvVideoDesc1.setText(videoBean.videoTitle);
                        break;
                    case 1:
                        mLlVideo1.setVisibility(View.VISIBLE);
                        mLlVideo2.setVisibility(View.VISIBLE);
                        if (TextUtils.isEmpty(videoBean.imgUrl)) {
                            mImgVideoBg2.setImageResource(R.mipmap.vedio_icon);
                        } else {
                            Picasso.with(mContext).load(videoBean.imgUrl).error(R.mipmap.vedio_icon).placeholder(R.mipmap.vedio_icon).into(mImgVideoBg2);
                        }
                        mTvVideoDesc2.setText(videoBean.videoTitle);
                        break;
                }

            }
        }

        // Closes the dialog the detail request may have opened, whichever response arrives last.
        LoadingUtils.dismiss();

    }

    /**
     * 联网请求拳师信息
     */
    private void requestBoxingTeacherInfo() {
        // Same encoding scheme as the video request, with CustomerID as the only keyed field. For
        // id "15" the tail is "ZICBDYCCustomerID=15".
        String deviceParams =  AppContext.firstGetData(mContext);
        StringBuilder sb = new StringBuilder(deviceParams);
        sb.append("ZICBDYCCustomerID=").append(boxingTeacherId);

        String  datas =  DESUtil.encode("YOUR_KEY",sb.toString());
        LogUtils.showLog("BZL","LoginActivity加密"+datas);
        datas = datas.replaceAll("\r|\n","");
        LogUtils.showLog("BZL","LoginActivitydatas>>>>>"+datas);
        PostFormBuilder builder=OkHttpUtils.post().url(NetUtils.BASE_URL+NetUtils.BOXING_TEACHER_DETALI).addParams("Datas", datas);
        SPUtils.newIntance(mContext);
        builder.addParams("Token", SPUtils.getToken())
                .build()
                .execute(new StringCallback() {
                    // Shows the shared loading dialog with its message before the request is sent.
                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        LoadingUtils.newInstance(mContext);
                        LoadingUtils.setLoadingText("努力加载中,请稍候...");
                        LoadingUtils.show(false);
                    }

                    // On a network failure the record stays null, so most clicks stay ignored and
                    // the header keeps its defaults.
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LoadingUtils.dismiss();
                        ToastUtils.showNetErrorToast(mContext);

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.showLog("mrrlb","拳师详情>>>"+response);
                        try {
                            JSONObject jsonObject=new JSONObject(response);
                            boolean success =jsonObject.optBoolean("Success");
                            // Success false leaves the record null. The finally block still closes
                            // the dialog.
                            if (success){
                                JSONObject jsonData=jsonObject.optJSONObject("JsonData");
                                // A fresh record is built on every successful response, replacing
                                // any earlier one. Missing numeric keys read as 0, missing strings
                                // as an empty string, and a missing AccountPrice as NaN.
                                boxingTeacherDetail =new BoxingTeacherDetail();
                                boxingTeacherDetail.accountPrice = jsonData.optDouble("AccountPrice");
                                boxingTeacherDetail.customerMemo = jsonData.optString("CustomerMemo");
                                boxingTeacherDetail.customerName = jsonData.optString("CustomerName");
                                boxingTeacherDetail.generation = jsonData.optInt("Generation");
                                boxingTeacherDetail.id = jsonData.optString("ID");
                                boxingTeacherDetail.inheritCount = jsonData.optInt("InheritCount");
                                boxingTeacherDetail.isFollow = jsonData.optInt("IsFollow");
                                boxingTeacherDetail.isBoxer = jsonData.optInt("IsBoxer");
                                boxingTeacherDetail.isSuccessor = jsonData.optInt("IsSuccessor");
                                boxingTeacherDetail.martialArtName = jsonData.optString("MartialArtName");
                                boxingTeacherDetail.martialClubID = jsonData.optString("MartialClubID");
                                boxingTeacherDetail.mastersText = jsonData.optString("MastersText");
                                boxingTeacherDetail.pic = jsonData.optString("Pic");
                                boxingTeacherDetail.placeOrigin = jsonData.optString("PlaceOrigin");
                                boxingTeacherDetail.sex = jsonData.optInt("Sex");
                                boxingTeacherDetail.subName = jsonData.optString("SubName");
                                boxingTeacherDetail.uri = jsonData.optString("Url");
                                boxingTeacherDetail.martialClubName = jsonData.optString("MartialClubName");
                                boxingTeacherDetail.teachArea = jsonData.optString("TeachArea");
                                boxingTeacherDetail.htmlUri = jsonData.optString("HtmlUri");
                                boxingTeacherDetail.shareCUri = jsonData.optString("ShareCUri");
                                boxingTeacherDetail.shareSUri = jsonData.optString("ShareSUri");
                                boxingTeacherDetail.phone = jsonData.optString("Phone");
                                boxingTeacherDetail.nickName = jsonData.optString("NickName");
                                boxingTeacherDetail.manifesto =jsonData.optString("Manifesto");
                                boxingTeacherDetail.province = jsonData.optString("Province");
                                boxingTeacherDetail.city = jsonData.optString("City");

                                // isDie picks the center bar in updateUI. isMemorial is read both
                                // as a flag and as the memorial hall id in dealOhterClick.
                                boxingTeacherDetail.isDie =jsonData.optInt("IsDie");
                                boxingTeacherDetail.isMemorial =jsonData.optInt("IsMemorial");

                                // updateUI also closes the dialog. The finally block below closes
                                // it again on every path, parse errors included.
                                updateUI();

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A body that is not valid JSON ends in the busy toast instead of the
                            // network error toast.
                            ToastUtils.showBusyToast(mContext);
                        }finally {
                            LoadingUtils.dismiss();
                        }

                    }
                });
    }

    /**
     * 取消关注
     */
    private void requestCancleAddFavorite(){
        // Same encoding scheme with CustomerID only, sent to the cancel-follow URL.
        String deviceParams =  AppContext.firstGetData(mContext);
        StringBuilder sb = new StringBuilder(deviceParams);
        sb.append("ZICBDYCCustomerID=").append(boxingTeacherId);
        String  datas =  DESUtil.encode("YOUR_KEY",sb.toString());
        LogUtils.showLog("BZL","LoginActivity加密"+datas);
        datas = datas.replaceAll("\r|\n","");
        LogUtils.showLog("BZL","LoginActivitydatas>>>>>"+datas);
        PostFormBuilder builder=OkHttpUtils.post().url(NetUtils.BASE_URL+NetUtils.CANCEL_ADD_FAVORITE_BOXING_TEACHER).addParams("Datas", datas);
        SPUtils.newIntance(mContext);
        builder.addParams("Token", SPUtils.getToken())
                .build()
                .execute(new StringCallback() {
                    // The dialog opens for the duration of the request, and every callback path
                    // below closes it.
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

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.showLog("mrrlb","联网请求取消关注>>>"+response);
                        try {
                            JSONObject jsonObject=new JSONObject(response);
                            boolean success =jsonObject.optBoolean("Success");
                            // The local flag and button change only after the server confirms. On
                            // failure the screen keeps showing "followed".
                            if (success){
                                // Setting 0 makes the next tap on the button send the add request.
                                boxingTeacherDetail.isFollow=0;//未关注状态
                                mTvAddFavorite.setText("+关注");
                                mTvAddFavorite.setBackgroundResource(R.drawable.shape_add_favorite_bg);
                            }else {
                                ToastUtils.showBusyToast(mContext);
                            }
                            // Runs on both the success and failure branches. The catch block below
                            // also closes the dialog on a parse error.
                            LoadingUtils.dismiss();

                        } catch (JSONException e) {
                            e.printStackTrace();
                            LoadingUtils.dismiss();
                            ToastUtils.showBusyToast(mContext);
                        }

                    }
                });
    }

    /**
     * 加关注
     */
    private void requestAddFavorite() {
        // Same encoding scheme with CustomerID only, sent to the add-follow URL.
        String deviceParams =  AppContext.firstGetData(mContext);
        StringBuilder sb = new StringBuilder(deviceParams);
        sb.append("ZICBDYCCustomerID=").append(boxingTeacherId);
        String  datas =  DESUtil.encode("YOUR_KEY",sb.toString());
        LogUtils.showLog("BZL","LoginActivity加密"+datas);
        datas = datas.replaceAll("\r|\n","");
        LogUtils.showLog("BZL","LoginActivitydatas>>>>>"+datas);
        PostFormBuilder builder=OkHttpUtils.post().url(NetUtils.BASE_URL+NetUtils.ADD_FAVORITE_BOXING_TEACHER).addParams("Datas", datas);
        SPUtils.newIntance(mContext);
        builder.addParams("Token", SPUtils.getToken())
                .build()
                .execute(new StringCallback() {
                    // Opens the loading dialog before the request, as the cancel request does.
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

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.showLog("mrrlb","联网请求加关注>>>"+response);
                        try {
                            JSONObject jsonObject=new JSONObject(response);
                            boolean success =jsonObject.optBoolean("Success");
                            // As with cancel, state changes only on Success. Otherwise the busy
                            // toast shows and isFollow is left as it was.
                            if (success){
                                // Setting 1 makes the next tap send the cancel request and keeps
                                // the button in its red "followed" style.
                                boxingTeacherDetail.isFollow=1;
                                mTvAddFavorite.setText("已关注");
                                mTvAddFavorite.setBackgroundResource(R.drawable.shape_add_favorite_red_bg);
                            }else {
                                ToastUtils.showBusyToast(mContext);
                            }
                            // Closes the dialog on both branches of the Success check.
                            LoadingUtils.dismiss();

                        } catch (JSONException e) {
                            e.printStackTrace();
                            LoadingUtils.dismiss();
                            ToastUtils.showBusyToast(mContext);
                        }

                    }
                });
    }

    /**
     * 最新的拳师信息
     */
    private void updateUI() {
        // Fills the header from the record. isSuccessor==1 is checked first, then isBoxer==1, and
        // anything else gets the member layout. All three reuse the same four text views under
        // different labels.
        mBannerView.setBoxingTeacherId(boxingTeacherDetail.id);
        mTvname.setText(boxingTeacherDetail.customerName);
        // In the successor layout, sex 1 gives "男" and any other value gives "女". A nonzero
        // generation adds the lineage: generation 5 appends " " + subName + "第5代传人". Generation 0
        // leaves only the sex.
        if (boxingTeacherDetail.isSuccessor==1){
            StringBuilder sb =new StringBuilder();
            if (boxingTeacherDetail.sex==1){
                sb.append("男");
            }else {
                sb.append("女");
            }
            if (boxingTeacherDetail.generation!=0){
                sb.append(" "+boxingTeacherDetail.subName+"第"+boxingTeacherDetail.generation+"代传人");
            }
            mTvDesc.setText(sb.toString());

            // Each labeled line shows just its label when the value is empty, so the row keeps its
            // place in the layout.
            if (TextUtils.isEmpty(boxingTeacherDetail.placeOrigin)){
                mTvAddress.setText("籍贯:");
            }else {
                mTvAddress.setText("籍贯:"+boxingTeacherDetail.placeOrigin);
            }
            if (TextUtils.isEmpty(boxingTeacherDetail.mastersText)){
                mTvTeacherName.setText("师承:");
            }else {
                mTvTeacherName.setText("师承:"+boxingTeacherDetail.mastersText);
            }

            // A count of 0 or less shows the bare label. A count of 8, for example, reads
            // "传人:约8位直系传人".
            if (boxingTeacherDetail.inheritCount<=0){
                mTvInheritPerson.setText("传人:");
            }else {
                mTvInheritPerson.setText("传人:约"+boxingTeacherDetail.inheritCount+"位直系传人");
            }

            initInheritCount(boxingTeacherDetail.inheritCount);
            mTvStatus.setText("传承人");
        }else if (boxingTeacherDetail.isBoxer==1){

            // The boxer layout shifts the fields: mTvDesc carries the native place, and the
            // address line carries the style name.
            mTvname.setText(boxingTeacherDetail.customerName);
            if (TextUtils.isEmpty(boxingTeacherDetail.placeOrigin)){
                mTvDesc.setText("籍贯:");
            }else {
                mTvDesc.setText("籍贯:"+boxingTeacherDetail.placeOrigin);
            }
            if (TextUtils.isEmpty(boxingTeacherDetail.martialArtName)){
                mTvAddress.setText("太极流派:");
            }else {
                mTvAddress.setText("太极流派:"+boxingTeacherDetail.martialArtName);
            }
            if (TextUtils.isEmpty(boxingTeacherDetail.martialClubName)){
                mTvTeacherName.setText("拳馆名称:");
            }else {
                mTvTeacherName.setText("拳馆名称:"+boxingTeacherDetail.martialClubName);
            }
            if (TextUtils.isEmpty(boxingTeacherDetail.teachArea)){
                mTvInheritPerson.setText("授权地区:");
            }else {
                mTvInheritPerson.setText("授权地区:"+boxingTeacherDetail.teachArea);
            }

            // The boxer layout also gets the badge and keeps the inherit row visible.
            initInheritCount(boxingTeacherDetail.inheritCount);
            mTvStatus.setText("拳师");
        }else {
            // Members show their nickname as the main name, and the real name moves to the address
            // line.
            mTvname.setText(boxingTeacherDetail.nickName);

            mTvDesc.setVisibility(View.GONE);
            if (TextUtils.isEmpty(boxingTeacherDetail.customerName)){
                mTvAddress.setText("姓名:");
            }else {
                mTvAddress.setText("姓名:"+boxingTeacherDetail.customerName);
            }
            // The label stays bare only when both province and city are empty. Otherwise the two
            // are joined with no separator, so province "A" with an empty city reads "地区:A".
            if (TextUtils.isEmpty(boxingTeacherDetail.province)&&TextUtils.isEmpty(boxingTeacherDetail.city)){
                mTvTeacherName.setText("地区:");
            }else {
                mTvTeacherName.setText("地区:"+boxingTeacherDetail.province+boxingTeacherDetail.city);
            }
            if (TextUtils.isEmpty(boxingTeacherDetail.phone)){
                mTvInheritPerson.setText("手机号:" );
            }else {
                mTvInheritPerson.setText("手机号:" +boxingTeacherDetail.phone);
            }
            // The motto row is shown only when manifesto has text.
            if (TextUtils.isEmpty(boxingTeacherDetail.manifesto)){
                mLlTaijiMotto.setVisibility(View.GONE);
                mTvTaijiMotto.setText(boxingTeacherDetail.manifesto);
            }else {
                mLlTaijiMotto.setVisibility(View.VISIBLE);
                mTvTaijiMotto.setText(boxingTeacherDetail.manifesto);
            }
            // Members get no club, inherit or video sections, so the video response has no visible
            // effect for them.
            mRlBoxingSite.setVisibility(View.GONE);
            mRlInherit.setVisibility(View.GONE);
            mRlVideoMore.setVisibility(View.GONE);
            mLlVideoContainer.setVisibility(View.GONE);
        }
        // The title is the name followed by a fixed suffix. An empty name leaves only the suffix.
        mTvTitle.setText(boxingTeacherDetail.customerName + "个人信息");
        if (!TextUtils.isEmpty(boxingTeacherDetail.pic)) {
            mImgIcon.setImageURI(Uri.parse(boxingTeacherDetail.pic));
        }
        // isDie 0 uses the living layout and 1 the memorial layout. Any other value leaves those
        // rows as the layout declares them.
        if (boxingTeacherDetail.isDie==0){
            setCenterBar(true);
        }else if (boxingTeacherDetail.isDie==1){
            setCenterBar(false);
        }
        // Brings the follow button in line with the server's isFollow, using the same rule as the
        // click handler: 0 means not following.
        if (boxingTeacherDetail.isFollow == 0) {
            mTvAddFavorite.setText("+关注");
            mTvAddFavorite.setBackgroundResource(R.drawable.shape_add_favorite_bg);
        } else {
            mTvAddFavorite.setText("已关注");
            mTvAddFavorite.setBackgroundResource(R.drawable.shape_add_favorite_red_bg);
        }
        // An empty memo blanks and centers the text. The "more" link becomes INVISIBLE, which
        // keeps its space, and clicks on the description already do nothing in that case.
        if (TextUtils.isEmpty(boxingTeacherDetail.customerMemo)){
            mTvPersonDesc.setText("");
            mTvPersonDesc.setGravity(Gravity.CENTER_HORIZONTAL);
            mLlMore.setVisibility(View.INVISIBLE);
        }else {
            mTvPersonDesc.setText(boxingTeacherDetail.customerMemo);
            mLlMore.setVisibility(View.VISIBLE);
        }

        LoadingUtils.dismiss();
    }

    /**
     * For a living person, the flower, memorial and article-list rows are hidden. For a deceased
     * person those rows are shown, and the club, leave-word, article and circle rows are hidden.
     * The two branches touch different rows, so rows already hidden by the member layout stay
     * hidden.
     */
    private void setCenterBar(boolean isAlive) {
        if (isAlive){
            mRlFlower.setVisibility(View.GONE);
            mRlMemoryHall.setVisibility(View.GONE);
            mRlArticleList.setVisibility(View.GONE);
        }else {
            mRlFlower.setVisibility(View.VISIBLE);
            mRlMemoryHall.setVisibility(View.VISIBLE);
            mRlArticleList.setVisibility(View.VISIBLE);
            mRlBoxingSite.setVisibility(View.GONE);
            mRlLeaveWord.setVisibility(View.GONE);
            mRlArticle.setVisibility(View.GONE);
            mRlBoxingCircle.setVisibility(View.GONE);
        }

    }


}
