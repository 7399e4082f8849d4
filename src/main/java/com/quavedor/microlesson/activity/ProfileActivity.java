/*
 * Lets the user edit their profile and saves it both to the UserInfo singleton and to the server.
 * onCreate fills the form from UserInfo and from SharedPreferences (sex and group), then asks the
 * server for candidate tags and draws the tag panels once they arrive. A new avatar goes through
 * one of two crop chains: camera then system crop, or gallery then the Crop library. Both chains
 * end in uploadAvatar, whose callback stores the returned URL. Tapping the title bar action button
 * copies the form into UserInfo, saves it, uploads it and closes the screen on success.
 */
package com.quavedor.microlesson.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavedor.microlesson.BaseActivity;
import com.quavedor.microlesson.R;
import com.quavedor.microlesson.http.HttpClient;
import com.quavedor.microlesson.http.NetApi;
import com.quavedor.microlesson.http.bean.CommonProtocol;
import com.quavedor.microlesson.http.bean.UserInfo;
import com.quavedor.microlesson.util.ActionSheetUtil;
import com.quavedor.microlesson.util.CameraUtil;
import com.quavedor.microlesson.util.ImageLoader;
import com.quavedor.microlesson.util.JsonUtil;
import com.quavedor.microlesson.util.ProgressUtil;
import com.quavedor.microlesson.util.SharedPreferencesUtil;
import com.quavedor.microlesson.util.StorageManager;
import com.quavedor.microlesson.util.ToastUtil;
import com.quavedor.microlesson.widget.view.TitleBar;
import com.roc.actionsheet.ActionSheet;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the one click listener for the avatar, the location row, the title bar action button,
 * the sex icons and the add-tag button built in configTags, and dispatches on view id in onClick.
 */
public class ProfileActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = ProfileActivity.class.getSimpleName();

    private static final String PARAMS_KEY_USER_INFO = "user_info";
    private static final String ROOT_DIR = "haoxue";

    private static final String AVATAR_IMAGE_FILE_NAME = "avatar";
    private static final String AVATAR_IMAGE_TYPE = "jpg";
    private static final String AVATAR_CROPPED_FILE_NAME = "avatar_cropped";
    private static final int AVATAR_WIDTH = 160;
    private static final int AVATAR_HEIGHT = 160;
    /**
     * Request codes for startActivityForResult. They share one switch in onActivityResult with
     * Crop.REQUEST_PICK and Crop.REQUEST_CROP, so their values must differ from those two.
     */
    private static final int REQUEST_CODE_AREA = 2;
    private static final int REQUEST_CROP_FINISH = 3;
    private static final int REQUEST_TAKE_PHOTO = 4;

    private SimpleDraweeView userAvatar;
    private EditText nicknameInput;
    private EditText introductionInput;
    private ImageView iconBoySelected;
    private ImageView iconBoyUnSelected;
    private ImageView iconGirlSelected;
    private ImageView iconGirlUnSelected;
    private EditText emailInput;
    private EditText mobileInput;
    private SeekBar identitySetting;
    private TextView middleStudent, highStudent, englishLearner;
    private TextView location;
    private ViewGroup tagsPanel;
    private ViewGroup candidateTagsPanel;
    private UserInfo userInfo;

    /**
     * Set by saveProfileEditorInfo when the chosen group differs from the stored one, and written
     * to two preference keys after a successful upload.
     */
    boolean identityChanged;

    /**
     * 0 means no sex chosen, 1 boy and 2 girl. saveProfileEditorInfo copies it to UserInfo only
     * when it is not 0.
     */
    private int sex;
    /**
     * Ordinal of a UserInfo.Group value. It starts from the stored preference, which defaults to
     * 1, and changes when the seek bar is released.
     */
    private int groups;

    /**
     * Path of the file the camera writes to. It is kept so the REQUEST_TAKE_PHOTO result can hand
     * that file to the system crop, because the photo is read from this file and not from the
     * returned intent.
     */
    private String captureAvatarPath;

    /**
     * Tags the user has, while candidateTagList holds suggestions. Tag clicks move a string
     * between the two lists, and configTags redraws both panels from them.
     */
    private List<String> userTagList = new ArrayList<>();
    private List<String> candidateTagList = new ArrayList<>();

    /**
     * Starts this screen from another activity, with no extras.
     */
    public static void show(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, ProfileActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        userInfo = UserInfo.getInstance();
        userAvatar = (SimpleDraweeView) findViewById(R.id.user_avatar);
        nicknameInput = (EditText) findViewById(R.id.nickname_input);
        introductionInput = (EditText) findViewById(R.id.introduction_input);
        tagsPanel = (ViewGroup) findViewById(R.id.tags_panel);
        candidateTagsPanel = (ViewGroup) findViewById(R.id.candidate_tags_panel);
        location = (TextView) findViewById(R.id.location);
        iconBoySelected = (ImageView) findViewById(R.id.profile_boy_icon);
        iconGirlSelected = (ImageView) findViewById(R.id.profile_girl_icon);
        iconBoyUnSelected = (ImageView) findViewById(R.id.no_profile_boy_icon);
        iconGirlUnSelected = (ImageView) findViewById(R.id.no_profile_girl_icon);
        // The stored sex picks the first icon pair. For 0 or any other value switchSex is not
        // called and the layout's own visibility stands.
        sex = SharedPreferencesUtil.getInt("sex", 0);
        if (sex == 1) {
            switchSex(true, false);
        } else if (sex == 2) {
            switchSex(false, true);
        }
        iconBoySelected.setOnClickListener(this);
        iconGirlSelected.setOnClickListener(this);
        iconBoyUnSelected.setOnClickListener(this);
        iconGirlUnSelected.setOnClickListener(this);
        emailInput = (EditText) findViewById(R.id.email_input);
        mobileInput = (EditText) findViewById(R.id.mobile_input);

        identitySetting = (SeekBar) findViewById(R.id.identity_setting);
        middleStudent = (TextView) findViewById(R.id.students);
        highStudent = (TextView) findViewById(R.id.college_students);
        englishLearner = (TextView) findViewById(R.id.english_learner);

        // The stored group ordinal maps to a seek bar position of 0, 50 or 100. A value that
        // matches no Group ordinal leaves the bar and labels as laid out.
        groups = SharedPreferencesUtil.getInt("groups", 1);
        if (UserInfo.Group.STUDENT.ordinal() == groups) {
            setIdentity(0, middleStudent);
        } else if (UserInfo.Group.COLLEGE_STUDENT.ordinal() == groups) {
            setIdentity(50, highStudent);
        } else if (UserInfo.Group.ENGLISH_LEARNER.ordinal() == groups) {
            setIdentity(100, englishLearner);
        }

        identitySetting.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Only the release updates the group, because the listener's drag callbacks are
                // empty. The free position snaps to one of three stops. For example, releasing at
                // 60 falls in 25 to 69, so the bar jumps to 50, the college label turns blue and
                // groups becomes COLLEGE_STUDENT's ordinal. Releasing at 24 gives 0, and releasing
                // at 70 or more gives 100.
                int progress;
                progress = identitySetting.getProgress();
                if (progress < 25) {
                    setIdentity(0, middleStudent);
                    groups = UserInfo.Group.STUDENT.ordinal();
                } else if (progress >= 25 && progress < 70) {
                    setIdentity(50, highStudent);
                    groups = UserInfo.Group.COLLEGE_STUDENT.ordinal();
                } else if (progress >= 70) {
                    setIdentity(100, englishLearner);
                    groups = UserInfo.Group.ENGLISH_LEARNER.ordinal();
                }
            }
        });

        ImageLoader.loadImageAsync(userAvatar, userInfo.avatar);
        nicknameInput.setText(userInfo.nickname);
        introductionInput.setText(userInfo.introduce);
        emailInput.setText(userInfo.email);
        mobileInput.setText(userInfo.mobile);
        // Whichever of email or mobile is used as the account name is locked against editing.
        emailInput.setEnabled(!userInfo.useEmailAsAccountName());
        mobileInput.setEnabled(!userInfo.useMobileAsAccountName());
        showArea();
        userAvatar.setOnClickListener(this);
        findViewById(R.id.location_item).setOnClickListener(this);
        ((TitleBar) findViewById(R.id.profile_title)).setTitleBarOnClickListener(null, this);

        // User tags are copied into the mutable list before the request, so the first configTags
        // call after the response draws them beside the candidates.
        String[] tags = userInfo.tags;
        if (tags != null && tags.length > 0) {
            userTagList.addAll(Arrays.asList(tags));
        }
        // The tag panels are first filled when candidate tags arrive. On failure nothing in this
        // path calls configTags.
        NetApi.getStudyCandidateTags(new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(CommonProtocol protocol) {
                String[] candidateTags = JsonUtil.json2Bean(protocol.info, String[].class);
                if (candidateTags != null && candidateTags.length > 0) {
                    candidateTagList.addAll(Arrays.asList(candidateTags));
                }
                configTags();
            }

            @Override
            public void onFailure(CommonProtocol protocol) {

            }
        });
    }

    /**
     * Resets all three labels to dark gray before coloring the chosen one blue, so exactly one
     * label is highlighted.
     */
    private void setIdentity(int progress, TextView selectedTextView) {
        identitySetting.setProgress(progress);
        middleStudent.setTextColor(getResources().getColor(R.color.font_color_darkgray));
        highStudent.setTextColor(getResources().getColor(R.color.font_color_darkgray));
        englishLearner.setTextColor(getResources().getColor(R.color.font_color_darkgray));
        selectedTextView.setTextColor(getResources().getColor(R.color.background_color_blue));
    }

    /**
     * Reads the location from the UserInfo singleton. It runs again on REQUEST_CODE_AREA to
     * refresh the row, and an empty value shows the default-setting string.
     */
    private void showArea() {
        String locationForDisplay = UserInfo.getInstance().getLocationForDisplay();
        location.setText(TextUtils.isEmpty(locationForDisplay) ? getString(R.string.default_setting) : locationForDisplay);
    }

    /**
     * Writes the square result to a fixed cache file named cropped, which each crop overwrites.
     * The result comes back as Crop.REQUEST_CROP.
     */
    private void beginCrop(Uri source) {
        Uri destination = Uri.fromFile(new File(this.getCacheDir(), "cropped"));
        new Crop(source).output(destination).asSquare().start(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are handled, so a cancelled pick, photo, crop or location choice
        // leaves everything unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_AREA:
                    showArea();
                    break;
                case Crop.REQUEST_PICK:
                    beginCrop(data.getData());
                    break;
                case Crop.REQUEST_CROP:
                    handleCrop(resultCode, data);
                    break;
                // Result of the system crop started by startPhotoZoom. Because return-data is set,
                // the cropped bitmap comes back in the data extra and not as a file.
                case REQUEST_CROP_FINISH:
                    if (data == null) {
                        return;
                    }
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        Bitmap photo = extras.getParcelable("data");
                        if (photo != null) {
                            uploadAvatar(photo);
                        }
                    }
                    break;
                // The camera wrote to captureAvatarPath, so that file is handed to the system
                // crop.
                case REQUEST_TAKE_PHOTO:
                    if (!TextUtils.isEmpty(captureAvatarPath)) {
                        startPhotoZoom(Uri.fromFile(new File(captureAvatarPath)));
                    }
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The add-tag button gets a fixed id in configTags so its clicks arrive here. Clicks on
        // the already-selected sex icons match no case and fall to default.
        switch (v.getId()) {
            case R.id.add_tag_button_id:
                showTagInputDialog();
                break;
            case R.id.title_bar_action_button:
                saveProfileEditorInfo();
                break;
            case R.id.user_avatar:
                // Item positions follow the order of the two labels passed last: 0 takes a photo
                // and 1 picks from the gallery.
                ActionSheetUtil.show(this, new ActionSheet.MenuItemClickListener() {
                    @Override
                    public void onItemClick(int itemPosition) {
                        switch (itemPosition) {
                            case 0://照相
                                dispatchTakePictureIntent();
                                break;
                            case 1://本地相册
                                Crop.pickImage(ProfileActivity.this);
                                break;
                        }
                    }
                }, getString(R.string.take_picture), getString(R.string.pick_from_gallery));
                break;
            case R.id.location_item:
                Intent intent = new Intent(this, LocationPickerActivity.class);
                startActivityForResult(intent, REQUEST_CODE_AREA);
                break;
            case R.id.no_profile_boy_icon:
                switchSex(true, false);
                break;
            case R.id.no_profile_girl_icon:
                switchSex(false, true);
                break;
            default:
                break;
        }
    }


    /**
     * Hides all four icons and records the choice, then shows the matching pair. For a boy that is
     * the selected boy icon with the unselected girl icon; otherwise it is the selected girl icon
     * with the unselected boy icon.
     */
    private void switchSex(boolean boy, boolean girl) {
        iconBoySelected.setVisibility(View.GONE);
        iconGirlUnSelected.setVisibility(View.GONE);
        iconBoyUnSelected.setVisibility(View.GONE);
        iconGirlSelected.setVisibility(View.GONE);
        if (boy) {
            sex = 1;
        } else if (girl) {
            sex = 2;
        }
        if (boy) {
            iconBoySelected.setVisibility(View.VISIBLE);
            iconGirlUnSelected.setVisibility(View.VISIBLE);
            iconBoyUnSelected.setVisibility(View.GONE);
            iconGirlSelected.setVisibility(View.GONE);
        } else {
            iconBoySelected.setVisibility(View.GONE);
            iconGirlUnSelected.setVisibility(View.GONE);
            iconBoyUnSelected.setVisibility(View.VISIBLE);
            iconGirlSelected.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Empty fields keep the stored values instead of clearing them, and only the nickname is
     * trimmed. The singleton is saved locally before the upload, so local changes stay even if the
     * request fails. The progress dialog is dismissed in both callbacks, but the screen closes
     * only on success.
     */
    private void saveProfileEditorInfo() {
        ProgressUtil.show(this, "");
        String nickname = nicknameInput.getText().toString().trim();
        String introduction = introductionInput.getText().toString();
        String email = emailInput.getText().toString();
        String mobile = mobileInput.getText().toString();
        UserInfo userInfo = UserInfo.getInstance();
        if (!TextUtils.isEmpty(nickname)) {
            userInfo.nickname = nickname;
        }
        if (sex != 0) {
            userInfo.sex = sex;
        }
        // Compares against the stored group, so identityChanged is true only when the user moved
        // to a different group.
        if (groups != userInfo.groups) {
            userInfo.groups = groups;
            identityChanged = true;
        }

        if (!TextUtils.isEmpty(introduction)) {
            userInfo.introduce = introduction;
        }
        if (!TextUtils.isEmpty(email)) {
            userInfo.email = email;
        }
        if (!TextUtils.isEmpty(mobile)) {
            userInfo.mobile = mobile;
        }
        // Tags are replaced as a whole, so removing every tag stores an empty array.
        if (userTagList != null) {
            String tags[] = new String[userTagList.size()];
            userInfo.tags = userTagList.toArray(tags);
        }

        UserInfo.save();
        NetApi.uploadUserInfo(new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(CommonProtocol protocol) {
                SharedPreferencesUtil.saveBoolean("identity_changedfeatured", identityChanged);
                SharedPreferencesUtil.saveBoolean("identity_changeddiscovery", identityChanged);
                ProgressUtil.dismiss();
                ToastUtil.show("保存成功！");
                finish();
            }

            @Override
            public void onFailure(CommonProtocol protocol) {
                ProgressUtil.dismiss();
            }
        });

    }

    /**
     * 显示 添加标签和自定义标签的输入对话框
     */
    protected void showTagInputDialog() {
        final LayoutInflater inflater = LayoutInflater.from(this);
        View layout = inflater.inflate(R.layout.input_dialog, null);
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(layout);
        final EditText tagInput = (EditText) layout.findViewById(R.id.input_box);
        // Back presses and outside taps cannot dismiss the dialog, so only its two buttons close
        // it.
        builder.setCancelable(false).setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(tagInput.getWindowToken(), 0);
                // Hides the keyboard first. Input that is blank after trimming is ignored.
                String tag = tagInput.getText().toString().trim();
                if (TextUtils.isEmpty(tag)) {
                    return;
                }
                if (candidateTagList.contains(tag)) {//如果候选标签组中包含该标签
                    candidateTagList.remove(tag);
                }
                if (!userTagList.contains(tag)) {//如果用户标签组中不包含该标签
                    userTagList.add(tag);
                }
                configTags();
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Rebuilds both panels from the lists each time, so every change to userTagList or
     * candidateTagList needs a call here. The tag panel shows the user's tags, then the add button
     * last. Each view's tag holds the plain string, so the click listeners can read it even though
     * candidate views show formatted text.
     */
    private void configTags() {
        tagsPanel.removeAllViews();
        for (String tag : userTagList) {
            TextView userTagView = (TextView) LayoutInflater.from(this).inflate(R.layout.course_tag_view, tagsPanel, false);
            tagsPanel.addView(userTagView);
            userTagView.setText(tag);
            userTagView.setTag(tag);
            userTagView.setOnClickListener(onTagClickListener);
        }
        TextView addButton = (TextView) LayoutInflater.from(this).inflate(R.layout.course_candidate_tag_view, tagsPanel, false);
        addButton.setId(R.id.add_tag_button_id);
        addButton.setText(getString(R.string.add));
        addButton.setOnClickListener(this);
        tagsPanel.addView(addButton);
        candidateTagsPanel.removeAllViews();
        for (String tag : candidateTagList) {
            TextView candidateTagView = (TextView) LayoutInflater.from(this).inflate(R.layout.course_candidate_tag_view, candidateTagsPanel, false);
            candidateTagsPanel.addView(candidateTagView);
            candidateTagView.setText(getString(R.string.adding_tag, tag));
            candidateTagView.setTag(tag);
            candidateTagView.setOnClickListener(onCandidateTagClickListener);
        }
    }

    /**
     * Clicking a user tag removes it and appends it to the candidates, so a removed tag can be
     * added back with one tap.
     */
    private View.OnClickListener onTagClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String tag = (String) v.getTag();
            userTagList.remove(tag);
            candidateTagList.add(tag);
            configTags();
        }
    };

    private View.OnClickListener onCandidateTagClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Like the dialog path, this adds the tag only if the user list does not already
            // hold it.
            String tag = (String) v.getTag();
            candidateTagList.remove(tag);
            if (!userTagList.contains(tag)) {
                userTagList.add(tag);
            }
            configTags();
        }
    };

    /**
     * Asks the platform crop action for a 1:1 crop, scaled to 160 by 160 and returned inline in
     * the result. If no activity handles the action, the exception is printed and nothing else
     * happens.
     */
    private void startPhotoZoom(Uri uri) {

        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 160);
        intent.putExtra("outputY", 160);
        intent.putExtra("return-data", true);

        try {
            startActivityForResult(intent, REQUEST_CROP_FINISH);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void uploadAvatar(Bitmap photo) {
        // Each upload overwrites the same file in the album directory, written as JPEG at quality
        // 95. If writing the file fails, the user is told and nothing is uploaded.
        File file = new File(getAlbumStorageDir(), AVATAR_CROPPED_FILE_NAME);
        if (photo != null) {
            try {
                OutputStream outputStream = new FileOutputStream(file);
                try {
                    photo.compress(Bitmap.CompressFormat.JPEG, 95, outputStream);
                    outputStream.flush();
                } finally {
                    outputStream.close();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                ToastUtil.show("头像上传失败!");
                return;
            } catch (IOException e) {
                e.printStackTrace();
                ToastUtil.show("头像上传失败!");
                return;
            }
        }
        // The file is sent with avatarUploadCallback, which updates the profile once the server
        // answers.
        NetApi.uploadAvatar(file, avatarUploadCallback);

    }

    /**
     * Expects protocol.info to be a JSON object with an avatar field. A non-empty value replaces
     * the stored URL, is saved and is loaded into the view. Malformed JSON is printed and the old
     * avatar stays.
     */
    private HttpClient.HttpCallback avatarUploadCallback = new HttpClient.HttpCallback() {
        @Override
        public void onSuccess(CommonProtocol protocol) {
            try {
                JSONObject responseData = new JSONObject(protocol.info);
                String avatar = responseData.optString("avatar");
                if (!TextUtils.isEmpty(avatar)) {
                    userInfo.avatar = avatar;
                    UserInfo.save();
                    ImageLoader.loadImageAsync(userAvatar, userInfo.avatar);

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(CommonProtocol protocol) {
        }
    };

    /**
     * Decodes the Crop library's output through the content resolver. Any failure leaves bitmap
     * null and shows the upload-failed toast instead of uploading.
     */
    private void handleCrop(int resultCode, Intent data) {
        Bitmap bitmap = null;

        try {
            bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), Crop.getOutput(data));

        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (bitmap != null) {
            uploadAvatar(bitmap);
        } else {
            ToastUtil.show("头像上传失败!");
        }
    }

    /**
     * Needs both a usable camera according to CameraUtil and the permission granted to this
     * process or its caller.
     */
    private boolean verifyPermission(String permission) {
        return (CameraUtil.isCameraEnable() && checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Returns the ROOT_DIR folder under the external storage path and creates it if needed.
     * Returns null when no path is known or the folder cannot be created.
     */
    public File getAlbumStorageDir() {
        File publicStorageDirectory = null;
        String exterPath = StorageManager.getInstance(this).getExternalStorageDirectory();
        if (!TextUtils.isEmpty(exterPath)) {
            String path = exterPath + "/" + ROOT_DIR + "/";
            publicStorageDirectory = new File(path);
            if (!publicStorageDirectory.exists()) {
                if (!publicStorageDirectory.mkdirs()) {
                    return null;
                }
            }
            return new File(path);
        }
        return null;
    }

    /**
     * If the album folder is null, File.createTempFile falls back to the default temporary
     * directory. Any IO failure returns null, which the caller reports.
     */
    private File createImageFile() {
        // Create an image file name
        String imageFileName = AVATAR_IMAGE_FILE_NAME;
        File imageFile = null;
        try {
            imageFile = File.createTempFile(
                    imageFileName,  /* prefix */
                    AVATAR_IMAGE_TYPE,         /* suffix */
                    getAlbumStorageDir()      /* directory */
            );
        } catch (IOException e) {
            e.printStackTrace();
        }
        return imageFile;
    }

    /**
     * Checks the camera and permission first, then reserves a file and passes it as EXTRA_OUTPUT
     * so the camera writes the full photo there. The path is kept for the REQUEST_TAKE_PHOTO step.
     */
    private void dispatchTakePictureIntent() {
        if (!verifyPermission(Manifest.permission.CAMERA)) {
            ToastUtil.show("摄像头打开失败，请检查设备并开放权限");
            return;
        }
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Create the File where the photo should go
        File photoFile = createImageFile();
        if (photoFile == null) {
            ToastUtil.show("摄像头打开失败");
            return;
        }
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(photoFile));
        captureAvatarPath = photoFile.getPath();
        startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);

    }
}
