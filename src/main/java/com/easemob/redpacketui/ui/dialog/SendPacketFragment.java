/*
 * Composes a red packet and takes it through payment: it asks the presenter for payment info,
 * shows whichever password, no-password, add-card, method-choice, tip or SMS dialog is called for,
 * then sends the packet and hands it back to the host activity as a result. A send starts in
 * sendRedPacketWithToken, which waits for the host activity to refresh the token when none is
 * stored. requestPayInfo then disables the button, and the presenter's view callbacks re-enable
 * it. Every dialog targets this fragment, so the user's choices come back through onPayChosen,
 * onPayCanceled, onRedPacketReceived and the other listener methods. The fields payInfo, pwdDialog
 * and noPwdDialog are shared by these callbacks, so a hidden dialog can be shown again instead of
 * rebuilt.
 */
package com.easemob.redpacketui.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.easemob.redpacketsdk.RPCallback;
import com.easemob.redpacketsdk.bean.PayInfo;
import com.easemob.redpacketsdk.bean.RedPacketInfo;
import com.easemob.redpacketsdk.contract.SendPacketContract;
import com.easemob.redpacketsdk.presenter.IBasePresenter;
import com.easemob.redpacketsdk.presenter.impl.SendPacketPresenter;
import com.easemob.redpacketsdk.utils.RPPreferenceManager;
import com.easemob.redpacketui.R;
import com.easemob.redpacketui.input.PayDialogListener;
import com.easemob.redpacketui.input.RPCallbackSetter;
import com.easemob.redpacketui.input.RechargeListener;
import com.easemob.redpacketui.ui.activity.RPBankCardActivity;
import com.easemob.redpacketui.ui.base.BaseFragment;

public class SendPacketFragment extends BaseFragment
        implements View.OnClickListener, SendPacketContract.View,
        PayDialogListener, RechargeListener,
        PaymentMethodDialog.PaymentMethodListener, SmsCodeDialog.SmsCodeListener,
        PayTipDialog.PayTipListener{
    /**
     * Holds the button last passed to disableButton; the presenter callbacks re-enable this one
     * when a request ends.
     */
    private Button sendButton;
    /**
     * Built once by initPopup and reused for every tip; onDetach dismisses it.
     */
    private PopupWindow popupWindow;
    private View popupView;
    public View rootView;
    /**
     * Assigned only when initPopup first creates the window; callers pass it to showPopupTip as
     * the view that receives the text.
     */
    public TextView popupMsgView;

    //the password input dialog
    private PasswordPayDialog pwdDialog;
    /**
     * Kept so showPayDialogForType and onNoPwdPromptShown can show it again rather than create a
     * new one.
     */
    private PayChangeDialog noPwdDialog;
    private DialogFragment smsDialog;

    /**
     * Replaced in onCreate by the "money_info" argument when arguments exist, and later by
     * onRedPacketReceived; onRetrySend resends whatever it holds.
     */
    public RedPacketInfo redPacketInfo = new RedPacketInfo();
    /**
     * Upper and lower amount bounds; these defaults hold only until loadLimits replaces them from
     * preferences in initView.
     */
    public double limit = 100;
    public double minLimit = 0.01f;

    /**
     * The host activity, cast in onAttach; it is asked to refresh the token before a send when
     * none is stored.
     */
    private RPCallbackSetter refreshListener;
    /**
     * Latest payment info from a presenter or dialog callback. It is assigned before pwdDialog or
     * noPwdDialog is created, so the reads in onActivityResult, onNoPwdPromptShown and onResume
     * find it set whenever those dialogs exist.
     */
    private PayInfo payInfo;

    /**
     * Request code for the bank card activity; onActivityResult acts only on results that carry
     * it.
     */
    private int requestCode = 0x01;

    /**
     * Incremented in initView, so it is 1 after the first view set-up.
     */
    public int greetingIndex;
    public String[] greetings;

    public SendPacketFragment() {
        // Required empty public constructor
    }


    /**
     * Drops the fraction of amounts of 1 or more and keeps smaller amounts as Java prints them.
     * For example, 12.5 gives "12", 5.0 prints as "5.0" and gives "5", and 0.5 stays "0.5".
     */
    public String formatAmount(double amount) {
        String string = String.valueOf(amount);
        if (amount >= 1) {
            if (string.indexOf(".") > 0) {
                return string.split("\\.")[0];
            }
            return string;
        }
        return string;

    }

    /**
     * Remembers the button so a later presenter callback can re-enable it once the request
     * finishes.
     */
    public void disableButton(Button button) {
        sendButton = button;
        button.setEnabled(false);
    }

    public void initPopup() {
        // The view and the window are each built only once; later calls reuse them.
        if (popupView == null) {
            popupView = getActivity().getLayoutInflater().inflate(R.layout.rp_popup_layout, null);
        }
        if (popupWindow == null) {
            popupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            popupMsgView = (TextView) popupView.findViewById(R.id.tv_popup_msg);

            popupWindow.setOutsideTouchable(false);
        }
    }



    public void enableButton(Button button) {
        button.setEnabled(true);
    }



    /**
     * The text is set even when the popup is already showing, so a visible tip is updated in
     * place. The window opens at the left edge just below currentView: a view at screen y 300 with
     * height 120 puts the popup's top at 420. Nothing is shown until initPopup has run.
     */
    public void showPopupTip(View currentView, TextView whichView, String tip) {
        whichView.setText(tip);
        int[] location = new int[2];
        currentView.getLocationOnScreen(location);
        int y = location[1] + currentView.getHeight();
        if (popupWindow != null && !popupWindow.isShowing()) {
            popupWindow.showAtLocation(currentView, Gravity.TOP|Gravity.LEFT, 0, y);
        }
    }

    public void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public SendPacketContract.Presenter<SendPacketContract.View> createSendPacketPresenter() {
        return new SendPacketPresenter();
    }



    /**
     * The button stays disabled and loading stays visible until one of the presenter's view
     * callbacks answers.
     */
    private void requestPayInfo(RedPacketInfo redPacketInfo, Button button) {
        ((SendPacketContract.Presenter) presenter).getPayInfo(redPacketInfo);

        disableButton(button);
        showLoading();
    }

    public void loadLimits() {
        // Overrides the defaults of 100 and 0.01 with the limits stored in preferences.
        limit = Double.valueOf(RPPreferenceManager.getInstance().getLimit());
        minLimit = Double.valueOf(RPPreferenceManager.getInstance().getMinLimit());
    }

    /**
     * Without a stored token, the request waits for the host activity's callback: success
     * continues to requestPayInfo, while failure hides loading, shows the message and re-enables
     * the button. With a token, the request goes out at once.
     */
    public void sendRedPacketWithToken(final RedPacketInfo redPacketInfo, final Button button) {
        if (TextUtils.isEmpty(RPPreferenceManager.getInstance().getRPToken())) {
            showLoading();
            refreshListener.setCallback(new RPCallback() {
                @Override
                public void onSuccess() {
                    requestPayInfo(redPacketInfo, button);
                }

                @Override
                public void onError(String code, String message) {
                    hideLoading();
                    showToastMsg(message);
                    enableButton(button);
                }
            });
        } else {
            requestPayInfo(redPacketInfo, button);
        }
    }

    @Override
    public void showNoPwdDialog(RedPacketInfo redPacketInfo, PayInfo payInfo) {
        hideLoading();

        enableButton(sendButton);
        this.payInfo = payInfo;
        noPwdDialog = PayChangeDialog.newInstance(redPacketInfo,
                payInfo);
        noPwdDialog.setTargetFragment(this, 0);
        // Dialogs are shown only while attached; without an activity the dialog is dropped, though
        // the button has already been re-enabled.
        if (getActivity() != null) {
            noPwdDialog.show(obtainFragmentManager(getActivity()), "noPwdPayDialog");
        }
    }

    @Override
    public void showAddCardPayDialog(RedPacketInfo redPacketInfo, PayInfo payInfo, int changeType) {
        hideLoading();
        enableButton(sendButton);
        DialogFragment addCardDialog = AddCardDialog.newInstance(redPacketInfo, payInfo, changeType);
        addCardDialog.setTargetFragment(this, 0);
        if (getActivity() != null) {
            addCardDialog.show(obtainFragmentManager(getActivity()), "addCardDialog");
        }
    }

    @Override
    public void showPayTipDialog(int changeType, PayInfo payInfo) {
        hideLoading();
        enableButton(sendButton);
        PayTipDialog payTipDialog = PayTipDialog.newInstance(changeType, payInfo);
        payTipDialog.setTargetFragment(this, 0);
        if (getActivity() != null) {
            payTipDialog.show(obtainFragmentManager(getActivity()), "tipsDialog");
        }
    }

    @Override
    public void onPayResult(int changeType, PayInfo payInfo) {
        this.payInfo = payInfo;
        hideLoading();
        enableButton(sendButton);
        PayTipDialog payTipDialog = PayTipDialog.newInstance(changeType, payInfo);
        payTipDialog.setTargetFragment(this, 0);
        if (getActivity() != null) {
            payTipDialog.show(obtainFragmentManager(getActivity()), "tipsDialog");
        }
    }

    @Override
    public void showPwdDialog(RedPacketInfo redPacketInfo, PayInfo payInfo) {
        hideLoading();

        enableButton(sendButton);
        this.payInfo = payInfo;
        pwdDialog = PasswordPayDialog.newInstance(redPacketInfo,
                payInfo, 0);
        pwdDialog.setTargetFragment(this, 0);
        if (getActivity() != null) {
            pwdDialog.show(obtainFragmentManager(getActivity()), "pwdPayDialog");
        }
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected View getContentView() {
        return null;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        // Greetings stored in preferences win; the resource array is the fallback when none are
        // stored.
        if (RPPreferenceManager.getInstance().getGreetings().length == 0) {
            greetings = getResources().getStringArray(R.array.greetings);
        } else {
            greetings = RPPreferenceManager.getInstance().getGreetings();
        }
        greetingIndex += 1;

        loadLimits();

        ((SendPacketContract.Presenter) presenter).sendStatistics();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Closes the no-password dialog when a card binding started from startBankCardBind returns
        // OK and the current info still asks for the no-password prompt with payType 0.
        if (noPwdDialog != null && noPwdDialog.getDialog() != null &&
                requestCode == this.requestCode && resultCode == Activity.RESULT_OK 
                && payInfo.isShowNoPwdPrompt && payInfo.payType == 0) {
            noPwdDialog.getDialog().dismiss();
        }
    }

    @Override
    public void openBankCard() {
        Intent startBindIntent = new Intent(getActivity(), RPBankCardActivity.class);
        startBindIntent.putExtra("bind_from_tag", 3);
        startActivityForResult(startBindIntent, requestCode);
    }

    @Override
    public IBasePresenter createPresenter() {
        return createSendPacketPresenter();
    }

    @Override
    public void showPayPwdErrorDialog(int excessType, String message) {
        hideLoading();
        if (pwdDialog != null) {
            pwdDialog.dismiss();
        }
        PayTipDialog payTipDialog = PayTipDialog.newInstance(excessType, message);
        payTipDialog.setTargetFragment(this, 0);
        if (getActivity() != null) {
            payTipDialog.show(obtainFragmentManager(getActivity()), "tipsDialog");
        }
    }

    @Override
    public void showPayInfoError(String errorCode, String failedMsg) {
        hideLoading();
        enableButton(sendButton);
        showToastMsg(failedMsg);
    }

    @Override
    public void sendTransferToChat(String redpacketId) {

    }

    @Override
    public void sendTransferError(int failedType, String failedMsg) {

    }

    @Override
    public void showDeviceSmsDialog(String coding, String mobile) {
        hideLoading();

        if (pwdDialog != null) {
            pwdDialog.dismiss();
        }
        if (noPwdDialog != null) {
            noPwdDialog.dismiss();
        }
        showToastMsg(context.getString(R.string.str_send_sms_code));

        smsDialog = SmsCodeDialog.newInstance(coding, mobile);
        smsDialog.setTargetFragment(this, 0);
        if (getActivity() != null) {
            smsDialog.show(obtainFragmentManager(getActivity()), "SmsDialog");
        }

    }

    @Override
    public void onSmsCodeConfirmed() {
        if (smsDialog != null) {
            smsDialog.dismiss();
        }
        ((SendPacketContract.Presenter) presenter).sendRedPacket(redPacketInfo);
        showLoading();
    }




    @Override
    public void sendPacketToChat(String contactID) {
        hideLoading();
        Intent data = new Intent();
        data.putExtra("money_greeting", redPacketInfo.redPacketGreeting);
        data.putExtra("ID", contactID);
        data.putExtra("red_packet_type", redPacketInfo.groupMoneyType);
        data.putExtra("money_receiver_id", redPacketInfo.toUserId);
        data.putExtra("money_sender", redPacketInfo.fromNickName);
        data.putExtra("is_money_msg", true);
        if (getActivity() != null) {
            getActivity().setResult(Activity.RESULT_OK, data);
            getActivity().finish();
        }
    }

    @Override
    public void onPayChosen(RedPacketInfo redPacketInfo, PayInfo payInfo) {
        showPayDialogForType(redPacketInfo, payInfo);
    }

    @Override
    public void onBankCardAdded(RedPacketInfo redPacketInfo, PayInfo payInfo) {
        showPwdDialog(redPacketInfo, payInfo);
    }

    @Override
    public void onPayRequired(RedPacketInfo redPacketInfo, PayInfo payInfo) {
        DialogFragment payMethodDialog = PaymentMethodDialog.newInstance(redPacketInfo, payInfo);
        payMethodDialog.setTargetFragment(this, 0);
        if (!payMethodDialog.isAdded() && getActivity() != null) {
            payMethodDialog.show(obtainFragmentManager(getActivity()), "choosePayDialog");
        }
    }

    @Override
    public void onClose() {

    }

    @Override
    public void onPayCanceled(RedPacketInfo redPacketInfo, PayInfo payInfo) {

        showPayDialogForType(redPacketInfo, payInfo);
    }

    @Override
    public void onNoPwdPromptShown() {
        // Shows the hidden no-password dialog again under the same condition that onActivityResult
        // uses to close it.
        if (noPwdDialog != null && noPwdDialog.getDialog() != null && payInfo.isShowNoPwdPrompt && payInfo.payType == 0) {
            noPwdDialog.getDialog().show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // While payType is 3 or 4, the password dialog is kept hidden each time the fragment
        // resumes.
        if (pwdDialog != null && pwdDialog.getDialog() != null && (payInfo.payType == 3 || payInfo.payType == 4) && pwdDialog.isVisible()) {
            pwdDialog.getDialog().hide();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        releaseResources();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host must implement RPCallbackSetter; any other activity fails at attach with a
            // ClassCastException.
            refreshListener = (RPCallbackSetter) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement RefreshTokenListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            redPacketInfo = getArguments().getParcelable("money_info");
        }
    }

    @Override
    public void sendPacketError(int errorCode, String currentCode) {
        hideLoading();
        PayTipDialog payTipDialog = PayTipDialog.newInstance(errorCode, currentCode);
        payTipDialog.setTargetFragment(this, 0);
        if (getActivity() != null) {
            payTipDialog.show(obtainFragmentManager(getActivity()), "tipsDialog");
        }
    }

    @Override
    public void onRedPacketReceived(RedPacketInfo redPacketInfo) {
        this.redPacketInfo = redPacketInfo;
        ((SendPacketContract.Presenter) presenter).sendRedPacket(redPacketInfo);
        showLoading();
    }


    /**
     * Picks the dialog for payInfo.payType, showing an existing dialog again while its Dialog
     * still exists and creating one otherwise. With a password: 2 closes both dialogs, 3 or 4
     * hides the password dialog and shows the no-password one, and 0 or 1 shows the password
     * dialog with the new info. Without a password: 0, 3 and 4 show the no-password dialog, 1
     * shows the password one, and 2 closes the no-password dialog. Other types do nothing.
     */
    private void showPayDialogForType(RedPacketInfo redPacketInfo, PayInfo payInfo) {
        int payType = payInfo.payType;
        this.payInfo = payInfo;
        if (payInfo.hasPwd) {
            if (payType == 2) {
                if (pwdDialog != null) {
                    pwdDialog.dismiss();
                }
                if (noPwdDialog != null) {
                    noPwdDialog.dismiss();
                }
            } else if (payType == 3 || payType == 4) {
                if (pwdDialog != null && pwdDialog.getDialog() != null) {
                    // hide keeps the Dialog object, so getDialog stays non-null and a later call
                    // can show the same dialog again.
                    pwdDialog.getDialog().hide();
                }
                if (noPwdDialog != null && noPwdDialog.getDialog() != null) {
                    noPwdDialog.getDialog().show();
                    noPwdDialog.updateViewState();
                } else {
                    showNoPwdDialog(redPacketInfo, payInfo);
                }
            } else if (payType == 0 || payType == 1) {
                if (pwdDialog != null && pwdDialog.getDialog() != null) {
                    pwdDialog.getDialog().show();
                    pwdDialog.showPayInfo(payInfo);
                } else {
                    showPwdDialog(redPacketInfo, payInfo);
                }
            }
        } else {
            if (payType == 0) {
                if (noPwdDialog != null && noPwdDialog.getDialog() != null) {
                    noPwdDialog.getDialog().show();
                    noPwdDialog.updateViewState();
                } else {
                    showNoPwdDialog(redPacketInfo, payInfo);
                }
            } else if (payType == 1) {
                if (pwdDialog != null && pwdDialog.getDialog() != null) {
                    pwdDialog.getDialog().show();
                    pwdDialog.showPayInfo(payInfo);
                } else {
                    showPwdDialog(redPacketInfo, payInfo);
                }
            } else if (payType == 2) {
                if (noPwdDialog != null) {
                    noPwdDialog.dismiss();
                }
            } else if (payType == 3 || payType == 4) {
                if (noPwdDialog != null && noPwdDialog.getDialog() != null) {
                    noPwdDialog.getDialog().show();
                    noPwdDialog.updateViewState();
                } else {
                    showNoPwdDialog(redPacketInfo, payInfo);
                }
            }
        }
    }

    public int getDecimalPlaces(String amount) {
        double amountNum = Double.valueOf(amount);
        // A zero amount returns the whole string length, for example "0.00" gives 4; otherwise the
        // result is the length minus the digit count of its integer value.
        if (amountNum == 0.0f) {
            return amount.length();
        }
        int intPlaces = String.valueOf((int) amountNum).length();
        return amount.length() - intPlaces;
    }

    @Override
    public void onClick(View v) {
    }
}
