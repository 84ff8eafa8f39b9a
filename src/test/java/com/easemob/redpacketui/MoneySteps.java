package com.easemob.redpacketui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.easemob.redpacketsdk.RedPacket;
import com.easemob.redpacketsdk.utils.RPPreferenceManager;
import com.easemob.redpacketui.ui.activity.RPChangeActivity;
import com.easemob.redpacketui.ui.activity.RPRedPacketActivity;
import com.easemob.redpacketui.ui.activity.RPTransferDetailActivity;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import dranora.cn.taiji.AppTest;
import dranora.cn.taiji.activity.UserSteps;
import dranora.cn.taiji.hx.ui.ChatActivity;

/** Steps of the gift module's tests: the chat with a peer, the module's screens and dialogs as a user works them. */
public abstract class MoneySteps extends AppTest {
    static final String[] KEYS = {"is_money_msg", "ID", "money_greeting", "money_sender", "money_transfer_amount", "money_transfer_time",
            "red_packet_type", "money_receiver_id"};

    /** logs in and opens the chat with peer as the app does, once the module holds its token */
    static ChatActivity chat(String phone, String peer) throws Exception {
        login(phone, "123456");
        RedPacket.getInstance().initContext(RuntimeEnvironment.getApplication());
        RPPreferenceManager.getInstance().setRPToken("");
        ChatActivity c = open(ChatActivity.class, new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("userId", peer));
        waitFor(() -> !RPPreferenceManager.getInstance().getRPToken().isEmpty());
        return c;
    }

    /** logs in and opens the chat of the seeded group as the user does: 消息 tab, its chat list, the group's row */
    static ChatActivity groupChat(String phone) throws Exception {
        Activity main = login(phone, "123456");
        RedPacket.getInstance().initContext(RuntimeEnvironment.getApplication());
        RPPreferenceManager.getInstance().setRPToken("");
        ListView l = UserSteps.msgPage(main, 1);
        assertEquals("太极拳友群", text(row(l, 0), dranora.cn.taiji.R.id.tv_name));
        clickRow(l, 0);
        ChatActivity c = (ChatActivity) next(main);
        waitFor(() -> !RPPreferenceManager.getInstance().getRPToken().isEmpty());
        return c;
    }

    /** the user of phone logs in and the chat delivers the sent message to them; returns their chat with its sender or group */
    static ChatActivity deliver(EMMessage sent, String phone) throws Exception {
        boolean group = sent.getChatType() == EMMessage.ChatType.GroupChat;
        ChatActivity c = group ? groupChat(phone) : chat(phone, sent.getFrom());
        EMMessage m = EMMessage.createTxtSendMessage(sent.getBody().getMessage(), group ? sent.getTo() : EMClient.getInstance().getCurrentUser());
        m.setChatType(sent.getChatType());
        m.setFrom(sent.getFrom());
        for (String k : KEYS) {
            if (sent.getStringAttribute(k, null) != null) {
                m.setAttribute(k, sent.getStringAttribute(k, null));
            }
        }
        EMClient.getInstance().chatManager().sendMessage(m);
        return c;
    }

    static ListView list(ChatActivity chat) {
        return chat.findViewById(dranora.cn.taiji.R.id.listview);
    }

    static EMMessage last(ChatActivity chat) {
        return (EMMessage) list(chat).getAdapter().getItem(list(chat).getAdapter().getCount() - 1);
    }

    /** taps the chat's last message */
    static void tapLast(ChatActivity chat) {
        int p = list(chat).getAdapter().getCount() - 1;
        list(chat).performItemClick(list(chat).getAdapter().getView(p, null, list(chat)), p, p);
    }

    /** the user's change wallet, opened from a transfer the chat delivers from 1005, by the receipt's link */
    static RPChangeActivity wallet(String phone) throws Exception {
        return wallet(chat(phone, "1005"));
    }

    static RPChangeActivity wallet(ChatActivity chatWith1005) throws Exception {
        EMMessage m = EMMessage.createTxtSendMessage("[转账]0.01元", EMClient.getInstance().getCurrentUser());
        m.setFrom("1005");
        m.setAttribute("money_transfer_amount", "0.01");
        m.setAttribute("money_transfer_time", "2024-01-02 10:00:00");
        EMClient.getInstance().chatManager().sendMessage(m);
        tapLast(chatWith1005);
        return change(started(chatWith1005, RPTransferDetailActivity.class));
    }

    /** the change wallet that a transfer receipt's link opens, once it shows the balance */
    static RPChangeActivity change(Activity receipt) throws Exception {
        tap(receipt.findViewById(R.id.tv_transfer_detail_change));
        RPChangeActivity w = started(receipt, RPChangeActivity.class);
        waitFor(() -> w.findViewById(R.id.tv_change_balance) != null && text(root(w), R.id.tv_change_balance).startsWith("￥"));
        return w;
    }

    /** closes the dialog shown under this tag */
    static void close(FragmentActivity a, String tag) throws Exception {
        dialog(a, tag).dismissAllowingStateLoss();
        waitFor(() -> a.getSupportFragmentManager().findFragmentByTag(tag) == null);
    }

    /** the screen of this class that from started, once it is started (other screens started meanwhile are passed over) */
    static <T extends Activity> T started(Activity from, Class<T> cls) throws Exception {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (i.getComponent().getClassName().equals(cls.getName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return open(cls, found[0]);
    }

    /** a tap as the user gives it: the module drops taps within 500 ms of the last */
    static void tap(View v) throws Exception {
        Thread.sleep(550);
        v.performClick();
    }

    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    /** the view of the fragment shown under this tag, once it has one */
    static View fragment(FragmentActivity a, String tag) throws Exception {
        waitFor(() -> a.getSupportFragmentManager().findFragmentByTag(tag) != null
                && a.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
        return a.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    /** the dialog shown under this tag, once it is showing */
    static DialogFragment dialog(FragmentActivity a, String tag) throws Exception {
        fragment(a, tag);
        return (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** the message of the tip dialog shown last */
    static String tip(FragmentActivity a) throws Exception {
        return text(dialog(a, "tipsDialog").getView(), R.id.dialog_hint_msg);
    }

    static void waitToast(String expected) throws Exception {
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains(expected));
    }

    /** hands the screen's result back to the chat that started it */
    static void back(Activity chat, Activity screen) throws Exception {
        waitFor(screen::isFinishing);
        shadowOf(chat).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** switches the chat's random gift dialog to the gift form, fills it in and sends it; returns the gift screen */
    static FragmentActivity sendGift(ChatActivity chat, String amount, String greeting) throws Exception {
        tap(chat.findViewById(dranora.cn.taiji.R.id.btn_packet));
        tap(dialog(chat, "RandomPacketDialog").getView().findViewById(R.id.tv_random_packet));
        FragmentActivity rp = started(chat, RPRedPacketActivity.class);
        type(root(rp), R.id.et_money_amount, amount);
        type(root(rp), R.id.et_greetings, greeting);
        tap(rp.findViewById(R.id.btn_single_put_money));
        return rp;
    }

    /** sends a gift paid from change with the password and returns the chat message */
    static EMMessage giftPaid(ChatActivity chat, String amount, String greeting) throws Exception {
        FragmentActivity rp = sendGift(chat, amount, greeting);
        type(dialog(rp, "pwdPayDialog").getView(), R.id.et_pay_pwd, "123456");
        back(chat, rp);
        return last(chat);
    }

    static void assertShown(String expected, String actual) {
        assertTrue("shown: " + actual, actual.contains(expected));
    }
}
