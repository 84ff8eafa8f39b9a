// Stand-in for ShareSDK: a sign-in platform; showUser signs in with an identity the stand-in makes and keeps.
package cn.sharesdk.framework;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.UUID;

public class Platform {
    public static final int ACTION_USER_INFOR = 8;
    private final String mName;
    private final PlatformDb mDb;
    private PlatformActionListener mListener;

    Platform(String name) {
        mName = name;
        mDb = new PlatformDb(name);
    }

    public PlatformDb getDb() {
        return mDb;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        mListener = listener;
    }

    public void SSOSetting(boolean disable) {
    }

    public boolean isAuthValid() {
        return mDb.getToken() != null;
    }

    public void removeAccount(boolean removeCookie) {
        mDb.prefs().edit().remove("token").apply();
    }

    /**
     * Unlike ShareSDK, which gets the user from the platform itself, this makes up a random id and
     * nickname on first use, a new token on each call, and answers on the main looper.
     */
    public void showUser(String account) {
        SharedPreferences.Editor e = mDb.prefs().edit();
        String id = mDb.getUserId();
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            e.putString("userID", id).putString("nickname", mName + "用户" + id.substring(0, 6))
                    .putString("icon", "").putString("gender", "m");
        }
        e.putString("token", UUID.randomUUID().toString()).commit();
        final HashMap<String, Object> res = new HashMap<>();
        res.put("id", id);
        res.put("nickname", mDb.getUserName());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onComplete(Platform.this, ACTION_USER_INFOR, res);
                }
            }
        });
    }
}
