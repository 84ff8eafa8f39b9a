/*
 * Holds one recommended teacher with a String id, a name and an image url. toString prints all
 * three.
 */
package dranora.cn.taiji.bean;

public class RecommendBoxingTeacher {
    public String name;
    public String imageUrl;
    public String id;

    @Override
    public String toString() {
        return "RecommendBoxingTeacher{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                '}';
    }
}
