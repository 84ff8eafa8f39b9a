package dranora.cn.taiji.utils;

import android.util.Log;

/***
 *
 * Log类封装
 */

public class LogUtils {

    public static final String TAG = "mrrlb";

    /**
     * 设置成true,则会显示运行时打印的信息
     */
    private static boolean isDeBug = true;


    /**
     * @param TAG log 标识
     * @param msg log 的内容
     *            打印info级别的log
     */

    public static void showLog(String TAG, String msg) {
        if (isDeBug)
            Log.i(TAG, msg);

    }

}
