/*
 * Extends PacketModel with a wallet fetch and a statistic call for the send screen. getWallet
 * reports through onPayInfoSuccess or onPayInfoError while the view is attached.
 */
package com.easemob.redpacketsdk.model.impl;

import com.easemob.redpacketsdk.RPValueCallback;
import com.easemob.redpacketsdk.bean.PayInfo;
import com.easemob.redpacketsdk.network.WalletRequest;
import com.easemob.redpacketsdk.utils.RequestBuilder;

/** Model of SendPacketPresenter: the wallet, sending, and the send screen's statistic. */
public class SendPacketModel extends PacketModel<SendPacketModel.RedPacketListener> {

    public void getWallet() {
        WalletRequest request = new WalletRequest();
        request.setCallback(new RPValueCallback<PayInfo>() {
            @Override
            public void onSuccess(PayInfo payInfo) {
                if (!isViewDetached()) view.onPayInfoSuccess(payInfo);
            }

            @Override
            public void onError(String code, String message) {
                if (!isViewDetached()) view.onPayInfoError(code, message);
            }
        });
        request.sendGet(RequestBuilder.getInstance().buildUrl("/api/hongbao/payment/wallet"));
    }

    public void reportLog() {
        // Uses a new ADPacketModel with no listener set and a null packet ID, logging the fixed
        // event name "rp.hb.send.open".
        new ADPacketModel().log("rp.hb.send.open", null);
    }

    public interface RedPacketListener extends PacketModel.PacketListener {
        void onPayInfoSuccess(PayInfo payInfo);

        void onPayInfoError(String code, String message);
    }
}
