/*
 * Shows and toggles the QQ and Wechat bindings through ShareSDK. Tapping a row either removes the
 * local authorization or starts authorization with this activity as the listener. When user info
 * arrives in onComplete, requestBind posts the platform's id, name and avatar with the current
 * token to the OAuth endpoint. If that request fails or the server refuses, the local
 * authorization is removed again, so the label falls back to unbound.
 */
package dranora.cn.taiji.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dranora.myutils.AppContext;
import cn.dranora.myutils.SPUtils;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import dranora.cn.taiji.R;
import dranora.cn.taiji.utils.DESUtil;
import dranora.cn.taiji.utils.LogUtils;
import dranora.cn.taiji.utils.NetUtils;
import dranora.cn.taiji.utils.ToastUtils;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第三方账号绑定信息
 */
public class BindInfoActivity extends BaseActivity implements PlatformActionListener {
    private TextView mTvTitle;
    private RelativeLayout mRlRight;
    private LinearLayout mLlQQ;
    private LinearLayout mLlWeichat;
    private TextView mTvQQ;
    private TextView mTvWeichat;

    @Override
    public int getLayoutID() {
        return R.layout.activity_bind_info;
    }

    @Override
    public void initView() {
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mRlRight = (RelativeLayout) findViewById(R.id.rl_right);
        mLlQQ = (LinearLayout) findViewById(R.id.ll_qq);
        mLlWeichat = (LinearLayout) findViewById(R.id.ll_weichat);
        mTvQQ = (TextView) findViewById(R.id.tv_qq);
        mTvWeichat = (TextView) findViewById(R.id.tv_weichat);
    }

    @Override
    public void initTitle() {
        mTvTitle.setText("账号绑定");
        mRlRight.setVisibility(View.INVISIBLE);
    }

    @Override
    public void initData() {
        // initSDK must run before updateUI, which calls ShareSDK.getPlatform.
        ShareSDK.initSDK(mContext);
        updateUI();
    }

    private void updateUI() {
        // The labels reflect only local ShareSDK authorization, not the server's record;
        // requestBind removes the authorization on failure to keep the two aligned.
        mTvQQ.setText(ShareSDK.getPlatform(QQ.NAME).isAuthValid() ? "已绑定" : "未绑定");
        mTvWeichat.setText(ShareSDK.getPlatform(Wechat.NAME).isAuthValid() ? "已绑定" : "未绑定");
    }

    @Override
    public void initListener() {
        mLlQQ.setOnClickListener(this);
        mLlWeichat.setOnClickListener(this);
    }

    @Override
    public void dealOhterClick(View view) {
        switch (view.getId()) {
            case R.id.ll_qq:
                bindOrUnbind(ShareSDK.getPlatform(QQ.NAME));
                break;
            case R.id.ll_weichat:
                bindOrUnbind(ShareSDK.getPlatform(Wechat.NAME));
                break;
        }
    }

    /**
     * 已绑定则解绑,未绑定则调起授权
     */
    private void bindOrUnbind(Platform platform) {
        if (platform.isAuthValid()) {
            // Removes the local authorization, so updateUI then shows unbound; unbinding makes no
            // server request.
            platform.removeAccount(true);
            ToastUtils.showToast(mContext, "已解除绑定");
            updateUI();
        } else {
            platform.setPlatformActionListener(this);
            // The listener is set first, so the outcome of showUser arrives in onComplete, onError
            // or onCancel below.
            platform.SSOSetting(false);
            platform.showUser(null);
        }
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {
        // Only the user-info action leads to a server bind; other actions are ignored.
        if (action == Platform.ACTION_USER_INFOR) {
            // Identifies the platform by comparing it with the instance ShareSDK returns for QQ
            // and sends anything else as WX. This works because only the QQ and Wechat rows reach
            // bindOrUnbind.
            requestBind(platform, platform == ShareSDK.getPlatform(QQ.NAME) ? "QQ" : "WX");
        }
    }

    @Override
    public void onError(Platform platform, int action, Throwable throwable) {
        // Only shows a toast; the labels are left as they were.
        ToastUtils.showToast(mContext, "授权操作遇到错误");
    }

    @Override
    public void onCancel(Platform platform, int action) {
        ToastUtils.showToast(mContext, "授权操作已取消");
    }

    /**
     * 把第三方账号告诉服务器,带上当前Token,绑定到当前账号
     */
    private void requestBind(final Platform platform, String tplType) {
        PlatformDb platDB = platform.getDb();
        StringBuilder sb = new StringBuilder(AppContext.firstGetData(mContext));
        // Follows the same payload pattern as the other screens: base data from AppContext, then
        // the openID, nickname, avatar URL and type pairs taken from the platform database.
        sb.append("ZICBDYCopenID=").append(platDB.getUserId())
                .append("ZICBDYCNickName=").append(platDB.getUserName())
                .append("ZICBDYCPhotoUrl=").append(platDB.getUserIcon())
                .append("ZICBDYCType=").append(tplType);
        String datas = DESUtil.encode("YOUR_KEY", sb.toString());
        datas = datas.replaceAll("\r|\n", "");
        SPUtils.newIntance(mContext);
        OkHttpUtils.post().url(NetUtils.BASE_URL + NetUtils.OAUTH_LOGIN)
                .addParams("Datas", datas)
                .addParams("Token", SPUtils.getToken())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.showNetErrorToast(mContext);
                        // A network failure also undoes the local authorization, so the row shows
                        // unbound and a later tap starts over.
                        platform.removeAccount(true);
                        updateUI();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.showLog("mrrlb", "绑定第三方账号>>>" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.optBoolean("Success")) {
                                ToastUtils.showToast(mContext, "绑定成功");
                            } else {
                                //服务器未绑定,取消本地授权
                                platform.removeAccount(true);
                                ToastUtils.showToast(mContext, jsonObject.optString("Msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            platform.removeAccount(true);
                            ToastUtils.showNetErrorToast(mContext);
                        }
                        // Runs after every parse outcome, so the labels reflect any removeAccount
                        // call made above.
                        updateUI();
                    }
                });
    }
}
