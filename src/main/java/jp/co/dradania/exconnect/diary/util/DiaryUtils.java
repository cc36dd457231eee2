/*
 * Helpers for the diary screens, built around a private SharedPreferences file that holds the last
 * nickname and a hashtag history. The history is stored as one comma-joined string, oldest first.
 * getHashTagHistoryList splits it into a list, and saveHashTagHistoryList merges new tags, trims
 * the list to the cap and writes it back, so both must agree on the comma separator.
 * extractHashtag pulls tags out of free text for that history. The rest builds UI pieces from
 * resources: a centered custom toast, an API error dialog builder that right-aligns for Arabic,
 * and a progress dialog. There is also a connectivity check.
 */
package jp.co.dradania.exconnect.diary.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.dradania.exconnect.R;
import jp.co.dradania.exconnect.connectlibrary.DataConnectError;

public class DiaryUtils {

    /**
     * Upper bound on stored history entries; when a save exceeds it, entries are dropped from the
     * front, which holds the oldest tags.
     */
    private static final int MAX_HASHTAG_COUNT = 20;
    private static final String PREFERENCE_FILE_NAME = "diary_info";
    private static final String KEY_NICKNAME = "latest_nickname";
    private static final String KEY_HASHTAG_HISTORY = "hash_tag_history";

    private DiaryUtils() {
    }

    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
    }

    public static String getLatestNickname(Context context) {
        // Returns an empty string when no nickname has been saved yet.
        return getSharedPreferences(context).getString(KEY_NICKNAME, "");
    }

    public static void saveLatestNickname(Context context, String nickname) {
        SharedPreferences preferences = getSharedPreferences(context);
        // apply() persists in the background, but later reads through SharedPreferences in this
        // process already see the new value.
        preferences.edit().putString(KEY_NICKNAME, nickname).apply();
    }

    private static String getHashTagHistory(Context context) {
        return getSharedPreferences(context).getString(KEY_HASHTAG_HISTORY, "");
    }

    /**
     * 設定に保存した履歴をListとして返す
     *
     * @param context コンテキスト
     * @return 履歴リスト
     */
    @NonNull
    public static List<String> getHashTagHistoryList(Context context) {
        List<String> hashTagHistoryList = new ArrayList<>();
        String hashTagHistory = getHashTagHistory(context);
        if (CommonUtils.isEmpty(hashTagHistory)) {
            return hashTagHistoryList;
        }

        // split with limit 0 drops trailing empty strings, so "#a,#b" gives ["#a", "#b"]. The
        // result is a mutable ArrayList, which saveHashTagHistoryList appends to and removes from.
        Collections.addAll(hashTagHistoryList, hashTagHistory.split(",", 0));
        return hashTagHistoryList;
    }

    /**
     * 履歴を設定に保存する（重複回避、古い順から削除）
     *
     * @param context     コンテキスト
     * @param hashTagList ハッシュタグリスト
     */
    public static void saveHashTagHistoryList(Context context, List<String> hashTagList) {

        // An empty input leaves the stored history untouched.
        if (hashTagList.isEmpty()) {
            return;
        }

        List<String> currentHashTagHistoryList = getHashTagHistoryList(context);
        List<String> addHashTagHistoryList = new ArrayList<>();

        // Tags already in the stored history are filtered out, and a tag repeated within
        // hashTagList is added only once.
        boolean isNot1CurrentHashTag = !currentHashTagHistoryList.isEmpty();

        if (isNot1CurrentHashTag) {
            boolean existence;
            for (int i = 0; i < hashTagList.size(); i++) {
                // existence stays true only while no stored tag equals newTag; the contains check
                // then also skips a tag already queued from earlier in hashTagList.
                existence = true;
                String newTag = hashTagList.get(i);
                for (String currentTag : currentHashTagHistoryList) {
                    if (currentTag.equals(newTag)) {
                        existence = false;
                        break;
                    }
                }
                if (existence && !addHashTagHistoryList.contains(newTag)) {
                    addHashTagHistoryList.add(newTag);
                }
            }

        } else {
            for (String newTag : hashTagList) {
                if (!addHashTagHistoryList.contains(newTag)) {
                    addHashTagHistoryList.add(newTag);
                }
            }
        }

        // When every tag is already stored, nothing is written, so existing tags keep their old
        // position and are not moved to the newest end.
        if (addHashTagHistoryList.isEmpty()) {
            return;
        }

        currentHashTagHistoryList.addAll(addHashTagHistoryList);

        // Example: 18 stored plus 5 new gives 23 entries, so deleteIndex is 3 and the first three,
        // oldest, entries are removed, leaving 20.
        int deleteIndex = (currentHashTagHistoryList.size() - MAX_HASHTAG_COUNT);
        if (deleteIndex > 0) {
            for (int i = 0; i < deleteIndex; i++) {
                currentHashTagHistoryList.remove(0);
            }
        }

        StringBuilder builder = new StringBuilder();
        for (String currentHashTagHistory : currentHashTagHistoryList) {
            builder.append(currentHashTagHistory);
            builder.append(",");
        }

        String saveData = builder.toString();
        // The list holds at least one tag here, so the built string ends with a comma that this
        // substring removes; "#a,#b," becomes "#a,#b".
        saveData = saveData.substring(0, saveData.length() - 1);

        SharedPreferences preferences = getSharedPreferences(context);
        preferences.edit().putString(KEY_HASHTAG_HISTORY, saveData).apply();

    }

    /**
     * 「#」でハッシュタグ区切りとします
     *
     * @param allComment コメント文
     * @return 抜き出したハッシュタグリスト
     */
    @NonNull
    public static List<String> extractHashtag(String allComment) {
        List<String> list = new ArrayList<>();

        if (CommonUtils.isEmpty(allComment)) {
            return list;
        }

        //ハッシュタグ文字列を抜き出す正規表現
        Pattern p = Pattern.compile("[#＃][Ａ-Ｚａ-ｚA-Za-z一-鿆0-9０-９ぁ-ヶｦ-ﾟー]+");
        Matcher m = p.matcher(allComment);
        while (m.find()) {
            list.add(m.group());
        }
        return list;
    }

    /**
     * ネットワーク接続の確認を行う
     *
     * @param context コンテキスト
     * @return ネットワークに接続しているか
     */
    public static boolean isNetWorkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (CommonUtils.isNull(manager)) {
            return false;
        }
        // getActiveNetworkInfo gives null when there is no active network, which makes this method
        // return false.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return !CommonUtils.isNull(info) && info.isConnected();
    }

    /**
     * トーストを返す
     *
     * @param context コンテキスト
     * @param text    テキスト
     * @return トースト
     */
    public static Toast getToast(Context context, String text) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Because a non-null root is passed, inflate attaches the toast layout to the new
        // FrameLayout and returns that FrameLayout. layout is therefore the wrapper, and
        // findViewById searches inside it.
        View layout = inflater.inflate(R.layout.diary_toast, new FrameLayout(context));
        TextView textView = layout.findViewById(R.id.toast_text);
        textView.setText(text);

        Toast toast = new Toast(context);
        toast.setView(layout);
        // Centers the toast with no offset, overriding the platform's default toast position.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);

        return toast;
    }

    public static Toast getToast(Context context, int id) {
        // id must be a string resource id; it is resolved to text and passed to the String
        // overload.
        return getToast(context, context.getString(id));
    }

    /**
     * SDK標準のエラーメッセージを作る
     *
     * @param errorInfo エラー情報
     * @return sdkのエラーメッセージ文字列
     */
    public static String getErrorMessage(DataConnectError errorInfo) {
        // Builds a leading newline, the SDK message, a space and the result code in parentheses;
        // message "Timeout" with result 3 gives "\nTimeout (3)".
        String message = ("\n" + errorInfo.getErrorMessage()) + " (" + errorInfo.getResult() + ")";
        return message;
    }

    /**
     * APIエラー時のダイアログを返す
     *
     * @param context      context
     * @param errorInfo    エラー情報
     * @param titleId      titleId
     * @param introduction 本文の文字列ID
     * @return dialog
     */
    public static MaterialDialog.Builder getAPIErrorDialog(Context context, DataConnectError errorInfo, int titleId, int introduction) {
        // The introduction text comes first, so the newline from getErrorMessage puts the SDK
        // message on its own line below it.
        String content = context.getString(introduction) + getErrorMessage(errorInfo);
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
                .title(titleId)
                .content(content)
                .positiveText(R.string.dialog_button_ok);

        // When the default language is Arabic, the title, content and buttons are aligned to END.
        // The Builder is returned unbuilt so callers can add more options before showing it.
        if (Locale.getDefault().getLanguage().equals("ar")) {
            builder.titleGravity(GravityEnum.END);
            builder.contentGravity(GravityEnum.END);
            builder.buttonsGravity(GravityEnum.END);
        }
        return builder;
    }

    /**
     * プログレスダイアログを返す
     *
     * @param context context
     * @param message メッセージ
     * @return ProgressDialog
     */
    public static ProgressDialog getProgressDialog(Context context, String message) {
        ProgressDialog dialog = new ProgressDialog(context);
        // Touching outside does not dismiss the dialog; cancelability through the back button is
        // left at the platform default.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage(message);

        return dialog;
    }
}
