/*
 * Holds the app's process-wide singletons. onCreate builds the settings, the web API server
 * provider, the SIP manager and the features manager once, and the static getters hand them out,
 * so each getter returns null until Application.onCreate has run. A lifecycle callback keeps a
 * list of live activities. exitApp uses that list to finish all of them, and when setRestartOnExit
 * asked for it, it counts a new launch and opens Main again. countLaunch keeps a launch counter
 * and the first launch time in the settings.
 */
package unique.packagename;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.voipswitch.sip.ISipManager;
import com.voipswitch.sip.SipManager;
import com.voipswitch.util.Log;

import java.util.ArrayList;
import java.util.List;

import unique.packagename.events.EventsContract;
import unique.packagename.events.ThreadsContract;
import unique.packagename.features.FeaturesManager;
import unique.packagename.settings.AndroidSettings;
import unique.packagename.settings.SettingsEditor;
import unique.packagename.util.IWebApiServersProvider;
import unique.packagename.util.VersionManager;
import unique.packagename.util.WebApiServersProvider;

public class VippieApplication extends Application {

	private static VippieApplication sInstance;
	private static AndroidSettings sSettings;
	private static IWebApiServersProvider sWAServersProvider;
	private static ISipManager sSipManager;
	private static FeaturesManager sFeaturesManager;
	/**
	 * volatile, so a value set on one thread is seen by reads on another without locking.
	 */
	private static volatile boolean sHelloChecked;
	private static boolean sRestartOnExit;
	/**
	 * Guarded by its own monitor, because the tracker adds and removes entries from lifecycle
	 * callbacks while exitApp reads the list.
	 */
	private static final List<Activity> sActivities = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		sInstance = this;
		VersionManager.init(this);
		sSettings = new AndroidSettings(this);
		// Must run after the settings are created, since it reads and writes them.
		countLaunch();
		sWAServersProvider = new WebApiServersProvider();
		sSipManager = new SipManager();
		sFeaturesManager = new FeaturesManager();
		registerActivityLifecycleCallbacks(new ActivityTracker());
	}

	private static void countLaunch() {
		SettingsEditor editor = sSettings.getEditor();
		editor.get("launch_counter").setValue(editor.get("launch_counter").getValueInt() + 1);
		// The first launch time, in milliseconds since the epoch, is written only while the key is
		// empty. Later calls keep the first value, while the counter still rises by one on every
		// call.
		if (TextUtils.isEmpty(editor.get("key_first_launch_date").getValue())) {
			editor.get("key_first_launch_date").setValue(String.valueOf(System.currentTimeMillis()));
		}
		editor.commit();
	}

	public static Context getContext() {
		return sInstance;
	}

	public static AndroidSettings getSettings() {
		return sSettings;
	}

	public static IWebApiServersProvider getWAServersProvider() {
		return sWAServersProvider;
	}

	public static ISipManager getSipManager() {
		return sSipManager;
	}

	public static FeaturesManager getFeaturesManager() {
		return sFeaturesManager;
	}

	public static String getAppVersion() {
		return VersionManager.getCurrentVersion(sInstance);
	}

	/** Registers the SIP account with the stored credentials. */
	public static void register() {
		sSipManager.register(sSettings.getUserName(), sSettings.getPassword());
	}

	public static boolean wasHelloChecked() {
		return sHelloChecked;
	}

	public static void setHelloCheck(boolean checked) {
		sHelloChecked = checked;
	}

	public static void setRestartOnExit(boolean restart) {
		sRestartOnExit = restart;
	}

	/** Closes SIP, finishes every activity of the app and starts Main again when asked to. */
	public static void exitApp() {
		Log.d("VippieApplication: exit, restart " + sRestartOnExit);
		sSipManager.close();
		List<Activity> activities;
		synchronized (sActivities) {
			// The copy lets the lock be released before any finish call, and the loop is not
			// affected by the tracker removing destroyed activities from the list.
			activities = new ArrayList<Activity>(sActivities);
		}
		for (Activity a : activities) {
			a.finish();
		}
		if (sRestartOnExit) {
			// Cleared before restarting so a later exit does not restart again; the restart also
			// counts as a launch.
			sRestartOnExit = false;
			countLaunch();
			// FLAG_ACTIVITY_NEW_TASK is needed because the start comes from the Application
			// context, not from an activity.
			sInstance.startActivity(new Intent(sInstance, Main.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
	}

	/** Removes the settings (with the profile) and the events database. */
	public static void clearData(Context ctx) {
		sSettings.clear();
		sWAServersProvider.reset();
		ContentResolver cr = ctx.getContentResolver();
		// A null selection deletes every row in each of the three tables.
		cr.delete(EventsContract.DataColumns.CONTENT_URI, null, null);
		cr.delete(ThreadsContract.DataColumns.CONTENT_URI, null, null);
		cr.delete(EventsContract.Blocked.CONTENT_URI, null, null);
	}

	private static class ActivityTracker implements ActivityLifecycleCallbacks {
		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			synchronized (sActivities) {
				sActivities.add(activity);
			}
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
			synchronized (sActivities) {
				sActivities.remove(activity);
			}
		}

		@Override
		public void onActivityStarted(Activity activity) {
		}

		@Override
		public void onActivityResumed(Activity activity) {
		}

		@Override
		public void onActivityPaused(Activity activity) {
		}

		@Override
		public void onActivityStopped(Activity activity) {
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		}
	}
}
