/*
 * Holds one message in a conversation. isMySelf is a boolean, while isBoxer and isSuccessor are
 * int flags.
 */
package dranora.cn.taiji.bean;

public class MsgDetailBean {
    public String toCustomerName;
    public String myPic;
    public String fromCustomerID;
    public String pic;
    public String fromCustomerName;
    public String content;
    public String sendTime;
    public int isBoxer;
    public int isSuccessor;
    public boolean isMySelf;
}
