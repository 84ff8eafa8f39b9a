/*
 * One selectable project entry with a name, image, String id and memo. isSelect starts false until
 * a caller marks the entry as chosen.
 */
package dranora.cn.taiji.bean;

public class BoxingSiteProjectBean {

    //[{"ID":1,"Name":"拳击技术班"},{"ID":2,"Name":"专业比赛班"},{"ID":3,"Name":"体能定制班"}]}

    public String Name;
    public String imgUrl;
    public String id;
    public String memo;

    public boolean isSelect = false;
}
