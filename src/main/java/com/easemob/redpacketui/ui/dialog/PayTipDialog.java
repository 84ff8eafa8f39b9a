/*
 * Picks the message when the dialog is created, then lays out the dialog in initViews based on the
 * code. Code 1 gets two buttons and a fixed prompt. Every other code gets one acknowledge button,
 * and an empty message falls back to the tip_pay_quota text. Any click closes the dialog, and only
 * code 1 reports the choice to a target fragment that implements PayTipListener.
 */
package com.easemob.redpacketui.ui.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.easemob.redpacketsdk.bean.PayInfo;
import com.easemob.redpacketui.R;
import com.easemob.redpacketui.ui.base.BaseDialogFragment;

/**
 * 付款过程中的提示。code 1 是零钱免密额度不足：“设置密码”让宿主去设置支付密码，“取消”让宿主重新显示零钱支付弹窗；
 * 其他 code（0 银行卡额度不足，2/3 超出限额，5/6 密码错误，7 及以上为出错信息）只显示信息。
 */
public class PayTipDialog extends BaseDialogFragment implements View.OnClickListener {
    private int code;

    public static PayTipDialog newInstance(int code, PayInfo payInfo) {
        String message;
        // There is no message for code 1, because initViews always replaces it with the
        // no-password prompt.
        if (code == 1) {
            message = null;
        } else if (code == 0) {
            message = payInfo.jdMessage;
        } else {
            // For every code other than 0 and 1, the transfer flag decides which PayInfo message
            // to show.
            message = payInfo.isTransfer ? payInfo.transferMessage : payInfo.singleMessage;
        }
        return newInstance(code, message);
    }

    /**
     * Can be called directly when the caller already has the message text.
     */
    public static PayTipDialog newInstance(int code, String message) {
        PayTipDialog dialog = new PayTipDialog();
        Bundle args = new Bundle();
        args.putInt("tip_code", code);
        args.putString("tip_message", message);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.rp_hint_message_dialog;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        // Stored in a field because onClick needs it to decide whether to notify the listener.
        code = getArguments().getInt("tip_code");
        String message = getArguments().getString("tip_message");
        TextView ok = (TextView) view.findViewById(R.id.dialog_hint_ok);
        TextView cancel = (TextView) view.findViewById(R.id.dialog_hint_cancel);
        if (code == 1) {
            message = getString(R.string.tip_no_pwd_prompt);
            ok.setText(R.string.btn_set_pay_pwd);
        } else {
            ok.setText(R.string.btn_know);
            // The cancel button and its divider line are hidden, leaving a single button.
            cancel.setVisibility(View.GONE);
            view.findViewById(R.id.dialog_hint_line).setVisibility(View.GONE);
        }
        ((TextView) view.findViewById(R.id.dialog_hint_msg)).setText(TextUtils.isEmpty(message) ? getString(R.string.tip_pay_quota) : message);
        ok.setOnClickListener(this);
        cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        // A missing target, or one that is not a PayTipListener, only dismisses. For code 1 the OK
        // button calls openBankCard and the cancel button calls onNoPwdPromptShown.
        if (code == 1 && getTargetFragment() instanceof PayTipListener) {
            PayTipListener listener = (PayTipListener) getTargetFragment();
            if (v.getId() == R.id.dialog_hint_ok) {
                listener.openBankCard();
            } else {
                listener.onNoPwdPromptShown();
            }
        }
    }

    public interface PayTipListener {
        /** 提示已看过，宿主在需要时重新显示零钱免密支付弹窗 */
        void onNoPwdPromptShown();

        /** 去设置支付密码（绑卡验证身份） */
        void openBankCard();
    }
}
