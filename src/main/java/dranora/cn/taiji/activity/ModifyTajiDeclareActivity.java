/*
 * Edits the user's declaration text and saves it to the server. initData fills the field from the
 * "declare" intent extra, or shows a hint, and disables the save button; the text watcher enables
 * it on the first edit. Saving a text that trims to empty opens a dialog and sends nothing.
 * Otherwise the text is added to the device parameters as Manifesto=..., DES-encoded, and posted
 * with the stored token to the profile endpoint. On "Success" the activity returns the new text
 * under "declare" with RESULT_CODE_MODIFY_DECLARE and finishes.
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

/**
 * 描述：更改太极宣言
 */

public class ModifyTajiDeclareActivity extends BaseActivity {

    /**
     * Result code passed to setResult with the "declare" extra after a confirmed save.
     */
    public static final int RESULT_CODE_MODIFY_DECLARE = 503;

    private TextView mTvTitle;
    private Button mBtnSave;
    private EditText mEtDeclare;

    @Override
    public int getLayoutID() {
        return R.layout.activity_uploas_taji_declare;
    }

    @Override
    public void initView() {
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mBtnSave = (Button) findViewById(R.id.btn_save);
        mEtDeclare = (EditText) findViewById(R.id.et_taji_declare);
    }

    @Override
    public void initTitle() {
        mTvTitle.setText("更改宣言");
    }

    @Override
    public void initData() {
        String declare = getIntent().getStringExtra("declare");
        // A null or empty extra leaves the field empty with a hint; any other value becomes
        // editable text.
        if (TextUtils.isEmpty(declare)){
            mEtDeclare.setHint("请输入你的宣言");
        }else {
            mEtDeclare.setText(declare);
        }

        // Save starts disabled with the pressed-state background until mTextWatcher reports a
        // change.
        mBtnSave.setEnabled(false);
        mBtnSave.setBackgroundResource(R.drawable.shape_person_info_btn_press);

    }

    @Override
    public void initListener() {
        mEtDeclare.addTextChangedListener(mTextWatcher);
        mBtnSave.setOnClickListener(this);
    }

    @Override
    public void dealOhterClick(View v) {

        switch (v.getId()){

            case R.id.btn_save:

                requestModifyDeclare();

                break;

            default:
                break;

        }

    }

    private void requestModifyDeclare() {

        // Declared final so the anonymous callback can return the same trimmed text once the
        // server confirms.
        final String declare = mEtDeclare.getText().toString().trim();

        // Input made only of spaces trims to empty and gets the dialog, so no request is made.
        if (TextUtils.isEmpty(declare)){

            showNoContentDialog();

        }else {

            String deviceParams = AppContext.firstGetData(mContext);
            StringBuilder sb = new StringBuilder(deviceParams);
            // The payload ends with "ZICBDYCManifesto=<text>" after the device parameters, with
            // the trimmed text added as typed.
            sb.append("ZICBDYC").append("Manifesto").append("=").append(declare);
            String datas = DESUtil.encode("YOUR_KEY", sb.toString());
            LogUtils.showLog("BZL", "LoginActivity加密" + datas);
            // Strips CR and LF so the encoded value is a single-line form field.
            datas = datas.replaceAll("\r|\n", "");

            LogUtils.showLog("BZL", "LoginActivitydatas>>>>>" + datas);
            PostFormBuilder builder = OkHttpUtils.post()
                    .url(NetUtils.BASE_MODIFY_INFO_URL + NetUtils.MODIFY_PERSON_INFO)
                    .addParams("Datas", datas);

                // SPUtils gets this context before getToken fills the "Token" field.
                SPUtils.newIntance(mContext);
                builder.addParams("Token",SPUtils.getToken()).build()
                        .execute(new StringCallback() {
                            @Override
                            public void onBefore(Request request,int id) {
                                super.onBefore(request,id);
                                LoadingUtils.newInstance(mContext);
                                LoadingUtils.setLoadingText("正在修改,请稍候...");
                                LoadingUtils.show(false);
                            }

                            @Override
                            public void onError(Call call,Exception e, int id) {
                                // On a network failure the indicator is dismissed and a busy toast
                                // shown; the screen stays open so the user can try again.
                                LoadingUtils.dismiss();
                                ToastUtils.showBusyToast(mContext);
                            }

                            @Override
                            public void onResponse(String response, int id) {
                                LogUtils.showLog("devlog","修改宣言成功>>>" + response);
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    // A missing or non-boolean "Success" reads as false; a server
                                    // failure and malformed JSON both show the busy toast, not a
                                    // server message.
                                    boolean isSuccess = jsonObject.optBoolean("Success");
                                    if (isSuccess){
                                        Intent data = new Intent();
                                        data.putExtra("declare",declare);
                                        setResult(RESULT_CODE_MODIFY_DECLARE,data);
                                        finish();
                                    }else {
                                        ToastUtils.showBusyToast(mContext);
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    ToastUtils.showBusyToast(mContext);
                                }finally {
                                    // Dismisses the indicator for every response, whether or not
                                    // it parses.
                                    LoadingUtils.dismiss();
                                }
                            }
                        });

        }
    }
    //弹窗 提示填写内容
    private void showNoContentDialog() {
        // The dialog has one confirm button that only closes it; the field contents and the save
        // button state stay as they were.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("提示");
        builder.setMessage("没有输入宣言,请重新填写");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Only afterTextChanged acts: any edit, even one that clears the field, enables save and
     * switches to the selector background, and nothing disables it again.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            mBtnSave.setEnabled(true);
            mBtnSave.setBackgroundResource(R.drawable.selector_person_btn_bg);
        }

    };


}
