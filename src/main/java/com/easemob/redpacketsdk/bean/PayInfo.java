/*
 * Extends BankInfo with the balance, quotas, messages and method flags used to choose how to pay.
 * When parcelled, RPBean writes and reads all of BankInfo's fields first and then these, in
 * declaration order.
 */
package com.easemob.redpacketsdk.bean;

import java.util.ArrayList;

public class PayInfo extends BankInfo {
    public static final Creator<PayInfo> CREATOR = creator(PayInfo.class);

    public double balance;
    public boolean hasPwd;
    /** no-password quota */
    public double total;
    public double remain;
    public String message;
    public double jdTotal;
    public double jdRemain;
    public String jdMessage;
    public double singleTotal;
    public double singleRemain;
    public String singleMessage;
    public double transferTotal;
    public double transferRemain;
    public String transferMessage;
    public double maxJdAvailable;
    public boolean isJdPaySupported;
    public boolean isAliPaySupported;
    public boolean isWxPaySupported;
    /**
     * This starts as true on a new PayInfo, but unparcelling replaces it with the value that was
     * written.
     */
    public boolean isChangeSupported = true;
    public boolean isAliPayAvailable;
    public boolean isWxPayAvailable;
    public boolean isChangeAvailable;
    public String aliPayTotal;
    public String aliPayRemain;
    public String aliPayMessage;
    public String wxPayTotal;
    public String wxPayRemain;
    public String wxPayMessage;
    public boolean isBindCard;
    public boolean isTransfer;
    public boolean isRecharge;
    public boolean isShowNoPwdPrompt;
    /** 0 change, 1 card, 2 add card, 3 Alipay, 4 WeChat */
    public int payType;
    public ArrayList<String> payModeList;
    /**
     * Despite its name, the list holds PayTypeInfo entries; Parcel.writeValue writes each one as a
     * Parcelable.
     */
    public ArrayList<PayTypeInfo> bankInfoList;
}
