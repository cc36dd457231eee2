/*
 * Static bridge between the settings screens and the register and cloud link. send, receive and
 * disconnect each create a new request object in a static field, replacing any earlier one, and
 * the flag getters, error getters and dialog calls act on that latest object. So send must run
 * before the send getters, sendend and the send dialog calls, receive before their receive
 * counterparts, and disconnect before getbledisconnectDeal, since those calls read the field. It
 * also holds small helpers for external storage, FileProvider URIs, gallery paths and deletion.
 */
package jp.co.dradania.exconnect.setting.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jp.co.dradania.exconnect.R;
import jp.co.dradania.exconnect.connectdb.ConnectDataBase_SP001;
import jp.co.dradania.exconnect.connectlibrary.BluetoothRegDataDeal;
import jp.co.dradania.exconnect.connectlibrary.BluetoothRegWorkDeal;
import jp.co.dradania.exconnect.connectlibrary.CloudSendSettingFile;
import jp.co.dradania.exconnect.connectlibrary.DataConnectError;
import jp.co.dradania.exconnect.connectlibrary.ExResult;
import jp.co.dradania.exconnect.connectlibrary.PhoneInfo;
import jp.co.dradania.exconnect.connectlibrary.RegBleDisconnect;
import jp.co.dradania.exconnect.connectlibrary.RegConnectInfo;
import jp.co.dradania.exconnect.connectlibrary.RegReceiveSettingFile;
import jp.co.dradania.exconnect.connectlibrary.RegSendSettingFile;
import jp.co.dradania.exconnect.regfile.logical.RegisterSettings;
import jp.co.dradania.exconnect.regfile.physical.FileAll;

/**
 * 設定画面からレジ・クラウドへの橋渡し。
 * <p>
 * send / receive / disconnect はレジ通信を開始するだけで、完了は
 * getsendsettingfileDeal / getreceivesettingfileDeal / getbledisconnectDeal が 1 になるまで
 * 呼び出し元がポーリングする。実行中の通信は種類ごとに 1 つだけ保持する。
 */
public class FileHelper {

    /** 設定ファイル送信 */
    private static RegSendSettingFile regSendSettingFile = null;
    /** 送信した設定ファイルのパス */
    private static String sendSettingFile = null;
    /** 設定ファイル受信 */
    private static RegReceiveSettingFile regReceiveSettingFile = null;
    /** 受信したレジコード */
    private static String receiveRegCode = null;
    /** BLE切断 */
    private static RegBleDisconnect regBleDisconnect = null;
    /** クラウド送信エラー情報（null:エラーなし） */
    private static DataConnectError clouddatadealError = null;

    /**
     * 選択中レジの本体設定ファイル(AUTOPGM/FILE092P.092)を取得する。
     *
     * @return 本体設定ファイル、ファイルがない場合 null
     */
    public static FileAll getRegFileAll() {
        // Uses the register currently selected in RegConnectInfo rather than a caller-supplied
        // code.
        return RegisterSettings.getFileAll(RegConnectInfo.getSelectRegCode());
    }

    /**
     * 設定ファイル送信(9002)を開始する。
     *
     * @param context コンテキスト
     * @param regCode レジコード
     * @param ids     送信するファイル番号（null・空の場合は全ファイル）
     */
    public static void send(Context context, String regCode, int[] ids) {
        // file stays null unless specific ids are requested and the register's file set loads, so
        // an empty id array or a missing file set falls back to a full send.
        String file = null;
        FileAll fileAll = RegisterSettings.getFileAll(context, regCode);
        if (ids != null && ids.length > 0 && fileAll != null) {
            // 指定ファイルのみを圧縮した個別送信ファイル(.IT)を作成する
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", new Locale("en", "US"));
            // The name is built as folder, base name, underscore, timestamp, extension and
            // individual-send mark, in that order.
            file = new PhoneInfo(context).getBackupSettingFileFolder(regCode)
                    + BluetoothRegDataDeal.REG_SETTING_FILE_NAME_ALL + "_" + sdf.format(new Date())
                    + BluetoothRegDataDeal.REG_SETTING_FILE_EXT_ALL
                    + BluetoothRegDataDeal.REG_SETTING_FILE_MARK_SEND_INDIVIDUAL;
            // Only the listed file numbers are packed into that file, and this happens before the
            // request starts.
            fileAll.compressSelectedFiles(file, ids);
        }
        // Replaces any earlier send request, so the status, error and dialog calls then refer to
        // this one.
        regSendSettingFile = new RegSendSettingFile(context);
        // null の場合は全ファイルの送信ファイル(.AT)が作成される
        regSendSettingFile.sendRequest(regCode, file);
        // Keeps the path the request actually used, including the generated full-send file when
        // file was null, so that sendend can delete it on failure.
        sendSettingFile = regSendSettingFile.getSendSettingFile();
    }

    /**
     * 設定ファイル受信(9001)を開始する。
     *
     * @param context コンテキスト
     * @param regCode レジコード
     * @param ids     受信するファイル番号（null の場合は全ファイル）
     */
    public static void receive(Context context, String regCode, int[] ids) {
        receive(context, regCode, ids, null);
    }

    /**
     * 設定ファイル受信(9001)を開始する。
     *
     * @param context コンテキスト
     * @param regCode レジコード
     * @param ids     受信するファイル番号（null の場合は全ファイル）
     * @param fileNos 本体設定ファイルに反映するファイル番号（EY200JP / EY201）
     */
    public static void receive(Context context, String regCode, int[] ids, int[] fileNos) {
        // Remembered so that receiveend evicts the right register's cached file set.
        receiveRegCode = regCode;
        regReceiveSettingFile = new RegReceiveSettingFile(context);
        regReceiveSettingFile.sendRequest(regCode, ids, fileNos);
    }

    /**
     * BLE切断(0016)を開始する。
     */
    public static void disconnect(Context context, String regCode) {
        regBleDisconnect = new RegBleDisconnect(context);
        regBleDisconnect.sendRequest(regCode, 1);
    }

    /**
     * クラウド接続時、本体設定ファイルをクラウドに送信する(SetSettingData)。
     *
     * @param mode 0:送信後(.AT)、1:受信後(.AR)
     */
    public static void clouddatadeal(Context context, String regCode, int mode) {
        // Cleared first so that a skipped or successful run reports no error left over from an
        // earlier call.
        clouddatadealError = null;
        String connectCloud = new ConnectDataBase_SP001(context)
                .SP001_ValueSearch(ConnectDataBase_SP001.SP001_CONNECT_CLOUD);
        // Only the stored value "1" enables cloud sending; null or any other value returns without
        // sending.
        if (!"1".equals(connectCloud)) {
            return;
        }
        String settingFile = BluetoothRegWorkDeal.makesendsettingfile(context, regCode, mode);
        CloudSendSettingFile cloudSendSettingFile = new CloudSendSettingFile(context);
        // The request runs here in the call, and only an ERROR result stores its error object.
        if (cloudSendSettingFile.sendRequest(regCode, settingFile) == ExResult.ERROR) {
            clouddatadealError = cloudSendSettingFile.getErrorResult();
        }
    }

    /** 送信フラグ取得(1:完了) */
    public static int getsendsettingfileDeal() {
        return regSendSettingFile.getSendsettingfiledeal();
    }

    /** 受信フラグ取得(1:完了) */
    public static int getreceivesettingfileDeal() {
        return regReceiveSettingFile.getReceivesettingfiledeal();
    }

    /** 切断フラグ取得(1:完了) */
    public static int getbledisconnectDeal() {
        return regBleDisconnect.getBledisconnectdeal();
    }

    public static DataConnectError getsendErrorResult() {
        return regSendSettingFile.getErrorResult();
    }

    public static DataConnectError getreceiveErrorResult() {
        return regReceiveSettingFile.getErrorResult();
    }

    public static DataConnectError getclouddatadealErrorResult() {
        return clouddatadealError;
    }

    /**
     * 送信終了処理。送信に失敗した送信ファイルは削除する。
     */
    public static void sendend() {
        DataConnectError error = regSendSettingFile.getErrorResult();
        // A null error or a result of 0 counts as success and keeps the file; any non-zero result
        // deletes it.
        if (error != null && error.getResult() != 0) {
            deleteFileByPath(sendSettingFile);
        }
        // Cleared so that a later sendend with no new send has nothing to delete.
        sendSettingFile = null;
    }

    /**
     * 受信終了処理。受信した本体設定ファイルを次回 getRegFileAll で読み直す。
     */
    public static void receiveend() {
        RegisterSettings.fileAllMapRemove(receiveRegCode);
    }

    public static void sendProgressDialogEnd() {
        regSendSettingFile.progressDialogEnd();
    }

    public static void receiveProgressDialogEnd() {
        regReceiveSettingFile.progressDialogEnd();
    }

    public static void sendProcessdialogTitleSet(String title) {
        regSendSettingFile.processdialogTitleSet(title);
    }

    public static void receiveProcessdialogTitleSet(String title) {
        regReceiveSettingFile.processdialogTitleSet(title);
    }

    /**
     * 送受信後のBLE強制切断設定(SP001 REG.BLE.FORCED.DISCONNECT)を取得する。
     *
     * @return "1":強制切断
     */
    public static String getsp001RegBleForcedDisconnect(Context context) {
        return new ConnectDataBase_SP001(context)
                .SP001_ValueSearch(ConnectDataBase_SP001.SP001_REG_BLE_FORCED_DISCONNECT);
    }

    /**
     * 外部ストレージの共有フォルダ(DCIM 等)のファイルを取得する。フォルダがなければ作成する。
     */
    public static File getExternalStorageFileFromName(String type, String fileName) {
        File dir = Environment.getExternalStoragePublicDirectory(type);
        // The result of mkdirs is ignored; the File is returned whether or not the folder could be
        // made.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, fileName);
    }

    /**
     * 外部ストレージ直下からの相対パスのファイルを取得する。フォルダがなければ作成する。
     */
    public static File getExternalStorageFileFromPath(String path) {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        // Example: "pop/x.png" creates the ".../pop" folder if it is absent; a bare file name's
        // parent is the storage root itself.
        File dir = file.getParentFile();
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return file;
    }

    /**
     * FileProvider(authority: provider_name)経由のURIを取得する。
     */
    public static Uri getFileUri(Context context, File file) {
        // The authority comes from the provider_name string resource, which must match the
        // authority of the FileProvider the app declares.
        return FileProvider.getUriForFile(context, context.getString(R.string.provider_name), file);
    }

    /**
     * ギャラリーで選択した画像のURIからファイルパスを取得する。
     *
     * @return ファイルパス、取得できない場合 null
     */
    public static String getImageFilePathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // A file URI already carries the path, so no content query is needed.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        String[] projection = {MediaStore.Images.Media.DATA};
        // Other schemes are resolved through the media store's DATA column. A null cursor, an
        // empty result or a null column value leaves null, and a missing column throws.
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
            // Closed once the first row is read; any later rows are ignored.
            cursor.close();
        }
        return path;
    }

    /**
     * ファイルを削除する。
     */
    public static void deleteFileByPath(String path) {
        if (path == null) {
            return;
        }
        File file = new File(path);
        // A missing file is skipped quietly, and the result of delete is not checked.
        if (file.exists()) {
            file.delete();
        }
    }
}
