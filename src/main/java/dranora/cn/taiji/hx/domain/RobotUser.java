/*
 * A robot account user whose username is lowercased before EaseUser stores it.
 */
package dranora.cn.taiji.hx.domain;

import com.hyphenate.easeui.domain.EaseUser;

/***
 * 机器人账号
 *
 */
public class RobotUser extends EaseUser {


    public RobotUser(String username) {
        super(username.toLowerCase());
    }
}
