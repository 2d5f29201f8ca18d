/*
 * Holds one threads row, built either from values (a new message's thread) or from a cursor, and
 * produces the insert or update operation for it. The Operation field is carried for callers
 * through getAllowedOperation; this class does not act on it.
 */
package unique.packagename.events.data.thread;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import unique.packagename.events.ThreadsContract.DataColumns;

/**
 * A conversation thread row, keyed by number and type.
 */
public class ThreadData {

	public enum Operation {
		INSERT_ONLY, INSERT_OR_UPDATE
	}

	/**
	 * -1 for a thread built from values; setId must supply the row id before getUpdateOperation,
	 * whose URI uses it.
	 */
	private long mId = -1;
	private String mNumber;
	private int mType;
	private long mDate;
	private String mText;
	private Operation mOperation = Operation.INSERT_OR_UPDATE;

	public ThreadData(String number, int type, long date, String text, Operation operation) {
		mNumber = number;
		mType = type;
		mDate = date;
		mText = text;
		mOperation = operation;
	}

	public ThreadData(Cursor c) {
		mId = c.getLong(c.getColumnIndexOrThrow(DataColumns._ID));
		mNumber = c.getString(c.getColumnIndexOrThrow(DataColumns.TH_NUMBER));
		mType = c.getInt(c.getColumnIndexOrThrow(DataColumns.TH_TYPE));
		mDate = c.getLong(c.getColumnIndexOrThrow(DataColumns.TH_DATE));
		mText = c.getString(c.getColumnIndexOrThrow(DataColumns.TH_TEXT));
	}

	public long getId() {
		return mId;
	}

	public void setId(long id) {
		mId = id;
	}

	public String getNumber() {
		return mNumber;
	}

	public int getType() {
		return mType;
	}

	public Operation getAllowedOperation() {
		return mOperation;
	}

	private ContentValues getContentValues() {
		// _id is not written, so an update keeps the row's id.
		ContentValues v = new ContentValues();
		v.put(DataColumns.TH_NUMBER, mNumber);
		v.put(DataColumns.TH_TYPE, mType);
		v.put(DataColumns.TH_DATE, mDate);
		v.put(DataColumns.TH_TEXT, mText);
		return v;
	}

	public ContentProviderOperation getInsertOperation() {
		return ContentProviderOperation.newInsert(DataColumns.CONTENT_URI).withValues(getContentValues()).build();
	}

	public ContentProviderOperation getUpdateOperation() {
		return ContentProviderOperation.newUpdate(ContentUris.withAppendedId(DataColumns.CONTENT_URI, mId))
				.withValues(getContentValues()).build();
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ThreadData)) {
			return false;
		}
		ThreadData t = (ThreadData) o;
		// Id and operation are ignored, so a thread built from values can equal one read from the
		// database.
		return mType == t.mType && mDate == t.mDate && TextUtils.equals(mNumber, t.mNumber)
				&& TextUtils.equals(mText, t.mText);
	}

	@Override
	public int hashCode() {
		// Uses only number and type, a subset of the fields equals compares, so equal threads
		// share a hash; for example, number null and type 2 give 2.
		return (mNumber == null ? 0 : mNumber.hashCode()) * 31 + mType;
	}
}
