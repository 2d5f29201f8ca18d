package unique.packagename.events.service;

import android.content.Context;
import android.content.Intent;

/**
 * Runs one events download of message events on a worker thread, then stops.
 */
public class EventsServiceForTextMessage extends EventsService {

	public static void startService(Context context) {
		context.startService(new Intent(context, EventsServiceForTextMessage.class));
	}

	@Override
	protected String getEventsType() {
		return "message";
	}
}
