/*
 * Builds the screen where a student composes either a question (answer type) or a direction
 * invitation from an optional subject, a picture, a voice clip recorded by holding the mic button,
 * and a text description. The path fields imagePathToUpload and audioPathToUpload are the shared
 * state, and the config methods re-derive widget visibility from them. selectType clears both
 * paths and swaps which picture controls are shown. The voice clip moves through idle, recording,
 * finished and playing states, which audioRecordState holds and updateAudioButtonState draws. On
 * submit, any picture and clip are uploaded under per-user keys, and the keys, the clip length and
 * the text are sent to the server; onActivityResult routes picker results, subject choices and the
 * lottery check after submitting.
 */
package com.quavedor.microlesson.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavedor.microlesson.BaseActivity;
import com.quavedor.microlesson.Configs;
import com.quavedor.microlesson.R;
import com.quavedor.microlesson.http.HttpClient;
import com.quavedor.microlesson.http.NetApi;
import com.quavedor.microlesson.http.bean.CommonProtocol;
import com.quavedor.microlesson.http.bean.Subject;
import com.quavedor.microlesson.util.ActionSheetUtil;
import com.quavedor.microlesson.util.DialogUtil;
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
 * 提问页面
 * 两种类型: 提问答疑和特邀导引
 */
public class AskingActivity extends BaseActivity implements View.OnClickListener, ImageChooserListener, MediaPlayer.OnCompletionListener {
    /**
     * Values of audioRecordState. updateAudioButtonState draws each one, and a tap on the audio
     * button acts only in FINISHED or PLAYING.
     */
    private static final int RECORD_STATE_IDLE = 0;
    private static final int RECORD_STATE_RECORDING = 1;
    private static final int RECORD_STATE_FINISHED = 2;
    private static final int RECORD_STATE_PLAYING = 3;

    /**
     * Subject returned by SubjectSelectionActivity. It stays null until one is picked, and submit
     * refuses to send while it is null and showCategory is true.
     */
    private Subject category;

    /**
     * Folder created under external storage by getVoiceStorageDir to hold recorded clips.
     */
    private static final String ROOT_DIR = "haoxue";
    private static final String STUDENT_VOICE_FILE_NAME = "user_voice";
    private static final String VOICE_TYPE = "amr";
    private static final String TAG = AskingActivity.class.getSimpleName();
    /**
     * Appended to the stored uid before FileUtil.generateCdnFileName builds an upload key, so one
     * user's audio and image keys differ.
     */
    private static final String UPLOAD_FILE_AUDIO_SUFFIX = "_student_asking_voice";
    private static final String UPLOAD_FILE_IMAGE_SUFFIX = "_student_asking_image";
    
    /**
     * Request codes checked in onActivityResult. REQUEST_ASKING_FINISH is also the code used when
     * LaunchingGameActivity is started after a submission without a teacher.
     */
    private static final int REQUEST_SUBJECT_SELECTION = 101;
    public static final int REQUEST_ASKING_FINISH = 102;
    
    /**
     * Intent extra keys written by show and read back in onCreate.
     */
    private static final String PARAM_KEY_SHOW_CATEGORY = "show_category";
    private static final String PARAM_KEY_TEACHER_ID = "teacher_id";
    private static final String PARAM_KEY_SELECT_TYPE = "select_type";

    /**
     * Set only by a long press, so the touch listener stops recording on lift only for a recording
     * that the long press started. It is cleared on lift, when no voice file can be made, when
     * prepare fails, and in onPause.
     */
    boolean isMicLongPressed = false;
    private View micRecordingView;
    private GifImageView audioButton;
    private GifDrawable audioPlayingGif;
    private TextView deleteAudio;
    private TextView deletePicture;
    private View divider1;
    private View divider2;
    private TextView categoryLabel;
    private View categoryIndicator;
    private View typeAnswer;
    private View typeDirection;
    private EditText description;

    /**
     * Created lazily by startRecording, then released and set to null by stopRecording, a failed
     * prepare and onPause.
     */
    private MediaRecorder mRecorder = null;
    /**
     * Created by startPlaying and released and set to null by stopPlaying and onPause, so a
     * non-null player means a clip is loaded.
     */
    private MediaPlayer mPlayer = null;
    private int audioRecordState = RECORD_STATE_IDLE;

    /**
     * Empty or null means no teacher was chosen. Submit then sends an empty id and, on success,
     * moves on to LaunchingGameActivity.
     */
    private String teacherId = "";

    // Picture Module Members
    private SimpleDraweeView pictureButton;
    private ImageView questionCaptureButton;
    private TextView deleteQuestionPicture;
    private SimpleDraweeView questionPicture;
    private View questionCapturePanel;
    private boolean showCategory;
    /**
     * Local paths of the current clip and the compressed picture. An empty string means none, and
     * every check uses TextUtils.isEmpty, so null counts as none too.
     */
    private String audioPathToUpload;
    private String imagePathToUpload;
    /**
     * Keys generated on first use and cached for the life of the activity, so repeated submissions
     * reuse the same key.
     */
    private String imageResourceKey;
    private String audioResourceKey;
    
    /**
     * Values of selectedType. They are sent to the server as the type argument and decide which
     * picture controls are shown.
     */
    private static final int TYPE_ANSWER = 1;
    private static final int TYPE_DIRECTION = 2;
    private int selectedType = TYPE_ANSWER;

    /**
     * Image picker state. chooserType and filePath are kept so that reinitializeImageChooser can
     * rebuild the manager when onActivityResult finds it null.
     */
    ImageChooserManager imageChooserManager;
    String filePath;
    int chooserType;
    String originalFilePath;
    String thumbnailFilePath;

    /**
     * Opens the gallery picker. The result comes back through onActivityResult, which hands it to
     * the manager, and then arrives in onImageChosen or onError. Old picker files are cleared
     * here, but takePicture does not clear them; exceptions from choose are printed and swallowed.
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
     * Writes a compressed copy next to the source. The new name replaces every dot in the file
     * name with "_compressed.", so photo.jpg becomes photo_compressed.jpg and a.b.jpg becomes
     * a_compressed.b_compressed.jpg. Only when compression completes does the compressed path
     * become the one to upload and the panel for the current type get refreshed.
     */
    private void compressImageToUpload(String imagePath) {
        File sourceFile = new File(imagePath);
        File destinationFile = new File(sourceFile.getParent() + File.separator + sourceFile.getName().replace(".", "_compressed."));
        
        ImageUtil.compress(imagePath, destinationFile.getAbsolutePath(), new ImageUtil.OnImageCompression() {
            @Override
            public void onCompressionCompleted(String filePath) {
                imagePathToUpload = filePath;
                if (TYPE_ANSWER == selectedType) {
                    configQuestionCapturePanel();
                } else {
                    configPictureStatus();
                }
            }
        });
    }

    /**
     * With no clip, resets the button to idle and hides the delete link. With a clip, it only
     * shows the link and leaves the button state to the recording and playback code.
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
     * The two dividers, the label and the arrow are shown or hidden together. The label text
     * changes only once a subject has been chosen.
     */
    private void configCategory() {
        int visibility = showCategory ? View.VISIBLE : View.GONE;
        divider1.setVisibility(visibility);
        divider2.setVisibility(visibility);
        categoryLabel.setVisibility(visibility);
        categoryIndicator.setVisibility(visibility);
        
        if (showCategory && null != category) {
            categoryLabel.setText(category.name);
        }
    }

    /**
     * Binds the mic views and wires three listeners: a click for playback, a long press to record
     * and a touch listener to stop recording on lift.
     */
    private void configMicTouchEvent() {
        micRecordingView = findViewById(R.id.mic_recording_view);
        audioButton = (GifImageView) findViewById(R.id.audio_button);
        audioButton.setOnClickListener(this);
        audioButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Returning true consumes the long press, so no click (and no playback toggle)
                // follows the same gesture.
                isMicLongPressed = true;
                startRecording();
                return true;
            }
        });
        audioButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Recording stops on lift only if the long-press listener started it. The event is still passed to the activity's
                // onTouchEvent, so the view's own click and long-click detection keeps working
                // whenever that returns false.
                if ((event.getAction() == MotionEvent.ACTION_UP) && (isMicLongPressed)) {
                    isMicLongPressed = false;
                    stopRecording();
                }
                return onTouchEvent(event);
            }
        });
    }

    /**
     * Refreshes the direction type's single picture button. With no picture it restores the
     * placeholder icon; with one, it keeps the thumbnail loaded in onImageChosen and shows the
     * delete link.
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
     * Refreshes the answer type's panel. When there is no picture, the preview becomes INVISIBLE
     * rather than GONE, so it keeps its layout space while the capture button is shown.
     */
    private void configQuestionCapturePanel() {
        boolean hasPicture = !TextUtils.isEmpty(imagePathToUpload);
        questionPicture.setVisibility(hasPicture ? View.VISIBLE : View.INVISIBLE);
        questionCaptureButton.setVisibility(hasPicture ? View.GONE : View.VISIBLE);
        deleteQuestionPicture.setVisibility(hasPicture ? View.VISIBLE : View.GONE);
    }

    /**
     * Creates a new empty file whose prefix carries the current time in milliseconds. If
     * getVoiceStorageDir returns null, File.createTempFile falls back to the system temp
     * directory. Returns null when creation throws, and startRecording then does not record.
     */
    private File createVoiceFile() {
        File audioPath;
        try {
            audioPath = File.createTempFile(STUDENT_VOICE_FILE_NAME + System.currentTimeMillis(), VOICE_TYPE,
                    getVoiceStorageDir());
        } catch (IOException e) {
            audioPath = null;
            e.printStackTrace();
        }
        return audioPath;
    }

    /**
     * Opens the clip with a throwaway player only to read its length. A clip that
     * MediaPlayer.create cannot open counts as 0. Milliseconds are truncated to whole seconds, so
     * 2999 ms gives 2.
     */
    private long getAudioDuration(String audioFilePath) {
        MediaPlayer mp = MediaPlayer.create(this, Uri.parse(audioFilePath));
        if (null == mp) {
            return 0;
        }
        int duration = mp.getDuration();
        mp.release();
        return TimeUnit.MILLISECONDS.toSeconds(duration);
    }

    /**
     * Builds the key from the uid stored in preferences plus the audio suffix, and caches it after
     * the first call.
     */
    private String getAudioResourceKey() {
        if (TextUtils.isEmpty(audioResourceKey)) {
            audioResourceKey = FileUtil.generateCdnFileName(SharedPreferencesUtil.getString("uid", "") + UPLOAD_FILE_AUDIO_SUFFIX, VOICE_TYPE);
        }
        return audioResourceKey;
    }

    private String getImageResourceKey() {
        if (TextUtils.isEmpty(imageResourceKey)) {
            imageResourceKey = FileUtil.generateCdnFileName(SharedPreferencesUtil.getString("uid", "") + UPLOAD_FILE_IMAGE_SUFFIX, "jpg");
        }
        return imageResourceKey;
    }

    /**
     * Shows an action sheet where item 0 takes a photo and item 1 picks from the gallery. Any
     * other position does nothing.
     */
    private void promptToGetPicture() {
        ActionSheetUtil.show(this, new ActionSheet.MenuItemClickListener() {
            @Override
            public void onItemClick(int itemPosition) {
                switch (itemPosition) {
                    case 0: {
                        takePicture();
                        break;
                    }
                    case 1: {
                        chooseImage();
                        break;
                    }
                    default:
                        break;
                }
            }
        }, getString(R.string.take_picture), getString(R.string.pick_from_gallery));
    }

    /**
     * Rebuilds the picker with the saved chooserType and filePath so it can still process a result
     * after the manager field was lost.
     */
    private void reinitializeImageChooser() {
        imageChooserManager = new ImageChooserManager(this, chooserType, true);
        imageChooserManager.setImageChooserListener(this);
        imageChooserManager.reinitialize(filePath);
    }

    /**
     * Switching type discards any picture and clip and stops playback, so attachments never carry
     * over between types. Answer shows the capture panel and a 2-line description; direction shows
     * the picture button and a 10-line description with the invitation hint. A type of 0 (the
     * onCreate default) matches neither constant, so neither selector is marked and the layout
     * follows the non-answer branch.
     */
    private void selectType(int type) {
        selectedType = type;

        imagePathToUpload = "";
        audioPathToUpload = "";
        // Guarded because stopPlaying dereferences mPlayer.
        if (null != mPlayer) {
            stopPlaying();
        }
        configAudioStatus();
        configPictureStatus();
        configQuestionCapturePanel();
        boolean isAnswerSelected = TYPE_ANSWER == type;

        typeAnswer.setSelected(isAnswerSelected);
        typeDirection.setSelected(TYPE_DIRECTION == type);

        questionCapturePanel.setVisibility(isAnswerSelected ? View.VISIBLE : View.GONE);
        pictureButton.setVisibility(isAnswerSelected ? View.GONE : View.VISIBLE);
        if (isAnswerSelected) {
            // The delete link belongs to the picture button, so it is hidden whenever that button
            // is.
            deletePicture.setVisibility(View.GONE);
        }

        description.setMinLines(isAnswerSelected ? 2 : 10);
        description.setHint(isAnswerSelected ? "补充说明" : getString(R.string.FAQ_direction_invitation));
    }

    private void setTextUnderlined(TextView textView, String text) {
        SpannableString spanString = new SpannableString(text);
        spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 1);
        textView.setText(spanString);
    }

    /**
     * Starts this screen with the three extras. onCreate passes selectType straight to selectType,
     * where 1 means answer and 2 means direction.
     */
    public static void show(final Activity context, boolean showCategory, String teacherId, int selectType) {
        Intent intent = new Intent();
        intent.setClass(context, AskingActivity.class);
        intent.putExtra(PARAM_KEY_SHOW_CATEGORY, showCategory);
        intent.putExtra(PARAM_KEY_TEACHER_ID, teacherId);
        intent.putExtra(PARAM_KEY_SELECT_TYPE, selectType);
        context.startActivity(intent);
    }
    
    /**
     * Reuses the existing player after a reset, or creates one that reports completion to this
     * activity. Any failure to load or start goes through stopPlaying, which releases the player
     * and leaves the button in FINISHED.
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
     * Runs on a long press. The recorder is set up in the order MediaRecorder requires (source,
     * format, encoder, output file) before prepare. The output path is stored before recording
     * starts, so every failure after that point has to clear it again.
     */
    private void startRecording() {
        if (null == mRecorder) {
            mRecorder = new MediaRecorder();
        }
        
        File audioFile = createVoiceFile();
        // With no file, the long-press flag is cleared, so the matching lift does not call
        // stopRecording.
        if (null == audioFile) {
            isMicLongPressed = false;
            return;
        }
        audioPathToUpload = audioFile.getAbsolutePath();
        
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        mRecorder.setOutputFile(audioPathToUpload);

        // Set before prepare. If prepare fails, the path is cleared and configAudioStatus returns
        // the state to IDLE.
        audioRecordState = RECORD_STATE_RECORDING;

        try {
            mRecorder.prepare();
        } catch (IOException e) {
            MLog.e(TAG, "prepare() failed");
            mRecorder.release();
            mRecorder = null;
            isMicLongPressed = false;
            audioPathToUpload = "";
            configAudioStatus();
            return;
        }

        mRecorder.start();
        updateAudioButtonState(RECORD_STATE_RECORDING);
    }

    private void stopPlaying() {
        // Needs mPlayer to be non-null. It is reached from the audio button only in PLAYING state,
        // from onCompletion, from a failed start, and from selectType while a clip plays.
        mPlayer.release();
        mPlayer = null;
        updateAudioButtonState(RECORD_STATE_FINISHED);
    }

    /**
     * Runs on lift after a long press. MediaRecorder.stop throws a RuntimeException when no valid
     * data was captured, for example after a very short hold. The path is then cleared, so the
     * file is neither offered for playback nor uploaded.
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
        // audioPathToUpload is set unless stop failed, so this shows the delete link.
        configAudioStatus();
    }

    /**
     * 提交邀请函
     */
    private void submitTeacherInvitation() {
        // These locals shadow the cached key fields. Each attachment that is present gets its key,
        // and its upload starts before validation; from then on, the keys rather than the paths
        // decide whether anything was attached. The clip length is read from the local file in
        // whole seconds.
        String imageResourceKey = "";
        String audioResourceKey = "";
        
        long audioDuration = 0;
        
        if (!TextUtils.isEmpty(imagePathToUpload)) {
            imageResourceKey = getImageResourceKey();
            uploadResourceToCdn(imagePathToUpload, imageResourceKey);
        }
        
        if (!TextUtils.isEmpty(audioPathToUpload)) {
            audioResourceKey = getAudioResourceKey();
            uploadResourceToCdn(audioPathToUpload, audioResourceKey);
            audioDuration = getAudioDuration(audioPathToUpload);
        }

        String descriptionString = description.getText().toString();
        
        // When subject selection is shown, a subject is required.
        if (showCategory && null == category) {
            ToastUtil.show("请选择学科！");
            return;
        }
        
        // At least one of picture, clip or text must be present, or nothing is sent.
        if (TextUtils.isEmpty(imageResourceKey) && TextUtils.isEmpty(audioResourceKey) && TextUtils.isEmpty(descriptionString)) {
            ToastUtil.show("什么都不说，肿么约？");
            return;
        }
        
        // Decides both the teacher id sent and what success does. Without a teacher, the flow
        // moves to LaunchingGameActivity and this screen finishes; with one, the server message is
        // shown and the screen stays open.
        final boolean noSelectedTeacher = TextUtils.isEmpty(teacherId);
        
        ProgressUtil.show(this, "");
        
        NetApi.submitTeacherInvitation(noSelectedTeacher ? "" : teacherId, 
                (category != null) ? category.id : "", 
                selectedType, 
                imageResourceKey, 
                audioResourceKey, 
                audioDuration, 
                descriptionString,
                new HttpClient.HttpCallback() {
                    @Override
                    public void onFailure(CommonProtocol protocol) {
                        ProgressUtil.dismiss();
                    }

                    @Override
                    public void onSuccess(CommonProtocol protocol) {
                        ProgressUtil.dismiss();

                        if (noSelectedTeacher) {
                            startActivityForResult(new Intent(AskingActivity.this, LaunchingGameActivity.class), REQUEST_ASKING_FINISH);
                            finish();
                        } else {
                            ToastUtil.show(protocol.message);
                        }
                    };
                });
        
        if (!TextUtils.isEmpty(imagePathToUpload)) {
            uploadResourceToCdn(imagePathToUpload, imageResourceKey);
        }
        
        if (!TextUtils.isEmpty(audioPathToUpload)) {
            uploadResourceToCdn(audioPathToUpload, audioResourceKey);
        }
    }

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
     * Resets the button to the plain mic look and hides the recording overlay, then applies the
     * new state. RECORDING shows the overlay, PLAYING shows the animated gif and FINISHED shows
     * the play icon, while IDLE keeps the reset look. PLAYING and FINISHED dereference
     * audioPlayingGif, which onCreate loads.
     */
    private void updateAudioButtonState(int newState) {
        audioRecordState = newState;
        micRecordingView.setVisibility(View.GONE);
        audioButton.setBackgroundResource(R.drawable.icon_audio);
        audioButton.setImageDrawable(null);
        switch (audioRecordState) {
            case RECORD_STATE_RECORDING: {
                micRecordingView.setVisibility(View.VISIBLE);
                break;
            }
            case RECORD_STATE_PLAYING: {
                audioButton.setBackgroundDrawable(null);
                audioButton.setImageDrawable(audioPlayingGif);
                audioPlayingGif.start();
                break;
            }
            case RECORD_STATE_FINISHED: {
                audioPlayingGif.stop();
                audioButton.setBackgroundResource(R.drawable.icon_audio_play);
                audioButton.setImageDrawable(null);
                break;
            }
        }
    }

    /**
     * Fetches an upload token from the server, then puts the file under resourceKey, using the
     * token taken from protocol.info; the completion only logs. The progress dialog covers only
     * the token request, and the submission request does not wait for this upload.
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

                uploadManager.put(filePath, resourceKey, protocol.info, new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject response) {
                        MLog.d("TAG", "QiNiu upload info: " + key + " | " + String.valueOf(response) + " | " + info.toString());
                    }
                    
                }, null);
            }
        });
    }

    /**
     * Returns the voice folder under external storage and creates it if needed. It returns null
     * when no external directory is reported or the folder cannot be created.
     */
    public File getVoiceStorageDir() {
        String externalStorageDirectory = StorageManager.getInstance(this).getExternalStorageDirectory();
        if (!TextUtils.isEmpty(externalStorageDirectory)) {
            String voiceDirPath = externalStorageDirectory + "/" + ROOT_DIR + "/";
            File voiceDir = new File(voiceDirPath);
            if (!voiceDir.exists() && !voiceDir.mkdirs()) {
                return null;
            }
            return new File(voiceDirPath);
        }
        return null;
    }

    /**
     * Acts only on RESULT_OK. A picker result goes to the image chooser manager, which is rebuilt
     * first if the field is null, and the method returns early without calling super. A subject
     * choice updates the label, and the finish code triggers the lottery check.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        if (resultCode == RESULT_OK) {
            
            if (requestCode == ChooserType.REQUEST_PICK_PICTURE || requestCode == ChooserType.REQUEST_CAPTURE_PICTURE) {
                if (imageChooserManager == null) {
                    reinitializeImageChooser();
                }
                
                imageChooserManager.submit(requestCode, intent);
                return;
            } else if (REQUEST_SUBJECT_SELECTION == requestCode) {
                category = intent.getParcelableExtra(SubjectSelectionActivity.PARAM_KEY_SUBJECT);
                configCategory();
            } else if (REQUEST_ASKING_FINISH == requestCode) {
                EarnLottery.FIRST_ASKING.earnLottery(new HttpClient.HttpCallback() {

                    @Override
                    public void onFailure(CommonProtocol protocol) {
                        System.out.println("状态不为1");
                    }

                    @Override
                    public void onSuccess(CommonProtocol protocol) {
                         System.out.println("lottery结果===="+EarnLottery.FIRST_ASKING.processData(protocol.info));
                        // The dialog appears only when processData yields 1. Its positive button
                        // opens Configs.URL_LOTTERY in a web view.
                        if(1==EarnLottery.FIRST_ASKING.processData(protocol.info)){
                            
                            DialogUtil.show(AskingActivity.this, "", 
                                           "<font color=#333333>发布约讲成功</font><br/><font color=#333333>获得</font><font color=#53D5DE>1</font><font color=#333333>次抽奖机会</font>",
                                           "去抽奖","暂不",new View.OnClickListener() {

                                               @Override
                                               public void onClick(View v) {
                                                   WebViewActivity.showWebView(AskingActivity.this, "忘记密码",Configs.URL_LOTTERY, null,null);
                                               }
                                    });
                        }
                    }
                });
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * The three picture controls open the same take-or-pick sheet. The two delete links clear the
     * same path but refresh different panels, each matching its type.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.submit_button: {
                submitTeacherInvitation();
                break;
            }
            case R.id.asking_category: {
                SubjectSelectionActivity.show(this, REQUEST_SUBJECT_SELECTION);
                break;
            }
            case R.id.type_selector_answer: {
                selectType(TYPE_ANSWER);
                break;
            }
            case R.id.type_selector_direction: {
                selectType(TYPE_DIRECTION);
                break;
            }
            case R.id.question_picture:
            case R.id.question_capture_button:
            case R.id.record_picture: {
                promptToGetPicture();
                break;
            }
            case R.id.delete_question_picture: {
                imagePathToUpload = "";
                configQuestionCapturePanel();
                break;
            }
            case R.id.delete_picture: {
                imagePathToUpload = "";
                configPictureStatus();
                break;
            }
            // A tap toggles playback only in FINISHED or PLAYING. In IDLE or RECORDING it does
            // nothing, because recording is driven by the long press.
            case R.id.audio_button: {
                if (RECORD_STATE_FINISHED == audioRecordState) {
                    startPlaying();
                } else if (RECORD_STATE_PLAYING == audioRecordState) {
                    stopPlaying();
                }
                break;
            }
            case R.id.delete_audio: {
                audioPathToUpload = "";
                configAudioStatus();
                break;
            }
        }
    }

    /**
     * When playback ends, the player is released and the button goes back to the play icon.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        stopPlaying();
    }

    /**
     * Views are bound and listeners wired before the extras are read, because configCategory and
     * selectType touch those widgets. updateAudioButtonState needs micRecordingView and
     * audioButton, which configMicTouchEvent binds just before it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_asking);
        
        // Picture
        pictureButton = (SimpleDraweeView) findViewById(R.id.record_picture);
        pictureButton.setOnClickListener(this);
        
        // Microphone
        configMicTouchEvent();
        try {
            audioPlayingGif = new GifDrawable(getResources(), R.drawable.icon_audio_playing);
        } catch (IOException e) {
            e.printStackTrace();
        }
        updateAudioButtonState(RECORD_STATE_IDLE);
        
        // Delete Buttons
        deletePicture = (TextView) findViewById(R.id.delete_picture);
        setTextUnderlined(deletePicture, "删除");

        deleteAudio = (TextView) findViewById(R.id.delete_audio);
        setTextUnderlined(deleteAudio, "删除");
        
        deletePicture.setOnClickListener(this);
        deleteAudio.setOnClickListener(this);
        
        configPictureStatus();
        configAudioStatus();
        
        // Submit
        findViewById(R.id.submit_button).setOnClickListener(this);
        
        // Category Selection
        divider1 = findViewById(R.id.divider1);
        divider2 = findViewById(R.id.divider2);
        categoryLabel = (TextView) findViewById(R.id.asking_category);
        categoryIndicator = findViewById(R.id.category_indicator_arrow);
        categoryLabel.setOnClickListener(this);
        
        // Type indicator
        typeAnswer = findViewById(R.id.type_selector_answer);
        typeDirection = findViewById(R.id.type_selector_direction);
        typeAnswer.setOnClickListener(this);
        typeDirection.setOnClickListener(this);
        
        // Description
        description = (EditText) findViewById(R.id.asking_description);
        
        // Question Button
        questionCapturePanel = findViewById(R.id.question_capture_panel);
        questionPicture = (SimpleDraweeView) findViewById(R.id.question_picture);
        questionCaptureButton = (ImageView) findViewById(R.id.question_capture_button);
        deleteQuestionPicture = (TextView) findViewById(R.id.delete_question_picture);
        questionCaptureButton.setOnClickListener(this);
        deleteQuestionPicture.setOnClickListener(this);
        setTextUnderlined(deleteQuestionPicture, "删除");
        
        configQuestionCapturePanel();
        
        Intent intent = getIntent();
        if (null != intent) {
            showCategory = intent.getBooleanExtra(PARAM_KEY_SHOW_CATEGORY, false);
            teacherId = intent.getStringExtra(PARAM_KEY_TEACHER_ID);
        }
        configCategory();
        
        // Reads the type extra, which is 0 when absent, and applies it. Applying it also clears
        // any attachments.
        selectedType = intent.getIntExtra(PARAM_KEY_SELECT_TYPE, 0);
        selectType(selectedType);
    }

    /**
     * Posts to the UI thread so the toast is shown whatever thread the picker calls from.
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
     * The answer type previews the original file in the question panel, and the direction type
     * previews the thumbnail in the picture button. In both cases the original is compressed, and
     * the picture counts as attached only after compression completes.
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
                    boolean questionSelected = TYPE_ANSWER == selectedType;
                    ImageLoader.loadImageAsync(questionSelected ? questionPicture : pictureButton, Uri.fromFile(new File(questionSelected ? originalFilePath : thumbnailFilePath)));
                    compressImageToUpload(originalFilePath);
                } else {
                    MLog.d(TAG, "Chosen Image: Is null");
                }
            }
        });
    }

    /**
     * Leaving the screen releases the recorder without stopping it, so a clip that was still being
     * recorded is dropped and its path cleared. Clearing the long-press flag keeps a later lift
     * from calling stopRecording. Playback is released too, but a finished clip stays attached and
     * its button returns to the play icon.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mRecorder != null) {
            mRecorder.release();
            mRecorder = null;
            isMicLongPressed = false;
            if (RECORD_STATE_RECORDING == audioRecordState) {
                audioPathToUpload = "";
                configAudioStatus();
            }
        }

        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
            if (RECORD_STATE_PLAYING == audioRecordState) {
                updateAudioButtonState(RECORD_STATE_FINISHED);
            }
        }
    }
}
