/*
 * Chat screen for one peer or one group. It sends text and handles red packets and transfers
 * through the red packet SDK. initData decides between group and single mode from userId, binds
 * the conversation's messages, and builds the token data and display name that every money action
 * reuses. New text and money messages both go through textMsg, and both the send paths and the
 * message listener finish by calling refresh. While visible, the activity is the SDK's
 * group-member and ad-packet listener and the chat message listener. onPause drops the message
 * listener and onDestroy clears the SDK listeners.
 */
package dranora.cn.taiji.hx.ui;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.redpacketsdk.RPADPacketCallback;
import com.easemob.redpacketsdk.RPGroupMemberListener;
import com.easemob.redpacketsdk.RPTokenCallback;
import com.easemob.redpacketsdk.RPValueCallback;
import com.easemob.redpacketsdk.RedPacket;
import com.easemob.redpacketsdk.bean.RPUserBean;
import com.easemob.redpacketsdk.bean.RedPacketInfo;
import com.easemob.redpacketsdk.bean.TokenData;
import com.easemob.redpacketsdk.network.StatusRequest;
import com.easemob.redpacketsdk.utils.RequestBuilder;
import com.easemob.redpacketui.ui.activity.RPDetailActivity;
import com.easemob.redpacketui.ui.activity.RPRedPacketActivity;
import com.easemob.redpacketui.ui.activity.RPTransferActivity;
import com.easemob.redpacketui.ui.activity.RPTransferDetailActivity;
import com.easemob.redpacketui.ui.dialog.AdPacketFragment;
import com.easemob.redpacketui.ui.dialog.ExclusivePacketDialog;
import com.easemob.redpacketui.ui.dialog.OpenPacketDialog;
import com.easemob.redpacketui.ui.dialog.RandomDetailDialog;
import com.easemob.redpacketui.ui.dialog.RandomPacketDialog;
import com.easemob.redpacketui.utils.RPRedPacketUtil;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;

import cn.dranora.myutils.SPUtils;
import dranora.cn.taiji.R;
import dranora.cn.taiji.activity.BannerActivity;
import dranora.cn.taiji.activity.BaseActivity;
import dranora.cn.taiji.activity.ShareActivity;
import dranora.cn.taiji.adapter.DefaultBaseAdapter;
import dranora.cn.taiji.bean.CarouselBean;
import dranora.cn.taiji.utils.LoadingUtils;
import dranora.cn.taiji.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 环信聊天页：userId 是对方的环信ID，或所在群的群ID（群聊）。
 * 本页也是红包模块的宿主：给它群成员（RPGroupMemberListener）和广告红包的落地页、分享（RPADPacketCallback）。
 */
public class ChatActivity extends BaseActivity implements RPGroupMemberListener, RPADPacketCallback {

    private TextView mTvTitle;
    private ListView mListView;
    private EditText mEtMsgContent;
    private Button mBtnSend;
    /**
     * Holds either the peer's chat id or a group id. Whether it names a group is decided once in
     * initData.
     */
    private String userId;
    private EMConversation conversation;
    private MyAdapter myAdapter;
    /**
     * Built in initData and passed to the random packet dialog and to every red packet or transfer
     * screen.
     */
    private TokenData tokenData;
    /**
     * The name shown to others as the packet sender: the saved user name, or the phone number when
     * the name is empty.
     */
    private String myName;
    /**
     * Null means single chat. The title, the transfer button, message chat type, packet info and
     * open paths all branch on it.
     */
    private EMGroup group;

    @Override
    public int getLayoutID() {
        return R.layout.activity_chat;
    }

    @Override
    public void initView() {
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mListView = (ListView) findViewById(R.id.listview);
        mEtMsgContent = (EditText) findViewById(R.id.et_msg_content);
        mBtnSend = (Button) findViewById(R.id.btn_send);
        // Hides the right slot of the title bar.
        findViewById(R.id.rl_right).setVisibility(View.INVISIBLE);
    }

    @Override
    public void initData() {
        // 接收方Id
        userId = getIntent().getStringExtra("userId");
        // A null result selects single-chat mode for the rest of the page.
        group = EMClient.getInstance().groupManager().getGroup(userId);
        mTvTitle.setText(group == null ? userId : group.getGroupName());
        // Transfers are offered only in single chat. Group chats get only the packet button.
        findViewById(R.id.btn_transfer).setVisibility(group == null ? View.VISIBLE : View.GONE);
        // createIfNotExists is true, so a first-time chat still gets a conversation object to send
        // into and list.
        conversation = EMClient.getInstance().chatManager().getConversation(userId, group == null
                ? EMConversation.EMConversationType.Chat : EMConversation.EMConversationType.GroupChat, true);
        myAdapter = new MyAdapter(conversation.getAllMessages());
        mListView.setAdapter(myAdapter);
        // 红包模块：用本人的环信ID和登录令牌换取红包令牌
        SPUtils.newIntance(mContext);
        // SPUtils is initialised before any getter is used. A user name of "" falls back to the
        // phone number.
        myName = TextUtils.isEmpty(SPUtils.getUserName()) ? SPUtils.getPhone() : SPUtils.getUserName();
        tokenData = new TokenData();
        tokenData.userName = SPUtils.getHXId();
        tokenData.imToken = SPUtils.getToken();
        // The timestamp is the current time in milliseconds as a string.
        tokenData.timestamp = String.valueOf(System.currentTimeMillis());
        RedPacket.getInstance().initContext(getApplicationContext());
        // Success needs no action here. Only a failure to get a packet token is shown to the user.
        RedPacket.getInstance().initRPToken(tokenData, new RPTokenCallback() {
            @Override
            public void onTokenSuccess() {
            }

            @Override
            public void onSettingSuccess() {
            }

            @Override
            public void onError(String code, String message) {
                ToastUtils.showToast(mContext, message);
            }
        });
    }

    @Override
    public void initListener() {
        mBtnSend.setOnClickListener(this);
        findViewById(R.id.btn_packet).setOnClickListener(this);
        findViewById(R.id.btn_transfer).setOnClickListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every row click goes to openMoney, which does nothing for plain text because it
                // has no packet id, packet type or transfer amount.
                openMoney((EMMessage) myAdapter.getItem(position));
            }
        });
    }

    @Override
    public void dealOhterClick(View view) {
        // The buttons are routed through dealOhterClick using the activity-wide click listener set
        // in initListener.
        switch (view.getId()) {
            case R.id.btn_send:
                sendMsg();
                break;
            case R.id.btn_packet:
                // Group packets always use the full packet screen with request code 1. The break
                // leaves the switch, so the random dialog below is shown only in single chat.
                if (group != null) {
                    startActivityForResult(moneyIntent(RPRedPacketActivity.class, moneyInfo("SEND")), 1);
                    break;
                }
                final RandomPacketDialog random = RandomPacketDialog.newInstance(moneyInfo("SEND"), tokenData);
                // The dialog creates the packet itself, so its result is sent at once without
                // going through onActivityResult.
                random.setPacketCallback(new RPValueCallback<RedPacketInfo>() {
                    @Override
                    public void onSuccess(RedPacketInfo info) {
                        random.dismissAllowingStateLoss();
                        sendMoneyMsg(packetMsg(info.redPacketId, info.redPacketGreeting, info.groupMoneyType));
                    }

                    @Override
                    public void onError(String code, String message) {
                    }
                });
                random.setRandomCallback(new RPRedPacketUtil.RPRandomCallback() {
                    @Override
                    public void switchToNormalPacket() {
                        // Switching to a normal packet uses request code 1, the same as the group
                        // path, so the result is handled identically.
                        startActivityForResult(moneyIntent(RPRedPacketActivity.class, moneyInfo("SEND")), 1);
                    }
                });
                random.show(getSupportFragmentManager(), "RandomPacketDialog");
                break;
            case R.id.btn_transfer:
                // Request code 2 marks a transfer, and onActivityResult treats it that way.
                startActivityForResult(moneyIntent(RPTransferActivity.class, moneyInfo("SEND")), 2);
                break;
        }
    }

    /**
     * Builds the packet info both screens and dialogs expect. chatType is 1 for single chat and 2
     * for group. A group also fills toGroupId and the member count, so a 5-member group sends 5.
     * The peer's id doubles as its nickname.
     */
    private RedPacketInfo moneyInfo(String direct) {
        RedPacketInfo info = new RedPacketInfo();
        info.chatType = group == null ? 1 : 2;
        info.moneyMsgDirect = direct;
        if (group == null) {
            info.toUserId = userId;
        } else {
            info.toGroupId = userId;
            info.groupMemberCount = group.getMembers().size();
        }
        info.toNickName = userId;
        info.fromUserId = SPUtils.getHXId();
        info.fromNickName = myName;
        info.fromAvatarUrl = SPUtils.getHeadIconPath();
        return info;
    }

    private Intent moneyIntent(Class<?> cls, RedPacketInfo info) {
        // The screens receive the info under "red_packet_info" and the token under "token_data".
        return new Intent(mContext, cls).putExtra("red_packet_info", info).putExtra("token_data", tokenData);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled screen or one that returns no data sends nothing.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        EMMessage message;
        if (requestCode == 1) {
            // Request 1 yields a packet message that also carries the receiver id returned by the
            // screen.
            message = packetMsg(data.getStringExtra("ID"), data.getStringExtra("money_greeting"), data.getStringExtra("red_packet_type"));
            message.setAttribute("money_receiver_id", data.getStringExtra("money_receiver_id"));
        } else {
            // Any other request code is treated as a transfer: an amount of "10.00" produces the
            // text "[转账]10.00元" and keeps the amount and time as attributes for openMoney.
            message = textMsg("[转账]" + data.getStringExtra("money_transfer_amount") + "元");
            message.setAttribute("money_transfer_amount", data.getStringExtra("money_transfer_amount"));
            message.setAttribute("money_transfer_time", data.getStringExtra("money_transfer_time"));
        }
        sendMoneyMsg(message);
    }

    private EMMessage packetMsg(String id, String greeting, String type) {
        // The body text "[红包]" plus greeting is what the list shows. The attributes below are what
        // openMoney and the adapter use to recognise and open the packet.
        EMMessage message = textMsg("[红包]" + greeting);
        message.setAttribute("is_money_msg", "true");
        message.setAttribute("ID", id);
        message.setAttribute("money_greeting", greeting);
        message.setAttribute("money_sender", myName);
        message.setAttribute("red_packet_type", type);
        return message;
    }

    /** 发给对方或本群的文字消息 */
    private EMMessage textMsg(String content) {
        EMMessage message = EMMessage.createTxtSendMessage(content, userId);
        if (group != null) {
            // A message is created as a single chat by default, so group mode must set GroupChat
            // explicitly or it would go to a user with the group's id.
            message.setChatType(EMMessage.ChatType.GroupChat);
        }
        return message;
    }

    private void sendMoneyMsg(EMMessage message) {
        // After sending, the list is refreshed and a local "refresh_group_money_action" broadcast
        // goes out for listeners of money changes.
        EMClient.getInstance().chatManager().sendMessage(message);
        refresh();
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("refresh_group_money_action"));
    }

    /** 点红包消息拆红包（单聊里自己发的看详情，广告红包看广告），点转账消息看转账详情 */
    private void openMoney(EMMessage message) {
        // The sender decides direction: the user's own messages open as "SEND" and everyone else's
        // as "RECEIVE".
        boolean isMySelf = message.getFrom().equals(EMClient.getInstance().getCurrentUser());
        RedPacketInfo info = moneyInfo(isMySelf ? "SEND" : "RECEIVE");
        info.redPacketId = message.getStringAttribute("ID", null);
        // The checks run in order: ad packet first, then transfer, then the user's own single-chat
        // packet, then any other packet. A message matching none of them is ignored.
        if ("ad".equals(message.getStringAttribute("red_packet_type", null))) {
            RPRedPacketUtil.openAdPacket(info.redPacketId);
        } else if (message.getStringAttribute("money_transfer_amount", null) != null) {
            info.redPacketAmount = message.getStringAttribute("money_transfer_amount", null);
            info.transferTime = message.getStringAttribute("money_transfer_time", null);
            startActivity(moneyIntent(RPTransferDetailActivity.class, info));
        } else if (info.redPacketId != null && isMySelf && group == null) {
            // A packet the user sent in single chat opens its detail screen instead of being
            // unwrapped.
            startActivity(new Intent(mContext, RPDetailActivity.class).putExtra("ID", info.redPacketId).putExtra("chat_type", 1)
                    .putExtra("message_direct", "SEND").putExtra("to_user_id", userId));
        } else if (info.redPacketId != null) {
            // The sender's name comes from the message, falling back to the peer id. The receiving
            // side is the current user.
            info.fromNickName = message.getStringAttribute("money_sender", userId);
            info.redPacketGreeting = message.getStringAttribute("money_greeting", null);
            info.toNickName = myName;
            info.toAvatarUrl = SPUtils.getHeadIconPath();
            // This callback is shared by every open dialog. Opening a packet successfully
            // broadcasts a money refresh, and errors are shown as toasts.
            RPValueCallback<String> callback = new RPValueCallback<String>() {
                @Override
                public void onSuccess(String amount) {
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("refresh_group_money_action"));
                }

                @Override
                public void onError(String code, String message) {
                    ToastUtils.showToast(mContext, message);
                }
            };
            if (group != null) {
                openGroupMoney(info, callback);
            } else if ("const".equals(message.getStringAttribute("red_packet_type", null))) {
                RandomDetailDialog dialog = RandomDetailDialog.newInstance(info);
                dialog.setResultCallback(callback);
                dialog.show(getSupportFragmentManager(), "RandomDetailDialog");
            } else {
                OpenPacketDialog dialog = OpenPacketDialog.newInstance(info);
                dialog.setCallback(callback);
                dialog.show(getSupportFragmentManager(), "OpenPacketDialog");
            }
        }
    }

    /** 群红包先取红包状态：专属红包（member）用 ExclusivePacketDialog 打开，别人可偷看；其余用 OpenPacketDialog 拆 */
    private void openGroupMoney(final RedPacketInfo info, final RPValueCallback<String> callback) {
        // The packet's status is fetched before any dialog opens, because the choice of dialog and
        // the info it shows depend on it.
        StatusRequest request = new StatusRequest();
        request.setCallback(new RPValueCallback<HashMap<String, Object>>() {
            @Override
            public void onSuccess(HashMap<String, Object> result) {
                RedPacketInfo head = (RedPacketInfo) result.get("head");
                // Status, group type and amount are copied from the response's "head" entry into
                // the info the dialog receives.
                info.status = head.status;
                info.groupMoneyType = head.groupMoneyType;
                info.redPacketAmount = head.redPacketAmount;
                if ("member".equals(head.groupMoneyType)) {
                    // An exclusive packet names its receiver. The id is used both as the target
                    // user and as the shown nickname.
                    info.toUserId = info.specialNickname = head.toUserId;
                    // The current user's id is passed so the dialog can tell the intended receiver
                    // from other members.
                    ExclusivePacketDialog dialog = ExclusivePacketDialog.newInstance(info, SPUtils.getHXId());
                    dialog.setCallback(callback);
                    dialog.show(getSupportFragmentManager(), "ExclusivePacketDialog");
                } else {
                    OpenPacketDialog dialog = OpenPacketDialog.newInstance(info);
                    dialog.setCallback(callback);
                    dialog.show(getSupportFragmentManager(), "OpenPacketDialog");
                }
            }

            @Override
            public void onError(String code, String message) {
                ToastUtils.showToast(mContext, message);
            }
        });
        request.sendGet(RequestBuilder.getInstance().buildPacketDetailRequest(info.redPacketId, 0, 1));
    }

    /** 群成员即本群的环信ID，不含自己 */
    @Override
    public void getGroupMember(String groupId, RPValueCallback<List<RPUserBean>> callback) {
        // The SDK asks this page for members. The list holds every id in the group except the
        // current user, and each id is also used as the nickname.
        List<RPUserBean> members = new ArrayList<>();
        for (String id : EMClient.getInstance().groupManager().getGroup(groupId).getMembers()) {
            if (!id.equals(SPUtils.getHXId())) {
                RPUserBean member = new RPUserBean();
                member.userId = member.userNickname = id;
                members.add(member);
            }
        }
        // The callback runs synchronously, with an empty list for a group whose only member is the
        // user.
        callback.onSuccess(members);
    }

    @Override
    public void showLoading() {
        LoadingUtils.newInstance(mContext);
        LoadingUtils.setLoadingText("正在加载,请稍候...");
        // Shows the shared loading dialog with the text set just before.
        LoadingUtils.show(false);
    }

    @Override
    public void hideLoading() {
        LoadingUtils.dismiss();
    }

    /** 广告红包的详情到了：在本页上显示广告红包 */
    @Override
    public void onDetailSuccess(RedPacketInfo redPacketInfo) {
        // The ad packet is added over the whole content area and put on the back stack, so Back
        // removes it and returns to the chat.
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, AdPacketFragment.newInstance(redPacketInfo), "AdPacketFragment")
                .addToBackStack(null).commit();
    }

    @Override
    public void onError(String errCode, String errMsg) {
        ToastUtils.showToast(mContext, errMsg);
    }

    /** 广告的落地页用横幅页打开，标题是广告主 */
    @Override
    public void loadLandingPage(String landingPage, String ownerName) {
        // The landing page is wrapped in a CarouselBean so that BannerActivity can show it, with
        // the ad owner as its title.
        CarouselBean banner = new CarouselBean();
        banner.title = ownerName;
        banner.htmlUrl = landingPage;
        startActivity(new Intent(mContext, BannerActivity.class).putExtra("banner", banner));
    }

    @Override
    public void shareToFriends(FragmentActivity activity, String shareMsg, String shareUrl, String campaignCode) {
        // Uses the activity the SDK passes in, and the share message serves as both title and
        // description.
        activity.startActivity(new Intent(activity, ShareActivity.class).putExtra("shareUri", shareUrl)
                .putExtra("shareTitle", shareMsg).putExtra("shareDesc", shareMsg));
    }

    private void sendMsg() {
        // Input is trimmed, so "  hi " is sent as "hi" and whitespace-only input gets the
        // empty-message toast.
        String msg = mEtMsgContent.getText().toString().trim();
        if (TextUtils.isEmpty(msg)) {
            ToastUtils.showToast(mContext, "消息不能为空");
            return;
        }
        // The box is cleared only after sending, and refresh then shows the new message.
        EMClient.getInstance().chatManager().sendMessage(textMsg(msg));
        mEtMsgContent.setText("");
        refresh();
    }

    private void refresh() {
        // Opening or updating the chat marks all its messages as read, which clears the unread
        // badge in the conversation list. The list is then redrawn and scrolled to the end.
        conversation.markAllMessagesAsRead();
        myAdapter.notifyDataSetChanged();
        mListView.setSelection(myAdapter.getCount());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering on each resume makes this page the one the SDK calls while it is in front.
        RedPacket.getInstance().setRPGroupMemberListener(this);
        RedPacket.getInstance().setRPADPacketCallback(this);
        // Refreshes here so that messages which arrived while the listener was removed are shown.
        refresh();
        EMClient.getInstance().chatManager().addMessageListener(msgListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The message listener is active only between onResume and onPause.
        EMClient.getInstance().chatManager().removeMessageListener(msgListener);
    }

    @Override
    protected void onDestroy() {
        // The SDK listeners are cleared so the SDK no longer calls into this activity after it is
        // destroyed.
        RedPacket.getInstance().setRPGroupMemberListener(null);
        RedPacket.getInstance().setRPADPacketCallback(null);
        super.onDestroy();
    }

    private EMMessageListener msgListener = new EMMessageListener() {

        @Override
        public void onMessageReceived(List<EMMessage> messages) {
            // Work is moved to the UI thread before the list is touched. A message in any
            // conversation triggers the refresh.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refresh();
                }
            });
        }

        @Override
        public void onCmdMessageReceived(List<EMMessage> messages) {
        }

        @Override
        public void onMessageRead(List<EMMessage> messages) {
        }

        @Override
        public void onMessageDelivered(List<EMMessage> messages) {
        }

        @Override
        public void onMessageChanged(EMMessage message, Object change) {
        }
    };

    private class MyAdapter extends DefaultBaseAdapter<EMMessage> {

        public MyAdapter(List<EMMessage> datas) {
            super(datas);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            // Rows are reused without a holder, so both text views are looked up and reset on
            // every bind.
            View view = convertView;
            if (view == null) {
                view = View.inflate(mContext, R.layout.view_item_chat_msg, null);
            }
            EMMessage message = datas.get(position);
            // A message from the logged-in user goes in the right-hand view and any other in the
            // left. The unused view is hidden.
            boolean isMySelf = message.getFrom().equals(EMClient.getInstance().getCurrentUser());
            TextView tvMsgMy = (TextView) view.findViewById(R.id.tv_msg_my);
            TextView tvMsgOther = (TextView) view.findViewById(R.id.tv_msg_other);
            tvMsgMy.setVisibility(isMySelf ? View.VISIBLE : View.GONE);
            tvMsgOther.setVisibility(isMySelf ? View.GONE : View.VISIBLE);
            (isMySelf ? tvMsgMy : tvMsgOther).setText(message.getBody().getMessage());
            // A message counts as money if it has a packet "ID". When "ID" is absent the lookup
            // falls back to the transfer amount, so a transfer also counts.
            boolean isMoney = message.getStringAttribute("ID", message.getStringAttribute("money_transfer_amount", null)) != null;
            // Money messages get their own background color on both sides. Ordinary messages keep
            // separate colors for the user's side and the other side.
            tvMsgMy.setBackgroundColor(isMoney ? 0xFFF5A623 : 0xFFB9E8A0);
            tvMsgOther.setBackgroundColor(isMoney ? 0xFFF5A623 : 0xFFFFFFFF);
            return view;
        }
    }
}
