/*
 * Names the content URIs and column keys shared between EventsProvider and its callers: the events
 * table, a calls view of it, and the blocked-numbers table, all under one authority.
 */
package unique.packagename.events;

import android.net.Uri;

public final class EventsContract {

	/**
	 * Must equal the authority the provider registers its UriMatcher patterns under.
	 */
	public static final String AUTHORITY = "com.callmyanmar.db.provider";
	public static final Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);

	private EventsContract() {
	}

	public static class DataColumns {
		public static final String TABLE = "events";
		public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, TABLE);

		public static final String _ID = "_id";
		public static final String SOURCE_ID = "source_id";
		public static final String NUMBER = "number";
		public static final String DISPLAY_NAME = "display_name";
		public static final String DATE = "date";
		public static final String TIMESTAMP = "timestamp";
		public static final String TYPE = "type";
		public static final String SUBTYPE = "subtype";
		public static final String DATA1 = "data1";
		public static final String DATA2 = "data2";
		public static final String DELETED = "deleted";
		public static final String STARRED = "starred";

		// index 6 = type, 7 = subtype (read by position in the sync adapter)
		public static final String[] PROJECTION = {_ID, SOURCE_ID, NUMBER, DISPLAY_NAME, DATE, TIMESTAMP, TYPE,
				SUBTYPE, DATA1, DATA2, DELETED, STARRED};
	}

	/** Events of type 1 (calls). */
	public static class Call {
		/**
		 * Not a table: the provider maps it onto the events table, restricts reads to type = 1 and
		 * forces that type on insert.
		 */
		public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "calls");
	}

	/** Blocked numbers. */
	public static class Blocked {
		public static final String TABLE = "blocked";
		public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, TABLE);
		public static final String _ID = "_id";
		/**
		 * Unique in the table, so inserting a number already present adds no row.
		 */
		public static final String NUMBER = "number";
	}
}
