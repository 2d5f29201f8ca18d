/*
 * Lets one CursorAdapter show mixed event rows. Each call reads the row's TYPE and SUBTYPE columns
 * and asks the provider for the matching entry, which creates and binds the view in the provider's
 * view mode. The adapter starts with no cursor. ListView reuses a view only for rows with the same
 * getItemViewType index.
 */
package unique.packagename.events.view;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;

import unique.packagename.events.EventsContract.DataColumns;
import unique.packagename.events.entry.IEntryTypeProvider;

/**
 * Shows event rows through the entries of an IEntryTypeProvider; the row's subtype is the flags.
 */
public class EventsAdapter extends CursorAdapter {

	private final IEntryTypeProvider mProvider;

	public EventsAdapter(Context context, IEntryTypeProvider provider) {
		super(context, null, 0);
		mProvider = provider;
	}

	@Override
	public int getViewTypeCount() {
		// Each index that getIndexOfType returns must lie below this count, as ListView requires.
		return mProvider.getViewTypeCount();
	}

	@Override
	public int getItemViewType(int position) {
		Cursor c = (Cursor) getItem(position);
		return mProvider.getIndexOfType(type(c), flags(c), c);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return mProvider.getEntryByType(type(cursor), flags(cursor)).newView(context, cursor, parent);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		mProvider.getEntryByType(type(cursor), flags(cursor)).bindView(view, context, cursor,
				mProvider.getViewMode());
	}

	private static Integer type(Cursor c) {
		// getColumnIndexOrThrow throws when the cursor lacks the column, so the cursor must
		// include TYPE and SUBTYPE.
		return c.getInt(c.getColumnIndexOrThrow(DataColumns.TYPE));
	}

	private static Integer flags(Cursor c) {
		return c.getInt(c.getColumnIndexOrThrow(DataColumns.SUBTYPE));
	}
}
