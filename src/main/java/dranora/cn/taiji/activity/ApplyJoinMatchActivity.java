/*
 * Sends a sign-up for the competition whose id came with the launching intent, carrying phone,
 * name, email and a free-text event subject. BaseActivity hooks set up the views, title and id,
 * and the apply button routes through dealOhterClick to requestApplyJoinMatch. That method checks
 * three required fields, appends all values to one payload string with literal markers, encodes it
 * and posts it with the saved token. The reply's Success flag decides between closing the screen
 * and showing the server's Msg text, and the loading indicator is shown in onBefore and dismissed
 * in every other callback path.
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
 * 赛事报名
 */

public class ApplyJoinMatchActivity extends BaseActivity {

    private TextView mTvTitle;
    private RelativeLayout mRlRight;
    private EditText mEtPhone;
    private EditText mEtName;
    private EditText mEtEmail;
    private Button mBtnApply;
    /**
     * Competition id from the "id" extra; -1 when the launching intent does not carry it, and that
     * value is sent as is.
     */
    private int id;
    /**
     * Event subject input; unlike the other three fields it is never checked for emptiness.
     */
    private EditText mEtProject;

    @Override
    public int getLayoutID() {
        return R.layout.activity_apply_join_match;
    }

    @Override
    public void initView() {
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mRlRight = (RelativeLayout) findViewById(R.id.rl_right);
        mEtPhone = (EditText) findViewById(R.id.et_phone);
        mEtName = (EditText) findViewById(R.id.et_name);
        mEtEmail = (EditText) findViewById(R.id.et_email);
        mBtnApply = (Button) findViewById(R.id.btn_apply);
        mEtProject = (EditText) findViewById(R.id.et_project);
    }

    @Override
    public void initTitle() {
        mTvTitle.setText("赛事报名");
        // INVISIBLE keeps the right-hand title area's space while hiding it.
        mRlRight.setVisibility(View.INVISIBLE);
    }

    @Override
    public void initData() {
        id = getIntent().getIntExtra("id", -1);
        LogUtils.showLog("mrllb", "赛事id>>>" + id);
    }

    @Override
    public void initListener() {
        // The button's clicks reach dealOhterClick through the activity acting as listener.
        mBtnApply.setOnClickListener(this);
    }

    @Override
    public void dealOhterClick(View view) {
        // Ids other than btn_apply are ignored.
        switch (view.getId()) {
            case R.id.btn_apply:
                requestApplyJoinMatch();
                break;
        }
    }

    private void requestApplyJoinMatch() {
        // Each required field is trimmed and checked in turn: phone, then name, then email. The
        // first one that is empty after trimming shows its prompt and ends the method without
        // sending anything.
        String phone = mEtPhone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showToast(mContext, "请填写手机号");
            return;
        }
        String name = mEtName.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastUtils.showToast(mContext, "请填写姓名");
            return;
        }
        String email = mEtEmail.getText().toString().trim();
        if (TextUtils.isEmpty(email)) {
            ToastUtils.showToast(mContext, "请填写邮箱");
            return;
        }
        // The subject is trimmed but may be empty; an empty subject still produces the marker with
        // nothing after it, as in "ZICBDYCSubject=" at the end of the payload.
        String project = mEtProject.getText().toString().trim();
        // The payload is the firstGetData prefix followed by marker/value pairs in a fixed order.
        // For example, phone 123, name A, email a@b, id 5 and subject X give
        // "ZICBDYCPhone=123ZICBDYCUserName=AZICBDYCEmail=a@bZICBDYCCompetitionID=5ZICBDYCSubject=X"
        // after the prefix.
        StringBuilder sb = new StringBuilder(AppContext.firstGetData(mContext));
        sb.append("ZICBDYCPhone=")
                .append(phone)
                .append("ZICBDYCUserName=")
                .append(name)
                .append("ZICBDYCEmail=")
                .append(email)
                .append("ZICBDYCCompetitionID=")
                .append(id)
                .append("ZICBDYCSubject=")
                .append(project)
        ;
        // Encodes the full payload with DESUtil.encode and the literal key; the string sent is the
        // cleaned form logged two lines below.
        String datas = DESUtil.encode("YOUR_KEY", sb.toString());
        LogUtils.showLog("BZL", "LoginActivity加密" + datas);
        // Each \r and each \n is removed separately, so a wrapped result such as "ab\ncd" is sent
        // as "abcd".
        datas = datas.replaceAll("\r|\n", "");
        LogUtils.showLog("BZL", "LoginActivitydatas>>>>>" + datas);
        PostFormBuilder builder = OkHttpUtils
                .post()
                .url(NetUtils.BASE_URL + NetUtils.APPLY_MATCH)
                .addParams("Datas", datas);
        // mContext is handed to SPUtils.newIntance ahead of the static getToken read.
        SPUtils.newIntance(mContext);
        builder
                .addParams("Token", SPUtils.getToken())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        // Before sending, the loading indicator is shown with its text.
                        super.onBefore(request, id);
                        LoadingUtils.newInstance(mContext);
                        LoadingUtils.setLoadingText("正在加载...");
                        LoadingUtils.show(false);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LoadingUtils.newInstance(mContext);
                        LoadingUtils.dismiss();
                        ToastUtils.showToast(mContext, "网络异常，报名未提交");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.showLog("mrrlb", "武馆报名json>>>" + response);
                        try {
                            // Non-JSON bodies throw and lead to showBusyToast. A missing or
                            // non-boolean Success counts as false, and a missing Msg yields an
                            // empty toast text.
                            JSONObject jsonObject = new JSONObject(response);
                            boolean success = jsonObject.optBoolean("Success");
                            if (success) {
                                ToastUtils.showToast(mContext, "报名成功");
                                ApplyJoinMatchActivity.this.finish();
                            } else {
                                ToastUtils.showToast(mContext, jsonObject.optString("Msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtils.showBusyToast(mContext);
                        } finally {
                            LoadingUtils.newInstance(mContext);
                            LoadingUtils.dismiss();
                        }
                    }
                });
    }
}
