/*
 * Holds one job posting with a title, address, city, content and an hrCount int.
 */
package dranora.cn.taiji.bean;

public class RecruitBean {
    public String jobTitle;
    public String address;
    public String memo;
    public String cityName;
    public String content;
    public int id;
    public int hrCount;
}
