/*
 * Shows a list dialog for choosing a province, city or bank branch; the list and a tag are passed
 * through newInstance. onCreate reads the tag and the list and takes the target fragment as the
 * BankSelectListener. initViews then titles the dialog by tag and, for tag 296 only, shows a
 * search box whose watcher filters the list by branchName. Tapping a row sends the adapter's
 * current item at that position, filtered or not, together with the tag to the listener and closes
 * the dialog. The listener comes only from getTargetFragment, so a target fragment must be set
 * before the dialog is shown.
 */
package com.easemob.redpacketui.ui.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.easemob.redpacketsdk.bean.BankInfo;
import com.easemob.redpacketsdk.presenter.IBasePresenter;
import com.easemob.redpacketui.R;
import com.easemob.redpacketui.adapter.BankCityAdapter;
import com.easemob.redpacketui.input.RecyclerItemClickListener;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import com.easemob.redpacketui.ui.base.BaseDialogFragment;
import com.easemob.redpacketui.widget.RPTitleBar;

import java.util.ArrayList;

/**
 * 选择银行，省份，地市的弹窗
 */

public class BankCityDialog extends BaseDialogFragment implements RecyclerItemClickListener.OnItemClickListener {
    private BankSelectListener callback;
    /**
     * bankList and fullBankList refer to the same list from the arguments; searching only copies
     * matches into searchResults and leaves that list as it is.
     */
    private ArrayList<BankInfo> bankList;
    private ArrayList<BankInfo> fullBankList;
    private BankCityAdapter adapter;
    private int eventTag;
    private EditText searchEditText;
    /**
     * Created only for tag 296; other tags leave it null and never install the watcher.
     */
    private ArrayList<BankInfo> searchResults;

    /**
     * 设置数据
     * @param bankList 数据集合（省份或者银行）
     * @param tag 选择tag
     * @return @BankCityDialog
     */
    public static BankCityDialog newInstance(ArrayList<BankInfo> bankList, int tag) {
        BankCityDialog dialog = new BankCityDialog();
        Bundle args = new Bundle();
        args.putParcelableArrayList("bank_info_list", bankList);
        args.putInt("event_tag", tag);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Must run after searchEditText and searchResults are set, as initViews does for tag 296.
     */
    public void addSearchWatcher() {
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String content = s.toString();
                // Filtering needs at least two characters and text that isIncompleteBankName does
                // not reject; otherwise the full list is restored, but only when the adapter's
                // data size differs from the full list's size.
                if (content.length() > 1 && !isIncompleteBankName(content)) {
                    searchResults.clear();
                    for (int i = 0; i < bankList.size(); i++) {
                        // A plain, case-sensitive substring test: typing "AB" keeps every branch
                        // whose branchName contains "AB".
                        if (bankList.get(i).branchName.contains(content)) {
                            searchResults.add(bankList.get(i));
                        }
                    }
                    // When nothing matches, the adapter keeps its previous contents rather than
                    // going empty.
                    if (searchResults != null && searchResults.size() > 0) {
                        adapter.refreshData(searchResults);
                    }
                } else {
                   if (adapter.getDataSize() != fullBankList.size()) {
                       adapter.refreshData(fullBankList);
                   }
                }
            }
        });
    }

    @Override
    public void onItemClick(View view, int position) {
        // Only tag 296 has the search box, so only then is there a keyboard to hide.
        if (eventTag == 296) {
            hideSoftKeyboard(searchEditText);
        }
        // Reads from the adapter's data, not from bankList, so the position matches what is on
        // screen after filtering.
        callback.onBankSelected(adapter.getData().get(position), eventTag);
        dismiss();
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        RPTitleBar titleBar = (RPTitleBar) rootView.findViewById(R.id.title_bar);
        titleBar.setSubTitleVisibility(View.GONE);
        // Tags 276, 286 and 296 each set a title; any other tag keeps the title bar's default.
        if (eventTag == 276) {
            titleBar.setTitle(context.getString(R.string.choose_province_title));
        }
        if (eventTag == 286) {
            titleBar.setTitle(context.getString(R.string.choose_city_title));
        }
        if (eventTag == 296) {
            titleBar.setTitle(context.getString(R.string.choose_bank_branch_title));
            searchResults = new ArrayList<>();
            searchEditText = (EditText) rootView.findViewById(R.id.ed_search);
            searchEditText.setVisibility(View.VISIBLE);
            addSearchWatcher();
        }
        RecyclerView bankList = (RecyclerView) rootView.findViewById(R.id.bank_city_list);
        bankList.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        bankList.setLayoutManager(layoutManager);
        layoutManager.setAutoMeasureEnabled(true);
        adapter = new BankCityAdapter(eventTag);
        bankList.setAdapter(adapter);
        // The adapter gets the list after it is attached; the tag given to its constructor is the
        // same one used for the title.
        adapter.setData(this.bankList);
        bankList.addOnItemTouchListener(new RecyclerItemClickListener(context, this));
    }

    @Override
    protected View getTargetView() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.rp_bank_city_list_dialog;
    }

    public boolean isIncompleteBankName(String content) {
        // Only exact matches count: a longer input that merely contains one of these seven words
        // passes. A match also shows a toast, on every keystroke that leaves the text equal to one
        // of them.
        if (content.equals("支行") || content.equals("分行") || content.equals("交通") || content.equals("工商") || content.equals("农业") || content.equals("建设") || content.equals("华夏")) {
            showToastMsg("请输入具体的信息");
            return true;
        }
        return false;
    }

    @Override
    public IBasePresenter getBasePresenter() {
        return null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Keeps the host activity as context, which initViews uses for strings and the layout
        // manager.
        this.context = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Only a failed cast is caught; a missing target fragment gives a null callback here,
            // which is first used on a row click.
            this.callback = (BankSelectListener) getTargetFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException("Calling Fragment must implement OnItemClickListener");
        }
        // getArguments() is read without a null check; newInstance always sets it.
        this.eventTag = getArguments().getInt("event_tag");
        bankList = getArguments().getParcelableArrayList("bank_info_list");
        fullBankList = bankList;
    }


    public interface BankSelectListener {
        /**
         * 选择银行的回调接口
         * @param bankInfo 银行信息
         * @param eventTag 回调唯一标志
         */
        public void onBankSelected(BankInfo bankInfo, int eventTag);
    }
}
