/*
 * Holds one memorial entry with the person's id, name, picture and memo.
 */
package dranora.cn.taiji.bean;

public class MemoryHallBean {
    public String customerID;
    public int id;
    public String pic;
    public String customerName;
    public String memo;
}
