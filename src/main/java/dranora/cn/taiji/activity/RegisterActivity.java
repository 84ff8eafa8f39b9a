/*
 * Drives member registration: the user picks a membership type, loads an image captcha, asks the
 * server for an SMS code, and then submits the registration. The three requests share state
 * through fields. The captcha reply stores photoCodeId, which the SMS request sends back. The SMS
 * reply stores msgCode, which requestRegister compares with the typed code. registerType is sent
 * as the role. So the intended order is captcha, then SMS code, then register. On success the
 * phone and password go back to the calling screen under RESULT_CODE_TO_REGISTER, and the activity
 * finishes.
 */
package dranora.cn.taiji.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dranora.myutils.AppContext;
import cn.dranora.myutils.SPUtils;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import dranora.cn.taiji.R;
import dranora.cn.taiji.utils.BitmapToBase64Utils;
import dranora.cn.taiji.utils.CountDownTimerUtils;
import dranora.cn.taiji.utils.DESUtil;
import dranora.cn.taiji.utils.LoadingUtils;
import dranora.cn.taiji.utils.LogUtils;
import dranora.cn.taiji.utils.MyUtils;
import dranora.cn.taiji.utils.NetUtils;
import dranora.cn.taiji.utils.ToastUtils;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/****
 * 注册页面
 */
public class RegisterActivity extends BaseActivity {

    private ImageButton mImgBtnRight;
    private TextView mTvTitle;

    private EditText mEtPhone;  //手机号码
    private EditText mEtPwd;    //密码
    private EditText mEtCode;   //验证码
    private TextView mTvGetCode;    //获取手机验证码
    private Button mBtnRegister;    //注册按钮
    private EditText mEtPhotoCode;  //图形验证码
    private ImageView mImgPhotoCode;    //图形验证码图片
    private LinearLayout mLlCommon; //大众会员
    private LinearLayout mLlInheritPerson;  //国粹传人会员
    private ImageView mImgCommon;   //大众会员--选中标识
    private ImageView mImgInheritPerson;    //国粹传人--选中标识
    /**
     * Set from the "jsondata" field of a successful SMS reply; it stays 0 until then, and optInt
     * also yields 0 if that field is absent.
     */
    private int msgCode;    //返回的验证码
    /**
     * Filled by each captcha reply and sent as imageID with the SMS request, so it always refers
     * to the most recently loaded image.
     */
    private String photoCodeId; //图片验证码id
    /**
     * Sent as the ZICBDYCRole value; initView overwrites this initial 0 with 1 through
     * setRegisterType(false).
     */
    private int registerType = 0;   //注册类型：0大众会员，1国粹传人

    /**
     * Result code the caller receives together with the "phone" and "pwd" extras after a
     * successful registration.
     */
    public static final int RESULT_CODE_TO_REGISTER = 11;   //RegisterActivity的结果码

    @Override
    public int getLayoutID() {
        return R.layout.activity_register;
    }

    @Override
    public void initView() {
        mImgBtnRight = (ImageButton) findViewById(R.id.img_btn_right);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mEtPhone = (EditText) findViewById(R.id.et_phone);
        mEtPwd = (EditText) findViewById(R.id.et_password);
        mEtCode = (EditText) findViewById(R.id.et_confirm_code);
        mTvGetCode = (TextView) findViewById(R.id.tv_get_code);
        mBtnRegister = (Button) findViewById(R.id.btn_register);
        mEtPhotoCode = (EditText) findViewById(R.id.et_photo_code);
        mImgPhotoCode = (ImageView) findViewById(R.id.img_photo_code);
        mLlCommon = (LinearLayout) findViewById(R.id.ll_common);
        mLlInheritPerson = (LinearLayout) findViewById(R.id.ll_inherit_person);
        mImgCommon = (ImageView) findViewById(R.id.img_common);
        mImgInheritPerson = (ImageView) findViewById(R.id.img_inherit_person);
        // Starts with the 国粹传人 option selected, so registerType is 1 and only mImgInheritPerson is
        // visible when the screen opens.
        setRegisterType(false);
    }

    @Override
    public void initTitle() {
        mTvTitle.setText("完善会员信息");//设置标题
        mImgBtnRight.setVisibility(View.GONE);//隐藏右侧按钮
    }

    @Override
    public void initData() {
        // Loads a captcha as soon as the screen opens, because the SMS request needs both the
        // image id and the typed code.
        requestPhotoCode();//获取图形验证码
    }

    @Override
    public void initListener() {
        // Each of these five views routes its clicks to this activity, and dealOhterClick tells
        // them apart by id.
        mTvGetCode.setOnClickListener(this);
        mBtnRegister.setOnClickListener(this);
        mImgPhotoCode.setOnClickListener(this);
        mLlCommon.setOnClickListener(this);
        mLlInheritPerson.setOnClickListener(this);
    }

    @Override
    public void dealOhterClick(View view) {
        switch (view.getId()) {
            // The boolean argument means "is common", so false here selects type 1 and true under
            // ll_common selects type 0.
            case R.id.ll_inherit_person:
                setRegisterType(false);//国粹传人
                break;

            case R.id.img_photo_code:
                // Tapping the image requests a new captcha, which replaces both the bitmap and
                // photoCodeId.
                requestPhotoCode();//获取图形验证码
                break;

            case R.id.tv_get_code:
                requestGetCode();//获取手机验证码
                break;

            case R.id.ll_common:
                setRegisterType(true);//大众会员
                break;

            case R.id.btn_register:
                requestRegister();//注册
                break;
        }
    }

    /**
     * 请求图像验证码
     */
    private void requestPhotoCode() {
        /****
         * 请求图像验证码
         */
        OkHttpUtils
                .get()
                .url(NetUtils.BASE_URL + NetUtils.GET_PHOTO_CODE)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.showLog("mrrlb", "获取图像验证码出错" + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.showLog("mrrlb", "获取到的图像验证码json>>>" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // getBoolean throws JSONException when "success" is absent, so the
                            // catch runs and the current image stays on screen.
                            boolean success = jsonObject.getBoolean("success");
                            if (success) {
                                JSONObject jsondata = jsonObject.optJSONObject("jsondata");
                                String base64StringImage = jsondata.optString("Base64StringImage");
                                photoCodeId = jsondata.optString("ID");//保存图片id
                                // The Base64 text from the reply is decoded into a Bitmap and
                                // shown, and the matching ID is kept for the SMS request.
                                Bitmap bitmap = BitmapToBase64Utils.base64ToBitmap(base64StringImage);//转换图片
                                mImgPhotoCode.setImageBitmap(bitmap);//设置图片

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 注册
     */
    private void requestRegister() {
        // Checks run in order and only the first failure shows a toast: phone present, phone
        // format, password, captcha text, SMS code present, then SMS code equal to msgCode.
        if (TextUtils.isEmpty(mEtPhone.getText().toString().trim())) {
            ToastUtils.showToast(mContext, "请填写手机号");

        } else if (!MyUtils.isRightPhone(mEtPhone.getText().toString().trim())) {
            ToastUtils.showToast(mContext, "请输入正确的手机号");

        } else if (TextUtils.isEmpty(mEtPwd.getText().toString())) {
            ToastUtils.showToast(mContext, "请输入密码");

        } else if (TextUtils.isEmpty(mEtPhotoCode.getText().toString())) {
            ToastUtils.showToast(mContext, "请输入图像验证码");

        } else if (TextUtils.isEmpty(mEtCode.getText().toString().trim())) {
            ToastUtils.showToast(mContext, "请输入验证码");//验证码为空

        } else if (!mEtCode.getText().toString().trim().equals(String.valueOf(msgCode))) {
            ToastUtils.showToast(mContext, "验证码有误，请重新输入");
            // Clears the SMS field so the user has to type the code again after a mismatch.
            mEtCode.setText("");

        } else {
            /****
             * 注册的类型：ZICBDYCPhone=手机号;ZICBDYCPwd=密码;ZICBDYCsmsCode=短信验证码;ZICBDYCRole=0大众会员，1国粹传人
             */
            String deviceParams = AppContext.firstGetData(mContext);
            // Device parameters come first, and each key=value pair is appended with no separator,
            // so the keys themselves mark the boundaries. For example, phone 13800000000, password
            // abc, code 1234 and role 1 append
            // "ZICBDYCPhone=13800000000ZICBDYCPwd=abcZICBDYCsmsCode=1234ZICBDYCRole=1".
            StringBuilder sb = new StringBuilder(deviceParams);
            sb.append("ZICBDYCPhone=")
                    .append(mEtPhone.getText().toString().trim())
                    .append("ZICBDYCPwd=").append(mEtPwd.getText().toString().trim())
                    .append("ZICBDYCsmsCode=").append(mEtCode.getText().toString().trim())
                    .append("ZICBDYCRole=").append(registerType);

            String datas = DESUtil.encode("YOUR_DES_KEY", sb.toString());
            LogUtils.showLog("BZL", "LoginActivity加密完成");
            // Removes every carriage return and line feed from the encoded text, so the Datas
            // parameter is sent as one unbroken line.
            datas = datas.replaceAll("\r|\n", "");
            LogUtils.showLog("BZL", "LoginActivitydatas>>>>>" + datas.length());
            OkHttpUtils
                    .post()
                    .url(NetUtils.BASE_URL + NetUtils.REGISTER_MEMBER)
                    .addParams("Datas", datas)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // A transport failure also closes the loading dialog opened in
                            // onBefore, so the dialog does not stay on screen.
                            ToastUtils.showNetErrorToast(mContext);
                            LoadingUtils.dismiss();
                        }

                        @Override
                        public void onBefore(Request request, int id) {
                            super.onBefore(request, id);
                            // Builds and shows the loading dialog just before the request is sent;
                            // both onError and onResponse's finally dismiss it.
                            LoadingUtils.newInstance(mContext);
                            LoadingUtils.setLoadingText("正在注册,请稍候...");
                            LoadingUtils.show(false);
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            LogUtils.showLog("mrrlb", "注册成功信息>>>" + response);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // This reply uses capitalized "Success" and "Msg" keys, unlike the
                                // lowercase keys read in the other two callbacks. optBoolean gives
                                // false when the key is absent, so a reply without it shows the
                                // Msg text.
                                boolean success = jsonObject.optBoolean("Success");
                                if (success) {
                                    ToastUtils.showToast(mContext, "注册成功");

                                    SPUtils.newIntance(mContext);
                                    // Stores false for the inherit-apply flag in shared
                                    // preferences before leaving this screen.
                                    SPUtils.saveIsShowInheritApply(false);

                                    Intent data = new Intent();
                                    data.putExtra("phone", mEtPhone.getText().toString().trim());
                                    data.putExtra("pwd", mEtPwd.getText().toString().trim());
                                    // The caller can read the phone and password from the result
                                    // Intent, for example to fill its own fields.
                                    setResult(RESULT_CODE_TO_REGISTER, data);
                                    finish();
                                } else {
                                    ToastUtils.showToast(mContext, jsonObject.optString("Msg"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                ToastUtils.showToast(mContext, "注册失败，请稍后重试");
                            } finally {
                                // Runs on success, on a server-reported failure and on unparsable
                                // JSON alike, so the loading dialog always closes once a reply
                                // arrives.
                                LoadingUtils.dismiss();
                            }
                        }
                    });
        }
    }

    /**
     * 通过手机获取验证码
     */
    private void requestGetCode() {
        // Validates the phone the same way requestRegister does, then requires the captcha text
        // before anything is sent.
        if (TextUtils.isEmpty(mEtPhone.getText().toString().trim())) {
            ToastUtils.showToast(mContext, "请填写手机号");

        } else if (!MyUtils.isRightPhone(mEtPhone.getText().toString().trim())) {
            ToastUtils.showToast(mContext, "请输入正确的手机号");

        } else {
            String photoCode = mEtPhotoCode.getText().toString().trim();
            if (TextUtils.isEmpty(photoCode)) {
                ToastUtils.showToast(mContext, "请输入图像验证码");
            } else {
                /******
                 * 注册/修改绑定手机号(短信) （Phone={手机号};imageID={图片id};imageCode = {图片验证码}）
                 */
                OkHttpUtils
                        .get()
                        .url(NetUtils.BASE_URL + NetUtils.REGISTER_OR_MODIFY_PHONE_GET_MSG_CODE)
                        .addParams("Phone", mEtPhone.getText().toString().trim())
                        .addParams("imageID", photoCodeId)
                        .addParams("imageCode", photoCode)
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                LogUtils.showLog("mrrlb", "获取验证码失败>>>" + e.getMessage());
                                ToastUtils.showNetErrorToast(mContext);
                            }

                            @Override
                            public void onResponse(String response, int id) {
                                LogUtils.showLog("mrrlb", "获取验证码成功>>>" + response);
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    boolean success = jsonObject.optBoolean("success");
                                    if (success) {
                                        //获取验证码成功
                                        CountDownTimerUtils mCountDownTimerUtils =
                                                new CountDownTimerUtils(mTvGetCode, 60000, 1000);
                                        mCountDownTimerUtils.start();
                                        ToastUtils.showToast(mContext, "验证码已经发送,请注意查收");
                                        // Keeps the returned code for the local comparison in
                                        // requestRegister; a later successful request replaces it.
                                        msgCode = jsonObject.optInt("jsondata");
                                        LogUtils.showLog("mrrlb", "解析出来的验证码>>>已获取");
                                    } else {
                                        // On failure the server's lowercase "msg" text is shown,
                                        // and msgCode and the countdown are left unchanged.
                                        ToastUtils.showToast(mContext, jsonObject.optString("msg"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
            }
        }
    }

    /**
     * 设置注册的类型
     *
     * @param isCommon 是否大众
     */
    private void setRegisterType(boolean isCommon) {
        // Sets the value sent as the role and toggles the two selection markers so exactly one of
        // them is visible: true gives 0 with mImgCommon shown, false gives 1 with
        // mImgInheritPerson shown.
        if (isCommon) {//大众
            registerType = 0;
            mImgCommon.setVisibility(View.VISIBLE);
            mImgInheritPerson.setVisibility(View.INVISIBLE);

        } else {//传人
            registerType = 1;
            mImgCommon.setVisibility(View.INVISIBLE);
            mImgInheritPerson.setVisibility(View.VISIBLE);
        }
    }

}
