/*
 * Central helper for the chat layer. A lazily created singleton holds the application Context,
 * which the nested user-profile and notifier objects both read. init must be called with a Context
 * before either object is used, since both dereference appContext. logout closes the chat database
 * manager first and then logs out of EMClient with the caller's callback.
 */
package dranora.cn.taiji.hx;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import cn.dranora.myutils.SPUtils;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

import dranora.cn.taiji.R;
import dranora.cn.taiji.activity.MainActivity;
import dranora.cn.taiji.application.MyApplication;
import dranora.cn.taiji.hx.db.DemoDBManager;

/**
 * 环信聊天的帮助类
 */
public class DemoHelper {

    private static DemoHelper instance;
    private Context appContext;
    private UserProfileManager userProManager = new UserProfileManager();
    private Notifier notifier = new Notifier();

    /**
     * Synchronized, so concurrent first calls still create a single instance.
     */
    public synchronized static DemoHelper getInstance() {
        if (instance == null) {
            instance = new DemoHelper();
        }
        return instance;
    }

    public void init(Context context) {
        appContext = context;
    }

    /** 当前账号由 EMClient.login 记住，这里无需另存 */
    public void setCurrentUserName(String username) {
    }

    public UserProfileManager getUserProfileManager() {
        return userProManager;
    }

    public Notifier getNotifier() {
        return notifier;
    }

    public void logout(boolean unbindDeviceToken, EMCallBack callback) {
        DemoDBManager.getInstance().closeDB();
        // The DB manager is closed before the logout call, in this order, and the callback
        // receives the logout outcome.
        EMClient.getInstance().logout(unbindDeviceToken, callback);
    }

    public class UserProfileManager {
        /**
         * 当前用户的昵称取自登录时保存的用户名
         */
        public void asyncGetCurrentUserInfo() {
            SPUtils.newIntance(appContext);
            // SPUtils is initialised with the app context before it is read, and the nickname is a
            // static field visible app-wide.
            MyApplication.currentUserNick = SPUtils.getUserName();
        }
    }

    public class Notifier {
        /**
         * 新消息通知，点击回到主页
         */
        public void onNewMsg(EMMessage message) {
            NotificationManager manager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
            SPUtils.newIntance(appContext);
            // Reads the user's sound and vibration switches fresh on every message, so a settings
            // change applies to the next notification.
            boolean voice = SPUtils.getMsgVoice(), vibrate = SPUtils.getMsgVibrate();
            // With DEFAULT_SOUND = 1 and DEFAULT_VIBRATE = 2, the flags combine to 0–3. For
            // example, sound on and vibration off gives 1.
            int defaults = (voice ? NotificationCompat.DEFAULT_SOUND : 0) | (vibrate ? NotificationCompat.DEFAULT_VIBRATE : 0);
            // Android 8+ 由渠道决定声音和振动，渠道建好后不能再改，故每种设置各用一个渠道
            String channelId = "chat" + defaults;
            if (Build.VERSION.SDK_INT >= 26) {
                NotificationChannel channel = new NotificationChannel(channelId, "聊天消息", NotificationManager.IMPORTANCE_DEFAULT);
                if (!voice) {
                    // A new channel at default importance uses the default sound, so sound has to
                    // be cleared explicitly to make the channel silent.
                    channel.setSound(null, null);
                }
                channel.enableVibration(vibrate);
                manager.createNotificationChannel(channel);
            }
            // Tapping the notification opens MainActivity. Request code 0 with the same Intent
            // yields the same PendingIntent for every message.
            PendingIntent intent = PendingIntent.getActivity(appContext, 0, new Intent(appContext, MainActivity.class),
                    PendingIntent.FLAG_IMMUTABLE);
            // The notification id is the sender id's hash code, so a new message from the same
            // sender replaces that sender's previous notification while other senders'
            // notifications stay.
            manager.notify(message.getFrom().hashCode(), new NotificationCompat.Builder(appContext, channelId)
                    .setSmallIcon(R.mipmap.app_icon)
                    .setContentTitle(message.getFrom())
                    .setContentText(message.getBody().getMessage())
                    .setContentIntent(intent)
                    .setAutoCancel(true)
                    .setDefaults(defaults)
                    .build());
        }
    }
}
