/*
 * Holds request-building strings: two fixed constants and a relative user-info path. The two base
 * addresses are not final, so any code can reassign them at runtime.
 */
package com.hyphenate.easeui.utils;

public  class NetUtils {


    public static final String JIAMI="ZICBDYC";
    public static final String JIAMI_KEY="DES_KEY_PLACEHOLDER";
    public static String BASE_URL ="http://203.0.113.10:8015";
    public static String BASE_MODIFY_INFO_URL="http://taiji.example";

    public static String GET_USER_INFO="/api/IM/GetCustomerInfoByID";//获取用户信息



}
