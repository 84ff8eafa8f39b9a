package com.easemob.redpacketsdk.bean;

/** The host's identity, exchanged for the module's token. */
public class TokenData extends RPBean {
    public static final Creator<TokenData> CREATOR = creator(TokenData.class);

    public String timestamp;
    public String imToken;
    public String userName;
    public String appId;
    public String authMethod;
}
