/*
 * Shows a dialog that offers a random red-packet amount and greeting, lets the user reshuffle
 * them, and drives the payment flow that sends the packet. When the view is created it requests a
 * token, and the shuffle and send buttons appear only after the token succeeds. They are filled
 * from stored random greetings or, if none exist, from resource arrays. Pressing send writes the
 * shown amount and greeting into the shared redPacketInfo and asks the presenter for pay info. The
 * presenter then calls the View methods here to open password, no-password, SMS, add-card or tip
 * dialogs, whose listener callbacks route by payType through dispatchPayInfo until
 * sendPacketToChat hands the finished packet to packetCallback.
 */
package com.easemob.redpacketui.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.easemob.redpacketsdk.RPTokenCallback;
import com.easemob.redpacketsdk.RPValueCallback;
import com.easemob.redpacketsdk.RedPacket;
import com.easemob.redpacketsdk.bean.PayInfo;
import com.easemob.redpacketsdk.bean.RedPacketInfo;
import com.easemob.redpacketsdk.bean.TokenData;
import com.easemob.redpacketsdk.contract.SendPacketContract;
import com.easemob.redpacketsdk.presenter.IBasePresenter;
import com.easemob.redpacketsdk.presenter.impl.SendPacketPresenter;
import com.easemob.redpacketsdk.utils.RPPreferenceManager;
import com.easemob.redpacketui.R;
import com.easemob.redpacketui.input.PayDialogListener;
import com.easemob.redpacketui.input.RechargeListener;
import com.easemob.redpacketui.netstatus.NetworkUtil;
import com.easemob.redpacketui.ui.activity.RPBankCardActivity;
import com.easemob.redpacketui.ui.base.BaseDialogFragment;
import com.easemob.redpacketui.utils.AvatarTransformation;
import com.easemob.redpacketui.utils.RPRedPacketUtil;

import java.util.ArrayList;
import java.util.Random;

/**
 * 发随机红包的Dialog
 */

public class RandomPacketDialog extends BaseDialogFragment implements View.OnClickListener, SendPacketContract.View, PayDialogListener, RechargeListener, PaymentMethodDialog.PaymentMethodListener, SmsCodeDialog.SmsCodeListener, PayTipDialog.PayTipListener {

    private TextView amountView;
    private TextView greetingView;
    private View avatarLayout;
    private Button randomButton;
    private View switchView;
    /**
     * Packet being sent: read from the arguments in onCreate, filled with amount and greeting on
     * send, replaced by onRedPacketReceived, and given its id in sendPacketToChat.
     */
    private RedPacketInfo redPacketInfo;
    /**
     * The password and no-password dialogs are kept so that later pay-info updates can hide,
     * reshow or dismiss the existing dialog rather than open another one.
     */
    private PasswordPayDialog pwdDialog;
    private PayChangeDialog noPwdDialog;
    private DialogFragment smsDialog;
    private RPValueCallback<RedPacketInfo> packetCallback;
    private RPRedPacketUtil.RPRandomCallback randomCallback;
    /**
     * Stored greetings loaded after the token succeeds; when null or empty, shuffling uses
     * constAmounts and constGreetings instead, read at the same index in both.
     */
    private ArrayList<RedPacketInfo> greetings;
    private TokenData tokenData;
    private String[] constAmounts;
    private String[] constGreetings;
    /**
     * Latest pay info from the presenter or a child dialog; onNoPwdPromptReady, onActivityResult
     * and onResume read its fields, so it must already be set when they run.
     */
    private PayInfo payInfo;
    /**
     * Request code for the bank-card screen; onActivityResult acts only on results carrying this
     * code.
     */
    private int requestCode = 1;

    /**
     * Both parcelables go into the arguments bundle, so onCreate reads them back, also when the
     * system recreates the fragment.
     */
    public static RandomPacketDialog newInstance(RedPacketInfo redPacketInfo, TokenData tokenData) {
        RandomPacketDialog fragment = new RandomPacketDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("red_packet_info", redPacketInfo);
        bundle.putParcelable("token_data", tokenData);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Binds views and click listeners and hides the shuffle and send buttons until the token
     * request succeeds. Throws IllegalArgumentException when redPacketInfo is null, so onCreate
     * must have read it from the arguments first.
     */
    private void initViews(View view) {
        avatarLayout = view.findViewById(R.id.layout_random_avatar);
        View closeView = view.findViewById(R.id.rl_random_closed);
        View normalView = view.findViewById(R.id.tv_random_packet);
        switchView = view.findViewById(R.id.tv_random_switch);
        TextView usernameView = (TextView) view.findViewById(R.id.tv_random_username);
        greetingView = (TextView) view.findViewById(R.id.tv_random_greeting);
        amountView = (TextView) view.findViewById(R.id.tv_random_amount);
        randomButton = (Button) view.findViewById(R.id.btn_random);
        ImageView avatarView = (ImageView) view.findViewById(R.id.iv_random_avatar);
        closeView.setOnClickListener(this);
        normalView.setOnClickListener(this);
        switchView.setOnClickListener(this);
        randomButton.setOnClickListener(this);
        randomButton.setVisibility(View.GONE);
        switchView.setVisibility(View.GONE);
        if (redPacketInfo != null) {
            // The avatar loads only for a non-empty URL; the default avatar drawable serves as
            // placeholder and as the error image.
            if (!TextUtils.isEmpty(redPacketInfo.toAvatarUrl)) {
                Glide.with(this.context)
                        .load(redPacketInfo.toAvatarUrl)
                        .error(R.drawable.rp_avatar)
                        .placeholder(R.drawable.rp_avatar)
                        .transform(new AvatarTransformation(context))
                        .into(avatarView);
            }
            if (!TextUtils.isEmpty(redPacketInfo.toNickName)) {
                usernameView.setText(String.format(
                        context.getString(R.string.random_to_username), redPacketInfo.toNickName));
            }
        } else {
            throw new IllegalArgumentException("RedPacketInfo can not be null");
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_random_closed) {
            dismiss();
        } else if (id == R.id.tv_random_packet) {
            dismiss();
            if (randomCallback != null) {
                randomCallback.switchToNormalPacket();
            }
        } else if (id == R.id.tv_random_switch) {
            // Picks a uniform index. With 5 stored greetings, nextInt(5) returns 0 to 4, and that
            // one entry supplies both amount and greeting, so the pair stays matched.
            Random random = new Random();
            if (greetings != null && greetings.size() > 0) {
                int index = random.nextInt(greetings.size());
                RedPacketInfo redPacketInfo = greetings.get(index);
                amountView.setText(String.format(getString(R.string.detail_money_sign),
                        formatAmount(Double.valueOf(redPacketInfo.redPacketAmount))));
                greetingView.setText(redPacketInfo.redPacketGreeting);
            } else {
                // The same index is used in both resource arrays, so they must be of equal length.
                int index = random.nextInt(constAmounts.length);
                amountView.setText(String.format(getString(R.string.detail_money_sign),
                        formatAmount(Double.valueOf(constAmounts[index]))));
                greetingView.setText(constGreetings[index]);
            }
        } else if (id == R.id.btn_random) {
            // Sending needs an amount on screen, which is only shown after the token succeeded.
            if (!TextUtils.isEmpty(amountView.getText().toString())) {
                // Splits the displayed text on the fullwidth yen sign and keeps the part after it:
                // "￥8.88" gives ["", "8.88"], so amount[1] is "8.88". The text must therefore
                // contain that sign.
                String[] amount = amountView.getText().toString().split("\uffe5");
                redPacketInfo.redPacketAmount = amount[1];
                redPacketInfo.redPacketGreeting = greetingView.getText().toString();
                redPacketInfo.groupMoneyType = "const";
                ((SendPacketContract.Presenter) presenter).getPayInfo(redPacketInfo);
                // The loading view is shown only when the network is connected.
                if (NetworkUtil.isConnected(context)) {
                    showLoading();
                }
            }
        }
    }

    /**
     * Each call builds a new SendPacketPresenter; getPresenter delegates here.
     */
    public SendPacketContract.Presenter<SendPacketContract.View> createPresenter() {
        return new SendPacketPresenter();
    }

    @Override
    protected View getLoadingView() {
        // Reads getView() at call time, so it needs the inflated view.
        return getView().findViewById(R.id.ll_random_loading);
    }

    @Override
    public void sendPacketToChat(String redId) {
        this.hideLoading();
        this.dismiss();
        redPacketInfo.redPacketId = redId;
        packetCallback.onSuccess(redPacketInfo);
    }

    @Override
    public void showNoPwdDialog(RedPacketInfo redPacketInfo, PayInfo payInfo) {
        hideLoading();
        this.payInfo = payInfo;
        noPwdDialog = PayChangeDialog.newInstance(redPacketInfo, payInfo);
        noPwdDialog.setTargetFragment(this, 0);
        if (getActivity() != null) {
            noPwdDialog.show(fragmentManagerOf(getActivity()), "noPwdPayDialog");
        }
    }

    @Override
    public void showPwdDialog(RedPacketInfo redPacketInfo, PayInfo payInfo) {
        hideLoading();
        this.payInfo = payInfo;
        pwdDialog = PasswordPayDialog.newInstance(redPacketInfo, payInfo, 0);
        pwdDialog.setResultCallback(packetCallback);
        pwdDialog.setTargetFragment(this, 0);
        if (getActivity() != null) {
            pwdDialog.show(fragmentManagerOf(getActivity()), "pwdPayDialog");
        }
    }

    @Override
    public void showPayPwdErrorDialog(int errorCode, String errorMsg) {
        hideLoading();
        if (pwdDialog != null) {
            pwdDialog.dismiss();
        }
        PayTipDialog dialog = PayTipDialog.newInstance(errorCode, errorMsg);
        dialog.setTargetFragment(this, 0);
        if (getActivity() != null) {
            dialog.show(fragmentManagerOf(getActivity()), "tipsDialog");
        }
    }

    @Override
    public void showPayTipDialog(int code, PayInfo payInfo) {
        hideLoading();
        PayTipDialog dialog = PayTipDialog.newInstance(code, payInfo);
        dialog.setTargetFragment(this, 0);
        if (getActivity() != null) {
            dialog.show(fragmentManagerOf(getActivity()), "tipsDialog");
        }
    }

    @Override
    public void sendPacketError(int code, String message) {
        hideLoading();
        PayTipDialog dialog = PayTipDialog.newInstance(code, message);
        dialog.setTargetFragment(this, 0);
        if (getActivity() != null) {
            dialog.show(fragmentManagerOf(getActivity()), "tipsDialog");
        }
    }

    @Override
    public void showPayInfoError(String code, String message) {
        hideLoading();
        showToast(message);
    }

    /**
     * The transfer callbacks come from the shared view contract and do nothing in this dialog.
     */
    @Override
    public void sendTransferToChat(String redId) {

    }

    @Override
    public void sendTransferError(int errorCode, String message) {
    }

    /**
     * Sends a pay-info update to the matching child dialog, chosen by hasPwd and payType. An
     * existing dialog is reused by hiding or reshowing its window, and a new one is made only when
     * none is live. For example, with hasPwd true and payType 3, the password window is hidden and
     * the no-password dialog is shown and refreshed through updateViewState. payType 2 dismisses
     * both dialogs, or only the no-password one when hasPwd is false. Other values change nothing
     * but the stored payInfo.
     */
    private void dispatchPayInfo(RedPacketInfo redPacketInfo, PayInfo payInfo) {
        int flag = payInfo.payType;
        this.payInfo = payInfo;
        if (payInfo.hasPwd) {
            if (flag == 2) {
                if (pwdDialog != null) {
                    pwdDialog.dismiss();
                }
                if (noPwdDialog != null) {
                    noPwdDialog.dismiss();
                }
            } else if (flag == 3 || flag == 4) {
                // hide() keeps the password dialog's fragment alive, so a later payType 0 or 1 can
                // show it again with new pay info.
                if (pwdDialog != null && pwdDialog.getDialog() != null) {
                    pwdDialog.getDialog().hide();
                }
                if (noPwdDialog != null && noPwdDialog.getDialog() != null) {
                    noPwdDialog.getDialog().show();
                    noPwdDialog.updateViewState();
                } else {
                    showNoPwdDialog(redPacketInfo, payInfo);
                }
            } else if (flag == 0 || flag == 1) {
                if (pwdDialog != null && pwdDialog.getDialog() != null) {
                    pwdDialog.getDialog().show();
                    pwdDialog.showPayInfo(payInfo);
                } else {
                    showPwdDialog(redPacketInfo, payInfo);
                }
            }
        } else {
            if (flag == 0) {
                if (noPwdDialog != null && noPwdDialog.getDialog() != null) {
                    noPwdDialog.getDialog().show();
                    noPwdDialog.updateViewState();
                } else {
                    //  弹出Dialog
                    showNoPwdDialog(redPacketInfo, payInfo);
                }
            } else if (flag == 1) {
                if (pwdDialog != null && pwdDialog.getDialog() != null) {
                    pwdDialog.getDialog().show();
                    pwdDialog.showPayInfo(payInfo);
                } else {
                    showPwdDialog(redPacketInfo, payInfo);
                }
            } else if (flag == 2) {
                if (noPwdDialog != null) {
                    noPwdDialog.dismiss();
                }
            } else if (flag == 3 || flag == 4) {
                if (noPwdDialog != null && noPwdDialog.getDialog() != null) {
                    noPwdDialog.getDialog().show();
                    noPwdDialog.updateViewState();
                } else {
                    showNoPwdDialog(redPacketInfo, payInfo);
                }
            }
        }
    }

    @Override
    public void onPayResult(int flag, PayInfo payInfo) {
        this.payInfo = payInfo;
        hideLoading();
        PayTipDialog dialog = PayTipDialog.newInstance(flag, payInfo);
        dialog.setTargetFragment(this, 0);
        if (getActivity() != null) {
            dialog.show(fragmentManagerOf(getActivity()), "tipsDialog");
        }
    }

    @Override
    public void onPayCanceled(RedPacketInfo redPacketInfo, PayInfo payInfo) {
        dispatchPayInfo(redPacketInfo, payInfo);
    }

    @Override
    public void onNoPwdPromptShown() {
        if (noPwdDialog != null && noPwdDialog.getDialog() != null) {
            if (payInfo.isShowNoPwdPrompt && payInfo.payType == 0) {
                noPwdDialog.getDialog().show();
            }
        }
    }

    @Override
    public void onClose() {
    }

    @Override
    public void onRedPacketReceived(RedPacketInfo redPacketInfo) {
        this.redPacketInfo = redPacketInfo;
        ((SendPacketContract.Presenter) presenter).sendRedPacket(redPacketInfo);
        showLoading();
    }

    @Override
    public IBasePresenter getPresenter() {
        return createPresenter();
    }

    @Override
    public void onBankCardAdded(RedPacketInfo redPacketInfo, PayInfo payInfo) {
        showPwdDialog(redPacketInfo, payInfo);
    }

    public void setPacketCallback(RPValueCallback<RedPacketInfo> callback) {
        this.packetCallback = callback;
    }

    public void setRandomCallback(RPRedPacketUtil.RPRandomCallback callback) {
        this.randomCallback = callback;
    }

    @Override
    public void onPayChosen(RedPacketInfo redPacketInfo, PayInfo payInfo) {
        dispatchPayInfo(redPacketInfo, payInfo);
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
    public void showDeviceSmsDialog(String phoneNo, String orderId) {
        hideLoading();
        if (pwdDialog != null) {
            pwdDialog.dismiss();
        }
        if (noPwdDialog != null) {
            noPwdDialog.dismiss();
        }
        showToast(context.getString(R.string.str_send_sms_code));
        smsDialog = SmsCodeDialog.newInstance(phoneNo, orderId);
        smsDialog.setTargetFragment(this, 0);
        if (getActivity() != null) {
            smsDialog.show(fragmentManagerOf(getActivity()), "SmsDialog");
        }
    }

    @Override
    public void showAddCardPayDialog(RedPacketInfo redPacketInfo, PayInfo payInfo, int code) {
        hideLoading();
        DialogFragment addCardDialog = AddCardDialog.newInstance(redPacketInfo, payInfo, code);
        addCardDialog.setTargetFragment(this, 0);
        if (getActivity() != null) {
            addCardDialog.show(fragmentManagerOf(getActivity()), "addCardDialog");
        }
    }

    @Override
    public void onPayRequired(RedPacketInfo redPacketInfo, PayInfo payInfo) {
        DialogFragment dialog = PaymentMethodDialog.newInstance(redPacketInfo, payInfo);
        dialog.setTargetFragment(this, 0);
        if (!dialog.isAdded()) {
            if (getActivity() != null) {
                dialog.show(fragmentManagerOf(getActivity()), "choosePayDialog");
            }
        }
    }

    @Override
    public void openBankCard() {
        Intent intent = new Intent(this.getActivity(), RPBankCardActivity.class);
        intent.putExtra("bind_from_tag", 3);
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (noPwdDialog != null && noPwdDialog.getDialog() != null && requestCode == this.requestCode && resultCode == Activity.RESULT_OK) {
            if (payInfo.isShowNoPwdPrompt && payInfo.payType == 0) {
                noPwdDialog.getDialog().dismiss();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            redPacketInfo = getArguments().getParcelable("red_packet_info");
            tokenData = getArguments().getParcelable("token_data");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initPresenter();
        return inflater.inflate(R.layout.rp_random_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Views are bound before requestToken, because its success callback writes into them.
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        requestToken();
    }

    @Override
    public void onResume() {
        super.onResume();
        float widthPx = getResources().getDimension(R.dimen.dialogWidth);
        float heightPx = getResources().getDimension(R.dimen.dialogHeight);
        int width = (int) (screenWidth * 0.8f);
        int height = (int) (width * (heightPx / widthPx));
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setLayout(width, height);
        // Top margin of the avatar block as a fraction of the height, chosen by density band.
        // Density 2.625 gives 0.09, so a 1296 px dialog gets a margin of 116. Densities above 3
        // keep 0.05 unless they are exactly 3.5.
        float rate = 0.05f;
        if (density <= 1.5f) {
            rate = 0.02f;
        } else if (density <= 2f) {
            rate = 0.072f;
        } else if (density <= 2.625f) {
            rate = 0.09f;
        } else if (density <= 3f) {
            rate = 0.05f;
        } else if (density == 3.5f) {
            rate = 0.087f;
        }
        int margin = (int) (height * rate);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) avatarLayout.getLayoutParams();
        layoutParams.setMargins(layoutParams.leftMargin, margin, layoutParams.rightMargin, layoutParams.bottomMargin);
        // On resume with payType 3 or 4, a visible password window is hidden again, as
        // dispatchPayInfo does for those types.
        if (pwdDialog != null && pwdDialog.getDialog() != null) {
            if (payInfo.payType == 3) {
                if (pwdDialog.isVisible()) {
                    pwdDialog.getDialog().hide();
                }
            } else if (payInfo.payType == 4) {
                if (pwdDialog.isVisible()) {
                    pwdDialog.getDialog().hide();
                }
            }
        }
    }

    /**
     * Shows the shuffle and send buttons and displays the first stored greeting, or uses the
     * resource arrays when nothing is stored.
     */
    private void showRandomGreeting() {
        randomButton.setVisibility(View.VISIBLE);
        switchView.setVisibility(View.VISIBLE);
        greetings = RPPreferenceManager.getInstance().getRandomGreeting();
        if (greetings != null && greetings.size() > 0) {
            amountView.setText(String.format(getString(R.string.detail_money_sign),
                    formatAmount(Double.valueOf(greetings.get(0).redPacketAmount))));
            greetingView.setText(greetings.get(0).redPacketGreeting);
        } else {
            showConstGreeting();
        }
    }

    /**
     * Loads the two resource arrays and shows entry 0 of each. Unlike stored amounts, the constant
     * amount is inserted without formatAmount.
     */
    private void showConstGreeting() {
        constGreetings = getResources().getStringArray(R.array.ConstGreetings);
        constAmounts = getResources().getStringArray(R.array.ConstAmount);
        amountView.setText(String.format(getString(R.string.detail_money_sign),
                constAmounts[0]));
        greetingView.setText(constGreetings[0]);
    }

    /**
     * Shows loading, then initialises the token. Only onTokenSuccess fills in the greetings;
     * onSettingSuccess and onError just end the loading and leave the buttons hidden.
     */
    private void requestToken() {
        showLoading();
        RedPacket.getInstance().initRPToken(tokenData, new RPTokenCallback() {
            @Override
            public void onError(String code, String message) {
                hideLoading();
                showToast(message);
            }

            @Override
            public void onSettingSuccess() {
                hideLoading();
            }

            @Override
            public void onTokenSuccess() {
                hideLoading();
                showRandomGreeting();
            }
        });
    }
}
