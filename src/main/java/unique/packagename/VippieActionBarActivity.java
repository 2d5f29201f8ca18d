package unique.packagename;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's screens. A screen in the registered user's scope goes back to Main when no
 * credentials are stored.
 */
public abstract class VippieActionBarActivity extends AppCompatActivity {

	/** The screen title. */
	public abstract String getName();

	public Context getContext() {
		return this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (isActivityInScopeOfRegisteredUser() && !Main.hasCredentials()) {
			startActivity(new Intent(this, Main.class));
			finish();
		}
	}

	protected void setupActionBar() {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle(getName());
		}
	}

	public boolean isActivityInScopeOfRegisteredUser() {
		return true;
	}
}
