/*
 * Holds one memorial article with its title, author, time string, id and link.
 */
package dranora.cn.taiji.bean;

/**
 * 纪念馆文章
 */

public class MemoryHallArticleBean {

    public String corpusTitle;
    public String customerName;
    public String cTime;
    public int id;
    public String url;
}
