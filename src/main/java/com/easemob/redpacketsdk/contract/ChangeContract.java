/*
 * Contract for the change screen: the presenter fetches the balance and the card state. The view
 * shows the balance, opens withdrawal with a WithdrawInfo, or opens card binding with a tag, and
 * each step has its own error method.
 */
package com.easemob.redpacketsdk.contract;

import com.easemob.redpacketsdk.bean.WithdrawInfo;
import com.easemob.redpacketsdk.presenter.IBasePresenter;

public interface ChangeContract {
    interface Presenter<V> extends IBasePresenter<V> {
        void getBalance();

        void getCardInfo();
    }

    interface View {
        void WithdrawInfoSuccess(WithdrawInfo withdrawInfo);

        void showBalance(String balance);

        void onBalanceError(String code, String message);

        void toWithdraw(WithdrawInfo withdrawInfo);

        /** bind_from_tag for RPBankCardActivity: 9 no card yet, 3 card but no pay password */
        void toBindCard(int bindFromTag);

        void onCardInfoError(String code, String message);
    }
}
