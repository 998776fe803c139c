/*
 * One shared PurchaseDao instance, created lazily with double-checked locking, so the whole
 * purchase flow reads and writes a single state store.
 */
package com.lanrato.riversdk.gm99.purchase.manager;

import com.lanrato.riversdk.core.purchase.dao.PurchaseDao;

/**
 * The one purchase state store of the GM99 purchase flow.
 */
public class PurchaseStateManager extends PurchaseDao {

    /**
     * Volatile so other threads see the fully built instance.
     */
    private static volatile PurchaseStateManager instance;

    /**
     * The constructor is private, so getInstance is the only way to get an instance.
     */
    private PurchaseStateManager() {
    }

    public static PurchaseStateManager getInstance() {
        if (instance == null) {
            synchronized (PurchaseStateManager.class) {
                if (instance == null) {
                    instance = new PurchaseStateManager();
                }
            }
        }
        return instance;
    }
}
