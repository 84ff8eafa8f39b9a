/*
 * Tests the sending side of gifts: the gift and random-gift screens, the password, no-password,
 * SMS and outside pay paths, and the server's refusals. Each test opens a chat pair, drives the UI
 * by dialog tags and view ids, and checks the result in two places: the chat's last message body
 * and the balances kept by RpStore. Tests that make the server refuse with code 1021 swap the
 * /api/hongbao/send answer and restore it in finally. Later tests then see the normal answer even
 * when an assertion fails.
 */
package com.easemob.redpacketui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.alipay.sdk.app.PayTask;
import com.easemob.redpacketui.ui.dialog.PaymentMethodDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import dranora.cn.taiji.hx.ui.ChatActivity;
import stubserver.RpStore;
import stubserver.StubServer;

/** Sending a gift in the chat: the gift screen, the pay dialogs, the server's rules. */
public class SendGiftTest extends MoneySteps {

    @Test
    public void giftPaidFromChangeWithPasswordShowsInChat() throws Exception {
        ChatActivity chat = chat("13800000001", "1004");
        double before = RpStore.balance("1001");
        // A one-element array lets the anonymous receiver change the count that the lambda in
        // waitFor reads.
        int[] refreshed = {0};
        // Counts local broadcasts of refresh_group_money_action; the wait below needs exactly one,
        // so a second broadcast would keep it waiting until the timeout.
        LocalBroadcastManager.getInstance(chat).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshed[0]++;
            }
        }, new IntentFilter("refresh_group_money_action"));
        assertEquals("[红包]新春快乐", giftPaid(chat, "1.00", "新春快乐").getBody().getMessage());
        // The paying user is 1001, so its change drops by the gift's 1.00.
        assertEquals(before - 1, RpStore.balance("1001"), 0.001);
        waitFor(() -> refreshed[0] == 1);
    }

    @Test
    public void randomGiftIsSentAndOpensToItsAmount() throws Exception {
        ChatActivity chat = chat("13800000001", "1004");
        double before = RpStore.balance("1001"), peerBefore = RpStore.balance("1004");
        // Row count before sending, so the wait below ends when the new gift message is added.
        int count = list(chat).getAdapter().getCount();
        tap(chat.findViewById(dranora.cn.taiji.R.id.btn_packet));
        View random = dialog(chat, "RandomPacketDialog").getView();
        waitFor(() -> random.findViewById(R.id.btn_random).getVisibility() == View.VISIBLE);
        // The switch draws another amount and greeting, and both are read only after it, so the
        // test checks whatever the dialog finally shows.
        tap(random.findViewById(R.id.tv_random_switch));
        String amount = text(random, R.id.tv_random_amount), greeting = text(random, R.id.tv_random_greeting);
        tap(random.findViewById(R.id.btn_random));
        type(dialog(chat, "pwdPayDialog").getView(), R.id.et_pay_pwd, "123456");
        waitFor(() -> list(chat).getAdapter().getCount() > count);
        assertEquals("[红包]" + greeting, last(chat).getBody().getMessage());
        // Drops the amount text's first character before parsing, e.g. a text of "￥1.88" parses to
        // 1.88.
        double a = Double.parseDouble(amount.substring(1));
        assertEquals(before - a, RpStore.balance("1001"), 0.001);
        ChatActivity peer = deliver(last(chat), "13900000001");
        tapLast(peer);
        View opened = dialog(peer, "RandomDetailDialog").getView();
        // The peer's dialog must show the very amount text the sender saw, and 1004's balance must
        // rise by the parsed amount.
        waitFor(() -> text(opened, R.id.tv_random_detail_amount).equals(amount));
        assertEquals(peerBefore + a, RpStore.balance("1004"), 0.001);
    }

    @Test
    public void amountOutOfLimitsAndWrongPasswordAreRefused() throws Exception {
        ChatActivity chat = chat("13800000001", "1004");
        // The toast names a limit of 200 for one gift; the same screen is then reused with 1.00.
        FragmentActivity rp = sendGift(chat, "300", "");
        waitToast("单个红包金额不可超过200");
        type(root(rp), R.id.et_money_amount, "1.00");
        tap(rp.findViewById(R.id.btn_single_put_money));
        // 111111 differs from the 123456 used in the other tests, so the tip reports a wrong
        // password and the gift screen must stay open.
        type(dialog(rp, "pwdPayDialog").getView(), R.id.et_pay_pwd, "111111");
        assertEquals("支付密码错误，请重试", tip(rp));
        assertFalse(rp.isFinishing());
    }

    @Test
    public void giftRefusedWithCode1021ShowsWhy() throws Exception {
        ChatActivity chat = chat("13800000001", "1004");
        // The value refuse returns is kept and handed back to answer in finally, so the refusal
        // ends with this test.
        Object send = RpStore.refuse("/api/hongbao/send", "1021", "红包暂时无法发送");
        try {
            FragmentActivity rp = sendGift(chat, "1.00", "");
            type(dialog(rp, "pwdPayDialog").getView(), R.id.et_pay_pwd, "123456");
            assertEquals("红包暂时无法发送", tip(rp));
        } finally {
            RpStore.answer("/api/hongbao/send", send);
        }
    }

    @Test
    public void giftWithoutPasswordPaysFromChange() throws Exception {
        // Logged in as the other user, who pays from the no-password dialog; its balance, kept
        // under 1004, is the one that drops.
        ChatActivity chat = chat("13900000001", "1001");
        double before = RpStore.balance("1004");
        FragmentActivity rp = sendGift(chat, "2.00", "");
        tap(dialog(rp, "noPwdPayDialog").getView().findViewById(R.id.btn_pay_no_pwd));
        back(chat, rp);
        // No greeting was typed, so the message carries the default greeting.
        assertEquals("[红包]恭喜发财，大吉大利！", last(chat).getBody().getMessage());
        assertEquals(before - 2, RpStore.balance("1004"), 0.001);
    }

    @Test
    public void giftWithoutPasswordRefusedWithCode1021ShowsWhy() throws Exception {
        ChatActivity chat = chat("13900000001", "1001");
        // The same refusal as above, this time reached through the no-password pay button.
        Object send = RpStore.refuse("/api/hongbao/send", "1021", "红包暂时无法发送");
        try {
            FragmentActivity rp = sendGift(chat, "2.00", "");
            tap(dialog(rp, "noPwdPayDialog").getView().findViewById(R.id.btn_pay_no_pwd));
            assertEquals("红包暂时无法发送", tip(rp));
        } finally {
            RpStore.answer("/api/hongbao/send", send);
        }
    }

    @Test
    public void newDeviceConfirmsBySmsCodeThenSends() throws Exception {
        // For this account the password is followed by an SMS dialog; the code is read from
        // StubServer.codes under "rpsms" plus the phone number.
        ChatActivity chat = chat("13800000002", "1001");
        FragmentActivity rp = sendGift(chat, "1.00", "你好");
        type(dialog(rp, "pwdPayDialog").getView(), R.id.et_pay_pwd, "123456");
        DialogFragment sms = dialog(rp, "SmsDialog");
        // The dialog shows the phone number with four middle digits masked.
        assertShown("138****0002", text(sms.getView(), R.id.tv_sms_phone));
        type(sms.getView(), R.id.et_sms_code, StubServer.codes.get("rpsms13800000002"));
        back(chat, rp);
        assertEquals("[红包]你好", last(chat).getBody().getMessage());
    }

    @Test
    public void alipayAndWechatPaymentsStopUnpaid() throws Exception {
        ChatActivity chat = chat("13900000001", "1001");
        FragmentActivity rp = sendGift(chat, "1.00", "");
        // layout_pay_change opens the method chooser; positions 1 and 2 are tried in turn, and
        // each must end in the payment-failed toast.
        tap(dialog(rp, "noPwdPayDialog").getView().findViewById(R.id.layout_pay_change));
        for (int i = 1; i <= 2; i++) {
            PaymentMethodDialog methods = (PaymentMethodDialog) dialog(rp, "choosePayDialog");
            // Reset so that waitToast below cannot match the failure toast of the previous round.
            ShadowToast.reset();
            methods.onItemClick(null, i);
            waitFor(() -> !methods.isAdded());
            tap(dialog(rp, "noPwdPayDialog").getView().findViewById(R.id.btn_pay_no_pwd));
            waitToast("支付失败");
            // Only the first round reopens the chooser for the second method.
            if (i == 1) {
                tap(dialog(rp, "noPwdPayDialog").getView().findViewById(R.id.layout_pay_change));
            }
        }
        assertFalse(rp.isFinishing());
        // The order string given to PayTask must name the alipay bill that RpStore recorded and
        // the gift's 1.00.
        assertEquals("out_trade_no=" + RpStore.get("rpbills", "Kind", "alipay", "BillRef") + "&total_fee=1.00", PayTask.lastOrder);
    }
}
