/*
 * Holds one news or event item. The date appears both as strings and as month and day ints.
 */
package dranora.cn.taiji.bean;

public class NewsBean {
    public String address;
    public String pic;
    public String newsTitle;
    public String newsType;
    public String cityName;
    public int id;
    public String exactDay;
    public String hostUnit;
    public int month;
    public int day;
    public String publishDate;
}
