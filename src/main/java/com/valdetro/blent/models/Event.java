/*
 * Holds the data of one event: author details, name and picture links, the woman, men and other
 * counts, fee, date values, likes, tokens, language and coordinates. Each value is a public field
 * that also has a getter and setter, so callers can read it either way. No method checks or
 * derives anything; every setter stores its argument as given.
 */
package com.valdetro.blent.models;

import java.util.HashMap;
import java.util.Map;

public class Event {
    /**
     * Field names keep underscore style and each getter and setter repeats it, so a mapper that
     * matches names to properties sees the same key either way.
     */
    public String author_name;
    public String author_pic_url;
    public String author_uid;
    public String author_rol;
    public String name;
    public String pic_url_thumb;
    /**
     * Three separate int counts with no total field; a total must be computed by the caller, for
     * example woman 3, men 5 and other 1 give 9.
     */
    public int woman;
    public int men;
    public int other;
    /**
     * Lowercase copies kept next to name and place; nothing here keeps them in step with their
     * sources, so a caller changing the name or place must update both.
     */
    public String name_lowercase;
    public String pic_url;
    public String description;
    public String place_name_lowercase;
    public String contact;
    public String lang;
    /**
     * Typed Object, so any value type can be stored; callers must check the runtime type before
     * using it as a number or as text.
     */
    public Object fee;
    /**
     * Stored apart from total_likes; nothing here keeps this count equal to that map's size.
     */
    public int total_like_count;
    /**
     * Kept apart from fee; this class does not derive one from the other.
     */
    public boolean freeEvent;
    public String key;
    public String date;
    /**
     * Both values are typed Object, and the _neg value is set by callers rather than computed from
     * date_in_secs here.
     */
    public Object date_in_secs;
    public Object date_in_secs_neg;
    public String hashtag_string;
    public String location;
    /**
     * Both maps start empty, so a new Event has non-null likes and tokens until a setter replaces
     * them; passing null to setTotal_likes or setTokens makes them null again.
     */
    public Map<String, Object> total_likes = new HashMap<>();
    public Map<String, String> tokens = new HashMap<>();
    /**
     * Coordinates are typed Object, so like fee their runtime type must be checked before any
     * numeric use.
     */
    public Object latitud;
    public Object longitud;
    /**
     * A boxed Boolean that can be null, unlike freeEvent, which starts false; unboxing a null
     * value here into a boolean throws NullPointerException.
     */
    public Boolean is_liked;

    //Getters and setters
    
    public int getMen() {
        return men;
    }

    public void setMen(int men) {
        this.men = men;
    }

    public int getOther() {
        return other;
    }

    public void setOther(int other) {
        this.other = other;
    }

    public int getWoman() {
        return woman;
    }

    public void setWoman(int woman) {
        this.woman = woman;
    }

    public void setPic_url_thumb(String pic_url_thumb) {
        this.pic_url_thumb = pic_url_thumb;
    }

    public String getPic_url_thumb() {
        return pic_url_thumb;
    }

    public String getAuthor_name() {
        return author_name;
    }

    public void setAuthor_name(String author_name) {
        this.author_name = author_name;
    }

    public String getAuthor_pic_url() {
        return author_pic_url;
    }

    public void setAuthor_pic_url(String author_pic_url) {
        this.author_pic_url = author_pic_url;
    }

    public String getAuthor_uid() {
        return author_uid;
    }

    public void setAuthor_uid(String author_uid) {
        this.author_uid = author_uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName_lowercase() {
        return name_lowercase;
    }

    public void setName_lowercase(String name_lowercase) {
        this.name_lowercase = name_lowercase;
    }

    public String getPic_url() {
        return pic_url;
    }

    public void setPic_url(String pic_url) {
        this.pic_url = pic_url;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Object getFee() {
        return fee;
    }

    public void setFee(Object fee) {
        this.fee = fee;
    }



    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public Object getDate_in_secs() {
        return date_in_secs;
    }

    public void setDate_in_secs(Object date_in_secs) {
        this.date_in_secs = date_in_secs;
    }

    public Object getDate_in_secs_neg() {
        return date_in_secs_neg;
    }

    public void setDate_in_secs_neg(Object date_in_secs_neg) {
        this.date_in_secs_neg = date_in_secs_neg;
    }

    public String getHashtag_string() {
        return hashtag_string;
    }

    public void setHashtag_string(String hashtag_string) {
        this.hashtag_string = hashtag_string;
    }

    public int getTotal_like_count() {
        return total_like_count;
    }

    public void setTotal_like_count(int total_like_count) {
        this.total_like_count = total_like_count;
    }

    public Map<String, String> getTokens() {
        return tokens;
    }

    /**
     * Stores the caller's map itself, so later changes to that map show up in this event, and the
     * reverse.
     */
    public void setTokens(Map<String, String> tokens) {
        this.tokens = tokens;
    }

    public Map<String, Object> getTotal_likes() {
        return total_likes;
    }

    public void setTotal_likes(Map<String, Object> total_likes) {
        this.total_likes = total_likes;
    }

    public Boolean getIs_liked() {
        return is_liked;
    }

    public void setIs_liked(Boolean is_liked) {
        this.is_liked = is_liked;
    }

    public Object getLatitud() {
        return latitud;
    }

    public void setLatitud(Object latitud) {
        this.latitud = latitud;
    }

    public Object getLongitud() {
        return longitud;
    }

    public void setLongitud(Object longitud) {
        this.longitud = longitud;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getPlace_name_lowercase() {
        return place_name_lowercase;
    }

    public void setPlace_name_lowercase(String place_name_lowercase) {
        this.place_name_lowercase = place_name_lowercase;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public boolean isFreeEvent() {
        return freeEvent;
    }

    public void setFreeEvent(boolean freeEvent) {
        this.freeEvent = freeEvent;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getLang() {
        return lang;
    }

    public void setAuthor_rol(String author_rol) {
        this.author_rol = author_rol;
    }

    public String getAuthor_rol() {
        return author_rol;
    }
}
