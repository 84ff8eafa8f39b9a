/*
 * Signs a user in with phone and password, or through a QQ or WeChat authorization via ShareSDK,
 * and on success stores the returned session values through SPUtils before opening MainActivity.
 * Each path builds one plain string from the device parameters from AppContext.firstGetData plus
 * "ZICBDYC"-prefixed key=value pairs, encodes it with DESUtil, strips line breaks, and posts it as
 * the single "Datas" form field. Third-party login is two-step: a click stores tplType and calls
 * authorize, ShareSDK calls back into onComplete, onError or onCancel, and onComplete hands the
 * PlatformDb to tplLogin. After registration, onActivityResult feeds the new credentials straight
 * into the two-argument requestLogin.
 */
package dranora.cn.taiji.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dranora.myutils.AppContext;
import cn.dranora.myutils.SPUtils;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import dranora.cn.taiji.R;
import dranora.cn.taiji.utils.DESUtil;
import dranora.cn.taiji.utils.LoadingUtils;
import dranora.cn.taiji.utils.LogUtils;
import dranora.cn.taiji.utils.MyUtils;
import dranora.cn.taiji.utils.NetUtils;
import dranora.cn.taiji.utils.ToastUtils;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity implements Handler.Callback, PlatformActionListener {
    private ImageButton mImgBtnRight;
    private TextView mTvTitle;
    private TextView mTvRegister;
    private EditText mEtPhone;
    private EditText mEtPwd;
    private Button mBtnLogin;
    private TextView mTvForgetPwd;
    private LinearLayout ll_qq;
    private LinearLayout ll_weichat;
    private LinearLayout ll_weibo;
    /**
     * Built in initView with this activity as its Callback, so messages sent from the ShareSDK
     * callbacks are handled in handleMessage on the thread that created it.
     */
    private Handler handler;
    /**
     * Message.what codes that handleMessage switches on; onError and onCancel send the error and
     * cancel codes.
     */
    private static final int MSG_SMSSDK_CALLBACK = 1;
    private static final int MSG_AUTH_CANCEL = 2;
    private static final int MSG_AUTH_ERROR = 3;
    private static final int MSG_AUTH_COMPLETE = 4;
    //处理注册界面的回调,requestCode校验
    private static final int REQUEST_CODE_FOR_REGISTER = 10;
    /**
     * Login type sent to the server as "ZICBDYCType"; set to "QQ" or "WX" on the click that starts
     * authorization and read later in tplLogin, so a newer click overwrites it.
     */
    private String tplType;

    @Override
    public int getLayoutID() {
        return R.layout.activity_login;
    }

    @Override
    public void initView() {
        // The handler is created before the views are looked up; ShareSDK is initialized here,
        // before any click can call ShareSDK.getPlatform.
        handler = new Handler(this);
        initSDK(this);
        mImgBtnRight = (ImageButton) findViewById(R.id.img_btn_right);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvRegister = (TextView) findViewById(R.id.tv_register);
        mEtPhone = (EditText) findViewById(R.id.et_phone);
        mEtPwd = (EditText) findViewById(R.id.et_password);
        mBtnLogin = (Button) findViewById(R.id.btn_login);
        mTvForgetPwd = (TextView) findViewById(R.id.tv_forget_pwd);
        ll_qq = (LinearLayout) findViewById(R.id.ll_qq);
        ll_weichat = (LinearLayout) findViewById(R.id.ll_weichat);
        ll_weibo = (LinearLayout) findViewById(R.id.ll_weibo);
    }

    @Override
    public void initTitle() {
        mTvTitle.setText("登录");
        mImgBtnRight.setVisibility(View.GONE);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initListener() {
        mTvRegister.setOnClickListener(this);
        mBtnLogin.setOnClickListener(this);
        mTvForgetPwd.setOnClickListener(this);
        ll_qq.setOnClickListener(this);
        ll_weichat.setOnClickListener(this);
    }

    @Override
    public void dealOhterClick(View v) {
        switch (v.getId()) {
            case R.id.tv_forget_pwd:
                Intent intentToForgetPwd = new Intent(this, FindPwdActivity.class);
                startActivity(intentToForgetPwd);
                break;
            case R.id.btn_login:
                requestLogin();
                break;
            case R.id.tv_register:
                Intent intentToRegister = new Intent(this, RegisterActivity.class);
                // The request code is checked in onActivityResult, together with
                // RegisterActivity's result code, to log in automatically after registering.
                startActivityForResult(intentToRegister, REQUEST_CODE_FOR_REGISTER);
                break;
            case R.id.ll_qq://调起QQ登入授权
                // tplType is assigned before authorizing because tplLogin reads it only when the
                // asynchronous user-info callback arrives.
                tplType = "QQ";
                Platform qq = ShareSDK.getPlatform(QQ.NAME);
                authorize(qq);
                break;
            case R.id.ll_weichat://调起微信登入授权
                tplType = "WX";
                Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
                authorize(wechat);
                break;
            default:
                break;
        }
    }

    private void initSDK(Context context) {
        ShareSDK.initSDK(context);

    }

    /**
     * 执行授权,获取用户信息
     */
    private void authorize(Platform plat) {
        // The loading dialog opens here and stays up through the user-info request; it is
        // dismissed in onError, onCancel or tplLogin's response handling.
        LoadingUtils.newInstance(mContext);
        LoadingUtils.setLoadingText("正在调起第三方...");
        LoadingUtils.show(false);
        if (plat == null) {
            return;
        }
        // Registering this activity as listener routes the showUser result to onComplete, onError
        // or onCancel.
        plat.setPlatformActionListener(this);
        // true不使用SSO授权，false使用SSO授权
        plat.SSOSetting(false);
        //获取用户资料
        plat.showUser(null);
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {
        // Only the user-info action continues to the server login; any other action is ignored
        // here.
        if (action == Platform.ACTION_USER_INFOR) {
            PlatformDb platDB = platform.getDb();
            //通过DB获取各种数据
            platDB.getToken();
            platDB.getUserGender();
            platDB.getUserIcon();
            platDB.getUserId();
            // tplLogin reads the id, name and icon from the same PlatformDb again when building
            // its payload.
            String tplUserName = platDB.getUserName();
            LogUtils.showLog("bzl", "用户帐号>>>" + platDB.getUserId());
            LogUtils.showLog("bzl", "用户帐号>>>" + tplUserName);
            tplLogin(platDB);

        }
    }

    @Override
    public void onError(Platform platform, int action, Throwable throwable) {
        // The dialog is dismissed for any action, but only a failed user-info request produces the
        // error toast.
        LoadingUtils.dismiss();
        if (action == Platform.ACTION_USER_INFOR) {
            // The toast is shown through the handler rather than directly from this callback.
            handler.sendEmptyMessage(MSG_AUTH_ERROR);
        }
        throwable.printStackTrace();
    }

    @Override
    public void onCancel(Platform platform, int action) {
        // Same pattern as onError: dismiss always, toast only for the user-info action.
        LoadingUtils.dismiss();
        if (action == Platform.ACTION_USER_INFOR) {
            handler.sendEmptyMessage(MSG_AUTH_CANCEL);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_AUTH_CANCEL: {
                //取消授权
                ToastUtils.showToast(mContext, "授权操作已取消");
            }
            break;
            case MSG_AUTH_ERROR: {
                //授权失败
                ToastUtils.showToast(mContext, "授权操作遇到错误");
            }
            break;
            case MSG_AUTH_COMPLETE: {
                //授权成功
                ToastUtils.showToast(mContext, "授权成功，正在跳转登录操作…");
            }
            break;
            case MSG_SMSSDK_CALLBACK:

                break;
        }
        // Returning false lets Handler also run its own handleMessage after the switch.
        return false;
    }

    /**
     * 第三方登入的接口
     */
    public void tplLogin(PlatformDb platDB) {
        // The pairs are appended with no separator other than the "ZICBDYC" prefix, e.g. id "123",
        // name "Tom", icon "u", type "QQ" give deviceParams +
        // "ZICBDYCopenID=123ZICBDYCNickName=TomZICBDYCPhotoUrl=uZICBDYCType=QQ".
        String deviceParams = AppContext.firstGetData(mContext);
        StringBuilder sb = new StringBuilder(deviceParams);
        sb.append("ZICBDYCopenID=").append(platDB.getUserId())
                .append("ZICBDYCNickName=").append(platDB.getUserName())
                .append("ZICBDYCPhotoUrl=").append(platDB.getUserIcon())
                .append("ZICBDYCType=").append(tplType);
        String datas = DESUtil.encode("YOUR_KEY", sb.toString());
        LogUtils.showLog("BZL", "LoginActivity加密" + datas);
        //去掉加密结果中的换行
        datas = datas.replaceAll("\r|\n", "");
        LogUtils.showLog("BZL", "LoginActivitydatas>>>>>" + datas);
        OkHttpUtils.post().url(NetUtils.BASE_URL + NetUtils.OAUTH_LOGIN)
                .addParams("Datas", datas).build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.showLog("mrrlb", "联网失败>>>" + e.getMessage());
                        ToastUtils.showNetErrorToast(mContext);
                        LoadingUtils.dismiss();
                    }

                    @Override
                    public void onBefore(Request request, int id) {
                        // No dialog is opened here because authorize already showed one.
                        super.onBefore(request, id);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.showLog("mrrlb", "登录成功>>>" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // optBoolean yields false when "Success" is absent, so a reply without
                            // it goes to the failure branch and shows "Msg".
                            boolean success = jsonObject.optBoolean("Success");
                            if (success) {
                                String devIdentity = jsonObject.optString("DevIdentity");
                                // DevIdentity sits at the top level of the reply, while the token,
                                // customer id, phone and IsPerfect are read from the nested
                                // "JsonData" object.
                                SPUtils.newIntance(mContext);
                                SPUtils.saveDevIdentity(devIdentity);
                                JSONObject jsonData = jsonObject.optJSONObject("JsonData");
                                String token = jsonData.optString("AccessToken");
                                String customerID = jsonData.optString("CustomerID");
                                // optInt returns 0 when "IsPerfect" is missing, which routes the
                                // user to BindAccountActivity.
                                int IsPerfect = jsonData.optInt("IsPerfect");
                                SPUtils.newIntance(mContext);
                                SPUtils.saveToken(token);
                                SPUtils.newIntance(mContext);
                                // Unlike the password login, the phone saved here comes from the
                                // server reply, since this path has no phone input.
                                SPUtils.savePhone(jsonData.optString("Phone"));
                                SPUtils.newIntance(mContext);
                                // The customer id is stored with saveHXId; the password logins
                                // store it the same way.
                                SPUtils.saveHXId(customerID);
                                // With IsPerfect 0 this activity is not finished, so returning
                                // from BindAccountActivity comes back to the login screen; any
                                // other value finishes it and opens MainActivity.
                                if (IsPerfect == 0) {
                                    //第三方登陆的需要完善资料
                                    Intent intentToUpdateInfo = new Intent(mContext, BindAccountActivity.class);
                                    startActivity(intentToUpdateInfo);
                                } else {
                                    ToastUtils.showToast(mContext, "登录成功");
                                    LoadingUtils.dismiss();
                                    finish();
                                    Intent intent = new Intent(mContext, MainActivity.class);
                                    startActivity(intent);
                                }
                            } else {
                                LoadingUtils.dismiss();
                                ToastUtils.showToast(mContext, jsonObject.optString("Msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtils.showToast(mContext, "登录失败,请稍后重试");
                        } finally {
                            // Runs after every outcome, including the BindAccountActivity branch,
                            // which has no dismiss of its own.
                            LoadingUtils.newInstance(mContext);
                            LoadingUtils.dismiss();
                        }
                    }
                });
    }
    /**
     * 请求服务器登录
     */
    private void requestLogin() {
        /**
         * 判断输入的用户名或密码是否为null或是否为长度为0
         * 如果是,提示用户输入
         * 否则,开始登录的网络请求
         */
        if (TextUtils.isEmpty(mEtPhone.getText().toString().trim())) {
            // Checks run in order and stop at the first failure: empty phone, phone rejected by
            // MyUtils.isRightPhone, then empty password.
            ToastUtils.showToast(mContext, "请输入手机号");
        } else if (!MyUtils.isRightPhone(mEtPhone.getText().toString().trim())) {
            ToastUtils.showToast(mContext, "请输入正确的手机号");
        } else if (TextUtils.isEmpty(mEtPwd.getText().toString())) {//对密码进行处理
            ToastUtils.showToast(mContext, "请输入密码");
        } else {
            String deviceParams = AppContext.firstGetData(mContext);
            //用户名:ZICBDYCUserName=...;密码:ZICBDYCPwd=...
            StringBuilder sb = new StringBuilder(deviceParams);
            // Same payload layout as tplLogin, e.g. phone "13800000000" and password "abc" append
            // "ZICBDYCUserName=13800000000ZICBDYCPwd=abc" after the device parameters.
            sb.append("ZICBDYCUserName=").append(mEtPhone.getText().toString().trim())
                    .append("ZICBDYCPwd=").append(mEtPwd.getText().toString());
            String datas = DESUtil.encode("YOUR_KEY", sb.toString());
            LogUtils.showLog("BZL", "LoginActivity加密" + datas);
            //去掉加密结果中的换行
            datas = datas.replaceAll("\r|\n", "");
            LogUtils.showLog("BZL", "LoginActivitydatas>>>>>" + datas);
            OkHttpUtils.post().url(NetUtils.BASE_URL + NetUtils.LOGIN)
                    .addParams("Datas", datas).build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            LogUtils.showLog("mrrlb", "联网失败>>>" + e.getMessage());
                            ToastUtils.showNetErrorToast(mContext);
                            LoadingUtils.dismiss();
                        }

                        @Override
                        public void onBefore(Request request, int id) {
                            super.onBefore(request, id);
                            // Unlike tplLogin, this request opens its own loading dialog just
                            // before it is sent.
                            LoadingUtils.newInstance(mContext);
                            LoadingUtils.setLoadingText("正在登录,请稍候...");
                            LoadingUtils.show(false);
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            LogUtils.showLog("mrrlb", "登录成功>>>" + response);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                boolean success = jsonObject.optBoolean("Success");
                                if (success) {
                                    String devIdentity = jsonObject.optString("DevIdentity");
                                    SPUtils.newIntance(mContext);
                                    SPUtils.saveDevIdentity(devIdentity);
                                    JSONObject jsonData = jsonObject.optJSONObject("JsonData");
                                    String token = jsonData.optString("AccessToken");
                                    String customerID = jsonData.optString("CustomerID");
                                    SPUtils.newIntance(mContext);
                                    SPUtils.saveToken(token);
                                    SPUtils.newIntance(mContext);
                                    // The phone saved is the trimmed text from the input field,
                                    // not a value from the reply.
                                    SPUtils.savePhone(mEtPhone.getText().toString().trim());
                                    SPUtils.newIntance(mContext);
                                    SPUtils.saveHXId(customerID);
                                    ToastUtils.showToast(mContext, "登录成功");
                                    LoadingUtils.dismiss();
                                    // finish runs before MainActivity starts, so back from
                                    // MainActivity does not return here.
                                    finish();
                                    Intent intent = new Intent(mContext, MainActivity.class);
                                    startActivity(intent);
                                } else {
                                    LoadingUtils.dismiss();
                                    ToastUtils.showToast(mContext, jsonObject.optString("Msg"));
                                    // The failure text decides what is cleared: "密码错误" clears only
                                    // the password, "账号错误" clears both fields, and any other
                                    // message leaves both as typed.
                                    if ("密码错误".equals(jsonObject.optString("Msg"))) {
                                        mEtPwd.setText("");
                                    } else if ("账号错误".equals(jsonObject.optString("Msg"))) {
                                        mEtPhone.setText("");
                                        mEtPwd.setText("");
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A reply that is not valid JSON closes the dialog and shows a
                                // generic retry message instead of "Msg".
                                LoadingUtils.dismiss();
                                ToastUtils.showToast(mContext, "登录失败,请稍后重试");
                            }
                        }
                    });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the request code and RegisterActivity.RESULT_CODE_TO_REGISTER must match; any other
        // result, such as backing out of registration, triggers no login.
        if (requestCode == REQUEST_CODE_FOR_REGISTER && resultCode == RegisterActivity.RESULT_CODE_TO_REGISTER) {
            // The "phone" and "pwd" extras from the registration screen become the credentials for
            // an immediate login.
            String phone = data.getStringExtra("phone");
            String pwd = data.getStringExtra("pwd");
            LogUtils.showLog("mrrlb", "注册界面传过来的数据>>>" + phone);
            requestLogin(phone, pwd);
        }
    }

    /**
     * 请求服务器登录
     */
    private void requestLogin(String phone, String pwd) {
        // Filling the fields first matters: the success handler saves the phone from mEtPhone, and
        // the failure handler clears these same fields.
        mEtPhone.setText(phone);
        mEtPwd.setText(pwd);
        String deviceParams = AppContext.firstGetData(mContext);
        //用户名:ZICBDYCUserName=...;密码:ZICBDYCPwd=...
        StringBuilder sb = new StringBuilder(deviceParams);
        // None of requestLogin()'s input checks run here, and the phone is appended as passed,
        // without trimming.
        sb.append("ZICBDYCUserName=").append(phone).append("ZICBDYCPwd=").append(pwd);
        String datas = DESUtil.encode("YOUR_KEY", sb.toString());
        LogUtils.showLog("BZL", "LoginActivity加密" + datas);
        //去掉加密结果中的换行
        datas = datas.replaceAll("\r|\n", "");
        LogUtils.showLog("BZL", "LoginActivitydatas>>>>>" + datas);
        OkHttpUtils.post().url(NetUtils.BASE_URL + NetUtils.LOGIN)
                .addParams("Datas", datas).build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.showLog("mrrlb", "联网失败>>>" + e.getMessage());
                        ToastUtils.showNetErrorToast(mContext);
                        LoadingUtils.dismiss();
                    }

                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        LoadingUtils.newInstance(mContext);
                        LoadingUtils.setLoadingText("正在登录,请稍候...");
                        LoadingUtils.show(false);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.showLog("mrrlb", "登录成功>>>" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            boolean success = jsonObject.optBoolean("Success");
                            if (success) {
                                String devIdentity = jsonObject.optString("DevIdentity");
                                SPUtils.newIntance(mContext);
                                SPUtils.saveDevIdentity(devIdentity);
                                JSONObject jsonData = jsonObject.optJSONObject("JsonData");
                                String token = jsonData.optString("AccessToken");
                                String customerID = jsonData.optString("CustomerID");
                                SPUtils.newIntance(mContext);
                                SPUtils.saveToken(token);
                                SPUtils.newIntance(mContext);
                                // The trimmed field text is saved, which equals the registered
                                // phone set into the field at the start of this method, apart from
                                // surrounding spaces.
                                SPUtils.savePhone(mEtPhone.getText().toString().trim());
                                SPUtils.newIntance(mContext);
                                SPUtils.saveHXId(customerID);
                                ToastUtils.showToast(mContext, "登录成功");
                                LoadingUtils.dismiss();
                                finish();
                                Intent intent = new Intent(mContext, MainActivity.class);
                                startActivity(intent);
                            } else {
                                LoadingUtils.dismiss();
                                ToastUtils.showToast(mContext, jsonObject.optString("Msg"));
                                // Same message-based clearing as the form login, applied to the
                                // fields just filled from the registration result.
                                if ("密码错误".equals(jsonObject.optString("Msg"))) {
                                    mEtPwd.setText("");
                                } else if ("账号错误".equals(jsonObject.optString("Msg"))) {
                                    mEtPhone.setText("");
                                    mEtPwd.setText("");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            LoadingUtils.dismiss();
                            ToastUtils.showToast(mContext, "登录失败,请稍后重试");
                        }
                    }
                });
    }
}
