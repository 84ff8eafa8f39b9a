/*
 * Recharge screen where the user enters an amount, which is checked against the single-charge
 * limit from RPPreferenceManager and sent to RechargePresenter.getRechargeInfo. The presenter
 * replies through the view methods: add a card, show the password dialog, show a tip, or report an
 * error. Each dialog is opened with this fragment as its target and reports back through the
 * listener methods here. The password dialog is kept in payDialog so handlePayResult can close it
 * or show it again. onClose goes back and asks the target fragment, which must implement
 * RefreshChangeCallback, to refresh.
 */
package com.easemob.redpacketui.ui.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.easemob.redpacketsdk.bean.PayInfo;
import com.easemob.redpacketsdk.bean.RedPacketInfo;
import com.easemob.redpacketsdk.contract.RechargeContract;
import com.easemob.redpacketsdk.presenter.IBasePresenter;
import com.easemob.redpacketsdk.presenter.impl.RechargePresenter;
import com.easemob.redpacketsdk.utils.RPPreferenceManager;
import com.easemob.redpacketui.R;
import com.easemob.redpacketui.input.PayDialogListener;
import com.easemob.redpacketui.input.RechargeListener;
import com.easemob.redpacketui.input.RefreshChangeCallback;
import com.easemob.redpacketui.input.SimpleTextWatcher;
import com.easemob.redpacketui.ui.base.BaseFragment;
import com.easemob.redpacketui.utils.ClickUtils;

/**
 * 充值页面
 */
public class RechargeFragment extends BaseFragment implements View.OnClickListener, RechargeContract.View, PayDialogListener, RechargeListener, PaymentMethodDialog.PaymentMethodListener {

    private EditText mEtRechargeAmount;
    private Button mBtnRecharge;
    /**
     * The fragment that opened this screen, cast in initViews; onClose calls it after a successful
     * recharge.
     */
    private RefreshChangeCallback mRefreshCallback;
    /**
     * The last password dialog that was created; it is null until showRechargeDialog runs, and is
     * reused by handlePayResult.
     */
    private PasswordPayDialog payDialog;

    /**
     * 处理支付结果
     *
     * @param redPacketInfo     RP信息
     * @param payInfo           支付信息
     */
    private void handlePayResult(RedPacketInfo redPacketInfo, PayInfo payInfo) {
        // 支付类型：1--显示密码支付框   2--关闭密码支付框
        if(payInfo.payType == 2) {
            if (payDialog != null) {
                payDialog.dismiss();
            }
        } else if (payInfo.payType == 1) {
            // The existing dialog is shown again only while its underlying Dialog still exists;
            // otherwise a new one is built. A payType other than 1 or 2 does nothing.
            if (payDialog != null && payDialog.getDialog() != null) {
                payDialog.getDialog().show();
                payDialog.showPayInfo(payInfo);
            } else {
                showRechargeDialog(redPacketInfo, payInfo);
            }
        }
    }

    /**
     * 创建对象
     *
     * @return Fragment实例
     */
    public static RechargeFragment newInstance() {
        return new RechargeFragment();
    }

    @Override
    protected View getTargetView() {
        return getView().findViewById(R.id.target_layout);
    }


    @Override
    public void onPayResult(int type, PayInfo payInfo) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.rp_fragment_recharge;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {

        // The cast runs at setup, so a caller that does not implement RefreshChangeCallback fails
        // at once with a clearer message.
        try {
            mRefreshCallback = (RefreshChangeCallback) getTargetFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException("Calling Fragment must implement RefreshChangeCallback");
        }

        mEtRechargeAmount = (EditText) view.findViewById(R.id.et_recharge_amount);
        // The hint puts the stored charge limit into the single_limit format string.
        String singleLimit = String.format(getString(R.string.single_limit), RPPreferenceManager.getInstance().getJDMaxChargeMoney());
        mEtRechargeAmount.setHint(singleLimit);
        mBtnRecharge = (Button) view.findViewById(R.id.btn_recharge);
        // The button starts disabled and the watcher only ever enables it. Clearing the field
        // later leaves it enabled, which is why onClick still checks for empty text.
        mBtnRecharge.setEnabled(false);
        mEtRechargeAmount.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                super.afterTextChanged(editable);
                if (editable.length() >= 1 && !mBtnRecharge.isEnabled()) {
                    mBtnRecharge.setEnabled(true);
                }

            }
        });
        // This is the same view as mBtnRecharge.
        Button button = (Button) view.findViewById(R.id.btn_recharge);
        button.setOnClickListener(this);
    }

    @Override
    public void showPayTipDialog(int type, PayInfo payInfo) {
        hideLoading();
        PayTipDialog dialog = PayTipDialog.newInstance(type, payInfo);
        // Each dialog is shown only while the fragment is attached to an activity.
        if (getActivity() != null)
            dialog.show(getSupportFragmentManager(getActivity()), "tipsDialog");
    }

    @Override
    public void onRedPacketReceived(RedPacketInfo redPacketInfo) {

    }

    @Override
    public void onPayRequired(RedPacketInfo redPacketInfo, PayInfo payInfo) {
        // Turns off the change, Alipay and WeChat options in payInfo before handing it to
        // PaymentMethodDialog.
        payInfo.isChangeSupported = false;
        payInfo.isAliPaySupported = false;
        payInfo.isWxPaySupported = false;
        DialogFragment choosePayDialog = PaymentMethodDialog.newInstance(redPacketInfo, payInfo);
        // Setting this fragment as target lets the dialog call back into onPayChosen and the other
        // listener methods.
        choosePayDialog.setTargetFragment(this, 0);
        if (getActivity() != null)
            choosePayDialog.show(getSupportFragmentManager(getActivity()), "choosePayDialog");
    }

    @Override
    public void onBankCardAdded(RedPacketInfo redPacketInfo, PayInfo payInfo) {
        showRechargeDialog(redPacketInfo, payInfo);
    }

    @Override
    public void showRechargeDialog(RedPacketInfo redPacketInfo, PayInfo payInfo) {
        hideLoading();
        // The instance is kept in payDialog so that a later payType 1 can show it again rather
        // than create another.
        payDialog = PasswordPayDialog.newInstance(redPacketInfo, payInfo, 102);
        payDialog.setTargetFragment(this, 0);
        if (getActivity() != null)
            payDialog.show(getSupportFragmentManager(getActivity()), "pwdPayDialog");
    }

    @Override
    public void onPayCanceled(RedPacketInfo redPacketInfo, PayInfo payInfo) {
        handlePayResult(redPacketInfo, payInfo);
    }

    @Override
    public void showAddCardDialog(RedPacketInfo redPacketInfo, PayInfo payInfo) {
        hideLoading();
        DialogFragment addCardDialog = AddCardDialog.newInstance(redPacketInfo, payInfo, 0, 102);
        addCardDialog.setTargetFragment(this, 0);
        if (getActivity() != null)
            addCardDialog.show(getSupportFragmentManager(getActivity()), "addCardDialog");
    }

    @Override
    public void onClose() {
        // 返回上一页并通知刷新
        getActivity().onBackPressed();
        showToast(context.getString(R.string.recharge_success));
        mRefreshCallback.onRefresh();

    }

    @Override
    public void onRechargeCardError(String code, String msg) {
        hideLoading();
        showToast(msg);
    }

    @Override
    public void onPayChosen(RedPacketInfo redPacketInfo, PayInfo payInfo) {
        handlePayResult(redPacketInfo, payInfo);
    }

    @Override
    public IBasePresenter getPresenter() {
        return createPresenter();
    }


    public RechargeContract.Presenter<RechargeContract.View> createPresenter() {
        return new RechargePresenter();
    }

    @Override
    public void onClick(View view) {

        if (!ClickUtils.isFastDoubleClick()) {
            // The limit is re-read and parsed on each tap, so a changed preference applies at
            // once.
            double singleLimit = Double.valueOf(RPPreferenceManager.getInstance().getJDMaxChargeMoney());
            if (view.getId() == R.id.btn_recharge) {

                if (TextUtils.isEmpty(mEtRechargeAmount.getText().toString())) {
                    showToast(context.getString(R.string.recharge_money_not_null));
                    return;
                }
                // Text that does not parse as a number is ignored without any message.
                double mRechargeMoney;
                try {
                    mRechargeMoney = Double.parseDouble(mEtRechargeAmount.getText().toString());
                } catch (NumberFormatException e) {
                    return;
                }

                // Zero, including "0.00", shows a tip. An amount above the limit shows a toast:
                // with a limit of 5000, an input of 6000 is refused with the limit formatted by
                // formatMoney.
                if (mRechargeMoney == 0) {
                    showTip(context.getString(R.string.recharge_money_not_zero));

                } else if (mRechargeMoney > singleLimit) {
                    showToast(String.format(context.getString(R.string.recharge_money_limit), formatMoney(singleLimit)));
                } else {
                    // The presenter receives the trimmed text rather than the parsed double, so
                    // input such as "10.50" keeps its form.
                    String money = mEtRechargeAmount.getText().toString().trim();
                    ((RechargeContract.Presenter) presenter).getRechargeInfo(money);
                    hideSoftKeyboard();
                    showLoading();
                }
            }
        }
    }
}
