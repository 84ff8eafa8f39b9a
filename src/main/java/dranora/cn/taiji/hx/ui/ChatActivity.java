package dranora.cn.taiji.hx.ui;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.redpacketsdk.RPTokenCallback;
import com.easemob.redpacketsdk.RPValueCallback;
import com.easemob.redpacketsdk.RedPacket;
import com.easemob.redpacketsdk.bean.RedPacketInfo;
import com.easemob.redpacketsdk.bean.TokenData;
import com.easemob.redpacketui.ui.activity.RPDetailActivity;
import com.easemob.redpacketui.ui.activity.RPRedPacketActivity;
import com.easemob.redpacketui.ui.activity.RPTransferActivity;
import com.easemob.redpacketui.ui.activity.RPTransferDetailActivity;
import com.easemob.redpacketui.ui.dialog.OpenPacketDialog;
import com.easemob.redpacketui.ui.dialog.RandomDetailDialog;
import com.easemob.redpacketui.ui.dialog.RandomPacketDialog;
import com.easemob.redpacketui.utils.RPRedPacketUtil;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;

import cn.dranora.myutils.SPUtils;
import dranora.cn.taiji.R;
import dranora.cn.taiji.activity.BaseActivity;
import dranora.cn.taiji.adapter.DefaultBaseAdapter;
import dranora.cn.taiji.utils.ToastUtils;

import java.util.List;

/**
 * 环信单聊页
 */
public class ChatActivity extends BaseActivity {

    private TextView mTvTitle;
    private ListView mListView;
    private EditText mEtMsgContent;
    private Button mBtnSend;
    private String userId;
    private EMConversation conversation;
    private MyAdapter myAdapter;
    private TokenData tokenData;
    private String myName;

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
        findViewById(R.id.rl_right).setVisibility(View.INVISIBLE);
    }

    @Override
    public void initData() {
        // 接收方Id
        userId = getIntent().getStringExtra("userId");
        mTvTitle.setText(userId);
        conversation = EMClient.getInstance().chatManager().getConversation(userId, EMConversation.EMConversationType.Chat, true);
        myAdapter = new MyAdapter(conversation.getAllMessages());
        mListView.setAdapter(myAdapter);
        // 红包模块：用本人的环信ID和登录令牌换取红包令牌
        SPUtils.newIntance(mContext);
        myName = TextUtils.isEmpty(SPUtils.getUserName()) ? SPUtils.getPhone() : SPUtils.getUserName();
        tokenData = new TokenData();
        tokenData.userName = SPUtils.getHXId();
        tokenData.imToken = SPUtils.getToken();
        tokenData.timestamp = String.valueOf(System.currentTimeMillis());
        RedPacket.getInstance().initContext(mContext);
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
                openMoney((EMMessage) myAdapter.getItem(position));
            }
        });
    }

    @Override
    public void dealOhterClick(View view) {
        switch (view.getId()) {
            case R.id.btn_send:
                sendMsg();
                break;
            case R.id.btn_packet:
                final RandomPacketDialog random = RandomPacketDialog.newInstance(moneyInfo("SEND"), tokenData);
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
                        startActivityForResult(moneyIntent(RPRedPacketActivity.class, moneyInfo("SEND")), 1);
                    }
                });
                random.show(getSupportFragmentManager(), "RandomPacketDialog");
                break;
            case R.id.btn_transfer:
                startActivityForResult(moneyIntent(RPTransferActivity.class, moneyInfo("SEND")), 2);
                break;
        }
    }

    private RedPacketInfo moneyInfo(String direct) {
        RedPacketInfo info = new RedPacketInfo();
        info.chatType = 1;
        info.moneyMsgDirect = direct;
        info.toUserId = userId;
        info.toNickName = userId;
        info.fromUserId = SPUtils.getHXId();
        info.fromNickName = myName;
        info.fromAvatarUrl = SPUtils.getHeadIconPath();
        return info;
    }

    private Intent moneyIntent(Class<?> cls, RedPacketInfo info) {
        return new Intent(mContext, cls).putExtra("red_packet_info", info).putExtra("token_data", tokenData);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        EMMessage message;
        if (requestCode == 1) {
            message = packetMsg(data.getStringExtra("ID"), data.getStringExtra("money_greeting"), data.getStringExtra("red_packet_type"));
        } else {
            message = EMMessage.createTxtSendMessage("[转账]" + data.getStringExtra("money_transfer_amount") + "元", userId);
            message.setAttribute("money_transfer_amount", data.getStringExtra("money_transfer_amount"));
            message.setAttribute("money_transfer_time", data.getStringExtra("money_transfer_time"));
        }
        sendMoneyMsg(message);
    }

    private EMMessage packetMsg(String id, String greeting, String type) {
        EMMessage message = EMMessage.createTxtSendMessage("[红包]" + greeting, userId);
        message.setAttribute("is_money_msg", "true");
        message.setAttribute("ID", id);
        message.setAttribute("money_greeting", greeting);
        message.setAttribute("money_sender", myName);
        message.setAttribute("red_packet_type", type);
        return message;
    }

    private void sendMoneyMsg(EMMessage message) {
        EMClient.getInstance().chatManager().sendMessage(message);
        refresh();
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("refresh_group_money_action"));
    }

    /** 点红包消息拆红包（自己发的看详情），点转账消息看转账详情 */
    private void openMoney(EMMessage message) {
        boolean isMySelf = !userId.equals(message.getFrom());
        RedPacketInfo info = moneyInfo(isMySelf ? "SEND" : "RECEIVE");
        info.redPacketId = message.getStringAttribute("ID", null);
        if (message.getStringAttribute("money_transfer_amount", null) != null) {
            info.redPacketAmount = message.getStringAttribute("money_transfer_amount", null);
            info.transferTime = message.getStringAttribute("money_transfer_time", null);
            startActivity(moneyIntent(RPTransferDetailActivity.class, info));
        } else if (info.redPacketId != null && isMySelf) {
            startActivity(new Intent(mContext, RPDetailActivity.class).putExtra("ID", info.redPacketId).putExtra("chat_type", 1)
                    .putExtra("message_direct", "SEND").putExtra("to_user_id", userId));
        } else if (info.redPacketId != null) {
            info.fromNickName = message.getStringAttribute("money_sender", userId);
            info.redPacketGreeting = message.getStringAttribute("money_greeting", null);
            info.toNickName = myName;
            info.toAvatarUrl = SPUtils.getHeadIconPath();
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
            if ("const".equals(message.getStringAttribute("red_packet_type", null))) {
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

    private void sendMsg() {
        String msg = mEtMsgContent.getText().toString().trim();
        if (TextUtils.isEmpty(msg)) {
            ToastUtils.showToast(mContext, "消息不能为空");
            return;
        }
        EMClient.getInstance().chatManager().sendMessage(EMMessage.createTxtSendMessage(msg, userId));
        mEtMsgContent.setText("");
        refresh();
    }

    private void refresh() {
        conversation.markAllMessagesAsRead();
        myAdapter.notifyDataSetChanged();
        mListView.setSelection(myAdapter.getCount());
    }

    @Override
    protected void onResume() {
        super.onResume();
        refresh();
        EMClient.getInstance().chatManager().addMessageListener(msgListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EMClient.getInstance().chatManager().removeMessageListener(msgListener);
    }

    private EMMessageListener msgListener = new EMMessageListener() {

        @Override
        public void onMessageReceived(List<EMMessage> messages) {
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
            View view = convertView;
            if (view == null) {
                view = View.inflate(mContext, R.layout.view_item_chat_msg, null);
            }
            EMMessage message = datas.get(position);
            boolean isMySelf = !userId.equals(message.getFrom());
            TextView tvMsgMy = (TextView) view.findViewById(R.id.tv_msg_my);
            TextView tvMsgOther = (TextView) view.findViewById(R.id.tv_msg_other);
            tvMsgMy.setVisibility(isMySelf ? View.VISIBLE : View.GONE);
            tvMsgOther.setVisibility(isMySelf ? View.GONE : View.VISIBLE);
            (isMySelf ? tvMsgMy : tvMsgOther).setText(message.getBody().getMessage());
            boolean isMoney = message.getStringAttribute("ID", message.getStringAttribute("money_transfer_amount", null)) != null;
            tvMsgMy.setBackgroundColor(isMoney ? 0xFFF5A623 : 0xFFB9E8A0);
            tvMsgOther.setBackgroundColor(isMoney ? 0xFFF5A623 : 0xFFFFFFFF);
            return view;
        }
    }
}
