/*
 * A mutable record of one user analytics event: an operation code plus app, channel, user, role,
 * server and device details, and item fields for a purchase. Each of the fifteen fields is a boxed
 * Integer or a String with a plain getter and setter, so any field not set stays null.
 */
package com.u8.sdk.analytics;

public class UUserLog {

	/**
	 * Operation codes for opType run from 1 to 12 with no gaps, and each value is distinct.
	 */
	public static final int OP_ACCOUNT_REGISTER = 1; //注册操作 
	public static final int OP_ACCOUNT_LOGIN = 2; //登录操作
	public static final int OP_CREATE_ROLE = 3; //创建角色
	public static final int OP_LOGIN_ROLE = 4; //登录成功并选择角色
	public static final int OP_VIRTUAL_TRADING = 5; //虚拟币交易 
	public static final int OP_EFFECTIVE_ROLE = 6; //有效角色 
	public static final int OP_DURATION = 7; //用户时长统计
	public static final int OP_SELECT_SERVER = 8; //选服操作 
	public static final int OP_APPSFLYER_EVENT = 9; //AF事件 
	public static final int OP_UP_ROLE = 10; //升级角色
	public static final int OP_INGOT_CONSUME = 11; //元宝消费
	public static final int OP_POWER_CHANGE =12;//战力变化
	
	/**
	 * Boxed Integer, so an unset ID reads back as null instead of defaulting to 0.
	 */
	private Integer appID;
	private Integer channelID;
	/**
	 * Meant to hold one of the OP_ codes above, but nothing here checks that.
	 */
	private Integer opType;
	private String userID;
	/**
	 * The role level is a String, not a number, so comparing levels needs parsing first.
	 */
	private String roleLevel;
	private String roleID;
	private String roleName;
	private String serverID;
	private String serverName;
	private String deviceOS;
	private String deviceID;
	
	//用户虚拟币消费
	private String item_id; //物品ID
	private String item_name; //物品名称
	/**
	 * Amount and total price are Strings, so no numeric format or currency is enforced here.
	 */
	private String item_amount; //物品数量
	private String item_total_price; //物品总价格 
	
	public Integer getAppID() {
		return appID;
	}
	
	public Integer getChannelID() {
		return channelID;
	}

	public String getDeviceID() {
		return deviceID;
	}

	public String getDeviceOS() {
		return deviceOS;
	}

	public String getItem_amount() {
		return item_amount;
	}

	public String getItem_id() {
		return item_id;
	}

	public String getItem_name() {
		return item_name;
	}

	public String getItem_total_price() {
		return item_total_price;
	}

	public Integer getOpType() {
		return opType;
	}

	public String getRoleID() {
		return roleID;
	}

	public String getRoleLevel() {
		return roleLevel;
	}

	public String getRoleName() {
		return roleName;
	}

	public String getServerID() {
		return serverID;
	}

	public String getServerName() {
		return serverName;
	}

	public String getUserID() {
		return userID;
	}

	public void setAppID(Integer appID) {
		this.appID = appID;
	}

	public void setChannelID(Integer channelID) {
		this.channelID = channelID;
	}

	public void setDeviceID(String deviceID) {
		this.deviceID = deviceID;
	}

	public void setDeviceOS(String deviceOS) {
		this.deviceOS = deviceOS;
	}

	public void setItem_amount(String item_amount) {
		this.item_amount = item_amount;
	}

	public void setItem_id(String item_id) {
		this.item_id = item_id;
	}

	public void setItem_name(String item_name) {
		this.item_name = item_name;
	}

	public void setItem_total_price(String item_total_price) {
		this.item_total_price = item_total_price;
	}

	/**
	 * Accepts any Integer, including null or a value outside 1 to 12.
	 */
	public void setOpType(Integer opType) {
		this.opType = opType;
	}

	public void setRoleID(String roleID) {
		this.roleID = roleID;
	}

	public void setRoleLevel(String roleLevel) {
		this.roleLevel = roleLevel;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public void setServerID(String serverID) {
		this.serverID = serverID;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	/**
	 * Like every setter here, this stores the argument as given, with no validation or trimming.
	 */
	public void setUserID(String userID) {
		this.userID = userID;
	}

	


}
