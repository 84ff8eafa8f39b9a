/*
 * Shows the detail page of one martial arts club, identified by the integer id passed in the
 * launching intent. getIntentData starts four independent POST requests: club detail, up to four
 * recommended teachers, past-student photos, and up to two videos. Each request builds a parameter
 * string, encodes it with DESUtil and sends it with the stored token. Each response fills one
 * shared field (boxingSiteDetail, recommendBoxingTeacherList, studentPicList or videoList) and
 * then redraws only its own section. dealOhterClick reads the same shared fields to open other
 * screens, toggle the follow state, dial the club or page the student photos, so what a click does
 * depends on which responses have arrived.
 */
package dranora.cn.taiji.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import dranora.cn.taiji.bean.BoxingSiteDetail;
import dranora.cn.taiji.bean.CarouselBean;
import dranora.cn.taiji.bean.RecommendBoxingTeacher;
import dranora.cn.taiji.bean.VideoBean;
import dranora.cn.taiji.dialog.DialPhoneDialog;
import dranora.cn.taiji.utils.DESUtil;
import dranora.cn.taiji.utils.LoadingUtils;
import dranora.cn.taiji.utils.LogUtils;
import dranora.cn.taiji.utils.MyUtils;
import dranora.cn.taiji.utils.NetUtils;
import dranora.cn.taiji.utils.ToastUtils;
import dranora.cn.taiji.view.KungfuSiteDetailCarouselPhotoView;
import dranora.cn.taiji.view.MyViewPager;
import dranora.cn.taiji.view.StarView;
import dranora.cn.taiji.view.StationaryGridView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 武馆详情
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class KungfuSiteDetailActivity extends BaseActivity {
    /**
     * Title bar views; the title and the right-hand "share" text are fixed in initTitle, and
     * mRlRight is the share button's click target.
     */
    private TextView mTVTitle;
    private RelativeLayout mRlRight;
    private TextView mTvRight;
    private TextView mTvSiteDesc;
    private TextView mTvSiteProject;
    //武馆描述与核心项目文本的行数
    private final int MAX_LINES = 10000000;
    /**
     * Line cap applied to the description and core-project texts by initTextViewDefaultState as
     * soon as those views are found.
     */
    private final int MIN_LINES = 5;

    /**
     * Header views for the club itself, filled from boxingSiteDetail by updateUI once the detail
     * request succeeds.
     */
    private SimpleDraweeView mImgSiteIcon;
    private TextView mTvSiteName;
    private TextView mTvSiteAddress;
    private TextView mTvCharacteristic;
    private StarView mStarView;
    /**
     * Its background switches between the guanzhu and cancel_guanzhu images to mirror
     * boxingSiteDetail.isFollow, both in updateUI and after each follow or unfollow response.
     */
    private ImageView mImgAddFavorite;
    private ImageView mImgDialPhone;

    //轮播图控件
    private KungfuSiteDetailCarouselPhotoView carouselPhotoView;

    /**
     * 推荐拳师布局
     */
    private LinearLayout mLlBoxingTeacherContainer;
    /**
     * Icon slots 1 to 4 show recommendBoxingTeacherList entries 0 to 3 in order; the name views
     * below follow the same mapping.
     */
    private ImageView mImgBoxingTeacherIcon1;
    private ImageView mImgBoxingTeacherIcon2;
    private ImageView mImgBoxingTeacherIcon3;
    private ImageView mImgBoxingTeacherIcon4;
    private TextView mTvBoxingTeacherName1;
    private TextView mTvBoxingTeacherName2;
    private TextView mTvBoxingTeacherName3;
    private TextView mTvBoxingTeacherName4;
    //里面可以显示的四个拳师
    private RelativeLayout mRlBoxingTeacher1;
    /**
     * Slot containers whose visibility updateRecommendBoxingTeacher sets from the list size; their
     * clicks open the teacher at the matching list index.
     */
    private RelativeLayout mRlBoxingTeacher2;
    private RelativeLayout mRlBoxingTeacher3;
    private RelativeLayout mRlBoxingTeacher4;

    /**
     * 往期学员
     */
    private RelativeLayout mRlStudentContainer;
    /**
     * Pager over studentPicList, one page per photo; mImgLeft and mImgRight move it one page at a
     * time and are hidden together with it when there are no photos.
     */
    private MyViewPager mViewPager;
    private ImageView mImgLeft;
    private ImageView mImgRight;


    /**
     * 视频
     */
    private LinearLayout mLlVideoContainer;
    private LinearLayout mLlVideo1;//显示第一个视频布局
    private LinearLayout mLlVideo2;//显示第二个视频布局
    /**
     * Cover image and title for videoList entries 0 and 1; a missing cover URL falls back to the
     * vedio_icon image.
     */
    private ImageView mImgVideoBg1;
    private TextView mTvVideoDesc1;
    private ImageView mImgVideoBg2;
    private TextView mTvVideoDesc2;
    /**
     * Opens the full video list for this club, but only when at least one video was loaded.
     */
    private RelativeLayout mRlVideoMore;

    /**
     * 武馆描述布局
     */
    private RelativeLayout mRlSiteDesc;

    /**
     * 地理位置
     */
    private ImageView mImagNaviga;

    /**
     * 核心项目
     */
    private StationaryGridView mGridView;


    /**
     * 报名
     */
    private ImageView mImgApply;


    /**
     * 传递进来的武馆ID，作为访问其他接口的参数
     */
    private int kungfuSiteId;
    //推荐拳师集合
    private List<RecommendBoxingTeacher> recommendBoxingTeacherList = new ArrayList<RecommendBoxingTeacher>();
    //往期学员集合
    private List<CarouselBean> studentPicList = new ArrayList<CarouselBean>();
    /**
     * Filled by requestVideoList, which asks for one page of two videos; the click cases for
     * ll_video1 and ll_video2 read indices 0 and 1 directly.
     */
    private List<VideoBean> videoList = new ArrayList<VideoBean>();

    /**
     * Starts as an empty bean and is filled only when the detail request succeeds; share, dial,
     * navigation, apply and follow clicks made before then read the bean's default values.
     */
    private BoxingSiteDetail boxingSiteDetail = new BoxingSiteDetail();


    /**
     * Layout inflated for this screen; every id looked up in initView must exist in it.
     */
    @Override
    public int getLayoutID() {
        return R.layout.activity_kungfu_site_detail;
    }

    /**
     * Looks up every view into its field; initTitle, initData and initListener all use these
     * fields, so they depend on this having run first.
     */
    @Override
    public void initView() {
        mTVTitle = (TextView) findViewById(R.id.tv_title);
        mRlRight = (RelativeLayout) findViewById(R.id.rl_right);
        mTvRight = (TextView) findViewById(R.id.tv_right);
        mTvSiteDesc = (TextView) findViewById(R.id.tv_site_desc);
        mTvSiteProject = (TextView) findViewById(R.id.tv_site_project);
        // Must follow the two findViewById calls above because it calls setMaxLines on mTvSiteDesc
        // and mTvSiteProject.
        initTextViewDefaultState();


        mImgSiteIcon = (SimpleDraweeView) findViewById(R.id.img_kungfu_icon);
        mTvSiteName = (TextView) findViewById(R.id.tv_site_name);
        mTvSiteAddress = (TextView) findViewById(R.id.tv_address);
        mTvCharacteristic = (TextView) findViewById(R.id.tv_characteristic);
        mStarView = (StarView) findViewById(R.id.starview);
        mImgAddFavorite = (ImageView) findViewById(R.id.img_add_favorite);
        mImgDialPhone = (ImageView) findViewById(R.id.img_dial_phone);

        carouselPhotoView = (KungfuSiteDetailCarouselPhotoView) findViewById(R.id.carousel_photo_view);

        mLlBoxingTeacherContainer = (LinearLayout) findViewById(R.id.ll_boxing_teacher_container);
        mImgBoxingTeacherIcon1 = (ImageView) findViewById(R.id.img_person1);
        mImgBoxingTeacherIcon2 = (ImageView) findViewById(R.id.img_person2);
        mImgBoxingTeacherIcon3 = (ImageView) findViewById(R.id.img_person3);
        mImgBoxingTeacherIcon4 = (ImageView) findViewById(R.id.img_person4);
        mTvBoxingTeacherName1 = (TextView) findViewById(R.id.tv_name1);
        mTvBoxingTeacherName2 = (TextView) findViewById(R.id.tv_name2);
        mTvBoxingTeacherName3 = (TextView) findViewById(R.id.tv_name3);
        mTvBoxingTeacherName4 = (TextView) findViewById(R.id.tv_name4);

        mRlBoxingTeacher1 = (RelativeLayout) findViewById(R.id.rl_boxing_teacher1);
        mRlBoxingTeacher2 = (RelativeLayout) findViewById(R.id.rl_boxing_teacher2);
        mRlBoxingTeacher3 = (RelativeLayout) findViewById(R.id.rl_boxing_teacher3);
        mRlBoxingTeacher4 = (RelativeLayout) findViewById(R.id.rl_boxing_teacher4);

        mRlStudentContainer = (RelativeLayout) findViewById(R.id.rl_student_container);
        mViewPager = (MyViewPager) findViewById(R.id.myviewpager);
        mImgLeft = (ImageView) findViewById(R.id.img_left);
        mImgRight = (ImageView) findViewById(R.id.img_right);


        mLlVideoContainer = (LinearLayout) findViewById(R.id.ll_video_container);
        mLlVideo1 = (LinearLayout) findViewById(R.id.ll_video1);
        mLlVideo2 = (LinearLayout) findViewById(R.id.ll_video2);
        mImgVideoBg1 = (ImageView) findViewById(R.id.img_vedio_bg1);
        mTvVideoDesc1 = (TextView) findViewById(R.id.tv_vedio_desc1);
        mImgVideoBg2 = (ImageView) findViewById(R.id.img_vedio_bg2);
        mTvVideoDesc2 = (TextView) findViewById(R.id.tv_video_desc2);
        mRlVideoMore = (RelativeLayout) findViewById(R.id.rl_video_more);


        mRlSiteDesc = (RelativeLayout) findViewById(R.id.rl_site_desc);
        mImagNaviga = (ImageView) findViewById(R.id.img_naviga);


        mGridView = (StationaryGridView) findViewById(R.id.gridview);


        mImgApply = (ImageView) findViewById(R.id.img_apply);


    }

    /**
     * Limits both long texts to MIN_LINES (5) lines.
     */
    private void initTextViewDefaultState() {
        mTvSiteDesc.setMaxLines(MIN_LINES);
        mTvSiteProject.setMaxLines(MIN_LINES);
    }

    /**
     * Sets fixed texts: the page title and "share" on the right-hand button.
     */
    @Override
    public void initTitle() {
        mTVTitle.setText("武馆详情");
        mTvRight.setText("分享");
    }

    /**
     * Loading is driven entirely by the intent; see getIntentData.
     */
    @Override
    public void initData() {
        getIntentData();
    }

    /**
     * Reads the club id and fires all four requests back to back; they run asynchronously, so
     * their responses can arrive in any order, and each one updates only its own section.
     */
    private void getIntentData() {
        // Falls back to -1 when the intent carries no kungfuSiteId; that value is still sent to
        // the server in every request.
        kungfuSiteId = getIntent().getIntExtra("kungfuSiteId", -1);
        // Passes the id to the carousel view, which loads its photos itself, so this activity
        // never fills the carousel.
        carouselPhotoView.setBoxingSiteId(kungfuSiteId);
        LogUtils.showLog("TaijiLog", "武馆详情的武馆ID>>>" + kungfuSiteId);
        // The detail response fills boxingSiteDetail, which the share, dial, navigation, apply and
        // follow clicks depend on.
        requestKungfuSiteDetail();

        requestRecommendBoxingTeacher();

        //请求学员照片
        requestStudentPic();
        requestVideoList();
    }


    /**
     * Registers the activity as the click listener for every interactive view; the ids registered
     * here are the ones dealOhterClick switches on.
     */
    @Override
    public void initListener() {
        mImgAddFavorite.setOnClickListener(this);//收藏武馆
        mImgDialPhone.setOnClickListener(this);//拨打电话
        mLlVideo1.setOnClickListener(this);//跳转到视频1
        mLlVideo2.setOnClickListener(this);//跳转到视频2
        mRlVideoMore.setOnClickListener(this);//更多视频
        mTvSiteProject.setOnClickListener(this);
        mRlBoxingTeacher1.setOnClickListener(this);
        mRlBoxingTeacher2.setOnClickListener(this);
        mRlBoxingTeacher3.setOnClickListener(this);
        mRlBoxingTeacher4.setOnClickListener(this);
        mRlSiteDesc.setOnClickListener(this);
        mImagNaviga.setOnClickListener(this);
        mRlRight.setOnClickListener(this);
        mImgLeft.setOnClickListener(this);
        mImgRight.setOnClickListener(this);
        mImgApply.setOnClickListener(this);

    }

    /**
     * Routes each click by view id, reading state that the network callbacks filled.
     */
    @Override
    public void dealOhterClick(View view) {
        switch (view.getId()) {
            // Passes the share link, the club name as title and the memo as description; before
            // the detail response these are whatever defaults the bean holds.
            case R.id.rl_right://分享
                Intent intentToShare = new Intent(mContext, ShareActivity.class);
                intentToShare.putExtra("shareUri", boxingSiteDetail.shareUri);
                intentToShare.putExtra("shareTitle", boxingSiteDetail.martialClubName);
                intentToShare.putExtra("shareDesc", boxingSiteDetail.memo);
                startActivity(intentToShare);
                break;
            case R.id.rl_video_more://更多视频
                // Opens the full list only when the two-item preview request returned at least one
                // video; otherwise a "no videos" toast is shown.
                if (videoList.size() != 0) {
                    Intent intentToVideoList = new Intent(mContext, BoxingSiteVideoListMoreActivity.class);
                    intentToVideoList.putExtra("kungfuSiteId", kungfuSiteId);
                    startActivity(intentToVideoList);
                } else {
                    ToastUtils.showToast(mContext, "暂无相关视频");
                }
                break;
            // Reads videoList.get(0); updateVideoUI hides this layout (GONE) when the list is
            // empty and shows it once an entry exists.
            case R.id.ll_video1://进入视频详情1
                Intent intentToCourseDetail = new Intent(mContext, CourseDetailActivity2.class);
                VideoBean videoBean = videoList.get(0);
                intentToCourseDetail.putExtra("videoId", videoBean.id);
                startActivity(intentToCourseDetail);
                break;
            // Reads videoList.get(1); updateVideoUI makes this layout VISIBLE only when a second
            // video is present and INVISIBLE when there is just one.
            case R.id.ll_video2://进入视频详情2
                Intent intentToCourseDetail2 = new Intent(mContext, CourseDetailActivity2.class);
                VideoBean videoBean2 = videoList.get(1);
                intentToCourseDetail2.putExtra("videoId", videoBean2.id);
                startActivity(intentToCourseDetail2);
                break;
            case R.id.img_add_favorite://添加或取消收藏
                // isFollow 0 means not followed, so the click adds a follow; any other value sends
                // the cancel request instead. The response callbacks then flip isFollow, so the
                // next click does the opposite.
                if (boxingSiteDetail.isFollow == 0) {
                    requestAddFavorite();
                } else {
                    requestCancelFavorite();
                }
                break;
            case R.id.img_dial_phone://拨打电话
                LogUtils.showLog("TaijiLog", "武馆电话>>>" + boxingSiteDetail.phone);
                // An empty or null phone from the detail response shows a toast instead of the
                // dialog.
                if (TextUtils.isEmpty(boxingSiteDetail.phone)) {
                    ToastUtils.showToast(mContext, "暂无武馆电话");
                } else {
                    // Declared final so the anonymous listener can dismiss this same dialog after
                    // dialing.
                    final DialPhoneDialog dialPhoneDialog = new DialPhoneDialog(mContext);
                    dialPhoneDialog.setPhone(boxingSiteDetail.phone);
                    dialPhoneDialog.setOnDialPhoneListener(new DialPhoneDialog.OnDialPhoneListener() {
                        @Override
                        public void onDialPhone() {
                            // Dials the number held in boxingSiteDetail at the moment of the
                            // click, not a copy taken when the dialog was built.
                            MyUtils.dialPhone(mContext, boxingSiteDetail.phone);
                            dialPhoneDialog.dismiss();
                        }
                    });
                    dialPhoneDialog.show();
                }
                break;
            case R.id.img_naviga://查看导航界面
                // Hands over the coordinates read with optDouble; when the detail has not loaded,
                // or the keys were missing, they are the bean defaults or NaN.
                Intent intentToNaviga = new Intent(mContext, BoxingSiteNanigaActivity.class);
                intentToNaviga.putExtra("lat", boxingSiteDetail.lat);
                intentToNaviga.putExtra("lng", boxingSiteDetail.lng);
                startActivity(intentToNaviga);
                break;
            case R.id.img_apply://申请加入
                // isApply 0 opens the application screen with the club id from the detail
                // response, 1 shows "already applied", and any other value does nothing.
                if (boxingSiteDetail.isApply == 0) {
                    //未报名跳转到申请界面
                    Intent intentApplyBoxingSite = new Intent(mContext, ApplyJoinBoxingSiteActivity.class);
                    intentApplyBoxingSite.putExtra("id", boxingSiteDetail.id);
                    startActivity(intentApplyBoxingSite);
                } else if (boxingSiteDetail.isApply == 1) {
                    //已经报名给用户以提示
                    ToastUtils.showToast(mContext, "已经报名了");
                }
                break;
            // Opens the full description page at the htmlUri from the detail response; the on-page
            // text is capped at five lines.
            case R.id.rl_site_desc:
                Intent intentToDesc = new Intent(mContext, BoxingSiteDetailActivity.class);
                intentToDesc.putExtra("url", boxingSiteDetail.htmlUri);
                startActivity(intentToDesc);
                break;
            // Teacher slots 1 to 4 read list indices 0 to 3; updateRecommendBoxingTeacher hides
            // any slot beyond the list size, e.g. with two teachers only slots 1 and 2 remain
            // visible.
            case R.id.rl_boxing_teacher1://拳师1
                Intent intentToTeacher1 = new Intent(mContext, BoxingTeacherDetailActivity.class);
                intentToTeacher1.putExtra("id", recommendBoxingTeacherList.get(0).id);
                startActivity(intentToTeacher1);
                break;
            case R.id.rl_boxing_teacher2://拳师2
                Intent intentToTeacher2 = new Intent(mContext, BoxingTeacherDetailActivity.class);
                intentToTeacher2.putExtra("id", recommendBoxingTeacherList.get(1).id);
                startActivity(intentToTeacher2);
                break;
            case R.id.rl_boxing_teacher3://拳师3
                Intent intentToTeacher3 = new Intent(mContext, BoxingTeacherDetailActivity.class);
                intentToTeacher3.putExtra("id", recommendBoxingTeacherList.get(2).id);
                startActivity(intentToTeacher3);
                break;
            case R.id.rl_boxing_teacher4://拳师4
                Intent intentToTeacher4 = new Intent(mContext, BoxingTeacherDetailActivity.class);
                intentToTeacher4.putExtra("id", recommendBoxingTeacherList.get(3).id);
                startActivity(intentToTeacher4);
                break;
            case R.id.img_left://点击左移
                // Steps the pager back one page; on page 0 it shows "reached the end" instead of
                // moving.
                int currentItemToLeft = mViewPager.getCurrentItem();
                if (currentItemToLeft == 0) {
                    ToastUtils.showToast(mContext, "已经到头了");
                } else {
                    currentItemToLeft--;
                    mViewPager.setCurrentItem(currentItemToLeft);
                }
                break;
            case R.id.img_right://点击右移
                int currentItemToRight = mViewPager.getCurrentItem();
                // The last page is size - 1, e.g. with three photos a click on page 2 shows the
                // toast; with no photos the arrows are GONE, so this case is not reached.
                if (currentItemToRight == studentPicList.size() - 1) {
                    ToastUtils.showToast(mContext, "已经到头了");
                } else {
                    currentItemToRight++;
                    mViewPager.setCurrentItem(currentItemToRight);
                }
                break;


        }
    }

    /**
     * 取消收藏
     */
    private void requestCancelFavorite() {
        // Every request in this class starts from the same device parameter string and appends
        // ZICBDYC-prefixed key=value pieces to it.
        String deviceParams = AppContext.firstGetData(mContext);
        StringBuilder sb = new StringBuilder(deviceParams);
        sb.append("ZICBDYCMartialClubID=" + kungfuSiteId);
        // The full parameter string is encoded with DESUtil and a fixed key, and the result
        // becomes the Datas form field.
        String datas = DESUtil.encode("CHANGEME", sb.toString());
        LogUtils.showLog("TaijiNet", "LoginActivity加密" + datas);
        // Removes carriage returns and line feeds from the encoded text so the form value is a
        // single line.
        datas = datas.replaceAll("\r|\n", "");
        LogUtils.showLog("TaijiNet", "LoginActivitydatas>>>>>" + datas);

        // The endpoint is BASE_URL plus the unfollow path; the Token parameter is added next.
        PostFormBuilder builder = OkHttpUtils.post().url(NetUtils.BASE_URL + NetUtils.CANCEL_ADD_FAVORITE_BOXING_SITE).addParams("Datas", datas);
        // Each request here calls SPUtils.newIntance with the context before reading the token
        // through the static SPUtils.getToken.
        SPUtils.newIntance(mContext);
        builder.addParams("Token", SPUtils.getToken()).build().execute(new StringCallback() {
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
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean success = jsonObject.optBoolean("Success");
                    // The server's Success flag decides the outcome; optBoolean yields false when
                    // the key is absent, which is treated as a failure.
                    if (success) {
                        //成功
                        boxingSiteDetail.isFollow = 0;
                        mImgAddFavorite.setBackgroundResource(R.mipmap.guanzhu);
                        ToastUtils.showToast(mContext, "取消关注");
                    } else {
                        //失败
                        ToastUtils.showBusyToast(mContext);

                    }
                    // Closes the loading dialog after either branch once the response has been
                    // parsed.
                    LoadingUtils.dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * 添加收藏
     */
    private void requestAddFavorite() {
        String deviceParams = AppContext.firstGetData(mContext);
        StringBuilder sb = new StringBuilder(deviceParams);
        // Sends only the club id, in the same form as the unfollow request.
        sb.append("ZICBDYCMartialClubID=" + kungfuSiteId);
        String datas = DESUtil.encode("CHANGEME", sb.toString());
        LogUtils.showLog("TaijiNet", "LoginActivity加密" + datas);
        datas = datas.replaceAll("\r|\n", "");
        LogUtils.showLog("TaijiNet", "LoginActivitydatas>>>>>" + datas);

        // Same Datas and Token form fields as every other request in this class; only the path
        // differs.
        PostFormBuilder builder = OkHttpUtils.post().url(NetUtils.BASE_URL + NetUtils.ADD_FAVORITE_BOXING_SITE).addParams("Datas", datas);
        SPUtils.newIntance(mContext);
        builder.addParams("Token", SPUtils.getToken()).build().execute(new StringCallback() {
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
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean success = jsonObject.optBoolean("Success");
                    // Any non-success response shows the busy toast and leaves the state
                    // unchanged.
                    if (success) {
                        //成功
                        boxingSiteDetail.isFollow = 1;
                        mImgAddFavorite.setBackgroundResource(R.mipmap.cancel_guanzhu);
                        ToastUtils.showToast(mContext, "关注成功");
                    } else {
                        //失败
                        ToastUtils.showBusyToast(mContext);

                    }
                    LoadingUtils.dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * 请求武馆详情
     */
    private void requestKungfuSiteDetail() {
        String deviceParams = AppContext.firstGetData(mContext);
        StringBuilder sb = new StringBuilder(deviceParams);
        // The detail request needs only the club id.
        sb.append("ZICBDYCMartialClubID=" + kungfuSiteId);
        String datas = DESUtil.encode("CHANGEME", sb.toString());
        LogUtils.showLog("TaijiNet", "LoginActivity加密" + datas);
        datas = datas.replaceAll("\r|\n", "");
        LogUtils.showLog("TaijiNet", "LoginActivitydatas>>>>>" + datas);

        // Posts to the BOXING_SITE_DETAIL path.
        PostFormBuilder builder = OkHttpUtils.post().url(NetUtils.BASE_URL + NetUtils.BOXING_SITE_DETAIL).addParams("Datas", datas);
        SPUtils.newIntance(mContext);
        builder.addParams("Token", SPUtils.getToken()).build().execute(new StringCallback() {
            @Override
            public void onBefore(Request request, int id) {
                // Shows the same loading dialog as the other three startup requests; each response
                // path closes it.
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
                LogUtils.showLog("TaijiLog", "获取到的武馆详情数据>>>" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean success = jsonObject.optBoolean("Success");
                    if (success) {
                        // Missing keys do not throw: optString yields an empty string, optInt 0
                        // and optDouble NaN, so the UI falls back to its "no information" texts.
                        JSONObject jsonData = jsonObject.optJSONObject("JsonData");
                        boxingSiteDetail.address = jsonData.optString("Address");
                        boxingSiteDetail.characteristic = jsonData.optString("Characteristic");
                        boxingSiteDetail.grade = jsonData.optInt("Grade");
                        boxingSiteDetail.id = jsonData.optInt("ID");
                        boxingSiteDetail.isFollow = jsonData.optInt("IsFollow");
                        boxingSiteDetail.lat = jsonData.optDouble("Lat");
                        boxingSiteDetail.lng = jsonData.optDouble("Lng");
                        boxingSiteDetail.martialClubName = jsonData.optString("MartialClubName");
                        boxingSiteDetail.memo = jsonData.optString("Memo");
                        boxingSiteDetail.phone = jsonData.optString("Phone");
                        boxingSiteDetail.pic = jsonData.optString("Pic");
                        boxingSiteDetail.pic1 = jsonData.optString("Pic1");
                        boxingSiteDetail.pic2 = jsonData.optString("Pic2");
                        boxingSiteDetail.projectsText = jsonData.optString("ProjectsText");
                        boxingSiteDetail.htmlUri = jsonData.optString("HtmlUri");
                        boxingSiteDetail.shareUri = jsonData.optString("ShareUri");
                        // IsApply drives the apply click: 0 opens the form and 1 shows a toast.
                        boxingSiteDetail.isApply = jsonData.optInt("IsApply");
                        LogUtils.showLog("TaijiLog", "武馆详情分享的uri>>>" + boxingSiteDetail.shareUri);
                        //更新UI
                        updateUI();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // The finally block closes the loading dialog even when the JSON cannot be
                    // parsed.
                    LoadingUtils.dismiss();
                }
            }
        });

    }

    /**
     * 请求推荐拳师列表
     */
    private void requestRecommendBoxingTeacher() {
        String deviceParams = AppContext.firstGetData(mContext);
        StringBuilder sb = new StringBuilder(deviceParams);
        // Three pieces are appended to the device parameters: the club id, the page index and the
        // page size.
        sb.append("ZICBDYCMartialClubID=" + kungfuSiteId)
                .append("ZICBDYCPageIndex=" + 0)
                .append("ZICBDYCPageSize=" + 4);
        String datas = DESUtil.encode("CHANGEME", sb.toString());
        LogUtils.showLog("TaijiNet", "LoginActivity加密" + datas);
        datas = datas.replaceAll("\r|\n", "");
        LogUtils.showLog("TaijiNet", "LoginActivitydatas>>>>>" + datas);

        // Posts to the BOXING_TEACHER_NEAR_BY_LIST path.
        PostFormBuilder builder = OkHttpUtils.post().url(NetUtils.BASE_URL + NetUtils.BOXING_TEACHER_NEAR_BY_LIST).addParams("Datas", datas);
        SPUtils.newIntance(mContext);
        builder.addParams("Token", SPUtils.getToken()).build().execute(new StringCallback() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                LoadingUtils.newInstance(mContext);
                LoadingUtils.setLoadingText("努力加载中,请稍候...");
                LoadingUtils.show(false);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // On failure the list stays empty and no placeholder is added, so the teacher
                // section keeps its layout default.
                LoadingUtils.dismiss();
                ToastUtils.showNetErrorToast(mContext);
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.showLog("TaijiLog", "联网获取武馆推荐拳师列表>>>" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean success = jsonObject.optBoolean("Success");
                    if (success) {
                        JSONArray jsonData = jsonObject.optJSONArray("JsonData");
                        // Each array entry becomes one RecommendBoxingTeacher appended to the
                        // shared list; the list is not cleared first.
                        for (int i = 0; i < jsonData.length(); i++) {
                            RecommendBoxingTeacher recommendBoxingTeacher = new RecommendBoxingTeacher();
                            JSONObject boxingTeacherJsonObject = jsonData.optJSONObject(i);
                            // The id is kept as a string and is later passed to the teacher detail
                            // screen as the "id" extra.
                            recommendBoxingTeacher.id = boxingTeacherJsonObject.optString("ID");
                            String pic = boxingTeacherJsonObject.optString("Pic");
                            // An empty Pic leaves imageUrl at the bean's default, and Picasso then
                            // shows the default head icon.
                            if (!TextUtils.isEmpty(pic)) {
                                recommendBoxingTeacher.imageUrl = pic;
                            }
                            recommendBoxingTeacher.name = boxingTeacherJsonObject.optString("CustomerName");
                            //添加到推荐拳师列表中
                            recommendBoxingTeacherList.add(recommendBoxingTeacher);
                        }
                        LogUtils.showLog("TaijiLog", "整理的推荐拳师的集合>>>" + recommendBoxingTeacherList.toString());
                        //更新UI
                        updateRecommendBoxingTeacher();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * 请求武馆详情的往期学员
     */
    private void requestStudentPic() {
        String deviceParams = AppContext.firstGetData(mContext);
        StringBuilder sb = new StringBuilder(deviceParams);
        sb.append("ZICBDYCType=" + 2)
                .append("ZICBDYCMartialClubID=" + kungfuSiteId);
        String datas = DESUtil.encode("CHANGEME", sb.toString());
        LogUtils.showLog("TaijiNet", "LoginActivity加密" + datas);
        datas = datas.replaceAll("\r|\n", "");
        LogUtils.showLog("TaijiNet", "LoginActivitydatas>>>>>" + datas);

        // Posts to the CIRCLE_PHOTO_FOR_BOXING_SITE path.
        PostFormBuilder builder = OkHttpUtils.post().url(NetUtils.BASE_URL + NetUtils.CIRCLE_PHOTO_FOR_BOXING_SITE).addParams("Datas", datas);
        SPUtils.newIntance(mContext);
        builder.addParams("Token", SPUtils.getToken()).build().execute(new StringCallback() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                LoadingUtils.newInstance(mContext);
                LoadingUtils.setLoadingText("努力加载中,请稍候...");
                LoadingUtils.show(false);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // A network error skips updateStudentUI, so neither the pager nor the placeholder
                // is set up.
                LoadingUtils.dismiss();
                ToastUtils.showNetErrorToast(mContext);
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.showLog("TaijiLog", "联网请求的武馆往期学员的数据>>>" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean success = jsonObject.optBoolean("Success");
                    if (success) {
                        JSONArray jsonData = jsonObject.optJSONArray("JsonData");
                        for (int i = 0; i < jsonData.length(); i++) {
                            CarouselBean carouselBean = new CarouselBean();
                            // Only each entry's Uri is kept, as the carousel bean's imageUrl.
                            carouselBean.imageUrl = jsonData.optJSONObject(i).optString("Uri");
                            studentPicList.add(carouselBean);
                        }
                    }
                    LogUtils.showLog("TaijiLog", "整理的往期学员集合>>>" + studentPicList.toString());
                    // Called even when Success is false; the list is then empty and the section
                    // shows "no information".
                    updateStudentUI();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 请求武馆视频列表（只请求两条数据）
     */
    private void requestVideoList() {
        String deviceParams = AppContext.firstGetData(mContext);
        StringBuilder sb = new StringBuilder(deviceParams);
        sb.append("ZICBDYCMartialClubID=" + kungfuSiteId)
                .append("ZICBDYCPageIndex=" + 0)
                .append("ZICBDYCPageSize=" + 2);
        String datas = DESUtil.encode("CHANGEME", sb.toString());
        LogUtils.showLog("TaijiNet", "LoginActivity加密" + datas);
        datas = datas.replaceAll("\r|\n", "");
        LogUtils.showLog("TaijiNet", "LoginActivitydatas>>>>>" + datas);

        // Posts to the VIDEO_LIST path.
        PostFormBuilder builder = OkHttpUtils.post().url(NetUtils.BASE_URL + NetUtils.VIDEO_LIST).addParams("Datas", datas);
        SPUtils.newIntance(mContext);
        builder.addParams("Token", SPUtils.getToken()).build().execute(new StringCallback() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                LoadingUtils.newInstance(mContext);
                LoadingUtils.setLoadingText("努力加载中,请稍候...");
                LoadingUtils.show(false);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // On failure updateVideoUI is not called, so the two video layouts keep their
                // layout defaults.
                LoadingUtils.dismiss();
                ToastUtils.showNetErrorToast(mContext);
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.showLog("TaijiLog", "联网请求的武馆详情的视频数据>>>" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean success = jsonObject.optBoolean("Success");
                    if (success) {
                        JSONArray jsonData = jsonObject.optJSONArray("JsonData");
                        for (int i = 0; i < jsonData.length(); i++) {
                            VideoBean videoBean = new VideoBean();
                            JSONObject videoJsonObject = jsonData.optJSONObject(i);
                            // The numeric ID is the "videoId" extra that the two video clicks pass
                            // to the course detail screen.
                            videoBean.id = videoJsonObject.optInt("ID");
                            videoBean.imgUrl = videoJsonObject.optString("ImgUrl");
                            videoBean.playTime = videoJsonObject.optString("PlayTimes");
                            videoBean.videoTitle = videoJsonObject.optString("VideoTitle");
                            videoBean.videoUrl = videoJsonObject.optString("VideoUri");
                            videoList.add(videoBean);
                        }
                    }
                    LogUtils.showLog("TaijiLog", "整理的武馆详情的视频数据集合>>>" + videoList.toString());
                    // Runs whether or not Success was true, so a failed answer shows the
                    // empty-state text.
                    updateVideoUI();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 更新视频的UI
     */
    private void updateVideoUI() {
        // With no videos both layouts are GONE and a centered "no information" text is added to
        // the container, which also keeps both click targets out of reach.
        if (videoList.size() == 0) {
            mLlVideo1.setVisibility(View.GONE);
            mLlVideo2.setVisibility(View.GONE);
            TextView tvNoData = new TextView(mContext);
            tvNoData.setText("暂无相关信息");
            tvNoData.setGravity(Gravity.CENTER);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
            tvNoData.setLayoutParams(layoutParams);
            mLlVideoContainer.addView(tvNoData);
        } else {
            // Index 0 shows slot 1 and hides slot 2, and index 1 then shows slot 2. One video
            // therefore gives one visible slot, two give both, and any entries past index 1 are
            // ignored.
            for (int i = 0; i < videoList.size(); i++) {
                VideoBean videoBean = videoList.get(i);
                switch (i) {
                    case 0:
                        mLlVideo1.setVisibility(View.VISIBLE);
                        mLlVideo2.setVisibility(View.INVISIBLE);
                        if (TextUtils.isEmpty(videoBean.imgUrl)) {
                            mImgVideoBg1.setImageResource(R.mipmap.vedio_icon);
                        } else {
                            // Picasso shows the vedio_icon image while loading and again if
                            // loading fails.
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
        LoadingUtils.dismiss();
    }


    /**
     * 更新推荐往期学员列表
     */
    private void updateStudentUI() {
        if (studentPicList.size() == 0) {
            //如果数据为空就显示“暂无相关信息”
            mViewPager.setVisibility(View.GONE);
            mImgLeft.setVisibility(View.GONE);
            mImgRight.setVisibility(View.GONE);
            TextView tvNoData = new TextView(mContext);
            tvNoData.setText("暂无相关信息");
            tvNoData.setGravity(Gravity.CENTER);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
            tvNoData.setLayoutParams(layoutParams);
            // The placeholder fills mRlStudentContainer, taking the hidden pager's place.
            mRlStudentContainer.addView(tvNoData);
        } else {
            mViewPager.setVisibility(View.VISIBLE);
            mImgLeft.setVisibility(View.VISIBLE);
            mImgRight.setVisibility(View.VISIBLE);
            // The adapter builds its ImageViews from the list as it is now, so entries added to
            // studentPicList later would not get a view.
            mViewPager.setAdapter(new MyAdapter());
        }

    }

    /**
     * 更新推荐拳师列表
     */
    private void updateRecommendBoxingTeacher() {
        // With no teachers all four slots are GONE and a centered placeholder text is added to the
        // container.
        if (recommendBoxingTeacherList.size() == 0) {
            //如果数据为空就显示“暂无相关信息”
            mRlBoxingTeacher1.setVisibility(View.GONE);
            mRlBoxingTeacher2.setVisibility(View.GONE);
            mRlBoxingTeacher3.setVisibility(View.GONE);
            mRlBoxingTeacher4.setVisibility(View.GONE);
            TextView tvNoData = new TextView(mContext);
            tvNoData.setText("暂无相关信息");
            tvNoData.setGravity(Gravity.CENTER);
            mLlBoxingTeacherContainer.addView(tvNoData);
        } else {
            // A size above 4 matches no case, so visibilities stay as in the layout while the loop
            // below still fills only the first four slots.
            switch (recommendBoxingTeacherList.size()) {
                case 1:
                    mRlBoxingTeacher1.setVisibility(View.VISIBLE);
                    mRlBoxingTeacher2.setVisibility(View.INVISIBLE);
                    mRlBoxingTeacher3.setVisibility(View.INVISIBLE);
                    mRlBoxingTeacher4.setVisibility(View.INVISIBLE);
                    break;
                case 2:
                    mRlBoxingTeacher1.setVisibility(View.VISIBLE);
                    mRlBoxingTeacher2.setVisibility(View.VISIBLE);
                    mRlBoxingTeacher3.setVisibility(View.INVISIBLE);
                    mRlBoxingTeacher4.setVisibility(View.INVISIBLE);
                    break;
                case 3:
                    mRlBoxingTeacher1.setVisibility(View.VISIBLE);
                    mRlBoxingTeacher2.setVisibility(View.VISIBLE);
                    mRlBoxingTeacher3.setVisibility(View.VISIBLE);
                    mRlBoxingTeacher4.setVisibility(View.INVISIBLE);
                    break;
                case 4:
                    mRlBoxingTeacher1.setVisibility(View.VISIBLE);
                    mRlBoxingTeacher2.setVisibility(View.VISIBLE);
                    mRlBoxingTeacher3.setVisibility(View.VISIBLE);
                    mRlBoxingTeacher4.setVisibility(View.VISIBLE);
                    break;
            }

            for (int i = 0; i < recommendBoxingTeacherList.size(); i++) {
                RecommendBoxingTeacher recommendBoxingTeacher = recommendBoxingTeacherList.get(i);
                LogUtils.showLog("TaijiLog", "获取到的武馆拳师信息>>>" + recommendBoxingTeacher);
                switch (i) {
                    case 0:
                        // The default head icon serves as both the loading placeholder and the
                        // error image.
                        Picasso.with(mContext).load(recommendBoxingTeacher.imageUrl).placeholder(R.mipmap.default_head_icon).error(R.mipmap.default_head_icon).into(mImgBoxingTeacherIcon1);
                        mTvBoxingTeacherName1.setText(recommendBoxingTeacher.name);
                        break;
                    case 1:
                        Picasso.with(mContext).load(recommendBoxingTeacher.imageUrl).placeholder(R.mipmap.default_head_icon).error(R.mipmap.default_head_icon).into(mImgBoxingTeacherIcon2);
                        mTvBoxingTeacherName2.setText(recommendBoxingTeacher.name);
                        break;
                    case 2:
                        Picasso.with(mContext).load(recommendBoxingTeacher.imageUrl).placeholder(R.mipmap.default_head_icon).error(R.mipmap.default_head_icon).into(mImgBoxingTeacherIcon3);
                        mTvBoxingTeacherName3.setText(recommendBoxingTeacher.name);
                        break;
                    case 3:
                        Picasso.with(mContext).load(recommendBoxingTeacher.imageUrl).placeholder(R.mipmap.default_head_icon).error(R.mipmap.default_head_icon).into(mImgBoxingTeacherIcon4);
                        mTvBoxingTeacherName4.setText(recommendBoxingTeacher.name);
                        break;
                }
            }
        }

        LoadingUtils.dismiss();

    }


    /**
     * 更新UI界面
     */
    private void updateUI() {

        // An empty pic leaves the drawee with whatever image the layout gives it.
        if (!TextUtils.isEmpty(boxingSiteDetail.pic)) {
            mImgSiteIcon.setImageURI(Uri.parse(boxingSiteDetail.pic));
        }
        mTvSiteName.setText(boxingSiteDetail.martialClubName);
        mTvSiteAddress.setText(boxingSiteDetail.address);
        if (TextUtils.isEmpty(boxingSiteDetail.characteristic)) {
            mTvCharacteristic.setText("暂无相关信息");
        } else {
            mTvCharacteristic.setText(boxingSiteDetail.characteristic);
        }
        // Passes the server's grade straight to the star view.
        mStarView.setLevel(boxingSiteDetail.grade);
        if (TextUtils.isEmpty(boxingSiteDetail.memo)) {
            mTvSiteDesc.setText("暂无相关信息");
        } else {
            // Two full-width spaces are prefixed as a first-line indent.
            mTvSiteDesc.setText("　　" + boxingSiteDetail.memo);
        }

        // With no projects the text view shows a centered placeholder; otherwise it is hidden and
        // the grid shows one cell per comma-separated item, e.g. "A,B,C" gives three cells.
        if (TextUtils.isEmpty(boxingSiteDetail.projectsText)) {
            mTvSiteProject.setVisibility(View.VISIBLE);
            mTvSiteProject.setText("暂无相关信息");
            mTvSiteProject.setGravity(Gravity.CENTER);
        } else {
            mTvSiteProject.setVisibility(View.GONE);
            String[] projectArray = boxingSiteDetail.projectsText.split(",");
            mGridView.setAdapter(new MyGridViewAdapter(projectArray));
        }

        // 0 shows the follow image and any other value the cancel image, matching how the follow
        // click reads isFollow.
        if (boxingSiteDetail.isFollow == 0) {
            mImgAddFavorite.setBackgroundResource(R.mipmap.guanzhu);
        } else {
            mImgAddFavorite.setBackgroundResource(R.mipmap.cancel_guanzhu);
        }

        LoadingUtils.dismiss();

    }

    /**
     * Caches the project text view of one grid cell so recycled cells skip findViewById.
     */
    private class ViewHolder {
        private View view;
        private TextView tvProject;

        public ViewHolder(View view) {
            this.view = view;
            findView();
        }

        private void findView() {
            tvProject = (TextView) view.findViewById(R.id.tv_project);
        }
    }

    /**
     * 核心项目的适配器
     */
    private class MyGridViewAdapter extends BaseAdapter {
        /**
         * The project names produced by splitting projectsText; each index is one grid cell.
         */
        private String[] arr;

        public MyGridViewAdapter(String[] arr) {
            this.arr = arr;
        }

        @Override
        public int getCount() {
            // Cell count equals the number of split items; a string with no commas still gives one
            // cell.
            return arr.length;
        }

        @Override
        public Object getItem(int position) {
            return arr[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates a new cell only when the grid offers no recycled view; otherwise it reuses the
         * ViewHolder stored in the view's tag.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            View view;
            ViewHolder holder;
            if (convertView == null) {
                view = View.inflate(mContext, R.layout.view_item_gridview_boxing_site_project, null);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            holder.tvProject.setText(arr[position]);
            return view;
        }
    }


    /**
     * 往期学员图片的适配器
     */
    private class MyAdapter extends PagerAdapter {
        /**
         * Holds one ImageView per student photo, all built in the constructor rather than on
         * demand.
         */
        private List<ImageView> imageViewList = new ArrayList<ImageView>();

        /**
         * 直接就给创建好需要的ImageView
         */
        public MyAdapter() {
            // An empty URL uses the default photo directly; otherwise Picasso loads and fits the
            // image into the view, with the same default shown while loading and on error.
            for (int i = 0; i < studentPicList.size(); i++) {
                ImageView imageView = new ImageView(mContext);
                if (TextUtils.isEmpty(studentPicList.get(i).imageUrl)) {
                    imageView.setImageResource(R.mipmap.default_index_top_pto);
                } else {
                    Picasso.with(mContext).load(studentPicList.get(i).imageUrl).error(R.mipmap.default_index_top_pto).placeholder(R.mipmap.default_index_top_pto).fit().into(imageView);
                }
                imageViewList.add(imageView);
            }

            LogUtils.showLog("TaijiLog", "分装好的往期学员的图片>>>" + imageViewList.toString());
        }

        @Override
        public int getCount() {
            // Counts from studentPicList, which matches imageViewList because both are built from
            // the same list in the constructor.
            return studentPicList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // A page's key object is its ImageView, the same object that instantiateItem returns.
            return view == (View) object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Adds the prebuilt view for this position to the pager and returns it as the key.
            ImageView imageView = imageViewList.get(position);
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view from the pager; it stays in imageViewList and is added again
            // when the page comes back.
            container.removeView((View) object);
        }
    }
}
