/*
 * Collects the payment secret for a red packet, a transfer or a change recharge, and passes it to
 * a PwdPayPresenter according to the pay type. onCreate reads the arguments that newInstance
 * stored, onViewCreated wires the views, and showPayInfo switches the layout between a
 * change-balance password (payType 0) and an SMS code for a card (payType 1), asking for a code
 * through applyPay when one is needed. The presenter answers through the PwdPayContract.View
 * callbacks. These clear the input, show PayTipDialog errors, restart the resend countdown, or
 * hand the result to the target fragment's RechargeListener, to resultCallback or to the host
 * activity. firstLoad, lastCardSuffix and settingUpdatePending carry state across repeated
 * showPayInfo calls.
 */
package com.easemob.redpacketui.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.redpacketsdk.RPValueCallback;
import com.easemob.redpacketsdk.bean.BankInfo;
import com.easemob.redpacketsdk.bean.PayInfo;
import com.easemob.redpacketsdk.bean.RedPacketInfo;
import com.easemob.redpacketsdk.contract.PwdPayContract;
import com.easemob.redpacketsdk.presenter.IBasePresenter;
import com.easemob.redpacketsdk.presenter.impl.PwdPayPresenter;
import com.easemob.redpacketsdk.utils.RPPreferenceManager;
import com.easemob.redpacketsdk.utils.SHA256Util;
import com.easemob.redpacketui.R;
import com.easemob.redpacketui.gridpasswordview.GridPasswordView;
import com.easemob.redpacketui.input.RechargeListener;
import com.easemob.redpacketui.ui.activity.RPBankCardActivity;
import com.easemob.redpacketui.ui.base.BaseDialogFragment;
import com.easemob.redpacketui.utils.ClickUtils;
import com.easemob.redpacketui.utils.CountDownHelper;
import com.easemob.redpacketui.utils.PhoneUtils;

/**
 * 输入支付密码界面
 */
public class PasswordPayDialog extends BaseDialogFragment implements View.OnClickListener,
        PwdPayContract.View, SmsCodeDialog.SmsCodeListener {

    private RedPacketInfo redPacketInfo;
    private RechargeListener rechargeListener;
    private PayInfo payInfo;
    /**
     * 101 means a transfer and 102 a change recharge; the password branch treats any other value
     * as a red packet send.
     */
    private int fromTag;
    /**
     * When set, sendPacketToChat hands the finished packet to this callback instead of finishing
     * the host activity.
     */
    private RPValueCallback<RedPacketInfo> resultCallback;
    private TextView payTypeText;
    private ImageView payTypeIcon;
    private GridPasswordView passwordView;
    private TextView pwdTypeTitle;
    private Button forgetPwdButton;
    private Button resendButton;
    /**
     * After a payType 1 showPayInfo this holds the masked number, which the SMS prompt and the
     * resend handler display.
     */
    private String phoneNo;
    private String amount;
    /**
     * Runnable posted on handler to tick the resend button; it is created in initViews, so it is
     * null until the view exists.
     */
    private CountDownHelper countDownTimer;
    private Handler handler = new Handler();
    /**
     * Suffix of the card a code was last requested for; showPayInfo compares against it to decide
     * whether a new card needs a new code.
     */
    private String lastCardSuffix = "";
    /**
     * Set in onCreate and cleared by the first payType 1 pass through showPayInfo, so only that
     * pass takes the first-load branches.
     */
    private boolean firstLoad = false;
    /**
     * Set when the phone number arrived unmasked; verifyPaySuccess then calls updateSetting once
     * and clears it.
     */
    private boolean settingUpdatePending = false;

    /**
     * Values go into the arguments Bundle so they survive fragment recreation; onCreate reads them
     * back under the same keys.
     */
    public static PasswordPayDialog newInstance(RedPacketInfo redPacketInfo, PayInfo payInfo, int fromTag) {
        PasswordPayDialog dialog = new PasswordPayDialog();
        Bundle contentVal = new Bundle();
        contentVal.putParcelable("money_info", redPacketInfo);
        contentVal.putParcelable("pay_info", payInfo);
        contentVal.putInt("from_tag", fromTag);
        dialog.setArguments(contentVal);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.rp_pay_has_pwd_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    private void initViews(View view) {
        TextView amountText = view.findViewById(R.id.tv_pay_money_amount);
        passwordView = view.findViewById(R.id.et_pay_pwd);
        View payLayout = view.findViewById(R.id.layout_pay);
        TextView subtitle = view.findViewById(R.id.tv_subtitle);
        // Only 102 and 101 change the subtitle; any other tag keeps the layout's default text.
        if (fromTag == 102) {
            subtitle.setText(R.string.change_recharge);
        } else if (fromTag == 101) {
            subtitle.setText(R.string.transfer_money);
        }
        payTypeIcon = view.findViewById(R.id.iv_pay_icon);
        payTypeText = view.findViewById(R.id.tv_pay_type_text);
        pwdTypeTitle = view.findViewById(R.id.tv_pwd_type_title);
        forgetPwdButton = view.findViewById(R.id.btn_forget_pwd);
        resendButton = view.findViewById(R.id.btn_resend_code);
        ImageButton closeBtn = view.findViewById(R.id.ib_pay_closed);
        closeBtn.setOnClickListener(this);
        payLayout.setOnClickListener(this);
        forgetPwdButton.setOnClickListener(this);
        resendButton.setOnClickListener(this);

        // Posting defers passwordView.forceInputViewGetFocus() until the view's message queue runs it, after this
        // method has returned.
        passwordView.post(new Runnable() {
            @Override
            public void run() {
                passwordView.forceInputViewGetFocus();
            }
        });

        // amount comes from redPacketInfo in onCreate; Double.valueOf throws NumberFormatException
        // if it is not numeric text.
        if (!TextUtils.isEmpty(amount)) {
            amountText.setText(String.format("￥%s", formatMoney(Double.valueOf(amount))));
        }

        // Only onInputFinish acts: it takes the entered text and starts the payment
        // for the current payType.
        passwordView.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onTextChanged(String psw) {
            }

            @Override
            public void onInputFinish(String password) {
                // For payType 1 the text is the SMS code: it is stored in payInfo and checked, and
                // the answer arrives in verifyPaySuccess or verifyPayError.
                if (payInfo.payType == 1) {//短信和设备类密码
                    payInfo.smsCode = password;
                    ((PwdPayContract.Presenter) presenter).verifyPay(payInfo, amount);//验证密码
                } else {
                    // A stored preference decides whether the presenter receives the SHA-256
                    // digest or the plain password.
                    if (RPPreferenceManager.getInstance().getSHA256()) {
                        redPacketInfo.payPwd = SHA256Util.SHA256(password);//sha-256处理
                    } else {
                        redPacketInfo.payPwd = password;
                    }
                    if (101 == fromTag) {
                        //转账
                        ((PwdPayContract.Presenter) presenter).sendTransferPacket(redPacketInfo);
                    } else {
                        ((PwdPayContract.Presenter) presenter).sendRedPacket(redPacketInfo);
                    }
                }
                // Loading stays visible until one of the presenter callbacks calls hideLoading.
                hideKeyboard(passwordView); //隐藏键盘
                showLoading();
            }
        });
        // Needs context, which onAttach sets, so this must run after attach; showPayInfo below
        // reads the timer, so the order of these two lines matters.
        countDownTimer = new CountDownHelper(context, resendButton,
                context.getString(R.string.btn_str_resend));
        showPayInfo(payInfo);//显示支付方式

    }

    private void dismissDialog() {
        dismiss();
    }

    public PwdPayContract.Presenter<PwdPayContract.View> createPresenter() {
        return new PwdPayPresenter();
    }

    public void setResultCallback(RPValueCallback<RedPacketInfo> resultCallback) {
        this.resultCallback = resultCallback;
    }

    /**
     * Replaces payInfo and rebuilds the pay-type area. For payType 1 it also decides whether to
     * request a fresh SMS code, using firstLoad, whether the phone number is already masked, the
     * card suffix and the countdown's remaining time.
     */
    public void showPayInfo(PayInfo payInfo) {
        this.payInfo = payInfo;
        pwdTypeTitle.setTextColor(ContextCompat.getColor(context, R.color.rp_text_grey));
        // Change balance: the password digits are hidden, the forgot-password button is shown and
        // the resend button is removed.
        if (payInfo.payType == 0) {//零钱
            passwordView.setPasswordVisibility(false);
            payTypeIcon.setImageResource(R.drawable.rp_change_icon);
            payTypeText.setText(String.format(getResources().getString(R.string.my_change),
                    payInfo.balance + ""));
            pwdTypeTitle.setText(getResources().getString(R.string.input_pay_pwd));
            forgetPwdButton.setText(getResources().getString(R.string.str_forget_pay_pwd));
            forgetPwdButton.setClickable(true);
            resendButton.setVisibility(View.GONE);
            forgetPwdButton.setVisibility(View.VISIBLE);
        } else if (payInfo.payType == 1) {//JD
            phoneNo = payInfo.phoneNo;
            forgetPwdButton.setVisibility(View.GONE);
            resendButton.setVisibility(View.VISIBLE);
            passwordView.setPasswordVisibility(true);
            payTypeIcon.setImageResource(R.drawable.rp_jd_icon);
            payTypeText.setText(String.format(getResources().getString(R.string.jd_pay),
                    payInfo.bankName, payInfo.cardSuffix));
            // Remaining countdown in whole seconds; for example 45000 ms gives 45.
            int countdownRemaining = (int) (countDownTimer.getRemainingTime() / 1000);
            // An unmasked number means the settings must be updated after a successful verify, so
            // settingUpdatePending is raised here.
            if (!phoneNo.contains("*")) {
                //手机号未打码时先打码
                phoneNo = PhoneUtils.maskPhoneNumber(phoneNo);
                settingUpdatePending = true; //需要调用设置接口
                // On the first load with an unmasked number no applyPay call is made; the
                // countdown starts directly and bankCardId is emptied.
                if (firstLoad) {//第一次进来
                    handler.postDelayed(countDownTimer, 1000);
                    resendButton.setClickable(false);
                    payInfo.bankCardId = "";//清空银行卡ID
                    firstLoad = false;
                } else {
                    // Same card as before: a new code is requested only when the countdown has run
                    // out (1 or less) or reads 60. At 45 seconds nothing is sent.
                    if (lastCardSuffix.equals(payInfo.cardSuffix)) {//同一张卡
                        if (countdownRemaining <= 1 || countdownRemaining == 60) {
                            //重新发送验证码
                            ((PwdPayContract.Presenter) presenter).applyPay(payInfo, amount);
                        }
                        resendButton.setClickable(false);
                    } else {//不同的卡
                        //重新发送验证码
                        ((PwdPayContract.Presenter) presenter).applyPay(payInfo, amount);
                        resendButton.setClickable(false);
                    }
                }
            } else {
                settingUpdatePending = false; //不需要调用设置接口
                // A masked number on first load requests the pay code at once.
                if (firstLoad) {//第一次进来
                    //获取支付验证码
                    ((PwdPayContract.Presenter) presenter).applyPay(payInfo, amount);
                    resendButton.setClickable(false);
                    firstLoad = false;
                } else {
                    if (lastCardSuffix.equals(payInfo.cardSuffix)) {//同一张卡
                        if (countdownRemaining <= 1 || countdownRemaining == 60) {
                            //重新发送验证码
                            ((PwdPayContract.Presenter) presenter).applyPay(payInfo, amount);
                        }
                        resendButton.setClickable(false);
                    } else {//不同的卡
                        //重新发送验证码
                        ((PwdPayContract.Presenter) presenter).applyPay(payInfo, amount);
                        resendButton.setClickable(false);
                    }
                }
            }
            // Remembered so that the next showPayInfo call can tell whether the card changed.
            lastCardSuffix = payInfo.cardSuffix;
            pwdTypeTitle.setText(String.format(getResources().getString(R.string.input_sms_code),
                    phoneNo));
        }
    }

    /**
     * Both onAttach overloads store the context, so it is set whichever one the platform calls.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
    }

    @Override
    public void onClick(View v) {
        // ClickUtils.isFastClick filters rapid repeats; a filtered click runs none of the branches
        // below.
        if (!ClickUtils.isFastClick()) {
            if (v.getId() == R.id.ib_pay_closed) {
                hideKeyboard(passwordView);
                dismissDialog();
            }
            // Asks the listener to choose another pay method. The dialog is only hidden, not
            // dismissed, so it can be shown again with a new showPayInfo.
            if (v.getId() == R.id.layout_pay) {
                rechargeListener.onPayRequired(redPacketInfo, payInfo);
                getDialog().hide();
            }
            // Resets the prompt to the password text and opens RPBankCardActivity with
            // bind_from_tag 4.
            if (v.getId() == R.id.btn_forget_pwd) {
                pwdTypeTitle.setText(getResources().getString(R.string.input_pay_pwd));
                pwdTypeTitle.setTextColor(ContextCompat.getColor(context, R.color.rp_text_grey));
                Intent intent = new Intent(getActivity(), RPBankCardActivity.class);
                intent.putExtra("bind_from_tag", 4);
                startActivity(intent);
            }
            // Resending also records the current card suffix, so a later showPayInfo for the same
            // card depends on the countdown alone.
            if (v.getId() == R.id.btn_resend_code) {//重新发送验证码
                ((PwdPayContract.Presenter) presenter).applyPay(payInfo, amount);
                pwdTypeTitle.setText(String.format(getResources().getString(R.string.input_sms_code),
                        phoneNo));
                pwdTypeTitle.setTextColor(ContextCompat.getColor(context, R.color.rp_text_grey));
                lastCardSuffix = payInfo.cardSuffix;
            }
        }
    }

    /**
     * Makes the resend button clickable again and shows the message through PayTipDialog with code
     * 7.
     */
    @Override
    public void applyPayError(String code, String msg) {
        resendButton.setText(R.string.str_resend);
        resendButton.setClickable(true);
        passwordView.clearPassword();
        PayTipDialog payTipDialog = PayTipDialog.newInstance(7, msg);
        if (getActivity() != null) {
            payTipDialog.show(fragmentManagerOf(getActivity()), "tipsDialog");
        }
    }

    /**
     * A code was sent: the countdown restarts at 60000 ms and first ticks after one second.
     */
    @Override
    public void applyPaySuccess(BankInfo jdPayPreApplyResponse) {
        showToast(context.getString(R.string.str_send_sms_code));
        //倒记时60s
        if (countDownTimer != null) {
            // Stopping and removing any pending tick first keeps two timer runnables from running
            // on the handler at once.
            countDownTimer.stop();
            handler.removeCallbacks(countDownTimer);
            countDownTimer.setRemainingTime(60000);
            resendButton.setText("");
            handler.postDelayed(countDownTimer, 1000);
        }
        resendButton.setClickable(true);
    }

    @Override
    protected View getTargetView() {
        return (getView().findViewById(R.id.target_layout));
    }

    /**
     * Sends again with the current redPacketInfo, including the payPwd set by the password
     * listener; tag 101 routes to the transfer call.
     */
    @Override
    public void onSmsCodeConfirmed() {
        if (101 == fromTag) {
            //转账
            ((PwdPayContract.Presenter) presenter).sendTransferPacket(redPacketInfo);
        } else {
            ((PwdPayContract.Presenter) presenter).sendRedPacket(redPacketInfo);
        }
    }

    @Override
    public IBasePresenter getBasePresenter() {
        return createPresenter();
    }

    /**
     * The target fragment must implement RechargeListener, or a ClassCastException is thrown. A
     * null target leaves the listener null, because casting null succeeds.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            rechargeListener = (RechargeListener) getTargetFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException("Calling Fragment must implement PayDialogCallback");
        }
        // With no arguments, redPacketInfo, payInfo and amount stay null and fromTag stays 0.
        Bundle bundle = getArguments();
        if (bundle != null) {
            redPacketInfo = bundle.getParcelable("money_info");
            payInfo = bundle.getParcelable("pay_info");
            fromTag = bundle.getInt("from_tag");
            amount = redPacketInfo.redPacketAmount;
        }
        firstLoad = true;
    }

    /**
     * Stops the countdown so no tick reaches the button after the fragment has detached.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (countDownTimer != null) {
            countDownTimer.stop();
            handler.removeCallbacks(countDownTimer);
        }
    }

    /**
     * Code 11 also dismisses this dialog; in every case the input is reset and the tip dialog
     * targets this fragment.
     */
    @Override
    public void sendPacketError(int code, String msg) {
        hideLoading();
        if (code == 11) {
            dismissDialog();
        }
        passwordView.clearPassword();
        PayTipDialog payTipDialog = PayTipDialog.newInstance(code, msg);
        payTipDialog.setTargetFragment(this, 0);
        if (getActivity() != null) {
            payTipDialog.show(fragmentManagerOf(getActivity()), "tipsDialog");
        }
    }

    /**
     * With a callback, the new id is written into redPacketInfo and passed on. Otherwise the id
     * and packet fields go back to the activity as result -1 (RESULT_OK), and the activity
     * finishes.
     */
    @Override
    public void sendPacketToChat(String redPacketId) {
        hideLoading();
        if (resultCallback != null) {
            redPacketInfo.redPacketId = redPacketId;
            resultCallback.onSuccess(redPacketInfo);
            dismiss();
        } else {
            Intent intent = new Intent();
            intent.putExtra("ID", redPacketId);
            intent.putExtra("money_greeting", redPacketInfo.redPacketGreeting);
            intent.putExtra("red_packet_type", redPacketInfo.groupMoneyType);
            intent.putExtra("money_receiver_id", redPacketInfo.toUserId);
            intent.putExtra("money_sender", redPacketInfo.fromNickName);
            intent.putExtra("is_money_msg", true);
            if (getActivity() != null) {
                getActivity().setResult(-1, intent);
                getActivity().finish();
            }
        }
    }

    @Override
    public void sendTransferError(int code, String msg) {
        hideLoading();
        if (code == 11) {
            dismissDialog();
        }
        passwordView.clearPassword();
        PayTipDialog payTipDialog = PayTipDialog.newInstance(code, msg);
        payTipDialog.setTargetFragment(this, 0);
        if (getActivity() != null) {
            payTipDialog.show(fragmentManagerOf(getActivity()), "tipsDialog");
        }
    }

    /**
     * The transferId is returned under the money_transfer_time extra, together with the amount, as
     * result -1, and the activity finishes.
     */
    @Override
    public void sendTransferToChat(String transferId) {
        hideLoading();
        Intent intent = new Intent();
        intent.putExtra("money_transfer_time", transferId);
        intent.putExtra("money_transfer_amount", redPacketInfo.redPacketAmount);
        if (getActivity() != null) {
            getActivity().setResult(-1, intent);
            getActivity().finish();
        }
    }

    /**
     * Hides this dialog and opens SmsCodeDialog with the device id and message, targeting this
     * fragment.
     */
    @Override
    public void showDeviceSmsDialog(String deviceId, String sms) {
        hideLoading();
        //弹出短信Dialog
        getDialog().hide();
        showToast(context.getString(R.string.str_send_sms_code));
        DialogFragment deviceSmsDialog = SmsCodeDialog.newInstance(deviceId, sms);
        deviceSmsDialog.setTargetFragment(this, 0);
        if (getActivity() != null) {
            deviceSmsDialog.show(fragmentManagerOf(getActivity()), "SmsDialog");
        }
    }

    @Override
    public void showPayPwdErrorDialog(int code, String msg) {
        hideLoading();
        passwordView.clearPassword();
        PayTipDialog payTipDialog = PayTipDialog.newInstance(code, msg);
        payTipDialog.setTargetFragment(this, 0);
        if (getActivity() != null) {
            payTipDialog.show(fragmentManagerOf(getActivity()), "tipsDialog");
        }
    }

    /**
     * Verification errors always use PayTipDialog code 7, whatever code the presenter passes.
     */
    @Override
    public void verifyPayError(String code, String msg) {
        hideLoading();
        passwordView.clearPassword();
        PayTipDialog payTipDialog = PayTipDialog.newInstance(7, msg);
        if (getActivity() != null) {
            payTipDialog.show(fragmentManagerOf(getActivity()), "tipsDialog");
        }
    }

    /**
     * After a successful SMS verify, a pending settings update runs once. A recharge (102) closes
     * through the listener; otherwise payType 1 is saved as the recent pay type, and the packet
     * goes on with its tradeNo.
     */
    @Override
    public void verifyPaySuccess(String tradeNo) {
        hideLoading();
        if (settingUpdatePending) {
            //如果为短信验证需要成功后调用一次修改设置接口
            ((PwdPayContract.Presenter) presenter).updateSetting();
            settingUpdatePending = false;
        }
        if (fromTag == 102) {//零钱充值
            rechargeListener.onClose();
        } else {//发红包
            RPPreferenceManager.getInstance().setRecentPayType(1);//记录上次为jd支付
            redPacketInfo.tradeNo = tradeNo;
            rechargeListener.onRedPacketReceived(redPacketInfo);
        }
        dismissDialog();
    }
}
