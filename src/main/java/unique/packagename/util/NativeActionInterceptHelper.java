/*
 * Routes an incoming intent to an app call or chat. handleCallInterceptFromIntentIfProvided
 * accepts call, dial and view intents that carry data, and dials tel and sip URIs directly by
 * their scheme-specific part. Content URIs of view intents go to handleContactData, which reads
 * the first row's MIME type and number and picks a voice call, a video call or the message screen
 * by the app's own MIME types. The helper keeps only the activity it launches from.
 */
package unique.packagename.util;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.voipswitch.util.Log;

import unique.packagename.calling.CallActivity;
import unique.packagename.messages.MessagesFragmentActivity;

/**
 * Turns native call, dial and contact-row intents into the app's calls and chats.
 */
public class NativeActionInterceptHelper {

	private final Activity mActivity;

	public NativeActionInterceptHelper(Activity activity) {
		mActivity = activity;
	}

	public void handleCallInterceptFromIntentIfProvided(Intent intent) {
		String action = intent.getAction();
		Uri data = intent.getData();
		// Intents with no data or another action return at once, so any intent, such as a plain
		// launcher intent, may be passed in.
		if (data == null || !(Intent.ACTION_CALL.equals(action) || Intent.ACTION_DIAL.equals(action)
				|| Intent.ACTION_VIEW.equals(action))) {
			return;
		}
		String scheme = data.getScheme();
		if ("tel".equals(scheme) || "sip".equals(scheme)) {
			Log.d("NativeActionInterceptHelper: call " + data);
			// For tel:+48600300400 the scheme-specific part is +48600300400; the false flag asks
			// for a voice call.
			CallActivity.makeOutgoingCall(mActivity, data.getSchemeSpecificPart(), false);
		} else if (Intent.ACTION_VIEW.equals(action) && "content".equals(scheme)) {
			handleContactData(data);
		}
	}

	private void handleContactData(Uri data) {
		String mime = null;
		String number = null;
		// Only the first row counts: a null cursor, no row, a null MIME type or an empty number
		// all return without launching anything.
		Cursor c = mActivity.getContentResolver().query(data,
				new String[] { ContactsContract.Data.MIMETYPE, ContactsContract.Data.DATA1 }, null, null, null);
		if (c != null) {
			if (c.moveToFirst()) {
				mime = c.getString(0);
				number = c.getString(1);
			}
			c.close();
		}
		if (mime == null || TextUtils.isEmpty(number)) {
			return;
		}
		Log.d("NativeActionInterceptHelper: " + mime + " " + number);
		// Rows of any other MIME type, such as the host's own phone rows, match no branch and
		// start nothing.
		if (mime.equals(VersionManager.APP_PHONE_URI_ITEM_TYPE) || mime.equals(VersionManager.APP_PHONE_OUT_URI_ITEM_TYPE)) {
			CallActivity.makeOutgoingCall(mActivity, number, false);
		} else if (mime.equals(VersionManager.APP_VIDEO_URI_ITEM_TYPE)) {
			CallActivity.makeOutgoingCall(mActivity, number, true);
		} else if (mime.equals(VersionManager.APP_MESSAGE_URI_ITEM_TYPE)
				|| mime.equals(VersionManager.APP_MESSAGE_OUT_URI_ITEM_TYPE)) {
			mActivity.startActivity(MessagesFragmentActivity.newInstance(mActivity, number, null));
		}
	}
}
