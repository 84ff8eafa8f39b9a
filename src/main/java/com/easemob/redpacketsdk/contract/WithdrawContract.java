/*
 * Withdraws an amount to a card using the pay password; on success the view closes and refreshes.
 */
package com.easemob.redpacketsdk.contract;

import com.easemob.redpacketsdk.presenter.IBasePresenter;

public interface WithdrawContract {
    interface Presenter<V> extends IBasePresenter<V> {
        void withdrawToAccount(String amount, String bankCardId, String payPwd);
    }

    interface View {
        void dismissAndRefresh();

        void onWithdrawError(String code, String message);
    }
}
