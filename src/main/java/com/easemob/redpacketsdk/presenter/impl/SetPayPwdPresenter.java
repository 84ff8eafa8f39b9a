/*
 * Lets the view set a payment password and update settings through a SetPayPwdModel, which reports
 * back to this presenter as its listener. A successful password change moves the view on with
 * toChangActivity, errors are forwarded unchanged, and the model is released on detach.
 */
package com.easemob.redpacketsdk.presenter.impl;

import com.easemob.redpacketsdk.model.impl.SetPayPwdModel;
import com.easemob.redpacketsdk.bean.BankInfo;
import com.easemob.redpacketsdk.contract.SetPayPwdContract;
import com.easemob.redpacketsdk.presenter.BasePresenter;
import com.easemob.redpacketsdk.utils.RPPreferenceManager;

/**
 *设置支付密码
 *
 */

public class SetPayPwdPresenter extends BasePresenter<SetPayPwdContract.View> implements SetPayPwdContract.Presenter<SetPayPwdContract.View>, SetPayPwdModel.PayPwdListener {

    private SetPayPwdModel mSetPayPwdModel;

    public SetPayPwdPresenter(){
        mSetPayPwdModel = new SetPayPwdModel();
        mSetPayPwdModel.setListener(this);
    }

    @Override
    public void setPayPwd(BankInfo bankInfo) {
        mSetPayPwdModel.resetPayPwd(bankInfo);
    }

    /**
     * Stores the SHA256 preference as true before the model request, so it stays set even if the
     * update later fails.
     */
    @Override
    public void updateSetting() {
        RPPreferenceManager.getInstance().setSHA256(true);
        mSetPayPwdModel.updateSettings();
    }

    @Override
    public void onPayPwdSuccess(String msg) {
        mView.toChangActivity();
    }

    @Override
    public void onPayPwdError(String errorCode, String errorMsg) {
        mView.onPayPwdError(errorCode, errorMsg);
    }

    @Override
    public void detach(boolean retainInstance){
        super.detach(retainInstance);
        mSetPayPwdModel.release();
    }
}
