/*
 * Shows a user's red packet records as a paged list. The first answer adds a totals header and the
 * first page, and scrolling to the end asks the presenter for the next page. A placeholder footer
 * item marks a page in flight, and the loading flag stops scroll events from starting a second
 * request until addMoreListData removes the footer and clears the flag. The host activity must be
 * an RPRecordActivity, whose loading view is hidden once the first page or an error arrives.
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
import com.easemob.redpacketui.adapter.SendRecordAdapter;
import com.easemob.redpacketui.netstatus.NetworkUtil;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import com.easemob.redpacketui.ui.activity.RPRecordActivity;
import com.easemob.redpacketui.ui.base.BaseFragment;
import com.easemob.redpacketui.utils.PageCalculator;

import java.util.ArrayList;

public class SendRecordFragment extends BaseFragment
        implements RPRecordContract.View{

    private SendRecordAdapter recordAdapter;
    private LinearLayoutManager layoutManager;
    private String userName;
    private String userAvatar;
    private boolean loading;

    /**
     * page counts pages requested; pageCount stays 0 until refreshListData, so no further page can
     * be requested before the first answer.
     */
    private int page = 1;
    /**
     * offset and pageSize are overwritten from each response's PageInfo.
     */
    private int offset = 0;
    private int pageSize = 12;
    private int pageCount = 0;

    public SendRecordFragment() {
    }

    public static SendRecordFragment newInstance(String userName, String userAvatar) {
        SendRecordFragment fragment = new SendRecordFragment();
        Bundle args = new Bundle();
        args.putString("user_name", userName);
        args.putString("user_avatar", userAvatar);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.rp_record_fragment;
    }

    @Override
    protected View getContentView() {
        return getView().findViewById(R.id.target_layout);
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        RecyclerView recordList = (RecyclerView) view.findViewById(R.id.record_list);
        recordList.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(context);
        recordAdapter = new SendRecordAdapter(context, userName, userAvatar);

        recordList.setLayoutManager(layoutManager);
        recordList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Loads more only when the last adapter item is visible and the scroll is mostly
                // vertical (dy squared greater than dx squared). Example: with offset 0 on page 1
                // of 3, a scroll to the end sets page 2 and offset 12, then adds the footer.
                if (!loading) {
                    if (layoutManager.findLastVisibleItemPosition() == recordAdapter.getItemCount() - 1 && dy * dy > dx * dx) {
                        if (page < pageCount) {
                            page += 1;
                            offset = offset + 12;
                            RedPacketInfo emptyRedPacket = new RedPacketInfo();
                            // itemType 2 marks the placeholder that addMoreListData or the
                            // no-network branch removes again.
                            emptyRedPacket.itemType = 2;
                            recordAdapter.appendItem(emptyRedPacket);
                            loading = true;
                            if (NetworkUtil.isNetworkAvailable(context)) {
                                ((RPRecordContract.Presenter) presenter).getRecordList(30, offset, pageSize);
                            } else {
                                showToastMsg(getString(R.string.no_network_connected));
                                // Without a network, the footer is removed and loading cleared so
                                // a later scroll can try again.
                                recordAdapter.removeItem(recordAdapter.getItemCount() - 1);
                                page -= 1;
                                offset -= 12;
                                loading = false;
                            }
                        }
                    }
                }
            }
        });

        recordList.setAdapter(recordAdapter);
        ((RPRecordContract.Presenter) presenter).getRecordList(20, offset, pageSize);
        showLoading();
    }

    @Override
    public IBasePresenter createPresenter() {
        return createRecordPresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            userName = getArguments().getString("user_name");
            userAvatar = getArguments().getString("user_avatar");
        }
    }

    @Override
    public void onLoadError(String errorCode, final String msg) {
        hideLoading();
        if (getActivity() != null) {
            ((RPRecordActivity) getActivity()).hideLoadingView();
        }
        // An error code of "20", the first argument of the initial request, replaces the list with
        // an error view whose click repeats that request; the message is toasted only if it is the
        // no-network text. Other errors toast any non-empty message.
        if (errorCode.equals(String.valueOf(20))) {
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((RPRecordActivity) getActivity()).showLoadingView();
                    ((RPRecordContract.Presenter) presenter).getRecordList(20, offset, pageSize);
                }
            };

            toggleShowError(true, "", clickListener);
            if (TextUtils.equals(getString(R.string.error_not_net_connect), msg)) {
                showToastMsg(msg);
            }
        } else {
            if (loading) {
                recordAdapter.removeItem(recordAdapter.getItemCount() - 1);
                page -= 1;
                offset -= 12;
                loading = false;
            }
            if (!TextUtils.isEmpty(msg)) {
                showToastMsg(msg);
            }
        }
    }

    @Override
    public void addMoreListData(ArrayList<RedPacketInfo> redPacketInfos, PageInfo pageInfo) {
        pageSize = pageInfo.length;
        offset = pageInfo.offset;

        // During a paged load the last item is the placeholder footer, so it is removed before the
        // new records are appended.
        if (!loading) {
            recordAdapter.appendItems(redPacketInfos);
        } else {
            recordAdapter.removeItem(recordAdapter.getItemCount() - 1);
            recordAdapter.appendItems(redPacketInfos);
        }
        loading = false;
    }

    @Override
    public void refreshListData(ArrayList<RedPacketInfo> redPacketInfos, RedPacketInfo totalInfo, PageInfo pageInfo) {
        hideLoading();
        if (getActivity() != null) {
            ((RPRecordActivity) getActivity()).hideLoadingView();
        }
        // The totals item goes in front as a header, ahead of the records.
        recordAdapter.prependItem(totalInfo);
        recordAdapter.appendItems(redPacketInfos);

        pageSize = pageInfo.length;
        offset = pageInfo.offset;
        // pageCount comes from the total record count through PageCalculator and bounds the paging
        // in the scroll listener.
        pageCount = PageCalculator.getInstance().getPageCount(totalInfo.totalCount);
    }

    public RPRecordContract.Presenter<RPRecordContract.View> createRecordPresenter() {
        return new RPRecordPresenter(0);
    }
}
