/*
 * Lets the user enter an amount to transfer to a single recipient, checks it as it is typed, and
 * then asks the presenter for transfer info when send is tapped. The presenter answers through the
 * view callbacks, which open the password, no-password, add-card, SMS-code or tip dialogs. When
 * payment is settled (the SMS code is confirmed or a packet info comes back), the fragment calls
 * sendTransferPacket. On success it hands the time, amount and receiver id back to the activity
 * and finishes it. The fields redPacketInfo and payInfo and the two pay dialog fields are shared
 * by these callbacks, and handlePayType reuses the dialogs instead of always creating new ones.
 */
package com.easemob.redpacketui.ui.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.easemob.redpacketsdk.bean.PayInfo;
import com.easemob.redpacketsdk.bean.RedPacketInfo;
import com.easemob.redpacketsdk.contract.SendPacketContract;
import com.easemob.redpacketsdk.presenter.IBasePresenter;
import com.easemob.redpacketsdk.presenter.impl.SendPacketPresenter;
import com.easemob.redpacketsdk.utils.RPPreferenceManager;
import com.easemob.redpacketui.R;
import com.easemob.redpacketui.input.PayDialogListener;
import com.easemob.redpacketui.input.RechargeListener;
import com.easemob.redpacketui.netstatus.NetworkUtil;
import com.easemob.redpacketui.ui.activity.RPBankCardActivity;
import com.easemob.redpacketui.ui.base.BaseFragment;
import com.easemob.redpacketui.utils.AvatarTransformation;
import com.easemob.redpacketui.utils.ClickUtils;

public class TransferPacketFragment extends BaseFragment implements View.OnClickListener,
        SendPacketContract.View, PayDialogListener, RechargeListener, PaymentMethodDialog.PaymentMethodListener,
        SmsCodeDialog.SmsCodeListener, PayTipDialog.PayTipListener {

    private EditText amountInput;

    private Button sendButton;

    /**
     * Latest password dialog; replaced by each showPwdDialog call and hidden, shown or dismissed
     * again by handlePayType, onResume and the error callbacks.
     */
    private PasswordPayDialog pwdDialog;

    private PayChangeDialog noPwdDialog;

    /**
     * Kept so onSmsCodeConfirmed can dismiss the SMS dialog before sending.
     */
    private DialogFragment smsDialog;

    private View popupView;

    /**
     * Created once in initTipPopup; showTipAt does nothing while it is null.
     */
    private PopupWindow tipsPopup;

    private TextView tipsMessage;

    private View titleBar;



    /**
     * Most recent pay info from the presenter or a dialog; showNoPwdPromptIfNeeded,
     * onActivityResult and onResume read its flags to decide about the dialogs.
     */
    private PayInfo payInfo;

    /**
     * Trimmed input captured at click time, with a leading "." turned into "0."; validateAmount
     * reads this rather than the edit box.
     */
    private String amountText;

    /**
     * Starts as an empty object. It is replaced from the arguments in onCreate and by
     * onRedPacketReceived, gets redPacketAmount on click, and is read again on success.
     */
    private RedPacketInfo redPacketInfo = new RedPacketInfo();

    /**
     * Default only; loadLimits overwrites both limits from preferences in initViews and before
     * every edit.
     */
    private double maxAmount = 200f;//最大红包金额

    private double minAmount = 0.01f;//最小红包金额

    /**
     * Request code for bank card binding, matched again in onActivityResult.
     */
    private int requestCode = 1;

    /**
     * Sets the text first, so an already showing popup just changes message in place. The popup
     * spans the width just below the anchor: y is the anchor's screen top plus its height, e.g.
     * top 75 and height 48 give y 123.
     */
    private void showTipAt(View anchor, TextView tips, String msg){
        tips.setText(msg);
        int offset[] = new int[2];
        anchor.getLocationOnScreen(offset);
        int y = offset[1] + anchor.getHeight();
        if (tipsPopup != null && !tipsPopup.isShowing()) {
            tipsPopup.showAtLocation(anchor, Gravity.TOP | Gravity.LEFT, 0, y);
        }
    }


    /**
     * Stores the info under "money_info", which onCreate reads back.
     */
    public static TransferPacketFragment newInstance(RedPacketInfo redPacketInfo) {
        TransferPacketFragment fragment = new TransferPacketFragment();
        Bundle args = new Bundle();
        args.putParcelable("money_info", redPacketInfo);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Saves payInfo, then picks dialogs by hasPwd and payType. An existing dialog whose Dialog is
     * still alive is reshown and refreshed; otherwise a new one is created. Example: hasPwd true
     * and payType 3 hides the password dialog and shows the no-password one. A payType outside 0
     * to 4 changes nothing.
     */
    private void handlePayType(RedPacketInfo redPacketInfo, PayInfo payInfo) {
        int payType = payInfo.payType;
        this.payInfo = payInfo;
        if (payInfo.hasPwd) {
            switch (payType) {
                case 2:
                    if (pwdDialog != null) {
                        pwdDialog.dismiss();
                    }
                    if (noPwdDialog != null) {
                        noPwdDialog.dismiss();
                    }
                    break;
                case 3:
                case 4:
                    // hide() keeps the fragment alive so a later case can show the same dialog
                    // again, unlike dismiss().
                    if (pwdDialog != null && pwdDialog.getDialog() != null) {
                        pwdDialog.getDialog().hide();
                    }
                    if (noPwdDialog != null && noPwdDialog.getDialog() != null) {
                        noPwdDialog.getDialog().show();
                        noPwdDialog.updateViewState();
                    } else {
                        showNoPwdDialog(redPacketInfo, payInfo);
                    }
                    break;
                case 0:
                case 1:
                    if (pwdDialog != null && pwdDialog.getDialog() != null) {
                        pwdDialog.getDialog().show();
                        pwdDialog.showPayInfo(payInfo);
                    } else {
                        showPwdDialog(redPacketInfo, payInfo);
                    }
                    break;
            }
        } else {
            // Without a password, types 0, 3 and 4 lead to the no-password dialog, 1 to the
            // password dialog, and 2 only closes the no-password dialog.
            switch (payType) {
                case 0:
                    if (noPwdDialog != null&&noPwdDialog.getDialog()!=null) {
                        noPwdDialog.getDialog().show();
                        noPwdDialog.updateViewState();
                    } else {
                        showNoPwdDialog(redPacketInfo, payInfo);
                    }
                    break;
                case 1:
                    if (pwdDialog != null&&pwdDialog.getDialog()!=null) {
                        pwdDialog.getDialog().show();
                        pwdDialog.showPayInfo(payInfo);
                    } else {
                        showPwdDialog(redPacketInfo, payInfo);
                    }
                    break;
                case 2:
                    if (noPwdDialog != null) {
                        noPwdDialog.dismiss();
                    }
                    break;
                case 3:
                case 4:
                    if (noPwdDialog != null&&noPwdDialog.getDialog()!=null) {
                        noPwdDialog.getDialog().show();
                        noPwdDialog.updateViewState();
                    } else {
                        showNoPwdDialog(redPacketInfo, payInfo);
                    }
                    break;
            }
        }
    }

    @Override
    public void onPayResult(int state, PayInfo payInfo) {
        // Re-enables sending and shows the outcome. The tip dialog targets this fragment so its
        // PayTipListener callbacks come back here; nothing is shown once detached.
        this.payInfo = payInfo;
        hideLoading();
        sendButton.setEnabled(true);
        PayTipDialog tipDialog = PayTipDialog.newInstance(state, payInfo);
        tipDialog.setTargetFragment(this, 0);
        if (getActivity() != null) {
            tipDialog.show(obtainFragmentManager(getActivity()), "tipsDialog");
        }
    }
    //判金额输入结合规则，并在出现错误的时刻添加文本框错误提示
    private boolean validateAmount(){
        boolean isError = false;
        String amount = amountText;
        if (TextUtils.isEmpty(amount)) {
            showTipAt(titleBar, tipsMessage, context.getString(R.string.input_transfer_amount));
            isError = true;
        } else {
            //判断金额大小
            if (Double.valueOf(amount) <= 0f) {
                showTipAt(titleBar, tipsMessage, context.getString(R.string.input_transfer_error));
                isError = true;
            } else {
                if (Double.valueOf(amount) > maxAmount) {
                    String msg = String.format(context.getResources().getString(R.string.input_transfer_limited), maxAmount + "");
                    showTipAt(titleBar, tipsMessage, msg);
                    isError = true;
                } else {
                    isError = false;
                }
            }
        }
        return isError;
    }
    //初始化popup
    private void initTipPopup() {
        // Inflated once; the guards let repeated initViews calls reuse the same view and popup.
        if (popupView == null) {
            popupView = getActivity().getLayoutInflater().inflate(R.layout.rp_popup_transfer, null);
        }
        if (tipsPopup == null) {
            tipsPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // tipsMessage is bound here, so this must run before showTipAt is ever called.
            tipsMessage = (TextView) popupView.findViewById(R.id.tv_transfer_msg);
            tipsPopup.setOutsideTouchable(false);
        }
    }
    //取消popup弹框
    private void dismissTipPopup() {
        if (tipsPopup != null && tipsPopup.isShowing()) {
            tipsPopup.dismiss();
        }
    }
    //获取最大最小转账金额
    private void loadLimits() {
        // Both limits come from preference strings parsed as doubles.
        maxAmount = Double.valueOf(RPPreferenceManager.getInstance().getMaxTransferMoney());
        minAmount = Double.valueOf(RPPreferenceManager.getInstance().getMinTransferMoney());
    }

    @Override
    protected View getTargetView() {
        return getView().findViewById(R.id.ll_transfer_target);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.rp_fragment_transfer_packet;
    }

    @Override
    protected void initViews(View v, Bundle savedInstanceState) {
        loadLimits();
        sendButton = (Button) v.findViewById(R.id.btn_transfer_money);
        sendButton.setOnClickListener(this);
        // Starts disabled; only the text watcher enables it once an amount passes its checks.
        sendButton.setEnabled(false);//初始化控件不可点击

        TextView nickView = (TextView) v.findViewById(R.id.tv_transfer_name);
        ImageView avatarView = (ImageView) v.findViewById(R.id.iv_transfer_icon);
        if (redPacketInfo != null) {
            if (!TextUtils.isEmpty(redPacketInfo.toAvatarUrl)) {
                Glide.with(context).load(redPacketInfo.toAvatarUrl)
                        .error(R.drawable.rp_avatar)
                        .placeholder(R.drawable.rp_avatar)
                        .transform(new AvatarTransformation(context))
                        .into(avatarView);
            }
            if (!TextUtils.isEmpty(redPacketInfo.toNickName)) {
                nickView.setText(redPacketInfo.toNickName);
            }
        }

        amountInput = (EditText) v.findViewById(R.id.et_transfer_money);
        // The anchor is looked up in the activity, not this fragment's view, so tips hang below
        // the activity's title bar.
        titleBar = getActivity().findViewById(R.id.transfer_title_bar);
        initTipPopup();
        //对金额输入框添加监听器
        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                //输入金额前首先获取最大最小金额限制
                loadLimits();
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Clearing the box disables sending and hides any tip.
                if (s.length() == 0) {
                    sendButton.setEnabled(false);//无文本输入不可点击发送按钮
                    dismissTipPopup();//隐藏弹框
                    return;
                }
                //仅输入了小数点时不可发送
                if(s.length()==1&&s.toString().indexOf(".")==0){
                    sendButton.setEnabled(false);
                    return;
                }
                try{
                    double value = Double.valueOf(s.toString());
                    //是否为0
                    if(value == 0){
                        sendButton.setEnabled(false);//提示输入金额不正确
                        //增加对输入规则判断
                        if((s.toString().equals("0.00")||s.toString().equals(".00")||
                                s.length()==8 )){
                            showTipAt(titleBar, tipsMessage, context.getString(R.string.input_transfer_error));
                        }
                        return;
                    }

                    if(value > 0) {
                        // Example: if the minimum loaded as 1, "0.5" disables sending and shows
                        // the error tip.
                        if(value < minAmount){//小于最小值提示
                            sendButton.setEnabled(false);
                            showTipAt(titleBar, tipsMessage, context.getString(R.string.input_transfer_error));
                            return;
                        }else if(value > maxAmount ){//超过最大值提示
                            sendButton.setEnabled(false);
                            String msg = String.format(context.getString(R.string.input_transfer_limited), formatAmount(maxAmount));
                            showTipAt(titleBar, tipsMessage, msg);
                            return;
                        }
                    }

                    // Only an amount inside both limits reaches this point.
                    sendButton.setEnabled(true);//金额合法，发送按钮可以点击
                    dismissTipPopup();//隐藏提示框
                }catch(NumberFormatException e){
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps at most two decimals by deleting the character at decimalIndex+3. Example:
                // "12.345" has its point at index 2 and three decimals, so index 5 goes and
                // "12.34" remains; ".123" becomes ".12".
                String value = s.toString();
                int decimalIndex = value.indexOf(".");
                //限制输入框只能输入小数点后两位
                if(decimalIndex==0){
                    int len = value.length()-decimalIndex-1;
                    if(len>2){
                        s.delete(decimalIndex+3,decimalIndex+4);
                    }
                }
                if(decimalIndex>0){
                    int len = value.length()-decimalIndex-1;
                    if(len>2){
                        s.delete(decimalIndex+3,decimalIndex+4);
                    }
                }
            }
        });
    }

    @Override
    public void onPayRequired(RedPacketInfo redPacketInfo, PayInfo payInfo) {
        // Opens the payment method chooser; its choice or cancel comes back through onPayChosen or
        // onPayCanceled.
        DialogFragment fragment = PaymentMethodDialog.newInstance(redPacketInfo, payInfo);
        fragment.setTargetFragment(this, 0);
        if (!fragment.isAdded() && getActivity() != null) {
            fragment.show(obtainFragmentManager(getActivity()), "choosePayDialog");
        }
    }

    @Override
    public void onSmsCodeConfirmed() {
        // Dismisses the SMS dialog first, then sends the transfer using the current redPacketInfo.
        if (smsDialog != null) {
            smsDialog.dismiss();
        }
        ((SendPacketContract.Presenter) presenter).sendTransferPacket(redPacketInfo);
        showWaiting();
    }

    @Override
    public void onPayChosen(RedPacketInfo redPacketInfo, PayInfo payInfo) {
        // Choosing and cancelling both go through handlePayType, which decides which pay dialog to
        // show.
        handlePayType(redPacketInfo, payInfo);
    }

    @Override
    public void onClose() {

    }

    @Override
    public void onPayCanceled(RedPacketInfo redPacketInfo, PayInfo payInfo) {
        handlePayType(redPacketInfo, payInfo);
    }

    @Override
    public void onNoPwdPromptShown() {
        // Only reshows a no-password dialog that still exists, and only when payInfo asks for the
        // prompt and payType is 0.
        if(noPwdDialog!=null&&noPwdDialog.getDialog()!=null&&payInfo.isShowNoPwdPrompt && payInfo.payType == 0){
            noPwdDialog.getDialog().show();
        }
    }

    @Override
    public void onRedPacketReceived(RedPacketInfo redPacketInfo) {
        //请求发送接口之前，显示loading状态
        this.redPacketInfo = redPacketInfo;
        ((SendPacketContract.Presenter)presenter).sendTransferPacket(redPacketInfo);
        showWaiting();
    }

    @Override
    public IBasePresenter createPresenter() {
        return createSendPresenter();
    }

    public SendPacketContract.Presenter<SendPacketContract.View> createSendPresenter() {
        return new SendPacketPresenter();
    }

    @Override
    public void onBankCardAdded(RedPacketInfo redPacketInfo,PayInfo payInfo) {
        showPwdDialog(redPacketInfo, payInfo);
    }

    @Override
    public void openBankCard() {
        Intent intent = new Intent(getActivity(), RPBankCardActivity.class);
        // The extra "bind_from_tag" is passed as 3; the result comes back to onActivityResult
        // under requestCode.
        intent.putExtra("bind_from_tag", 3);
        startActivityForResult(intent, requestCode);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //成功绑定银行卡关闭dialog
        if(noPwdDialog!=null&&noPwdDialog.getDialog()!=null&&requestCode == this.requestCode && resultCode == getActivity().RESULT_OK && payInfo.isShowNoPwdPrompt && payInfo.payType == 0){
            noPwdDialog.getDialog().dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // Repeated fast clicks are ignored by ClickUtils.isFastClick.
        if (v.getId() == R.id.btn_transfer_money && !ClickUtils.isFastClick()) {//发送转账红包按钮响应事件
            showLoading();
            amountText = amountInput.getText().toString().trim();
            //处理单点的情况
            if(amountText.indexOf(".") == 0){
                // Example: ".5" becomes "0.5" before validation.
                amountText = amountText.replace(".","0.");
            }

            boolean isError = validateAmount();//金额合法性校验
            if(!isError){
                if (redPacketInfo == null) {
                    throw new IllegalArgumentException("RedPacketInfo can not be null");
                }
                redPacketInfo.redPacketAmount = amountText;
                ((SendPacketContract.Presenter) presenter).getTransferInfo(redPacketInfo);
                // The waiting state and disabled button are applied only when a network is
                // available.
                if (NetworkUtil.isNetworkAvailable(context)) {
                    //网络异常不显示loading状态
                    showWaiting();
                    sendButton.setEnabled(false);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the empty default info is kept.
        if (getArguments() != null) {
            redPacketInfo = getArguments().getParcelable("money_info");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dismissed on detach so the popup does not stay on screen after the fragment leaves.
        if (tipsPopup != null) {
            tipsPopup.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // On return to this screen, a visible password dialog is hidden when the pay type is 3.
        if(pwdDialog!=null&&pwdDialog.getDialog()!=null&&payInfo.payType == 3&&pwdDialog.isVisible()){
            pwdDialog.getDialog().hide();
        }
    }

    @Override
    public void sendPacketError(int state, String errorMsg) {

    }

    @Override
    public void sendPacketToChat(String redPacketId) {

    }

    //转账失败，显示错误提示框
    @Override
    public void sendTransferError(int state, String errorMsg) {
        hideLoading();
        // Shows the failure text in a tip dialog aimed back at this fragment.
        PayTipDialog tipDialog = PayTipDialog.newInstance(state, errorMsg);
        tipDialog.setTargetFragment(this, 0);
        if (getActivity() != null) {
            tipDialog.show(obtainFragmentManager(getActivity()), "tipsDialog");
        }
    }

    @Override
    public void sendTransferToChat(String tranTime) {
        // Returns the transfer time, amount and receiver id as RESULT_OK extras and finishes the
        // host activity; nothing happens if the fragment is already detached.
        hideLoading();
        //发送成功，返回结果并关闭页面
        Intent intent = new Intent();
        intent.putExtra("money_transfer_time", tranTime);
        intent.putExtra("money_transfer_amount", redPacketInfo.redPacketAmount);
        intent.putExtra("money_transfer_receiver_id", redPacketInfo.toUserId);
        if(getActivity() != null){
            getActivity().setResult(getActivity().RESULT_OK, intent);
            getActivity().finish();
        }
    }




    @Override
    public void showAddCardPayDialog(RedPacketInfo redPacketInfo, PayInfo payInfo, int type) {
        // The send button is re-enabled so the user can retry after the add-card dialog.
        hideLoading();
        sendButton.setEnabled(true);
        DialogFragment fragment = AddCardDialog.newInstance(redPacketInfo, payInfo, type, 101);
        fragment.setTargetFragment(this, 0);
        if (getActivity() != null) {
            fragment.show(obtainFragmentManager(getActivity()), "addCardDialog");
        }
    }

    @Override
    public void showDeviceSmsDialog(String fastToken, String payToken) {
        hideLoading();
        if (pwdDialog != null) {
            pwdDialog.dismiss();
        }
        if (noPwdDialog != null) {
            noPwdDialog.dismiss();
        }
        showMessage(context.getString(R.string.str_send_sms_code));
        smsDialog = SmsCodeDialog.newInstance(fastToken, payToken);
        smsDialog.setTargetFragment(this, 0);
        if (getActivity() != null) {
            smsDialog.show(obtainFragmentManager(getActivity()), "SmsDialog");
        }
    }

    @Override
    public void showNoPwdDialog(RedPacketInfo redPacketInfo, PayInfo payInfo) {
        hideLoading();
        sendButton.setEnabled(true);//可以点击发送按钮
        this.payInfo = payInfo;
        // Always builds a new instance and drops the reference to any earlier one.
        noPwdDialog = PayChangeDialog.newInstance(redPacketInfo, payInfo, 101);
        noPwdDialog.setTargetFragment(this, 0);
        if (getActivity() != null) {
            noPwdDialog.show(obtainFragmentManager(getActivity()), "noPwdPayDialog");
        }
    }

    @Override
    public void showPayInfoError(String code, String errorMsg) {
        hideLoading();
        sendButton.setEnabled(true);
        //如果获取信息失败直接提示错误信息
        showMessage(errorMsg);
    }

    @Override
    public void showPayPwdErrorDialog(int payError, String method) {
        hideLoading();
        if (pwdDialog != null) {
            pwdDialog.dismiss();
        }
        PayTipDialog tipDialog = PayTipDialog.newInstance(payError, method);
        tipDialog.setTargetFragment(this, 0);
        if (getActivity() != null) {
            tipDialog.show(obtainFragmentManager(getActivity()), "tipsDialog");
        }
    }

    @Override
    public void showPayTipDialog(int payError, PayInfo payInfo) {
        hideLoading();
        sendButton.setEnabled(true);
        PayTipDialog tipDialog = PayTipDialog.newInstance(payError, payInfo);
        tipDialog.setTargetFragment(this, 0);
        if (getActivity() != null) {
            tipDialog.show(obtainFragmentManager(getActivity()), "tipsDialog");
        }
    }

    @Override
    public void showPwdDialog(RedPacketInfo redPacketInfo, PayInfo payInfo) {
        hideLoading();
        sendButton.setEnabled(true);
        this.payInfo = payInfo;
        pwdDialog = PasswordPayDialog.newInstance(redPacketInfo, payInfo, 101);
        pwdDialog.setTargetFragment(this, 0);
        if (getActivity() != null) {
            pwdDialog.show(obtainFragmentManager(getActivity()), "pwdPayDialog");
        }
    }
}
