package com.easemob.redpacketsdk;

import com.easemob.redpacketsdk.bean.RPUserBean;

import java.util.List;

/** The host lists the members of one of its groups. */
public interface RPGroupMemberListener {

    void getGroupMember(String groupId, RPValueCallback<List<RPUserBean>> callback);
}
