/*
 * Posts a message to the teacher whose id arrives in the "boxingTeacherId" extra. On submit, the
 * trimmed text is checked for content. The request payload is built from device parameters plus
 * the teacher id and the text, then DES-encoded and stripped of line breaks. It is posted together
 * with the stored token. A loading dialog covers the request; on success the screen closes, and
 * otherwise the server's Msg is shown.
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
 * 留言给拳师activity
 */
public class LeaveWordActivity extends BaseActivity {

	private TextView mTvTitle;
	private ImageButton mImgBtnRight;
	private EditText mEtContent;
	private Button mBtnSubmit;
	/**
	 * This is read from the intent in initData. If the extra is absent it stays null, and
	 * StringBuilder then appends the text "null".
	 */
	private String boxingTeacherId;

	@Override
	public int getLayoutID() {
		return R.layout.activity_leave_word_to_boxing_teacher;
	}

	@Override
	public void initView() {
		mTvTitle = (TextView)this. findViewById(R.id.tv_title);
		mImgBtnRight = (ImageButton)this. findViewById(R.id.img_btn_right);
		mEtContent = (EditText)this. findViewById(R.id.et_content);
		mBtnSubmit = (Button)this. findViewById(R.id.btn_submit);
	}

	@Override
	public void initTitle() {
		mTvTitle.setText("留言");
		mImgBtnRight.setVisibility(View.GONE);
	}

	@Override
	public void initData() {
		getIntentData();
	}

	private void getIntentData() {
		boxingTeacherId = getIntent().getStringExtra("boxingTeacherId");
	}

	@Override
	public void initListener() {
		mBtnSubmit.setOnClickListener(this);
	}

	@Override
	public void dealOhterClick(View view) {
		switch (view.getId()) {
			case R.id.btn_submit:
				requestLeaveWord();
				break;
		}
	}

	/**
	 * 请求发表留言
	 */
	private void requestLeaveWord() {
		String content = mEtContent.getText().toString().trim();
		// Trimming first means input made only of whitespace counts as empty: the field shows an
		// error and no request is sent.
		if (TextUtils.isEmpty(content)) {
			mEtContent.setError("请输入留言内容");
		} else {
			String deviceParams = AppContext.firstGetData(mContext);
			// The fields follow the device parameters directly with no separator. For example, id
			// 12 and text "hi" add "ZICBDYCCustomerId=12ZICBDYCContent=hi".
			StringBuilder sb = new StringBuilder(deviceParams);
			sb.append("ZICBDYCCustomerId=").append(boxingTeacherId)
					.append("ZICBDYCContent=").append(content);
			String datas = DESUtil.encode("YOUR_KEY", sb.toString());
			LogUtils.showLog("BZL", "LoginActivity加密" + datas);
			// Any CR or LF characters in the encoded text are removed so the form value is one
			// continuous string.
			datas = datas.replaceAll("\r|\n", "");
			LogUtils.showLog("BZL", "LoginActivitydatas>>>>>" + datas);

			// SPUtils is given the context before getToken is read for the request.
			SPUtils.newIntance(mContext);
			OkHttpUtils.post().url(NetUtils.BASE_URL + NetUtils.LEAVE_WORD_OR_ANSWER)
					.addParams("Datas",datas)
					.addParams("Token", SPUtils.getToken())
					.build()
					.execute(new StringCallback() {
						@Override
						public void onBefore(Request request, int id) {
							super.onBefore(request, id);
							// The loading dialog opens before sending. onError and the finally
							// block in onResponse both dismiss it, so it closes on every outcome.
							LoadingUtils.newInstance(mContext);
							LoadingUtils.setLoadingText("努力加载中,请稍候...");
							LoadingUtils.show(false);
						}

						@Override
						public void onError(Call call, Exception e, int id) {
							LoadingUtils.dismiss();
							ToastUtils.showNetErrorToast(mContext);
						}

						@Override
						public void onResponse(String response, int id) {
							try {
								LogUtils.showLog("mrrlb","拳师留言>>>"+response);
								JSONObject jsonObject = new JSONObject(response);
								// optBoolean yields false when Success is missing, which routes
								// the response to the Msg toast. That toast shows an empty text if
								// Msg is missing too.
								boolean success = jsonObject.optBoolean("Success");
								if (success) {
									finish();
									ToastUtils.showToast(mContext,"留言成功");
								} else {
									String msg = jsonObject.optString("Msg");
									ToastUtils.showToast(mContext,msg);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								ToastUtils.showToast(mContext,"留言失败,请稍后重试");
							} finally {
								LoadingUtils.dismiss();
							}
						}
					});
		}
	}
}
