package dranora.cn.taiji.bean;

public class InheritDetailBean  {

    /**
     * ContentMemo : 杨式太极拳享誉海内外，传播范围最广，根基是杨露禅的儿子杨班侯
     * Pic : 0b7af8f4-d3c7-4bc9-124b-3a3b65d94e44.png
     * URL : /TJVideo/GetInheritDetail/11
     * ID : 11
     * MartialArtName : 杨式太极拳
     */

    public String contentMemo;
    public String pic;
    public String url;
    public int id;
    public String martialArtName;
    public String shareUri;
    public String htmlUri;

}
