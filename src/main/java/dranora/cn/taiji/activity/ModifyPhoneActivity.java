/*
 * Lets the user replace the account phone number in two steps. The get-code view checks the typed
 * number and sends a GET to the code endpoint. On success it starts a 60-second countdown on that
 * view and stores the numeric code the server returns in msgCode. The OK button checks the number
 * and typed code, compares the code with msgCode on the device, and only then posts the encrypted
 * phone and code with the saved token. A confirmed change saves the new number locally and
 * finishes with RESULT_CODE_MODIFY_PHONE and a "phone" extra.
 */
package dranora.cn.taiji.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.dranora.myutils.AppContext;
import cn.dranora.myutils.SPUtils;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import dranora.cn.taiji.R;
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

public class ModifyPhoneActivity extends BaseActivity {

    /**
     * Result code passed to setResult after a confirmed change, so the starting screen can tell
     * this result apart and read the "phone" extra.
     */
    public static final int RESULT_CODE_MODIFY_PHONE = 505;
    private TextView mTvTitle;
    private ImageButton mImgBtnRight;
    private EditText mEtPhone;
    private EditText mEtCode;
    private TextView mTvGetCode;
    private Button mBtnOk;
    /**
     * Code read from the "jsondata" field of the last successful code request; it stays 0 until
     * such a response arrives and each later one overwrites it.
     */
    private int msgCode;

    @Override
    public int getLayoutID() {
        return R.layout.activity_modify_phone;
    }

    @Override
    public void initView() {

        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mImgBtnRight = (ImageButton) findViewById(R.id.img_btn_right);

        mEtPhone = (EditText) findViewById(R.id.et_phone);
        mEtCode = (EditText) findViewById(R.id.et_confirm_code);
        mTvGetCode = (TextView) findViewById(R.id.tv_get_code);
        mBtnOk = (Button) findViewById(R.id.btn_ok);


    }

    @Override
    public void initTitle() {

        mTvTitle.setText("更换手机");
        mImgBtnRight.setVisibility(View.GONE);

    }

    @Override
    public void initData() {

    }

    @Override
    public void initListener() {
        // Both views use this activity as their click listener; dealOhterClick then picks the
        // action by view id.
        mTvGetCode.setOnClickListener(this);
        mBtnOk.setOnClickListener(this);
    }

    @Override
    public void dealOhterClick(View v) {

        switch (v.getId()){

            case R.id.tv_get_code:

                requestMsgCode();

                break;

            case R.id.btn_ok:
                requestModifyPhone();

                break;

            default:
                break;

        }


    }

    /**
     * Checks run in a fixed order and stop at the first failure with a toast: empty number, number
     * rejected by MyUtils.isRightPhone, empty code, then code mismatch. No request is sent unless
     * all four pass.
     */
    private void requestModifyPhone() {

        String code = mEtCode.getText().toString().trim();
        final String phone = mEtPhone.getText().toString().trim();

        if (TextUtils.isEmpty(phone)){
            ToastUtils.showToast(mContext,"请输入手机号");
            return;
        }
        if (!MyUtils.isRightPhone(mEtPhone.getText().toString().trim())){
            ToastUtils.showToast(mContext,"请输入正确的手机号");
            return;
        }
        if (TextUtils.isEmpty(code)){
            ToastUtils.showToast(mContext,"请输入验证码");
            return;
        }
        //与服务端下发的验证码比对
        if (!code.equals(String.valueOf(msgCode))){
            // Reached when the typed code differs from String.valueOf(msgCode); with msgCode 4821
            // only the text "4821" passes.
            ToastUtils.showToast(mContext,"验证码有误,请重新输入");
            // Clears only the wrong code so the user can type it again; the phone field keeps its
            // value.
            mEtCode.setText("");
            return;
        }

        String deviceParams = AppContext.firstGetData(mContext);
        StringBuilder sb = new StringBuilder(deviceParams);
        // Payload is the device parameters string, then "ZICBDYC" before each key=value pair,
        // giving <device params>ZICBDYCPhone=<phone>ZICBDYCsmsCode=<code>.
        sb.append("ZICBDYC").append("Phone").append("=").append(phone).append("ZICBDYC").append("smsCode").append("=").append(code);
        // The whole payload is DES-encoded by DESUtil and sent as the single "Datas" form field.
        String datas = DESUtil.encode("YOUR_KEY", sb.toString());
        LogUtils.showLog("BZL", "LoginActivity加密" + datas);
        // Removes every CR and LF from the encoded text so the form value is one unbroken line.
        datas = datas.replaceAll("\r|\n", "");

        LogUtils.showLog("BZL", "LoginActivitydatas>>>>>" + datas);
        PostFormBuilder builder = OkHttpUtils.post()
                .url(NetUtils.BASE_URL + NetUtils.CHANGE_PHONE)
                .addParams("Datas", datas);

            // SPUtils gets this context before its static getToken fills the "Token" field.
            SPUtils.newIntance(mContext);
            builder.addParams("Token",SPUtils.getToken()).build()
                    .execute(new StringCallback() {
                        @Override
                        public void onBefore(Request request, int id) {
                            super.onBefore(request, id);
                            // Shows the loading indicator before the request goes out; onError and
                            // the finally block of onResponse both dismiss it.
                            LoadingUtils.newInstance(mContext);
                            LoadingUtils.setLoadingText("正在加载,请稍候...");
                            LoadingUtils.show(false);
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            LogUtils.showLog("devlog", "修改手机号失败>>>" + e.getMessage());
                            ToastUtils.showBusyToast(mContext);
                            LoadingUtils.dismiss();
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            LogUtils.showLog("devlog", "联网获取到的修改手机的数据>>>" + response);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // optBoolean gives false when "Success" is missing or not a
                                // boolean, so such replies take the else branch and toast the
                                // "Msg" text, which is empty if absent.
                                boolean isSuccess = jsonObject.optBoolean("Success");
                                if (isSuccess){
                                    Intent data = new Intent();
                                    data.putExtra("phone",phone);
                                    // The number is stored locally only after the server confirms,
                                    // then returned in the result Intent before finish closes the
                                    // screen.
                                    SPUtils.savePhone(phone);
                                    setResult(RESULT_CODE_MODIFY_PHONE,data);
                                    finish();
                                }else {
                                    String mes = jsonObject.optString("Msg");
                                    ToastUtils.showToast(mContext,mes);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }finally {
                                // Runs after success, server failure and JSON parse failure alike,
                                // so the indicator does not stay up after a response.
                                LoadingUtils.dismiss();
                            }
                        }
                    });


    }

    /**
     * Uses the same empty and format checks as the change request but sends no code; the number
     * goes as the "Phone" parameter with "Type" fixed to "1".
     */
    private void requestMsgCode() {

        if (TextUtils.isEmpty(mEtPhone.getText().toString().trim())){
            ToastUtils.showToast(mContext,"请填写手机号");
            return;
        }
        if (!MyUtils.isRightPhone(mEtPhone.getText().toString().trim())){
            ToastUtils.showToast(mContext,"请输入正确的手机号");
            return;
        }
        OkHttpUtils.get()
                .url(NetUtils.BASE_URL + NetUtils.GET_CODE)
                .addParams("Phone", mEtPhone.getText().toString().trim())
                .addParams("Type","1")
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtils.showLog("devlog", "获取验证码失败>>>" + e.getMessage());
                LogUtils.showLog("devlog", e.getMessage() + id);
                // A network failure leaves msgCode unchanged and starts no countdown.
                ToastUtils.showNetErrorToast(mContext);

            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.showLog("devlog", "获取验证码成功");

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // This endpoint is read with lowercase keys "success", "msg" and "jsondata",
                    // unlike the capitalised "Success" and "Msg" of the change request.
                    boolean isSuccess = jsonObject.optBoolean("success");
                    if (isSuccess){
                        // Counts down 60000 ms in 1000 ms ticks on the get-code view; each
                        // successful request creates and starts a new timer.
                        CountDownTimerUtils mCountDownTimerUtils = new CountDownTimerUtils(mTvGetCode, 60000, 1000);
                        mCountDownTimerUtils.start();
                        ToastUtils.showToast(mContext, "验证码已经发送,请注意查收");
                        // optInt gives 0 when "jsondata" is missing or not numeric, which leaves
                        // "0" as the only matching code.
                        msgCode = jsonObject.optInt("jsondata");
                    }else {
                        ToastUtils.showToast(mContext,jsonObject.optString("msg"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }
}
