/*
 * Values are set only through the constructor and never changed, since there are no setters.
 */
package com.lanrato.riversdk.core.review.view;

import com.lanrato.riversdk.core.review.ReviewContent;

/**
 * 评论弹板及其后续弹框共用的数据
 */
public class DialogParams {
    private ReviewContent content;
    /**
     * Passed separately from content, so it need not equal content.getShowInfo(); callers decide
     * which text to show.
     */
    private ReviewContent.ShowInfo showInfo;
    /**
     * Neither content nor showInfo is checked for null.
     */
    private String eventName;
    private String eventValue;

    public DialogParams(ReviewContent content, ReviewContent.ShowInfo showInfo, String eventName, String eventValue) {
        this.content = content;
        this.showInfo = showInfo;
        this.eventName = eventName;
        this.eventValue = eventValue;
    }

    public ReviewContent getContent() {
        return content;
    }

    public ReviewContent.ShowInfo getShowInfo() {
        return showInfo;
    }

    public String getEventName() {
        return eventName;
    }

    public String getEventValue() {
        return eventValue;
    }
}
