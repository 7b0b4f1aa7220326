/*
 * Callback that receives the whole conversation list in one call.
 */
package com.valdetro.blent.main.message;

import com.valdetro.blent.models.Conversation;

import java.util.List;

public interface DonwloadAllConversations {
    void onComplete(List<Conversation> conversationList);
}
