/*
 * Dialog fragment that collects the payment password for withdrawing a given amount to a given
 * bank card. When the grid is full, the password is hashed if the stored preference asks for it.
 * It is then passed with the amount and card id to the withdraw presenter, and loading is shown.
 * On success the presenter calls dismissAndRefresh, which closes the dialog and tells the target
 * fragment through WithdrawListener; on error the grid is cleared and the message toasted.
 */
package com.easemob.redpacketui.ui.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.easemob.redpacketsdk.contract.WithdrawContract;
import com.easemob.redpacketsdk.presenter.IBasePresenter;
import com.easemob.redpacketsdk.presenter.impl.WithdrawPresenter;
import com.easemob.redpacketsdk.utils.RPPreferenceManager;
import com.easemob.redpacketsdk.utils.SHA256Util;
import com.easemob.redpacketui.R;
import com.easemob.redpacketui.gridpasswordview.GridPasswordView;
import com.easemob.redpacketui.ui.base.BaseDialogFragment;

/**
 * 提现时输入支付密码；提现成功后通知目标片段（WithdrawListener）并关闭
 */
public class WithdrawPwdDialog extends BaseDialogFragment implements WithdrawContract.View, View.OnClickListener {
    private GridPasswordView passwordView;

    public static WithdrawPwdDialog newInstance(String bankCardId, String amount) {
        WithdrawPwdDialog dialog = new WithdrawPwdDialog();
        Bundle args = new Bundle();
        args.putString("bank_card_id", bankCardId);
        args.putString("amount", amount);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.rp_withdraw_pwd_dialog;
    }

    @Override
    public IBasePresenter createPresenter() {
        return new WithdrawPresenter();
    }

    @Override
    protected View getTargetView() {
        return getView().findViewById(R.id.target_layout);
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        // Read once into finals so the input callback below can capture them.
        final String amount = getArguments().getString("amount");
        final String bankCardId = getArguments().getString("bank_card_id");
        ((TextView) view.findViewById(R.id.tv_pay_money_amount)).setText(String.format(getString(R.string.detail_money_sign), amount));
        view.findViewById(R.id.ib_pay_closed).setOnClickListener(this);
        passwordView = (GridPasswordView) view.findViewById(R.id.et_pay_pwd);
        // Digits are masked while typing.
        passwordView.setPasswordVisibility(false);
        passwordView.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onTextChanged(String psw) {
            }

            @Override
            public void onInputFinish(String password) {
                // The stored preference, checked on every submission, decides whether a SHA-256
                // digest or the raw password is sent.
                String payPwd = RPPreferenceManager.getInstance().getSHA256() ? SHA256Util.SHA256(password) : password;
                ((WithdrawContract.Presenter) presenter).withdrawToAccount(amount, bankCardId, payPwd);
                hideKeyboard(passwordView);
                showLoading();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The close button is the only view registered with this listener.
        dismiss();
    }

    @Override
    public void dismissAndRefresh() {
        hideLoading();
        // The target fragment is expected to implement WithdrawListener, since the next line casts
        // to it directly.
        dismiss();
        ((WithdrawListener) getTargetFragment()).onWithdrawSuccess();
    }

    @Override
    public void onWithdrawError(String code, String message) {
        hideLoading();
        // Cleared so that a full re-entry fires onInputFinish again.
        passwordView.clearPassword();
        showToast(message);
    }

    /**
     * Implemented by the fragment that is set as this dialog's target.
     */
    public interface WithdrawListener {
        void onWithdrawSuccess();
    }
}
