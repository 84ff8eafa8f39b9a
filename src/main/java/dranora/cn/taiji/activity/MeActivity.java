/*
 * Shows the signed-in user's profile and lets each field be edited. On start it posts an encrypted
 * device-parameter payload plus the stored token to the profile endpoint, copies the JSON reply
 * into personInfoBean and renders it. Tapping a row either opens a dialog (sex, head icon) or
 * launches an editor activity for a result. onActivityResult copies the returned values into the
 * views and, for most fields, into personInfoBean, so the next editor launch is prefilled. A new
 * head icon passes through pick or capture, system crop, file save and multipart upload, then a
 * handler message that triggers a second encrypted request storing the image path on the profile.
 */
package dranora.cn.taiji.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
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
import dranora.cn.taiji.bean.AddressBean;
import dranora.cn.taiji.bean.PersonInfoBean;
import dranora.cn.taiji.bean.ProvinceBean;
import dranora.cn.taiji.utils.DESUtil;
import dranora.cn.taiji.utils.LoadingUtils;
import dranora.cn.taiji.utils.LogUtils;
import dranora.cn.taiji.utils.NetUtils;
import dranora.cn.taiji.utils.PhotoUtils;
import dranora.cn.taiji.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人详情页面
 */

public class MeActivity extends BaseActivity {

    /**
     * Request codes for the head-icon chain (take photo, pick from gallery, crop); each comes back
     * to onActivityResult and is handled only when the result is RESULT_OK.
     */
    private static final int TAKE_PICTURE = 107;
    private static final int CHOOSE_PICTURE = 105;
    private static final int CROP_SMALL_PICTURE = 109;
    /**
     * Request codes for the editor screens; onActivityResult pairs each with the matching editor's
     * own result code rather than with RESULT_OK.
     */
    private static final int REQUEST_CODE_MODIFY_NICK_NAME = 201;
    private static final int REQUEST_CODE_MODIFY_NAME = 202;
    private static final int REQUEST_CODE_MODIFY_DECLARE = 203;
    private static final int REQUEST_CODE_MODIFY_ADDRESS = 204;
    private static final int REQUEST_CODE_MODIFY_PHONE = 205;
    private static final int REQUEST_CODE_MODIFY_PERSON_DESC =206;
    private static final int REQUEST_CODE_MODIFY_TEACHE_AREA =207;
    private static final int REQUEST_CODE_MODIFY_HEIGHT =208;
    private static final int REQUEST_CODE_MODIFY_WEIGHT =209;
    private RelativeLayout mRlHeadIcon;
    private RelativeLayout mRlNickName;
    private RelativeLayout mRlName;
    private RelativeLayout mRlPhone;
    private RelativeLayout mRlSex;
    private RelativeLayout mRlAddress;
    private LinearLayout mLlDeclare;
    private LinearLayout mLlPersonDesc;
    private RelativeLayout mRlHeight;
    private RelativeLayout mRlWeight;
    private RelativeLayout mRlTeachArea;
    private ImageView mImgHeadIcon;
    private TextView mTvName;
    private TextView mTvNickName;
    private TextView mTvPhone;
    private TextView mTvSex;
    private TextView mTvAddress;
    private TextView mTvDeclare;
    private TextView mTvPersonDesc;
    /**
     * Uri of the camera output file, set before TAKE_PICTURE is launched and read when that result
     * returns; startPhotoZoom later overwrites it with the Uri being cropped.
     */
    private Uri tempUri;
    private TextView mTvTitle;
    private ImageButton mImgBtnRight;
    private TextView mTvHeight;
    private TextView mTvWeight;
    private TextView mTvTeachArea;
    /**
     * In-memory copy of the profile, filled by requestPersonInfo and patched by successful edits;
     * its fields are passed to the editors as their starting values.
     */
    private PersonInfoBean personInfoBean=new PersonInfoBean();
    /**
     * imgUri and headIconPath are set in uploadPic's reply callback, and photo in setImageToView;
     * all three are read by the handler when UPLOAD_HEAD_ICON arrives, so they must be assigned
     * before that message is sent.
     */
    private String imgUri;
    private String headIconPath;
    private Bitmap photo;
    /**
     * Message code that hands control from the image-upload callback to requestUploadHeadIcon.
     */
    private static final int UPLOAD_HEAD_ICON=110;
    private List<ProvinceBean> provinceBeanList=new ArrayList<>();
    private List<AddressBean> addressBeenList=new ArrayList<>();
    private ArrayList<String> options1Items = new ArrayList<>();
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
    /**
     * Created with no explicit looper, so it is bound to the thread that builds the activity; it
     * acts only on UPLOAD_HEAD_ICON and ignores every other what value.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case UPLOAD_HEAD_ICON:
                    // Reads the shared fields at the moment the message is handled, so it uses
                    // whatever the most recent upload reply stored.
                    requestUploadHeadIcon(imgUri,headIconPath,photo);
                    break;
            }

        }
    };

    @Override
    public int getLayoutID() {
        return R.layout.activity_me;
    }

    @Override
    public void initView() {
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mImgBtnRight = (ImageButton) findViewById(R.id.img_btn_right);
        mRlHeadIcon = (RelativeLayout) findViewById(R.id.rl_head_icon);
        mRlNickName = (RelativeLayout) findViewById(R.id.rl_nike_name);
        mRlName = (RelativeLayout) findViewById(R.id.rl_name);
        mRlPhone = (RelativeLayout) findViewById(R.id.rl_phone);
        mRlSex = (RelativeLayout) findViewById(R.id.rl_sex);
        mRlAddress = (RelativeLayout) findViewById(R.id.rl_address);
        mLlDeclare = (LinearLayout) findViewById(R.id.ll_declare);
        mImgHeadIcon = (ImageView) findViewById(R.id.img_head_icon);
        mTvName = (TextView) findViewById(R.id.tv_name);
        mTvNickName = (TextView) findViewById(R.id.tv_nick_name);
        mTvPhone = (TextView) findViewById(R.id.tv_phone);
        mTvSex = (TextView) findViewById(R.id.tv_sex);
        mTvAddress = (TextView) findViewById(R.id.tv_address);
        mTvDeclare = (TextView) findViewById(R.id.tv_declare);
        mTvPersonDesc = (TextView) findViewById(R.id.tv_person_desc);
        mLlPersonDesc = (LinearLayout) findViewById(R.id.ll_person_desc);
        mRlHeight = (RelativeLayout) findViewById(R.id.rl_height);
        mRlWeight = (RelativeLayout) findViewById(R.id.rl_weight);
        mRlTeachArea = (RelativeLayout) findViewById(R.id.rl_teach_area);
        mTvHeight = (TextView) findViewById(R.id.tv_height);
        mTvWeight = (TextView) findViewById(R.id.tv_weight);
        mTvTeachArea = (TextView) findViewById(R.id.tv_teach_area);
    }

    @Override
    public void initTitle() {
        mTvTitle.setText("个人信息");
        mImgBtnRight.setVisibility(View.GONE);
    }

    @Override
    public void initData() {
        // The profile is fetched from the server each time initData runs; the views keep their
        // layout contents until a successful reply arrives.
        requestPersonInfo();
    }

    @Override
    public void initListener() {
        // Every editable row shares one listener, the activity itself, and dealOhterClick
        // dispatches the clicks by view id.
        mRlHeadIcon.setOnClickListener(this);
        mRlNickName.setOnClickListener(this);
        mRlName.setOnClickListener(this);
        mRlPhone.setOnClickListener(this);
        mRlSex.setOnClickListener(this);
        mRlAddress.setOnClickListener(this);
        mLlDeclare.setOnClickListener(this);
        mRlName.setOnClickListener(this);
        mLlPersonDesc.setOnClickListener(this);
        mRlHeight.setOnClickListener(this);
        mRlWeight.setOnClickListener(this);
        mRlTeachArea.setOnClickListener(this);
    }

    @Override
    public void dealOhterClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.ll_person_desc:
                intent = new Intent(mContext, ModifyPersonDescActivity.class);
                intent.putExtra("personDesc",personInfoBean.customerMemo);
                startActivityForResult(intent,REQUEST_CODE_MODIFY_PERSON_DESC);
                break;
            case R.id.rl_head_icon:
                showCheckMyIcon();
                break;
            case R.id.rl_nike_name:
                intent = new Intent(mContext, ModifyNickNameActivity.class);
                intent.putExtra("nickName",personInfoBean.nickName);
                startActivityForResult(intent, REQUEST_CODE_MODIFY_NICK_NAME);
                break;
            case R.id.rl_name:
                intent = new Intent(mContext, ModifyNameActivity.class);
                intent.putExtra("name",personInfoBean.customerName);
                startActivityForResult(intent, REQUEST_CODE_MODIFY_NAME);
                break;
            case R.id.rl_phone:
                intent = new Intent(mContext, ModifyPhoneActivity.class);
                startActivityForResult(intent, REQUEST_CODE_MODIFY_PHONE);
                break;
            case R.id.rl_sex:
                showModifySexDialog();
                break;
            case R.id.rl_height:
                intent = new Intent(mContext, ModifyHeightActivity.class);
                // Height and weight are sent as strings, for example a height of 170 becomes the
                // extra "170"; the editors send strings back, which onActivityResult parses.
                intent.putExtra("height",String.valueOf(personInfoBean.height));
                startActivityForResult(intent, REQUEST_CODE_MODIFY_HEIGHT);
                break;
            case R.id.rl_weight:
                intent = new Intent(mContext, ModifyWeightActivity.class);
                intent.putExtra("weight",String.valueOf(personInfoBean.weight));
                startActivityForResult(intent, REQUEST_CODE_MODIFY_WEIGHT);
                break;
            case R.id.rl_teach_area:
                Intent intentSelectTeachAddress=new Intent(mContext,SelectAddressActivity.class);
                intentSelectTeachAddress.putExtra("flag",SelectAddressActivity.REQUEST_MODIFY_TEACH_AREA);
                startActivityForResult(intentSelectTeachAddress, REQUEST_CODE_MODIFY_TEACHE_AREA);
                break;
            case R.id.rl_address:
                Intent intentSelectAddress=new Intent(mContext,SelectAddressActivity.class);
                intentSelectAddress.putExtra("flag",SelectAddressActivity.REQUEST_MODIFY_ADDRESS);
                startActivityForResult(intentSelectAddress, REQUEST_CODE_MODIFY_ADDRESS);
                break;
            case R.id.ll_declare:
                intent = new Intent(mContext, ModifyTajiDeclareActivity.class);
                intent.putExtra("declare",personInfoBean.manifesto);
                startActivityForResult(intent, REQUEST_CODE_MODIFY_DECLARE);
                break;
        }
    }

    /**
     * 修改性别
     */
    private void showModifySexDialog() {
        // The array index doubles as the sex code (0 for 女, 1 for 男), which is why the chosen
        // index is sent to the server unchanged.
        final String items[] = {"女", "男"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("性别");
        // The preselected item is 女 only when sex is 0; any other value, including codes the UI
        // shows as 未知, preselects 男.
        builder.setSingleChoiceItems(items,
                personInfoBean.sex == 0 ? 0 : 1,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog closes right away without waiting for the server; the label
                        // changes only later, in the request's success callback.
                        requestUploadSex(which);
                        dialog.dismiss();
                    }
                });

        builder.create().show();
    }

    /**
     * 向服务器请求上传性别
     * @param sex 0为女，1为男
     */
    private void requestUploadSex(final int sex) {
        // Builds the plaintext as the device parameter string with the sex field appended,
        // DES-encodes it, and posts it as Datas together with the stored Token to the
        // profile-modify endpoint.
        String deviceParams= AppContext.firstGetData(mContext);
        StringBuilder stringBuilder=new StringBuilder(deviceParams);
        stringBuilder.append("ZICBDYCSex=").append(sex);
        String datas=DESUtil.encode("YOUR_KEY",stringBuilder.toString());
        LogUtils.showLog("BZL","LoginActivity加密"+datas);
        // Removes every CR and LF from the encoded text so the form value is sent as a single
        // line; the other two requests do the same.
        datas=datas.replaceAll("\r|\n","");
        LogUtils.showLog("BZL","LoginActivitydatas>>>>>"+datas);
        PostFormBuilder postFormBuilder = OkHttpUtils.post().url(
                NetUtils.BASE_MODIFY_INFO_URL + NetUtils.MODIFY_PERSON_INFO).addParams("Datas", datas);
        // Called before each static SPUtils read or write in this activity, giving SPUtils the
        // context it works with.
        SPUtils.newIntance(mContext);
        postFormBuilder.addParams("Token",SPUtils.getToken()).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtils.showBusyToast(mContext);
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.showLog("mrrlb","修改性别>>>"+response);
                try {
                    JSONObject jsonObject=new JSONObject(response);
                    boolean success=jsonObject.optBoolean("Success");
                    // On success both the label and the bean are updated, so the next dialog
                    // preselects the new value; the dialog can only produce 0 or 1.
                    if (success){
                        if (sex==0){
                            mTvSex.setText("女");
                        }else if (sex==1){
                            mTvSex.setText("男");
                        }
                        personInfoBean.sex=sex;
                    }else{
                        // A reply whose Success is false shows the busy toast, while an
                        // unparseable reply only prints a stack trace and shows nothing.
                        ToastUtils.showBusyToast(mContext);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 修改头像
     */
    private void showCheckMyIcon() {
        // Offers gallery or camera; both paths end in startPhotoZoom through onActivityResult.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("请选择头像");
        final String items[] = {"从相册选取", "拍照"};
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                if (which == 0) {
                    Intent openAlbumIntent = new Intent(
                            Intent.ACTION_GET_CONTENT);
                    // Any image MIME type is accepted; the picked item's content Uri arrives as
                    // the result intent's data.
                    openAlbumIntent.setType("image/*");
                    //用startActivityForResult方法，待会儿重写onActivityResult()方法，拿到图片做裁剪操作

                    startActivityForResult(openAlbumIntent, CHOOSE_PICTURE);
                } else if (which == 1) {
                    //调用照相机拍照
                    Intent openCameraIntent = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE);

                    // The camera is told to write a full-size image to image.jpg at the external
                    // storage root, and the TAKE_PICTURE result is cropped from tempUri rather
                    // than from the returned intent.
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
     * 联网请求获取个人信息
     */

    private void requestPersonInfo() {
        // The payload here is only the device parameters, with nothing appended, and it goes to
        // BASE_URL plus PERSON_INFO rather than to the modify endpoint used by the edits.
        String deviceParams= AppContext.firstGetData(mContext);
        StringBuilder stringBuilder=new StringBuilder(deviceParams);
        String datas=DESUtil.encode("YOUR_KEY",stringBuilder.toString());
        LogUtils.showLog("BZL","LoginActivity加密"+datas);
        datas=datas.replaceAll("\r|\n","");
        LogUtils.showLog("BZL","LoginActivitydatas>>>>>"+datas);
        PostFormBuilder postFormBuilder = OkHttpUtils.post().url(
                NetUtils.BASE_URL + NetUtils.PERSON_INFO).addParams("Datas", datas);
        SPUtils.newIntance(mContext);
        postFormBuilder.addParams("Token",SPUtils.getToken()).build().execute(new StringCallback() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                LoadingUtils.newInstance(mContext);
                LoadingUtils.setLoadingText("正在加载,请稍候...");
                LoadingUtils.show(false);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtils.showLog("mrrlb", "个人信息>>>" + e.getMessage());
                LoadingUtils.dismiss();
                ToastUtils.showBusyToast(mContext);
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.showLog("mrrlb", "个人信息详情页联网获取到的个人信息数据>>>" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean success = jsonObject.optBoolean("Success");
                    // When Success is false nothing is updated and no message is shown; only the
                    // loading dialog is closed.
                    if (success) {
                        JSONObject jsonData = jsonObject.optJSONObject("JsonData");
                        // optString and optInt return "" and 0 for missing keys, so a reply
                        // without Sex leaves sex at 0 and the page shows 女, and a reply without
                        // Height shows "0CM".
                        personInfoBean.accountPrice = jsonData.optString("AccountPrice");
                        personInfoBean.cityId = jsonData.optInt("CityID");
                        personInfoBean.cityName = jsonData.optString("CityName");
                        personInfoBean.customerMemo = jsonData.optString("CustomerMemo");
                        personInfoBean.customerName = jsonData.optString("CustomerName");
                        personInfoBean.generation = jsonData.optInt("Generation");
                        personInfoBean.id = jsonData.optString("ID");
                        personInfoBean.isBoxer = jsonData.optInt("IsBoxer");
                        personInfoBean.manifesto = jsonData.optString("Manifesto");
                        personInfoBean.martialClubID = jsonData.optString("MartialClubID");
                        personInfoBean.mastersText = jsonData.optString("MastersText");
                        personInfoBean.nickName = jsonData.optString("NickName");
                        personInfoBean.phone = jsonData.optString("Phone");
                        personInfoBean.pic = jsonData.optString("Pic");
                        personInfoBean.provinceID = jsonData.optInt("ProvinceID");
                        personInfoBean.provinceName = jsonData.optString("ProvinceName");
                        personInfoBean.sex = jsonData.optInt("Sex");
                        personInfoBean.customerMemo=jsonData.optString("CustomerMemo");
                        personInfoBean.height=jsonData.optInt("Height");
                        personInfoBean.weight=jsonData.optInt("Weight");
                        personInfoBean.teachArea=jsonData.optString("TeachArea");
                        // The whole view is redrawn from the bean only after every field has been
                        // copied.
                        updatePersonInfoUI(personInfoBean);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Runs on both success and parse failure, so the loading dialog never stays
                    // open after a response arrives.
                    LoadingUtils.dismiss();
                }
            }
        });
    }


    /**
     * 更新个人信息详情页面UI
     */
    private void updatePersonInfoUI(PersonInfoBean personInfoBean) {
        // An empty picture URL uses the default icon directly; otherwise Picasso loads the URL,
        // showing the same default while loading and if loading fails.
        if (TextUtils.isEmpty(personInfoBean.pic)) {
            mImgHeadIcon.setImageResource(R.mipmap.default_head_icon);
        } else {
            Picasso.with(mContext).load(personInfoBean.pic)
                    .placeholder(R.mipmap.default_head_icon)
                    .error(R.mipmap.default_head_icon)
                    .into(mImgHeadIcon);
        }

        // Empty text fields show the placeholder 无 (or 未填写 for address and declaration) instead of
        // a blank line.
        if (TextUtils.isEmpty(personInfoBean.nickName)) {
            mTvNickName.setText("无");
        } else {
            mTvNickName.setText(personInfoBean.nickName);
        }

        if (TextUtils.isEmpty(personInfoBean.customerName)) {
            mTvName.setText("无");
        } else {
            mTvName.setText(personInfoBean.customerName);
        }

        if (TextUtils.isEmpty(personInfoBean.phone)) {
            mTvPhone.setText("无");
        } else {
            mTvPhone.setText(personInfoBean.phone);
        }

        // Sex codes map as 0 to 女 and 1 to 男; any other value, such as 2, shows 未知.
        if (personInfoBean.sex==0){
            mTvSex.setText("女");
        }else if (personInfoBean.sex==1){
            mTvSex.setText("男");
        }else{
            mTvSex.setText("未知");
        }

        // Province and city are joined with no separator, for example "浙江" and "杭州" give "浙江杭州";
        // the result is empty, and shows 未填写, only when both parts are empty.
        String address=personInfoBean.provinceName+personInfoBean.cityName;

        if (TextUtils.isEmpty(address)){
            mTvAddress.setText("未填写");
        }else{
            mTvAddress.setText(address);
        }

        if (TextUtils.isEmpty(personInfoBean.manifesto)){
            mTvDeclare.setText("未填写");
        }else{
            mTvDeclare.setText(personInfoBean.manifesto);
        }

        if (TextUtils.isEmpty(personInfoBean.customerMemo)){
            mTvPersonDesc.setText("无");
        }else{
            mTvPersonDesc.setText(personInfoBean.customerMemo);
        }
        // Height and weight always show with a unit suffix, for example 170 becomes "170CM"; teach
        // area is shown as it is, with no fallback text.
        mTvHeight.setText(personInfoBean.height+"CM");
        mTvWeight.setText(personInfoBean.weight+"KG");
        mTvTeachArea.setText(personInfoBean.teachArea);
        LogUtils.showLog("mrrlb","授权地区>>>"+personInfoBean.teachArea);
    }


    /**
     * 调用系统裁剪，裁剪结果以返回数据形式带回
     */
    protected void startPhotoZoom(Uri uri) {
        if (uri == null) {
            Log.i("tag", "The uri is not exist.");
        }
        tempUri = uri;
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        intent.putExtra("return-data", true);

        startActivityForResult(intent, CROP_SMALL_PICTURE);
    }


    /**
     * Takes the cropped bitmap from the "data" extra, keeps it in photo so it can be shown once
     * the server confirms the change, and starts the upload; a result without extras does nothing.
     */
    protected void setImageToView(Intent data) {
        Bundle extras = data.getExtras();
        if (extras != null) {
            photo = extras.getParcelable("data");
            uploadPic(photo);
        }
    }

    private void uploadPic(Bitmap bitmap) {
        // 上传至服务器
        // 把Bitmap保存成file，然后做文件上传操作

        // bitmap是没有做个圆形处理的，但已经被裁剪了

        String imagePath = PhotoUtils.savePhoto(bitmap, Environment
                .getExternalStorageDirectory().getAbsolutePath(), String
                .valueOf(System.currentTimeMillis()));
        LogUtils.showLog("mrrlb","imagePath>>>>"+imagePath);
        if (imagePath != null) {
            // 拿着imagePath上传了
            File file = new File(imagePath);
            // Keeps the text after the last slash as the upload file name, for example "/a/b/123"
            // becomes "123".
            int pointIndex=imagePath.lastIndexOf("/");
            String imgName=imagePath.substring(pointIndex+1,imagePath.length());
            LogUtils.showLog("bzl","截取到的图片名字是>>>"+imgName);
            // Multipart upload of the saved file under the form field "file"; unlike the profile
            // requests it carries no Datas or Token.
            OkHttpUtils.post()//
                    .url(NetUtils.UPLOAD_PIC)//
                    .addFile("file", imgName, file)//
                    .build()//
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            ToastUtils.showBusyToast(mContext);
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            LogUtils.showLog("mrrlb", "上传图片>>>" + response);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                boolean success = jsonObject.optBoolean("Success");
                                if (success) {
                                    // The reply gives a relative ImgUri and a WebSiteUri; the full
                                    // path is their concatenation, for example "A/" plus "b.jpg"
                                    // gives "A/b.jpg". The relative part is sent to the profile,
                                    // and the full path is saved locally.
                                    JSONObject jsonData=jsonObject.optJSONObject("JsonData");
                                     imgUri=jsonData.optString("ImgUri");
                                    String webSiteUri=jsonData.optString("WebSiteUri");
                                    headIconPath=webSiteUri+imgUri;
                                    LogUtils.showLog("mrrlb","headIconPath>>>"+headIconPath);
                                    LogUtils.showLog("mrrlb","ImgUri>>>"+imgUri);
                                    // Both shared fields are set above this line, so the handler
                                    // sees this upload's values when it calls
                                    // requestUploadHeadIcon; a failed or unsuccessful upload sends
                                    // no message and the profile is left unchanged.
                                    handler.sendEmptyMessage(UPLOAD_HEAD_ICON);
                                }


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }

    }

    /**
     * Records the uploaded image on the profile by appending only the relative imgUri to the
     * device parameters and posting through the same encrypt-and-post steps as the sex update. On
     * success the cropped bitmap is shown and the full path is saved through SPUtils.
     */
    private void requestUploadHeadIcon(String imgUri, final String headIconPath, final Bitmap photo) {
        String deviceParams=AppContext.firstGetData(mContext);
        StringBuilder stringBuilder=new StringBuilder(deviceParams);
        stringBuilder.append("ZICBDYCPic=").append(imgUri);
        String datas=DESUtil.encode("YOUR_KEY",stringBuilder.toString());
        LogUtils.showLog("BZL","LoginActivity加密"+datas);
        datas=datas.replaceAll("\r|\n","");
        LogUtils.showLog("BZL","LoginActivitydatas>>>>>"+datas);
        PostFormBuilder postFormBuilder = OkHttpUtils.post().url(
                NetUtils.BASE_MODIFY_INFO_URL + NetUtils.MODIFY_PERSON_INFO).addParams("Datas", datas);
        SPUtils.newIntance(mContext);
        postFormBuilder.addParams("Token",SPUtils.getToken()).build().execute(new StringCallback() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                LoadingUtils.newInstance(mContext);
                LoadingUtils.setLoadingText("正在上传,请稍候...");
                LoadingUtils.show(false);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtils.showLog("mrrlb","上传头像失败>>>"+e.getMessage());
                LoadingUtils.dismiss();
                ToastUtils.showBusyToast(mContext);
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.showLog("mrrlb","上传头像成功>>>"+response);
                try {
                    JSONObject jsonObject=new JSONObject(response);
                    boolean success=jsonObject.optBoolean("Success");
                    if (success){
                        // Shows the bitmap already held in memory instead of reloading the image
                        // from the server path.
                        mImgHeadIcon.setImageBitmap(photo);
                        SPUtils.newIntance(mContext);
                        SPUtils.saveHeadIconPath(headIconPath);
                        LogUtils.showLog("mrrlb","保存到本地的头像路径>>>"+headIconPath);
                    }else{
                        ToastUtils.showBusyToast(mContext);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }finally {
                    // Runs on success and on parse failure alike, so the upload dialog opened in
                    // onBefore is always closed after a response.
                    LoadingUtils.dismiss();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Two independent stages: the image chain is handled only for RESULT_OK, then the editor
        // results are matched by request code together with each editor's own result code.
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case TAKE_PICTURE:
                    // The camera result is cropped from the file path fixed before launch.
                    startPhotoZoom(tempUri); // 开始对图片进行裁剪处理
                    break;

                case CHOOSE_PICTURE:
                    // The gallery result is cropped from the content Uri carried in the returned
                    // intent.
                    startPhotoZoom(data.getData()); // 开始对图片进行裁剪处理
                    break;

                case CROP_SMALL_PICTURE:
                    // The crop result is used only when an intent came back, since the bitmap is
                    // read from its extras.
                    if (data != null) {
                        setImageToView(data); // 让刚才选择裁剪得到的图片显示在界面上
                    }
                    break;
            }
        }
        // Each branch updates the label and, for most fields, the bean. Address, phone and teach
        // area update only the label, so the bean keeps the values it got from the server.
        if (requestCode == REQUEST_CODE_MODIFY_NICK_NAME && resultCode == ModifyNickNameActivity.RESULT_CODE_MODIFY_NIKE_NAME) {
            String nickName = data.getStringExtra("nickName");
            mTvNickName.setText(nickName);
            personInfoBean.nickName=nickName;
        }else if (requestCode == REQUEST_CODE_MODIFY_NAME && resultCode == ModifyNameActivity.RESULT_CODE_MODIFY_NAME) {
            String name = data.getStringExtra("name");
            mTvName.setText(name);
            personInfoBean.customerName=name;
        }else if (requestCode == REQUEST_CODE_MODIFY_DECLARE && resultCode == ModifyTajiDeclareActivity.RESULT_CODE_MODIFY_DECLARE) {
            String declare = data.getStringExtra("declare");
            mTvDeclare.setText(declare);
            personInfoBean.manifesto=declare;
        }else if (requestCode==REQUEST_CODE_MODIFY_ADDRESS && resultCode==SelectAddressActivity.RESULT_CODE_MODIFY_ADDRESS){
            // The address label is built the same way as in updatePersonInfoUI, province and city
            // joined with no separator.
            String provinceName=data.getStringExtra("provinceName");
            String cityName=data.getStringExtra("cityName");
            mTvAddress.setText(provinceName+cityName);
        }else if (requestCode==REQUEST_CODE_MODIFY_PHONE && resultCode==ModifyPhoneActivity.RESULT_CODE_MODIFY_PHONE){
            String phone=data.getStringExtra("phone");
            mTvPhone.setText(phone);
        }else if (requestCode==REQUEST_CODE_MODIFY_PERSON_DESC && resultCode==ModifyPersonDescActivity.RESULT_CODE_MODIFY_PERSON_DESC){
            String personDesc=data.getStringExtra("personDesc");
            mTvPersonDesc.setText(personDesc);
            personInfoBean.customerMemo=personDesc;
        }else if (requestCode==REQUEST_CODE_MODIFY_TEACHE_AREA && resultCode==SelectAddressActivity.RESULT_CODE_MODIFY_ADDRESS){
            String provinceName=data.getStringExtra("provinceName");
            String cityName=data.getStringExtra("cityName");
            mTvTeachArea.setText(provinceName+cityName);
        }else if (requestCode==REQUEST_CODE_MODIFY_HEIGHT && resultCode==ModifyHeightActivity.RESULT_CODE_MODIFY_HEIGHT){
            String height=data.getStringExtra("height");
            mTvHeight.setText(height+"CM");
            // Expects an integer string, for example "170" becomes 170; any other text makes
            // parseInt throw.
            personInfoBean.height=Integer.parseInt(height);
        }else if (requestCode==REQUEST_CODE_MODIFY_WEIGHT && resultCode==ModifyWeightActivity.RESULT_CODE_MODIFY_WEIGHT){
            String weight=data.getStringExtra("weight");
            mTvWeight.setText(weight+"KG");
            // Weight is parsed as a decimal, for example "65.5" becomes 65.5, while the label
            // shows the returned string with the KG suffix.
            personInfoBean.weight=Double.parseDouble(weight);
        }
    }
}
