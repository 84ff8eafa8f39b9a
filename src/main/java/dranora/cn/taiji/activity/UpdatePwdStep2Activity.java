/*
 * Completes a password change. It takes the phone and SMS code passed by UpdatePwdStep1Activity,
 * reads the old and new passwords, and posts them with the stored Token as one DES-encoded Datas
 * field. A loading dialog is shown when the request starts and dismissed on error or after any
 * response. On success it finishes both this activity and step 1 through AppManager.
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
import dranora.cn.taiji.utils.DESUtil;
import dranora.cn.taiji.utils.LoadingUtils;
import dranora.cn.taiji.utils.LogUtils;
import dranora.cn.taiji.utils.NetUtils;
import dranora.cn.taiji.utils.ToastUtils;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePwdStep2Activity extends BaseActivity {
    private EditText mEtOldPwd,mEtNewPwd;
    /**
     * Filled from the intent extras phone and code in getIntentData and appended unchanged to the
     * request text.
     */
    private String phone,code;
    private Button mBtnComplete;
    private TextView mTvTitle;
    private ImageButton mImgBtnRight;

    @Override
    public int getLayoutID() {
        return R.layout.activity_update_pwd_step_2;
    }

    @Override
    public void initView() {
        mTvTitle= (TextView) findViewById(R.id.tv_title);
        mImgBtnRight= (ImageButton) findViewById(R.id.img_btn_right);
        mEtOldPwd= (EditText) findViewById(R.id.et_old_pwd);
        mEtNewPwd= (EditText) findViewById(R.id.et_new_pwd);
        mBtnComplete= (Button) findViewById(R.id.btn_complete);
    }

    @Override
    public void initTitle() {
        mTvTitle.setText("修改密码");
        mImgBtnRight.setVisibility(View.GONE);
    }

    @Override
    public void initData() {
        getIntentData();
    }

    private void getIntentData() {
        Intent intent=getIntent();
        phone=intent.getStringExtra("phone");
        code=intent.getStringExtra("code");
    }

    @Override
    public void initListener() {
        mBtnComplete.setOnClickListener(this);
    }

    @Override
    public void dealOhterClick(View view) {
        switch (view.getId()){
            case R.id.btn_complete:
                requestModifyPwd();
                break;
        }
    }

    /**
     * 修改密码
     */
    private void requestModifyPwd() {
        // Passwords are read without trim, so spaces count; only empty input is rejected, and the
        // old password is checked first.
        String newPwd=mEtNewPwd.getText().toString();
        String oldPwd=mEtOldPwd.getText().toString();
        if(TextUtils.isEmpty(oldPwd)){
            ToastUtils.showToast(mContext,"请输入原密码");
        }else if(TextUtils.isEmpty(newPwd)){
            ToastUtils.showToast(mContext,"请输入新密码");
        }else{
            String deviceParams= AppContext.firstGetData(mContext);
            StringBuilder sb=new StringBuilder(deviceParams);
            // Each field is appended after the device parameters with the ZICBDYC marker in front:
            // with device text D, new password a, old password b, phone p and code c, the result
            // is DZICBDYCPwd=aZICBDYCOldPwd=bZICBDYCPhone=pZICBDYCsmsCode=c.
            sb.append("ZICBDYCPwd=")
                    .append(newPwd)
                    .append("ZICBDYCOldPwd=")
                    .append(oldPwd)
                    .append("ZICBDYCPhone=")
                    .append(phone)
                    .append("ZICBDYCsmsCode=")
                    .append(code);
            // The whole assembled string is encoded by DESUtil with the key passed here, giving
            // the single Datas value.
            String datas= DESUtil.encode("dranora001",sb.toString());
            LogUtils.showLog("BZL", "LoginActivity加密"+datas);
            // Removes every carriage return and line feed from the encoded text so Datas is sent
            // as a single line.
            datas= datas.replaceAll("\r|\n","");
            LogUtils.showLog("BZL", "LoginActivitydatas>>>>>" + datas);
            PostFormBuilder postFormBuilder = OkHttpUtils.post()
                    .url(NetUtils.BASE_URL+NetUtils.MODIFY_PWD)
                    .addParams("Datas", datas);
            // SPUtils must be initialised with a context before getToken is read.
            SPUtils.newIntance(mContext);
            postFormBuilder.addParams("Token", SPUtils.getToken())
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onBefore(Request request, int id) {
                            super.onBefore(request, id);
                            // The dialog is set up and shown before the request goes out; onError
                            // and the finally block below both dismiss it.
                            LoadingUtils.newInstance(mContext);
                            LoadingUtils.setLoadingText("正在加载,请稍候...");
                            LoadingUtils.show(false);
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            ToastUtils.showBusyToast(mContext);
                            LoadingUtils.dismiss();
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            LogUtils.showLog("mrrlb","修改密码JSON>>>"+response);
                            try {
                                JSONObject jsonObject=new JSONObject(response);
                                // This endpoint's flag is read as Success with a capital S; if it
                                // is missing, optBoolean yields false and the Msg text is shown.
                                boolean success=jsonObject.optBoolean("Success");
                                if(success){
                                    ToastUtils.showToast(mContext,"修改成功");
                                    // Closing step 1 as well means the user does not land back on
                                    // the code screen after the change.
                                    AppManager.getAppManager().finishActivity(UpdatePwdStep2Activity.class);
                                    AppManager.getAppManager().finishActivity(UpdatePwdStep1Activity.class);
                                }else{
                                    ToastUtils.showToast(mContext,jsonObject.optString("Msg"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }finally {
                                // Placed in finally so the dialog closes whether the reply parses
                                // or throws JSONException.
                                LoadingUtils.dismiss();
                            }
                        }
                    });
        }
    }
}
