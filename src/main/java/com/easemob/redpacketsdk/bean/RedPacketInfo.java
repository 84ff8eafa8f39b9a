/*
 * Carries one red packet across send, receive, detail, record and ad screens: sender and
 * recipient, amount and greeting, group split type, status and counts, ad banners, share data and
 * transfer fields. It is parcelled field by field by RPBean. Amounts and money totals are kept as
 * strings, so this bean does no numeric parsing.
 */
package com.easemob.redpacketsdk.bean;

public class RedPacketInfo extends RPBean {
    public static final Creator<RedPacketInfo> CREATOR = creator(RedPacketInfo.class);

    public String redPacketId;
    public String redPacketAmount;
    public String redPacketGreeting;
    /** rand, avg, member, const, randpri */
    public String groupMoneyType;
    public String toUserId;
    public String toNickName;
    /**
     * When ADPacketModel receives a packet, an empty or null toAvatarUrl is sent as "none".
     */
    public String toAvatarUrl;
    public String fromUserId;
    public String fromNickName;
    public String fromAvatarUrl;
    public String toGroupId;
    /** 1 single chat, 2 group */
    public int chatType;
    /** SEND or RECEIVE */
    public String moneyMsgDirect;
    public String specialAvatarUrl;
    public String specialNickname;
    public int groupMemberCount;
    /** 0 open, 1 taken/out, -1 expired */
    public int status;
    /** 0 head, 1 row, 2 loading, 3 rank */
    public int itemType;
    public String totalMoney;
    public int totalCount;
    public int takenCount;
    public int bestCount;
    public String takenMoney;
    public String myAmount;
    public String date;
    public String moneyMessage;
    public String timeLength;
    public boolean isBest;
    public String bannerURL1st;
    public String bannerURL2nd;
    public String bannerURL3rd;
    public String landingPage;
    public String logoURL;
    public String ownerName;
    public String adBgColor;
    public String shareMsg;
    public String shareUrl;
    public String campaignCode;
    public String payPwd;
    public String tradeNo;
    public String transferTime;
}
