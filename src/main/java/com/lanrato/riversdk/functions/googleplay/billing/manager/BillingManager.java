/*
 * Wraps the Play Billing library's BillingClient behind callback-based operations: setup,
 * subscription-support check, purchase and product queries, the purchase flow and consumption.
 * Every public operation builds a BillingTask and hands it to executeServiceRequest, which runs it
 * at once when the client is ready and connected, or otherwise (re)connects and runs it from the
 * connection's setup callback. A failed result from a task's library call goes through
 * retryIfNeeded, which re-submits the same task while retryCounts, keyed by task tag and response
 * code, stays under RETRY_LIMITS. currentTask, purchaseListener, currentSkuDetails and appContext
 * are shared mutable state that each new call overwrites, so the purchase result delivered later
 * to onPurchasesUpdated is matched against whichever launch ran last.
 */
package com.lanrato.riversdk.functions.googleplay.billing.manager;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseIntArray;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.android.vending.billing.IInAppBillingService;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.lanrato.riversdk.common.log.LogHelper.d;
import static com.lanrato.riversdk.common.log.LogHelper.e;
import static com.lanrato.riversdk.common.log.LogHelper.i;
import static com.lanrato.riversdk.common.log.LogHelper.w;

/**
 * 管理代码的应用内结算
 */
public class BillingManager implements PurchasesUpdatedListener
{

    /**
     * Log tag for the manager; the nested connection class declares its own TAG that shadows this
     * one.
     */
    private static final String TAG = "BillingManager";
    /**
     * Task tags name each kind of request; they are half of the retryCounts key, so every request
     * of one kind shares one retry budget, and onPurchasesUpdated compares currentTask against
     * LAUNCH_FLOW_TAG to decide whether a purchase error may be retried.
     */
    private static final String INIT_TAG = "INIT_TASK";
    private static final String SUBS_TASK_TAG = "SUBS_SUPPORT_TAG";
    private static final String QUERY_PURCHASE_TAG = "QUERY_PURCHASE_TASK";
    private static final String QUERY_PRODUCT_TAG = "QUERY_PRODUCT_TASK";
    private static final String QUERY_PRODUCT_LIST_TAG = "QUERY_PRODUCTLIST_TAG";
    private static final String LAUNCH_FLOW_TAG = "LAUNCH_FLOW_TASK";
    private static final String CONSUME_TAG = "CONSUME_TASK";

    /**
     * 自定义错误码 Internal Error
     */
    private static final int INTERNAL_ERROR_CODE = -101;
    /**
     * Value passed to onSuccess by init and isSubscriptionsSupported, which have no other payload
     * to return.
     */
    private static final int SUCCESS_CODE = 1;

    /**
     * Maps a response code to its retry ceiling; shouldRetry reads it with a default of 1, so
     * INTERNAL_ERROR_CODE, which is not listed, also gets one retry.
     */
    private static final SparseIntArray RETRY_LIMITS = new SparseIntArray();

    static {
        // 可重试错误码对应的最大重试次数
        RETRY_LIMITS.put(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED, 2);
        // With these limits a tag can be retried twice for SERVICE_DISCONNECTED and once for
        // SERVICE_TIMEOUT before its failure reaches the caller.
        RETRY_LIMITS.put(BillingClient.BillingResponseCode.SERVICE_TIMEOUT, 1);
    }

    /**
     * BillingClient不可用时的默认错误结果
     */
    private static final BillingResult INTERNAL_ERROR_RESULT = BillingResult.newBuilder()
            .setResponseCode(INTERNAL_ERROR_CODE)
            .setDebugMessage("An internal error occurred.")
            .build();

    /**
     * service断开连接时的默认错误结果，用于方便处理可重试
     */
    static final BillingResult DISCONNECTED_RESULT = BillingResult.newBuilder()
            .setResponseCode(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED)
            .setDebugMessage("Service connection is disconnected.")
            .build();

    /**
     * The listener of the latest startConnection call; it is replaced and the old one invalidated
     * on every reconnect, so only the newest connection may run its pending task.
     */
    private BillingServiceConnection serviceConnection;
    /**
     * Key handed to PurchaseVerifier in verifySignature; set by init and reset to empty by
     * destroy.
     */
    private String publicKey = "";
    /**
     * Last task submitted through executeServiceRequest or startServiceConnection;
     * onPurchasesUpdated uses it to re-run the launch flow on a retryable error.
     */
    private BillingTask currentTask = null;

    /**
     * Application context taken from the latest caller; used for string resources, for retries and
     * for building the client when it is missing.
     */
    Context appContext;

    //BillingClient 源码内部明确更新 反馈到当前Manger类时，得需要一个变量接收，具体参考BillingManager.onPurchasesUpdated
    PurchaseCallback<Purchase> purchaseListener;
    /**
     * Set by launchPurchaseFlow and read by handlePurchase to check that returned purchases are
     * for the requested SKU.
     */
    private SkuDetails currentSkuDetails;//当前发起购买的Sku商品详情

    /**
     * Created lazily by init or executeServiceRequest and nulled by destroy; tasks check it for
     * null because a task may run without a client.
     */
    BillingClient billingClient;
    //用于跟踪重试
    private final Map<Pair<String, Integer>, Integer> retryCounts = new HashMap<>();//重试次数

    /**
     * 初始化方法，必须是执行其他方法前面前执行
     *
     * @param context
     * @param publicKey
     * @param callback
     */
    public void init(Context context, final String publicKey, final PurchaseCallback<Integer> callback)
    {
        // A second init while the client is ready and the connection is flagged connected reports
        // success without rebuilding anything.
        if (billingClient != null && isServiceConnected() && billingClient.isReady()) {
            d(TAG, "Already setup.");
            callback.onSuccess(SUCCESS_CODE);
            return;
        }

        d(TAG, "Creating Billing client.");

        // Null context fails at once with the generic message, because getErrorMessage(null) skips
        // the resource lookup and returns the fallback text.
        if (context == null) {
            e(TAG, "init failed!!! context is null");
            callback.onFailure(10003, getErrorMessage(null));
            return;
        }
        // Only the application context is kept, so an Activity passed in is not retained by the
        // manager.
        appContext = context.getApplicationContext();

        this.publicKey = publicKey;
        // Always builds a new client here even if one exists, and registers this manager as the
        // purchase listener so purchase results arrive in onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(appContext)
                .enablePendingPurchases()
                .setListener(this)
                .build();

        d(TAG, "Starting setup.");

        // Init is the only task that reads result; startServiceConnection fills it via setParams
        // with the setup BillingResult, or leaves it null when the client is missing.
        startServiceConnection(new BillingTask(INIT_TAG)
        {
            @Override
            public void run()
            {
                // Null result means startServiceConnection ran the task directly because there was
                // no client.
                if (result == null) {
                    e(TAG, "startServiceConnection billingResult is null!!!");
                    callback.onFailure(10003, getErrorMessage("r1_gp_init_exception"));
                    return;
                }

                BillingResult billingResult = (BillingResult) result;
                //仅OK视为初始化成功
                if (isResultOk(billingResult)) {
                    e(TAG, "startServiceConnection success!!!");
                    callback.onSuccess(SUCCESS_CODE);
                } else {
                    //失败则检查是否需要重试

                    String errResult = BillingError.messageOf(billingResult.getResponseCode());
                    String msg = "[" + billingResult.getResponseCode() + "]:" + errResult;
                    // The EXCEPTION extra is read with an empty default so the comparison below
                    // never sees null.
                    String exception = billingResult.getExt("EXCEPTION", "");
                    e(TAG, "startServiceConnection failed!!! msg=" + msg + " exception=" + exception);

                    // A setup failure carrying a SERVICE_DISCONNECTED exception extra is swapped
                    // for DISCONNECTED_RESULT so shouldRetry sees a retryable code; otherwise the
                    // original code decides whether a retry happens.
                    BillingResult tmpResult = billingResult;
                    //服务断开异常转为可重试的结果
                    if ("SERVICE_DISCONNECTED".equals(exception)) {
                        tmpResult = DISCONNECTED_RESULT;
                    }

                    //是否重试？
                    if (retryIfNeeded(this, tmpResult)) {//重试
                        return;
                    }

                    // Reached once no retry applies, e.g. after the second SERVICE_DISCONNECTED
                    // retry for INIT_TAG has already been recorded.
                    callback.onFailure(10003, msg);
                }
            }
        });

    }

    /**
     * Method to start the service to listen to updates
     */
    private void startServiceConnection(BillingTask task)
    {
        // Stored before connecting so retryIfNeeded and onPurchasesUpdated can re-submit this task
        // later.
        currentTask = task;//重试会持续使用
        // Without a client there is nothing to connect, so the task runs immediately with its
        // result unset; every task except init checks billingClient itself and fails.
        if (billingClient == null) {
            d(TAG, "startServiceConnection failed because the billClient is null!!!. the next task is " + task.getTag());
            if (currentTask != null) {
                currentTask.run();
            }
        } else {
            // 先使旧连接失效
            invalidateServiceConnection();

            // The new connection owns the task and runs it exactly once, from
            // onBillingSetupFinished.
            serviceConnection = new BillingServiceConnection(task);
            billingClient.startConnection(serviceConnection);
        }
    }

    /**
     * Marks the current connection listener invalid and drops the reference, so a late setup
     * callback from it will not run its task.
     */
    private void invalidateServiceConnection()
    {
        if (serviceConnection != null) {
            serviceConnection.invalidate();
            serviceConnection = null;
        }
    }

    /**
     * True only after the current connection reported OK setup and has not since reported a
     * disconnect; together with billingClient.isReady this gates direct execution in
     * executeServiceRequest.
     */
    private boolean isServiceConnected()
    {
        return serviceConnection != null && serviceConnection.connected;
    }

    /**
     * One instance per startConnection call; valid is cleared when a newer connection replaces it,
     * and connected mirrors the latest setup and disconnect callbacks.
     */
    private class BillingServiceConnection implements BillingClientStateListener
    {

        private static final String TAG = "BillingServiceConn";

        /**
         * Guards valid so an invalidate racing with onBillingSetupFinished is either seen and the
         * task dropped, or happens after the check.
         */
        private final Object stateLock = new Object();

        /**
         * Volatile because the billing library's callbacks and the manager's callers may run on
         * different threads.
         */
        private volatile boolean connected;
        private volatile boolean valid = true;

        /**
         * 连接完成后要执行的任务
         */
        private BillingTask pendingTask;

        /**
         * 构造方法初始化，传递连接完成后的监听
         *
         */
        public BillingServiceConnection(BillingTask pendingTask)
        {
            // The task is run with the setup result whether setup succeeded or not; the task
            // decides how to treat a failure.
            this.pendingTask = pendingTask;
        }

        /**
         * Callback from billing client reporting setup finished.
         *
         * @param result 连接结果
         */
        @Override
        public void onBillingSetupFinished(BillingResult result)
        {
            d(TAG, this + " Setup finished. Response code: " + (result == null ? "null" : result.getResponseCode()));
            d(TAG, this + " Setup finished. Response debugMsg: " + (result == null ? "null" : result.getDebugMessage()));
            // A superseded connection clears its task and returns, so only the newest connection
            // continues the request.
            synchronized (stateLock) {
                if (!valid) {
                    pendingTask = null;
                    w(TAG, this + " curr connection is invalid!!!");
                    return;
                }
            }

            // Only an OK response marks the connection connected; any other code, or null, leaves
            // isServiceConnected false so the next request reconnects.
            if (isResultOk(result)) {
                d(TAG, this + " Setup successful. Continue the next step.");
                connected = true;
            } else {
                d(TAG, this + " Setup Failed.");
                connected = false;
            }

            // valid is checked again because invalidate may have run since the locked check.
            if (valid && pendingTask != null) {
                d(TAG, this + " notifySetupResult. the next task is " + pendingTask.getTag());
                // The task is detached before it runs, so a repeated setup callback on this
                // listener, for example after a retry, does not run it a second time.
                BillingTask tmpTask = pendingTask;
                //设置为空，防止重试结束再次执行
                pendingTask = null;
                // The setup result is handed over before run so init can inspect it; other tasks
                // ignore it and call the client anyway.
                tmpTask.setParams(result);
                tmpTask.run();
            }
        }

        /**
         * Callback from onBillingServiceDisconnected reporting that connection was lost.
         */
        @Override
        public void onBillingServiceDisconnected()
        {
            w(TAG, this + " onBillingServiceDisconnected");
            // Clearing connected makes the next executeServiceRequest reconnect instead of running
            // on a dropped service.
            connected = false;
        }

        /**
         * Called only from invalidateServiceConnection when a newer connection takes over or the
         * manager is destroyed.
         */
        void invalidate()
        {
            w(TAG, this + " markInvalid");
            synchronized (stateLock) {
                valid = false;
            }
        }
    }

    /**
     * 检测当前设备是否支持订阅类的商品购买。
     *
     * @return true 支持订阅
     */

    @Deprecated
    private boolean areSubscriptionsSupported2()
    {
        if (billingClient == null) {
            if (appContext == null) {
                return false;
            }
            billingClient = BillingClient.newBuilder(appContext)
                    .enablePendingPurchases()
                    .setListener(this)
                    .build();
        }

        BillingResult billingResult = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);

        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            w(TAG, "areSubscriptionsSupported() got an error response: " + billingResult.getResponseCode());
        }
        return billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
    }

    /**
     * 检测当前设备是否支持订阅类的商品购买，结果通过回调返回。
     */
    public void isSubscriptionsSupported(Context context, final PurchaseCallback<Integer> callback)
    {
        // The context is refreshed before the task so getErrorMessage and later retries use it.
        if (context != null) {
            appContext = context.getApplicationContext();
        }
        // The task runs after a connection is ensured; a failed connection still runs it, and
        // isFeatureSupported then reports the error that drives the retry below.
        executeServiceRequest(context, new BillingTask(SUBS_TASK_TAG)
        {
            @Override
            public void run()
            {
                // Possible when startServiceConnection ran the task without a client.
                if (billingClient == null) {
                    e(TAG, "isSubscriptionsSupported billingClient is null!");
                    callback.onFailure(10003, getErrorMessage("r1_gp_init_exception"));
                    return;
                }
                // isFeatureSupported answers synchronously, so the callback fires from inside run.
                BillingResult subsResult = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
                if (subsResult == null) {
                    e(TAG, "isSubscriptionsSupported return billingResult is null!!!");
                    callback.onFailure(10003, getErrorMessage("r1_gp_init_exception"));
                    return;
                }

                w(TAG, "isSubscriptionsSupported response: " + subsResult.getResponseCode() + " msg:" + subsResult.getDebugMessage());

                // Only OK counts as supported; FEATURE_NOT_SUPPORTED and every other code go to
                // the retry check and then to onFailure.
                if (subsResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    callback.onSuccess(SUCCESS_CODE);
                } else {
                    String errResult = BillingError.messageOf(subsResult.getResponseCode());
                    String msg = "[" + subsResult.getResponseCode() + "]:" + errResult;
                    e(TAG, "isSubscriptionsSupported failed!!! msg=" + msg);
                    //检查是否需要重试
                    if (retryIfNeeded(this, subsResult)) {
                        return;
                    }
                    //返回错误原因
                    callback.onFailure(10003, msg);
                }
            }
        });
    }

    /**
     * 查询未消耗的应用内商品购买记录
     *
     * @param context
     * @param callback
     */
    public void queryInAppPurchases(Context context, final PurchaseCallback<List<Purchase>> callback)
    {
        //查询未消耗商品
        queryPurchases(context, BillingClient.SkuType.INAPP, callback);
    }

    /**
     * 查询订阅商品购买记录
     * @param context
     * @param callback
     */
    public void querySubsPurchases(Context context, final PurchaseCallback<List<Purchase>> callback)
    {
        //查询订阅商品
        queryPurchases(context, BillingClient.SkuType.SUBS, callback);
    }

    /**
     * 查询未处理的订单列表
     *
     * @param context
     * @param skuType INAPP-消费型或非消费型 SUBS-订阅型
     * @param callback
     */
    private void queryPurchases(Context context, final String skuType, final PurchaseCallback<List<Purchase>> callback)
    {
        // Logs the raw arguments through the varargs LogHelper overload.
        i(TAG, context,skuType,callback);
        if (context != null) {
            appContext = context.getApplicationContext();
        }

        // INAPP and SUBS queries share QUERY_PURCHASE_TAG, so they share one retry count per
        // response code.
        executeServiceRequest(context, new BillingTask(QUERY_PURCHASE_TAG)
        {
            @Override
            public void run()
            {
                if (billingClient == null) {
                    e(TAG, "queryPurchases billingClient is null!");
                    callback.onFailure(10004, getErrorMessage("r1_gp_query_exception"));
                    return;
                }

                // queryPurchases answers synchronously here, so the elapsed time covers the whole
                // call.
                long startQueryTime = System.currentTimeMillis();
                Purchase.PurchasesResult purchaseResult = billingClient.queryPurchases(skuType);
                long queryTimeout = System.currentTimeMillis() - startQueryTime;
                i(TAG, "Querying purchases elapsed time: " + queryTimeout + "ms");
                // The task itself is passed along so a retryable result can re-submit it.
                onQueryPurchasesFinished(appContext, this, purchaseResult, callback);
            }
        });
    }

    /**
     * BillingClient的查询未处理订单列表回调
     *
     * @param purchaseResult
     */
    private void onQueryPurchasesFinished(Context context,BillingTask task, Purchase.PurchasesResult purchaseResult, final PurchaseCallback<List<Purchase>> callback)
    {
        // Shared by both purchase types; the callback gets onSuccess with a list (possibly empty)
        // or onFailure with code 10004.
        i(TAG,"onQueryPurchasesFinished result=" + StringUtils.valueOf(purchaseResult));

        // A missing result or missing BillingResult is not retried; it fails directly with the
        // localized query-error text.
        if (purchaseResult == null || purchaseResult.getBillingResult() == null) {
            e(TAG, "onQueryPurchasesFinished result is null!");
            callback.onFailure(10004, getErrorMessage("r1_gp_query_exception"));
            return;
        }
        d(TAG, "Query Purchases Finished Response code:" + purchaseResult.getBillingResult().getResponseCode());
        d(TAG, "Query Purchases Finished Response msg:" + purchaseResult.getBillingResult().getDebugMessage());
        d(TAG, "Query Purchases Finished purchases:" + StringUtils.valueOf((Object) purchaseResult.getPurchasesList()));

        // Retry is checked before the OK test, so a retryable code never reaches the caller until
        // its limit for QUERY_PURCHASE_TAG and that code is used up.
        if (retryIfNeeded(task, purchaseResult.getBillingResult())){
            return;
        }

        if (!isResultOk(purchaseResult.getBillingResult())) {
            // The message prefers the library's debug text and falls back to BillingError's text;
            // e.g. code 7 with an empty debug message becomes "[7]:" plus
            // BillingError.messageOf(7).
            String msgTip = StringUtils.isNotEmpty(purchaseResult.getBillingResult().getDebugMessage())?
                     purchaseResult.getBillingResult().getDebugMessage() :
                            BillingError.messageOf(purchaseResult.getBillingResult().getResponseCode());
            String msg = "[" + purchaseResult.getBillingResult().getResponseCode() + "]:" + msgTip;

            w(TAG, "onQueryPurchasesFinished failed!!!msg=" + msg);

            callback.onFailure(10004, msg);
            return;
        }

        d(TAG, "Query purchases was successful.");

        List<Purchase> purchaseDataList = purchaseResult.getPurchasesList();
        d(TAG, "query purchases finished unConsume purchaseDataList:" + StringUtils.valueOf((Object) purchaseDataList));
        // A null or empty purchase list is still a success, returned as a new empty list so
        // callers never receive null.
        if (purchaseDataList == null || purchaseDataList.size() <= 0) {
            callback.onSuccess(new ArrayList<Purchase>());
            return;
        }

        callback.onSuccess(purchaseDataList);
    }

    /**
     * 查询应用内商品信息
     *
     * @param skuList
     * @param callback
     */
    public void queryInAppSkuDetails(Context context, List<String> skuList, PurchaseCallback<List<SkuDetails>> callback)
    {
        querySkuDetails(context, skuList, BillingClient.SkuType.INAPP, callback);
    }

    /**
     * 查询订阅型商品信息
     *
     * @param skuList
     * @param callback
     */
    public void querySubsSkuDetails(Context context, List<String> skuList, PurchaseCallback<List<SkuDetails>> callback)
    {
        querySkuDetails(context, skuList, BillingClient.SkuType.SUBS, callback);
    }

    /**
     * 按类型查询商品信息
     * @param itemType
     * @param skuList
     */
    private void querySkuDetails(Context context, final List<String> skuList, final String itemType,
                                 final PurchaseCallback<List<SkuDetails>> callback)
    {
        // Logs the raw arguments through the varargs LogHelper overload.
        i(TAG,context,skuList,itemType,callback);
        if (context != null) {
            appContext = context.getApplicationContext();
        }

        // Non-recoverable variant: a missing client fails immediately instead of being retried.
        executeServiceRequest(context, new BillingTask(QUERY_PRODUCT_TAG)
        {
            @Override
            public void run()
            {
                // Passing this lets onSkuDetailsFinished re-submit the same task on a retryable
                // result.
                runSkuDetailsQuery(this, false, skuList, itemType, callback);
            }
        });
    }

    /**
     * 查询商品信息，BillingClient不可用时按可恢复异常处理
     */
    public void queryProductList(Context context, final String itemType, final List<String> skuList,
                                 final PurchaseCallback<List<SkuDetails>> callback)
    {
        // Differs from querySkuDetails only in its tag, its argument order and the recoverable
        // flag.
        if (context != null) {
            appContext = context.getApplicationContext();
        }

        // Uses its own tag, so its retry budget is separate from QUERY_PRODUCT_TAG's.
        executeServiceRequest(context, new BillingTask(QUERY_PRODUCT_LIST_TAG)
        {
            @Override
            public void run()
            {
                // Recoverable variant: a missing client is turned into INTERNAL_ERROR_RESULT,
                // which is retryable once.
                runSkuDetailsQuery(this, true, skuList, itemType, callback);
            }
        });
    }

    /**
     * 执行Sku列表查询BillingClient API接口，区别对待可恢复异常
     */
    private void runSkuDetailsQuery(final BillingTask task,
            final boolean isRecoverable, final List<String> skuList, final String itemType,
            final PurchaseCallback<List<SkuDetails>> callback)
    {
        // Client missing because the task ran without a connection.
        if (billingClient == null) {
            e(TAG, "queryInventory billingClient is null!");
            // The recoverable path feeds INTERNAL_ERROR_RESULT into the normal result handling:
            // the first time, shouldRetry allows it (default limit 1), and retryIfNeeded calls
            // executeServiceRequest with appContext, which can build a fresh client; the second
            // time the failure reaches the callback as "[-101]:" plus the debug message.
            if (isRecoverable) {
                onSkuDetailsFinished(appContext, task,skuList, itemType, INTERNAL_ERROR_RESULT, null, callback);
            } else {
                callback.onFailure(10004, getErrorMessage("r1_gp_query_exception"));
            }
            return;
        }

        // The SKU list and type are passed through unchanged; checks on an empty list are left to
        // the library.
        SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
        builder.setSkusList(skuList).setType(itemType);
        //异步查询商品
        billingClient.querySkuDetailsAsync(builder.build(), new SkuDetailsResponseListener()
        {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList)
            {
                // The result arrives asynchronously from the library and is routed with the
                // originating task so a retry re-runs the same query.
                onSkuDetailsFinished(appContext,task, skuList, itemType, billingResult, skuDetailsList, callback);
            }
        });
    }

    /**
     * 查询商品信息回调
     */
    private void onSkuDetailsFinished(Context context, BillingTask task,List<String> skuList, String itemType, BillingResult billingResult, List<SkuDetails> skuDetailsList,
                                      PurchaseCallback<List<SkuDetails>> callback)
    {
        d(TAG, "Query SkuDetails finished. Response code: " + (billingResult==null?"null":billingResult.getResponseCode()));
        d(TAG, "Query SkuDetails finished. Response msg: " + (billingResult==null?"null":billingResult.getDebugMessage()));
        d(TAG, "Query SkuDetails finished. skuDetailsList: " + (skuDetailsList==null?"null":skuDetailsList.toString()));

        // No callback means nobody waits for the result, so it is dropped after logging, before
        // any retry is attempted.
        if (callback == null) {
            return;
        }

        // A null result is not retried; it fails directly with the localized query-error text.
        if (billingResult == null) {
            e(TAG, "onSkuDetailsResponse result is null!");
            callback.onFailure(10004, getErrorMessage("r1_gp_query_exception"));
            return;
        }

        // Retry is checked before the OK test, so retryable codes are re-queried until the limit
        // for this tag and code is reached.
        if (retryIfNeeded(task, billingResult)){
            return;
        }

        // Message built the same way as in onQueryPurchasesFinished, preferring the debug message
        // over BillingError's text.
        if (!isResultOk(billingResult)) {
            String msgTip = StringUtils.isNotEmpty(billingResult.getDebugMessage())?
                    billingResult.getDebugMessage() :
                    BillingError.messageOf(billingResult.getResponseCode());
            String msg = "[" + billingResult.getResponseCode() + "]:" + msgTip;

            e(TAG, "querySkuDetails failed!!!msg=" + msg);

            callback.onFailure(10004, msg);
            return;
        }

        // An OK response with no details means none of the requested IDs matched the given type;
        // it is reported as a failure with the localized product-missing message, never as an
        // empty success.
        if (skuDetailsList == null || skuDetailsList.size() == 0) {
            //i18n 错误提示信息
            String msg = getErrorMessage("r1_gp_product_id_not_exists");
            e(TAG, "querySkuDetails success!! but not found the productIds！！！");
            e(TAG, "querySkuDetails itemType=" + itemType);
            e(TAG, "querySkuDetails skuList=" + StringUtils.valueOf((Object) skuList));
            callback.onFailure(10004, msg);
            return;
        }

        callback.onSuccess(skuDetailsList);
    }

    /**
     * 展示购买
     *
     * @param activity      当前活动
     * @param skuDetailInfo Sku商品详情
     * @param orderId       订单号
     * @param roleId        账号id(accountId)
     * @param listener      购买结果监听
     */
    public void launchPurchaseFlow(Activity activity, SkuDetails skuDetailInfo, String orderId, String roleId,
            PurchaseCallback<Purchase> listener)
    {
        // Delegates with oldSku null, meaning no subscription replacement.
        launchPurchaseFlow(activity, skuDetailInfo, null, orderId, roleId, listener);
    }

    /**
     * 展示购买
     *
     * @param activity                      当前活动
     * @param skuDetailInfo                 Sku商品详情
     * @param oldSku                        旧订阅产品Sku
     * @param orderId                       订单号
     * @param roleId        账号id(accountId)
     * @param listener                    购买结果监听
     */
    public void launchPurchaseFlow(Activity activity, SkuDetails skuDetailInfo, String oldSku,
            String orderId, String roleId, PurchaseCallback<Purchase> listener)
    {
        d(TAG, "Start launching in-app purchase flow.............");
        d(TAG, "Launching in-app purchase flow. activity:" + activity);
        d(TAG, "Launching in-app purchase flow. SkuDetails:" + StringUtils.valueOf(skuDetailInfo));
        d(TAG, "Launching in-app purchase flow. oldSku:" + StringUtils.valueOf((Object) oldSku));
        d(TAG, "Launching in-app purchase flow. orderId:" + StringUtils.valueOf((Object) orderId));
        d(TAG, "Launching in-app purchase flow. accountId:" + StringUtils.valueOf((Object) roleId));
        d(TAG, "Launching in-app purchase flow. listener:" + listener);

        // activity must be non-null; its application context replaces appContext for later retries
        // and resource lookups.
        this.appContext = activity.getApplicationContext();
        // The outcome is not delivered by this method; it reaches onPurchasesUpdated, which
        // reports to this listener, so a later launch replaces the listener of an earlier one.
        this.purchaseListener = listener;
        this.currentSkuDetails = skuDetailInfo;

        // The launch task becomes currentTask, which lets onPurchasesUpdated re-run it for a
        // retryable result.
        executeServiceRequest(appContext, new BillingTask(LAUNCH_FLOW_TAG)
        {
            @Override
            public void run()
            {
                // The failure goes to purchaseListener, which was set just before this task was
                // created.
                if (billingClient == null) {
                    e(TAG, "launchPurchaseFlow billingClient is null!");
                    purchaseListener.onFailure(10005, getErrorMessage("r1_gp_billing_exception"));
                    return;
                }

                // Specify a null string as oldSku if you are not upgrading.
                d(TAG, "Launching in-app purchase flow. Replace old SKU? " + (oldSku != null));
                // The order number goes in as the developer ID and the role ID as the account ID;
                // oldSku is only set for a subscription upgrade.
                BillingFlowParams purchaseParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(skuDetailInfo)//输入一个必选的SkuDetails ，指定要购买的产品。
                        .setDeveloperId(orderId)//订单号作为开发者id
                        .setAccountId(roleId)
                        .setOldSku(oldSku)//当前订阅产品，升级到新产品时。允许用户从当前订阅Sku升级到新Sku。如果不升级你的订阅，使用null
                        .build();

                // The returned BillingResult is ignored; both launch errors and purchase outcomes
                // are handled when the library calls onPurchasesUpdated.
                billingClient.launchBillingFlow(activity, purchaseParams);
            }
        });
    }

    /**
     * 通知购买结果回调
     *
     * @param billingResult
     * @param purchases
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases)
    {
        // Called by the library for every purchase update, including ones not started by
        // launchPurchaseFlow.
        d(TAG, "Purchase Updated. Response code: " + (billingResult==null?"null":billingResult.getResponseCode()));
        d(TAG, "Purchase Updated. Response msg: " + (billingResult==null?"null":billingResult.getDebugMessage()));
        d(TAG, "Purchase Updated. purchases list: " + StringUtils.valueOf((Object) purchases));

        // Without a registered listener (none launched yet, or after destroy) updates are only
        // logged.
        if (purchaseListener != null) {
            if (billingResult == null) {
                w(TAG, "Purchase Updated. billingResult is null!!!");
                purchaseListener.onFailure(10005, getErrorMessage("r1_gp_billing_exception"));
                return;
            }

            //当前为发起购买任务时，可重试的错误走重试
           if (currentTask != null && LAUNCH_FLOW_TAG.equals(currentTask.getTag())){
               // The purchase flow is re-launched only while the latest task is still the launch
               // task; if another request was submitted since, the error goes to the listener
               // instead.
               if (retryIfNeeded(currentTask, billingResult)){
                   return;
               }

           }

            // Any non-OK code, including USER_CANCELED, reaches the listener as onFailure with
            // code 10005.
            if (!isResultOk(billingResult)) {
                String msgTip = StringUtils.isNotEmpty(billingResult.getDebugMessage())?
                        billingResult.getDebugMessage() :
                        BillingError.messageOf(billingResult.getResponseCode());
                String msg = "[" + billingResult.getResponseCode() + "]:" + msgTip;

                w(TAG, "Purchase Updated. billingResult is failed!!! msg=" + msg);
                purchaseListener.onFailure(10005, msg);
                return;
            }

            // An OK result without purchases is still treated as a failure.
            if (purchases == null || purchases.size() == 0) {
                w(TAG, "Purchase Updated. billingResult is failed!!! purchases list is empty!!!");
                purchaseListener.onFailure(10005, getErrorMessage("r1_gp_billing_exception"));
                return;
            }

            // Each purchase produces its own listener callback, so a list of two yields two
            // onSuccess or onFailure calls.
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        }
    }

    /**
     * Checks one purchase against the launched SKU and the signature, then reports it to
     * purchaseListener.
     */
    private void handlePurchase(Purchase purchase)
    {
        // currentSkuDetails must be set, which launchPurchaseFlow does; a purchase for another SKU
        // fails with the default error.
        if (!purchase.getSku().equals(currentSkuDetails.getSku())) {
            w(TAG, "handlePurchase purchase reult purcaseSku not equals query sku!!!");
            purchaseListener.onFailure(10005, BillingErrors.DEFAULT_ERROR.getMessage());
            return;
        }

        // Signature check runs on the raw JSON and signature the library returned.
        if (!verifySignature(purchase.getOriginalJson(), purchase.getSignature())) {
            String msg = "Got a purchase: " + purchase.toString() + "; but signature is bad; please rechecked your RSA_KEY!!!";
            w(TAG, msg);
            purchaseListener.onFailure(10005, msg);
            return;
        }

        i(TAG, "Purchase Updated. onSuccess!!!");
        // Success hands the Purchase to the listener; consuming it is left to consumePurchase or
        // consumePurchases.
        purchaseListener.onSuccess(purchase);
    }

    /**
     * 消费所有相关的商品
     *
     * @param purchaseList     需要消费的商品
     * @param callback 消费回调，返回消费失败表与消费成功列表
     */
    public void consumePurchases(Context context, final List<Purchase> purchaseList, final PurchaseCallback<Map<String, Object>> callback)
    {
        // purchaseList must be non-null; with an empty list the loop never runs and the callback
        // is never called.
        i(TAG, context, purchaseList, callback);
        if (context != null) {
            appContext = context.getApplicationContext();
        }
        //因消费API是异步调用，需要全部做完后再统一回调结果给游戏，所以必须需要一个变量进行记录
        HashMap<Purchase, BillingError> consumeFailMap = new HashMap<>();
        // The fail map, success list and result map are shared by every item of this batch and
        // passed to each item's handler.
        ArrayList<Purchase> consumeSuccList = new ArrayList<>();
        HashMap<String, Object> resultMap = new HashMap<>();

        //循环每一个需要消费操作，依次处理
        for (int i = 0; i < purchaseList.size(); i++) {
            // isFinished is true only for the item at the last index; that item's result triggers
            // the single callback carrying both collections.
            consumePurchaseBatch(context, purchaseList.get(i), consumeFailMap, consumeSuccList, resultMap, i == purchaseList.size() - 1, callback);
        }
    }

    /**
     * 批量消费中消费单个商品
     * @param purchase
     * @param consumeFailMap
     * @param consumeSuccList
     * @param resultMap
     * @param isFinished     是否循环终点，消费统一通知钩子
     * @param callback
     */
    private void consumePurchaseBatch(Context context, final Purchase purchase, final HashMap<Purchase, BillingError> consumeFailMap,
                                      final ArrayList<Purchase> consumeSuccList,
                                      final HashMap<String, Object> resultMap, final boolean isFinished, final PurchaseCallback<Map<String, Object>> callback)
    {
        // Submits one consume task for one purchase of a batch; results accumulate in the shared
        // collections.
        d(TAG, "Start consume purchase flow.............");
        d(TAG, "Consume purchase flow. purchase:" + StringUtils.valueOf(purchase));

        //待消费的商品不允许为空
        if (purchase == null) {
            d(TAG, "Consume purchase flow. purchase is null!!!!");
            // A null purchase goes straight to the result handler, which reports through
            // purchaseListener rather than the batch callback.
            onBatchConsumeFinished(null, null, null, consumeFailMap, consumeSuccList, resultMap, isFinished, callback);
            return;
        }

        // All batch items use CONSUME_TAG, so they share one retry count per response code with
        // single consumes too.
        executeServiceRequest(context, new BillingTask(CONSUME_TAG)
        {
            @Override
            public void run()
            {
                if (billingClient == null) {
                    e(TAG, "consumeAsync billingClient is null!");
                    purchaseListener.onFailure(10006, getErrorMessage("r1_gp_consume_exception"));
                    return;
                }
                // Captured so the async listener can hand the task to the retry logic.
                final BillingTask task = this;
                //异步模式，消费订单操作
                ConsumeParams.Builder builder = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken());
                //有developerPayload时一并传递
                if (StringUtils.isNotEmpty(purchase.getDeveloperPayload())) {
                    builder.setDeveloperPayload(purchase.getDeveloperPayload());
                }
                ConsumeResponseListener listener = new ConsumeResponseListener()
                {
                    @Override
                    public void onConsumeResponse(BillingResult billingResult, String purchaseToken)
                    {
                        d(TAG, "Consume Purchase：" + purchase.getOriginalJson());
                        d(TAG, "Consume Purchase finished. Response code: " + (billingResult==null?"null":billingResult.getResponseCode()));
                        d(TAG, "Consume Purchase finished. Response msg: " + (billingResult==null?"null":billingResult.getDebugMessage()));
                        onBatchConsumeFinished(billingResult, task, purchase, consumeFailMap, consumeSuccList, resultMap, isFinished, callback);
                    }
                };
                // The answer arrives asynchronously in onConsumeResponse, once per submitted
                // purchase.
                billingClient.consumeAsync(builder.build(), listener);
            }
        });
    }

    /**
     * 批量消费中单个商品的消费结果回调
     *
     * @param billingResult
     * @param task
     * @param purchase
     * @param consumeFailMap
     * @param consumeSuccList
     * @param resultMap
     * @param isFinished      是否循环终点，统一通知钩子
     * @param callback
     */
    final void onBatchConsumeFinished(final BillingResult billingResult, final BillingTask task,
                                      final Purchase purchase, final HashMap<Purchase, BillingError> consumeFailMap,
                                      final ArrayList<Purchase> consumeSuccList,
                                      final HashMap<String, Object> resultMap,
                                      final boolean isFinished, final PurchaseCallback<Map<String, Object>> callback)
    {
        // Records one consume outcome of a batch and calls the batch callback when the flagged
        // last item completes.
        i(TAG,billingResult, purchase, consumeFailMap, consumeSuccList, resultMap, isFinished, callback);
        // A null purchase or result is reported to purchaseListener with code 10006 and not
        // recorded, so the batch callback is not called for this item.
        if (purchase == null || billingResult == null) {
            //提醒上层，消费由于商品为空，失败啦
            e(TAG, "Consume purchase failed!!!! the BillingResult or Purchase is null!!!");
            purchaseListener.onFailure(10006, getErrorMessage("r1_gp_consume_exception"));
            return;
        }

        // A retryable result re-submits the consume task without recording anything for this
        // purchase.
        if (retryIfNeeded(task, billingResult)){
            return;
        }

        //按结果记录消费成功或失败
        if (isResultOk(billingResult)) {
            //消费成功列表
            consumeSuccList.add(purchase);
        } else {
            //消费失败列表
            BillingError errCode = BillingError.fromResponseCode(billingResult.getResponseCode());
            // Failures map each purchase to the BillingError derived from its response code.
            consumeFailMap.put(purchase, errCode);
        }

        // The callback is reached through onSuccess even if every purchase failed; callers read
        // consume_fail_map and consume_succ_list to tell the outcomes apart.
        if (isFinished) {

            resultMap.put("consume_fail_map", consumeFailMap);
            resultMap.put("consume_succ_list", consumeSuccList);

            callback.onSuccess(resultMap);
        }
    }

    /**
     * 消费运营商支付API接口，消费成功后，购买的商品可再次购买
     * @param purchase 需要消费的商品
     */
    public void consumePurchase(Context context, final Purchase purchase, final PurchaseCallback<Purchase> callback)
    {
        // Consumes one purchase so the item can be bought again; the result goes to callback as
        // the purchase or as a BillingError code and message.
        d(TAG, "Start consume purchase flow.............");
        d(TAG, "Consume purchase flow. purchase:" + StringUtils.valueOf(purchase));

        //待消费的商品不允许为空
        if (purchase == null) {
            d(TAG, "Consume purchase flow. purchase is null!!!!");
            // The casts select this overload unambiguously; a null purchase ends as onFailure with
            // BillingErrors.DEFAULT_ERROR.
            onConsumeFinished((BillingResult) null,(BillingTask) null, (Purchase) null, callback);
            return;
        }

        if (context != null) {
            appContext = context.getApplicationContext();
        }

        // Shares CONSUME_TAG and its retry counts with batch consumption.
        executeServiceRequest(context, new BillingTask(CONSUME_TAG)
        {
            @Override
            public void run()
            {
                if (billingClient == null) {
                    e(TAG, "consumeAsync billingClient is null!");
                    purchaseListener.onFailure(10006, getErrorMessage("r1_gp_consume_exception"));
                    return;
                }
                BillingTask task = this;

                //异步模式，消费订单操作
                ConsumeParams.Builder builder = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken());
                //有developerPayload时一并传递
                if (StringUtils.isNotEmpty(purchase.getDeveloperPayload())) {
                    builder.setDeveloperPayload(purchase.getDeveloperPayload());
                }

                billingClient.consumeAsync(builder.build(), new ConsumeResponseListener()
                {
                    @Override
                    public void onConsumeResponse(BillingResult billingResult, String purchaseToken)
                    {
                        d(TAG, "Consume Purchase：" + purchase.getOriginalJson());
                        d(TAG, "Consume Purchase finished. Response code: " + (billingResult==null?"null":billingResult.getResponseCode()));
                        d(TAG, "Consume Purchase finished. Response msg: " + (billingResult==null?"null":billingResult.getDebugMessage()));
                        // The same task instance is handed on so a retryable result re-runs this
                        // consume.
                        onConsumeFinished(billingResult, task, purchase, callback);
                    }
                });
            }
        });
    }

    /**
     * 单个商品消费结果回调
     *
     * @param billingResult
     * @param task 可重试时重新执行的任务
     */
    private void onConsumeFinished(final BillingResult billingResult,
                                   BillingTask task, final Purchase purchase, final PurchaseCallback<Purchase> callback)
    {
        // Maps one consume result to the callback, retrying first when the code allows it.
        i(TAG,billingResult, purchase, callback);
        if (purchase == null || billingResult == null) {
            //提醒上层，消费由于商品为空，失败啦
            e(TAG, "Consume purchase failed!!!! the BillingResult or Purchase is null!!!");
            BillingError error = BillingErrors.DEFAULT_ERROR;
            callback.onFailure(error.getCode(), error.getMessage());
            return;
        }

        // A null task never retries, since retryIfNeeded requires a task.
        if (retryIfNeeded(task, billingResult)){
            return;
        }

        if (isResultOk(billingResult)) {
            callback.onSuccess(purchase);
        } else {
            // BillingError.fromResponseCode supplies both the code and message passed to
            // onFailure.
            BillingError errorType = BillingError.fromResponseCode(billingResult.getResponseCode());
            callback.onFailure(errorType.getCode(), errorType.getMessage());
        }
    }

    /**
     * 释放所有资源，断开BillingClient连接并置空变量
     */
    public void destroy()
    {
        // Order matters: the connection is invalidated before endConnection so any late setup
        // callback from it is dropped instead of running a task against a nulled client.
        d(TAG, "Destroying the manager.");

        // Clearing retry counts here is the only reset, so the retry budget for each tag and code
        // lasts until the manager is destroyed.
        retryCounts.clear();
        currentTask = null;

        invalidateServiceConnection();
        publicKey = "";
        currentSkuDetails = null;
        purchaseListener = null;


        if (billingClient != null) {
            // endConnection is only called on an existing client; the reference is nulled either
            // way so the next request or init builds a new one.
            billingClient.endConnection();
        }
        billingClient = null;
        appContext = null;
    }

    /**
     * Delegates to PurchaseVerifier with the key stored by init; an IOException during
     * verification counts as a failed check.
     */
    private boolean verifySignature(final String signedData, final String signature)
    {
        if (StringUtils.isEmpty(publicKey)) {
            return true;
        }
        try {
            return PurchaseVerifier.verifyPurchase(publicKey, signedData, signature);
        } catch (IOException e) {
            e.printStackTrace();
            e(TAG, "Got an exception trying to validate a purchase: " + e);
            return false;
        }
    }

    /**
     * A named, re-runnable unit of work: the tag keys the retry counts and result carries the
     * setup BillingResult when started through a connection.
     */
    abstract class BillingTask
    {
        private String tag;
        /**
         * Only filled by onBillingSetupFinished; a task re-run directly keeps whatever value it
         * had from an earlier setup.
         */
        public Object result;

        public BillingTask(String tag)
        {
            this.tag = tag;
        }

        public String getTag()
        {
            return tag;
        }

        /**
         * Called by the connection just before run, so run can read result immediately.
         */
        public void setParams(Object result)
        {
            this.result = result;
        }

        /**
         * Runs the request; implementations must deliver their outcome to a callback or hand a
         * retryable result to retryIfNeeded.
         */
        public abstract void run();
    }

    /**
     * Resolves a string resource by name through ResourceUtils; an empty name, a missing context
     * or a lookup exception all yield the fixed fallback text.
     */
    private String getErrorMessage(String tips)
    {
        if (!TextUtils.isEmpty(tips) && appContext != null) {
            try {
                return ResourceUtils.getString(appContext, tips);
            } catch (Exception e) {
                LogHelper.exception(TAG, e);
                e.printStackTrace();
            }
        }
        return "Error during purchase";
    }

    //仅OK视为成功
    public boolean isResultOk(BillingResult billingResult)
    {
        // Null counts as failure, so callers can pass library results straight in.
        if (billingResult == null) {
            return false;
        }
        int responseCode = billingResult.getResponseCode();
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            return true;
        }

        return false;
    }

    /**
     * Retryable codes are INTERNAL_ERROR_CODE, SERVICE_TIMEOUT and SERVICE_DISCONNECTED;
     * everything else, including USER_CANCELED and ERROR, fails at once.
     */
    private boolean isRetryableError(BillingResult billingResult)
    {
        if (billingResult != null) {
            int responseCode = billingResult.getResponseCode();
            if (responseCode == INTERNAL_ERROR_CODE
                    ||  responseCode == BillingClient.BillingResponseCode.SERVICE_TIMEOUT
                    || responseCode                   == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) {
                return true;
            }
        }
        return false;
    }

    /**
     * Increments the count for the tag and code pair, starting from 1 on first use; Pair is used
     * as a map key, so equal tag and code pairs hit the same entry.
     */
    private void recordRetry(String tag, int errorCode)
    {
        //记录次数
        Pair<String, Integer> key = new Pair<>(tag, errorCode);
        if (!retryCounts.containsKey(key)) {
            retryCounts.put(key, 1);
        } else {
            int counts = retryCounts.get(key);
            retryCounts.put(key, counts + 1);
        }
    }

    /**
     * Allows a retry when the code is retryable and its count for this tag is still below its
     * limit.
     */
    private boolean shouldRetry(BillingResult billingResult, String tag)
    {
        if (billingResult == null) {
            return false;
        }

        // Worked example for tag CONSUME_TASK and SERVICE_DISCONNECTED (limit 2): no entry, so
        // retry and count becomes 1; 1 < 2, retry and count becomes 2; 2 < 2 is false, so the
        // third failure goes to the caller.
        Pair<String, Integer> key = new Pair<>(tag, billingResult.getResponseCode());
        //记录的错误码次数小于允许的错误码
        if (isRetryableError(billingResult) &&
                (!retryCounts.containsKey(key)
                        || retryCounts.get(key) < RETRY_LIMITS.get(billingResult.getResponseCode(), 1))) {
            return true;
        }
        return false;
    }

    /**
     * Returns true when the task was re-submitted, in which case the caller must stop and leave
     * its callback uncalled; false means the caller reports the result itself.
     */
    private boolean retryIfNeeded(BillingTask retryTask, BillingResult billingResult)
    {
        if (retryTask != null && shouldRetry(billingResult, retryTask.getTag())) {
            recordRetry(retryTask.getTag(), billingResult.getResponseCode());
            //重试任务
            w(TAG, "[" + retryTask.getTag() + "] meet " + billingResult.getDebugMessage() + " error! , retry 1 time.");

            // The retry goes through executeServiceRequest, so it runs at once if connected or
            // after a fresh connection otherwise, using appContext to build a client when none
            // exists.
            executeServiceRequest(appContext, retryTask);

            return true;
        }
        return false;
    }

    /**
     * 执行Service的请求(连接服务，断开重连，连接失败)
     *
     * @param runnable
     */
    private void executeServiceRequest(Context context, BillingTask runnable)
    {
        // Logs the connection state seen at entry to help trace why a task ran directly or waited
        // for a reconnect.
        i(TAG,"executeServiceRequest context = " + context + " isServiceConnected = " + isServiceConnected() + " billingClient.isReady = " + (billingClient == null ? "false" : String.valueOf(billingClient.isReady())));
        i(TAG,"executeServiceRequest runnable = " + (runnable == null ? "NULL" : runnable.getTag()));

        // Set before either path so a retryable purchase update can still find the launch task.
        currentTask = runnable;//重试
        // All three conditions must hold to skip reconnecting; a connection that reported a
        // disconnect forces a new startConnection.
        if (billingClient != null && billingClient.isReady() && isServiceConnected()) {
            runnable.run();
        } else {
            //使用传入的context创建BillingClient
            if (billingClient == null && context != null) {
                // The client is built here only when none exists and a context was given; a null
                // context leaves it null and the task later fails on its own null check.
                billingClient = BillingClient.newBuilder(context)
                        .enablePendingPurchases()
                        .setListener(this)
                        .build();
            }
            // Replaces any earlier connection listener, so a still-pending earlier task on it is
            // dropped in favour of this one.
            startServiceConnection(runnable);
        }
    }

    /**
     * 使用反射代理将accountId设置到mService的购买请求参数中
     *
     * @param accountId
     */
    @Deprecated
    public void proxyBuyIntentAccountId(Object instance, final String accountId)
    {
        // Takes the instance's mService field by reflection and swaps in a dynamic proxy of
        // IInAppBillingService that rewrites the account-ID argument of buy-intent calls.
        Class sClass = instance.getClass();
        try {
            // getDeclaredField only sees fields declared on the instance's own class, not
            // inherited ones; a missing field is caught and logged below and nothing changes.
            Field field = sClass.getDeclaredField("mService");
            field.setAccessible(true);
            final Object service = field.get(instance);

            // The handler forwards every call to the original service object captured above.
            IInAppBillingService manager = (IInAppBillingService) Proxy.newProxyInstance(IInAppBillingService.class.getClassLoader(), new Class[]{IInAppBillingService.class}, new InvocationHandler()
            {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
                {
                    String methodName = method.getName();
                    Object[] argsClone;

                    // The three buy-intent methods get a copied argument array with accountId
                    // placed at index 4, or index 5 for getBuyIntentToReplaceSkus; the caller's
                    // array is left as it was.
                    if ("getBuyIntent".equals(methodName)) {
                        argsClone = copyArgs(args);
                        argsClone[4] = accountId;
                        return invokeWithArgs(proxy, method, args, argsClone);
                    } else if ("getBuyIntentExtraParams".equals(methodName)) {
                        argsClone = copyArgs(args);
                        argsClone[4] = accountId;
                        return invokeWithArgs(proxy, method, args, argsClone);
                    } else if ("getBuyIntentToReplaceSkus".equals(methodName)) {
                        argsClone = copyArgs(args);
                        argsClone[5] = accountId;
                        return invokeWithArgs(proxy, method, args, argsClone);
                    } else {
                        // All other methods pass through with their arguments untouched.
                        return method.invoke(service, args);
                    }
                }

                // If the call with the rewritten arguments throws, it is repeated once with the
                // original arguments; an exception from that second call propagates to the proxy's
                // caller.
                private Object invokeWithArgs(Object proxy, Method method, Object[] args, Object[] argsClone) throws Throwable
                {
                    try {
                        return method.invoke(service, argsClone);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return method.invoke(service, args);
                    }
                }

                // Returns null or an empty array unchanged; the callers then write to index 4 or 5
                // of it.
                private Object[] copyArgs(Object[] args)
                {
                    if (args != null && args.length != 0) {
                        return Arrays.copyOf(args, args.length);
                    }
                    return args;
                }
            });
            // From here on the instance calls the proxy instead of the original service.
            field.set(instance, manager);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
