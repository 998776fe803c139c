/*
 * Mutable order record passed from order fetch through delivery and resupply. Several accessor
 * pairs alias one field, so a set through any alias changes every matching getter.
 */
package com.lanrato.riversdk.core.purchase.model;

/**
 * An order the pay server opened for one purchase. The SDK order id is also the order id kept by
 * resupply and the developer payload sent to the store; UID is the user id.
 */
public class OrderInfo {
    /**
     * This field backs getOrderId, setOrderId and getDeveloperPayload, so setOrderId("A1") makes
     * all three return A1. In the resupply order_info table it is stored as ORDER_ID, next to UID
     * for userId, while sessionId and reward have no column.
     */
    private String sdkOrderId;
    private PurchaseProductDetails productDetails;
    private String productId;
    private String cpOrderId;
    private String remark;
    private String roleId;
    private String roleName;
    private String roleLevel;
    private String serverId;
    private String loginAccount;
    /**
     * userId backs getUserId, getUid and getAccountId, and setUid writes the same field as
     * setUserId.
     */
    private String userId;
    /**
     * Defaults to 1 until a caller sets another type.
     */
    private int purchaseType = 1;
    private String sessionId;
    private String reward;
    /**
     * The timestamp is text, and no format is enforced.
     */
    private String timestamp;
    private String ext;

    public String getSdkOrderId() { return sdkOrderId; }

    public void setSdkOrderId(String sdkOrderId) { this.sdkOrderId = sdkOrderId; }

    public String getOrderId() { return sdkOrderId; }

    public void setOrderId(String orderId) { this.sdkOrderId = orderId; }

    public String getDeveloperPayload() { return sdkOrderId; }

    public PurchaseProductDetails getProductDetails() { return productDetails; }

    public void setProductDetails(PurchaseProductDetails productDetails) { this.productDetails = productDetails; }

    public String getProductId() { return productId; }

    public void setProductId(String productId) { this.productId = productId; }

    public String getCpOrderId() { return cpOrderId; }

    public void setCpOrderId(String cpOrderId) { this.cpOrderId = cpOrderId; }

    public String getRemark() { return remark; }

    public void setRemark(String remark) { this.remark = remark; }

    public String getRoleId() { return roleId; }

    public void setRoleId(String roleId) { this.roleId = roleId; }

    public String getRoleName() { return roleName; }

    public void setRoleName(String roleName) { this.roleName = roleName; }

    public String getRoleLevel() { return roleLevel; }

    public void setRoleLevel(String roleLevel) { this.roleLevel = roleLevel; }

    public String getServerId() { return serverId; }

    public void setServerId(String serverId) { this.serverId = serverId; }

    public String getLoginAccount() { return loginAccount; }

    public void setLoginAccount(String loginAccount) { this.loginAccount = loginAccount; }

    public String getUserId() { return userId; }

    public void setUserId(String userId) { this.userId = userId; }

    public String getUid() { return userId; }

    public void setUid(String uid) { this.userId = uid; }

    public String getAccountId() { return userId; }

    public int getPurchaseType() { return purchaseType; }

    public void setPurchaseType(int purchaseType) { this.purchaseType = purchaseType; }

    public void setSessionId(String sessionId) { this.sessionId = sessionId; }

    public String getReward() { return reward; }

    public void setReward(String reward) { this.reward = reward; }

    public String getTimestamp() { return timestamp; }

    public void setTimestamp(String timestamp) { this.timestamp = timestamp; }

    public String getExt() { return ext; }

    public void setExt(String ext) { this.ext = ext; }
}
