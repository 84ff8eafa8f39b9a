package dranora.cn.taiji.bean;

/**
 * 传授页面传授人证书
 */

public class InheritDiploma {

    /**
     * JsonData : {"ApplyID":5,
     * "Pic":"/Modules/Resource/ea040a4d-d700-432d-b9a7-e97845c8cb6e.jpg",
     * "MartialArtName":"太极拳",
     * "Remark":"我是一个中国人","Generation":5,
     * "PlaceOrigin":"洛阳","StudyProject":"个人。集体","StudyTime":"2018-06-12 00:00:00",
     * "MasterName":"李小龙","BoxingPic1":"/Modules/Resource/ea040a4d-d700-432d-b9a7-e97845c8cb6e.jpg",
     * "BoxingPic2":"/Modules/Resource/ea040a4d-d700-432d-b9a7-e97845c8cb6e.jpg",
     * "BoxingPic3":"","IsApply":1}
     * Msg : 查询成功！
     * Code : 200
     */

    public JsonDataBean JsonData;
    public String Msg;
    public int Code;
    /**
     * DevIdentity : null
     * Success : true
     */

    public Object DevIdentity;
    public boolean Success;

    public static class JsonDataBean {
        /**
         * ApplyID : 5
         * Pic : /Modules/Resource/ea040a4d-d700-432d-b9a7-e97845c8cb6e.jpg
         * MartialArtName : 太极拳
         * Remark : 我是一个中国人
         * Generation : 5
         * PlaceOrigin : 洛阳
         * StudyProject : 个人。集体
         * StudyTime : 2018-06-12 00:00:00
         * MasterName : 李小龙
         * BoxingPic1 : /Modules/Resource/ea040a4d-d700-432d-b9a7-e97845c8cb6e.jpg
         * BoxingPic2 : /Modules/Resource/ea040a4d-d700-432d-b9a7-e97845c8cb6e.jpg
         * BoxingPic3 :
         * IsApply : 1
         */

        public int ApplyID;
        public String UserName;
        public String CardID;
        public String Pic;
        public String MartialArtName;
        public String Remark;
        public String Phone;
        public int Generation;
        public String PlaceOrigin;
        public String StudyProject;
        public String StudyTime;
        public String MasterName;
        public String BoxingPic1;
        public String BoxingPic2;
        public String BoxingPic3;

        public int Sex;
        public String Email;
        public String BirthdayTime;
        public String MailingAddress;
        public String StateRemark;
        public int MartialArtID;
        //0未审核
        //1待打款
        //2先须知
        public int IsApply;
    }
}
