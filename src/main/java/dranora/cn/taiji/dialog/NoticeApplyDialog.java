/*
 * Prompts the user about applying through BoxingTeacherApplyActivity, with a row that toggles a
 * tick image between visible and invisible. It wraps a plain Dialog rather than extending one, so
 * callers open it through show(). The visibility of the tick image is the only selection state. On
 * confirm, an unticked row opens BoxingTeacherApplyActivity and closes the dialog. A ticked row
 * posts a role change to the server and closes only when the reply reports success, while the
 * close icon always dismisses.
 */
package dranora.cn.taiji.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dranora.myutils.AppContext;
import cn.dranora.myutils.SPUtils;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import dranora.cn.taiji.R;
import dranora.cn.taiji.activity.BoxingTeacherApplyActivity;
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
 * @aim 提示用户申请成为拳师
 */
public class NoticeApplyDialog implements View.OnClickListener {
    private Context mContext;
    private Dialog mDialog;
    private ImageView mImgClose, mImgIsSelect;
    private LinearLayout mLlIsCommon;
    private TextView mTvEnsure;

    public NoticeApplyDialog(Context context) {
        mContext = context;
        // The Dialog is created once with the R.style.dialog theme, so each show() reuses the same
        // views and the same tick state.
        mDialog = new Dialog(mContext, R.style.dialog);
        setCustomDialog();
    }

    private void setCustomDialog() {
        View mView = LayoutInflater.from(mContext).inflate(R.layout.dialog_notice_apply, null);
        mDialog.setContentView(mView);
        // An outside touch does not close the dialog. The close icon or a completed action does.
        mDialog.setCanceledOnTouchOutside(false);
        //初始化控件
        mImgClose = (ImageView) mView.findViewById(R.id.img_close);
        mTvEnsure = (TextView) mView.findViewById(R.id.tv_ensure);
        mLlIsCommon = (LinearLayout) mView.findViewById(R.id.ll_is_common);
        mImgIsSelect = (ImageView) mView.findViewById(R.id.img_is_select);

        mImgClose.setOnClickListener(this);
        mTvEnsure.setOnClickListener(this);
        mLlIsCommon.setOnClickListener(this);
    }

    public void show() {
        mDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_is_common:
                // The tick image's visibility is the selection, so the layout's initial visibility
                // decides the starting choice.
                if (mImgIsSelect.getVisibility() == View.INVISIBLE) {
                    mImgIsSelect.setVisibility(View.VISIBLE);
                } else {
                    mImgIsSelect.setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.tv_ensure:
                // An invisible tick opens the full application screen instead of requesting the
                // role change.
                if (mImgIsSelect.getVisibility() == View.INVISIBLE) {
                    Intent intentToBoxingTeacher = new Intent(mContext, BoxingTeacherApplyActivity.class);
                    mContext.startActivity(intentToBoxingTeacher);
                    mDialog.dismiss();
                } else {
                    //网络请求修改人员身份
                    requestChangePersonType();
                }
                break;
            case R.id.img_close:
                mDialog.dismiss();
                break;
        }
    }

    /**
     * @网络请求修改个人信息身份类型
     */
    private void requestChangePersonType() {
        //设置加密的json字段拼接
        String deviceParams = AppContext.firstGetData(mContext);
        // The payload is the string from AppContext.firstGetData with ZICBDYCRole=0 appended
        // directly, with no separator added.
        StringBuilder sb = new StringBuilder(deviceParams);
        sb.append("ZICBDYCRole=").append(0);
        //加密
        String datas = DESUtil.encode("CHANGEME", sb.toString());
        LogUtils.showLog("AppLog", "LoginActivity加密" + datas);
        datas = datas.replaceAll("\r|\n", "");
        LogUtils.showLog("AppLog", "LoginActivity上传地址的datas>>>>>" + datas);

        PostFormBuilder builder = OkHttpUtils.post()
                .url(NetUtils.BASE_URL + NetUtils.MODIFY_PERSON_TYPE)
                .addParams("Datas", datas);
        SPUtils.newIntance(mContext);
        // The stored token is sent as a separate Token field and is not encoded.
        String token = SPUtils.getToken();
        builder.addParams("Token", token).build()
                .execute(new StringCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        /*显示加载动画*/
                        LoadingUtils.newInstance(mContext);
                        LoadingUtils.setLoadingText("正在加载,请稍候...");
                        LoadingUtils.show(false);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.showNetErrorToast(mContext);
                        /*隐藏加载动画*/
                        LoadingUtils.newInstance(mContext);
                        LoadingUtils.dismiss();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.showLog("AppDebug", "改变个人信息>>>" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // optBoolean returns false when Success is missing, so such a reply is
                            // treated as a failure and its Msg is shown.
                            boolean is_success = jsonObject.optBoolean("Success");
                            if (is_success) {
                                ToastUtils.showToast(mContext, "修改成功");
                                mDialog.dismiss();
                            } else {
                                ToastUtils.showToast(mContext, jsonObject.optString("Msg"));
                            }
                        } catch (JSONException e) {
                            // Malformed JSON shows no toast and leaves the dialog open.
                            e.printStackTrace();
                        } finally {
                            /*隐藏加载动画*/
                            LoadingUtils.newInstance(mContext);
                            // This runs in finally, so the loading indicator closes whether the
                            // reply was a success, a failure or unparsable.
                            LoadingUtils.dismiss();
                        }
                    }
                });
    }

}
