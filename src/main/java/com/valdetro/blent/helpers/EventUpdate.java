/*
 * Callback reporting an updated Event, or an error message.
 */
package com.valdetro.blent.helpers;

import com.valdetro.blent.models.Event;

public interface EventUpdate {

    void onSuccesEventUpdate(Event event);
    void onFailureEventUpdate(String error);

}
