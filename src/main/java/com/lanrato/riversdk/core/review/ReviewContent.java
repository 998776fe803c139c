/*
 * Holds the review prompt settings. With no setters or constructor, values arrive only by field
 * name from outside, so renaming a field, even a misspelled one such as smbmit, leaves it null.
 */
package com.lanrato.riversdk.core.review;

import java.util.List;

/**
 * 评论弹板配置（appScore/basic 返回的 data）
 */
public class ReviewContent {
    private String eventName;
    /**
     * eventName and eventValue are text and are not parsed here.
     */
    private String eventValue;
    private ShowInfo showInfo;
    private String badType;//"1"：在SDK内填写吐槽，其他：打开badUrl
    private String badUrl;
    /**
     * Null unless provided, so callers check it before iterating.
     */
    private List<String> badWord;

    public String getEventName() {
        return eventName;
    }

    public String getEventValue() {
        return eventValue;
    }

    public ShowInfo getShowInfo() {
        return showInfo;
    }

    public String getBadType() {
        return badType;
    }

    public String getBadUrl() {
        return badUrl;
    }

    public List<String> getBadWord() {
        return badWord;
    }

    /**
     * 弹板上显示的文案
     */
    public static class ShowInfo {
        /**
         * Getters keep each field's exact spelling, so getSmbmit returns smbmit.
         */
        private String how_to_evaluate;
        private String encourage;
        private String need_bad;
        private String input_suggest;
        private String smbmit;
        private String suggest_grow;
        private String not_yet;
        private String thanks;

        public String getHow_to_evaluate() {
            return how_to_evaluate;
        }

        public String getEncourage() {
            return encourage;
        }

        public String getNeed_bad() {
            return need_bad;
        }

        public String getInput_suggest() {
            return input_suggest;
        }

        public String getSmbmit() {
            return smbmit;
        }

        public String getSuggest_grow() {
            return suggest_grow;
        }

        public String getNot_yet() {
            return not_yet;
        }

        public String getThanks() {
            return thanks;
        }
    }
}
