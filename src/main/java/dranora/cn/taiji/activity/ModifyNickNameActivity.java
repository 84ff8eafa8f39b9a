/*
 * Lets the user edit their nickname. The EditText is prefilled from the "nickName" intent extra,
 * and Save stays disabled until the text is edited. On Save, the trimmed nickname either triggers
 * a prompt dialog when empty, or is appended to the device parameters, DES-encoded and sent in a
 * form POST together with the stored login token. A JSON reply whose Success is true returns the
 * nickname under RESULT_CODE_MODIFY_NIKE_NAME and finishes the activity. Network, server or parse
 * failures leave it open with a busy toast.
 */
package dranora.cn.taiji.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

public class ModifyNickNameActivity extends BaseActivity {

    private TextView mTvTitle;
    private Button mBtnSave;
    private EditText mEtNickName;
    /**
     * Result code for a successful save; the name, description and height screens use 502, 504 and
     * 505, so each result code identifies which field came back.
     */
    public static final int RESULT_CODE_MODIFY_NIKE_NAME = 501;

    @Override
    public int getLayoutID() {
        return R.layout.activity_upload_nick_name;
    }

    @Override
    public void initView() {

        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mBtnSave = (Button) findViewById(R.id.btn_save);
        mEtNickName = (EditText) findViewById(R.id.et_nick_name);
    }

    @Override
    public void initTitle() {
        mTvTitle.setText("更改昵称");
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        String nickName = intent.getStringExtra("nickName");
        // Null and empty extras both lead to a blank field with a hint rather than prefilled text.
        if (TextUtils.isEmpty(nickName)) {
            mEtNickName.setHint("请输入你的昵称");
        } else {
            mEtNickName.setText(nickName);
        }
        //默认保存按钮是不可点击的
        mBtnSave.setEnabled(false);
        // This background is the disabled look; mTextWatcher switches to the selector background
        // once the user types.
        mBtnSave.setBackgroundResource(R.drawable.shape_person_info_btn_press);
    }

    @Override
    public void initListener() {
        // The watcher field was initialized when the activity was constructed, so it exists before
        // this registration.
        mEtNickName.addTextChangedListener(mTextWatcher);
        mBtnSave.setOnClickListener(ModifyNickNameActivity.this);
    }

    @Override
    public void dealOhterClick(View v) {
        // Only btn_save is handled; other view ids fall through the switch without effect.
        switch (v.getId()) {
            case R.id.btn_save:
                requestModifyNickName();
                break;
        }
    }

    /**
     * 修改nickname
     */
    private void requestModifyNickName() {
        // final so the response callback can return exactly the value that was sent. Trimming
        // turns whitespace-only input into the empty case.
        final String nickName = mEtNickName.getText().toString().trim();
        if (TextUtils.isEmpty(nickName)) {
            //如果NickName为空
            showNoContentDialog();
        } else {
            //如果NickName不为空
            String deviceParams = AppContext.firstGetData(mContext);
            StringBuilder sb = new StringBuilder(deviceParams);
            // The nickname field is appended right after the device parameter string; a nickname
            // of Tom makes the plaintext end with ZICBDYCNickName=Tom.
            sb.append("ZICBDYCNickName=").append(nickName);
            String des = DESUtil.encode("DES_KEY_PLACEHOLDER", sb.toString());
            LogUtils.showLog("BZL", "LoginActivity加密" + des);
            // Strips all carriage returns and line feeds from the encoded text so Datas goes out
            // as one line.
            des = des.replaceAll("\r|\n", "");
            String datas = des;
            LogUtils.showLog("BZL", "LoginActivitydatas>>>>>" + datas);

            PostFormBuilder builder = OkHttpUtils.post().url(NetUtils.BASE_MODIFY_INFO_URL + NetUtils.MODIFY_PERSON_INFO)
                    .addParams("Datas", datas);
            //拿到登录后的token
            SPUtils.newIntance(mContext);//此处一定要拿到单例
            String token = SPUtils.getToken();
            // Asynchronous: the callbacks below fire after requestModifyNickName returns, starting
            // with onBefore, which shows the loading overlay.
            builder.addParams("Token", token).build().execute(new StringCallback() {
                @Override
                public void onBefore(Request request, int id) {
                    super.onBefore(request, id);
                    LoadingUtils.newInstance(mContext);
                    LoadingUtils.setLoadingText("正在修改,请稍候...");
                    LoadingUtils.show(false);
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    LoadingUtils.dismiss();
                    // A transport or HTTP failure only dismisses the overlay and toasts; the
                    // activity and its input stay as they were.
                    ToastUtils.showBusyToast(mContext);

                }

                @Override
                public void onResponse(String response, int id) {
                    LogUtils.showLog("mrrlb", "修改昵称成功>>>" + response);
                    try {
                        JSONObject jo = new JSONObject(response);
                        // optBoolean yields false for a missing or non-boolean Success, so such
                        // replies count as failure.
                        boolean isSuccess = jo.optBoolean("Success");
                        if (isSuccess) {
                            //返回成功后的数据
                            Intent intent = new Intent();
                            // Returned under "nickName", matching the extra initData reads.
                            intent.putExtra("nickName", nickName);
                            setResult(RESULT_CODE_MODIFY_NIKE_NAME, intent);
                            finish();
                        } else {
                            ToastUtils.showBusyToast(mContext);
                        }
                    } catch (JSONException e) {
                        // A body that cannot be parsed as JSON gets the same toast as a refused
                        // change.
                        e.printStackTrace();
                        ToastUtils.showBusyToast(mContext);
                    } finally {
                        // Runs on all three outcomes, so the overlay is always dismissed, even
                        // after finish().
                        LoadingUtils.dismiss();
                    }
                }
            });

        }
    }

    /**
     * 如果没有填写昵称,给出提示
     */
    private void showNoContentDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("提示");
        builder.setMessage("没有输入昵称,请重新填写");
        // Closes only the dialog; no request is made and the screen stays open.
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }


    //edittext的监听
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            //将保存按钮设置为可点击的
            mBtnSave.setEnabled(true);
            mBtnSave.setBackgroundResource(R.drawable.selector_person_btn_bg);

        }
    };

}
