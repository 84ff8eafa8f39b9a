/*
 * Screen for entering and submitting a martial-arts club's details, including name, description,
 * styles, services, address, phones, hours, registration and legal-person data, and a picture. On
 * start it reads a club id from SPUtils. If one exists, it posts an encrypted request, copies the
 * JSON reply into a BoxingSiteDetail, and pre-fills the form through updateUI. Tapping a row opens
 * a sub-screen for result, and onActivityResult stores the returned values in member fields.
 * Photos go through pick or capture, then crop, then upload, which leaves a server image reference
 * in siteImgUri. requestApply validates the form, builds one delimited string from the fields and
 * EditTexts, DES-encodes it, posts it with the token, and saves the returned club id.
 */
package dranora.cn.taiji.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dranora.myutils.AppContext;
import cn.dranora.myutils.SPUtils;

import com.squareup.picasso.Picasso;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import dranora.cn.taiji.R;
import dranora.cn.taiji.bean.BoxingSiteDetail;
import dranora.cn.taiji.utils.DESUtil;
import dranora.cn.taiji.utils.LoadingUtils;
import dranora.cn.taiji.utils.LogUtils;
import dranora.cn.taiji.utils.MyUtils;
import dranora.cn.taiji.utils.NetUtils;
import dranora.cn.taiji.utils.PhotoUtils;
import dranora.cn.taiji.utils.ToastUtils;

import java.io.File;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 武馆管理
 */
public class SiteManagerActivity extends BaseActivity {
    private TextView mTvRight;
    private ImageView mImgAdd;//添加Icon
    private EditText mEtSiteName;//场馆名称
    private LinearLayout mLlSiteDesc;//场馆简介
    private TextView mTvSiteDesc;
    private LinearLayout mLlSiteProject;//场馆拳种
    private TextView mTvSiteProject;
    private LinearLayout mLlSiteService;//场馆服务
    private TextView mTvSiteService;
    private LinearLayout mLlSiteAddress;//场馆地址
    private TextView mTvSiteAddress;
    private EditText mEtSitePhone;//场馆电话
    private EditText mEtPhone;//手机号码
    private LinearLayout mLlSiteTime;//营业时间
    private TextView mTvSiteTime;
    private EditText mEtInviteCode;//邀请码
    private EditText mEtRegisterCode;//工商注册号
    private EditText mEtLegalPersonName;//法定人姓名
    private EditText mEtLegalPersonIdCard;//法定人身份证
    private RelativeLayout mRlAgree;//同意协议
    private Button mBtnAgree;
    /**
     * Starts true to match mBtnAgree being selected in initView. The rl_agree click toggles it,
     * and requestApply refuses to submit while it is false.
     */
    private boolean isAgree = true;
    private Button mBtnApply;//提交
    /**
     * Request codes for the five sub-screens. onActivityResult pairs each one with that
     * sub-screen's own result code, not with RESULT_OK.
     */
    private static final int REQUEST_CODE_FOR_SITE_DESC = 301;
    private static final int REQUEST_CODE_FOR_SITE_PROJECT = 302;
    private static final int REQUEST_CODE_FOR_SITE_SERVICE = 303;
    private static final int REQUEST_CODE_FOR_SITE_ADDRESS = 304;
    private static final int REQUEST_CODE_FOR_SITE_TIME = 305;
    /**
     * These values are filled either by updateUI from the server detail or by onActivityResult.
     * requestApply appends them as they are, so one never set is appended by StringBuilder as the
     * text "null".
     */
    private String siteDesc;//武馆简介
    private String siteProject;//武馆拳种
    private String siteProjectId;//武馆拳种Id
    private String selectService;//武馆服务
    private String selectServiceId;//服务id
    private String address;//地址
    /**
     * Both stay 0 until the detail reply or the address screen sets them. The address screen falls
     * back to -1 when its extra is absent.
     */
    private int provinceId;//省
    private int cityId;//市
    private String beginTime;//开始时间
    private String endTime;//结束时间
    /**
     * Receives the server's detail fields in onResponse and exists only to feed updateUI.
     */
    private BoxingSiteDetail boxingSiteDetail = new BoxingSiteDetail();//拳馆详情封装类
    /**
     * Read from SPUtils when the detail is requested, and replaced by the MartialClubID returned
     * after a successful apply. When it is empty, requestApply sends 0 as the club id.
     */
    private  String boxingSiteId;//场馆id
    //照片相关
    private static final int CHOOSE_PICTURE = 0x69;
    private static final int TAKE_PICTURE = 0x6b;
    private static final int CROP_SMALL_PICTURE = 0x6d;
    /**
     * First holds the camera's output file, then is overwritten by startPhotoZoom with whichever
     * source uri is being cropped.
     */
    private Uri tempUri;
    /**
     * Server-side reference for the club picture, sent as the Pic field. It comes from the
     * detail's pic or from the upload reply's ImgUri.
     */
    private String siteImgUri;//场馆图标


    @Override
    public int getLayoutID() {
        return R.layout.activity_site_manager;
    }

    @Override
    public void initView() {
        mTvRight = (TextView) findViewById(R.id.tv_right);
        mImgAdd = (ImageView) findViewById(R.id.img_add);
        mEtSiteName = (EditText) findViewById(R.id.et_site_name);
        mLlSiteDesc = (LinearLayout) findViewById(R.id.ll_site_desc);
        mTvSiteDesc = (TextView) findViewById(R.id.tv_site_desc);
        mLlSiteProject = (LinearLayout) findViewById(R.id.ll_site_project);
        mTvSiteProject = (TextView) findViewById(R.id.tv_site_project);
        mLlSiteService = (LinearLayout) findViewById(R.id.ll_site_service);
        mTvSiteService = (TextView) findViewById(R.id.tv_site_service);
        mLlSiteAddress = (LinearLayout) findViewById(R.id.ll_site_address);
        mTvSiteAddress = (TextView) findViewById(R.id.tv_site_address);
        mEtSitePhone = (EditText) findViewById(R.id.et_site_phone);
        mEtPhone = (EditText) findViewById(R.id.et_phone);
        mLlSiteTime = (LinearLayout) findViewById(R.id.ll_site_time);
        mTvSiteTime = (TextView) findViewById(R.id.tv_site_time);
        mEtInviteCode = (EditText) findViewById(R.id.et_invite_code);
        mEtRegisterCode = (EditText) findViewById(R.id.et_register_code);
        mEtLegalPersonName = (EditText) findViewById(R.id.et_legal_person_name);
        mEtLegalPersonIdCard = (EditText) findViewById(R.id.et_legal_person_id_card);
        mBtnAgree = (Button) findViewById(R.id.btn_agree);
        // Selected by default so the visual state agrees with isAgree starting as true.
        mBtnAgree.setSelected(true);
        mBtnApply = (Button) findViewById(R.id.btn_apply);
        mRlAgree = (RelativeLayout) findViewById(R.id.rl_agree);
    }

    @Override
    public void initData() {
        // Loads existing club data. With no stored club id, nothing is requested and the form
        // stays blank.
        requestBoxingSiteDetail();
    }

    /**
     * 请求拳馆详情
     */
    private void requestBoxingSiteDetail(){
        // Every SPUtils read or write in this class is preceded by newIntance(mContext), and the
        // static getter is then called.
        SPUtils.newIntance(mContext);
        boxingSiteId = SPUtils.getBoxingSiteId();
        // Only a stored, non-empty id triggers the request; otherwise there is nothing to
        // pre-fill.
        if (!TextUtils.isEmpty(boxingSiteId)){
            LogUtils.showLog("mrrlb","请求的武馆id>>>"+boxingSiteId);
            // The device parameter string forms the start of the payload, and each field is
            // appended as a prefix plus name=value with no other separator.
            String deviceParams = AppContext.firstGetData(mContext);
            StringBuilder sb = new StringBuilder(deviceParams);
            // Integer.parseInt throws NumberFormatException if the stored id is not numeric.
            // requestApply appends the same id as raw text instead.
            sb.append("ZICBDYCMartialClubID=").append(Integer.parseInt(boxingSiteId));
            // The whole payload is DES-encoded with the key string before posting, the same way
            // requestApply does it.
            String datas = DESUtil.encode("YOUR_DES_KEY", sb.toString());
            LogUtils.showLog("BZL", "LoginActivity加密" + datas);
            // Strips every carriage return and newline from the encoded text, leaving a
            // single-line form value.
            datas = datas.replaceAll("[\r\n]", "");
            LogUtils.showLog("BZL", "LoginActivitydatas>>>>>" + datas);
            // Posts the form fields Datas and Token to BASE_URL plus the detail path.
            PostFormBuilder builder = OkHttpUtils.post().url(NetUtils.BASE_URL + NetUtils.BOXING_SITE_DETAIL)
                    .addParams("Datas", datas);
            SPUtils.newIntance(mContext);
            builder.addParams("Token", SPUtils.getToken()).build().execute(new StringCallback() {
                @Override
                public void onBefore(Request request, int id) {
                    super.onBefore(request, id);
                    LoadingUtils.newInstance(mContext);
                    LoadingUtils.setLoadingText("正在加载,请稍候...");
                    LoadingUtils.show(false);
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    // On a network failure the user sees a toast and the loading dialog is closed,
                    // so it cannot stay on screen.
                    ToastUtils.showNetErrorToast(mContext);
                    LoadingUtils.dismiss();
                }

                @Override
                public void onResponse(String response, int id) {
                    LogUtils.showLog("mrrlb","请求武馆详情数据>>>"+response);
                    try {
                        // The reply is a JSON object with Success. On success it carries JsonData,
                        // and on failure a Msg string that is shown as a toast.
                        JSONObject jsonObject = new JSONObject(response);
                        boolean success = jsonObject.optBoolean("Success");
                        if (success){
                            JSONObject jsonData = jsonObject.optJSONObject("JsonData");
                            boxingSiteDetail.pic =jsonData.optString("Pic");
                            boxingSiteDetail.martialClubName = jsonData.optString("MartialClubName");
                            boxingSiteDetail.content = jsonData.optString("Content");
                            boxingSiteDetail.projectsText = jsonData.optString("ProjectsText");
                            boxingSiteDetail.service = jsonData.optString("Service");
                            boxingSiteDetail.address = jsonData.optString("Address");
                            boxingSiteDetail.businessLicenseNumber = jsonData.optString("BusinessLicenseNumber");
                            boxingSiteDetail.phone = jsonData.optString("Phone");
                            boxingSiteDetail.tel = jsonData.optString("Tel");
                            boxingSiteDetail.startBusinessTime = jsonData.optString("StartBusinessTime");
                            // The end time is read from the key EndStartBusinessTime, the same key
                            // requestApply uses when it sends the end time back.
                            boxingSiteDetail.endBusinessTime = jsonData.optString("EndStartBusinessTime");
                            boxingSiteDetail.invitationCode = jsonData.optString("InvitationCode");
                            boxingSiteDetail.legalName = jsonData.optString("LegalName");
                            boxingSiteDetail.legalCardNumber = jsonData.optString("LegalCardNumber");
                            // The null fallback keeps a missing Projects value as null rather than
                            // an empty string. Projects holds the ids that are resent, while
                            // ProjectsText is only displayed.
                            siteProjectId = jsonData.optString("Projects", null);
                            // City and province ids are not displayed; they are kept so that
                            // resubmitting an unchanged address sends them again.
                            cityId = jsonData.optInt("CityID");
                            provinceId = jsonData.optInt("ProvinceID");
                            updateUI();
                        }else {
                            ToastUtils.showToast(mContext,jsonObject.optString("Msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }finally {
                        // The finally block dismisses the loading dialog on success, on server
                        // failure, and when the reply cannot be parsed.
                        LoadingUtils.dismiss();
                    }
                }
            });
        }

    }
    /**
     * Copies each non-empty detail field into its view. Values that requestApply reads from member
     * fields rather than from EditTexts (picture, description, service, address, times) are also
     * written to those fields, so an untouched form resubmits them.
     */
    private void updateUI(){
       if (!TextUtils.isEmpty(boxingSiteDetail.pic)){
           Picasso.with(mContext).load(boxingSiteDetail.pic)
                   .error(R.mipmap.add).into(mImgAdd);
           // Keeping the existing picture URL means a resubmit sends the current picture without a
           // new upload.
           siteImgUri = boxingSiteDetail.pic;
       }
        if (!TextUtils.isEmpty(boxingSiteDetail.martialClubName)){
           mEtSiteName.setText(boxingSiteDetail.martialClubName);
        }
        if (!TextUtils.isEmpty(boxingSiteDetail.content)){
            mTvSiteDesc.setText(boxingSiteDetail.content);
            siteDesc = boxingSiteDetail.content;
        }
        // Only the display text is set here. siteProject stays null, and siteProjectId was already
        // taken from the Projects value.
        if (!TextUtils.isEmpty(boxingSiteDetail.projectsText)){
            mTvSiteProject.setText(boxingSiteDetail.projectsText);
        }
        if (!TextUtils.isEmpty(boxingSiteDetail.service)){
            mTvSiteService.setText(boxingSiteDetail.service);
            selectService = boxingSiteDetail.service;
        }
        if (!TextUtils.isEmpty(boxingSiteDetail.address)){
            mTvSiteAddress.setText(boxingSiteDetail.address);
            address = boxingSiteDetail.address;
        }
        if (!TextUtils.isEmpty(boxingSiteDetail.tel)){
            mEtSitePhone.setText(boxingSiteDetail.tel);
        }
        if (!TextUtils.isEmpty(boxingSiteDetail.phone)){
            mEtPhone.setText(boxingSiteDetail.phone);
        }
        // The time row is shown when either time is present. For example, start "09:00" with an
        // empty end shows "09:00-", but requestApply still insists on both times.
        if (!TextUtils.isEmpty(boxingSiteDetail.startBusinessTime)
                || !TextUtils.isEmpty(boxingSiteDetail.endBusinessTime)){
            mTvSiteTime.setText(boxingSiteDetail.startBusinessTime+"-"+boxingSiteDetail.endBusinessTime);
            beginTime = boxingSiteDetail.startBusinessTime; endTime = boxingSiteDetail.endBusinessTime;
        }
        if (!TextUtils.isEmpty(boxingSiteDetail.invitationCode)){
            mEtInviteCode.setText(boxingSiteDetail.invitationCode);
        }
        if (!TextUtils.isEmpty(boxingSiteDetail.businessLicenseNumber)){
            mEtRegisterCode.setText(boxingSiteDetail.businessLicenseNumber);
        }
        if (!TextUtils.isEmpty(boxingSiteDetail.legalName)){
            mEtLegalPersonName.setText(boxingSiteDetail.legalName);
        }
        if (!TextUtils.isEmpty(boxingSiteDetail.legalCardNumber)){
            mEtLegalPersonIdCard.setText(boxingSiteDetail.legalCardNumber);
        }

    }

    @Override
    public void initListener() {
        // Every view registered here has a matching case in dealOhterClick.
        mTvRight.setOnClickListener(this);
        mImgAdd.setOnClickListener(this);
        mLlSiteDesc.setOnClickListener(this);
        mLlSiteProject.setOnClickListener(this);
        mLlSiteService.setOnClickListener(this);
        mLlSiteAddress.setOnClickListener(this);
        mLlSiteTime.setOnClickListener(this);
        mRlAgree.setOnClickListener(this);
        mBtnApply.setOnClickListener(this);
    }

    @Override
    public void dealOhterClick(View view) {
        // Routes clicks by view id: submit, upload the licence, open a sub-screen for result,
        // choose a photo, or toggle agreement.
        switch (view.getId()) {
            case R.id.btn_apply://申请武馆入驻
                requestApply();
                break;
            case R.id.tv_right://上传营业执照
                SPUtils.newIntance(mContext);
                // This local variable shadows the field and rereads SPUtils, so an id saved by a
                // successful apply in this session is picked up.
                String boxingSiteId = SPUtils.getBoxingSiteId();
                if (TextUtils.isEmpty(boxingSiteId)){
                    ToastUtils.showToast(mContext,"请先申请武馆入住");
                    return;
                }
                // The licence upload screen opens only once a club id exists, and that id is
                // passed as the boxingSiteId extra.
                Intent intent = new Intent(mContext, UploadPermitActivity.class);
                intent.putExtra("boxingSiteId",boxingSiteId);
                startActivity(intent);
                break;
            case R.id.ll_site_address://拳馆地址
                // Each row below opens its sub-screen for result. The chosen values come back
                // through onActivityResult under the matching request code.
                Intent intentToSiteAddress = new Intent(mContext, SelectBoxingSiteAddressActivity.class);
                startActivityForResult(intentToSiteAddress, REQUEST_CODE_FOR_SITE_ADDRESS);
                break;
            case R.id.img_add://添加照片
                showCheckMyIcon();
                break;
            case R.id.ll_site_desc://拳馆描述
                Intent intentToSiteDesc = new Intent(mContext, BoxingSiteDescActivity.class);
                startActivityForResult(intentToSiteDesc, REQUEST_CODE_FOR_SITE_DESC);
                break;
            case R.id.ll_site_project://拳馆拳种
                Intent intentToSiteProject = new Intent(mContext, BoxingSiteProjectActivity.class);
                startActivityForResult(intentToSiteProject, REQUEST_CODE_FOR_SITE_PROJECT);
                break;
            case R.id.ll_site_service://拳馆服务
                Intent intentToSiteService = new Intent(mContext, BoxingSiteServiceActivity.class);
                startActivityForResult(intentToSiteService, REQUEST_CODE_FOR_SITE_SERVICE);
                break;
            case R.id.ll_site_time://拳馆时间
                Intent intentToSiteTime = new Intent(mContext, SelectSiteTimeActivity.class);
                startActivityForResult(intentToSiteTime, REQUEST_CODE_FOR_SITE_TIME);
                break;
            case R.id.rl_agree://同意协议
                // isAgree is computed from the state before the flip, so after these two lines it
                // equals the button's new selected state.
                isAgree = !mBtnAgree.isSelected();
                mBtnAgree.setSelected(!mBtnAgree.isSelected());
                break;

        }
    }

    /**
     * 上传武馆照片
     */
    private void showCheckMyIcon() {
        // Two-item dialog where index 0 opens a content picker and index 1 opens the camera. Both
        // results reach startPhotoZoom through onActivityResult.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("请选择头像");
        String[] items = new String[]{"从相册选取", "拍照"};
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                if (which==0){
                    Intent openAlbumIntent = new Intent(
                            Intent.ACTION_GET_CONTENT);
                    openAlbumIntent.setType("image/*");
                    startActivityForResult(openAlbumIntent, CHOOSE_PICTURE);
                }else if (which==1){
                    Intent openCameraIntent = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE);
                    // The camera writes to the fixed file image.jpg in the external storage root.
                    // The TAKE_PICTURE branch then crops tempUri instead of reading the result
                    // Intent.
                    tempUri = Uri.fromFile(new File(Environment
                            .getExternalStorageDirectory(), "image.jpg"));
                    // 将拍照所得的相片保存到SD卡根目录
                    openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
                    startActivityForResult(openCameraIntent, TAKE_PICTURE);
                }
            }
        });
        builder.show();
    }

    /**
     * 上传图片
     *
     * @param bitmap
     */
    private void uploadPic(final Bitmap bitmap) {
        // 先保存到SD卡再上传至服务器
        String imagePath = PhotoUtils.savePhoto(bitmap, Environment
                .getExternalStorageDirectory().getAbsolutePath(), String
                .valueOf(System.currentTimeMillis()));
        LogUtils.showLog("mrrlb","imagePath>>>>"+imagePath);
        if (imagePath != null) {
            final File file = new File(imagePath);
            // 获取截取到的图片名字
            int pointIndex = imagePath.lastIndexOf("/");
            final String imgName = imagePath.substring(pointIndex + 1, imagePath.length());
            LogUtils.showLog("bzl","截取到的图片名字是>>>"+imgName);
            // The file is sent as multipart part "file" to UPLOAD_PIC. This URL is not prefixed
            // with BASE_URL and the request carries no token.
            OkHttpUtils.post().url(NetUtils.UPLOAD_PIC).addFile("file", imgName, file)
                    .build().execute(new StringCallback() {
                @Override
                public void onBefore(Request request, int id) {
                    super.onBefore(request, id);
                    LoadingUtils.newInstance(mContext);
                    LoadingUtils.setLoadingText("正在上传,请稍后...");
                    LoadingUtils.show(false);
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    ToastUtils.showBusyToast(mContext);
                    LoadingUtils.dismiss();
                }

                @Override
                public void onResponse(String response, int id) {
                    LogUtils.showLog("mrrlb","申请入住上传图片>>>"+response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        boolean success = jsonObject.optBoolean("Success");
                        if (success){
                            JSONObject jsonData = jsonObject.optJSONObject("JsonData");
                            // Only the image reference is stored here. The club record gets the
                            // picture only when requestApply later sends it as Pic.
                            siteImgUri = jsonData.optString("ImgUri");
                            // The preview changes only after a successful upload, so a failed
                            // upload leaves the previous image on screen.
                            mImgAdd.setImageBitmap(bitmap);
                        }else {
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
    }

    /**
     * 图片剪切
     * uri
     */
    protected void startPhotoZoom(Uri uri) {
        if (uri == null) {
            Log.i("tag", "The uri is not exist.");
        }
        tempUri = uri;
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 设置裁剪
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, CROP_SMALL_PICTURE);
    }

    private Bitmap photo;//照片

    /**
     * 裁剪后显示选择
     *
     * @param picdata
     */
    protected void setImageToView(Intent picdata) {
        Bundle extras = picdata.getExtras();
        if (extras != null) {
            photo = extras.getParcelable("data");
            uploadPic(photo);
        }
    }

    /**
     * 申请入驻武馆
     */
    private void requestApply(){
        String siteName = mEtSiteName.getText().toString().trim();
        String sitePhone = mEtSitePhone.getText().toString().trim();
        String phone = mEtPhone.getText().toString().trim();
        String inviteCode = mEtInviteCode.getText().toString().trim();
        String registerCode = mEtRegisterCode.getText().toString().trim();
        String legalPersonName = mEtLegalPersonName.getText().toString().trim();
        String legalPersonIdCard = mEtLegalPersonIdCard.getText().toString().trim();
        if (TextUtils.isEmpty(siteName)){
            ToastUtils.showToast(mContext,"请输入武馆名称");
            return;
        }
        if (TextUtils.isEmpty(phone)){
            ToastUtils.showToast(mContext,"请输入手机号码");
            return;
        }
        if (!MyUtils.isRightPhone(phone)){
            ToastUtils.showToast(mContext,"手机号不合法");
            return;
        }
        if (TextUtils.isEmpty(registerCode)){
            ToastUtils.showToast(mContext,"请输入营业执照注册号");
            return;
        }
        if (TextUtils.isEmpty(beginTime)||TextUtils.isEmpty(endTime)){
            ToastUtils.showToast(mContext,"请选择营业时间");
            return;
        }
        if (!isAgree){
            ToastUtils.showToast(mContext,"请同意入住协议");
            return;
        }
        String deviceParams = AppContext.firstGetData(mContext);
        StringBuilder sb = new StringBuilder(deviceParams);
        // The club id is sent as 0 when none is stored yet, otherwise as the stored text.
        if (TextUtils.isEmpty(boxingSiteId)){
            sb.append("ZICBDYCMartialClubID=").append(0);
        }else {
            sb.append("ZICBDYCMartialClubID=").append(boxingSiteId);
        }
        // Appends every field in a fixed order after the id. EditText values are trimmed, and
        // unset member fields are appended as "null".
        sb.append("ZICBDYCMartialClubName=").append(siteName)
                .append("ZICBDYCContent=").append(siteDesc)
                .append("ZICBDYCCityID=").append(cityId)
                .append("ZICBDYCProvinceID=").append(provinceId)
                .append("ZICBDYCAddress=").append(address)
                .append("ZICBDYCTel=").append(sitePhone)
                .append("ZICBDYCPhone=").append(phone)
                .append("ZICBDYCProjects=").append(siteProjectId)
                .append("ZICBDYCService=").append(selectService)
                .append("ZICBDYCStartBusinessTime=").append(beginTime)
                .append("ZICBDYCEndStartBusinessTime=").append(endTime)
                .append("ZICBDYCInvitationCode=").append(inviteCode)
                .append("ZICBDYCBusinessLicenseNumber=").append(registerCode)
                .append("ZICBDYCLegalName=").append(legalPersonName)
                .append("ZICBDYCLegalCardNumber=").append(legalPersonIdCard)
                .append("ZICBDYCPic=").append(siteImgUri);
        String datas = DESUtil.encode("YOUR_DES_KEY", sb.toString());
        LogUtils.showLog("BZL", "LoginActivity加密" + datas);
        datas = datas.replaceAll("[\r\n]", "");
        LogUtils.showLog("BZL", "LoginActivitydatas>>>>>" + datas);
        // Same encode, strip and post sequence as the detail request, but sent to the apply path.
        PostFormBuilder builder = OkHttpUtils.post().url(NetUtils.BASE_URL + NetUtils.BOXING_SITE_APPLY)
                .addParams("Datas", datas);
        SPUtils.newIntance(mContext);
        builder.addParams("Token", SPUtils.getToken()).build().execute(new StringCallback() {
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
                LogUtils.showLog("mrrlb","武馆上传图片>>>"+response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean success = jsonObject.optBoolean("Success");
                    if (success){
                       ToastUtils.showToast(mContext,"入驻成功,请继续上传营业执照资料");
                       // Saving the returned id lets the licence upload row work and makes the
                       // next screen open load this club's detail. optString yields an empty
                       // string if the key is missing.
                       boxingSiteId = jsonObject.optString("MartialClubID");
                       SPUtils.newIntance(mContext);
                       SPUtils.saveBoxingSiteId(boxingSiteId);
                    }else {
                        ToastUtils.showToast(mContext,jsonObject.optString("Msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }finally {
                    LoadingUtils.dismiss();
                }

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CHOOSE_PICTURE:
                    // A picked image arrives as the result Intent's data uri, which goes straight
                    // to cropping.
                    startPhotoZoom(data.getData());
                    break;
                case TAKE_PICTURE:
                    // The captured image is found through the uri stored before the camera was
                    // launched.
                    startPhotoZoom(tempUri);
                    break;
                case CROP_SMALL_PICTURE:
                    if (data != null) {
                        setImageToView(data);
                    }
                    break;
            }
        }
        if (requestCode == REQUEST_CODE_FOR_SITE_DESC && resultCode == BoxingSiteDescActivity.RELUST_CODE_FOR_SITE_DESC) {
            siteDesc = data.getStringExtra("siteDesc");
            mTvSiteDesc.setText(siteDesc);
        }
        if (requestCode == REQUEST_CODE_FOR_SITE_PROJECT && resultCode == BoxingSiteProjectActivity.RESULT_CODE_FOR_SITE_PROJECT) {
            // The ids are kept for submission and the names for display; siteProjectId is what
            // requestApply sends as Projects.
            siteProjectId = data.getStringExtra("selectProjectId");
            siteProject = data.getStringExtra("selectProject");
            mTvSiteProject.setText(siteProject);
        }
        if (requestCode == REQUEST_CODE_FOR_SITE_SERVICE && resultCode == BoxingSiteServiceActivity.RESULT_CODE_FOR_SITE_SERVICE) {
            selectService = data.getStringExtra("selectService");
            selectServiceId = data.getStringExtra("selectServiceId");
            mTvSiteService.setText(selectService);
        }
        if (requestCode == REQUEST_CODE_FOR_SITE_ADDRESS && resultCode == SelectBoxingSiteAddressActivity.RESULT_CODE_FOR_SELECT_ADDRESS) {
            address = data.getStringExtra("address");
            // A missing extra gives -1 for the province or city id, and that value would then be
            // sent on submit.
            provinceId = data.getIntExtra("provinceId", -1);
            cityId = data.getIntExtra("cityId", -1);
            mTvSiteAddress.setText(address);
        }
        if (requestCode == REQUEST_CODE_FOR_SITE_TIME && resultCode == SelectSiteTimeActivity.RESULT_CODE_FOR_SITE_TIME) {
            beginTime = data.getStringExtra("beginTime");
            endTime = data.getStringExtra("endTime");
            // Displays the times as "begin-end", the same format updateUI uses for server values.
            mTvSiteTime.setText(beginTime + "-" + endTime);
        }

    }
}
