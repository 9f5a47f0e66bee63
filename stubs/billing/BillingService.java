/*
 * Stand-in for Google Play's billing service, which cannot be had here. A billing stand-in answers
 * unpaid; only test code sets paid, and then a purchase gets a purchase token of its own.
 */
package billing;

import java.util.UUID;

public final class BillingService {
    public static boolean paid;

    public interface PurchaseListener {
        void onPurchased(String productId, String purchaseToken);

        void onUnpaid(String productId);
    }

    public static void purchase(String productId, PurchaseListener listener) {
        if (paid) {
            listener.onPurchased(productId, UUID.randomUUID().toString());
        } else {
            listener.onUnpaid(productId);
        }
    }
}
