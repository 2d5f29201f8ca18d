package unique.packagename.events.service;

import android.accounts.Account;
import android.app.Service;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.IBinder;

import unique.packagename.VippieApplication;
import unique.packagename.contacts.auth.Authenticator;
import unique.packagename.events.EventsContract;
import unique.packagename.events.sync.ThreadsEventsSyncAdapter;

/**
 * Runs one events download of call events on a worker thread, then stops.
 */
public class EventsService extends Service {

	public static void startService(Context context) {
		context.startService(new Intent(context, EventsService.class));
	}

	protected String getEventsType() {
		return "call";
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		final Context context = getApplicationContext();
		new Thread(new Runnable() {
			@Override
			public void run() {
				performSync(context, getEventsType(), Authenticator.getAccount(context), new Bundle(), null, new SyncResult());
				stopSelf(startId);
			}
		}).start();
		return START_NOT_STICKY;
	}

	/**
	 * Runs one events download of the type (null: every type). The adapter keeps the type in a static field, so
	 * the downloads of both services and of the sync adapter's service run one at a time.
	 */
	public static synchronized void performSync(Context context, String type, Account account, Bundle extras,
			ContentProviderClient provider, SyncResult syncResult) {
		ThreadsEventsSyncAdapter.getInstance(context, true, VippieApplication.getSettings().getUserName(), type, false)
				.onPerformSync(account, extras, EventsContract.AUTHORITY, provider, syncResult);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
