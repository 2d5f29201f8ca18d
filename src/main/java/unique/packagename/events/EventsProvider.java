/*
 * Serves the events, threads and blocked tables of one SQLite database through content URIs. Every
 * operation first resolves the URI to a match code, then derives the table, the WHERE clause and
 * its arguments from that code. Even codes address one row by the id at the end of the path, and
 * the calls codes read and write only events of type 1. Writes notify the URIs whose cursors may
 * be stale, and applyBatch wraps a batch of operations in one transaction.
 */
package unique.packagename.events;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;

import unique.packagename.events.data.EventData;

/**
 * The app's events database: tables events, threads and blocked; calls are events of type 1.
 */
public class EventsProvider extends ContentProvider {

	public static final String DATABASE_NAME = "events.db";
	private static final int DATABASE_VERSION = 1;

	// odd codes are directories, even codes single rows
	private static final int EVENTS = 1;
	private static final int EVENT_ID = 2;
	private static final int CALLS = 3;
	private static final int CALL_ID = 4;
	private static final int THREADS = 5;
	private static final int THREAD_ID = 6;
	private static final int BLOCKED = 7;
	/**
	 * table() relies on this numeric order: codes up to CALL_ID use events, up to THREAD_ID
	 * threads, the rest blocked.
	 */
	private static final int BLOCKED_ID = 8;

	private static final UriMatcher sMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		String a = EventsContract.AUTHORITY;
		sMatcher.addURI(a, EventsContract.DataColumns.TABLE, EVENTS);
		sMatcher.addURI(a, EventsContract.DataColumns.TABLE + "/#", EVENT_ID);
		sMatcher.addURI(a, "calls", CALLS);
		sMatcher.addURI(a, "calls/#", CALL_ID);
		sMatcher.addURI(a, ThreadsContract.DataColumns.TABLE, THREADS);
		sMatcher.addURI(a, ThreadsContract.DataColumns.TABLE + "/#", THREAD_ID);
		sMatcher.addURI(a, EventsContract.Blocked.TABLE, BLOCKED);
		sMatcher.addURI(a, EventsContract.Blocked.TABLE + "/#", BLOCKED_ID);
	}

	private DbHelper mHelper;

	@Override
	public boolean onCreate() {
		mHelper = new DbHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		int match = match(uri);
		// No grouping; the cursor is registered on the requested URI so a later notifyChange
		// refreshes it.
		Cursor c = mHelper.getReadableDatabase().query(table(match), projection, where(match, selection),
				args(match, uri, selectionArgs), null, null, sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public String getType(Uri uri) {
		int match = match(uri);
		// Example: a calls/7 URI matches CALL_ID 4, which is even, so the result is the item type
		// followed by the events table name.
		return (match % 2 == 0 ? "vnd.android.cursor.item/" : "vnd.android.cursor.dir/") + "vnd.com.callmyanmar."
				+ table(match);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int match = match(uri);
		// Copied so that forcing the type for calls does not change the caller's values.
		ContentValues v = new ContentValues(values);
		if (match == CALLS) {
			v.put(EventsContract.DataColumns.TYPE, EventData.TYPE_CALL);
		}
		// With CONFLICT_IGNORE a duplicate blocked number is skipped and the id is -1, so the
		// returned URI ends in -1.
		long id = mHelper.getWritableDatabase().insertWithOnConflict(table(match), null, v,
				SQLiteDatabase.CONFLICT_IGNORE);
		notifyChange(match);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int match = match(uri);
		int count = mHelper.getWritableDatabase().delete(table(match), where(match, selection),
				args(match, uri, selectionArgs));
		notifyChange(match);
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int match = match(uri);
		int count = mHelper.getWritableDatabase().update(table(match), values, where(match, selection),
				args(match, uri, selectionArgs));
		notifyChange(match);
		return count;
	}

	@Override
	public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
			throws OperationApplicationException {
		SQLiteDatabase db = mHelper.getWritableDatabase();
		// Each operation in super.applyBatch calls insert, update or delete, which get the same
		// database from the helper and so run inside this transaction; an exception skips
		// setTransactionSuccessful and rolls all of them back.
		db.beginTransaction();
		try {
			ContentProviderResult[] results = super.applyBatch(operations);
			db.setTransactionSuccessful();
			return results;
		} finally {
			db.endTransaction();
		}
	}

	private static int match(Uri uri) {
		int match = sMatcher.match(uri);
		if (match == UriMatcher.NO_MATCH) {
			// Unknown URIs fail every operation with IllegalArgumentException.
			throw new IllegalArgumentException("Unknown uri " + uri);
		}
		return match;
	}

	private static String table(int match) {
		if (match <= CALL_ID) {
			return EventsContract.DataColumns.TABLE;
		}
		return match <= THREAD_ID ? ThreadsContract.DataColumns.TABLE : EventsContract.Blocked.TABLE;
	}

	private static String where(int match, String selection) {
		StringBuilder sb = new StringBuilder();
		if (match == CALLS || match == CALL_ID) {
			sb.append("type = 1");
		}
		if (match % 2 == 0) {
			// The id placeholder is the first '?' because the calls filter has none and the
			// caller's selection follows it; args() puts the id first to match.
			sb.append(sb.length() > 0 ? " AND " : "").append("_id = ?");
		}
		if (!TextUtils.isEmpty(selection)) {
			sb.append(sb.length() > 0 ? " AND " : "").append('(').append(selection).append(')');
		}
		// Null, not empty, when there is nothing to filter, for example a plain events URI with no
		// selection.
		return sb.length() == 0 ? null : sb.toString();
	}

	private static String[] args(int match, Uri uri, String[] selectionArgs) {
		if (match % 2 != 0) {
			return selectionArgs;
		}
		int n = selectionArgs == null ? 0 : selectionArgs.length;
		String[] res = new String[n + 1];
		// Example: a delete on events/5 with selection number = ? and args [123] gives WHERE _id =
		// ? AND (number = ?) with args [5, 123].
		res[0] = uri.getLastPathSegment();
		if (n > 0) {
			System.arraycopy(selectionArgs, 0, res, 1, n);
		}
		return res;
	}

	private void notifyChange(int match) {
		String table = table(match);
		if (EventsContract.DataColumns.TABLE.equals(table)) {
			// Events and calls share one table, so a change there notifies both URIs.
			getContext().getContentResolver().notifyChange(EventsContract.DataColumns.CONTENT_URI, null);
			getContext().getContentResolver().notifyChange(EventsContract.Call.CONTENT_URI, null);
		} else if (ThreadsContract.DataColumns.TABLE.equals(table)) {
			getContext().getContentResolver().notifyChange(ThreadsContract.DataColumns.CONTENT_URI, null);
		} else {
			getContext().getContentResolver().notifyChange(EventsContract.Blocked.CONTENT_URI, null);
		}
	}

	private static class DbHelper extends SQLiteOpenHelper {

		DbHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// source_id defaults to -1 and deleted and starred to 0, matching EventData's
			// defaults.
			db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, source_id INTEGER DEFAULT -1,"
					+ " number TEXT, display_name TEXT, date INTEGER, timestamp INTEGER, type INTEGER,"
					+ " subtype INTEGER, data1 TEXT, data2 TEXT, deleted INTEGER DEFAULT 0, starred INTEGER DEFAULT 0)");
			db.execSQL("CREATE TABLE threads (_id INTEGER PRIMARY KEY AUTOINCREMENT, th_number TEXT,"
					+ " th_type INTEGER, th_date INTEGER, th_text TEXT)");
			db.execSQL("CREATE TABLE blocked (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT UNIQUE)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
