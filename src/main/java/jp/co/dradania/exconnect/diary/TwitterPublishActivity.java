/*
 * Posts a diary entry to Twitter and reports the outcome as an activity result. It first makes
 * sure a working session exists: an existing session is checked with a credentials call, and a
 * missing or rejected one leads to the Twitter login flow. With a valid session, branchPublishType
 * either tweets the message directly or fetches the entry's image from the cloud, uploads it as
 * JPEG, and tweets with the returned media id. The result carries a status, the diary data only
 * from the tweet call itself, and an error message built from the API error when there is one.
 */
package jp.co.dradania.exconnect.diary;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterApiClient;
import com.twitter.sdk.android.core.TwitterApiException;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.core.models.Media;
import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.core.models.User;
import com.twitter.sdk.android.core.services.MediaService;
import com.twitter.sdk.android.core.services.StatusesService;

import java.io.ByteArrayOutputStream;

import jp.co.dradania.exconnect.R;
import jp.co.dradania.exconnect.connectlibrary.DataConnectError;
import jp.co.dradania.exconnect.diary.data.DiaryData;
import jp.co.dradania.exconnect.diary.request.GetCloudReceiveDiaryImageDataRequest;
import jp.co.dradania.exconnect.diary.util.CommonUtils;
import jp.co.dradania.exconnect.diary.util.DiaryUtils;
import jp.co.dradania.exconnect.diary.util.TwitterUtils;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Call;

public class TwitterPublishActivity extends AppCompatActivity {

    public static final String EXTRA_KEY_DIARY_DATA = "extra_key_diary_data";
    public static final String EXTRA_KEY_TWITTER_PUBLISH_STATUS = "extra_key_twitter_publish_status";
    /**
     * The error message is "message (code)" from a Twitter API error, an empty string when the
     * failure gives none, or null for statuses that never set it.
     */
    public static final String EXTRA_KEY_ERROR_MESSAGE = "extra_key_error_message";

    // Intentデータ
    private DiaryData mData;

    /**
     * The dialog is kept so that dismissProgress can close it and showProgress can avoid stacking
     * a second one.
     */
    private ProgressDialog mProgress;

    /**
     * A single instance is kept because onActivityResult must pass the login result to the same
     * client that started authorize.
     */
    private TwitterAuthClient mAuthClient;

    /**
     * イベント処理結果ステイタス
     */
    public enum TwitterPublishStatus {
        /**
         * Each value is put in the result under EXTRA_KEY_TWITTER_PUBLISH_STATUS. A missing diary
         * entry returns no status at all.
         */
        NETWORK_ERROR,              // ネットワークエラー
        TWITTER_SUCCESS,            // 投稿完了
        TWITTER_LOGIN_FAILED,       // Twitterログイン失敗
        TWITTER_PUBLISH_FAILED,     // Twitter投稿失敗
        TWITTER_GET_IMAGE_FAILED    // 画像取得失敗
    }

    /**
     * TwitterPublishActivityを起動するIntentを生成する
     *
     * @param context コンテキスト
     * @param data 投稿データ
     * @return Intent
     */
    public static Intent createIntent(Context context, DiaryData data) {
        // The entry is read back with getSerializableExtra in getIntentData.
        Intent intent = new Intent(context, TwitterPublishActivity.class);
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
            // With no diary data the activity closes without calling setResult, so the caller
            // receives RESULT_CANCELED.
            finish();
            return;
        }

        // TwitterSession確認
        sessionCheck();
    }

    /**
     * Intentデータ取得
     */
    private void getIntentData() {
        mData = (DiaryData) getIntent().getSerializableExtra(EXTRA_KEY_DIARY_DATA);
    }

    /**
     * TwitterSession確認
     */
    private void sessionCheck() {
        // The network check comes before any session work. Network errors return neither diary
        // data nor an error message.
        if (!DiaryUtils.isNetWorkConnected(getApplicationContext())) {
            // ネットワークエラー
            finish(TwitterPublishStatus.NETWORK_ERROR, null, null);
            return;
        }

        TwitterCore twitterCore = TwitterCore.getInstance();
        TwitterSession session = (TwitterSession) twitterCore.getSessionManager().getActiveSession();

        if (CommonUtils.isNull(session)) {
            // 未ログインのためログインダイアログを表示
            loginToTwitter();
        } else {
            // ログイン済みのためセッションチェック
            showProgress(null);
            // A stored session may hold a token that no longer works, so it is verified with the
            // three false flags. Success means the token is usable, and posting can begin.
            TwitterApiClient twitterApiClient = new TwitterApiClient(session);
            Call<User> call = twitterApiClient.getAccountService().verifyCredentials(false, false, false);
            call.enqueue(new Callback<User>() {
                @Override
                public void success(Result<User> result) {
                    // 認証済みのため投稿処理へ
                    dismissProgress();
                    branchPublishType();
                }

                @Override
                public void failure(TwitterException exception) {
                    // 認証エラーのためログインダイアログを表示
                    dismissProgress();
                    // The rejected session is cleared so that the login starts fresh and later
                    // calls do not pick up the stale token.
                    TwitterCore.getInstance().getSessionManager().clearActiveSession();
                    loginToTwitter();
                }
            });
        }
    }

    /**
     * Twitterログイン
     */
    private void loginToTwitter() {
        if (!DiaryUtils.isNetWorkConnected(getApplicationContext())) {
            // ネットワークエラー
            finish(TwitterPublishStatus.NETWORK_ERROR, null, null);
            return;
        }

        // authorize opens the login screen, and its result comes back through onActivityResult
        // into this client.
        TwitterAuthClient client = getTwitterAuthClient();
        client.authorize(this, new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                // 認証済みのため投稿処理へ
                branchPublishType();
            }

            @Override
            public void failure(TwitterException exception) {
                // 認証エラー
                TwitterCore.getInstance().getSessionManager().clearActiveSession();
                // The session is cleared on failure so that no half-finished login stays active.
                finish(TwitterPublishStatus.TWITTER_LOGIN_FAILED, null, null);
            }
        });
    }

    /**
     * TwitterAuthClientを取得する
     *
     * @return TwitterAuthClient
     */
    private TwitterAuthClient getTwitterAuthClient() {
        // The client is created lazily, once, and is reused by both loginToTwitter and
        // onActivityResult.
        if (CommonUtils.isNull(mAuthClient)) {
            mAuthClient = new TwitterAuthClient();
        }
        return mAuthClient;
    }

    /**
     * 投稿パターン分岐
     */
    private void branchPublishType() {
        // A text-only entry is tweeted with a null media id. An entry with an image goes through
        // fetch and upload first.
        if (!mData.hasImage()) {
            postToTwitter(null);
        } else {
            getImageForTwitter();
        }
    }

    /**
     * Twitterに投稿する画像を取得する
     */
    private void getImageForTwitter() {
        if (!DiaryUtils.isNetWorkConnected(getApplicationContext())) {
            // ネットワークエラー
            finish(TwitterPublishStatus.NETWORK_ERROR, null, null);
            return;
        }

        // Passing null shows the default processing text.
        showProgress(null);

        // イベント画像データ取得リクエスト実行
        GetCloudReceiveDiaryImageDataRequest request = new GetCloudReceiveDiaryImageDataRequest(mData.getReportid(), 2,
                new GetCloudReceiveDiaryImageDataRequest.GetCloudReceiveDiaryImageDataListener() {
                    @Override
                    public void onSuccess(Bitmap bitmap) {
                        dismissProgress();

                        if (CommonUtils.isNull(bitmap)) {
                            // データなし
                            finish(TwitterPublishStatus.TWITTER_GET_IMAGE_FAILED, null, null);
                        } else {
                            // The progress dialog was closed just above, and the upload opens its
                            // own dialog with the Twitter title.
                            uploadImageToTwitter(bitmap);
                        }
                    }

                    @Override
                    public void onFailed(DataConnectError error) {
                        dismissProgress();

                        finish(TwitterPublishStatus.TWITTER_GET_IMAGE_FAILED, null, null);
                    }
                });
        // Runs the fetch on the thread pool executor with the application context. The result
        // comes back through the listener.
        request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getApplicationContext());
    }

    /**
     * Twitterに画像をアップロードする
     *
     * @param bitmap ビットマップ
     */
    private void uploadImageToTwitter(Bitmap bitmap) {
        if (!DiaryUtils.isNetWorkConnected(getApplicationContext())) {
            // ネットワークエラー
            finish(TwitterPublishStatus.NETWORK_ERROR, null, null);
            return;
        }

        showProgress(R.string.D_C_publish_twitter_title);

        // 認証情報設定
        TwitterSession twitterSession = (TwitterSession) TwitterCore.getInstance().getSessionManager().getActiveSession();
        // The client is built from the active session, which was set by the login or passed the
        // credentials check.
        TwitterApiClient twitterApiClient = new TwitterApiClient(twitterSession);
        MediaService mediaService = twitterApiClient.getMediaService();

        // 投稿バイト配列取得
        MediaType mediaType = MediaType.parse("image/*");
        // The bitmap is compressed to JPEG at quality 100 in memory, and the whole byte array
        // becomes the upload body.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        byte[] bytes = bos.toByteArray();

        RequestBody media = RequestBody.create(mediaType, bytes);

        // Only the media part is sent; the other two upload arguments are null.
        final Call<Media> mediaCall = mediaService.upload(media, null, null);
        mediaCall.enqueue(new Callback<Media>() {
            @Override
            public void success(Result<Media> result) {
                // The progress dialog is left open on purpose. showProgress in postToTwitter
                // returns early because it is still showing, and the tweet callback closes it.
                postToTwitter(result.data.mediaIdString);
            }

            @Override
            public void failure(TwitterException exception) {
                dismissProgress();

                // The message stays empty unless the failure is a TwitterApiException with a
                // non-empty message. Example: message "X" with code 44 gives "X (44)".
                String errorMessage = "";
                if(exception instanceof TwitterApiException) {
                    TwitterApiException apiException = (TwitterApiException) exception;
                    int errorCode = apiException.getErrorCode();
                    String message = apiException.getErrorMessage();
                    if(!CommonUtils.isEmpty(message)) {
                        errorMessage = message + " (" + String.valueOf(errorCode) + ")";
                    }
                }

                // 投稿失敗
                finish(TwitterPublishStatus.TWITTER_PUBLISH_FAILED, null, errorMessage);
            }
        });
    }

    /**
     * Twitterにメッセージを投稿する
     *
     * @param mediaId メディアID
     */
    private void postToTwitter(String mediaId) {
        if (!DiaryUtils.isNetWorkConnected(getApplicationContext())) {
            // ネットワークエラー
            finish(TwitterPublishStatus.NETWORK_ERROR, null, null);
            return;
        }

        showProgress(R.string.D_C_publish_twitter_title);

        TwitterCore twitterCore = TwitterCore.getInstance();
        // This uses TwitterCore's default API client rather than a client built from the session,
        // as uploadImageToTwitter does.
        StatusesService twitterApiService =  twitterCore.getApiClient().getStatusesService();

        // The message is passed through TwitterUtils.getTrimMessage. mediaId is null for a
        // text-only tweet, and otherwise holds the id returned by the upload.
        Call<Tweet> call = twitterApiService.update(
                TwitterUtils.getTrimMessage(mData.getMessage()),
                null,
                false,
                null,
                null,
                null,
                false,
                false,
                mediaId
        );

        call.enqueue(new Callback<Tweet>() {
            @Override
            public void success(Result<Tweet> result) {
                // On success the diary data is returned together with TWITTER_SUCCESS.
                dismissProgress();

                // 投稿完了
                finish(TwitterPublishStatus.TWITTER_SUCCESS, mData, null);
            }

            @Override
            public void failure(TwitterException exception) {
                dismissProgress();

                // This builds the error text with the same rule as the upload failure, but this
                // failure path also returns mData.
                String errorMessage = "";
                if(exception instanceof TwitterApiException) {
                    TwitterApiException apiException = (TwitterApiException) exception;
                    int errorCode = apiException.getErrorCode();
                    String message = apiException.getErrorMessage();
                    if(!CommonUtils.isEmpty(message)) {
                        errorMessage = message + " (" + String.valueOf(errorCode) + ")";
                    }
                }

                // 投稿失敗
                finish(TwitterPublishStatus.TWITTER_PUBLISH_FAILED, mData, errorMessage);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results that carry the auth client's request code are passed to it; any other
        // result is ignored here.
        if (requestCode == getTwitterAuthClient().getRequestCode()) {
            getTwitterAuthClient().onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * プログレスダイアログ表示
     * @param messageId 表示メッセージID
     */
    private void showProgress(Integer messageId) {
        // This guard keeps at most one progress dialog visible, which is what lets the dialog
        // opened for the upload carry on into the tweet.
        if (!CommonUtils.isNull(mProgress) && mProgress.isShowing()) {
            return;
        }

        // A null id selects the default processing text.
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
     * @param errorMessage エラーメッセージ
     */
    private void finish(TwitterPublishStatus status, DiaryData data, String errorMessage) {
        // The result code is always RESULT_OK, so the caller has to read the status extra. Null
        // data or a null message are put in as empty extras.
        Intent result = new Intent();
        result.putExtra(EXTRA_KEY_TWITTER_PUBLISH_STATUS, status);
        result.putExtra(EXTRA_KEY_DIARY_DATA, data);
        result.putExtra(EXTRA_KEY_ERROR_MESSAGE, errorMessage);
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    public void finish() {
        // Every exit passes through here, so the closing transition animation is always turned
        // off.
        super.finish();

        // アニメーションを無効
        overridePendingTransition(0, 0);
    }
}
