package com.valdetro.blent.models;

import java.util.HashMap;
import java.util.Map;

/**
 * A person as stored under people/ (and, partly, people_query/ and event_likes/). Firebase maps it
 * by property name, so the snake_case fields and their accessors must match the stored keys.
 */
public class User {
    public String fullname;
    public String fullname_lowercased;
    public String username;
    public String email;
    public String gender;
    public String bday;
    public String rol;
    public String lang;
    public String url_thumb;
    public String url_pic;
    public String bio;
    public String status;
    /**
     * Ids of the people who liked this person. Starts empty, so a record without likes still has a
     * non-null map.
     */
    public Map<String, Object> likes = new HashMap<>();

    //Getters and setters

    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public String getFullname_lowercased() {
        return fullname_lowercased;
    }

    public void setFullname_lowercased(String fullname_lowercased) {
        this.fullname_lowercased = fullname_lowercased;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setBday(String bday) {
        this.bday = bday;
    }

    public String getRol() {
        return rol;
    }

    public void setRol(String rol) {
        this.rol = rol;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getUrl_thumb() {
        return url_thumb;
    }

    public void setUrl_thumb(String url_thumb) {
        this.url_thumb = url_thumb;
    }

    public String getUrl_pic() {
        return url_pic;
    }

    public void setUrl_pic(String url_pic) {
        this.url_pic = url_pic;
    }

    public String getBio() {
        return bio;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public String getStatus() {
        return status;
    }

    public Map<String, Object> getLikes() {
        return likes;
    }
}
