// Stand-in for the Hyphenate chat SDK's EMChatManager: keeps conversations in memory; a message sent to the
// current user, or by another member to one of the current user's groups, arrives as received (unread, passed to
// the message listeners).
package com.hyphenate.chat;

import com.hyphenate.EMMessageListener;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {
    private final Map<String, EMConversation> conversations = new LinkedHashMap<>();
    private final List<EMMessageListener> listeners = new CopyOnWriteArrayList<>();

    public void loadAllConversations() {
    }

    public Map<String, EMConversation> getAllConversations() {
        return conversations;
    }

    public EMConversation getConversation(String id, EMConversation.EMConversationType type, boolean createIfNotExists) {
        EMConversation conversation = conversations.get(id);
        if (conversation == null && createIfNotExists) {
            conversation = new EMConversation(id, type);
            conversations.put(id, conversation);
        }
        return conversation;
    }

    /**
     * Hyphenate sends through its server; here a message to the current user, or by someone else
     * to one of the user's groups, is filed locally as unread and passed to the listeners.
     */
    public void sendMessage(EMMessage message) {
        String me = EMClient.getInstance().getCurrentUser();
        boolean group = message.getChatType() == EMMessage.ChatType.GroupChat;
        boolean received = group ? !message.getFrom().equals(me) && EMClient.getInstance().groupManager().getGroup(message.getTo()) != null
                : message.getTo().equals(me);
        message.unread = received;
        getConversation(received && !group ? message.getFrom() : message.getTo(),
                group ? EMConversation.EMConversationType.GroupChat : EMConversation.EMConversationType.Chat, true)
                .getAllMessages().add(message);
        if (received) {
            for (EMMessageListener listener : listeners) {
                listener.onMessageReceived(Collections.singletonList(message));
            }
        }
    }

    public int getUnreadMessageCount() {
        int count = 0;
        for (EMConversation conversation : conversations.values()) {
            count += conversation.getUnreadMsgCount();
        }
        return count;
    }

    public void addMessageListener(EMMessageListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeMessageListener(EMMessageListener listener) {
        listeners.remove(listener);
    }
}
