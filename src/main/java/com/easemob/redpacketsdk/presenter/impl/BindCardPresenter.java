/*
 * Connects the bind card screen to BankCardModel: card BIN lookups, real name lookup, binding and
 * a payment request are passed to the model. The presenter registers itself as the model's
 * listener when it is built. Replies are passed on to mView, sometimes reduced to a few fields.
 * applyPay keeps the BankInfo so that the bill reference from the reply can be stored in it.
 */
package com.easemob.redpacketsdk.presenter.impl;

import com.easemob.redpacketsdk.bean.BankInfo;
import com.easemob.redpacketsdk.contract.BindCardContract;
import com.easemob.redpacketsdk.model.impl.BankCardModel;
import com.easemob.redpacketsdk.presenter.BasePresenter;

public class BindCardPresenter extends BasePresenter<BindCardContract.View> implements
        BindCardContract.Presenter<BindCardContract.View>, BankCardModel.BankCardView {
    private BankCardModel mBankCardModel;
    private BankInfo mBankInfo;

    public BindCardPresenter() {
        mBankCardModel = new BankCardModel();
        mBankCardModel.setListener(this);
    }

    @Override
    public void getCardBin(String cardNo) {
        mBankCardModel.queryCardBin(cardNo);
    }

    @Override
    public void getRealNameInfo() {
        mBankCardModel.fetchRealNameInfo();
    }

    @Override
    public void bindBankCard(BankInfo bankInfo) {
        mBankCardModel.bindBankCard(bankInfo);
    }

    @Override
    public void applyPay(BankInfo bankInfo, String amount) {
        // Kept so onApplySuccess can write the bill reference into it; a new applyPay call
        // replaces it, so a later reply fills the newest BankInfo.
        mBankInfo = bankInfo;
        mBankCardModel.rechargeCard(bankInfo, amount);
    }

    @Override
    public void onBindCardSuccess(String billRef) {
        mView.toPhoneCaptcha(billRef);
    }

    @Override
    public void onBindCardError(String code, String message) {
        mView.onBindCardError(code, message);
    }

    @Override
    public void onApplySuccess(String billRef) {
        // Changes the caller's own BankInfo object, then hands that same object to the view.
        mBankInfo.billRef = billRef;
        mView.onApplyPaySuccess(mBankInfo);
    }

    @Override
    public void onApplyError(String code, String message) {
        mView.onApplyPayError(code, message);
    }

    @Override
    public void onCardBinSuccess(BankInfo entity) {
        // Only the bank name and card number length are passed to the view; the other fields of
        // entity are dropped.
        mView.showBankName(entity.bankName, entity.cardNoLength);
    }

    @Override
    public void onCardBinError(String code, String message) {
        mView.onCardBinError(code, message);
    }

    @Override
    public void onRealNameInfoSuccess(BankInfo bankInfo) {
        mView.showRealName(bankInfo.realName, bankInfo.IDNo);
    }

    @Override
    public void onRealNameInfoError(String code, String message) {
        mView.onRealNameInfoError(code, message);
    }

    @Override
    public void detach(boolean isClearView) {
        super.detach(isClearView);
        // Releases the model after the base detach, as ADPacketPresenter does.
        mBankCardModel.release();
    }
}
