/*
 * Requests Alipay or WeChat Pay order data for payment without a password through NoPwdPayModel
 * and forwards results to the attached View. For Alipay, the "order" and "billRef" entries of the
 * model's map are handed to the View. For WeChat, the whole map goes on with its "billRef". detach
 * also releases the model.
 */
package com.easemob.redpacketsdk.presenter.impl;

import com.easemob.redpacketsdk.model.impl.NoPwdPayModel;
import com.easemob.redpacketsdk.contract.NoPwdPayContract;
import com.easemob.redpacketsdk.presenter.BasePresenter;

import java.util.Map;

public class NoPwdPayPresenter extends BasePresenter<NoPwdPayContract.View> implements NoPwdPayModel.NoPwdPayListener,NoPwdPayContract.Presenter<NoPwdPayContract.View> {
    private NoPwdPayModel mNoPwdPayModel;

    public NoPwdPayPresenter(){
        mNoPwdPayModel = new NoPwdPayModel();
        mNoPwdPayModel.setListener(this);
    }

    @Override
    public void getAliPayOrderInfo(String paymentInfo) {
        mNoPwdPayModel.createAliPayOrder(paymentInfo);
    }

    @Override
    public void getWxPayOrderInfo(String paymentInfo) {
        mNoPwdPayModel.createWxPayOrder(paymentInfo);
    }

    @Override
    public void onAliPayOrderSuccess(Map<String, String> response) {
        // A missing key gives null here, and the View gets that null.
        String payInfo = response.get("order");
        String billReference = response.get("billRef");

        mView.onAliPayOrderSuccess(payInfo,billReference);
    }

    @Override
    public void onAliPayOrderError(String code, String errorMessage) {
        mView.onAliPayOrderError(code, errorMessage);
    }

    @Override
    public void onWxPayOrderSuccess(Map<String, String> response) {
        String billReference = response.get("billRef");
        // The whole map is passed on because the WeChat payment step needs more than one order
        // field; billRef is also pulled out for the View.
        mView.onWxPayOrderSuccess(response,billReference);
    }

    @Override
    public void onWxPayOrderError(String code, String errorMessage) {
        mView.onWxPayOrderError(code, errorMessage);
    }

    @Override
    public void detach(boolean isClearView) {
        super.detach(isClearView);
        // Releases the model after clearing the view, whatever isClearView is.
        mNoPwdPayModel.release();
    }
}
