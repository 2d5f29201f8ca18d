/*
 * Hosts the app's settings screen as a header-based preference activity with nested fragments for
 * SIP, voicemail, contact sync, system and video options, and runs logout and account
 * deactivation. One shared change listener fills preference summaries: it is first called by hand
 * with the stored value, then on each change. Voicemail settings are fetched and sent through a
 * one-at-a-time AsyncTask chain that owns a progress dialog. SystemPreferences makes runtime
 * permission requests with codes 12 and 13, and the results come back to this activity, which
 * rewires that fragment's click listeners through the systemPreferences field set in
 * onAttachFragment. Logout and deactivation both end in MESSAGE_CLEAR_DATA on mHandler, which
 * removes the account, clears data and exits once no account is found.
 */
package unique.packagename.settings;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.RingtonePreference;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.ListAdapter;
import android.widget.Toast;

import com.voipswitch.settings.Settings;
import com.voipswitch.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import unique.packagename.R;
import unique.packagename.VippieApplication;
import unique.packagename.block.BlockListActivity;
import unique.packagename.codec.Codec;
import unique.packagename.codec.CodecActivity;
import unique.packagename.contacts.auth.Authenticator;
import unique.packagename.dialer.SimpleWebView;
import unique.packagename.features.profile.UserDidNumberActivity;
import unique.packagename.features.starredmessages.StarredMessagesActivity;
import unique.packagename.features.voicemail.Voicemail;
import unique.packagename.http.FastPostHttp;
import unique.packagename.service.cloud.CloudMessagingRegistrationListener;
import unique.packagename.service.cloud.CloudMessagingUtil;
import unique.packagename.settings.preference.CustomHeaderAdapter;
import unique.packagename.settings.preference.PreferenceGreetingVoicemail;
import unique.packagename.settings.preference.VippiePrefenceFragment;
import unique.packagename.settings.preference.VippiePreferenceActivity;
import unique.packagename.version.VParametersManager;
import unique.packagename.version.VParametersManager.VParameter;

/**
 * Also acts as the listener for the cloud-messaging token call made on logout: onUnRegistered
 * continues the logout and onFailed reports that it was aborted.
 */
public class SettingsActivity extends VippiePreferenceActivity implements  CloudMessagingRegistrationListener {

	/**
	 * Set by onAttachFragment when the system screen attaches. The permission result handlers
	 * dereference it, so they rely on that fragment having been attached first.
	 */
	private SystemPreferences systemPreferences;

	public static class SipPreferences extends VippiePrefenceFragment {

		public SipPreferences() {
		}
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.sip_preferences);
			setHasOptionsMenu(true);
			// The call-log flag goes through the boolean variant, so its summary reads true or
			// false. The other SIP fields show their stored text, with the password masked by the
			// shared listener.
			bindPreferenceSummaryToValueBoolean(findPreference("settings_key_save_calllogs_to_file"));
			bindPreferenceSummaryToValue(findPreference("settings_key_user_name"));
			bindPreferenceSummaryToValue(findPreference("settings_key_password"));
			bindPreferenceSummaryToValue(findPreference("settings_key_display_name"));
			bindPreferenceSummaryToValue(findPreference("settings_key_sip_server"));
			bindPreferenceSummaryToValue(findPreference("settings_key_sip_port"));
			bindPreferenceSummaryToValue(findPreference("settings_key_auth_user_name"));
			bindPreferenceSummaryToValue(findPreference("settings_key_outbound_proxy"));
			bindPreferenceSummaryToValue(findPreference("settings_key_transport"));
			bindPreferenceSummaryToValue(findPreference("settings_key_dtmf_mode"));
			bindPreferenceSummaryToValue(findPreference("settings_key_message_type"));
			bindPreferenceSummaryToValue(findPreference("settings_key_stun_server"));
		}
		
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			int id = item.getItemId();
			// Up starts a fresh SettingsActivity instead of finishing, so the header list is shown
			// again. The voicemail and video screens use the same pattern.
			if (id == android.R.id.home) {
				startActivity(new Intent(getActivity(), SettingsActivity.class));
				return true;
			}
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Loads voicemail settings from the server on creation and pushes them back whenever the
	 * enable box or the email changes. The email lives in the preference summary, and the summary
	 * is what gets sent.
	 */
	public static class VoiceMailPreferences extends VippiePrefenceFragment {
		
		/**
		 * At most one voicemail task runs: both start methods return early while this is non-null,
		 * and the task resets it to null when it finishes or is cancelled. A change made while the
		 * retrieve task is still running is therefore not sent.
		 */
		public VoicemailAsyncTask mVoicemailAsyncTask;
		/**
		 * Copied into each send task at construction. It starts true, but both change listeners
		 * set it to false before sending, so a send started from those listeners never finishes
		 * the activity.
		 */
		private boolean isFinishAfterSnedVoicemailSetting = true;
		/**
		 * Marks unsent local changes. sendVoicemailSetting sends only while it is true, and a send
		 * task's post-execute step clears it.
		 */
		private boolean isChangeVoicemailSetting = false;

		
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.voicemail_preferences);
			setHasOptionsMenu(true);
			
			CheckBoxPreference checkBoxVoicemailEnable = (CheckBoxPreference) findPreference("settings_key_voicemail_enable");
			// CheckBoxPreference toggles itself before its click listener runs, so
			// getVoicemailSettingsLocal reads the new checked state.
			checkBoxVoicemailEnable.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				
				@Override
				public boolean onPreferenceClick(Preference preference) {
					changeVoicemailSettings();
					isFinishAfterSnedVoicemailSetting = false;
					sendVoicemailSetting();
					return true;
				}
			});
			Preference preference = findPreference("settings_key_voicemail_email");
			preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					// The summary is set before the settings are built because
					// getVoicemailSettingsLocal reads the email from the summary, not from the
					// stored value.
					preference.setSummary((String)newValue);
					changeVoicemailSettings();
					isFinishAfterSnedVoicemailSetting = false;
					sendVoicemailSetting();
					return true;
				}
			});
			// The retrieve task starts before the summary fix-up below. Its result is applied
			// later on the UI thread through setVoicemailSettings.
			startRetrieveVoicemailSettingsAsyncTask();
			String summaryValue = findPreference("settings_key_voicemail_email").getSummary().toString();
			final EditTextPreference setMail = (EditTextPreference) findPreference("settings_key_voicemail_email");
			if(setMail!=null){
				// An empty summary is replaced with the placeholder prompt.
				// getVoicemailSettingsLocal maps that placeholder back to an empty email, so a
				// user who never entered an address sends email "".
				if(TextUtils.isEmpty(summaryValue)){
					summaryValue = getString(R.string.settings_key_voicemail_set_email);
				}
				setMail.setSummary(summaryValue);
			}
		}

		private void changeVoicemailSettings() {
			isChangeVoicemailSetting = true;
		}
		
		/**
		 * Sends the given settings in the background and keeps the boolean result for the
		 * UI-thread step.
		 */
		class SendVoicemailSettingsAsyncTask extends VoicemailAsyncTask {
			private boolean mResult;
			private Voicemail.Settings mSettings;
			/**
			 * Shadows the fragment's field of the same name with the value captured at
			 * construction, so later writes to the fragment field do not affect a running send.
			 */
			private boolean isFinishAfterSnedVoicemailSetting;

			public SendVoicemailSettingsAsyncTask(Activity activity, Voicemail.Settings settings,
					String title, String description , boolean isFinishAfterSnedVoicemailSetting) {
				super(activity, title, description);
				mSettings = settings;
				this.isFinishAfterSnedVoicemailSetting = isFinishAfterSnedVoicemailSetting;
			}

			@Override
			protected Void doInBackground(Void... params) {
				mResult = Voicemail.sendVoicemailSettings(mSettings);
				return null;
			}

			@Override
			protected void onPostExecute() {
				// A failed send only shows a toast: the checkbox and email keep what the user set,
				// and the pending-change flag below is cleared either way.
				if (!mResult) {
					Toast.makeText(mActivity, R.string.voicemail_error_saving_settings, Toast.LENGTH_LONG).show();
				}
				isChangeVoicemailSetting = false;
				if (isFinishAfterSnedVoicemailSetting) {
					mActivity.finish();
				}
				// Re-syncs the email and greeting preferences with the checkbox after every
				// completed send, whether or not it succeeded.
				handleVoicemailEnable();
			}

			@Override
			protected void onCancelled(){
				mActivity.finish();
				super.onCancelled();
			}
			
			@Override
			protected boolean isTaskCancellable() {
				return true;
			}

		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			int id = item.getItemId();
			if (id == android.R.id.home) {
				startActivity(new Intent(getActivity(),SettingsActivity.class));
				return true;
			}
			return super.onOptionsItemSelected(item);
		}
		
		private void startRetrieveVoicemailSettingsAsyncTask() {
			if (mVoicemailAsyncTask == null) {
				mVoicemailAsyncTask = new RetrieveVoicemailSettingsAsyncTask(getActivity(), getText(R.string.please_wait).toString(), "");
				mVoicemailAsyncTask.execute();
			}
		
		}
		
		/**
		 * Returns true whenever a change is pending, even when startSendVoicemailSettingsAsyncTask
		 * then skips because another task is running. With no pending change, nothing is built or
		 * sent.
		 */
		private boolean sendVoicemailSetting() {
			boolean sent = false;
			if(isChangeVoicemailSetting){
				startSendVoicemailSettingsAsyncTask(getVoicemailSettingsLocal());
				sent = true;
			}
			return sent;
		}
		
		private void startSendVoicemailSettingsAsyncTask(Voicemail.Settings settings) {
			if (mVoicemailAsyncTask == null) {
				mVoicemailAsyncTask = new SendVoicemailSettingsAsyncTask(
						getActivity(), settings,
						getText(R.string.please_wait).toString(), "", isFinishAfterSnedVoicemailSetting);
				mVoicemailAsyncTask.execute();
			}
		}
		
		/**
		 * Builds the outgoing settings from the UI: the email comes from the summary (the
		 * placeholder becomes ""), and mode is "0" when the box is checked and "-1" when it is
		 * not. Disabling also asks the greeting preference's manager to delete the recorded
		 * greeting, as a side effect of building the object.
		 */
		private Voicemail.Settings getVoicemailSettingsLocal() {
			Voicemail.Settings settings = new Voicemail.Settings();
			String value = findPreference("settings_key_voicemail_email").getSummary().toString();
			if(value.equals(getString(R.string.settings_key_voicemail_set_email))){
				settings.email = "";
			} else {
				settings.email = value;
			}
			
			CheckBoxPreference checkBoxVoicemailEnable = (CheckBoxPreference) findPreference("settings_key_voicemail_enable");
			boolean isVoicemailEnabled = checkBoxVoicemailEnable.isChecked();
			
			settings.mode = isVoicemailEnabled ? "0" : "-1";
			
			if (!isVoicemailEnabled) {
				PreferenceGreetingVoicemail preferenceVoicemail = (PreferenceGreetingVoicemail) findPreference("settings_key_voicemail_record");
				preferenceVoicemail.greetingManager.sendDeleteFile();
			}
			
			return settings;
		}
		
		
		/**
		 * Base for the voicemail tasks. It shows a progress dialog from construction until
		 * completion, turns a dialog dismissal into cancel(true), and on finish or cancel frees
		 * the fragment's task slot so another task can start. Subclasses supply the UI-thread
		 * result step and whether the dialog is cancelable.
		 */
		abstract class VoicemailAsyncTask extends AsyncTask<Void, Void, Void> implements DialogInterface.OnDismissListener {
			protected Activity mActivity;
			ProgressDialog mProgressDialog;
			private String mDescription;
			private String mTitle;

			public VoicemailAsyncTask(Activity activity, String title, String description) {
				mDescription = description;
				mTitle = title;
				updateHostActivity(activity);
			}

			/**
			 * Shows the dialog right away, on the constructing thread, before execute is called.
			 * The constructor relies on this.
			 */
			public void updateHostActivity(Activity activity) {
				mActivity = activity;
				setProgressDialogVisible(true);
			}

			@Override
			protected void onCancelled() {
				super.onCancelled();
				setProgressDialogVisible(false);
				handleTaskFinished();
			}

			/**
			 * Final so every subclass follows the same order: hide the dialog, run the subclass
			 * step only while the activity is not finishing, then release the task slot and the
			 * activity reference.
			 */
			@Override
			protected final void onPostExecute(Void v) {
				super.onPostExecute(v);
				setProgressDialogVisible(false);
				if (!mActivity.isFinishing()) {
					onPostExecute();
				}

				handleTaskFinished();
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Both tasks here pass "" as the description, so this always reaches
				// setProgressDialogVisible. That call is a no-op when the dialog from the
				// constructor already exists.
				if (mDescription != null) {
					setProgressDialogVisible(true);
				}
			}

			private void setProgressDialogVisible(boolean visible) {
				// Once the activity is finishing, no dialog is shown or dismissed, and the dialog
				// reference is left as it is.
				if (mActivity.isFinishing())
					return;
				if (visible) {
					showProgressBar();
				} else {
					hideProgressBar();
				}
			}

			private void showProgressBar() {
				if (mProgressDialog == null) {
					// Cancelability comes from the subclass. Both tasks here return true, so back
					// dismisses the dialog, which then cancels the task through onDismiss.
					mProgressDialog = ProgressDialog.show(mActivity, mTitle, mDescription);
					mProgressDialog.setCancelable(isTaskCancellable());
					mProgressDialog.setOnDismissListener(this);
				}
			}

			private void hideProgressBar() {
				if (mProgressDialog != null) {
					if (mProgressDialog.isShowing()) {
						dimmissProgressBar();
					}
					// Nulled even when the dialog was not showing, so a later show creates a new
					// dialog.
					mProgressDialog = null;
				}
			}

			private void dimmissProgressBar() {
				try {
					// dismiss can throw IllegalArgumentException when the dialog's window is no
					// longer attached to the window manager. The exception is logged instead of
					// crashing the app.
					mProgressDialog.dismiss();
				} catch (IllegalArgumentException e) {
					Log.e("VoicemailAsyncTask ", e);
				}
			}

			protected abstract boolean isTaskCancellable();

			@Override
			public final void onDismiss(DialogInterface dialog) {
				// Every dismissal cancels the task, including the one from hideProgressBar after a
				// normal finish. Calling cancel on an AsyncTask that has already finished has no
				// effect.
				cancel(true);
			}

			protected abstract void onPostExecute();

			/**
			 * Clearing the outer mVoicemailAsyncTask lets the next start method create a new task.
			 * Nulling mActivity drops the activity reference, so nothing may use it after this
			 * point.
			 */
			private void handleTaskFinished() {
				mVoicemailAsyncTask = null;
				mActivity = null;
			}

		}
		
		/**
		 * Any mode other than "-1" counts as enabled. An empty server email leaves the current
		 * summary, usually the placeholder, in place.
		 */
		private void setVoicemailSettings(Voicemail.Settings settings) {
			CheckBoxPreference checkBoxVoicemailEnable = (CheckBoxPreference) findPreference("settings_key_voicemail_enable");

			checkBoxVoicemailEnable.setChecked(!settings.mode.equals("-1"));
			if (!settings.email.isEmpty()) {
				findPreference("settings_key_voicemail_email").setSummary(settings.email);
			}
			handleVoicemailEnable();
		}
		
		class RetrieveVoicemailSettingsAsyncTask extends VoicemailAsyncTask {
			private Voicemail.Settings mSettings;

			public RetrieveVoicemailSettingsAsyncTask(Activity activity, String title, String description) {
				super(activity, title, description);
			}

			@Override
			protected Void doInBackground(Void... params) {
				// Runs off the UI thread. A null result is treated as a retrieval failure in the
				// step below.
				mSettings = Voicemail.retrieveVoicemailSettings();
				return null;
			}

			@Override
			protected void onPostExecute() {
				Voicemail.Settings settings = mSettings;

				Log.d("MainVoicemailActivity retrieved settings : " + settings);
				if (settings == null) {
					Toast.makeText(mActivity, R.string.voicemail_error_retrieving_settings, Toast.LENGTH_LONG).show();
				} else {// apply settings
					setVoicemailSettings(mSettings);
				}
			}

			@Override
			protected boolean isTaskCancellable() {
				return true;
			}

		}
		
		/**
		 * The email and greeting-record preferences are usable only while voicemail is enabled.
		 * This runs after a retrieve and after each send.
		 */
		private void handleVoicemailEnable() {
			CheckBoxPreference checkBoxVoicemailEnable = (CheckBoxPreference) findPreference("settings_key_voicemail_enable");
			findPreference("settings_key_voicemail_email").setEnabled(checkBoxVoicemailEnable.isChecked());
			findPreference("settings_key_voicemail_record").setEnabled(checkBoxVoicemailEnable.isChecked());
		}
	}

	/**
	 * Shows and edits the per-account upload flag kept in AccountManager user data, and asks for
	 * an immediate contacts sync on each change.
	 */
	public static class ContactsSynchronizationPreferences extends VippiePrefenceFragment {

		@Override
		public void onCreate(Bundle savedInstanceState) { 
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.contact_sync_preferences);
			final CheckBoxPreference checkBoxContactsSyncEnable = (CheckBoxPreference) findPreference("settings_key_contact_sync_upload_enable");

			final AccountManager am = AccountManager.get(getActivity());
			final Account account = Authenticator.getAccount(getActivity());
			if (account != null) {
				// The flag is stored as a string: null or empty reads as false, otherwise
				// Boolean.valueOf applies, so only "true" in any letter case checks the box.
				// Without an account, the box keeps its default from the XML.
				String isContactUpload = am.getUserData(account, "contacts_sync_upload_contact_enable");
				checkBoxContactsSyncEnable.setChecked(Boolean.valueOf(TextUtils.isEmpty(isContactUpload) ? false
						: Boolean.valueOf(isContactUpload)));
			}

			checkBoxContactsSyncEnable.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

				@Override
				public boolean onPreferenceClick(Preference preference) {
					// Writes the toggled state, then requests a manual, expedited sync on the
					// contacts authority so the change is synced right away instead of at the next
					// scheduled sync.
					am.setUserData(account,"contacts_sync_upload_contact_enable",String.valueOf(checkBoxContactsSyncEnable.isChecked()));
					Bundle b = new Bundle();
					b.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
					b.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
					ContentResolver.requestSync(account, ContactsContract.AUTHORITY, b);
					return true;
				}
			});
		}
	}

	/**
	 * Manages two checkboxes tied to runtime permissions: native call log (WRITE_CALL_LOG, request
	 * code 12) and contact sync (READ_CONTACTS and WRITE_CONTACTS, request code 13). Each box
	 * starts unchecked and shows the stored setting only once its permissions are held. The
	 * activity's onRequestPermissionsResult later swaps the click listeners after a request
	 * completes.
	 */
	public static class SystemPreferences extends VippiePrefenceFragment {
		private CheckBoxPreference contactsSyncEnable;
		private CheckBoxPreference nativeCallLog;
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.screen_system_settings);

			nativeCallLog = (CheckBoxPreference) findPreference("settings_use_native_calllog");

			if(ContextCompat.checkSelfPermission(getActivity(),
					Manifest.permission.WRITE_CALL_LOG)
					!= PackageManager.PERMISSION_GRANTED){
				// Without the permission, the stored flag is forced off, so it cannot stay on
				// while write access to the call log is missing.
				VippieApplication.getSettings().setUseNativeCallLog(false);
			}
			// Unchecked up front. Only the granted branch below restores the stored value.
			nativeCallLog.setChecked(false);

			Intent intent = null;
			if (ContextCompat.checkSelfPermission(getActivity(),
					Manifest.permission.WRITE_CALL_LOG)
					!= PackageManager.PERMISSION_GRANTED) {
				// shouldShowRequestPermissionRationale is false both before the first request and
				// after a permanent denial. Only the second case sends the user to the app details
				// screen; the first time the permission is asked for.
				if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
						Manifest.permission.WRITE_CALL_LOG)
						&& VippieApplication.getSettings().wasPermissionRequested(Manifest.permission.WRITE_CALL_LOG)) {
					// The permission can't be asked for here, so point the user to the app settings.
					Toast.makeText(getActivity(), "For correctly working we require Call logs Permission", Toast.LENGTH_LONG).show();
					// This intent is not started here. It is kept in the local variable so the
					// contacts branch below can reuse it instead of building another.
					intent = new Intent();
					intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
					intent.setData(uri);
					nativeCallLog.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
						@Override
						public boolean onPreferenceClick(Preference preference) {
							Toast.makeText(getActivity(), "For correctly working we require Call logs Permission", Toast.LENGTH_LONG).show();
							Intent intent = new Intent();
							intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
							Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
							intent.setData(uri);
							startActivity(intent);
							return true;
						}
					});
				} else {
					// Either the permission was never asked for, or a rationale may be shown, so
					// it is requested with code 12. The result arrives in
					// SettingsActivity.onRequestPermissionsResult, which records the request and
					// installs the click listener.
					String[] permissions = {
							Manifest.permission.WRITE_CALL_LOG
					};
					ActivityCompat.requestPermissions(getActivity(),
							permissions,
							12);
				}
			} else {
				nativeCallLog.setChecked(VippieApplication.getSettings().useNativeCallLog());
				nativeCallLog.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

					@Override
					public boolean onPreferenceClick(Preference preference) {
						VippieApplication.getSettings().setUseNativeCallLog(nativeCallLog.isChecked());
						return true;
					}
				});
			}

			contactsSyncEnable = (CheckBoxPreference) findPreference("settings_contacts_sync_enable");

			if(ContextCompat.checkSelfPermission(getActivity(),
					Manifest.permission.READ_CONTACTS)
					!= PackageManager.PERMISSION_GRANTED){
				// Same pattern as the call log: the stored sync flag is forced off while
				// READ_CONTACTS is missing, and the box starts unchecked.
				VippieApplication.getSettings().setContactSyncEnable(false);
			}
			contactsSyncEnable.setChecked(false);

			// Sync needs both read and write access to contacts, so missing either one takes this
			// branch.
			if(ContextCompat.checkSelfPermission(getActivity(),
					Manifest.permission.READ_CONTACTS)
					!= PackageManager.PERMISSION_GRANTED ||
					ContextCompat.checkSelfPermission(getActivity(),
							Manifest.permission.WRITE_CONTACTS)
							!= PackageManager.PERMISSION_GRANTED) {
				// Asked for the first time, or again after a denial that allows asking.
				if ((ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
						Manifest.permission.READ_CONTACTS) &&
						ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
								Manifest.permission.WRITE_CONTACTS))
						|| !VippieApplication.getSettings().wasPermissionRequested(Manifest.permission.READ_CONTACTS)) {
					// onRequestPermissionsResult records the outcome against permissions[0], which
					// is READ_CONTACTS here. That record drives the wasPermissionRequested check
					// above the next time this fragment is created.
					String[] permissions = {
							Manifest.permission.READ_CONTACTS,
							Manifest.permission.WRITE_CONTACTS
					};
					ActivityCompat.requestPermissions(getActivity(),
							permissions,
							13);
				} else {
					// Reuses the app-details intent from the call-log branch when one was built.
					// Either way, the details screen opens as soon as this fragment is created.
					if(intent==null){
						Toast.makeText(getActivity(), "For correctly working we require Contacts Permission", Toast.LENGTH_LONG).show();
						intent = new Intent();
						intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
						Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
						intent.setData(uri);
					}
					startActivity(intent);
					contactsSyncEnable.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
						@Override
						public boolean onPreferenceClick(Preference preference) {
							// A click first re-checks the permissions, since the user may have
							// granted them in the details screen. When both are held, this click
							// only restores the stored state and installs the storing listener, so
							// the next click is the one that saves.
							if(ContextCompat.checkSelfPermission(getActivity(),
									Manifest.permission.READ_CONTACTS)
									== PackageManager.PERMISSION_GRANTED &&
									ContextCompat.checkSelfPermission(getActivity(),
											Manifest.permission.WRITE_CONTACTS)
											== PackageManager.PERMISSION_GRANTED) {
								contactsSyncEnable.setChecked(VippieApplication.getSettings().isContactSyncEnable());
								contactsSyncEnable.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

									@Override
									public boolean onPreferenceClick(Preference preference) {
										VippieApplication.getSettings().setContactSyncEnable(
												contactsSyncEnable.isChecked());

										// Enabling clears the finished-sync user-data value,
										// restarts the app from its launch intent with CLEAR_TOP,
										// and then finishes this activity.
										if(contactsSyncEnable.isChecked()){
											AccountManager manager = AccountManager.get(getActivity());
											Account account = Authenticator.getAccount(getActivity());
											manager.setUserData(account, "com.callmyanmar.CONTACTS_FINISHED_SYNC", "");

											Intent startAppIntent;
											startAppIntent = getActivity().getPackageManager()
													.getLaunchIntentForPackage(getActivity().getPackageName());
											startAppIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											startActivity(startAppIntent);
											getActivity().finish();
										}

										return true;
									}
								});
							} else {
								// When both rationales are true, asking is still allowed.
								// Otherwise the app details screen is the only place the user can
								// grant the permissions.
								if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
										Manifest.permission.READ_CONTACTS) &&
										ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
												Manifest.permission.WRITE_CONTACTS)) {
									String[] permissions = {
											Manifest.permission.READ_CONTACTS,
											Manifest.permission.WRITE_CONTACTS
									};
									ActivityCompat.requestPermissions(getActivity(),
											permissions,
											13);
								} else {
									Intent intent = new Intent();
									Toast.makeText(getActivity(), "For correctly working we require Contacts Permission", Toast.LENGTH_LONG).show();
									intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
									Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
									intent.setData(uri);
									startActivity(intent);
								}
							}
							return false;
						}
					});
				}
			} else {
				// Both permissions are held, so the box shows the stored flag straight away.
				contactsSyncEnable.setChecked(VippieApplication.getSettings().isContactSyncEnable());
				contactsSyncEnable.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

					@Override
					public boolean onPreferenceClick(Preference preference) {
						// With both permissions held, a click stores the checkbox state; enabling
						// resets the finished-sync marker and relaunches the app.
						VippieApplication.getSettings().setContactSyncEnable(contactsSyncEnable.isChecked());
						if (contactsSyncEnable.isChecked()) {
							AccountManager.get(getActivity()).setUserData(Authenticator.getAccount(getActivity()),
									"com.callmyanmar.CONTACTS_FINISHED_SYNC", "");
							Intent startAppIntent = getActivity().getPackageManager()
									.getLaunchIntentForPackage(getActivity().getPackageName());
							startAppIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(startAppIntent);
							getActivity().finish();
						}
						return true;
					}
				});
			}
		}
	}

	/**
	 * Resolution, frame rate and bitrate show their stored values. The bitrate field is editable
	 * only while its enable checkbox is checked, and the codecs entry opens the video codec list.
	 */
	public static class ScreenVideoPreferences extends VippiePrefenceFragment {

		
		public ScreenVideoPreferences() {
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.screen_video_preferences);
			bindPreferenceSummaryToValue(findPreference("settings_key_video_resolution"));
			bindPreferenceSummaryToValue(findPreference("settings_key_video_frame_rate"));
			final Preference bitrate = findPreference("settings_key_video_bitrate");
			bindPreferenceSummaryToValue(bitrate);
			setHasOptionsMenu(true);
			
			CheckBoxPreference
			videoBitrateEnabled = (CheckBoxPreference)findPreference("settings_key_video_bitrate_enabled");
			// The initial enabled state comes from the checkbox, and the change listener keeps it
			// in step afterwards. A non-Boolean value leaves it unchanged but is still accepted,
			// since the listener returns true.
			bitrate.setEnabled(videoBitrateEnabled.isChecked());
			videoBitrateEnabled.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					if(newValue instanceof Boolean){
						if((Boolean) newValue){
							bitrate.setEnabled(true);
						} else{
							bitrate.setEnabled(false);
						}
					}
					
					return true;
				}
			});
			
			Preference videoCodecsPreference = findPreference("settings_key_video_codecs");
			videoCodecsPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				
				@Override
				public boolean onPreferenceClick(Preference preference) {
					CodecActivity.startActivity(getActivity(), Codec.TYPE.VIDEO);
					return true;
				}
			});
			}

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			int id = item.getItemId();
			if (id == android.R.id.home) {
				startActivity(new Intent(getActivity(), SettingsActivity.class));
				return true;
			}
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Path passed to the servers provider's createUri by deactivateAccount to form the full
	 * request address.
	 */
	public static final String DEACTIVATE_WS_LINK = "/remove.ashx";
	/**
	 * Boolean extra read by mLogoutReceiver: true continues the logout, while false or a missing
	 * extra shows the abort toast.
	 */
	public static final String LOGOUT_STATE       = "logout_state";
	/**
	 * The deactivate call succeeds only when the whole response body equals this string.
	 */
	public static final String WS_RESPONSE_OK     = "200";
	
	/**
	 * Message.what values dispatched by mHandler's switch. Any other value is ignored.
	 */
	public static final int MESSAGE_TRY_DEACTIVATE = 0;
	public static final int MESSAGE_CLEAR_DATA     = 1;
	public static final int MESSAGE_EXIT           = 2;
	/**
	 * Request code for the display-name screen, matched in onActivityResult.
	 */
	private static final int ACTION_GET_DISPLAY_NAME = 10;
	/**
	 * Header list shared by onBuildHeaders, which assigns the framework's target list to it, and
	 * setListAdapter, which trims and wraps it.
	 */
	private List<Header> mHeaders;
	/**
	 * Created with the activity on the UI thread, so every message and posted runnable runs there.
	 * Worker code uses it to get back to the UI thread.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MESSAGE_CLEAR_DATA:
				deleteAppAccount();
				break;

			case MESSAGE_EXIT:
				exitDialer();
				break;

			case MESSAGE_TRY_DEACTIVATE:
				tryDeactivateAccount();
				break;

			default:
				break;
			}
		}

		private void exitDialer(){
			VippieApplication.exitApp();
		}
	};
	
	private BroadcastReceiver mLogoutReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A true logout state goes through the same logout path as a successful
			// unregistration.
			if (intent.getBooleanExtra(LOGOUT_STATE, false)) {
				logout();
			} else {
				Toast.makeText(context, R.string.settings_logout_abort_msg, Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Marks the app to restart after it exits, then queues the data-clear step.
	 */
	private void logout() {
		VippieApplication.setRestartOnExit(true);
		postClearMessage();
	}

	@Override
	public void onRegistered() {
	}

	@Override
	public void onUnRegistered() {
		// Unregistration continues into logout. onFailed shows the abort toast instead and changes
		// nothing.
		logout();
	}

	@Override
	public void onFailed() {
		// Wrapped in runOnUiThread, so the Toast is shown on the UI thread whatever thread
		// delivers this callback.
		runOnUiThread(new Runnable(){
			@Override
			public void run(){
				Toast.makeText(SettingsActivity.this, R.string.settings_logout_abort_msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
	/**
	 * For a ListPreference the summary shows the entry label, not the raw value. An unknown value
	 * (index -1) clears the summary. An empty ringtone value means silent. The password shows as
	 * one '*' per character. Returning true lets the new value be stored.
	 */
	private static Preference.OnPreferenceChangeListener sBindPreferenceSummaryToValueListener = new Preference.OnPreferenceChangeListener() {
		@Override
		public boolean onPreferenceChange(Preference preference, Object value) {
			// toString also covers the Boolean from bindPreferenceSummaryToValueBoolean, which
			// gives "true" or "false".
			String stringValue = value.toString();
			
			if (preference instanceof ListPreference) {
				ListPreference listPreference = (ListPreference) preference;
				int index = listPreference.findIndexOfValue(stringValue);

				preference.setSummary(index >= 0 ? listPreference.getEntries()[index] : null);

			} else if (preference instanceof RingtonePreference) {
				if (TextUtils.isEmpty(stringValue))
					preference.setSummary(R.string.pref_ringtone_silent);
				else {
					// A non-empty value is parsed as a ringtone URI. If no ringtone resolves from
					// it, the summary is cleared.
					Ringtone ringtone = RingtoneManager.getRingtone(preference.getContext(), Uri.parse(stringValue));

					if (ringtone == null) {
						preference.setSummary(null);
					} else {
						String name = ringtone.getTitle(preference.getContext());
						preference.setSummary(name);
					}
				}

			} else {
				// The regex . matches each character, so a password of "abc" shows as "***". Any
				// other key shows its text unchanged.
				preference.setSummary(AndroidSettings.KEY_PASSWORD.equals(preference.getKey()) ? stringValue.replaceAll(".", "*") : stringValue);
			}
			return true;
		}
	};
	
	/**
	 * Cancels the contacts sync, removes the account asynchronously, and in the callback clears
	 * app data and calls itself again. The loop ends only when Authenticator.getAccount returns
	 * null, and that pass exits the app.
	 */
	private void deleteAppAccount() {
		AccountManager manager = AccountManager.get(this);
		Account account = Authenticator.getAccount(this);
		if (account != null) {
			ContentResolver.cancelSync(account, ContactsContract.AUTHORITY);
			manager.removeAccount(account, new AccountManagerCallback<Boolean>() {

				@Override
				public void run(AccountManagerFuture<Boolean> future) {
					VippieApplication.clearData(SettingsActivity.this);
					deleteAppAccount();
				}
			}, null);
		} else {
			VippieApplication.exitApp();
		}
	}
	
	/**
	 * The request runs on a worker thread. A body of exactly "200" clears the account data; any
	 * other body, or a null response from a caught exception, shows an error toast through
	 * mHandler.
	 */
	private void tryDeactivateAccount() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				String response = deactivateAccount();
				Log.d("SettingsActivity: ws response after deactivate: " + response);
				if (response != null) {
					if (WS_RESPONSE_OK.equals(response)) {
						onApiDeactivated();
					} else {
						onApiError();
					}
				} else {
					onApiError();
				}
			}

			private void onApiError() {
				// This runs on the worker thread, so the toast is posted to mHandler's thread.
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(SettingsActivity.this, getText(R.string.error_deactivating), Toast.LENGTH_LONG).show();
					}
				});
			}

			private void onApiDeactivated() {
				// postClearMessage only posts to mHandler, so the clear step itself runs on that
				// handler's thread.
				postClearMessage();
			}
		}).start();
	}
	
	/**
	 * Called on the worker thread from tryDeactivateAccount. It POSTs the stored user name as l
	 * and the password as p, and returns the raw body, or null when the request throws.
	 */
	private String deactivateAccount() {
		List<NameValuePair> params = new ArrayList<NameValuePair>(2);
		Settings settings = VippieApplication.getSettings();
		params.add(new BasicNameValuePair("l", settings.getUserName()));
		params.add(new BasicNameValuePair("p", settings.getPassword()));
		FastPostHttp fastPostHttp = new FastPostHttp();
		String response = null;
		try {
			response = fastPostHttp.request(params, VippieApplication.getWAServersProvider().createUri(DEACTIVATE_WS_LINK));
		} catch (Exception e) {
			Log.e("Error deactivating account ", e);
		}

		return response;
	}

	/**
	 * Posts a runnable that then sends MESSAGE_CLEAR_DATA, so deleteAppAccount runs on mHandler's
	 * thread after anything already queued, whichever thread calls this.
	 */
	private void postClearMessage() {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				mHandler.sendEmptyMessage(MESSAGE_CLEAR_DATA);
			}
		});
	}
	/**
	 * Masks the size bits out of screenLayout. Only the extra-large size class passes, and the
	 * result decides onIsMultiPane.
	 */
	private static boolean isXLargeTablet(Context context) {
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
	}

	/**
	 * Installs the shared listener, then calls it once with the stored string ("" when unset), so
	 * the summary is right before any change. The key must hold a string, since getString throws
	 * ClassCastException for a value stored as another type.
	 */
	private static void bindPreferenceSummaryToValue(Preference preference) {
		preference.setOnPreferenceChangeListener(sBindPreferenceSummaryToValueListener);

		sBindPreferenceSummaryToValueListener.onPreferenceChange(preference,
				PreferenceManager.getDefaultSharedPreferences(preference.getContext()).getString(preference.getKey(), ""));
	}

	/**
	 * Same as above for a boolean key, defaulting to false. The shared listener turns the Boolean
	 * into the text true or false.
	 */
	private static void bindPreferenceSummaryToValueBoolean(Preference preference) {
		preference.setOnPreferenceChangeListener(sBindPreferenceSummaryToValueListener);

		sBindPreferenceSummaryToValueListener
				.onPreferenceChange(
						preference,
						PreferenceManager.getDefaultSharedPreferences(preference.getContext()).getBoolean(preference.getKey(),
								false));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Copies the app's settings into the default SharedPreferences, which the fragments'
		// summary binding reads through getString and getBoolean.
		VippieApplication.getSettings().getEditor().saveToPreferences(PreferenceManager.getDefaultSharedPreferences(this));
		setupActionBar();
	}

	private void setupActionBar() {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			// Show the Up button in the action bar.
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
	}

	@Override
	public void onHeaderClick(Header header, int position) {
		super.onHeaderClick(header, position);
		
		// The framework handling in super runs first. These ids then start their own screens or
		// dialogs, and any other header is left to the framework alone.
		if (header.id == R.id.settings_page_footer_starred_messages) {
			Intent intentSM = new Intent(this, StarredMessagesActivity.class);
			intentSM.putExtra("all", true);
			startActivity(intentSM);
		} else if (header.id == R.id.settings_page_name) {
			changeDisplayName();
		}else if (header.id == R.id.settings_page_sounds_and_notifications) {
			startActivity(new Intent(this, SettingsNotificationsActivity.class));
		} else if (header.id == R.id.settings_page_logout) {
			showSureLogoutDialog();
		} else if (header.id == R.id.settings_page_deactivate_account) {
			showSureDeactivateDialog();
		}else if(header.id == R.id.settings_page_web_vippie){
			String url = VParametersManager.getStringParameter(VParameter.DIALER_WEBISTE, null);
			if (!url.startsWith("http://") && !url.startsWith("https://")) {
				url = "http://" + url;
			}
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			startActivity(intent);
		} else if (header.id == R.id.settings_page_callthrough) {  
			Intent intent = new Intent(this, CallthroughActivity.class);
			startActivity(intent);
		} else if (header.id == R.id.settings_block_list) {
			Intent intent = new Intent(this, BlockListActivity.class);
			startActivity(intent);
		}
	};
	
	@Override
	public void setListAdapter(ListAdapter adapter) {
		// The header list is built only once. onBuildHeaders normally assigns it first; otherwise
		// every adapter item is copied in order. The first and last headers are then removed on
		// every call, from that same list, before it is wrapped in CustomHeaderAdapter with the
		// divider layout.
		if(mHeaders==null) {
			mHeaders = new ArrayList<Header>();
			int headerSize = adapter.getCount();
			for (int index = 0; index < headerSize; index++) {
				if(index==2){
					if(index == 3){
						if(VippieApplication.getSettings().isCallThruEnabled()){
							mHeaders.add((Header) adapter.getItem(index));
						}
					} else{
						mHeaders.add((Header) adapter.getItem(index));
					}
					
				} else{
					mHeaders.add((Header) adapter.getItem(index));	
				}
			}
		}
		mHeaders.remove(0);
		mHeaders.remove(mHeaders.size() - 1);
		super.setListAdapter(new CustomHeaderAdapter(SettingsActivity.this, mHeaders, R.layout.custom_header_view_with_divider, true));
	}

	private void changeDisplayName() {
		Intent intent = new Intent(SettingsActivity.this, UserDidNumberActivity.class);
		// The chosen name comes back in onActivityResult under ACTION_GET_DISPLAY_NAME.
		startActivityForResult(intent, ACTION_GET_DISPLAY_NAME);
	}
	
	private void openLegalWebView() { 
		// Opens the EULA parameter's page in the in-app web view with zooming forced on.
		String legalWebPage = VParametersManager.getStringParameter(VParameter.DIALER_EULA, null); 
		Intent intent = new Intent(this, SimpleWebView.class);
		SimpleWebView.setWebViewUri(intent, legalWebPage);
		SimpleWebView.setWebZoomingForce(intent, true);
		startActivity(intent);
	}
	

	public void showSureDeactivateDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.settings_deactivate_title);
		builder.setMessage(getString(R.string.settings_deactivate_msg));
		builder.setPositiveButton(R.string.button_yes, new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Deactivation starts on mHandler, which calls tryDeactivateAccount and spawns its
				// worker thread.
				mHandler.sendEmptyMessage(MESSAGE_TRY_DEACTIVATE);
			}
		});
		builder.setNegativeButton(R.string.button_cancel, new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		AlertDialog alert = builder.create();
		alert.show();

	}

	private void showSureLogoutDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.settings_logout_title);
		builder.setMessage(getString(R.string.settings_logout_msg));
		builder.setPositiveButton(R.string.button_yes, new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// This activity is passed along. It implements the listener whose onUnRegistered
				// continues the logout and whose onFailed reports the abort.
				CloudMessagingUtil.sendCloudTokenToAPIServer(false, SettingsActivity.this);
			}
		});
		builder.setNegativeButton(R.string.button_cancel, new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		AlertDialog alert = builder.create();
		alert.show();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The new display name arrives in the result intent's action string. It is stored only for
		// an OK result to this request, and data must then be non-null.
		if (resultCode == Activity.RESULT_OK && requestCode == ACTION_GET_DISPLAY_NAME) {
			Settings settings = VippieApplication.getSettings();
			settings.getEditor().setSetting("settings_key_display_name", data.getAction());
		}		

	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			// Up on the header list itself closes the settings screen, unlike the fragments, which
			// start it again.
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onIsMultiPane() {
		return isXLargeTablet(this);
	}

	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void onBuildHeaders(List<Header> target) {
		loadHeadersFromResource(R.xml.settings, target);
		// mHeaders becomes the framework's own target list, so setListAdapter later trims that
		// same list.
		mHeaders = target;
		Header callThroughHeader = null;
		for (Header header : mHeaders) {
			if (header.id == R.id.settings_page_version) {
				header.summary = VippieApplication.getAppVersion(); 
			}
			// The call-through header is taken out when the parameters disable it. When they
			// don't, remove(null) leaves the list unchanged.
			if(header.id == R.id.settings_page_callthrough && !VippieApplication.getSettings().isCallThruEnabledFromParameters()){
				callThroughHeader = header;
			}
			if(header.id == R.id.settings_page_web_vippie){
				header.summary = VParametersManager.getStringParameter(VParameter.DIALER_WEBISTE, null);
			}
		}
		mHeaders.remove(callThroughHeader);
	}

	/** {@inheritDoc} */
	@Override
	protected boolean isValidFragment(String fragmentName) {
		// Only these fragment classes may be instantiated from a header or an intent. Any other
		// name is rejected.
		return VippiePrefenceFragment.class.getName().equals(fragmentName) 
				|| SipPreferences.class.getName().equals(fragmentName) 
				|| ScreenVideoPreferences.class.getName().equals(fragmentName)
				|| VoiceMailPreferences.class.getName().equals(fragmentName) 
				|| ContactsSynchronizationPreferences.class.getName().equals(fragmentName)
				|| SystemPreferences.class.getName().equals(fragmentName);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Records permissions[0] as requested: WRITE_CALL_LOG for code 12 and READ_CONTACTS for
		// code 13, matching the wasPermissionRequested checks in SystemPreferences. An empty
		// result from a cancelled request records nothing.
		if (grantResults.length > 0) {
			VippieApplication.getSettings().setPermissionRequested(permissions[0]);
		}
		switch (requestCode) {
			case 12:{
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0) {
					// Counts as granted only when every entry in grantResults is
					// PERMISSION_GRANTED, so for code 13 both contacts permissions must pass.
					boolean allGranted = true;
					for(int i : grantResults){
						if(i != PackageManager.PERMISSION_GRANTED){
							allGranted = false;
						}
					}
					if (!allGranted) {
						// On denial, the box gets a listener that re-checks on each click. If the
						// permission is still missing with no rationale, app details open; if
						// missing with a rationale, it is asked for again; if granted, the stored
						// value is restored and the storing listener installed.
						systemPreferences.nativeCallLog.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
							@Override
							public boolean onPreferenceClick(Preference preference) {
								if (ContextCompat.checkSelfPermission(SettingsActivity.this,
										Manifest.permission.WRITE_CALL_LOG)
										!= PackageManager.PERMISSION_GRANTED) {
									if (!ActivityCompat.shouldShowRequestPermissionRationale(SettingsActivity.this,
											Manifest.permission.WRITE_CALL_LOG)) {
										// The permission can't be asked for here, so point the user to the app settings.
										Intent intent = new Intent();
										Toast.makeText(SettingsActivity.this, "For correctly working we require Call Logs Permission", Toast.LENGTH_LONG).show();
										intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
										Uri uri = Uri.fromParts("package", getPackageName(), null);
										intent.setData(uri);
										startActivity(intent);
									} else {
										String[] permissions = {
												Manifest.permission.WRITE_CALL_LOG
										};
										ActivityCompat.requestPermissions(SettingsActivity.this,
												permissions,
												12);
									}
								}else {
									systemPreferences.nativeCallLog.setChecked(VippieApplication.getSettings().useNativeCallLog());
									systemPreferences.nativeCallLog.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

										@Override
										public boolean onPreferenceClick(Preference preference) {
											VippieApplication.getSettings().setUseNativeCallLog(systemPreferences.nativeCallLog.isChecked());
											return true;
										}
									});
								}
								return false;
							}
						});
						// Permission was denied
					} else {
						// On grant, clicks store the box state. The box keeps the unchecked state
						// set by the fragment until the user clicks it.
						systemPreferences.nativeCallLog.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

							@Override
							public boolean onPreferenceClick(Preference preference) {
								VippieApplication.getSettings().setUseNativeCallLog(systemPreferences.nativeCallLog.isChecked());
								return true;
							}
						});
					}
				}
				break;
			}
			case 13:{
				if (grantResults.length > 0) {
					boolean allGranted = true;
					for(int i : grantResults){
						if(i != PackageManager.PERMISSION_GRANTED){
							allGranted = false;
						}
					}
					if(!allGranted){
						// Mirrors the fragment's own contacts listener, except that the granted
						// path saves and relaunches on this same click, and the app-details path
						// also unchecks the box.
						systemPreferences.contactsSyncEnable.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
							@Override
							public boolean onPreferenceClick(Preference preference) {
								if(ContextCompat.checkSelfPermission(SettingsActivity.this,
										Manifest.permission.READ_CONTACTS)
										== PackageManager.PERMISSION_GRANTED &&
										ContextCompat.checkSelfPermission(SettingsActivity.this,
												Manifest.permission.WRITE_CONTACTS)
												== PackageManager.PERMISSION_GRANTED) {
									VippieApplication.getSettings().setContactSyncEnable(
											systemPreferences.contactsSyncEnable.isChecked());

									if(systemPreferences.contactsSyncEnable.isChecked()){
										AccountManager manager = AccountManager.get(SettingsActivity.this);
										Account account = Authenticator.getAccount(SettingsActivity.this);
										manager.setUserData(account, "com.callmyanmar.CONTACTS_FINISHED_SYNC", "");

										Intent startAppIntent;
										startAppIntent = getPackageManager()
												.getLaunchIntentForPackage(getPackageName());
										startAppIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivity(startAppIntent);
										finish();
									}

									return true;
								} else {
									// Should we show an explanation?
									if (ActivityCompat.shouldShowRequestPermissionRationale(SettingsActivity.this,
											Manifest.permission.READ_CONTACTS) &&
											ActivityCompat.shouldShowRequestPermissionRationale(SettingsActivity.this,
													Manifest.permission.WRITE_CONTACTS)) {
										String[] permissions = {
												Manifest.permission.READ_CONTACTS,
												Manifest.permission.WRITE_CONTACTS
										};
										ActivityCompat.requestPermissions(SettingsActivity.this,
												permissions,
												13);
									} else {
										Intent intent = new Intent();
										Toast.makeText(SettingsActivity.this, "For correctly working we require Contacts Permission", Toast.LENGTH_LONG).show();
										intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
										Uri uri = Uri.fromParts("package", getPackageName(), null);
										intent.setData(uri);
										startActivity(intent);
										systemPreferences.contactsSyncEnable.setChecked(false);
									}
									return false;
								}
							}
						});
						// Permission was denied
					} else {

						// Granted in full: sync is switched on directly, the finished-sync value
						// is cleared and the app restarts without waiting for another click.
						VippieApplication.getSettings().setContactSyncEnable(true);

						AccountManager manager = AccountManager.get(this);
						Account account = Authenticator.getAccount(this);
						manager.setUserData(account, "com.callmyanmar.CONTACTS_FINISHED_SYNC", "");

						Intent startAppIntent;
						startAppIntent = getPackageManager()
								.getLaunchIntentForPackage(getPackageName());
						startAppIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(startAppIntent);
						finish();
					}
				} else{
					// A cancelled request (empty results) leaves a listener that stores the state
					// and relaunches without checking the permissions.
					systemPreferences.contactsSyncEnable.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

						@Override
						public boolean onPreferenceClick(Preference preference) {
							VippieApplication.getSettings().setContactSyncEnable(
									systemPreferences.contactsSyncEnable.isChecked());

							if(systemPreferences.contactsSyncEnable.isChecked()){
								AccountManager manager = AccountManager.get(SettingsActivity.this);
								Account account = Authenticator.getAccount(SettingsActivity.this);
								manager.setUserData(account, "com.callmyanmar.CONTACTS_FINISHED_SYNC", "");

								Intent startAppIntent;
								startAppIntent = getPackageManager()
										.getLaunchIntentForPackage(getPackageName());
								startAppIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(startAppIntent);
								finish();
							}

							return true;
						}
					});
				}
			}
			break;
			default:{break;}
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		// Keeps a handle on the system fragment for the permission handlers. It is replaced each
		// time a new instance attaches.
		if(fragment instanceof SystemPreferences){
			systemPreferences = (SystemPreferences)fragment;
			android.util.Log.e("TESTY", "FRAGMENT TO SYSTEM FARGMENT");
		}
		super.onAttachFragment(fragment);
	}
}
