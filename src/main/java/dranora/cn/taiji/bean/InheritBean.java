/*
 * Holds one lineage entry with its name, description text, image and numeric id. The sample above
 * carries both ID and Id keys with the same value, while the class keeps a single id field.
 */
package dranora.cn.taiji.bean;

public class InheritBean {
    public String contentMemo;
    /**
     * ContentMemo : 杨式太极拳享誉海内外，传播范围最广，根基是杨露禅的儿子杨班侯
     * ImgUrl : 0b7af8f4-d3c7-4bc9-124b-3a3b65d94e44.png
     * ID : 11
     * MartialArtName : 杨式太极拳
     * Id : 11
     */
    public String imgUrl;
    public int id;
    public String martialArtName;

    /**
     * Prints all four fields.
     */
    @Override
    public String toString() {
        return "InheritBean{" +
                "contentMemo='" + contentMemo + '\'' +
                ", imgUrl='" + imgUrl + '\'' +
                ", id=" + id +
                ", martialArtName='" + martialArtName + '\'' +
                '}';
    }
}
