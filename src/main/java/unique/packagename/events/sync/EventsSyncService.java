package unique.packagename.events.sync;

import android.accounts.Account;
import android.app.Service;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.IBinder;

import unique.packagename.events.service.EventsService;

/**
 * Hosts the events sync adapter (authority com.callmyanmar.db.provider). Its syncs run through
 * EventsService.performSync, one download at a time with the events services'.
 */
public class EventsSyncService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return new AbstractThreadedSyncAdapter(getApplicationContext(), true) {
			@Override
			public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider,
					SyncResult syncResult) {
				EventsService.performSync(getContext(), null, account, extras, provider, syncResult);
			}
		}.getSyncAdapterBinder();
	}
}
