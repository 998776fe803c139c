/*
 * Serializable record of one purchase request from the game: role, server, product and order
 * identifiers, plus optional display and bookkeeping fields. It is filled through one of several
 * constructors or through the setters. It travels in a Bundle that PurchasePresenter reads back
 * with getSerializable. isVaild checks the required ids, and PurchasePresenter can also rebuild
 * one from an OrderInfo through toPurchaseInfo.
 */
package com.lanrato.riversdk.core.purchase.model;

import com.lanrato.riversdk.common.utils.StringUtils;

import java.io.Serializable;

public class PurchaseInfo implements Serializable {

    /**
     * Fixed so that serialized instances stay readable by getSerializable when fields are added;
     * changing it makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = 138912381290388976L;

    /**
     * The value isReward holds for a reward purchase; the default "0" marks a normal one.
     */
    public static final String REWARD = "1";

    /**
     * Default channelSource when none is set.
     */
    public static final String CHANNELSOURCE_0 = "0";

    public static final String CHANNELSOURCE_THIRDPAGE = "thirdPage";

    private String roleId;// 必填

    private String roleName;

    private String roleLevel;// 必填

    private String serverId;// 必填

    private String productId;// 必填

    private String cpOrderId;// 必填

    /**
     * cpProductId and the tag and desc fields default to empty strings rather than null. A
     * constructor that skips them leaves "", while roleName, remark, loginAccount and userId stay
     * null.
     */
    private String cpProductId = "";

    private String remark;

    private String isReward = "0";//是否是奖励: 1是，0-否

    /**
     * Defaults to 1, which the no-arg, 7-arg and String-reward constructors keep; the other
     * constructors take it as a parameter.
     */
    private int purchaseType = 1;

    private String channelSource = CHANNELSOURCE_0;//渠道来源: 默认是0

    private String loginAccount;//登陆名

    private String userId;//R1 userId

    private String tagCurrency = "";

    private String tagMoney = "";

    private String productDesc = "";

    /**
     * Fullest constructor: it sets everything except isReward, channelSource, loginAccount and
     * userId. Those keep their defaults ("0", "0", null, null) until their setters are called.
     */
    public PurchaseInfo(int purchaseType, String roleId, String roleName, String roleLevel, String serverId, String productId, String cpOrderID, String cpProductId, String tagCurrency, String tagMoney, String productDesc, String remark) {
        this.purchaseType = purchaseType;
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.serverId = serverId;
        this.productId = productId;
        this.cpOrderId = cpOrderID;
        this.cpProductId = cpProductId;
        this.tagCurrency = tagCurrency;
        this.tagMoney = tagMoney;
        this.productDesc = productDesc;
        this.remark = remark;
    }

    /**
     * Used by toPurchaseInfo in PurchasePresenter, which then fills fields through setters; every
     * field default applies until then.
     */
    public PurchaseInfo() {
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getPurchaseType() {
        return purchaseType;
    }

    public void setPurchaseType(int purchaseType) {
        this.purchaseType = purchaseType;
    }

    /**
     * Sets only the required ids plus roleName and remark, so cpProductId and the tag fields keep
     * "" and isReward keeps "0".
     */
    public PurchaseInfo(String roleId, String roleName, String roleLevel, String serverId, String productId, String cpOrderId, String remark) {
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.serverId = serverId;
        this.productId = productId;
        this.cpOrderId = cpOrderId;
        this.remark = remark;
        this.purchaseType = 1;
    }

    /**
     * Differs from the int overload only in the type of the last parameter. A literal "1" selects
     * this one, while 1 selects the purchaseType constructor.
     */
    public PurchaseInfo(String roleId, String roleName, String roleLevel, String serverId, String productId, String cpOrderId, String remark, String isReward) {
        this(roleId, roleName, roleLevel, serverId, productId, cpOrderId, remark);
        this.isReward = isReward;
    }

    public PurchaseInfo(String roleId, String roleName, String roleLevel, String serverId, String productId, String cpOrderId, String remark, int purchaseType) {
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.serverId = serverId;
        this.productId = productId;
        this.cpOrderId = cpOrderId;
        this.remark = remark;
        this.purchaseType = purchaseType;
    }

    /**
     * Same as the int 8-arg constructor but also sets cpProductId, which otherwise stays "".
     */
    public PurchaseInfo(String roleId, String roleName, String roleLevel, String serverId, String productId, String cpOrderId, String cpProductId,
                        String remark, int purchaseType) {
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.serverId = serverId;
        this.productId = productId;
        this.cpOrderId = cpOrderId;
        this.cpProductId = cpProductId;
        this.remark = remark;
        this.purchaseType = purchaseType;
    }

    public String getCpProductId() {
        return cpProductId;
    }

    public void setCpProductId(String cpProductId) {
        this.cpProductId = cpProductId;
    }

    /**
     * Returns the String flag, not a boolean, despite the is- prefix; compare it against REWARD.
     */
    public String isReward() {
        return isReward;
    }

    public void setReward(String reward) {
        isReward = reward;
    }

    public String getChannelSource() {
        return channelSource;
    }

    public void setChannelSource(String channelSource) {
        this.channelSource = channelSource;
    }

    public String getTagCurrency() {
        return tagCurrency;
    }

    public void setTagCurrency(String tagCurrency) {
        this.tagCurrency = tagCurrency;
    }

    public String getTagMoney() {
        return tagMoney;
    }

    public void setTagMoney(String tagMoney) {
        this.tagMoney = tagMoney;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public String getLoginAccount() {
        return loginAccount;
    }

    public void setLoginAccount(String loginAccount) {
        this.loginAccount = loginAccount;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        // Prints every field, including loginAccount and userId, and it is what startPurchase
        // writes to the log when it concatenates purchaseInfo.
        return "PurchaseInfo{" +
                "loginAccount='" + loginAccount + '\'' +
                ", userId='" + userId + '\'' +
                ", roleId='" + roleId + '\'' +
                ", roleName='" + roleName + '\'' +
                ", roleLevel='" + roleLevel + '\'' +
                ", serverId='" + serverId + '\'' +
                ", productId='" + productId + '\'' +
                ", cpOrderId='" + cpOrderId + '\'' +
                ", cpProductId='" + cpProductId + '\'' +
                ", remark='" + remark + '\'' +
                ", isReward='" + isReward + '\'' +
                ", purchaseType=" + purchaseType +
                ", channelSource='" + channelSource + '\'' +
                ", tagCurrency='" + tagCurrency + '\'' +
                ", tagMoney='" + tagMoney + '\'' +
                ", productDesc='" + productDesc + '\'' +
                '}';
    }

    /**
     * True only when roleId, roleLevel, serverId, productId and cpOrderId all pass
     * StringUtils.isNotEmpty. roleName, remark and the optional fields are not checked, so a null
     * roleName with all five set still passes.
     */
    public boolean isVaild() {

        boolean ret = StringUtils.isNotEmpty(this.roleId)
                && StringUtils.isNotEmpty(this.roleLevel)
                && StringUtils.isNotEmpty(this.serverId)
                && StringUtils.isNotEmpty(this.productId)
                && StringUtils.isNotEmpty(this.cpOrderId);

        return ret;

    }
}
