/*
 * Holds one comment or reply, as stored in BoxingCircleBean.replyList, with author, time, content
 * and numeric ids.
 */
package dranora.cn.taiji.bean;

public class CommentBean {
    public int isMy;
    public String customerID;
    public int replyId;
    public String content;
    public int id;
    public int total;
    public int num;
    public String createTime;
    public String customerName;
    public String pic;

    /**
     * Prints the content, time, author, id, pic and num. It leaves out isMy, customerID, replyId
     * and total.
     */
    @Override
    public String toString() {
        return "CommentBean{" +
                "content='" + content + '\'' +
                ", createTime='" + createTime + '\'' +
                ", customerName='" + customerName + '\'' +
                ", id=" + id +
                ", pic='" + pic + '\'' +
                ", num=" + num +
                '}';
    }
}
