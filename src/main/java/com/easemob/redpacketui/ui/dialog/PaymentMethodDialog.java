/*
 * Payment-choice dialog for a red packet. It turns the PayInfo argument into PayTypeInfo rows for
 * the change balance, the AliPay and WxPay wallets, bank cards and an add-card row, and shows them
 * in a RecyclerView. A tap writes the chosen type and card details back into that same PayInfo and
 * hands it to the target fragment, which must implement both PaymentMethodListener and
 * PayDialogListener. Choosing add-card keeps the dialog open and starts RPBankCardActivity; the
 * result appends the new card and reports it through onBankCardAdded. payType 0 marks change, 1 a
 * bank card, 2 the add row, and 3 and 4 the AliPay and WxPay rows.
 */
package com.easemob.redpacketui.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.easemob.redpacketsdk.bean.BankInfo;
import com.easemob.redpacketsdk.bean.PayInfo;
import com.easemob.redpacketsdk.bean.PayTypeInfo;
import com.easemob.redpacketsdk.bean.RedPacketInfo;
import com.easemob.redpacketsdk.presenter.IBasePresenter;
import com.easemob.redpacketui.R;
import com.easemob.redpacketui.adapter.PayTypeAdapter;
import com.easemob.redpacketui.input.PayDialogListener;
import com.easemob.redpacketui.input.RecyclerItemClickListener;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import com.easemob.redpacketui.ui.activity.RPBankCardActivity;
import com.easemob.redpacketui.ui.base.BaseDialogFragment;

import java.util.ArrayList;

/**
 * 付款方式选择对话框
 */
public class PaymentMethodDialog extends BaseDialogFragment implements View.OnClickListener, RecyclerItemClickListener.OnItemClickListener {
	/**
	 * 付款方式
	 */
	private PayInfo payInfo;
	/**
	 * Both callbacks are the same target fragment, cast to two different interfaces.
	 */
	private PaymentMethodListener payCallback;
	private PayDialogListener addBankCardCallback;

	private RedPacketInfo redPacketInfo;
	private boolean isBindCard;
	private boolean isChangeAvailable;
	private String balanceText;

	/**
	 * Built once in initRecyclerView. onItemClick indexes it with adapter positions, so its order
	 * must match what the adapter shows.
	 */
	ArrayList<PayTypeInfo> payTypeList = new ArrayList<>();

	public static PaymentMethodDialog newInstance(RedPacketInfo redPacketInfo, PayInfo payInfo) {
		PaymentMethodDialog paymentMethodDialogFragment = new PaymentMethodDialog();
		Bundle bundle = new Bundle();
		bundle.putParcelable("money_info", redPacketInfo);
		bundle.putParcelable("pay_info", payInfo);
		paymentMethodDialogFragment.setArguments(bundle);
		return paymentMethodDialogFragment;
	}

	@Override
	public IBasePresenter createPresenter() {
		return null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// A null target fragment casts without error and leaves the callback null; the
			// dispatch methods check payCallback for null before calling it.
			payCallback = (PaymentMethodListener) getTargetFragment();
		} catch (ClassCastException e) {
			throw new ClassCastException("Calling Fragment must implement PayChooseDialogCallback");
		}
		try {
			addBankCardCallback = (PayDialogListener) getTargetFragment();
		} catch (ClassCastException e) {
			throw new ClassCastException("Calling Fragment must implement AddBankCardCallback");
		}
		if (getArguments() != null) {
			redPacketInfo = getArguments().getParcelable("money_info");
			payInfo = getArguments().getParcelable("pay_info");
			// Copies three values out of payInfo. payInfo itself is kept as well and is changed in
			// place when the user chooses.
			isBindCard = payInfo.isBindCard;
			isChangeAvailable = payInfo.isChangeAvailable;
			balanceText = String.valueOf(payInfo.balance);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.rp_choose_pay_dialog, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initRecyclerView(view);
	}

	private void initRecyclerView(View view) {
		RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.pay_type_list);
		recyclerView.setHasFixedSize(true);
		LinearLayoutManager layoutManager = new LinearLayoutManager(context);
		layoutManager.setAutoMeasureEnabled(true);
		recyclerView.setLayoutManager(layoutManager);
		PayTypeAdapter mAdapter = new PayTypeAdapter(context);
		// When change is supported, its row goes first even if the balance is unavailable;
		// onItemClick then ignores taps on it.
		if (payInfo.isChangeSupported) {
			PayTypeInfo changeInfo = new PayTypeInfo();
			changeInfo.changeAvailable = isChangeAvailable;
			changeInfo.changeBalance = balanceText;
			changeInfo.payType = 0;
			payTypeList.add(changeInfo);
		}

		buildPayTypeList();

		// 最后一张卡的手机号已脱敏时，追加“添加银行卡”项
		int index = payInfo.bankInfoList.size() - 1;
		if (index >= 0) {
			if (payInfo.bankInfoList.get(index).phoneNo.contains("*")) {
				PayTypeInfo addItem = new PayTypeInfo();
				addItem.payType = 2;
				payTypeList.add(addItem);
			}
		} else {
			PayTypeInfo addItem = new PayTypeInfo();
			addItem.payType = 2;
			payTypeList.add(addItem);
		}

		mAdapter.setPayTypeList(payTypeList);
		recyclerView.setAdapter(mAdapter);
		recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(context, this));
		view.findViewById(R.id.ib_choose_pay_back).setOnClickListener(this);
	}

	private void buildPayTypeList() {
		ArrayList<String> payList = payInfo.payModeList;
		// With no payModeList, AliPay and WxPay come first, followed by the cards only when a card
		// is bound. Otherwise rows follow payModeList order and skip unknown or unsupported
		// entries. For example, ["WxPay","JdPay"] with both supported gives WxPay and then every
		// card, with no AliPay row.
		if (payList == null || payList.size() <= 0) {
			if (payInfo.isAliPaySupported) {
				PayTypeInfo info = new PayTypeInfo();
				info.payType = 3;
				info.singleLimit = payInfo.aliPayTotal;
				info.singleDayLimit = payInfo.aliPayRemain;
				info.aliPayAvailable = payInfo.isAliPayAvailable;
				payTypeList.add(info);
			}
			if (payInfo.isWxPaySupported) {
				PayTypeInfo info = new PayTypeInfo();
				info.payType = 4;
				info.singleLimit = payInfo.wxPayTotal;
				info.singleDayLimit = payInfo.wxPayRemain;
				info.wxPayAvailable = payInfo.isWxPayAvailable;
				payTypeList.add(info);
			}
			if (isBindCard  && payInfo.bankInfoList.size() > 0) {
				payTypeList.addAll(payInfo.bankInfoList);
			}
		}else {
			for (int i = 0; i < payList.size(); i++) {
				if (payList.get(i).equals("AliPay") && payInfo.isAliPaySupported) {
					PayTypeInfo info = new PayTypeInfo();
					info.payType = 3;
					info.singleLimit = payInfo.aliPayTotal;
					info.singleDayLimit = payInfo.aliPayRemain;
					info.aliPayAvailable = payInfo.isAliPayAvailable;
					payTypeList.add(info);
				} else if(payList.get(i).equals("WxPay") && payInfo.isWxPaySupported){
					PayTypeInfo info = new PayTypeInfo();
					info.payType = 4;
					info.singleLimit = payInfo.wxPayTotal;
					info.singleDayLimit = payInfo.wxPayRemain;
					info.wxPayAvailable = payInfo.isWxPayAvailable;
					payTypeList.add(info);
				}else if (payList.get(i).equals("JdPay") && payInfo.isJdPaySupported){
					payTypeList.addAll(payInfo.bankInfoList);
				}
			}
		}
	}


	@Override
	public void onItemClick(View view, int position) {
		// When only card payment is possible, every row except a trailing add-card row is treated
		// as a bank card and chosen only if jdAvailable is set; taps on unavailable cards do
		// nothing.
		if (!payInfo.isChangeSupported && !payInfo.isAliPaySupported && !payInfo.isWxPaySupported){
			if (position == payTypeList.size() - 1 && payTypeList.get(position).payType == 2) {
				// 如果是“添加银行卡”
				payInfo.payType = 2;
				dispatchPayChosen(redPacketInfo, payInfo);
				// 绑定新的银行卡
				Intent intent = new Intent(getActivity(), RPBankCardActivity.class);
				intent.putExtra("bind_from_tag", 1);
				intent.putExtra("extra_charge_amount", redPacketInfo.redPacketAmount);
				// Request code 1 is the one matched in onActivityResult.
				startActivityForResult(intent, 1);
			} else {
				PayTypeInfo bankInfo = payTypeList.get(position);
				if (bankInfo.jdAvailable) {
					payInfo.payType = 1;
					payInfo.bankName = bankInfo.bankName;
					payInfo.cardSuffix = bankInfo.cardSuffix;
					payInfo.phoneNo = bankInfo.phoneNo;
					payInfo.bankCardId = bankInfo.bankCardId;
					dispatchPayChosen(redPacketInfo, payInfo);
				}
			}
			return;
		}
		PayTypeInfo bankInfo = payTypeList.get(position);
		// The add row is recognised only when it is the last item and has payType 2.
		if (position == payTypeList.size() - 1 && payTypeList.get(position).payType == 2) {
			// 如果是“添加银行卡”
			payInfo.payType = 2;
			dispatchPayChosen(redPacketInfo, payInfo);
			// 绑定新的银行卡
			Intent intent = new Intent(getActivity(), RPBankCardActivity.class);
			intent.putExtra("bind_from_tag", 1);
			intent.putExtra("extra_charge_amount", redPacketInfo.redPacketAmount);
			startActivityForResult(intent, 1);
		} else if (bankInfo.payType == 1 ){
			if (bankInfo.jdAvailable) {
				payInfo.payType = 1;
				payInfo.bankName = bankInfo.bankName;
				payInfo.cardSuffix = bankInfo.cardSuffix;
				payInfo.phoneNo = bankInfo.phoneNo;
				payInfo.bankCardId = bankInfo.bankCardId;
				dispatchPayChosen(redPacketInfo, payInfo);
			}
		}else if (bankInfo.payType == 0){
			if (isChangeAvailable){
				payInfo.payType = 0;
				dispatchPayChosen(redPacketInfo, payInfo);
			}
		}else if (bankInfo.payType == 3){
			if (bankInfo.aliPayAvailable){
				payInfo.payType = bankInfo.payType;
				dispatchPayChosen(redPacketInfo, payInfo);
			}
		}else if (bankInfo.payType == 4){
			if (bankInfo.wxPayAvailable){
				payInfo.payType = bankInfo.payType;
				dispatchPayChosen(redPacketInfo, payInfo);
			}
		}

	}

	private void dispatchPayChosen(RedPacketInfo redPacketInfo, PayInfo payInfo) {
		// Type 2 leaves the dialog showing, because the bank-card activity's result is handled
		// here.
		if (payInfo.payType != 2) {
			dismiss();
		}
		if (payCallback != null) {
			payCallback.onPayChosen(redPacketInfo, payInfo);
		}
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result, including a cancel, leaves payInfo with payType 2 and the dialog open.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 1) {
				// Fills payInfo from the returned card and marks it bound and card-typed. It then
				// appends a matching row with fixed limit strings and jdAvailable set. The visible
				// list is not rebuilt, because the dialog is dismissed right after reporting.
				addNewCard(payInfo, (BankInfo) data.getParcelableExtra("extra_bank_info"));
				addBankCardCallback.onBankCardAdded(redPacketInfo, payInfo);
				dismiss();
			}
		}
	}

	static void addNewCard(PayInfo payInfo, BankInfo bankCard) {
		payInfo.billRef = bankCard.billRef;
		payInfo.cardNo = bankCard.cardNo;
		payInfo.bankName = bankCard.bankName;
		payInfo.cardSuffix = bankCard.cardSuffix;
		payInfo.IDNo = bankCard.IDNo;
		payInfo.realName = bankCard.realName;
		payInfo.phoneNo = bankCard.phoneNo;
		payInfo.isBindCard = true;
		payInfo.payType = 1;
		PayTypeInfo info = new PayTypeInfo();
		info.cardSuffix = bankCard.cardSuffix;
		info.bankName = bankCard.bankName;
		info.phoneNo = bankCard.phoneNo;
		info.singleLimit = "200";
		info.singleDayLimit = "10000";
		info.jdAvailable = true;
		info.payType = 1;
		payInfo.bankInfoList.add(info);
	}

	/**
	 * onPayChosen is sent for row taps and the add-card row; onPayCanceled is sent from the back
	 * button.
	 */
	public interface PaymentMethodListener {
		void onPayChosen(RedPacketInfo redPacketInfo, PayInfo payInfo);

		void onPayCanceled(RedPacketInfo redPacketInfo, PayInfo payInfo);
	}


	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.ib_choose_pay_back) {
			dispatchPayCanceled(redPacketInfo, payInfo);
		}
	}

	private void dispatchPayCanceled(RedPacketInfo redPacketInfo, PayInfo payInfo) {
		// Mirrors dispatchPayChosen: if the add-card flow has already set payType 2, the dialog
		// stays open and only the cancel callback runs.
		if (payInfo.payType != 2) {
			dismiss();
		}
		if (payCallback != null) {
			payCallback.onPayCanceled(redPacketInfo, payInfo);
		}
	}
}
