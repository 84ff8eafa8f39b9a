/*
 * Shows the signed-in user's profile tab: a header with avatar, name and rank, and a set of rows
 * that each open another screen. Every time the fragment resumes, requestPersonInfo posts the
 * encrypted device parameters and the stored token to the person-info endpoint. On success it
 * fills the shared personInfoBean, saves four of its fields through SPUtils, and refreshes the
 * header through updateUI. onClick reads personInfoBean for the inheritance check and for the
 * article and wallet extras, so those values come from the last successful response, or from the
 * bean's initial values before any response.
 */
package dranora.cn.taiji.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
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
import dranora.cn.taiji.activity.ApplyInheritDiplomaActivity;
import dranora.cn.taiji.activity.BoxingTeacherApplyActivity;
import dranora.cn.taiji.activity.BoxingTeacherDetailActivity;
import dranora.cn.taiji.activity.MeActivity;
import dranora.cn.taiji.activity.MyArticleActivity;
import dranora.cn.taiji.activity.MyFavoriteActivity;
import dranora.cn.taiji.activity.MyOrderActivity;
import dranora.cn.taiji.activity.MyPicListActivity;
import dranora.cn.taiji.activity.MyVideoActivity;
import dranora.cn.taiji.activity.MyWalletActivity;
import dranora.cn.taiji.activity.SettingActivity;
import dranora.cn.taiji.activity.SiteManagerActivity;
import dranora.cn.taiji.bean.PersonInfoBean;
import dranora.cn.taiji.utils.DESUtil;
import dranora.cn.taiji.utils.LogUtils;
import dranora.cn.taiji.utils.NetUtils;
import dranora.cn.taiji.utils.ToastUtils;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class MeFragment extends BaseFragment implements View.OnClickListener{

    private RelativeLayout mRlLeft;
    private ImageButton mImgBtnRight;
    private TextView mTvTitle;
    private RelativeLayout mRlMe;
    private LinearLayout mLlMyWallet;
    private LinearLayout mLlMyFavorite;
    private LinearLayout mLlSiteManager;
    private LinearLayout mLlMyOrder;
    private LinearLayout mLlSeting;
    private LinearLayout mLlArticle;
    private LinearLayout mLlMyInhreit;
    private LinearLayout mLlMyVideo;
    private LinearLayout mLlBoxingTeacherApply;
    private ImageView mImgIcon;
    private TextView mTvName;
    private TextView mTvLevel;
    private LinearLayout mLlMyPicList;

    /**
     * Android re-creates fragments through a public no-argument constructor, so this constructor
     * must stay and take no parameters.
     */
    public MeFragment(){

    }

    @Override
    public int getLyoutId() {
        return R.layout.fragment_me;
    }

    @Override
    public void initView(View view) {
        // The three title-bar lookups must run before initTitle, which dereferences all three.
        mRlLeft = (RelativeLayout) view.findViewById(R.id.back);
        mImgBtnRight = (ImageButton) view.findViewById(R.id.img_btn_right);
        mTvTitle = (TextView) view.findViewById(R.id.tv_title);
        initTitle();

        mRlMe = (RelativeLayout) view.findViewById(R.id.rl_me);
        mLlMyWallet = (LinearLayout) view.findViewById(R.id.ll_my_wallet);
        mLlMyFavorite = (LinearLayout) view.findViewById(R.id.ll_my_favorite);
        mLlSiteManager = (LinearLayout) view.findViewById(R.id.ll_site_manager);
        mLlMyOrder = (LinearLayout) view.findViewById(R.id.ll_my_order);
        mLlSeting = (LinearLayout) view.findViewById(R.id.ll_setting);
        mLlArticle = (LinearLayout) view.findViewById(R.id.ll_my_article);
        mLlMyInhreit = (LinearLayout) view.findViewById(R.id.ll_inherit);
        mLlMyVideo = (LinearLayout) view.findViewById(R.id.ll_my_video);
        mLlBoxingTeacherApply = (LinearLayout) view.findViewById(R.id.ll_boxing_teacher_affirm);
        mLlMyPicList = (LinearLayout) view.findViewById(R.id.ll_my_pic_list);

        mImgIcon = (ImageView) view.findViewById(R.id.img_head_icon);
        mTvName = (TextView) view.findViewById(R.id.tv_name);
        mTvLevel = (TextView) view.findViewById(R.id.tv_level);

        // This field is declared further down but must be assigned here, because initListener
        // registers a click listener on it.
        mLlInheritDiploma = (LinearLayout) view.findViewById(R.id.ll_inherit_diploma);
    }

    /**
     * Hides both side controls of the shared title bar and sets a fixed title, so this tab shows
     * only the title text.
     */
    private void initTitle() {
        mImgBtnRight.setVisibility(View.GONE);
        mRlLeft.setVisibility(View.GONE);
        mTvTitle.setText("太极拳传承");
    }

    @Override
    public void initListener() {
        // Every row sends its click to this fragment's onClick. A row not registered here never
        // reaches the switch.
        mLlMyWallet.setOnClickListener(this);
        mLlMyFavorite.setOnClickListener(this);
        mLlSiteManager.setOnClickListener(this);
        mLlMyOrder.setOnClickListener(this);
        mLlSeting.setOnClickListener(this);
        mRlMe.setOnClickListener(this);
        mLlArticle.setOnClickListener(this);
        mLlMyInhreit.setOnClickListener(this);
        mLlMyVideo.setOnClickListener(this);
        mLlBoxingTeacherApply.setOnClickListener(this);
        mLlMyPicList.setOnClickListener(this);
        mLlInheritDiploma.setOnClickListener(this);

    }

    @Override
    public void initData() {

    }

    /**
     * The network callback writes this bean and onClick reads it. It is replaced field by field on
     * each successful response and is never recreated.
     */
    PersonInfoBean personInfoBean = new PersonInfoBean();
    private LinearLayout mLlInheritDiploma;

    @Override
    public void onClick(View v) {
        // The switch picks the target screen by the clicked view's id. An id with no case does
        // nothing.
        switch (v.getId()) {
            case R.id.ll_inherit:
                // TextUtils.isEmpty is true for both null and "". With no Url from the last
                // response, the user gets a toast and no detail screen opens.
                if (TextUtils.isEmpty(personInfoBean.url)){
                    ToastUtils.showToast(mContext,"暂无传承信息");
                    return;
                }
                Intent intentToBoxingTeacherDetail = new Intent(mContext,BoxingTeacherDetailActivity.class);
                // The code calls SPUtils.newIntance with the context before every static SPUtils
                // read or write.
                SPUtils.newIntance(mContext);
                // Passes the customer id that the last successful profile response saved, not
                // personInfoBean.id.
                intentToBoxingTeacherDetail.putExtra("id",SPUtils.getCustomerId());
                startActivity(intentToBoxingTeacherDetail);
                break;
            case R.id.ll_setting:
                Intent intentToSetting = new Intent(mContext,SettingActivity.class);
                startActivity(intentToSetting);
                break;
            case R.id.rl_me:
                Intent intentToMe = new Intent(mContext,MeActivity.class);
                startActivity(intentToMe);
                break;
            case R.id.ll_site_manager:
                Intent intetnToSiteManager = new Intent(mContext,SiteManagerActivity.class);
                startActivity(intetnToSiteManager);
                break;
            case R.id.ll_my_favorite:
                Intent intentToMyFavorite = new Intent(mContext,MyFavoriteActivity.class);
                startActivity(intentToMyFavorite);
                break;
            case R.id.ll_my_order:
                Intent intentToMyOrder = new Intent(mContext, MyOrderActivity.class);
                Bundle bundle = new Bundle();
                // The order list always opens with orderStatus 0 from this row.
                bundle.putInt("orderStatus",0);
                intentToMyOrder.putExtras(bundle);
                startActivity(intentToMyOrder);
                break;
            case R.id.ll_my_article:
                Intent intentToMyArticle = new Intent(mContext,MyArticleActivity.class);
                // Before the first successful response, this extra carries personInfoBean's
                // initial id. Missing JSON fields give "".
                intentToMyArticle.putExtra("id",personInfoBean.id);
                startActivity(intentToMyArticle);
                break;
            case R.id.ll_my_video:
                Intent intent = new Intent(mContext, MyVideoActivity.class);
                Bundle bundle1 = new Bundle();
                // The video list opens with the fixed videoStatus -2.
                bundle1.putInt("videoStatus", -2);
                intent.putExtras(bundle1);
                startActivity(intent);
                break;
            case R.id.ll_my_pic_list:
                Intent intentToMyPicList = new Intent(mContext,MyPicListActivity.class);
                startActivity(intentToMyPicList);
                break;
            case R.id.ll_my_wallet:
                Intent intentToMyWallet = new Intent(mContext,MyWalletActivity.class);
                // Passes the balance exactly as the server's string. No parsing happens here.
                intentToMyWallet.putExtra("accountPrice",personInfoBean.accountPrice);
                startActivity(intentToMyWallet);
                break;
            case R.id.ll_boxing_teacher_affirm:
                Intent intentToBoxingTeacher = new Intent(mContext,BoxingTeacherApplyActivity.class);
                startActivity(intentToBoxingTeacher);
                break;
            case R.id.ll_inherit_diploma:
                //申请传承证
                Intent intentToInherit = new Intent(mContext,ApplyInheritDiplomaActivity.class);
                startActivity(intentToInherit);
                break;
        }
    }

    /**
     * Builds the request from the device parameters alone. The only user credential sent is the
     * Token form field.
     */
    private void requestPersonInfo() {
        String deviceParams = AppContext.firstGetData(mContext);
        // The string concatenation turns a null deviceParams into the text "null" before encoding.
        String datas = DESUtil.encode("DES_KEY_PLACEHOLDER",""+deviceParams);
        LogUtils.showLog("BZL","LoginActivity加密"+datas);
        // Removes every carriage return and line feed from the encoded text, so the Datas form
        // value is a single line.
        datas = datas.replaceAll("\r"+"|"+"\n","");
        LogUtils.showLog("BZL","LoginActivitydatas>>>>>"+datas);

        PostFormBuilder builder = OkHttpUtils.post().url(NetUtils.BASE_URL + NetUtils.PERSON_INFO)
                .addParams("Datas", datas);
        SPUtils.newIntance(mContext);
        builder.addParams("Token", SPUtils.getToken())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.showLog("mrrlb","联网获取到的个人信息数据>>>"+response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // optBoolean gives false when Success is missing or not a boolean, so
                            // the profile is left untouched in that case.
                            boolean success = jsonObject.optBoolean("Success");
                            if(success){
                                JSONObject jsonData = jsonObject.optJSONObject("JsonData");

                                // The opt getters fall back to "" for absent strings and 0 for
                                // absent ints. A field missing from the response overwrites the
                                // bean's old value with these defaults.
                                personInfoBean.accountPrice = jsonData.optString("AccountPrice");
                                personInfoBean.cityId = jsonData.optInt("CityID");
                                personInfoBean.cityName = jsonData.optString("CityName");
                                personInfoBean.customerMemo = jsonData.optString("CustomerMemo");
                                personInfoBean.customerName = jsonData.optString("CustomerName");
                                personInfoBean.generation = jsonData.optInt("Generation");
                                personInfoBean.id = jsonData.optString("ID");
                                personInfoBean.isBoxer = jsonData.optInt("IsBoxer");
                                personInfoBean.manifesto = jsonData.optString("Manifesto");
                                personInfoBean.martialClubID = jsonData.optString("MartialClubID");
                                personInfoBean.mastersText = jsonData.optString("MastersText");
                                personInfoBean.nickName = jsonData.optString("NickName");
                                personInfoBean.phone = jsonData.optString("Phone");
                                personInfoBean.pic = jsonData.optString("Pic");
                                personInfoBean.provinceID = jsonData.optInt("ProvinceID");
                                personInfoBean.provinceName = jsonData.optString("ProvinceName");
                                personInfoBean.sex = jsonData.optInt("Sex");
                                personInfoBean.url = jsonData.optString("Url");

                                // Saves the avatar path, club id, name and customer id for other
                                // screens. The stored customer id is what the inheritance row
                                // later passes on.
                                SPUtils.newIntance(mContext);
                                SPUtils.saveHeadIconPath(personInfoBean.pic);
                                SPUtils.newIntance(mContext);
                                SPUtils.saveBoxingSiteId(personInfoBean.martialClubID);
                                SPUtils.newIntance(mContext);
                                SPUtils.saveUserName(personInfoBean.customerName);
                                SPUtils.newIntance(mContext);
                                SPUtils.saveCustomerId(personInfoBean.id);


                                updateUI(personInfoBean.customerName,personInfoBean.isBoxer,personInfoBean.pic);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Shows the avatar only for a non-empty pic, and falls back to the default head icon if
     * loading fails. The name is set as given. isBoxer 0 gives the first rank label, and any other
     * value, such as 1 or 2, gives the second.
     */
    private void updateUI(String customerName, int isBoxer,String pic) {
        // Picasso rejects an empty path, so an empty pic skips the load and the previous image
        // stays in the view.
        if (!TextUtils.isEmpty(pic)){
            Picasso.with(mContext).load(pic).error(R.mipmap.default_head_icon).into(mImgIcon);
        }
        mTvName.setText(customerName);
        if (isBoxer == 0){
            mTvLevel.setText("学徒");
        }else {
            mTvLevel.setText("拳师");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        requestPersonInfo();
    }
}
