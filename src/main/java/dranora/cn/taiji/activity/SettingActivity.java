/*
 * Settings menu. It binds the row views, fills in the version name through MyUtils, and sends each
 * row click either to another screen or, for logout, to a LogOutDialog. It keeps no state beyond
 * its view references.
 */
package dranora.cn.taiji.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import dranora.cn.taiji.R;
import dranora.cn.taiji.dialog.LogOutDialog;
import dranora.cn.taiji.utils.MyUtils;

/**
 * 设置界面
 */

public class SettingActivity extends BaseActivity {

    private TextView       mTvTitle;
    private ImageButton    mImgBtnRight;
    private LinearLayout   mLlUpdatePwd;
    private LinearLayout   mLlAboutMe;
    private LinearLayout   mLlBindInfo;
    private LinearLayout   mLlLoginOut;
    private TextView       mTvVersion;
    private LinearLayout   mLlSuggestion;

    @Override
    public int getLayoutID() {
        return R.layout.activity_setting;
    }

    @Override
    public void initView() {
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mImgBtnRight = (ImageButton) findViewById(R.id.img_btn_right);
        mLlUpdatePwd = (LinearLayout) findViewById(R.id.ll_update_pwd);
        mLlAboutMe = (LinearLayout) findViewById(R.id.ll_about_me);
        mLlLoginOut = (LinearLayout) findViewById(R.id.ll_login_out);
        mTvVersion = (TextView)findViewById(R.id.tv_version);
        // Runs right after mTvVersion is found, because MyUtils writes the version into that view.
        MyUtils.getVersionName(mContext,mTvVersion);
        mLlBindInfo = (LinearLayout)findViewById(R.id.ll_bind_info);
        mLlSuggestion = (LinearLayout) findViewById(R.id.ll_suggestion);
    }

    @Override
    public void initTitle() {
        mTvTitle.setText("设置");
        // The right-hand title button is unused on this screen and removed.
        mImgBtnRight.setVisibility(View.GONE);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initListener() {
        mLlUpdatePwd.setOnClickListener(this);
        mLlAboutMe.setOnClickListener(this);
        mLlLoginOut.setOnClickListener(this);
        mLlBindInfo.setOnClickListener(this);
        mLlSuggestion.setOnClickListener(this);
        // The message-notice row is not stored in a field. It is looked up only to attach the
        // listener, and dealOhterClick matches it by ll_msg_notice.
        findViewById(R.id.ll_msg_notice).setOnClickListener(this);
    }

    @Override
    public void dealOhterClick(View view) {
        switch (view.getId()) {
            case R.id.ll_update_pwd:
                Intent intentToUpdatePwd = new Intent(mContext,UpdatePwdStep1Activity.class);
                startActivity(intentToUpdatePwd);
                break;
            case R.id.ll_about_me:
                Intent intentToAboutMe = new Intent(mContext,AboutMeActivity.class);
                startActivity(intentToAboutMe);
                break;
            case R.id.ll_bind_info:
                Intent intentToBindInfo = new Intent(mContext,BindInfoActivity.class);
                startActivity(intentToBindInfo);
                break;
            case R.id.ll_suggestion:
                Intent intentToSuggestion = new Intent(mContext,SuggestionActivity.class);
                startActivity(intentToSuggestion);
                break;
            case R.id.ll_msg_notice:
                startActivity(new Intent(mContext, MsgActivity.class));
                break;
            case R.id.ll_login_out:
                // Logout opens a dialog rather than acting directly. What happens next is decided
                // inside LogOutDialog.
                LogOutDialog logOutDialog = new LogOutDialog(mContext);
                logOutDialog.show();
                break;
            default:
                break;
        }
    }
}
