/*
 * Holds one donor of a memorial, with the memorial id and an isOriginator int flag.
 */
package dranora.cn.taiji.bean;

public class DonatePersonBean {
    public String pic;
    public String customerName;
    public String customerID;
    public int memorialMuseumID;
    public int isOriginator;
}
