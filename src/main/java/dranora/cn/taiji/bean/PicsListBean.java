package dranora.cn.taiji.bean;

public class PicsListBean {

    /**
     * CustomerPicsId : 3306
     * CustomerID : 25240f6c-4a48-453f-b02f-fcbf10346c1a
     * PicUri : /Modules/Resource/20180920155434635220.jpg
     * URL : /TJImages/GetPicInfo/3306
     * PicTitle : 暗恋桃花源是不是这样
     */

    public int customerPicsId;
    public String customerID;
    public String picUri;
    public String url;
    public String picTitle;
}
