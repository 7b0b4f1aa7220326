/*
 * Holds a message's id, author, text and creation time for ChatKit; the constructor fixes the
 * values, since there are no setters, and each getter returns its field unchanged.
 */
package com.valdetro.blent.models;

import com.stfalcon.chatkit.commons.models.IMessage;

import java.util.Date;

/**
 * A chat message as ChatKit shows it, built from a stored Message and its key.
 */
public class MessageChatKit implements IMessage {
    private String id;
    private UserChatKit user;
    private String text;
    private Date createdAt;

    public MessageChatKit(String id, UserChatKit user, String text, Date createdAt) {
        this.id = id;
        this.user = user;
        this.text = text;
        this.createdAt = createdAt;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public UserChatKit getUser() {
        // Returns the concrete UserChatKit, a covariant override of IMessage's user type.
        return user;
    }

    @Override
    public Date getCreatedAt() {
        return createdAt;
    }
}
