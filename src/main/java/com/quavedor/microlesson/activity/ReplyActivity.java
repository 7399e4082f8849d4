/*
 * Collects a reply to an invitation made of an optional picture, an optional voice clip and
 * optional text, and sends it to the server. A picture comes from the camera or gallery through
 * ImageChooserManager, arrives in onImageChosen, is shown as a thumbnail and compressed into
 * imagePathToUpload. A voice clip is recorded while the mic button is long-pressed, written as an
 * AMR file, and can then be played or stopped by tapping. audioRecordState and the two upload
 * paths are the shared state that configPictureStatus, configAudioStatus and
 * updateAudioButtonState turn into visible buttons and delete links. On submit, each file is
 * uploaded under a key derived from the stored uid, and replyInvitation posts the keys, clip
 * length and text; success finishes with RESULT_OK.
 */
package com.quavedor.microlesson.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavedor.microlesson.BaseActivity;
import com.quavedor.microlesson.R;
import com.quavedor.microlesson.http.HttpClient;
import com.quavedor.microlesson.http.NetApi;
import com.quavedor.microlesson.http.bean.CommonProtocol;
import com.quavedor.microlesson.http.bean.Invitation;
import com.quavedor.microlesson.util.ActionSheetUtil;
import com.quavedor.microlesson.util.FileUtil;
import com.quavedor.microlesson.util.ImageLoader;
import com.quavedor.microlesson.util.ImageUtil;
import com.quavedor.microlesson.util.MLog;
import com.quavedor.microlesson.util.ProgressUtil;
import com.quavedor.microlesson.util.SharedPreferencesUtil;
import com.quavedor.microlesson.util.StorageManager;
import com.quavedor.microlesson.util.ToastUtil;
import com.quavedor.microlesson.widget.imagechooser.api.ChooserType;
import com.quavedor.microlesson.widget.imagechooser.api.ChosenImage;
import com.quavedor.microlesson.widget.imagechooser.api.ImageChooserListener;
import com.quavedor.microlesson.widget.imagechooser.api.ImageChooserManager;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.roc.actionsheet.ActionSheet;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * Acts as click handler for every button, as listener for chosen images and as completion listener
 * for playback, so all of these callbacks land on this one instance.
 */
public class ReplyActivity extends BaseActivity implements View.OnClickListener, ImageChooserListener,
        MediaPlayer.OnCompletionListener {
    /**
     * Used both as the temp-file suffix and as the extension for the upload key; createTempFile
     * appends it exactly as given, so no dot is added before it.
     */
    final private static String VOICE_TYPE = "amr";
    private static final String PARAM_KEY_INVITATION = "invitation";
    /**
     * The mic button moves through these states: IDLE with no clip, RECORDING during a long press,
     * FINISHED with a clip ready to play, and PLAYING.
     */
    private static final int RECORD_STATE_IDLE = 0;
    private static final int RECORD_STATE_RECORDING = 1;
    private static final int RECORD_STATE_FINISHED = 2;
    private static final int RECORD_STATE_PLAYING = 3;
    private final static String TAG = ReplyActivity.class.getSimpleName();
    private static final String ROOT_DIR = "haoxue";
    private static final String STUDENT_VOICE_FILE_NAME = "user_reply_voice";
    private static final String UPLOAD_FILE_AUDIO_SUFFIX = "_student_reply_voice";
    private static final String UPLOAD_FILE_IMAGE_SUFFIX = "_student_reply_image";
    /**
     * Set by the long click and cleared on finger-up, so only a press that actually started a
     * recording makes the touch listener call stopRecording.
     */
    boolean isMicLongPressed = false;
    private SimpleDraweeView pictureButton;
    private TextView deletePicture;
    private View micRecordingView;
    private GifImageView audioButton;
    private TextView deleteAudio;
    private MediaRecorder mRecorder = null;
    private MediaPlayer mPlayer = null;
    private int audioRecordState = RECORD_STATE_IDLE;
    /**
     * Empty or null means there is no clip; it is cleared whenever recording fails, is interrupted
     * or the clip is deleted.
     */
    private String audioPathToUpload;
    private GifDrawable audioPlayingGif;
    private EditText description;
    private String imagePathToUpload;
    /**
     * Upload keys are computed once and cached, so every upload from this screen reuses the same
     * key.
     */
    private String imageResourceKey;
    private String audioResourceKey;
    private Invitation invitation;
    /**
     * Path returned by choose(); kept with chooserType so the chooser can be rebuilt in
     * onActivityResult if the field was lost.
     */
    String filePath;
    ImageChooserManager imageChooserManager;
    int chooserType;
    String originalFilePath;
    String thumbnailFilePath;

    /**
     * Opens the gallery picker after clearing old chooser files; failures are only printed, so the
     * user sees nothing happen.
     */
    private void chooseImage() {
        chooserType = ChooserType.REQUEST_PICK_PICTURE;
        imageChooserManager = new ImageChooserManager(this, ChooserType.REQUEST_PICK_PICTURE, true);
        imageChooserManager.setImageChooserListener(this);
        imageChooserManager.clearOldFiles();
        try {
            filePath = imageChooserManager.choose();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The compressed copy sits next to the original with every dot replaced, e.g. /x/IMG_1.jpg
     * becomes /x/IMG_1_compressed.jpg. When compression completes, its path becomes the one to
     * upload and the delete link appears.
     */
    private void compressImageToUpload(String originalFilePath) {
        File file = new File(originalFilePath);
        String compressedImagePath = new File(file.getParent() + File.separator
                + file.getName().replace(".", "_compressed.")).getAbsolutePath();
        ImageUtil.compress(originalFilePath, compressedImagePath, new ImageUtil.OnImageCompression() {
            @Override
            public void onCompressionCompleted(String filePath) {
                imagePathToUpload = filePath;
                configPictureStatus();
            }
        });
    }

    /**
     * When there is no clip, the button is reset to idle and the delete link hidden; otherwise
     * only the link is shown and the button state is left to the caller.
     */
    private void configAudioStatus() {
        if (TextUtils.isEmpty(audioPathToUpload)) {
            updateAudioButtonState(RECORD_STATE_IDLE);
            deleteAudio.setVisibility(View.GONE);
        } else {
            deleteAudio.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A long press starts recording and lifting the finger after it stops it, while a plain tap
     * reaches onClick.
     */
    private void configMicTouchEvent() {
        micRecordingView = findViewById(R.id.mic_recording_view);
        audioButton = (GifImageView) findViewById(R.id.audio_button);
        audioButton.setOnClickListener(this);
        audioButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                isMicLongPressed = true;
                startRecording();
                return true;
            }
        });
        audioButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP && isMicLongPressed) {
                    isMicLongPressed = false;
                    stopRecording();
                }
                // The button's own click and long-click handling only runs while this returns
                // false, so the activity's onTouchEvent result decides whether they fire.
                return onTouchEvent(event);
            }
        });
    }

    /**
     * With no picture, the button falls back to the placeholder icon, replacing any thumbnail.
     */
    private void configPictureStatus() {
        if (TextUtils.isEmpty(imagePathToUpload)) {
            pictureButton.setImageResource(R.drawable.icon_picture);
            deletePicture.setVisibility(View.GONE);
        } else {
            deletePicture.setVisibility(View.VISIBLE);
        }
    }

    /**
     * File names are the fixed prefix plus the current time, a random part and the suffix. If the
     * storage directory is null, createTempFile uses the system temp directory; an IOException
     * yields null.
     */
    private File createVoiceFile() {
        File tmpFile = null;
        try {
            tmpFile = File.createTempFile(
                    STUDENT_VOICE_FILE_NAME + System.currentTimeMillis(),
                    VOICE_TYPE, getVoiceStorageDir());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return tmpFile;
    }

    /**
     * Opens a throwaway player only to read the length, then releases it. The result is whole
     * seconds, rounded down, e.g. 2900 ms gives 2; it is 0 if no player could be made.
     */
    private long getAudioDuration(String audioPath) {
        MediaPlayer mp = MediaPlayer.create(this,
                Uri.parse(audioPath));
        if (null == mp) {
            return 0;
        }

        int duration = mp.getDuration();
        mp.release();

        return TimeUnit.MILLISECONDS.toSeconds(duration);
    }

    /**
     * Built from the stored uid, or an empty string if none is stored, plus a fixed suffix,
     * through FileUtil.generateCdnFileName.
     */
    private String getAudioResourceKey() {
        if (TextUtils.isEmpty(audioResourceKey)) {
            String md5Input = SharedPreferencesUtil.getString("uid", "")
                    + UPLOAD_FILE_AUDIO_SUFFIX;
            audioResourceKey = FileUtil.generateCdnFileName(md5Input, VOICE_TYPE);
        }
        return audioResourceKey;
    }

    private String getImageResourceKey() {
        if (TextUtils.isEmpty(imageResourceKey)) {
            String md5Input = SharedPreferencesUtil.getString("uid", "")
                    + UPLOAD_FILE_IMAGE_SUFFIX;
            imageResourceKey = FileUtil.generateCdnFileName(md5Input, "jpg");
        }
        return imageResourceKey;
    }

    /**
     * Rebuilds the chooser with the saved type and path so a returning result can still be
     * submitted.
     */
    private void reinitializeImageChooser() {
        imageChooserManager = new ImageChooserManager(this, chooserType, true);
        imageChooserManager.setImageChooserListener(this);
        imageChooserManager.reinitialize(filePath);
    }

    /**
     * Starts uploads for whichever files exist, then posts the reply with their keys without
     * waiting for the uploads to finish. The server receives only keys, length and text, never
     * file contents.
     */
    private void reply() {
        String imageResourceKey = "";
        String audioResourceKey = "";
        long audioDuration = 0;
        // 1. 图片资源处理
        if (!TextUtils.isEmpty(imagePathToUpload)) {
            imageResourceKey = getImageResourceKey();
            uploadResourceToCdn(imagePathToUpload, imageResourceKey);
        }

        // 2. 音频资源处理
        if (!TextUtils.isEmpty(audioPathToUpload)) {
            audioResourceKey = getAudioResourceKey();
            uploadResourceToCdn(audioPathToUpload, audioResourceKey);
            audioDuration = getAudioDuration(audioPathToUpload);
        }

        // 3. 文字资源处理
        String textResourceKey = description.getText().toString();
        // Image and audio keys are empty here only when no upload was started, so returning after
        // the toast leaves nothing running.
        if (TextUtils.isEmpty(imageResourceKey) &&
                TextUtils.isEmpty(audioResourceKey) &&
                TextUtils.isEmpty(textResourceKey)) {
            ToastUtil.show("什么都不说，肿么约？");
            return;
        }

        ProgressUtil.show(this, null);
        // invitation comes from the launching intent, so the caller must pass one through show().
        NetApi.replyInvitation(invitation.asking_id, imageResourceKey, audioResourceKey, audioDuration,
                textResourceKey, new HttpClient.HttpCallback() {

                    @Override
                    public void onFailure(CommonProtocol protocol) {
                        // On failure the dialog is dismissed and the screen stays open with its
                        // content, so the user can submit again.
                        ProgressUtil.dismiss();
                    }

                    @Override
                    public void onSuccess(CommonProtocol protocol) {
                        ProgressUtil.dismiss();
                        ToastUtil.show(protocol.message);
                        setResult(RESULT_OK);
                        finish();
                    }
                });

        // Each existing file is handed to uploadResourceToCdn again here, with the same key as
        // before.
        if (!TextUtils.isEmpty(imagePathToUpload)) {
            // start upload
            uploadResourceToCdn(imagePathToUpload, imageResourceKey);
        }
        if (!TextUtils.isEmpty(audioPathToUpload)) {
            // start upload
            uploadResourceToCdn(audioPathToUpload, audioResourceKey);
        }
    }

    /**
     * The span covers the whole text, from 0 to its length.
     */
    private void setTextUnderlined(TextView view, String text) {
        SpannableString spannableValue = new SpannableString(text);
        spannableValue.setSpan(new UnderlineSpan(), 0, spannableValue.length(), 0);
        view.setText(spannableValue);
    }

    /**
     * When a fragment is given, it starts the screen so the result goes to the fragment's
     * onActivityResult; otherwise the activity does. Success returns RESULT_OK under the given
     * requestCode.
     */
    public static void show(Activity activity, Fragment fragment, int requestCode, Invitation invitation) {
        Intent intent = new Intent();
        intent.putExtra(PARAM_KEY_INVITATION, invitation);
        if (null != fragment) {
            intent.setClass(fragment.getActivity(), ReplyActivity.class);
            fragment.startActivityForResult(intent, requestCode);
        } else {
            intent.setClass(activity, ReplyActivity.class);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Reuses the existing player after reset(), or makes one and registers this activity for
     * completion. On any failure the player is released and the state goes back to FINISHED, so
     * the user can tap again.
     */
    private void startPlaying() {
        if (null == mPlayer) {
            mPlayer = new MediaPlayer();
            mPlayer.setOnCompletionListener(this);
        } else {
            mPlayer.reset();
        }
        try {
            mPlayer.setDataSource(audioPathToUpload);
            mPlayer.prepare();
            mPlayer.start();
            updateAudioButtonState(RECORD_STATE_PLAYING);
        } catch (Exception e) {
            MLog.w(TAG, "prepare() failed");
            stopPlaying();
        }
    }

    /**
     * Sets the recorder up in the order MediaRecorder requires: source, format, encoder, output
     * file, then prepare and start. The state is marked RECORDING before prepare so onPause can
     * tell that a partial clip must be discarded.
     */
    private void startRecording() {
        if (null == mRecorder) {
            mRecorder = new MediaRecorder();
        }

        File voiceFile = createVoiceFile();
        // Clearing the flag keeps the coming finger-up from stopping a recorder that never
        // started.
        if (null == voiceFile) {
            isMicLongPressed = false;
            return;
        }
        audioPathToUpload = voiceFile.getAbsolutePath();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        mRecorder.setOutputFile(audioPathToUpload);
        audioRecordState = RECORD_STATE_RECORDING;

        try {
            mRecorder.prepare();
        } catch (IOException e) {
            // If prepare fails, the recorder is released and the path cleared, and the button
            // returns to idle with the delete link hidden.
            MLog.e(TAG, "prepare() failed");
            mRecorder.release();
            mRecorder = null;
            isMicLongPressed = false;
            audioPathToUpload = "";
            updateAudioButtonState(RECORD_STATE_IDLE);
            configAudioStatus();
            return;
        }

        mRecorder.start();
        updateAudioButtonState(RECORD_STATE_RECORDING);
    }

    /**
     * Expects mPlayer to be non-null; it is called from a tap while playing, from onCompletion and
     * from a failed start.
     */
    private void stopPlaying() {
        mPlayer.release();
        mPlayer = null;
        updateAudioButtonState(RECORD_STATE_FINISHED);
    }

    /**
     * MediaRecorder.stop throws when no valid audio was captured, as after a very short press. The
     * path is then cleared, so configAudioStatus overrides the FINISHED state just set and resets
     * the button to idle.
     */
    private void stopRecording() {
        try {
            mRecorder.stop();
        } catch (RuntimeException e) {
            MLog.w(TAG, "stop() failed");
            audioPathToUpload = "";
        }
        mRecorder.release();
        mRecorder = null;
        updateAudioButtonState(RECORD_STATE_FINISHED);
        configAudioStatus();
    }

    /**
     * Opens the camera; unlike the gallery path, old chooser files are not cleared first.
     */
    private void takePicture() {
        chooserType = ChooserType.REQUEST_CAPTURE_PICTURE;
        imageChooserManager = new ImageChooserManager(this, ChooserType.REQUEST_CAPTURE_PICTURE, true);
        imageChooserManager.setImageChooserListener(this);
        try {
            filePath = imageChooserManager.choose();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every call first resets the view to the plain mic icon with the overlay hidden, then applies
     * only what the new state adds.
     */
    private void updateAudioButtonState(int state) {
        audioRecordState = state;
        micRecordingView.setVisibility(View.GONE);
        audioButton.setBackgroundResource(R.drawable.icon_audio);
        audioButton.setImageDrawable(null);
        switch (state) {
            case RECORD_STATE_IDLE:
                break;
            case RECORD_STATE_RECORDING:
                micRecordingView.setVisibility(View.VISIBLE);
                break;
            case RECORD_STATE_FINISHED:
                // The GIF is stopped so its animation does not keep running after playback ends.
                audioPlayingGif.stop();
                audioButton.setBackgroundResource(R.drawable.icon_audio_play);
                audioButton.setImageDrawable(null);
                break;
            case RECORD_STATE_PLAYING:
                audioButton.setBackgroundDrawable(null);
                audioButton.setImageDrawable(audioPlayingGif);
                audioPlayingGif.start();
                break;
        }
    }

    /**
     * Fetches a fresh upload token on each call, which arrives as protocol.info. The progress
     * dialog covers only the token request; the upload itself runs without one, and its completion
     * is only logged.
     */
    private void uploadResourceToCdn(final String filePath, final String resourceKey) {
        ProgressUtil.show(this, "");
        NetApi.getResourceUploadToken(new HttpClient.HttpCallback() {
            @Override
            public void onFailure(CommonProtocol protocol) {
                ProgressUtil.dismiss();
            }

            @Override
            public void onSuccess(CommonProtocol protocol) {
                ProgressUtil.dismiss();
                UploadManager uploadManager = new UploadManager();
                uploadManager.put(filePath, resourceKey, protocol.info,
                        new UpCompletionHandler() {

                            @Override
                            public void complete(String key,
                                                 ResponseInfo info, JSONObject response) {
                                MLog.d("TAG", "QiNiu upload info: " + key +
                                        " | " + String.valueOf(response) + " | " + String.valueOf(info));

                            }
                        }, null);
            }
        });

    }

    /**
     * Returns <external storage>/haoxue/, creating it if needed. It returns null when there is no
     * storage path or the directory cannot be created.
     */
    public File getVoiceStorageDir() {
        File storageDir = null;
        String path = StorageManager.getInstance(this).getExternalStorageDirectory();
        if (!TextUtils.isEmpty(path)) {
            String absolutePath = path + "/" + ROOT_DIR
                    + "/";
            File file = new File(absolutePath);
            boolean dirWasCreated = file.exists();
            if (!dirWasCreated) {
                dirWasCreated = file.mkdirs();
                if (!dirWasCreated) {
                    return null;
                }
            }
            storageDir = new File(absolutePath);
        }
        return storageDir;
    }

    /**
     * Handles only successful camera or gallery results; cancelled results and other requests go
     * to super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && (requestCode == ChooserType.REQUEST_PICK_PICTURE || requestCode == ChooserType.REQUEST_CAPTURE_PICTURE)) {
            if (imageChooserManager == null) {
                reinitializeImageChooser();
            }
            imageChooserManager.submit(requestCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit_button:
                reply();
                break;
            case R.id.record_picture:
                // The action sheet lists camera first and gallery second, matching positions 0 and
                // 1.
                ActionSheetUtil.show(this, new ActionSheet.MenuItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        switch (position) {
                            case 0:
                                takePicture();
                                break;
                            case 1:
                                chooseImage();
                                break;
                            default:
                                break;
                        }
                    }

                }, getString(R.string.take_picture), getString(R.string.pick_from_gallery));
                break;
            case R.id.delete_picture:
                imagePathToUpload = "";
                configPictureStatus();
                break;
            // A tap while idle or recording does nothing; recording is driven only by the long
            // press.
            case R.id.audio_button:
                // Play last record
                if (RECORD_STATE_FINISHED == audioRecordState) {
                    startPlaying();
                } else if (RECORD_STATE_PLAYING == audioRecordState) {
                    stopPlaying();
                }
                break;
            // Only the reference is cleared and the button reset to idle; the recorded file stays
            // on disk.
            case R.id.delete_audio:
                audioPathToUpload = "";
                configAudioStatus();
                break;
            default:
                break;
        }
    }

    /**
     * Returning to FINISHED lets the same clip be played again.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        stopPlaying();

    }

    /**
     * configMicTouchEvent must run before updateAudioButtonState, because it assigns the views
     * that method touches. The delete links must be found before configPictureStatus and
     * configAudioStatus.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reply);
        pictureButton = (SimpleDraweeView) findViewById(R.id.record_picture);
        pictureButton.setOnClickListener(this);
        configMicTouchEvent();
        try {
            // If the GIF cannot be loaded, audioPlayingGif stays null.
            audioPlayingGif = new GifDrawable(getResources(), R.drawable.icon_audio_playing);
        } catch (IOException e) {
            e.printStackTrace();
        }
        updateAudioButtonState(RECORD_STATE_IDLE);

        deletePicture = (TextView) findViewById(R.id.delete_picture);
        setTextUnderlined(deletePicture, "删除");
        deleteAudio = (TextView) findViewById(R.id.delete_audio);
        setTextUnderlined(deleteAudio, "删除");
        deletePicture.setOnClickListener(this);
        deleteAudio.setOnClickListener(this);
        configPictureStatus();
        configAudioStatus();

        description = (EditText) findViewById(R.id.asking_description);
        View submitButton = findViewById(R.id.submit_button);
        submitButton.setOnClickListener(this);
        Intent intent = getIntent();
        if (null != intent) {
            invitation = (Invitation) intent.getParcelableExtra(PARAM_KEY_INVITATION);
        }
    }

    /**
     * Posted to the UI thread so the toast is shown from there.
     */
    @Override
    public void onError(final String reason) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MLog.d(TAG, "OnError: " + reason);
                ToastUtil.show("图片获取失败！");
            }
        });
    }

    /**
     * On the UI thread, the thumbnail is loaded into the picture button and the original image is
     * sent for compression, which then sets the path to upload.
     */
    @Override
    public void onImageChosen(final ChosenImage image) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                MLog.d(TAG, "Chosen Image: O - " + image.getFilePathOriginal());
                MLog.d(TAG, "Chosen Image: T - " + image.getFileThumbnail());
                MLog.d(TAG, "Chosen Image: Ts - " + image.getFileThumbnailSmall());
                originalFilePath = image.getFilePathOriginal();
                thumbnailFilePath = image.getFileThumbnail();
                if (image != null) {
                    MLog.d(TAG, "Chosen Image: Is not null");
                    ImageLoader.loadImageAsync(pictureButton, Uri.fromFile(new File(thumbnailFilePath)));
                    compressImageToUpload(originalFilePath);
                } else {
                    MLog.d(TAG, "Chosen Image: Is null");
                }
            }
        });
    }

    /**
     * Releasing the recorder mid-recording throws the partial clip away and resets to idle. A
     * playing clip is released and set back to FINISHED so it can be replayed on return.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (null != mRecorder) {
            mRecorder.release();
            mRecorder = null;
            isMicLongPressed = false;
            if (RECORD_STATE_RECORDING == audioRecordState) {
                audioPathToUpload = "";
                configAudioStatus();
            }
        }
        if (null != mPlayer) {
            mPlayer.release();
            mPlayer = null;
            updateAudioButtonState(RECORD_STATE_FINISHED);
        }
    }
}
