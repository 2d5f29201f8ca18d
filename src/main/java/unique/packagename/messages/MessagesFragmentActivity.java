/*
 * Shows the chat with one number and sends into it. A CursorLoader lists the number's message
 * events oldest first. The send button, shared text and shared files all go through send, which
 * hands the data to SIP and, only on success, stores the event and creates or updates the matching
 * thread in one provider batch. A long press stars a message, and the menu opens the gallery for
 * this contact.
 */
package unique.packagename.messages;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.voipswitch.util.Log;

import java.util.ArrayList;

import unique.packagename.R;
import unique.packagename.VippieActionBarActivity;
import unique.packagename.VippieApplication;
import unique.packagename.events.EventsContract;
import unique.packagename.events.EventsContract.DataColumns;
import unique.packagename.events.ThreadsContract;
import unique.packagename.events.data.EventData;
import unique.packagename.events.data.thread.ThreadData;
import unique.packagename.features.gallery.GalleryActivity;
import unique.packagename.messages.threads.EventsFragment;
import unique.packagename.widget.PolicyOptionsChatFragment;

/** The chat with one number: its messages, an input to send a text, long-press to star, the chat's gallery. */
public class MessagesFragmentActivity extends VippieActionBarActivity implements LoaderManager.LoaderCallbacks<Cursor> {

	public static final String EXTRA_NUMBER = "number";
	public static final String EXTRA_SHARED_INTENT = "shared_intent";

	private static final int MENU_GALLERY = 1;

	/**
	 * Set in onCreate before the loader starts, since both the loader query and send use it.
	 */
	private String mNumber;
	private EditText mInput;
	private SimpleCursorAdapter mAdapter;

	/** The chat with number; a SEND / SEND_MULTIPLE sharedIntent (or null) gives the text to prefill or the streams to send. */
	public static Intent newInstance(Context context, String number, Intent sharedIntent) {
		Intent intent = new Intent(context, MessagesFragmentActivity.class);
		intent.putExtra(EXTRA_NUMBER, number);
		// The shared intent travels nested as a parcelable extra and is read back in onCreate.
		if (sharedIntent != null) {
			intent.putExtra(EXTRA_SHARED_INTENT, sharedIntent);
		}
		return intent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.messages_activity);
		mNumber = getIntent().getStringExtra(EXTRA_NUMBER);
		setupActionBar();
		mInput = (EditText) findViewById(R.id.message_input);
		ListView list = (ListView) findViewById(R.id.messages_list);
		mAdapter = EventsFragment.createAdapter(this, false);
		list.setAdapter(mAdapter);
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				ContentValues values = new ContentValues();
				values.put(DataColumns.STARRED, 1);
				// The adapter's item id is the event row id, so this marks that one row; pressing
				// again just writes 1 again.
				getContentResolver().update(ContentUris.withAppendedId(DataColumns.CONTENT_URI, id), values, null, null);
				Toast.makeText(MessagesFragmentActivity.this, R.string.message_starred, Toast.LENGTH_SHORT).show();
				// Consumes the long press so no click follows.
				return true;
			}
		});
		findViewById(R.id.message_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = mInput.getText().toString().trim();
				// Blank or whitespace-only input sends nothing; the input is cleared only after
				// SIP accepts the text, so a failure keeps it for a retry.
				if (text.length() > 0 && send(text, EventData.SUBTYPE_MESSAGE_TEXT)) {
					mInput.setText("");
				}
			}
		});
		getSupportLoaderManager().initLoader(0, null, this);
		// Only on first creation: a recreated activity would otherwise send the shared files again
		// and overwrite the restored input.
		if (savedInstanceState == null) {
			handleSharedIntent(getIntent().getParcelableExtra(EXTRA_SHARED_INTENT));
		}
	}

	private void handleSharedIntent(Intent shared) {
		if (shared == null) {
			return;
		}
		String text = shared.getStringExtra(Intent.EXTRA_TEXT);
		if (text != null) {
			// Shared text only fills the input; the user still sends it.
			mInput.setText(text);
		}
		ArrayList<Uri> streams = new ArrayList<Uri>();
		// SEND_MULTIPLE brings a list of streams; any other action is checked for a single one.
		if (Intent.ACTION_SEND_MULTIPLE.equals(shared.getAction())) {
			ArrayList<Uri> multiple = shared.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
			if (multiple != null) {
				streams.addAll(multiple);
			}
		} else if (shared.getParcelableExtra(Intent.EXTRA_STREAM) != null) {
			streams.add(shared.getParcelableExtra(Intent.EXTRA_STREAM));
		}
		for (Uri stream : streams) {
			// Each file goes out at once as its URI string; a failed one only shows a toast.
			send(stream.toString(), EventData.SUBTYPE_MESSAGE_FILE);
		}
	}

	/** Sends through SIP, then stores the outgoing (unsynced) event and updates the thread. */
	private boolean send(String data, int subtype) {
		// Nothing is stored when SIP refuses the message.
		if (!VippieApplication.getSipManager().sendMessage(mNumber, data)) {
			Toast.makeText(this, R.string.message_not_sent, Toast.LENGTH_SHORT).show();
			return false;
		}
		EventData event = new EventData(EventData.TYPE_MESSAGE, subtype, mNumber, null, data);
		ThreadData thread = event.getThread();
		// Looks up an existing message thread for this number so the event joins it.
		Cursor c = getContentResolver().query(ThreadsContract.DataColumns.CONTENT_URI, ThreadsContract.DataColumns.PROJECTION,
				ThreadsContract.DataColumns.TH_NUMBER + "=? AND " + ThreadsContract.DataColumns.TH_TYPE + "=?",
				new String[] {mNumber, String.valueOf(EventData.TYPE_MESSAGE)}, null);
		if (c != null) {
			if (c.moveToFirst()) {
				thread.setId(new ThreadData(c).getId());
			}
			c.close();
		}
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		ops.add(event.getContentProviderOperation());
		// A negative id inserts a new thread; otherwise the thread found above is updated.
		ops.add(thread.getId() < 0 ? thread.getInsertOperation() : thread.getUpdateOperation());
		try {
			// Both writes go in one batch; a failure is only logged, and send still returns true,
			// since the message already left.
			getContentResolver().applyBatch(EventsContract.AUTHORITY, ops);
		} catch (Exception e) {
			Log.e("MessagesFragmentActivity: cannot store the message", e);
		}
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_GALLERY, 0, R.string.media_links_docs);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == MENU_GALLERY) {
			Intent intent = new Intent(this, GalleryActivity.class);
			intent.putExtra(GalleryActivity.SET_CONTACT_NUMBER, mNumber);
			// The gallery opens for this contact as a free chat.
			intent.putExtra(GalleryActivity.SET_CHAT_TYPE, PolicyOptionsChatFragment.ChatType.FREE_CHAT);
			startActivity(intent);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Oldest first, so the list reads in chat order; deleted events are left out.
		return new CursorLoader(this, DataColumns.CONTENT_URI, DataColumns.PROJECTION,
				DataColumns.NUMBER + "=? AND " + DataColumns.TYPE + "=? AND " + DataColumns.DELETED + "=?",
				new String[] {mNumber, String.valueOf(EventData.TYPE_MESSAGE), "0"}, DataColumns.DATE + " ASC");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		mAdapter.swapCursor(data);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		mAdapter.swapCursor(null);
	}

	@Override
	public String getName() {
		// The title is the number itself.
		return getIntent().getStringExtra(EXTRA_NUMBER);
	}
}
