/*
 * Keeps login, device, location, profile and notification settings in the private
 * SharedPreferences file named config, each through a static getter and saver pair. newIntance
 * must run once before any accessor, because every accessor reads the static context it stores;
 * before that the context is null and the call throws NullPointerException. Absent keys give null
 * for the earlier string values, an empty string for city, province, customer id and hx id, true
 * for every boolean flag, and 0 for latitude and longitude.
 */
package cn.dranora.myutils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Android存储工具类---单例模式
 */
public class SPUtils {

    /**
     * Created once by newIntance and then reused; the static getters and savers never read it,
     * only mContext.
     */
    private static SPUtils instance = null;
    /**
     * Context used by every accessor; it stays whatever was passed to the first newIntance call,
     * since later calls skip the constructor.
     */
    private static Context mContext;

    private SPUtils(Context context) {
        mContext = context;
    }

    //如果需要保存整个app生命周期都用的数据,就调用该方法
    //如果实在Activity中使用,传入Activity;如果在BaseActivity或Application中,传入ApplicationContext
    public synchronized static SPUtils newIntance(Context context) {
        // Synchronized so two threads calling at once cannot both construct; a second call with a
        // different context leaves the first one in place.
        if (instance == null) {
            instance = new SPUtils(context);
        }
        return instance;
    }

    /**
     * 文件名
     */
    private static final String SP_FILE_NAME = "config";
    /**
     * 用户登录的用户名
     */
    private static final String USER_NAME = "username";
    /**
     * 用户登录token
     */
    private static final String TOKEN = "token";
    /**
     * 是否是第一次进入应用
     */
    private static String IS_FIRST = "is_first";
    /**
     * 设备标识
     */
    private static String DEV_IDENTITY = "dev_identity";

    /**
     * 纬度
     */
    private static final String LAT = "lat";

    /**
     * 经度
     */
    private static final String LNG = "lng";

    /**
     * 头像地址
     */
    private static final String HEAD_ICON_PATH = "head_icon_path";

    /**
     * 联系电话
     */
    private static final String USER_PHONE = "user_phone";

    /**
     * 装箱点
     */
    private static final String USER_BOXING_SITE_ID = "boxing_site_id";


    /**
     * 获取用户名
     */
    public static String getUserName() {
        // Looked up again on every call rather than kept in a field; the name config and private
        // mode are the same in each accessor, so all of them share one key set.
        SharedPreferences mySharedPreferences = mContext.getSharedPreferences(SP_FILE_NAME, Activity.MODE_PRIVATE);
        // Null when no user name has been saved.
        return mySharedPreferences.getString(USER_NAME, null);
    }

    /**
     * 保存用户名
     */
    public static void saveUserName(String userName) {
        SharedPreferences mySharedPreferences = mContext.getSharedPreferences(SP_FILE_NAME, Activity.MODE_PRIVATE);
        // commit writes to disk before returning, so a get right after sees the new value.
        mySharedPreferences.edit().putString(USER_NAME, userName).commit();
    }

    /**
     * 获取token
     */
    public static String getToken() {
        SharedPreferences mySharedPreferences = mContext.getSharedPreferences(SP_FILE_NAME, Activity.MODE_PRIVATE);
        // Null when no token was saved or after clearToken removed it.
        return mySharedPreferences.getString(TOKEN, null);
    }

    /**
     * 保存token
     */
    public static void saveToken(String TOKEN_VALUE) {
        SharedPreferences mySharedPreferences = mContext.getSharedPreferences(SP_FILE_NAME, Activity.MODE_PRIVATE);
        mySharedPreferences.edit().putString(TOKEN, TOKEN_VALUE).commit();
    }

    /**
     * 删除token
     */
    public static void clearToken() {
        SharedPreferences mySharedPreferences = mContext.getSharedPreferences(SP_FILE_NAME, Activity.MODE_PRIVATE);
        // Removes the key, so getToken goes back to returning null rather than an empty string.
        mySharedPreferences.edit().remove(TOKEN).commit();
    }

    /**
     * 保存是否是第一次进入应用
     */
    public static void saveIsFirst(boolean isFirst) {
        SharedPreferences mySharedPreferences = mContext.getSharedPreferences(SP_FILE_NAME, Activity.MODE_PRIVATE);
        mySharedPreferences.edit().putBoolean(IS_FIRST, isFirst).commit();
    }

    /**
     * 获取是否是第一次进入应用
     */
    public static boolean getIsFirst() {
        SharedPreferences mySharedPreferences = mContext.getSharedPreferences(SP_FILE_NAME, Activity.MODE_PRIVATE);
        // Defaults to true, so a fresh install counts as a first entry until saveIsFirst(false) is
        // called.
        return mySharedPreferences.getBoolean(IS_FIRST, true);
    }

    /**
     * 保存设备标识码
     */
    public static void saveDevIdentity(String devIdentity) {
        SharedPreferences mySharedPreferences = mContext.getSharedPreferences(SP_FILE_NAME, Activity.MODE_PRIVATE);
        // This value is what AppContext appends as DevIdentity in its parameter strings.
        mySharedPreferences.edit().putString(DEV_IDENTITY, devIdentity).commit();
    }

    /**
     * 获取设备标识码
     */
    public static String getDevIdentity() {
        SharedPreferences mySharedPreferences = mContext.getSharedPreferences(SP_FILE_NAME, Activity.MODE_PRIVATE);
        // Null until saved; AppContext's builders then append the text null.
        return mySharedPreferences.getString(DEV_IDENTITY, null);
    }

    /**
     * 清除设备标识码
     */
    public static void clearDevIdentiyt() {
        SharedPreferences mySharedPreferences = mContext.getSharedPreferences(SP_FILE_NAME, Activity.MODE_PRIVATE);
        // After removal getDevIdentity returns null again.
        mySharedPreferences.edit().remove(DEV_IDENTITY).commit();
    }


    /**
     * 获取纬度
     */
    public static double getLat() {
        SharedPreferences mySharedPreferences = mContext.getSharedPreferences(SP_FILE_NAME, Activity.MODE_PRIVATE);
        // Stored as a float and widened to double, so a saved 39.9042 comes back with float
        // rounding rather than exactly 39.9042; a missing key gives 0, which looks the same as a
        // saved 0.
        return mySharedPreferences.getFloat(LAT, 0);
    }

    /**
     * 保存纬度
     */
    public static void saveLat(float value) {
        SharedPreferences mySharedPreferences = mContext.getSharedPreferences(SP_FILE_NAME, Activity.MODE_PRIVATE);
        // Takes a float, so callers holding a double must narrow it first and lose precision
        // beyond about seven significant digits.
        mySharedPreferences.edit().putFloat(LAT, value).commit();
    }

    /**
     * 获取经度
     */
    public static double getLng() {
        SharedPreferences mySharedPreferences = mContext.getSharedPreferences(SP_FILE_NAME, Activity.MODE_PRIVATE);
        // Same float storage and 0 default as getLat.
        return mySharedPreferences.getFloat(LNG, 0);
    }

    /**
     * 保存经度
     */
    public static void saveLng(float value) {
        SharedPreferences mySharedPreferences = mContext.getSharedPreferences(SP_FILE_NAME, Activity.MODE_PRIVATE);
        // Kept under its own key, so latitude and longitude are saved independently and one may be
        // set while the other still reads 0.
        mySharedPreferences.edit().putFloat(LNG, value).commit();
    }

    /**
     * 获取头像地址
     */
    public static String getHeadIconPath(){
        SharedPreferences mySharedPreferences = mContext.getSharedPreferences(SP_FILE_NAME, Activity.MODE_PRIVATE);
        // Null when no path has been saved.
        return mySharedPreferences.getString(HEAD_ICON_PATH, null);
    }
    /**
     * 保存头像地址
     */
    public static void saveHeadIconPath(String path){
        SharedPreferences mySharedPreferences = mContext.getSharedPreferences(SP_FILE_NAME, Activity.MODE_PRIVATE);
        // Saving null removes the key, since SharedPreferences treats a null string as a removal.
        mySharedPreferences.edit().putString(HEAD_ICON_PATH, path).commit();
    }
    /**
     * 获取联系电话
     */
    public static String getPhone(){
        SharedPreferences mySharedPreferences = mContext.getSharedPreferences(SP_FILE_NAME, Activity.MODE_PRIVATE);
        // Null when no phone has been saved.
        return mySharedPreferences.getString(USER_PHONE, null);
    }
    /**
     * 保存联系电话
     */
    public static void savePhone(String userPhone){
        SharedPreferences mySharedPreferences = mContext.getSharedPreferences(SP_FILE_NAME, Activity.MODE_PRIVATE);
        mySharedPreferences.edit().putString(USER_PHONE, userPhone).commit();
    }

    /**
     * 获取装箱点
     */
    public static String getBoxingSiteId(){
        SharedPreferences mySharedPreferences = mContext.getSharedPreferences(SP_FILE_NAME, Activity.MODE_PRIVATE);
        // Null by default, like the other early string keys.
        return mySharedPreferences.getString(USER_BOXING_SITE_ID, null);
    }
    /**
     * 保存装箱点
     */
    public static void saveBoxingSiteId(String siteId){
        SharedPreferences mySharedPreferences = mContext.getSharedPreferences(SP_FILE_NAME, Activity.MODE_PRIVATE);
        // Stored as a string, so any id format is kept as given.
        mySharedPreferences.edit().putString(USER_BOXING_SITE_ID, siteId).commit();
    }

    /**
     * Keys whose getters default to an empty string instead of null, so callers can append the
     * result without a null check.
     */
    private static final String CITY = "city";
    private static final String PROVINCE = "province";
    private static final String CUSTOMER_ID = "customer_id";
    private static final String HX_ID = "hx_id";

    public static void saveCity(String city){
        SharedPreferences mySharedPreferences = mContext.getSharedPreferences(SP_FILE_NAME, Activity.MODE_PRIVATE);
        mySharedPreferences.edit().putString(CITY, city).commit();
    }
    public static String getCity(){
        SharedPreferences mySharedPreferences = mContext.getSharedPreferences(SP_FILE_NAME, Activity.MODE_PRIVATE);
        // Returns an empty string when no city was saved.
        return mySharedPreferences.getString(CITY, "");
    }

    public static void saveProvince(String province){
        SharedPreferences mySharedPreferences = mContext.getSharedPreferences(SP_FILE_NAME, Activity.MODE_PRIVATE);
        // Province is kept apart from city; saving one does not clear the other.
        mySharedPreferences.edit().putString(PROVINCE, province).commit();
    }
    public static String getProvince(){
        SharedPreferences mySharedPreferences = mContext.getSharedPreferences(SP_FILE_NAME, Activity.MODE_PRIVATE);
        return mySharedPreferences.getString(PROVINCE, "");
    }

    public static void saveCustomerId(String customer_id){
        SharedPreferences mySharedPreferences = mContext.getSharedPreferences(SP_FILE_NAME, Activity.MODE_PRIVATE);
        mySharedPreferences.edit().putString(CUSTOMER_ID, customer_id).commit();
    }
    public static String getCustomerId(){
        SharedPreferences mySharedPreferences = mContext.getSharedPreferences(SP_FILE_NAME, Activity.MODE_PRIVATE);
        // Returns an empty string when no customer id was saved.
        return mySharedPreferences.getString(CUSTOMER_ID, "");
    }

    public static void saveHXId(String hx_id){
        SharedPreferences mySharedPreferences = mContext.getSharedPreferences(SP_FILE_NAME, Activity.MODE_PRIVATE);
        // Same string storage as the customer id, under its own key.
        mySharedPreferences.edit().putString(HX_ID, hx_id).commit();
    }
    public static String getHXId(){
        SharedPreferences mySharedPreferences = mContext.getSharedPreferences(SP_FILE_NAME, Activity.MODE_PRIVATE);
        return mySharedPreferences.getString(HX_ID, "");
    }


    /***
     * 是否显示继承申请
     */
    private static final String IS_SHOW_INHERIT_APPLY = "is_show_inherit_apply";
    public static void saveIsShowInheritApply(boolean isShow){
        SharedPreferences mySharedPreferences = mContext.getSharedPreferences(SP_FILE_NAME, Activity.MODE_PRIVATE);
        mySharedPreferences.edit().putBoolean(IS_SHOW_INHERIT_APPLY, isShow).commit();
    }

    public static boolean getIsShowInheritApply(){
        SharedPreferences mySharedPreferences = mContext.getSharedPreferences(SP_FILE_NAME, Activity.MODE_PRIVATE);
        // Defaults to true, so the item shows until false is saved.
        return mySharedPreferences.getBoolean(IS_SHOW_INHERIT_APPLY, true);
    }

    /**
     * 新消息声音提醒
     */
    private static final String MSG_VOICE = "msg_voice";

    /**
     * 新消息振动提醒
     */
    private static final String MSG_VIBRATE = "msg_vibrate";

    /**
     * 获取新消息是否声音提醒
     */
    public static boolean getMsgVoice() {
        SharedPreferences mySharedPreferences = mContext.getSharedPreferences(SP_FILE_NAME, Activity.MODE_PRIVATE);
        // Sound alerts default to on until saveMsgVoice(false) is stored.
        return mySharedPreferences.getBoolean(MSG_VOICE, true);
    }

    /**
     * 保存新消息是否声音提醒
     */
    public static void saveMsgVoice(boolean isOn) {
        SharedPreferences mySharedPreferences = mContext.getSharedPreferences(SP_FILE_NAME, Activity.MODE_PRIVATE);
        mySharedPreferences.edit().putBoolean(MSG_VOICE, isOn).commit();
    }

    /**
     * 获取新消息是否振动提醒
     */
    public static boolean getMsgVibrate() {
        SharedPreferences mySharedPreferences = mContext.getSharedPreferences(SP_FILE_NAME, Activity.MODE_PRIVATE);
        // Vibration has its own key and also defaults to on, so sound and vibration can be toggled
        // separately.
        return mySharedPreferences.getBoolean(MSG_VIBRATE, true);
    }

    /**
     * 保存新消息是否振动提醒
     */
    public static void saveMsgVibrate(boolean isOn) {
        SharedPreferences mySharedPreferences = mContext.getSharedPreferences(SP_FILE_NAME, Activity.MODE_PRIVATE);
        // Synchronous commit like every other saver here; it blocks the calling thread until the
        // file is written.
        mySharedPreferences.edit().putBoolean(MSG_VIBRATE, isOn).commit();
    }
}
