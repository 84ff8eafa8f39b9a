/*
 * Lets a user submit a boxing-teacher certification made of up to six photos: a head photo, a
 * coaching photo, a boxing-teacher certificate, an inheritance certificate, and the front and back
 * of an ID card. On start it fetches any photos already on file and a tip text. Each tapped slot
 * sets uploadingPic, opens a gallery-or-camera chooser, and the picked image is uploaded at once.
 * The server path that comes back is stored in that slot's URL field. The submit button checks the
 * six URL fields and sends them all in one DESUtil-encoded form post, so the fields are the state
 * shared between loading, uploading and submitting.
 */
package dranora.cn.taiji.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dranora.myutils.AppContext;
import cn.dranora.myutils.SPUtils;

import com.mingle.widget.ShapeLoadingDialog;
import com.squareup.picasso.Picasso;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import dranora.cn.taiji.R;
import dranora.cn.taiji.utils.DESUtil;
import dranora.cn.taiji.utils.FileUtils;
import dranora.cn.taiji.utils.LoadingUtils;
import dranora.cn.taiji.utils.LogUtils;
import dranora.cn.taiji.utils.NetUtils;
import dranora.cn.taiji.utils.ToastUtils;

import java.io.File;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class BoxingTeacherApplyActivity extends BaseActivity {

    /**
     * Slot identifiers kept in uploadingPic; uploadPic's response switch compares against them to
     * decide which URL field and ImageView receive the result.
     */
    private static final int FLAG_HEAD_ICON = 1;
    private static final int FLAG_BOXING_TEACHER = 3;
    private static final int FLAG_INHERIT = 4;
    private static final int FLAG_CARD_FRONT = 5;
    private static final int FLAG_CARD_BACK = 6;
    private static final int FLAG_COACH = 2;
    /*
    标识当前上传的是拳师认证的哪一张图片
     */
    private int uploadingPic = -1;

    /**
     * View references filled by initView; they stay null until it runs, so initTitle and
     * initListener must come after it.
     */
    private TextView mTvTitle;
    private ImageButton mImgBtnRight;
    private ImageView mImgHeadIcon;//头像
    private ImageView mImgCoach;
    private ImageView mImgBoxingTeacher;//拳师证
    private ImageView mImgInherit;//传承证
    private ImageView mImgCardFront;//身份证正面
    private ImageView mImgCardBack;//身份证反面

    private Button mBtnUpload;
    private TextView mTvApplyInfo;


    /**
     * Request codes for startActivityForResult; onActivityResult switches on the first two to tell
     * a gallery pick from a camera shot.
     */
    private static final int CHOOSE_PICTURE = 0x0069;
    private static final int TAKE_PICTURE = 0x006b;
    private static final int CROP_SMALL_PICTURE = 0x006d;

    /**
     * File Uri handed to the camera as EXTRA_OUTPUT; onActivityResult reads its path back, because
     * the captured image is written there rather than returned in the result Intent.
     */
    private Uri tempUri;
    private Bitmap photo;

    /**
     * Server-side image paths per slot. They are set by requestPhotoDetail from earlier
     * submissions or by uploadPic after a fresh upload, and requestUpload reads them. They stay
     * null until one of those runs, and become "" when the server omits a key, because optString
     * returns "" for missing keys.
     */
    private String boxingTeacherImgUrl;//拳师证图片url
    private String cardBackImgUrl;//身份证反面url
    private String cardFrontImgUrl;//身份证正面url
    private String inheritImgUrl;//传承证图片url
    private String coachImgUrl;//执教照片
    private String headIconImgUrl;//头像图片url

    /**
     * Created anew in each submit's onBefore, and dismissed either in onError or in the finally of
     * onResponse.
     */
    private ShapeLoadingDialog shapeLoadingDialog;


    @Override
    public int getLayoutID() {
        return R.layout.activity_boxing_teacher_apply;
    }

    @Override
    public void initView() {
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mImgBtnRight = (ImageButton) findViewById(R.id.img_btn_right);
        mImgHeadIcon = (ImageView) findViewById(R.id.img_head_icon);
        mImgCoach = (ImageView) findViewById(R.id.img_coach);
        mImgBoxingTeacher = (ImageView) findViewById(R.id.img_boxing_teacher);
        mImgInherit = (ImageView) findViewById(R.id.img_inherit);
        mImgCardFront = (ImageView) findViewById(R.id.img_card_front);
        mImgCardBack = (ImageView) findViewById(R.id.img_card_back);

        mBtnUpload = (Button) findViewById(R.id.btn_upload);
        mTvApplyInfo = (TextView) findViewById(R.id.tv_apply_info);
    }

    @Override
    public void initTitle() {
        mTvTitle.setText("认证");
        mImgBtnRight.setVisibility(View.GONE);
    }

    /**
     * Both requests start without waiting for each other, so their responses may arrive in either
     * order; they write disjoint state (URL fields and images versus the tip text).
     */
    @Override
    public void initData() {
        //请求拳师认证信息
        requestPhotoDetail();
        //获取认证温馨提示
        requestApplyInfo();
    }

    /**
     * Every image slot and the submit button share this activity as their listener, and
     * dealOhterClick tells them apart by view id.
     */
    @Override
    public void initListener() {
        mImgHeadIcon.setOnClickListener(this);
        mImgCoach.setOnClickListener(this);
        mImgBoxingTeacher.setOnClickListener(this);
        mImgInherit.setOnClickListener(this);
        mImgCardFront.setOnClickListener(this);
        mImgCardBack.setOnClickListener(this);
        mBtnUpload.setOnClickListener(this);
    }

    @Override
    public void dealOhterClick(View v) {
        // Each image case stores its slot flag before showing the chooser, because the upload
        // response reads uploadingPic later to know which field to fill. The flag is not reset
        // afterwards, so it keeps the last tapped slot.
        switch (v.getId()) {
            case R.id.img_head_icon://头像
                uploadingPic = FLAG_HEAD_ICON;
                showCheckPhotoDialog();
                break;
            case R.id.img_coach://执教照片
                uploadingPic = FLAG_COACH;
                showCheckPhotoDialog();
                break;
            case R.id.img_boxing_teacher://上传拳师证
                uploadingPic = FLAG_BOXING_TEACHER;
                showCheckPhotoDialog();
                break;
            case R.id.img_inherit://上传传承证
                uploadingPic = FLAG_INHERIT;
                showCheckPhotoDialog();
                break;
            case R.id.img_card_front://上传身份证正面
                uploadingPic = FLAG_CARD_FRONT;
                showCheckPhotoDialog();
                break;
            case R.id.img_card_back://上传身份证反面
                uploadingPic = FLAG_CARD_BACK;
                showCheckPhotoDialog();
                break;
            // The submit button does not touch uploadingPic; it only validates and posts the
            // stored URL fields.
            case R.id.btn_upload://上传资料
                requestUpload();
                break;
        }
    }

    /**
     * 请求认证信息
     */
    private void requestApplyInfo() {
        // The request body is the data string from AppContext.firstGetData, encoded by DESUtil
        // with a fixed key and sent as the Datas form parameter alongside the Token parameter.
        String datas = DESUtil.encode("DES_KEY_PLACEHOLDER", AppContext.firstGetData(mContext));


        LogUtils.showLog("BZL", "LoginActivity加密" + datas);
        // Removes every CR and LF from the encoded text, so the Datas form value is a single
        // unbroken line.
        datas = datas.replaceAll("\r|\n", "");
        LogUtils.showLog("BZL", "LoginActivitydatas>>>>>" + datas);

        PostFormBuilder builder = OkHttpUtils.post()
                .url(NetUtils.BASE_URL + NetUtils.MY_ATTESTATION_INFO)
                .addParams("Datas", datas);

        // As in the other two token-bearing requests, SPUtils.newIntance is called with this
        // context right before the static getToken read.
        SPUtils.newIntance(mContext);
        builder.addParams("Token", SPUtils.getToken())
                .build()
                .execute(new StringCallback() {
                    // A failed tip request is silent: no toast, no loading dialog to dismiss, and
                    // the tip text stays as laid out.
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.showLog("mrrlb", "认证信息json>>>" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // optBoolean yields false when Success is missing or not a boolean, so
                            // such replies are treated like a failure and ignored here.
                            boolean success = jsonObject.optBoolean("Success");
                            if (success) {
                                // The tip is shown as the fixed prefix followed by the Content
                                // field, and becomes just the prefix when Content is absent.
                                JSONObject jsonData = jsonObject.optJSONObject("JsonData");
                                mTvApplyInfo.setText("温馨提示:" + jsonData.optString("Content"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    /**
     * 请求拳师认证信息
     */
    private void requestPhotoDetail() {
        // Same encoding and token steps as requestApplyInfo, but aimed at the endpoint that
        // returns previously submitted certification photos.
        String datas = DESUtil.encode("DES_KEY_PLACEHOLDER", AppContext.firstGetData(mContext));


        LogUtils.showLog("BZL", "LoginActivity加密" + datas);
        datas = datas.replaceAll("\r|\n", "");
        LogUtils.showLog("BZL", "LoginActivitydatas>>>>>" + datas);

        PostFormBuilder builder = OkHttpUtils.post()
                .url(NetUtils.BASE_URL + NetUtils.GET_BOXING_TEACHER_APPLY)
                .addParams("Datas", datas);

        SPUtils.newIntance(mContext);
        builder.addParams("Token", SPUtils.getToken())
                .build()
                .execute(new StringCallback() {
                    // Shows the shared LoadingUtils dialog before the request is sent; onError and
                    // the finally block in onResponse both dismiss it, so every outcome closes it.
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
                        LogUtils.showLog("mrrlb", "拳师认证详情>>>" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            boolean success = jsonObject.optBoolean("Success");
                            // All six fields are overwritten only on success. On a failed reply
                            // they keep their previous values and the server's Msg is shown
                            // instead.
                            if (success) {

                                JSONObject jsonData = jsonObject.optJSONObject("JsonData");
                                // Server keys map to slots this way: BoxerPic is the certificate,
                                // CertificatePic the inheritance certificate, CardPicJust the ID
                                // front, CardPicBack the ID back, CoachingPic the coaching photo,
                                // PhotoPic the head photo.
                                boxingTeacherImgUrl = jsonData.optString("BoxerPic");
                                cardBackImgUrl = jsonData.optString("CardPicBack");
                                cardFrontImgUrl = jsonData.optString("CardPicJust");
                                inheritImgUrl = jsonData.optString("CertificatePic");
                                coachImgUrl = jsonData.optString("CoachingPic");
                                headIconImgUrl = jsonData.optString("PhotoPic");

                                // The fields are passed as arguments, so updateUI works on the
                                // same values just stored.
                                updateUI(boxingTeacherImgUrl, cardBackImgUrl, cardFrontImgUrl,
                                        inheritImgUrl, coachImgUrl, headIconImgUrl);

                            } else {
                                ToastUtils.showToast(mContext, jsonObject.optString("Msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtils.showBusyToast(mContext);
                        } finally {
                            LoadingUtils.dismiss();
                        }
                    }
                });

    }

    /**
     * 更新UI
     *
     * @param boxingTeacherImgUrl
     * @param cardBackImgUrl
     * @param cardFrontImgUrl
     * @param inheritImgUrl
     * @param coachImgUrl
     * @param headIconImgUrl
     */
    private void updateUI(String boxingTeacherImgUrl, String cardBackImgUrl, String cardFrontImgUrl, String inheritImgUrl, String coachImgUrl, String headIconImgUrl) {

        // Each slot gets the same treatment: an empty or null URL leaves the view untouched, and
        // any other URL is loaded by Picasso scaled to the view's bounds. If loading fails, the
        // add icon is shown in its place.
        if (!TextUtils.isEmpty(boxingTeacherImgUrl)) {
            Picasso
                    .with(mContext)
                    .load(boxingTeacherImgUrl)
                    .error(R.mipmap.add)
                    .fit()
                    .into(mImgBoxingTeacher);
        }

        if (!TextUtils.isEmpty(cardBackImgUrl)) {
            Picasso
                    .with(mContext)
                    .load(cardBackImgUrl)
                    .error(R.mipmap.add)
                    .fit()
                    .into(mImgCardBack);
        }

        if (!TextUtils.isEmpty(cardFrontImgUrl)) {
            Picasso
                    .with(mContext)
                    .load(cardFrontImgUrl)
                    .error(R.mipmap.add)
                    .fit()
                    .into(mImgCardFront);
        }

        if (!TextUtils.isEmpty(inheritImgUrl)) {
            Picasso
                    .with(mContext)
                    .load(inheritImgUrl)
                    .error(R.mipmap.add)
                    .fit()
                    .into(mImgInherit);
        }

        if (!TextUtils.isEmpty(coachImgUrl)) {
            Picasso
                    .with(mContext)
                    .load(coachImgUrl)
                    .error(R.mipmap.add)
                    .fit()
                    .into(mImgCoach);
        }

        if (!TextUtils.isEmpty(headIconImgUrl)) {
            Picasso
                    .with(mContext)
                    .load(headIconImgUrl)
                    .error(R.mipmap.add)
                    .fit()
                    .into(mImgHeadIcon);
        }
    }

    /**
     * 请求上传证件照
     */
    private void requestUpload() {
        /*
        头像和身份证正反面必须上传，拳师证和传承证这俩张至少有一张上传，执教照片为选填
         */
        if (TextUtils.isEmpty(headIconImgUrl)) {
            // The checks run in a fixed order and stop at the first missing item. Example: head
            // set, both certificates empty, ID set, so the second check fires and only that toast
            // appears. Head set, certificate empty, inheritance certificate set, ID front and back
            // set, so every check passes and the post is sent.
            ToastUtils.showToast(mContext, "请上传头像照片");
            return;
        }

        // Only one of the two certificate images is needed; the coaching photo is never checked.
        if (TextUtils.isEmpty(boxingTeacherImgUrl) && TextUtils.isEmpty(inheritImgUrl)) {
            ToastUtils.showToast(mContext, "拳师资格证或传承证书照片至少上传一个");
            return;
        }

        if (TextUtils.isEmpty(cardFrontImgUrl)) {
            ToastUtils.showToast(mContext, "请上传身份证正面照片");
            return;
        }

        if (TextUtils.isEmpty(cardBackImgUrl)) {
            ToastUtils.showToast(mContext, "请上传身份证反面照片");
            return;
        }

        // The parameters are appended straight after the firstGetData text, and each field name is
        // preceded by the same literal marker. Required fields are appended as they are, because
        // they were already checked non-empty above. Optional ones turn null into "", so the word
        // "null" is never written into the body.
        String asData = AppContext.firstGetData(mContext);
        StringBuilder sb = new StringBuilder(asData);

        //拼接参数
        sb.append("ZICBDYCPic=")
                .append(headIconImgUrl)
                .append("ZICBDYCCertificatePic=")
                .append(inheritImgUrl == null ? "" : inheritImgUrl)
                .append("ZICBDYCBoxerPic=")
                .append(boxingTeacherImgUrl == null ? "" : boxingTeacherImgUrl)
                .append("ZICBDYCCoachingPic=")
                .append(coachImgUrl == null ? "" : coachImgUrl)
                .append("ZICBDYCCardPicBack=")//传上一步上传证件照片接口返回的Uri
                .append(cardBackImgUrl)
                .append("ZICBDYCCardPicJust=")//传上一步上传证件照片接口返回的Uri
                .append(cardFrontImgUrl);

        // The full concatenated string is encoded in one piece, then line breaks are stripped as
        // in the other requests.
        String datas = DESUtil.encode("DES_KEY_PLACEHOLDER", sb.toString());


        LogUtils.showLog("BZL", "LoginActivity加密" + datas);
        datas = datas.replaceAll("\r|\n", "");
        LogUtils.showLog("BZL", "LoginActivitydatas>>>>>" + datas);

        PostFormBuilder builder = OkHttpUtils.post()
                .url(NetUtils.BASE_URL + NetUtils.BOXING_TEACHER_APPLY)
                .addParams("Datas", datas);

        SPUtils.newIntance(mContext);
        builder.addParams("Token", SPUtils.getToken())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        // A fresh non-cancelable-by-outside-touch dialog is stored in the field so
                        // that the later callbacks can dismiss the same instance.
                        shapeLoadingDialog = new ShapeLoadingDialog(mContext);
                        shapeLoadingDialog.setCanceledOnTouchOutside(false);
                        shapeLoadingDialog.setLoadingText("正在加载,请稍候...");
                        shapeLoadingDialog.show();
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.showNetErrorToast(mContext);
                        shapeLoadingDialog.dismiss();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.showLog("mrrlb", "上传拳师认证照片>>>" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            boolean success = jsonObject.optBoolean("Success");
                            // finish closes the activity on success; the finally block below still
                            // runs and dismisses the dialog afterwards. On failure the activity
                            // stays open with the server Msg shown.
                            if (success) {
                                ToastUtils.showToast(mContext, "上传成功");
                                finish();
                            } else {
                                ToastUtils.showToast(mContext, jsonObject.optString("Msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtils.showBusyToast(mContext);
                        } finally {
                            shapeLoadingDialog.dismiss();
                        }
                    }
                });


    }

    /**
     * Offers two choices whose index picks the action: 0 opens the gallery and 1 opens the camera.
     * The image reaches uploadPic through onActivityResult.
     */
    private void showCheckPhotoDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("请选择图片");
        String[] items = {"从相册选取", "拍照"};
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    Intent openAlbumIntent = new Intent(
                            Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    openAlbumIntent.setDataAndType(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    startActivityForResult(openAlbumIntent, CHOOSE_PICTURE);
                } else if (which == 1) {
                    // Each camera capture targets the same image.jpg in the external storage root,
                    // so a new shot replaces the previous file. tempUri is kept so
                    // onActivityResult can find it.
                    Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // 根据文件地址创建文件
                    File file = new File(Environment.getExternalStorageDirectory(),
                            "image.jpg");
                    // 把文件地址转换成Uri格式
                    tempUri = Uri.fromFile(file);
                    // 设置系统相机拍摄照片完成后图片文件的存放地址
                    openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
                    startActivityForResult(openCameraIntent, TAKE_PICTURE);
                }
            }
        });
        builder.show();
    }


    /**
     * 异步上传证件照
     *
     * @param imagePath 图片路径
     */
    private void uploadPic(String imagePath) {
        // A null path, for example when FileUtils.getPath cannot resolve a gallery Uri, does
        // nothing: no request and no message.
        if (imagePath != null) {

            File file = new File(imagePath);

            // The file name is the text after the last slash. Example:
            // /storage/emulated/0/image.jpg becomes image.jpg. With no slash at all, lastIndexOf
            // gives -1 and substring(0) keeps the whole path.
            int pointIndex = imagePath.lastIndexOf("/");
            String imgName = imagePath.substring(pointIndex +
                    1, imagePath.length());
            LogUtils.showLog("bzl", "截取到的图片名字是>>>" + imgName);
            LogUtils.showLog("bzl", "上传图片的路径是>>>" + imagePath);

            // Posts the file as the multipart part "file" to NetUtils.UPLOAD_PIC, which is used
            // without BASE_URL and sent without Token or Datas, unlike the other requests.
            OkHttpUtils.post()
                    .url(NetUtils.UPLOAD_PIC)
                    .addFile("file", imgName, file)
                    .build()
                    .execute(new StringCallback() {

                        @Override
                        public void onBefore(Request request, int id) {
                            super.onBefore(request, id);
                            LoadingUtils.newInstance(mContext);
                            LoadingUtils.setLoadingText("正在上传,请稍后...");
                            LoadingUtils.show(false);
                        }

                        // A transport failure shows the busy toast rather than the network-error
                        // toast, closes the loading dialog and logs the exception message.
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            ToastUtils.showBusyToast(mContext);
                            LoadingUtils.dismiss();
                            LogUtils.showLog("mrrlb", e.getMessage());
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            LogUtils.showLog("mrrlb", "上传图片>>>" + response);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                boolean success = jsonObject.optBoolean("Success");
                                if (success) {
                                    JSONObject jsonData = jsonObject.optJSONObject("JsonData");
                                    // The slot is chosen from uploadingPic as it is when the reply
                                    // arrives. ImgUri is stored for the later submit, while the
                                    // preview loads WebSiteUri followed by ThumImgUri, resized to
                                    // the inheritance view's current width and height for every
                                    // slot.
                                    switch (uploadingPic) {
                                        //上传头像
                                        case FLAG_HEAD_ICON:
                                            headIconImgUrl = jsonData.optString("ImgUri");
                                            Picasso
                                                    .with(mContext)
                                                    .load(jsonData.optString("WebSiteUri") +
                                                            jsonData.optString("ThumImgUri"))
                                                    .resize(mImgInherit.getWidth(), mImgInherit.getHeight())
                                                    .into(mImgHeadIcon);
                                            break;
                                        case FLAG_COACH://执教照片
                                            coachImgUrl = jsonData.optString("ImgUri");
                                            Picasso
                                                    .with(mContext)
                                                    .load(jsonData.optString("WebSiteUri") +
                                                            jsonData.optString("ThumImgUri"))
                                                    .resize(mImgInherit.getWidth(), mImgInherit.getHeight())
                                                    .into(mImgCoach);
                                            break;
                                        case FLAG_BOXING_TEACHER://拳师证
                                            boxingTeacherImgUrl = jsonData.optString("ImgUri");
                                            Picasso
                                                    .with(mContext)
                                                    .load(jsonData.optString("WebSiteUri") +
                                                            jsonData.optString("ThumImgUri"))
                                                    .resize(mImgInherit.getWidth(), mImgInherit.getHeight())
                                                    .into(mImgBoxingTeacher);
                                            break;
                                        case FLAG_INHERIT://传承证
                                            inheritImgUrl = jsonData.optString("ImgUri");
                                            Picasso
                                                    .with(mContext)
                                                    .load(jsonData.optString("WebSiteUri") +
                                                            jsonData.optString("ThumImgUri"))
                                                    .resize(mImgInherit.getWidth(), mImgInherit.getHeight())
                                                    .into(mImgInherit);
                                            break;
                                        case FLAG_CARD_FRONT://身份证正面
                                            cardFrontImgUrl = jsonData.optString("ImgUri");
                                            Picasso
                                                    .with(mContext)
                                                    .load(jsonData.optString("WebSiteUri") +
                                                            jsonData.optString("ThumImgUri"))
                                                    .resize(mImgInherit.getWidth(), mImgInherit.getHeight())
                                                    .into(mImgCardFront);
                                            break;
                                        case FLAG_CARD_BACK://身份证反面
                                            cardBackImgUrl = jsonData.optString("ImgUri");
                                            Picasso
                                                    .with(mContext)
                                                    .load(jsonData.optString("WebSiteUri") +
                                                            jsonData.optString("ThumImgUri"))
                                                    .resize(mImgInherit.getWidth(), mImgInherit.getHeight())
                                                    .into(mImgCardBack);
                                            break;
                                    }
                                } else {
                                    // A reply whose Success is not true leaves the slot's field
                                    // and image unchanged.
                                    ToastUtils.showBusyToast(mContext);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                ToastUtils.showBusyToast(mContext);
                            } finally {
                                // Runs after every parsed or unparseable reply, closing the dialog
                                // opened in onBefore.
                                LoadingUtils.dismiss();
                            }
                        }
                    });

        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so uploadingPic keeps its value but nothing is
        // uploaded.
        if (resultCode == RESULT_OK) {

            switch (requestCode) {
                // 如果是直接从相册获取
                case CHOOSE_PICTURE:
                    // For a gallery pick the chosen image's content Uri comes in the result
                    // Intent; FileUtils.getPath turns it into a file path for uploadPic.
                    Uri uri = data.getData();
                    //通过Uri解析获得绝对路径
                    String selectedImagePath = FileUtils.getPath(mContext, uri);
                    //上传该图片
                    uploadPic(selectedImagePath);
                    break;
                // 如果是调用相机拍照时
                case TAKE_PICTURE:
                    // The camera returns no image data here. The photo is read from the file at
                    // tempUri, and the null check skips the upload if no camera launch set it.
                    if (tempUri != null) {
                        LogUtils.showLog("bzl", tempUri.getPath());
                        //上传该图片
                        uploadPic(tempUri.getPath());
                    }
                    break;
            }

        }
    }
}
