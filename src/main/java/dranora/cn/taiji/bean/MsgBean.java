/*
 * Holds one conversation summary: sender, group id, latest content, send time and a count.
 */
package dranora.cn.taiji.bean;

public class MsgBean {
    public String fromCustomerID;
    public String pic;
    public String groupID;
    public String content;
    public String fromCustomerName;
    public String sendTime;
    public int count;
}
