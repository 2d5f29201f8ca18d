/*
 * Maps server commands to handlers: getCommand returns one shared GenericCommand whatever the id.
 * That command either asks the profile provider to refetch the user's profile with the stored
 * credentials, or edits the Blocked table from a small JSON object.
 */
package unique.packagename.command;

import android.content.ContentValues;
import android.content.Context;

import com.voipswitch.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import unique.packagename.VippieApplication;
import unique.packagename.events.EventsContract;
import unique.packagename.features.profile.IUserProfile;
import unique.packagename.features.profile.UserProfileProvider;

public class CommandProvider {

	private static final ICommand sCommand = new GenericCommand();

	/** Every id gets the generic command. */
	public static ICommand getCommand(int id) {
		return sCommand;
	}

	/**
	 * "phones" refetches the profile; {"blocked":n} adds n to and {"unblocked":n} removes n from the
	 * block list. The JSON follows the first colon of the body.
	 */
	static class GenericCommand implements ICommand {

		@Override
		public void processCommand(Context context, String number, String body) {
			// A body containing "phones" anywhere triggers the refetch and skips the JSON
			// handling.
			if (body.contains("phones")) {
				UserProfileProvider.fetchMyProfileIfNeeded(context, VippieApplication.getSettings().getUserName(),
						VippieApplication.getSettings().getPassword(), new UserProfileProvider.OnProfileListener() {
							@Override
							public void onProfileDownloaded(IUserProfile profile) {
								Log.d("Profile refetched by command");
							}

							@Override
							public void onProfileError() {
								Log.w("Profile refetch by command failed");
							}
						}, true);
				return;
			}
			try {
				// With no colon, indexOf returns -1, so the whole body is parsed. For example, the
				// body block:{"blocked":"123"} parses as {"blocked":"123"}.
				JSONObject json = new JSONObject(body.substring(body.indexOf(":") + 1));
				// "unblocked" is checked first, so an object that has both keys only unblocks.
				if (json.has("unblocked")) {
					context.getContentResolver().delete(EventsContract.Blocked.CONTENT_URI,
							EventsContract.Blocked.NUMBER + " = ?", new String[] {json.getString("unblocked")});
				} else if (json.has("blocked")) {
					ContentValues values = new ContentValues();
					values.put(EventsContract.Blocked.NUMBER, json.getString("blocked"));
					context.getContentResolver().insert(EventsContract.Blocked.CONTENT_URI, values);
				}
			} catch (JSONException e) {
				// Malformed JSON is logged and the command is dropped.
				Log.e("Cannot process command " + body, e);
			}
		}
	}
}
