/*
 * Lists the bound cards and removes one by bankCardId; the view gets the list or the removal
 * result, each with its own error method.
 */
package com.easemob.redpacketsdk.contract;

import com.easemob.redpacketsdk.bean.BankInfo;
import com.easemob.redpacketsdk.presenter.IBasePresenter;

import java.util.ArrayList;

public interface CardListContract {
    interface Presenter<V> extends IBasePresenter<V> {
        void getCardList();

        void removeCard(String bankCardId);
    }

    interface View {
        void showCardList(ArrayList<BankInfo> bankInfos);

        void showCardListError(String code, String message);

        void removeCardSuccess();

        void removeCardError(String code, String message);
    }
}
