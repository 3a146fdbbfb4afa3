/*
 * Logged-in user as stored by User: fastjson writes and reads it through the getters and setters,
 * giving the JSON keys username, avatar and userhash.
 */
package com.draralio.tech.provider.net.entity.user;

/**
 * The logged-in user.
 */
public class UserEntity {
    private String username;
    private String avatar;
    private String userhash;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getUserhash() {
        return userhash;
    }

    public void setUserhash(String userhash) {
        this.userhash = userhash;
    }
}
