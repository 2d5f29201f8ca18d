/*
 * Names the threads table: its content URI, appended to EventsContract.AUTHORITY_URI, and the
 * column names a query over it can request.
 */
package unique.packagename.events;

import android.net.Uri;

public final class ThreadsContract {

	private ThreadsContract() {
	}

	public static class DataColumns {
		public static final String TABLE = "threads";
		public static final Uri CONTENT_URI = Uri.withAppendedPath(EventsContract.AUTHORITY_URI, TABLE);

		public static final String _ID = "_id";
		public static final String TH_NUMBER = "th_number";
		public static final String TH_TYPE = "th_type";
		public static final String TH_DATE = "th_date";
		public static final String TH_TEXT = "th_text";

		/**
		 * A cursor built from this projection has _ID at index 0 and TH_TEXT at index 4, so
		 * reordering the array changes those indexes.
		 */
		public static final String[] PROJECTION = {_ID, TH_NUMBER, TH_TYPE, TH_DATE, TH_TEXT};
	}
}
