/*
 * Screen for posting an article. It checks that the title and the content are filled in, then
 * builds one string: the device parameters, followed by ZICBDYC-prefixed key=value fields
 * (category 1, plus latitude and longitude from SPUtils). That string is DES-encoded and posted,
 * along with the saved token, to the send endpoint. A LoadingUtils indicator is shown before the
 * request and dismissed on error or after any response. The activity finishes only when the
 * response's Success flag is true.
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
import dranora.cn.taiji.utils.NetUtils;
import dranora.cn.taiji.utils.ToastUtils;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发博文界面
 */

public class SendArticleActivity extends BaseActivity {

    /**
     * Bound in initView. initTitle and the send path dereference these fields, so initView has to
     * run before them or they hit null.
     */
    private TextView mTvTitle;
    private ImageButton mImgBtnRight;
    private EditText   mEtTitle;
    private EditText   mEtContent;
    private Button     mBtnSend;

    @Override
    public int getLayoutID() {
        return R.layout.activity_send_article;
    }

    @Override
    public void initView() {
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mImgBtnRight = (ImageButton) findViewById(R.id.img_btn_right);
        mEtTitle = (EditText) findViewById(R.id.et_title);
        mEtContent = (EditText) findViewById(R.id.et_content);
        mBtnSend = (Button) findViewById(R.id.btn_send);
    }

    @Override
    public void initTitle() {
        mTvTitle.setText("发博文");
        // The right-hand title button has no role on this screen, so it is removed from the layout
        // entirely.
        mImgBtnRight.setVisibility(View.GONE);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initListener() {
        // Only the send button gets a listener, so btn_send is the only id that dealOhterClick
        // acts on here.
        mBtnSend.setOnClickListener(this);
    }

    @Override
    public void dealOhterClick(View view) {
        switch (view.getId()) {
            case R.id.btn_send:
                requestSendArticle();
                break;
            default:
                break;
        }
    }

    /**
     * The title is validated before the content. An empty trimmed title marks the title field and
     * stops there, without reading the content. A request is built only when both trimmed values
     * are non-empty.
     */
    private void requestSendArticle() {
        String title = mEtTitle.getText().toString().trim();
        if(TextUtils.isEmpty(title)){
            mEtTitle.setError("请输入标题");
        }else {
            String content = mEtContent.getText().toString().trim();
            if(TextUtils.isEmpty(content)){
                mEtContent.setError("请输入内容");
            }else {
                String deviceParams = AppContext.firstGetData(mContext);
                // The fields follow the device parameters with no separator other than the ZICBDYC
                // prefix. For example, content "hi" and title "T" give
                // "...ZICBDYCContent=hiZICBDYCTitle=TZICBDYCPostCategory=1ZICBDYCLat=...ZICBDYCLng=...".
                StringBuilder sb = new StringBuilder(deviceParams);
                sb.append("ZICBDYCContent=").append(content)
                        .append("ZICBDYCTitle=").append(title)
                        .append("ZICBDYCPostCategory=").append(1)
                        .append("ZICBDYCLat=").append(SPUtils.newIntance(mContext).getLat())
                        .append("ZICBDYCLng=").append(SPUtils.newIntance(mContext).getLng());
                String datas = DESUtil.encode("DES_KEY_PLACEHOLDER", sb.toString());
                LogUtils.showLog("BZL", "LoginActivity加密" + datas);
                // Strips every CR and LF that the encoded output contains, so the form value is a
                // single line.
                datas = datas.replaceAll("\r|\n","");
                LogUtils.showLog("BZL", "LoginActivitydatas>>>>>" + datas);

                // The encrypted payload goes in the Datas field and the stored session token in
                // the Token field of the same form post.
                OkHttpUtils.post().url(NetUtils.BASE_URL + NetUtils.SEND_CIRCLE_OR_ARTICLE)
                        .addParams("Datas", datas)
                        .addParams("Token", SPUtils.newIntance(mContext).getToken())
                        .build().execute(new StringCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        LoadingUtils.newInstance(mContext);
                        LoadingUtils.setLoadingText("正在加载,请稍后...");
                        LoadingUtils.show(false);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // On a network failure, shows the shared network-error toast and closes
                        // the loading indicator opened in onBefore.
                        ToastUtils.showNetErrorToast(mContext);
                        LoadingUtils.dismiss();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.showLog("mrrlb", "发送博文>>>" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // optBoolean yields false when Success is missing or not a boolean, so
                            // such a response counts as a failure.
                            boolean success = jsonObject.optBoolean("Success");
                            if(success){
                                ToastUtils.showToast(mContext, "发送成功");
                                // The screen closes only on success. On failure the typed title
                                // and content stay in place so the user can press send again.
                                SendArticleActivity.this.finish();
                            }else {
                                ToastUtils.showToast(mContext, "发送失败");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtils.showToast(mContext, "发送失败");
                        }finally {
                            LoadingUtils.dismiss();
                        }
                    }
                });
            }
        }
    }
}
