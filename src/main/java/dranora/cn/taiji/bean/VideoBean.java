/*
 * Holds one video in a list, with playTime kept as a String and a parentID int.
 */
package dranora.cn.taiji.bean;

public class VideoBean {
    public String videoTitle;
    public int id;
    public String videoUrl;
    public String imgUrl;
    public String playTime;
    public int parentID;

    /**
     * Prints every field except parentID.
     */
    @Override
    public String toString() {
        return "VideoBean{" +
                "id=" + id +
                ", imgUrl='" + imgUrl + '\'' +
                ", playTime='" + playTime + '\'' +
                ", videoTitle='" + videoTitle + '\'' +
                ", videoUrl='" + videoUrl + '\'' +
                '}';
    }
}
