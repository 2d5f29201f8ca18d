/*
 * Keeps one sync adapter for all instances of this service, built once in onCreate; onBind returns
 * that adapter's binder to the sync framework.
 */
package unique.packagename.contacts.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Hosts the contacts sync adapter (authority com.android.contacts, the app's account type). */
public class ContactsSyncService extends Service {

	private static ContactsSyncAdapter sAdapter;

	@Override
	public void onCreate() {
		super.onCreate();
		// Locking on the class makes the null check and the creation one step.
		synchronized (ContactsSyncService.class) {
			if (sAdapter == null) {
				sAdapter = new ContactsSyncAdapter(getApplicationContext(), true);
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return sAdapter.getSyncAdapterBinder();
	}
}
