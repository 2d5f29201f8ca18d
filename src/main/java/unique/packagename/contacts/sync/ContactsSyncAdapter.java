/*
 * Syncs contacts for the app account when the account's upload flag is exactly "true". It reads
 * every phone book number with its contact's name, posts them with the stored user name and
 * password, and reads back a JSON array of numbers. Each returned number without a row of the
 * app's MIME type becomes a raw contact with a name row and an app data row. All of these are
 * applied in one batch, and on success the account is marked with CONTACTS_FINISHED_SYNC.
 */
package unique.packagename.contacts.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import com.voipswitch.settings.Settings;
import com.voipswitch.util.Log;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import unique.packagename.VippieApplication;
import unique.packagename.http.FastPostHttp;
import unique.packagename.util.VersionManager;

/**
 * Uploads the phone book's numbers to /contacts.ashx (when the account's upload flag is "true") and adds
 * each number the server names as an app user, and that has no app data row yet, as a raw contact of the app account.
 */
public class ContactsSyncAdapter extends AbstractThreadedSyncAdapter {

	public static final String UPLOAD_ENABLED = "contacts_sync_upload_contact_enable";
	public static final String CONTACTS_FINISHED_SYNC = "com.callmyanmar.CONTACTS_FINISHED_SYNC";

	public ContactsSyncAdapter(Context context, boolean autoInitialize) {
		super(context, autoInitialize);
	}

	@Override
	public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider,
			SyncResult syncResult) {
		AccountManager am = AccountManager.get(getContext());
		// Missing user data comes back as null and also stops the sync.
		if (!"true".equals(am.getUserData(account, UPLOAD_ENABLED))) {
			return;
		}
		ContentResolver cr = getContext().getContentResolver();
		Map<String, String> names = readPhoneBook(cr);
		Settings settings = VippieApplication.getSettings();
		List<NameValuePair> params = new ArrayList<NameValuePair>(3);
		params.add(new BasicNameValuePair("l", settings.getUserName()));
		params.add(new BasicNameValuePair("p", settings.getPassword()));
		// Numbers are sent comma-joined in phone book order, e.g. "+15551234,5559876".
		params.add(new BasicNameValuePair("numbers", TextUtils.join(",", names.keySet())));
		try {
			JSONArray users = new JSONArray(new FastPostHttp().request(params,
					VippieApplication.getWAServersProvider().createUri("/contacts.ashx")));
			// Numbers that already have an app data row are skipped, so repeated syncs do not
			// duplicate raw contacts.
			Set<String> appNumbers = readAppNumbers(cr);
			ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
			for (int i = 0; i < users.length(); i++) {
				String number = users.getString(i);
				if (!appNumbers.contains(number)) {
					// names.get gives null for a returned number that is not in the phone book
					// exactly as it was sent; addRawContact then uses the number as the display
					// name.
					addRawContact(ops, account, number, names.get(number));
				}
			}
			// An empty answer still applies an empty batch and marks the sync as finished.
			cr.applyBatch(ContactsContract.AUTHORITY, ops);
			// Set only when both the request and the batch succeed.
			am.setUserData(account, CONTACTS_FINISHED_SYNC, "true");
		} catch (Exception e) {
			Log.e("ContactsSyncAdapter: sync failed", e);
			// Any failure, whether parsing, network or batch, is counted as an I/O error in the
			// sync result.
			syncResult.stats.numIoExceptions++;
		}
	}

	/** The phone book's numbers (digits and '+' only) with their contact's name. */
	private static Map<String, String> readPhoneBook(ContentResolver cr) {
		Map<String, String> names = new LinkedHashMap<String, String>();
		Cursor c = cr.query(Phone.CONTENT_URI, new String[] {Phone.NUMBER, Phone.DISPLAY_NAME}, null, null, null);
		if (c != null) {
			while (c.moveToNext()) {
				// Everything except digits and '+' is stripped, e.g. "+1 (555) 123-4" becomes
				// "+15551234"; numbers that end up empty are dropped.
				String number = c.getString(0) == null ? "" : c.getString(0).replaceAll("[^0-9+]", "");
				if (number.length() > 0) {
					// Duplicate numbers keep one key, with the name taken from the last row read.
					names.put(number, c.getString(1));
				}
			}
			c.close();
		}
		return names;
	}

	/** The numbers that already have the app's data row. */
	private static Set<String> readAppNumbers(ContentResolver cr) {
		Set<String> numbers = new HashSet<String>();
		Cursor c = cr.query(Data.CONTENT_URI, new String[] {Data.DATA1}, Data.MIMETYPE + "=?",
				new String[] {VersionManager.APP_PHONE_URI_ITEM_TYPE}, null);
		if (c != null) {
			while (c.moveToNext()) {
				// Held in a Set, so the same number on several contacts is stored once.
				numbers.add(c.getString(0));
			}
			c.close();
		}
		return numbers;
	}

	private static void addRawContact(ArrayList<ContentProviderOperation> ops, Account account, String number,
			String name) {
		// back is the index of the raw contact insert within the batch. Both data rows use it as a
		// back reference for RAW_CONTACT_ID, because the new row's id is unknown until the batch
		// runs.
		int back = ops.size();
		ops.add(ContentProviderOperation.newInsert(asSyncAdapter(RawContacts.CONTENT_URI))
				.withValue(RawContacts.ACCOUNT_NAME, account.name)
				.withValue(RawContacts.ACCOUNT_TYPE, account.type).build());
		ops.add(ContentProviderOperation.newInsert(asSyncAdapter(Data.CONTENT_URI))
				.withValueBackReference(Data.RAW_CONTACT_ID, back)
				.withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
				.withValue(StructuredName.DISPLAY_NAME, name != null ? name : number).build());
		ops.add(ContentProviderOperation.newInsert(asSyncAdapter(Data.CONTENT_URI))
				.withValueBackReference(Data.RAW_CONTACT_ID, back)
				.withValue(Data.MIMETYPE, VersionManager.APP_PHONE_URI_ITEM_TYPE)
				.withValue(Data.DATA1, number).build());
	}

	private static Uri asSyncAdapter(Uri uri) {
		// The CALLER_IS_SYNCADAPTER parameter tells the contacts provider that the writes come
		// from the account's sync adapter rather than from the user.
		return uri.buildUpon().appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build();
	}
}
