/*
 * Member picker whose list comes either from the intent or from the host's group-member listener;
 * in the second case an entry for everyone is put first. Picking a row returns that entry and the
 * whole list, so the caller can pass the list back on a later visit and skip the host query.
 */
package com.easemob.redpacketui.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.easemob.redpacketsdk.RPGroupMemberListener;
import com.easemob.redpacketsdk.RPValueCallback;
import com.easemob.redpacketsdk.RedPacket;
import com.easemob.redpacketsdk.bean.RPUserBean;
import com.easemob.redpacketui.R;
import com.easemob.redpacketui.ui.base.RPBaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择专属红包的领取人：第一项“所有人”，其余是宿主 RPGroupMemberListener 给出的群成员（group_id）；
 * 已取过的成员由 group_members 带回来，不再向宿主要。返回 group_member（选中的人）与 group_members。
 */
public class RPGroupMemberActivity extends RPBaseActivity {
    private ArrayList<RPUserBean> members;
    private String groupId;

    @Override
    protected void getBundleExtras(Bundle extras) {
        groupId = extras.getString("group_id");
        members = extras.getParcelableArrayList("group_members");
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.rp_activity_group_member;
    }

    @Override
    protected void initViewsAndEvents(Bundle savedInstanceState) {
        initTitleBar(false);
        // A list passed in already holds the everyone entry at index 0 from an earlier fetch, so
        // it is shown as is.
        if (members != null) {
            showMembers();
            return;
        }
        RPGroupMemberListener listener = RedPacket.getInstance().getRPGroupMemberListener();
        showLoading();
        listener.getGroupMember(groupId, new RPValueCallback<List<RPUserBean>>() {
            @Override
            public void onSuccess(List<RPUserBean> value) {
                hideLoading();
                // Index 0 is a bean with only a nickname set, standing for everyone; real members
                // follow, so a row's position equals its list index.
                members = new ArrayList<>();
                RPUserBean all = new RPUserBean();
                all.userNickname = getString(R.string.tv_all_person);
                members.add(all);
                members.addAll(value);
                showMembers();
            }

            @Override
            public void onError(String code, String message) {
                hideLoading();
                // On error no list is shown and the screen stays open; the user can only go back.
                showToastMsg(message);
            }
        });
    }

    private void showMembers() {
        ArrayList<String> names = new ArrayList<>();
        for (RPUserBean member : members) {
            names.add(member.userNickname);
        }
        ListView listView = (ListView) findViewById(R.id.lv_group_member);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                // The position indexes members directly because names was built from members in
                // the same order.
                data.putExtra("group_member", members.get(position));
                // The full list, including the everyone entry, goes back so that a reopen with
                // group_members skips the host call.
                data.putParcelableArrayListExtra("group_members", members);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    @Override
    protected View getLoadingTargetView() {
        return findViewById(R.id.lv_group_member);
    }
}
