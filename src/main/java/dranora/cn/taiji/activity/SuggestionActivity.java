/*
 * Collects feedback text and submits it. A click on submit trims the text and rejects it if empty;
 * otherwise it POSTs the DES-encoded device parameters plus the content, together with the token.
 * On Success the activity shows a toast and closes. A false result, a network error or unparseable
 * JSON shows the busy toast and keeps the form open so the user can retry. The loading dialog
 * opens in onBefore and is dismissed in onError, or in the finally block of onResponse.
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

public class SuggestionActivity extends BaseActivity {
    private TextView mTvTitle;
    private RelativeLayout mRlRight;
    private EditText mEtSuggestion;
    private Button mBtnSubmit;

    @Override
    public int getLayoutID() {
        return R.layout.activity_suggestion;
    }

    @Override
    public void initView() {
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mRlRight = (RelativeLayout) findViewById(R.id.rl_right);
        mEtSuggestion = (EditText) findViewById(R.id.et_suggestion);
        mBtnSubmit = (Button) findViewById(R.id.btn_submit);

    }

    @Override
    public void initTitle() {
        mTvTitle.setText("意见反馈");
        // The right title-bar button has no use on this screen, so it is hidden.
        mRlRight.setVisibility(View.GONE);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initListener() {
        mBtnSubmit.setOnClickListener(this);
    }

    @Override
    public void dealOhterClick(View view) {
        switch (view.getId()) {
            case R.id.btn_submit:
                requestSubmitSuggestion();
                break;

        }
    }

    private void requestSubmitSuggestion() {
        // The text is trimmed first, so input made only of whitespace counts as empty and shows
        // the prompt.
        String suggestion = mEtSuggestion.getText().toString().trim();
        if (TextUtils.isEmpty(suggestion)) {
            ToastUtils.showToast(mContext, "请填写意见");
        } else {
            String deviceParams = AppContext.firstGetData(mContext);
            // The text is appended as typed. For example, "good app" gives
            // "<deviceParams>ZICBDYCContent=good app" before encoding.
            String template = new StringBuilder(deviceParams)
                    .append("ZICBDYC" + "Content=").append(suggestion).toString();
            String datas = DESUtil.encode("YOUR_DES_KEY", template );
            LogUtils.showLog("BZL", "LoginActivity加密" + datas);
            // CR and LF are removed from the encoded string, so the form value is one line.
            datas = datas.replaceAll("\r|\n", "");
            LogUtils.showLog("BZL", "LoginActivitydatas>>>>>" + datas);

            PostFormBuilder builder = OkHttpUtils.post()
                    .url(NetUtils.BASE_URL + NetUtils.SUGGESTION)
                    .addParams("Datas", datas);
            SPUtils.newIntance(mContext);
            builder.addParams("Token", SPUtils.getToken())
                    .build()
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
                            LoadingUtils.dismiss();
                            ToastUtils.showBusyToast(mContext);
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            LogUtils.showLog("mrrlb", "意见反馈JSON>>>" + response);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                boolean success = jsonObject.optBoolean("Success");
                                if (success) {
                                    ToastUtils.showToast(mContext, "反馈成功");
                                    // finish() runs before the finally block, so the dialog is
                                    // still dismissed after the activity closes.
                                    finish();
                                }else{
                                    ToastUtils.showBusyToast(mContext);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                ToastUtils.showBusyToast(mContext);
                            }finally {
                                LoadingUtils.dismiss();
                            }
                        }
                    });

        }
    }
}
