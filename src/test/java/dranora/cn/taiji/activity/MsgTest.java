/*
 * Exercises messaging end to end under Robolectric. One account writes, either through the
 * EMClient chat SDK or through the server inbox, and the other side then checks rows, unread
 * badges, paging, replies and deletion. Each step relies on state left in EMClient or on the
 * server by the step before it, so the steps within a test must keep their order. login, open,
 * msgPage, waitFor and the row helpers come from UserSteps.
 */
package dranora.cn.taiji.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import dranora.cn.taiji.R;
import dranora.cn.taiji.fragment.MsgFragment;
import dranora.cn.taiji.hx.ui.ChatActivity;
import dranora.cn.taiji.view.BadgeView;

/** The message tab, chat with a teacher, the server inbox and its conversations. */
public class MsgTest extends UserSteps {

    /**
     * Opens teacher 1001's detail page directly as a boxing teacher and waits until its title
     * begins with 陈立德.
     */
    private static Activity teacherPage(Activity main) throws Exception {
        Activity detail = open(BoxingTeacherDetailActivity.class, new Intent(main, BoxingTeacherDetailActivity.class)
                .putExtra("id", "1001").putExtra("isBoxingTeacher", true));
        waitFor(() -> text(detail, R.id.tv_title).startsWith("陈立德"));
        return detail;
    }

    @Test
    public void chatWithATeacherThenHisReplyIsCountedUnread() throws Exception {
        Activity main = login("13900000001", PWD);
        // Logging in with this phone also signs the chat client in as 1004, the account the faked
        // reply below is addressed to.
        assertEquals("1004", EMClient.getInstance().getCurrentUser());
        Activity detail = teacherPage(main);
        detail.findViewById(R.id.rl_leave_word).performClick();
        // The leave-word click only records the chat intent; the test then builds ChatActivity
        // from that same intent, which carries userId 1001.
        Intent toChat = shadowOf(detail).getNextStartedActivity();
        assertEquals("1001", toChat.getStringExtra("userId"));
        ActivityController<ChatActivity> c = Robolectric.buildActivity(ChatActivity.class, toChat).setup();
        ChatActivity chat = c.get();
        // Sending with an empty field must be refused, and click yields the message 消息不能为空.
        assertEquals("消息不能为空", click(chat, R.id.btn_send));
        type(chat, R.id.et_msg_content, "老师好");
        chat.findViewById(R.id.btn_send).performClick();
        assertEquals("老师好", text(row((ListView) chat.findViewById(R.id.listview), 0), R.id.tv_msg_my));
        // The chat screen is paused and stopped before the reply arrives, and the reply is then
        // expected to count as unread.
        c.pause().stop();
        // The teacher's answer is faked by sending a text to 1004 and setting its sender to 1001.
        EMMessage reply = EMMessage.createTxtSendMessage("你好", "1004");
        reply.setFrom("1001");
        EMClient.getInstance().chatManager().sendMessage(reply);
        // Lets queued work run before the unread badge on the main screen is read.
        idle();
        assertEquals("1", text(main, R.id.tv_unread_msg_number));
        ListView list = msgPage(main, 1);
        // The conversation list has two rows: the new chat with 1001 first, then the group 太极拳友群.
        assertEquals(2, count(list));
        assertEquals("太极拳友群", text(row(list, 1), R.id.tv_name));
        View r = row(list, 0);
        assertEquals("1001", text(r, R.id.tv_name));
        assertEquals("你好", text(r, R.id.tv_msg));
        assertEquals("1", find(r, BadgeView.class).getText().toString());
        clickRow(list, 0);
        Activity again = next(main);
        ListView msgs = again.findViewById(R.id.listview);
        assertEquals(2, count(msgs));
        assertEquals("你好", text(row(msgs, 1), R.id.tv_msg_other));
        // Opening the conversation marks the reply read, so the client's total unread count falls
        // to 0.
        assertEquals(0, EMClient.getInstance().chatManager().getUnreadMessageCount());
    }

    @Test
    public void inboxShowsLeftWordsWithUnreadCountThenReplyAndDelete() throws Exception {
        // A newly registered user starts with an empty inbox; his chat id becomes the recipient of
        // the teacher's word.
        String phone = newPhone();
        register(phone, 0);
        String me = sp().getHXId();
        login("13800000001", PWD);
        // Logged in as the teacher, the test addresses MsgDetailActivity to the new user through
        // the fromCustomerID extra.
        Activity word = open(MsgDetailActivity.class, new Intent().putExtra("fromCustomerID", me).putExtra("fromCustomerName", "学员"));
        type(word, R.id.et_msg_content, "欢迎来学拳");
        word.findViewById(R.id.btn_send).performClick();
        ListView sent = word.findViewById(R.id.listview);
        waitFor(() -> count(sent) == 1);
        // Back as the new user, page 2 of the message tab is the server inbox.
        Activity main = login(phone, PWD);
        ListView inbox = msgPage(main, 2);
        waitFor(() -> count(inbox) == 1);
        View r = row(inbox, 0);
        assertEquals("陈立德", text(r, R.id.tv_name));
        assertEquals("欢迎来学拳", text(r, R.id.tv_msg));
        assertEquals("1", find(r, BadgeView.class).getText().toString());
        // With only one row on the server, asking for more must end in the no-more-data toast.
        more(inbox);
        waitFor(() -> "没有更多数据了".equals(toast()));
        clickRow(inbox, 0);
        Activity detail = next(main);
        ListView msgs = detail.findViewById(R.id.listview);
        waitFor(() -> count(msgs) == 1);
        View other = row(msgs, 0);
        assertEquals(View.VISIBLE, other.findViewById(R.id.rl_other).getVisibility());
        assertEquals("欢迎来学拳", text(other, R.id.tv_msg_other));
        other.findViewById(R.id.img_head_icon_other).performClick();
        // Tapping the other side's avatar opens the sender's profile with id 1001.
        assertEquals("1001", shadowOf(detail).getNextStartedActivity().getStringExtra("id"));
        type(detail, R.id.et_msg_content, "谢谢老师");
        detail.findViewById(R.id.btn_send).performClick();
        waitFor(() -> count(msgs) == 2);
        assertEquals("谢谢老师", text(row(msgs, 1), R.id.tv_msg_my));
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) inbox.getParent();
        // While offline, a failed load-more must set the footer back to 查看更多, and a failed refresh
        // must stop the spinner.
        offline(() -> {
            more(inbox);
            waitFor(() -> bar(inbox, true).getText().toString().equals("查看更多"));
            swipe.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) ((MsgFragment) tab(main, R.id.ll_msg)).getMsgFragmetList().get(2)).onRefresh();
            waitFor(() -> !swipe.isRefreshing());
        });
        // Back online, a pull reloads the inbox. The row now shows the user's own reply and no
        // unread badge.
        pull(inbox);
        waitFor(() -> text(row(inbox, 0), R.id.tv_msg).equals("谢谢老师"));
        assertEquals(View.GONE, find(row(inbox, 0), BadgeView.class).getVisibility());
        // The long-click listener is invoked directly; the first item of the dialog it opens
        // deletes the conversation.
        inbox.getOnItemLongClickListener().onItemLongClick(inbox, row(inbox, 0), 1, 0);
        // Earlier toasts are cleared, so the wait below can match only the toast from this
        // deletion.
        ShadowToast.reset();
        ((AlertDialog) dialog()).getListView().performItemClick(null, 0, 0);
        waitFor(() -> "删除成功".equals(toast()));
        assertEquals(0, count(inbox));
    }
}
