/*
 * Tests SettingsActivity's header list and the screens it leads to, with alice logged in and
 * holding a system account before each test. Static helpers find a header's position by id, click
 * a header row and return the intent it started, fetch the first attached fragment, and click a
 * preference row inside a shown fragment; VoicemailTest reuses them. The tests follow headers into
 * codec toggles, the call-through list, notification sounds, display-name choice, contact sync and
 * permissions, logout and deactivation. Afterwards they check the server's users in sServer and
 * the local settings.
 */
package unique.packagename.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceActivity.Header;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.provider.ContactsContract;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import unique.packagename.AppTest;
import unique.packagename.Main;
import unique.packagename.R;
import unique.packagename.VippieApplication;
import unique.packagename.codec.Codec;
import unique.packagename.codec.CodecActivity;
import unique.packagename.contacts.auth.Authenticator;
import unique.packagename.features.profile.UserDidNumberActivity;
import unique.packagename.features.profile.UserProfileProvider;

/** The settings headers and the screens they open. */
public class SettingsActivityTest extends AppTest {
	/**
	 * Built fresh in signIn before each test; tests that need other parameters or permissions
	 * build their own instance.
	 */
	private SettingsActivity mSettings;

	@Before
	public void signIn() {
		sServer.reset();
		logIn("alice", "alice123");
		// Added directly, so Authenticator.getAccount finds an account even though no login screen
		// ran.
		AccountManager.get(RuntimeEnvironment.getApplication()).addAccountExplicitly(
				new Account("alice", Authenticator.ACCOUNT_TYPE), "alice123", null);
		mSettings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
	}

	/**
	 * Linear search on Header.id over the list adapter; -1 means the header is absent, as when
	 * call-through is disabled.
	 */
	static int position(PreferenceActivity a, int id) {
		ListAdapter adapter = a.getListView().getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (((Header) adapter.getItem(i)).id == id) {
				return i;
			}
		}
		return -1;
	}

	/** Clicks a header row; returns the screen it started (or null) and leaves a shown fragment attached. */
	static Intent click(PreferenceActivity a, int position) {
		shadowOf(a.getListView()).performItemClick(position);
		// Running pending transactions attaches a header's fragment at once, so shown() can read
		// it straight after.
		a.getFragmentManager().executePendingTransactions();
		// Null when the header shows a fragment instead of starting an activity.
		return shadowOf(a).getNextStartedActivity();
	}

	static PreferenceFragment shown(PreferenceActivity a) {
		// Takes the first fragment in the manager, which after click() is the one the header
		// showed.
		return (PreferenceFragment) a.getFragmentManager().getFragments().get(0);
	}

	/** Clicks a preference row of a shown screen as its list does. */
	static void click(PreferenceFragment f, String key) {
		PreferenceScreen screen = f.getPreferenceScreen();
		// Matches by identity in the root adapter and calls onItemClick at that position, the path
		// a list tap goes through, so the preference's own click handling runs.
		for (int i = 0; i < screen.getRootAdapter().getCount(); i++) {
			if (screen.getRootAdapter().getItem(i) == f.findPreference(key)) {
				screen.onItemClick(null, null, i, 0);
			}
		}
	}

	private String opens(int id) {
		// Only for headers that start an activity; one that shows a fragment returns null here and
		// the call throws.
		return click(mSettings, position(mSettings, id)).getComponent().getClassName();
	}

	@Test
	public void headersOpenTheirScreens() throws Exception {
		ListAdapter adapter = mSettings.getListView().getAdapter();
		// Fourteen headers with call-through enabled, the name header first and deactivation last.
		assertEquals(14, adapter.getCount());
		assertEquals(0, position(mSettings, R.id.settings_page_name));
		assertEquals(13, position(mSettings, R.id.settings_page_deactivate_account));
		// The version header's summary carries the app version.
		assertEquals(VippieApplication.getAppVersion(),
				((Header) adapter.getItem(position(mSettings, R.id.settings_page_version))).summary);
		assertEquals(SettingsNotificationsActivity.class.getName(), opens(R.id.settings_page_sounds_and_notifications));
		assertEquals(CallthroughActivity.class.getName(), opens(R.id.settings_page_callthrough));
		assertEquals(unique.packagename.block.BlockListActivity.class.getName(), opens(R.id.settings_block_list));
		// Starred messages opens with the all extra set to true.
		assertTrue(click(mSettings, position(mSettings, R.id.settings_page_footer_starred_messages)).getBooleanExtra("all", false));
		// The web header starts an intent whose data is the web server URL.
		assertEquals("http://127.0.0.1:8181/", click(mSettings, position(mSettings, R.id.settings_page_web_vippie)).getDataString());

		click(mSettings, 1);
		// The header at position 1 shows the user name as a summary.
		assertEquals("alice", shown(mSettings).findPreference("settings_key_user_name").getSummary());
		// The password summary is masked as eight asterisks instead of the stored value.
		assertEquals("********", shown(mSettings).findPreference("settings_key_password").getSummary().toString());
		click(mSettings, 4);
		click(shown(mSettings), "settings_key_video_codecs");
		// The video codecs row starts CodecActivity; built from that intent, it lists VP8 first.
		Intent codecs = shadowOf(mSettings).getNextStartedActivity();
		CodecActivity codecActivity = Robolectric.buildActivity(CodecActivity.class, codecs).setup().get();
		PreferenceScreen list = codecActivity.getPreferenceScreen();
		assertEquals("VP8", list.getPreference(0).getTitle());
		// The click leaves VP8's setting false under its video codec key.
		list.onItemClick(null, null, 0, 0);
		assertFalse(VippieApplication.getSettings().getEditor().get(Codec.getSettingKey(Codec.TYPE.VIDEO, "VP8")).getValueBoolean());

		// With call-through disabled its header is dropped, leaving 13, and position() finds
		// nothing.
		setParameter("CALL_THROUGH_ENABLE", "false");
		SettingsActivity without = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		assertEquals(13, without.getListView().getAdapter().getCount());
		assertEquals(-1, position(without, R.id.settings_page_callthrough));
	}

	@Test
	public void callThroughAndSoundsScreens() throws Exception {
		CallthroughActivity numbers = Robolectric.buildActivity(CallthroughActivity.class).setup().get();
		settle(1000);
		ListView list = (ListView) numbers.findViewById(R.id.callthrough_list);
		// Three call-through numbers; clicking the second row starts an intent whose data holds
		// that number.
		assertEquals(3, list.getAdapter().getCount());
		shadowOf(list).performItemClick(1);
		assertEquals("+442070000100", shadowOf(numbers).getNextStartedActivity().getData().getSchemeSpecificPart());

		SettingsNotificationsActivity sounds = Robolectric.buildActivity(SettingsNotificationsActivity.class).setup().get();
		assertNotNull(sounds.findPreference(SettingsNotificationsActivity.KEY_RINGTONE));
		// The row clicked at index 1 turns KEY_VIBRATE off in the default shared preferences, so
		// reading with default true gives false.
		sounds.getPreferenceScreen().onItemClick(null, null, 1, 0);
		assertFalse(PreferenceManager.getDefaultSharedPreferences(sounds).getBoolean(SettingsNotificationsActivity.KEY_VIBRATE, true));
	}

	@Test
	public void displayNamePicksADid() throws Exception {
		// The stored registration number and the profile login become the first two choices on the
		// DID screen.
		VippieApplication.getSettings().getEditor().setSetting(AndroidSettings.KEY_REGISTRATION_NUMBER, "48500100200");
		UserProfileProvider.getMyProfile().edit().setLogin("alice").commit();
		Intent intent = click(mSettings, position(mSettings, R.id.settings_page_name));
		// The name header's intent is replayed into UserDidNumberActivity so its result can later
		// be handed back to mSettings.
		UserDidNumberActivity dids = Robolectric.buildActivity(UserDidNumberActivity.class, intent).setup().get();
		settle(1000);
		RadioGroup group = (RadioGroup) ((android.view.ViewGroup) dids.findViewById(R.id.radiogroup_holder)).getChildAt(0);
		String shown = "";
		for (int i = 0; i < group.getChildCount(); i++) {
			// Joins the button labels, a star after the checked one and a comma after each.
			shown += ((RadioButton) group.getChildAt(i)).getText() + (((RadioButton) group.getChildAt(i)).isChecked() ? "*" : "") + ",";
		}
		// The registration number is preselected, followed by the login and two more numbers.
		assertEquals("48500100200*,alice,48221112233,442071234567,", shown);
		((RadioButton) group.getChildAt(3)).setChecked(true);
		// With index 3 checked before finishing, the result carries 442071234567, and
		// receiveResult hands it to the settings activity, which stores it as the display name.
		dids.finish();
		shadowOf(mSettings).receiveResult(intent, shadowOf(dids).getResultCode(), shadowOf(dids).getResultIntent());
		assertEquals("442071234567", VippieApplication.getSettings().getDisplayName());
	}

	@Test
	public void contactsSyncAndSystemScreens() {
		Account account = Authenticator.getAccount(mSettings);
		// Position 5 is the contacts sync screen; clicking its upload row writes the flag into the
		// account's user data as the string true and requests a contacts sync.
		click(mSettings, 5);
		click(shown(mSettings), "settings_key_contact_sync_upload_enable");
		assertEquals("true", AccountManager.get(mSettings).getUserData(account, "contacts_sync_upload_contact_enable"));
		assertTrue(ShadowContentResolver.getStatus(account, ContactsContract.AUTHORITY).syncRequests > 0);

		SettingsActivity system = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// Both options are switched on before the system screen at position 6 is opened without
		// the permissions it needs.
		VippieApplication.getSettings().setUseNativeCallLog(true);
		VippieApplication.getSettings().setContactSyncEnable(true);
		// the first time the permissions are asked for; once refused for good, the app details screen opens
		assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, click(system, 6).getAction());
		// Only the permission request is started, and opening the screen turns both options off
		// while the permissions are missing.
		assertNull(shadowOf(system).getNextStartedActivity());
		assertFalse(VippieApplication.getSettings().useNativeCallLog());
		assertFalse(VippieApplication.getSettings().isContactSyncEnable());
		// The denial goes to this instance, and a new SettingsActivity is then built to see its
		// effect on the same click.
		system.onRequestPermissionsResult(13, new String[] {Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS},
				new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
		system = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, click(system, 6).getAction());

		// With all three permissions granted, both options stay on when the screen opens, and
		// clicking each row turns it off without starting any activity.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_CALL_LOG,
				Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
		VippieApplication.getSettings().setUseNativeCallLog(true);
		VippieApplication.getSettings().setContactSyncEnable(true);
		system = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		click(system, 6);
		assertTrue(((CheckBoxPreference) shown(system).findPreference("settings_use_native_calllog")).isChecked());
		click(shown(system), "settings_use_native_calllog");
		assertFalse(VippieApplication.getSettings().useNativeCallLog());
		click(shown(system), "settings_contacts_sync_enable");
		assertFalse(VippieApplication.getSettings().isContactSyncEnable());
		assertNull(shadowOf(system).getNextStartedActivity());
	}

	@Test
	public void logoutTurnsPushOffAndRestarts() throws Exception {
		click(mSettings, position(mSettings, R.id.settings_page_logout));
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle(1000);
		// Logout sets push to "0" on the server, removes the account and user name, finishes
		// settings and starts Main from the application context.
		assertEquals("0", sServer.users.get("alice").pushOn);
		assertNull(Authenticator.getAccount(mSettings));
		assertEquals("", VippieApplication.getSettings().getUserName());
		assertTrue(mSettings.isFinishing());
		assertEquals(Main.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void deactivateReplies() throws Exception {
		// With the wrong password stored, the deactivate request fails, so the error toast shows
		// and the account stays.
		logIn("alice", "wrong");
		click(mSettings, position(mSettings, R.id.settings_page_deactivate_account));
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle(1000);
		assertEquals(mSettings.getString(R.string.error_deactivating), ShadowToast.getTextOfLatestToast());
		assertNotNull(Authenticator.getAccount(mSettings));

		// With the right credentials the server deletes alice, and the app clears its account and
		// user name and finishes.
		logIn("alice", "alice123");
		click(mSettings, position(mSettings, R.id.settings_page_deactivate_account));
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle(1000);
		assertFalse(sServer.users.containsKey("alice"));
		assertNull(Authenticator.getAccount(mSettings));
		assertEquals("", VippieApplication.getSettings().getUserName());
		assertTrue(mSettings.isFinishing());
	}
}
