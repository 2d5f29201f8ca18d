package unique.packagename;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the app's fragment screens that run before registration.
 */
public class VippieFragmentActivity extends FragmentActivity {
}
