/*
 * Holds one apprentice row with a customer id, a name, an isSuccessor int flag and a rowNumber.
 */
package dranora.cn.taiji.bean;

public class PrenticeBean {
    public String customerID;
    public int isSuccessor;
    public int id;
    public String customerName;
    public int rowNumber;
}
