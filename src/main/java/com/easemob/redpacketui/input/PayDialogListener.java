/*
 * Contract a payment dialog uses to hand the host the red packet and the payment info of a newly
 * bound card.
 */
package com.easemob.redpacketui.input;

import com.easemob.redpacketsdk.bean.PayInfo;
import com.easemob.redpacketsdk.bean.RedPacketInfo;

/**
 * 付款弹窗里新绑了一张银行卡（payInfo.payType 为 1 且带着新卡），宿主接着用这张卡付款
 */
public interface PayDialogListener {

    void onBankCardAdded(RedPacketInfo redPacketInfo, PayInfo payInfo);
}
