/*
 * Lists the chat conversations, with the group name or peer id, the last message text and an
 * unread badge. The list is rebuilt on each resume. The adapter starts empty in initData, and
 * refresh replaces its data after making sure every joined group has a conversation, keeping only
 * non-empty chats and groups, and sorting them newest first. Tapping a row opens ChatActivity with
 * the conversation id as "userId".
 */
package dranora.cn.taiji.fragment;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;

import dranora.cn.taiji.R;
import dranora.cn.taiji.adapter.DefaultBaseAdapter;
import dranora.cn.taiji.hx.ui.ChatActivity;
import dranora.cn.taiji.view.BadgeView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 环信会话列表
 */
public class HXMsgFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private ListView mListView;
    private MyAdapter myAdapter;

    @Override
    public int getLyoutId() {
        return R.layout.fragment_hx_msg;
    }

    @Override
    public void initView(View view) {
        mListView = (ListView) view.findViewById(R.id.listview);
    }

    @Override
    public void initListener() {
        mListView.setOnItemClickListener(this);
    }

    @Override
    public void initData() {
        // The list starts empty. Conversations are loaded only by refresh, which onResume calls
        // after the view exists.
        myAdapter = new MyAdapter(new ArrayList<EMConversation>());
        mListView.setAdapter(myAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    /**
     * 重新读取会话，最近的在前；所在的群即使还没有消息也列出
     */
    public void refresh() {
        // refresh is public, so it can be called before initData has created the adapter. In that
        // case it does nothing.
        if (myAdapter == null) {
            return;
        }
        for (EMGroup group : EMClient.getInstance().groupManager().getAllGroups()) {
            // createIfNotExists is true, so every joined group gets a conversation and appears
            // below even if it has no messages yet.
            EMClient.getInstance().chatManager().getConversation(group.getGroupId(), EMConversation.EMConversationType.GroupChat, true);
        }
        List<EMConversation> conversationList = new ArrayList<>();
        for (EMConversation conversation : EMClient.getInstance().chatManager().getAllConversations().values()) {
            // Single chats with no last message are skipped. Group chats are always kept.
            if (conversation.getLastMessage() != null || conversation.getType() == EMConversation.EMConversationType.GroupChat) {
                conversationList.add(conversation);
            }
        }
        Collections.sort(conversationList, new Comparator<EMConversation>() {
            @Override
            public int compare(EMConversation c1, EMConversation c2) {
                // The arguments are reversed to sort newest first: with c1 at time 100 and c2 at
                // time 200, Long.compare(200, 100) is 1, so c2 comes first. Conversations without
                // messages get time 0 and sink to the end.
                return Long.compare(time(c2), time(c1));
            }
        });
        // A new list is handed over on each refresh, so the adapter never sees a partly built
        // list.
        myAdapter.setDatas(conversationList);
    }

    private static long time(EMConversation conversation) {
        return conversation.getLastMessage() == null ? 0 : conversation.getLastMessage().getMsgTime();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(mContext, ChatActivity.class);
        // The conversation id is passed as "userId". ChatActivity checks whether it names a group.
        intent.putExtra("userId", ((EMConversation) myAdapter.getItem(position)).conversationId());
        startActivity(intent);
    }

    private class MyAdapter extends DefaultBaseAdapter<EMConversation> {

        public MyAdapter(List<EMConversation> datas) {
            super(datas);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            View view;
            ViewHolder holder;
            // A new row gets a ViewHolder stored in its tag. A recycled row reuses the holder so
            // that findViewById and BadgeView creation happen once per row view.
            if (convertView == null) {
                view = View.inflate(mContext, R.layout.view_item_hx_conversation, null);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            EMConversation conversation = datas.get(position);
            EMGroup group = EMClient.getInstance().groupManager().getGroup(conversation.conversationId());
            // A known group shows its name. Anything else, including a single chat, shows the raw
            // conversation id.
            holder.tvName.setText(group == null ? conversation.conversationId() : group.getGroupName());
            // A group with no messages shows blank text.
            holder.tvMsg.setText(conversation.getLastMessage() == null ? "" : conversation.getLastMessage().getBody().getMessage());
            holder.badgeView.setBadgeCount(conversation.getUnreadMsgCount());
            return view;
        }
    }

    private class ViewHolder {
        private TextView tvName;
        private TextView tvMsg;
        private BadgeView badgeView;

        public ViewHolder(View view) {
            tvName = (TextView) view.findViewById(R.id.tv_name);
            tvMsg = (TextView) view.findViewById(R.id.tv_msg);
            // Each holder creates one BadgeView attached to the row's head icon, and getView
            // updates its count on each bind.
            badgeView = new BadgeView(mContext);
            badgeView.setTargetView(view.findViewById(R.id.img_head_icon));
        }
    }
}
