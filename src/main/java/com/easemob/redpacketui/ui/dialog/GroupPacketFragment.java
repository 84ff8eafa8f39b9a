/*
 * Runs a form for sending a group red packet. The user enters an amount and a packet count and
 * picks random, average or single-member mode; the fragment checks the input as it is typed, then
 * fills redPacketInfo and passes it to sendRedPacketWithToken. Two text watchers, one on the
 * amount field and one on the count field, share packetCount, randomMode and the inherited limit
 * and minLimit. On each keystroke they recolour fields, show or hide the popup message and turn
 * the put-money button on or off. onClick sends the packet, cycles greetings, switches between
 * random and average mode and opens RPGroupMemberActivity, whose result in onActivityResult turns
 * exclusiveMode on or off.
 */
package com.easemob.redpacketui.ui.dialog;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.redpacketsdk.RedPacket;
import com.easemob.redpacketsdk.bean.RPUserBean;
import com.easemob.redpacketsdk.bean.RedPacketInfo;
import com.easemob.redpacketsdk.utils.RPPreferenceManager;
import com.easemob.redpacketui.R;
import com.easemob.redpacketui.ui.activity.RPGroupMemberActivity;
import com.easemob.redpacketui.utils.ClickUtils;

import java.util.ArrayList;

/**
 * 发群红包界面
 *
 */
public class GroupPacketFragment extends SendPacketFragment {
    private View moneyAmountLayout;// 普通模式布局
    private Button putMoneyButton;// 塞钱进红包按钮
    private TextView changeTypeView, typeInfoView;// 改变类型和类型消息
    private TextView totalMoneyView;// 金额类型
    private TextView moneyCountView;// 红包个数
    private TextView countUnitView;// 数量单位
    private TextView moneyUnitView;// 金额单位
    private EditText moneyAmountEdit;// 金额输入
    private EditText moneyCountEdit;// 数量输入
    private TextView receiveNameView;// 红包领取人名字
    private TextView moneyView;// 个人红包金额
    private TextView groupCountView;// 群人数
    private ImageView randomIcon;// 拼手气图标
    private EditText greetingsEdit;
    private View popLayout;
    private TextView popMessageView;

    /**
     * Number of packets, kept in step by the count watcher and parsed again on send;
     * checkInputValid divides the amount by it.
     */
    private int packetCount = 1;// 红包个数
    /**
     * In random mode the amount field holds the total, otherwise it holds the amount per packet,
     * and every calculation below branches on this flag.
     */
    private boolean randomMode = true;// 随机模式
    /**
     * Set when one member other than the all-members entry is picked; it locks the count at 1 and
     * sends type "member".
     */
    private boolean exclusiveMode = false;// 选人模式
    private String moneyAmountText;// 金额String
    /**
     * Amount and count text saved before the member picker opens outside exclusive mode; refreshUi
     * writes them back, and their empty defaults clear both fields if nothing was saved.
     */
    private String savedAmountText = "";// 缓存金额String
    private String savedCountText = "";// 缓存个数String
    private RPUserBean selectedMember;// 选择的成员
    /**
     * Member list returned by the picker, handed back to RPGroupMemberActivity under
     * "group_members" on the next launch.
     */
    private ArrayList<RPUserBean> selectedMembers;

    @Override
    protected int getLayoutId() {
        return R.layout.rp_fragment_group_chat_packet;
    }

    /**
     * Stores redPacketInfo under "money_info", which onCreate reads back from the arguments, so
     * the two key strings must match.
     */
    public static GroupPacketFragment newInstance(RedPacketInfo redPacketInfo) {
        GroupPacketFragment fragment = new GroupPacketFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("money_info", redPacketInfo);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * 控制金钱塞入按钮的enable状态
     *
     * @param enabled
     */
    private void setPutButtonEnabled(boolean enabled) {
        putMoneyButton.setEnabled(enabled);
    }

    private void showPopupMessage(String message) {
        popLayout.setVisibility(View.VISIBLE);
        popMessageView.setText(message);
    }

    private void hidePopup() {
        popLayout.setVisibility(View.GONE);
    }

    /**
     * Turns sending off and paints the amount field and its labels red; the colour stays until
     * resetTextColors runs in the next beforeTextChanged.
     */
    private void highlightAmountError() {
        setPutButtonEnabled(false);
        moneyAmountEdit.setTextColor(ContextCompat.getColor(activity, R.color.rp_money_red_light));
        totalMoneyView.setTextColor(ContextCompat.getColor(activity, R.color.rp_money_red_light));
        moneyUnitView.setTextColor(ContextCompat.getColor(activity, R.color.rp_money_red_light));
    }

    private void highlightCountError() {
        setPutButtonEnabled(false);
        moneyCountEdit.setTextColor(ContextCompat.getColor(activity, R.color.rp_money_red_light));
        moneyCountView.setTextColor(ContextCompat.getColor(activity, R.color.rp_money_red_light));
        countUnitView.setTextColor(ContextCompat.getColor(activity, R.color.rp_money_red_light));
    }

    private void resetTextColors(Context context) {
        moneyAmountEdit.setTextColor(ContextCompat.getColor(context, R.color.rp_text_black));
        moneyCountEdit.setTextColor(ContextCompat.getColor(context, R.color.rp_text_black));
        totalMoneyView.setTextColor(ContextCompat.getColor(context, R.color.rp_text_black));
        moneyUnitView.setTextColor(ContextCompat.getColor(context, R.color.rp_text_black));
        moneyCountView.setTextColor(ContextCompat.getColor(context, R.color.rp_text_black));
        countUnitView.setTextColor(ContextCompat.getColor(context, R.color.rp_text_black));
    }

    /**
     * Returns true when the input must be rejected, after showing why: the amount is empty, not
     * above zero, or above limit once divided by packetCount, e.g. "10" with 5 packets gives 2 to
     * compare with limit.
     */
    private boolean checkInputValid() {
        if (TextUtils.isEmpty(moneyAmountText)) {
            showPopupMessage(activity.getString(R.string.input_money_amount));
            return true;
        } else if (Double.valueOf(moneyAmountText) <= 0) {
            showPopupMessage(activity.getString(R.string.input_money_zero));
            return true;
        } else if ((Double.valueOf(moneyAmountText) / packetCount > limit)) {
            showPopupMessage(String.format(activity.getResources().getString(R.string.input_money_limited), formatAmount(limit)));
            return true;
        }
        return false;
    }

    /**
     * Binds every view field and installs all listeners, so it must run before any other member
     * touches these fields; the fragment itself handles clicks on the button, the mode switch, the
     * greeting row and the member row.
     */
    @Override
    protected void onViewCreated2(View view, Bundle savedInstanceState) {
        super.onViewCreated2(view, savedInstanceState);
        popLayout = view.findViewById(R.id.pop_layout);
        popMessageView = (TextView) view.findViewById(R.id.tv_popup_msg);

        randomIcon = (ImageView) view.findViewById(R.id.iv_random_icon);

        groupCountView = (TextView) view.findViewById(R.id.tv_group_count);
        // A member count that is zero or less hides the count view.
        if (redPacketInfo.groupMemberCount <= 0) {
            groupCountView.setVisibility(View.GONE);
        } else {
            String textCount = String.format(getResources().getString(R.string.group_member_count), redPacketInfo.groupMemberCount + "");
            groupCountView.setText(textCount);
        }


        // The member selection row is shown only when a group member listener is registered with
        // RedPacket.
        if (RedPacket.getInstance() != null && RedPacket.getInstance().getRPGroupMemberListener() != null) {
            view.findViewById(R.id.layout_members).setVisibility(View.VISIBLE);
        }

        moneyAmountLayout = view.findViewById(R.id.money_amount_layout);
        putMoneyButton = (Button) view.findViewById(R.id.btn_group_put_money);
        putMoneyButton.setOnClickListener(this);
        changeTypeView = (TextView) view.findViewById(R.id.tv_change_type);
        changeTypeView.setOnClickListener(this);
        typeInfoView = (TextView) view.findViewById(R.id.tv_type_info);
        view.findViewById(R.id.btn_layout).setOnClickListener(this);

        // Sending starts off; only the watchers turn it on, once both fields hold a valid pair.
        setPutButtonEnabled(false);
        moneyCountView = (TextView) view.findViewById(R.id.tv_money_count);
        countUnitView = (TextView) view.findViewById(R.id.tv_count_unit);
        totalMoneyView = (TextView) view.findViewById(R.id.tv_total_money);
        moneyUnitView = (TextView) view.findViewById(R.id.tv_money_unit);
        moneyAmountEdit = (EditText) view.findViewById(R.id.et_money_amount);
        moneyCountEdit = (EditText) view.findViewById(R.id.et_money_count);
        moneyView = (TextView) view.findViewById(R.id.tv_money);
        greetingsEdit = (EditText) view.findViewById(R.id.et_greetings);
        // The first greeting is the initial hint, and onClick falls back to the hint when the
        // greeting is left empty.
        greetingsEdit.setHint(greetings[0]);
        receiveNameView = (TextView) view.findViewById(R.id.tv_receive_name);
        view.findViewById(R.id.layout_members).setOnClickListener(this);

        initPopup();

        // 金钱输入监听
        moneyAmountEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Checks run only when focus leaves the field: a lone "." or a value equal to
                // zero, such as "0.0", is marked as an error, while unparsable text is only
                // logged.
                if (!hasFocus) {
                    String moneyAmountStr = moneyAmountEdit.getText().toString();
                    if (!TextUtils.isEmpty(moneyAmountStr)) {
                        if (moneyAmountStr.length() == 1 && moneyAmountStr.indexOf(".") == 0) {
                            highlightAmountError();
                            showPopupMessage(activity.getString(R.string.input_transfer_error));
                        } else {
                            try {
                                double amount = Double.valueOf(moneyAmountStr);
                                if (amount == 0) {
                                    highlightAmountError();
                                    showPopupMessage(activity.getString(R.string.input_transfer_error));
                                }
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        });
        moneyAmountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Runs before every edit so that error colours and state from the previous text
                // are cleared, and only errors found for the new text remain.
                resetInputState();
                resetTextColors(activity);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty amount clears the preview and turns sending off; a lone "." counts as
                // still being typed and turns sending off without a message.
                if (s.length() == 0) {
                    moneyView.setText("");
                    setPutButtonEnabled(false);
                    hidePopup();
                } else if (s.length() == 1 && s.toString().indexOf(".") == 0) {
                    setPutButtonEnabled(false);
                    hidePopup();
                } else {

                    try {
                        double money = Double.valueOf(s.toString());
                        // An empty count is read as "0" and takes the zero-count branch, which
                        // still shows the amount in the preview before it returns.
                        int number = Integer.valueOf(TextUtils.isEmpty(moneyCountEdit.getText().toString().trim()) ? "0" : moneyCountEdit.getText().toString().trim());
                        // 红包个数为0
                        if (number == 0) {
                            highlightCountError();
                            moneyView.setText(String.format(getString(R.string.detail_money_sign), formatMoney(money)));
                            showPopupMessage(activity.getString(R.string.tip_money_count_zero));
                            return;
                        }
                        hidePopup();
                        // A count above the maximum from RPPreferenceManager is rejected before
                        // any amount check.
                        if (number > RPPreferenceManager.getInstance().getMaxPacketCount()) {
                            highlightCountError();
                            showPopupMessage(
                                    String.format(activity.getString(R.string.tip_money_count_limit), "" + RPPreferenceManager.getInstance().getMaxPacketCount()));
                            return;
                        }

                        int point = s.toString().indexOf(".");
                        // For a zero amount with a decimal point and more than two characters,
                        // exactly "00" after the point, as in "0.00", is an error, while "0.0"
                        // shows the zero preview and turns sending off. Otherwise, as with "0" or
                        // "0.", the zero preview is set only when getDecimalPlaces reports fewer
                        // than 5.
                        if (money == 0) {
                            if (point >= 0 && s.length() > 2) {
                                String[] strs = s.toString().split("\\.");
                                if (strs.length == 2 && strs[1].equals("00")) {
                                    highlightAmountError();
                                    showPopupMessage(activity.getString(R.string.input_transfer_error));
                                    return;
                                }
                                dismissPopup();
                                moneyView.setText(getString(R.string.rp_str_amount_zero));
                                setPutButtonEnabled(false);
                                return;
                            }
                            dismissPopup();
                            if (getDecimalPlaces(s.toString()) < 5) {
                                moneyView.setText(getString(R.string.rp_str_amount_zero));
                                setPutButtonEnabled(false);
                            }
                            return;
                        }
                        // A value with a leading zero, no point, above 1 and rated 5 by
                        // getDecimalPlaces leaves the preview and the button as they are.
                        if (point < 0 && s.toString().startsWith("0") && (money > 1 && getDecimalPlaces(s.toString()) == 5)) {
                            return;
                        }

                        // The per-packet value is checked against minLimit and limit: in random
                        // mode 10 over 5 packets gives 2, and in average mode the entered 2 is
                        // already per packet. The preview always shows the total, so average mode
                        // multiplies, and 2 times 5 shows ￥10 as formatted by formatMoney.
                        double total = randomMode ? money / number : money;

                        String message = "";
                        if (total < minLimit) {
                            highlightAmountError();
                            message = String.format(getString(R.string.input_money_limited_minimum), formatAmount(minLimit));
                            showPopupMessage(message);
                        } else if (total > limit) {
                            highlightAmountError();
                            if (randomMode) {
                                moneyView.setText(String.format("￥%s", formatMoney(money)));
                            } else {
                                moneyView.setText(String.format("￥%s", formatMoney(money * number)));
                            }
                            message = String.format(activity.getString(R.string.input_money_limited), formatAmount(limit));
                            showPopupMessage(message);
                        } else {
                            // Sending is turned on only if the count field also holds text, so
                            // both fields must be filled.
                            if (!TextUtils.isEmpty(moneyCountEdit.getText().toString())) {
                                setPutButtonEnabled(true);
                            }
                            if (randomMode) {
                                moneyView.setText(String.format("￥%s", formatMoney(money)));
                            } else {
                                moneyView.setText(String.format("￥%s", formatMoney(money * number)));
                            }
                            hidePopup();
                        }

                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Without a point the text is capped at five characters, and with one the fraction
                // is capped at two digits; the one character past the cap is deleted, so "123456"
                // becomes "12345" and "12.345" becomes "12.34". The delete fires this watcher
                // again, which checks the shorter text.
                String text = s.toString();
                int pos = text.indexOf(".");
                if (pos < 0) {
                    if (text.length() - 1 > 4) {
                        s.delete(5, 6);
                        return;
                    }
                } else if (text.length() - pos - 1 > 2) {
                    s.delete(pos + 3, pos + 4);
                    return;
                }
            }
        });
        // 数量输入监听
        moneyCountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Only the colours are reset here; unlike the amount watcher, this one does not
                // call resetInputState.
                resetTextColors(activity);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty count is flagged at once as a zero count.
                if (s.length() == 0) {
                    highlightCountError();
                    showPopupMessage(activity.getString(R.string.tip_money_count_zero));
                } else {
                    try {
                        double money = Double.valueOf(TextUtils.isEmpty(moneyAmountEdit.getText().toString().trim()) ? "0" : moneyAmountEdit.getText().toString().trim());
                        // Updates the shared packetCount. An empty amount is read as 0, and once
                        // the count passes its checks it just turns sending off without a message.
                        packetCount = Integer.valueOf(TextUtils.isEmpty(s.toString().trim()) ? "0" : s.toString().trim());
                        if (packetCount == 0) {
                            highlightCountError();
                            showPopupMessage(activity.getString(R.string.tip_money_count_zero));
                            return;
                        }

                        hidePopup();
                        if (packetCount > RPPreferenceManager.getInstance().getMaxPacketCount()) {
                            highlightCountError();
                            showPopupMessage(
                                    String.format(activity.getString(R.string.tip_money_count_limit), "" + RPPreferenceManager.getInstance().getMaxPacketCount()));
                            return;
                        }

                        if (money == 0) {
                            setPutButtonEnabled(false);
                            return;
                        }


                        // Uses the same per-packet rule as the amount watcher, e.g. a total of 10
                        // in random mode with count 4 gives 2.5 to compare with minLimit and
                        // limit; the preview again shows the total.
                        double amount = randomMode ? money / packetCount : money;


                        if (amount < minLimit) {
                            highlightAmountError();
                            String message = String.format(getString(R.string.input_money_limited_minimum), formatAmount(minLimit));
                            showPopupMessage(message);
                        } else if (amount > limit) {
                            highlightAmountError();
                            if (randomMode) {
                                moneyView.setText(String.format("￥%s", formatMoney(money)));
                            } else {
                                moneyView.setText(String.format("￥%s", formatMoney(money * packetCount)));
                            }
                            String message = String.format(activity.getString(R.string.input_money_limited), formatAmount(limit));
                            showPopupMessage(message);
                        } else {
                            // Sending also needs the amount field to hold text.
                            if (!TextUtils.isEmpty(moneyAmountEdit.getText().toString())) {
                                setPutButtonEnabled(true);
                            }

                            if (randomMode) {
                                moneyView.setText(String.format("￥%s", formatMoney(money)));
                            } else {
                                moneyView.setText(String.format("￥%s", formatMoney(money * packetCount)));
                            }
                            hidePopup();
                        }

                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }

                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    @Override
    protected View getContentView() {
        // Looks up target_layout from the fragment's root view, so it works only once the view
        // exists.
        return getView().findViewById(R.id.target_layout);
    }

    /**
     * Restores the amount and count saved before the picker opened and resets the labels, icon and
     * switch text for the current randomMode; the restored text passes through both watchers,
     * which check it again.
     */
    public void refreshUi() {
        moneyCountEdit.setText(savedCountText);
        moneyAmountEdit.setText(savedAmountText);

        randomIcon.setBackgroundResource(R.drawable.rp_random_icon);
        if (randomMode) {
            totalMoneyView.setText(activity.getString(R.string.group_money_total));
            randomIcon.setVisibility(View.VISIBLE);
            typeInfoView.setText(activity.getString(R.string.group_rule_tips_random));

            changeTypeView.setText(activity.getString(R.string.group_change_normal));
        } else {
            totalMoneyView.setText(activity.getString(R.string.group_money_every));
            randomIcon.setVisibility(View.GONE);
            typeInfoView.setText(activity.getString(R.string.group_rule_tips_normal));
            changeTypeView.setText(activity.getString(R.string.group_change_random));
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1, the member picker launch, is handled, and only with a successful
        // result that carries data.
        if (data != null && requestCode == 1 && resultCode == Activity.RESULT_OK) {
            selectedMember = data.getParcelableExtra("group_member");
            selectedMembers = data.getParcelableArrayListExtra("group_members");
            // Any nickname other than the all-members string switches to exclusive mode: the count
            // is forced to "1" and disabled, the amount is cleared, the mode switch is hidden and
            // the exclusive icon is shown. Choosing all members undoes this, and refreshUi
            // restores the saved input.
            if (!TextUtils.equals(selectedMember.userNickname, activity.getString(R.string.tv_all_person))) {
                exclusiveMode = true;
                moneyCountEdit.setEnabled(false);
                moneyCountEdit.setText("1");
                moneyAmountEdit.setText("");
                totalMoneyView.setText("");
                setPutButtonEnabled(false);
                randomIcon.setVisibility(View.VISIBLE);
                randomIcon.setBackgroundResource(R.drawable.rp_exclusive_icon);
                changeTypeView.setVisibility(View.GONE);
                totalMoneyView.setText(activity.getString(R.string.group_money_total));
                // With no positive member count, the count view is made visible again with a
                // general text, because onViewCreated2 may have hidden it.
                if (redPacketInfo.groupMemberCount <= 0) {
                    groupCountView.setVisibility(View.VISIBLE);
                    groupCountView.setText(R.string.group_choose_few_person2);
                } else {
                    String textCount = String.format(getResources().getString(R.string.group_choose_few_person), redPacketInfo.groupMemberCount + "");
                    groupCountView.setText(textCount);
                }
                typeInfoView.setText(activity.getString(R.string.msg_choose_few_person_red_packet));
            } else {
                exclusiveMode = false;
                moneyCountEdit.setEnabled(true);
                changeTypeView.setVisibility(View.VISIBLE);
                if (redPacketInfo.groupMemberCount <= 0) {
                    groupCountView.setVisibility(View.GONE);
                } else {
                    String textCount = String.format(getResources().getString(R.string.group_member_count), redPacketInfo.groupMemberCount + "");
                    groupCountView.setText(textCount);
                }
                refreshUi();
            }
            receiveNameView.setText(selectedMember.userNickname);

        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btn_group_put_money) {// 塞钱进红包
            // Taps that ClickUtils.isFastClick reports are dropped before any parsing.
            if (ClickUtils.isFastClick()) {
                return;
            }
            hideSoftInput();
            moneyAmountText = moneyAmountEdit.getText().toString().trim();
            // Both fields are read again at send time instead of relying on the state the watchers
            // left; an empty count gets the count watcher's message.
            if (TextUtils.isEmpty(moneyCountEdit.getText().toString())) {
                showPopupMessage(activity.getString(R.string.tip_money_count_zero));
                return;
            }
            packetCount = Integer.valueOf(moneyCountEdit.getText().toString());
            String greetingsStr = greetingsEdit.getText().toString().trim();

            if (checkInputValid()) {
                return;
            }

            if (TextUtils.isEmpty(greetingsStr)) {
                greetingsStr = greetingsEdit.getHint().toString();
            }
            // An empty greeting falls back to the hint, and line feeds and carriage returns are
            // removed.
            redPacketInfo.redPacketGreeting = greetingsStr.replaceAll("\n|\r", "");

            double amount;
            String moneyType;
            // The amount sent is always the total: exclusive and random mode send the entered
            // value with types "member" and "rand", while average mode multiplies the per-packet
            // value by packetCount, so 2 times 5 sends 10 as "avg". Only exclusive mode sets
            // toUserId.
            if (exclusiveMode) {
                amount = Double.valueOf(moneyAmountText);
                moneyType = "member";
                redPacketInfo.toUserId = selectedMember.userId;
            } else {
                if (randomMode) {
                    moneyType = "rand";
                    amount = Double.valueOf(moneyAmountText);
                } else {
                    moneyType = "avg";
                    amount = Double.valueOf(moneyAmountText) * packetCount;
                }
            }

            redPacketInfo.redPacketAmount = formatMoney(amount);
            redPacketInfo.groupMoneyType = moneyType;
            redPacketInfo.totalCount = packetCount;
            sendRedPacketWithToken(redPacketInfo, putMoneyButton);

        }
        if (v.getId() == R.id.btn_layout) {
            String text;
            // Shows greetings[greetingIndex] and then advances the index, wrapping to 0 once it
            // reaches the array length; with three greetings, index 2 is followed by 0.
            if (greetingIndex < greetings.length) {
                text = greetings[greetingIndex];
                greetingIndex++;
            } else {
                greetingIndex = 0;
                text = greetings[greetingIndex];
                greetingIndex++;
            }
            greetingsEdit.setText(text);
        }
        if (v.getId() == R.id.tv_change_type) {// 改变拼手气类型
            // The mode is flipped first; the amount layout then slides in from its own width, and
            // the conversion and relabelling happen when the animation ends.
            randomMode = !randomMode;
            ObjectAnimator animator = ObjectAnimator.ofFloat(moneyAmountLayout, "translationX", moneyAmountLayout.getWidth(), 0);
            animator.setDuration(300);
            animator.start();
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Converts the entered amount to the meaning it has in the new mode: switching
                    // to random turns a per-packet 2 with count 5 into a total of 10, and
                    // switching to average turns a total of 10 into 2. A count of 0 is treated as
                    // 1 so the division has a divisor.
                    String amountStr = moneyAmountEdit.getText().toString();
                    String countStr = moneyCountEdit.getText().toString();
                    if (!TextUtils.isEmpty(amountStr) && !TextUtils.isEmpty(countStr)) {
                        double amount = Double.valueOf(amountStr);
                        int count = Integer.valueOf(countStr);
                        if (count == 0) {
                            count = 1;
                        }
                        String moneyText;
                        if (randomMode) {
                            moneyText = formatMoney(amount * count);
                        } else {
                            moneyText = formatMoney(amount / count);
                        }
                        moneyAmountEdit.setText(moneyText);
                    }

                    if (randomMode) {
                        totalMoneyView.setText(activity.getString(R.string.group_money_total));
                        randomIcon.setVisibility(View.VISIBLE);
                        typeInfoView.setText(activity.getString(R.string.group_rule_tips_random));

                        changeTypeView.setText(activity.getString(R.string.group_change_normal));
                    } else {
                        totalMoneyView.setText(activity.getString(R.string.group_money_every));
                        randomIcon.setVisibility(View.GONE);
                        typeInfoView.setText(activity.getString(R.string.group_rule_tips_normal));
                        changeTypeView.setText(activity.getString(R.string.group_change_random));
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }
            });
        }
        if (v.getId() == R.id.layout_members) {
            // Input is saved only outside exclusive mode, because in exclusive mode the fields
            // hold the forced count and a cleared amount.
            if (!exclusiveMode) {
                savedAmountText = moneyAmountEdit.getText().toString();
                savedCountText = moneyCountEdit.getText().toString();
            }
            Intent intent = new Intent(activity, RPGroupMemberActivity.class);
            intent.putExtra("group_id", redPacketInfo.toGroupId);
            intent.putParcelableArrayListExtra("group_members", selectedMembers);
            // Request code 1 ties this launch to the check in onActivityResult.
            startActivityForResult(intent, 1);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores redPacketInfo from the "money_info" argument written by newInstance.
        if (getArguments() != null) {
            redPacketInfo = getArguments().getParcelable("money_info");
        }
    }

}
