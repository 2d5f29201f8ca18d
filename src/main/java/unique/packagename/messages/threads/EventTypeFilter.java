/*
 * Builds the selection and arguments for a query of one chat's message events. The base selection
 * has four placeholders, in this order: number, type, deleted flag and subtype. Link filters
 * append two LIKE placeholders, and getSelectionArgs returns matching values in the same order,
 * six for links and four for files.
 */
package unique.packagename.messages.threads;

import unique.packagename.events.EventsContract.DataColumns;
import unique.packagename.events.data.EventData;

/** Message events of one chat (a number, or a group's id): file messages or text messages holding a link. */
public enum EventTypeFilter {
	/**
	 * The free-chat and group-chat constants of the same kind produce identical queries; only the
	 * number the caller passes differs.
	 */
	FILE_ATTACHMENTS_FREE_CHAT(false),
	LINK_ATTACHMENTS_FREE_CHAT(true),
	FILE_ATTACHMENTS_GROUP_CHAT(false),
	LINK_ATTACHMENTS_GROUP_CHAT(true);

	private static final String BASE = DataColumns.NUMBER + "=? AND " + DataColumns.TYPE + "=? AND "
			+ DataColumns.DELETED + "=? AND " + DataColumns.SUBTYPE + "=?";

	private final boolean mLinks;

	EventTypeFilter(boolean links) {
		mLinks = links;
	}

	public String getSelection() {
		return mLinks ? BASE + " AND (" + DataColumns.DATA1 + " LIKE ? OR " + DataColumns.DATA1 + " LIKE ?)" : BASE;
	}

	public String[] getSelectionArgs(String number) {
		String type = String.valueOf(EventData.TYPE_MESSAGE);
		if (mLinks) {
			return new String[] {number, type, "0", String.valueOf(EventData.SUBTYPE_MESSAGE_TEXT), "%http://%", "%https://%"};
		}
		return new String[] {number, type, "0", String.valueOf(EventData.SUBTYPE_MESSAGE_FILE)};
	}
}
