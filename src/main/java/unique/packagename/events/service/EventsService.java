package unique.packagename.events.service;

import android.app.Service;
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
				ThreadsEventsSyncAdapter.getInstance(context, true, VippieApplication.getSettings().getUserName(),
						getEventsType(), false).onPerformSync(Authenticator.getAccount(context), new Bundle(),
						EventsContract.AUTHORITY, null, new SyncResult());
				stopSelf(startId);
			}
		}).start();
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
