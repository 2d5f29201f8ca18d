package unique.packagename;

import android.content.Context;

/**
 * A fragment that names itself, e.g. for a tab or the action bar title.
 */
public interface IVippieFragment {

	String getName(Context context);
}
