/*
 * Holds a shop order, which lists its products as ProductBean entries. Both classes implement
 * Serializable, so a whole order can be serialized together with its products. TotalAmount and
 * PayAmount are boxed Doubles and stay null until set, unlike the primitive fields, which default
 * to 0. products is not initialized and stays null until assigned.
 */
package dranora.cn.taiji.bean;

import java.io.Serializable;
import java.util.List;

public class OrderBean implements Serializable{
    /**
     * ID : 825f2950-82f9-409d-861b-3a3b65d94e44
     * OrderNO : 2017112314514031
     * TotalAmount : 2.0
     * PayAmount : 1.0
     * Status : 0
     * products : [{"SpecText":"规格： 尺码:S X        颜色:白色","Quantity":1,
     * "RealPrice":1.0,"ProductTitle":"1111","ImgUrl":"2524a82e-3e6a-4c11-adcb-ff3ff2d15f74.jpg"}]}
     */
    public String OrderNO;
    public long ID;
    public Double TotalAmount;
    public Double PayAmount;
    public int Status;
    public List<ProductBean> products;
    public String ExpressName;
    public String ExpressNO;

    /**
     * Prints the products through each ProductBean's toString and leaves out ExpressName and
     * ExpressNO.
     */
    @Override
    public String toString() {
        return "OrderBean{" +
                "ID=" + ID +
                ", OrderNO='" + OrderNO + '\'' +
                ", TotalAmount=" + TotalAmount +
                ", PayAmount=" + PayAmount +
                ", Status=" + Status +
                ", products=" + products +
                '}';
    }
}
