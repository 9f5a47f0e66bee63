/*
 * Holds what listeners learn about a finished payment: the product id and name, and an extension
 * text. In GooglePlayPayer the extension is the Gson JSON of the whole PayParams.
 */
package com.cw.sdk;

/** A finished payment as the payers report it to the SDK listener. */
public class PayResult {

    private String productID;
    private String productName;
    private String extension;

    public String getProductID() {
        return productID;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }
}
