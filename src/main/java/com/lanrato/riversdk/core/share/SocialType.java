/*
 * Lists the five share targets accepted by SocialShareManager.share, with a lower-case name for
 * each.
 */
package com.lanrato.riversdk.core.share;

/**
 * Social Share Type
 */

public enum SocialType {
    MESSENGER_TYPE,
    LINE_TYPE,
    FACEBOOK_TYPE,
    TWITTER_TYPE,
    KAKAO_TYPE;

    /**
     * Returns "facebook", "messenger", "twitter", "line" or "kakao". The default case leaves null,
     * and only a constant without a case would reach it.
     */
    public String getSimpleName() {
        String name = null;
        switch (this) {
            case FACEBOOK_TYPE:
                name = "facebook";
                break;
            case MESSENGER_TYPE:
                name = "messenger";
                break;
            case TWITTER_TYPE:
                name = "twitter";
                break;
            case LINE_TYPE:
                name = "line";
                break;
            case KAKAO_TYPE:
                name = "kakao";
                break;
            default:
                break;
        }
        return name;
    }
}
