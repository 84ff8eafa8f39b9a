/*
 * Tests the receiving side of a gift: one user pays a gift in the chat, it is delivered to the
 * peer's chat, and the peer opens it through the open dialog to reach the detail screen. openGift
 * goes from the last message to the OpenPacketDialog, its open button and the RPDetailActivity it
 * starts. detail polls one text view of that screen, because its fields are filled only after the
 * server answers. Balances are read from RpStore before and after opening, so the tests check that
 * the money moved by exactly the gift, and only once.
 */
package com.easemob.redpacketui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v4.app.DialogFragment;

import com.easemob.redpacketui.ui.activity.RPDetailActivity;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

import org.junit.Test;

import dranora.cn.taiji.hx.ui.ChatActivity;
import stubserver.RpStore;

/** Opening a gift from the chat: the open dialog, the server's answer, the gift's detail. */
public class OpenGiftTest extends MoneySteps {

    /** taps the last message's open button and returns the detail screen it leads to */
    static Activity openGift(ChatActivity chat) throws Exception {
        tapLast(chat);
        DialogFragment d = dialog(chat, "OpenPacketDialog");
        tap(d.getView().findViewById(R.id.btn_open_money));
        return started(chat, RPDetailActivity.class);
    }

    static String detail(Activity d, int id) throws Exception {
        // Checking for the view first keeps text() from failing before the layout is in place; an
        // empty text means the answer is not bound yet, so waitFor keeps running the looper.
        waitFor(() -> d.findViewById(id) != null && text(root(d), id).length() > 0);
        return text(root(d), id);
    }

    @Test
    public void receivedGiftOpensToItsAmountOnce() throws Exception {
        ChatActivity chat = chat("13800000001", "1004");
        EMMessage sent = giftPaid(chat, "2.00", "开门红");
        tapLast(chat);
        // The sender tapping its own unopened gift gets a waiting status, checked before the gift
        // is delivered to the peer.
        assertEquals("红包金额2.00元，等待对方领取", detail(started(chat, RPDetailActivity.class), R.id.tv_money_status));
        ChatActivity peer = deliver(sent, "13900000001");
        // Read after the send and before the open, so the rise of 2 below counts only the open.
        double before = RpStore.balance("1004");
        Activity d = openGift(peer);
        assertEquals("开门红", detail(d, R.id.tv_greeting));
        assertEquals("￥2.00", detail(d, R.id.tv_money_amount));
        assertEquals(before + 2, RpStore.balance("1004"), 0.001);
        // A second open of the same gift must leave 1004's balance unchanged.
        openGift(peer);
        assertEquals(before + 2, RpStore.balance("1004"), 0.001);
    }

    @Test
    public void expiredGiftIsRefused() throws Exception {
        ChatActivity chat = chat("13900000001", "1001");
        // Builds a gift message by hand, with the same body prefix that sent gifts carry and an ID
        // attribute of rp1, for which the test expects the expired answer.
        EMMessage m = EMMessage.createTxtSendMessage("[红包]新年快乐", EMClient.getInstance().getCurrentUser());
        // From the peer 1001, so in this chat the gift is received rather than sent.
        m.setFrom("1001");
        m.setAttribute("ID", "rp1");
        EMClient.getInstance().chatManager().sendMessage(m);
        tapLast(chat);
        tap(dialog(chat, "OpenPacketDialog").getView().findViewById(R.id.btn_open_money));
        waitToast("该红包已过期");
    }
}
