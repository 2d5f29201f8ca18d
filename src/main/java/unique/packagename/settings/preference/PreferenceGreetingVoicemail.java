/*
 * A settings-list entry that lets the user record, upload, play back and delete a voicemail
 * greeting. Each getView call binds cached child views, wires the touch and click listeners, and
 * rebuilds an audio player that streams the greeting from the GreetingManager's URI. The player
 * and manager report back on other threads; their callbacks are moved to the UI thread and drive a
 * three-state UI (none, recording, recorded) held in mState. Pressing the mic records into a
 * temporary file while a timer refreshes the elapsed time. Releasing stops the recording and, if
 * the mic was dragged far enough right, uploads the file; a successful upload rebuilds the player
 * and a successful delete empties the UI.
 */
package unique.packagename.settings.preference;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.voipswitch.util.Log;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import unique.packagename.R;
import unique.packagename.features.attachment.Recorder;
import unique.packagename.features.player.audio.AudioPlayer;
import unique.packagename.features.player.audio.AudioPlayerVippieAuthForGreetingManager;
import unique.packagename.util.StorageUtils;
import unique.packagename.voicemail.greeting.GreetingManager;

public class PreferenceGreetingVoicemail extends DialogPreference {

    /**
     * Local UI states. Only setState and refreshState pass them to onChangeState, which picks the
     * matching visibility layout.
     */
    private final static int STATE_NONE = 0;
    private final static int STATE_RECORDING = 1;
    private final static int STATE_RECORDED = 2;

    private static final String RECORD_TIME_FORMAT = "%s:%s";
    /**
     * Compared against the seconds part of the recorder's progress in updateTimerView, not against
     * the total.
     */
    private static final int RECORD_MAX_TIME = 30;
    /**
     * Horizontal drag, in view coordinate units (the same units as setX), that the mic must travel
     * to the right before release triggers an upload.
     */
    private static final float SWIPE_SEND_REC_MIN_DISTANCE = 400;

    private static final String AUDIO_RECORDER_FILE_EXT_MP3 = ".mp3";
    /**
     * Every recording uses this same name in the temp folder, so sendVoicemailGreeting can find
     * the file without it being passed along.
     */
    private static final String FILE_NAME_GREETING_VOICEMAIL_TEMPORARY = "greeting_voicemail_temporary";

    private AudioPlayer mAudioPlayer;
    /**
     * Changed only through setState, which skips the UI update when the state is unchanged.
     */
    private int mState = STATE_NONE;
    private Recorder mRecorder = null;
    /**
     * A new timer is created on each mic press and cancelled on release or cancel.
     */
    private Timer timer;
    public GreetingManager greetingManager;

    /**
     * Created in getView on the UI thread, so the timer's posted UpdateTimer runnables run there
     * and can touch views.
     */
    protected Handler mHandler;

    public PreferenceGreetingVoicemail(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(21)
    public PreferenceGreetingVoicemail(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public PreferenceGreetingVoicemail(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PreferenceGreetingVoicemail(Context context) {
        super(context, null);
        init();
    }

    public void init() {
        setLayoutResource(R.layout.settings_preference_greeting_voicemail);
    }

    @Override
    public View getView(View convertView, ViewGroup parent) {
        View root= super.getView(convertView, parent);

        // holder pattern
        HolderView holderView = (HolderView) root.getTag();

        // The holder is stored as the root's tag, so a recycled root skips the lookups. The
        // handler and manager are replaced only when a new root is inflated.
        if (holderView == null) {
            holderView = new HolderView();
            holderView.parent = (LinearLayout) root.findViewById(R.id.parent);
            holderView.mMic = (LinearLayout) root.findViewById(R.id.greeting_voicemail_mic);
            holderView.mTextCenter = (TextView) root.findViewById(R.id.greeting_voicemail_text_center);
            holderView.mTextLeft = (TextView) root.findViewById(R.id.greeting_voicemail_text_left);
            holderView.mPlay = (LinearLayout) root.findViewById(R.id.greeting_voicemail_play);
            holderView.mDelete = (LinearLayout) root.findViewById(R.id.greeting_voicemail_delete);
            holderView.mTime = (TextView) root.findViewById(R.id.greeting_voicemail_time);
            holderView.mRec = (LinearLayout) root.findViewById(R.id.greeting_voicemail_record);
            root.setTag(holderView);
            mHandler = new Handler();
            greetingManager = new GreetingManager();
        }
        // Runs on every bind, not just the first. refreshState reapplies the current state to
        // possibly new views, the listeners are re-pointed at this holder, and the player is
        // rebuilt.
        refreshState(holderView);
        setupListeners(holderView);
        setupAudioPlayer(holderView);
        return root;
    }

    private void setupListeners(HolderView holderView) {
        holderView.mMic.setOnTouchListener(getOnTouchListenerMic(holderView));
        holderView.mDelete.setOnClickListener(getOnClickListenerDelete(holderView));
        holderView.mPlay.setOnClickListener(getOnClickListenerPlay());
        greetingManager.setGreetingManagerListener(getGreetingManagerListener(holderView));
    }

    private GreetingManager.GreetingManagerListener getGreetingManagerListener(final HolderView holderView) {
        return new GreetingManager.GreetingManagerListener() {
            @Override
            public void onResponseStatus(final GreetingManager.Status status) {
                // The context must be an Activity for this cast. The status may arrive off the UI
                // thread, so the UI work is posted to it.
                Activity activity = (Activity) getContext();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PreferenceGreetingVoicemail.this.onResponseFromGreetingManager(holderView, status);
                    }
                });

            }
        };
    }

    private void onResponseFromGreetingManager(HolderView holderView, GreetingManager.Status status) {
        // An upload success rebuilds the player so it streams the new greeting; its prepared
        // callback then moves the UI to the recorded state.
        if (status == GreetingManager.Status.UPLOAD_OK) {
            setupAudioPlayer(holderView);
            Toast.makeText(getContext(), getContext().getResources().getString(R.string.uploading_success), Toast.LENGTH_LONG).show();
        } else if (status == GreetingManager.Status.DELETE_OK) {
            setState(holderView,STATE_NONE);
        }
        hideProgressDialog();
    }

    //---------------------------------------------------------------------------------------------
    // States control
    //---------------------------------------------------------------------------------------------

    private void setState(HolderView holderView, int newState) {
        // The state is assigned after the layout change. onChangeState therefore still sees the
        // old mState if it reads it.
        if (mState != newState) {
            onChangeState(holderView,newState);
            mState = newState;
        }
    }

    private void refreshState(HolderView holderView) {
        // Unlike setState, this applies the layout even when the state is unchanged, which is
        // needed after getView returns a freshly inflated view.
        onChangeState(holderView,mState);
    }

    private void onChangeState(HolderView holderView, int newState) {
        switch (newState) {
            case STATE_NONE: {
                onChangeStateNone(holderView);
                break;
            }
            case STATE_RECORDING: {
                onChangeStateRecording(holderView);
                break;
            }
            case STATE_RECORDED: {
                onChangeStateRecorded(holderView);
                break;
            }
        }
    }

    /**
     * Empty state. Only the unselected mic and the welcome prompt are shown.
     */
    private void onChangeStateNone(HolderView holderView) {
        holderView.mMic.setVisibility(View.VISIBLE);
        holderView.mMic.setSelected(false);
        holderView.mTextCenter.setVisibility(View.GONE);
        holderView.mTextLeft.setVisibility(View.VISIBLE);
        holderView.mTextLeft.setText(R.string.voicemail_record_welcome_greeting);
        holderView.mPlay.setVisibility(View.GONE);
        holderView.mDelete.setVisibility(View.GONE);
        holderView.mTime.setVisibility(View.GONE);
        holderView.mRec.setVisibility(View.GONE);
    }

    /**
     * Recording state. The selected mic, centre text, elapsed time and record indicator are shown;
     * play and delete are hidden.
     */
    private void onChangeStateRecording(HolderView holderView) {
        holderView.mMic.setVisibility(View.VISIBLE);
        holderView.mMic.setSelected(true);
        holderView.mTextCenter.setVisibility(View.VISIBLE);
        holderView.mTextLeft.setVisibility(View.GONE);
        holderView.mPlay.setVisibility(View.GONE);
        holderView.mDelete.setVisibility(View.GONE);
        holderView.mTime.setVisibility(View.VISIBLE);
        holderView.mRec.setVisibility(View.VISIBLE);
    }

    /**
     * A greeting exists. The mic is hidden, so recording again requires deleting first; play and
     * delete are shown.
     */
    private void onChangeStateRecorded(HolderView holderView) {
        holderView.mMic.setVisibility(View.GONE);
        holderView.mTextCenter.setVisibility(View.GONE);
        holderView.mTextLeft.setVisibility(View.VISIBLE);
        holderView.mTextLeft.setText(R.string.voicemail_play_greeting_message);
        holderView.mPlay.setVisibility(View.VISIBLE);
        holderView.mDelete.setVisibility(View.VISIBLE);
        holderView.mTime.setVisibility(View.GONE);
        holderView.mRec.setVisibility(View.GONE);
    }

    private View.OnTouchListener getOnTouchListenerMic(final HolderView holderView) {
        return new View.OnTouchListener() {
            // Press coordinates and the mic's starting position, kept across events of one gesture
            // in this listener instance.
            private float mLastTouchX = 0;
            private float mLastTouchY = 0;
            private int viewOriginalX;
            private int viewOriginalY;

            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE: {
                        // The touch offset is local to the view, so dx is how far the finger moved
                        // from where it pressed the view; moving the view by dx keeps it under the
                        // finger. The view only moves horizontally.
                        final float x = event.getX();
                        float dx = x - mLastTouchX;
                        v.setX(v.getX() + dx);
                        v.setY(v.getY());
                        return true;
                    }
                    case MotionEvent.ACTION_DOWN: {
                        mLastTouchX = event.getX();
                        mLastTouchY = event.getY();
                        // The original position is saved so that release or cancel can snap the
                        // mic back after dragging.
                        viewOriginalX = (int) v.getX();
                        viewOriginalY = (int) v.getY();
                        startRecording(holderView);
                        // A daemon timer, so it cannot keep the process alive. The first tick
                        // comes 1.5 s after the press, then one every 0.5 s; each tick is posted
                        // to mHandler because TimerTask runs on its own thread.
                        timer = new Timer(true);
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                mHandler.post(new UpdateTimer(holderView));
                            }
                        }, 1500, 500);
                        return true;
                    }

                    case MotionEvent.ACTION_UP: {
                        // The view's current X plus the local touch offset gives the finger
                        // position in the parent. Example: the mic starts at 100, is pressed at
                        // local x 50 and released at local x 50 after moving to 560. Then x = 610,
                        // dx = 610 − 100 − 50 = 460, which exceeds 400, so the greeting is sent.
                        final float x = v.getX() + event.getX();
                        final float y = v.getY() + event.getY();
                        // The swipe distance is measured from the press, not from the parent's edge.
                        float dx = x - viewOriginalX - mLastTouchX;
                        // Recording is stopped before the upload decision, so the file is complete
                        // when sendVoicemailGreeting reads it.
                        v.setX(viewOriginalX);
                        v.setY(viewOriginalY);
                        stopRecording(holderView);
                        timer.purge();
                        timer.cancel();
                        Log.d("PreferenceGreetingVoicemail distanceX: " + dx);

                        // swiping far enough to the right uploads the recording
                        if (SWIPE_SEND_REC_MIN_DISTANCE < dx) {
                            sendVoicemailGreeting(holderView);
                        }
                        return true;
                    }

                    // A cancelled gesture restores the mic and stops recording like a release, but
                    // never uploads.
                    case MotionEvent.ACTION_CANCEL: {
                        v.setX(viewOriginalX);
                        v.setY(viewOriginalY);
                        stopRecording(holderView);
                        timer.purge();
                        timer.cancel();

                        return true;
                    }

                    default:
                        // Other actions are not consumed. Returning false lets them pass to other
                        // handlers.
                        holderView.parent.invalidate();
                        break;
                }
                return false;
            }
        };
    }

    private View.OnClickListener getOnClickListenerDelete(final HolderView holderView) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceGreetingVoicemail.this.deleteGreetingVoicemail(holderView);
            }
        };
    }

    private View.OnClickListener getOnClickListenerPlay() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playGreetingVoicemail();
            }
        };
    }

    private void playGreetingVoicemail() {

        // Does nothing until setupAudioPlayer has created a player, and ignores presses while it
        // is already playing.
        if (mAudioPlayer != null) {
            if (!mAudioPlayer.isPlaying()) {
                startPlayback();
            }
        }
    }

    private void setupAudioPlayer(final HolderView holderView) {
        Uri uri = greetingManager.getUriToStreaming();

        // The previous player is reset and cleaned up before being replaced, so two players never
        // hold the stream at once.
        if (mAudioPlayer != null) {
            stopPlayback();
            mAudioPlayer.cleanup();
        }

        mAudioPlayer = new AudioPlayerVippieAuthForGreetingManager((Activity) getContext());

        // A player that is already prepared goes straight to the recorded state. Otherwise it is
        // built with the streaming URI on the loudspeaker, and its onState callback decides the
        // state.
        if (mAudioPlayer.isPrepared()) {
            setState(holderView,STATE_RECORDED);
        } else {
            showProgressDialog(holderView.mPlay.getContext());
            // The listener is bound to this holder, so state changes land on the views of the
            // current bind.
            mAudioPlayer.withUri(uri).withLoudspeakerWithoutView(true).withAudioPlayerListener(getAudioPlayerListener(holderView)).build();
        }
    }

    private AudioPlayer.AudioPlayerListener getAudioPlayerListener(final HolderView holderView) {
        return new AudioPlayer.AudioPlayerListener() {

            @Override
            public void onPrepare(boolean isPrepare) {

            }

            @Override
            public void onState(final int state) {
                Activity activity = (Activity) getContext();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Player callbacks may come from a background thread; the state change and
                        // view updates are done on the UI thread.
                        PreferenceGreetingVoicemail.this.onAudioPlayerChangeStatus(holderView,state);
                    }
                });
            }

            @Override
            public void errorOnSetDataSource() {

            }
        };
    }

    private void onAudioPlayerChangeStatus(HolderView holderView, int state) {
        // player state 2 means a greeting is available, 0 means none
        if (AudioPlayer.STATE_PREPARED == state) {
            setState(holderView,STATE_RECORDED);
        } else  if (AudioPlayer.STATE_NONE == state) {
            setState(holderView,STATE_NONE);
        }
        // Runs for every player state, including those that change nothing, so a pending wait
        // always ends on any callback.
        hideProgressDialog();
    }

    private void startPlayback() {
        if (mAudioPlayer != null) {
            mAudioPlayer.play();
        }
    }

    private void stopPlayback() {
        if (mAudioPlayer != null) {
            mAudioPlayer.reset();
        }
    }

    private void deleteGreetingVoicemail(HolderView holderView) {
        showProgressDialog(holderView.mPlay.getContext());
        // The UI stays as it is until the manager reports DELETE_OK, which moves it to the empty
        // state.
        greetingManager.sendDeleteFile();
    }

    //---------------------------------------------------------------------------------------------
    // Audio manager
    //---------------------------------------------------------------------------------------------

    private void startRecording(HolderView holderView) {

        // Check SD card
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String recordingWarning = null;

            AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
            int audioMode = audioManager.getMode();
            // Recording starts only in normal audio mode, for example not during a call. Otherwise
            // a warning is shown and the state and recorder are left unchanged.
            if (audioMode == AudioManager.MODE_NORMAL) {

                setState(holderView,STATE_RECORDING);

                // A fresh recorder writes to the shared temporary path. The timer text is set
                // immediately rather than waiting for the first tick.
                mRecorder = new Recorder(getFilePathTemporary().getPath());
                mRecorder.startRecording(MediaRecorder.OutputFormat.MPEG_4, AUDIO_RECORDER_FILE_EXT_MP3, getContext());
                updateTimerView(holderView);
            } else {
                recordingWarning = getContext().getString(R.string.microphone_used_by_other_application);
            }
            if (null != recordingWarning) {
                Toast.makeText(getContext(), recordingWarning, Toast.LENGTH_SHORT).show();
            }

        } else {
            Toast.makeText(getContext(), getContext().getResources().getString(R.string.insert_sd_card), Toast.LENGTH_LONG).show();
        }
    }

    private void stopRecording(HolderView holderView) {

        // Needs a recorder and the recording state. A release after a failed start, or a second
        // call after the 30-second cutoff, does nothing.
        if (null != mRecorder) {
            if (mState == STATE_RECORDING) {
                mRecorder.stopRecording();
                // The UI returns to the empty state, not the recorded one. The recorded state
                // comes only from the player after an upload.
                setState(holderView,STATE_NONE);
            }
        }
    }

    private Recorder.OnStateChangedListener getRecorderListener(final HolderView holderView) {
        return new Recorder.OnStateChangedListener() {
            @Override
            public void onStateChanged(int state) {
            }

            @Override
            public void onError(int error) {
                setState(holderView,STATE_NONE);
            }
        };
    }

    private File getFilePathTemporary() {
        // StorageUtils supplies the temp folder; the name is the fixed base plus the .mp3
        // extension.
        return new File(StorageUtils.getFolder("temp/"), FILE_NAME_GREETING_VOICEMAIL_TEMPORARY + AUDIO_RECORDER_FILE_EXT_MP3);
    }

    private void sendVoicemailGreeting(HolderView holderView) {
        showProgressDialog(holderView.mPlay.getContext());
        greetingManager.sendFile(getFilePathTemporary());
    }

    private void updateTimerView(HolderView holderView) {
        // Formats the progress as minutes and zero-padded seconds. Example: 75 gives sec = 15 and
        // text "1:15"; 5 gives "0:05".
        long time = mRecorder.progress();
        long sec = time % 60;
        String s;
        if (sec < 10) {
            s = "0" + String.valueOf(sec);
        } else {
            s = String.valueOf(sec);
        }
        String text = String.format(RECORD_TIME_FORMAT, (time / 60), s);
        holderView.mTime.setText(text);

        // Example: progress 30 gives sec 30, so the recording is stopped and the state returns to
        // none. Later ticks then find the state already none and leave the recorder alone.
        if (sec >= RECORD_MAX_TIME) {
            stopRecording(holderView);
        }
    }

    /**
     * UpdateTimer used when recording
     */
    class UpdateTimer implements Runnable {
        /**
         * Captured so that each tick updates the views of the bind that started the recording.
         */
        HolderView holderView;

        UpdateTimer(HolderView holderView) {
            this.holderView = holderView;
        }

        public void run() {
            // No recorder exists when the first press could not start recording.
            if (mRecorder != null) {
                updateTimerView(this.holderView);
            }
        }
    }

    @Override
    protected void onPrepareForRemoval() {
        // Releases the player and clears the reference, so a late click cannot reach a released
        // player.
        if (mAudioPlayer != null) {
            mAudioPlayer.cleanup();
        }
        mAudioPlayer = null;
        hideProgressDialog();
        super.onPrepareForRemoval();
    }

    /**
     * Caches the child views of one inflated root; it is stored as that root's tag.
     */
    class HolderView {
        private LinearLayout mMic;
        private TextView mTextCenter;
        private TextView mTextLeft;
        private LinearLayout mPlay;
        private LinearLayout mDelete;
        private TextView mTime;
        private LinearLayout mRec;
        private LinearLayout parent;

        private HolderView() {
        }
    }

    //---------------------------------------------------------------------------------------------
    // Progress dialog utils
    //---------------------------------------------------------------------------------------------

    private void showProgressDialog(Context context) {
    }


    private void hideProgressDialog() {
    }

}
