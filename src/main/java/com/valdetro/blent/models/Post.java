/*
 * Post is a record of one feed post that is written to and read from Firebase Realtime Database.
 * Its three constructors fill different field groups: a status post, a photo post, and an event
 * post. The other fields stay null until their setters run. toMap produces the map used to write a
 * post, with the timestamp left for the server to set. Reads map snapshot keys back onto the
 * public fields.
 */
package com.valdetro.blent.models;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;
import com.google.firebase.database.ServerValue;

import java.util.HashMap;
import java.util.Map;

/**
 * Keys in a snapshot that match no field are skipped silently when a Post is read, instead of
 * logging a warning.
 */
@IgnoreExtraProperties
public class Post {
    public String user_id, user_username, event_pic_url, event_id, user_pic_url, event_name, locale, post_type,post_status,photo_pic_url;
    public String user_rol;
    public String post_text;
    /**
     * Object because it holds a number once read back, while toMap writes a server placeholder
     * rather than this field.
     */
    public Object timestamp;
    public Post() {

    }
    /**
     * Status post: event fields, photo_pic_url, post_text and locale stay null.
     */
    public Post(String user_id, String user_username, String user_rol, String user_pic_url, String post_type, String post_status) {
        this.user_rol = user_rol;
        this.user_id = user_id;
        this.user_username = user_username;
        this.user_pic_url = user_pic_url;
        this.post_type = post_type;
        this.post_status = post_status;
    }
    // The last parameter only distinguishes this constructor from the post_status one
    public Post(String user_id, String user_username, String user_rol, String user_pic_url, String post_type, String photo_pic_url, String marker) {
        this.user_rol = user_rol;
        this.user_id = user_id;
        this.user_username = user_username;
        this.user_pic_url = user_pic_url;
        this.post_type = post_type;
        this.photo_pic_url = photo_pic_url;
    }
    /**
     * Event post: author and event fields are set; post_status, photo_pic_url, post_text and
     * locale stay null.
     */
    public Post(String event_id, String event_pic_url, String event_name, String user_id, String user_username, String user_rol, String user_pic_url, String post_type) {
        this.event_id = event_id;
        this.event_pic_url = event_pic_url;
        this.user_rol = user_rol;
        this.event_name = event_name;
        this.user_id = user_id;
        this.user_username = user_username;
        this.user_pic_url = user_pic_url;
        this.post_type = post_type;
    }
    public void setPost_text(String post_text) {
        this.post_text = post_text;
    }
    public void setPost_type(String post_type) {
        this.post_type = post_type;
    }
    public String getPost_type() {
        return post_type;
    }
    public void setTimestamp(Object timestamp) {
        this.timestamp = timestamp;
    }
    public Object getTimestamp() {
        return timestamp;
    }
    public void setEvent_id(String event_id) {
        this.event_id = event_id;
    }
    public String getEvent_id() {
        return event_id;
    }
    public void setEvent_pic_url(String event_pic_url) {
        this.event_pic_url = event_pic_url;
    }
    public String getEvent_pic_url() {
        return event_pic_url;
    }
    public void setEvent_name(String event_name) {
        this.event_name = event_name;
    }
    public String getEvent_name() {
        return event_name;
    }
    public void setUser_username(String user_username) {
        this.user_username = user_username;
    }
    public String getUser_username() {
        return user_username;
    }
    public void setUser_pic_url(String user_pic_url) {
        this.user_pic_url = user_pic_url;
    }
    public String getUser_pic_url() {
        return user_pic_url;
    }
    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }
    public String getUser_id() {
        return user_id;
    }
    public void setUser_rol(String user_rol) {
        this.user_rol = user_rol;
    }

    public String getUser_rol() {
        return user_rol;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }
    public String getLocale() {
        return locale;
    }
    public void setPost_status(String post_status) {
        this.post_status = post_status;
    }
    public void setPhoto_pic_url(String photo_pic_url) {
        this.photo_pic_url = photo_pic_url;
    }
    public String getPhoto_pic_url() {
        return photo_pic_url;
    }
    public String getPost_status() {
        return post_status;
    }
    public String getPost_text() {
        return post_text;
    }
    @Exclude
    public Map<String, Object> toMap() {
        // Only these thirteen keys are written.
        HashMap<String, Object> result = new HashMap<>();
        // ServerValue.TIMESTAMP is a placeholder that the database replaces with its own clock
        // time in milliseconds when the write is applied. Any value already in the timestamp field
        // is not written.
        result.put("timestamp", ServerValue.TIMESTAMP);
        // Fields that were never set are put with null values.
        result.put("event_id", event_id);
        result.put("event_pic_url", event_pic_url);
        result.put("event_name", event_name);
        result.put("user_pic_url", user_pic_url);
        result.put("user_id", user_id);
        result.put("user_rol", user_rol);
        result.put("user_username", user_username);
        result.put("locale", locale);
        result.put("post_type", post_type);
        result.put("post_status", post_status);
        result.put("photo_pic_url", photo_pic_url);
        result.put("post_text", post_text);
        return result;
    }
}
