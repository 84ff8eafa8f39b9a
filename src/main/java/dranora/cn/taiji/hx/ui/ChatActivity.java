package dranora.cn.taiji.hx.ui;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;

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
    }

    @Override
    public void initListener() {
        mBtnSend.setOnClickListener(this);
    }

    @Override
    public void dealOhterClick(View view) {
        switch (view.getId()) {
            case R.id.btn_send:
                sendMsg();
                break;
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
            return view;
        }
    }
}
