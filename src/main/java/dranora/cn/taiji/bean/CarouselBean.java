package dranora.cn.taiji.bean;

import java.io.Serializable;

/**
 * Holds one carousel slide. It implements Serializable, so a slide can go through Java
 * serialization, for example as an Intent extra.
 */
public class CarouselBean implements Serializable {


    /**
     * CustomerPicsId : 2
     * Title : 陈式太极拳一对一私教班
     */
    public String bid;
    public int customerPicsId;
    public String imageUrl;
    public String title;
    public String htmlUrl;



    /**
     * Prints only imageUrl and title, leaving out bid, customerPicsId and htmlUrl.
     */
    @Override
    public String toString() {
        return "CarouselBean{" +
                "imageUrl='" + imageUrl + '\'' +
                ", title='" + title + '\'' +
                '}';
    }
}
