/*
 * Switches text views to sans serif while keeping the style they already have, such as bold or
 * italic; setCustomFont is static so that other TextViews can use it too.
 */
package unique.packagename.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView in the app's main typeface (a system one).
 */
public class MainTextView extends TextView {

	public MainTextView(Context context) {
		super(context);
		setCustomFont(this);
	}

	public MainTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setCustomFont(this);
	}

	public static void setCustomFont(TextView textView) {
		// A view that has no typeface yet falls back to the NORMAL style.
		textView.setTypeface(Typeface.create(Typeface.SANS_SERIF, textView.getTypeface() == null ? Typeface.NORMAL
				: textView.getTypeface().getStyle()));
	}
}
