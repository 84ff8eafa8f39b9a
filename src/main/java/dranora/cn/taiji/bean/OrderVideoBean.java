/*
 * Holds one video purchase order. ID is a long, TotalAmount is a boxed Double that stays null
 * until set, and Status is a String rather than an int.
 */
package dranora.cn.taiji.bean;

public class OrderVideoBean {
    public long ID;
    public String VideoID;
    public int parentID;
    public String OrderNO;
    public Double TotalAmount;
    public String VideoTitle;
    public String VideoImgUrl;
    public String Status;
    public String CreateTime;
    /**
     * Prints every field except parentID.
     */
    @Override
    public String toString() {
        return "OrderVideoBean{" +
                "ID=" + ID +
                ", VideoID='" + VideoID + '\'' +
                ", OrderNO='" + OrderNO + '\'' +
                ", TotalAmount=" + TotalAmount +
                ", VideoTitle='" + VideoTitle + '\'' +
                ", VideoImgUrl='" + VideoImgUrl + '\'' +
                ", Status='" + Status + '\'' +
                ", CreateTime='" + CreateTime + '\'' +
                '}';
    }
}
