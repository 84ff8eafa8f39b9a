/*
 * Account-binding menu with three choices: open the bind screen, open the other-login info screen,
 * or finish all activities through AppManager and start MainActivity. The title reads "账号绑定" and
 * the right toolbar area is hidden but keeps its space.
 */
package dranora.cn.taiji.activity;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dranora.cn.taiji.R;

/**
 * 账号绑定
 */
public class BindAccountActivity extends BaseActivity
{
	private TextView mTvTitle;
	private RelativeLayout mRlRight;
	private TextView mTvBindAccount;
	private TextView mTvUpdateInfo;
	private TextView mTvEnter;

	@Override
	public int getLayoutID()
	{
		return R.layout.activity_bind_account;
	}

	@Override
	public void initView()
	{
		mTvTitle=(TextView)findViewById(R.id.tv_title);
		mRlRight=(RelativeLayout)findViewById(R.id.rl_right);
		mTvBindAccount=(TextView)findViewById(R.id.tv_bind_account);
		mTvUpdateInfo=(TextView)findViewById(R.id.tv_update_info);
		mTvEnter=(TextView)findViewById(R.id.tv_enter);
	}

	@Override
	public void initTitle()
	{
		mTvTitle.setText("账号绑定");
		// INVISIBLE rather than GONE, so the right area still takes its layout space.
		mRlRight.setVisibility(View.INVISIBLE);
	}

	@Override
	public void initData()
	{

	}

	@Override
	public void initListener()
	{
		// Each of these three views matches one case in dealOhterClick.
		mTvBindAccount.setOnClickListener(this);
		mTvUpdateInfo.setOnClickListener(this);
		mTvEnter.setOnClickListener(this);
	}

	@Override
	public void dealOhterClick(View view)
	{
		switch (view.getId())
		{
			case R.id.tv_bind_account:
				// The bind and update-info screens open on top of this one, which stays in the
				// back stack.
				Intent intentToBindAccount=new Intent(mContext,BindAccountDetailActivity.class);
				startActivity(intentToBindAccount);
				break;
			case R.id.tv_update_info:
				Intent intentToUpdateInfo=new Intent(mContext,OtherLoginInfoActivity.class);
				startActivity(intentToUpdateInfo);
				break;
			case R.id.tv_enter:
				//结束所有Activity,跳转到主页面
				AppManager.getAppManager().finishAllActivity();
				Intent intentToMain=new Intent(mContext,MainActivity.class);
				startActivity(intentToMain);
				break;
		}
	}
}
