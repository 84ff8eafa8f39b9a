/*
 * Shows the detail screen of a group red packet as a list. newInstance packs the header packet,
 * page info and the detail rows into fragment arguments. initViews unpacks them, stamps the
 * receiver's nickname and avatar onto the header, and feeds the header plus the rows to a
 * DetailListAdapter. When myAmount is non-empty and groupMoneyType is "rand", a ranking row of
 * item type 3 is appended; tapping it opens RPRecordActivity with the same nickname and avatar.
 * The presenter comes from createPresenter through getBasePresenter.
 */
package com.easemob.redpacketui.ui.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.easemob.redpacketsdk.bean.PageInfo;
import com.easemob.redpacketsdk.bean.RedPacketInfo;
import com.easemob.redpacketsdk.contract.RPDetailContract;
import com.easemob.redpacketsdk.presenter.IBasePresenter;
import com.easemob.redpacketsdk.presenter.impl.PacketDetailPresenter;
import com.easemob.redpacketui.R;
import com.easemob.redpacketui.adapter.DetailListAdapter;
import com.easemob.redpacketui.input.RecyclerItemClickListener;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import com.easemob.redpacketui.ui.activity.RPRecordActivity;
import com.easemob.redpacketui.ui.base.BaseFragment;
import com.easemob.redpacketui.utils.PageCalculator;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 群红包详情片段
 */

public class PacketDetailFragment extends BaseFragment {
    /**
     * Header entry: it is placed first in the adapter, and its totalCount drives the page count.
     */
    private RedPacketInfo packetInfo;
    private ArrayList<RedPacketInfo> detailList;
    private String msgDirect;
    private String toNickname;
    private String toAvatar;
    private LinearLayoutManager layoutManager;
    private DetailListAdapter adapter;
    /**
     * Paging state; pageOffset and pageLength fall back to 0 and 12 when no PageInfo was passed,
     * matching these initial values.
     */
    private int pageNumber = 1;
    private int pageOffset = 0;
    private int pageLength = 12;
    private int pageCount = 0;

    /**
     * Expects params to map "head", "page" and "list" to a RedPacketInfo, a PageInfo and an
     * ArrayList of RedPacketInfo; a value of the wrong type fails here with ClassCastException.
     */
    public static PacketDetailFragment newInstance(HashMap<String, Object> params, String direct, String toName, String toAvatar) {
        PacketDetailFragment fragment = new PacketDetailFragment();
        Bundle args = new Bundle();
        RedPacketInfo packetInfo = (RedPacketInfo) params.get("head");
        PageInfo pageInfo = (PageInfo) params.get("page");
        ArrayList<RedPacketInfo> detailList = (ArrayList<RedPacketInfo>) params.get("list");
        args.putParcelable("money_detail", packetInfo);
        args.putParcelable("page_info", pageInfo);
        args.putParcelableArrayList("detail_list", detailList);
        args.putString("msg_direct", direct);
        args.putString("to_nickname", toName);
        args.putString("to_avatar", toAvatar);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View getTargetView() {
        return null;
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        if (getArguments() != null) {
            packetInfo = getArguments().getParcelable("money_detail");
            detailList = getArguments().getParcelableArrayList("detail_list");
            msgDirect = getArguments().getString("msg_direct");
            toNickname = getArguments().getString("to_nickname");
            toAvatar = getArguments().getString("to_avatar");
            PageInfo pageInfo = getArguments().getParcelable("page_info");
            // A null PageInfo leaves offset 0 and length 12.
            pageOffset = pageInfo != null ? pageInfo.offset : 0;
            pageLength = pageInfo != null ? pageInfo.length : 12;
            // The receiver fields are written onto the header before it reaches the adapter, so
            // the header row can show them; packetInfo must be non-null from here on.
            packetInfo.toNickName = toNickname;
            packetInfo.toAvatarUrl = toAvatar;
        }
        // The page count is derived from the header's totalCount by PageCalculator, not from the
        // size of the rows passed in.
        pageCount = PageCalculator.getInstance().calculatePageCount(packetInfo.totalCount);
        RecyclerView moneyDetailList = (RecyclerView) rootView.findViewById(R.id.money_detail_list);
        moneyDetailList.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(context);
        moneyDetailList.setLayoutManager(layoutManager);
        adapter = new DetailListAdapter(context, msgDirect);
        // Order matters: header first, then the detail rows, then the optional ranking row, so the
        // ranking row is always last.
        adapter.prependItem(packetInfo);
        adapter.appendItems(detailList);
        // With myAmount empty, groupMoneyType is never read; both conditions must hold for the
        // ranking row to appear.
        if (!TextUtils.isEmpty(packetInfo.myAmount) && packetInfo.groupMoneyType.equals("rand")) {
            RedPacketInfo rankInfo = new RedPacketInfo();
            // item type 3: ranking list entry
            rankInfo.itemType = 3;
            adapter.appendItem(rankInfo);
        }
        moneyDetailList.setAdapter(adapter);
        moneyDetailList.addOnItemTouchListener(new RecyclerItemClickListener(context, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Clicks are routed by view type rather than by position, so only the ranking row
                // reacts and header and detail rows ignore taps.
                if (adapter.getItemViewType(position) == 3) {
                    Intent rankIntent = new Intent(getActivity(), RPRecordActivity.class);
                    rankIntent.putExtra("user_name", toNickname);
                    rankIntent.putExtra("user_to_avatar", toAvatar);
                    startActivity(rankIntent);
                }
            }
        }));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.rp_fragment_group_packet_detail;
    }

    @Override
    public IBasePresenter getBasePresenter() {
        // Delegates to createPresenter, so each call builds a new PacketDetailPresenter instead of
        // reusing one.
        return createPresenter();
    }

    public RPDetailContract.Presenter<RPDetailContract.View> createPresenter() {
        return new PacketDetailPresenter();
    }
}
