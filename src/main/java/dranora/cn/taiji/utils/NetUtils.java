/*
 * Holds the server endpoints as path constants grouped by controller, plus a few full addresses
 * computed at run time. useServer is where the inherited base fields are set and where the image
 * folder, picture upload and version check addresses are built from one base string. Until it
 * runs, those three non-final addresses are null, so it must be called before any of them is read.
 * Also supplies the phone number pattern that MyUtils.isRightPhone checks against.
 */
package dranora.cn.taiji.utils;

/**
 * 接口地址：BASE_URL + 路径（MODIFY_PERSON_INFO、UPLOAD_PHOTO 用 BASE_MODIFY_INFO_URL），UPLOAD_PIC、CHECK_APP_NEW_VERSION 为完整地址
 */
public class NetUtils extends com.hyphenate.easeui.utils.NetUtils {

    /**
     * Accepts exactly 11 digits with a leading 1 and a second digit from 3 to 9. For example,
     * "13812345678" passes and "12812345678" fails on its second digit.
     */
    public static final String PHONE_ZE = "^1[3-9]\\d{9}$";//手机号
    /**
     * Null until useServer runs; concatenating it before then produces the text "null".
     */
    public static String BASE_IMAGE_URL;
    /**
     * A complete address, so it is used as is rather than joined to BASE_URL.
     */
    public static String UPLOAD_PIC;
    /**
     * Ends with "AppCode=", so the value is appended straight after the equals sign.
     */
    public static String CHECK_APP_NEW_VERSION;

    //会员
    public static final String LOGIN = "/api/Member/Login";
    /**
     * Every path in this group starts with /api/Member/.
     */
    public static final String OAUTH_LOGIN = "/api/Member/OAuthLogin";
    public static final String REGISTER_MEMBER = "/api/Member/Register";
    public static final String MODIFY_PWD = "/api/Member/ModifyPwd";
    public static final String CHANGE_PHONE = "/api/Member/ChangePhone";
    public static final String PERSON_INFO = "/api/Member/GetPersonInfo";
    /**
     * After useServer, BASE_MODIFY_INFO_URL holds the same string as BASE_URL, so the two bases
     * differ only if one is set some other way.
     */
    public static final String MODIFY_PERSON_INFO = "/api/Member/ModifyPersonInfo";
    public static final String SUGGESTION = "/api/Member/Suggestion";
    public static final String GET_PERSON_TYPE = "/api/Member/GetRole";
    public static final String MODIFY_PERSON_TYPE = "/api/Member/ModifyRole";
    public static final String UPDATE_ADDRESS_INFO = "/api/Member/UpdateLocation";
    public static final String SHARE_INFO = "/api/Member/GetShareInfo";
    //验证码
    public static final String GET_PHOTO_CODE = "/api/Sms/GetPhotoCode";
    /**
     * Every path in this group starts with /api/Sms/.
     */
    public static final String REGISTER_OR_MODIFY_PHONE_GET_MSG_CODE = "/api/Sms/GetRegisterCode";
    public static final String PWD_GET_MSG_CODE = "/api/Sms/GetPwdCode";
    public static final String GET_CODE = "/api/Sms/GetCode";
    //上传
    public static final String UPLOAD_PHOTO = "/api/Upload/UploadPhotos";
    //留言
    public static final String READ_MSG_LIST = "/api/Message/GetList";
    public static final String DELETE_MSG = "/api/Message/Delete";
    public static final String SEE_UNREAD_MSG = "/api/Message/GetDetail";
    public static final String LEAVE_WORD_OR_ANSWER = "/api/Message/Send";
    //首页、地区
    public static final String CIRCLE_PHOTO = "/api/Home/GetCarousel";
    /**
     * This group mixes the Home and Area prefixes.
     */
    public static final String PROVINCE_LIST = "/api/Area/GetProvinces";
    public static final String CITY_LIST = "/api/Area/GetCities";
    //资讯、赛事
    public static final String NWES_LIST = "/api/News/GetList";
    /**
     * Every path in this group starts with /api/News/.
     */
    public static final String NWES_DETAIL = "/api/News/GetDetail";
    public static final String NWES_COMMENT_LIST = "/api/News/GetCommentList";
    public static final String COMMENT_NWES = "/api/News/Comment";
    public static final String APPLY_MATCH = "/api/News/ApplyMatch";
    //文章、拳圈
    public static final String ARTICLE_OR_CARD_LIST = "/api/Post/GetList";
    /**
     * Every path in this group starts with /api/Post/.
     */
    public static final String ARTICLE_DETAIL = "/api/Post/GetDetail";
    public static final String ARTICLE_COMMENT = "/api/Post/Comment";
    public static final String SEND_CIRCLE_OR_ARTICLE = "/api/Post/Send";
    public static final String DEL_BOXING_CIRCLE_OR_ARTICLE = "/api/Post/Delete";
    public static final String BOXING_CIRCLE_ADD_FAVORITE = "/api/Post/Like";
    //视频
    public static final String VIDEO_LIST = "/api/Video/GetList";
    /**
     * The Video paths are followed by VideoOrder paths in the same group.
     */
    public static final String VIDEO_PLAY = "/api/Video/Play";
    public static final String BOXING_TEACHER_VIDEO_DETAIL = "/api/Video/GetSeriesList";
    public static final String VIDEO_COMMENT_LIST = "/api/Video/GetCommentList";
    public static final String COMMENT_VIDEO = "/api/Video/Comment";
    public static final String VIDEO_ORDER_LIST = "/api/VideoOrder/GetList";
    public static final String DEL_VIDEO_ORDER = "/api/VideoOrder/Delete";
    public static final String CREATE_VIDEO_ORDER = "/api/VideoOrder/Create";
    /**
     * Separate from PAY_BALANCE, which sits under /api/Order/.
     */
    public static final String PAY_BALANCE_FOR_VIDEO = "/api/VideoOrder/PayBalance";
    //纪念馆、传承
    public static final String MEMORY_HALL_DETAIL = "/api/Memorial/GetDetail";
    public static final String MEMORY_HALL_LIST = "/api/Memorial/GetList";
    public static final String MEMORY_HALL_ARTICLE_LIST = "/api/Memorial/GetArticleList";
    public static final String MEMORY_HALL_PHOTO_LIST = "/api/Memorial/GetPhotoList";
    public static final String APPLY_MEMORY_HALL = "/api/Memorial/Apply";
    public static final String DONATE_PERSON = "/api/Memorial/GetDonors";
    /**
     * The MartialArt prefix, unlike the Memorial paths above it.
     */
    public static final String INHERIT_LIST = "/api/MartialArt/GetList";
    public static final String INHERIT_DETAIL = "/api/MartialArt/GetDetail";
    //拳师
    public static final String BOXING_TEACHER_LIST = "/api/Teacher/GetList";
    public static final String BOXING_TEACHER_NEAR_BY_LIST = "/api/Teacher/GetNearbyList";
    public static final String RECOMMEND_BOXING_TEACHER = "/api/Teacher/GetRecommendList";
    public static final String BOXING_TEACHER_DETALI = "/api/Teacher/GetDetail";
    public static final String ADD_FAVORITE_BOXING_TEACHER = "/api/Teacher/Follow";
    /**
     * Following and unfollowing are two separate paths, not one toggle.
     */
    public static final String CANCEL_ADD_FAVORITE_BOXING_TEACHER = "/api/Teacher/Unfollow";
    public static final String FAVORITE_BOXING_TEACHER_LIST = "/api/Teacher/GetFollowList";
    public static final String BOXING_TEACHER_VEDIO = "/api/Teacher/GetVideoList";
    public static final String BOXING_TEACHER_INHERIT_INFO = "/api/Teacher/GetMasters";
    public static final String BOXING_TEACHER_PRENTICE_INFO = "/api/Teacher/GetDisciples";
    public static final String MY_ATTESTATION_INFO = "/api/Teacher/GetApplyNotice";
    public static final String GET_BOXING_TEACHER_APPLY = "/api/Teacher/GetApply";
    public static final String BOXING_TEACHER_APPLY = "/api/Teacher/Apply";
    //相册
    public static final String BOXING_TEACHER_PHOTO_LIST = "/api/Album/GetList";
    /**
     * Every path in this group starts with /api/Album/.
     */
    public static final String BOXING_TEACHER_PICS_DETAIL = "/api/Album/GetPics";
    public static final String ADD_MY_PIC_LIST = "/api/Album/Add";
    public static final String ADD_MY_PIC_TO_LIST = "/api/Album/AddPics";
    //武馆
    public static final String BOXING_SITE_LIST = "/api/MartialClub/GetList";
    public static final String BOXING_SITE_NEAR_BY_LIST = "/api/MartialClub/GetNearbyList";
    public static final String RECOMMEND_BOXING_SITE = "/api/MartialClub/GetRecommendList";
    public static final String FAVORITE_BOXING_SITE_LIST = "/api/MartialClub/GetFollowList";
    public static final String BOXING_SITE_DETAIL = "/api/MartialClub/GetDetail";
    public static final String ADD_FAVORITE_BOXING_SITE = "/api/MartialClub/Follow";
    /**
     * Unfollow is its own path here as well, paired with Follow above.
     */
    public static final String CANCEL_ADD_FAVORITE_BOXING_SITE = "/api/MartialClub/Unfollow";
    public static final String CIRCLE_PHOTO_FOR_BOXING_SITE = "/api/MartialClub/GetCarousel";
    public static final String APPLY_JOIN_BOXING_SITE = "/api/MartialClub/ApplyJoin";
    public static final String BOXING_SITE_PROJECT_OR_SERVICE = "/api/MartialClub/GetOptions";
    public static final String BOXING_SITE_APPLY = "/api/MartialClub/Save";
    public static final String BOXING_SITE_PHOTO_DETAIL = "/api/MartialClub/GetPermits";
    public static final String BOXING_SITE_PHOTO_UPLOAD = "/api/MartialClub/SavePermits";
    //商城、订单、钱包
    public static final String MALL_SITE_PRODUCTS_LIST = "/api/Mall/GetProductList";
    /**
     * This group mixes the Mall, Order, Pay, Wallet and Job prefixes.
     */
    public static final String SINGLE_GOODS = "/api/Mall/GetProduct";
    public static final String CREATE_ORDERS = "/api/Order/Create";
    public static final String PAY_BALANCE = "/api/Order/PayBalance";
    public static final String ORDER_LIST = "/api/Order/GetList";
    public static final String DEL_ORDER = "/api/Order/Delete";
    public static final String GO_TAKE_GOODS = "/api/Order/Receive";
    public static final String PAY_WEICHAT = "/api/Pay/WeChat";
    public static final String ADD_MY_MONEY = "/api/Wallet/Recharge";
    public static final String CONSUME_DETAIL = "/api/Wallet/GetRecords";
    public static final String RECRUIT_LIST = "/api/Job/GetList";
    public static final String APPLY_JOB = "/api/Job/Apply";

    /**
     * 把服务器地址及由它得出的地址指向 base（如 http://127.0.0.1:8015）
     */
    public static void useServer(String base) {
        // BASE_URL and BASE_MODIFY_INFO_URL are not declared here, so these assign static fields
        // inherited from the base NetUtils.
        BASE_URL = base;
        BASE_MODIFY_INFO_URL = base;
        // Built by concatenation at call time, so a later change to BASE_URL does not reach these;
        // useServer must be called again. A base ending in a slash gives a double slash, e.g. "x/"
        // yields "x//files/".
        BASE_IMAGE_URL = base + "/files/";
        UPLOAD_PIC = base + "/api/Upload/UploadPic";
        // For example, base "B" gives "B/api/App/CheckVersion?AppCode=", ready for the code to be
        // appended.
        CHECK_APP_NEW_VERSION = base + "/api/App/CheckVersion?AppCode=";
    }
}
