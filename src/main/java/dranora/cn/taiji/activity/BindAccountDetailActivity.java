/*
 * Links a third-party login to an existing phone account. The user enters a phone number and
 * password; requestBind checks them, encrypts them together with the base data from AppContext,
 * and posts them with the stored token to the login endpoint. On success the returned identity,
 * token, phone and customer id are saved through SPUtils, the registered activities are finished
 * and MainActivity starts; failures show a toast. The loading dialog opened in onBefore is closed
 * on every response path.
 */
package dranora.cn.taiji.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dranora.myutils.AppContext;
import cn.dranora.myutils.SPUtils;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import dranora.cn.taiji.R;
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

/**
 * 第三方登录后绑定已有账号
 */
public class BindAccountDetailActivity extends BaseActivity {
    private TextView mTvTitle;
    private RelativeLayout mRlRight;
    private EditText mEtPhone;
    private EditText mEtPwd;
    private Button mBtnBind;

    @Override
    public int getLayoutID() {
        return R.layout.activity_bind_account_detail;
    }

    @Override
    public void initView() {
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mRlRight = (RelativeLayout) findViewById(R.id.rl_right);
        mEtPhone = (EditText) findViewById(R.id.et_phone);
        mEtPwd = (EditText) findViewById(R.id.et_password);
        mBtnBind = (Button) findViewById(R.id.btn_bind);
    }

    @Override
    public void initTitle() {
        mTvTitle.setText("绑定已有账号");
        // Hides the right-hand title area, which this screen does not use.
        mRlRight.setVisibility(View.INVISIBLE);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initListener() {
        mBtnBind.setOnClickListener(this);
    }

    @Override
    public void dealOhterClick(View view) {
        // Only the bind button is routed here; the back view is handled by BaseActivity.onClick.
        if (view.getId() == R.id.btn_bind) {
            requestBind();
        }
    }

    /**
     * 用账号密码登录,同时带上第三方登录的Token,由服务器把第三方账号绑定到该账号
     */
    private void requestBind() {
        final String phone = mEtPhone.getText().toString().trim();
        // The password is not trimmed, so leading or trailing spaces are sent as part of it; the
        // phone number is trimmed before the format check.
        String pwd = mEtPwd.getText().toString();
        if (!MyUtils.isRightPhone(phone)) {
            ToastUtils.showToast(mContext, "请输入正确的手机号");
        } else if (TextUtils.isEmpty(pwd)) {
            ToastUtils.showToast(mContext, "请输入密码");
        } else {
            // The payload is the base string from AppContext followed by name=value pairs, each
            // preceded by the same marker. The whole string is encoded with DESUtil, and line
            // breaks are stripped so the encoded text fits in one form parameter.
            StringBuilder sb = new StringBuilder(AppContext.firstGetData(mContext));
            sb.append("ZICBDYCUserName=").append(phone).append("ZICBDYCPwd=").append(pwd);
            String datas = DESUtil.encode("YOUR_KEY", sb.toString());
            datas = datas.replaceAll("\r|\n", "");
            LogUtils.showLog("BZL", "BindAccountDetailActivitydatas>>>>>" + datas);
            SPUtils.newIntance(mContext);
            // Sends the token currently held by SPUtils; per the method comment, this is what lets
            // the server attach the third-party account to the phone account.
            OkHttpUtils.post().url(NetUtils.BASE_URL + NetUtils.LOGIN)
                    .addParams("Datas", datas)
                    .addParams("Token", SPUtils.getToken())
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onBefore(Request request, int id) {
                            super.onBefore(request, id);
                            LoadingUtils.newInstance(mContext);
                            LoadingUtils.setLoadingText("正在绑定,请稍候...");
                            LoadingUtils.show(false);
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            ToastUtils.showNetErrorToast(mContext);
                            LoadingUtils.dismiss();
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            LogUtils.showLog("mrrlb", "绑定账号>>>" + response);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // A missing Success field reads as false and falls into the
                                // message branch.
                                if (jsonObject.optBoolean("Success")) {
                                    JSONObject jsonData = jsonObject.optJSONObject("JsonData");
                                    SPUtils.newIntance(mContext);
                                    SPUtils.saveDevIdentity(jsonObject.optString("DevIdentity"));
                                    // The token saved here replaces the one sent with the request,
                                    // so later requests carry the token the server returned.
                                    SPUtils.saveToken(jsonData.optString("AccessToken"));
                                    SPUtils.savePhone(phone);
                                    SPUtils.saveHXId(jsonData.optString("CustomerID"));
                                    ToastUtils.showToast(mContext, "绑定成功");
                                    // Asks AppManager to finish the registered screens, then opens
                                    // MainActivity.
                                    AppManager.getAppManager().finishAllActivity();
                                    startActivity(new Intent(mContext, MainActivity.class));
                                } else {
                                    ToastUtils.showToast(mContext, jsonObject.optString("Msg"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                ToastUtils.showToast(mContext, "绑定失败,请稍后重试");
                            } finally {
                                // Closes the dialog shown in onBefore on both the success path and
                                // the parse-failure path.
                                LoadingUtils.dismiss();
                            }
                        }
                    });
        }
    }
}
