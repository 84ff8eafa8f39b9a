/*
 * Robolectric tests of the settings screen opened from the Me tab of a seeded account: the version
 * label and the about page, the feedback form together with what the server stored, and the sound
 * switch as the notifier applies it to an incoming chat message.
 */
package dranora.cn.taiji.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.webkit.WebView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

import org.junit.Test;

import dranora.cn.taiji.R;

/** The settings hub, about page, feedback, notification switches. */
public class SettingTest extends UserSteps {

    private static Activity settings() throws Exception {
        Activity main = login("13900000001", PWD);
        // Every test starts from the settings entry of the Me tab.
        return go(main, tab(main, R.id.ll_me).getView().findViewById(R.id.ll_setting));
    }

    @Test
    public void settingsShowVersionAndAboutPage() throws Exception {
        Activity setting = settings();
        assertEquals("1.0", text(setting, R.id.tv_version));
        Activity about = go(setting, R.id.ll_about_me);
        // The about page loads a web address into its WebView.
        assertTrue(shadowOf((WebView) about.findViewById(R.id.webview)).getLastLoadedUrl().startsWith("http"));
    }

    @Test
    public void feedbackIsSentAndStored() throws Exception {
        Activity send = go(settings(), R.id.ll_suggestion);
        // An empty form is refused with a message; the filled one succeeds and closes the screen.
        assertEquals("请填写意见", click(send, R.id.btn_submit));
        type(send, R.id.et_suggestion, "希望增加太极剑教程");
        assertEquals("反馈成功", click(send, R.id.btn_submit));
        assertTrue(send.isFinishing());
        // The stored suggestion carries the customer ID of the logged-in account, the same ID that
        // ProfileTest waits for after this login.
        assertEquals("1004", stored("suggestions", "Content", "希望增加太极剑教程").getString("CustomerID"));
    }

    /** on Android 8+ the channel of the posted notification decides its sound and vibration */
    @Test
    public void notificationSwitchesAreKeptAndHeededByTheNotifier() throws Exception {
        Activity setting = settings();
        Activity msg = go(setting, R.id.ll_msg_notice);
        // The click's message tells that sound is now off.
        assertEquals("声音关闭", click(msg, R.id.toggle_button_voice));
        msg.finish();
        // A text message addressed to the logged-in customer ID and sent through the chat client,
        // so that the notifier posts a notification.
        EMMessage m = EMMessage.createTxtSendMessage("你好", "1004");
        m.setFrom("1001");
        EMClient.getInstance().chatManager().sendMessage(m);
        idle();
        NotificationManager nm = (NotificationManager) setting.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel of the first posted notification decides how it sounds.
        NotificationChannel c = nm.getNotificationChannel(shadowOf(nm).getAllNotifications().get(0).getChannelId());
        // With sound switched off the channel carries no sound, while vibration stays on.
        assertNull(c.getSound());
        assertTrue(c.shouldVibrate());
        // A newly opened screen switches sound back on, which shows the off state was kept between
        // screens.
        assertEquals("声音打开", click(go(setting, R.id.ll_msg_notice), R.id.toggle_button_voice));
    }
}
