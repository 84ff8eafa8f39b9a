/*
 * Opens a received packet: the view shows the detail with the user's amount, or that an average or
 * random packet is used up, or an error.
 */
package com.easemob.redpacketsdk.contract;

import com.easemob.redpacketsdk.bean.RedPacketInfo;
import com.easemob.redpacketsdk.presenter.IBasePresenter;

public interface UnfoldPacketContract {
    interface Presenter<V> extends IBasePresenter<V> {
        void unfoldRedPacket(RedPacketInfo redPacketInfo);
    }

    interface View {
        void showRedPacketDetail(String redPacketId, String myAmount);

        void showAveragePacketOut();

        void showRandomPacketOut();

        void onUnfoldPacketError(String code, String message);
    }
}
