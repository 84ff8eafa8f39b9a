/*
 * Holds one article in a list, with like and reply counters, two picture fields and a distance
 * stored as a double.
 */
package dranora.cn.taiji.bean;

public class ArticleBean {
    public int postCategory;
    public String title;
    public int replyCount;
    public int likesCount;
    public String content;
    public String customerName;
    public String pic;
    public int isLikes;
    public int id;
    public String pic1;
    public String createTime;
    public double distance;

}
