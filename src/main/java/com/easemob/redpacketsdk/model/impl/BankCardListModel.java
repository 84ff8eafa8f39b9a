/*
 * Lists the user's bank cards and removes a card by ID, reporting each result to a
 * BankCardListView. Each call builds a new helper and callback, and results are dropped while
 * isViewDetached() is true. Removing a card does not reload the list. A caller that wants the list
 * to reflect the removal must call loadCards after onRemoveCardSuccess.
 */
package com.easemob.redpacketsdk.model.impl;

import com.easemob.redpacketsdk.RPValueCallback;
import com.easemob.redpacketsdk.model.BaseModel;
import com.easemob.redpacketsdk.network.CardListHelper;
import com.easemob.redpacketsdk.network.RemoveCardHelper;
import com.easemob.redpacketsdk.bean.BankInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BankCardListModel extends BaseModel<BankCardListModel.BankCardListView> {

    /**
     * bankCardId is the only parameter, sent as CardId; the server's reply string goes to
     * onRemoveCardSuccess unparsed.
     */
    public void removeCard(String bankCardId) {
        RemoveCardHelper helper = new RemoveCardHelper();
        helper.setCallback(new RemoveCardCallback());
        Map<String, String> params = new HashMap<>();
        params.put("CardId", bankCardId);
        helper.sendPostParams("https://api.service.example/api/hongbao/payment/remove-card", params);
    }

    /**
     * A fixed GET with no parameters; the parsed list arrives as an ArrayList of BankInfo through
     * onCardListSuccess.
     */
    public void loadCards() {
        CardListHelper helper = new CardListHelper();
        helper.setCallback(new CardListCallback());
        helper.sendGet("https://api.service.example/api/hongbao/payment/cards");
    }

    public interface BankCardListView {
        void onRemoveCardSuccess(String result);

        void onRemoveCardError(String code, String message);

        void onCardListSuccess(ArrayList<BankInfo> result);

        void onCardListError(String code, String message);
    }

    private class RemoveCardCallback implements RPValueCallback<String> {

        @Override
        public void onError(String code, String message) {
            if (!isViewDetached()) {
                view.onRemoveCardError(code, message);
            }
        }

        void handleRemoveCard(String data) {
            if (!isViewDetached()) {
                view.onRemoveCardSuccess(data);
            }
        }

        @Override
        public void onSuccess(String data) {
            handleRemoveCard(data);
        }
    }

    private class CardListCallback implements RPValueCallback<ArrayList<BankInfo>> {

        @Override
        public void onError(String code, String message) {
            if (!isViewDetached()) {
                view.onCardListError(code, message);
            }
        }

        /**
         * The list is passed as is; an empty list still counts as success and goes to
         * onCardListSuccess.
         */
        void handleCardList(ArrayList<BankInfo> data) {
            if (!isViewDetached()) {
                view.onCardListSuccess(data);
            }
        }

        @Override
        public void onSuccess(ArrayList<BankInfo> data) {
            handleCardList(data);
        }
    }

}
