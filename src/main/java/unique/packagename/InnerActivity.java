/*
 * Lets any Fragment class run as a screen of its own. newIntent packs the class name and an
 * argument Bundle into extras. onCreate instantiates that class by name with those arguments and
 * adds it to the window's content view.
 */
package unique.packagename;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Hosts one fragment, named with its arguments in the intent; the fragment brings its own toolbar.
 */
public class InnerActivity extends VippieActionBarActivity {

	public static final String EXTRA_FRAGMENT_CLASS = "inner_fragment_class";
	public static final String EXTRA_FRAGMENT_ARGS = "inner_fragment_args";

	public static Intent newIntent(Context context, Class<? extends Fragment> fragment, Bundle args) {
		Intent intent = new Intent(context, InnerActivity.class);
		intent.putExtra(EXTRA_FRAGMENT_CLASS, fragment.getName());
		intent.putExtra(EXTRA_FRAGMENT_ARGS, args);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On recreation the fragment manager restores the earlier fragment itself, so adding it
		// again would stack a second copy. isFinishing skips the work when the base class has
		// already sent the user back to Main.
		if (savedInstanceState == null && !isFinishing()) {
			Fragment fragment = Fragment.instantiate(this, getIntent().getStringExtra(EXTRA_FRAGMENT_CLASS),
					getIntent().getBundleExtra(EXTRA_FRAGMENT_ARGS));
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		}
	}

	@Override
	public String getName() {
		return String.valueOf(getTitle());
	}

	@Override
	public boolean onSupportNavigateUp() {
		finish();
		return true;
	}
}
