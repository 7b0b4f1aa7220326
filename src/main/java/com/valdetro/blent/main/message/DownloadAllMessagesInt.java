/*
 * Callback invoked per message with its id, or with error text.
 */
package com.valdetro.blent.main.message;

import com.valdetro.blent.models.Message;

public interface DownloadAllMessagesInt {
    void onComplete(Message message, String idOfMessage);

    void onError(String error);
}
