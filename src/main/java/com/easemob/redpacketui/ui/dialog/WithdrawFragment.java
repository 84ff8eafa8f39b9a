/*
 * Shows a withdrawal form for the change balance and checks the typed amount against the zero,
 * minimum, maximum and balance rules before anything is sent. A valid amount is formatted and
 * stored on the shared withdrawInfo. If the card is already complete, a WithdrawPwdDialog opens at
 * once. Otherwise a CompleteCardFragment is pushed, and its onCardInfoCompleted callback opens the
 * same dialog. The fragment is the target of both, so their callbacks return here, and
 * onWithdrawSuccess pops the screen and asks the target fragment's RefreshChangeCallback to
 * reload.
 */
package com.easemob.redpacketui.ui.dialog;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.easemob.redpacketsdk.bean.WithdrawInfo;
import com.easemob.redpacketsdk.presenter.IBasePresenter;
import com.easemob.redpacketsdk.utils.RPPreferenceManager;
import com.easemob.redpacketui.R;
import com.easemob.redpacketui.input.RefreshChangeCallback;
import com.easemob.redpacketui.input.SimpleTextWatcher;
import com.easemob.redpacketui.ui.activity.RPChangeActivity;
import com.easemob.redpacketui.ui.base.BaseFragment;
import com.easemob.redpacketui.utils.ClickUtils;
import com.easemob.redpacketui.utils.PhoneUtils;

public class WithdrawFragment extends BaseFragment implements View.OnClickListener, WithdrawPwdDialog.WithdrawListener, CompleteCardFragment.CompleteCardListener{
    private WithdrawInfo withdrawInfo;
    /**
     * Parsed from the string withdrawInfo.balance in initViews; it is the last cap an amount must
     * pass after the per-withdrawal limits.
     */
    private double balance;
    // 单次最大和最小提现金额
    private double maxLimit;
    private double minLimit;
    private EditText amountEdit;
    /**
     * The target fragment, cast in initViews; it is told to refresh only after a successful
     * withdrawal.
     */
    private RefreshChangeCallback refreshCallback;

    public static WithdrawFragment newInstance(WithdrawInfo withdrawInfo){
        WithdrawFragment fragment = new WithdrawFragment();
        Bundle bundle = new Bundle();
        // The key must match the one initViews reads back.
        bundle.putParcelable("args_withdraw_info",withdrawInfo);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected View createContentView() {
        return null;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        try {
            // A target fragment of the wrong type is rethrown with a clearer message, so the host
            // must set a RefreshChangeCallback as target before this runs.
            refreshCallback = (RefreshChangeCallback) getTargetFragment();
        }catch (ClassCastException e){
            throw new ClassCastException("Calling Fragment must implement RefreshChangeCallback");
        }
        if (getArguments() != null) {
            withdrawInfo = getArguments().getParcelable("args_withdraw_info");
            balance = Double.parseDouble(withdrawInfo.balance);
        }
        // Both limits are re-read from preferences on every view creation; parseDouble throws
        // NumberFormatException if a stored value is not numeric.
        maxLimit = Double.parseDouble(RPPreferenceManager.getInstance().getMaxWithdrawMoney());
        minLimit = Double.parseDouble(RPPreferenceManager.getInstance().getMinWithdrawMoney());
        ((TextView)view.findViewById(R.id.tv_withdraw_bankcard_name)).setText(String.format(getString(R.string.withdraw_bankcard_name),withdrawInfo.bankName, PhoneUtils.maskCardNumber(withdrawInfo.cardNo)));
        ((TextView) view.findViewById(R.id.tv_withdraw_change_balance)).setText(String.format(getString(R.string.withdraw_change_balance),withdrawInfo.balance));
        amountEdit = (EditText)view.findViewById(R.id.et_withdraw_amount);
        amountEdit.addTextChangedListener(new SimpleTextWatcher(){
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
            }
        });
        view.findViewById(R.id.btn_change_withdraw_confrim).setOnClickListener(this);
        view.findViewById(R.id.tv_withdraw_all).setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.rp_fragment_withdraw_money;
    }

    @Override
    public IBasePresenter createPresenter() {
        return null;
    }

    @Override
    public void onClick(View v) {
        // Repeated taps within the fast-click window are dropped, so one tap cannot open two
        // dialogs or push two fragments.
        if(ClickUtils.isFastClick()){
            return;
        }
        int id = v.getId();
        if (id == R.id.btn_change_withdraw_confrim) {
            if(TextUtils.isEmpty(amountEdit.getText().toString())){
                showToast(mContext.getString(R.string.withdraw_money_not_null));
            }else {
                String inputAmount = amountEdit.getText().toString();
                double withdrawAmount;
                try {
                    withdrawAmount = Double.parseDouble(inputAmount);
                } catch (NumberFormatException e) {
                    showTip(mContext.getString(R.string.withdraw_money_not_null));
                    return;
                }
                // Checks run in a fixed order and only the first failure is shown: with min 1, max
                // 500 and balance 200, an input of 300 passes both limits and is rejected by the
                // balance check.
                if(withdrawAmount == 0){
                    showTip(mContext.getString(R.string.withdraw_money_not_zero));
                }else if(withdrawAmount < minLimit){
                    showTip(String.format(getString(R.string.single_withdraw_min_limit),formatAmount(minLimit)));
                }else if(withdrawAmount > maxLimit){
                    showTip(String.format(getString(R.string.single_withdraw_max_limit),formatAmount(maxLimit)));
                }else if(withdrawAmount > balance) {
                    showTip(mContext.getString(R.string.withdraw_money_not_max_change));
                }else{
                    hideKeyboard();
                    // The formatted amount is written to the shared withdrawInfo because
                    // CompleteCardFragment receives that object and onCardInfoCompleted reads
                    // withdraw from it later.
                    withdrawInfo.withdraw = formatAmount(withdrawAmount);
                    if(withdrawInfo.isCompleteCard){
                        WithdrawPwdDialog pwdDialog = WithdrawPwdDialog.newInstance(withdrawInfo.bankCardId, withdrawInfo.withdraw);
                        pwdDialog.setTargetFragment(this, 0);
                        if (getActivity() != null) {
                            pwdDialog.show(getSupportManager(getActivity()), "WithdrawPwdDialog");
                        }
                    }else {
                        ((RPChangeActivity)getActivity()).setTitleText(getString(R.string.complete_card_information));
                        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                        CompleteCardFragment completeFragment = CompleteCardFragment.newInstance(withdrawInfo);
                        completeFragment.setTargetFragment(this,0);
                        // The form is hidden rather than replaced, so the typed amount survives
                        // and back navigation returns to it.
                        fragmentTransaction.hide(this);
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.add(R.id.change_fragment_container, completeFragment ,"tag_complete_card").commit();
                    }
                }
            }
        }
        // A separate if rather than else-if; the raw balance string fills the field and is only
        // validated when confirm is pressed.
        if (id == R.id.tv_withdraw_all) {
            amountEdit.setText(withdrawInfo.balance);
        }
    }

    @Override
    public void onWithdrawSuccess() {
        showTip(mContext.getString(R.string.msg_withdraw_success));
        // The screen is popped before the refresh request, so the target fragment reloads the
        // balance after this form is gone.
        getActivity().onBackPressed();
        refreshCallback.onRefresh();
    }

    @Override
    public void onCardInfoCompleted() {
        // Marked complete so that a later confirm skips the card form and goes straight to the
        // password dialog.
        withdrawInfo.isCompleteCard = true;
        WithdrawPwdDialog pwdDialog = WithdrawPwdDialog.newInstance(withdrawInfo.bankCardId, withdrawInfo.withdraw);
        pwdDialog.setTargetFragment(this, 0);
        if (getActivity() != null) {
            pwdDialog.show(getSupportManager(getActivity()), "WithdrawPwdDialog");
        }
    }
}
