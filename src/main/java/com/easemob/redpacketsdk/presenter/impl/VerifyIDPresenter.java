/*
 * Handles real-name verification: it uploads the front and back ID photo strings and queries
 * stored real-name info through an IdVerifyModel. The model answers through the IdVerifyListener
 * callbacks, which pass results or error codes straight to the view, and detach releases the
 * model.
 */
package com.easemob.redpacketsdk.presenter.impl;

import com.easemob.redpacketsdk.model.impl.IdVerifyModel;
import com.easemob.redpacketsdk.bean.BankInfo;
import com.easemob.redpacketsdk.contract.VerifyIDContract;
import com.easemob.redpacketsdk.presenter.BasePresenter;

/**
 *实名认证
 *
 */

public class VerifyIDPresenter extends BasePresenter<VerifyIDContract.View> implements VerifyIDContract.Presenter<VerifyIDContract.View>, IdVerifyModel.IdVerifyListener {

    private IdVerifyModel mVerifyIDModel;

    public VerifyIDPresenter(){
        mVerifyIDModel = new IdVerifyModel();
        mVerifyIDModel.setListener(this);
    }

    @Override
    public void VerifyID(String frontPhotoStr, String backPhotoStr) {
        mVerifyIDModel.uploadIdPhotos(frontPhotoStr, backPhotoStr);
    }

    @Override
    public void getIDCardInfo() {
        mVerifyIDModel.queryRealNameInfo();
    }

    /**
     * Only the realName and IDNo of the returned BankInfo reach the view.
     */
    @Override
    public void onIDCardInfoSuccess(BankInfo bankInfo) {
        mView.showIDCardInfo(bankInfo.realName, bankInfo.IDNo);
    }

    @Override
    public void onIDCardInfoError(String errorCode, String errorMsg) {
        mView.onIDCardInfoError(errorCode, errorMsg);
    }

    @Override
    public void onVerifyIDSuccess(String msg) {
        mView.onVerifyIDSuccess(msg);
    }

    @Override
    public void onVerifyIDError(String errorCode, String errorMsg) {
        mView.onVerifyIDError(errorCode, errorMsg);
    }

    @Override
    public void detach(boolean retainInstance){
        super.detach(retainInstance);
        mVerifyIDModel.release();
    }

}
