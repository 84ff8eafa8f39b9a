/*
 * Holds one teacher in a list: generation, place of origin, image, a description and int flags.
 * distance is a double; the sample above shows a value such as 451857.21.
 */
package dranora.cn.taiji.bean;

public class BoxingTeacher {
    public String subName;
    public int isTJ;
    public int isBoxer;
    public int isSuccessor;
    /**
     * ID : 77530535-d595-4912-10ec-3a3b65d94e44
     * Pic : 2f0238d1-eabd-4eef-9a46-7e4a5e1b0ec7.jpg
     * MartialArtName : 太极拳
     * PlaceOrigin : 陈家沟
     * Generation : 16
     * Distance : 451857.2116797257
     */

    public String imageUrl;
    public String name;
    public String desc;
    public int generation;
    public double distance;
    public String id;
    public String placeOrigin;

    /**
     * Prints the image, name, description, generation, distance, id and origin. It leaves out
     * subName and the isTJ, isBoxer and isSuccessor flags, so log output never shows them.
     */
    @Override
    public String toString() {
        return "BoxingTeacher{" +
                "imageUrl='" + imageUrl + '\'' +
                ", name='" + name + '\'' +
                ", desc='" + desc + '\'' +
                ", generation=" + generation +
                ", distance=" + distance +
                ", id='" + id + '\'' +
                ", placeOrigin='" + placeOrigin + '\'' +
                '}';
    }
}
