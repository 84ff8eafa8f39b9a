package cn.dranora.myutils;

/**
 * 设备与版本信息，由 MyApplication 启动时写入，AppContext 拼接请求参数时读取
 */
public class User {
    public static String IMEI;
    public static String APKCODENAME;
    public static int APKCODE;
}
