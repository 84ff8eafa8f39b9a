/*
 * One payment option, as listed in PayInfo.bankInfoList: its type, card identity, limits, change
 * balance and a flag for each payment channel, parcelled by RPBean.
 */
package com.easemob.redpacketsdk.bean;

public class PayTypeInfo extends RPBean {
    public static final Creator<PayTypeInfo> CREATOR = creator(PayTypeInfo.class);

    public int payType;
    public String bankName;
    public String cardSuffix;
    public String phoneNo;
    public String bankCardId;
    public String singleLimit;
    public String singleDayLimit;
    public boolean jdAvailable;
    public boolean changeAvailable;
    public String changeBalance;
    public boolean aliPayAvailable;
    public boolean wxPayAvailable;
}
