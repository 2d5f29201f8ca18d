/*
 * Delays handling of an incoming share until the SIP manager reports registration, then calls the
 * host's `onRegistered` callback. `handleShareFromIntentIfProvided` creates a progress dialog and
 * posts a message. The handler either finishes immediately or shows the dialog and subscribes to
 * registration results. A result that moves to code 200 posts the message again. `clean` cancels
 * pending messages, unsubscribes and hides the dialog. The static helpers copy the shared stream
 * or text into another intent.
 */
package unique.packagename.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;

import com.voipswitch.sip.ISipManager;
import com.voipswitch.util.Log;

import java.io.File;
import java.io.IOException;

import unique.packagename.VippieApplication;

public class ShareActionHelper {

    /**
     * Created only in `handleShareFromIntentIfProvided`, which is the path that starts the message
     * cycle. The handler dereferences it, so it must exist before any `MSG_SHARE_ATTACHMENT` is
     * handled.
     */
    ProgressDialog progressDialog;
    private IShareActionHelper mListener;
    private static final int MSG_SHARE_ATTACHMENT = 9;
    private Context mContext;

    public interface IShareActionHelper {
        void onRegistered();
    }

    public ShareActionHelper(Context context, IShareActionHelper iShareActionHelper) {
        mListener = iShareActionHelper;
        mContext = context;
    }

    /**
     * Posting, rather than checking directly, runs the registration check on the handler's looper.
     * That is also where the SIP listener callback lands.
     */
    private void scheduleShareAttachmentAfterRegistration() {
        handler.sendEmptyMessage(MSG_SHARE_ATTACHMENT);
    }

    /**
     * A no-argument `Handler` binds to the looper of the thread that constructs this helper.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == MSG_SHARE_ATTACHMENT) {
                try {
                    Log.d("ShareActionHelper handle attachment");
                    if (VippieApplication.getSipManager().isRegistered()) {
                        Log.d("ShareActionHelper: register and ready to go!");
                        progressDialog.dismiss();
                        // The listener is called before `clean`, so the dialog is already
                        // dismissed when the host runs its share action.
                        mListener.onRegistered();
                        clean();
                    } else {
                        progressDialog.show();
                        waitUntilRegistered();
                    }
                } catch (Exception e) {
                    // On any failure the wait is abandoned: messages are removed, the listener is
                    // dropped and the dialog is hidden.
                    Log.w("ShareActionHelper Error while handling attachment: ", e);
                    clean();
                }
            }
        }
    };

    private ISipManager.SipManagerListener sipManagerListener = new ISipManager.SipManagerListener() {

        @Override
        public void onRegistrationResult(ISipManager manager, int code, int previousCode, String message) {
            // Only a change into code 200 triggers the share. A repeated 200, where the previous
            // code was also 200, is logged as a failure, as is any other code.
            if (code == 200 && previousCode != code) {
                scheduleShareAttachmentAfterRegistration();
            } else {
                Log.d("ShareActionHelper: share failed");
            }

        }

        @Override
        public void onRegistrationStarted(ISipManager manager) {
        }

        @Override
        public void onReady(ISipManager manager) {
        }

        @Override
        public void onOpen(ISipManager manager) {
        }

        @Override
        public void onClose(ISipManager manager) {
        }

        @Override
        public void onAccounts(ISipManager manager) {
        }
    };

    /** Stops waiting for registration; the host calls it when it closes. */
    public void clean() {
        handler.removeMessages(MSG_SHARE_ATTACHMENT);
        unregisterSipManagerListener();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void handleShareFromIntentIfProvided(Intent intent) {
        if (isActionShareForIntent(intent)) {
            Log.d("ShareActionHelper: handleShareFromIntentIfProvided");
            // A new dialog replaces any earlier one for each share intent.
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setTitle("Waiting for registration");
            scheduleShareAttachmentAfterRegistration();
        }
    }

    public static boolean isActionShareForIntent(Intent intent) {
        String action = intent.getAction();
        intent.getType();

        // Comparing from the constants makes a null action simply return false.
        return Intent.ACTION_SEND.equals(action) || Intent.ACTION_SEND_MULTIPLE.equals(action);
    }

    private void waitUntilRegistered() {
        Log.d("ShareActionHelper waiting until register");
        // Registration can complete between the handler's check and this subscription. The second
        // check catches that case so the share is not left waiting for an event that already
        // happened.
        registerSipManagerListener();
        if (VippieApplication.getSipManager().isRegistered()) {
            scheduleShareAttachmentAfterRegistration();
        }
    }

    private void registerSipManagerListener() {
        VippieApplication.getSipManager().registerListener(sipManagerListener);
    }

    private void unregisterSipManagerListener() {
        VippieApplication.getSipManager().unregisterListener(sipManagerListener);
    }

    /**
     * For SEND, a "file" URI is rewritten to a content URI through the FileProvider, or dropped if
     * the file is inside the app's data directory. When no URI remains, EXTRA_TEXT is copied
     * instead. For SEND_MULTIPLE, the URI list is copied as is.
     */
    public static void extractDataFromStartIntent(Intent startIntent, Intent postRegisterActionIntent, Context context) {
        String action = startIntent.getAction();

        if (null != action) {
            if (action.equals(Intent.ACTION_SEND)) {
                Uri uri = startIntent.getParcelableExtra(Intent.EXTRA_STREAM);
                // plain text shares carry no stream; a file stream goes through the FileProvider, a content stream as it is
                if (null != uri && "file".equals(uri.getScheme())) {
                    File sharedFile = new File(uri.getPath());
                    if (isInAppDataDir(context, sharedFile)) {
                        Log.w("ShareActionHelper: ignoring stream from application data directory");
                        uri = null;
                    } else {
                        uri = FileProvider.getUriForFile(context, "com.callmyanmar.provider", sharedFile);
                    }
                }
                // Stored even when null, so the target intent always carries an EXTRA_STREAM key
                // for SEND.
                postRegisterActionIntent.putExtra(Intent.EXTRA_STREAM, uri);
                Log.d("ShareActionHelper: uri: " + uri);

                if (null == uri) {
                    String sharedText = startIntent.getExtras().getString(Intent.EXTRA_TEXT);
                    postRegisterActionIntent.putExtra(Intent.EXTRA_TEXT, sharedText);
                    Log.d("ShareActionHelper: string: " + sharedText);
                }

            } else {
                if (action.equals(Intent.ACTION_SEND_MULTIPLE)) {
                    postRegisterActionIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,
                            startIntent.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
                }
            }
        }
        // Type and action are copied in every case, including a null action.
        postRegisterActionIntent.setType(startIntent.getType());
        postRegisterActionIntent.setAction(action);
    }

    private static boolean isInAppDataDir(Context context, File file) {
        try {
            // Canonical paths resolve ".." segments and symbolic links, so a path such as
            // "/sdcard/../data/..." is compared by where it really points.
            String dataDir = new File(context.getApplicationInfo().dataDir).getCanonicalPath();
            String path = file.getCanonicalPath();
            // Appending the separator stops a sibling such as "/data/app2" from matching the data
            // directory "/data/app".
            return path.equals(dataDir) || path.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            // If either path cannot be resolved, the file is treated as inside the data directory,
            // so its stream is dropped.
            return true;
        }
    }
}
