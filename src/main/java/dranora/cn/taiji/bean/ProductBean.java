/*
 * Holds one product line of an order. It implements Serializable so it can travel inside a
 * serialized OrderBean. RealPrice is a boxed Double that stays null until set, while Quantity is
 * an int that defaults to 0.
 */
package dranora.cn.taiji.bean;

import java.io.Serializable;

public class ProductBean implements Serializable{
    /**
     * SpecText : 规格： 尺码:S X        颜色:白色
     * Quantity : 1
     * RealPrice : 1.0
     * ProductTitle : 1111
     * ImgUrl : 2524a82e-3e6a-4c11-adcb-ff3ff2d15f74.jpg
     */
    public String ImgUrl;
    public Double RealPrice;
    public String ProductTitle;
    public int Quantity;
    public String SpecText;

    /**
     * Prints all five fields. OrderBean's toString calls this for each product in its list.
     */
    @Override
    public String toString() {
        return "ProductBean{" +
                "ImgUrl='" + ImgUrl + '\'' +
                ", RealPrice=" + RealPrice +
                ", ProductTitle='" + ProductTitle + '\'' +
                ", Quantity=" + Quantity +
                ", SpecText='" + SpecText + '\'' +
                '}';
    }
}
