/*
 * Dialog fragment for SMS verification after a device change. It shows the phone text and starts a
 * resend countdown when opened. Once the grid is full, it sends the typed code and the current
 * bill reference to the device-verify presenter. A resend asks the presenter for a new code, and
 * on success billRef is replaced with the returned one, so later checks use the newest reference.
 * On success the dialog hides the keyboard, notifies a SmsCodeListener target if there is one, and
 * dismisses; on error it clears the input or re-enables resend and toasts the message.
 */
package com.easemob.redpacketui.ui.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.easemob.redpacketsdk.contract.DeviceVerifyContract;
import com.easemob.redpacketsdk.presenter.IBasePresenter;
import com.easemob.redpacketsdk.presenter.impl.DeviceVerifyPresenter;
import com.easemob.redpacketui.R;
import com.easemob.redpacketui.gridpasswordview.GridPasswordView;
import com.easemob.redpacketui.ui.base.BaseDialogFragment;
import com.easemob.redpacketui.utils.CountDownHelper;

/**
 * 更换设备后的短信验证：输入发到手机尾号的验证码，验证通过后通知目标片段重新发送。
 */
public class SmsCodeDialog extends BaseDialogFragment implements DeviceVerifyContract.View, View.OnClickListener {
    /**
     * Sent with each verification; it starts from the arguments and is replaced after every
     * successful resend.
     */
    private String billRef;
    private GridPasswordView codeView;
    private Button resendButton;
    private CountDownHelper countDown;

    /**
     * Both values go into the arguments bundle so they survive fragment re-creation; initViews
     * reads them back from there.
     */
    public static SmsCodeDialog newInstance(String billRef, String phone) {
        SmsCodeDialog dialog = new SmsCodeDialog();
        Bundle args = new Bundle();
        args.putString("bill_ref", billRef);
        args.putString("phone", phone);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.rp_sms_code_dialog;
    }

    @Override
    public IBasePresenter createPresenter() {
        return new DeviceVerifyPresenter();
    }

    @Override
    protected View getTargetView() {
        return getView().findViewById(R.id.target_layout);
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        billRef = getArguments().getString("bill_ref");
        ((TextView) view.findViewById(R.id.tv_sms_phone)).setText(
                String.format(getString(R.string.sms_phone_msg), getArguments().getString("phone")));
        codeView = (GridPasswordView) view.findViewById(R.id.et_sms_code);
        // Digits are shown in clear here, unlike the masked payment password dialog.
        codeView.setPasswordVisibility(true);
        codeView.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onTextChanged(String psw) {
            }

            @Override
            public void onInputFinish(String code) {
                ((DeviceVerifyContract.Presenter) presenter).verifySmsCode(code, billRef);
                // Loading is shown right after the request is issued; both verify callbacks hide
                // it again.
                showLoading();
            }
        });
        resendButton = (Button) view.findViewById(R.id.btn_sms_resend);
        resendButton.setOnClickListener(this);
        view.findViewById(R.id.ib_sms_closed).setOnClickListener(this);
        // The helper owns the button's text and clickability, and uses the resend string as the
        // format for the remaining seconds.
        countDown = new CountDownHelper(context, resendButton, getString(R.string.btn_str_resend));
        // Counting starts as soon as the dialog opens, so resend stays unclickable for the first
        // 60 seconds.
        startCountDown();
    }

    private void startCountDown() {
        countDown.start();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_sms_resend) {
            ((DeviceVerifyContract.Presenter) presenter).applySmsCode();
            // Blocks repeated resend taps until the presenter answers: onApplySmsError re-enables
            // the button, and onApplySmsSuccess restarts the countdown, which keeps it disabled.
            resendButton.setClickable(false);
        } else {
            // Only the resend and close buttons use this listener, so this branch is the close
            // button.
            dismiss();
        }
    }

    @Override
    public void onApplySmsSuccess(String billRef) {
        this.billRef = billRef;
        showToast(getString(R.string.str_send_sms_code));
        startCountDown();
    }

    @Override
    public void onApplySmsError(String code, String message) {
        resendButton.setClickable(true);
        showToast(message);
    }

    @Override
    public void onVerifySmsSuccess() {
        hideLoading();
        hideKeyboard(codeView);
        // A target fragment is optional; without a SmsCodeListener target the dialog just closes.
        if (getTargetFragment() instanceof SmsCodeListener) {
            ((SmsCodeListener) getTargetFragment()).onSmsCodeConfirmed();
        }
        // Uses the state-loss-tolerant dismissal because this callback can arrive after the host
        // has saved its state.
        dismissAllowingStateLoss();
    }

    @Override
    public void onVerifySmsError(String code, String message) {
        hideLoading();
        // Clearing lets the user retype; filling the grid again triggers a new verification.
        codeView.clearPassword();
        showToast(message);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the pending tick so the helper stops touching the button after the view is gone.
        countDown.stop();
    }

    public interface SmsCodeListener {
        /** 短信验证已通过，重新发送 */
        void onSmsCodeConfirmed();
    }
}
