/*
 * Lists a user's received red-packet records and loads further pages as the user scrolls. The
 * first request is made while the list is being set up. refreshListData then puts the current item
 * on top, appends the page, and works out maxPages from its total count. Scrolling down to the
 * last row appends a placeholder row, advances pageNumber and offset, and requests the next page;
 * addMoreListData removes that placeholder and appends the results. The shared isLoading flag
 * blocks a second request while one is pending.
 */
package com.easemob.redpacketui.ui.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.easemob.redpacketsdk.bean.PageInfo;
import com.easemob.redpacketsdk.bean.RedPacketInfo;
import com.easemob.redpacketsdk.contract.RPRecordContract;
import com.easemob.redpacketsdk.presenter.IBasePresenter;
import com.easemob.redpacketsdk.presenter.impl.RPRecordPresenter;
import com.easemob.redpacketui.R;
import com.easemob.redpacketui.adapter.ReceivedRecordAdapter;
import com.easemob.redpacketui.netstatus.NetworkUtil;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import com.easemob.redpacketui.ui.activity.RPRecordActivity;
import com.easemob.redpacketui.ui.base.BaseFragment;
import com.easemob.redpacketui.utils.PageCalculator;

import java.util.ArrayList;

public class RecordFragment extends BaseFragment implements RPRecordContract.View {

    /**
     * pageNumber counts loaded pages from 1, and offset and length form the window sent with each
     * request; the server's PageInfo overwrites both. maxPages stays 0 until the first page
     * arrives, so no scroll loading happens before that.
     */
    private int pageNumber = 1;
    private int offset = 0;
    private int length = 12;
    private int maxPages = 0;
    private boolean isLoading;
    private String userName;
    private String userAvatar;
    private LinearLayoutManager layoutManager;
    private ReceivedRecordAdapter adapter;

    /**
     * The user name and avatar travel through the arguments to the adapter.
     */
    public static RecordFragment newInstance(String userName, String userAvatar) {
        RecordFragment fragment = new RecordFragment();
        Bundle bundle = new Bundle();
        bundle.putString("user_name", userName);
        bundle.putString("user_avatar", userAvatar);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected View getTargetView() {
        return getView().findViewById(R.id.target_layout);
    }

    @Override
    protected void initRecyclerView(View view, Bundle savedInstanceState) {
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.record_list);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this.context);
        adapter = new ReceivedRecordAdapter(this.context, userName, userAvatar);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(
                new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int state) {
                        super.onScrollStateChanged(recyclerView, state);
                    }

                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        // Loads more only when nothing is pending, the last adapter row is
                        // visible, the scroll is mostly vertical (dx 3 and dy 10 give 100 > 9),
                        // and pages remain.
                        if (!isLoading) {
                            if (layoutManager.findLastVisibleItemPosition() == adapter.getItemCount() - 1) {
                                // 纵向滚动
                                if (dy * dy > dx * dx && pageNumber < maxPages) {
                                    pageNumber++;
                                    // Each new page moves offset forward by 12, the initial
                                    // length; offset 0 becomes 12 for page 2.
                                    offset = offset + 12;
                                    //  Loading Data
                                    RedPacketInfo loadItem = new RedPacketInfo();
                                    loadItem.itemType = 2;
                                    adapter.appendItem(loadItem);
                                    isLoading = true;
                                    // Offline, the footer is removed and isLoading is reset at
                                    // once, so a later scroll can try again.
                                    if (NetworkUtil.isConnected(context)) {
                                        ((RPRecordContract.Presenter) presenter).getRecordList(30, offset, length);
                                    } else {
                                        showToast(getString(R.string.no_network_connected));
                                        adapter.removeItem(adapter.getItemCount() - 1);
                                        isLoading = false;
                                        pageNumber--;
                                        offset = offset - 12;
                                    }
                                }
                            }
                        }
                    }
                });
        recyclerView.setAdapter(adapter);
        ((RPRecordContract.Presenter) presenter).getRecordList(20, offset, length);
        initPresenter();
    }

    @Override
    public void addMoreListData(ArrayList<RedPacketInfo> infoList, PageInfo pageInfo) {
        this.length = pageInfo.length;
        this.offset = pageInfo.offset;
        if (!isLoading) {
            this.adapter.appendItems(infoList);
        } else {
            adapter.removeItem(adapter.getItemCount() - 1);
            adapter.appendItems(infoList);
        }
        isLoading = false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.rp_record_fragment;
    }

    @Override
    public IBasePresenter getPresenter() {
        return createPresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            userName = getArguments().getString("user_name");
            userAvatar = getArguments().getString("user_avatar");
        }
    }

    public RPRecordContract.Presenter<RPRecordContract.View> createPresenter() {
        return new RPRecordPresenter(1);
    }

    @Override
    public void onLoadError(String code, String message) {
        hideLoading();
        if (getActivity() != null) {
            ((RPRecordActivity) getActivity()).hideLoading();
        }
        if (code.equals(String.valueOf(20))) {
            showRetryView(true, "", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((RPRecordActivity) getActivity()).showLoading();
                    ((RPRecordContract.Presenter) presenter).getRecordList(20, offset, length);
                }
            });
            if (TextUtils.equals(getString(R.string.error_not_net_connect), message)) {
                showToast(message);
            }
        } else {
            if (isLoading) {
                adapter.removeItem(adapter.getItemCount() - 1);
                isLoading = false;
                pageNumber--;
                offset = offset - 12;
            }
            if (!TextUtils.isEmpty(message)) {
                showToast(message);
            }
        }
    }

    @Override
    public void refreshListData(ArrayList<RedPacketInfo> infoList, RedPacketInfo curItem, PageInfo pageInfo) {
        hideLoading();
        if (getActivity() != null) {
            ((RPRecordActivity) getActivity()).hideLoading();
        }
        adapter.prependItem(curItem);
        adapter.appendItems(infoList);
        this.length = pageInfo.length;
        this.offset = pageInfo.offset;
        maxPages = PageCalculator.getInstance().calculatePages(curItem.totalCount);
    }
}
