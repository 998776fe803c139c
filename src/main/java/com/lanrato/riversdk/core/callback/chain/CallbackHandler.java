/*
 * Base link of a chain that delivers a callback result. dispatch reads the shared message's
 * resultCode. CODE_FINISH ends at once, CODE_PASS_ON goes straight to handle, and any other code
 * is resolved by resolveResult and then applied. By default, handle forwards to the next link, and
 * the last link calls onResult on the payload's callback.
 */
package com.lanrato.riversdk.core.callback.chain;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;

public abstract class CallbackHandler {

    protected static final int RESULT_CONTINUE = 0;     //继续向下传递

    protected static final int RESULT_FINISH = 1;       //执行结束


    private final CallbackHandler next;

    protected Context context;

    public CallbackHandler(Context context, CallbackHandler next) {
        this.context = context;
        this.next = next;
    }

    public final void dispatch(CallbackMessage message) {
        // Example: a new message has resultCode 0, so each link runs resolveResult; if a link sets
        // CODE_PASS_ON, the links after it skip their own resolution.
        if (message.resultCode == CallbackMessage.CODE_FINISH) {
            finish(message);
        } else if (message.resultCode == CallbackMessage.CODE_PASS_ON) {
            handle(message);
        } else {
            int result = resolveResult(message);
            applyResult(message, result);
        }
    }

    // 这里应是当前Handler处理消息的逻辑部分
    protected void handle(CallbackMessage message) {
        forward(message);
    }

    // 这里为消息解析部分
    protected int resolveResult(CallbackMessage message) {
        return RESULT_CONTINUE;
    }

    protected void applyResult(CallbackMessage message, int result) {
        if (result == RESULT_CONTINUE) {
            handle(message);
        } else if (result == RESULT_FINISH) {
            finish(message);
        } else {
            // A result other than the two constants is only logged: the message is neither handled
            // nor finished, so its callback is never called.
            LogHelper.e("Invalid result: " + result);
        }
    }

    protected void forward(CallbackMessage message) {
        if (next != null) {
            next.dispatch(message);
        } else {
            finish(message);
        }
    }

    /**
     * CallbackHandler链的末尾回调
     */
    private void finish(CallbackMessage message) {
        // With no payload or no callback, the chain ends without calling anything.
        if (message != null && message.getPayload() != null && message.getPayload().getCallback() != null) {
            CallbackMessage.Payload payload = message.getPayload();

            payload.getCallback().onResult(payload.getStatusCode(), payload.getParams());
        }
    }
}
