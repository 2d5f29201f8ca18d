/*
 * Holds downloaded events in a TreeMap keyed by source id, so iteration runs in ascending id order
 * and a later event with the same id replaces the earlier one.
 */
package unique.packagename.events.sync;

import java.util.Map;
import java.util.TreeMap;

import unique.packagename.events.data.EventData;

/**
 * Downloaded events keyed by their server source id.
 */
public class EventDataMap {

	private final Map<Integer, EventData> mSourceIdMap = new TreeMap<Integer, EventData>();

	public void add(EventData event) {
		mSourceIdMap.put(event.getSourceId(), event);
	}

	public void delete(EventData event) {
		mSourceIdMap.remove(event.getSourceId());
	}

	public Map<Integer, EventData> getSourceIdMap() {
		return mSourceIdMap;
	}
}
