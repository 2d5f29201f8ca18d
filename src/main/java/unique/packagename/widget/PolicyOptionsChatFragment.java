/*
 * A fragment with no behaviour of its own, holding the ChatType enum.
 */
package unique.packagename.widget;

import android.support.v4.app.Fragment;

public class PolicyOptionsChatFragment extends Fragment {

	public enum ChatType {
		FREE_CHAT, GROUP_CHAT
	}
}
