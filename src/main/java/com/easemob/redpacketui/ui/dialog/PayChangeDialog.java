/*
 * Shows the confirm-payment dialog for a red packet or a transfer, with payInfo.payType choosing
 * between balance (0), AliPay (3) and WeChat Pay (4), and reports to the target fragment as a
 * RechargeListener. The pay button either hands the prompt back to the host, returns the packet
 * directly for balance payment, or asks NoPwdPayPresenter for an order. The order callbacks save
 * the trade number and start AliPayTask or WxPayTask. Their success callbacks copy that number
 * onto the packet, record the pay type, pass the packet to the listener and dismiss. onCreate must
 * have loaded both beans before bindViews reads them.
 */
package com.easemob.redpacketui.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.redpacketsdk.RPWxPayCallback;
import com.easemob.redpacketsdk.RedPacket;
import com.easemob.redpacketsdk.bean.PayInfo;
import com.easemob.redpacketsdk.bean.RedPacketInfo;
import com.easemob.redpacketsdk.contract.NoPwdPayContract;
import com.easemob.redpacketsdk.presenter.IBasePresenter;
import com.easemob.redpacketsdk.presenter.impl.NoPwdPayPresenter;
import com.easemob.redpacketsdk.utils.RPPreferenceManager;
import com.easemob.redpacketui.R;
import com.easemob.redpacketui.alipay.AliPayTask;
import com.easemob.redpacketui.wxpay.WxPayTask;
import com.easemob.redpacketui.input.RechargeListener;
import com.easemob.redpacketui.ui.base.BaseDialogFragment;
import com.easemob.redpacketui.utils.ClickUtils;

import java.util.Map;

/**
 * 零钱支付弹窗类
 */
public class PayChangeDialog extends BaseDialogFragment implements View.OnClickListener, RPWxPayCallback, NoPwdPayContract.View, AliPayTask.AliPayCallback {
    private RedPacketInfo packetInfo;
    private PayInfo payInfo;
    private RechargeListener payCallback;
    /**
     * Copied from payInfo.balance in onCreate and shown only for payType 0.
     */
    private double balance;
    private TextView amountView;
    private TextView balanceView;
    private ImageView changeIcon;
    private TextView pwdTipView;
    /**
     * 101 relabels the amount line as a transfer; the two-argument newInstance leaves the key
     * absent, so getInt gives 0.
     */
    private int fromTag = 0;
    /**
     * Set by the order-success callbacks and copied onto packetInfo only on payment success, so it
     * must survive from order creation to the SDK result.
     */
    private String tradeNo;

    public static PayChangeDialog newInstance(RedPacketInfo packetInfo, PayInfo payInfo) {
        PayChangeDialog dialog = new PayChangeDialog();
        Bundle args = new Bundle();
        args.putParcelable("money_info", packetInfo);
        args.putParcelable("pay_info", payInfo);
        dialog.setArguments(args);
        return dialog;
    }

    public static PayChangeDialog newInstance(RedPacketInfo packetInfo, PayInfo payInfo, int fromTag) {
        PayChangeDialog dialog = new PayChangeDialog();
        Bundle args = new Bundle();
        args.putParcelable("money_info", packetInfo);
        args.putParcelable("pay_info", payInfo);
        args.putInt("from_tag", fromTag);
        dialog.setArguments(args);
        return dialog;
    }

    private void bindViews(View view) {
        amountView = (TextView) view.findViewById(R.id.tv_pay_money_amount);
        balanceView = (TextView) view.findViewById(R.id.tv_pay_change_balance);
        changeIcon = (ImageView) view.findViewById(R.id.iv_change_icon);
        pwdTipView = (TextView) view.findViewById(R.id.tv_pay_pwd_tip);
        view.findViewById(R.id.layout_pay_change).setOnClickListener(this);
        view.findViewById(R.id.ib_pay_closed).setOnClickListener(this);
        view.findViewById(R.id.btn_pay_no_pwd).setOnClickListener(this);
        TextView tv_red_money=(TextView)view.findViewById(R.id.tv_red_money);
        if (fromTag==101){
            tv_red_money.setText(R.string.transfer_money);
        }
        updateViewState();
    }

    private void closeDialog() {
        this.dismiss();
    }

    @Override
    public void WxPayError(int errCode) {
        // Only -2 and -1 show a message, the cancel and failure texts; other codes are silent and
        // the dialog stays open.
        switch (errCode) {
            case -2:
                showToastMsg(getString(R.string.rp_str_user_cancel));
                break;
            case -1:
                showToastMsg(getString(R.string.rp_str_pay_failure));
                break;
            default:
                break;
        }
    }

    @Override
    public void WxPaySuccess() {
        // Records 4, the same payType that started the WeChat order in onClick.
        RPPreferenceManager.getInstance().setRecentPayType(4);
        packetInfo.tradeNo = tradeNo;
        payCallback.onRedPacketReceived(packetInfo);
        // dismissAllowingStateLoss does not throw when the host's state was already saved, unlike
        // dismiss.
        dismissAllowingStateLoss();
    }

    @Override
    protected View getTargetView() {
        // Needs the dialog's view to exist; returns target_layout inside it.
        return getView().findViewById(R.id.target_layout);
    }

    @Override
    public IBasePresenter getBasePresenter() {
        return createPresenter();
    }

    public NoPwdPayContract.Presenter<NoPwdPayContract.View> createPresenter() {
        return new NoPwdPayPresenter();
    }

    public void updateViewState() {
        if (!TextUtils.isEmpty(packetInfo.redPacketAmount)) {
            // The amount string is parsed as a double and prefixed with the fullwidth yen sign; a
            // non-numeric string throws NumberFormatException here.
            amountView.setText(String.format("\uFFE5%s", formatMoney(Double.valueOf(packetInfo.redPacketAmount))));
        }
        if (payInfo.payType == 0) {
            // balance + "" turns the double into text, so 12.5 shows as "12.5" and 10 as "10.0"
            // inside the my_change format.
            balanceView.setText(String.format(getResources().getString(R.string.my_change), balance + ""));
            changeIcon.setImageResource(R.drawable.rp_change_icon);
            // The password tip is hidden when isShowNoPwdPrompt is set and shown otherwise; the
            // AliPay and WeChat types always hide it.
            if (payInfo.isShowNoPwdPrompt) {
                pwdTipView.setVisibility(View.GONE);
            } else {
                pwdTipView.setVisibility(View.VISIBLE);
            }
        }
        if (payInfo.payType == 3) {
            balanceView.setText(getResources().getString(R.string.ali_pay));
            changeIcon.setImageResource(R.drawable.rp_alipay_icon);
            pwdTipView.setVisibility(View.GONE);
        }
        if (payInfo.payType == 4) {
            balanceView.setText(getResources().getString(R.string.wx_pay));
            changeIcon.setImageResource(R.drawable.rp_wxpay_icon);
            pwdTipView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAliPayOrderError(String code, String error) {
        hideLoading();
        showToastMsg(error);
    }

    @Override
    public void onAliPayOrderSuccess(String orderStr, String out_trade_no) {
        hideLoading();
        // The trade number is stored before paying so onAliPaySuccess can attach it to the packet.
        tradeNo = out_trade_no;
        // AliPayTask reports back directly through this dialog's AliPayCallback methods.
        AliPayTask aliPayTask = new AliPayTask(context, this);
        aliPayTask.pay(orderStr);
    }

    @Override
    public void onAliPaySuccess() {
        RPPreferenceManager.getInstance().setRecentPayType(3);
        packetInfo.tradeNo = tradeNo;
        payCallback.onRedPacketReceived(packetInfo);
        dismissAllowingStateLoss();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        // isFastClick guards all three buttons at once; a click it flags is dropped entirely.
        if (!ClickUtils.isFastClick()) {
            if (v.getId() == R.id.layout_pay_change) {
                // Switching the pay method is left to the host, which gets the current packet and
                // pay info, and this dialog closes.
                payCallback.onPayRequired(packetInfo, payInfo);
                closeDialog();
            }

            if (v.getId() == R.id.btn_pay_no_pwd) {
                // For balance payment with the prompt flag, the host gets onPayResult(1, payInfo)
                // and the dialog is only hidden, not dismissed, so it stays attached and can be
                // shown again.
                if (payInfo.isShowNoPwdPrompt && payInfo.payType == 0) {
                    payCallback.onPayResult(1, payInfo);
                    getDialog().hide();
                } else {
                    // Balance payment needs no order: the packet goes straight back to the host.
                    if (payInfo.payType == 0) {
                        payCallback.onRedPacketReceived(packetInfo);
                        closeDialog();
                    }
                    // The AliPay and WeChat types show loading and wait for the presenter's order
                    // callbacks, which hide it again on success and on error.
                    if (payInfo.payType == 3) {
                        showLoading();
                        ((NoPwdPayContract.Presenter) presenter).getAliPayOrderInfo(packetInfo.redPacketAmount);
                    }

                    if (payInfo.payType == 4) {
                        showLoading();
                        ((NoPwdPayContract.Presenter) presenter).getWxPayOrderInfo(packetInfo.redPacketAmount);
                    }
                }
            }

            if (v.getId() == R.id.ib_pay_closed) {
                closeDialog();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // A missing target fragment gives a null payCallback rather than an exception; only a
            // target of the wrong type throws.
            payCallback = (RechargeListener) getTargetFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException("Calling Fragment must implement PayDialogCallback");
        }
        if (getArguments() != null) {
            packetInfo = getArguments().getParcelable("money_info");
            payInfo = getArguments().getParcelable("pay_info");
            fromTag = getArguments().getInt("from_tag");
            // payInfo must be in the arguments, since balance is read from it here.
            balance = payInfo.balance;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.rp_pay_change_no_pwd_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }

    @Override
    public void onWxPayOrderError(String code, String error) {
        hideLoading();
        showToastMsg(error);
    }

    @Override
    public void onWxPayOrderSuccess(Map<String, String> orderInfo, String out_trade_no) {
        hideLoading();
        tradeNo = out_trade_no;
        WxPayTask wxPayTask = new WxPayTask(context);
        // The callback is registered on the RedPacket singleton before paying, so WxPaySuccess or
        // WxPayError reaches this dialog.
        RedPacket.getInstance().setWxPayCallback(this);
        wxPayTask.pay(orderInfo);
    }
}
