// Stand-in for the Hyphenate chat SDK's EMGroup: a group's id, name and members.
package com.hyphenate.chat;

import java.util.List;

public class EMGroup {
    private final String id;
    private final String name;
    private final List<String> members;

    EMGroup(String id, String name, List<String> members) {
        this.id = id;
        this.name = name;
        this.members = members;
    }

    public String getGroupId() {
        return id;
    }

    public String getGroupName() {
        return name;
    }

    public List<String> getMembers() {
        return members;
    }
}
