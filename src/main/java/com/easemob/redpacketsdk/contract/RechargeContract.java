/*
 * Top-up before paying: getRechargeInfo fetches PayInfo for an amount, and the view then shows a
 * pay tip, an add-card dialog or a recharge dialog, or an error.
 */
package com.easemob.redpacketsdk.contract;

import com.easemob.redpacketsdk.bean.PayInfo;
import com.easemob.redpacketsdk.bean.RedPacketInfo;
import com.easemob.redpacketsdk.presenter.IBasePresenter;

public interface RechargeContract {
    interface Presenter<V> extends IBasePresenter<V> {
        void getRechargeInfo(String amount);
    }

    interface View {
        void showPayTipDialog(int type, PayInfo payInfo);

        void showAddCardDialog(RedPacketInfo redPacketInfo, PayInfo payInfo);

        void showRechargeDialog(RedPacketInfo redPacketInfo, PayInfo payInfo);

        void onRechargeCardError(String code, String message);
    }
}
