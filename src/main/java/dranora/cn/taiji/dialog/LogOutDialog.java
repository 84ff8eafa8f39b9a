/*
 * Confirms sign-out and, on confirmation, tears down the session before sending the user to the
 * login screen. Logout first removes any valid QQ and WeChat authorizations held by ShareSDK. It
 * then clears the stored token and device identity through SPUtils, dismisses the dialog and asks
 * DemoHelper to log out. Only when that call reports success are all activities finished and
 * LoginActivity started. On failure a toast is shown, but by then the local token and the
 * third-party authorizations have already been removed.
 */
package dranora.cn.taiji.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import cn.dranora.myutils.AppContext;
import cn.dranora.myutils.SPUtils;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.hyphenate.EMCallBack;

import dranora.cn.taiji.R;
import dranora.cn.taiji.activity.AppManager;
import dranora.cn.taiji.activity.LoginActivity;
import dranora.cn.taiji.hx.DemoHelper;
import dranora.cn.taiji.utils.ToastUtils;

/**
 * @aim 注销对话框
 */
public class LogOutDialog extends AlertDialog implements View.OnClickListener {

    private Context mContext;
    private RelativeLayout mRlCancle, mRlLogout;

    public LogOutDialog(@NonNull Context context) {
        super(context);
        mContext = context;
        setCustomDialog();
    }

    protected LogOutDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        mContext = context;
        setCustomDialog();
    }

    protected LogOutDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;
        setCustomDialog();
    }

    private void setCustomDialog() {
        View mView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_logout, null);
        setView(mView);

        //初始化控件
        mRlCancle = (RelativeLayout) mView.findViewById(R.id.rl_cancle);
        mRlLogout = (RelativeLayout) mView.findViewById(R.id.rl_logout);

        mRlCancle.setOnClickListener(this);
        mRlLogout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_cancle:
                this.dismiss();
                break;
            case R.id.rl_logout:
                /*确定退出，清除token,跳转到登录界面*/
                initSDK(mContext);
                Platform qq = ShareSDK.getPlatform(QQ.NAME);
                // Each platform's account is removed only when it still holds a valid
                // authorization.
                if (qq.isAuthValid()) {
                    qq.removeAccount(true);
                }
                Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
                if (wechat.isAuthValid()) {
                    wechat.removeAccount(true);
                }
                // SPUtils is bound to this context before its static clear methods run.
                SPUtils.newIntance(mContext);
                SPUtils.clearToken();//清除存储的数据
                SPUtils.clearDevIdentiyt();
                AppContext.getInstance();
                this.dismiss();
                // The false argument is passed to logout unchanged. Navigation waits for the
                // callback, so a failed logout leaves the current screens in place.
                DemoHelper.getInstance().logout(false, new EMCallBack() {

                    @Override
                    public void onSuccess() {
                        AppManager.getAppManager().finishAllActivity();
                        Intent intentToLogin = new Intent(mContext, LoginActivity.class);
                        // Android requires FLAG_ACTIVITY_NEW_TASK when startActivity is called on
                        // a Context that is not an Activity, and mContext is typed only as a
                        // Context.
                        intentToLogin.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intentToLogin);
                    }

                    @Override
                    public void onError(int code, String message) {
                        ToastUtils.showToast(mContext, "退出失败,请重试");
                    }

                    @Override
                    public void onProgress(int progress, String status) {

                    }
                });
                break;
        }
    }

    /**
     * @param context
     * @aim 初始化ShareSdk
     */
    private void initSDK(Context context) {
        ShareSDK.initSDK(context);
    }
}
