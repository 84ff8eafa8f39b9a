/*
 * A plain holder for one error log entry; unlike the beans that extend RPBean, it is not
 * Parcelable.
 */
package com.easemob.redpacketsdk.bean;

public class ErrorLogBean {
    public String name;
    public String url;
    public String time;
    public String message;
    public String requestId;
}
