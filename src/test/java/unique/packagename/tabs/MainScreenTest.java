/*
 * Robolectric tests drive the main tabbed screen against the test server sServer: the hand-off
 * from the launcher, the version check reply, the feedback flag, the drawer's account, balance and
 * avatar, web login by a scanned QR code, sharing into a chat, referral and tell-friends, and call
 * or chat intents from the system. Before each test alice is logged in, her account is added to
 * AccountManager and the version check is marked done; after each test the server's versions go
 * back to 1.0. Most tests open the screen through tabs(), which builds it and then settles. They
 * follow each screen it starts with next(), which pops the next started activity and checks its
 * class.
 */
package unique.packagename.tabs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.samples.vision.barcodereader.BarcodeCaptureActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import unique.packagename.AppTest;
import unique.packagename.InnerActivity;
import unique.packagename.Main;
import unique.packagename.R;
import unique.packagename.VippieApplication;
import unique.packagename.calling.CallActivity;
import unique.packagename.contacts.auth.Authenticator;
import unique.packagename.dialog.PhotoChangeDialogFragment;
import unique.packagename.events.EventsContract;
import unique.packagename.events.ThreadsContract;
import unique.packagename.events.data.EventData;
import unique.packagename.events.service.EventsService;
import unique.packagename.events.service.EventsServiceForTextMessage;
import unique.packagename.events.sync.ThreadsEventsSyncAdapter;
import unique.packagename.features.avatar.AvatarManager;
import unique.packagename.features.gallery.MediaPickerActivity;
import unique.packagename.messages.MessagesFragmentActivity;
import unique.packagename.messages.share.ShareMessagesActivity;
import unique.packagename.settings.SettingsActivity;
import unique.packagename.settings.SettingsEditor;
import unique.packagename.util.VersionManager;

public class MainScreenTest extends AppTest {

	private final Application mApp = RuntimeEnvironment.getApplication();
	/**
	 * Tests write settings here before a screen starts and read back what the screen stored, such
	 * as the feedback flag or the referral login.
	 */
	private final SettingsEditor mEditor = VippieApplication.getSettings().getEditor();
	/**
	 * The same account object is added in loggedIn and later gets sync user data in
	 * mainScreenFromLauncher, so both refer to one AccountManager entry.
	 */
	private final Account mAccount = new Account("alice", Authenticator.ACCOUNT_TYPE);

	/**
	 * Marking the version check as done keeps it from running by default. The tests that exercise
	 * it clear the flag first.
	 */
	@Before
	public void loggedIn() {
		logIn("alice", "alice123");
		AccountManager.get(mApp).addAccountExplicitly(mAccount, "alice123", null);
		VippieApplication.setHelloCheck(true);
	}

	/**
	 * The version tests change these two fields on sServer. Putting them back keeps a later test
	 * from starting with a stale minimum or current version.
	 */
	@After
	public void restore() {
		sServer.minVersion = "1.0";
		sServer.currentVersion = "1.0";
	}

	/**
	 * setup() runs create, start and resume. The settle(1000) that follows gives work the screen
	 * starts a chance to finish before callers assert on it.
	 */
	private TabsFragmentActivity tabs(Intent intent) throws Exception {
		TabsFragmentActivity a = Robolectric.buildActivity(TabsFragmentActivity.class, intent).setup().get();
		settle(1000);
		return a;
	}

	/**
	 * If a started nothing, i is null, and the test fails with a NullPointerException rather than
	 * an assertion message. The intent is returned so a caller can build the next screen from it.
	 */
	private Intent next(Activity a, Class<?> expected) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(expected.getName(), i.getComponent().getClassName());
		return i;
	}

	@Test
	public void mainScreenFromLauncher() throws Exception {
		setParameter("ADMOB_ENABLED", "true");
		AccountManager.get(mApp).setUserData(mAccount, ThreadsEventsSyncAdapter.EVENTS_SYNC_FINISHED, "true");
		VippieApplication.setHelloCheck(false);
		mEditor.setSetting("was_intro", "true");
		// Main is expected to start TabsFragmentActivity. That started intent is then used to
		// build a real tabs screen.
		Activity main = Robolectric.buildActivity(Main.class).setup().get();
		TabsFragmentActivity a = tabs(next(main, TabsFragmentActivity.class));

		assertTrue(VippieApplication.wasHelloChecked());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(VippieApplication.getSipManager().isRegistered());
		// The tab strip holds three tab views.
		assertEquals(3, a.getTabsContainer().getChildCount());
		assertEquals(View.VISIBLE, a.findViewById(R.id.adView).getVisibility());
		// getNextStartedService pops services in start order, so EventsService must be started
		// before EventsServiceForTextMessage.
		assertEquals(EventsService.class.getName(), shadowOf(mApp).getNextStartedService().getComponent().getClassName());
		assertEquals(EventsServiceForTextMessage.class.getName(), shadowOf(mApp).getNextStartedService().getComponent().getClassName());

		DrawerLayout drawerLayout = (DrawerLayout) a.findViewById(R.id.drawer_layout);
		View drawer = a.findViewById(R.id.left_drawer);
		drawerLayout.openDrawer(drawer, false);
		settle(0);
		// With the drawer open, the first back press only closes the drawer. The second press,
		// below, finishes the screen.
		a.onBackPressed();
		// the closing slide ends when its time has passed and the layout scrolls
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		drawerLayout.computeScroll();
		settle(0);
		assertFalse(drawerLayout.isDrawerOpen(drawer));
		assertFalse(a.isFinishing());
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}

	@Test
	public void helloComparesVersionsPartByPart() throws Exception {
		// app version 1.0; {mv, cv, dialog shown (o obligatory, u optional, - none)}
		String[][] cases = { { "1.1", "1.1", "o" }, { "1.0", "1.0", "-" }, { "0.9", "1.9", "u" }, { "0.9", "0.10", "-" },
				{ "1", "1", "-" }, { "1", "2", "u" }, { "1.0", "1.0.1", "-" } };
		// Each row is traced against app version 1.0. Min 1.1 is above 1.0, so the check is
		// obligatory. Min 0.9 with current 1.9 gives optional. Current 0.10 is not above 1.0, so
		// no dialog. Current 1.0.1 with min 1.0 also shows none.
		for (String[] c : cases) {
			sServer.minVersion = c[0];
			sServer.currentVersion = c[1];
			// Clearing the hello flag, closing SIP and resetting dialogs makes every case start
			// fresh. Without this, latest-dialog and isRegistered would see the previous case.
			VippieApplication.setHelloCheck(false);
			VippieApplication.getSipManager().close();
			ShadowAlertDialog.reset();
			TabsFragmentActivity a = tabs(new Intent());
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// An obligatory dialog is told apart from an optional one only by its title string.
			String what = d == null ? "-" : shadowOf(d).getTitle().equals(mApp.getString(R.string.hello_title_obligatory)) ? "o" : "u";
			assertEquals(c[0] + " " + c[1], c[2], what);
			// SIP registration goes ahead unless the update is obligatory.
			assertEquals(c[0] + " " + c[1], !"o".equals(what), VippieApplication.getSipManager().isRegistered());
			if (d != null) {
				assertEquals("o".equals(what), !shadowOf(d).isCancelable());
				// On an obligatory dialog, the negative button closes the screen. On an optional
				// dialog, the positive button opens a market: URI.
				d.getButton("o".equals(what) ? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_POSITIVE).performClick();
				settle(0);
				if ("o".equals(what)) {
					assertTrue(a.isFinishing());
				} else {
					assertEquals("market", shadowOf(a).getNextStartedActivity().getData().getScheme());
				}
			}
		}
		// the screen is closed before the reply comes: no dialog on it
		sServer.minVersion = "1.1";
		VippieApplication.setHelloCheck(false);
		ShadowAlertDialog.reset();
		// The whole create-to-destroy run happens while the test holds sServer's lock. The test
		// relies on the reply coming only after that lock is released. settle(1000) then leaves
		// time for a dialog that must not appear.
		synchronized (sServer) {
			Robolectric.buildActivity(TabsFragmentActivity.class).setup().pause().stop().destroy();
		}
		settle(1000);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void feedbackFlagNeedsLaunchCountAndDays() throws Exception {
		setParameter("SHOW_FEEDBACK_MSG", "true");
		// One day is 86,400,000 ms.
		long day = 24L * 60 * 60 * 1000;
		// {launches, days since the first launch, flag set}; thresholds 5 launches and 3 days
		long[][] cases = { { 4, 4, 0 }, { 5, 2, 0 }, { 5, 3, 1 } };
		// Case {4,4,0} stays unset because it has too few launches. Case {5,2,0} stays unset
		// because it has too few days. Case {5,3,1} sets the flag. feedback_request_shown is never
		// cleared between cases, so the only case that sets it must come last.
		for (long[] c : cases) {
			mEditor.setSetting("launch_counter", (int) c[0]);
			// The extra 1000 ms puts the first launch just past the whole-day mark. That way, 3
			// days means at least three full days have passed.
			mEditor.setSetting("key_first_launch_date", String.valueOf(System.currentTimeMillis() - c[1] * day - 1000));
			Robolectric.buildActivity(TabsFragmentActivity.class).setup();
			assertEquals(c[1] + " days", c[2] == 1, mEditor.get("feedback_request_shown").getValueBoolean());
		}
	}

	@Test
	public void drawerShowsAccountAndChangesAvatar() throws Exception {
		TabsFragmentActivity a = tabs(new Intent());
		assertEquals("alice", ((TextView) a.findViewById(R.id.more_menu_name)).getText().toString());
		// The balance shown comes from the server's reply for alice.
		assertTrue(((TextView) a.findViewById(R.id.more_menu_balance)).getText().toString().contains("12.50"));
		a.findViewById(R.id.more_menu_settings).performClick();
		next(a, SettingsActivity.class);

		a.findViewById(R.id.more_menu_avatar).performClick();
		settle(0);
		// The avatar click shows PhotoChangeDialogFragment under the tag photo_change, and its
		// gallery button starts the media picker.
		PhotoChangeDialogFragment f = (PhotoChangeDialogFragment) a.getSupportFragmentManager().findFragmentByTag("photo_change");
		f.getView().findViewById(R.id.photo_change_gallery).performClick();
		Intent pick = next(a, MediaPickerActivity.class);
		// The picker is asked for exactly one item.
		assertEquals(1, pick.getIntExtra("max_items", 0));
		// An 8x8 JPEG is written to the cache dir, so the result handed back points at a real,
		// decodable image.
		File img = new File(a.getCacheDir(), "picked.jpg");
		FileOutputStream out = new FileOutputStream(img);
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
		out.close();
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(img)));
		settle(2000);
		// The picked image must reach three places: the server as alice's avatar, the local avatar
		// file and the drawer's ImageView.
		assertNotNull(sServer.users.get("alice").avatar);
		assertTrue(AvatarManager.getAvatarFile(a).exists());
		assertTrue(((ImageView) a.findViewById(R.id.more_menu_avatar)).getDrawable() instanceof BitmapDrawable);

		// Exit both finishes the screen and unregisters SIP.
		a.findViewById(R.id.more_menu_exit).performClick();
		assertTrue(a.isFinishing());
		assertFalse(VippieApplication.getSipManager().isRegistered());
	}

	@Test
	public void refusedBalanceRequestShowsNoAmount() throws Exception {
		logIn("alice", "wrong"); // the stand-in answers /balance.ashx with 401
		TabsFragmentActivity a = tabs(new Intent());
		// A refused balance request leaves the field empty rather than showing any amount.
		assertEquals("", ((TextView) a.findViewById(R.id.more_menu_balance)).getText().toString());
	}

	/**
	 * The scan button must start BarcodeCaptureActivity. That screen is built from the same intent
	 * plus EXTRA_BARCODE holding the code. Its result code and result intent are then fed back to
	 * inner as the scan result.
	 */
	private void scan(InnerActivity inner, String code) {
		inner.findViewById(R.id.web_scan_qr).performClick();
		Intent scan = next(inner, BarcodeCaptureActivity.class);
		Activity capture = Robolectric.buildActivity(BarcodeCaptureActivity.class,
				new Intent(scan).putExtra(BarcodeCaptureActivity.EXTRA_BARCODE, code)).setup().get();
		shadowOf(inner).receiveResult(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
	}

	@Test
	public void webLoginPairsScannedCode() throws Exception {
		TabsFragmentActivity a = tabs(new Intent());
		a.findViewById(R.id.more_menu_web).performClick();
		InnerActivity inner = Robolectric.buildActivity(InnerActivity.class, next(a, InnerActivity.class)).setup().get();
		// The first token of /qr/new's reply is a fresh code issued by the server.
		String code = new Scanner(new URL("http://127.0.0.1:8181/qr/new").openStream()).next();
		scan(inner, code);
		// This second code was never issued by /qr/new. The server should refuse it, and the app
		// should log the refusal under the tag Dialer.
		scan(inner, "QR0");
		settle(1500);
		// The issued code ends up paired with the logged-in user alice.
		assertEquals("alice", sServer.qrCodes.get(code));
		boolean unknown = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Dialer")) {
			unknown |= item.msg.equals("Vup connector qr error: Unknown code");
		}
		assertTrue(unknown);
	}

	/**
	 * When sipDown is true, SIP is closed before the picker opens. The row click then only shows a
	 * ProgressDialog, and the chat opens once register() runs. The first list row must be the
	 * thread with bob.
	 */
	private Intent share(Intent send, boolean sipDown) throws Exception {
		Intent pickerIntent = next(tabs(send), ShareMessagesActivity.class);
		if (sipDown) {
			VippieApplication.getSipManager().close();
		}
		ShareMessagesActivity picker = Robolectric.buildActivity(ShareMessagesActivity.class, pickerIntent).setup().get();
		settle(1000);
		ListView list = (ListView) picker.findViewById(android.R.id.list);
		// The click targets position 0 with that row's own adapter id.
		list.performItemClick(null, 0, list.getAdapter().getItemId(0));
		settle(0);
		if (sipDown) {
			assertNull(shadowOf(picker).getNextStartedActivity());
			assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
			VippieApplication.register();
			settle(0);
		}
		Intent chat = next(picker, MessagesFragmentActivity.class);
		assertEquals("bob", chat.getStringExtra(MessagesFragmentActivity.EXTRA_NUMBER));
		return chat;
	}

	@Test
	public void sharedTextOrFileOpensChatAfterRegistration() throws Exception {
		// This thread with bob gives the share picker its first and only row.
		ContentValues thread = new ContentValues();
		thread.put(ThreadsContract.DataColumns.TH_NUMBER, "bob");
		thread.put(ThreadsContract.DataColumns.TH_TYPE, 2);
		thread.put(ThreadsContract.DataColumns.TH_DATE, 1L);
		thread.put(ThreadsContract.DataColumns.TH_TEXT, "hi");
		mApp.getContentResolver().insert(ThreadsContract.DataColumns.CONTENT_URI, thread);
		Intent chat = share(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "look"), true);
		Activity c = Robolectric.buildActivity(MessagesFragmentActivity.class, chat).setup().get();
		// Text shared with EXTRA_TEXT arrives already typed into the chat's input.
		assertEquals("look", ((EditText) c.findViewById(R.id.message_input)).getText().toString());

		File file = new File(mApp.getExternalFilesDir(null), "doc.txt");
		new FileOutputStream(file).close();
		// A file: URI inside the app's external files dir is passed on as a content: URI from the
		// app's provider, with the file name kept.
		chat = share(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file)), false);
		Uri shared = ((Intent) chat.getParcelableExtra(MessagesFragmentActivity.EXTRA_SHARED_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content://com.callmyanmar.provider/external_files/doc.txt", shared.toString());

		// a gallery's picture comes as a content stream and is passed on as it is
		Uri picture = Uri.parse("content://media/external/images/media/21");
		chat = share(new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, picture), false);
		Robolectric.buildActivity(MessagesFragmentActivity.class, chat).setup();
		// Exactly one file-message event must hold the picture URI unchanged in DATA1.
		Cursor stored = mApp.getContentResolver().query(EventsContract.DataColumns.CONTENT_URI, null,
				EventsContract.DataColumns.SUBTYPE + "=" + EventData.SUBTYPE_MESSAGE_FILE + " AND " + EventsContract.DataColumns.DATA1 + "=?",
				new String[] {picture.toString()}, null);
		assertEquals(1, stored.getCount());
		stored.close();

		// the picker is closed while waiting for registration: a later registration opens no chat
		Intent pickerIntent = next(tabs(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "late")),
				ShareMessagesActivity.class);
		VippieApplication.getSipManager().close();
		ActivityController<ShareMessagesActivity> picker = Robolectric.buildActivity(ShareMessagesActivity.class, pickerIntent).setup();
		settle(1000);
		ListView list = (ListView) picker.get().findViewById(android.R.id.list);
		list.performItemClick(null, 0, list.getAdapter().getItemId(0));
		// The picker is destroyed after the row click but before registration. So the register()
		// call below must not start a chat from it.
		picker.pause().stop().destroy();
		VippieApplication.register();
		settle(0);
		assertNull(shadowOf(picker.get()).getNextStartedActivity());
	}

	@Test
	public void tellFriendsAndReferral() throws Exception {
		TabsFragmentActivity a = tabs(new Intent());
		// Opening the screen stores the logged-in login as the referral login.
		assertEquals("alice", mEditor.get("settings_key_refered_login").getValue());
		// Only the count and order of these labels matter, since each dialog item is clicked by
		// index.
		String[] items = { "SMS", "e-mail", "Facebook" };
		for (int i = 0; i < items.length; i++) {
			a.findViewById(R.id.more_menu_tell_friends).performClick();
			// The tell-friends dialog is opened anew on every pass.
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
			settle(0);
			Intent sent = shadowOf(a).getNextStartedActivity();
			if (i == 0) {
				assertEquals("smsto:", sent.getDataString());
				// The SMS body carries a /get link on the test server.
				assertTrue(sent.getStringExtra("sms_body").contains("http://127.0.0.1:8181/get"));
			} else if (i == 1) {
				// The mail intent arrives wrapped in the started intent's EXTRA_INTENT, as a
				// chooser's would.
				Intent mail = sent.getParcelableExtra(Intent.EXTRA_INTENT);
				assertEquals("mailto:", mail.getDataString());
			} else {
				// Facebook starts no activity. Instead, a token is stored and the done toast is
				// shown.
				assertNull(sent);
				assertFalse(mEditor.get("settings_key_facebook_token").getValue().isEmpty());
				assertEquals(mApp.getString(R.string.facebook_post_on_wall_done), ShadowToast.getTextOfLatestToast());
			}
		}
		// Logging in as bob and reopening the screen replaces the referral login.
		logIn("bob", "bob123");
		tabs(new Intent());
		assertEquals("bob", mEditor.get("settings_key_refered_login").getValue());
	}

	/** Contacts data rows by id: 0 app phone, 1 app video, 2 app message. */
	public static class ContactRows extends ContentProvider {
		/**
		 * The last path segment of a data URI indexes this array: data/0 maps to phone, data/1 to
		 * video and data/2 to message.
		 */
		static final String[] MIMES = { VersionManager.APP_PHONE_URI_ITEM_TYPE, VersionManager.APP_VIDEO_URI_ITEM_TYPE,
				VersionManager.APP_MESSAGE_URI_ITEM_TYPE };

		public boolean onCreate() { return true; }
		/**
		 * Any query returns one row of mimetype and "bob". The caller's projection must therefore
		 * name exactly two columns. A non-numeric last segment makes parseInt throw.
		 */
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(p);
			c.addRow(new Object[] { MIMES[Integer.parseInt(uri.getLastPathSegment())], "bob" });
			return c;
		}
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues v) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void nativeCallIntentsStartCallOrChat() throws Exception {
		Robolectric.setupContentProvider(ContactRows.class, "com.android.contacts");
		// The first case is delivered as the launch intent. Every later case comes through
		// newIntent on the same screen.
		ActivityController<TabsFragmentActivity> tabs = Robolectric.buildActivity(TabsFragmentActivity.class,
				new Intent(Intent.ACTION_CALL, Uri.parse("tel:0048123"))).setup();
		// {action, uri, number, video}; message rows open the chat instead
		String[][] cases = { { Intent.ACTION_CALL, "tel:0048123", "0048123", "false" }, { Intent.ACTION_DIAL, "tel:77", "77", "false" },
				{ Intent.ACTION_VIEW, "sip:bob", "bob", "false" }, { Intent.ACTION_VIEW, "content://com.android.contacts/data/0", "bob", "false" },
				{ Intent.ACTION_VIEW, "content://com.android.contacts/data/1", "bob", "true" } };
		for (int i = 0; i < cases.length; i++) {
			if (i > 0) {
				tabs.newIntent(new Intent(cases[i][0], Uri.parse(cases[i][1])));
			}
			Intent call = next(tabs.get(), CallActivity.class);
			assertEquals(cases[i][2], call.getStringExtra("call_number"));
			// Only the data/1 row, the video mimetype, starts a video call.
			assertEquals(Boolean.parseBoolean(cases[i][3]), call.getBooleanExtra("call_video", false));
		}
		// A message row opens the chat with bob instead of a call.
		tabs.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("content://com.android.contacts/data/2")));
		assertEquals("bob", next(tabs.get(), MessagesFragmentActivity.class).getStringExtra(MessagesFragmentActivity.EXTRA_NUMBER));
	}
}
