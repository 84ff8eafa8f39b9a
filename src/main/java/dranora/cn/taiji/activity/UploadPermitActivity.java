/*
 * Lets a user fill nine document-image slots for one martial-arts club (business licence,
 * organization certificate, and ID-card front, back and in-hand photos for the legal person and
 * for the appointee), then submit all nine image addresses in one encrypted form post. On start it
 * fetches any images already stored for the club, shows them and keeps their addresses. Tapping a
 * slot records the slot in flag, then the user picks or shoots a photo, which is cropped and
 * uploaded at once. The upload response's address is stored in the slot that flag names. The
 * shared fields flag, tempUri and the nine address strings carry state between these asynchronous
 * steps.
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
import dranora.cn.taiji.utils.LoadingUtils;
import dranora.cn.taiji.utils.LogUtils;
import dranora.cn.taiji.utils.NetUtils;
import dranora.cn.taiji.utils.PhotoUtils;
import dranora.cn.taiji.utils.ToastUtils;

import java.io.File;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/*
*
* 该界面用于上传营业执照
*
* */
public class UploadPermitActivity extends BaseActivity {
    private Button mBtnUpload;
    private TextView mTvTitle;
    private ImageButton mImgBtnRight;
    private ImageView mImgBusiness;
    private ImageView mImgOrganize;
    private ImageView mImgLegalPersonCardFront;
    private ImageView mImgLegalPersonCardBack;
    private ImageView mImgLegalPersonCardWithPerson;
    private ImageView mImgAppoint;
    private ImageView mImgAppointPersonCardFront;
    private ImageView mImgAppointPersonCardBack;
    private ImageView mImgAppointPersonCardWithPerson;
    /**
     * Cropped bitmap from the most recent crop result; it is saved to a file and uploaded straight
     * away.
     */
    private Bitmap photo;
    /**
     * Club id taken from the launching Intent; it is sent with both the detail request and the
     * final submit.
     */
    private String boxingSiteId;
    /**
     * Created afresh in each submit's onBefore and dismissed in that submit's onError or
     * onResponse.
     */
    private ShapeLoadingDialog shapeLoadingDialog;

    /**
     * The three request codes must differ so onActivityResult can tell camera, album and crop
     * results apart.
     */
    private static final int TAKE_PICTURE = 107;// 系统相机
    private static final int CHOOSE_PICTURE = 105; // 相册的requestCode
    private static final int CROP_SMALL_PICTURE = 109;// 截图
    /**
     * Slot identifiers 1 to 9; one of them is stored in flag when an image view is tapped, and the
     * upload callback's switch uses it to pick the field and view to update.
     */
    private static final int FLAG_BUSINESS = 1;
    private static final int FLAG_ORGANIZE = 2;
    private static final int FLAG_LEGAL_PERSON_CARD_FRONT = 3;
    private static final int FLAG_LEGAL_PERSON_CARD_BACK = 4;
    private static final int FLAG_LEGAL_PERSON_CARD_WITH_PERSON = 5;
    private static final int FLAG_APPOINT = 6;
    private static final int FLAG_APPOINT_PERSON_CARD_FRONT = 7;
    private static final int FLAG_APPOINT_PERSON_CARD_BACK = 8;
    private static final int FLAG_APPOINT_PERSON_CARD_WITH_PERSON = 9;

    /**
     * Stays -1 until a slot is tapped; an upload finishing while it is -1 falls to the switch's
     * default and stores nothing.
     */
    private int flag = -1;

    /**
     * Holds the camera output file while the camera runs; startPhotoZoom then overwrites it with
     * whatever uri it crops.
     */
    private Uri tempUri;
    /**
     * Nine image addresses, one per slot. The detail response fills them with the values it
     * returns, and each image upload replaces one with the server's ImgUri. requestUpload refuses
     * to submit while any of them is null or empty.
     */
    private String bussnessImgUrl;
    private String organizeImgUrl;
    private String legalPersonCardFrontImgUrl;
    private String legalPersonCardBackImgUrl;
    private String legalPersonCardWithPersonImgUrl;
    private String appoiontImgUrl;
    private String appointPersonCardFrontImgUrl;
    private String appointPersonCardBackImgUrl;
    private String appointPersonCardWithPersonImgUrl;

    @Override
    public int getLayoutID() {
        return R.layout.activity_permit;
    }

    /**
     * Binds every view field. initTitle and initListener dereference these fields, so they need
     * the views bound first.
     */
    @Override
    public void initView() {
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mImgBtnRight = (ImageButton) findViewById(R.id.img_btn_right);
        mImgBusiness = (ImageView) findViewById(R.id.img_business);
        mImgOrganize = (ImageView) findViewById(R.id.img_organize);
        mImgLegalPersonCardFront = (ImageView) findViewById(R.id.img_legal_person_card_front);
        mImgLegalPersonCardBack = (ImageView) findViewById(R.id.img_legal_person_card_back);
        mImgLegalPersonCardWithPerson = (ImageView) findViewById(R.id.img_legal_person_card_with_person);
        mImgAppoint = (ImageView) findViewById(R.id.img_appoint);
        mImgAppointPersonCardFront = (ImageView) findViewById(R.id.img_appoint_person_card_front);
        mImgAppointPersonCardBack = (ImageView) findViewById(R.id.img_appoint_person_card_back);
        mImgAppointPersonCardWithPerson = (ImageView) findViewById(R.id.img_appoint_person_card_with_person);
        mBtnUpload = (Button) findViewById(R.id.btn_upload);
    }

    @Override
    public void initTitle() {
        mTvTitle.setText("营业执照上传");
        mImgBtnRight.setVisibility(View.GONE);
    }

    @Override
    public void initData() {
        // If the extra is absent this is null, and StringBuilder.append then writes the four
        // characters null into the request parameters.
        boxingSiteId = getIntent().getStringExtra("boxingSiteId");

        LogUtils.showLog("permit","传过来的武馆id>>>"+boxingSiteId);

        // Prefills the slots from the server so a club with stored images can resubmit without
        // picking all nine again.
        requestPhotoDetail();
    }

    /**
     * Builds the request body as the device parameters followed by the club id, encrypts it with
     * DESUtil under a fixed key and posts it as the Datas form field with the saved token. On
     * success the response's JsonData feeds both the nine address fields and updateUI.
     */
    private void requestPhotoDetail() {
        String deviceParams = AppContext.firstGetData(mContext);

        StringBuilder params=new StringBuilder(deviceParams);
        params.append("ZICBDYCMartialClubID=").append(boxingSiteId);

        String datas = DESUtil.encode("CHANGEME", params.toString());
        LogUtils.showLog("CRYPT", "LoginActivity加密" + datas);
        // Strips every carriage return and line feed from the encrypted text, so the Datas value
        // is sent as a single line.
        datas = datas.replaceAll("\r|\n", "");
        LogUtils.showLog("CRYPT", "LoginActivitydatas>>>>>" + datas);
        PostFormBuilder builder = OkHttpUtils.post().url(NetUtils.BASE_URL + NetUtils.BOXING_SITE_PHOTO_DETAIL)
                .addParams("Datas", datas);

            // SPUtils is initialised with the context before getToken is read, so the token comes
            // from this context's storage.
            SPUtils.newIntance(mContext);//添加Token
            builder.addParams("Token", SPUtils.getToken());

        // The loading indicator opened in onBefore is closed on every path: in onError, and in the
        // finally block of onResponse whether parsing succeeds, fails or reports failure.
        builder.build().execute(new StringCallback() {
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
                LogUtils.showLog("permit","武馆材料图片详情>>>"+response);
                try {
                    JSONObject jsonObject=new JSONObject(response);
                    // optBoolean yields false when Success is missing or not a boolean, so such a
                    // reply takes the error branch and shows Msg (empty if absent).
                    boolean success = jsonObject.optBoolean("Success");
                    if(success){
                        JSONObject jsonData=jsonObject.optJSONObject("JsonData");

                        // Suffixes map to slots by the assignments below: Z is the ID front, F the
                        // back and H the in-hand photo, both for the appointee (Appointment) and
                        // for the legal person (Corporate). optString gives an empty string for a
                        // missing key.
                        String appointmentCardF=jsonData.optString("AppointmentCardF");
                        String appointmentCardH=jsonData.optString("AppointmentCardH");
                        String appointmentCardZ=jsonData.optString("AppointmentCardZ");
                        String appointmentPic=jsonData.optString("AppointmentPic");
                        String businessLicensePic=jsonData.optString("BusinessLicensePic");
                        String corporateCardF=jsonData.optString("CorporateCardF");
                        String corporateCardH=jsonData.optString("CorporateCardH");
                        String corporateCardZ=jsonData.optString("CorporateCardZ");
                        String organizationalPic=jsonData.optString("OrganizationalPic");

                        // Keeping the returned values means a later submit resends the stored
                        // images unchanged for any slot the user does not replace.
                        bussnessImgUrl = businessLicensePic; organizeImgUrl = organizationalPic; legalPersonCardFrontImgUrl = corporateCardZ;
                        legalPersonCardBackImgUrl = corporateCardF; legalPersonCardWithPersonImgUrl = corporateCardH; appoiontImgUrl = appointmentPic;
                        appointPersonCardFrontImgUrl = appointmentCardZ; appointPersonCardBackImgUrl = appointmentCardF; appointPersonCardWithPersonImgUrl = appointmentCardH;
                        updateUI(appointmentCardF,appointmentCardH,appointmentCardZ,appointmentPic,businessLicensePic,corporateCardF,corporateCardH,corporateCardZ,organizationalPic);

                    }else{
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

    /**
     * Loads each non-empty address into its image view with Picasso and falls back to the add
     * drawable if the load fails. An empty address skips that view, so it keeps its layout image.
     */
    private void updateUI(String appointmentCardF, String appointmentCardH, String appointmentCardZ, String appointmentPic, String businessLicensePic, String corporateCardF, String corporateCardH, String corporateCardZ, String organizationalPic) {
        LogUtils.showLog("permit","updateUI>>>>");

        LogUtils.showLog("permit","图片的详情>>>"+appointmentCardF+appointmentCardH+appointmentCardZ+appointmentPic+businessLicensePic);

        // AppointmentCardF is the back of the appointee's card, so it goes into the appointee back
        // view, not the front one.
        if(!TextUtils.isEmpty(appointmentCardF)){
            Picasso.with(mContext)
                    .load(appointmentCardF)
                    .error(R.mipmap.add)
                    .into(mImgAppointPersonCardBack);
        }

        if(!TextUtils.isEmpty(appointmentCardH)){
            Picasso.with(mContext)
                    .load(appointmentCardH)
                    .error(R.mipmap.add)
                    .into(mImgAppointPersonCardWithPerson);
        }

        if(!TextUtils.isEmpty(appointmentCardZ)){
            Picasso.with(mContext)
                    .load(appointmentCardZ)
                    .error(R.mipmap.add)
                    .into(mImgAppointPersonCardFront);
        }

        if(!TextUtils.isEmpty(appointmentPic)){
            Picasso.with(mContext)
                    .load(appointmentPic)
                    .error(R.mipmap.add)
                    .into(mImgAppoint);
        }

        if(!TextUtils.isEmpty(businessLicensePic)){
            Picasso.with(mContext)
                    .load(businessLicensePic)
                    .error(R.mipmap.add)
                    .into(mImgBusiness);
        }


        if(!TextUtils.isEmpty(corporateCardF)){
            Picasso.with(mContext)
                    .load(corporateCardF)
                    .error(R.mipmap.add)
                    .into(mImgLegalPersonCardBack);
        }

        if(!TextUtils.isEmpty(corporateCardH)){
            Picasso.with(mContext)
                    .load(corporateCardH)
                    .error(R.mipmap.add)
                    .into(mImgLegalPersonCardWithPerson);
        }

        if(!TextUtils.isEmpty(corporateCardZ)){
            Picasso.with(mContext)
                    .load(corporateCardZ)
                    .error(R.mipmap.add)
                    .into(mImgLegalPersonCardFront);
        }

        if(!TextUtils.isEmpty(organizationalPic)){
            Picasso.with(mContext)
                    .load(organizationalPic)
                    .error(R.mipmap.add)
                    .into(mImgOrganize);
        }

    }

    /**
     * The activity itself is the click listener for all nine image views and the upload button;
     * dealOhterClick switches on the same view ids.
     */
    @Override
    public void initListener() {
        mImgBusiness.setOnClickListener(this);
        mImgOrganize.setOnClickListener(this);
        mImgLegalPersonCardFront.setOnClickListener(this);
        mImgLegalPersonCardBack.setOnClickListener(this);
        mImgLegalPersonCardWithPerson.setOnClickListener(this);
        mImgAppoint.setOnClickListener(this);
        mImgAppointPersonCardFront.setOnClickListener(this);
        mImgAppointPersonCardBack.setOnClickListener(this);
        mImgAppointPersonCardWithPerson.setOnClickListener(this);
        mBtnUpload.setOnClickListener(this);
    }

    @Override
    public void dealOhterClick(View view) {
        // Each image case stores its slot in flag before opening the chooser. flag is read only
        // when the later image upload answers, so the slot tapped most recently receives the
        // result.
        switch (view.getId()) {
            case R.id.img_business:
                flag = FLAG_BUSINESS;
                showCheckPhotoDialog();
                break;
            case R.id.img_organize:
                flag = FLAG_ORGANIZE;
                showCheckPhotoDialog();
                break;
            case R.id.img_legal_person_card_front:
                flag = FLAG_LEGAL_PERSON_CARD_FRONT;
                showCheckPhotoDialog();
                break;
            case R.id.img_legal_person_card_back:
                flag = FLAG_LEGAL_PERSON_CARD_BACK;
                showCheckPhotoDialog();
                break;
            case R.id.img_legal_person_card_with_person:
                flag = FLAG_LEGAL_PERSON_CARD_WITH_PERSON;
                showCheckPhotoDialog();
                break;
            case R.id.img_appoint:
                flag = FLAG_APPOINT;
                showCheckPhotoDialog();
                break;
            case R.id.img_appoint_person_card_front:
                flag = FLAG_APPOINT_PERSON_CARD_FRONT;
                showCheckPhotoDialog();
                break;
            case R.id.img_appoint_person_card_back:
                flag = FLAG_APPOINT_PERSON_CARD_BACK;
                showCheckPhotoDialog();
                break;
            case R.id.img_appoint_person_card_with_person:
                flag = FLAG_APPOINT_PERSON_CARD_WITH_PERSON;
                showCheckPhotoDialog();
                break;
            case R.id.btn_upload:
                requestUpload();
                break;
            default:
                break;
        }
    }

    /**
     * Submits the nine stored addresses for the club. It sends nothing unless all nine are
     * non-empty, and it performs no image upload itself.
     */
    private void requestUpload() {
        // TextUtils.isEmpty is true for both null and empty, so a slot never filled by the detail
        // reply or by an upload blocks the submit.
        if(TextUtils.isEmpty(bussnessImgUrl)
                ||TextUtils.isEmpty(organizeImgUrl)
                ||TextUtils.isEmpty(legalPersonCardFrontImgUrl)
                ||TextUtils.isEmpty(legalPersonCardBackImgUrl)
                ||TextUtils.isEmpty(legalPersonCardWithPersonImgUrl)
                ||TextUtils.isEmpty(appoiontImgUrl)
                ||TextUtils.isEmpty(appointPersonCardFrontImgUrl)
                ||TextUtils.isEmpty(appointPersonCardBackImgUrl)
                ||TextUtils.isEmpty(appointPersonCardWithPersonImgUrl)){
            ToastUtils.showToast(mContext,"请检查图片是否完全上传");
            return;
        }

        String deviceParams = AppContext.firstGetData(mContext);
        StringBuilder params=new StringBuilder(deviceParams);

        // Each value is appended straight after its field name and directly after the previous
        // value, following the device parameters. The legal person's cards go in the order front,
        // in-hand, back; the appointee's go back, in-hand, front.
        params.append("ZICBDYCMartialClubID=").append(boxingSiteId)//武馆id
                .append("ZICBDYCBusinessLicensePic=").append(bussnessImgUrl)//营业执照图片地址
                .append("ZICBDYCOrganizationalPic=").append(organizeImgUrl)//组织机构代码证图片地址
                .append("ZICBDYCCorporateCardZ=").append(legalPersonCardFrontImgUrl)//法人身份证正面图片地址
                .append("ZICBDYCCorporateCardH=").append(legalPersonCardWithPersonImgUrl)//法人手持身份证图片地址
                .append("ZICBDYCCorporateCardF=").append(legalPersonCardBackImgUrl)//法人身份证反面图片地址
                .append("ZICBDYCAppointmentPic=").append(appoiontImgUrl)//委托书图片地址
                .append("ZICBDYCAppointmentCardF=").append(appointPersonCardBackImgUrl)//受托人身份证反面图片地址
                .append("ZICBDYCAppointmentCardH=").append(appointPersonCardWithPersonImgUrl)//受托人手持身份证图片地址
                .append("ZICBDYCAppointmentCardZ=").append(appointPersonCardFrontImgUrl);//受托人身份证正面图片地址


        // Encoded the same way as the detail request: one DESUtil call, then removal of line
        // breaks, posted as Datas with the Token field.
        String datas = DESUtil.encode("CHANGEME", params.toString());
        LogUtils.showLog("CRYPT", "LoginActivity加密" + datas);
        datas = datas.replaceAll("\r|\n", "");
        LogUtils.showLog("CRYPT", "LoginActivitydatas>>>>>" + datas);
        PostFormBuilder builder = OkHttpUtils.post().url(NetUtils.BASE_URL + NetUtils.BOXING_SITE_PHOTO_UPLOAD)
                .addParams("Datas", datas);


            SPUtils.newIntance(mContext);//添加Token
            builder.addParams("Token", SPUtils.getToken());


        // Uses a ShapeLoadingDialog rather than LoadingUtils. It cannot be cancelled by touching
        // outside and is closed on both error and response.
        builder.build().execute(new StringCallback() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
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
                LogUtils.showLog("permit", "上传武馆材料照片>>>" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean success = jsonObject.optBoolean("Success");
                    // A successful submit only shows a toast; the activity stays open and keeps
                    // its state.
                    if (success) {
                        ToastUtils.showToast(mContext,"上传成功");
                    } else {
                        ToastUtils.showToast(mContext, jsonObject.optString("Msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    shapeLoadingDialog.dismiss();
                }
            }
        });

    }

    /**
     * 显示身份卡片照片选择对话框
     */
    private void showCheckPhotoDialog() {

        // Item 0 opens the system content picker for any image type, and item 1 opens the camera.
        // Either path returns through onActivityResult, and dismissing the dialog starts nothing.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("请选择头像");
        String[] items = {"从相册选取", "拍照"};
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    Intent openAlbumIntent = new Intent(
                            Intent.ACTION_GET_CONTENT);
                    openAlbumIntent.setType("image/*");
                    //用startActivityForResult方法，待会儿重写onActivityResult()方法，拿到图片做裁剪操作
                    startActivityForResult(openAlbumIntent, CHOOSE_PICTURE);
                } else if (which == 1) {
                    Intent openCameraIntent = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE);
                    // The camera is told to write to a fixed image.jpg in the external storage
                    // root. When EXTRA_OUTPUT is set the result Intent does not carry the picture,
                    // so tempUri is what onActivityResult later passes to the cropper.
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
     * 截取照片的方法
     *
     * @param uri
     */
    protected void startPhotoZoom(Uri uri) {
        // Asks the system crop activity for a square 150 by 150 crop of the given image. With
        // return-data true the cropped bitmap comes back in the result extras under data, where
        // setImageToView reads it. A null uri is only logged, and the crop intent is still sent.
        if (uri == null) {
            Log.i("tag", "The uri is not exist.");
        }
        tempUri = uri;
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        //设置裁剪
        intent.putExtra("crop", "true");
        //aspectX aspectY是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        //outputX,outputY 是剪裁图片的宽高
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        intent.putExtra("return-data", true);
        //需要在重写的onActivityResult()方法里面 调用setImageToView()这个方法
        startActivityForResult(intent, CROP_SMALL_PICTURE);
    }


    /**
     * 保存裁剪之后的图片数据
     *
     * @param data
     */
    protected void setImageToView(Intent data) {

        // Without extras nothing is saved or uploaded; otherwise the data bitmap goes straight to
        // uploadPic.
        Bundle extras = data.getExtras();
        if (extras != null) {
            photo = extras.getParcelable("data");
            uploadPic(photo);
        }
    }

    //保存图片并上传
    private void uploadPic(Bitmap bitmap) {
        // 上传至服务器
        String imagePath = PhotoUtils.savePhoto(bitmap, Environment
                .getExternalStorageDirectory().getAbsolutePath(), String
                .valueOf(System.currentTimeMillis()));
        // PhotoUtils.savePhoto writes the bitmap under the external storage root, named after the
        // current time in milliseconds, and returns the path. A null path means no upload happens
        // and no message is shown.
        LogUtils.showLog("permit", "imagePath>>>>" + imagePath);
        if (imagePath != null) {
            // 拿着imagePath上传
            File file=new File(imagePath);

            // Takes the text after the last slash as the upload file name: for /x/y/123.jpg,
            // lastIndexOf gives 4, so the substring from 5 is 123.jpg.
            int pointIndex=imagePath.lastIndexOf("/");
            String imgName=imagePath.substring(pointIndex+1,imagePath.length());
            LogUtils.showLog("crypt","截取到的图片名字是>>>"+imgName);
            // Posts the file as the multipart field file to the upload address. This request
            // carries no Datas or Token field.
            OkHttpUtils.post().url(NetUtils.UPLOAD_PIC).addFile("file",imgName,file)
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
                    // Both a network error and a failed Success show the busy toast rather than a
                    // server message.
                    ToastUtils.showBusyToast(mContext);
                    LoadingUtils.dismiss();
                }

                @Override
                public void onResponse(String response, int id) {
                    LogUtils.showLog("permit","上传图片>>>"+response);
                    try {
                        JSONObject jsonObject=new JSONObject(response);
                        boolean success = jsonObject.optBoolean("Success");
                        if(success){
                            JSONObject jsonData=jsonObject.optJSONObject("JsonData");

                            //显示到界面
                                switch (flag){
                                    case FLAG_BUSINESS:
                                        bussnessImgUrl = jsonData.optString("ImgUri");
                                        Picasso.with(mContext)
                                                .load(jsonData.optString("WebSiteUri")+bussnessImgUrl)
                                                .into(mImgBusiness);
                                        break;

                                    case FLAG_ORGANIZE:
                                        organizeImgUrl=jsonData.optString("ImgUri");
                                        Picasso.with(mContext)
                                                .load(jsonData.optString("WebSiteUri")+organizeImgUrl)
                                                .into(mImgOrganize);
                                        break;

                                    case FLAG_LEGAL_PERSON_CARD_FRONT:
                                        legalPersonCardFrontImgUrl =jsonData.optString("ImgUri");
                                        Picasso.with(mContext)
                                                .load(jsonData.optString("WebSiteUri")+ legalPersonCardFrontImgUrl)
                                                .into(mImgLegalPersonCardFront);
                                        break;

                                    case FLAG_LEGAL_PERSON_CARD_BACK:
                                        legalPersonCardBackImgUrl=jsonData.optString("ImgUri");
                                        Picasso.with(mContext)
                                                .load(jsonData.optString("WebSiteUri")+ legalPersonCardBackImgUrl)
                                                .into(mImgLegalPersonCardBack);
                                        break;
                                    case FLAG_LEGAL_PERSON_CARD_WITH_PERSON:
                                        legalPersonCardWithPersonImgUrl=jsonData.optString("ImgUri");
                                        Picasso.with(mContext)
                                                .load(jsonData.optString("WebSiteUri")+ legalPersonCardWithPersonImgUrl)
                                                .into(mImgLegalPersonCardWithPerson);
                                        break;
                                    case FLAG_APPOINT:
                                        appoiontImgUrl= jsonData.optString("ImgUri");
                                        Picasso.with(mContext)
                                                .load(jsonData.optString("WebSiteUri")+appoiontImgUrl)
                                                .into(mImgAppoint);
                                        break;
                                    case FLAG_APPOINT_PERSON_CARD_FRONT:
                                        appointPersonCardFrontImgUrl= jsonData.optString("ImgUri");
                                        Picasso.with(mContext)
                                                .load(jsonData.optString("WebSiteUri")+appointPersonCardFrontImgUrl)
                                                .into(mImgAppointPersonCardFront);

                                        break;
                                    case FLAG_APPOINT_PERSON_CARD_BACK:
                                        appointPersonCardBackImgUrl= jsonData.optString("ImgUri");
                                        Picasso.with(mContext)
                                                .load(jsonData.optString("WebSiteUri")+appointPersonCardBackImgUrl)
                                                .into(mImgAppointPersonCardBack);
                                        break;
                                    case FLAG_APPOINT_PERSON_CARD_WITH_PERSON:
                                        appointPersonCardWithPersonImgUrl= jsonData.optString("ImgUri");
                                        Picasso.with(mContext)
                                                .load(jsonData.optString("WebSiteUri")+appointPersonCardWithPersonImgUrl)
                                                .into(mImgAppointPersonCardWithPerson);
                                        break;
                                    // Reached when flag is still -1; the upload's result is then
                                    // dropped.
                                    default:
                                        break;
                                }

                        }else{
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
     * Drives the image pipeline: camera or album result goes to startPhotoZoom, crop result to
     * setImageToView, then uploadPic, then the flag switch. Any result other than RESULT_OK, such
     * as a cancel, stops the chain at that step.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 用户没有进行有效的设置操作，返回
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case TAKE_PICTURE:
                // The camera result carries no image, so the file location saved in tempUri is
                // cropped instead.
                startPhotoZoom(tempUri);
                break;
            case CHOOSE_PICTURE:
                // The album result's data uri points to the chosen image and is passed on to be
                // cropped.
                startPhotoZoom(data.getData());
                break;
            case CROP_SMALL_PICTURE:
                // A crop result without an Intent is ignored, so no bitmap is read.
                if (data != null) {
                    setImageToView(data);
                }
                break;
        }
    }
}
