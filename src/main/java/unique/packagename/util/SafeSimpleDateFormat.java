/*
 * Runs formatting and parsing under the instance's monitor, since SimpleDateFormat keeps a
 * Calendar it reuses between calls; DateFormat's shorter format(Date) and parse(String) overloads
 * call these two.
 */
package unique.packagename.util;

import java.text.FieldPosition;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A SimpleDateFormat that may be shared between threads.
 */
public class SafeSimpleDateFormat extends SimpleDateFormat {

	public SafeSimpleDateFormat(String pattern) {
		super(pattern);
	}

	@Override
	public synchronized StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition pos) {
		return super.format(date, toAppendTo, pos);
	}

	@Override
	public synchronized Date parse(String text, ParsePosition pos) {
		return super.parse(text, pos);
	}
}
