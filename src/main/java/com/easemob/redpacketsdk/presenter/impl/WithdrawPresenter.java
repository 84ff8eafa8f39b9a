/*
 * Withdraws an amount through a WithdrawModel, passing bankCardId and payPwd along unchanged, and
 * relays the outcome to the view: success dismisses and refreshes it, and errors are forwarded as
 * received. The model is created and bound as listener in the constructor and released on detach.
 */
package com.easemob.redpacketsdk.presenter.impl;

import com.easemob.redpacketsdk.model.impl.WithdrawModel;
import com.easemob.redpacketsdk.contract.WithdrawContract;
import com.easemob.redpacketsdk.presenter.BasePresenter;

/**
 *提现
 *
 */

public class WithdrawPresenter extends BasePresenter<WithdrawContract.View> implements WithdrawContract.Presenter<WithdrawContract.View>, WithdrawModel.WithdrawListener {

    private WithdrawModel mWithdrawModel;

    public WithdrawPresenter(){
        mWithdrawModel = new WithdrawModel();
        mWithdrawModel.setListener(this);
    }

    @Override
    public void withdrawToAccount(String amount, String bankCardId, String payPwd) {
        mWithdrawModel.withdraw(bankCardId, payPwd, amount);
    }

    /**
     * The success message is not used.
     */
    @Override
    public void onWithdrawSuccess(String msg) {
        mView.dismissAndRefresh();
    }

    @Override
    public void onWithdrawError(String errorCode, String errorMsg) {
        mView.onWithdrawError(errorCode, errorMsg);
    }

    @Override
    public void detach(boolean retainInstance){
        super.detach(retainInstance);
        mWithdrawModel.release();
    }
}
