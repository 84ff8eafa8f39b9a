/*
 * Collects nickname, real name and sex after a third-party login and posts them to the
 * personal-info endpoint. requestSaveInfo requires both names to be non-empty and builds the
 * payload from AppContext's base data plus three name=value pairs. It encrypts the payload with
 * DESUtil and sends it with the stored token. On success the registered activities are finished
 * and MainActivity opens; otherwise the server message is shown, and the loading dialog is closed
 * on both paths.
 */
package dranora.cn.taiji.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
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
import dranora.cn.taiji.utils.NetUtils;
import dranora.cn.taiji.utils.ToastUtils;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第三方登录后完善资料
 */
public class OtherLoginInfoActivity extends BaseActivity {
    private TextView mTvTitle;
    private RelativeLayout mRlRight;
    private EditText mEtNickName;
    private EditText mEtName;
    private RadioButton mRbMan;
    private Button mBtnSave;

    @Override
    public int getLayoutID() {
        return R.layout.activity_other_login_info;
    }

    @Override
    public void initView() {
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mRlRight = (RelativeLayout) findViewById(R.id.rl_right);
        mEtNickName = (EditText) findViewById(R.id.et_nick_name);
        mEtName = (EditText) findViewById(R.id.et_name);
        mRbMan = (RadioButton) findViewById(R.id.rb_man);
        mBtnSave = (Button) findViewById(R.id.btn_save);
    }

    @Override
    public void initTitle() {
        mTvTitle.setText("完善资料");
        // Hides the right-hand title area; saving goes through the button instead.
        mRlRight.setVisibility(View.INVISIBLE);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initListener() {
        mBtnSave.setOnClickListener(this);
    }

    @Override
    public void dealOhterClick(View view) {
        if (view.getId() == R.id.btn_save) {
            requestSaveInfo();
        }
    }

    private void requestSaveInfo() {
        // Both names are trimmed, so input made only of spaces counts as empty.
        String nickName = mEtNickName.getText().toString().trim();
        String name = mEtName.getText().toString().trim();
        if (TextUtils.isEmpty(nickName)) {
            ToastUtils.showToast(mContext, "请输入你的昵称");
        } else if (TextUtils.isEmpty(name)) {
            ToastUtils.showToast(mContext, "请输入你的姓名");
        } else {
            //性别:0为女,1为男
            StringBuilder sb = new StringBuilder(AppContext.firstGetData(mContext));
            sb.append("ZICBDYCNickName=").append(nickName)
                    .append("ZICBDYCCustomerName=").append(name)
                    .append("ZICBDYCSex=").append(mRbMan.isChecked() ? 1 : 0);
            String datas = DESUtil.encode("DES_KEY_PLACEHOLDER", sb.toString());
            datas = datas.replaceAll("\r|\n", "");
            LogUtils.showLog("BZL", "OtherLoginInfoActivitydatas>>>>>" + datas);
            SPUtils.newIntance(mContext);
            // Uses BASE_MODIFY_INFO_URL rather than the BASE_URL used by the other requests.
            OkHttpUtils.post().url(NetUtils.BASE_MODIFY_INFO_URL + NetUtils.MODIFY_PERSON_INFO)
                    .addParams("Datas", datas)
                    .addParams("Token", SPUtils.getToken())
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onBefore(Request request, int id) {
                            super.onBefore(request, id);
                            LoadingUtils.newInstance(mContext);
                            LoadingUtils.setLoadingText("正在保存,请稍候...");
                            LoadingUtils.show(false);
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // On a network error the user stays on this screen with the input kept
                            // and can tap save again.
                            LoadingUtils.dismiss();
                            ToastUtils.showBusyToast(mContext);
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            LogUtils.showLog("mrrlb", "完善资料>>>" + response);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                if (jsonObject.optBoolean("Success")) {
                                    // The jump to MainActivity happens only after the server
                                    // accepts the profile; AppManager finishes the registered
                                    // screens first.
                                    AppManager.getAppManager().finishAllActivity();
                                    startActivity(new Intent(mContext, MainActivity.class));
                                } else {
                                    ToastUtils.showToast(mContext, jsonObject.optString("Msg"));
                                }
                            } catch (JSONException e) {
                                // Malformed JSON is only logged; the user stays here, and finally
                                // still closes the dialog.
                                e.printStackTrace();
                            } finally {
                                LoadingUtils.dismiss();
                            }
                        }
                    });
        }
    }
}
