/*
 * Holds one news item's detail. commentCount is kept as a String rather than a number.
 */
package dranora.cn.taiji.bean;

public class NewsDetailBean {

    public String commentCount;
    public String address;
    public String memo;
    public String hostUnit;
    public int id;
    public String newsTitle;
    public String content;
    public String exactDate;
    public String author;
    public String shareUri;
}
