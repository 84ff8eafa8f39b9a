/*
 * Submits an application for the memorial hall of the person whose id came with the launching
 * intent, sending phone, name and email. Views, title and id are set up through BaseActivity
 * hooks, and the apply button's click is matched in dealOhterClick and handed to
 * requestMemoryHallApply. That method requires all three fields to be non-empty after trimming,
 * joins them behind literal markers into one payload, encodes it and posts it with the stored
 * token. A true Success flag in the JSON reply closes the screen; otherwise the server's Msg is
 * shown, and the loading indicator opened in onBefore is dismissed on error and after every
 * response.
 */
package dranora.cn.taiji.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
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
 * 纪念馆申请
 */

public class ApplyMemoryHallActivity extends BaseActivity {

    private TextView mTvTitle;
    private RelativeLayout mRlRight;
    private Button mBtnApply;
    private EditText mEtEmail;
    private EditText mEtName;
    private EditText mEtPhone;
    /**
     * Unlike the other forms' ids this is a String, read with getStringExtra, so it is null when
     * the intent lacks "id".
     */
    private String id;

    @Override
    public int getLayoutID() {
        return R.layout.activity_apply_memory_hall;
    }

    @Override
    public void initView() {
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mRlRight = (RelativeLayout) findViewById(R.id.rl_right);
        mEtPhone = (EditText) findViewById(R.id.et_phone);
        mEtName = (EditText) findViewById(R.id.et_name);
        mEtEmail = (EditText) findViewById(R.id.et_email);
        mBtnApply = (Button) findViewById(R.id.btn_apply);
    }

    @Override
    public void initTitle() {
        mTvTitle.setText("纪念馆申请");
        // INVISIBLE hides the right-hand title area but leaves its space in the layout.
        mRlRight.setVisibility(View.INVISIBLE);
    }

    @Override
    public void initData() {
        id = getIntent().getStringExtra("id");
        LogUtils.showLog("mrllb","纪念人id>>>"+id);
    }

    @Override
    public void initListener() {
        // Clicks on the button come back to this activity and are matched by id in dealOhterClick.
        mBtnApply.setOnClickListener(this);
    }

    @Override
    public void dealOhterClick(View view) {
        // Only the apply button has an action; other ids do nothing.
        switch (view.getId()){
            case R.id.btn_apply:
                requestMemoryHallApply();
                break;
        }
    }

    private void requestMemoryHallApply() {
        // Phone, name and email are trimmed and checked in that order. An empty value shows its
        // prompt and returns, so a blank name is reported only once the phone is filled in.
        String phone = mEtPhone.getText().toString().trim();
        if(TextUtils.isEmpty(phone)){
            ToastUtils.showToast(mContext,"请填写手机号");
            return;
        }
        String name = mEtName.getText().toString().trim();
        if(TextUtils.isEmpty(name)){
            ToastUtils.showToast(mContext,"请填写姓名");
            return;
        }
        String email = mEtEmail.getText().toString().trim();
        if(TextUtils.isEmpty(email)){
            ToastUtils.showToast(mContext,"请填写邮箱");
            return;
        }
        // The prefix from firstGetData is followed by each marker and its raw value. A null id is
        // appended as the four letters "null" by StringBuilder, so the payload then ends in
        // "ZICBDYCMemoriaPersonlID=null".
        StringBuilder sb = new StringBuilder(AppContext.firstGetData(mContext));
        sb.append("ZICBDYCPhone=")
                .append(phone)
                .append("ZICBDYCUserName=")
                .append(name)
                .append("ZICBDYCEmail=")
                .append(email)
                .append("ZICBDYCMemoriaPersonlID=")
                .append(id)
        ;
        // The assembled string is encoded with DESUtil.encode and the literal key before sending.
        String datas = DESUtil.encode("YOUR_KEY", sb.toString());
        LogUtils.showLog("BZL", "LoginActivity加密" + datas);
        // Removes every \r and every \n one by one, so the encoded text goes into the Datas field
        // as one unbroken line.
        datas= datas.replaceAll("\r|\n", "");
        LogUtils.showLog("BZL", "LoginActivitydatas>>>>>" + datas);
        PostFormBuilder builder = OkHttpUtils
                .post()
                .url(NetUtils.BASE_URL+NetUtils.APPLY_MEMORY_HALL)
                .addParams("Datas", datas);
        // SPUtils.newIntance receives mContext before getToken supplies the Token field.
        SPUtils.newIntance(mContext);
        builder
                .addParams("Token", SPUtils.getToken())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        // The indicator appears before the request is sent.
                        super.onBefore(request, id);
                        LoadingUtils.newInstance(mContext);
                        LoadingUtils.setLoadingText("正在加载...");
                        LoadingUtils.show(false);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.showToast(mContext,"网络异常，申请失败");
                        LoadingUtils.newInstance(mContext);
                        LoadingUtils.dismiss();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.showLog("mrrlb","纪念馆申请json>>>"+response);
                        try {
                            // A reply that is not a JSON object is caught below and reported as a
                            // failed application. optBoolean turns a missing or non-boolean
                            // Success into false, and optString then gives "" when Msg is missing.
                            JSONObject jsonObject = new JSONObject(response);
                            boolean success = jsonObject.optBoolean("Success");
                            if(success){
                                ToastUtils.showToast(mContext,"申请成功");
                                ApplyMemoryHallActivity.this.finish();
                            }else {
                                ToastUtils.showToast(mContext,jsonObject.optString("Msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtils.showToast(mContext,"申请失败");
                        }finally {
                            LoadingUtils.newInstance(mContext);
                            LoadingUtils.dismiss();
                        }
                    }
                });
    }
}
