/*
 * Pairs an ad packet presenter, which loads detail, receives the packet and sends statistics
 * events, with a view. The view shows the detail or the received greeting, amount and landing
 * page, and each step has its own error method.
 */
package com.easemob.redpacketsdk.contract;

import com.easemob.redpacketsdk.bean.RedPacketInfo;
import com.easemob.redpacketsdk.presenter.IBasePresenter;

public interface ADPacketContract {
    interface Presenter<V> extends IBasePresenter<V> {
        void getADPacketDetail(String redPacketId);

        void receiveADPacket(RedPacketInfo redPacketInfo);

        void sendADStatistics(String name, String redPacketId);
    }

    interface View {
        void showADPacketDetail(RedPacketInfo redPacketInfo);

        void onDetailError(String code, String message);

        void onReceivePacketSuccess(String greetings, String amount, String landingPage);

        void onReceiveError(String code, String message);
    }
}
