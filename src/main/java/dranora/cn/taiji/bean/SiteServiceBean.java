/*
 * One selectable service entry with a name, memo, id and image. isSelect starts false.
 */
package dranora.cn.taiji.bean;

public class SiteServiceBean {
    public String name;
    public String memo;
    public int id;
    public String imgUrl;
    public boolean isSelect=false;
}
