/*
 * Reuses UpdatePwdStep1Activity for everything except its layout, title and next button, which
 * becomes a reset request. requestResetPwd checks that the phone number, SMS code and new password
 * are non-empty. It then encrypts them with the base data and posts them to the modify-password
 * endpoint without a token. On success it shows a toast and closes the screen.
 */
package dranora.cn.taiji.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.dranora.myutils.AppContext;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import dranora.cn.taiji.R;
import dranora.cn.taiji.utils.DESUtil;
import dranora.cn.taiji.utils.LoadingUtils;
import dranora.cn.taiji.utils.LogUtils;
import dranora.cn.taiji.utils.NetUtils;
import dranora.cn.taiji.utils.ToastUtils;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码:图像验证码、短信验证码沿用修改密码第一步,最后用短信验证码重设密码
 */
public class FindPwdActivity extends UpdatePwdStep1Activity {

    @Override
    public int getLayoutID() {
        return R.layout.activity_find_pwd;
    }

    @Override
    public void initTitle() {
        // super.initTitle runs first, so the parent's title setup happens and only the title text
        // is then replaced.
        super.initTitle();
        ((TextView) findViewById(R.id.tv_title)).setText("找回密码");
    }

    @Override
    public void dealOhterClick(View view) {
        // Intercepts the next button here; every other click passes to super.dealOhterClick.
        if (view.getId() == R.id.btn_step_next) {
            requestResetPwd();
        } else {
            super.dealOhterClick(view);
        }
    }

    /**
     * 重设密码
     */
    private void requestResetPwd() {
        // Views are looked up on each call rather than cached, so the find_pwd layout must provide
        // these ids; the tv_phone view is cast to EditText.
        String phone = ((EditText) findViewById(R.id.tv_phone)).getText().toString().trim();
        String code = ((EditText) findViewById(R.id.et_confirm_code)).getText().toString().trim();
        String pwd = ((EditText) findViewById(R.id.et_new_pwd)).getText().toString();
        // The phone number is only checked for emptiness here, not for format as on the bind
        // screen.
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showToast(mContext, "请输入手机号");
        } else if (TextUtils.isEmpty(code)) {
            ToastUtils.showToast(mContext, "请输入验证码");
        } else if (TextUtils.isEmpty(pwd)) {
            ToastUtils.showToast(mContext, "请输入新密码");
        } else {
            StringBuilder sb = new StringBuilder(AppContext.firstGetData(mContext));
            sb.append("ZICBDYCPwd=").append(pwd)
                    .append("ZICBDYCPhone=").append(phone)
                    .append("ZICBDYCsmsCode=").append(code);
            String datas = DESUtil.encode("dranora001", sb.toString());
            datas = datas.replaceAll("\r|\n", "");
            LogUtils.showLog("BZL", "FindPwdActivitydatas>>>>>" + datas);
            // Only Datas is posted; unlike the other screens, no Token parameter is added.
            OkHttpUtils.post().url(NetUtils.BASE_URL + NetUtils.MODIFY_PWD)
                    .addParams("Datas", datas).build()
                    .execute(new StringCallback() {
                        @Override
                        public void onBefore(Request request, int id) {
                            super.onBefore(request, id);
                            LoadingUtils.newInstance(mContext);
                            LoadingUtils.setLoadingText("正在加载,请稍候...");
                            LoadingUtils.show(false);
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // Network failures show the busy toast rather than the network-error
                            // toast used on the other screens.
                            ToastUtils.showBusyToast(mContext);
                            LoadingUtils.dismiss();
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            LogUtils.showLog("mrrlb", "找回密码JSON>>>" + response);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                if (jsonObject.optBoolean("Success")) {
                                    ToastUtils.showToast(mContext, "密码已重置,请登录");
                                    // Closing returns to the previous screen, where the user can
                                    // log in with the new password.
                                    finish();
                                } else {
                                    ToastUtils.showToast(mContext, jsonObject.optString("Msg"));
                                }
                            } catch (JSONException e) {
                                // A malformed response only logs the stack trace and shows no
                                // toast; finally still closes the dialog.
                                e.printStackTrace();
                            } finally {
                                LoadingUtils.dismiss();
                            }
                        }
                    });
        }
    }
}
