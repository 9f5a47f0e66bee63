/*
 * Adds payable points, a payable amount and a preferred flag, read from a wallet JSON object, on
 * top of Wallet. PaymentDetails may set the flag on the first wallet when none arrives as
 * preferred.
 */
package com.jalbenex.payment.model;

import org.json.JSONObject;

public final class WalletOption extends Wallet {

    private long payablePoints;
    private long payableAmount;

    private boolean preferred = false;

    public WalletOption(JSONObject obj) {
        super(obj);
        try {
            if (obj.has("payablePoints")) {
                this.payablePoints = obj.getLong("payablePoints");
            }
            if (obj.has("payableAmount")) {
                this.payableAmount = obj.getLong("payableAmount");
            }
            // Read from the "isPreferred" key. If the key is missing, the flag stays false.
            if (obj.has("isPreferred")) {
                this.preferred = obj.getBoolean("isPreferred");
            }
        } catch (Exception ex) {}
    }

    public final long getPayablePoints() {
        return payablePoints;
    }

    public final void setPreferred(boolean preferred) {
        this.preferred = preferred;
    }

    public final boolean isPreferred() {
        return preferred;
    }

    /**
     * Compares Wallet's getPointsBalance with payablePoints, and an equal balance counts as
     * enough; for example, 100 against 100 gives true.
     */
    public final boolean hasEnoughPoints() {
        return getPointsBalance() >= payablePoints ? true : false;
    }
}
