/*
 * Holds one post in a circle feed, with counters, picture fields, an author and int flags.
 */
package dranora.cn.taiji.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 拳击文化圈
 */

public class BoxingCircleBean {
    public String content;
    public String customerName;
    public String customerID;
    public int isLikes;
    //内涵
    public int postCategory;
    public int likesCount;
    public int id;
    public String pic;
    public String pic1;
    public String createTime;
    public String distance;
    public String title;
    public int replyCount;
    /**
     * picList and replyList start empty rather than null, so a post with no pictures or replies
     * can be iterated directly. Each reply is a CommentBean.
     */
    public List<String> picList = new ArrayList<>();
    public List<CommentBean> replyList = new ArrayList<>();
    public int isBoxer;
    public int isSuccessor;
    public int isMy;

}
