/*
 * Wallet home screen. On view creation it initialises the red-packet token from the fragment
 * arguments, then asks the ChangeContract presenter for the balance. The presenter answers through
 * showBalance, WithdrawInfoSuccess, toWithdraw, toBindCard or the error methods. The row click
 * listeners are bound only after a balance arrives, so until then the only row that can respond is
 * powered-by, and only when an insurance description is stored. Sub-screens for withdraw,
 * recharge, card list and identity verification are added to change_fragment_container while this
 * fragment is hidden and kept on the back stack. The host must be an RPChangeActivity that also
 * implements UpdateSubTitleListener.
 */
package com.easemob.redpacketui.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.redpacketsdk.RPTokenCallback;
import com.easemob.redpacketsdk.RedPacket;
import com.easemob.redpacketsdk.bean.RedPacketInfo;
import com.easemob.redpacketsdk.bean.TokenData;
import com.easemob.redpacketsdk.bean.WithdrawInfo;
import com.easemob.redpacketsdk.contract.ChangeContract;
import com.easemob.redpacketsdk.presenter.IBasePresenter;
import com.easemob.redpacketsdk.presenter.impl.ChangePresenter;
import com.easemob.redpacketsdk.utils.RPPreferenceManager;
import com.easemob.redpacketui.R;
import com.easemob.redpacketui.input.RefreshChangeCallback;
import com.easemob.redpacketui.ui.activity.RPBankCardActivity;
import com.easemob.redpacketui.ui.activity.RPChangeActivity;
import com.easemob.redpacketui.ui.activity.RPRecordActivity;
import com.easemob.redpacketui.ui.activity.RPWebViewActivity;
import com.easemob.redpacketui.ui.base.BaseFragment;
import com.easemob.redpacketui.utils.ClickUtils;

/**
 * 钱包首页
 */
public class ChangeFragment extends BaseFragment implements View.OnClickListener, ChangeContract.View,
		RefreshChangeCallback, HintMessageDialog.HintDialogListener {
	/**
	 * Host activity, assigned in initView only when arguments exist; it drives the shared title,
	 * the subtitle and the activity-level loading indicator.
	 */
	private RPChangeActivity changeActivity;
	/**
	 * 未绑定银行卡进入绑定
	 */
	private int bindFromTag = 9;
	/**
	 * 钱包余额
	 */
	private TextView balanceText;
	/**
	 * 身份证验证/状态
	 */
	private TextView verifyIdentityView;
	private TextView poweredByView;
	private RelativeLayout layoutVerifyIdentity;

	/**
	 * Latest withdraw info from the presenter, null until WithdrawInfoSuccess runs; it is read by
	 * the verification row, the forgot-password row, toWithdraw and showVerifyingState.
	 */
	private WithdrawInfo withdrawInfo;

	/**
	 * Kept so that the retry path in initView can call initRPToken again with the same data.
	 */
	private TokenData tokenData;

	/**
	 * Sender details copied from the RedPacketInfo argument and passed to the record screen; they
	 * stay empty strings when no arguments were supplied.
	 */
	private String fromAvatarUrl = "";
	private String fromNickName = "";

	/**
	 * Static, so it is shared by every instance and outlives this fragment; it is set to true
	 * whenever the identity row is opened and is never reset here.
	 */
	public static boolean verifyIdentityShown = false;


	/**
	 * Both objects go into the argument bundle so they survive fragment re-creation; initView
	 * reads them back under the same keys.
	 */
	public static ChangeFragment newInstance(RedPacketInfo redPacketInfo, TokenData tokenData) {
		ChangeFragment fragment = new ChangeFragment();
		Bundle bundle = new Bundle();
		bundle.putParcelable("red_packet_info", redPacketInfo);
		bundle.putParcelable("token_data", tokenData);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	protected View getTargetLayout() {
		// Searches the fragment's root view, so it only works after the view has been created.
		return getView().findViewById(R.id.target_layout);
	}


	@Override
	protected void initView(View view, Bundle savedInstanceState) {
		if (getArguments() != null) {
			changeActivity = (RPChangeActivity) getActivity();
			RedPacketInfo redPacketInfo = getArguments().getParcelable("red_packet_info");
			tokenData = getArguments().getParcelable("token_data");
			assert redPacketInfo != null;
			fromAvatarUrl = redPacketInfo.fromAvatarUrl;
			fromNickName = redPacketInfo.fromNickName;
		}

		balanceText = (TextView) view.findViewById(R.id.tv_change_balance);
		verifyIdentityView = (TextView) view.findViewById(R.id.tv_verify_identity);
		poweredByView = (TextView) view.findViewById(R.id.tv_powered_by);
		layoutVerifyIdentity = (RelativeLayout) view.findViewById(R.id.layout_verify_identity);
		// When an insurance description is stored, the powered-by row gets its text and listener
		// now; otherwise it gets its listener later with the other rows in bindClickListeners.
		if (!TextUtils.isEmpty(RPPreferenceManager.getInstance().getInsuranceDes())){
			poweredByView.setOnClickListener(this);
			poweredByView.setText(RPPreferenceManager.getInstance().getInsuranceDes());
		}
		// Stays visible until showBalance or an error callback hides it.
		showLoading();

		// The balance request has to wait for the token. Success asks the presenter for the
		// balance. Failure replaces the content with an error view whose retry runs the same token
		// initialisation again.
		RedPacket.getInstance().initRPToken(tokenData, new RPTokenCallback() {
			@Override
			public void onTokenSuccess() {
				//初始化token成功后请求余额
				((ChangeContract.Presenter) presenter).getBalance();
			}

			@Override
			public void onError(String code, String message) {
				//初始化token出错，显示重试页面
				hideLoading();
				// The retry shows the activity's loading indicator, not the fragment's. A second
				// failure only shows a toast and leaves the error view up for another tap.
				toggleErrorView(true, "", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((RPChangeActivity)getActivity()).showLoading();
						RedPacket.getInstance().initRPToken(tokenData, new RPTokenCallback() {
							@Override
							public void onTokenSuccess() {
								//初始化token成功后请求余额
								((ChangeContract.Presenter) presenter).getBalance();
							}

							@Override
							public void onError(String code, String message) {
								//初始化token出错
								changeActivity.hideLoading();
								showToast(message);
							}

							@Override
							public void onSettingSuccess() {
								if (updateSubTitleListener != null) {
									updateSubTitleListener.updateSubTitle();
								}
							}
						});
					}
				});

			}

			// Lets the host activity refresh its subtitle once SDK settings have loaded; it is
			// skipped after onDetach has cleared the listener.
			@Override
			public void onSettingSuccess() {
				if (updateSubTitleListener != null) {
					updateSubTitleListener.updateSubTitle();
				}
			}
		});
	}

	/**
	 * Reached through RefreshChangeCallback; it asks for the balance again without showing loading
	 * first.
	 */
	@Override
	public void onRefresh() {
		((ChangeContract.Presenter) presenter).getBalance();
	}


	/**
	 * 是否绑定了银行卡，决定身份认证UI显示状态
	 */
	private void refreshVerifyStatus() {
		// Rows are shown only when isBindCard is 1; otherwise the layout's own visibility stands.
		// Status 3 makes the row unclickable. Status 0 only recolours the existing text, 1 adds
		// the icons and the verified text, 2 sets verify_fail and 3 sets verify_going. For
		// example, status 2 gives a clickable row reading verify_fail.
		if (withdrawInfo.isBindCard == 1) {
			getView().findViewById(R.id.view_line_three).setVisibility(View.VISIBLE);
			layoutVerifyIdentity.setVisibility(View.VISIBLE);
			// 认证中时不可点击
			if (withdrawInfo.certificationStatus != 3) {
				layoutVerifyIdentity.setClickable(true);
			} else {
				layoutVerifyIdentity.setClickable(false);
			}
			if (withdrawInfo.certificationStatus == 0) {
				verifyIdentityView.setTextColor(ContextCompat.getColor(context, R.color.rp_text_red_color));
			} else if (withdrawInfo.certificationStatus == 1) {
				Drawable drawable = ContextCompat.getDrawable(context, R.drawable.rp_verify_identity);
				Drawable arrow = ContextCompat.getDrawable(context, R.drawable.rp_arrow_forward);
				verifyIdentityView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, arrow, null);
				verifyIdentityView.setText(R.string.yes_verify);

			} else if (withdrawInfo.certificationStatus == 2) {
				verifyIdentityView.setText(R.string.verify_fail);
			} else if (withdrawInfo.certificationStatus == 3) {
				verifyIdentityView.setText(R.string.verify_going);
			}
		}
	}

	/**
	 * Set from the activity in onAttach and cleared in onDetach, so token callbacks that arrive
	 * after detachment skip the subtitle update.
	 */
	private UpdateSubTitleListener updateSubTitleListener;

	@Override
	protected int getLayoutId() {
		return R.layout.rp_fragment_change;
	}

	@Override
	public IBasePresenter createPresenter() {
		return newPresenter();
	}

	/**
	 * Public and non-final, so a subclass can supply a different presenter through
	 * createPresenter.
	 */
	public ChangeContract.Presenter<ChangeContract.View> newPresenter() {
		return new ChangePresenter();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Rethrown with a clearer message, so a host without the interface fails when the
			// fragment attaches instead of on the first settings callback.
			updateSubTitleListener = (UpdateSubTitleListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement UpdateSubTitleListener");
		}
	}

	@Override
	public void onBalanceError(String code, String message) {
		// Both loading indicators are hidden because either may be showing: the first load uses
		// the fragment's indicator, and retries use the activity's.
		hideLoading();

		changeActivity.hideLoading();
		toggleErrorView(true, "", new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				changeActivity.showLoading();
				((ChangeContract.Presenter) presenter).getBalance();
			}
		});
		showToast(message);
	}


	@Override
	public void toBindCard(int bindFromTag) {
		hideLoading();

		// Stored so that onConfirm, which runs later from the dialog, opens the bank-card screen
		// with the tag the presenter supplied.
		this.bindFromTag = bindFromTag;
		// 显示'未设置交易密码'对话框
		HintMessageDialog hintDialogFragment = HintMessageDialog.newInstance(context.getString(R.string.withdraw_not_psd_msg),
				102);
		hintDialogFragment.setListener(this);
		// Skipped when the fragment is detached, because the dialog needs the activity's fragment
		// manager.
		if (getActivity() != null) {
			hintDialogFragment.show(getActivityFragmentManager(getActivity()), "HintMessageDialog");
		}

	}

	@Override
	public void onCardInfoError(String code, String message) {
		hideLoading();
		showToast(message);
	}

	@Override
	public void onConfirm() {
		// Called by the hint dialog after the user confirms; the dialog's cancel path does
		// nothing.
		Intent intent = new Intent(context, RPBankCardActivity.class);
		intent.putExtra("bind_from_tag", bindFromTag);
		startActivity(intent);
	}

	@Override
	public void onCancel() {

	}

	/**
	 * Public hook that marks verification as pending locally. Status 3 matches what
	 * refreshVerifyStatus shows for that state and stops the row opening again. It needs
	 * withdrawInfo to have been delivered first.
	 */
	public void showVerifyingState(){
		withdrawInfo.certificationStatus = 3;
		layoutVerifyIdentity.setClickable(false);
		verifyIdentityView.setText(R.string.verify_going);
	}

	/**
	 * 显示余额，进行页面的显示
	 */
	@Override
	public void showBalance(String balance) {
		hideLoading();
		// Listeners are attached on every balance delivery; attaching the same listener again
		// simply replaces it.
		bindClickListeners(getView());
		changeActivity.hideLoading();
		// detail_money_sign is a format string with one placeholder, which receives the balance
		// text.
		balanceText.setText(String.format(getString(R.string.detail_money_sign), balance));
	}

	/**
	 * 保存提现信息并刷新身份认证状态
	 */
	@Override
	public void WithdrawInfoSuccess(WithdrawInfo withdrawInfo) {
		this.withdrawInfo = withdrawInfo;
		refreshVerifyStatus();
	}

	/**
	 * 显示提现页面
	 */
	@Override
	public void toWithdraw(WithdrawInfo withdrawInfo) {
		hideLoading();
		// Copies the balance from the previously saved withdraw info into the object the presenter
		// passed for the withdraw screen.
		withdrawInfo.balance = this.withdrawInfo.balance;
		changeActivity.setTitleText(getString(R.string.title_change_withdraw));
		changeActivity.setSubTitleVisible(false);
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		WithdrawFragment withdrawFragment = WithdrawFragment.newInstance(withdrawInfo);
		// The target fragment lets the withdraw screen call back here. hide plus addToBackStack
		// means Back removes the withdraw screen and shows this fragment again with its state
		// intact.
		withdrawFragment.setTargetFragment(this, 0);
		transaction.hide(this);
		transaction.addToBackStack(null);
		transaction.add(R.id.change_fragment_container, withdrawFragment, "tag_change_withdraw")
				.commit();
	}

	/**
	 * 绑定钱包所需要的点击事件
	 */
	private void bindClickListeners(View view) {
		layoutVerifyIdentity.setOnClickListener(this);
		if (withdrawInfo != null && withdrawInfo.certificationStatus == 3) {
			layoutVerifyIdentity.setClickable(false);
		}
		poweredByView.setOnClickListener(this);
		view.findViewById(R.id.tv_change_withdraw).setOnClickListener(this);
		view.findViewById(R.id.tv_change_recharge).setOnClickListener(this);
		view.findViewById(R.id.tv_change_details).setOnClickListener(this);
		view.findViewById(R.id.tv_my_bankcard).setOnClickListener(this);
		view.findViewById(R.id.tv_my_red_packet_records).setOnClickListener(this);
		view.findViewById(R.id.tv_forget_pay_pwd).setOnClickListener(this);
		view.findViewById(R.id.tv_common_problem).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// isFastClick drops rapid repeat taps. Each branch is a separate if, but the view ids are
		// distinct, so at most one branch runs.
		if (!ClickUtils.isFastClick()) {
			int id = view.getId();
			if (id == R.id.tv_change_details) {
				// 钱包明细
				Intent intent = new Intent(context, RPWebViewActivity.class);
				// The webview_from number tells RPWebViewActivity which page to open; these values
				// are passed through as they stand.
				intent.putExtra("webview_from", 1006);
				startActivity(intent);
			}
			if (id == R.id.tv_my_bankcard) {
				changeActivity.setTitleText(context.getString(R.string.my_bank_card));
				changeActivity.showCardListMenu(true);
				changeActivity.setSubTitleVisible(false);
				FragmentTransaction transaction = getFragmentManager().beginTransaction();
				transaction.hide(this);
				transaction.addToBackStack(null);
				transaction.add(R.id.change_fragment_container, CardListFragment.newInstance(), "tag_card_list")
						.commit();
			}
			if (id == R.id.tv_my_red_packet_records) {
				Intent intent = new Intent(context, RPRecordActivity.class);
				intent.putExtra("user_name", fromNickName);
				intent.putExtra("user_to_avatar", fromAvatarUrl);
				startActivity(intent);
			}
			if (id == R.id.layout_verify_identity) {
				// 实名认证
				verifyIdentityShown = true;
				changeActivity.setTitleText(context.getString(R.string.verify_identity));
				changeActivity.setSubTitleVisible(false);
				FragmentTransaction transaction = getFragmentManager().beginTransaction();
				transaction.hide(this);
				transaction.addToBackStack(null);
				transaction.add(R.id.change_fragment_container,
						VerifyIdentityFragment.newInstance(withdrawInfo.certificationStatus, withdrawInfo.CertificationMessage),
						"tag_verify_identity")
						.commit();
			}
			if (id == R.id.tv_forget_pay_pwd) {
				// 忘记支付密码
				if (withdrawInfo.isPayPwd) {
					Intent intent = new Intent(getActivity(), RPBankCardActivity.class);
					intent.putExtra("bind_from_tag", 4);
					startActivity(intent);
				} else {
					Intent intent = new Intent(getActivity(), RPBankCardActivity.class);
					intent.putExtra("bind_from_tag", 3);
					startActivity(intent);
				}
			}
			if (id == R.id.tv_common_problem) {
				// 常见问题
				Intent intent = new Intent(context, RPWebViewActivity.class);
				intent.putExtra("webview_from", 1003);
				startActivity(intent);
			}
			if (id == R.id.tv_change_withdraw) {
				// 提现
				((ChangeContract.Presenter) presenter).getCardInfo();
				showLoading();
			}
			if (id == R.id.tv_change_recharge) {
				// 充值
				changeActivity.setTitleText(context.getString(R.string.change_recharge));
				changeActivity.setSubTitleVisible(false);
				FragmentTransaction transaction = getFragmentManager().beginTransaction();
				RechargeFragment rechargeFragment = RechargeFragment.newInstance();
				rechargeFragment.setTargetFragment(this, 0);
				transaction.hide(this);
				transaction.addToBackStack(null);
				transaction.add(R.id.change_fragment_container, rechargeFragment, "tag_change_recharge")
						.commit();
			}
			if (id == R.id.tv_powered_by){
				Intent intent = new Intent(context, RPWebViewActivity.class);
				intent.putExtra("webview_from", 1009);
				startActivity(intent);
			}
		}

	}


	/**
	 * Implemented by the host activity and checked in onAttach; the token callbacks call it when
	 * SDK settings load.
	 */
	public interface UpdateSubTitleListener {
		void updateSubTitle();
	}


	@Override
	public void onDetach() {
		super.onDetach();
		updateSubTitleListener = null;
	}
}
