/*
 * Fetches one record by the inheritId extra and shows its picture, MartialArtName and ContentMemo,
 * with the description capped at ten lines. initData runs the request once, and its reply fills
 * the shared inheritDetailBean before updateUI renders it. The share button, the photo area and
 * the more area each open another screen with fields from that bean. Until the reply arrives,
 * those screens get whatever the bean held when it was created.
 */
package dranora.cn.taiji.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dranora.myutils.AppContext;
import cn.dranora.myutils.SPUtils;

import com.squareup.picasso.Picasso;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import dranora.cn.taiji.R;
import dranora.cn.taiji.bean.InheritDetailBean;
import dranora.cn.taiji.utils.DESUtil;
import dranora.cn.taiji.utils.LoadingUtils;
import dranora.cn.taiji.utils.LogUtils;
import dranora.cn.taiji.utils.NetUtils;
import dranora.cn.taiji.utils.ToastUtils;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class InheritDetailActivity extends BaseActivity {
    private TextView mTvTitle;
    private RelativeLayout mRlRight;
    private TextView mTvRight;
    private ImageView mImgIcon;
    private TextView mTvInheritTitle;
    private TextView mTvDesc;
    private LinearLayout mLlInheritPhoto;
    private RelativeLayout mRlMore;

    private int inheritId;

    /**
     * Line cap that initTextViewDefaultState applies to the description.
     */
    private final int MIN_LINES = 10;

    /**
     * Created up front so the click handlers can read it before the reply arrives; the response
     * fills this same object in place.
     */
    private InheritDetailBean inheritDetailBean = new InheritDetailBean();

    @Override
    public int getLayoutID() {
        return R.layout.activity_inhierit_detail;
    }

    @Override
    public void initView() {
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mRlRight = (RelativeLayout) findViewById(R.id.rl_right);
        mTvRight = (TextView) findViewById(R.id.tv_right);
        mImgIcon = (ImageView) findViewById(R.id.img_icon);
        mTvInheritTitle = (TextView) findViewById(R.id.tv_inherit_title);
        mTvDesc = (TextView) findViewById(R.id.tv_desc);
        // Applied right after mTvDesc is looked up, because the cap needs that view.
        initTextViewDefaultState();
        mLlInheritPhoto = (LinearLayout) findViewById(R.id.ll_inherit_photo);
        mRlMore = (RelativeLayout) findViewById(R.id.rl_more);
    }

    @Override
    public void initTitle() {
        mTvTitle.setText("传承详情");
        mTvRight.setText("分享");
    }

    private void initTextViewDefaultState() {
        mTvDesc.setMaxLines(MIN_LINES);
    }

    @Override
    public void initData() {
        // Falls back to -1 when the extra is absent, and that value is still sent to the server.
        inheritId = getIntent().getIntExtra("inheritId", -1);
        requestInheritDetail();
    }

    @Override
    public void initListener() {
        mLlInheritPhoto.setOnClickListener(this);
        mRlRight.setOnClickListener(this);
        mRlMore.setOnClickListener(this);
    }

    @Override
    public void dealOhterClick(View view) {
        Intent intentToShare;
        switch (view.getId()) {
            // The share screen receives the share link, the name as its title and the memo as its
            // description.
            case R.id.rl_right:
                intentToShare = new Intent(mContext, ShareActivity.class);
                intentToShare.putExtra("shareUri", inheritDetailBean.shareUri);
                intentToShare.putExtra("shareTitle",inheritDetailBean.martialArtName);
                intentToShare.putExtra("shareDesc",inheritDetailBean.contentMemo);
                startActivity(intentToShare);
                break;
            case R.id.ll_inherit_photo:
                Intent intentToInheritPhoto = new Intent(mContext, InheritPhotoDetailActivity.class);
                // Passes the bean's url field, which differs from pic, the field used for the
                // header image.
                intentToInheritPhoto.putExtra("inheritUri", inheritDetailBean.url);
                startActivity(intentToInheritPhoto);
                break;
            case R.id.rl_more:
                Intent intentToMore = new Intent(mContext, InheritDetailMoreActivity.class);
                intentToMore.putExtra("url", inheritDetailBean.htmlUri);
                intentToMore.putExtra("title", inheritDetailBean.martialArtName);
                startActivity(intentToMore);
                break;
            default:
                break;
        }
    }

    /**
     * 获取传承详情
     */
    private void requestInheritDetail() {
        String deviceParams = AppContext.firstGetData(mContext);
        StringBuilder sb = new StringBuilder(deviceParams);
        // Appends the ID to the device data before DES encryption; for example, ID 7 adds
        // "ZICBDYCMartialArtID=7".
        sb.append("ZICBDYCMartialArtID=").append(inheritId);

        String datas = DESUtil.encode("YOUR_KEY", sb.toString());
        LogUtils.showLog("BZL", "LoginActivity加密" + datas);
        // Removes line breaks so the encrypted form value is a single line.
        datas = datas.replaceAll("\r|\n", "");
        LogUtils.showLog("BZL", "LoginActivitydatas>>>>>" + datas);

        PostFormBuilder builder = OkHttpUtils.post()
                .url(NetUtils.BASE_URL + NetUtils.INHERIT_DETAIL)
                .addParams("Datas", datas);

        SPUtils.newIntance(mContext);
        builder.addParams("Token", SPUtils.getToken())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        // LoadingUtils is initialised with this context before its text is set and
                        // it is shown.
                        LoadingUtils.newInstance(mContext);
                        LoadingUtils.setLoadingText("正在加载,请稍候...");
                        LoadingUtils.show(false);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LoadingUtils.dismiss();
                        // A network error and a server refusal show the same busy toast.
                        ToastUtils.showBusyToast(mContext);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.showLog("mrrlb", "获取到的传承详情数据>>>" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            boolean success = jsonObject.optBoolean("Success");
                            if (success) {
                                //获取传承详情数据成功
                                JSONObject jsonData = jsonObject.optJSONObject("JsonData");
                                // optString turns a missing string field into an empty string, and
                                // optInt turns a missing ID into 0.
                                inheritDetailBean.contentMemo = jsonData.optString("ContentMemo");
                                inheritDetailBean.id = jsonData.optInt("ID");
                                inheritDetailBean.martialArtName = jsonData.optString("MartialArtName");
                                inheritDetailBean.pic = jsonData.optString("Pic");
                                inheritDetailBean.url = jsonData.optString("Url");
                                inheritDetailBean.shareUri = jsonData.optString("ShareUri");
                                inheritDetailBean.htmlUri = jsonData.optString("HtmlUri");
                                // The view is refreshed only on success; a refusal leaves the
                                // earlier content in place.
                                updateUI();
                            } else {
                                ToastUtils.showBusyToast(mContext);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtils.showBusyToast(mContext);
                        } finally {
                            // The loading indicator closes after every reply, whether it
                            // succeeded, was refused or failed to parse.
                            LoadingUtils.dismiss();
                        }
                    }
                });
    }

    private void updateUI() {
        // A null or empty picture URL shows the default image directly. Otherwise Picasso loads
        // the URL and uses that same image as placeholder and error fallback.
        if (TextUtils.isEmpty(inheritDetailBean.pic)) {
            mImgIcon.setImageResource(R.mipmap.default_index_top_pto);
        } else {
            Picasso.with(mContext)
                    .load(inheritDetailBean.pic)
                    .placeholder(R.mipmap.default_index_top_pto)
                    .error(R.mipmap.default_index_top_pto)
                    .into(mImgIcon);
        }
        mTvInheritTitle.setText(inheritDetailBean.martialArtName);
        mTvDesc.setText(inheritDetailBean.contentMemo);
    }
}
