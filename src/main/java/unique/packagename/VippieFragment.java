package unique.packagename;

import android.support.v4.app.Fragment;

/**
 * Base of the app's fragments.
 */
public abstract class VippieFragment extends Fragment implements IVippieFragment {
}
