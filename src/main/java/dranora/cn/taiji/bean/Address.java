/*
 * A plain selectable list item holding a name, an int id and an isSelect flag.
 */
package dranora.cn.taiji.bean;

public class Address {
    public String name;
    public int id;
    public boolean isSelect;
}
