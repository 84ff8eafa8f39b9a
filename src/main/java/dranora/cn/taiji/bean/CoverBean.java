/*
 * Holds a cover picture with its owner id, picture uri, title and link.
 */
package dranora.cn.taiji.bean;

public class CoverBean {
    public String customerID;
    public String picUri;
    public String picTitle;
    public int customerPicsId;
    public String url;
}
