/*
 * Tests the change wallet and the screens it opens: red-packet records, the bills web page, bank
 * cards, the pay password, withdraw, recharge and ID review. Helpers carry the steps that take
 * several forms. row lays out a RecyclerView by hand until it has the wanted row, and bindCard
 * fills the bind-card form for user 1003. recharge asks for 10, and pick makes one choice in the
 * BankCityDialog. Results are checked on screen and in RpStore tables such as rpwallets and
 * rpcards, looked up by user or card id.
 */
package com.easemob.redpacketui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import com.easemob.redpacketui.ui.activity.RPBankCardActivity;
import com.easemob.redpacketui.ui.activity.RPChangeActivity;
import com.easemob.redpacketui.ui.activity.RPRecordActivity;
import com.easemob.redpacketui.ui.activity.RPWebViewActivity;
import com.easemob.redpacketui.ui.dialog.BankCityDialog;
import com.easemob.redpacketui.ui.dialog.SendRecordFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import dranora.cn.taiji.hx.ui.ChatActivity;
import stubserver.RpStore;
import stubserver.StubServer;

/** The change wallet and the screens it links: records, cards, pay password, withdraw, recharge, real name, web pages. */
public class WalletTest extends MoneySteps {

    /** the list's row at position, once the list shows more than position rows */
    static View row(View root, int listId, int position) throws Exception {
        RecyclerView list = root.findViewById(listId);
        // A RecyclerView creates child views only when laid out, so each poll measures and lays it
        // out at a fixed 1080x1920; for position 1 the wait ends once two children exist.
        waitFor(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            return list.getChildCount() > position;
        });
        return list.getChildAt(position);
    }

    /** types the card of 1003 (陈守道) into the bind-card form, as the BIN answer allows, and goes on */
    static void bindCard(RPBankCardActivity b) throws Exception {
        // The bank name comes from the card number's lookup, so the wait holds until it reads the
        // expected bank before the other fields are filled.
        type(root(b), R.id.ed_bankcard_number, "6217000000000000031");
        waitFor(() -> text(root(b), R.id.tv_bank_name).equals("建设银行"));
        type(root(b), R.id.ed_real_name, "陈守道");
        type(root(b), R.id.ed_id_card_number, "410825195001010033");
        // The phone of 13800000003, so later SMS codes are looked up under that number.
        type(root(b), R.id.ed_phone_number, "13800000003");
        tap(b.findViewById(R.id.bind_bankcard_next_step));
    }

    /** asks for a recharge of 10 from the wallet's recharge form */
    static void recharge(RPChangeActivity w) throws Exception {
        tap(w.findViewById(R.id.tv_change_recharge));
        View form = fragment(w, "tag_change_recharge");
        type(form, R.id.et_recharge_amount, "10");
        tap(form.findViewById(R.id.btn_recharge));
    }

    @Test
    public void walletShowsBalanceRecordsAndBills() throws Exception {
        ChatActivity chat = chat("13800000001", "1005");
        // Sends a gift first so that the sent records have a row to check, with the greeting shown
        // in the dealer-name field.
        giftPaid(chat, "1.00", "记录一下");
        RPChangeActivity w = wallet(chat);
        assertEquals(String.format("￥%.2f", RpStore.balance("1001")), text(root(w), R.id.tv_change_balance));
        tap(w.findViewById(R.id.tv_my_red_packet_records));
        RPRecordActivity r = started(w, RPRecordActivity.class);
        tap(r.findViewById(R.id.tv_record_sent));
        waitFor(() -> r.getSupportFragmentManager().findFragmentById(R.id.record_fragment_container) instanceof SendRecordFragment);
        View item = row(r.getSupportFragmentManager().findFragmentById(R.id.record_fragment_container).getView(), R.id.record_list, 1);
        assertEquals("1.00元", text(item, R.id.tv_item_money_amount));
        assertEquals("记录一下", text(item, R.id.tv_dealer_name));
        tap(w.findViewById(R.id.tv_change_details));
        RPWebViewActivity web = started(w, RPWebViewActivity.class);
        // The bills link opens the web screen on the server's /app/bills page.
        assertEquals(StubServer.base + "/app/bills", shadowOf((WebView) web.findViewById(R.id.yzh_web_view)).getLastLoadedUrl());
    }

    @Test
    public void payPasswordIsSetByBindingACardThenTheCardIsRemoved() throws Exception {
        RPChangeActivity w = wallet("13800000003");
        // The forgot-password entry leads to the bind-card screen, so binding 1003's card and
        // setting the pay password are one flow.
        tap(w.findViewById(R.id.tv_forget_pay_pwd));
        RPBankCardActivity b = started(w, RPBankCardActivity.class);
        bindCard(b);
        View captcha = fragment(b, "phone_captcha");
        type(captcha, R.id.et_captcha, StubServer.codes.get("rpsms13800000003"));
        tap(captcha.findViewById(R.id.btn_captcha_next));
        View pwd = fragment(b, "set_pay_pwd");
        // Typed twice, the second entry confirming the first; the screen finishes after the
        // confirmation.
        type(pwd, R.id.et_pay_pwd, "654321");
        type(pwd, R.id.et_pay_pwd, "654321");
        waitFor(b::isFinishing);
        // The stored PayPwd is compared with a fixed expected value, not with the typed digits.
        assertEquals("481f6cc0511143ccdd7e2d1b1b94faf0a700a8b49cd13922a70b5ae28acaa8c5", RpStore.get("rpwallets", "Duid", "1003", "PayPwd"));
        tap(w.findViewById(R.id.tv_my_bankcard));
        View cards = fragment(w, "tag_card_list");
        View card = row(cards, R.id.bankcard_list, 0);
        assertShown("建设银行", text(card, R.id.tv_bank_card_name));
        tap(card.findViewById(R.id.tv_bank_card_remove));
        tap(dialog(w, "HintMessageDialog").getView().findViewById(R.id.dialog_hint_ok));
        // Removal is checked in RpStore first, with no card id left for 1003, then in the list,
        // which must show its empty view.
        waitFor(() -> RpStore.get("rpcards", "Duid", "1003", "CardId") == null);
        waitFor(() -> ((RecyclerView) cards.findViewById(R.id.bankcard_list)).getAdapter().getItemCount() == 0);
        assertEquals(View.VISIBLE, cards.findViewById(R.id.layout_empty_view).getVisibility());
    }

    /**
     * Taps a field of the complete-card form, picks a position in the dialog it opens, and waits
     * until that dialog is gone, so the next pick finds a new one.
     */
    static void pick(RPChangeActivity w, View complete, int field, int position) throws Exception {
        tap(complete.findViewById(field));
        BankCityDialog d = (BankCityDialog) dialog(w, "BankCityDialog");
        d.onItemClick(null, position);
        waitFor(() -> !d.isAdded());
    }

    @Test
    public void withdrawCompletesTheCardBranchThenPaysOut() throws Exception {
        RPChangeActivity w = wallet("13800000001");
        tap(w.findViewById(R.id.tv_change_withdraw));
        View form = fragment(w, "tag_change_withdraw");
        double before = RpStore.balance("1001");
        type(form, R.id.et_withdraw_amount, "0.5");
        tap(form.findViewById(R.id.btn_change_withdraw_confrim));
        // 0.5 is below the withdraw minimum, so the same form takes the next amount.
        waitToast("单笔提现不能少于");
        type(form, R.id.et_withdraw_amount, "5");
        tap(form.findViewById(R.id.btn_change_withdraw_confrim));
        // Before the password, the withdraw asks for the card's branch through the complete-card
        // form.
        View complete = fragment(w, "tag_complete_card");
        // Province at position 2, then the first city and the first branch; this choice gives the
        // branch name checked below and the branch code stored on card c1.
        pick(w, complete, R.id.tv_complete_province, 2);
        pick(w, complete, R.id.tv_complete_city, 0);
        pick(w, complete, R.id.tv_complete_branch, 0);
        assertEquals("工商银行郑州分行营业部", text(complete, R.id.tv_complete_branch));
        tap(complete.findViewById(R.id.btn_complete_confirm));
        type(dialog(w, "WithdrawPwdDialog").getView(), R.id.et_pay_pwd, "123456");
        waitToast("提现申请已提交");
        assertEquals(before - 5, RpStore.balance("1001"), 0.001);
        assertEquals("1024910001", RpStore.get("rpcards", "CardId", "c1", "BankBranchCode"));
    }

    @Test
    public void aLoneDecimalPointIsNoWithdrawAmount() throws Exception {
        RPChangeActivity w = wallet("13800000001");
        tap(w.findViewById(R.id.tv_change_withdraw));
        View form = fragment(w, "tag_change_withdraw");
        // A lone "." must count as no amount rather than fail to parse.
        type(form, R.id.et_withdraw_amount, ".");
        tap(form.findViewById(R.id.btn_change_withdraw_confrim));
        waitToast("请输入提现金额");
    }

    @Test
    public void aLoneDecimalPointIsNoRechargeAmount() throws Exception {
        RPChangeActivity w = wallet("13800000001");
        tap(w.findViewById(R.id.tv_change_recharge));
        View form = fragment(w, "tag_change_recharge");
        type(form, R.id.et_recharge_amount, ".");
        tap(form.findViewById(R.id.btn_recharge));
        // After the refused ".", a valid 10 must still reach the pay dialog; dialog() finding it
        // is the check.
        type(form, R.id.et_recharge_amount, "10");
        tap(form.findViewById(R.id.btn_recharge));
        dialog(w, "pwdPayDialog");
    }

    @Test
    public void rechargeByCardStopsUnpaidAfterItsSmsCode() throws Exception {
        RPChangeActivity w = wallet("13800000001");
        recharge(w);
        // For a card recharge the pay dialog takes the SMS code just sent, not the pay password.
        DialogFragment pay = dialog(w, "pwdPayDialog");
        waitToast("验证码已发送");
        type(pay.getView(), R.id.et_pay_pwd, "000000");
        assertEquals("验证码错误", tip(w));
        // The tips dialog for the wrong code is closed before the right code is typed.
        close(w, "tipsDialog");
        type(pay.getView(), R.id.et_pay_pwd, StubServer.codes.get("rpsms13800000001"));
        // Even with the right code the recharge stops unpaid, because card payment is not enabled.
        assertEquals("银行卡支付未开通，支付未完成", tip(w));
    }

    @Test
    public void rechargeWithoutACardAddsOneThenAsksItsSmsCode() throws Exception {
        RPChangeActivity w = wallet("13800000003");
        recharge(w);
        // With no card, the recharge offers to add one; after binding, back returns to the wallet,
        // where the pay dialog takes the SMS code for 13800000003.
        tap(dialog(w, "addCardDialog").getView().findViewById(R.id.btn_add_card));
        RPBankCardActivity b = started(w, RPBankCardActivity.class);
        bindCard(b);
        back(w, b);
        type(dialog(w, "pwdPayDialog").getView(), R.id.et_pay_pwd, StubServer.codes.get("rpsms13800000003"));
        assertEquals("银行卡支付未开通，支付未完成", tip(w));
    }

    @Test
    public void idPhotosAreUploadedForReview() throws Exception {
        RPChangeActivity w = wallet("13800000001");
        tap(w.findViewById(R.id.layout_verify_identity));
        View form = fragment(w, "tag_verify_identity");
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "id.png");
        // Writes a real 8x8 PNG into the cache so that the picked file can be read as an image.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", photo);
        for (int side : new int[]{R.id.iv_vi_front_picture, R.id.iv_vi_behind_picture}) {
            tap(form.findViewById(side));
            // Each side is picked through the album choice, and the ACTION_PICK intent is answered
            // with the PNG's file uri as if the user chose it.
            popup().findViewById(R.id.tv_choose_album).performClick();
            Intent pick = shadowOf(w).getNextStartedActivity();
            assertEquals(Intent.ACTION_PICK, pick.getAction());
            shadowOf(w).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        }
        tap(form.findViewById(R.id.btn_submit_review));
        assertEquals("上传成功，正在审核中", text(dialog(w, "HintMessageDialog").getView(), R.id.dialog_hint_msg));
        assertEquals("3", RpStore.get("rpwallets", "Duid", "1001", "Cert"));
    }
}
