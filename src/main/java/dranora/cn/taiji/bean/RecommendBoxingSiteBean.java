/*
 * Holds one recommended site in a list, with a grade, a customer count, a distance stored as a
 * double and an isTJ int flag.
 */
package dranora.cn.taiji.bean;

public class RecommendBoxingSiteBean {

    public String imageUrl;
    public String title;
    public String characteristic;
    public int grade;
    public int id;
    public double distance;
    public int customerCount;
    public int isTJ;
    /**
     * Prints every field except isTJ.
     */
    @Override
    public String toString() {
        return "RecommendBoxingSiteBean{" +
                "imageUrl='" + imageUrl + '\'' +
                ", title='" + title + '\'' +
                ", characteristic='" + characteristic + '\'' +
                ", grade=" + grade +
                ", customerCount=" + customerCount +
                ", distance=" + distance +
                ", id=" + id +
                '}';
    }
}
