/*
 * Drawer menu. onCreateView binds the rows, sends all their clicks to this fragment's onClick and
 * shows the tell-friends row only when that parameter is on. onResume refreshes the name, avatar
 * and balance each time the menu comes back. The balance comes from an HttpRequestAsyncTask whose
 * callback writes only while the fragment is still added. The hidden flag is only set and read
 * through its accessors.
 */
package unique.packagename.tabs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unique.packagename.InnerActivity;
import unique.packagename.R;
import unique.packagename.VippieApplication;
import unique.packagename.dialog.PhotoChangeDialogFragment;
import unique.packagename.features.avatar.AvatarManager;
import unique.packagename.features.balance.Money;
import unique.packagename.features.qrCode.LoginViaQrCodeFragment;
import unique.packagename.features.tellfriend.TellFriendUtils;
import unique.packagename.http.HttpAction;
import unique.packagename.http.HttpActionResponse;
import unique.packagename.http.HttpRequestAsyncTask;
import unique.packagename.settings.AndroidSettings;
import unique.packagename.settings.SettingsActivity;
import unique.packagename.util.StringUtils;
import unique.packagename.util.VersionManager;
import unique.packagename.version.VParametersManager;
import unique.packagename.version.VParametersManager.VParameter;

/**
 * The drawer menu: avatar, name, balance, settings, web login, tell friends and exit.
 */
public class MoreMenuFragment extends Fragment implements View.OnClickListener {

	/**
	 * Starts true; only setIsHidden changes it.
	 */
	private boolean mIsHidden = true;
	private ImageView mAvatar;
	private TextView mName;
	private TextView mBalance;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.more_menu, container, false);
		mAvatar = (ImageView) view.findViewById(R.id.more_menu_avatar);
		mName = (TextView) view.findViewById(R.id.more_menu_name);
		mBalance = (TextView) view.findViewById(R.id.more_menu_balance);
		mAvatar.setOnClickListener(this);
		view.findViewById(R.id.more_menu_settings).setOnClickListener(this);
		view.findViewById(R.id.more_menu_web).setOnClickListener(this);
		view.findViewById(R.id.more_menu_exit).setOnClickListener(this);
		View tellFriends = view.findViewById(R.id.more_menu_tell_friends);
		tellFriends.setOnClickListener(this);
		tellFriends.setVisibility(VParametersManager.getBooleanParameter(VParameter.TELL_FRIENDS_ENABLED, null) ? View.VISIBLE : View.GONE);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		AndroidSettings settings = VippieApplication.getSettings();
		String name = settings.getDisplayName();
		// Falls back to the user name when no display name is set, so an empty display name shows
		// the login.
		mName.setText(StringUtils.isNullOrEmpty(name) ? settings.getUserName() : name);
		setMoreMenuAvatar();
		loadBalance();
	}

	public boolean isHiddenn() {
		return mIsHidden;
	}

	public void setIsHidden(boolean hidden) {
		mIsHidden = hidden;
	}

	public void setMoreMenuAvatar() {
		// Returns early when called before onCreateView has bound the view, since the method is
		// public.
		if (mAvatar == null) {
			return;
		}
		File file = AvatarManager.getAvatarFile(mAvatar.getContext());
		// A missing file and a file that fails to decode both leave avatar null, which shows the
		// default drawable.
		Bitmap avatar = file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
		if (avatar != null) {
			mAvatar.setImageBitmap(avatar);
		} else {
			mAvatar.setImageResource(R.drawable.more_menu_avatar_default);
		}
	}

	private void loadBalance() {
		new HttpRequestAsyncTask(getActivity()) {
			@Override
			public void onResponseResult(HttpActionResponse response) {
				// isAdded stops getString and the view being used after the fragment has left its
				// activity; a failed status leaves the previous text.
				if (isAdded() && HttpActionResponse.Status.OK.equals(response.getStatus())) {
					// The first result is trimmed before formatting, so a reply such as '12.50\n'
					// is formatted as '12.50'.
					mBalance.setText(getString(R.string.more_menu_balance, Money.getFormatedValueCurrency(response.getResults()[0].trim())));
				}
			}
		}.execute(HttpAction.ResellerBalance);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.more_menu_avatar:
			new PhotoChangeDialogFragment().show(getFragmentManager(), "photo_change");
			break;
		case R.id.more_menu_settings:
			startActivity(new Intent(getActivity(), SettingsActivity.class));
			break;
		case R.id.more_menu_web:
			startActivity(InnerActivity.newIntent(getActivity(), LoginViaQrCodeFragment.class, null));
			break;
		case R.id.more_menu_tell_friends:
			showTellFriends();
			break;
		case R.id.more_menu_exit:
			((TabsFragmentActivity) getActivity()).exit();
			break;
		}
	}

	private void showTellFriends() {
		// options and labels grow together, so the dialog's index 'which' maps straight back to
		// the chosen option.
		final List<Integer> options = new ArrayList<Integer>();
		List<String> labels = new ArrayList<String>();
		for (int option : VersionManager.INVITE_FRIENDS_OPTIONS) {
			if (option == VersionManager.INVITE_SMS) {
				labels.add(getString(R.string.tell_friend_by_sms));
			} else if (option == VersionManager.INVITE_EMAIL) {
				labels.add(getString(R.string.tell_friend_by_email));
			} else if (option == VersionManager.INVITE_FACEBOOK) {
				labels.add(getString(R.string.tell_friend_by_facebook));
			} else {
				// An unknown option is skipped before options.add, which keeps both lists aligned;
				// for example SMS, an unknown value and EMAIL give two rows, with row 1 being
				// e-mail.
				continue;
			}
			options.add(option);
		}
		new AlertDialog.Builder(getActivity())
				.setTitle(R.string.more_menu_tell_friends)
				.setItems(labels.toArray(new String[labels.size()]), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						TellFriendUtils tellFriend = new TellFriendUtils(getActivity());
						int option = options.get(which);
						if (option == VersionManager.INVITE_SMS) {
							tellFriend.tellBySms("");
						} else if (option == VersionManager.INVITE_EMAIL) {
							tellFriend.tellByEmail();
						} else {
							tellFriend.tellByFacebook();
						}
					}
				}).show();
	}
}
