/*
 * Runs a two-entry password check in the grid's onInputFinish. The first entry is kept in
 * firstPassword and the user is asked again. A matching second entry is hashed onto bankInfo and
 * sent through setPayPwd. A mismatch restarts from the first entry. On success, toChangActivity
 * updates the setting and finishes the host with RESULT_OK. On error, onPayPwdError resets both
 * entries.
 */
package com.easemob.redpacketui.ui.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.easemob.redpacketsdk.bean.BankInfo;
import com.easemob.redpacketsdk.contract.SetPayPwdContract;
import com.easemob.redpacketsdk.presenter.IBasePresenter;
import com.easemob.redpacketsdk.presenter.impl.SetPayPwdPresenter;
import com.easemob.redpacketsdk.utils.SHA256Util;
import com.easemob.redpacketui.R;
import com.easemob.redpacketui.gridpasswordview.GridPasswordView;
import com.easemob.redpacketui.ui.base.BaseFragment;

/**
 * 绑卡最后一步：两次输入六位支付密码，一致后以 SHA-256 提交（同时把设置改为 SHA-256），成功后返回。
 */
public class SetPayPwdFragment extends BaseFragment implements SetPayPwdContract.View {
    private BankInfo bankInfo;
    private GridPasswordView passwordView;
    private TextView titleView;
    /**
     * null means the first entry is awaited; any other value means the confirmation is awaited.
     */
    private String firstPassword;

    public static SetPayPwdFragment newInstance(BankInfo bankInfo) {
        SetPayPwdFragment fragment = new SetPayPwdFragment();
        Bundle args = new Bundle();
        args.putParcelable("bank_info", bankInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.rp_fragment_set_pay_pwd;
    }

    @Override
    public IBasePresenter createPresenter() {
        return new SetPayPwdPresenter();
    }

    @Override
    protected View getTargetView() {
        return getView().findViewById(R.id.target_layout);
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        bankInfo = getArguments().getParcelable("bank_info");
        titleView = (TextView) view.findViewById(R.id.tv_pwd_type_title);
        passwordView = (GridPasswordView) view.findViewById(R.id.et_pay_pwd);
        passwordView.setPasswordVisibility(false);
        passwordView.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onTextChanged(String psw) {
            }

            @Override
            public void onInputFinish(String password) {
                // Example: entering 111111 and then 222222 resets to the first prompt with a
                // toast. Entering 111111 twice sends the hash.
                if (firstPassword == null) {
                    firstPassword = password;
                    titleView.setText(R.string.input_pay_pwd_again);
                } else if (firstPassword.equals(password)) {
                    // Only the SHA-256 hash is placed on bankInfo; the plain entry stays only in
                    // firstPassword.
                    bankInfo.payPassword = SHA256Util.SHA256(password);
                    ((SetPayPwdContract.Presenter) presenter).setPayPwd(bankInfo);
                    hideSoftKeyboard();
                    showLoading();
                    // Returning here skips clearPassword, so the grid stays filled while the
                    // request runs.
                    return;
                } else {
                    firstPassword = null;
                    titleView.setText(R.string.input_pay_pwd);
                    showToast(getString(R.string.pay_pwd_not_same));
                }
                // Empties the grid after a first entry or a mismatch, ready for the next six
                // digits.
                passwordView.clearPassword();
            }
        });
    }

    @Override
    public void toChangActivity() {
        hideLoading();
        ((SetPayPwdContract.Presenter) presenter).updateSetting();
        showToast(getString(R.string.msg_set_pwd_success));
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }

    @Override
    public void onPayPwdError(String code, String message) {
        hideLoading();
        // An error clears the stored first entry, so the user must type the password twice again.
        firstPassword = null;
        titleView.setText(R.string.input_pay_pwd);
        passwordView.clearPassword();
        showToast(message);
    }
}
