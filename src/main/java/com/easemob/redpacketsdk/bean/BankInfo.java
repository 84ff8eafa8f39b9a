/*
 * Carries a bank card's identity, bank, branch and limits together with the inputs of card
 * binding: holder name, ID number, card number, phone, bill reference, SMS code and pay password.
 * It is parcelled field by field through RPBean's reflective CREATOR.
 */
package com.easemob.redpacketsdk.bean;

public class BankInfo extends RPBean {
    public static final Creator<BankInfo> CREATOR = creator(BankInfo.class);

    public String bankCardId;
    public String cardSuffix;
    public String bankName;
    public String quotaSingleDay;
    public String quotaSingleItem;
    public String color;
    public String province;
    public String provinceNo;
    public String city;
    public String cityNo;
    public String branchName;
    public String branchCode;
    public int cardNoLength;
    public String realName;
    public String IDNo;
    public String cardNo;
    public String phoneNo;
    public String billRef;
    public String smsCode;
    public String payPassword;
}
