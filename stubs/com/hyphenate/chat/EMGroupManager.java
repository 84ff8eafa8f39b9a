// Stand-in for the Hyphenate chat SDK's EMGroupManager: the current user's groups, loaded from the stand-in's
// seed data (stubs/com/hyphenate/chat/seed.json: id, name, members).
package com.hyphenate.chat;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EMGroupManager {
    private final Map<String, EMGroup> groups = new LinkedHashMap<>();

    /**
     * Groups come from seed.json, read relative to the working directory, instead of the SDK's
     * local database; only groups listing the current user are kept, and a missing or malformed
     * file throws.
     */
    public void loadAllGroups() {
        groups.clear();
        try {
            JSONArray a = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/com/hyphenate/chat/seed.json")), "UTF-8"))
                    .getJSONArray("groups");
            for (int i = 0; i < a.length(); i++) {
                JSONObject g = a.getJSONObject(i);
                JSONArray ids = g.getJSONArray("members");
                List<String> members = new ArrayList<>();
                for (int k = 0; k < ids.length(); k++) {
                    members.add(ids.getString(k));
                }
                if (members.contains(EMClient.getInstance().getCurrentUser())) {
                    groups.put(g.getString("id"), new EMGroup(g.getString("id"), g.getString("name"), members));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public List<EMGroup> getAllGroups() {
        return new ArrayList<>(groups.values());
    }

    public EMGroup getGroup(String groupId) {
        return groups.get(groupId);
    }
}
