/*
 * Callback reporting an updated User, or a failure message.
 */
package com.valdetro.blent.helpers;

import com.valdetro.blent.models.User;

public interface PersonUpdate {

    void onSuccesEventUpdate(User user);
    void onFailureEventUpdate(String menssage);

}
