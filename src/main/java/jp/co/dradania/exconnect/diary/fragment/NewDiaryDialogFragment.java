/*
 * Presents a full-screen dialog for composing a diary entry for one report date: body text with a
 * live character counter, a nickname prefilled from the last send, an optional person thumbnail,
 * an optional main image from camera or gallery, and a helper that copies saved hashtags. Camera
 * and gallery results come back through onActivityResult, are resized, and land in the bitmap
 * fields; those fields and the body text decide whether the register button is active. Sending
 * runs in stages: a confirmation, then a background task that collects the text and Base64 JPEG
 * strings, then a network request. On success the nickname, hashtags and person image are saved
 * locally and the target fragment is notified. Create instances with newInstance so the date
 * argument and target fragment are set, and the target fragment must implement the listener
 * interface.
 */
package jp.co.dradania.exconnect.diary.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.co.dradania.exconnect.R;
import jp.co.dradania.exconnect.common.BitmapResizer;
import jp.co.dradania.exconnect.connectlibrary.DataConnectError;
import jp.co.dradania.exconnect.diary.request.CreateCloudSendDiaryDataRequest;
import jp.co.dradania.exconnect.diary.util.CommonUtils;
import jp.co.dradania.exconnect.diary.util.DateUtils;
import jp.co.dradania.exconnect.diary.util.DiaryUtils;
import jp.co.dradania.exconnect.diary.util.ImageUtils;
import jp.co.dradania.exconnect.diary.util.PermissionUtils;
import jp.co.dradania.exconnect.diary.util.TwitterUtils;

public class NewDiaryDialogFragment extends DialogFragment {
    /**
     * The target fragment implements this callback. It is invoked after a send succeeds, once
     * local data is saved and just before the dialog is dismissed.
     */
    public interface NewDiaryDialogFragmentListener {
        public void onFinishSendNewDiary();
    }
    /**
     * Request code for the combined storage-and-camera permission request, which
     * onRequestPermissionsResult handles.
     */
    private static final int REQUEST_PERMISSION_CHECK = 0;
    /**
     * Each activity request code pairs a source (camera or gallery) with a destination (thumbnail
     * or main image), so onActivityResult can route a result without extra state.
     */
    private static final int REQUEST_CAMERA_THUMB = 1;
    private static final int REQUEST_CAMERA_MAIN = 2;
    private static final int REQUEST_GALLERY_THUMB = 3;
    private static final int REQUEST_GALLERY_MAIN = 4;

    /**
     * Maximum width and height passed to BitmapResizer: 1024 for the main image and 128 for the
     * person thumbnail.
     */
    private static final int MAX_SIZE_MAIN = 1024;
    private static final int MAX_SIZE_PERSON = 128;

    /**
     * Bundle key for the report date string. onCreateDialog copies it into mReportDate, which
     * setDateView displays and the send request includes.
     */
    private static final String ARG_DATE = "arg_date";
    private String mReportDate;

    /**
     * Records which slot was tapped while permissions were requested (true for the main image,
     * false for the thumbnail), so the media chooser can reopen for that slot once both
     * permissions are granted.
     */
    private boolean mOpenForImg;

    /**
     * Output path handed to the camera in execCamera and read back in getImageFromCamera; it must
     * keep its value between those two calls.
     */
    private String mFilePath;

    /**
     * Gathers the entered text and the Base64 images off the UI thread, then passes them to
     * execCreateCloudSendDiaryDataRequest in onPostExecute. It holds the fragment weakly so a
     * dismissed fragment can be collected, and each step returns early if the fragment is gone.
     */
    private static class GetSendDataTask extends AsyncTask<Void, Void, String[]> {
        private final WeakReference<NewDiaryDialogFragment> mFragment;
        GetSendDataTask(final NewDiaryDialogFragment fragment) {
            mFragment = new WeakReference<>(fragment);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            NewDiaryDialogFragment fragment = mFragment.get();
            if (CommonUtils.isNull(fragment)) {
                return;
            }
            // Progress covers the encoding step. onPostExecute dismisses it, and the network step
            // then shows a fresh one.
            fragment.showProgress(R.string.D_C_send_diary_title);
        }

        @Override
        protected String[] doInBackground(Void... params) {
            NewDiaryDialogFragment fragment = mFragment.get();
            if (CommonUtils.isNull(fragment)) {
                return null;
            }
            String diary;
            String nickname;
            String base64PersonImage;
            String base64Image;
            // Any failure while reading the views or compressing the bitmaps becomes a null
            // result, which onPostExecute reports with a failure toast.
            try {
                diary = fragment.getEnteredDiary();
                nickname = fragment.getEnteredNickname();
                base64PersonImage = fragment.getBase64PersonImage();
                base64Image = fragment.getBase64Image();
            } catch (Throwable e) {
                return null;
            }
            // The order is fixed: onPostExecute reads index 0 to 3 as diary, nickname, person
            // image and main image. An empty string means that image slot is empty.
            return new String[]{diary, nickname, base64PersonImage, base64Image};
        }

        @Override
        protected void onPostExecute(String[] s) {
            super.onPostExecute(s);
            NewDiaryDialogFragment fragment = mFragment.get();
            if (CommonUtils.isNull(fragment)) {
                return;
            }
            fragment.dismissProgress();
            // A null result means either the fragment was gone in doInBackground or collecting the
            // data threw.
            if (s == null) {
                DiaryUtils.getToast(fragment.context(), R.string.D_I_failed_send_diary).show();
                return;
            }
            fragment.execCreateCloudSendDiaryDataRequest(s[0], s[1], s[2], s[3]);
        }
    }

    /**
     * One progress dialog reference serves both the encoding and the sending step; showProgress
     * does not create another while this one is showing.
     */
    private ProgressDialog mProgress;

    /**
     * Source path of the current thumbnail. saveCurrentDiaryData compares it with the saved person
     * image path to decide whether to replace, keep or delete the stored image; an empty string
     * means the user removed the thumbnail.
     */
    private String mThumbFilePath;
    /**
     * Bitmaps encoded at send time; null means that slot has no image. A non-null mMainBitmap also
     * counts as content for enabling the register button.
     */
    private Bitmap mThumbBitmap;
    private Bitmap mMainBitmap;

    public NewDiaryDialogFragment() {
    }

    /**
     * Puts the date in the arguments so it survives re-creation, and sets the target fragment that
     * receives onFinishSendNewDiary. Request code 0 is not read anywhere here.
     */
    public static NewDiaryDialogFragment newInstance(final Fragment targetFragment, String reportDate) {
        NewDiaryDialogFragment fragment = new NewDiaryDialogFragment();
        fragment.setTargetFragment(targetFragment, 0);
        Bundle args = new Bundle();
        args.putSerializable(ARG_DATE, reportDate);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// A plain Dialog stretched to fill the window, with a transparent background so only the
		// layout's own background shows.
		Dialog dialog = new Dialog(activity());
		dialog.setContentView(R.layout.diary_fragment_new_diary);
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Read here so that mReportDate is set before onActivityCreated calls setDateView.
        mReportDate = getArguments().getString(ARG_DATE);
        // Acts on BACK only at key-up, so one press does not open the confirmation twice.
        // Returning true consumes the event, so the dialog is not cancelled directly: OK dismisses
        // the fragment and cancel keeps the input.
        dialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // When BACK key is pressed
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                //noinspection ConstantConditions,SimplifiableIfStatement
                    {
                        MaterialDialog.Builder builder = new MaterialDialog.Builder(context())
                                .title(R.string.D_C_discard_input_content_title)
                                .content(R.string.D_C_discard_input_content)
                                .positiveText(R.string.dialog_button_ok)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        NewDiaryDialogFragment.this.dismiss();
                                    }
                                })
                                .negativeText(R.string.dialog_button_cancel);
                        // For an Arabic locale, the title, content and buttons align to the end.
                        // The same block recurs for every MaterialDialog in this class.
                        if (Locale.getDefault().getLanguage().equals("ar")) {
                            builder.titleGravity(GravityEnum.END);
                            builder.contentGravity(GravityEnum.END);
                            builder.buttonsGravity(GravityEnum.END);
                        }
                        builder.show();
                        return true;
                    }
                }
                // Other keys, and BACK at key-down, get the default handling.
                return false;
            }
        });

		return dialog;
	}

    /**
     * Setup looks views up through getDialog(), so it runs here, after the dialog exists. The
     * thumbnail starts in the has-thumbnail state with no bitmap, which routes to
     * setSavedThumbnail to load any stored person image. The main image starts empty, and the
     * register button starts disabled until there is text or a main image.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        hideKeyBoard();
        setBodyEditView();
        setThumbnailView(true, null);
        setNicknameEditView();
        setMainImageView(false);
        setHashTagButton();
        setDateView();
        setRegistButton();
    }

    private void hideKeyBoard() {
        InputMethodManager imm = (InputMethodManager) activity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard and gives focus to the container, so no EditText grabs focus
        // when the dialog opens.
        imm.hideSoftInputFromWindow(getDialog().findViewById(R.id.fragment_new_diary_container).getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        getDialog().findViewById(R.id.fragment_new_diary_container).requestFocus();
    }

    private void setBodyEditView() {
        // The counter is black while TwitterUtils.isValidCount accepts the text and red otherwise.
        final TextView countText = ((TextView)getDialog().findViewById(R.id.fragment_new_diary_body_count));
        final int normalColor = ContextCompat.getColor(context(), R.color.D_black);
        final int cautionColor = ContextCompat.getColor(context(), R.color.main_red);

        EditText editMsg = ((EditText)getDialog().findViewById(R.id.fragment_new_diary_body));
        // Starts at 0 because the body begins empty.
        countText.setText(getString(R.string.D_word_count, String.valueOf(0)));
        if (Locale.getDefault().getLanguage().equals("ar")) {
            editMsg.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            editMsg.setTextDirection(View.TEXT_DIRECTION_RTL);
            editMsg.setGravity(Gravity.END);
        }
        editMsg.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The count is s.length() in UTF-16 units, so 12 typed characters show 12.
                countText.setText(getString(R.string.D_word_count, String.valueOf(s.length())));
                countText.setTextColor(TwitterUtils.isValidCount(s.toString()) ? normalColor : cautionColor);
                // Whether the button is enabled depends only on hasContents, not on the count
                // check that colors the counter.
                setRegistButtonEffective(hasContents(s.toString()));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Tapping the counter opens a dialog explaining the count limit.
        countText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MaterialDialog.Builder builder = new MaterialDialog.Builder(context())
                        .content(R.string.D_word_count_caution)
                        .positiveText(R.string.dialog_button_ok);
                if (Locale.getDefault().getLanguage().equals("ar")) {
                    builder.titleGravity(GravityEnum.END);
                    builder.contentGravity(GravityEnum.END);
                    builder.buttonsGravity(GravityEnum.END);
                }
                builder.show();
            }
        });
    }

    /**
     * Content means non-empty text or a main image; a thumbnail alone does not count. For example,
     * "" with a main image gives true, and "" without one gives false.
     */
    private boolean hasContents(String inputMessage) {
        return (inputMessage != null && inputMessage.length() > 0) || (mMainBitmap != null);
    }

    private void setNicknameEditView() {
        EditText editNickName = ((EditText)getDialog().findViewById(R.id.fragment_new_diary_nickname));
        if (Locale.getDefault().getLanguage().equals("ar")) {
            editNickName.setGravity(Gravity.START);
            editNickName.setTextDirection(View.TEXT_DIRECTION_RTL);
            editNickName.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        // Prefilled with the nickname that saveCurrentDiaryData stored after the last successful
        // send.
        editNickName.setText(DiaryUtils.getLatestNickname(context()));
    }

    /**
     * Three states. With hasThumbnail false, the image is cleared and the add button shows. With
     * true and a null bitmap, setSavedThumbnail takes over. With true and a bitmap, the bitmap
     * shows with a delete button.
     */
    private void setThumbnailView(boolean hasThumbnail, Bitmap bitmap) {
        ImageView personImage = ((ImageView)getDialog().findViewById(R.id.fragment_new_diary_personimage));
        View addImage = getDialog().findViewById(R.id.fragment_new_diary_personimage_add);
        View deleteImage = getDialog().findViewById(R.id.fragment_new_diary_personimage_delete);

        if (!hasThumbnail) {
            personImage.setImageBitmap(null);
            deleteImage.setVisibility(View.GONE);
            addImage.setVisibility(View.VISIBLE);
            addImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The chooser includes the camera, so both storage and camera permission are
                    // required. Otherwise both are requested and the slot is remembered for
                    // onRequestPermissionsResult.
                    if (checkStoragePermission() && checkCameraPermission()) {
                        showSelectMediaListDialog(false);
                    } else {
                        requestPermission();
                        mOpenForImg = false;
                    }
                }
            });
            return;
        }

        addImage.setVisibility(View.GONE);
        deleteImage.setVisibility(View.VISIBLE);
        // The recursion ends because setSavedThumbnail calls back either with a non-null bitmap or
        // with hasThumbnail false.
        if (CommonUtils.isNull(bitmap)) {
            setSavedThumbnail();
            return;
        }
        personImage.setImageBitmap(bitmap);
        deleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ImageView) getDialog().findViewById(R.id.fragment_new_diary_personimage)).setImageBitmap(null);
                mThumbBitmap = null;
                // An empty path makes saveCurrentDiaryData delete the stored person image after
                // the next successful send.
                mThumbFilePath = "";
                setThumbnailView(false, null);
            }
        });
    }

    /**
     * Passing true only shows mMainBitmap; if that bitmap is null, this falls back to the empty
     * add state.
     */
    private void setMainImageView(boolean isImage) {
        View addImage = getDialog().findViewById(R.id.fragment_new_diary_add_img_container);
        View mainImage = getDialog().findViewById(R.id.fragment_new_diary_img_container);
        if (!isImage) {
            mainImage.setVisibility(View.GONE);
            addImage.setVisibility(View.VISIBLE);
            addImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (checkStoragePermission() && checkCameraPermission()) {
                        showSelectMediaListDialog(true);
                    } else {
                        requestPermission();
                        mOpenForImg = true;
                    }
                }
            });
            return;
        }
        if (CommonUtils.isNull(mMainBitmap)) {
            setMainImageView(false);
            return;
        }
        addImage.setVisibility(View.GONE);
        mainImage.setVisibility(View.VISIBLE);
        ((ImageView)getDialog().findViewById(R.id.fragment_new_diary_img)).setImageBitmap(mMainBitmap);
        getDialog().findViewById(R.id.fragment_new_diary_img_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ImageView)getDialog().findViewById(R.id.fragment_new_diary_img)).setImageBitmap(null);
                mMainBitmap = null;
                setMainImageView(false);
                // Removing the main image may leave no content, so the button is re-checked
                // against the current text.
                setRegistButtonEffective(hasContents(getEnteredDiary()));
            }
        });
    }

    private void setHashTagButton() {
        Button hashBtn = (((Button)getDialog().findViewById(R.id.fragment_new_diary_hash)));
        // With no hashtag history the button is greyed out and unclickable. History is checked
        // only here at setup, so tags saved during a send do not enable the button in this
        // instance.
        if (DiaryUtils.getHashTagHistoryList(context()).isEmpty()) {
            hashBtn.setBackgroundResource(R.drawable.diary_button_background_1);
            hashBtn.setOnClickListener(null);
            hashBtn.setClickable(false);
            return;
        }
        hashBtn.setBackgroundResource(R.drawable.diary_button_background_0);
        hashBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectHashTagListDialog();
            }
        });
    }

    private void setDateView() {
        // DateUtils turns the JSON-format date string from the arguments into the displayed text.
        String string = DateUtils.formatReportDATEStringFromJSONString(mReportDate);
        ((TextView)getDialog().findViewById(R.id.fragment_new_diary_bottom_container_date)).setText(string);
    }

    private void setRegistButton() {
        setRegistButtonEffective(false);
    }

    /**
     * Called on every text change and on image changes. The disabled state uses background_1, no
     * listener and not clickable; the enabled state uses background_0 and attaches a fresh
     * confirmation listener each time.
     */
    private void setRegistButtonEffective(boolean isEffective) {
        Button registBtn = ((Button)getDialog().findViewById(R.id.fragment_new_diary_bottom_container_regist));
        if (!isEffective) {
            registBtn.setBackgroundResource(R.drawable.diary_button_background_1);
            registBtn.setOnClickListener(null);
            registBtn.setClickable(false);
            return;
        }
        registBtn.setBackgroundResource(R.drawable.diary_button_background_0);
        registBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //noinspection ConstantConditions
                {
                    MaterialDialog.Builder builder = new MaterialDialog.Builder(context())
                            .title(R.string.D_C_send_diary_title)
                            .content(R.string.D_C_send_diary)
                            .positiveText(R.string.dialog_button_ok)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                    // Runs on the thread pool, so the task does not queue behind
                                    // AsyncTasks on the default serial executor.
                                    new GetSendDataTask(NewDiaryDialogFragment.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                }
                            })
                            .negativeText(R.string.dialog_button_cancel);
                    if (Locale.getDefault().getLanguage().equals("ar")) {
                        builder.titleGravity(GravityEnum.END);
                        builder.contentGravity(GravityEnum.END);
                        builder.buttonsGravity(GravityEnum.END);
                    }
                    builder.show();
                }
            }
        });
    }

    private void execCamera(int requestCode) {
        // Writes the photo to an IMG folder under the public Pictures directory, named by a
        // millisecond timestamp of the form yyyyMMddHHmmssSSS.jpg. The camera receives a
        // FileProvider content URI for that file.
        File outDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "IMG");
        //noinspection ResultOfMethodCallIgnored
        outDir.mkdirs();
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.getDefault()).format(new Date());
        mFilePath = String.format("%s/%s.jpg", outDir.getPath(), timeStamp);
        File image = new File(mFilePath);
        Uri cameraUri = FileProvider.getUriForFile(context(), getString(R.string.provider_name), image);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        startActivityForResult(intent, requestCode);
    }

    private void execGallery(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick leaves the current images unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // Request codes not listed here are ignored.
        switch (requestCode) {
        case REQUEST_CAMERA_THUMB:
            getImageFromCamera(false);
            break;
        case REQUEST_CAMERA_MAIN:
            getImageFromCamera(true);
            break;
        case REQUEST_GALLERY_THUMB:
            getImageFromGallery(data, false);
            break;
        case REQUEST_GALLERY_MAIN:
            getImageFromGallery(data, true);
            break;
        }
    }

    private void getImageFromCamera(boolean isMainImg) {
        // Registers the captured file with the media database to get a URI, then follows the same
        // path as a gallery pick.
        Uri cameraUri = ImageUtils.registerDatabase(context(), mFilePath);
        getImage(cameraUri, isMainImg);
    }

    private void getImageFromGallery(final Intent data, boolean isMainImg) {
        // getImage resolves the URI to a file path, so a gallery URI that fails this check is
        // rejected with a toast before resizing.
        if (!ImageUtils.existDataColumn(context(), data.getData())) {
            DiaryUtils.getToast(context(), R.string.D_I_failed_get_image).show();
            return;
        }
        getImage(data.getData(), isMainImg);
    }

    private void getImage(Uri uri, boolean isMainImg) {
        String path = ImageUtils.getPathFromUri(context(), uri);
        // Scales the image to fit within 1024 by 1024 for the main image or 128 by 128 for the
        // thumbnail. A null result shows a toast and keeps the previous images.
        Bitmap bitmap = new BitmapResizer(context()).resize(
                path,
                isMainImg ? MAX_SIZE_MAIN : MAX_SIZE_PERSON,
                isMainImg ? MAX_SIZE_MAIN : MAX_SIZE_PERSON);
        if (CommonUtils.isNull(bitmap)) {
            DiaryUtils.getToast(context(), R.string.D_I_failed_get_image).show();
            return;
        }

        if (isMainImg) {
            mMainBitmap = bitmap;
            setMainImageView(true);
            setRegistButtonEffective(hasContents(getEnteredDiary()));
        } else {
            // The thumbnail path is kept for the comparison in saveCurrentDiaryData; only the
            // bitmap of the main image is stored.
            mThumbFilePath = path;
            mThumbBitmap = bitmap;
            setThumbnailView(true, bitmap);
        }
    }

    private void setSavedThumbnail() {
        // Loads the person image saved by an earlier send. When one exists, its own path is
        // stored, so saveCurrentDiaryData sees an unchanged thumbnail and does not rewrite it.
        Bitmap bitmap = ImageUtils.existPersonimage(context())
                ? ImageUtils.getSavedPersonImage(context())
                : null;
        boolean useSavedImg = !CommonUtils.isNull(bitmap);
        setThumbnailView(useSavedImg, bitmap);
        if (useSavedImg) {
            mThumbFilePath = ImageUtils.getSavedPersonimageFilePath(context()).getPath();
            mThumbBitmap = bitmap;
        }
    }

    private boolean checkStoragePermission() {
        PermissionUtils.PermissionStatus storage = PermissionUtils.checkWritePermission(activity());
        // NEVER and NG count as not granted; any other status passes.
        return storage != PermissionUtils.PermissionStatus.NEVER && storage != PermissionUtils.PermissionStatus.NG;
    }

    private boolean checkCameraPermission() {
        PermissionUtils.PermissionStatus camera = PermissionUtils.checkCameraPermission(activity());
        return camera != PermissionUtils.PermissionStatus.NEVER && camera != PermissionUtils.PermissionStatus.NG;
    }

    private void requestPermission() {
        // Order matters because onRequestPermissionsResult reads the grant results by index,
        // storage first and then camera.
        requestPermissions(new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA},
                REQUEST_PERMISSION_CHECK);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSION_CHECK: {
                // Both grant results are read: storage and camera, in the order passed to
                // requestPermissions.
                boolean allow = grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED;
                if (allow) {
                    // Reopens the chooser for the slot the user originally tapped.
                    showSelectMediaListDialog(mOpenForImg);
                } else {
                    DiaryUtils.getToast(context(), R.string.D_request_authority).show();
                }
                break;
            }
        }
    }

    private void showSelectMediaListDialog(final boolean openForImg) {
        //noinspection ConstantConditions
        {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity())
                .items(R.array.D_select_media_item)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        // Item 0 is treated as the camera and any other index as the gallery; the
                        // request code carries both that choice and the target slot.
                        if (which == 0) {
                            execCamera(openForImg ? REQUEST_CAMERA_MAIN : REQUEST_CAMERA_THUMB);
                        } else {
                            execGallery(openForImg ? REQUEST_GALLERY_MAIN : REQUEST_GALLERY_THUMB);
                        }
                    }
                });
        if (Locale.getDefault().getLanguage().equals("ar")) {
            builder.titleGravity(GravityEnum.END);
            builder.contentGravity(GravityEnum.END);
            builder.buttonsGravity(GravityEnum.END);
        }
        builder.show();
        }
    }

    private void showSelectHashTagListDialog() {
        // Reads the history again each time the dialog opens.
        final List<String> hashTags = DiaryUtils.getHashTagHistoryList(context());
        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity())
                .title(R.string.D_select_copy_hash_title)
                .items(hashTags)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        // Copies the tapped tag to the clipboard and leaves the body unchanged;
                        // the user pastes it manually.
                        copyToClipboard(text.toString());
                    }
                });
        if (Locale.getDefault().getLanguage().equals("ar")) {
            builder.titleGravity(GravityEnum.END);
            builder.contentGravity(GravityEnum.END);
            builder.buttonsGravity(GravityEnum.END);
        }
        builder.show();
    }

    private void copyToClipboard(String hashTag) {
        ClipboardManager cm = (ClipboardManager) context().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData mClip = ClipData.newPlainText("LABEL", hashTag);
        cm.setPrimaryClip(mClip);
        DiaryUtils.getToast(context(), R.string.D_I_copied_text).show();
    }

	private String getEnteredNickname() {
        return getTextFromEditText(R.id.fragment_new_diary_nickname);
    }

    private String getEnteredDiary() {
        return getTextFromEditText(R.id.fragment_new_diary_body);
    }

    /**
     * Returns "" instead of null when the view is missing, is not an EditText, or has no text, so
     * the request and the saved data never receive null text.
     */
    private String getTextFromEditText(int id) {
        View view = getDialog().findViewById(id);
        if (CommonUtils.isNull(view) || !(view instanceof EditText)) {
            return "";
        }
        Editable editable = ((EditText)view).getText();
        return CommonUtils.isNull(editable) ? "" : editable.toString();
    }

    private void execCreateCloudSendDiaryDataRequest(String diary, String nickname, String personImg, String img) {
        // Checks connectivity first. When offline, only the error dialog appears and nothing is
        // sent; the listener callbacks handle everything after the request starts.
        if (!DiaryUtils.isNetWorkConnected(context())) {
            showNetWorkErrorDialog();
            return;
        }
        showProgress(R.string.D_C_send_diary_title);
        new CreateCloudSendDiaryDataRequest(mReportDate, diary, nickname, personImg, img,
                new CreateCloudSendDiaryDataRequest.CreateCloudSendDiaryDataListener() {
            @Override
            public void onSuccess() {
                // Saving reads the text fields again, so hashtags and nickname come from the views
                // as they are now, not from the strings that were sent.
                saveCurrentDiaryData();
                dismissProgress();
                DiaryUtils.getToast(context(), R.string.D_I_send_diary).show();
                ((NewDiaryDialogFragmentListener)getTargetFragment()).onFinishSendNewDiary();
                getDialog().dismiss();
            }

            @Override
            public void onFailed(DataConnectError error) {
                // On failure the dialog stays open with the input intact, so the user can try
                // again.
                dismissProgress();
                DiaryUtils.getAPIErrorDialog(context(), error, R.string.D_I_failed_send_diary_title, R.string.D_I_failed_send_diary).show();
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, context());
    }

    private String getBase64PersonImage() {
        // An empty string tells the request there is no person image.
        if (CommonUtils.isNull(mThumbBitmap)) {
            return "";
        }
        return getBase64Image(mThumbBitmap);
    }

    private String getBase64Image() {
        if (CommonUtils.isNull(mMainBitmap)) {
            return "";
        }
        return getBase64Image(mMainBitmap);
    }

    /**
     * Compresses to JPEG at quality 70 and encodes to Base64 with NO_WRAP, giving a single string
     * with no line breaks. Being static, it needs no instance.
     */
    public static String getBase64Image(final Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, byteArrayOutputputStream);
        return Base64.encodeToString(byteArrayOutputputStream.toByteArray(), Base64.NO_WRAP);
    }

    private void saveCurrentDiaryData() {
        // Person image rules. A non-empty path that differs from the saved image path, such as a
        // new camera or gallery pick, replaces the saved image with mThumbBitmap. An empty path
        // deletes the saved image. A path equal to the saved one leaves the saved image as it is.
        List<String> hashTagList = DiaryUtils.extractHashtag(getEnteredDiary());
        DiaryUtils.saveHashTagHistoryList(context(), hashTagList);
        DiaryUtils.saveLatestNickname(context(), getEnteredNickname());
        if (!CommonUtils.isEmpty(mThumbFilePath) && !mThumbFilePath.equals(ImageUtils.getSavedPersonimageFilePath(context()).getPath())) {
            ImageUtils.deleteSavedPersonimage(context());
            ImageUtils.savePersonImage(context(), mThumbBitmap);
        } else if (CommonUtils.isEmpty(mThumbFilePath)) {
            ImageUtils.deleteSavedPersonimage(context());
        }
    }

    /**
     * These wrappers return whatever getContext and getActivity return, which is null while the
     * fragment is detached.
     */
    private Context context() {
        return getContext();
    }

    private Activity activity() {
        return getActivity();
    }

    private void showNetWorkErrorDialog() {
        //noinspection ConstantConditions
        {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(context())
                    .title(R.string.D_I_failed_communication_title)
                    .content(R.string.D_I_failed_communication)
                    .positiveText(R.string.dialog_button_ok);
            if (Locale.getDefault().getLanguage().equals("ar")) {
                builder.titleGravity(GravityEnum.END);
                builder.contentGravity(GravityEnum.END);
                builder.buttonsGravity(GravityEnum.END);
            }
            builder.show();
        }
    }

    private void showProgress(Integer titleId) {
        // Does nothing while a progress dialog is already showing. A null titleId falls back to
        // the generic processing title, which is why the parameter is an Integer.
        if (!CommonUtils.isNull(mProgress) && mProgress.isShowing()) {
            return;
        }
        String message = CommonUtils.isNull(titleId) ? getString(R.string.dialog_title_process) : getString(titleId);
        mProgress = DiaryUtils.getProgressDialog(context(), message);
        mProgress.show();
    }

    private void dismissProgress() {
        // Does nothing before any progress dialog has been created; otherwise it dismisses the
        // most recent one.
        if (CommonUtils.isNull(mProgress)) {
            return;
        }
        mProgress.dismiss();
    }
}
