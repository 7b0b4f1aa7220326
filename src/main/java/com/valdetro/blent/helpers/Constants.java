/*
 * Groups app-wide values in a holder that cannot be instantiated. It holds small enums for edit
 * targets, message ownership and kind, time ranges and notification kinds. It also holds string
 * keys and values for user fields, notification payloads and gender and interest options, plus int
 * Unicode code points used to build emoji text. All members are static and read through the class
 * name.
 */
package com.valdetro.blent.helpers;

/**
 * Some constants for you.
 * There is always a constant you need. Why not having a list of them available?
 */
public class Constants {

    /**
     * Selects which profile field an edit applies to; its two values pair with the BIO_EDIT and
     * USERN_EDIT strings below.
     */
    public enum whatToEdit{
        USERNAME,BIO
    }

    /**
     * Says whether a chat message belongs to the sender or the receiver side.
     */
    public enum MessageOwner {
        SENDER, RECEIVER
    }

    /**
     * Kind of chat message content: text, photo or location.
     */
    public enum MessageType {
        TEXT, PHOTO, LOCATION
    }


    /**
     * Time ranges for listing events; DEFAULT is a fifth, catch-all option.
     */
    public enum timeInterval{
        WEEK, YEAR, TRENDINGWEEK, TODAY, DEFAULT
    }

    /**
     * Notification kinds; their string forms appear below as LIKED_NOTIF, LIKED_EVENT_NOTIF,
     * REMINDER_NOTIF and EDIT_NOTIF.
     */
    public enum notificationsTypes{
        LIKED, LIKED_EV, REMINDER, EDIT
    }

    /**
     * Throwing here stops instantiation even through reflection, keeping the class a pure holder
     * of statics.
     */
    private Constants() {
        throw new AssertionError();
    }

    public static final String FIRS_USE = "FIRST_USE";

    public static final String BIO_EDIT = "bio";
    /**
     * Holds the same text as USERNAME below, so the two cannot be told apart once used as keys.
     */
    public static final String USERN_EDIT = "username";
    public static final String PUBLIC_ALBUM = "public_album";
    public static final String EDIT_NOTIF = "edited";
    public static final String LIKED_NOTIF = "liked";
    public static final String REMINDER_NOTIF = "reminder";
    public static final String LIKED_EVENT_NOTIF = "event_liked";
    public static final String EVENT_PIC_URL_NOTIF = "eventpicurl";


    /**
     * Keys for user-related values. The constant names and their string values differ in form:
     * USER_ID is "userId" while UID is "user_id".
     */
    public static final String USER_TOKEN = "user_token";
    public static final String USER_BIO = "user_bio";
    public static final String USER_STATUS = "user_status";
    public static final String AUTH_PROVIDER = "authProvider";
    public static final String IS_FIRST_USE_TOKEN = "is_first_use";
    public static final String ROL = "rol";
    public static final String UID = "user_id";
//CONSTANT TO LOCATION (LATITUD and LONGITUD)
    public static final String latitud = "LATITUD";
    /**
     * Pairs with latitud above; both hold upper-case key names.
     */
    public static final String longitud = "LONGITUD";
    public static final String USER_ID = "userId";
    public static final String USER_ID_GUEST = "user_id_guest";
    public static final String USERNAME = "username";
    public static final String USER_FULL_NAME = "user_full_name";
    public static final String USER_GENDER = "user_gender";
    public static final String USER_PIC_URL_FULL = "user_full_pic";
    public static final String USER_PIC_URL_THUMB = "user_pic_url_thumb";
    public static final String USER_CHANGED_INFO_BROADCAST = "USER_CHANGED_INFO";
    public static final String LIKE_COUNT = "likeCount";
    public static final String USER_INTEREST = "user_interest";
    public static final String USER_FIRST_NAME = "user_first_name";
    public static final String USER_LAST_NAME = "user_last_name";
    public static final String USER_FULL_NAME_LOW= "user_fullname_low";
    public static final String USER_CITY= "user_city";

    /**
     * Unicode code points, turned into text through ToolBoxUtil.getEmojiByUnicode. Values above
     * 0xFFFF, such as 0x1F485, lie outside the Basic Multilingual Plane and take two UTF-16 char
     * units in a Java string, while 0x2764 takes one. These fields are not final, so any code can
     * reassign them.
     */
    public static int unicodeUñas = 0x1F485;
    public static int unicodeHombre = 0x1F468;
    public static int unicodeMujer = 0x1F469;
    public static int unicodeCorazon = 0x2764;
    public static int unicodeManoVictoria = 0x270C;
    public static int unicodePokerFace = 0x1F611;
    public static int unicodePeach = 0x1F351;
    public static int unicodeBerenjena = 0x1F346;
    /**
     * 0x23 is a plain ASCII character, not an emoji code point.
     */
    public static int unicodeTag = 0x23;
    public static int unicodeCaraLenguaAfuera= 0x1F61B;

    public static int unicodeCaraTensionSex = 0x1F60F;
    public static int unicodeGrindFace = 0x1F601;
    public static int unicodeGafas = 0x1F453;
    public static int unicodeCaraConGafas = 0x1F60E;
    public static int unicodeBeso = 0x1F618;

    public static int unicodeSpeechBaloon = 0x1F4AC;
    public static int unicodeHot = 0x1F525;
    public static int unicodeLapiz = 0x270F;
    public static int unicodeSemaforo = 0x1F6A6;
    public static int unicodeMap = 0x1F5FA;

    public static int unicodeCamera = 0x1F4F7;
    public static int unicodeGlobo = 0x1F388;
    public static int unicodeBillar = 0x1F3B1;
    public static int unicodeCorneta = 0x1F389;
    public static int unicodeStopHand = 0x1F91A;

    public static int unicodeManoChao = 0x1F44B;
    public static int unicodeTickete = 0x1F3AB;
    public static int unicodeWalk = 0x1F6B6;
    public static int unicodeEnvelope = 0x2709;
    public static int unicodeLlorar = 0x1F62D;

    public static int unicodeMonkeyNoEvilSee = 0x1F648;
    public static int unicodeMonkeyNoEvilhear = 0x1F649;
    public static int unicodeMonkeyNoEvilspeak = 0x1F64A;
    public static int unicodeCalendario = 0x1F4C6;
    public static int unicodeCalendario2 =0x1F4C5;

    public static int unicodeStar = 0x2B50;
    public static int unicodeConstruction = 0x1F6A7;
    public static int unicodeGhost = 0x1f47b;
    public static int unicodeWorld =0x1F30E;
    /**
     * Same code point as unicodeEnvelope.
     */
    public static int unicodesobreConSello =0x2709;

    public static final String NOTIFICATION_ID = "notificationId";
    /**
     * Interest options; NOT_INT is a full phrase, not a single token.
     */
    public static final String BOTH_INT = "both";
    public static final String WOMAN_INT = "woman";
    public static final String MEN_INT = "men";
    public static final String NOT_INT = "prefer not to say";
    /**
     * Gender values stored as lower-case words.
     */
    public static final String OTHER_GENDER = "other";
    public static final String FEMALE_GENDER = "female";
    public static final String MALE_GENDER = "male";


    /**
     * Web pages for the privacy policy and the terms, both ending with a slash.
     */
    public static final String URL_PRIV = "https://www.sample-app.example/privacy/";
    public static final String URL_TERMS = "https://www.sample-app.example/terms/";
    /**
     * Keys for a notification's title and message text.
     */
    public static final String TITLE_NOTI = "notificationTitle";
    public static final String MESSAGE_NOTI = "notificationmsg";




}
