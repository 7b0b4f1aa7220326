/*
 * Fixed string values for a post's type; PosterUtil compares a post's type against EVENT_LIKED to
 * decide whether it is also indexed under my_profile.
 */
package com.valdetro.blent.helpers;

public class PostsTypes {

    /**
     * Types are matched with equals on these exact lowercase strings, so the text matters, not the
     * field name.
     */
    public static final String PERSON_NEW_ACCOUNT = "person_new_account";
    public static final String PERSON_USERNAME_UPD = "person_username_upd";
    public static final String PERSON_PHOTO_UPD = "person_photo_upd";
    public static final String PERSON_STATUS_UPD = "person_status_upd";
    public static final String PERSON_CHECK_IN = "person_check_in";
    public static final String PERSON_PHOTO_SHARE = "person_photo_share";
    public static final String PERSON_IS_PROMOTER = "person_is_promoter";
    public static final String EVENT_SUG = "event_sug";
    public static final String EVENT_CHANGED = "event_changed";
    public static final String EVENT_POSTED = "event_posted";
    public static final String EVENT_CHECK_IN = "event_check_in";
    public static final String EVENT_LIKED = "event_liked";

}
