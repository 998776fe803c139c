/*
 * Immutable description of a game role: server, id, name, level, VIP level and diamonds, all held
 * as strings.
 */
package com.lanrato.riversdk.core.model;

/**
 * 游戏角色信息
 */
public class RoleData {
    /**
     * Fields start as empty strings. The no-argument constructor therefore gives all "", and the
     * three-argument one leaves level, VIP level and diamonds as "". A null argument, however, is
     * stored as null.
     */
    private String serverId = "";
    private String roleId = "";
    private String roleName = "";
    private String roleLevel = "";
    private String vipLevel = "";
    private String diamonds = "";

    public RoleData() {
    }

    public RoleData(String serverId, String roleId, String roleName) {
        this.serverId = serverId;
        this.roleId = roleId;
        this.roleName = roleName;
    }

    public RoleData(String serverId, String roleId, String roleName, String roleLevel, String vipLevel, String diamonds) {
        this(serverId, roleId, roleName);
        this.roleLevel = roleLevel;
        this.vipLevel = vipLevel;
        this.diamonds = diamonds;
    }

    public String getServerId() {
        return serverId;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public String getDiamonds() {
        return diamonds;
    }

    @Override
    public String toString() {
        return "RoleData{serverId=" + serverId + ", roleId=" + roleId + ", roleName=" + roleName
                + ", roleLevel=" + roleLevel + ", vipLevel=" + vipLevel + ", diamonds=" + diamonds + "}";
    }
}
