/*
 * Holds one diary report built from a fastjson object by of(). of() copies the identifying fields
 * for every record, and copies the content fields only when the incoming mode is 0. The mode field
 * is what the rest of the class reads: a non-empty deletion time forces it to 1, and isValidData
 * accepts only 0. The Facebook, Twitter and image flags count as set only when non-null and
 * exactly 1. setPublishedFacebook and setPublishedTwitter set those link flags to 1 in place.
 */
package jp.co.dradania.exconnect.diary.data;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

import jp.co.dradania.exconnect.diary.util.CommonUtils;
import jp.co.dradania.exconnect.diary.util.DateUtils;

/**
 * 日報データクラス
 */
public class DiaryData implements Serializable {
    //モード定数
    private static final int MODE_ADD = 0;
    /**
     * Any mode other than MODE_ADD, not just this value, makes isValidData return false, since
     * that check compares with MODE_ADD alone.
     */
    private static final int MODE_DELETED = 1;

    private static final long serialVersionUID = 1L;

    //レポートID
    private String reportid;

    //投稿日時
    private String entrydate;

    //レポート日付
    private String reportdate;

    //メッセージ
    private String message;

    //ニックネーム
    private String nickname;

    //アカウントフォトフラグ
    private Integer persionimage;

    //日報画像
    private Integer image;

    //モード 0:追加　1:削除
    private int mode;

    //Facebook連携フラグ
    private Integer facebook_work;

    //Twitter連携フラグ
    private Integer twitter_work;

    /**
     * JSON形式の日報データからインスタンス生成
     *
     * @param jsonObject 日報データ
     * @return 変換オブジェクト
     */
    public static DiaryData of(JSONObject jsonObject) {
        DiaryData diaryData = new DiaryData();
        // getIntValue yields 0 for a missing key, so a record without a mode is read as an
        // addition unless a deletion time is present.
        int mode = jsonObject.getIntValue("mode");
        diaryData.setReportid(jsonObject.getString("reportguid"));
        diaryData.setEntrydate(jsonObject.getString("entrydatetime"));
        diaryData.setReportdate(jsonObject.getString("reportdate"));
        diaryData.setMode(mode);
        // A non-empty deletion time overrides whatever mode was sent; a null or empty string
        // leaves the sent mode unchanged.
        String deleteDateTime = jsonObject.getString("deletedatetime");
        if (deleteDateTime != null && deleteDateTime.length() > 0) {
            diaryData.setMode(MODE_DELETED);
        }

        // This tests the mode read from JSON, not the possibly overridden field, so a record with
        // mode 0 and a deletion time still gets its content copied, yet isValidData returns false
        // for it.
        if (mode == MODE_ADD) {
            diaryData.setMessage(jsonObject.getString("message"));
            // A missing nickname key becomes an empty string, which hasNickname reports as no
            // nickname.
            diaryData.setNickname(jsonObject.containsKey("nickname") ? jsonObject.getString("nickname") : "");
            // Missing flag keys read as 0 through getIntValue, so hasPersonimage, hasImage and the
            // isPublished checks return false for them.
            diaryData.setPersionimage(jsonObject.getIntValue("personimage"));
            diaryData.setImage(jsonObject.getIntValue("image"));
            diaryData.setFacebook_work(jsonObject.getIntValue("facebook_work"));
            diaryData.setTwitter_work(jsonObject.getIntValue("twitter_work"));
        }

        return diaryData;
    }

    public String getReportid() {
        return reportid;
    }

    public void setReportid(String reportid) {
        this.reportid = reportid;
    }

    public String getEntrydate() {
        return entrydate;
    }

    public void setEntrydate(String entrydate) {
        this.entrydate = entrydate;
    }

    public String getReportdate() {
        return reportdate;
    }

    public void setReportdate(String reportdate) {
        this.reportdate = reportdate;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getPersonimage() {
        return persionimage;
    }

    public void setPersionimage(Integer persionimage) {
        this.persionimage = persionimage;
    }

    public int getImage() {
        return image;
    }

    public void setImage(Integer image) {
        this.image = image;
    }

    public void setFacebook_work(Integer facebook_work) {
        this.facebook_work = facebook_work;
    }

    public void setTwitter_work(Integer twitter_work) {
        this.twitter_work = twitter_work;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * 投稿日時文字列取得
     *
     * @return 投稿日時文字列
     */
    public String getFormattedEntryDate() {
        // The raw entry string is kept as received; formatting for display is done by DateUtils on
        // each call.
        return DateUtils.formatEntryDATEStringFromJSONString(entrydate);
    }

    /**
     * ニックネーム有無チェック
     *
     * @return ニックネームあり:true なし:false
     */
    public boolean hasNickname() {
        return !CommonUtils.isEmpty(nickname);
    }

    /**
     * 人物画像有無チェック
     *
     * @return 人物画像あり:true なし:false
     */
    public boolean hasPersonimage() {
        // Only the value 1 counts: null, 0 or any other number means no person image.
        return !CommonUtils.isNull(persionimage) && persionimage == 1;
    }

    /**
     * 日報画像有無チェック
     *
     * @return 日報画像あり:true なし:false
     */
    public boolean hasImage() {
        return !CommonUtils.isNull(image) && image == 1;
    }

    /**
     * 有効な日報データかチェック
     *
     * @return 有効:true 無効:false
     */
    public boolean isValidData() {
        // For example, mode 1 from the JSON, or mode 0 with a non-empty deletion time (forced to 1
        // in of()), both give false here.
        return mode == MODE_ADD;
    }

    /**
     * Facebook連携済みかチェック
     *
     * @return 有効:true 無効:false
     */
    public boolean isPublishedToFacebook() {
        return !CommonUtils.isNull(facebook_work) && facebook_work == 1;
    }

    /**
     * Twitter連携済みかチェック
     *
     * @return 有効:true 無効:false
     */
    public boolean isPublishedToTwitter() {
        return !CommonUtils.isNull(twitter_work) && twitter_work == 1;
    }


    /**
     * Sets the flag to 1 so that isPublishedToFacebook returns true from now on.
     */
    public void setPublishedFacebook() {
        this.facebook_work = 1;
    }

    /**
     * Sets the flag to 1 so that isPublishedToTwitter returns true from now on.
     */
    public void setPublishedTwitter() {
        this.twitter_work = 1;
    }

    public int getPublishedTwitter() {
        return twitter_work;
    }

    public int getPublishedFacebook() {
        return facebook_work;
    }
}
