/*
 * Mutable settings for the floating logo. The image can be set as a resource name or as a URL, the
 * red point has its own resource, size and margin, and separate resource names cover the
 * hidden-left and hidden-right logos. Every field keeps its Java default, null or 0, until a
 * setter runs, so readers must handle unset values.
 */
package com.lanrato.riversdk.core.floatview.model;

/**
 * 悬浮logo的图片资源名及尺寸(dp)
 */
public class FloatLogoParams {
    private String logoResName;
    private String logoImgUrl;
    /**
     * Logo side length in dp; stays 0 if never set.
     */
    private int logoSize;
    private String redPointResName;
    private int redPointSize;
    /**
     * Red point margin in dp; like the sizes, it stays 0 unless set.
     */
    private int redPointMargin;
    private String hideLeftLogoResName;
    private String hideRightLogoResName;

    public String getLogoResName() {
        return logoResName;
    }

    public void setLogoResName(String logoResName) {
        this.logoResName = logoResName;
    }

    public String getLogoImgUrl() {
        return logoImgUrl;
    }

    public void setLogoImgUrl(String logoImgUrl) {
        this.logoImgUrl = logoImgUrl;
    }

    public int getLogoSize() {
        return logoSize;
    }

    public void setLogoSize(int logoSize) {
        this.logoSize = logoSize;
    }

    public String getRedPointResName() {
        return redPointResName;
    }

    public void setRedPointResName(String redPointResName) {
        this.redPointResName = redPointResName;
    }

    public int getRedPointSize() {
        return redPointSize;
    }

    public void setRedPointSize(int redPointSize) {
        this.redPointSize = redPointSize;
    }

    public int getRedPointMargin() {
        return redPointMargin;
    }

    public void setRedPointMargin(int redPointMargin) {
        this.redPointMargin = redPointMargin;
    }

    public String getHideLeftLogoResName() {
        return hideLeftLogoResName;
    }

    public void setHideLeftLogoResName(String hideLeftLogoResName) {
        this.hideLeftLogoResName = hideLeftLogoResName;
    }

    public String getHideRightLogoResName() {
        return hideRightLogoResName;
    }

    public void setHideRightLogoResName(String hideRightLogoResName) {
        this.hideRightLogoResName = hideRightLogoResName;
    }
}
