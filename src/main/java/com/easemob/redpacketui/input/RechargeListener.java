/*
 * Callback contract for reporting a payment result, a required payment, a received red packet and
 * a close.
 */
package com.easemob.redpacketui.input;

import com.easemob.redpacketsdk.bean.PayInfo;
import com.easemob.redpacketsdk.bean.RedPacketInfo;

public interface RechargeListener {

    void onPayResult(int payResult, PayInfo payInfo);

    void onPayRequired(RedPacketInfo redPacketInfo, PayInfo payInfo);


    void onRedPacketReceived(RedPacketInfo redPacketInfo);

    void onClose();

}
