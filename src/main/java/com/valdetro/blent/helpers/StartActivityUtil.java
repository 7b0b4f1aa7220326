/*
 * Opens the app's screens with explicit intents, passing identifiers as string extras whose keys
 * the target activities must read back under the same names. It also opens Google Maps directions
 * through a view intent. Each method builds and fires its intent immediately from the given
 * activity, and none waits for a result.
 */
package com.valdetro.blent.helpers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.valdetro.blent.main.create.CreateEventActivity;
import com.valdetro.blent.main.details.EventDetailActivity;
import com.valdetro.blent.main.details.GuestProfileActivity;
import com.valdetro.blent.main.details.PhotoDetailActivity;
import com.valdetro.blent.main.details.PineCoefActivity;
import com.valdetro.blent.main.location.LocationActivity;
import com.valdetro.blent.main.message.ChatActivity;
import com.google.firebase.analytics.FirebaseAnalytics;

public class StartActivityUtil {

    public static void startPhotoDetailActivity(String post_key, Activity activity) {
        // Launch PhotoDetailActivity
        Intent intent = new Intent(activity, PhotoDetailActivity.class);
        // The detail screen must read the key "post_key" exactly as written here.
        intent.putExtra("post_key", post_key);
        activity.startActivity(intent);
    }

    public static void startEventDetailActivity(String eventKey, Activity activity) {
        // Launch event detail
        Intent intent = new Intent(activity, EventDetailActivity.class);
        // Same "event_key" extra name as startEventEditActivity, so both target screens look up
        // the event under one name.
        intent.putExtra("event_key", eventKey);
        activity.startActivity(intent);
    }

    public static void startEventEditActivity(String eventKey, Activity activity) {

        // Launch event edit
        Intent intent = new Intent(activity, CreateEventActivity.class);
        intent.putExtra("event_key", eventKey);
        activity.startActivity(intent);
    }

    public static void startAlbumActivity(String vuid, String vname, Activity activity) {

    }

    public static void startGuestProfileActivity(String vuid, String vname, final Activity activity) {

        // Launch profile detail
        Intent intent = new Intent(activity, GuestProfileActivity.class);
        intent.putExtra("vuid", vuid);
        // The key is "vuname", not "vname"; the receiving screen must use this exact spelling.
        intent.putExtra("vuname", vname);
        activity.startActivity(intent);

    }

    public static void startNewMessageActivity(String uid, String name, String photo, final Activity activity) {

        // Launch ChatActivity
        Intent intent = new Intent(activity, ChatActivity.class);
        // Three extras describe the chat partner: id, display name and photo, under the recipient*
        // keys.
        intent.putExtra("recipientId", uid);
        intent.putExtra("recipientName", name);
        intent.putExtra("recipientPic", photo);
        activity.startActivity(intent);

    }

    public static void startLocationActivity (Activity activity){
        Intent locationActivityIntent = new Intent(activity, LocationActivity.class);
        activity.startActivity(locationActivityIntent);
    }

    public static void startPineCoefActivity(String eventKey, final Activity activity, String eventName, String eventFlyerPic) {

        // Launch PineCoefActivity
        Intent intent = new Intent(activity, PineCoefActivity.class);
        // The key here is "liked_event_key", unlike the "event_key" used by the other event
        // screens.
        intent.putExtra("liked_event_key", eventKey);
        intent.putExtra("event_name", eventName);
        intent.putExtra("event_pic", eventFlyerPic);
        activity.startActivity(intent);
    }

    /**
     * lat and lon may be any objects whose toString parses as a double, such as a Double or a
     * numeric String; anything else makes new Double throw NumberFormatException.
     */
    public static void startGoogleMapsActivity(Object lat, Object lon, Activity activity){

        //log
        FirebaseAnalytics.getInstance(activity).logEvent("show_maps", null);

        Double nLat = new Double(lat.toString());
        Double nLong = new Double(lon.toString());

        Uri.Builder builder = new Uri.Builder();
        // Builds a Google Maps directions URL with api=1 and only a destination, written as
        // "lat,lon", e.g. destination=40.4,-3.7.
        builder.scheme("https")
                .authority("www.google.com")
                .appendPath("maps")
                .appendPath("dir")
                .appendPath("")
                .appendQueryParameter("api", "1")
                .appendQueryParameter("destination", nLat + "," + nLong);
        String url = builder.build().toString();
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        // ACTION_VIEW lets the Maps app or a browser handle the URL; with no handler,
        // startActivity throws ActivityNotFoundException.
        activity.startActivity(i);

    }
}
