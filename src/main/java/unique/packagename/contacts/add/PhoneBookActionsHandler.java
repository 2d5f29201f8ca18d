/*
 * Each subclass builds an intent for the contacts app and fills it, through fill, with the event's
 * number and, when present, its display name. It then starts the intent for result from the given
 * fragment with its own request code. setData must come first, since fill reads mData. The base
 * result handler only logs. perform and setData return the handler for chaining.
 */
package unique.packagename.contacts.add;

import android.content.Intent;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;

import com.voipswitch.util.Log;

import unique.packagename.events.data.EventData;

/**
 * Opens the native contacts app, for result, to save an event's number.
 */
public abstract class PhoneBookActionsHandler {

	/**
	 * Request codes that the fragment's onActivityResult can use to tell the two actions apart.
	 */
	public static final int REQUEST_INSERT = 10;
	public static final int REQUEST_INSERT_OR_EDIT = 11;

	protected EventData mData;

	public PhoneBookActionsHandler setData(EventData data) {
		mData = data;
		return this;
	}

	public abstract PhoneBookActionsHandler perform(Fragment fragment);

	public void handleActivityResult(Fragment fragment, int requestCode, int resultCode, Intent data) {
		Log.d("PhoneBookActionsHandler: request " + requestCode + " result " + resultCode);
	}

	protected Intent fill(Intent intent) {
		intent.putExtra(ContactsContract.Intents.Insert.PHONE, mData.getNumber());
		// A null name is left out, so the form's name field starts empty.
		if (mData.getDisplayName() != null) {
			intent.putExtra(ContactsContract.Intents.Insert.NAME, mData.getDisplayName());
		}
		return intent;
	}

	/** Native "new contact" form. */
	public static class AddNewContactAction extends PhoneBookActionsHandler {
		@Override
		public PhoneBookActionsHandler perform(Fragment fragment) {
			Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
			intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
			fragment.startActivityForResult(fill(intent), REQUEST_INSERT);
			return this;
		}
	}

	/** Native "pick a contact to add this number to". */
	public static class UpdateContactAction extends PhoneBookActionsHandler {
		@Override
		public PhoneBookActionsHandler perform(Fragment fragment) {
			Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
			// This action and type let the user pick an existing contact, or create one, to
			// receive the number.
			intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
			fragment.startActivityForResult(fill(intent), REQUEST_INSERT_OR_EDIT);
			return this;
		}
	}
}
