/*
 * Reads, writes and deletes the single stored person image in the app's files directory. It also
 * registers camera photos with MediaStore and turns image URIs into file paths through FileHelper.
 * Every person-image method works on the File from getSavedPersonimageFilePath, so they all use
 * one location, and existence is checked on each call rather than cached.
 */
package jp.co.dradania.exconnect.diary.util;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import jp.co.dradania.exconnect.setting.util.FileHelper;

/**
 * 画像関連のUtilクラス。
 * 端末に保存する投稿者画像(personimage)の読み書きと、画像URIからファイルパスへの変換を行う。
 */
public class ImageUtils {

    /**
     * 投稿者画像はアプリ専用領域(files)にこのファイル名で1枚だけ保存する。
     */
    private static final String PERSON_IMAGE_FILE_NAME = "personimage.png";

    /**
     * Only static helpers.
     */
    private ImageUtils() {
    }

    /**
     * 保存済み投稿者画像のファイルを返す。ファイルが無くてもパスは返す。
     *
     * @param context コンテキスト
     * @return 投稿者画像のファイル
     */
    public static File getSavedPersonimageFilePath(Context context) {
        // The File is built on each call and says nothing about whether the image exists.
        return new File(context.getFilesDir(), PERSON_IMAGE_FILE_NAME);
    }

    /**
     * 投稿者画像が保存されているかどうか。
     *
     * @param context コンテキスト
     * @return true:保存済み
     */
    public static boolean existPersonimage(Context context) {
        // Checks only that the file exists, not that it decodes.
        return getSavedPersonimageFilePath(context).exists();
    }

    /**
     * 保存済み投稿者画像を読み込む。
     *
     * @param context コンテキスト
     * @return 画像(読めない場合はnull)
     */
    public static Bitmap getSavedPersonImage(Context context) {
        // decodeFile returns null for a missing or undecodable file, so callers need not call
        // existPersonimage first.
        return BitmapFactory.decodeFile(getSavedPersonimageFilePath(context).getPath());
    }

    /**
     * 投稿者画像を保存する。既存の画像は上書きされる。
     *
     * @param context コンテキスト
     * @param bitmap  画像(nullの場合は何もしない)
     */
    public static void savePersonImage(Context context, Bitmap bitmap) {
        if (CommonUtils.isNull(bitmap)) {
            return;
        }
        FileOutputStream out = null;
        try {
            // Opening the stream truncates any existing file, which is how the old image gets
            // overwritten. PNG is lossless, so the quality value of 100 has no effect.
            out = new FileOutputStream(getSavedPersonimageFilePath(context));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // A failed save is only printed; the caller gets no result either way.
            e.printStackTrace();
        } finally {
            // Closing in finally releases the file even when writing fails.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 保存済み投稿者画像を削除する。
     *
     * @param context コンテキスト
     */
    public static void deleteSavedPersonimage(Context context) {
        File file = getSavedPersonimageFilePath(context);
        // A missing file is a no-op, and the result of delete is not checked.
        if (file.exists()) {
            //noinspection ResultOfMethodCallIgnored
            file.delete();
        }
    }

    /**
     * カメラで撮影した画像ファイルをMediaStoreのデータベースに登録する。
     * 登録できない場合はファイルのURIを返す。
     *
     * @param context  コンテキスト
     * @param filePath 画像ファイルのパス
     * @return 登録した画像のURI
     */
    public static Uri registerDatabase(Context context, String filePath) {
        ContentValues values = new ContentValues();
        // The MIME type is set to image/jpeg whatever the file actually holds; the DATA column
        // stores the path and DATE_TAKEN the current time in milliseconds.
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.DATA, filePath);
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        Uri uri = null;
        try {
            // insert can throw or return null; both cases fall through to the file URI below.
            uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return CommonUtils.isNull(uri) ? Uri.fromFile(new File(filePath)) : uri;
    }

    /**
     * URIが指す画像にファイルパス(DATAカラム)があるかどうか。
     * ファイルパスを持たない画像(クラウド上の画像等)はfalseになる。
     *
     * @param context コンテキスト
     * @param uri     画像のURI
     * @return true:ファイルパスを取得できる
     */
    public static boolean existDataColumn(Context context, Uri uri) {
        try {
            // A null or empty path gives false, as does a RuntimeException thrown while resolving
            // the URI.
            return !CommonUtils.isEmpty(getPathFromUri(context, uri));
        } catch (RuntimeException e) {
            // DATAカラムの無いURI
            return false;
        }
    }

    /**
     * URIから画像ファイルのパスを取得する。
     *
     * @param context コンテキスト
     * @param uri     画像のURI(content://またはfile://)
     * @return ファイルパス(取得できない場合はnull)
     */
    public static String getPathFromUri(Context context, Uri uri) {
        // Resolution is left entirely to FileHelper, including what it returns for URIs it cannot
        // map.
        return FileHelper.getImageFilePathFromUri(context, uri);
    }
}
