/*
 * Holds one memorial photo with its owner id, picture uri and link.
 */
package dranora.cn.taiji.bean;

public class MemoryHallPhotoBean {
    public String customerID;
    public String picUri;
    public String url;
}
