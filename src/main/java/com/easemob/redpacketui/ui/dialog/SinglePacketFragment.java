/*
 * Builds a single-chat red packet from the amount and greeting fields. It relies on fields of
 * SendPacketFragment: limit, minLimit, greetings and redPacketInfo. A click checks the amount
 * against those bounds, fills in redPacketInfo, and passes it with the send button to
 * sendRedPacketWithToken.
 */
package com.easemob.redpacketui.ui.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.easemob.redpacketsdk.bean.RedPacketInfo;
import com.easemob.redpacketui.R;
import com.easemob.redpacketui.utils.ClickUtils;

/**
 * 单聊发红包：金额与祝福语，校验金额上下限后走 SendPacketFragment 的付款流程
 */
public class SinglePacketFragment extends SendPacketFragment {
    private EditText amountEdit;
    private EditText greetingEdit;
    private Button sendButton;

    public static SinglePacketFragment newInstance(RedPacketInfo redPacketInfo) {
        SinglePacketFragment fragment = new SinglePacketFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("money_info", redPacketInfo);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.rp_fragment_single_chat_packet;
    }

    @Override
    protected View getContentView() {
        return getView().findViewById(R.id.target_layout);
    }

    @Override
    protected void onViewCreated2(View view, Bundle savedInstanceState) {
        super.onViewCreated2(view, savedInstanceState);
        amountEdit = (EditText) view.findViewById(R.id.et_money_amount);
        greetingEdit = (EditText) view.findViewById(R.id.et_greetings);
        // The first greeting is both the hint and the value sent when the field is left empty.
        greetingEdit.setHint(greetings[0]);
        sendButton = (Button) view.findViewById(R.id.btn_single_put_money);
        sendButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the send button is handled, and rapid repeat taps are dropped.
        if (v.getId() != R.id.btn_single_put_money || ClickUtils.isFastClick()) {
            return;
        }
        String amountText = amountEdit.getText().toString().trim();
        // Empty text and a lone "." count as 0, so they reach the "enter an amount" toast instead
        // of Double.valueOf.
        double amount = TextUtils.isEmpty(amountText) || amountText.equals(".") ? 0 : Double.valueOf(amountText);
        // Checks run in order: non-positive, then above limit, then below minLimit. For example,
        // with minLimit 0.01, an amount of 0.005 passes the first two checks and gets the minimum
        // toast.
        if (amount <= 0) {
            showToast(getString(R.string.input_money_amount));
        } else if (amount > limit) {
            showToast(String.format(getString(R.string.input_money_limited), formatAmount(limit)));
        } else if (amount < minLimit) {
            showToast(String.format(getString(R.string.input_money_limited_minimum), formatAmount(minLimit)));
        } else {
            String greeting = greetingEdit.getText().toString().trim();
            // An empty or blank greeting falls back to greetings[0], the same text as the hint.
            redPacketInfo.redPacketGreeting = TextUtils.isEmpty(greeting) ? greetings[0] : greeting;
            redPacketInfo.redPacketAmount = formatMoney(amount);
            // A single-chat packet always has exactly one share.
            redPacketInfo.totalCount = 1;
            hideSoftInput();
            // The send button is handed to the shared send flow along with the filled-in
            // redPacketInfo.
            sendRedPacketWithToken(redPacketInfo, sendButton);
        }
    }
}
