/*
 * Posts a diary entry to Facebook and hands the outcome back to the caller as an activity result.
 * onCreate chooses the route from two things: whether the entry has an image and whether the
 * current access token holds the publish permission. Text-only entries are sent with a Graph API
 * POST to the user's feed. Image entries are fetched from the cloud, confirmed in a dialog that
 * copies the message to the clipboard, and then opened in the Facebook share dialog. Login and
 * share callbacks share one CallbackManager, which onActivityResult feeds. Outcomes end in finish,
 * either plain on cancel or with a status and the diary data.
 */
package jp.co.dradania.exconnect.diary;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;

import java.util.Arrays;
import java.util.Locale;

import jp.co.dradania.exconnect.R;
import jp.co.dradania.exconnect.connectlibrary.DataConnectError;
import jp.co.dradania.exconnect.diary.data.DiaryData;
import jp.co.dradania.exconnect.diary.request.GetCloudReceiveDiaryImageDataRequest;
import jp.co.dradania.exconnect.diary.util.CommonUtils;
import jp.co.dradania.exconnect.diary.util.DiaryUtils;

public class FacebookPublishActivity extends AppCompatActivity {

    /**
     * This key is used twice: for the incoming diary data in createIntent, and again when the data
     * is put back into the result Intent.
     */
    public static final String EXTRA_KEY_DIARY_DATA = "extra_key_diary_data";
    public static final String EXTRA_KEY_FACEBOOK_PUBLISH_STATUS = "extra_key_facebook_publish_status";

    /**
     * This permission is requested at login, checked in loginCheck, and searched for in error
     * messages to decide whether to log in again.
     */
    public static final String PUBLISH_PERMISSION = "publish_actions";

    // Intentデータ
    private DiaryData mData;

    /**
     * The dialog is kept so that dismissProgress can close it, and so that showProgress can skip
     * opening a second one while this one is visible.
     */
    private ProgressDialog mProgress;

    // Facebook関連
    private CallbackManager mFbCallbackManager;

    /**
     * イベント処理結果ステイタス
     */
    public enum FacebookPublishStatus {
        /**
         * Each value is put in the result Intent under EXTRA_KEY_FACEBOOK_PUBLISH_STATUS. A user
         * cancel sends no status at all.
         */
        NETWORK_ERROR,          // ネットワークエラー
        FACEBOOK_SUCCESS,       // 投稿完了
        FACEBOOK_LOGIN_FAILED,  // Facebookログイン失敗
        FACEBOOK_PUBLISH_FAILED,    // Facebook投稿失敗
        FACEBOOK_GET_IMAGE_FAILED   // 画像取得失敗
    }

    /**
     * FacebookPublishActivityを起動するIntentを生成する
     *
     * @param context コンテキスト
     * @param data 投稿データ
     * @return Intent
     */
    public static Intent createIntent(Context context, DiaryData data) {
        // The entry is read back with getSerializableExtra in getIntentData, so DiaryData travels
        // in serialized form.
        Intent intent = new Intent(context, FacebookPublishActivity.class);
        intent.putExtra(EXTRA_KEY_DIARY_DATA, data);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Intentデータ取得
        getIntentData();

        // Intentが判定
        if (CommonUtils.isNull(mData)) {
            // Without diary data there is nothing to post, so the activity closes without calling
            // setResult; the caller then receives RESULT_CANCELED.
            finish();
            return;
        }

        // Facebookログイン状態判定
        if (!hasImage()) {
            // A text-only post goes through the Graph API with the current token, so that token
            // must hold the publish permission. If it does not, the activity logs in first, and
            // the login success callback then calls shareMessage.
            if (!loginCheck()) {
                loginFacebook();
            } else {
                shareMessage();
            }
        } else {
            // With the Facebook app installed, the image route fetches the image straight away
            // without checking login. Without the app, login with publish permission comes first.
            // Example: no app and no token leads to loginFacebook, then onSuccess, then hasImage
            // is true, then getImageForFacebook.
            if (packageCheck()) {
                getImageForFacebook();
            } else {
                // Facebookログイン状態判定
                if (!loginCheck()) {
                    loginFacebook();
                } else {
                    getImageForFacebook();
                }
            }
        }
    }

    /**
     * Intentデータ取得
     */
    private void getIntentData() {
        // The result is null when the extra is missing, and onCreate handles that case.
        mData = (DiaryData) getIntent().getSerializableExtra(EXTRA_KEY_DIARY_DATA);
    }

    /**
     * Facebookプリインストール状態判定
     *
     * @return Facebookプリインストール状態(true：インストール状態)
     */
    private boolean packageCheck(){
        boolean isInstalled;
        PackageManager manager = getApplicationContext().getPackageManager();
        try {
            // The call throws NameNotFoundException when the package is absent, so reaching the
            // next line means the app is installed.
            manager.getApplicationInfo("com.facebook.katana", 0);
            isInstalled = true;
        } catch (PackageManager.NameNotFoundException e){
            isInstalled = false;
        }
        return isInstalled;
    }

    /**
     * Facebookログイン状態判定
     *
     * @return Facebookログイン状態(true：ログイン状態)
     */
    private boolean loginCheck() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        boolean isLoginFacebook = !CommonUtils.isNull(accessToken);
        // The && evaluates isLoginFacebook first, so getPermissions is never called on a null
        // token. The returned value is in effect just isPublish.
        boolean isPublish = isLoginFacebook && accessToken.getPermissions().contains(PUBLISH_PERMISSION);
        return isLoginFacebook && isPublish;
    }

    /**
     * Facebookログイン
     */
    private void loginFacebook() {
        // This check runs before a login is started. A network failure returns a status together
        // with the diary data.
        if (!DiaryUtils.isNetWorkConnected(getApplicationContext())) {
            // ネットワークエラー
            finish(FacebookPublishStatus.NETWORK_ERROR, mData);
            return;
        }

        final LoginManager loginManager = LoginManager.getInstance();
        // The login result returns through onActivityResult into the shared CallbackManager and
        // then into this callback. On success it resumes whichever route the entry needs, so a
        // repeat login triggered by a share or feed error goes back through the image fetch or the
        // text post.
        loginManager.registerCallback(getCallbackManager(), new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                if (hasImage()) {
                    getImageForFacebook();
                } else {
                    shareMessage();
                }
            }

            @Override
            public void onCancel() {
                // Cancelling the login closes the activity without a result.
                finish();
            }

            @Override
            public void onError(FacebookException error) {
                // Logging out drops any partial session before the failure is reported.
                loginManager.logOut();
                finish(FacebookPublishStatus.FACEBOOK_LOGIN_FAILED, mData);
            }
        });

        // Opens the Facebook login flow, which completes asynchronously through onActivityResult.
        loginManager.logInWithPublishPermissions(this, Arrays.asList(PUBLISH_PERMISSION));
    }

    /**
     * Facebookコールバック取得
     *
     * @return CallbackManager
     */
    private CallbackManager getCallbackManager() {
        // The manager is created lazily, once, and shared by the login and share callbacks.
        // onActivityResult reads the field directly, so it must already exist; loginFacebook and
        // shareImageToFacebook create it through this method before they start any Facebook flow.
        if (CommonUtils.isNull(mFbCallbackManager)) {
            mFbCallbackManager = CallbackManager.Factory.create();
        }
        return mFbCallbackManager;
    }

    /**
     * 画像データ存在判定
     *
     * @return 画像データ存在状態(true：画像あり)
     */
    private boolean hasImage() {
        // mData is non-null here because onCreate returns early when it is null.
        return mData.hasImage();
    }

    /**
     * Facebook投稿用画像データ取得
     */
    private void getImageForFacebook() {
        if (!DiaryUtils.isNetWorkConnected(getApplicationContext())) {
            // ネットワークエラー
            finish(FacebookPublishStatus.NETWORK_ERROR, mData);
            return;
        }

        // Passing null shows the default processing text.
        showProgress(null);

        // イベント画像データ取得モジュール実行
        GetCloudReceiveDiaryImageDataRequest request = new GetCloudReceiveDiaryImageDataRequest(mData.getReportid(), 2,
                new GetCloudReceiveDiaryImageDataRequest.GetCloudReceiveDiaryImageDataListener() {
                    @Override
                    public void onSuccess(Bitmap bitmap) {
                        // The progress dialog is closed before either branch, so it does not stay
                        // over the confirmation dialog or outlive the activity.
                        dismissProgress();

                        // A successful response with no bitmap counts the same as a failed fetch.
                        if (CommonUtils.isNull(bitmap)) {
                            // データなし
                            finish(FacebookPublishStatus.FACEBOOK_GET_IMAGE_FAILED, mData);
                        } else {
                            showConfirmPasteMessageDialog(bitmap);
                        }
                    }

                    @Override
                    public void onFailed(DataConnectError error) {
                        dismissProgress();

                        finish(FacebookPublishStatus.FACEBOOK_GET_IMAGE_FAILED, mData);
                    }
                });
        // Runs the fetch on the thread pool executor with the application context. The outcome
        // comes back through the listener above.
        request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getApplicationContext());
    }

    /**
     * Facebookに投稿用ダイアログ表示
     *
     * @param bitmap ダイアログ表示用Bitmap
     */
    private void showConfirmPasteMessageDialog(final Bitmap bitmap) {
        // The dialog cannot be cancelled, so the only way forward is OK, which copies the text and
        // starts the share.
        final MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(this)
                .title(R.string.D_C_publish_facebook_title)
                .content(R.string.D_C_copy_message)
                .cancelable(false)
                .positiveText(R.string.dialog_button_ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(
                            MaterialDialog dialog,
                            DialogAction which) {
                        // The shared content below carries only the photo. Copying the message
                        // first puts the text on the clipboard so the user can paste it into the
                        // post.
                        copyToClipboard(mData.getMessage());
                        shareImageToFacebook(bitmap);
                    }
                });

        // For Arabic, the title, content and buttons are aligned to the end so the dialog reads
        // right to left.
        if (Locale.getDefault().getLanguage().equals("ar")) {
            dialogBuilder.titleGravity(GravityEnum.END);
            dialogBuilder.contentGravity(GravityEnum.END);
            dialogBuilder.buttonsGravity(GravityEnum.END);
        }

        dialogBuilder.show();
    }

    /**
     * クリップボードにコピーする
     *
     * @param text 文字列
     */
    private void copyToClipboard(String text) {
        ClipboardManager clipboard =
                (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // "LABEL" is only the clip's description. The text itself is the diary message.
        ClipData clip = ClipData.newPlainText("LABEL", text);
        clipboard.setPrimaryClip(clip);
        DiaryUtils.getToast(getApplicationContext(), R.string.D_I_copied_text).show();
    }

    /**
     * 画像投稿
     *
     * @param bitmap 投稿用画像
     */
    private void shareImageToFacebook(Bitmap bitmap) {
        if (!DiaryUtils.isNetWorkConnected(getApplicationContext())) {
            // ネットワークエラー
            finish(FacebookPublishStatus.NETWORK_ERROR, mData);
            return;
        }

        SharePhoto photo = new SharePhoto.Builder()
                .setBitmap(bitmap)
                .build();
        SharePhotoContent content = new SharePhotoContent.Builder()
                .addPhoto(photo)
                .build();

        // The share result is delivered through the same CallbackManager that onActivityResult
        // feeds.
        ShareDialog dialog = new ShareDialog(this);
        dialog.registerCallback(getCallbackManager(), new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                finish(FacebookPublishStatus.FACEBOOK_SUCCESS, mData);
            }

            @Override
            public void onCancel() {
                finish();
            }

            @Override
            public void onError(FacebookException error) {
                // An error message that mentions the publish permission or an invalid token leads
                // to a new login. Its success path fetches the image and shows the confirmation
                // dialog again. Any other error ends with FACEBOOK_PUBLISH_FAILED.
                if (error.getMessage().contains(PUBLISH_PERMISSION)
                        || error.getMessage().contains("Error validating access token")) {
                    loginFacebook();
                } else {
                    finish(FacebookPublishStatus.FACEBOOK_PUBLISH_FAILED, mData);
                }
            }
        });

        // AUTOMATIC leaves the choice of share mode to the Facebook SDK.
        dialog.show(content, ShareDialog.Mode.AUTOMATIC);
    }

    /**
     * メッセージ投稿
     */
    private void shareMessage() {
        if (!DiaryUtils.isNetWorkConnected(getApplicationContext())) {
            // ネットワークエラー
            finish(FacebookPublishStatus.NETWORK_ERROR, mData);
            return;
        }

        showProgress(R.string.D_C_publish_facebook_title);

        Bundle params = new Bundle();
        params.putString("message", mData.getMessage());

        // Posts the message field to the user's feed using whatever token is current at this
        // moment.
        new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "me/feed",
                params,
                HttpMethod.POST,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        dismissProgress();

                        // A response with no error counts as a successful post.
                        if (CommonUtils.isNull(response.getError())) {
                            finish(FacebookPublishStatus.FACEBOOK_SUCCESS, mData);
                        } else {
                            FacebookRequestError error = response.getError();
                            // This uses the same rule as the share error: permission or token
                            // errors trigger a login that posts again, and any other error fails.
                            if (error.getErrorMessage().contains(PUBLISH_PERMISSION)
                                    || error.getErrorMessage().contains("Error validating access token")) {
                                loginFacebook();
                            } else {
                                finish(FacebookPublishStatus.FACEBOOK_PUBLISH_FAILED, mData);
                            }

                        }
                    }
                }
        ).executeAsync();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is handed to the Facebook SDK so that the registered login and
        // share callbacks fire.
        mFbCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * プログレスダイアログ表示
     * @param messageId 表示メッセージID
     */
    private void showProgress(Integer messageId) {
        // This guard keeps at most one progress dialog on screen.
        if (!CommonUtils.isNull(mProgress) && mProgress.isShowing()) {
            return;
        }

        // A null id selects the default processing text; any other id is looked up as a string
        // resource.
        String message = (CommonUtils.isNull(messageId))
                ? getString(R.string.dialog_title_process) : getString(messageId);

        mProgress = DiaryUtils.getProgressDialog(this, message);
        mProgress.show();
    }

    /**
     * プログレスダイアログを閉じる
     */
    private void dismissProgress() {
        if (!CommonUtils.isNull(mProgress) && mProgress.isShowing()) {
            mProgress.dismiss();
        }
    }

    /**
     * Activityを終了する
     *
     * @param status 終了ステイタス
     * @param data 投稿データ
     */
    private void finish(FacebookPublishStatus status, DiaryData data) {
        // The result code is always RESULT_OK, so the caller must read the status extra to learn
        // the outcome.
        Intent result = new Intent();
        result.putExtra(EXTRA_KEY_FACEBOOK_PUBLISH_STATUS, status);
        result.putExtra(EXTRA_KEY_DIARY_DATA, data);
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    public void finish() {
        // Every exit, including finish with a status, passes through here, so the closing
        // transition animation is always turned off.
        super.finish();

        // アニメーションを無効
        overridePendingTransition(0, 0);
    }

}
