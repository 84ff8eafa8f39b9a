/*
 * Holds one circle post's detail: four picture fields, a url, an author and like and reply counts.
 */
package dranora.cn.taiji.bean;

public class BoxingCircleDetailBean {
    public String title;
    public int replyCount;
    public String url;
    public String content;
    public String customerName;
    public String pic2;
    public int isLikes;
    public String pic3;
    public String pic1;
    public String pic;
    public int id;
    public String createTime;
    public int likesCount;
}
