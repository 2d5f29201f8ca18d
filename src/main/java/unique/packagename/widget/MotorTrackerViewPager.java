/*
 * Adds nothing to ViewPager; its two constructors let it be created in code or inflated from
 * layout XML.
 */
package unique.packagename.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The ViewPager of the media picker.
 */
public class MotorTrackerViewPager extends ViewPager {

	public MotorTrackerViewPager(Context context) {
		super(context);
	}

	public MotorTrackerViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
