/*
 * A hook given the context and a batch of downloaded events keyed by source id.
 */
package unique.packagename.events.processor;

import android.content.Context;

import unique.packagename.events.sync.EventDataMap;

public interface IEventProcessor {

	void process(Context context, EventDataMap events);
}
