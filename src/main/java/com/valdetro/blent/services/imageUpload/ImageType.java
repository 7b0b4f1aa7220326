/*
 * Selects the upload folder: PROFILE_PIC gives profile_pics/, any other value gives event_flyers/.
 */
package com.valdetro.blent.services.imageUpload;

public enum ImageType {
    PROFILE_PIC, EVENT_FLAYER
}
