/*
 * Connects the bank-card list screen with BankCardListModel: the constructor makes the model and
 * registers itself as its listener, getCardList and removeCard forward to the model, and each
 * model callback is handed straight to the attached view. detach also releases the model, so it
 * must run when the screen goes away.
 */
package com.easemob.redpacketsdk.presenter.impl;

import com.easemob.redpacketsdk.bean.BankInfo;
import com.easemob.redpacketsdk.contract.CardListContract;
import com.easemob.redpacketsdk.model.impl.BankCardListModel;
import com.easemob.redpacketsdk.presenter.BasePresenter;

import java.util.ArrayList;

public class CardListPresenter extends BasePresenter<CardListContract.View> implements
        CardListContract.Presenter<CardListContract.View>, BankCardListModel.BankCardListView {
    private BankCardListModel mCardListModel;

    public CardListPresenter() {
        mCardListModel = new BankCardListModel();
        mCardListModel.setListener(this);
    }

    @Override
    public void getCardList() {
        mCardListModel.loadCards();
    }

    @Override
    public void removeCard(String bankCardId) {
        mCardListModel.removeCard(bankCardId);
    }

    @Override
    public void onCardListSuccess(ArrayList<BankInfo> result) {
        mView.showCardList(result);
    }

    @Override
    public void onCardListError(String code, String message) {
        mView.showCardListError(code, message);
    }

    @Override
    public void onRemoveCardSuccess(String result) {
        // The result string is dropped; the view only learns that removal succeeded.
        mView.removeCardSuccess();
    }

    @Override
    public void onRemoveCardError(String code, String message) {
        mView.removeCardError(code, message);
    }

    @Override
    public void detach(boolean isClearView) {
        super.detach(isClearView);
        mCardListModel.release();
    }
}
