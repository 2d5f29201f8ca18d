/*
 * Runs hooks over downloaded events; the one hook here sets each event's display name.
 * getProcessorList returns a one-element immutable list. DisplayNameProcessor checks READ_CONTACTS
 * once per batch. For each event it then tries a phone-contact lookup and otherwise falls back to
 * the event's own name or number with prefixes stripped.
 */
package unique.packagename.events.processor;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import java.util.Collections;
import java.util.List;

import unique.packagename.events.data.EventData;
import unique.packagename.events.sync.EventDataMap;
import unique.packagename.util.SipNumberConverter;

/**
 * Hooks run over downloaded events before they are merged.
 */
public class EventProcessorProvider {

	private static final List<IEventProcessor> sProcessors = Collections
			.<IEventProcessor>singletonList(new DisplayNameProcessor());

	public static List<IEventProcessor> getProcessorList() {
		return sProcessors;
	}

	/** Names each event after its phone contact, else after the prefix-free name or number. */
	static class DisplayNameProcessor implements IEventProcessor {

		@Override
		public void process(Context context, EventDataMap events) {
			// Without this permission the contacts query cannot run, so lookups are skipped and
			// only the fallback naming is used.
			boolean contacts = ContextCompat.checkSelfPermission(context,
					Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
			for (EventData event : events.getSourceIdMap().values()) {
				String name = contacts ? findContactName(context, event.getNumber()) : null;
				if (name == null) {
					// An empty display name falls back to the number, so an event with name "" and
					// number N is named after N with its prefixes truncated.
					name = SipNumberConverter.truncatePrefixesFromDisplayName(
							TextUtils.isEmpty(event.getDisplayName()) ? event.getNumber() : event.getDisplayName());
				}
				event.setDisplayName(name);
			}
		}

		private String findContactName(Context context, String number) {
			// A null or empty number skips the lookup, and the caller takes the fallback.
			if (TextUtils.isEmpty(number)) {
				return null;
			}
			String name = null;
			Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
			Cursor c = context.getContentResolver().query(uri,
					new String[] {ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
			if (c != null) {
				// When several contacts share the number, only the first row's name is used.
				if (c.moveToFirst()) {
					name = c.getString(0);
				}
				c.close();
			}
			return name;
		}
	}
}
