/*
 * Tests the contacts tab and the contacts sync adapter against FakeContacts, an in-memory SQLite
 * provider registered under the contacts authority. setUp seeds three data rows: two host phone
 * rows and one row that already has the app's phone MIME type. It then logs alice in, adds her
 * account and turns the hello check on. The tab should list only app contacts and ask for
 * permission when it lacks it. The sync should add app contacts only once upload is enabled, and
 * should add nothing more on a repeat sync of the same phone book.
 */
package unique.packagename.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SyncResult;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import unique.packagename.AppTest;
import unique.packagename.VippieApplication;
import unique.packagename.contacts.auth.Authenticator;
import unique.packagename.contacts.sync.ContactsSyncAdapter;
import unique.packagename.contacts.view.ContactsListFragment;
import unique.packagename.tabs.TabsFragmentActivity;
import unique.packagename.util.VersionManager;

public class ContactsTest extends AppTest {

	/** Stands in for the host's contacts provider: tables raw_contacts and data (data/phones = phone rows). */
	public static class FakeContacts extends ContentProvider {
		/**
		 * SQLiteDatabase.create(null) makes the database in memory, so each provider instance
		 * starts empty.
		 */
		SQLiteDatabase mDb;

		@Override
		public boolean onCreate() {
			mDb = SQLiteDatabase.create(null);
			mDb.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, account_name, account_type)");
			// The columns have no type, which is enough for storing MIME types, numbers and names
			// as strings.
			mDb.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, raw_contact_id, mimetype, data1, display_name)");
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Any URI with a phones segment, such as data/phones, reads the data table limited to
			// phone rows; this replaces the caller's selection.
			if (uri.getPathSegments().contains("phones")) {
				selection = "mimetype='" + Phone.CONTENT_ITEM_TYPE + "'";
			}
			// The first path segment names the table, so a Data URI queries data and a RawContacts
			// URI queries raw_contacts.
			return mDb.query(uri.getPathSegments().get(0), projection, selection, args, null, null, sort);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Returns the URI with the new row id appended; mDb.insert returns -1 on failure, and
			// that would be appended too.
			return Uri.withAppendedPath(uri, String.valueOf(mDb.insert(uri.getPathSegments().get(0), null, values)));
		}

		/**
		 * Updates and deletes are accepted but change nothing and report zero rows.
		 */
		public String getType(Uri uri) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	private Context mContext;
	private Account mAccount = new Account("alice", Authenticator.ACCOUNT_TYPE);

	@Before
	public void setUp() {
		mContext = RuntimeEnvironment.getApplication();
		// Registers the fake provider for the contacts authority, so the app's ContactsContract
		// queries reach it.
		Robolectric.setupContentProvider(FakeContacts.class, ContactsContract.AUTHORITY);
		addData(Phone.CONTENT_ITEM_TYPE, "+48 600 300 400", "Bob Jones");
		addData(Phone.CONTENT_ITEM_TYPE, "+15559999", "Nobody");
		// Carol's row already has the app's phone MIME type, so she counts as an app contact
		// before any sync.
		addData(VersionManager.APP_PHONE_URI_ITEM_TYPE, "+447700900123", "Carol White");
		logIn("alice", "alice123");
		AccountManager.get(mContext).addAccountExplicitly(mAccount, "alice123", null);
		VippieApplication.setHelloCheck(true);
	}

	private void addData(String mime, String number, String name) {
		ContentValues v = new ContentValues();
		v.put("mimetype", mime);
		v.put("data1", number);
		v.put("display_name", name);
		mContext.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, v);
	}

	private static ContactsListFragment contactsTab(TabsFragmentActivity tabs) {
		for (Fragment f : tabs.getSupportFragmentManager().getFragments()) {
			// Returns null when the tabs hold no contacts fragment.
			if (f instanceof ContactsListFragment) return (ContactsListFragment) f;
		}
		return null;
	}

	@Test
	public void contactsTabListsAppContacts() throws Exception {
		// Both permissions are granted so that the tab reads contacts instead of asking.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
				Manifest.permission.WRITE_CONTACTS);
		TabsFragmentActivity tabs = Robolectric.buildActivity(TabsFragmentActivity.class).setup().get();
		settle(500);
		ListView list = contactsTab(tabs).getListView();
		// Only Carol's app row is listed; the two host phone rows are not.
		assertEquals(1, list.getAdapter().getCount());
		// Column 1 of the adapter's cursor holds the display name.
		assertEquals("Carol White", ((Cursor) list.getAdapter().getItem(0)).getString(1));
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void withoutPermissionTheTabAsksUnlessDisabled() throws Exception {
		TabsFragmentActivity tabs = Robolectric.buildActivity(TabsFragmentActivity.class).setup().get();
		settle(300);
		// Without the permission, the tab shows a dialog that explains why it needs it.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("The app needs access to your contacts to show them.",
				((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		dialog.dismiss();
		ContactsListFragment fragment = contactsTab(tabs);
		fragment.disablePermissionRequiredDialog(true);
		// Disabling the dialog shows nothing new, so the count stays at 1; enabling it again shows
		// it once more.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		fragment.disablePermissionRequiredDialog(false);
		assertEquals(2, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void syncUploadsNumbersAndAddsAppUsersOnlyWhenUploadIsOn() {
		Account account = mAccount;
		AccountManager am = AccountManager.get(mContext);
		ContactsSyncAdapter adapter = new ContactsSyncAdapter(mContext, true);
		// Upload is not enabled yet: only the seeded app number exists, and no finished flag is
		// set.
		adapter.onPerformSync(account, new Bundle(), ContactsContract.AUTHORITY, null, new SyncResult());
		assertEquals("[+447700900123]", appNumbers());
		assertNull(am.getUserData(account, ContactsSyncAdapter.CONTACTS_FINISHED_SYNC));

		// UPLOAD_ENABLED in the account's user data turns uploading on for the next sync.
		am.setUserData(account, ContactsSyncAdapter.UPLOAD_ENABLED, "true");
		adapter.onPerformSync(account, new Bundle(), ContactsContract.AUTHORITY, null, new SyncResult());
		// Bob is added with the spaces removed from +48 600 300 400; Nobody's +15559999 is not
		// added.
		assertEquals("[+447700900123, +48600300400]", appNumbers());
		Cursor c = mContext.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI,
				new String[] {"account_type"}, null, null, null);
		c.moveToFirst();
		// A single raw contact of the app's account type holds the added rows.
		assertEquals(1, c.getCount());
		assertEquals(Authenticator.ACCOUNT_TYPE, c.getString(0));
		assertEquals("true", am.getUserData(account, ContactsSyncAdapter.CONTACTS_FINISHED_SYNC));

		// a sync of the same phone book adds nothing; a user new to the phone book is added
		adapter.onPerformSync(account, new Bundle(), ContactsContract.AUTHORITY, null, new SyncResult());
		assertEquals("[+447700900123, +48600300400]", appNumbers());
		addData(Phone.CONTENT_ITEM_TYPE, "+15550100", "Dave Brown");
		adapter.onPerformSync(account, new Bundle(), ContactsContract.AUTHORITY, null, new SyncResult());
		assertEquals("[+447700900123, +48600300400, +15550100]", appNumbers());
		c = mContext.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, null, null, null, null);
		// Adding Dave creates a second raw contact.
		assertEquals(2, c.getCount());
		c.close();
	}

	private String appNumbers() {
		List<String> numbers = new ArrayList<String>();
		// Sorting by _id lists the numbers in insertion order.
		Cursor c = mContext.getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[] {"data1"},
				"mimetype=?", new String[] {VersionManager.APP_PHONE_URI_ITEM_TYPE}, "_id");
		while (c.moveToNext()) numbers.add(c.getString(0));
		c.close();
		return numbers.toString();
	}
}
