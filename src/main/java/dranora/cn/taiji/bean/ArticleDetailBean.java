/*
 * Holds a single article's detail: four picture fields, a url, an author, like and reply counts
 * and an isLikes int flag.
 */
package dranora.cn.taiji.bean;

public class ArticleDetailBean {
    public String content;
    public String pic2;
    public String url;
    public String customerName;
    public String title;
    public String createTime;
    public int isLikes;
    public String pic3;
    public String pic1;
    public String pic;
    public int replyCount;
    public int id;
    public int likesCount;
}
