package com.qk.plugin.customservice;

/**
 * 替身：客服插件的用户与角色信息。
 */
public class CustomServiceBean {
    private String uid;
    private String username;
    private String productCode;
    private String roleId;
    private String roleName;
    private String roleBalance;
    private String rolePartyName;
    private String roleServerName;
    private String vipLevel;
    private boolean showUploadPhoto;

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setRoleBalance(String roleBalance) {
        this.roleBalance = roleBalance;
    }

    public void setRolePartyName(String rolePartyName) {
        this.rolePartyName = rolePartyName;
    }

    public void setRoleServerName(String roleServerName) {
        this.roleServerName = roleServerName;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }

    public void setShowUploadPhoto(boolean showUploadPhoto) {
        this.showUploadPhoto = showUploadPhoto;
    }

    @Override
    public String toString() {
        return "uid=" + uid + ", username=" + username + ", productCode=" + productCode + ", roleId=" + roleId
                + ", roleName=" + roleName + ", roleBalance=" + roleBalance + ", rolePartyName=" + rolePartyName
                + ", roleServerName=" + roleServerName + ", vipLevel=" + vipLevel + ", showUploadPhoto=" + showUploadPhoto;
    }
}
