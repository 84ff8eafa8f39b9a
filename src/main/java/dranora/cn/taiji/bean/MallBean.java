/*
 * Holds one shop product with market and sell prices as doubles and a long ID. SpecList and
 * SkuList are kept as raw strings.
 */
package dranora.cn.taiji.bean;

public class MallBean {

    /**
     * ImgUrl : 有表演服 唐衫，太极裤
     * Title : 长袖太极服
     * MarketPrice : 80.0
     * SellPrice : 60.0
     * ID : 15a0dde2-30eb-460b-24a2-3a3b65d94e44
     */

    public String ImgUrl;
    public String Title;
    public double MarketPrice;
    public double SellPrice;
    public String ProductContent;


    public long ID;
    public String shareUri;
    public String SpecList;
    public String SkuList;

    /**
     * Prints ImgUrl, Title, both prices and ID. It leaves out ProductContent, shareUri, SpecList
     * and SkuList.
     */
    @Override
    public String toString() {
        return "MallBean{" +
                ", characteristic='" + ImgUrl + '\'' +
                ", Title=" + Title +
                ", MarketPrice=" + MarketPrice +
                ", SellPrice=" + SellPrice +
                ", ID=" + ID +
                '}';
    }
}
