package dranora.cn.taiji.bean;

import java.io.Serializable;

public class BoxingTeacherDetail implements Serializable {

    /**
     * ID : 77530535-d595-4912-10ec-3a3b65d94e44
     * Pic : 2f0238d1-eabd-4eef-9a46-7e4a5e1b0ec7.jpg
     * Sex : 1
     * CustomerMemo : 5
     * Generation : 16
     * MartialClubID : 00000000-0000-0000-0000-000000000000
     * MartialClubName :
     * PlaceOrigin : 陈家沟
     * MastersText : 张三丰
     * TeachArea : 武汉
     * ManifestoFileName : c99db2f5-7c16-4d04-bc27-995df71545d0.jpg
     * CustomerMartialArtID : 2f77dcfd-5a8b-4d84-af53-8b6e8c85877b
     * MartialArtName : 太极拳
     * AmbrotypeTypeID : 7291da9b-e19e-4e41-ac8f-47c34a66e3c5
     * AmbrotypeTypeName : 拳馆
     * Province : -1,
     * City : -1,
     */
    public int isSuccessor;
    public int isBoxer;
    public String subName;
    public String shareCUri;
    public String shareSUri;
    public double accountPrice;
    public String htmlUri;
    //1自己。0他人
    public int isFollow;
    public String mastersText;
    public String martialArtName;
    public int inheritCount;
    //1已逝  0 尚存
    public int isDie;
    //纪念馆  0 不纪念  1 纪念
    public int isMemorial;
    public String pic;
    public String phone;
    public String nickName;
    public String customerName;
    public int sex;
    public String customerMemo;

    public int generation;
    public String martialClubID;
    public String martialClubName;
    public String id;
    public String placeOrigin;

    public String teachArea;
    public String manifesto;

    public String province;
    public String city;
    public String uri;



}
