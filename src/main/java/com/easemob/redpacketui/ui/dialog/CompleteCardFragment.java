/*
 * Collects the branch details for a withdrawal card one level at a time. A click on province, city
 * or branch sets pendingTag and asks cardModel for that list. onBankInfoSuccess opens a
 * BankCityDialog that carries the same tag, and the dialog returns the choice through
 * onBankSelected. Choosing a higher level clears the lower ones, so confirm works only after a
 * branch is picked again. On success the fragment restores the host RPChangeActivity title, pops
 * itself off the back stack and notifies a target fragment, which must implement
 * CompleteCardListener.
 */
package com.easemob.redpacketui.ui.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.easemob.redpacketsdk.bean.BankInfo;
import com.easemob.redpacketsdk.bean.WithdrawInfo;
import com.easemob.redpacketsdk.model.impl.CompleteCardModel;
import com.easemob.redpacketui.R;
import com.easemob.redpacketui.ui.activity.RPChangeActivity;
import com.easemob.redpacketui.ui.base.BaseFragment;
import com.easemob.redpacketui.utils.ClickUtils;

import java.util.ArrayList;

/**
 * 提现前补全银行卡信息：依次选省份（276）、城市（286）、开户支行（296），提交后通知目标片段 onCardInfoCompleted。
 */
public class CompleteCardFragment extends BaseFragment implements View.OnClickListener,
        CompleteCardModel.WithdrawView, BankCityDialog.BankSelectListener {
    private WithdrawInfo withdrawInfo;
    /**
     * One model per fragment; its listener is set in initViews and it is released in onDestroy.
     */
    private final CompleteCardModel cardModel = new CompleteCardModel();
    private String provinceNo;
    private String cityNo;
    /**
     * Remembers which level is loading so the list dialog can pass the same tag back to
     * onBankSelected.
     */
    private int pendingTag;
    private TextView provinceView;
    private TextView cityView;
    private TextView branchView;

    public static CompleteCardFragment newInstance(WithdrawInfo withdrawInfo) {
        CompleteCardFragment fragment = new CompleteCardFragment();
        Bundle args = new Bundle();
        args.putParcelable("args_withdraw_info", withdrawInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.rp_fragment_complete_card;
    }

    @Override
    protected View getTargetView() {
        return getView().findViewById(R.id.target_layout);
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        withdrawInfo = getArguments().getParcelable("args_withdraw_info");
        // The listener is set before any click can start a load, so no result arrives without a
        // view to receive it.
        cardModel.setListener(this);
        ((TextView) view.findViewById(R.id.tv_complete_bank_name)).setText(withdrawInfo.bankName);
        provinceView = (TextView) view.findViewById(R.id.tv_complete_province);
        cityView = (TextView) view.findViewById(R.id.tv_complete_city);
        branchView = (TextView) view.findViewById(R.id.tv_complete_branch);
        provinceView.setOnClickListener(this);
        cityView.setOnClickListener(this);
        branchView.setOnClickListener(this);
        view.findViewById(R.id.btn_complete_confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Ignores rapid repeat taps so a single list request or update is not sent twice.
        if (ClickUtils.isFastClick()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.tv_complete_province) {
            pendingTag = 276;
            cardModel.loadProvinces();
        } else if (id == R.id.tv_complete_city && provinceNo != null) {
            pendingTag = 286;
            cardModel.loadCities(provinceNo);
        } else if (id == R.id.tv_complete_branch && cityNo != null) {
            pendingTag = 296;
            cardModel.loadBranches(withdrawInfo.bankNo, cityNo, withdrawInfo.bankName);
        } else if (id == R.id.btn_complete_confirm && !TextUtils.isEmpty(withdrawInfo.branchCode)) {
            cardModel.updateCardInfo(withdrawInfo);
        } else {
            // A click that fails its condition returns here, so the loading view appears only when
            // a request was actually started.
            return;
        }
        showLoading();
    }

    @Override
    public void onBankInfoSuccess(ArrayList<BankInfo> result) {
        hideLoading();
        // The tag saved at click time goes into the dialog so its result is sent to the right
        // level.
        BankCityDialog dialog = BankCityDialog.newInstance(result, pendingTag);
        dialog.setTargetFragment(this, 0);
        // If the fragment is no longer attached when the list arrives, no dialog is shown.
        if (getActivity() != null) {
            dialog.show(getSupportManager(getActivity()), "BankCityDialog");
        }
    }

    @Override
    public void onBankSelected(BankInfo bankInfo, int eventTag) {
        // Example: after choosing province, city and branch, a new province sets cityNo and
        // branchCode to null. Branch clicks and confirm then do nothing until a city and a branch
        // are chosen again.
        if (eventTag == 276) {
            provinceNo = bankInfo.provinceNo;
            withdrawInfo.province = bankInfo.province;
            provinceView.setText(bankInfo.province);
            cityNo = null;
            cityView.setText("");
            branchView.setText("");
            withdrawInfo.branchCode = null;
        } else if (eventTag == 286) {
            cityNo = bankInfo.cityNo;
            withdrawInfo.city = bankInfo.city;
            cityView.setText(bankInfo.city);
            branchView.setText("");
            withdrawInfo.branchCode = null;
        } else {
            withdrawInfo.branchName = bankInfo.branchName;
            withdrawInfo.branchCode = bankInfo.branchCode;
            branchView.setText(bankInfo.branchName);
        }
    }

    @Override
    public void onBankInfoError(String code, String message) {
        hideLoading();
        showToast(message);
    }

    @Override
    public void onCompleteSuccess() {
        hideLoading();
        ((RPChangeActivity) getActivity()).setTitleText(getString(R.string.title_change_withdraw));
        // The host must be an RPChangeActivity whose title is set just above. The fragment leaves
        // the back stack before the target fragment is told the card is complete.
        getFragmentManager().popBackStack();
        ((CompleteCardListener) getTargetFragment()).onCardInfoCompleted();
    }

    @Override
    public void onCompleteError(String code, String message) {
        hideLoading();
        showToast(message);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the model when the fragment is destroyed.
        cardModel.release();
    }

    public interface CompleteCardListener {
        void onCardInfoCompleted();
    }
}
