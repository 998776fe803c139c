/*
 * Fixed record of the server, role and award that a share claims a reward for; the constructor
 * sets all four values and they are only read afterwards.
 */
package com.lanrato.riversdk.core.share;

/**
 * The role and award that an award share is claimed for.
 */
public class ShareAwardInfo {
    private String serverId;
    private String roleId;
    private String roleName;
    private String awardId;

    /**
     * All four parameters are Strings, so swapped arguments still compile; keep the order server
     * id, role id, role name, award id.
     */
    public ShareAwardInfo(String serverId, String roleId, String roleName, String awardId) {
        this.serverId = serverId;
        this.roleId = roleId;
        this.roleName = roleName;
        this.awardId = awardId;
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

    public String getAwardId() {
        return awardId;
    }
}
