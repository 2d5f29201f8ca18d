package unique.packagename.features.attachment;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.SystemClock;

import com.voipswitch.util.Log;

/**
 * Records the microphone into one file with MediaRecorder.
 */
public class Recorder {

	public interface OnStateChangedListener {
		void onStateChanged(int state);

		void onError(int error);
	}

	private final String mFilePath;
	private MediaRecorder mRecorder;
	private long mStartTime;

	public Recorder(String filePath) {
		mFilePath = filePath;
	}

	/** The extension is added to the path when it does not end with it already. */
	public void startRecording(int outputFormat, String extension, Context context) {
		String path = mFilePath.endsWith(extension) ? mFilePath : mFilePath + extension;
		mRecorder = new MediaRecorder();
		try {
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(outputFormat);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			mRecorder.setOutputFile(path);
			mRecorder.prepare();
			mRecorder.start();
			mStartTime = SystemClock.elapsedRealtime();
		} catch (Exception e) {
			Log.e("Recorder: start ", e);
			mRecorder.release();
			mRecorder = null;
		}
	}

	public void stopRecording() {
		if (mRecorder == null) {
			return;
		}
		try {
			mRecorder.stop();
		} catch (RuntimeException e) {
			// stop right after start (no data) throws; the file is then unusable
			Log.e("Recorder: stop ", e);
		}
		mRecorder.release();
		mRecorder = null;
	}

	/** Seconds since the recording started, 0 when not recording. */
	public long progress() {
		return mRecorder == null ? 0 : (SystemClock.elapsedRealtime() - mStartTime) / 1000;
	}
}
