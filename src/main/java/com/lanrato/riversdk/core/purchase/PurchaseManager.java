/*
 * Turns a purchase request into an ordered chain of steps for the store platform that the request
 * names. Every method that takes a request first asks the PURCHASE checker whether that platform
 * is available. The methods that start a chain report a refusal through the request's own
 * callback. When the check passes, the method looks up the platform's config in
 * PlatformInfo.configs and its PurchaseHandler in the inherited handlers map. It then builds the
 * step list, adds the request's pre- and post-actions where that flow allows them, and starts the
 * chain at index 0 with the config as the first step's input.
 */
package com.lanrato.riversdk.core.purchase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.component.core.ComponentManager;
import com.lanrato.riversdk.component.core.model.ComponentType;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.purchase.action.ActionChain;
import com.lanrato.riversdk.core.purchase.action.CheckPurchasesAction;
import com.lanrato.riversdk.core.purchase.action.CheckSpecificPurchaseAction;
import com.lanrato.riversdk.core.purchase.action.ConsumeAction;
import com.lanrato.riversdk.core.purchase.action.DeliverAction;
import com.lanrato.riversdk.core.purchase.action.GetOrderIdAction;
import com.lanrato.riversdk.core.purchase.action.InAppPurchaseAction;
import com.lanrato.riversdk.core.purchase.action.InitAction;
import com.lanrato.riversdk.core.purchase.action.QueryInventoryAction;
import com.lanrato.riversdk.core.purchase.action.QueryProductListAction;
import com.lanrato.riversdk.core.purchase.action.QueryPurchases2Action;
import com.lanrato.riversdk.core.purchase.action.QueryPurchasesAction;
import com.lanrato.riversdk.core.purchase.action.SubsInitAction;
import com.lanrato.riversdk.core.purchase.action.SubsPurchaseAction;
import com.lanrato.riversdk.core.purchase.action.SubsQueryAction;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.data.annotation.RiverLogger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * One shared instance is obtained through getInstance, so every caller uses the same handlers map
 * inherited from ComponentManager.
 */
public class PurchaseManager extends ComponentManager {

    private static final String TAG = "RiverPurchaseHandler";

    /**
     * Declared volatile so that under double-checked locking another thread never sees a partly
     * constructed instance.
     */
    private static volatile PurchaseManager instance;

    private PurchaseManager() {
    }

    public static PurchaseManager getInstance() {
        // The unlocked check skips synchronization once the instance exists. The second check
        // inside the lock stops two threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (PurchaseManager.class) {
                if (instance == null) {
                    instance = new PurchaseManager();
                }
            }
        }
        return instance;
    }

    /**
     * 发起支付，按购买类型组装action链
     */
    public void purchase(Activity activity, PurchaseAction action) {
        // A missing platform or an unusable activity fails with code 0 before anything is looked
        // up, so no handler or config is touched.
        if (!getChecker(ComponentType.PURCHASE).checked(action.getPlatform()) ||
            !ActivityUtils.isValid(activity)) {
            String errorMsg = "params is empty or the " + action.getPlatform().name()
                    + " jar is not found!";
            action.getCallback().onFailure(0, errorMsg);
            return;
        }

        WeakReference<Activity> reference = new WeakReference<>(activity);
        PlatformInfo.PlatformConfig config = PlatformInfo.configs.get(action.getPlatform());
        PurchaseHandler purchaseHandler = (PurchaseHandler) handlers.get(action.getPlatform());

        // Type 1 runs the in-app chain and type 2 runs the subscription chain. Any other value,
        // such as 3, returns without running a chain or calling the callback.
        if (action.getPurchaseInfo().getPurchaseType() == 1) {
            purchaseWithActionChain(reference.get(), config, purchaseHandler, action);
        } else if (action.getPurchaseInfo().getPurchaseType() == 2) {
            purchaseSubscription(reference.get(), config, purchaseHandler, action);
        }
    }

    @RiverLogger
    private void purchaseWithActionChain(Activity activity,
            PlatformInfo.PlatformConfig config, PurchaseHandler purchaseHandler,
            PurchaseAction purchaseAction) {
        LogHelper.d(TAG, "purchaseWithActionChain activity=" + activity + " config=" + config
                + " purchaseHandler=" + purchaseHandler + " purchaseAction=" + purchaseAction);
        // The order matters because each step hands its result to the next one through
        // chain.proceed. The chain initializes, checks existing purchases, queries inventory, gets
        // an order id, buys, consumes and then delivers.
        List<com.lanrato.riversdk.core.purchase.action.PurchaseAction> actions = new ArrayList<>();
        actions.add(new InitAction("InitAction"));
        actions.add(new QueryPurchasesAction("QueryPurchasesAction"));
        actions.add(new QueryInventoryAction("QueryAction"));
        actions.add(new GetOrderIdAction("GetOrderIdAction"));
        actions.add(new InAppPurchaseAction("InAppPurchaseAction"));
        actions.add(new ConsumeAction(ConsumeAction.NAME));
        actions.add(new DeliverAction("DeliverAction"));

        // The chain is created at index 0 before the pre-actions are inserted at the front of the
        // shared list. For example, pre-actions [A, B] give [A, B, InitAction, …], so they run
        // first, and post-actions run after DeliverAction.
        ActionChain chain = new ActionChain(activity, actions, 0, purchaseHandler, purchaseAction);
        chain.prependActions(purchaseAction.getPreActions());
        chain.appendActions(purchaseAction.getPostActions());
        chain.proceed(config);
    }

    /**
     * 订阅操作
     */
    private void purchaseSubscription(Activity activity,
            PlatformInfo.PlatformConfig config, PurchaseHandler purchaseHandler,
            PurchaseAction purchaseAction) {
        // Compared with the in-app chain, SubsInitAction and SubsQueryAction take the places of
        // the purchase and inventory queries, SubsPurchaseAction does the buying, and there is no
        // consume step.
        List<com.lanrato.riversdk.core.purchase.action.PurchaseAction> actions = new ArrayList<>();
        actions.add(new InitAction("InitAction"));
        actions.add(new SubsInitAction("SubsInitAction"));
        actions.add(new SubsQueryAction("SubsQueryAction"));
        actions.add(new GetOrderIdAction("GetOrderIdAction"));
        actions.add(new SubsPurchaseAction("SubsPurchaseAction"));
        actions.add(new DeliverAction("DeliverAction"));

        ActionChain chain = new ActionChain(activity, actions, 0, purchaseHandler, purchaseAction);
        chain.prependActions(purchaseAction.getPreActions());
        chain.appendActions(purchaseAction.getPostActions());
        chain.proceed(config);
    }

    /**
     * Runs the flow from StorePurchaseData the caller already holds, instead of starting a new
     * purchase. It applies the same availability and activity checks as purchase.
     */
    public void purchaseWithStoreData(Activity activity, StorePurchaseData data, PurchaseAction action) {
        if (!getChecker(ComponentType.PURCHASE).checked(action.getPlatform()) ||
                !ActivityUtils.isValid(activity)) {
            String errorMsg = "params is empty or the " + action.getPlatform().name()
                    + " jar is not found!";
            action.getCallback().onFailure(0, errorMsg);
            return;
        }

        WeakReference<Activity> reference = new WeakReference<>(activity);
        PlatformInfo.PlatformConfig config = PlatformInfo.configs.get(action.getPlatform());
        PurchaseHandler purchaseHandler = (PurchaseHandler) handlers.get(action.getPlatform());
        purchaseWithStoreDataChain(reference.get(), config, data, purchaseHandler, action);
    }

    private void purchaseWithStoreDataChain(Activity activity, PlatformInfo.PlatformConfig config, StorePurchaseData data, PurchaseHandler purchaseHandler, PurchaseAction purchaseAction) {
        // QueryPurchases2Action starts from the caller's data, so this chain has no order-id or
        // purchase step. It goes straight on to consuming and delivering.
        List<com.lanrato.riversdk.core.purchase.action.PurchaseAction> actions = new ArrayList<>();
        actions.add(new InitAction("InitAction"));
        actions.add(new QueryPurchases2Action("QueryPurchases2Action", data));
        actions.add(new ConsumeAction(ConsumeAction.NAME));
        actions.add(new DeliverAction("DeliverAction"));

        ActionChain chain = new ActionChain(activity, actions, 0, purchaseHandler, purchaseAction);
        chain.prependActions(purchaseAction.getPreActions());
        chain.appendActions(purchaseAction.getPostActions());
        chain.proceed(config);
    }

    @Deprecated
    public void checkSpecificPurchase(Context context, PurchaseAction action) {
        // Only the platform is checked here, because this flow needs a Context and not a visible
        // Activity. The application context is passed on to the chain.
        if (!getChecker(ComponentType.PURCHASE).checked(action.getPlatform())) {
            String errorMsg = "params is empty or the " + action.getPlatform().name()
                    + " jar is not found!";
            action.getCallback().onFailure(0, errorMsg);
            return;
        }

        PlatformInfo.PlatformConfig config = PlatformInfo.configs.get(action.getPlatform());
        PurchaseHandler purchaseHandler = (PurchaseHandler) handlers.get(action.getPlatform());
        checkSpecificPurchaseChain(context.getApplicationContext(), config, purchaseHandler, action);
    }

    @Deprecated
    private void checkSpecificPurchaseChain(Context context, PlatformInfo.PlatformConfig config,
            PurchaseHandler purchaseHandler, PurchaseAction purchaseAction) {
        // The chain has two steps, and the request's pre- and post-actions are not added to it.
        List<com.lanrato.riversdk.core.purchase.action.PurchaseAction> actions = new ArrayList<>();
        actions.add(new InitAction("InitAction"));
        actions.add(new CheckSpecificPurchaseAction(CheckSpecificPurchaseAction.NAME));

        ActionChain chain = new ActionChain(context, actions, 0, purchaseHandler, purchaseAction);
        chain.proceed(config);
    }

    public void checkPurchases(Context context, PurchaseAction action) {
        if (!getChecker(ComponentType.PURCHASE).checked(action.getPlatform())) {
            String errorMsg = "params is empty or the " + action.getPlatform().name()
                    + " jar is not found!";
            action.getCallback().onFailure(0, errorMsg);
            return;
        }

        PlatformInfo.PlatformConfig config = PlatformInfo.configs.get(action.getPlatform());
        PurchaseHandler purchaseHandler = (PurchaseHandler) handlers.get(action.getPlatform());
        checkPurchasesChain(context.getApplicationContext(), config, purchaseHandler, action);
    }

    private void checkPurchasesChain(Context context, PlatformInfo.PlatformConfig config,
        PurchaseHandler purchaseHandler, PurchaseAction purchaseAction) {
        // Consumes every owned purchase found, then runs the post-actions. There is no deliver step.
        List<com.lanrato.riversdk.core.purchase.action.PurchaseAction> actions = new ArrayList<>();
        actions.add(new InitAction("InitAction"));
        actions.add(new CheckPurchasesAction(CheckPurchasesAction.NAME));
        actions.add(new ConsumeAction(ConsumeAction.NAME));

        // Only the post-actions are appended here, and the request's pre-actions are not used.
        ActionChain chain = new ActionChain(context, actions, 0, purchaseHandler, purchaseAction);
        chain.appendActions(purchaseAction.getPostActions());
        chain.proceed(config);
    }

    public void queryProductList(Context context, int requestType, List<String> skuIds, PurchaseAction action) {
        if (!getChecker(ComponentType.PURCHASE).checked(action.getPlatform())) {
            String errorMsg = "params is empty or the " + action.getPlatform().name()
                    + " jar is not found!";
            // The failure code depends on the request type. For example, requestType 1 reports
            // 20010, and any other value, such as 2, reports 20011.
            int errorType = requestType == 1
                    ? 20010
                    : 20011;
            action.getCallback().onFailure(errorType, errorMsg);
            return;
        }

        PurchaseHandler handler = (PurchaseHandler) handlers.get(action.getPlatform());
        PlatformInfo.PlatformConfig config = PlatformInfo.configs.get(action.getPlatform());

        // QueryProductListAction receives requestType and skuIds directly, and its result goes to
        // the end of the chain.
        List<com.lanrato.riversdk.core.purchase.action.PurchaseAction> actions = new ArrayList<>();
        actions.add(new InitAction("InitAction"));
        actions.add(new QueryProductListAction("QueryProductListAction", requestType, skuIds));

        ActionChain chain = new ActionChain(context, actions, 0, handler, action);
        chain.proceed(config);
    }

    public void onActivityResult(Activity context, final int requestCode, final int resultCode,
            Intent data, PurchaseAction action) {
        // A null request or an unavailable platform is ignored without any callback. Otherwise the
        // result is forwarded unchanged to that platform's handler.
        if (action == null || !getChecker(ComponentType.PURCHASE).checked(action.getPlatform())) {
            return;
        }

        PurchaseHandler purchaseHandler = (PurchaseHandler) handlers.get(action.getPlatform());
        purchaseHandler.onActivityResult(context, requestCode, resultCode, data);
    }

    public void release(Context context, PurchaseAction action) {
        if (action == null || !getChecker(ComponentType.PURCHASE).checked(action.getPlatform())) {
            return;
        }

        PurchaseHandler purchaseHandler = (PurchaseHandler) handlers.get(action.getPlatform());
        // Hands teardown to the platform handler and does not change any chain that is already
        // running.
        purchaseHandler.destroy(context);
    }
}
