/*
 * Holds one site's detail: name, contact, address, coordinates, province and city ids with their
 * names, picture fields, and registration data such as license number, legal person and business
 * start and end times. The sample JSON above shows unset values arriving as 0.0 coordinates, 0 ids
 * and empty strings.
 */
package dranora.cn.taiji.bean;

public class BoxingSiteDetail {
//    {"ID":19,"MartialClubName":"默认拳馆","Pic":"492dece3-edfc-48ec-91b8-b29ccef42b94.jpg",
//            "SCode":"0001","Address":"","Service":"包场服务","Tel":"","ServiceText":"",
//            "Lng":0.0,
//        "Lat":0.0,"ProvinceID":0,"ProvinceName":"","CityID":0,"CitysName":"","HtmlUri":""}}

    public String htmlUri;
    public String serviceText;
    public String tel;
    public String characteristic;
    public String martialClubName;
    public String memo;
    public int cityID;
    public String address;
    public String service;
    public String pic;
    /**
     * lat and lng are primitive doubles, so an unset coordinate reads as 0.0 rather than null.
     */
    public double lat;
    public String pic1;
    public String pic2;
    public String shareUri;
    public double lng;
    public String citysName;
    public int id;
    public int provinceID;
    public int isApply;
    public String content;
    public int isFollow;
    public int grade;
    public String provinceName;

    public String businessLicenseNumber;
    public String phone;

    public String invitationCode;
    public String legalName;
    public String legalCardNumber;
    public String startBusinessTime;
    public String endBusinessTime;
    public String projectsText;
}
