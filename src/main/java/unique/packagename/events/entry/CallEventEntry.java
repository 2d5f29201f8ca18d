/*
 * Inflates and fills the row for a call event from an events cursor. In list mode it shows the
 * caller's name, falling back to the number. It always shows the direction in a matching colour,
 * the call's date and time, and its duration.
 */
package unique.packagename.events.entry;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import unique.packagename.R;
import unique.packagename.events.EventsContract.DataColumns;
import unique.packagename.events.data.EventData;
import unique.packagename.util.SipNumberConverter;

/**
 * A call row: direction, time and duration (and the name in list mode).
 */
public class CallEventEntry extends EventEntry {

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(R.layout.events_call_entry, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor, IEntryTypeProvider.ViewMode mode) {
		TextView name = (TextView) view.findViewById(R.id.events_call_name);
		TextView direction = (TextView) view.findViewById(R.id.events_call_direction);
		TextView time = (TextView) view.findViewById(R.id.events_call_time);
		TextView duration = (TextView) view.findViewById(R.id.events_call_duration);

		// Other modes hide the name, leaving the row to the call details.
		if (mode == IEntryTypeProvider.ViewMode.LIST) {
			String displayName = cursor.getString(cursor.getColumnIndexOrThrow(DataColumns.DISPLAY_NAME));
			if (TextUtils.isEmpty(displayName)) {
				// With no stored name, the number, passed through SipNumberConverter, stands in.
				displayName = SipNumberConverter.truncatePrefixesFromDisplayName(
						cursor.getString(cursor.getColumnIndexOrThrow(DataColumns.NUMBER)));
			}
			name.setText(displayName);
			name.setVisibility(View.VISIBLE);
		} else {
			name.setVisibility(View.GONE);
		}

		int subtype = cursor.getInt(cursor.getColumnIndexOrThrow(DataColumns.SUBTYPE));
		// Incoming is the default, so any subtype other than outgoing or missed, including 0,
		// shows as incoming.
		int text = R.string.events_call_incoming;
		int color = R.color.events_call_incoming;
		if (subtype == EventData.SUBTYPE_CALL_OUTGOING) {
			text = R.string.events_call_outgoing;
			color = R.color.events_call_outgoing;
		} else if (subtype == EventData.SUBTYPE_CALL_MISSED) {
			text = R.string.events_call_missed;
			color = R.color.events_call_missed;
		}
		direction.setText(text);
		direction.setTextColor(ContextCompat.getColor(context, color));

		long date = cursor.getLong(cursor.getColumnIndexOrThrow(DataColumns.DATE));
		// The date column holds epoch milliseconds, formatted with date, time and short month.
		time.setText(DateUtils.formatDateTime(context, date,
				DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_MONTH));

		// isDigitsOnly is true for an empty string, hence the isEmpty test before parseLong; for
		// example, 125 is formatted as 2 minutes 5 seconds, and anything non-numeric shows as
		// blank.
		String seconds = cursor.getString(cursor.getColumnIndexOrThrow(DataColumns.DATA1));
		// data1 of a call is its duration in seconds
		duration.setText(TextUtils.isEmpty(seconds) || !TextUtils.isDigitsOnly(seconds) ? ""
				: DateUtils.formatElapsedTime(Long.parseLong(seconds)));
	}
}
