/*
 * Screen that shows the user's certification details and the status of their inheritance
 * certificate application. On every resume it posts DES-encoded user data and the stored token to
 * the attestation-info endpoint, then rebuilds the text from the JSON reply. When an application
 * exists (ApplyID above 0), the details are listed and the apply button is hidden. Otherwise a
 * notice appears and the button opens BoxingTeacherApplyActivity.
 */
package dranora.cn.taiji.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dranora.myutils.AppContext;
import cn.dranora.myutils.SPUtils;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import dranora.cn.taiji.R;
import dranora.cn.taiji.utils.DESUtil;
import dranora.cn.taiji.utils.LogUtils;
import dranora.cn.taiji.utils.NetUtils;
import dranora.cn.taiji.utils.ToastUtils;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请传承证:显示我的认证信息和传承证申请状态,未申请时进入拳师认证上传传承证
 */
public class ApplyInheritDiplomaActivity extends BaseActivity {
    /**
     * Indexed by the IsApply value from the server; values outside 0..2 show no status text.
     */
    private static final String[] STATES = {"未审核", "待打款", "先须知"};
    private TextView mTvTitle;
    private RelativeLayout mRlRight;
    private TextView mTvApplyInfo;
    private TextView mTvDiploma;
    private Button mBtnApply;

    @Override
    public int getLayoutID() {
        return R.layout.activity_apply_inherit_diploma;
    }

    @Override
    public void initView() {
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mRlRight = (RelativeLayout) findViewById(R.id.rl_right);
        mTvApplyInfo = (TextView) findViewById(R.id.tv_apply_info);
        mTvDiploma = (TextView) findViewById(R.id.tv_diploma);
        mBtnApply = (Button) findViewById(R.id.btn_apply);
    }

    @Override
    public void initTitle() {
        mTvTitle.setText("申请传承证");
        mRlRight.setVisibility(View.INVISIBLE);
    }

    @Override
    public void initData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requested in onResume rather than initData, so the status refreshes after returning from
        // the apply screen.
        requestDiplomaInfo();
    }

    @Override
    public void initListener() {
        // The activity is the listener; dealOhterClick handles this button's id.
        mBtnApply.setOnClickListener(this);
    }

    @Override
    public void dealOhterClick(View view) {
        if (view.getId() == R.id.btn_apply) {
            startActivity(new Intent(mContext, BoxingTeacherApplyActivity.class));
        }
    }

    private void requestDiplomaInfo() {
        // The collected user data is DES-encoded with the given key before it is sent.
        String datas = DESUtil.encode("DES_KEY_PLACEHOLDER", AppContext.firstGetData(mContext));
        // Line breaks are stripped from the encoded text before it is sent as a form parameter.
        datas = datas.replaceAll("\r|\n", "");
        // Initialized before getToken is read in the request below.
        SPUtils.newIntance(mContext);
        OkHttpUtils.post().url(NetUtils.BASE_URL + NetUtils.MY_ATTESTATION_INFO)
                .addParams("Datas", datas)
                .addParams("Token", SPUtils.getToken())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.showNetErrorToast(mContext);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.showLog("mrrlb", "传承证信息>>>" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONObject jsonData = jsonObject.optJSONObject("JsonData");
                            // A false Success flag or missing JsonData shows the server's Msg and
                            // leaves the previous text on screen.
                            if (!jsonObject.optBoolean("Success") || jsonData == null) {
                                ToastUtils.showToast(mContext, jsonObject.optString("Msg"));
                                return;
                            }
                            mTvApplyInfo.setText("温馨提示:" + jsonData.optString("Content"));
                            // optInt returns 0 when ApplyID is missing, which is treated as no
                            // application.
                            if (jsonData.optInt("ApplyID") > 0) {
                                // optInt also defaults to 0 here, which selects the first status
                                // entry.
                                int isApply = jsonData.optInt("IsApply");
                                mTvDiploma.setText("姓名:" + jsonData.optString("UserName")
                                        + "\n拳种:" + jsonData.optString("MartialArtName")
                                        + "\n代数:第" + jsonData.optInt("Generation") + "代"
                                        + "\n师承:" + jsonData.optString("MasterName")
                                        + "\n籍贯:" + jsonData.optString("PlaceOrigin")
                                        + "\n学习项目:" + jsonData.optString("StudyProject")
                                        + "\n学习时间:" + jsonData.optString("StudyTime")
                                        + "\n状态:" + (isApply >= 0 && isApply < STATES.length ? STATES[isApply] : "")
                                        + " " + jsonData.optString("StateRemark"));
                                mBtnApply.setVisibility(View.GONE);
                            } else {
                                mTvDiploma.setText("您还没有申请传承证");
                                mBtnApply.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            // Only JSONException is caught, and a reply that is not JSON at all
                            // ends up here too.
                            e.printStackTrace();
                            ToastUtils.showToast(mContext, "数据解析失败");
                        }
                    }
                });
    }
}
