/*
 * Sets up process-wide state when the app process starts. It chooses the server address, records
 * the device ID and the installed version in static fields of User, and initializes the Baidu map
 * SDK and Fresco. It then publishes itself through the static applicationContext and instance
 * fields before starting DemoHelper. DemoHelper.init receives applicationContext, which is
 * assigned only just before that call, so the call must stay after the assignments.
 */
package dranora.cn.taiji.application;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.multidex.MultiDex;
import android.telephony.TelephonyManager;
import android.util.Log;

import cn.dranora.myutils.User;

import com.baidu.mapapi.SDKInitializer;
import com.facebook.drawee.backends.pipeline.Fresco;

import dranora.cn.taiji.hx.DemoHelper;

public class MyApplication extends Application {
    private static MyApplication instance;
    public static Context applicationContext;

    public static String currentUserNick = "";
    public final String PREF_USERNAME = "username";

    @Override
    public void onCreate() {
        MultiDex.install(this);
        super.onCreate();
        // The server base comes from the JVM system property "taiji.server" when it is set, and
        // otherwise from NetUtils.BASE_URL.
        dranora.cn.taiji.utils.NetUtils.useServer(System.getProperty("taiji.server", dranora.cn.taiji.utils.NetUtils.BASE_URL));
        initVersionLoc();
        SDKInitializer.initialize(this);

        Fresco.initialize(getApplicationContext());

        applicationContext = this;
        instance = this;
        DemoHelper.getInstance().init(applicationContext);


    }


    /**
     * Calls getVerSionLoc only for its side effect on User and discards the returned code. It then
     * stores the TelephonyManager device ID in User.IMEI.
     */
    private void initVersionLoc() {
        getVerSionLoc();
        TelephonyManager TelephonyMgr = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
        String szImei = TelephonyMgr.getDeviceId();
        Log.e("cxcx",String.valueOf(szImei));
        User.IMEI=szImei;
    }


    /**
     * Returns the installed versionCode and copies it and versionName into User. If reading the
     * package info throws, the method returns 0 and the User version fields are not set.
     */
    public int getVerSionLoc() {

        int verCode = 0;
        try {
            //获取软件版本号，对应AndroidManifest.xml下android:versionCode
            PackageManager manager = this.getPackageManager();
            PackageInfo packageInfo = manager.getPackageInfo(this.getPackageName(), 0);
            verCode = packageInfo.versionCode;
            User.APKCODE=verCode;
            User.APKCODENAME=packageInfo.versionName;
        } catch (Exception e) {
            verCode = 0;
            e.printStackTrace();
        }

        return verCode;
    }


    /**
     * Returns null if called before onCreate has run.
     */
    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

}
