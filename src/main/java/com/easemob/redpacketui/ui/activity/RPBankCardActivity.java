/*
 * Host screen for the card-binding flow. It reads the entry tag, the amount and the bound-card
 * list from the intent and hands all three to one BindCardFragment, which runs the steps inside
 * bc_fragment_container. The title is chosen from the tag at start, and setTitleText lets it
 * change later.
 */
package com.easemob.redpacketui.ui.activity;

import android.os.Bundle;

import com.easemob.redpacketsdk.bean.BankInfo;
import com.easemob.redpacketui.R;
import com.easemob.redpacketui.ui.base.RPBaseActivity;
import com.easemob.redpacketui.ui.dialog.BindCardFragment;
import com.easemob.redpacketui.widget.RPTitleBar;

import java.util.ArrayList;

/**
 * 绑定银行卡：卡号与身份 → 短信验证码 → 设置支付密码。
 * extras：bind_from_tag（1 付款时加卡、3 设置密码、4 找回密码、5 添加银行卡、9 钱包未绑卡），
 * extra_charge_amount（tag 1 的付款金额），extra_bank_list_info（已绑的卡，tag 5 查重）。
 * tag 1 返回 extra_bank_info（BankInfo）。
 */
public class RPBankCardActivity extends RPBaseActivity {
    private int bindFrom;
    private String chargeAmount;
    private ArrayList<BankInfo> bankList;
    private RPTitleBar titleBar;

    @Override
    protected void getBundleExtras(Bundle extras) {
        if (extras != null) {
            // getInt yields 0 when bind_from_tag is absent; 0 matches none of the listed tags, so
            // it falls to the bank-card title.
            bindFrom = extras.getInt("bind_from_tag");
            chargeAmount = extras.getString("extra_charge_amount");
            bankList = extras.getParcelableArrayList("extra_bank_list_info");
        }
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.rp_activity_bank_card;
    }

    @Override
    protected void initViewsAndEvents(Bundle savedInstanceState) {
        titleBar = initTitleBar(true);
        // Tags 3 and 4 are password flows and get the set-password title; every other tag,
        // including 0, shows the bank-card title.
        setTitleText(getString(bindFrom == 3 || bindFrom == 4 ? R.string.set_pay_pwd : R.string.title_bank_card));
        // After recreation the fragment manager restores the existing fragment itself, so adding
        // it again would stack a second copy in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.bc_fragment_container,
                    BindCardFragment.newInstance(bindFrom, chargeAmount, bankList)).commit();
        }
    }

    public void setTitleText(String title) {
        titleBar.setTitle(title);
    }
}
