/*
 * Uploads and deletes a voicemail greeting on the web server path built from Link, and builds the
 * address used to stream it. Upload and delete each run on a new plain thread. They report their
 * outcome through onResponseStatus to the single registered listener, so the listener is called on
 * that worker thread. Upload goes through UploadGreetingAsyncTask, which is run synchronously on
 * that thread rather than executed as an AsyncTask.
 */
package unique.packagename.voicemail.greeting;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Pair;

import com.voipswitch.util.Log;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import unique.packagename.VippieApplication;
import unique.packagename.attachement.AttachmentUploader;
import unique.packagename.features.avatar.AvatarManager;
import unique.packagename.http.FastPostHttp;
import unique.packagename.http.FastPostHttpUserAuthDelete;

public class GreetingManager {

    public final static String Link = "/voicemail/greeting";
    public final static String CONTENT_TYPE = "audio/mpeg";

    /**
     * Volatile so that a listener set or removed on one thread is seen by the worker threads that
     * report results.
     */
    private volatile GreetingManagerListener greetingManagerListener;

    public GreetingManager() {
    }

    public enum Status {
        UPLOAD_OK,
        UPLOAD_ERROR,
        DELETE_OK,
        DELETE_ERROR
    }

    public interface GreetingManagerListener {
        void onResponseStatus(Status responseStatus);
    }

    public void setGreetingManagerListener(GreetingManagerListener greetingManagerListener) {
        this.greetingManagerListener = greetingManagerListener;
    }

    public void removeGreetingManagerListener() {
        this.greetingManagerListener = null;
    }

    /**
     * Returns at once. The result arrives later only through the listener, as UPLOAD_OK or
     * UPLOAD_ERROR.
     */
    public void sendFile(final File file) {
        new Thread() {
            @Override
            public void run() {
                sendFileThread(file);
            }
        }.start();
    }

    private void sendFileThread(final File file) {
        new ArrayList<AvatarManager.MultiPartFile>(1).add(new AvatarManager.MultiPartFile(file.getAbsolutePath(), "audio/wav",
            "datafile"));
        final String uri = VippieApplication.getWAServersProvider()
            .createUri(Link);

        final UploadGreetingAsyncTask uploadGreetingAsyncTask = new UploadGreetingAsyncTask(
            file.getAbsolutePath(), uri);

        uploadGreetingAsyncTask.runInSyncMode();
    }

    public void sendDeleteFile() {
        new Thread() {
            @Override
            public void run() {
                sendDeleteFileThread();
            }
        }.start();
    }

    private void sendDeleteFileThread() {
        // Starting from an empty response gives the status check below an object to read even when
        // the request throws. Unless that object's code is HTTP_OK, this case reports
        // DELETE_ERROR.
        FastPostHttp.FullResponse fullResponse = FastPostHttp.FullResponse.getEmptyResponse();

        try {
            fullResponse = new FastPostHttpUserAuthDelete().requestFullResponse(null, null, VippieApplication.getWAServersProvider()
                .createUri(Link), null);
        } catch (Exception e) {
            Log.e("GreetingManager error delete  ", e);
        }

        // Only an exact 200 counts as success, so for example a 204 reply reports DELETE_ERROR.
        if (fullResponse.httpResponse == HttpURLConnection.HTTP_OK) {
            onResponseStatus(Status.DELETE_OK);
        } else {
            onResponseStatus(Status.DELETE_ERROR);
        }
    }

    private void onResponseStatus(Status status) {
        // The field is copied to a local before the check, so a listener removed between the check
        // and the call is not dereferenced as null.
        GreetingManagerListener listener = greetingManagerListener;
        if (listener != null) {
            listener.onResponseStatus(status);
        }
    }

    /**
     * Uses the same server address as upload and delete, parsed into a Uri for playback. No
     * request is made here.
     */
    public Uri getUriToStreaming() {
        return Uri.parse(VippieApplication.getWAServersProvider()
            .createUri(Link));
    }
    // /////////////////////////////////////////////////////////////////////////////////////////////
    // Classes
    // /////////////////////////////////////////////////////////////////////////////////////////////

    public class UploadGreetingAsyncTask extends AsyncTask<Void, Pair<Long, Long>, AttachmentUploader.Result> {
        private String filePath;
        private String url;

        UploadGreetingAsyncTask(final String filePath, final String url) {
            this.filePath = filePath;
            this.url = url;
        }

        /**
         * Calls onPreExecute and then doInBackground directly on the caller's thread, bypassing
         * AsyncTask scheduling. onPostExecute and progress updates are never invoked, and the
         * returned result is always null.
         */
        public AttachmentUploader.Result runInSyncMode () {
            onPreExecute();
            return doInBackground();
        }

        @Override
        protected AttachmentUploader.Result doInBackground(Void... arg0) {
            AttachmentUploader.Result response = null;
            try {
                response = AvatarManager.uploadAttachment(filePath, "audio/wav", Link);
            }
            catch (IOException e) {
                e.printStackTrace();
                onResponseStatus(GreetingManager.Status.UPLOAD_ERROR);
            }

            // If the upload throws, response stays null and UPLOAD_ERROR has been sent above.
            if (response != null) {
                // The status code is compared as the text "200". Any other value, such as "201",
                // reports UPLOAD_ERROR.
                if (response.statusCode.equals("200")) {
                    onResponseStatus(GreetingManager.Status.UPLOAD_OK);
                } else {
                    onResponseStatus(GreetingManager.Status.UPLOAD_ERROR);
                }
            }
            return null;
        }
    }
}
