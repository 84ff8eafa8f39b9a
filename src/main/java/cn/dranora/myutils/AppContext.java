/*
 * An Application subclass that records itself in a static field when the process starts, so static
 * helpers can reach the package manager and system services without being handed a Context. The
 * two builders join Build.VERSION.RELEASE, Build.MODEL, the version name and device id held in
 * User, and the device identity stored by SPUtils into one string, each field written as key=value
 * and separated by ZICBDYC. Both builders call SPUtils.newIntance before SPUtils.getDevIdentity,
 * because that getter reads the context set up by the first newIntance call.
 */
package cn.dranora.myutils;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

public class AppContext extends Application {
    /**
     * Null until onCreate runs; before that getVersion falls back to its default text and getMIEI
     * throws on its first line.
     */
    private static AppContext instance;
    public static String VersionsName;
    public static String IMEI;

    public static String getPhoneType() {
        return Build.MODEL;
    }

    // 获取手机系统版本号
    public static String getPhoneSys() {
        // Android系统版本号
        return Build.VERSION.RELEASE;
    }

    // 拼接设备信息参数，字段之间以 ZICBDYC 分隔
    public static String firstGetData(Context context) {
        String phoneSys = getPhoneSys();
        String phoneType = getPhoneType();
        String apkCodeName = User.APKCODENAME;
        String iMEI = User.IMEI;
        SPUtils.newIntance(context);
        return "AppSecret=YOUR_APP_SECRETZICBDYCAppId=YOUR_APP_IDZICBDYCDevSysInfo=" + phoneSys
                + "ZICBDYCDevTypeInfo=" + phoneType + "ZICBDYCVersion=" + apkCodeName + "ZICBDYCIMEI=" + iMEI
                + "ZICBDYCDevIdentity=" + SPUtils.getDevIdentity();
    }

    // 拼接设备信息参数，字段之间以 ZICBDYC 分隔
    public static String getDatas(Context context) {
        String phoneSys = getPhoneSys();
        String phoneType = getPhoneType();
        String iMEI = User.IMEI;
        String apkCodeName = User.APKCODENAME;
        SPUtils.newIntance(context);
        // Same fields as firstGetData, but IMEI comes before Version here.
        return "AppSecret=YOUR_APP_SECRETZICBDYCAppId=YOUR_APP_IDZICBDYCDevSysInfo=" + phoneSys
                + "ZICBDYCDevTypeInfo=" + phoneType + "ZICBDYCIMEI=" + iMEI + "ZICBDYCVersion=" + apkCodeName
                + "ZICBDYCDevIdentity=" + SPUtils.getDevIdentity();
    }

    // 获取到手机的识别码
    private static String getMIEI() {
        TelephonyManager telephonemanage = (TelephonyManager) AppContext.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId;
        try {
            // If the lookup throws, User.IMEI and the returned value both get the same fixed
            // failure text.
            User.IMEI = telephonemanage.getDeviceId();
            deviceId = telephonemanage.getDeviceId();
        } catch (Exception e) {
            User.IMEI = "获取手机设备号失败";
            deviceId = "获取手机设备号失败";
        }
        return deviceId;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static AppContext getInstance() {
        return instance;
    }

    public static String getVersion() {
        String result = "没有获取到版本名称";
        try {
            PackageManager packageManager = AppContext.getInstance().getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(AppContext.getInstance().getPackageName(), 0);
            result = packageInfo.versionName;
        } catch (Exception e) {
        }
        return result;
    }
}
