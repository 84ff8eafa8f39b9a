/*
 * Tests transfers made from the chat. transfer() taps the chat's transfer button, opens the
 * transfer screen and types an amount, and each test goes on from there. The first test pays with
 * the password, checks the chat message, delivers it to the peer, and compares the receipt screen
 * with the message's own time attribute and the peer's change balance. The second checks that an
 * amount over the limit disables the send button and shows the limit in a popup.
 */
package com.easemob.redpacketui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import com.easemob.redpacketui.ui.activity.RPTransferActivity;
import com.easemob.redpacketui.ui.activity.RPTransferDetailActivity;
import com.hyphenate.chat.EMMessage;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import dranora.cn.taiji.hx.ui.ChatActivity;
import stubserver.RpStore;

/** A transfer in the chat: the transfer screen, its receipt and the peer's change. */
public class TransferTest extends MoneySteps {

    /**
     * Returns with the amount typed but not sent, so a caller can either press the send button or
     * check its state.
     */
    static FragmentActivity transfer(ChatActivity chat, String amount) throws Exception {
        tap(chat.findViewById(dranora.cn.taiji.R.id.btn_transfer));
        FragmentActivity t = started(chat, RPTransferActivity.class);
        type(root(t), R.id.et_transfer_money, amount);
        return t;
    }

    @Test
    public void transferShowsInChatAndInPeersChange() throws Exception {
        ChatActivity chat = chat("13800000001", "1004");
        // 1004 receives the transfer; its balance is read first so that the receipt's change
        // screen can be checked against before + 3.
        double before = RpStore.balance("1004");
        FragmentActivity t = transfer(chat, "3.00");
        tap(t.findViewById(R.id.btn_transfer_money));
        type(dialog(t, "pwdPayDialog").getView(), R.id.et_pay_pwd, "123456");
        back(chat, t);
        EMMessage sent = last(chat);
        assertEquals("[转账]3.00元", sent.getBody().getMessage());
        ChatActivity peer = deliver(sent, "13900000001");
        tapLast(peer);
        Activity receipt = started(peer, RPTransferDetailActivity.class);
        assertEquals("3.00", text(root(receipt), R.id.tv_transfer_detail_money));
        // The receipt's time must equal the money_transfer_time attribute carried by the sent
        // message.
        assertEquals(sent.getStringAttribute("money_transfer_time", null), text(root(receipt), R.id.tv_transfer_detail_time));
        // Two decimals, e.g. a balance of 10 before the transfer gives "￥13.00".
        assertEquals(String.format("￥%.2f", before + 3), text(root(change(receipt)), R.id.tv_change_balance));
    }

    @Test
    public void transferAboveTheLimitIsStopped() throws Exception {
        FragmentActivity t = transfer(chat("13800000001", "1004"), "6000");
        // 6000 is over the 5000.00 limit for one transfer, so the button stays disabled and the
        // limit text appears in the latest popup window.
        assertFalse(t.findViewById(R.id.btn_transfer_money).isEnabled());
        assertEquals("单笔转账不可超过5000.00元", text(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView(), R.id.tv_transfer_msg));
    }
}
