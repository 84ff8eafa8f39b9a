/*
 * Drives the wallet's home screen with two GET requests, each through a fresh helper whose
 * callback reports to the attached view. getBalance hands the whole WithdrawInfo to the view and
 * then its balance; getCardInfo decides whether the user may go straight to withdrawing or must
 * first bind a card or set a password. Both callbacks skip the view when it has been detached
 * meanwhile.
 */
package com.easemob.redpacketsdk.presenter.impl;

import com.easemob.redpacketsdk.RPValueCallback;
import com.easemob.redpacketsdk.bean.WithdrawInfo;
import com.easemob.redpacketsdk.contract.ChangeContract;
import com.easemob.redpacketsdk.network.CardInfoHelper;
import com.easemob.redpacketsdk.network.ChangeBalanceHelper;
import com.easemob.redpacketsdk.presenter.BasePresenter;
import com.easemob.redpacketsdk.utils.RequestBuilder;

/** The wallet home: the balance, and whether a withdraw can go ahead. */
public class ChangePresenter extends BasePresenter<ChangeContract.View> implements ChangeContract.Presenter<ChangeContract.View> {

    @Override
    public void getBalance() {
        ChangeBalanceHelper helper = new ChangeBalanceHelper();
        helper.setCallback(new RPValueCallback<WithdrawInfo>() {
            @Override
            public void onSuccess(WithdrawInfo info) {
                if (mView != null) {
                    mView.WithdrawInfoSuccess(info);
                    mView.showBalance(info.balance);
                }
            }

            @Override
            public void onError(String code, String message) {
                if (mView != null) mView.onBalanceError(code, message);
            }
        });
        helper.sendGet(RequestBuilder.getInstance().buildUrl("/api/hongbao/payment/balance"));
    }

    @Override
    public void getCardInfo() {
        CardInfoHelper helper = new CardInfoHelper();
        helper.setCallback(new RPValueCallback<WithdrawInfo>() {
            @Override
            public void onSuccess(WithdrawInfo info) {
                if (mView == null) return;
                // Withdrawing needs both a bound card (isBindCard equal to 1) and a pay password;
                // with a card but no password the view gets 3, and without a card it gets 9,
                // whatever the password state.
                if (info.isBindCard == 1 && info.isPayPwd) {
                    mView.toWithdraw(info);
                } else {
                    mView.toBindCard(info.isBindCard == 1 ? 3 : 9);
                }
            }

            @Override
            public void onError(String code, String message) {
                if (mView != null) mView.onCardInfoError(code, message);
            }
        });
        helper.sendGet(RequestBuilder.getInstance().buildUrl("/api/hongbao/payment/card-info"));
    }
}
