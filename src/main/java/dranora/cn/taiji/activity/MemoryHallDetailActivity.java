/*
 * Shows one memorial hall person: a header filled from a network request and four tabs (summary,
 * photos, articles, donations), each backed by a fragment. initData first creates the four
 * fragments and adds them to one container, then reads the intent ids and hands them to three of
 * the fragments, then starts the request. The request sends a DES-encoded parameter string and the
 * stored token. Its callback fills the shared memoryHallDetailBean and calls updateUI, which also
 * writes the memo into the summary fragment. Tab clicks change which label is selected and which
 * fragment is shown; the share button reads whatever the bean holds at that moment.
 */
package dranora.cn.taiji.activity;

import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dranora.myutils.AppContext;
import cn.dranora.myutils.SPUtils;

import com.squareup.picasso.Picasso;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import dranora.cn.taiji.R;
import dranora.cn.taiji.bean.MemoryHallDetailBean;
import dranora.cn.taiji.fragment.DonatePersonFragment;
import dranora.cn.taiji.fragment.MemoryArticleFragment;
import dranora.cn.taiji.fragment.MemoryPhotoFragment;
import dranora.cn.taiji.fragment.MemorySummaryFragment;
import dranora.cn.taiji.utils.DESUtil;
import dranora.cn.taiji.utils.LoadingUtils;
import dranora.cn.taiji.utils.LogUtils;
import dranora.cn.taiji.utils.NetUtils;
import dranora.cn.taiji.utils.ToastUtils;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class MemoryHallDetailActivity extends BaseActivity {

    private TextView mTvTitle;
    private RelativeLayout mRlRight;
    private TextView mTvRight;

    private ImageView mImgHeadIcon;
    private TextView mTvName;
    private TextView mTvDesc;
    private TextView mTvTeacher;
    private TextView mTvInherit;
    private TextView mTvSummary;
    private TextView mTvPhoto;
    private TextView mTvArticle;
    private TextView mTvDonate;
    private FragmentManager fragmentManager;
    private MemorySummaryFragment memorySummaryFragment;
    private MemoryPhotoFragment memoryPhtotoFragment;
    private MemoryArticleFragment memoryArticleFragment;
    private DonatePersonFragment donatePersonFragment;
    /**
     * Set from the "memoryHallId" int extra, or -1 when the extra is absent; it is sent in the
     * request and passed as text to the donation fragment.
     */
    private int memoryHallId;

    /**
     * Created empty, so before a successful response its fields hold their defaults; the share
     * action can read them at that point.
     */
    private MemoryHallDetailBean memoryHallDetailBean = new MemoryHallDetailBean();

    @Override
    public int getLayoutID() {
        return R.layout.activity_memory_hall_detail;
    }


    @Override
    public void initView() {
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mRlRight = (RelativeLayout) findViewById(R.id.rl_right);
        mTvRight = (TextView) findViewById(R.id.tv_right);

        mImgHeadIcon = (ImageView) findViewById(R.id.img_head_icon);
        mTvName = (TextView) findViewById(R.id.tv_name);
        mTvDesc = (TextView) findViewById(R.id.tv_desc);
        mTvTeacher = (TextView) findViewById(R.id.tv_teacher);
        mTvInherit = (TextView) findViewById(R.id.tv_inherit);
        mTvSummary = (TextView) findViewById(R.id.tv_summary);
        mTvPhoto = (TextView) findViewById(R.id.tv_photo);
        mTvArticle = (TextView) findViewById(R.id.tv_article);
        mTvDonate = (TextView) findViewById(R.id.tv_donate);

        // Marks the summary label selected to match the summary fragment that initFragment shows
        // first.
        initDefaultState();
    }

    private void initDefaultState() {
        setTextViewSelect(true, false, false, false);
    }

    @Override
    public void initTitle() {
        mTvTitle.setText("人物详情");
        mTvRight.setText("分享");
    }


    @Override
    public void initData() {
        // The fragments must exist before getIntentData, because getIntentData calls
        // setMemoryHallId on them.
        initFragment();
        getIntentData();
    }

    private void initFragment() {
        memorySummaryFragment = new MemorySummaryFragment();
        memoryPhtotoFragment = new MemoryPhotoFragment();
        memoryArticleFragment = new MemoryArticleFragment();
        donatePersonFragment = new DonatePersonFragment();

        fragmentManager = getSupportFragmentManager();
        // All four fragments share fl_container, and switching tabs only shows and hides them, so
        // none is re-created when the tab changes.
        fragmentManager.beginTransaction().add(R.id.fl_container, memorySummaryFragment)
                .add(R.id.fl_container, memoryPhtotoFragment)
                .add(R.id.fl_container, memoryArticleFragment)
                .add(R.id.fl_container, donatePersonFragment)
                .commit();
        // This second transaction leaves only the summary fragment visible, matching the default
        // label selection.
        fragmentManager.beginTransaction()
                .show(memorySummaryFragment)
                .hide(memoryPhtotoFragment)
                .hide(memoryArticleFragment)
                .hide(donatePersonFragment)
                .commit();
    }

    private void getIntentData() {
        Intent intent = getIntent();
        //获取上个界面传递过来的纪念馆ID
        memoryHallId = intent.getIntExtra("memoryHallId", -1);
        //传递纪念馆ID到Fragment
        String memoryHallPhotoId = intent.getStringExtra("memoryHallPhotoId");
        memoryPhtotoFragment.setMemoryHallId(memoryHallPhotoId);
        memoryArticleFragment.setMemoryHallId(memoryHallPhotoId);
        donatePersonFragment.setMemoryHallId(String.valueOf(memoryHallId));

        LogUtils.showLog("mrrlb", "获取到的上个界面传递过来的纪念馆ID>>>" + memoryHallId);
        //联网获取纪念馆详情
        requestMemoryHallDetail();
    }

    /**
     * Takes one flag per tab label; callers pass exactly one true so that a single label appears
     * selected.
     */
    private void setTextViewSelect(boolean flagSummary, boolean flagPhoto, boolean flagArticle, boolean flagDonate) {
        mTvSummary.setSelected(flagSummary);
        mTvPhoto.setSelected(flagPhoto);
        mTvArticle.setSelected(flagArticle);
        mTvDonate.setSelected(flagDonate);
    }

    private void updateUI() {
        // An empty pic skips Picasso, so the image view keeps whatever it showed before; a failed
        // load shows default_memory_hall.
        if (!TextUtils.isEmpty(memoryHallDetailBean.pic)) {
            Picasso.with(mContext).load(memoryHallDetailBean.pic).error(R.mipmap.default_memory_hall).into(mImgHeadIcon);
        }
        mTvName.setText(memoryHallDetailBean.customerName);

        StringBuilder sb = new StringBuilder();
        // Sex 0 adds the first prefix and 1 the second; any other value adds no prefix. For
        // example sex 1, subName "杨式" and generation 3 give "男 杨式第3代传人".
        if (memoryHallDetailBean.sex == 0) {
            sb.append("女 ");
        } else if (memoryHallDetailBean.sex == 1) {
            sb.append("男 ");
        }
        sb.append(memoryHallDetailBean.subName + "第" + memoryHallDetailBean.generation + "代传人");
        mTvDesc.setText(sb.toString());

        // Generation 1 shows the founder label instead of mastersText.
        if (memoryHallDetailBean.generation == 1) {
            mTvTeacher.setText("创始人");
        } else {
            mTvTeacher.setText(memoryHallDetailBean.mastersText);
        }
        if (TextUtils.isEmpty(memoryHallDetailBean.martialArtName)) {
            mTvInherit.setText("暂相关信息");
        } else {
            mTvInherit.setText(memoryHallDetailBean.martialArtName);
        }
        // The summary tab's text comes only from here, so it stays unset until a successful
        // response arrives.
        if (TextUtils.isEmpty(memoryHallDetailBean.memo)) {
            memorySummaryFragment.setDesc("暂无相关信息");
        } else {
            memorySummaryFragment.setDesc(memoryHallDetailBean.memo);
        }
    }

    @Override
    public void initListener() {
        // The activity itself listens for clicks on all four tab labels and the share area.
        mTvSummary.setOnClickListener(this);
        mTvPhoto.setOnClickListener(this);
        mTvArticle.setOnClickListener(this);
        mTvDonate.setOnClickListener(this);
        mRlRight.setOnClickListener(this);
    }

    @Override
    public void dealOhterClick(View view) {
        switch (view.getId()) {
            case R.id.rl_right://分享
                // Hands the share screen the hall's share URI, the person's name and the memo.
                Intent intentToShare = new Intent(mContext, ShareActivity.class);
                intentToShare.putExtra("shareUri", memoryHallDetailBean.shareUri);
                intentToShare.putExtra("shareTitle", memoryHallDetailBean.customerName);
                intentToShare.putExtra("shareDesc", memoryHallDetailBean.memo);
                startActivity(intentToShare);
                break;
            case R.id.tv_summary://简介
                setTextViewSelect(true, false, false, false);
                // Each tab case shows its own fragment and hides the other three, so exactly one
                // fragment is visible at a time.
                fragmentManager.beginTransaction()
                        .show(memorySummaryFragment)
                        .hide(memoryPhtotoFragment)
                        .hide(memoryArticleFragment)
                        .hide(donatePersonFragment)
                        .commit();
                break;
            case R.id.tv_photo://图册
                setTextViewSelect(false, true, false, false);
                fragmentManager.beginTransaction()
                        .show(memoryPhtotoFragment)
                        .hide(memorySummaryFragment)
                        .hide(memoryArticleFragment)
                        .hide(donatePersonFragment)
                        .commit();
                break;
            case R.id.tv_article://文集
                setTextViewSelect(false, false, true, false);
                fragmentManager.beginTransaction()
                        .show(memoryArticleFragment)
                        .hide(memoryPhtotoFragment)
                        .hide(memorySummaryFragment)
                        .hide(donatePersonFragment)
                        .commit();
                break;
            case R.id.tv_donate://捐赠
                setTextViewSelect(false, false, false, true);
                fragmentManager.beginTransaction()
                        .show(donatePersonFragment)
                        .hide(memoryPhtotoFragment)
                        .hide(memorySummaryFragment)
                        .hide(memoryArticleFragment)
                        .commit();
                break;
            default:
                break;
        }
    }

    /**
     * 获取纪念馆详情数据
     */
    private void requestMemoryHallDetail() {
        // The plain parameter string is the device parameters from AppContext followed by the
        // museum id pair, for example the device text plus "ZICBDYCMemorialMuseumID=12".
        String deviceParams = AppContext.firstGetData(mContext);
        StringBuilder sb = new StringBuilder(deviceParams);
        sb.append("ZICBDYCMemorialMuseumID=").append(memoryHallId);
        // The whole string is DES-encoded with a fixed key and sent as the Datas form field.
        String datas = DESUtil.encode("dranora001", sb.toString());
        LogUtils.showLog("BZL", "LoginActivity加密" + datas);
        // Removes any CR or LF characters so the form value is a single line.
        datas = datas.replaceAll("\r|\n", "");
        LogUtils.showLog("BZL", "LoginActivitydatas>>>>>" + datas);
        PostFormBuilder builder = OkHttpUtils.post().url(NetUtils.BASE_URL + NetUtils.MEMORY_HALL_DETAIL)
                .addParams("Datas", datas);
        // newIntance is called before getToken, which reads through SPUtils.
        SPUtils.newIntance(mContext);
        String token = SPUtils.getToken();
        builder.addParams("Token", token)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        //加载中
                        LoadingUtils.newInstance(mContext);
                        LoadingUtils.setLoadingText("正在加载,请稍候...");
                        LoadingUtils.show(false);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.showBusyToast(mContext);
                        LoadingUtils.dismiss();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.showLog("mrrlb", "联网获取到的纪念馆详情数据>>>" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            boolean success = jsonObject.optBoolean("Success");
                            if (success) {
                                JSONObject jsonData = jsonObject.optJSONObject("JsonData");
                                memoryHallDetailBean.customerName = jsonData.optString("CustomerName");
                                memoryHallDetailBean.generation = jsonData.optInt("Generation");
                                memoryHallDetailBean.martialArtName = jsonData.optString("MartialArtName");
                                memoryHallDetailBean.mastersText = jsonData.optString("MastersText");
                                memoryHallDetailBean.memo = jsonData.optString("Memo");
                                memoryHallDetailBean.pic = jsonData.optString("Pic");
                                memoryHallDetailBean.sex = jsonData.optInt("Sex");
                                memoryHallDetailBean.subName = jsonData.optString("SubName");
                                memoryHallDetailBean.url = jsonData.optString("Url");
                                memoryHallDetailBean.shareUri = jsonData.optString("ShareUri");

                                updateUI();
                            } else {
                                ToastUtils.showBusyToast(mContext);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtils.showBusyToast(mContext);
                        } finally {
                            LoadingUtils.dismiss();
                        }
                    }
                });
    }
}
