/*
 * Runs the app's group chat through the gift form and the gift module's screens and dialogs,
 * checking amounts against balances held by the test stub store. Each test logs in, opens the
 * group or a direct chat, fills in and sends a gift. Other users receive the gift because deliver
 * resends the message into their own chat before they open it. The helpers groupForm, put and open
 * run in that order. Balances are read before sending, so each check tests only the difference.
 */
package com.easemob.redpacketui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.easemob.redpacketui.ui.activity.RPDetailActivity;
import com.easemob.redpacketui.ui.activity.RPGroupMemberActivity;
import com.easemob.redpacketui.ui.activity.RPRedPacketActivity;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

import org.junit.Test;

import dranora.cn.taiji.activity.BannerActivity;
import dranora.cn.taiji.activity.ShareActivity;
import dranora.cn.taiji.bean.CarouselBean;
import dranora.cn.taiji.hx.ui.ChatActivity;
import stubserver.RpStore;

/** Gifts in the seeded group chat (1001, 1002, 1004) and the ad gift: sent, opened, balances read back. */
public class GroupGiftTest extends MoneySteps {

    /** the group gift form that the group chat's 红包 button opens */
    static FragmentActivity groupForm(ChatActivity chat) throws Exception {
        tap(chat.findViewById(dranora.cn.taiji.R.id.btn_packet));
        FragmentActivity rp = started(chat, RPRedPacketActivity.class);
        // The form's member line must report three people, matching the seeded group.
        assertEquals("本群共3人", text(root(rp), R.id.tv_group_count));
        return rp;
    }

    /** puts the money in, pays from change with the password; returns the group message */
    static EMMessage put(ChatActivity chat, FragmentActivity rp) throws Exception {
        // Pressing put opens the password pay dialog. Typing the password pays, and the form
        // finishes with a result that back hands to the chat, which then posts the message.
        tap(rp.findViewById(R.id.btn_group_put_money));
        type(dialog(rp, "pwdPayDialog").getView(), R.id.et_pay_pwd, "123456");
        back(chat, rp);
        return last(chat);
    }

    /** the member opens the group's last gift with the open dialog; returns the amount the group detail shows */
    static String open(EMMessage sent, String phone) throws Exception {
        // The returned text still begins with the currency sign.
        return OpenGiftTest.detail(OpenGiftTest.openGift(deliver(sent, phone)), R.id.tv_money_amount);
    }

    @Test
    public void randomGroupGiftIsSharedByMembers() throws Exception {
        ChatActivity chat = groupChat("13800000001");
        // Group chats hide the transfer button.
        assertEquals(View.GONE, chat.findViewById(dranora.cn.taiji.R.id.btn_transfer).getVisibility());
        // Sending 3.00 must lower the sender's balance by exactly 3.
        double before = RpStore.balance("1001"), b1004 = RpStore.balance("1004"), b1002 = RpStore.balance("1002");
        FragmentActivity rp = groupForm(chat);
        type(root(rp), R.id.et_money_count, "2");
        type(root(rp), R.id.et_money_amount, "3.00");
        EMMessage sent = put(chat, rp);
        assertEquals(EMMessage.ChatType.GroupChat, sent.getChatType());
        assertEquals(before - 3, RpStore.balance("1001"), 0.001);
        // substring(1) drops the leading currency sign before parsing; ￥1.20 parses to 1.2.
        double got = Double.parseDouble(open(sent, "13900000001").substring(1));
        assertEquals(b1004 + got, RpStore.balance("1004"), 0.001);
        open(sent, "13800000002");
        // The second opener must get the remainder of the 3.00: if the first got 1.20, the second
        // gets 1.80.
        assertEquals(b1002 + 3 - got, RpStore.balance("1002"), 0.001);
    }

    @Test
    public void equalGroupGiftGivesEachTheSameAmount() throws Exception {
        ChatActivity chat = groupChat("13800000001");
        double before = RpStore.balance("1001"), b1004 = RpStore.balance("1004");
        FragmentActivity rp = groupForm(chat);
        // The type switch selects equal amounts, where the amount field is per gift, so 2 gifts at
        // 1.50 cost the sender 3.00.
        tap(rp.findViewById(R.id.tv_change_type));
        type(root(rp), R.id.et_money_count, "2");
        type(root(rp), R.id.et_money_amount, "1.50");
        EMMessage sent = put(chat, rp);
        assertEquals(before - 3, RpStore.balance("1001"), 0.001);
        // In equal mode, each opener sees exactly the per-gift amount.
        assertEquals("￥1.50", open(sent, "13900000001"));
        assertEquals(b1004 + 1.5, RpStore.balance("1004"), 0.001);
    }

    @Test
    public void exclusiveGiftOpensForItsMemberAndOthersPeek() throws Exception {
        ChatActivity chat = groupChat("13800000001");
        double b1004 = RpStore.balance("1004");
        FragmentActivity rp = groupForm(chat);
        tap(rp.findViewById(R.id.layout_members));
        Activity members = started(rp, RPGroupMemberActivity.class);
        ListView l = members.findViewById(R.id.lv_group_member);
        // The member list shows all three members, and picking row 2 makes the form name 1004 as
        // the sole receiver.
        assertEquals(3, l.getAdapter().getCount());
        clickRow(l, 2);
        back(rp, members);
        assertEquals("1004", text(root(rp), R.id.tv_receive_name));
        // An exclusive gift is sent with just an amount, and no count is typed.
        type(root(rp), R.id.et_money_amount, "2.00");
        EMMessage sent = put(chat, rp);
        // A member who is not the receiver sees the exclusive dialog titled for 1004.
        ChatActivity other = deliver(sent, "13800000002");
        tapLast(other);
        View d = dialog(other, "ExclusivePacketDialog").getView();
        assertEquals("给1004的专属红包", text(d, R.id.tv_exclusive_title));
        ChatActivity peer = deliver(sent, "13900000001");
        tapLast(peer);
        // The named receiver opens the gift and is credited the full 2.00.
        tap(dialog(peer, "ExclusivePacketDialog").getView().findViewById(R.id.btn_exclusive_open_money));
        assertEquals("￥2.00", OpenGiftTest.detail(started(peer, RPDetailActivity.class), R.id.tv_money_amount));
        assertEquals(b1004 + 2, RpStore.balance("1004"), 0.001);
        // Once the gift is delivered again, the other member's tap on open only shows the amount
        // already taken.
        other = deliver(sent, "13800000002");
        tapLast(other);
        View peek = dialog(other, "ExclusivePacketDialog").getView();
        tap(peek.findViewById(R.id.btn_exclusive_open_money));
        assertEquals("￥2.00", text(peek, R.id.tv_exclusive_amount));
    }

    @Test
    public void emptyCountShowsTheFormsMessage() throws Exception {
        FragmentActivity rp = groupForm(groupChat("13800000001"));
        type(root(rp), R.id.et_money_amount, "1.00");
        // With the count cleared, the form's popup reports the missing count.
        type(root(rp), R.id.et_money_count, "");
        tap(rp.findViewById(R.id.btn_group_put_money));
        assertEquals("请输入红包个数", text(root(rp), R.id.tv_popup_msg));
    }

    @Test
    public void adGiftIsGrabbedOnceThenLeadsToItsPageAndShare() throws Exception {
        ChatActivity chat = chat("13900000001", "1001");
        double before = RpStore.balance("1004");
        // The ad gift is built by hand as a text message from 1001 with the money flag, an id and
        // the ad type, then sent into the chat as if it had been received.
        EMMessage m = EMMessage.createTxtSendMessage("[红包]太极大会，红包助兴", EMClient.getInstance().getCurrentUser());
        m.setFrom("1001");
        m.setAttribute("is_money_msg", "true");
        m.setAttribute("ID", "ad1");
        m.setAttribute("red_packet_type", "ad");
        EMClient.getInstance().chatManager().sendMessage(m);
        tapLast(chat);
        View ad = fragment(chat, "AdPacketFragment");
        assertEquals("太极大会发的红包", text(ad, R.id.tv_ad_sponsor_name));
        tap(ad.findViewById(R.id.btn_click_received));
        // Grabbing is asynchronous: the greeting field changes to the amount once the credit
        // lands.
        waitFor(() -> text(ad, R.id.tv_ad_greeting).equals("￥1.88"));
        assertEquals(before + 1.88, RpStore.balance("1004"), 0.001);
        tap(ad.findViewById(R.id.tv_check_share));
        // Sharing first asks for confirmation in a hint dialog; the share screen's URI must end
        // with the ad's share path.
        tap(dialog(chat, "HintMessageDialog").getView().findViewById(R.id.dialog_hint_ok));
        Intent share = started(chat, ShareActivity.class).getIntent();
        assertTrue(share.getStringExtra("shareUri").endsWith("/page/ad/share"));
        tap(ad.findViewById(R.id.tv_check_land));
        // The landing link opens the banner screen, with the ad page in its serialized extra.
        CarouselBean page = (CarouselBean) started(chat, BannerActivity.class).getIntent().getSerializableExtra("banner");
        assertTrue(page.htmlUrl.endsWith("/page/ad/1"));
        // When the chat is reopened and tapped again, it shows the amount already grabbed. The
        // balance still holds a single credit, so the gift is grabbed only once.
        ChatActivity again = chat("13900000001", "1001");
        tapLast(again);
        waitFor(() -> fragment(again, "AdPacketFragment") != null);
        assertEquals("￥1.88", text(fragment(again, "AdPacketFragment"), R.id.tv_ad_greeting));
        assertEquals(before + 1.88, RpStore.balance("1004"), 0.001);
    }
}
