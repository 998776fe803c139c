/*
 * Holds a friend's id, name, picture and invite token with setters only; since there are no
 * getters, the fields are read only through reflection, such as by a serializer.
 */
package com.lanrato.riversdk.core.facebook.social.model;

/**
 * A Facebook friend as reported to the game (JSON via Gson).
 */
public class FacebookFriend {
    private String fbid;
    private String name;
    private String picture;
    private String inviteToken;

    public void setFbid(String fbid) {
        this.fbid = fbid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public void setInviteToken(String inviteToken) {
        this.inviteToken = inviteToken;
    }
}
