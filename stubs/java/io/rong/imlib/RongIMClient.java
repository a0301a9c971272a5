/*
 * Stand-in for Rong Cloud IMLib's RongIMClient (the IM service is Rong's server, not reachable
 * here): it keeps this device's conversation list in memory, newest first.
 */
package io.rong.imlib;

import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

public class RongIMClient {

    private final List<Conversation> conversations = new ArrayList<Conversation>();

    /** The conversations, newest first. */
    public synchronized List<Conversation> getConversationList() {
        return new ArrayList<Conversation>(conversations);
    }

    /** Puts the conversation first, replacing an earlier one with the same type and id. */
    public synchronized void addConversation(Conversation conversation) {
        removeConversation(conversation.getConversationType(), conversation.getTargetId());
        conversations.add(0, conversation);
    }

    /** Removes the conversation; false when there was none. */
    public synchronized boolean removeConversation(Conversation.ConversationType type, String targetId) {
        for (int i = 0; i < conversations.size(); i++) {
            Conversation c = conversations.get(i);
            if (c.getConversationType() == type && c.getTargetId().equals(targetId)) {
                conversations.remove(i);
                return true;
            }
        }
        return false;
    }
}
