/*
 * Drives the app the way a device would at start. holdAppData seeds settings and an account from
 * system properties, then Main is built. The loop lets the looper settle, prints the visible
 * texts, saves a PNG of the screen and builds the activity that the previous one asked to start.
 * It stops after MAX_SCREENS screens, when no activity was started, or when the started intent
 * names no component. Images go to a screens folder under app.buildDir, or under target when that
 * property is not set.
 */
package unique.packagename;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import unique.packagename.contacts.auth.Authenticator;

/**
 * The host's part of starting the app: launches Main and follows each activity it starts, printing and
 * saving every screen. Expects the web API stand-in on 127.0.0.1:8181 (README).
 * Run with: mvn -B test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppLauncher {

	/**
	 * Caps the walk so that activities which keep starting one another cannot make it loop
	 * forever.
	 */
	private static final int MAX_SCREENS = 10;

	@Test
	public void launch() throws Exception {
		File dir = new File(System.getProperty("app.buildDir", "target"), "screens");
		dir.mkdirs();
		holdAppData();
		Activity activity = Robolectric.buildActivity(Main.class).setup().get();
		for (int i = 0; activity != null && i < MAX_SCREENS; i++) {
			settle();
			show(activity, dir);
			Intent next = shadowOf(activity).getNextStartedActivity();
			// An intent with no component, such as an implicit browser intent, cannot be built as
			// an activity here, so it is printed and the walk ends.
			if (next == null || next.getComponent() == null) {
				if (next != null) {
					System.out.println("started outside the app: " + next);
				}
				break;
			}
			// Loads the started class by name; asSubclass throws ClassCastException if the class
			// is not an Activity.
			Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName())
					.asSubclass(Activity.class);
			// The started intent goes to the new activity, so it sees the same action and extras
			// it was launched with.
			activity = Robolectric.buildActivity(cls, next).setup().get();
		}
	}

	/**
	 * A device that already holds app data: -Dlauncher.wasIntro=true marks the intro as seen, and
	 * -Dlauncher.user=NAME -Dlauncher.password=PW stores a login with its account, as a finished login leaves them.
	 */
	private static void holdAppData() {
		// Boolean.getBoolean reads a system property, so this is true only when
		// -Dlauncher.wasIntro=true is given.
		if (Boolean.getBoolean("launcher.wasIntro")) {
			VippieApplication.getSettings().getEditor().get("was_intro").setValue(true);
		}
		String user = System.getProperty("launcher.user");
		if (user != null) {
			// A missing password is stored as empty, and the account gets that same password.
			String password = System.getProperty("launcher.password", "");
			VippieApplication.getSettings().getEditor().setSetting("settings_key_user_name", user);
			VippieApplication.getSettings().getEditor().setSetting("settings_key_password", password);
			AccountManager.get(RuntimeEnvironment.getApplication()).addAccountExplicitly(
					new Account(user, Authenticator.ACCOUNT_TYPE), password, null);
		}
	}

	/** Lets background work (HTTP replies) post back to the UI thread. */
	private static void settle() throws InterruptedException {
		// Ten rounds of idling plus a 200 ms sleep give background threads about two seconds to
		// post results; the last idle then runs whatever they posted.
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(200);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void show(Activity activity, File dir) throws Exception {
		View decor = activity.getWindow().getDecorView();
		List<String> texts = new ArrayList<>();
		collectTexts(decor, texts);
		System.out.println("=== screen: " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : ""));
		for (String t : texts) {
			System.out.println("  | " + t);
		}
		// A window that has not been laid out has zero size, and createBitmap rejects zero;
		// measuring and laying out to the display size gives it a real size first.
		if (decor.getWidth() == 0 || decor.getHeight() == 0) {
			android.util.DisplayMetrics dm = activity.getResources().getDisplayMetrics();
			decor.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
			decor.layout(0, 0, dm.widthPixels, dm.heightPixels);
		}
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// The file is named by the simple class name, so a second screen of the same class
		// overwrites the first.
		File png = new File(dir, activity.getClass().getSimpleName() + ".png");
		try (OutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality argument of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("  saved " + png.getPath());
	}

	private static void collectTexts(View view, List<String> texts) {
		// isShown is false when the view or any ancestor is not visible, so hidden subtrees add no
		// text.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			// Texts made only of whitespace are dropped and the rest are trimmed, so " OK " prints
			// as "OK".
			if (text != null && text.toString().trim().length() > 0) {
				texts.add(text.toString().trim());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectTexts(group.getChildAt(i), texts);
			}
		}
	}
}
