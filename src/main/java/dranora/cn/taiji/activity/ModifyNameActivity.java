/*
 * Lets the user edit their real name. The EditText is prefilled from the "name" intent extra, and
 * Save stays disabled until the text changes. On Save, the trimmed name either triggers a prompt
 * dialog when empty, or is appended to the device parameters, DES-encoded and posted with the
 * stored token. On a reply whose Success is true, the name is also saved locally through SPUtils,
 * returned under RESULT_CODE_MODIFY_NAME, and the screen closes. Failures keep the screen open
 * with a busy toast.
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

public class ModifyNameActivity extends BaseActivity {

    private TextView mTvTitle;
    private Button mBtnSave;
    private EditText mEtName;
    /**
     * Result code given to setResult on success; it differs from 501, 504 and 505 used by the
     * nickname, description and height screens, so the caller can tell the results apart.
     */
    public static final int RESULT_CODE_MODIFY_NAME = 502;

    @Override
    public int getLayoutID() {
        return R.layout.activity_upload_name;
    }

    @Override
    public void initView() {
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mBtnSave = (Button) findViewById(R.id.btn_save);
        mEtName = (EditText) findViewById(R.id.et_name);
    }

    @Override
    public void initTitle() {
        mTvTitle.setText("更改姓名");
    }

    @Override
    public void initData() {

        Intent intent = getIntent();
        String name = intent.getStringExtra("name");
        // A missing extra and an empty one are treated alike: the field stays blank and shows a
        // hint.
        if (TextUtils.isEmpty(name)) {
            mEtName.setHint("请输入你的姓名");
        } else {
            mEtName.setText(name);
        }
        //默认保存按钮是不可点击的
        mBtnSave.setEnabled(false);
        // The pressed-look background marks the disabled state until the first edit, when
        // mTextWatcher restores the selector background.
        mBtnSave.setBackgroundResource(R.drawable.shape_person_info_btn_press);
    }

    @Override
    public void initListener() {
        // mTextWatcher is set by its field initializer during construction, so it is non-null by
        // the time this runs.
        mEtName.addTextChangedListener(mTextWatcher);
        mBtnSave.setOnClickListener(ModifyNameActivity.this);
    }

    @Override
    public void dealOhterClick(View v) {
        // Only the save button triggers work; any other view id is ignored.
        switch (v.getId()) {
            case R.id.btn_save:
                requestModifyName();
                break;
        }
    }

    /**
     * 修改姓名
     */
    private void requestModifyName() {
        // final so the callback can put the same trimmed value in the result. Input of only spaces
        // trims to empty and takes the dialog branch.
        final String name = mEtName.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            //如果Name为空
            showNoContentDialog();
        } else {
            //如果Name不为空
            String deviceParams = AppContext.firstGetData(mContext);
            StringBuilder sb = new StringBuilder(deviceParams);
            // The name field is appended straight after the device parameter string; a name of Li
            // makes the plaintext end with ZICBDYCCustomerName=Li.
            sb.append("ZICBDYCCustomerName=").append(name);
            String des = DESUtil.encode("DES_KEY_PLACEHOLDER", sb.toString());
            LogUtils.showLog("BZL", "LoginActivity加密" + des);
            // Removes every line break from the encoded output so the Datas form value is sent as
            // a single line.
            des = des.replaceAll("\r|\n", "");
            String datas = des;
            LogUtils.showLog("BZL", "LoginActivitydatas>>>>>" + datas);

            PostFormBuilder builder = OkHttpUtils.post().url(NetUtils.BASE_MODIFY_INFO_URL + NetUtils.MODIFY_PERSON_INFO)
                    .addParams("Datas", datas);
            //拿到登录后的token
            SPUtils.newIntance(mContext);//此处一定要拿到单例
            String token = SPUtils.getToken();
            // The request runs asynchronously; onBefore shows the loading overlay and every later
            // path dismisses it.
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
                    // On failure nothing is saved or returned, and the typed name stays in the
                    // field for another attempt.
                    ToastUtils.showBusyToast(mContext);

                }

                @Override
                public void onResponse(String response, int id) {
                    LogUtils.showLog("mrrlb", "修改姓名成功>>>" + response);
                    try {
                        JSONObject jo = new JSONObject(response);
                        // A reply without a boolean Success counts as failure, because optBoolean
                        // then gives false.
                        boolean isSuccess = jo.optBoolean("Success");
                        if (isSuccess) {
                            //返回成功后的数据
                            Intent intent = new Intent();
                            intent.putExtra("name", name);
                            //保存姓名
                            SPUtils.newIntance(mContext);
                            // Only on confirmed success is the new name written to local storage,
                            // before setResult, so local state matches what the server accepted.
                            // The result Intent carries it under "name", the key initData reads.
                            SPUtils.saveUserName(name);
                            setResult(RESULT_CODE_MODIFY_NAME, intent);
                            finish();
                        } else {
                            ToastUtils.showBusyToast(mContext);
                        }
                    } catch (JSONException e) {
                        // Unparseable replies show the same busy toast as a refused change.
                        e.printStackTrace();
                        ToastUtils.showBusyToast(mContext);
                    } finally {
                        // Dismisses the overlay on every outcome, including after finish() on
                        // success.
                        LoadingUtils.dismiss();
                    }
                }
            });

        }
    }

    /**
     * 如果没有填写姓名,给出提示
     */
    private void showNoContentDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("提示");
        builder.setMessage("没有输入姓名,请重新填写");
        // The button just closes the dialog; the user stays on the screen to type a name.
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
