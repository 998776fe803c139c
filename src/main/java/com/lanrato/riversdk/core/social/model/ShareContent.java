/*
 * Plain data holder for one share request. Fields are public and set directly; any field left
 * unset stays null, and shareType stays 0.
 */
package com.lanrato.riversdk.core.social.model;

/**
 * What a social platform shares; each platform reads the fields it supports.
 */
public class ShareContent {
    public String localPath;
    public String text;
    public String title;
    public String description;
    public String imageUrl;
    public String contentUrl;
    public int shareType;

    public ShareContent() {
    }

    /**
     * Leaves text, contentUrl and shareType at their defaults. Mind the order title, imageUrl,
     * description: all are Strings, so a swap still compiles.
     */
    public ShareContent(String localPath, String title, String imageUrl, String description) {
        this.localPath = localPath;
        this.title = title;
        this.imageUrl = imageUrl;
        this.description = description;
    }
}
