/*
 * Formats an amount with the default locale's currency pattern but the given ISO 4217 code; for
 * example, USD and 3.5 give $3.50 in a US locale.
 */
package tv.zalvetra.console.util;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Currency;

public class CurrencyFormat {

    public static String format(final String currencyCode, double amount) {
        if (currencyCode == null || currencyCode.isEmpty()) {
            throw new IllegalArgumentException("Currency code cannot be empty or null!");
        }
        final DecimalFormat formatter = (DecimalFormat) NumberFormat.getCurrencyInstance();
        // An unknown code makes Currency.getInstance throw IllegalArgumentException.
        formatter.setCurrency(Currency.getInstance(currencyCode));
        return formatter.format(amount);
    }
}
