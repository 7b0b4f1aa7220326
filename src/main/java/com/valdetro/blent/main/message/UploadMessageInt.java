/*
 * Callback for sending: completion, error text, and whether the conversation is new.
 */
package com.valdetro.blent.main.message;

public interface UploadMessageInt {
    void onComplete(boolean done);

    void onError(String error);

    void onNewConversation(boolean isNew);
}
