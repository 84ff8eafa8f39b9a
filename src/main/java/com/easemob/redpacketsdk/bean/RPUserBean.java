/*
 * A group member's user ID and nickname, as returned to RPGroupMemberListener callbacks and
 * parcelled by RPBean.
 */
package com.easemob.redpacketsdk.bean;

public class RPUserBean extends RPBean {
    public static final Creator<RPUserBean> CREATOR = creator(RPUserBean.class);

    public String userId;
    public String userNickname;
}
