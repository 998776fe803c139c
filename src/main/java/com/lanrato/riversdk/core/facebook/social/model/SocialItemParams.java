/*
 * Immutable description of one row: all four fields are set once in the constructor and exposed
 * only through getters. The two names are resource names, not ids, so the view resolves them at
 * runtime. FacebookSocialActivity passes the same name for both and false for both flags.
 */
package com.lanrato.riversdk.core.facebook.social.model;

/**
 * One row of the Facebook social center: icon and title resource names, selection and red dot.
 */
public class SocialItemParams {
    private String iconName;
    private String titleResName;
    private boolean selected;
    private boolean showRedPoint;

    public SocialItemParams(String iconName, String titleResName, boolean selected, boolean showRedPoint) {
        this.iconName = iconName;
        this.titleResName = titleResName;
        this.selected = selected;
        this.showRedPoint = showRedPoint;
    }

    public String getIconName() {
        return iconName;
    }

    public String getTitleResName() {
        return titleResName;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isShowRedPoint() {
        return showRedPoint;
    }
}
