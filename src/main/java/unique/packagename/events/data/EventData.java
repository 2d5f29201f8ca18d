/*
 * Holds one events row in memory and converts it between the forms it travels in: a database
 * cursor, a server JSON object, a Parcel, ContentValues and a ContentProviderOperation. A row id
 * of -1 marks an event not yet stored, so getContentProviderOperation turns it into an insert;
 * otherwise it becomes an update of its own row. updateSync merges the server's fields into a
 * local event, and getThread derives the conversation thread a message belongs to.
 */
package unique.packagename.events.data;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import unique.packagename.events.EventsContract.DataColumns;
import unique.packagename.events.data.thread.ThreadData;
import unique.packagename.util.SipNumberConverter;

/**
 * One row of the events table (call, message or command).
 */
public class EventData implements Parcelable {

	/**
	 * Marks an event the server has not assigned an id to; the events table uses the same default.
	 */
	public static final int NO_SOURCE_ID = -1;

	public static final int TYPE_CALL = 1;
	public static final int TYPE_MESSAGE = 2;
	public static final int TYPE_COMMAND = 3;

	public static final int SUBTYPE_CALL_INCOMING = 1;
	public static final int SUBTYPE_CALL_OUTGOING = 2;
	public static final int SUBTYPE_CALL_MISSED = 3;

	public static final int SUBTYPE_MESSAGE_TEXT = 1;
	public static final int SUBTYPE_MESSAGE_IMAGE = 2;
	public static final int SUBTYPE_MESSAGE_FILE = 3;

	/**
	 * -1 until read from a cursor or parcel; decides insert versus update.
	 */
	private long mId = -1;
	private int mSourceId = NO_SOURCE_ID;
	private String mNumber;
	private String mDisplayName;
	private long mDate;
	private long mTimestamp;
	private int mType;
	private int mSubtype;
	private String mData1;
	private String mData2;
	private boolean mDeleted;
	private boolean mStarred;

	/** A new local (unsynced) event dated now. */
	public EventData(int type, int subtype, String number, String displayName, String data1) {
		mType = type;
		mSubtype = subtype;
		mNumber = number;
		mDisplayName = displayName;
		mData1 = data1;
		mDate = System.currentTimeMillis();
		mTimestamp = mDate;
	}

	public EventData(Cursor c) {
		// Every column of the events table must be in the cursor, for example
		// DataColumns.PROJECTION, or getColumnIndexOrThrow throws.
		mId = c.getLong(c.getColumnIndexOrThrow(DataColumns._ID));
		mSourceId = c.getInt(c.getColumnIndexOrThrow(DataColumns.SOURCE_ID));
		mNumber = c.getString(c.getColumnIndexOrThrow(DataColumns.NUMBER));
		mDisplayName = c.getString(c.getColumnIndexOrThrow(DataColumns.DISPLAY_NAME));
		mDate = c.getLong(c.getColumnIndexOrThrow(DataColumns.DATE));
		mTimestamp = c.getLong(c.getColumnIndexOrThrow(DataColumns.TIMESTAMP));
		mType = c.getInt(c.getColumnIndexOrThrow(DataColumns.TYPE));
		mSubtype = c.getInt(c.getColumnIndexOrThrow(DataColumns.SUBTYPE));
		mData1 = c.getString(c.getColumnIndexOrThrow(DataColumns.DATA1));
		mData2 = c.getString(c.getColumnIndexOrThrow(DataColumns.DATA2));
		mDeleted = c.getInt(c.getColumnIndexOrThrow(DataColumns.DELETED)) != 0;
		mStarred = c.getInt(c.getColumnIndexOrThrow(DataColumns.STARRED)) != 0;
	}

	/** From one element of the /events.ashx "events" array; date is in milliseconds. */
	public EventData(JSONObject json) {
		// Missing keys fall back: id to NO_SOURCE_ID, type, subtype and date to 0, deleted to
		// false; the row id stays -1, so the event is inserted.
		mSourceId = json.optInt("id", NO_SOURCE_ID);
		mNumber = json.optString("number", null);
		mDisplayName = json.optString("name", null);
		mType = json.optInt("type");
		mSubtype = json.optInt("subtype");
		mDate = json.optLong("date");
		mTimestamp = mDate;
		mData1 = json.optString("data", null);
		mDeleted = json.optBoolean("deleted");
	}

	protected EventData(Parcel in) {
		// Fields are read in exactly the order writeToParcel writes them; changing one order
		// without the other mixes up fields.
		mId = in.readLong();
		mSourceId = in.readInt();
		mNumber = in.readString();
		mDisplayName = in.readString();
		mDate = in.readLong();
		mTimestamp = in.readLong();
		mType = in.readInt();
		mSubtype = in.readInt();
		mData1 = in.readString();
		mData2 = in.readString();
		mDeleted = in.readInt() != 0;
		mStarred = in.readInt() != 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(mId);
		dest.writeInt(mSourceId);
		dest.writeString(mNumber);
		dest.writeString(mDisplayName);
		dest.writeLong(mDate);
		dest.writeLong(mTimestamp);
		dest.writeInt(mType);
		dest.writeInt(mSubtype);
		dest.writeString(mData1);
		dest.writeString(mData2);
		dest.writeInt(mDeleted ? 1 : 0);
		dest.writeInt(mStarred ? 1 : 0);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<EventData> CREATOR = new Creator<EventData>() {
		@Override
		public EventData createFromParcel(Parcel in) {
			return new EventData(in);
		}

		@Override
		public EventData[] newArray(int size) {
			return new EventData[size];
		}
	};

	public long getId() {
		return mId;
	}

	public int getSourceId() {
		return mSourceId;
	}

	public String getNumber() {
		return mNumber;
	}

	public String getDisplayName() {
		return mDisplayName;
	}

	public void setDisplayName(String displayName) {
		mDisplayName = displayName;
	}

	/**
	 * Returns the date field; the constructors for new and server events set the timestamp equal
	 * to it.
	 */
	public long getTimestampDate() {
		return mDate;
	}

	public int getType() {
		return mType;
	}

	public int getSubtype() {
		return mSubtype;
	}

	public String getData(String column) {
		// Any column other than DATA2, including null, yields data1.
		return DataColumns.DATA2.equals(column) ? mData2 : mData1;
	}

	public boolean isDeleted() {
		return mDeleted;
	}

	public boolean isCommand() {
		return mType == TYPE_COMMAND;
	}

	public boolean isPay() {
		return SipNumberConverter.isExternal(mNumber);
	}

	public String getRemoteSipUri() {
		return mNumber;
	}

	/** The conversation thread of a message, null for other types. */
	public ThreadData getThread() {
		// Example: a message from number 100 gives a thread with number 100, type 2, this event's
		// date and its data1 as text.
		if (mType != TYPE_MESSAGE) {
			return null;
		}
		return new ThreadData(mNumber, mType, mDate, mData1, ThreadData.Operation.INSERT_OR_UPDATE);
	}

	/** Copies what the server knows about this event. */
	public void updateSync(EventData fromServer) {
		// Only these four fields are taken; the local row id, number, type, dates, data2 and
		// starred stay, so the next operation updates the existing row.
		mSourceId = fromServer.mSourceId;
		mData1 = fromServer.mData1;
		mDisplayName = fromServer.mDisplayName;
		mDeleted = fromServer.mDeleted;
	}

	public ContentValues getContentValues() {
		// The _id is left out so inserts get a new id and updates keep theirs; booleans are stored
		// as 1 or 0 and read back as != 0.
		ContentValues v = new ContentValues();
		v.put(DataColumns.SOURCE_ID, mSourceId);
		v.put(DataColumns.NUMBER, mNumber);
		v.put(DataColumns.DISPLAY_NAME, mDisplayName);
		v.put(DataColumns.DATE, mDate);
		v.put(DataColumns.TIMESTAMP, mTimestamp);
		v.put(DataColumns.TYPE, mType);
		v.put(DataColumns.SUBTYPE, mSubtype);
		v.put(DataColumns.DATA1, mData1);
		v.put(DataColumns.DATA2, mData2);
		v.put(DataColumns.DELETED, mDeleted ? 1 : 0);
		v.put(DataColumns.STARRED, mStarred ? 1 : 0);
		return v;
	}

	/** An insert for a new event, an update of its row otherwise. */
	public ContentProviderOperation getContentProviderOperation() {
		if (mId < 0) {
			return ContentProviderOperation.newInsert(DataColumns.CONTENT_URI).withValues(getContentValues()).build();
		}
		// The provider turns the id at the end of this URI into an _id = ? condition.
		return ContentProviderOperation.newUpdate(ContentUris.withAppendedId(DataColumns.CONTENT_URI, mId))
				.withValues(getContentValues()).build();
	}

	@Override
	public String toString() {
		// Leaves out display name, timestamp, data2 and starred.
		return "EventData[id=" + mId + ", sourceId=" + mSourceId + ", number=" + mNumber + ", type=" + mType
				+ ", subtype=" + mSubtype + ", date=" + mDate + ", data1=" + mData1 + ", deleted=" + mDeleted + "]";
	}
}
