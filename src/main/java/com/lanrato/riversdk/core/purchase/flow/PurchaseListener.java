/*
 * Abstract base class of empty hooks, one start and one end hook for each step of a purchase flow.
 * The steps are init, purchase query, product query, order id, in-app purchase, consume, deliver
 * and resupply. Subclasses override only the steps they watch; end hooks carry an error code and
 * message. Each instance also keeps a small key-value extras map, and Factory lets the flow obtain
 * a listener on demand.
 */
package com.lanrato.riversdk.core.purchase.flow;

import com.lanrato.riversdk.core.purchase.model.ConsumeResult;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * des:内购流程监听
 */
public abstract class PurchaseListener {

    /**
     * Action 状态描述：
     */
    public final static String STATUS_SUCCESS = "SUCCESS";
    /**
     * SubsQueryAction passes these in the errorMsg argument of queryProductEnd, with code 1 for
     * success and 20011 for cancel.
     */
    public final static String STATUS_CANCEL = "CANCEL";

    /**
     * One shared instance whose hooks all do nothing; extras set on it are seen by every user of
     * EMPTY.
     */
    public final static PurchaseListener EMPTY = new PurchaseListener() { };

    //传递额外信息的容器
    private Map<String, Object> extras = new HashMap<>(4);

    public void initStart(PurchaseInfo purchaseInfo) {

    }

    public void initEnd(int errorCode, String errorMsg, PurchaseInfo purchaseInfo) {

    }

    public void queryPurchaseStart(PurchaseInfo purchaseInfo) {

    }

    /**
     * On failure, SubsQueryAction passes null for the data argument of its end hook, so overrides
     * of end hooks must accept null data.
     */
    public void queryPurchaseEnd(int errorCode, String errorMsg, List<StorePurchaseData> purchaseList) {

    }

    /**
     * 开始查询商店可购买产品
     */
    public void queryProductStart(PurchaseInfo purchaseInfo) {

    }

    /**
     * 完成查询商店可购买产品
     *
     * @param productDetails 商店商品信息
     */
    public void queryProductEnd(int errorCode, String errorMsg, PurchaseProductDetails productDetails) {

    }

    /**
     * 开始获取订单号（后台）
     */
    public void getOrderIdStart(PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails) {

    }

    public void getOrderIdEnd(int errorCode, String errorMsg, OrderInfo orderInfo) {

    }

    /**
     * 开始内购
     */
    public void inAppPurchaseStart(OrderInfo orderInfo) {

    }

    public void inAppPurchaseEnd(int errorCode, String errorMsg, StorePurchaseData data) {

    }

    /**
     * 开始消耗
     *
     * @param purchaseData 商店返回参数
     */
    public void consumeStart(List<StorePurchaseData> purchaseData) {

    }


    public void consumeEnd(int errorCode, String errorMsg, List<StorePurchaseData> purchaseData, Map<StorePurchaseData, ConsumeResult> consumeStatus) {

    }

    /**
     * 开始发货（后台）
     *
     * @param checkingData 商店返回参数
     */
    public void deliverStart(List<StorePurchaseData> checkingData) {

    }

    public void deliverEnd(int errorCode, String errorMsg, List<StorePurchaseData> checkingData, List<StorePurchaseData> errorData) {

    }

    /**
     * @param updateData 商店返回参数
     */
    public void resupplyStart(StorePurchaseData updateData) {

    }

    public void resupplyEnd(int errorCode, String errorMsg, StorePurchaseData updateData) {

    }

    /**
     * Supplies the listener for a flow; asFactory below wraps a single existing instance.
     */
    public interface Factory {

        PurchaseListener create();

    }


    /**
     * 设置额外的信息
     *
     * @param key   属性名称
     * @param value 属性值
     */
    public void setExt(String key, Object value) {
        if (extras == null) {
            extras = new HashMap<>(4);
        }
        extras.put(key, value);
    }

    /**
     * 获取额外的信息
     *
     * @param key 属性名称
     * @param def 不存在时返回的默认值
     * @return 属性值
     */
    public Object getExt(String key, Object def) {
        if (extras == null) {
            return def;
        }
        // containsKey separates a key stored with null from an absent key: after setExt("k",
        // null), getExt("k", "d") returns null, not "d".
        if (extras.containsKey(key)) {
            return extras.get(key);
        } else {
            return def;
        }
    }


    /**
     * Every create() returns the same wrapped object, so its extras are shared across all callers
     * of that factory.
     */
    static Factory asFactory(final PurchaseListener listener) {
        return new Factory() {

            @Override
            public PurchaseListener create() {
                return listener;
            }
        };
    }

}
