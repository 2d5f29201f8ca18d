package unique.packagename.events.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import unique.packagename.VippieApplication;

/**
 * Hosts the events sync adapter (authority com.callmyanmar.db.provider).
 */
public class EventsSyncService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return ThreadsEventsSyncAdapter.getInstance(getApplicationContext(), true,
				VippieApplication.getSettings().getUserName(), null, false).getSyncAdapterBinder();
	}
}
