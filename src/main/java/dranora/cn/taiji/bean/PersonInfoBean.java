/*
 * Holds one user's profile: city and province ids with names, height as an int, weight as a
 * double, contact fields, and isBindingQQ and isBindingWeiXin as int flags. accountPrice is kept
 * as a String.
 */
package dranora.cn.taiji.bean;

public class PersonInfoBean {

    public int cityId;
    public int provinceID;
    public String customerMemo;
    public String accountPrice;
    public String cityName;
    public String provinceName;
    public int height;
    public String mastersText;
    public String teachArea;
    public String id;
    public int generation;
    public String phone;
    public String customerName;
    public String qq;
    public String manifesto;
    public String nickName;
    public int sex;
    public String WeiXin;
    public double weight;
    public String pic;
    public String martialClubID;
    public int isBoxer;
    public String url;

    public int isBindingQQ;
    public int isBindingWeiXin;
}
