/*
 * Keeps one registered callback per SDKCallbackType and hands it out on request. register wraps
 * every callback before storing it: WEBVIEW, USERCENTER and FAQ get a ShowViewCallbackLogProxy,
 * and every other type gets a CallbackProxy. When no callback is stored, getCallback returns a
 * fresh default that only writes error logs, while getCallbackOrDefault returns the caller's
 * fallback instead. The map is static, so it is shared by all callers regardless of the singleton
 * instance.
 */
package com.lanrato.riversdk.core.callback;

import com.lanrato.riversdk.common.log.LogHelper;

import java.util.HashMap;
import java.util.Map;

public class SDKCallbackInstance {

    private static final String TAG = "SDKCallbackInstance";

    /**
     * Created lazily by double-checked locking; volatile makes the fully built object visible to
     * other threads.
     */
    private static volatile SDKCallbackInstance instance = null;

    /**
     * 保存不同类型的callback
     */
    private static Map<SDKCallbackType, SDKCallback2> callbacks = new HashMap<>();

    public static SDKCallbackInstance getInstance() {
        if (instance == null) {
            synchronized (SDKCallbackInstance.class) {
                if (instance == null) {
                    instance = new SDKCallbackInstance();
                }
            }
        }
        return instance;
    }

    /**
     * 向map中注册一个callback。
     * <br>
     * 注册时会对callback继续包装。根据callback类型的不同设置不同的代理
     */
    public void register(SDKCallbackType type, SDKCallback2 callback) {

        if ( type == null ){
            throw new RuntimeException("SDKCallbackType is null!");
        }

        if ( callback == null ){
            throw new RuntimeException("callback is null!");
        }

        // These three types are wrapped by ShowViewCallbackLogProxy, which records, logs and
        // forwards onViewShow and onViewDismiss as well as onResult.
        if ( type == SDKCallbackType.WEBVIEW
                || type == SDKCallbackType.USERCENTER
                || type == SDKCallbackType.FAQ
                ){
            callbacks.put(type, new ShowViewCallbackLogProxy(type, callback));

        }
        else {
            callbacks.put(type, new CallbackProxy(type, callback));
        }

    }

    /**
     * 根据type获取已经被注册的callback
     * @return 如果没有注册，则返回一个默认实现，log中会打印type类型
     */
    public SDKCallback2 getCallback(final SDKCallbackType type){

        if ( type == null ){
            throw new RuntimeException("SDKCallbackType is null!");
        }

        LogHelper.i(TAG, type, callbacks);

        //返回已经被注册的callback。如果没有在map中找到，则返回一个默认实现，并log提示。
        if (callbacks.containsKey(type) && callbacks.get(type) != null){
            return callbacks.get(type);
        }
        else if (type == SDKCallbackType.WEBVIEW
                || type == SDKCallbackType.USERCENTER
                || type == SDKCallbackType.FAQ
                ){
            // A new default object is built on every call and is never put in the map, so repeated
            // calls for an unregistered type return different objects.
            return new ShowViewCallback() {
                @Override
                public void onViewShow() {
                    LogHelper.e(TAG, "callback[" + type + "] not found in map!! will use default ShowViewCallback!!! onViewShow");
                }

                @Override
                public void onViewDismiss() {
                    LogHelper.e(TAG, "callback[" + type + "] not found in map!! will use default ShowViewCallback!!! onViewDismiss");
                }
            };

        }
        else {
            return new SDKCallback() {
                @Override
                public void onResult(int statusCode, Map<String, String> params) {
                    LogHelper.e(TAG, "callback[" + type + "] not found in map!! will use default SDKCallback!!!");
                    // params may be null here; the log reads the "msg" entry only when it is
                    // present and prints "null" otherwise.
                    LogHelper.e(TAG, "use default SDKCallback onResult:statusCode" + statusCode + " msg=" + (params != null && params.containsKey("msg") ? params.get("msg") : "null"));
                }
            };

        }

    }

    /**
     * 根据type获取已经被注册的callback，如果没有注册则返回传入的callback
     */
    public SDKCallback2 getCallbackOrDefault(SDKCallbackType type, SDKCallback2 callback) {
      if ( type == null ) {
          throw new RuntimeException("SDKCallbackType is null!");
      }

      if (callbacks.containsKey(type) && callbacks.get(type) != null) {
         return callbacks.get(type);
      } else {
         return callback;
      }
   }

    /**
     * 取消注册某个类型的callback
     */
    public SDKCallback2 unregister(SDKCallbackType type){
        if ( type == null ){
            LogHelper.w(TAG, "SDKCallbackType is null!");
            return null;
        }
        if (callbacks.containsKey(type)) {
            // Returns the removed wrapper, not the callback that was originally passed to
            // register.
            return callbacks.remove(type);
        }
        return null;
    }

    /**
     * 是否已注册该类型的callback
     */
    public boolean hasCallback(SDKCallbackType type){
        if ( type == null ){
            return false;
        }
        // Only stored entries count here; the defaults built by getCallback are never stored, so
        // they do not make this return true.
        return callbacks.containsKey(type);
    }

    /**
     * 支持的callback类型
     */
    public enum SDKCallbackType {
        BIND,
        UNBIND,
        FAQ,
        INIT,
        LOGIN,
        LOGOUT,
        SWITCH,
        NOTICE,
        PURCHASE,
        SHARE,
        USERCENTER,
        WEBVIEW,
        GET_SKUDETAIL,
        FB_SOCIAL,
        ACCOUNT_BINDINFO
    }

}
