package unique.packagename.events.entry;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

/**
 * Makes and binds the row view of one event type.
 */
public abstract class EventEntry {

	public abstract View newView(Context context, Cursor cursor, ViewGroup parent);

	public abstract void bindView(View view, Context context, Cursor cursor, IEntryTypeProvider.ViewMode mode);
}
