/*
 * Stand-in for the Facebook SDK (com.facebook.share.widget): the request is sent locally to the
 * recipients the content names (none picked when it names none); its id is "userId_time".
 */
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.model.GameRequestContent;

import java.util.List;

public class GameRequestDialog extends FacebookDialogBase<GameRequestContent, GameRequestDialog.Result> {
    public GameRequestDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected Result answer(GameRequestContent content) {
        // The result shares the content's recipients list; the SDK's result holds its own list,
        // parsed from the reply.
        return new Result(newId(), content.getRecipients());
    }

    public static final class Result {
        private final String requestId;
        private final List<String> requestRecipients;

        Result(String requestId, List<String> requestRecipients) {
            this.requestId = requestId;
            this.requestRecipients = requestRecipients;
        }

        public String getRequestId() {
            return requestId;
        }

        public List<String> getRequestRecipients() {
            return requestRecipients;
        }
    }
}
