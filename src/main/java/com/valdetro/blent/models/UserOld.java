package com.valdetro.blent.models;

/**
 * The legacy shape of a people/ record, read only to convert it to User. Firebase maps it by
 * property name, so the fields must match the old stored keys.
 */
public class UserOld {
    public String first_name;
    public String full_name;
    public String username;
    public String username_query;
    public String birthday;
    public String gender;
    public String email;

    public String getFirst_name() {
        return first_name;
    }

    public String getFull_name() {
        return full_name;
    }

    public String getUsername() {
        return username;
    }

    public String getUsername_query() {
        return username_query;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getGender() {
        return gender;
    }

    public String getEmail() {
        return email;
    }
}
