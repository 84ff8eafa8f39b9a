/*
 * Shows the amount to pay and offers to add a bank card, starting RPBankCardActivity with request
 * code 1. When that activity returns RESULT_OK, the returned BankInfo goes to
 * PaymentMethodDialog.addNewCard together with payInfo, the dialog closes, and the target fragment
 * gets onBankCardAdded with the same redPacketInfo and payInfo. Callers must build the dialog
 * through newInstance, because initViews reads every value from the arguments bundle. They must
 * also set a target fragment that implements PayDialogListener.
 */
package com.easemob.redpacketui.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.easemob.redpacketsdk.bean.BankInfo;
import com.easemob.redpacketsdk.bean.PayInfo;
import com.easemob.redpacketsdk.bean.RedPacketInfo;
import com.easemob.redpacketui.R;
import com.easemob.redpacketui.input.PayDialogListener;
import com.easemob.redpacketui.ui.activity.RPBankCardActivity;
import com.easemob.redpacketui.ui.base.BaseDialogFragment;

/**
 * 没有可用付款方式时请用户添加银行卡付款（reason 1：零钱不足）；新卡绑好后交给目标片段的 onBankCardAdded 继续付款。
 * fromTag 101 为转账、102 为零钱充值。
 */
public class AddCardDialog extends BaseDialogFragment implements View.OnClickListener {
    private RedPacketInfo redPacketInfo;
    private PayInfo payInfo;

    /**
     * Passes fromTag 0, which matches neither 101 nor 102, so the subtitle keeps the text from the
     * layout.
     */
    public static AddCardDialog newInstance(RedPacketInfo redPacketInfo, PayInfo payInfo, int reason) {
        return newInstance(redPacketInfo, payInfo, reason, 0);
    }

    public static AddCardDialog newInstance(RedPacketInfo redPacketInfo, PayInfo payInfo, int reason, int fromTag) {
        AddCardDialog dialog = new AddCardDialog();
        Bundle args = new Bundle();
        args.putParcelable("money_info", redPacketInfo);
        args.putParcelable("pay_info", payInfo);
        args.putInt("reason", reason);
        args.putInt("from_tag", fromTag);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.rp_add_card_dialog;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        // redPacketInfo must not be null, because its redPacketAmount is formatted into the amount
        // text below and sent to the card activity on click.
        redPacketInfo = getArguments().getParcelable("money_info");
        payInfo = getArguments().getParcelable("pay_info");
        int fromTag = getArguments().getInt("from_tag");
        if (fromTag == 102) {
            ((TextView) view.findViewById(R.id.tv_subtitle)).setText(R.string.change_recharge);
        } else if (fromTag == 101) {
            ((TextView) view.findViewById(R.id.tv_subtitle)).setText(R.string.transfer_money);
        }
        ((TextView) view.findViewById(R.id.tv_pay_money_amount)).setText(
                String.format(getString(R.string.detail_money_sign), redPacketInfo.redPacketAmount));
        ((TextView) view.findViewById(R.id.tv_add_card_msg)).setText(getArguments().getInt("reason") == 1
                ? R.string.add_card_no_change : R.string.document_add_pay_bankcard);
        view.findViewById(R.id.btn_add_card).setOnClickListener(this);
        view.findViewById(R.id.ib_pay_closed).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only btn_add_card and ib_pay_closed get this listener, so the else branch is the close
        // button.
        if (v.getId() == R.id.btn_add_card) {
            Intent intent = new Intent(getActivity(), RPBankCardActivity.class);
            intent.putExtra("bind_from_tag", 1);
            intent.putExtra("extra_charge_amount", redPacketInfo.redPacketAmount);
            // Request code 1 is the value onActivityResult checks, so a card added here is matched
            // to this dialog.
            startActivityForResult(intent, 1);
        } else {
            dismiss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed card activity leaves the dialog open, so the user can try again or
        // close it.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // The new card goes through addNewCard before the listener is called, so the listener
            // receives a payInfo that has already been through that call.
            PaymentMethodDialog.addNewCard(payInfo, (BankInfo) data.getParcelableExtra("extra_bank_info"));
            // Dismisses before notifying the listener. The target fragment must implement
            // PayDialogListener, or the cast on the next line throws ClassCastException.
            dismiss();
            ((PayDialogListener) getTargetFragment()).onBankCardAdded(redPacketInfo, payInfo);
        }
    }
}
