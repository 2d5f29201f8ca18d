/*
 * Shows one child per adapter item, with no recycling. setAdapter moves the data-set observer from
 * the old adapter to the new one and fills; each change or invalidation of the adapter then
 * rebuilds every child from scratch, with no convert view passed in.
 */
package unique.packagename.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A vertical LinearLayout that shows every view of an adapter (for use inside a scrolling parent).
 */
public class LinearListView extends LinearLayout {

	private ListAdapter mAdapter;

	/**
	 * Kept in a field so that setAdapter can unregister this same instance from the previous
	 * adapter.
	 */
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			fill();
		}

		@Override
		public void onInvalidated() {
			fill();
		}
	};

	public LinearListView(Context context) {
		this(context, null);
	}

	public LinearListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		fill();
	}

	private void fill() {
		// Clearing first keeps the child count equal to getCount; a null adapter leaves the layout
		// empty.
		removeAllViews();
		if (mAdapter == null) {
			return;
		}
		for (int i = 0; i < mAdapter.getCount(); i++) {
			addView(mAdapter.getView(i, null, this));
		}
	}
}
