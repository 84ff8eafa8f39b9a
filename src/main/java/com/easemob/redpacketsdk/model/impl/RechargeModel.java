/*
 * Fetches the wallet with one GET and hands the parsed PayInfo to the listener's
 * onRechargeSuccess, or the code and message to onRechargeError. The reply is dropped once the
 * view is detached.
 */
package com.easemob.redpacketsdk.model.impl;

import com.easemob.redpacketsdk.RPValueCallback;
import com.easemob.redpacketsdk.bean.PayInfo;
import com.easemob.redpacketsdk.model.BaseModel;
import com.easemob.redpacketsdk.network.WalletRequest;
import com.easemob.redpacketsdk.utils.RequestBuilder;

/** Model of RechargePresenter: the wallet (cards and quotas) for a recharge. */
public class RechargeModel extends BaseModel<RechargeModel.RechargeListener> {

    public void getWallet() {
        WalletRequest request = new WalletRequest();
        request.setCallback(new RPValueCallback<PayInfo>() {
            @Override
            public void onSuccess(PayInfo payInfo) {
                if (!isViewDetached()) view.onRechargeSuccess(payInfo);
            }

            @Override
            public void onError(String code, String message) {
                if (!isViewDetached()) view.onRechargeError(code, message);
            }
        });
        // SendPacketModel.getWallet sends the same request but reports to different listener
        // methods.
        request.sendGet(RequestBuilder.getInstance().buildUrl("/api/hongbao/payment/wallet"));
    }

    public interface RechargeListener {
        void onRechargeSuccess(PayInfo payInfo);

        void onRechargeError(String code, String message);
    }
}
