/*
 * Keeps the signed-in user's profile, app flags and per-item state in the app's default
 * SharedPreferences. Each write goes through an editor and is committed synchronously. The bool,
 * int and single-key delete writers fetch a fresh editor first, while writePreference and
 * deletePreferences use whichever editor the field holds at that moment. Each reader has a fixed
 * default for an absent key, which may be "", null, false, true or 0 depending on the getter.
 * writeUserToSharedPref stores a User under the same keys that getMyUserFromSharedPref and
 * getMyUserForLikes read back.
 */
package com.valdetro.blent.repositories;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.valdetro.blent.helpers.ToolBoxUtil;
import com.valdetro.blent.models.User;
import com.valdetro.blent.util.LogUtil;
import com.valdetro.blent.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class SharedPreferencesRepository {

    private SharedPreferences sharedPreferences;
    /**
     * Created in the constructor and replaced by writeBoolPreference, writeIntPreference and
     * deletePreference, so later string writes and clears go through the latest replacement.
     */
    private SharedPreferences.Editor editor;
    private static final String TAG = "Shared pref repo";

    public SharedPreferencesRepository(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
    }

    public void deletePreferences(){
        // Clearing the default preferences file removes every key in it, including the user id,
        // token and all first-use flags, not only the profile keys.
        editor.clear();
        editor.commit();
    }

    /**
     * A null fullname makes the username serve as both display name and normalized low name;
     * otherwise the low name is the accent-stripped fullname rather than the User's own lowercased
     * field. authProvider is always set to "email".
     */
    public void writeUserToSharedPref(User myUser) {
        if (myUser.getFullname() != null) {
            this.writePreference("user_full_name", myUser.getFullname());
            LogUtil.LogToConsole(TAG, "El fullname => " + myUser.getFullname() + "El low =>" + myUser.getFullname_lowercased());
            this.writePreference("user_fullname_low", StringUtil.wordWithoutAccents(myUser.getFullname()));
        } else {
            this.writePreference("user_full_name", myUser.getUsername());
            this.writePreference("user_fullname_low", ToolBoxUtil.usernameNormailize(myUser.getUsername()));
        }

        this.writePreference("user_gender", myUser.getGender());
        this.writePreference("authProvider", "email");
        LogUtil.LogToConsole(TAG,"Se guardo el rol" + myUser.getRol());
        this.writePreference("rol", myUser.getRol());
        this.writePreference("username", myUser.getUsername());

        // The thumb, full picture and bio are written only when non-null, so a null value leaves
        // any earlier stored value in place.
        if (myUser.url_thumb != null) {
            this.writePreference("user_pic_url_thumb", myUser.getUrl_thumb());
        }
        if (myUser.url_pic != null) {
            this.writePreference("user_full_pic", myUser.getUrl_pic());
        }

        if (myUser.bio != null) {
            this.writePreference("user_bio", myUser.getBio());
        }

    }

    /**
     * commit blocks until the write finishes and returns whether it succeeded; that result is
     * dropped here.
     */
    public void writePreference(String key, String value) {
        editor.putString(key,value);
        editor.commit();
    }
    public void writeBoolPreference(String key, Boolean value) {
        this.editor = this.sharedPreferences.edit();
        editor.putBoolean(key,value);
        editor.commit();
    }
    public void writeIntPreference(String key, int value) {
        this.editor = this.sharedPreferences.edit();
        editor.putInt(key,value);
        editor.commit();
    }
    public void deletePreference(String key) {
        this.editor = this.sharedPreferences.edit();
        editor.remove(key);
        editor.commit();
    }
    public int getNotificationId(String key) {
        return sharedPreferences.getInt(key,0);
    }

    public String getLikedEventId(String key) {
        return sharedPreferences.getString(key, null);
    }
    public int getLikeCount() {
        return sharedPreferences.getInt("likeCount", 0);
    }
    public String getUserGender() {
        return sharedPreferences.getString("user_gender", "other");
    }
    public String getUserId() {
        return sharedPreferences.getString("user_id", "");
    }
    public String getUserCity() {
        return sharedPreferences.getString("user_city", null);
    }
    public boolean getPublicAlbumStatus() {
        return sharedPreferences.getBoolean("public_album", false);
    }
    public String getUserStatus() {
        return sharedPreferences.getString("user_status", null);
    }
    /**
     * An absent key reads as true, so the app counts as on its first use until something stores
     * false under this key.
     */
    public boolean getFirstUse() {
        return sharedPreferences.getBoolean("FIRST_USE", true);
    }
    /**
     * The key is the prefix joined directly to the post id, so post "p1" is stored as "iSaidHip1".
     */
    public boolean getISaidHiInPost(String postId) {
        return sharedPreferences.getBoolean("iSaidHi" + postId, false);
    }
    public String getISaidHiBackOnNotification(String personId) {
        // The '+' is part of the key text, so person "u7" is looked up under
        // "LikePersonInEvent+u7".
        return sharedPreferences.getString("LikePersonInEvent+" + personId, null);
    }
    public boolean isInChat() {
        return sharedPreferences.getBoolean("IS_IN_CHAT", false);
    }
    public String getLatitude() {return sharedPreferences.getString("LATITUD", "");}
    public String getLongitude() {return sharedPreferences.getString("LONGITUD", "");}
    public String getUserName() {
        return sharedPreferences.getString("username", "");
    }
    public String getFullName() {
        return sharedPreferences.getString("user_full_name", "");
    }
    public String getFullNameLow() {
        return sharedPreferences.getString("user_fullname_low", "");
    }

    public String getToken() {
        return sharedPreferences.getString("user_token", "");
    }
    public String getThumbPhotoUrl() {
        return sharedPreferences.getString("user_pic_url_thumb", null);
    }
    public String getFullPhotoUrl() {
        return sharedPreferences.getString("user_full_pic", null);
    }

    public String getRol() {
        return sharedPreferences.getString("rol", "");
    }

    public boolean getLikedPersonStatus(String eventId, String personId) {
        return getBoolPrefernece("LikedPerson" + eventId + personId);
    }
    /**
     * Toggles the stored flag: an absent key reads false, so the first call stores true and the
     * second stores false.
     */
    public void writeLikedPersonStatus(String eventId, String personId) {
        boolean theLike = !getLikedPersonStatus(eventId, personId);
        writeBoolPreference("LikedPerson" + eventId + personId, theLike);
    }
    public String getBio() {
        return sharedPreferences.getString("user_bio", null);
    }
    public String getAuthProvider() {
        return sharedPreferences.getString("authProvider", "");
    }
    public Boolean getFirstUseTokenStatus() {
        return sharedPreferences.getBoolean("is_first_use", true);
    }
    public Boolean getBoolPrefernece(String name){
        return sharedPreferences.getBoolean(name, false);
    }
    public Boolean getLocationStatus() {
        return sharedPreferences.getBoolean("tiene_localizacion", false);
    }
    /**
     * Only username, fullname, both picture URLs, bio and rol are restored; fields such as gender,
     * email and the user id are left unset on the returned User.
     */
    public User getMyUserFromSharedPref() {
        User user = new User();
        user.setUsername(getUserName());
        user.setFullname(getFullName());
        user.setUrl_thumb(getThumbPhotoUrl());
        user.setUrl_pic(getFullPhotoUrl());
        user.setBio(getBio());
        user.setRol(getRol());
        return user;
    }
    /**
     * The status and thumb URL can be null when never stored, and HashMap keeps those null values
     * rather than skipping the entries.
     */
    public Map getMyUserForLikes() {
        Map<String, String> userMap = new HashMap<>();
        userMap.put("fullname", getFullName());
        userMap.put("status", getUserStatus());
        userMap.put("rol", getRol());
        userMap.put("url_thumb", getThumbPhotoUrl());
        return userMap;
    }

}
