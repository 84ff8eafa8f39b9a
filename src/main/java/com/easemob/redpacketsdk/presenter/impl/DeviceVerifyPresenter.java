/*
 * Sends a device change SMS request and verifies its code through DeviceVerifyModel, and forwards
 * each model result to the attached View. The presenter registers itself as the model's listener
 * in its constructor. detach also releases the model.
 */
package com.easemob.redpacketsdk.presenter.impl;

import com.easemob.redpacketsdk.model.impl.DeviceVerifyModel;
import com.easemob.redpacketsdk.contract.DeviceVerifyContract;
import com.easemob.redpacketsdk.presenter.BasePresenter;

public class DeviceVerifyPresenter extends BasePresenter<DeviceVerifyContract.View> implements DeviceVerifyModel.DeviceVerifyListener,DeviceVerifyContract.Presenter<DeviceVerifyContract.View> {
    private DeviceVerifyModel mDeviceVerifyModel;

    public DeviceVerifyPresenter() {
        mDeviceVerifyModel = new DeviceVerifyModel();
        mDeviceVerifyModel.setListener(this);
    }

    @Override
    public void applySmsCode() {
        mDeviceVerifyModel.requestDeviceChange();
    }

    @Override
    public void verifySmsCode(String code , String billRef) {
        mDeviceVerifyModel.verifyDeviceCode(code,billRef);
    }

    @Override
    public void detach(boolean isClearView) {
        super.detach(isClearView);
        // Releases the model after clearing the view, whatever isClearView is.
        mDeviceVerifyModel.release();
    }

    @Override
    public void onApplySmsCodeSuccess(String response) {
        // Results reach mView as soon as the model calls back, so the view must stay attached
        // while a request is open.
        mView.onApplySmsSuccess(response);
    }

    @Override
    public void onApplySmsCodeError(String code, String errorMessage) {
        mView.onApplySmsError(code, errorMessage);
    }

    @Override
    public void onVerifySmsCodeSuccess() {
        mView.onVerifySmsSuccess();
    }

    @Override
    public void onVerifySmsCodeError(String code, String errorMessage) {
        mView.onVerifySmsError(code, errorMessage);
    }
}
