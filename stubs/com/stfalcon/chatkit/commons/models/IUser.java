// Stand-in for ChatKit's author model (com.stfalcon.chatkit.commons.models.IUser).
package com.stfalcon.chatkit.commons.models;

public interface IUser {

    String getId();

    String getName();

    String getAvatar();
}
