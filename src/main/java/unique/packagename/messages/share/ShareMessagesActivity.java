/*
 * Shows the thread list in picker mode and waits for the user to pick a thread. When a thread is
 * picked, its number is kept and the launching share intent goes to a ShareActionHelper, which
 * later calls onRegistered. onRegistered opens the chat with that number and the same intent, then
 * finishes this screen.
 */
package unique.packagename.messages.share;

import android.os.Bundle;

import unique.packagename.R;
import unique.packagename.VippieActionBarActivity;
import unique.packagename.messages.MessagesFragmentActivity;
import unique.packagename.messages.MsgThreadsFragment;
import unique.packagename.util.ShareActionHelper;

/** Picks the thread a SEND / SEND_MULTIPLE share goes to; once SIP is registered the chat opens with it. */
public class ShareMessagesActivity extends VippieActionBarActivity implements ShareActionHelper.IShareActionHelper {

	private ShareActionHelper mShareActionHelper;
	private String mNumber;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupActionBar();
		// The fragment is added only on first creation; after recreation the fragment manager
		// restores it, and adding it again would stack a second list.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, MsgThreadsFragment.newInstance(true)).commit();
		}
	}

	public void onThreadPicked(String number) {
		// The number is stored before the helper is started, so it is in place when onRegistered
		// is called back.
		mNumber = number;
		mShareActionHelper = new ShareActionHelper(this, this);
		mShareActionHelper.handleShareFromIntentIfProvided(getIntent());
	}

	@Override
	protected void onDestroy() {
		// Closed before registration: stop waiting for it.
		if (mShareActionHelper != null) {
			mShareActionHelper.clean();
		}
		super.onDestroy();
	}

	@Override
	public void onRegistered() {
		// The original share intent is forwarded so the chat receives the shared content.
		startActivity(MessagesFragmentActivity.newInstance(this, mNumber, getIntent()));
		finish();
	}

	@Override
	public String getName() {
		return getString(R.string.share_pick_title);
	}
}
