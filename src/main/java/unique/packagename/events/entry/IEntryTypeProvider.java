package unique.packagename.events.entry;

import android.database.Cursor;

import java.util.Collection;

/**
 * Maps an event row's type and flags to the entry that shows it.
 */
public interface IEntryTypeProvider {

	enum ViewMode {
		/** rows of one party, no name shown */
		COMMON,
		/** rows of many parties, name shown */
		LIST
	}

	Collection<EventEntry> getEventTypeMap();

	int getViewTypeCount();

	ViewMode getViewMode();

	EventEntry getEntryByType(Integer type, Integer flags);

	int getIndexOfType(Integer type, Integer flags, Cursor cursor);
}
