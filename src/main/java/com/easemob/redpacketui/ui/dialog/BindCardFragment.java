/*
 * Collects a bank card number, holder name, ID number and phone, keeps the next button enabled
 * only while the input looks valid, and submits a BankInfo through the BindCardContract presenter.
 * initViews reads bindFrom and chargeAmount, builds the agreement links and listeners, then asks
 * for real-name info. showRealName may hide the name and ID inputs, and showBankName or
 * onCardBinError set binMatched and expectedLength on the card watcher, which
 * isBankCardNumberValid reads. On submit, bindFrom 1 applies payment with the charge amount, 5
 * first checks the card against the passed list, and any other value binds directly.
 * toPhoneCaptcha pushes the captcha step, and onApplyPaySuccess returns the card to the calling
 * activity.
 */
package com.easemob.redpacketui.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.redpacketsdk.bean.BankInfo;
import com.easemob.redpacketsdk.contract.BindCardContract;
import com.easemob.redpacketsdk.presenter.IBasePresenter;
import com.easemob.redpacketsdk.presenter.impl.BindCardPresenter;
import com.easemob.redpacketsdk.utils.RPPreferenceManager;
import com.easemob.redpacketui.R;
import com.easemob.redpacketui.input.CardNumberWatcher;
import com.easemob.redpacketui.input.SpacedTextWatcher;
import com.easemob.redpacketui.ui.activity.RPBankCardActivity;
import com.easemob.redpacketui.ui.activity.RPWebViewActivity;
import com.easemob.redpacketui.ui.base.BaseFragment;
import com.easemob.redpacketui.utils.ClickUtils;
import com.easemob.redpacketui.utils.PhoneUtils;

import java.util.ArrayList;

public class BindCardFragment extends BaseFragment implements TextWatcher, View.OnClickListener, BindCardContract.View, HintMessageDialog.HintDialogListener {
    /**
     * Chooses the title in getDocumentTitle, the button label in initAgreements and the submit
     * path in onClick.
     */
    private int bindFrom;
    private TextView bankNameView;
    private EditText cardNumberEdit;
    private EditText realNameEdit;
    private EditText idCardEdit;
    private EditText phoneEdit;
    private Button nextStepButton;

    // 是否有实名信息
    private boolean realNameKnown;
    private String chargeAmount;
    private LinearLayout additionalMsgLayout;
    /**
     * One object filled over time: real name and ID from showRealName, card fields on submit and
     * billRef in toPhoneCaptcha. The same instance goes to the presenter and the captcha fragment.
     */
    private BankInfo bankInfo;
    /**
     * Holds binMatched and expectedLength, which the lookup callbacks write and
     * isBankCardNumberValid and onClick read.
     */
    private CardNumberWatcher cardNumberWatcher;

    public static BindCardFragment newInstance(int bindFrom, String chargeAmount, ArrayList<BankInfo> bankInfos) {
        BindCardFragment instance = new BindCardFragment();
        Bundle args = new Bundle();
        args.putInt("bind_from_tag", bindFrom);
        args.putString("extra_charge_amount", chargeAmount);
        args.putParcelableArrayList("extra_bank_list_info",bankInfos);
        instance.setArguments(args);
        return instance;
    }

    /**
     * Also creates bankInfo, so it must run before the real-name query whose reply writes into it;
     * initViews keeps that order.
     */
    private void initAgreements() {
        bankInfo = new BankInfo();
        if(bindFrom == 1) {
            nextStepButton.setText(getString(R.string.btn_ok));
        }
        //保险条款
        TextView insuranceTextView = (TextView) getView().findViewById(R.id.tv_insurance_agreement);
        // The insurance line is clickable and filled only when a description is stored; otherwise
        // the layout's own text stays.
        if(!TextUtils.isEmpty(RPPreferenceManager.getInstance().getInsuranceDes())) {
            insuranceTextView.setOnClickListener(this);
            insuranceTextView.setText(RPPreferenceManager.getInstance().getInsuranceDes());
        }

        //用户协议
        TextView userAgreementTextView = (TextView) getView().findViewById(R.id.tv_user_agreement);
        String userAgreementMsg;
        if (TextUtils.isEmpty(RPPreferenceManager.getInstance().getOwnerName())){
            userAgreementMsg = getString(R.string.operation_user_agreement_default);
        }else {
            userAgreementMsg = String.format(getString(R.string.operation_user_agreement),RPPreferenceManager.getInstance().getOwnerName());
        }
        SpannableString spannableString = new SpannableString(userAgreementMsg);
        // Only the text from index 8 to the end is clickable and opens the web view; setSpan
        // throws if the message is shorter than 8 characters.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(mContext, RPWebViewActivity.class);
                intent.putExtra("webview_from", 1008);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // The link is drawn in the button blue without underline, after the default link
                // drawing runs.
                ds.setColor(ContextCompat.getColor(mContext, R.color.rp_button_blue));
                ds.setUnderlineText(false);
            }
        }, 8, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A ClickableSpan receives taps only when the TextView uses LinkMovementMethod.
        userAgreementTextView.setMovementMethod(LinkMovementMethod.getInstance());
        userAgreementTextView.setText(spannableString);
    }

    private void initListeners() {
        cardNumberWatcher = new CardNumberWatcher(cardNumberEdit) {
            @Override
            public void onCleared() {
                bankNameView.setVisibility(View.GONE);
                bankNameView.setText("");
            }

            @Override
            public void onCardNumberChanged(String cardNumber) {
                ((BindCardContract.Presenter)mPresenter).getCardBin(cardNumber);
            }

            @Override
            public void onValidityChanged(boolean isValid) {
                // A valid number moves focus to the next empty field: the name input when real
                // name is unknown, else the phone input.
                if (isValid) {
                    if (!realNameKnown) {
                        realNameEdit.setFocusable(true);
                        realNameEdit.setFocusableInTouchMode(true);
                        realNameEdit.requestFocus();
                    } else {
                        if (realNameKnown) {
                            phoneEdit.setFocusable(true);
                            phoneEdit.setFocusableInTouchMode(true);
                            phoneEdit.requestFocus();
                        }
                    }
                } else if (!isValid && bankNameView.getVisibility() == View.GONE) {
                    bankNameView.setVisibility(View.VISIBLE);
                }
                // The extra fields are revealed after the first validity report, whether valid or
                // not.
                if (additionalMsgLayout.getVisibility() == View.GONE) {
                    additionalMsgLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onInputComplete() {
                updateNextButtonState();
            }
        };

        // Name and ID share this fragment's afterTextChanged, and the phone uses a
        // SpacedTextWatcher; every path ends in updateNextButtonState.
        cardNumberEdit.addTextChangedListener(cardNumberWatcher);
        realNameEdit.addTextChangedListener(this);
        idCardEdit.addTextChangedListener(this);
        phoneEdit.addTextChangedListener(new SpacedTextWatcher(phoneEdit) {
            @Override
            public void onInputChanged() {
                updateNextButtonState();
            }
        });
        getView().findViewById(R.id.iv_phone_number).setOnClickListener(this);
        // Starts disabled; only updateNextButtonState turns it on.
        nextStepButton.setEnabled(false);
        nextStepButton.setOnClickListener(this);
    }

    private void bindCard() {
        ((BindCardContract.Presenter)mPresenter).bindBankCard(bankInfo);
        showLoading();
    }

    /**
     * Compares the new card's masked suffix with each card passed in by the caller. With no list,
     * or no match, it binds at once. On a match it shows a confirmation dialog whose onConfirm
     * binds anyway, so a duplicate is only warned about, never blocked.
     */
    private void checkBankListAndBind() {
        ArrayList<BankInfo> bankInfoLst = getArguments().getParcelableArrayList("extra_bank_list_info");
        if(bankInfoLst == null || bankInfoLst.size() == 0) {
            bindCard();
            return;
        }
        int len = bankInfoLst.size();
        int i;
        for(i = 0; i < len; i++) {
            // cardSuffix was set in onClick just before this runs, from the same masking used for
            // the listed cards.
            if(bankInfo.cardSuffix.equals(bankInfoLst.get(i).cardSuffix)) break;
        }
        if(i >= len) {
            bindCard();
        } else {
            HintMessageDialog dialog = HintMessageDialog.newInstance(getString(R.string.msg_you_are_go_bankcard), 102);
            dialog.setListener(this);
            if (getActivity() != null) {
                dialog.show(getSupportManager(getActivity()), "HintMessageDialog");
            }
        }
    }

    private boolean hasRealName() {
        return !TextUtils.isEmpty(realNameEdit.getText().toString());
    }

    private boolean isIdCardLengthValid() {
        // Only length is checked for enabling the button; the full PhoneUtils.isValidIdCard check
        // runs on submit.
        return idCardEdit.getText().toString().length() == 15 || idCardEdit.getText().toString().length() == 18;
    }

    private boolean isPhoneValid() {
        int validLength = 11;
        // Spaces are stripped first, so "123 4567 8901" counts as 11 digits.
        return phoneEdit.getText().toString().replace(" ", "").length() == validLength;
    }

    @Override
    protected View createContentView() {
        return getView().findViewById(R.id.target_layout);
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        if (getArguments() != null) {
            bindFrom = getArguments().getInt("bind_from_tag");
            chargeAmount = getArguments().getString("extra_charge_amount");
        }
        TextView documentTitleView = (TextView) view.findViewById(R.id.tv_document_message);
        documentTitleView.setText(getDocumentTitle());

        // init views
        additionalMsgLayout = (LinearLayout) view.findViewById(R.id.layout_additional_msg);
        bankNameView = (TextView) view.findViewById(R.id.tv_bank_name);
        cardNumberEdit = (EditText) view.findViewById(R.id.ed_bankcard_number);
        realNameEdit = (EditText) view.findViewById(R.id.ed_real_name);
        idCardEdit = (EditText) view.findViewById(R.id.ed_id_card_number);
        phoneEdit = (EditText) view.findViewById(R.id.ed_phone_number);
        nextStepButton = (Button) view.findViewById(R.id.bind_bankcard_next_step);
        // init agreements
        initAgreements();
        // add listeners
        initListeners();
        // query real name info
        ((BindCardContract.Presenter)mPresenter).getRealNameInfo();
        showLoading();
    }

    @Override
    public void afterTextChanged(Editable s) {
        updateNextButtonState();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.rp_fragment_bind_bankcard;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Every presenter error path ends here, which also clears the loading state left by submit.
     */
    public void showErrorTips(String content) {
        hideLoading();
        PayTipDialog errorNoticeDialog = PayTipDialog.newInstance(7, content);
        if (getActivity() != null) {
            errorNoticeDialog.show(getSupportManager(getActivity()), "tipsDialog");
        }
    }

    @Override
    public IBasePresenter createPresenter() {
        return newBindCardPresenter();
    }

    public BindCardContract.Presenter<BindCardContract.View> newBindCardPresenter(){
        return new BindCardPresenter();
    }
    @Override
    public void onConfirm() {
        ((BindCardContract.Presenter)mPresenter).bindBankCard(bankInfo);
        showLoading();
    }

    @Override
    public void onCancel() {

    }

    /**
     * Several bindFrom values share a title: 1, 5, 7 and unknown values give the add-pay title,
     * and 3, 6 and 8 share the identity-verify title.
     */
    public String getDocumentTitle() {
        String title;
        switch (bindFrom){
            case 1:
                title = getString(R.string.document_add_pay_bankcard);
                break;
            case 2:
                title = getString(R.string.document_add_bankcard);
                break;
            case 3:
                title = getString(R.string.document_pass_bankcard_verify_identity);
                break;
            case 4:
                title = getString(R.string.document_recover_pwd);
                break;
            case 5:
                title = getString(R.string.document_add_pay_bankcard);
                break;
            case 6:
                title = getString(R.string.document_pass_bankcard_verify_identity);
                break;
            case 7:
                title = getString(R.string.document_add_pay_bankcard);
                break;
            case 8:
                title = getString(R.string.document_pass_bankcard_verify_identity);
                break;
            case 9:
                title = getString(R.string.document_add_bankcard_verify_identity);
                break;
            default:
                title = getString(R.string.document_add_pay_bankcard);
                break;
        }
        return title;
    }

    /**
     * Without known real name, card, name, ID length and phone must all pass; with it, only card
     * and phone count.
     */
    public void updateNextButtonState() {
        if (!realNameKnown) {
            boolean nextButtonEnable = isBankCardNumberValid() && hasRealName() && isIdCardLengthValid() && isPhoneValid();
            if (nextButtonEnable) {
                nextStepButton.setEnabled(true);
            } else {
                nextStepButton.setEnabled(false);
            }
        } else {
            if (realNameKnown) {
                if(isBankCardNumberValid() && isPhoneValid()) {
                    nextStepButton.setEnabled(true);
                } else {
                    nextStepButton.setEnabled(false);
                }
            }
        }
    }

    public boolean isBankCardNumberValid() {
        String cardNumber = cardNumberEdit.getText().toString().replace(" ", "");
        // With no bin match, any length passes. With a match, the digit count must equal
        // expectedLength: for expectedLength 16, a number with 15 digits gives false.
        return (cardNumberWatcher.binMatched && cardNumber.length() == cardNumberWatcher.expectedLength) || !cardNumberWatcher.binMatched;
    }


    @Override
    public void onApplyPayError(String errorCode, String msg) {
        showErrorTips(msg);
    }

    @Override
    public void onApplyPaySuccess(BankInfo bankInfo) {
        // The card returned by the presenter is handed back to the caller as extra_bank_info with
        // RESULT_OK, and the activity closes.
        hideLoading();
        Intent intent = new Intent();
        intent.putExtra("extra_bank_info", bankInfo);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    @Override
    public void onBindCardError(String errorCode, String msg) {
        showErrorTips(msg);
    }

    @Override
    public void onCardBinError(String errorCode, String msg) {
        bankNameView.setVisibility(View.VISIBLE);
        bankNameView.setText("");
        cardNumberWatcher.expectedLength = 23;
        cardNumberWatcher.binMatched = false;
    }

    @Override
    public void onClick(View v) {
        if(ClickUtils.isFastClick()){
            return;
        }
        int id = v.getId();
        // Separate ifs rather than else-if; the ids differ, so at most one branch runs per click.
        if (id == R.id.iv_phone_number) {
            HintMessageDialog dialog = HintMessageDialog.newInstance(getString(R.string.msg_phone_hint), 100);
            if (getActivity() != null) {
                dialog.show(getSupportManager(getActivity()), "HintMessageDialog");
            }
        }
        if (id == R.id.tv_insurance_agreement) {
            Intent intent = new Intent(mContext, RPWebViewActivity.class);
            intent.putExtra("webview_from", 1009);
            startActivity(intent);
        }
        if (id == R.id.bind_bankcard_next_step) {
            String cardNumber = cardNumberEdit.getText().toString().replace(" ", "");
            String realName = realNameEdit.getText().toString();
            String idCard = idCardEdit.getText().toString();
            String phoneNumber = phoneEdit.getText().toString().replace(" ", "");
            // input error check
            if (cardNumberWatcher.binMatched && cardNumber.length() != cardNumberWatcher.expectedLength) {
                showToast(getString(R.string.error_is_bankcard_number));
            } else if (TextUtils.isEmpty(realName) && !realNameKnown) {
                showToast(getString(R.string.error_name_isnull));
            } else if (!(PhoneUtils.isValidIdCard(idCard)) && !realNameKnown) {
                showToast(getString(R.string.error_is_id_card_number));
            } else if(!(PhoneUtils.isValidPhone(phoneNumber))){
                showToast(getString(R.string.error_is_phone_number));
            }
            else {
                // When real name is known, the name and ID already set by showRealName are kept.
                if (!realNameKnown) {
                    bankInfo.IDNo = idCard;
                    bankInfo.realName = realName;
                }
                bankInfo.cardNo = cardNumber;
                bankInfo.phoneNo = phoneNumber;
                // Taken from the visible label, so it is empty when the lookup never filled it or
                // the number was cleared.
                bankInfo.bankName = bankNameView.getText().toString().trim();
                // The masked number doubles as the suffix that checkBankListAndBind compares.
                bankInfo.cardSuffix = PhoneUtils.maskCardNumber(cardNumber);
                if (bindFrom == 1){
                    ((BindCardContract.Presenter)mPresenter).applyPay(bankInfo, chargeAmount);
                    showLoading();
                } else if(bindFrom == 5) {
                    checkBankListAndBind();
                } else {
                    bindCard();
                }
            }
        }
    }

    @Override
    public void onRealNameInfoError(String errorCode, String msg) {
        hideLoading();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void showBankName(String bankName, int expectedLength) {
        cardNumberWatcher.binMatched = true;
        // The bank name shows only once at least 6 digits are typed, even though the match is
        // recorded earlier.
        if (cardNumberEdit.getText().toString().replace(" ", "").length() >= 6) {
            bankNameView.setVisibility(View.VISIBLE);
            bankNameView.setText(bankName);
        }
        cardNumberWatcher.expectedLength = expectedLength;
        // The filter limit is the digit count plus extra room for the spaces the field holds:
        // expected 16 allows 19 characters, 19 allows 23 and 21 allows 26.
        if (expectedLength <= 16) {
            cardNumberEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(expectedLength + 3)});
        } else if (expectedLength <= 19) {
            cardNumberEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(expectedLength + 4)});
        } else {
            cardNumberEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(expectedLength + 5)});
        }
    }

    @Override
    public void showRealName(String realName, String idCard) {
        hideLoading();
        // Both values must be present. Then they are stored, the name and ID inputs are hidden,
        // and a holder field filled with the name is shown instead.
        if (!TextUtils.isEmpty(realName) && !TextUtils.isEmpty(idCard)) {
            bankInfo.realName = realName;
            bankInfo.IDNo = idCard;
            realNameKnown = true;
            additionalMsgLayout.setVisibility(View.VISIBLE);
            getView().findViewById(R.id.layout_real_name).setVisibility(View.GONE);
            getView().findViewById(R.id.layout_id_card_number).setVisibility(View.GONE);
            getView().findViewById(R.id.div_two).setVisibility(View.GONE);
            getView().findViewById(R.id.tv_card_holder).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.gray_strip).setVisibility(View.VISIBLE);
            EditText nameEdit = (EditText) getView().findViewById(R.id.ed_card_holder);
            nameEdit.setVisibility(View.VISIBLE);
            nameEdit.setText(realName);
            nameEdit.getCompoundDrawables();
        }
    }

    @Override
    public void toPhoneCaptcha(String billRef) {
        hideLoading();
        // billRef is saved on bankInfo before that object is passed to the captcha fragment.
        bankInfo.billRef = billRef;
        ((RPBankCardActivity) getActivity()).setTitleText(mContext.getString(R.string.input_sms_captcha));
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        // The form is hidden and the transaction is put on the back stack, so back from the
        // captcha returns to the filled form.
        fragmentTransaction.hide(this);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.add(R.id.bc_fragment_container, PhoneCaptchaFragment.newInstance(bankInfo,bindFrom), "phone_captcha").commit();
    }
}
