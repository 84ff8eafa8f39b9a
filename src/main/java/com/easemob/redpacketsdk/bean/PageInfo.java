/*
 * Paging state for a list: the offset and length of a page, and the total count.
 */
package com.easemob.redpacketsdk.bean;

public class PageInfo extends RPBean {
    public static final Creator<PageInfo> CREATOR = creator(PageInfo.class);

    public int offset;
    public int length;
    public int total;
}
