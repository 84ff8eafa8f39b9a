package dranora.cn.taiji.bean;

public class WeiChatPayBean {

    /**
     * Tradeno : GG20180903181059346846
     * AppID : YOUR_WECHAT_APP_ID
     * PartnerID : YOUR_PARTNER_ID
     * PrePayID : YOUR_PREPAY_ID
     * NonceStr : 1d167d001b224bbfa8e0adc6817745c4
     * Timestamp : 1536055859
     * PackageString : Sign=WXPay
     * Sign : YOUR_SIGN
     */

    public String tradeno;
    public String appId;
    public String partnerId;
    public String prePayId;
    public String nonceStr;
    public String timeStamp;
    public String packages;
    public String sign;
}
