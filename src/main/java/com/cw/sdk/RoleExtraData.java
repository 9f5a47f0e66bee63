/*
 * Holds the game role that Unity submits. It is set once through the constructor and has no
 * setters. CwSdk.submitRoleInfo stores it and passes it to every listener.
 */
package com.cw.sdk;

/** The game role that Unity submits (SubmitGameInfo). */
public class RoleExtraData {

    private String roleID;
    private String roleName;
    /**
     * Level, power and vip are boxed Integers and may be null, so a getter's result needs a null
     * check before it is unboxed into an int.
     */
    private Integer roleLevel;
    private String unionId;
    private String serverID;
    private String serverName;
    private String guild;
    private Integer power;
    private Integer vip;

    public RoleExtraData(String roleID, String roleName, Integer roleLevel, String unionId, String serverID,
                         String serverName, String guild, Integer power, Integer vip) {
        this.roleID = roleID;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.unionId = unionId;
        this.serverID = serverID;
        this.serverName = serverName;
        this.guild = guild;
        this.power = power;
        this.vip = vip;
    }

    public String getRoleID() {
        return roleID;
    }

    public String getRoleName() {
        return roleName;
    }

    public Integer getRoleLevel() {
        return roleLevel;
    }

    public String getServerID() {
        return serverID;
    }

    public String getServerName() {
        return serverName;
    }

    public Integer getVip() {
        return vip;
    }
}
