package unique.packagename.features.balance;

import java.util.Locale;

/**
 * Formats amounts: two decimals and the currency sign.
 */
public class Money {

	public static final String CURRENCY_SIGN = "$";

	/** "0.1" gives "$0.10"; "" stays ""; text that is no number is returned as it is. */
	public static String getFormatedValueCurrency(String value) {
		if (value == null || value.trim().length() == 0) {
			return "";
		}
		try {
			return CURRENCY_SIGN + String.format(Locale.US, "%.2f", Double.parseDouble(value.trim()));
		} catch (NumberFormatException e) {
			return value;
		}
	}
}
