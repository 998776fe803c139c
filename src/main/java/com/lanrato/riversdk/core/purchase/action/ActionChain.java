/*
 * Runs a list of purchase steps one after another. Each step receives a fresh ActionChain whose
 * index points at the following step, so calling proceed on it moves the flow forward. All chains
 * in one flow share the same actions list object and the same request. Each new chain re-reads
 * purchaseInfo, config, listener and a wrapped callback from the request in its constructor. Once
 * the index passes the last step, the type of the value given to proceed decides which final
 * callback fires.
 */
package com.lanrato.riversdk.core.purchase.action;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.purchase.PurchaseConfig;
import com.lanrato.riversdk.core.purchase.PurchaseHandler;
import com.lanrato.riversdk.core.purchase.callback.ActionCallbackWrapper;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.flow.PurchaseListener;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActionChain implements PurchaseAction.ActionCallback {

    public static final String TAG = "ActionChain";

    public WeakReference<Context> contextRef;

    public List<PurchaseAction> actions;

    /**
     * Position of the step that this chain instance runs on proceed. It is fixed per instance, and
     * moving on means creating a new chain with index + 1.
     */
    public final int index;

    public PurchaseHandler handler;

    public PurchaseConfig config;

    public com.lanrato.riversdk.core.purchase.PurchaseAction params;

    public PurchaseCallback callback;

    public PurchaseListener listener;

    /**
     * These lists only record what was added. They are not passed to the chains created for later
     * steps, although the actions themselves remain in the shared list.
     */
    public List<PurchaseAction> prependedActions = new ArrayList<>();
    public List<PurchaseAction> appendedActions = new ArrayList<>();

    public PurchaseInfo purchaseInfo;

    public ActionChain(Context context, List<PurchaseAction> actions, int index,
            PurchaseHandler handler, com.lanrato.riversdk.core.purchase.PurchaseAction action) {
        this.contextRef = new WeakReference<>(context);
        this.actions = actions;
        this.index = index;
        this.handler = handler;
        this.params = action;

        this.purchaseInfo = action.getPurchaseInfo();
        this.config = action.getListener();
        // Each chain instance builds its own wrapper around the request's callback, tied to that
        // instance.
        this.callback = createCallback(action);
        this.listener = action.getStoreConfig();
    }

    private PurchaseCallback createCallback(com.lanrato.riversdk.core.purchase.PurchaseAction action) {
        ActionCallbackWrapper callbackWrapper =
                new ActionCallbackWrapper(this, action.getCallback());
        return callbackWrapper;
    }

    @Deprecated
    private boolean useOldStatusCode(Bundle params) {
        boolean useOldStatusCode = false;

        if (params != null) {
            useOldStatusCode = params.getBoolean("useOldStatusCode", false);
        }

        return useOldStatusCode;
    }

    @Override
    public void proceed(Object params) {
        proceed(params, index);
    }

    @Override
    public void proceed(Object params, int index) {
        if (index < 0) {
            throw new RuntimeException("proceed error index = " + index);
        }

        // End of the flow. A Bundle goes to onSuccess. A List is wrapped under "PURCHSEDATA_LIST"
        // and passed to netErrorCallback. Anything else, including null, goes to
        // unKnownErrorCallback with code 0. For example, ConsumeAction ends the check-purchases
        // chain with its list, so that flow takes the List branch.
        if (index >= actions.size()) {
            if (callback != null) {
                if (params instanceof Bundle) {
                    callback.onSuccess((Bundle) params);
                } else if (params instanceof List) {
                    Map<String, Object> bundle = new HashMap<>();
                    bundle.put("PURCHSEDATA_LIST", (List) params);
                    PurchaseAction.netErrorCallback(contextRef.get().getApplicationContext(), bundle, callback);
                } else {
                    PurchaseAction.unKnownErrorCallback(0, callback);
                }
            }
            return;
        }

        PurchaseAction action = actions.get(index);
        LogHelper.d(TAG, "proceed index = " + index + " currentAction is " + action.tag);
        // Cancellation is checked only before steps that are cancelable, so non-cancelable steps
        // still run for a silent request.
        if (isCancelled() && action.isCancelable()) {
            LogHelper.d(TAG, "user cancel! currentAction is " + action.tag);
            if (callback != null) {
                callback.onCancel();
            }
            return;
        }
        // The step gets a new chain for index + 1 as its callback, and calls proceed(result) on it
        // to start the following step with that result.
        action.run(new ActionChain(contextRef.get(),
                actions, index + 1, handler, this.params), params);
    }

    public boolean isCancelled() {
        // A request is treated as cancelled exactly when it is silent.
        return this.params != null && this.params.isSilent();
    }

    /**
     * 增加在actions中增加针对自定义action支持
     */
    public boolean insertAction(int index, PurchaseAction action) {
        if (action == null) {
            return false;
        }

        // Valid positions run from 0 to size inclusive, and size appends the action. With 7
        // actions, index 7 appends and index 8 returns false. Inserting at or before a live
        // chain's index shifts which action that chain runs.
        if (index < 0 || index > actions.size()) {
            return false;
        }

        actions.add(index, action);
        return true;
    }

    public int indexOfAction(String actionTag) {
        if (StringUtils.isEmpty(actionTag)) {
            return -1;
        }

        for (int i = 0; i < actions.size(); i++) {
            PurchaseAction action = actions.get(i);
            if (actionTag.equals(action.tag)) {
                return i;
            }
        }

        return -1;
    }

    public void prependActions(PurchaseAction... actions) {
        if (actions == null || actions.length <= 0) {
            return;
        }
        // Each call replaces the record and inserts the given actions at the front in their given
        // order.
        this.prependedActions = Arrays.asList(actions);
        this.actions.addAll(0, prependedActions);
    }

    public void appendActions(PurchaseAction... actions) {
        if (actions == null || actions.length <= 0) {
            return;
        }
        this.appendedActions = Arrays.asList(actions);
        this.actions.addAll(appendedActions);
    }

    /**
     * Affects only this instance, because each later chain reads its listener from the request
     * again.
     */
    public void setListener(PurchaseListener listener) {
        this.listener = listener;
    }
}
