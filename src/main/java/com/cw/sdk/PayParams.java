/*
 * Carries one purchase through the pay flow as a plain mutable bean. The caller sets the product,
 * price, server and role fields, along with the order ids and the currency. GooglePlayPayer sends
 * getOrderID and getProductId to the verify server. It also serializes the whole object with Gson
 * into the PayResult extension, so the field names here become that JSON's keys.
 */
package com.cw.sdk;

/** One purchase: what Unity asks to buy, with the order id and pay ways the SDK server gave it. */
public class PayParams {

    private String productId;
    private String productName;
    private String productDesc;
    /**
     * price, roleLevel and vip are ints and stay 0 when never set.
     */
    private int price;
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    private int roleLevel;
    private int vip;
    /**
     * orderID is the id sent to the verify server and mixed into its sign; cpOrderID is a separate
     * id carried alongside it.
     */
    private String orderID;
    private String cpOrderID;
    private String currencyCode;
    private String extension;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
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

    public int getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public int getVip() {
        return vip;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public String getCpOrderID() {
        return cpOrderID;
    }

    public void setCpOrderID(String cpOrderID) {
        this.cpOrderID = cpOrderID;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    /**
     * Lists only a subset of the fields: product id and name, price, both order ids, currency and
     * role id. Server, role name, level, vip and extension are left out.
     */
    @Override
    public String toString() {
        return "PayParams{productId=" + productId + ", productName=" + productName + ", price=" + price
                + ", orderID=" + orderID + ", cpOrderID=" + cpOrderID + ", currencyCode=" + currencyCode + ", roleId=" + roleId + "}";
    }
}
