/*
 * Binds a bank card in two steps through PhoneCaptchaModel and forwards each result to the
 * attached View. bindBankCard sends the card and on success starts the SMS countdown.
 * bindCardVerify confirms it and on success moves to setting the pay password with the returned
 * bank reference. updateSetting stores the SHA256 flag before asking the model to update settings.
 * detach also releases the model.
 */
package com.easemob.redpacketsdk.presenter.impl;

import com.easemob.redpacketsdk.model.impl.PhoneCaptchaModel;
import com.easemob.redpacketsdk.bean.BankInfo;
import com.easemob.redpacketsdk.contract.PhoneCaptchaContract;
import com.easemob.redpacketsdk.presenter.BasePresenter;
import com.easemob.redpacketsdk.utils.RPPreferenceManager;

public class PhoneCaptchaPresenter extends BasePresenter<PhoneCaptchaContract.View> implements PhoneCaptchaModel.PhoneCaptchaListener,PhoneCaptchaContract.Presenter<PhoneCaptchaContract.View>{
    private PhoneCaptchaModel mPhoneCaptchaModel;
    public PhoneCaptchaPresenter(){
        mPhoneCaptchaModel = new PhoneCaptchaModel();
        mPhoneCaptchaModel.setListener(this);
    }

    @Override
    public void updateSetting() {
        // The flag is stored before the model call, so the preference is already set when
        // updateSettings runs.
        RPPreferenceManager.getInstance().setSHA256(true);
        mPhoneCaptchaModel.updateSettings();
    }

    @Override
    public void detach(boolean isClearView) {
        super.detach(isClearView);
        mPhoneCaptchaModel.release();
    }

    @Override
    public void bindBankCard(BankInfo bankInfo) {
        mPhoneCaptchaModel.bindCard(bankInfo);
    }

    @Override
    public void bindCardVerify(BankInfo bankInfo) {
        mPhoneCaptchaModel.verifyBindCard(bankInfo);
    }

    @Override
    public void onBindCardSuccess(String response) {
        // A successful bind step starts the code countdown, passing on the raw response.
        mView.startCountdown(response);
    }

    @Override
    public void onBindCardError(String code, String errorMessage) {
        mView.onBindCardError(code,errorMessage);
    }

    @Override
    public void onCardVerifySuccess(String bankReference) {
        // The bank reference from verification is what the pay password step receives.
        mView.toSetPayPwd(bankReference);
    }

    @Override
    public void onCardVerifyError(String code, String errorMessage) {
        mView.onCardVerifyError(code,errorMessage);
    }
}
