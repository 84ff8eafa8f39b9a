/*
 * Holds one person in a lineage list, keyed by the customerID string. generation is a plain int
 * that holds whatever the server sends; in the sample above that value is 16552659.
 */
package dranora.cn.taiji.bean;

public class InheritPersonBean {

    /**
     * CustomerID : 871d0d9c-7dc5-4c90-3f52-3a3b65d94e44
     * Generation : 16552659
     * IsSuccessor : 1
     * Pic : 4af4c1b3-6b11-461d-a8d4-e74428846cac.png
     */

    public String customerID;
    public String customerName;
    public int generation;
    public int isSuccessor;
    public String pic;

    /**
     * Prints every field, including customerName, which the sample above does not show.
     */
    @Override
    public String toString() {
        return "InheritPersonBean{" +
                "customerID='" + customerID + '\'' +
                ", customerName='" + customerName + '\'' +
                ", generation=" + generation +
                ", isSuccessor=" + isSuccessor +
                ", pic='" + pic + '\'' +
                '}';
    }
}
