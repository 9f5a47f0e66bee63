/* Stand-in for the Stripe client's Card (see Stripe): number, expiry and CVC, with the card checks. */
package com.stripe.android.model;

import java.util.Calendar;

public class Card {
    private final String number;
    private final Integer expMonth;
    private final Integer expYear;
    private final String cvc;

    public Card(String number, Integer expMonth, Integer expYear, String cvc) {
        this.number = number == null ? "" : number.replaceAll("[\\s-]", "");
        this.expMonth = expMonth;
        this.expYear = expYear;
        this.cvc = cvc;
    }

    /** Luhn check of the number, an expiry not yet past, a CVC of 3 or 4 digits. */
    public boolean validateCard() {
        if (!number.matches("\\d{12,19}") || expMonth == null || expYear == null || cvc == null || !cvc.matches("\\d{3,4}")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
            sum += digit;
        }
        Calendar now = Calendar.getInstance();
        int year = expYear < 100 ? 2000 + expYear : expYear;
        boolean expired = year < now.get(Calendar.YEAR)
                || (year == now.get(Calendar.YEAR) && expMonth < now.get(Calendar.MONTH) + 1);
        return sum % 10 == 0 && expMonth >= 1 && expMonth <= 12 && !expired;
    }
}
