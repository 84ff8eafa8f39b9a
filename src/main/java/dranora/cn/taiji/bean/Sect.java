package dranora.cn.taiji.bean;

import java.util.List;

/**
 * Models the whole response for a list of sects, with Code, Msg and Success wrapping the JsonData
 * list. Field names keep the JSON keys' capitalized spelling, as in the sample above, unlike the
 * camelCase beans.
 */
public class Sect {

    /**
     * JsonData : [{"ID":11,"MartialArtName":"杨式太极拳","ContentMemo":"杨式太极拳享誉海内外，传播范围最广，根基是杨露禅的儿子杨班侯",
     * "FounderImgUrl":"/Modules/Resource/0b7af8f4-d3c7-4bc9-124b-3a3b65d94e44.png"},
     * {"ID":12,"MartialArtName":"吴式太极拳","ContentMemo":"吴式太极拳由嘉庆年间旗人全佑开创，由其侄子吴鉴光大",
     * "FounderImgUrl":"/Modules/Resource/0b7af8f4-d3c7-4bc9-124b-3a3b65d94e44.png"},
     * {"ID":13,"MartialArtName":"孙式太极拳","ContentMemo":"孙式太极拳是由郝为明会同孙禄堂先生创编的，改编整个拳术，112拳练法",
     * "FounderImgUrl":"0b7af8f4-d3c7-4bc9-124b-3a3b65d94e44.png"},
     * {"ID":14,"MartialArtName":"武当太极拳","ContentMemo":"武当见江西龙虎关的张三丰，拿众人与张三丰比武，一个人都不是张三丰的对手","FounderImgUrl":"0b7af8f4-d3c7-4bc9-124b-3a3b65d94e44.png"}]
     * Msg : 获取成功
     * Code : 200
     */



    public int Code;
    public String Msg;
    public boolean Success;


    /**
     * Not initialized, so it stays null when the response carries no JsonData.
     */
    public List<JsonDataBean> JsonData;

    /**
     * ID : 11
     * MartialArtName : 杨式太极拳
     * ContentMemo : 杨式太极拳享誉海内外，传播范围最广，根基是杨露禅的儿子杨班侯
     * FounderImgUrl : /Modules/Resource/0b7af8f4-d3c7-4bc9-124b-3a3b65d94e44.png
     */


    public static class JsonDataBean {
        public int ID;
        public String MartialArtName;
        public String ContentMemo;
        public String FounderImgUrl;
    }
}
