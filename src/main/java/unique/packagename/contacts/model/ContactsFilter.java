package unique.packagename.contacts.model;

/** Which contacts a list shows: BUDDY = contacts that use the app. */
public enum ContactsFilter {
	BUDDY
}
