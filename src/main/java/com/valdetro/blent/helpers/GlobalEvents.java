package com.valdetro.blent.helpers;

import com.valdetro.blent.models.Event;

import java.util.ArrayList;

/**
 * Global static vars for use on all activities
 */
public class GlobalEvents {

    /*
     * Arreglo para los eventos de la lista mejorada*/
    public static ArrayList<Event> eventsArray = new ArrayList<>();
    /**
     * Lives in memory only; it is independent of the IS_IN_CHAT preference that
     * MyFirebaseMessagingService reads.
     */
    public static boolean isInChat = false;


}
