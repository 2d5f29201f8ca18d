/*
 * Runs the screen for one outgoing call. The static helpers build an intent carrying the number,
 * the name and the video flag. On first creation, onCreate places the call and inserts its event.
 * The call id, event URI and start time go into the saved state, so a recreated activity keeps the
 * same call. hangUp ends the call, writes the elapsed seconds to the event and finishes.
 */
package unique.packagename.calling;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import unique.packagename.R;
import unique.packagename.VippieApplication;
import unique.packagename.events.EventsContract;
import unique.packagename.events.data.EventData;

/**
 * Places an outgoing call through the SIP manager, shows the number and a hang-up button, and
 * records the call as an unsynced outgoing call event (data1 = duration in seconds).
 */
public class CallActivity extends Activity {

	private static final String EXTRA_NUMBER = "call_number";
	private static final String EXTRA_NAME = "call_name";
	private static final String EXTRA_VIDEO = "call_video";
	private static final String KEY_CALL_ID = "call_id";
	private static final String KEY_EVENT_URI = "call_event_uri";
	private static final String KEY_START = "call_start";

	/**
	 * -1 means there is no active call: it is set when makeCall fails or after hangUp.
	 */
	private int mCallId = -1;
	private Uri mEventUri;
	private long mStart;

	public static void makeOutgoingCall(Context context, String number, boolean video) {
		context.startActivity(newIntent(context, number, null, video));
	}

	/** A paid call to a phone number. */
	public static void makeOutgoingSipToGsmCall(Context context, String number, String name) {
		context.startActivity(newIntent(context, number, name, false));
	}

	private static Intent newIntent(Context context, String number, String name, boolean video) {
		Intent intent = new Intent(context, CallActivity.class);
		intent.putExtra(EXTRA_NUMBER, number);
		intent.putExtra(EXTRA_NAME, name);
		intent.putExtra(EXTRA_VIDEO, video);
		// Starting an activity from a context that is not an activity, such as a service, needs a
		// new task.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.call_activity);
		String number = getIntent().getStringExtra(EXTRA_NUMBER);
		String name = getIntent().getStringExtra(EXTRA_NAME);
		boolean video = getIntent().getBooleanExtra(EXTRA_VIDEO, false);

		((TextView) findViewById(R.id.call_name)).setText(TextUtils.isEmpty(name) ? number : name);
		((TextView) findViewById(R.id.call_number)).setText(number);
		findViewById(R.id.call_hangup).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hangUp();
			}
		});

		// Only a fresh start places the call. On recreation the saved values are restored, so a
		// rotation neither dials again nor inserts a second event.
		if (savedInstanceState == null) {
			mCallId = VippieApplication.getSipManager().makeCall(number, video);
			mStart = SystemClock.elapsedRealtime();
			EventData event = new EventData(EventData.TYPE_CALL, EventData.SUBTYPE_CALL_OUTGOING, number, name, "0");
			// The event is inserted even when makeCall returns a negative id; its duration then
			// stays "0", since hangUp only updates it for a valid id.
			mEventUri = getContentResolver().insert(EventsContract.DataColumns.CONTENT_URI, event.getContentValues());
		} else {
			mCallId = savedInstanceState.getInt(KEY_CALL_ID);
			mEventUri = savedInstanceState.getParcelable(KEY_EVENT_URI);
			mStart = savedInstanceState.getLong(KEY_START);
		}
		// A negative id shows the failed state; otherwise the text is video or voice calling.
		int state = mCallId < 0 ? R.string.events_call_failed
				: video ? R.string.events_call_video : R.string.events_call_calling;
		((TextView) findViewById(R.id.call_state)).setText(state);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(KEY_CALL_ID, mCallId);
		outState.putParcelable(KEY_EVENT_URI, mEventUri);
		outState.putLong(KEY_START, mStart);
	}

	private void hangUp() {
		if (mCallId >= 0) {
			VippieApplication.getSipManager().hangUp(mCallId);
			ContentValues values = new ContentValues();
			// Elapsed time comes from the monotonic clock and is truncated to whole seconds, e.g.
			// 65,800 ms gives "65".
			values.put(EventsContract.DataColumns.DATA1,
					Long.toString((SystemClock.elapsedRealtime() - mStart) / 1000));
			getContentResolver().update(mEventUri, values, null, null);
			// Reset so a second tap can neither hang up nor update the event again.
			mCallId = -1;
		}
		finish();
	}
}
