/*
 * Creates EventData objects from event rows and finds local rows that match a downloaded event. A
 * static SparseArray maps the call, message and command types to one shared stateless factory, and
 * getFactoryByType looks it up by type, giving null for any other type. findMatched builds a query
 * whose selection and argument count depend on whether the event's DATA1 is null. It then reads
 * each matching row into a new list and closes the cursor.
 */
package unique.packagename.events.factory;

import android.content.ContentResolver;
import android.database.Cursor;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import unique.packagename.events.EventsContract.DataColumns;
import unique.packagename.events.data.EventData;

/**
 * One factory per known event type.
 */
public class EventFactoryProvider {

	/**
	 * Filled only by the static block below.
	 */
	private static final SparseArray<IEventFactory> sFactories = new SparseArray<IEventFactory>();

	static {
		IEventFactory factory = new EventFactory();
		sFactories.put(EventData.TYPE_CALL, factory);
		sFactories.put(EventData.TYPE_MESSAGE, factory);
		sFactories.put(EventData.TYPE_COMMAND, factory);
	}

	public static IEventFactory getFactoryByType(int type, int subtype) {
		return sFactories.get(type);
	}

	private static class EventFactory implements IEventFactory {

		@Override
		public EventData newData(Cursor cursor) {
			return new EventData(cursor);
		}

		@Override
		public List<EventData> findMatched(ContentResolver cr, EventData event) {
			List<EventData> result = new ArrayList<EventData>();
			String data1 = event.getData(DataColumns.DATA1);
			// SQL equality never matches NULL, so a null DATA1 needs IS NULL and one argument
			// fewer. For example, a call event with DATA1 null binds two arguments, type and
			// number, while one with DATA1 set binds three.
			String selection = "source_id = -1 AND type = ? AND number = ? AND "
					+ (data1 == null ? "data1 IS NULL" : "data1 = ?");
			String[] args = data1 == null
					? new String[] {Integer.toString(event.getType()), event.getNumber()}
					: new String[] {Integer.toString(event.getType()), event.getNumber(), data1};
			Cursor c = cr.query(DataColumns.CONTENT_URI, DataColumns.PROJECTION, selection, args, null);
			if (c != null) {
				while (c.moveToNext()) {
					result.add(new EventData(c));
				}
				c.close();
			}
			return result;
		}
	}
}
