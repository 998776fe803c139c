/*
 * Records operations reported by a web page, grouped by operation type, and reports them as UI
 * events. addOperation parses each JSON record and pushes it onto a queue that a background loop
 * drains into WebOperationsDao. When the record has a type, it is also appended to an in-memory
 * map keyed by that type, and interceptUrl adds outside request hosts to the list of the most
 * recent type. reportOperations, reportExistedOperations and reportThirdPartPayResult turn map
 * entries into one event per type, then drop the reported data from both the map and the database.
 * addOperation and reportOperations touch the shared map and current type while holding the
 * instance monitor.
 */
package com.lanrato.riversdk.core.monitor;

import android.net.Uri;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.GsonUtils;
import com.lanrato.riversdk.common.utils.ThreadHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.core.monitor.constants.EventName;
import com.lanrato.riversdk.core.monitor.dao.WebOperationsDao;
import com.lanrato.riversdk.core.monitor.model.WebOperationNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

import static com.lanrato.riversdk.core.monitor.constants.ReportParams.OPEATIONS;

/**
 * web页面操作打点
 */
public class WebOperationTrackManager {
    public static final String TAG = "WebOperationTrackManager";

    /**
     * JSON keys read from page records: TYPE in addOperation and reportThirdPartPayResult, EVENT
     * and EXTENTPARAM in addOperation.
     */
    private static final String TYPE = "type";
    private static final String EXTENTPARAM = "extentParam";
    private static final String EVENT = "event";
    private static final String RESULT = "result";
    private static final String CODE = "code";
    private static final String MESSAGE = "message";

    //type对应的op列表
    private Map<String, List<String>> mOperationMap = new HashMap<>();

    /**
     * Unbounded queue between addOperation callers and the persistence loop; add never blocks, and
     * take in the loop waits for a node, so database writes stay off the caller's thread.
     */
    private BlockingDeque<WebOperationNode> mOperationQueue = new LinkedBlockingDeque<>();

    /**
     * Once true, later calls to startRecordOprations return without submitting another loop.
     */
    private AtomicBoolean mIsStartOperate = new AtomicBoolean(false);

    private String mCurrentOperationType;  //记录当前打点操作属于的type

    /**
     * interceptUrl skips any host that contains this value.
     */
    private String mBaseUrl;

    /**
     * volatile so the double-checked lock in getInstance publishes a fully built instance to other
     * threads.
     */
    private static volatile WebOperationTrackManager instance;

    public static WebOperationTrackManager getInstance() {
        if (instance == null) {
            synchronized (WebOperationTrackManager.class) {
                if (instance == null) {
                    instance = new WebOperationTrackManager();
                }
            }
        }
        return instance;
    }

    private WebOperationTrackManager() {
    }

    /**
     * Submits an endless loop to ThreadHelper that moves queued nodes into WebOperationsDao in
     * queue order; an interrupt during take is logged and the loop keeps waiting.
     */
    public void startRecordOprations() {
        if (!mIsStartOperate.get()) {
            LogHelper.i(TAG, "startRecordOprations");
            ThreadHelper.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        try {
                            WebOperationNode webOperationNode = mOperationQueue.take();
                            WebOperationsDao.getInstance().insert(webOperationNode);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            // addOperation calls this method on every record, and once this flag is set those
            // calls do nothing.
            mIsStartOperate.set(true);
        }
    }

    /**
     * 从数据库取出当前时间之前的op并上报
     */
    public void reportExistedOperations() {
        LogHelper.i(TAG, "reportExistedOperations");
        ThreadHelper.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Held across the query and the report so a concurrent reportOperations cannot
                // interleave; the lock taken again inside reportOperations is re-entered by the
                // same thread.
                synchronized (WebOperationTrackManager.this) {
                    final long currentTime = System.currentTimeMillis();
                    //当前时间之前的操作列表
                    List<WebOperationNode> existedOperations = WebOperationsDao.getInstance().queryListBefore(currentTime);
                    // Returning here also skips reset, so the live map is left untouched when
                    // storage is empty.
                    if (existedOperations.size() == 0) {
                        return;
                    }
                    LogHelper.i(TAG, "existedOperations size=" + existedOperations.size());
                    // A separate map rebuilt from stored rows, grouped by type the same way as
                    // live records; rows with an empty type are dropped by addOperation.
                    final Map<String, List<String>> existedOperationMap = new HashMap<>();
                    for (WebOperationNode webOperationNode : existedOperations) {
                        addOperation(webOperationNode, existedOperationMap);
                    }
                    // reportOperations calls reset(), which also clears the live map and deletes
                    // every stored row older than the reset time.
                    reportOperations(existedOperationMap);
                }
            }
        });
    }

    /**
     * optString yields an empty string for a missing key, so a record like {'event':'open'} gives
     * a node with empty type and extentParam.
     */
    public void addOperation(final String extraData) {
        LogHelper.i(TAG, "addOperation");
        try {
            JSONObject jsonObject = new JSONObject(extraData);
            String type = jsonObject.optString(TYPE);
            String operation = jsonObject.optString(EVENT);
            String extentParam = jsonObject.optString(EXTENTPARAM);
            WebOperationNode webOperationNode = new WebOperationNode(type, operation, extentParam, CommonUtils.getTimestamp());
            // Every parsed record is queued for storage, untyped ones included, but only typed
            // ones enter the live map.
            mOperationQueue.add(webOperationNode);
            startRecordOprations();
            if (!TextUtils.isEmpty(type)) {
                synchronized (this) {
                    mCurrentOperationType = type;
                    addOperation(webOperationNode, mOperationMap);
                }
            }
        } catch (JSONException e) {
            // Text that is not a JSON object is logged and dropped; nothing is queued.
            e.printStackTrace();
        }
    }

    /**
     * Appends one entry per call in arrival order, duplicates kept. Example: type 'pay', operation
     * 'click', extentParam 'btn' gives pay -> [click|btn]; with an empty extentParam the entry is
     * just 'click'.
     */
    private void addOperation(WebOperationNode webOperationNode, Map<String, List<String>> operationMap) {
        if (TextUtils.isEmpty(webOperationNode.getType())) {
            return;
        }
        List<String> opList = operationMap.get(webOperationNode.getType());
        if (opList == null) {
            opList = new ArrayList<>();
            operationMap.put(webOperationNode.getType(), opList);
        }
        StringBuilder operationStr = new StringBuilder(webOperationNode.getOperation());
        if (!webOperationNode.getExtentParam().isEmpty()) {
            operationStr.append("|").append(webOperationNode.getExtentParam());
        }
        opList.add(operationStr.toString());
    }

    public void reportThirdPartPayResult(String extraData) {
        LogHelper.i(TAG, "reportThirdPartPayResult");
        try {
            // Invalid JSON, a missing type or a non-string type throws inside the try and is
            // logged, so nothing is sent.
            Map<String, Object> extraDataMap = GsonUtils.getGson().fromJson(extraData, Map.class);
            final String type = (String) extraDataMap.get(TYPE);
            if (!type.isEmpty()) {
                // Null when no operation of this type was recorded, and then the operations value
                // sent is null.
                List<String> opList = mOperationMap.get(type);
                Map<String, Object> contentParams = new HashMap<>();
                contentParams.put(OPEATIONS, opList);
                // Added after the operations list, so an input field named operations replaces it.
                contentParams.putAll(extraDataMap);
                RiverDataMonitor.getInstance().trackEvent(EventName.CUSTOM_SDK_UI, type, contentParams);
                //删除数据
                mOperationMap.remove(type);
                // Cleared whatever type was current, so interceptUrl records no hosts until the
                // next typed record.
                mCurrentOperationType = null;
                ThreadHelper.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        WebOperationsDao.getInstance().deleteBy(type);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Called under the manager lock when reportOperations takes its snapshot.
     */
    private void reset() {
        mOperationMap.clear();
        mCurrentOperationType = null;
        // The cut-off is fixed when reset runs, not when the background task runs.
        final long resetTime = System.currentTimeMillis();
        ThreadHelper.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                WebOperationsDao.getInstance().deleteBefore(resetTime);
            }
        });
    }

    /**
     * Becomes false after reset, and after reportThirdPartPayResult removes the last type.
     */
    public boolean existOperations() {
        return mOperationMap.size() > 0;
    }

    /**
     * Even with an empty live map, reset still runs and schedules its stored-row cleanup.
     */
    public void reportOperations() {
        reportOperations(mOperationMap);
    }

    private void reportOperations(final Map<String, List<String>> operations) {
        LogHelper.i(TAG, "reportOperations");
        final Map<String, List<String>> snapshot;
        synchronized (this) {
            // Shallow copy: the snapshot holds the same list objects, and reset clears only the
            // live map's entries, so the lists still reach the background task.
            snapshot = new HashMap<>(operations);
            reset();
        }
        ThreadHelper.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                //循环上报
                for (String key : snapshot.keySet()) {
                    Map<String, Object> contentParams = new HashMap<>();
                    contentParams.put(OPEATIONS, snapshot.get(key));
                    RiverDataMonitor.getInstance().trackEvent(EventName.CUSTOM_SDK_UI, key, contentParams);
                }
            }
        });
    }

    public void setSDKBaseUrl(String baseUrl) {
        mBaseUrl = baseUrl;
    }

    /**
     * Hosts go into the current type's list beside its operation entries and are reported with
     * them.
     */
    public void interceptUrl(String url) {
        //记录除sdk域名以外的请求host
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            String host = uri.getHost();
            // contains is a substring test, so any host that includes the base value, a subdomain
            // for example, is skipped.
            if (host != null && !host.contains(mBaseUrl)) {
                List<String> opList = mOperationMap.get(mCurrentOperationType);
                // With no current type, or one already reported, there is no list and the host is
                // dropped; a host already listed is not added again.
                if (opList != null && !opList.contains(host)) {
                    opList.add(host);
                }
            }
        }
    }
}
