/*
 * Withdrawal screen state: card binding and pay-password flags, the bound card and its branch, the
 * balance, and the identity check status, all parcelled by RPBean.
 */
package com.easemob.redpacketsdk.bean;

public class WithdrawInfo extends RPBean {
    public static final Creator<WithdrawInfo> CREATOR = creator(WithdrawInfo.class);

    /**
     * Here isBindCard is an int, whereas PayInfo has a boolean with the same name.
     */
    public int isBindCard;
    public boolean isPayPwd;
    public boolean isCompleteCard;
    public String bankCardId;
    public String cardNo;
    public String bankNo;
    public String bankName;
    public String province;
    public String city;
    public String branchName;
    public String branchCode;
    public String balance;
    /** 0 none, 1 verified, 2 failed, 3 pending */
    public int certificationStatus;
    public String CertificationMessage;
    public String withdraw;
}
