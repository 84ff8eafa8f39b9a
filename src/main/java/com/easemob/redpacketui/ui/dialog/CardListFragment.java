/*
 * Lists the user's bank cards from the CardListContract presenter, with an empty view, a retry
 * error view and card removal after confirmation. A remove tap records the card id and adapter
 * position. onConfirm sends the removal, and removeCardSuccess drops that same position from both
 * the adapter and bankList. Adding a card opens RPBankCardActivity with bind_from_tag 5 and the
 * current list, the keys BindCardFragment reads for its duplicate check, and an OK result reloads
 * the list. The host must be an RPChangeActivity for the progress calls.
 */
package com.easemob.redpacketui.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.easemob.redpacketsdk.bean.BankInfo;
import com.easemob.redpacketsdk.contract.CardListContract;
import com.easemob.redpacketsdk.presenter.IBasePresenter;
import com.easemob.redpacketsdk.presenter.impl.CardListPresenter;
import com.easemob.redpacketui.R;
import com.easemob.redpacketui.adapter.BankCardAdapter;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import com.easemob.redpacketui.ui.activity.RPBankCardActivity;
import com.easemob.redpacketui.ui.activity.RPChangeActivity;
import com.easemob.redpacketui.ui.base.BaseFragment;

import java.util.ArrayList;

public class CardListFragment extends BaseFragment implements CardListContract.View, BankCardAdapter.OnRemoveListener, HintMessageDialog.HintDialogListener {
    private BankCardAdapter bankCardAdapter;
    private LinearLayout emptyView;
    /**
     * The card removal in progress; -1 means none. Each remove tap overwrites both fields, so
     * confirm acts on the last card tapped.
     */
    private String cardIdToRemove = "";
    private int pendingRemovePosition = -1;
    /**
     * The last non-empty list loaded; it is kept aligned with the adapter on removal and passed to
     * the add-card screen. It stays null until a non-empty list arrives.
     */
    private ArrayList<BankInfo> bankList;


    public static CardListFragment newInstance() {
        return new CardListFragment();
    }

    @Override
    protected View createContentView() {
        return getView().findViewById(R.id.target_layout);
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        emptyView = (LinearLayout) view.findViewById(R.id.layout_empty_view);
        view.findViewById(R.id.btn_add_card).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAddCard();
            }
        });
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.bankcard_list);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(manager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        bankCardAdapter = new BankCardAdapter(mContext);
        bankCardAdapter.setOnRemoveListener(this);
        recyclerView.setAdapter(bankCardAdapter);
        ((CardListContract.Presenter)mPresenter).getCardList();
        showLoading();
    }

    @Override
    public void onRemoveClick(BankInfo bankInfo, int position) {
        HintMessageDialog dialog = HintMessageDialog.newInstance(getString(R.string.msg_you_are_remove_bankcard), 102);
        dialog.setListener(this);
        if (getActivity() != null) {
            dialog.show(getSupportManager(getActivity()), "HintMessageDialog");
        }
        // Set right after the dialog is shown; the confirm that reads them can only come from a
        // later user tap.
        pendingRemovePosition = position;
        cardIdToRemove = bankInfo.bankCardId;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.rp_fragment_card_list;
    }

    @Override
    public IBasePresenter createPresenter() {
        return newCardListPresenter();
    }

    @Override
    public void onConfirm() {
        ((CardListContract.Presenter)mPresenter).removeCard(cardIdToRemove);
        showLoading();
    }

    @Override
    public void onCancel() {
    }

    public void openAddCard() {
        Intent bindCardIntent = new Intent(mContext, RPBankCardActivity.class);
        bindCardIntent.putExtra("bind_from_tag", 5);
        bindCardIntent.putExtra("extra_bank_list_info", bankList);
        // Request code 1 is the one onActivityResult checks before reloading.
        startActivityForResult(bindCardIntent, 1);
    }

    public void reloadCardList() {
        ((CardListContract.Presenter)mPresenter).getCardList();
        showLoading();
    }

    public CardListContract.Presenter<CardListContract.View> newCardListPresenter(){
        return new CardListPresenter();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == 1 && resultCode == Activity.RESULT_OK) {
            reloadCardList();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((RPChangeActivity)getActivity()).hideProgress();
    }

    @Override
    public void removeCardError(String errorCode, String msg) {
        hideLoading();
        // Error code "100" is shown in a hint dialog; any other code only gets a toast.
        if(errorCode.equals("100")) {
            HintMessageDialog dialog = HintMessageDialog.newInstance(msg, 100);
            if (getActivity() != null) {
                dialog.show(getSupportManager(getActivity()), "HintMessageDialog");
            }
        } else {
            showToast(msg);
        }
    }

    @Override
    public void removeCardSuccess() {
        hideLoading();
        showToast(mContext.getString(R.string.msg_remove_bankcard_success));
        if (pendingRemovePosition != -1) {
            // The same index is removed from the adapter and from bankList so the list passed to
            // the add-card screen matches what is shown.
            bankCardAdapter.removeItem(pendingRemovePosition);
            bankList.remove(pendingRemovePosition);
            emptyView.setVisibility(bankList.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void showCardList(ArrayList<BankInfo> bankInfos) {
        hideLoading();
        if(getActivity() != null){
            ((RPChangeActivity)getActivity()).hideProgress();
        }
        // An empty or null result only shows the empty view; bankList and the adapter are not
        // updated in that case.
        if (bankInfos == null || bankInfos.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            if (emptyView.getVisibility() == View.VISIBLE) {
                emptyView.setVisibility(View.GONE);
            }
            bankCardAdapter.setData(bankInfos);
            bankList = bankInfos;
        }
    }

    @Override
    public void showCardListError(String errorCode, String msg) {
        showToast(msg);
        hideLoading();
        if(getActivity() != null){
            ((RPChangeActivity)getActivity()).hideProgress();
        }
        // The retry shows the activity's progress and asks the presenter for the list again, and
        // the reply returns through showCardList or showCardListError.
        showErrorView(true, "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((RPChangeActivity)getActivity()).showProgress();
                ((CardListContract.Presenter)mPresenter).getCardList();
            }
        });
    }
}
