/*
 * Feeds preference headers into a list using a row layout the caller chooses. getView reuses the
 * recycled row when one is given or inflates a new one, fills the icon, title and summary from the
 * header, and shows or hides the divider by the constructor flag. The layout must contain the
 * header_icon, header_title, header_summary and header_divider views.
 */
package unique.packagename.settings.preference;

import android.content.Context;
import android.preference.PreferenceActivity.Header;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import unique.packagename.R;

/**
 * Preference headers in a custom row: icon, title, optional summary and a divider below.
 */
public class CustomHeaderAdapter extends ArrayAdapter<Header> {

	private final LayoutInflater mInflater;
	private final int mLayoutResId;
	private final boolean mWithDivider;

	public CustomHeaderAdapter(Context context, List<Header> headers, int layoutResId, boolean withDivider) {
		// Passes 0 as the resource because getView inflates mLayoutResId itself.
		super(context, 0, headers);
		mInflater = LayoutInflater.from(context);
		mLayoutResId = layoutResId;
		mWithDivider = withDivider;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : mInflater.inflate(mLayoutResId, parent, false);
		Header header = getItem(position);

		ImageView icon = (ImageView) view.findViewById(R.id.header_icon);
		// Visibility is set on both branches because a recycled row may still carry another
		// header's icon or hidden state.
		if (header.iconRes != 0) {
			icon.setImageResource(header.iconRes);
			icon.setVisibility(View.VISIBLE);
		} else {
			icon.setVisibility(View.GONE);
		}
		((TextView) view.findViewById(R.id.header_title)).setText(header.getTitle(getContext().getResources()));
		CharSequence summary = header.getSummary(getContext().getResources());
		TextView summaryView = (TextView) view.findViewById(R.id.header_summary);
		summaryView.setText(summary);
		summaryView.setVisibility(TextUtils.isEmpty(summary) ? View.GONE : View.VISIBLE);
		view.findViewById(R.id.header_divider).setVisibility(mWithDivider ? View.VISIBLE : View.GONE);
		return view;
	}
}
