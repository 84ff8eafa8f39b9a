/*
 * Verifies the SMS code for a card being bound. initViews shows the masked phone number and starts
 * the resend countdown with the billRef already in bankInfo. Resend calls bindBankCard again; the
 * presenter answers with startCountdown, which stores the new billRef, or with onBindCardError.
 * Next sends the entered code through bindCardVerify, and toSetPayPwd then either finishes the
 * host activity or pushes SetPayPwdFragment. The host must be an RPBankCardActivity with a
 * bc_fragment_container.
 */
package com.easemob.redpacketui.ui.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.easemob.redpacketsdk.bean.BankInfo;
import com.easemob.redpacketsdk.contract.PhoneCaptchaContract;
import com.easemob.redpacketsdk.presenter.IBasePresenter;
import com.easemob.redpacketsdk.presenter.impl.PhoneCaptchaPresenter;
import com.easemob.redpacketui.R;
import com.easemob.redpacketui.ui.activity.RPBankCardActivity;
import com.easemob.redpacketui.ui.base.BaseFragment;
import com.easemob.redpacketui.utils.ClickUtils;
import com.easemob.redpacketui.utils.CountDownHelper;
import com.easemob.redpacketui.utils.PhoneUtils;

/**
 * 绑卡第二步：输入银行发到预留手机的验证码。验证通过后，添加银行卡（bind_from_tag 5）直接返回，其余进入设置支付密码。
 */
public class PhoneCaptchaFragment extends BaseFragment implements PhoneCaptchaContract.View, View.OnClickListener {
    private BankInfo bankInfo;
    /**
     * Decides what happens after verification: value 5 finishes with RESULT_OK, and any other
     * value continues to setting a payment password.
     */
    private int bindFrom;
    private EditText captchaEdit;
    private Button resendButton;
    private CountDownHelper countDown;

    public static PhoneCaptchaFragment newInstance(BankInfo bankInfo, int bindFrom) {
        PhoneCaptchaFragment fragment = new PhoneCaptchaFragment();
        Bundle args = new Bundle();
        args.putParcelable("bank_info", bankInfo);
        args.putInt("bind_from_tag", bindFrom);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.rp_fragment_phone_captcha;
    }

    @Override
    public IBasePresenter createPresenter() {
        return new PhoneCaptchaPresenter();
    }

    @Override
    protected View getTargetView() {
        return getView().findViewById(R.id.target_layout);
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        bankInfo = getArguments().getParcelable("bank_info");
        bindFrom = getArguments().getInt("bind_from_tag");
        ((TextView) view.findViewById(R.id.tv_captcha_phone)).setText(
                String.format(getString(R.string.input_sms_code), PhoneUtils.maskPhoneNumber(bankInfo.phoneNo)));
        captchaEdit = (EditText) view.findViewById(R.id.et_captcha);
        resendButton = (Button) view.findViewById(R.id.btn_captcha_resend);
        resendButton.setOnClickListener(this);
        view.findViewById(R.id.btn_captcha_next).setOnClickListener(this);
        countDown = new CountDownHelper(context, resendButton, getString(R.string.btn_str_resend));
        // Uses the same path as a successful resend, so the first countdown and later ones behave
        // alike.
        startCountdown(bankInfo.billRef);
    }

    @Override
    public void onClick(View v) {
        if (ClickUtils.isFastClick()) {
            return;
        }
        if (v.getId() == R.id.btn_captcha_resend) {
            ((PhoneCaptchaContract.Presenter) presenter).bindBankCard(bankInfo);
            // Blocks repeat resend taps until the request answers; onBindCardError makes the
            // button clickable again.
            resendButton.setClickable(false);
        } else if (captchaEdit.getText().length() > 0) {
            // The code is stored on bankInfo, which is the object sent for verification.
            bankInfo.smsCode = captchaEdit.getText().toString();
            ((PhoneCaptchaContract.Presenter) presenter).bindCardVerify(bankInfo);
            hideSoftKeyboard();
            showLoading();
        }
    }

    @Override
    public void startCountdown(String billRef) {
        // The latest send's billRef replaces the earlier one, so verification is tied to the last
        // code sent.
        bankInfo.billRef = billRef;
        countDown.start();
    }

    @Override
    public void onBindCardError(String code, String message) {
        resendButton.setClickable(true);
        showToast(message);
    }

    @Override
    public void toSetPayPwd(String captcha) {
        hideLoading();
        // For bind_from_tag 5 the card is already bound at this point, so the activity returns
        // RESULT_OK and no password step follows.
        if (bindFrom == 5) {
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
            return;
        }
        // The captcha from the presenter overwrites smsCode before bankInfo is passed to the
        // password step.
        bankInfo.smsCode = captcha;
        ((RPBankCardActivity) getActivity()).setTitleText(getString(R.string.set_pay_pwd));
        // This fragment is hidden rather than replaced and the step is added to the back stack, so
        // Back returns here with the view intact.
        getFragmentManager().beginTransaction().hide(this).addToBackStack(null)
                .add(R.id.bc_fragment_container, SetPayPwdFragment.newInstance(bankInfo), "set_pay_pwd").commit();
    }

    @Override
    public void onCardVerifyError(String code, String message) {
        hideLoading();
        showToast(message);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // countDown is created in initViews and stopped together with the view it updates.
        countDown.stop();
    }
}
