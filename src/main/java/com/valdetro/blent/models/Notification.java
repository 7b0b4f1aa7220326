/*
 * Notification is a plain record of one notification: the user and event involved, their picture
 * URLs, the text and type, and two timestamps. Every field is public and also has a getter and
 * setter with the same underscore name, so mappers that go through fields and mappers that go
 * through accessors see the same property names. There is no logic besides storing values.
 */
package com.valdetro.blent.models;

public class Notification {
    public String event_name;
    public String user_username;
    public String notification_text;
    public String notification_type;
    public String event_pic_url;
    public String user_pic_url;
    /**
     * Typed Object so it can hold whatever the database returns, such as a number, or a
     * placeholder map on write.
     */
    public Object timestamp;
    /**
     * Also Object, for the same reason as timestamp.
     */
    public Object neg_timestamp;
    public String user_id, event_id;
    /**
     * Required for building instances from a database snapshot, which fills fields after a
     * no-argument construction.
     */
    public Notification() {
    }
    public String getUser_username() {
        return user_username;
    }
    public void setUser_username(String user_username) {
        this.user_username = user_username;
    }
    public String getEvent_name() {
        return event_name;
    }

    public void setEvent_name(String event_name) {
        this.event_name = event_name;
    }

    public void setTimestamp(Object timestamp) {
        this.timestamp = timestamp;
    }

    public Object getTimestamp() {
        return timestamp;
    }

    public void setNeg_timestamp(Object neg_timestamp) {
        this.neg_timestamp = neg_timestamp;
    }
    public Object getNeg_timestamp() {
        return neg_timestamp;
    }

    public String getEvent_pic_url() {
        return event_pic_url;
    }

    public void setEvent_pic_url(String event_pic_url) {
        this.event_pic_url = event_pic_url;
    }

    public String getUser_pic_url() {
        return user_pic_url;
    }

    public void setUser_pic_url(String user_pic_url) {
        this.user_pic_url = user_pic_url;
    }

    public void setNotification_type(String notification_type) {
        this.notification_type = notification_type;
    }

    public String getNotification_type() {
        return notification_type;
    }

    public String getEvent_id() {
        return event_id;
    }

    public void setEvent_id(String event_id) {
        this.event_id = event_id;
    }

    public void setNotification_text(String notification_text) {
        this.notification_text = notification_text;
    }

    public String getNotification_text() {
        return notification_text;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUser_id() {
        return user_id;
    }
}
