/*
 * Carries three display flags for a web view screen and implements Parcelable so they can travel
 * in an Intent or Bundle. The Parcel constructor reads the flags back in the same order that
 * writeToParcel writes them.
 */
package com.lanrato.riversdk.core.webveiew.model;

import android.os.Parcel;
import android.os.Parcelable;

public class WebviewOptions implements Parcelable {

    /**
     * Parcelable needs this creator to rebuild instances from a Parcel.
     */
    public static final Creator<WebviewOptions> CREATOR = new Creator<WebviewOptions>() {
        @Override
        public WebviewOptions createFromParcel(Parcel in) {
            return new WebviewOptions(in);
        }

        @Override
        public WebviewOptions[] newArray(int size) {
            return new WebviewOptions[size];
        }
    };

    /**
     * This is the only flag that defaults to true; the other two start false.
     */
    private boolean backToFinish = true;
    private boolean transparent;
    private boolean hideToolbar;

    public WebviewOptions() {
    }

    /**
     * Each flag is one byte, and any nonzero byte means true; the three reads must stay in the
     * order of the writes in writeToParcel, or values land in the wrong fields.
     */
    protected WebviewOptions(Parcel in) {
        backToFinish = in.readByte() != 0;
        transparent = in.readByte() != 0;
        hideToolbar = in.readByte() != 0;
    }

    public boolean isBackToFinish() {
        return backToFinish;
    }

    public void setBackToFinish(boolean backToFinish) {
        this.backToFinish = backToFinish;
    }

    public boolean isTransparent() {
        return transparent;
    }

    public void setTransparent(boolean transparent) {
        this.transparent = transparent;
    }

    public boolean isHideToolbar() {
        return hideToolbar;
    }

    public void setHideToolbar(boolean hideToolbar) {
        this.hideToolbar = hideToolbar;
    }

    @Override
    public String toString() {
        return "WebviewOptions{" +
                "backToFinish=" + backToFinish +
                ", transparent=" + transparent +
                ", hideToolbar=" + hideToolbar +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (backToFinish ? 1 : 0));
        dest.writeByte((byte) (transparent ? 1 : 0));
        dest.writeByte((byte) (hideToolbar ? 1 : 0));
    }

}
