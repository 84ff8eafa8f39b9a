/*
 * Creates a picture album from a title and a description. A click on the right title-bar area runs
 * addPicList, which checks both fields and passes them to requestAddPicList. That method builds
 * one parameter string, encodes it, posts it with the saved token, and closes the screen on a
 * successful reply. The loading-dialog field is shared by the request callbacks and kept for reuse
 * on later attempts.
 */
package dranora.cn.taiji.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dranora.myutils.AppContext;
import cn.dranora.myutils.SPUtils;

import com.mingle.widget.ShapeLoadingDialog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import dranora.cn.taiji.R;
import dranora.cn.taiji.utils.DESUtil;
import dranora.cn.taiji.utils.LogUtils;
import dranora.cn.taiji.utils.NetUtils;
import dranora.cn.taiji.utils.ToastUtils;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class AddMyPicListActivity extends BaseActivity {

    private TextView mTvTitle;
    private TextView mTvRight;
    private RelativeLayout mRlRight;
    private EditText mEtTitle;
    private EditText mEtDesc;
    private ShapeLoadingDialog shapeLoadingDialog;

    @Override
    public int getLayoutID() {
        return R.layout.activity_add_my_pic_list;
    }

    @Override
    public void initView() {
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvRight = (TextView) findViewById(R.id.tv_right);
        mRlRight = (RelativeLayout) findViewById(R.id.rl_right);
        mEtTitle = (EditText) findViewById(R.id.et_title);
        mEtDesc = (EditText) findViewById(R.id.et_desc);

    }

    @Override
    public void initTitle() {
        mTvTitle.setText("新建图集");
        mTvRight.setText("保存");
    }

    @Override
    public void initData() {

    }

    @Override
    public void initListener() {
        // Passing this requires BaseActivity to be a View.OnClickListener; dealOhterClick below
        // switches on the same rl_right id.
        mRlRight.setOnClickListener(this);
    }

    @Override
    public void dealOhterClick(View v) {
        switch (v.getId()) {
            case R.id.rl_right:
                addPicList();
                break;
        }
    }

    private void addPicList() {
        // Both values are trimmed first, so text made only of spaces counts as empty. The title is
        // checked before the description, and only the first missing one is reported.
        String title = mEtTitle.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            ToastUtils.showToast(mContext, "请输入标题");
            return;
        }
        String desc = mEtDesc.getText().toString().trim();
        if (TextUtils.isEmpty(desc)) {
            ToastUtils.showToast(mContext, "请输入描述");
            return;
        }
        requestAddPicList(title, desc);
    }

    private void requestAddPicList(String title, String desc) {
        // The payload starts with the string from AppContext.firstGetData, then gets one "ZICBDYC"
        // + key=value pair per field. For example, title "Spring" and description "Park" append
        // "ZICBDYCPicTitle=SpringZICBDYCMemo=Park".
        String deviceParams = AppContext.firstGetData(mContext);
        StringBuilder sb = new StringBuilder(deviceParams);
        sb.append("ZICBDYC" + "PicTitle=").append(title)
                .append("ZICBDYC" + "Memo=").append(desc);
        // The whole string is encoded with DESUtil.encode under a fixed key string, and the result
        // is sent as the single Datas form field.
        String datas = DESUtil.encode("DES_KEY_PLACEHOLDER", sb.toString());
        LogUtils.showLog("BZL", "LoginActivity加密" + datas);
        // Strips every CR and LF from the encoded text so the form value is one unbroken line. The
        // two log calls print the value before and after stripping.
        datas = datas.replaceAll("\r|\n", "");
        LogUtils.showLog("BZL", "LoginActivitydatas>>>>>" + datas);
        PostFormBuilder builder = OkHttpUtils.post().url(NetUtils.BASE_URL + NetUtils.ADD_MY_PIC_LIST)
                .addParams("Datas", datas);
        // newIntance is called with the context before the static getToken is read. The token goes
        // in its own Token field, outside the encoded data.
        SPUtils.newIntance(mContext);
        builder.addParams("Token", SPUtils.getToken()).build()
                .execute(new StringCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        // The dialog is created on the first request and reused after that.
                        // Touches outside it cannot cancel it, so it stays up until a callback
                        // dismisses it.
                        if (shapeLoadingDialog == null) {
                            shapeLoadingDialog = new ShapeLoadingDialog(mContext);
                        }
                        shapeLoadingDialog.setLoadingText("正在上传,请稍候...");
                        shapeLoadingDialog.setCanceledOnTouchOutside(false);
                        shapeLoadingDialog.show();
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (shapeLoadingDialog != null) {
                            shapeLoadingDialog.dismiss();
                        }
                        LogUtils.showLog("mrrlb", "获取到的添加图集出错>>>" + e.getMessage());
                        ToastUtils.showNetErrorToast(mContext);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.showLog("mrrlb", "获取到的添加图集的json>>>" + response);
                        shapeLoadingDialog.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // optBoolean gives false when Success is absent or not readable as a
                            // boolean, so such replies go to the else branch. There optString
                            // shows an empty message if Msg is absent.
                            boolean success = jsonObject.optBoolean("Success");
                            if (success) {
                                ToastUtils.showToast(mContext, "图集创建成功");
                                // The form closes only on success; after a failure the entered
                                // text stays for another try.
                                finish();
                            } else {
                                ToastUtils.showToast(mContext, jsonObject.optString("Msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtils.showBusyToast(mContext);
                        }
                    }
                });
    }
}
