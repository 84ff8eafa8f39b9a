// Stand-in for the Baidu map SDK's BaiduMapNavigation: there is no map app to hand over to, so it opens nothing.
package com.baidu.mapapi.navi;

import android.content.Context;

public class BaiduMapNavigation {
    public static boolean openBaiduMapNavi(NaviParaOption para, Context context) {
        return false;
    }
}
