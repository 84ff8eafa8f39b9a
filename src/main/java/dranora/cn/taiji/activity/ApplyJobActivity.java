/*
 * Collects a job application for the position passed in the launching Intent and submits it. The
 * two sex buttons work as a pair: each click selects one, deselects the other, and sets sex to 1
 * or 0. Submitting checks the fields in order, then builds one parameter string from device data
 * and every field. It encodes that string with a fixed key and posts it with the saved token,
 * while the shared LoadingUtils dialog covers the request. A successful reply closes the screen.
 */
package dranora.cn.taiji.activity;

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
import dranora.cn.taiji.utils.MyUtils;
import dranora.cn.taiji.utils.NetUtils;
import dranora.cn.taiji.utils.ToastUtils;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请职位的页面
 */
public class ApplyJobActivity extends BaseActivity {
    private TextView mTvTitle;
    private ImageButton mImgBtnRight;
    private EditText mEtName;
    private EditText mEtWorkTime;
    private EditText mEtStudyState;
    private EditText mEtPhone;
    private EditText mEtAddress;
    private EditText mEtPersonInfo;
    private Button mBtnSubmit;
    /**
     * Position id read in initData from the Intent extra "recruitId" and sent as RecruitID; it is
     * -1 when the extra is missing.
     */
    private int recruitId;
    private Button mBtnMan;
    private Button mBtnWoman;
    /**
     * 1 while the man button is selected and 0 for the woman button; sent as the Sex field.
     */
    private int sex=1;
    @Override
    public int getLayoutID() {
        return R.layout.activity_apply_job;
    }

    @Override
    public void initView() {
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mImgBtnRight = (ImageButton) findViewById(R.id.img_btn_right);
        mEtName = (EditText) findViewById(R.id.et_name);
        mEtWorkTime = (EditText) findViewById(R.id.et_work_time);
        mEtStudyState = (EditText) findViewById(R.id.et_study_state);
        mEtPhone = (EditText) findViewById(R.id.et_phone);
        mEtAddress = (EditText) findViewById(R.id.et_address);
        mEtPersonInfo = (EditText) findViewById(R.id.et_person_info);
        mBtnSubmit = (Button) findViewById(R.id.btn_submit);
        mBtnMan = (Button) findViewById(R.id.btn_man);
        mBtnWoman = (Button) findViewById(R.id.btn_woman);
        // Must come after the sex buttons are looked up, since it selects one of them.
        initDefaultState();
    }

    /**
     * Does the same as a btn_man click: selects the man button and sets sex to 1, the value the
     * field starts with.
     */
    private void initDefaultState() {// 默认是男
        updateSexUI( true,false);
        sex=1;
    }

    @Override
    public void initTitle() {
        mTvTitle.setText("申请职位");
        mImgBtnRight.setVisibility(View.GONE);
    }

    @Override
    public void initData() {
        // -1 is not rejected here, so a missing extra is still submitted as RecruitID=-1.
        recruitId = getIntent().getIntExtra("recruitId", -1);
        LogUtils.showLog("mrrlb", "申请职位的ID>>>" + recruitId);
    }

    @Override
    public void initListener() {
        mBtnMan.setOnClickListener(this);
        mBtnWoman.setOnClickListener(this);
        mBtnSubmit.setOnClickListener(this);
    }

    @Override
    public void dealOhterClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                requestApplyInfo();
                break;
            case R.id.btn_man:
                updateSexUI( true, false);
                sex=1;
                break;
            case R.id.btn_woman:
                updateSexUI( false, true);
                sex=0;
                break;
        }
    }

    private void requestApplyInfo() {
        String name = mEtName.getText().toString().trim();
        String workTime = mEtWorkTime.getText().toString().trim();
        String studyState = mEtStudyState.getText().toString().trim();
        String phone = mEtPhone.getText().toString().trim();
        String address = mEtAddress.getText().toString().trim();
        String personInfo = mEtPersonInfo.getText().toString().trim();
        // Checks fields in screen order and stops at the first problem, marking only that EditText
        // with setError. No request is sent until every check passes.
        if (TextUtils.isEmpty(name))
            mEtName.setError("请输入姓名");
        else if (TextUtils.isEmpty(workTime))
            mEtWorkTime.setError("请输入工作年限");
        else if (TextUtils.isEmpty(studyState))
            mEtStudyState.setError("请输入学历");
        else if (TextUtils.isEmpty(phone))
            mEtPhone.setError("请输入手机号");
        else if (!MyUtils.isRightPhone(phone))
            mEtPhone.setError("手机号格式有误");
        else if (TextUtils.isEmpty(address))
            mEtAddress.setError("请输入地址");
        else if (TextUtils.isEmpty(personInfo))
            mEtPersonInfo.setError("请输入个人简介");
        else {
            String deviceParams = AppContext.firstGetData(mContext);
            StringBuilder sb = new StringBuilder(deviceParams);
            // Pairs are appended after the device string in a fixed order. For example, with the
            // woman button selected the string ends with "ZICBDYCSex=0".
            sb.append("ZICBDYC"+"RecruitID=").append(recruitId)
                    .append("ZICBDYC"+"CustomerName=").append(name)
                    .append("ZICBDYC"+"Diploma=").append(studyState)
                    .append("ZICBDYC"+"JobYear=").append(workTime)
                    .append("ZICBDYC"+"Memo=").append(personInfo)
                    .append("ZICBDYC"+"Phone=").append(phone)
                    .append("ZICBDYC"+"Address=").append(address)
                    .append("ZICBDYC"+"Sex=").append(sex)
            ;
            // Encoded with DESUtil.encode under the fixed key, then stripped of CR and LF so the
            // Datas field is a single line.
            String datas = DESUtil.encode("DES_KEY_PLACEHOLDER", sb.toString());
            LogUtils.showLog("BZL", "LoginActivity加密" + datas);
            datas = datas.replaceAll("\r|\n", "");
            LogUtils.showLog("BZL", "LoginActivitydatas>>>>>" + datas);
            PostFormBuilder builder = OkHttpUtils.post().url(NetUtils.BASE_URL + NetUtils.APPLY_JOB)
                    .addParams("Datas", datas);
            // newIntance runs before the static getToken read, and the token is sent outside the
            // encoded payload.
            SPUtils.newIntance(mContext);
            builder.addParams("Token", SPUtils.getToken()).build()
                    .execute(new StringCallback() {
                        @Override
                        public void onBefore(Request request, int id) {
                            super.onBefore(request, id);
                            // The loading dialog is held by LoadingUtils, not by this activity;
                            // its text is set before show is called.
                            LoadingUtils.newInstance(mContext);
                            LoadingUtils.setLoadingText("正在加载,请稍后...");
                            LoadingUtils.show(false);
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            LoadingUtils.dismiss();
                            ToastUtils.showToast(mContext, "申请失败,请检查网络后重试");
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            LogUtils.showLog("mrrlb", "申请职位成功>>>" + response);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                boolean success = jsonObject.optBoolean("Success");
                                if (success) {
                                    ToastUtils.showToast(mContext, "申请成功");
                                    finish();
                                } else {
                                    // A reply with Success false gets the generic busy toast, and
                                    // any message the server sends is not shown.
                                    ToastUtils.showBusyToast(mContext);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                ToastUtils.showToast(mContext, "申请失败,请稍后重试");
                            } finally {
                                // Runs for every parse outcome, so the dialog is dismissed after
                                // finish on success and after either failure toast.
                                LoadingUtils.dismiss();
                            }

                        }
                    });
        }

    }
    /**
     * Every call in this file passes opposite flags, so only one sex button is selected at a time.
     */
    private void updateSexUI(boolean isMan,boolean isWoman){
        mBtnMan.setSelected(isMan);
        mBtnWoman.setSelected(isWoman);
    }
}
