package com.valdetro.blent.models;

import com.stfalcon.chatkit.commons.models.IUser;

/**
 * A chat participant as ChatKit shows it: id, display name and avatar url.
 */
public class UserChatKit implements IUser {
    private String id;
    private String name;
    private String avatar;

    public UserChatKit(String id, String name, String avatar) {
        this.id = id;
        this.name = name;
        this.avatar = avatar;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getAvatar() {
        return avatar;
    }
}
