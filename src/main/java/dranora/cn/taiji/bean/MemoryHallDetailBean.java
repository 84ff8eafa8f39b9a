/*
 * Holds one memorial's detail: generation, lineage text, a share uri and sex stored as an int.
 */
package dranora.cn.taiji.bean;

/**
 * 纪念详情
 */


public class MemoryHallDetailBean {
    public String memo;
    public String pic;
    public String url;
    public String customerName;
    public String subName;
    public int generation;
    public String martialArtName;
    public String mastersText;
    public String shareUri;
    public int sex;

}
