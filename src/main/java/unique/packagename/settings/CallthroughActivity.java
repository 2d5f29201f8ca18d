/*
 * Builds the list in onCreate, then fetches the CallThru action through HttpRequestAsyncTask and
 * hands the result to showNumbers. showNumbers splits the first result on newlines and adds each
 * non-blank trimmed line to the adapter. A tap passes the row's text to dial, which starts a
 * direct call when CALL_PHONE is granted and otherwise opens the dialer with the number filled in.
 */
package unique.packagename.settings;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import unique.packagename.R;
import unique.packagename.VippieActionBarActivity;
import unique.packagename.http.HttpAction;
import unique.packagename.http.HttpActionResponse;
import unique.packagename.http.HttpRequestAsyncTask;

/**
 * Lists the call-through access numbers (one a line in the reply); a tap dials the number.
 */
public class CallthroughActivity extends VippieActionBarActivity {

	private ArrayAdapter<String> mAdapter;
	private TextView mEmpty;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.callthrough_activity);
		setupActionBar();
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		ListView list = (ListView) findViewById(R.id.callthrough_list);
		mEmpty = (TextView) findViewById(R.id.callthrough_empty);
		// The empty view shows while the request runs; if no rows arrive, showNumbers gives it the
		// no-numbers text.
		list.setEmptyView(mEmpty);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dial(mAdapter.getItem(position));
			}
		});
		new HttpRequestAsyncTask(this) {
			@Override
			public void onResponseResult(HttpActionResponse response) {
				showNumbers(response);
			}
		}.execute(HttpAction.CallThru);
	}

	private void showNumbers(HttpActionResponse response) {
		// A failed status, a missing results array or a null first entry adds no rows, so the list
		// stays empty.
		if (HttpActionResponse.Status.OK.equals(response.getStatus()) && response.getResults() != null
				&& response.getResults()[0] != null) {
			for (String line : response.getResults()[0].split("\n")) {
				// Blank lines are skipped, so 'a\n\nb' gives two rows, a and b.
				if (line.trim().length() > 0) {
					mAdapter.add(line.trim());
				}
			}
		}
		if (mAdapter.isEmpty()) {
			mEmpty.setText(R.string.callthrough_no_numbers);
		}
	}

	private void dial(String number) {
		String action = ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED
				? Intent.ACTION_CALL : Intent.ACTION_DIAL;
		startActivity(new Intent(action, Uri.fromParts("tel", number, null)));
	}

	@Override
	public String getName() {
		return getString(R.string.callthrough_title);
	}
}
