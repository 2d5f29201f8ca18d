package unique.packagename.events.factory;

import android.content.ContentResolver;
import android.database.Cursor;

import java.util.List;

import unique.packagename.events.data.EventData;

public interface IEventFactory {

	EventData newData(Cursor cursor);

	/** Unsynced rows that hold the same event as the one from the server. */
	List<EventData> findMatched(ContentResolver cr, EventData event);
}
