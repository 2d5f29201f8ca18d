/*
 * Tests the Voicemail settings screen, reached from header 3 of SettingsActivity, against alice's
 * record on the test server. It covers which server mode turns the switch on, how the switch and
 * the email field send changes, and how the greeting row plays, deletes, records and uploads a
 * greeting. Before each test the server is reset and alice logs in. The player shadow is primed
 * for the authorised greeting stream, each new player is captured, and external storage is marked
 * mounted. One test drives GreetingManager directly with the web server unreachable.
 */
package unique.packagename.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.PreferenceFragment;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import unique.packagename.AppTest;
import unique.packagename.R;
import unique.packagename.VippieApplication;
import unique.packagename.util.StorageUtils;
import unique.packagename.voicemail.greeting.GreetingManager;
import webapi.WebApiServer;

/** Voicemail settings and the greeting row, on Settings → Voicemail. */
public class VoicemailTest extends AppTest {
	/**
	 * Set by openVoicemail; each call builds a new activity.
	 */
	private SettingsActivity mSettings;
	/**
	 * Alice's server record; tests change it before opening the screen and read it after each
	 * action.
	 */
	private WebApiServer.User mAlice;
	private ShadowMediaPlayer mPlayer;

	@Before
	public void signIn() {
		sServer.reset();
		mAlice = sServer.users.get("alice");
		logIn("alice", "alice123");
		// the greeting stream as the player asks for it: with alice's credentials
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
				Uri.parse("http://127.0.0.1:8181/voicemail/greeting"), Collections.singletonMap("Authorization",
						"Basic " + Base64.encodeToString("alice:alice123".getBytes(), Base64.NO_WRAP))),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		// Keeps the shadow of the most recently created player so a test can read its state after
		// play.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> mPlayer = shadow);
		// Mounted by default; the greeting test switches storage off and back on.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	private PreferenceFragment openVoicemail() throws Exception {
		mSettings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// Header 3 is the voicemail screen; the settle gives its settings, read from the server,
		// time to arrive.
		SettingsActivityTest.click(mSettings, 3);
		settle(800);
		return SettingsActivityTest.shown(mSettings);
	}

	private static boolean checked(PreferenceFragment vm) {
		// The enable switch's checked state follows the server's mode.
		return ((CheckBoxPreference) vm.findPreference("settings_key_voicemail_enable")).isChecked();
	}

	@Test
	public void settingsAreFetchedAndSent() throws Exception {
		// Mode -1 reads as off; the greeting is set so the final switch-off can be seen deleting
		// it.
		mAlice.vmMode = "-1";
		mAlice.greeting = new byte[] {1, 2};
		mAlice.greetingType = "audio/wav";
		PreferenceFragment vm = openVoicemail();
		assertFalse(checked(vm));
		// The email comes from the server, and the field is disabled while voicemail is off.
		assertEquals("alice@example.com", vm.findPreference("settings_key_voicemail_email").getSummary());
		assertFalse(vm.findPreference("settings_key_voicemail_email").isEnabled());

		SettingsActivityTest.click(vm, "settings_key_voicemail_enable");
		settle(800);
		// Turning the switch on sends mode 0 and enables the greeting row.
		assertEquals("0", mAlice.vmMode);
		assertTrue(vm.findPreference("settings_key_voicemail_record").isEnabled());

		// Opens the email dialog, types a new address and confirms; the address is then sent to
		// the server.
		SettingsActivityTest.click(vm, "settings_key_voicemail_email");
		((EditTextPreference) vm.findPreference("settings_key_voicemail_email")).getEditText().setText("vm@example.com");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle(800);
		assertEquals("vm@example.com", mAlice.vmEmail);

		// Switching off sends -1 and deletes the greeting on the server, while the settings screen
		// stays open.
		SettingsActivityTest.click(vm, "settings_key_voicemail_enable");
		settle(800);
		assertEquals("-1", mAlice.vmMode);
		assertNull(mAlice.greeting);
		assertFalse(mSettings.isFinishing());
	}

	@Test
	public void serverModeMapsToTheSwitch() throws Exception {
		// Mode -1 gives off, 0 and 3 give on; with an empty server email the field shows the
		// set-email prompt as its summary.
		String[] modes = {"-1", "0", "3"};
		boolean[] on = {false, true, true};
		for (int i = 0; i < modes.length; i++) {
			mAlice.vmMode = modes[i];
			mAlice.vmEmail = "";
			PreferenceFragment vm = openVoicemail();
			// The mode string is the assertion message, so a failure names the case.
			assertEquals(modes[i], on[i], checked(vm));
			assertEquals(mSettings.getString(R.string.settings_key_voicemail_set_email),
					vm.findPreference("settings_key_voicemail_email").getSummary());
		}
	}

	private static void touch(View v, int action, float x) {
		// Builds an event at (x, 10) with zero times and dispatches it to the view.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 10, 0));
	}

	@Test
	public void greetingPlaysDeletesRecordsAndUploads() throws Exception {
		mAlice.greeting = new byte[] {1, 2};
		mAlice.greetingType = "audio/wav";
		PreferenceGreetingVoicemailRow row = new PreferenceGreetingVoicemailRow(openVoicemail());
		// With a greeting on the server the play button is shown; clicking it starts the captured
		// player.
		assertEquals(View.VISIBLE, row.play.getVisibility());
		row.play.performClick();
		assertEquals(ShadowMediaPlayer.State.STARTED, mPlayer.getState());

		// Delete removes the greeting on the server and brings back the mic.
		row.delete.performClick();
		settle(800);
		assertNull(mAlice.greeting);
		assertEquals(View.VISIBLE, row.mic.getVisibility());

		// no storage: holding the mic records nothing, and its timer finds no recorder
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		touch(row.mic, MotionEvent.ACTION_DOWN, 10);
		settle(1700);
		touch(row.mic, MotionEvent.ACTION_UP, 10);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

		// the mic far from the row's left edge follows a short drag and, released there, uploads nothing
		row.mic.setX(500);
		touch(row.mic, MotionEvent.ACTION_DOWN, 10);
		touch(row.mic, MotionEvent.ACTION_MOVE, 30);
		// The mic follows the drag: 500 plus 30 minus 10 gives 520.
		assertEquals(520, row.mic.getX(), 0);
		// The MediaRecorder sits two private fields deep: the preference's mRecorder and that
		// object's own mRecorder.
		Object recorder = ReflectionHelpers.getField(ReflectionHelpers.getField(row.pref, "mRecorder"), "mRecorder");
		ShadowMediaRecorder shadowRecorder = shadowOf((MediaRecorder) recorder);
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowRecorder.getState());
		File file = new File(shadowRecorder.getOutputPath());
		// Recording goes to a fixed temporary file in the temp folder; the test writes the bytes
		// itself since the shadow recorder writes none.
		assertEquals(new File(StorageUtils.getFolder("temp/"), "greeting_voicemail_temporary.mp3"), file);
		FileOutputStream out = new FileOutputStream(file);
		out.write(new byte[] {7, 8, 9});
		out.close();
		// Released near the start, the mic snaps back to 500, the recorder is released and the
		// server greeting stays null.
		touch(row.mic, MotionEvent.ACTION_UP, 10);
		settle(500);
		assertEquals(500, row.mic.getX(), 0);
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowRecorder.getState());
		assertNull(mAlice.greeting);

		// A long drag released at 600 takes the upload path: the three bytes written above reach
		// the server, a success toast shows and play returns.
		touch(row.mic, MotionEvent.ACTION_DOWN, 10);
		touch(row.mic, MotionEvent.ACTION_MOVE, 300);
		touch(row.mic, MotionEvent.ACTION_UP, 600);
		settle(1000);
		assertArrayEquals(new byte[] {7, 8, 9}, mAlice.greeting);
		assertEquals(mSettings.getString(R.string.uploading_success), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, row.play.getVisibility());
	}

	@Test
	public void greetingUploadWithServerDownIsReportedAsAnError() throws Exception {
		// The same unreachable port 9 as toastWithServerDown, set here by hand.
		VippieApplication.getSettings().getEditor().setSetting("web_server_url", "http://127.0.0.1:9");
		VippieApplication.getWAServersProvider().reset();
		List<GreetingManager.Status> got = new CopyOnWriteArrayList<>();
		GreetingManager greeting = new GreetingManager();
		// A CopyOnWriteArrayList lets the listener add from any thread while the test reads the
		// list.
		greeting.setGreetingManagerListener(got::add);
		greeting.sendFile(File.createTempFile("greeting", ".mp3"));
		settle(1000);
		// Exactly one status, UPLOAD_ERROR, is reported for the failed upload.
		assertEquals(Collections.singletonList(GreetingManager.Status.UPLOAD_ERROR), got);
	}

	/** The greeting row's views as the screen shows them. */
	private static class PreferenceGreetingVoicemailRow {
		/**
		 * Held as Object; the test reaches into it only by reflection.
		 */
		final Object pref;
		final View mic, play, delete;

		PreferenceGreetingVoicemailRow(PreferenceFragment vm) {
			pref = vm.findPreference("settings_key_voicemail_record");
			ListView list = (ListView) vm.getView().findViewById(android.R.id.list);
			// The greeting row is taken as the list's last child view, which holds only while it
			// is the last row and on screen.
			View row = list.getChildAt(list.getChildCount() - 1);
			mic = row.findViewById(R.id.greeting_voicemail_mic);
			play = row.findViewById(R.id.greeting_voicemail_play);
			delete = row.findViewById(R.id.greeting_voicemail_delete);
		}
	}
}
