/*
 * Stand-in for the Facebook SDK (com.facebook.share.model): a game request (invite or gift).
 */
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

public final class GameRequestContent {
    public enum ActionType {
        SEND
    }

    private String message;
    private String title;
    private String objectId;
    private ActionType actionType;
    private List<String> recipients = new ArrayList<>();

    public List<String> getRecipients() {
        return recipients;
    }

    public static class Builder {
        private final GameRequestContent content = new GameRequestContent();

        public Builder setMessage(String message) {
            content.message = message;
            return this;
        }

        public Builder setTitle(String title) {
            content.title = title;
            return this;
        }

        public Builder setRecipients(List<String> recipients) {
            content.recipients = recipients;
            return this;
        }

        public Builder setObjectId(String objectId) {
            content.objectId = objectId;
            return this;
        }

        public Builder setActionType(ActionType actionType) {
            content.actionType = actionType;
            return this;
        }

        /**
         * Hands out the builder's one object, so later setters change content already built; the
         * SDK's build makes a new one.
         */
        public GameRequestContent build() {
            return content;
        }
    }
}
