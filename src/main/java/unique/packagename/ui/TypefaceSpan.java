/*
 * Renders spanned text in bold sans serif: the measuring and drawing callbacks apply the same
 * paint changes, so the widths used for layout match what is drawn.
 */
package unique.packagename.ui;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Draws its text in the app's title typeface (a system one).
 */
public class TypefaceSpan extends MetricAffectingSpan {
	private static final Typeface TYPEFACE = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);

	@Override
	public void updateMeasureState(TextPaint p) {
		apply(p);
	}

	@Override
	public void updateDrawState(TextPaint tp) {
		apply(tp);
	}

	private static void apply(Paint paint) {
		paint.setTypeface(TYPEFACE);
		// Ors the subpixel flag into the existing flags instead of replacing them, so antialiasing
		// and other flags already set on the paint survive.
		paint.setFlags(paint.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
	}
}
