/*
 * Runs one Bluetooth LE session with a register terminal at a time. dealStart and initDeal find
 * the device and connect on a worker thread, and the GATT callback, once services are discovered,
 * posts the numeric job mode to mCommandHandler on the main looper. The handler starts a
 * SendReceiveDataDealResponseTask, whose background loop walks a numbered step table (mDealno) and
 * writes control and job packets through writePacket, while onCharacteristicWrite feeds the rest
 * of each packet in 57-byte writes. Notifications are reassembled by analyzeData on the main
 * looper, which checks the XOR byte, moves mDealno on and appends payload bytes to a file opened
 * by openFile. The task thread and the main thread share mDealno, mDealnoBak, errorno and the file
 * fields without locking, and most session ends pass through handler message 1009, which stops the
 * timeout, closes the dialog, disconnects when the start mode asks for it and shows any error.
 */
package jp.co.dradania.exconnect.connectlibrary;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import jp.co.dradania.exconnect.R;
import jp.co.dradania.exconnect.dialog.CustomizedProgressDialog;
import jp.co.dradania.exconnect.regfile.common.BinaryCodedDecimalTool;
import jp.co.dradania.exconnect.regfile.physical.FileAll;
import jp.co.dradania.exconnect.regfile.physical.FileModel;
import jp.co.dradania.exconnect.utils.MaterialDlg;

/**
 * Holds the constants and per-session state for exchanging commands, sales data and setting data
 * with a registration terminal over Bluetooth LE GATT.
 * Builds framed packets (length, header, payload, XOR check byte) and sends each one through the
 * GATT characteristic held by this class.
 * LogDsp keeps the usual log call shapes, but every method returns 0 and prints nothing. The
 * string concatenations passed to it, such as "mFileNo=" + mFileNo, are still evaluated.
 */
public class BluetoothRegDataDeal {
    private static final String TAG = "BluetoothRegDataDeal";

    /**
     * Error number for a cancelled session. onServicesDiscovered, the task loop and
     * getProgressDialogCanceledEndDeal write the literal -70000 rather than this name, and
     * getErrorMessage maps that value to the cancel text, so all of these must change together.
     */
    public static final int CANCEL_BLE				= -70000;
    /**
     * Error numbers kept in errorno. getErrorMessage turns each of -60000 to -60012 into its own
     * string resource, while any other negative value gets the generic error text with the number
     * appended. Most of the code writes these values as literals, for example errorno = -60005 on
     * a timeout, so a renumbering has to touch those places as well.
     */
    public static final int ERROR_BLE_NO_CONNECT								= -60001;
    private static final int	ERROR_BLE										= -60000;
    private static final int	ERROR_BLE_REG_NO_CONNECT								= -60002;
    private static final int	ERROR_BLE_REG_NO_NOTICE							= -60003;
    private static final int	ERROR_BLE_COMPACKET							= -60004;
    private static final int	ERROR_BLE_TIMEOUT							= -60005;
    private static final int	ERROR_BLE_NO_AREA							= -60006;
    private static final int	ERROR_BLE_NO_SETTINGDATA							= -60007;
    private static final int	ERROR_BLE_PARAMETER							= -60008;
    private static final int	ERROR_BLE_RECEIVEDDATA							= -60009;
    private static final int	ERROR_BLE_DISCONNECTED							= -60010;
    private static final int	ERROR_BLE_REG_NO_CONNECT_IN_USE						= -60011;
    private static final int	ERROR_BLE_REG_LIMITED_BY_LAW						= -60012;


    /**
     * Handler message ids posted through CommandHandlerSendMessage and matched as literals in
     * mCommandHandler: 1001 stops the scanner, 1002 shows the connecting dialog, 1003 refreshes
     * the status text, 1009 ends the session and 1010 retries after a refused
     * start-of-transmission write.
     */
    private static final int	COMMANDHANDLER_BLESCANSTOP										= 1001;
    private static final int	COMMANDHANDLER_BLEREGCONNECTING_PROCESSDIALOGDSP	= 1002;
    private static final int	COMMANDHANDLER_BLEREGCONNECTSTATUS_DSP	= 1003;
    private static final int	COMMANDHANDLER_BLEEND	= 1009;
    private static final int	COMMANDHANDLER_BLEEND2	= 1010;
    /**
     * Retry limit for message 1010. The counter is raised before it is compared, so with 2 the
     * first and second refusals disconnect and start again, while the third gives up with -60003.
     * A successful characteristic write in sendResponse puts the counter back to 0, so only
     * refusals in a row count.
     */
    private static int	COMMANDHANDLER_BLEEND2_COUNTMAX	= 2;

    /**
     * onCharacteristicChanged compares each notifying characteristic's UUID against this same
     * text, ignoring case, and drops notifications that come from any other characteristic.
     */
    public static final String CHARACTERISTIC_SERVICE_UUID				= "0179bbd1-5351-48b5-bf6d-2167639bc867";
    public static final String VSSPP_SERVICE_UUID							= "0179bbd0-5351-48b5-bf6d-2167639bc867";
    /**
     * The standard Client Characteristic Configuration descriptor UUID and, below, the standard
     * Immediate Alert service UUID, both written in the Bluetooth base-UUID form.
     */
    public static final String CLIENT_CHARACTERISTIC_CONFIG				= "00002902-0000-1000-8000-00805f9b34fb";
    public static final String SERVICE_IMMEDIATE_ALERT						= "00001802-0000-1000-8000-00805f9b34fb";

    /**
     * Packet type values that analyzeData compares as bytes: a packet of type 0xF2 ends the
     * session with -60011, and one of type 0xF6 ends it with -60012 when its first payload byte is
     * 0x01 and with -60002 otherwise.
     */
    private static final char	BLE_PACKET_TYPE_COMMUNICATION_END	= '\u00F6';
    private static final char	BLE_PACKET_TYPE_BUSY	= '\u00F2';

    // Frequently used character string tagname(used for registration data receiving)
    public static final String FILENO_SALES_FIX								= "0001";
    public static final String FILENO_SALES_FUNC							= "0002";
    public static final String FILENO_SALES_PLU								= "0004";
    public static final String FILENO_SALES_DEPT								= "0005";
    public static final String FILENO_SALES_GROUP							= "0006";
    public static final String FILENO_SALES_CLERK							= "0011";
    public static final String FILENO_SALES_TIMEATTENDANCE					= "0019";
    public static final String FILENO_SALES_CHECKINDEX						= "0015";
    public static final String FILENO_SALES_GT								= "0020";
    public static final String FILENO_SALES_CONFIRM							= "14";
    public static final String FILENO_SETTING_ALL					= "0092";
    public static final String FILENO_SETTING_MESSAGE					= "0032";
    public static final String FILENO_SETTING_FUNC							= "0002";
    public static final String FILENO_SETTING_PLU							= "0004";
    public static final String FILENO_SETTING_DEPT							= "0005";
    public static final String FILENO_SETTING_GROUP							= "0006";
    public static final String FILENO_SETTING_CLERK							= "0007";
    public static final String FILENO_SETTING_REPORTHEADER					= "0024";
    public static final String FILENO_SETTING_TAX							= "0025";
    public static final String FILENO_SETTING_DAILYXZ						= "0029";
    public static final String FILENO_SETTING_CLERKITEM						= "0030";
    public static final String FILENO_SETTING_GENERAL						= "0022";
    public static final String FILENO_SETTING_GRAFICLOGO	     			= "0047";
    public static final String FILENO_SETTING_POP1							= "0078";
    public static final String FILENO_SETTING_POP2							= "0079";
    public static final String FILENO_SETTING_POP3							= "0080";
    public static final String FILENO_SETTING_POP4							= "0081";
    public static final String FILENO_SETTING_POP5							= "0082";
    public static final String FILENO_SALES_DAILY							= "0000";
    public static final String FILENO_SALES_MONTHLY							= "0010";
    public static final String FILENO_SALES_HORLY							= "0009";
    public static final String FILENO_SALES_EJ								= "0048";
    /**
     * Transfer codes as ASCII bytes. ReceiveSettingTaskDeal stores 80, which is 'P',
     * SendSettingTaskDeal stores 83, which is 'S', and uncompresseddeal branches on 'G', 'X' and
     * 'Z'. The transfer byte is the detail byte of the request packet and also becomes the letter
     * after the file number in the received file name.
     */
    private static final byte   JOB_DATA_TRANSFER_SEND_PGM					= 'S';
    private static final byte   JOB_DATA_TRANSFER_GET_PGM				= 'P';
    public static final byte   JOB_DATA_TRANSFER_GET_X				= 'X';
    public static final byte   JOB_DATA_TRANSFER_GET_Z				= 'Z';
    public static final byte   JOB_DATA_TRANSFER_GET_G				= 'G';

    /**
     * Values for processdialogdsp. With 0, a progressDialogStart call whose title is not fixed
     * shows nothing; once a dialog is created the field becomes 2, which enables the cancel button
     * in onPreExecute and allows the horizontal bar style.
     */
    public static final int DIALOGDSP_HIDE				= 0;
    public static final int DIALOGDSP_DSP					= 1;
    public static final int DIALOGDSP_DSP_CANCEL					= 2;

    /**
     * Values held in mProgressDialogCanceled. The cancel listener sets 1, and analyzeData,
     * onServicesDiscovered and the task loop all stop work when they see it; dealStart and each
     * new dialog put it back to 0.
     */
    private static final int PROGRESSDIALOGCANCELED_OFF			= 0;
    private static final int PROGRESSDIALOGCANCELED_ON			= 1;


    /**
     * Compression flags: 99 is 'c' and 110 is 'n' in ASCII. Setting and remote jobs store 99 in
     * mComp, sales and unsent-data jobs store 110, and writeDealSetting sends mComp as the first
     * byte after the 01 00 81 header.
     */
    private static final byte   JOB_DATA_COMP_ON				= 99;
    private static final byte   JOB_DATA_COMP_NON				= 110;


    // string for receiving record rangement
    public static final String FILENO_REMOTE_TIME_CARD						= "6";
    public static final String FILENO_REMOTE_DAILY						= "1";

    // CASIOregistration terminal information file name and file extension
    public static String							REG_SALESDATAMAINTENANCE_FILE_NAME				= "FILE048Z";
    public static String							REG_SALESDATAMAINTENANCE_FILE_EXT				= ".048";
    public static String							REG_SALESDATAMAINTENANCE_FILE							= "FILE048Z.048";
    public static String REG_SALESCHECK_FILE_NAME				= "FILE001X";
    public static String REG_SALESCHECK_FILE_EXT				= ".001";
    public static String REG_SALESCHECK_FILE							= "FILE001X.001";

    // command number received from CASIO registration terminal
    public static final String DEAL_COMMAND_BLE_END						= "9999";
    public static final String DEAL_COMMAND_RECEIVE_SETTING_START						= "9001";
    public static final String DEAL_COMMAND_SEND_SETTING_START						= "9002";
    public static final String DEAL_COMMAND_RECEIVE_SALES_START						= "9003";
    public static final String DEAL_COMMAND_RECEIVE_SALES_BEFORE						= "9004";
    public static final String DEAL_COMMAND_RECEIVE_SALES_MAIN						= "9005";
    public static final String DEAL_COMMAND_RECEIVE_SALES_AFTER						= "9006";
    public static final String DEAL_COMMAND_RECEIVE_UNSENT_SALES_MAIN						= "9007";
    /**
     * openFile appends ".IR" when individual file numbers were given through setmFileNoSetting and
     * ".AR" otherwise, for setting reception (job 9001) only; it writes those suffixes as
     * literals.
     */
    public static String REG_SETTING_FILE_NAME_ALL					= "FILE092P";
    public static String REG_SETTING_FILE_EXT_ALL				= ".092";
    public static final String REG_SETTING_FILE_MARK_RECEIVE						= "R";
    public static final String REG_SETTING_FILE_MARK_SEND				= "T";
    public static final String REG_SETTING_FILE_MARK_RECEIVE_INDIVIDUAL			= ".IR";
    public static final String REG_SETTING_FILE_MARK_RECEIVE_ALL					= ".AR";
    public static final String REG_SETTING_FILE_MARK_SEND_INDIVIDUAL				= ".IT";
    public static final String REG_SETTING_FILE_MARK_SEND_ALL						= ".AT";
    /**
     * Suffix for the uncompressed copy that uncompresseddeal writes next to the received file and
     * deletes again once it has been merged or copied.
     */
    public static String REG_UNCOMPRESSED_FILE_MARK					= ".uncompressed";
    public static final String REG_SETTING_FILE_MARK_ALL	= "A";
    public static final String REG_SETTING_FILE_MARK_INDIVIDUAL					= "I";

    public static final String SERVICE_DEVICE_INFORMATION					= "0000180a-0000-1000-8000-00805f9b34fb";

    /**
     * Prefix of every file name built by openFile and copysalesdatafile.
     */
    static private String							WRITEFILE_NAME_HEAD			= "FILE";

    /**
     * Title used by progressDialogStart and processdialogTitleReSet when no title is passed and
     * the title is not fixed; null or empty falls back to the default process title.
     */
    private String processdialogtitle;

    /**
     * Device returned by the scanner for mBdCode; null means the scan failed, and the session then
     * ends with -60001.
     */
    private BluetoothDevice										mDevice;

    /**
     * mComp and mTransfer are the two bytes that writeDealSetting puts in front of the payload,
     * and mTransfer is also the first payload byte of sendDealRemote. The task deal methods set
     * mComp, and for setting jobs mTransfer, before they start the task.
     */
    private byte																mComp;
    private byte																mTransfer;

    // Receiving buffer
    private ByteBuffer	  														mBuffer;

    /**
     * mFileNo names the file to request and is overwritten by the reply header in jobs 9005 and
     * 9007; mFileDateTime is the yyyyMMddHHmmss stamp put into the saved file name; the two record
     * numbers are passed as the last two arguments of writeDealSetting.
     */
    private String				mFileDateTime;
    private String				mFileNo;
    private String[]			mFileNoSetting;
    private int[]				mFileNos;
    private String				mStartRecordNo;
    private String				mEndRecordNo;

    /**
     * Session mode read through getSendReceiveDataDealMode: sendreceivedatadealModeStart sets 0,
     * and the end of a task, message 1009 and endDeal with a non-negative argument set 1.
     */
    public static int SENDRECEIVEDDATADEALMODE_START						= 0;
    public static int SENDRECEIVEDDATADEALMODE_END						= 1;

    /**
     * Handler ids equal to the numeric value of each job command string, for example "0008" parses
     * to 8; mCommandHandler matches the numbers as literals, not through these names.
     */
    public static final int COMMANDHANDLER_SYSTEM_DATETIME_SET = 1;// Set time
    private static final int		COMMANDHANDLER_DATETIME_INFO_GET			= 7;  // Get Date
    public static final int COMMANDHANDLER_REG_INFO_GET 					= 8;  // Registration Terminal Information Get
    public static final int COMMANDHANDLER_UNSENT_DATA_GET				= 9;  // unsent data number get
    public static final int COMMANDHANDLER_ECHO_BACK						= 10; // Echo back
    public static final int COMMANDHANDLER_BLE_DISCONNECT					= 16; // BLE Disconnect
    public static final int COMMANDHANDLER_XZ_START					= 13; // Current Sales Clear / accumlate
    public static final int COMMANDHANDLER_SALES_CONFIRM					= 14; // Sales data confirmation
    public static final int COMMANDHANDLER_BLE_END							= 9999; // BLE end
    public static final int COMMANDHANDLER_RECEIVE_SETTING_START							= 9001; // Setting data receiving
    public static final int COMMANDHANDLER_SEND_SETTING_START							= 9002; // Setting data sending
    public static final int COMMANDHANDLER_RECEIVE_SALES_START							= 9003; // Sales data receiving start
    public static final int COMMANDHANDLER_RECEIVE_SALES_BEFORE						= 9004; // Sales data receiving pre-command
    public static final int COMMANDHANDLER_RECEIVE_SALES_MAIN						= 9005; //Sales data receiving command
    public static final int COMMANDHANDLER_RECEIVE_SALES_AFTER						= 9006; //Sales data receiving post-command
    public static final int COMMANDHANDLER_RECEIVE_UNSENT_SALES_MAIN						= 9007; //Unsent sales data receiving command

    // DEAL JOB Command for BLE data sending(sending button push etc)
    public static final String	JOB_COMMAND_BLE_DISCONNECT						= "0016"; // BLE Disconnect
    public static final String	JOB_COMMAND_SYSTEM_DATETIME_SET						= "0001"; // Set time
    public static final String	JOB_COMMAND_DATETIME_INFO_GET							= "0007";  // Get Date
    public static final String	JOB_COMMAND_REG_INFO_GET  										= "0008";  // Registration terminal information read
    public static final String	JOB_COMMAND_UNSENT_DATA_GET									= "0009";  // unsent data number read
    public static final String	JOB_COMMAND_ECHO_BACK							= "0010"; // Echo back
    // Deal stage command for BLE
    public static final String	JOB_COMMAND_XZ_START							= "0013"; // Current Sale Clear / Accumulation
    public static final String	JOB_COMMAND_SALES_CONFIRM							= "0014"; // Sales data confirmation start

    /**
     * Receive and send states kept in mSeq, written as literals in the code: 1 waits for the low
     * length byte, 2 for the high length byte, 3 collects the body, 4 checks the XOR byte, and 5
     * means a packet is being sent in slices that onCharacteristicWrite continues.
     */
    private final int SEQ_LEN1 = 1;
    private final int SEQ_LEN2 = 2;
    private final int SEQ_DATA = 3;
    private final int SEQ_SUM = 4;
    private final int SEQ_RES = 5;

    /**
     * Largest slice of a packet written to the characteristic at once; sendBuffer uses the literal
     * 57.
     */
    private final int WRITE_SIZE = 57;

    /**
     * Number of length bytes in front of each packet. The length field does not count them, so a
     * whole packet is mPacketLength + 2 bytes in both directions.
     */
    private final int LEN_PACKET_HEADER = 2;

    private final int LEN_PACKET_FOOTER = 0;
    /** エコーバックデータ */
    private String ECHOBACK_DATA = "1234567890";

    /** REGから受信したファイル保存先ディレクトリ名 */
    private String REG_DATA_FOLDER_SETTING = "/AUTOPGM/";
    /** REGから受信したファイル保存先バックアップディレクトリ名 */
    private String REG_DATA_FOLDER_SETTING_BACKUP = "/AUTOPGMBACK/";
    /** REGから受信したファイル保存先ディレクトリ名 */
    private String REG_DATA_FOLDER_SALES = "/XZ/";
    /** コンテキスト */
    private Context mContext;
    /** BLE SCANNER */
    private BleRegScanner mBleRegScanner;
    /** BLE CONNECTER */
    private BleRegConnecter mBleRegConnecter;
    /** BLEデバイスとの接続状態 */
    private int mStatus = 0;
    /** BLEデバイスとのコネクション */
    private BluetoothGatt mGatt = null;
    /** BLEデバイスとのインタフェース */
    private BluetoothGattCharacteristic mCh = null;
    /** パケット長 */
    private int mPacketLength = 0;
    /** 受信データ長 */
    private int mReceivedLength = 0;
    /** 送信データバッファの次の送信データのオフセット */
    private int mOffsetWrite = 0;
    /** 受信/送信データ シーケンス */
    private int mSeq = SEQ_LEN1;
    /** 一時バッファ（2Byte） */
    private ByteBuffer mTempBuffer = ByteBuffer.allocate(2);
    /** 受信データバッファ */
    private ByteBuffer mReceivedData = ByteBuffer.allocate(1019);
    /** 受信データ 長さ */
    private int mReceivedDataLength = 0;
    /** 受信データ 総数 */
    private int mReceivedDataCount = 0;
    /** 受信データ 種別-TYPE */
    private byte mReceivedDataTYPE = 0;
    /** 受信データ 種別-ＳＥＱ */
    private byte mReceivedDataSEQ = 0;
    /** 受信データ テキスト */
    private byte mReceivedDataTEXT = 0;
    /** 受信データ 送信可否 CTSカウント */
    private int mCTSCount = 0;
    /** 受信データ ＳＥＱ バックアップ */
    private byte mReceivedDataSEQBAK = -1;
    /** 送信データ */
    private byte[] mSendData = null;
    /** 設定送信完了 */
    private int mSendDealSettingResult = 0;
    /** 送信日付 */
    private String mInDate = null;
    /** 送信時刻 */
    private String mInTime = null;
    /** ＲＥＭＯＴＥファイル識別番号 */
    private String remoteFileNo  = null;
    /** 端末コード */
    private String mRegCode = "";
    /** ボードコード */
    private String mBdCode = "";
    /** Write Wait */
    private int mWait = 50;
    /** BLE ERROR Count */
    private int bleerrorcount = 0;
    /** 処理シーケンス */
    private int mDealno = 0;
    /** 処理シーケンス 退避 */
    private int mDealnoBak = 0;
    /** エラーＮＯ */
    private int errorno = 0;
    /** JOBモード */
    private String mJobMode = "";
    /** 端末シリアル番号 */
    private String regserialnostr = "";
    /** 端末番号 */
    private String termilalnostr = "";
    /** アプリバージョン */
    private String regaplverstr = "";
    /** ブートローダーバージョン */
    private String regbooterverstr = "";
    /** 未送信データ有無 */
    private String unsentdatastr = "";
    /** 文字セット設定 */
    private String charactorsetcodestr = "";
    /** ターゲットコード */
    private String targetcodestr = "";
    /** 言語コード */
    private String languagecodestr = "";
    /** 売上データパラメータ */
    private SalesConfirmDef salesconfirmdef = null;
    /** 売上確定処理戻り値 */
    private String xzstartresultstr = "";
    /** 未送信データ件数 */
    private int unsentfilecount = 0;
    /** 未送信データDealno */
    private int unsentfiledealno = 0;
    /** 売上受信開始状態 */
    private int receivesalestranstart = 0;
    /** タイムアウトタスク */
    private TimeOut mTimeOutTask = null;
    /** プログレスダイアログ開始表示フラグ */
    private int processdialogdsp = 0;
    /** プログレスダイアログ終了表示フラグ */
    private int enddialogdsp = 0;
    /** エラーダイアログ開始表示フラグ */
    private int errordialogdsp = 0;
    /** プログレスダイアログ＞endDeal実行フラグ */
    private int processdialogenddeal = 0;
    /** プログレスダイアログ */
    private CustomizedProgressDialog mCustomizedProgressDialog = null;
    /** プログレスダイアログ Canceled */
    private int mProgressDialogCanceled = 0;
    /** 初期処理完了フラグ */
    private int initDealflg = 0;
    /** 処理モード */
    private int startmode = 0;
    /** BLE接続状態表示 */
    private TextView mBleStatusView = null;
    /** COMMANDHANDLER_BLEEND2_COUNT */
    private int mCOMMANDHANDLER_BLEEND2count = 0;
    /** 売上送信サービスクラス */
    private UploadDataService uploaddataservice = null;
    /** endDeal実行フラグ */
    private int enddealflg = 0;
    /** BluetoothGattCallback */
    private final BluetoothGattCallback mGattcallback = new BluetoothGattCallback() {

        // Runs analyzeData on the main looper, the same thread as mCommandHandler, so packet
        // parsing never overlaps handler work such as ending the session or updating the dialog.
        private Handler mCharacteristicChangedHander = new Handler(Looper.getMainLooper());

        // Records disconnect and other non-connected states into mStatus; a connected state is not
        // stored here, because initDeal sets mStatus to 2 as soon as connect returns. Before a
        // session has got going (status 133 or initDealflg 0) a disconnect only clears mGatt; once
        // initDealflg is 1 or 2 a disconnect ends the session with -60010, unless endDeal caused
        // it, which it marks through enddealflg.
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {

            /** STATE_CONNECTED */
            if (BluetoothProfile.STATE_CONNECTED == newState) {
                LogDsp.d("BluetoothRegDataDeal", "BluetoothProfile.STATE_CONNECTED");

                /** STATE_DISCONNECTED */
            } else if (BluetoothProfile.STATE_DISCONNECTED == newState) {
                LogDsp.d("BluetoothRegDataDeal", "BluetoothProfile.STATE_DISCONNECTED");

                // mStatus is written before the branches, so whichever branch runs, the status
                // text posted afterwards shows the disconnected state.
                mStatus = newState;

                if (status == 133 /* BluetoothGatt.GATT_ERROR=0x85*/) {
                    LogDsp.d("BluetoothRegDataDeal", "BluetoothProfile.STATE_DISCONNECTED(GATT_ERROR(133)) BleScan ReStart");
                    mStatus = newState;
                    mGatt = null;

                } else if (initDealflg == 0) {
                    mStatus = newState;
                    mGatt = null;

                } else if (initDealflg == 1 || initDealflg == 2) {

                    if (null != gatt) {
                        LogDsp.d("BluetoothRegDataDeal", "BluetoothProfile.STATE_DISCONNECTED(gatt.close)");
                    }
                    // endDeal sets enddealflg just before it disconnects, so this disconnect was
                    // expected; the flag is cleared so that the next, unrequested disconnect is
                    // reported as an error.
                    if( enddealflg == 1 ){
                        enddealflg = 0;
                    } else {
                        LogDsp.d("BluetoothRegDataDeal", "*** onConnectionStateChange Error ***");
                        errorno = -60010;
                        CommandHandlerSendMessage(1009);
                    }
                    // 接続状態表示
                    CommandHandlerSendMessage(1003);
                    return;
                }

            } else {
                mStatus = newState;
            }

            // The first connection callback of a session moves initDealflg from 0 to 1, which
            // makes later disconnects count as failures in the branch above.
            if (initDealflg == 0) {
                initDealflg = 1;
            }

            super.onConnectionStateChange(gatt, status, newState);

            // 接続状態表示
            CommandHandlerSendMessage(1003);

            LogDsp.d("BluetoothRegDataDeal", "*** onConnectionStateChange END ***");
        }

        // Starts the job for the current mJobMode once the services are known: setGatt stores the
        // GATT object and the characteristic, and the job number is posted to the handler. The
        // post is skipped when initDealflg is 2, which onPreExecute sets, so a repeated discovery
        // during a running task does not start a second one. mJobMode must be numeric, because
        // Integer.parseInt throws on anything else, including the initial empty string.
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {

            LogDsp.d("BluetoothRegDataDeal", "*** onServicesDiscovered START ***");
            if (mProgressDialogCanceled == 1) {
                LogDsp.d("BluetoothRegDataDeal", "*** onServicesDiscovered Canceled ***");
                errorno = -70000;
                CommandHandlerSendMessage(1009);
                return;
            }
            
            if (setGatt(gatt)) {
                LogDsp.d("BluetoothRegDataDeal", "*** onServicesDiscovered OK ***");
                if (initDealflg != 2) {
                    CommandHandlerSendMessage(Integer.parseInt(mJobMode));
                }

            } else {
                LogDsp.d("BluetoothRegDataDeal", "*** onServicesDiscovered NG ***");
                errorno = -60003;
                CommandHandlerSendMessage(1009);
            }
            LogDsp.d("BluetoothRegDataDeal", "*** onServicesDiscovered END ***");


        }

        // Handles notifications from the terminal. The value array is taken on the callback thread
        // and handed to analyzeData on the main looper, one posted runnable per notification, so
        // notifications are parsed in the order they arrived.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

            LogDsp.d("BluetoothRegDataDeal", "*** onCharacteristicChanged START ***");

            if ("0179bbd1-5351-48b5-bf6d-2167639bc867".equalsIgnoreCase(characteristic.getUuid().toString())) {

                final byte[] data = characteristic.getValue();
                bytedataLogDsp("BluetoothRegDataDeal(onCharacteristicChanged)", data, String.format("[RECEIVE](%d)",mDealno));

                mCharacteristicChangedHander.post(new Runnable() {
                    @Override
                    public void run() {
                        analyzeData(data);
                    }

                });
            }
            LogDsp.d("BluetoothRegDataDeal", "*** onCharacteristicChanged END ***");
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        }

        // Continues a sliced send. While mSeq is 5, each completed write sends the next slice of
        // mBuffer after sleeping mWait milliseconds on the callback thread; once the whole packet
        // is out the sequence is reset, so the next notification is read as a new packet, and
        // dealnoNextDeal may move the step on without waiting for a reply. In every other state
        // the callback does nothing beyond logging.
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

            LogDsp.d("BluetoothRegDataDeal", "*** onCharacteristicWrite START *** mSeq=" + String.valueOf(mSeq) + ",status=" + String.valueOf(status));
            final byte[] data = characteristic.getValue();
            bytedataLogDsp("BluetoothRegDataDeal(onCharacteristicWrite)", data, String.format("[SEND](%d)",mDealno));

            switch (mSeq) {
                case SEQ_RES:
                    if (isEmptySendBuffer()) {
                        LogDsp.d("BluetoothRegDataDeal", "*** onCharacteristicWrite(isEmptySendBuffer=true)  ***");
                        resetSequence();
                        dealnoNextDeal();
                    }else{
                        LogDsp.d("BluetoothRegDataDeal", "*** onCharacteristicWrite(SendResponseTask.execute)  ***");
                        Integer sendresultint = null;
                        try{
                            Thread.sleep(mWait);
                        }catch(InterruptedException e){
                            e.printStackTrace();
                        }
                        // sendBuffer sets errorno before returning false, so the negative value
                        // checked below is already in place when the session is ended.
                        if( !sendBuffer() ){
                            sendresultint = new Integer(errorno);
                        }
                        if (sendresultint != null && new Integer(sendresultint.toString()).intValue() < 0) {
                            LogDsp.d("BluetoothRegDataDeal", "*** << onCharacteristicWrite >> *** errorno=" + String.valueOf(errorno));
                            CommandHandlerSendMessage(1009);
                        }
                    }
                    break;
                default:
                    break;
            }
            LogDsp.d("BluetoothRegDataDeal", "*** onCharacteristicWrite END ***");
        }

    };

    /** バッファログ表示の最大長 */
    private int bytedataLogDsp_MAXSIZE = 256;
    /** nextdeal処理を続けることができるcountNO[1] */
    private int dealnonextcount_no3 = 3;
    /** nextdeal処理を続けることができるcountNO[2] */
    private int dealnonextcount_no4 = 4;
    /** nextdeal処理を続けることができるcountNO[3] */
    private int dealnonextcount_no5 = 5;
    /** nextdeal処理を続けることができるcountNO[4] */
    private int dealnonextcount_no9 = 9;
    /** nextdeal処理を続けることができるcountNO[5] */
    private int dealnonextcount_no11 = 11;
    /** sendreceivedatadealMode */
    private int sendreceivedatadealMode = 0;
    /** File */
    private File mFile = null;
    /** FileOutputStream */
    private FileOutputStream mFileOut = null;
    /** 売上データファイル出力先 */
    private String mWriteFilePath = null;
    /** 売上データファイル出力ファイル名 */
    private String mWriteFileName = null;
    /** 売上データファイル読込元 */
    private String mUseFilePath = null;
    /** 売上データファイル読込ファイル名 */
    private String mUseFileName = null;
    /** SERVICESDISCOVAERD_WAIT_TIME */
    private int SERVICESDISCOVAERD_WAIT_TIME = 1000;

    /** ログ出力（出力なし） */
    private static class LogDsp {
        public static int d(String tag, String msg) {
            return 0;
        }

        public static int e(String tag, String msg) {
            return 0;
        }

        public static int i(String tag, String msg) {
            return 0;
        }
    }

    /**
     * Starts disconnected with no GATT objects. The scanner and the connecter are built once here
     * and reused for every session run through this instance.
     */
    public BluetoothRegDataDeal(Context context) {

        this.mContext = context;

        mStatus = BluetoothProfile.STATE_DISCONNECTED;
        mGatt = null;
        mCh = null;
        mBleRegScanner = new BleRegScanner(this.mContext);
        mBleRegConnecter = new BleRegConnecter(this.mContext);

    }

    /**
     * Main-looper handler through which all session control passes. GATT callbacks, the scan
     * thread, the task and the timeout post message ids here, so dialog, view and disconnect work
     * always runs on the main thread. Job ids equal the numeric job modes, and the other ids are
     * listed on COMMANDHANDLER_BLESCANSTOP.
     */
    @SuppressLint("HandlerLeak")
    private Handler mCommandHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                // Shows the connecting dialog with a maximum of 0, which leaves the progress bar
                // maximum untouched.
                case 1002: // COMMANDHANDLER_BLESCANSTART

                    progressDialogStart(0 ,mContext.getString(R.string.dialog_title_process_connect_reg));
                    break;

                case 1001: // COMMANDHANDLER_BLESCANEND
                    mBleRegScanner.stop();
                    break;
                case 1003: // COMMANDHANDLER_TEXTDISP
                    String RegName = "";

                    // The status view is fetched again from the application object on every
                    // refresh, so a view given to setBleStatusView is replaced here; the cast
                    // requires the application class to be PhoneCommon.
                    PhoneCommon mPhoneCommon = ((PhoneCommon)mContext.getApplicationContext());

                    mBleStatusView = mPhoneCommon.getBleStatusView();

                    // Optional text from the sender follows a space; the task posts its wait
                    // counter, for example "<12>", giving the connected text followed by " <12>".
                    if ( msg.obj != null) {
                        RegName = " "+(String)msg.obj;
                    }

                    if( mBleStatusView != null ) {
                        // mStatus holds BluetoothProfile states: 0 disconnected, 1 connecting, 2
                        // connected and 3 disconnecting; anything else shows the processing text
                        // without the extra text.
                        switch (mStatus) {
                            case BluetoothProfile.STATE_CONNECTED:
                                mBleStatusView.setText(mContext.getString(R.string.ble_status_connected)+RegName);
                                break;
                            case BluetoothProfile.STATE_CONNECTING:
                                mBleStatusView.setText(mContext.getString(R.string.ble_status_connecting)+RegName );
                                break;
                            case BluetoothProfile.STATE_DISCONNECTED:
                                mBleStatusView.setText(mContext.getString(R.string.ble_status_disconnected)+RegName);
                                break;
                            case BluetoothProfile.STATE_DISCONNECTING:
                                mBleStatusView.setText(mContext.getString(R.string.ble_status_disconnecting)+RegName);
                                break;
                            default:
                                mBleStatusView.setText(mContext.getString(R.string.ble_status_processing));
                                break;
                        }
                    }

                    break;

                case 16: // COMMANDHANDLER_BLEDISCONNECT
                    bledisconnectTaskDeal();
                    break;
                // Session end. The timeout is stopped first so it cannot post a second end. The
                // dialog is closed unless setProcessDialogEndDeal asked to keep it, but a cancel
                // always closes it. Start modes 1 and 2 keep the connection after success so that
                // a following job can reuse it through dealStart mode 2, while every other mode
                // disconnects. Any negative errorno is then shown or logged, and the session mode
                // is set to end.
                case 1009: // COMMANDHANDLER_BLEEND
                    LogDsp.d("BluetoothRegDataDeal", "*** COMMANDHANDLER_BLEEND errorno=" + String.valueOf(errorno) + " ***");
                    stopTimeOut();
                    if( (processdialogenddeal == 0) || (mProgressDialogCanceled == 1 ) ) {
                        progressDialogEnd();
                    }

                    if( ( startmode == 1 ) || ( startmode == 2 ) ) {
                        if( errorno < 0 ) {
                            endDeal();
                        }
                    }else{
                        endDeal();
                    }
                    if (errorno < 0) {
                        errordsp();
                    }
                    sendreceivedatadealModeEnd();
                    break;

                // Retry after a refused start-of-transmission write. Below the limit the link is
                // dropped with endDeal(-1), which leaves the session mode alone, and dealStart
                // connects again with the same register code and start mode; above it the session
                // ends with -60003 and the counter is cleared. While the counter is above zero,
                // the old task's onPostExecute returns without ending anything.
                case 1010: // COMMANDHANDLER_BLEEND2

                    LogDsp.d("BluetoothRegDataDeal", "*** COMMANDHANDLER_BLEEND2() errorno=" + String.valueOf(errorno) + " ***");
                    mCOMMANDHANDLER_BLEEND2count ++;
                    LogDsp.d("BluetoothRegDataDeal", "COMMANDHANDLER_BLEEND2 mCOMMANDHANDLER_BLEEND2count=" + String.valueOf(mCOMMANDHANDLER_BLEEND2count));
                    if( mCOMMANDHANDLER_BLEEND2count > COMMANDHANDLER_BLEEND2_COUNTMAX ) {
                        stopTimeOut();
                        progressDialogEnd();
                        endDeal();
                        errorno = -60003;
                        if (errorno < 0) {
                            errordsp();
                        }
                        mCOMMANDHANDLER_BLEEND2count = 0;
                        sendreceivedatadealModeEnd();
                    }else{
                        LogDsp.d("BluetoothRegDataDeal", "COMMANDHANDLER_BLEEND2 処理のリトライ mCOMMANDHANDLER_BLEEND2count=" + String.valueOf(mCOMMANDHANDLER_BLEEND2count));
                        endDeal(-1);
                        dealStart(mRegCode,startmode);
                    }
                    break;

                // Job ids: each case equals Integer.parseInt of a job mode, so "0001" gives 1 and
                // sets the date and time. Ids 9003 to 9006 all go to ReceiveSalesTaskDeal, and
                // both 9 and 9007 go to SendUnSentDataDeal, which pick their behaviour from
                // mJobMode.
                case 1: // COMMANDHANDLER_SENDDATETIME

                    SendDateTimeTaskDeal();

                    break;

                case 10: // COMMANDHANDLER_SENDECHOBACK

                    SendReceiveEchoBackTaskDeal();

                    break;

                case 8: // COMMANDHANDLER_RECEIVEREGINFO

                    ReceiveRegInfoTaskDeal();

                    break;

                case 9001: // COMMANDHANDLER_RECEIVESETTING

                    ReceiveSettingTaskDeal();

                    break;

                case 9002: // COMMANDHANDLER_SENDSETTING

                    SendSettingTaskDeal();

                    break;

                case 9003: // COMMANDHANDLER_RECEIVESALES

                    ReceiveSalesTaskDeal();

                    break;

                case 9004: // COMMANDHANDLER_RECEIVESALESTA

                    // Job 9004 clears the flag that records a received start-of-transmission
                    // packet before its task is started.
                    receivesalestranstart = 0;
                    ReceiveSalesTaskDeal();

                    break;

                case 9005: // COMMANDHANDLER_RECEIVEUNSENTDATA

                    ReceiveSalesTaskDeal();

                    break;

                case 9006: // COMMANDHANDLER_XZSTART

                    ReceiveSalesTaskDeal();

                    break;

                case 9007: // COMMANDHANDLER_SENDXZUNSENDFILEREQ

                    SendUnSentDataDeal();

                    break;

                case 14: // COMMANDHANDLER_SENDXZSALES

                    ReceiveSalesConfirmTaskDeal();

                    break;

                case 13: // COMMANDHANDLER_REMOTE

                    RemoteTaskDeal();

                    break;

                case 9: // COMMANDHANDLER_XZUNSENDFILEREQ

                    SendUnSentDataDeal();
                    break;

                default:
                    break;

            }
        }
    };

    /**
     * Set to 1 while alertDialogDsp has a dialog on screen and back to 0 when it is dismissed, so
     * a second error or completion message is dropped rather than stacked.
     */
    private int alertdialogflg = 0;

    /**
     * 初期処理
     * @return true : 処理 正常 (初期処理実行中)
     * @return false : 処理 異常
     */
    public boolean dealStart(String regcode,int startmode) {

        // Starts a session. Modes 0 and 1 connect through initDeal, whose true result only means
        // the worker thread was started; mode 2 reuses the existing connection and posts the job
        // id at once, so mGatt must still be set from an earlier session; mode 9 ends the session;
        // any other mode only refreshes the status text. initDealflg and the cancel flag are
        // cleared first, so leftovers from an earlier run cannot stop this one.
        LogDsp.d("BluetoothRegDataDeal", "*********************************************************");
        LogDsp.d("BluetoothRegDataDeal", "*** dealStart START *** regcode=" + regcode + ",startmode=" + String.valueOf(startmode)+ ",mJobmode=" + mJobMode);
        LogDsp.d("BluetoothRegDataDeal", "*********************************************************");

        boolean bret = true;
        
        int seq = 0;
        
        // Kept for message 1009, which keeps the link after success only for modes 1 and 2, and
        // for the 1010 retry, which calls dealStart again with the same value.
        this.startmode = startmode;

        initDealflg = 0;
        mProgressDialogCanceled = 0;

        switch (startmode) {

            case 0:       // 新規接続 初期処理
            case 1:       // 新規接続 以後の処理
                bret = initDeal(regcode);
                break;

            case 2:       // 再接続 以後の処理
                seq = Integer.parseInt(mJobMode);
                CommandHandlerSendMessage(seq);
                break;

            case 9:       // 処理終了
                initDealflg = 1;
                endDeal();
                break;

        }

        CommandHandlerSendMessage(1003);
        LogDsp.d("BluetoothRegDataDeal", "*********************************************************");
        LogDsp.d("BluetoothRegDataDeal", "*** dealStart END ***");
        LogDsp.d("BluetoothRegDataDeal", "*********************************************************");

        return bret;
    }

	public boolean initDeal(String regCode)
	{
		// Checks for Bluetooth LE, then scans and connects on a new thread so the caller returns
		// at once; every failure sets -60001 and posts 1009. setBdCode must be called first
		// because the scan looks up mBdCode. The connection is not ready when this returns: the
		// job itself starts later from onServicesDiscovered.
		mRegCode = regCode;
		errorno = 0;
		boolean ret = isBLESupported(mContext);
		if(ret == false){
			errorno = -60001;
			CommandHandlerSendMessage(1009);
			return false;
		}

		new Thread(new Runnable() {
			public void run() {
				mDevice = mBleRegScanner.bindBdcode(mBdCode);
				if(mDevice == null) {
					errorno = -60001;
					CommandHandlerSendMessage(1009);
					return;
				}
				mBleRegScanner.stop();
				LogDsp.d("BluetoothRegDataDeal", "mDevice.name=" + mDevice.getName() + ",address=" + mDevice.getAddress() + ",bondstate=" + String.valueOf(mDevice.getBondState()));
				try {
					final BluetoothManager manager = getManager(mContext);
					// An existing or pending link to the device stops the session only on phones
					// whose Build.BRAND equals the string tested below; on other phones the code
					// goes on and disconnects the old link first. Exceptions from the manager are
					// printed and ignored.
					int conectstat = manager.getConnectionState(mDevice,BluetoothProfile.GATT);	//0:切断中 1:接続中 2:接続済
					if(conectstat != BluetoothGatt.STATE_DISCONNECTED) {
						if (Build.BRAND.equals("SUNMI")) {
							errorno = -60001;
							CommandHandlerSendMessage(1009);
							return;
						}
					}
				}catch (Exception e) {
					e.printStackTrace();
				}

				// Drops whatever link the connecter still holds before opening a new one that
				// reports to mGattcallback.
				mBleRegConnecter.disconnect();
				mGatt = mBleRegConnecter.connect(mDevice, mGattcallback);
				if (mGatt == null) {
					errorno = -60001;
					CommandHandlerSendMessage(1009);
					mStatus = 0;
					return;
				}
				// Marks the session connected as soon as connect returns a GATT object; the task
				// loop stops as soon as mStatus is no longer 2.
				mStatus = 2;		//connected

				// Clears the receive state so the first notification of the session is parsed from
				// its length byte.
				resetSequence();
			}
		}).start();
		return true;
	}

	public void endDeal() {
		// Ends the session and sets the session mode to end.
		endDeal(SENDRECEIVEDDATADEALMODE_END);
	}

	/**
	 * Disconnects and clears every connection field. enddealflg is set before disconnecting so the
	 * resulting callback is not reported as -60010, and the disconnect call is skipped when
	 * mStatus is already 0 or 3. A negative argument, as the 1010 retry passes, leaves
	 * sendreceivedatadealMode as it was.
	 */
	public void endDeal(int sendreceivedatadealmode) {
		LogDsp.d("BluetoothRegDataDeal", "*********************************************************");
		LogDsp.d("BluetoothRegDataDeal", "*** endDeal START ***");
		LogDsp.d("BluetoothRegDataDeal", "*********************************************************");
		if(mGatt != null) {
			try {
				enddealflg = 1;
				if (mStatus != 3 && mStatus != 0) {
					LogDsp.d("BluetoothRegDataDeal", "*** endDeal(mConnGatt.disconnect) ***");
					mBleRegConnecter.disconnect();
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
			mGatt = null;
		}
		else{
			LogDsp.d("BluetoothRegDataDeal", "mGatt=null");
		}
		mStatus = 0;			//disconnect
		mGatt = null;
		mCh = null;

		if(sendreceivedatadealmode >= 0) {
			sendreceivedatadealMode = sendreceivedatadealmode;
		}
		CommandHandlerSendMessage(1003);
		LogDsp.d("BluetoothRegDataDeal", "*********************************************************");
		LogDsp.d("BluetoothRegDataDeal", "*** endDeal END ***");
		LogDsp.d("BluetoothRegDataDeal", "*********************************************************");

	}

	/**
	 * True when the package manager reports the Bluetooth LE feature; without it initDeal ends the
	 * session with -60001 before scanning.
	 */
	private static boolean isBLESupported(Context context) {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
	}

	private static BluetoothManager getManager(Context context) {
		return (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
	}

	private void bytedataLogDsp(String TAG, byte[] buffer)
	{
		bytedataLogDsp(TAG, buffer,null);
	}

	// SEQをリセットします。
	private boolean resetSequence(){
		// Returns the receive state to waiting for a length byte and drops mBuffer and the send
		// offset. It runs after every complete or rejected packet, after each finished send and on
		// a timeout, and it always returns true.
		LogDsp.d("BluetoothRegDataDeal", "*** resetSequence ***");
		mPacketLength = 0;
		mReceivedLength = 0;
		mOffsetWrite = 0;
		mSeq = 1;
		mTempBuffer.clear();
		mBuffer = null;
		return true;
	}

	// 受信されたデータの解析を行います。
	private int analyzeData(byte[] value) {
		// Parses one notification byte by byte. Each packet has a two-byte little-endian length,
		// then length - 1 body bytes (type, sequence, text flag, payload) and one XOR byte over
		// everything before it; for example the ACK 04 00 F0 00 81 75 has length 4, three body
		// bytes and check byte 0x75. Packets may span notifications, and the step logic after the
		// loop runs only when the notification ends on a packet boundary. The return value is
		// always 0.
		LogDsp.d("BluetoothRegDataDeal", "*** analyzeData START ***");
		// The timeout is stopped on every notification and started again at the end while a packet
		// is still incomplete, so each gap between notifications gets its own three seconds.
		stopTimeOut();
		// After a cancel, incoming data is dropped; the task loop sees the same flag and ends the
		// session with -70000.
		if (mProgressDialogCanceled == 1) {
			//ProgressDialogをキャンセルした場合
			LogDsp.d("BluetoothRegDataDeal", "*** analyzeData Canceled ***");
			return 0;
		}

		for (final byte b : value){

			switch(mSeq){
				case 1:	//Packet LEN

					LogDsp.d("BluetoothRegDataDeal", "*** SEQ_LEN1 START *** "+ String.format("[%02X]",b));
					mReceivedLength = 0;
					// Masks to an unsigned value: 0xC8 arrives as the byte -56 and becomes 200.
					mPacketLength = (int)((int)b & 0x000000ff);
					mPacketLength = mPacketLength & 0x00ff;
					mSeq = 2;
					mTempBuffer.put(b);
					break;
				case 2:	//Packet LEN*256

					LogDsp.d("BluetoothRegDataDeal", "*** SEQ_LEN2 START *** "+ String.format("[%02X]",b));
					// The high length byte times 256, masked to bits 8 to 15 so a negative byte
					// does not spread sign bits; for example bytes 0x10 0x01 give 16 + 256 = 272.
					int len2 = (int)( b * 256);
					len2 = len2 & 0x0000ff00;
					mPacketLength = mPacketLength + len2;
					mSeq = 3;
					mTempBuffer.put(b);
					LogDsp.d("BluetoothRegDataDeal", "mPacketLength + 2 ="+String.valueOf(mPacketLength + 2));
					// A length under 2 cannot hold a body byte and the check byte, so a NACK is
					// sent and parsing starts again from a length byte.
					if (mPacketLength < 2) {
						writeNACK();
						resetSequence();
						break;
					}
					// Room for the two length bytes, the body and the check byte; the length bytes
					// saved in mTempBuffer are copied in first so the XOR later covers them.
					mBuffer = ByteBuffer.allocate(mPacketLength + 2);
					mBuffer.put(mTempBuffer.array());
					// The payload collector is emptied only at these steps, so at other steps the
					// payload of several packets in a row keeps accumulating until it is written
					// to the file or read by onPostExecute.
					if (mDealno == 2 ||
							(mJobMode.equals("9005") && (mDealno == 1 || mDealno == 3)) ||
							(mJobMode.equals("9007") && (mDealno == 1 || mDealno == 3))) {
						mReceivedData.clear();
						mReceivedDataLength = 0;
					}
					// Defaults for each packet: a text flag of 0x81 means final, so a packet too
					// short to carry a text byte is treated as the last block.
					mReceivedDataCount = 0;
					mReceivedDataTYPE = (byte)0x00;
					mReceivedDataSEQ = (byte)0x00;
					mReceivedDataTEXT = (byte)0x81;
					break;
				case 3:	//DATA
					// The first three body bytes are type, sequence and text flag; they are kept
					// in fields for the step logic and also stay in mBuffer for the XOR.
					if (mReceivedDataCount == 0) {
						mReceivedDataTYPE = b;
						LogDsp.d("BluetoothRegDataDeal", "mReceivedDataTYPE=" + String.format("[%02X]", mReceivedDataTYPE));
					}
					else if (mReceivedDataCount == 1) {
						mReceivedDataSEQ = b;
						LogDsp.d("BluetoothRegDataDeal", "mReceivedDataSEQ=" + String.format("[%02X]", mReceivedDataSEQ));
					}
					else if (mReceivedDataCount == 2) {
						mReceivedDataTEXT = b;
						LogDsp.d("BluetoothRegDataDeal", "mReceivedDataTEXT=" + String.format("[%02X]", mReceivedDataTEXT));
					}

					if(mBuffer != null)
					{
						mReceivedDataCount++;
						mBuffer.put(b);
						mReceivedLength++;
						// Payload starts at the fourth body byte, since mReceivedLength has
						// counted type, sequence and text by then. It is collected at steps 2 to 7
						// of every job and at step 1 only for jobs 9005 and 9007.
						if ((mDealno == 2 || mDealno == 3 || mDealno == 4 || mDealno == 5 || mDealno == 6 || mDealno == 7 ||
								mDealno == 1 && mJobMode.equals("9005") ||
								mDealno == 1 && mJobMode.equals("9007"))
								&& mReceivedLength >= 4 && mReceivedData != null){
							// The collector holds 1019 bytes; a reply that outgrows it before
							// being written to the file ends the session with -60002.
							if (!mReceivedData.hasRemaining()) {
								errorno = -60002;
								CommandHandlerSendMessage(1009);
								return 0;
							}
							mReceivedData.put(b);
							mReceivedDataLength++;
						}
						// The body is complete when length - 1 bytes are in; with a length of 4
						// that is after the third body byte, and the next byte is the check byte.
						if(mReceivedLength == (mPacketLength  - 1))
						{
							mSeq = 4;

						}
					}
					break;
				case 4:	//SUM
					LogDsp.d("BluetoothRegDataDeal", "*** SEQ_SUM START ***");
					if(mBuffer != null)
					{
						// The XOR is taken over the whole array before the check byte is stored;
						// its last slot is still zero then and XOR with zero changes nothing, so
						// the result covers exactly the length bytes and the body.
						byte sum = calLRC(mBuffer.array());
						mBuffer.put(b);
						Bundle bundle = new Bundle();
						// On a match the packet is accepted and the state returns to waiting for a
						// length byte, so a further packet in the same notification is parsed too.
						// On a mismatch a NACK goes out, the step is not moved, and the rest of
						// the notification is ignored.
						if(sum == b){
							bundle.putString("RET","OK");
							mBuffer.position(0);
							mSeq = 5;
							resetSequence();
						} else {
							LogDsp.d("BluetoothRegDataDeal", "*** SEQ_SUM START ERR_SUM ***");
							bundle.putString("RET","ERR_SUM");
							writeNACK();
							resetSequence();
							return 0;
						}
					}
					break;
				default:
					break;
			}
		}
		// mSeq is 1 here when the notification ended on a packet boundary; the type and text flag
		// of that last packet then decide the next step.
		if (mSeq == 1) {		//全データ受信
			LogDsp.d("BluetoothRegDataDeal", "*** SEQ_SUM 受信データ START *** mSeq="+String.valueOf(mSeq) +",mDealno="+String.valueOf(mDealno));
			if(mBuffer != null) {
				bytedataLogDsp("BluetoothRegDataDeal(mBuffer)", mBuffer.array());
			}else{
				LogDsp.d("BluetoothRegDataDeal","mBuffer = null");
			}
			LogDsp.d("BluetoothRegDataDeal", "*** SEQ_SUM 受信データ END ***");
			if(mReceivedData !=null) {
				LogDsp.d("BluetoothRegDataDeal", "*** SEQ_SUM 受信データ(mReceivedData) START *** mReceivedDataLength=" + String.valueOf(mReceivedDataLength));
				if(mReceivedDataLength > 0) {
					bytedataLogDsp2("BluetoothRegDataDeal(mReceivedData)", mReceivedData.array(), mReceivedDataLength);
				}
				LogDsp.d("BluetoothRegDataDeal", "*** SEQ_SUM 受信データ(mReceivedData) END ***");
			}

			LogDsp.d("BluetoothRegDataDeal", String.format("TYPE=[%02X],SEQ=[%02X],TEXT=[%02X]",mReceivedDataTYPE,mReceivedDataSEQ,mReceivedDataTEXT));

			LogDsp.d("BluetoothRegDataDeal", "mSendDealSettingResult="+String.valueOf(mSendDealSettingResult)+",mJobMode="+mJobMode+",mDealno="+String.valueOf(mDealno)+",mDealnoBak="+String.valueOf(mDealnoBak));
			// A busy packet of type 0xF2 ends the session with -60011.
			if (mReceivedDataTYPE == (byte)0xf2) {
				errorno = -60011;
				CommandHandlerSendMessage(1009);
				return 0;
			}
			else if (mReceivedDataTYPE == (byte)0xf6) {
				boolean bDeviceResetRequest = false;
				if (mReceivedData != null && mReceivedDataLength > 0) {
					byte[] head = Arrays.copyOfRange(mReceivedData.array(), 0, 1);
					if (head[0] == (byte) 0x01) {
						bDeviceResetRequest = true;
					}
				}
				if (bDeviceResetRequest) {
					errorno = -60012;
				} else {
					errorno = -60002;
				}
				CommandHandlerSendMessage(1009);
				return 0;
			}
			else if(mReceivedDataTEXT != (byte) 0x80 && mReceivedDataTEXT != (byte) 0x81){
				if (mDealno == 6 &&
						(mJobMode.equals("9005") || mJobMode.equals("9007"))) {
					mDealno++;
				}
				else {
					mDealnoBak--;
				}

			}
			else if (mReceivedDataTEXT == (byte) 0x80 || mReceivedDataTEXT == (byte) 0x81){
				if(mSendDealSettingResult == 1) {
					if (mDealno == 6 &&
							(mJobMode.equals("9005") || mJobMode.equals("9007"))) {
						mDealno++;
					} else {
						mDealnoBak--;
					}
				}
				else {
					// Header of a job 9005 reply at step 1: payload byte 2 is the transfer code
					// and bytes 3 to 6 the file number as text; the stamp is cleared so openFile
					// uses the current time.
					if (mDealno == 1 && mJobMode.equals("9005")
							&& mReceivedData != null && mReceivedDataLength >= 7){
						byte[] f_transfer = Arrays.copyOfRange(mReceivedData.array(), 2, 3);
						byte[] f_no = Arrays.copyOfRange(mReceivedData.array(), 3, 7);
						LogDsp.d("BluetoothRegDataDeal", "sales_transfer=" + String.format("[%02X]", f_transfer[0]));
						bytedataLogDsp("BluetoothRegDataDeal(sales_fileno)", f_no);
						mTransfer = f_transfer[0];
						try {
							mFileNo = new String(f_no, "UTF-8");
						}
						catch(Exception e){
							e.printStackTrace();
						}
						mFileDateTime = "";
					}
					else if ((mDealno == 2 || mDealno == 3) && mJobMode.equals("9007")) {
						// Header of a job 9007 reply at step 2: transfer code at byte 2, file
						// number at 3 to 6, six date characters at 8 to 13 and six time characters
						// at 15 to 20. A six-character date gets "20" in front, so the stamp has
						// the fourteen characters yyyyMMddHHmmss that openFile puts into the file
						// name.
						if (mDealno == 2 && mReceivedData != null && mReceivedDataLength >= 21) {
							byte[] f_transfer = Arrays.copyOfRange(mReceivedData.array(), 2, 3);
							byte[] f_no = Arrays.copyOfRange(mReceivedData.array(), 3, 7);
							byte[] f_date = Arrays.copyOfRange(mReceivedData.array(), 8, 14);
							byte[] f_time = Arrays.copyOfRange(mReceivedData.array(), 15, 21);
							LogDsp.d("BluetoothRegDataDeal", "sales_transfer=" + String.format("[%02X]", f_transfer[0]));
							bytedataLogDsp("BluetoothRegDataDeal(sales_fileno)", f_no);
							bytedataLogDsp("BluetoothRegDataDeal(sales_date)", f_date);
							bytedataLogDsp("BluetoothRegDataDeal(sales_time)", f_time);
							mTransfer = f_transfer[0];
							String f_date_str = "";
							String f_time_str = "";
							try {
								mFileNo = new String(f_no, "UTF-8");
								f_date_str = new String(f_date, "UTF-8");
								f_time_str = new String(f_time, "UTF-8");
							}
							catch(Exception e){
								e.printStackTrace();
							}
							if(f_date_str.length() == 6){
								f_date_str = "20"+f_date_str;
							}
							mFileDateTime = f_date_str + f_time_str;
							LogDsp.d("BluetoothRegDataDeal", "mFileDateTime="+mFileDateTime);
						}
					}
					else{
						// Any other reply leaves no stamp, so openFile falls back to the current
						// time.
						mFileDateTime = "";
					}

					// Job 9002: after an EOT at steps 3 and 6 the terminal answers with an ACK
					// (type 0xF0) and then a send-permission packet (type 0x07); only the second
					// one moves the step on, while any other final reply moves it by one.
					if (mJobMode.equals("9002")) {
						if ((mDealno == 3 || mDealno == 6) && mReceivedDataTYPE == (byte)0xf0) {
							LogDsp.d("BluetoothRegDataDeal", "ACK:EOT送信の場合、ACK(0xf0)->送信許可(0x07)の順番 mDealno=" + String.valueOf(mDealno));
						}
						else if ((mDealno == 3 || mDealno == 6) && mReceivedDataTYPE == (byte)0x07) {
							LogDsp.d("BluetoothRegDataDeal", "送信許可:EOT送信の場合、ACK(0xf0)->送信許可(0x07)の順番 mDealno=" + String.valueOf(mDealno));
							mDealno++;
						}
						else {
							mDealno = mDealno + 1;
						}
					}
					else if (!mJobMode.equals("0001") && !mJobMode.equals("0010") && !mJobMode.equals("0008")
							&& !mJobMode.equals("0013") && !mJobMode.equals("0009") && !mJobMode.equals("0014")
							&& !mJobMode.equals("0016")) {
						if (mDealno == 6 && (mJobMode.equals("9005") || mJobMode.equals("9007"))) {
							mDealno = mDealno + 2;
						}
						else {
							mDealno++;
						}
					}
					else {
						if (mDealno == 3 && mReceivedDataTYPE == (byte)0xf0) {
							LogDsp.d("BluetoothRegDataDeal", "ACK:EOT送信の場合、ACK(0xf0)->送信許可(0x07)の順番 mDealno=" + String.valueOf(mDealno));
						}
						else if (mDealno == 3 && mReceivedDataTYPE == (byte)0x07) {
							LogDsp.d("BluetoothRegDataDeal", "送信許可:EOT送信の場合、ACK(0xf0)->送信許可(0x07)の順番 mDealno=" + String.valueOf(mDealno));
							mDealno++;
						}
						else {
							mDealno = mDealno + 1;
						}
					}
				}
			}

			// Once a packet completes and a file is open, the collected payload is appended and
			// the collector emptied. Jobs that open no file keep their payload for onPostExecute,
			// which decodes it.
			if(mReceivedData !=null && mReceivedDataLength > 0 && mFile != null){
				writeFile(mReceivedData.array(), mReceivedDataLength);
				mReceivedData.clear();
				mReceivedDataLength = 0;
			}
		}
		// The timeout is armed only while a packet is partly received; state 5 is left out because
		// a send is running.
		if(mSeq != 1 && mSeq != 5) {
			startTimeOut();
		}

		LogDsp.d("BluetoothRegDataDeal", "*** analyzeData END ***");
		return 0;
	}

	// 次のデータ送信先を取得する処理
	private void dealnoNextDeal() {
		// Called from onCharacteristicWrite when a packet has been fully written. At the listed
		// steps the task's action sets mDealnoBak to the step number through the
		// dealnonextcount_no fields, and the step moves on right after the write instead of
		// waiting for a reply; for example, at step 5 of job 9005 the completed CTS write sets
		// mDealno to 6. Every other step is left as it is.
		LogDsp.d("BluetoothRegDataDeal", "dealnoNextDeal START mDealno="+String.valueOf(mDealno) +",mDealnoBak="+String.valueOf(mDealnoBak));
		switch(mDealno)
		{
			case 3:
				if (mJobMode.equals("9005") || mJobMode.equals("9006")) {
					mDealno = dealnonextcount_no3;
					mDealno = mDealno + 1;
				}
				break;
			case 4:
				if (mJobMode.equals("9007")) {
					mDealno = dealnonextcount_no4;
					mDealno = mDealno + 1;
				}
				break;
			case 5:
				if (mJobMode.equals("9005") || mJobMode.equals("9007")) {
					mDealno = dealnonextcount_no5;
					mDealno = mDealno + 1;
				}
				break;
			case 9:
				if (mJobMode.equals("9005") || mJobMode.equals("9007")) {
					mDealno = dealnonextcount_no9;
					mDealno = mDealno + 1;
				}
				break;
			case 11:
				if(mJobMode.equals("9007")) {
					mDealno = dealnonextcount_no11;
					mDealno = mDealno + 1;
				}
				break;
			default:
				break;
		}
		LogDsp.d("BluetoothRegDataDeal", "dealnoNextDeal END mDealno="+String.valueOf(mDealno) +",mDealnoBak="+String.valueOf(mDealnoBak));
	}

	// 受信準備を行います。
	private boolean setGatt(BluetoothGatt gatt){
		// Stores the GATT object even when it is null, then takes the characteristic from the
		// connecter; either one missing returns false, which onServicesDiscovered turns into
		// -60003.
		mGatt = gatt;
		if (gatt == null) return false;

		mCh = mBleRegConnecter.getBluetoothGattCharacteristic();
		if (mCh != null) {
			// Write type 1 is BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE.
			mCh.setWriteType(1);
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Writes the next slice of mBuffer: 57 bytes, or the rest of the packet when less remains. For
	 * a 70-byte packet (mPacketLength 68) the first call sends 57 and moves the offset to 57, and
	 * the next one, from onCharacteristicWrite, sends 13, after which isEmptySendBuffer is true.
	 * Without mBuffer it sets -60006 and returns false.
	 */
	private boolean sendBuffer(){
		Boolean ret = true;
		if(mBuffer != null){
			int packetLength = 57;
			// The + 2 covers the length bytes and the + 0 is the footer length.
			if(mPacketLength + 2 + 0 - mOffsetWrite < 57) {
				packetLength = mPacketLength + 2 + 0 - mOffsetWrite;
			}
			byte[] b = new byte[packetLength];
			mBuffer.get(b);
			mOffsetWrite += packetLength;
			ret = sendResponse(b);
		}
		else{
			LogDsp.e("BluetoothRegDataDeal","[sendBuffer] mBuffer is null.");
			errorno = -60006;
			ret = false;
		}
		return ret;
	}


    /**
     * The method for send processing
     * 
     * @param bData The send data
     * @return Result(true:success/false:fail)
     */
    private boolean sendResponse(final byte[] bData) {
        // Puts one slice into the characteristic and writes it. A missing GATT object or
        // characteristic ends the session with -60002, and a successful write clears the 1010
        // retry counter. When the write is refused, a slice whose third byte is 0x06, as in the
        // start-of-transmission packet, triggers the reconnect-and-retry message 1010, while any
        // other slice ends the session with -60003; both cases return false.
        LogDsp.d("BluetoothRegDataDeal", "*** sendResponse START ***");
        if (this.mGatt == null) {
            LogDsp.d("BluetoothRegDataDeal", "*** sendResponse ERROR(mConnGatt.writeCharacteristic) ***");
            this.errorno = -60002;
            CommandHandlerSendMessage(1009);
            return false;
        }
        if (this.mGatt == null) {
            // ERROR_COMMANDHANDLER_BLEEND(-60002)
            LogDsp.d("BluetoothRegDataDeal", "*** sendResponse ERROR(mConnGatt.writeCharacteristic) ***");
            this.errorno = -60002;
            CommandHandlerSendMessage(1009);
            return false;
        }
        // The Log display of the send data
        bytedataLogDsp("BluetoothRegDataDeal(sendResponse)", bData);

        // The characteristic is fetched again from the connecter when setGatt has not stored one.
        if (mCh == null) {
            mCh = mBleRegConnecter.getBluetoothGattCharacteristic();
            if (mCh == null) {
                LogDsp.d("BluetoothRegDataDeal", "*** sendResponse ERROR(mConnGatt.getService) ***");
                // ERROR_COMMANDHANDLER_BLEEND(-60002)
                this.errorno = -60002;
                CommandHandlerSendMessage(1009);
                return false;
            }
        }
        if (mCh.setValue(bData) == false) {
            LogDsp.d("BluetoothRegDataDeal", "*** sendResponse (mCh.setValue = false) ***");
        }
        boolean bResult = this.mGatt.writeCharacteristic(mCh);
        if (bResult == true) {
            mCOMMANDHANDLER_BLEEND2count = 0;
            LogDsp.d("BluetoothRegDataDeal", "*** sendResponse END ***");
            return bResult;
        } else {
            Log.d("BluetoothRegDataDeal", "sendResponse ERROR(mConnGatt.writeCharacteristic)");
            LogDsp.d("BluetoothRegDataDeal", "*** sendResponse ERROR(mConnGatt.writeCharacteristic) ***");
        }
        if (bData != null && bData.length >= 3 && bData[2] == 0x06) {
            CommandHandlerSendMessage(1010);
        } else {
            // ERROR_COMMANDHANDLER_BLEEND(-60003)
            this.errorno = -60003;
            CommandHandlerSendMessage(1009);
        }
        return false;
    }

    /**
     * Whether the whole packet has been sent
     * 
     * @return true when nothing is left to send
     */
    private boolean isEmptySendBuffer() {
        // True once the send offset has reached the whole packet size, the length value plus its
        // two length bytes.
        if (mOffsetWrite >= (mPacketLength + 2)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The method of the check sum number calculation donation comparison object
     * 
     * @param send Send data
     * @return Check sum number
     */
    byte calLRC(final byte[] send) {
        // XOR of all bytes. For 04 00 F0 00 81: 0x04 ^ 0xF0 = 0xF4, then 0xF4 ^ 0x81 = 0x75. A
        // packet with its check byte appended therefore XORs to zero.
        byte lrc = 0;
        int count = send.length;
        for (int cntIndex = 0; cntIndex < count; cntIndex++) {
            // check sum number calculation
            lrc ^= send[cntIndex];
        }
        return lrc;
    }

    /**
     * Data transmitted after the characteristic handle acquisition before transmitting
     * 
     * @param packet The send data
     * @return Result(true:success/false:fail)
     */
    private boolean writePacket(final byte[] packet) {
        // The buffer for send is prepared
        mBuffer = ByteBuffer.allocate(packet.length);

        // The packet from "Control Flag" to "Data CRC" is copied into the buffer.
        mBuffer.put(packet);

        // Rewind to the start of the buffer.
        mBuffer.position(0);

        // The length of the packet from "Control Flag" to "Data CRC" is saved.
        // (except "Data CRC")
        mPacketLength = packet.length - 2;

        // Send initialization
        mOffsetWrite = 0;
        // Loads the whole packet into mBuffer, stores its length without the two length bytes so
        // isEmptySendBuffer compares against the full size, and sets state 5 so
        // onCharacteristicWrite sends the remaining slices; only the first slice is written here.
        // dealnoNextDeal runs only once the last slice is out.
        mSeq = 5;
        return sendBuffer();
    }

    /**
     * The method for start of transmission send
     * 
     * @return Result(true:success/false:fail)
     */
    private boolean writeStartTrans() {
        // Sends the 6-byte control packet with flag 0x06; sendResponse answers a refused write of
        // this packet with the 1010 reconnect retry instead of ending the session.
        LogDsp.d("BluetoothRegDataDeal", "*** << writeStartTrans START >> ***");
        boolean result = false;
        result = writePacket(makeBasePacket((byte) 0x06));
        LogDsp.d("BluetoothRegDataDeal", "*** << writeStartTrans END >> ***");
        return result;
    }

    /**
     * The method for end of transmission send
     * 
     * @return Result(true:success/false:fail)
     */
    private boolean writeEndTrans() {
        // Sends the control packet with flag 0x03, used at step 8 of every job other than 9005 and
        // 9007.
        LogDsp.d("BluetoothRegDataDeal", "*** << writeEndTrans START >> ***");
        boolean result = false;
        result = writePacket(makeBasePacket((byte) 0x03));
        LogDsp.d("BluetoothRegDataDeal", "*** << writeEndTrans END >> ***");
        return result;
    }

    /**
     * The method for send EOT processing
     * 
     * @return Return value(true:success/false:failure)
     */
    private boolean writeEOT() {
        // Sends the control packet with flag 0x08, used at step 3 of single-command and setting
        // jobs and at step 6 of job 9002; analyzeData waits for an ACK and then a 0x07 packet in
        // reply.
        LogDsp.d("BluetoothRegDataDeal", "*** << writeEOT START >> ***");
        boolean result = false;
        result = writePacket(makeBasePacket((byte) 0x08));
        LogDsp.d("BluetoothRegDataDeal", "*** << writeEOT END >> ***");
        return result;
    }

    /**
     * The method for CTS send
     * 
     * @return Result(true:success/false:fail)
     */
    private boolean writeCTS() {
        // Sends the control packet with flag 0x07. The task uses mCTSCount to open the receive
        // file before the first CTS and, in job 9002, as the block index.
        LogDsp.d("BluetoothRegDataDeal", "*** << writeCTS(" + String.valueOf(mCTSCount) + ") START >> ***");
        boolean bReturn = writePacket(makeBasePacket((byte) 0x07));
        LogDsp.d("BluetoothRegDataDeal", "*** << writeCTS(" + String.valueOf(mCTSCount) + ") END >> ***");
        return bReturn;
    }

    /**
     * The method for ACK send
     * 
     * @return Result(true:success/false:fail)
     */
    private boolean writeACK() {
        // Sends the control packet with flag 0xF0 and a zero sequence byte.
        LogDsp.d("BluetoothRegDataDeal", "*** << writeACK START >> ***");
        boolean bReturn = writePacket(makeBasePacket((byte) 0xF0));
        LogDsp.d("BluetoothRegDataDeal", "*** << writeACK END >> ***");
        return bReturn;
    }

    /**
     * The method for ACK parameter send
     * 
     * @return Result(true:success/false:fail)
     */
    private boolean writeACK(final byte byData) {
        // Same ACK, with the given byte in the sequence slot instead of 0x00, so the check byte
        // differs.
        LogDsp.d("BluetoothRegDataDeal", "*** << writeACK START >> ***" + String.format(" [%02X]", byData));
        boolean bReturn = writePacket(makeBasePacket2((byte) 0xF0, byData));
        LogDsp.d("BluetoothRegDataDeal", "*** << writeACK END >> ***");
        return bReturn;
    }

    /**
     * The method for NACK send
     * 
     * @return Result(true:success/false:fail)
     */
    private boolean writeNACK() {
        // Sends the control packet with flag 0xF1; analyzeData sends it for a bad length or check
        // byte.
        boolean bReturn = writePacket(makeBasePacket((byte) 0xF1));
        return bReturn;
    }

    /**
     * The method for ACK,CTS send
     * 
     * @return Result(true:success/false:fail)
     */
    private boolean writeACKCTS() {
        // Sends an ACK packet and a 0x07 packet in one 12-byte write, which fits a single slice;
        // the receiver sees two separate packets.
        LogDsp.d("BluetoothRegDataDeal", "*** << writeACKCTS START >> ***");
        boolean result = false;
        result = writePacket(makeBasePacket((byte) 0xF0, (byte) 0x07));
        LogDsp.d("BluetoothRegDataDeal", "*** << writeACKCTS END >> ***");
        return result;
    }

    /**
     * The method for send permission (CTS) send
     * 
     * @return Result(true:success/false:fail)
     */
    private boolean writeSendPermission() {
        // Builds the same 0x07 packet as writeCTS.
        LogDsp.d("BluetoothRegDataDeal", "*** << writeSendPermission START >> ***");
        boolean result = false;
        byte[] bData = makeBasePacket((byte) 0x07);
        result = writePacket(bData);
        LogDsp.d("BluetoothRegDataDeal", "*** << writeSendPermission END >> ***");
        return result;
    }

    /**
     * The method for generating of basic packet
     * 
     * @return Packet
     */
    private byte[] makeBasePacket(byte data1) {

        // Packet generation and check sum number addition
        ByteBuffer buffer1 = ByteBuffer.allocate(5);
        // Layout: length 4 (04 00), the control flag, sequence 0x00, text flag 0x81 for a lone
        // final block, then the XOR. For flag 0xF0 the packet is 04 00 F0 00 81 75.
        buffer1.put((byte) 0x04);
        buffer1.put((byte) 0x00);
        buffer1.put(data1);
        buffer1.put((byte) 0x00);
        buffer1.put((byte) 0x81);
        byte[] b = buffer1.array();
        byte lrc = calLRC(b);
        ByteBuffer buffer = ByteBuffer.allocate(6);
        buffer.put(b);
        buffer.put(lrc);
        return buffer.array();
    }

    /**
     * The method for generating of basic packet such as "0x04 0x00 0x** 0x** 
     * 0x81 0x**"
     * 
     * @param byCntFlag Control Flag
     * @param byDetail The contents of data
     * @return Packet "0x04 0x00 0x** 0x** 0x81 0x**"
     */
    private byte[] makeBasePacket2(final byte byCntFlag, final byte byDetail) {
        // Packet generation and check sum number addition
        // The check sum number calculation of "0x04 0x00 0x** 0x** 0x81"
        ByteBuffer buffer1 = ByteBuffer.allocate(5);
        // Same layout with byDetail in the sequence slot; the XOR is recomputed, so the packet
        // stays valid for any detail value.
        buffer1.put((byte) 0x04);
        buffer1.put((byte) 0x00);
        buffer1.put(byCntFlag);
        buffer1.put(byDetail);
        buffer1.put((byte) 0x81);
        byte[] b = buffer1.array();
        byte lrc = calLRC(b);
        ByteBuffer buffer = ByteBuffer.allocate(6);
        buffer.put(b);
        buffer.put(lrc);
        return buffer.array();
    }

    /**
     * The method for generating of "0x04 0x00 0x** 0x00 0x81 0x** 0x04 0x00 
     * 0x** 0x00 0x81 0x**" packet
     * 
     * @param byCntFlag1 Control Flag(first)
     * @param byCntFlag2 Control Flag(second)
     * @return "0x04 0x00 0x** 0x00 0x81 0x** 0x04 0x00 0x** 0x00 0x81 0x**" 
     * packet
     */
    private byte[] makeBasePacket(byte byCntFlag1, byte byCntFlag2) {
        // Packet generation and check sum number addition
        // The check sum number calculation of "0x04 0x00 0x** 0x00 0x81"
        ByteBuffer buffer1 = ByteBuffer.allocate(5);
        // Two independent 6-byte packets, each with its own check byte, placed back to back; the
        // second check byte covers only the second packet.
        buffer1.put((byte) 0x04);
        buffer1.put((byte) 0x00);
        buffer1.put(byCntFlag1);
        buffer1.put((byte) 0x00);
        buffer1.put((byte) 0x81);
        byte[] b = buffer1.array();
        byte lrc = calLRC(b);
        // The check sum number calculation of "0x04 0x00 0x** 0x00 0x81"
        ByteBuffer bufferBase = ByteBuffer.allocate(5);
        bufferBase.put((byte) 0x04);
        bufferBase.put((byte) 0x00);
        bufferBase.put(byCntFlag2);
        bufferBase.put((byte) 0x00);
        bufferBase.put((byte) 0x81);
        byte[] bBase = bufferBase.array();
        byte lrcBase = calLRC(bBase);
        ByteBuffer buffer = ByteBuffer.allocate(12);
        buffer.put(b);
        buffer.put(lrc);
        buffer.put(bBase);
        buffer.put(lrcBase);
        return buffer.array();
    }

    /**
     * The method for generating of a job command packet
     * 
     * @param bCommand Job command
     * @param bData Send data (may be null)
     * @return Job packet
     */
    private byte[] makeJobPacket(final byte[] bCommand, final byte[] bData) {
        // Builds a job command packet: two length bytes, control flag 0x01, sequence 0x00, text
        // 0x81, the ASCII bytes "n:J", the command, ':', the optional data and the XOR.
        LogDsp.d("BluetoothRegDataDeal", "*** << makeJobPacket START >> ***");

        // Packet length calculation
        // "LL ML" + header(3) + "n:J" + (4-digit)Job Command + ":" + CRC + Data
        int len = 14;
        // The fixed part is 2 + 3 + 3 + 4 + 1 bytes plus the check byte, 14 in all, which assumes
        // a command of exactly four bytes; a longer one overflows the ByteBuffer. "0008" without
        // data gives len 14 and length field 12 (0C 00); the ten-byte echo data gives len 24 and
        // length field 22 (16 00).
        if (bData != null) {
            if (bData.length > 0) {
                len += bData.length;
            }
        }

        // Framing
        ByteBuffer buffer1 = ByteBuffer.allocate(len - 1);
        // The length field leaves out its own two bytes; for len 300 the value 298 splits into
        // 0x2A and 0x01.
        byte lLen = (byte) ((len - 2) & 0x00FF);
        // Overflow measures
        byte mLen = (byte) (((len - 2) / 256) & 0x00FF);
        LogDsp.d("BluetoothRegDataDeal", "makeJobPacket len=" + String.valueOf(len) + ",lLen="
                + String.valueOf(lLen) + ",mLen=" + String.valueOf(mLen));
        buffer1.put(lLen);
        buffer1.put(mLen);
        buffer1.put((byte) 0x01);
        buffer1.put((byte) 0x00);
        buffer1.put((byte) 0x81);
        buffer1.put((byte) (0x6e & 0x0ff)); // n
        buffer1.put((byte) (0x3a & 0x0ff)); // :
        buffer1.put((byte) (0x4a & 0x0ff)); // J

        // Command
        buffer1.put(bCommand);
        // Header
        buffer1.put((byte) (0x3a & 0x0ff)); // :
        if (bData != null && bData.length > 0) {
            buffer1.put(bData);
        }
        // CRC calculation
        byte[] send = buffer1.array();
        byte lrc = calLRC(send);
        // CRC addition
        LogDsp.d("BluetoothRegDataDeal", "makeJobPacket lrc=" + String.valueOf(lrc));
        ByteBuffer buffer = ByteBuffer.allocate(len);
        buffer.put(buffer1.array());
        buffer.put(lrc);
        bytedataLogDsp("BluetoothRegDataDeal", buffer.array());
        LogDsp.d("BluetoothRegDataDeal", "*** << makeJobPacket END >> ***");
        return buffer.array();
    }

    /**
     * The method for generating of a job packet with command and detail bytes
     * 
     * @param dataType1 Command byte
     * @param byDetail Detail byte
     * @param bData Send data
     * @return Job packet
     */
    private byte[] makeJobPacket2(byte dataType1, byte byDetail, final byte[] bData) {
        // Builds a setting or sales request: two length bytes, 01 00 81, the command byte, ':',
        // the detail byte, the data and the XOR, so len is data + 9. bData must not be null
        // because its length is read before the null test. Job 9001 with mComp 99 ('c'), mTransfer
        // 80 ('P') and data "0092:" gives len 14 and the body 01 00 81 'c' ':' 'P' "0092:".
        LogDsp.d("BluetoothRegDataDeal", "*** << makeJobPacket2 START >> ***");

        // Packet length calculation
        // "LL ML" + header(3) + Command + ":" + Detail + Data + CRC
        int len = bData.length + 8 + 1;

        // Framing
        ByteBuffer buffer1 = ByteBuffer.allocate(len - 1);
        byte lLen = (byte) ((len - 2) & 0x00FF);
        // Overflow measures
        byte mLen = (byte) (((len - 2) / 256) & 0x00FF);
        LogDsp.d("BluetoothRegDataDeal", "makeJobPacket2 len=" + String.valueOf(len) + ",lLen="
                + String.valueOf(lLen) + ",mLen=" + String.valueOf(mLen));
        buffer1.put(lLen);
        buffer1.put(mLen);
        buffer1.put((byte) 0x01);
        buffer1.put((byte) 0x00);
        buffer1.put((byte) 0x81);

        // Command
        buffer1.put(dataType1);
        // Header
        buffer1.put((byte) (0x3a & 0x0ff)); // :
        buffer1.put(byDetail);
        if (bData != null && bData.length > 0) {
            buffer1.put(bData);
        }
        // CRC calculation
        byte[] send = buffer1.array();
        byte lrc = calLRC(send);
        // CRC addition
        LogDsp.d("BluetoothRegDataDeal", "makeJobPacket2 lrc=" + String.valueOf(lrc));

        ByteBuffer buffer = ByteBuffer.allocate(len);
        buffer.put(buffer1.array());
        buffer.put(lrc);
        bytedataLogDsp("BluetoothRegDataDeal", buffer.array());
        LogDsp.d("BluetoothRegDataDeal", "*** << makeJobPacket2 END >> ***");
        return buffer.array();
    }

    /**
     * The method for generation of a divided data packet
     * 
     * @param bData Send data
     * @return Data packet
     */
    private byte[] makeJobPacket3(final byte[] bData) {
        // Builds one block of setting data: two length bytes, control flag 0x02, the sequence and
        // text bytes that sendDealSetting stored just before, the data and the XOR, so len is data
        // + 6. Those fields must be set first or the previous block's values go out. A full
        // 74-byte block gives len 80 and length field 78 (4E 00).
        LogDsp.d("BluetoothRegDataDeal", "*** << makeJobPacket3 START >> ***");

        // Packet length calculation
        // "LL ML" + Control Flag + SEQ + TEXT + Data + CRC
        int len = bData.length + 5 + 1;

        // Framing
        ByteBuffer buffer1 = ByteBuffer.allocate(len - 1);
        byte lLen = (byte) ((len - 2) & 0x00FF);
        // Overflow measures
        byte mLen = (byte) (((len - 2) / 256) & 0x00FF);
        LogDsp.d("BluetoothRegDataDeal", "makeJobPacket3 len=" + String.valueOf(len) + ",lLen="
                + String.valueOf(lLen) + ",mLen=" + String.valueOf(mLen));
        buffer1.put(lLen);
        buffer1.put(mLen);
        buffer1.put((byte) 0x02);

        // mReceivedDataSEQ
        buffer1.put(mReceivedDataSEQ);
        // mReceivedDataTEXT
        buffer1.put(mReceivedDataTEXT);
        if (bData != null && bData.length > 0) {
            buffer1.put(bData);
        }
        // CRC calculation
        byte[] send = buffer1.array();
        byte lrc = calLRC(send);
        // CRC addition
        LogDsp.d("BluetoothRegDataDeal", "makeJobPacket3 lrc=" + String.valueOf(lrc));

        ByteBuffer buffer = ByteBuffer.allocate(len);
        buffer.put(buffer1.array());
        buffer.put(lrc);
        bytedataLogDsp("BluetoothRegDataDeal", buffer.array());
        LogDsp.d("BluetoothRegDataDeal", "*** << makeJobPacket3 END >> ***");
        return buffer.array();
    }

    /**
     * The method for date and time information send
     * 
     * @param strDate Date to send (yyMMdd); the current date when empty
     * @param strTime Time to send (HHmmss); the current time when empty
     * @return Result(true:success/false:fail)
     */
    private boolean writeJobDateTime(String strDate, String strTime) {
        // Sends job 0001 with the payload "yyMMdd:HHmmss:", 14 bytes, making a 28-byte packet. A
        // null or empty argument is replaced by the current local date or time.
        LogDsp.d("BluetoothRegDataDeal", "*** << writeJobDateTime START >> ***");
        boolean bResult = true;
        // Date acquisition
        Date date1 = new Date();
        Locale locale = Locale.getDefault();
        // Arabic is swapped for Locale.US so the formatted digits are plain ASCII, which the
        // terminal receives byte for byte.
        if (locale.getLanguage().equals("ar")) {
            locale = Locale.US;
        }
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyMMdd", locale);
        String strDate1 = sdf1.format(date1);
        SimpleDateFormat stf1 = new SimpleDateFormat("HHmmss", locale);
        String strTime1 = stf1.format(date1);

        // Date set up of send
        if (strDate != null && strDate.length() > 0) {
            strDate1 = strDate;
        }
        if (strTime != null && strTime.length() > 0) {
            strTime1 = strTime;
        }
        LogDsp.d("BluetoothRegDataDeal", "strDate=" + strDate1 + ",strTime=" + strTime1);
        byte[] bDate = null;
        byte[] bTime = null;
        byte[] bCommand = null;
        try {
            bDate = strDate1.getBytes("US-ASCII");
            bTime = strTime1.getBytes("US-ASCII");
            bCommand = "0001".getBytes("US-ASCII");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        ByteBuffer buffer1 = ByteBuffer.allocate(bDate.length + 1 + bTime.length + 1);
        buffer1.put(bDate);
        buffer1.put((byte) 0x3a); // :
        buffer1.put(bTime);
        buffer1.put((byte) 0x3a); // :
        bytedataLogDsp("BluetoothRegDataDeal", buffer1.array());
        // Packet generation and sending
        bResult = writePacket(makeJobPacket(bCommand, buffer1.array()));
        LogDsp.d("BluetoothRegDataDeal", "*** << writeJobDateTime END >> ***");
        return bResult;
    }

    /**
     * The method for send of Echoback Test
     * 
     * @return Success or Failure
     */
    private boolean writeJobEcho() {
        // Sends job 0010 with the ten echo characters; onPostExecute reports success only when the
        // reply text equals them exactly.
        LogDsp.d("BluetoothRegDataDeal", "*** << writeJobEcho START >> ***");
        boolean bResult = true;
        byte[] bData = null;
        byte[] bCommand = null;
        String data = ECHOBACK_DATA;
        try {
            bData = data.getBytes("US-ASCII");
            bCommand = "0010".getBytes("US-ASCII");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        bytedataLogDsp("BluetoothRegDataDeal", bData);
        // Packet generation and sending
        bResult = writePacket(makeJobPacket(bCommand, bData));
        LogDsp.d("BluetoothRegDataDeal", "*** << writeJobEcho END >> ***");
        return bResult;
    }

    /**
     * The method for registration of the information send
     * 
     * @return Success or Failure
     */
    private boolean writeJobRegInfo() {
        // Sends job 0008 without data; a reply of 40 bytes or more is split into the register
        // information fields in onPostExecute.
        LogDsp.d("BluetoothRegDataDeal", "*** << writeJobRegInfo START >> ***");
        boolean bResult = true;
        byte[] bCommand = null;
        try {
            bCommand = "0008".getBytes("US-ASCII");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Packet generation and sending
        bResult = writePacket(makeJobPacket(bCommand, null));
        LogDsp.d("BluetoothRegDataDeal", "*** << writeJobRegInfo END >> ***");
        return bResult;
    }

    /**
     * Dealer setting send
     * 
     * @param byConictTarm Command byte
     * @param byDetail Detail byte
     * @param strDeal Deal name (used when no FileNo setting is present)
     * @param strServiceCharge service charges
     * @param strTax Tax
     * @return true:success, false:failure
     */
    private boolean writeDealSetting(final byte byConictTarm, final byte byDetail,
            final String strDeal, final String strServiceCharge, final String strTax) {
        // Builds the request for jobs 9001, 9002 and 9003. With file numbers from
        // setmFileNoSetting the payload lists each one followed by ':', otherwise it is strDeal
        // followed by ':'; for example {"0002", "0005"} gives "0002:0005:" (10 bytes) and strDeal
        // "0092" gives "0092:". The command and detail bytes are mComp and mTransfer when the task
        // calls it.
        LogDsp.d("BluetoothRegDataDeal", "*** << writeDealSetting START >> ***");
        boolean bResult = true;
        byte[] bDeal = null;
        byte[] bServiceCharge = null;
        byte[] bTax = null;
        int irBufferLength = 0;
        int iArraySize = 0;
        byte[][] bFileNoSetting = null;
        int tmpbuffersize = 0;
        if (this.mFileNoSetting != null) {
            iArraySize = this.mFileNoSetting.length;
        }
        if (iArraySize > 0) {
            bFileNoSetting = new byte[iArraySize][];
        }
        try {
            bDeal = strDeal.getBytes("US-ASCII");
            bServiceCharge = strServiceCharge.getBytes("US-ASCII");
            bTax = strTax.getBytes("US-ASCII");
            if (iArraySize > 0) {
                int tmptmpsize = 0;

                for (int i = 0; i < iArraySize; i++) {
                    bFileNoSetting[i] = this.mFileNoSetting[i].getBytes("US-ASCII");
                    tmptmpsize = bFileNoSetting[i].length;
                    irBufferLength += tmptmpsize + 1;
                }
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (iArraySize <= 0) {
            tmpbuffersize = bDeal.length + 1;
        } else {
            tmpbuffersize = irBufferLength;
        }

        ByteBuffer buffer1 = ByteBuffer.allocate(tmpbuffersize);
        if (iArraySize > 0) {
            for (int i = 0; i < iArraySize; i++) {
                buffer1.put(bFileNoSetting[i]);
                buffer1.put((byte) 0x3a); // :
            }
        } else {
            buffer1.put(bDeal);
            buffer1.put((byte) 0x3a); // :
        }
        bytedataLogDsp("BluetoothRegDataDeal", buffer1.array());
        // Packet generation and sending
        bResult = writePacket(makeJobPacket2(byConictTarm, byDetail, buffer1.array()));
        LogDsp.d("BluetoothRegDataDeal", "*** << writeDealSetting END >> ***");
        return bResult;
    }

    /**
     * Sends one 74-byte block of the deal setting data
     * 
     * @param bData Whole send data
     * @param count 0-based block number
     * @return 1:more blocks follow, 0:last block or nothing to send, -1:send failure
     */
    private int sendDealSetting(byte[] bData, int count) {
        // Sends block number count of bData and returns 1 when more follows, 0 for the last block
        // or when nothing is left, and -1 when the write failed. With 200 bytes: count 0 sends
        // bytes 0 to 73 with text 0x01, count 1 sends 74 to 147 with text 0x00, and count 2 sends
        // 148 to 199 with text 0x80 and returns 0. Data of up to 74 bytes goes in one block with
        // text 0x81.
        byte[] bdatatmp;
        LogDsp.d("BluetoothRegDataDeal", "*** << sendDealSetting(" + String.valueOf(count) + ") START >> ***");

        int iPacketLength = 74;
        int iTransferNum = 0;

        int iTmpNum = count * iPacketLength;
        int iTransferSize = bData.length - iTmpNum;
        if (iTransferSize >= (iPacketLength)) {
            iTransferSize = iPacketLength;
        }
        // A count past the data returns 0 without sending; with exactly 148 bytes count 1 already
        // returns 0, so analyzeData moves on and count 2 is never asked for.
        if (iTransferSize <= 0) {
            return 0;
        }
        LogDsp.d("BluetoothRegDataDeal", "count=" + String.valueOf(count) + ",st=" + String.valueOf(iTmpNum)
                + ",size=" + String.valueOf(iTransferSize)
                + ",bDataSize=" + String.valueOf(bData.length));

        bdatatmp = new byte[iTransferSize];
        System.arraycopy(bData, iTmpNum, bdatatmp, 0, iTransferSize);

        bytedataLogDsp2("BluetoothRegDataDeal(sendDealSetting)", bdatatmp, bdatatmp.length);

        // mReceivedDataSEQ
        mReceivedDataSEQ = (byte) (count % 256);

        // The sequence byte wraps after 256 blocks. The bytes left after this block decide the
        // text flag: none left marks the last block.
        int iSeqNumOfSendLength = (count + 1) * iPacketLength;
        int iRestOfDataSize = bData.length - iSeqNumOfSendLength;
        if (iRestOfDataSize >= iPacketLength) {
            iRestOfDataSize = iPacketLength;
        }
        if (iRestOfDataSize <= 0) { // last

            // mReceivedDataTEXT
            if (count == 0) {
                mReceivedDataTEXT = (byte) (0x81 & 0x0ff);
            } else {
                mReceivedDataTEXT = (byte) (0x80 & 0x0ff);
            }
            iTransferNum = 0;

        } else { // more data follows

            // mReceivedDataTEXT
            if (count == 0) {
                mReceivedDataTEXT = (byte) (0x01 & 0x0ff);
            } else {
                mReceivedDataTEXT = (byte) (0x00 & 0x0ff);
            }
            iTransferNum = 1;
        }
        LogDsp.d("BluetoothRegDataDeal", "mReceivedDataSEQ=" + String.format("[%02X]", mReceivedDataSEQ));
        LogDsp.d("BluetoothRegDataDeal", "mReceivedDataTEXT=" + String.format("[%02X]", mReceivedDataTEXT));

        boolean bResult = writePacket(makeJobPacket3(bdatatmp));
        if (bResult == false) {
            return -1;
        }

        LogDsp.d("BluetoothRegDataDeal", "*** << sendDealSetting(" + String.valueOf(count) + ") END >> ***");
        return iTransferNum;
    }

    /**
     * Remote command send for a dealer
     * 
     * @param cfDealer control flag
     * @param command command
     * @return true:success, false:failure
     */
    private boolean sendDealRemote(byte cfDealer, String command) {
        // Sends job 0013 with the payload cfDealer, ':', the first character of command minus '0',
        // ':'; command "1" gives the byte 0x01. The buffer holds command length + 3 bytes, so a
        // one-character command fills it exactly, and command must not be empty. The task passes
        // mTransfer and mFileNo.
        LogDsp.d("BluetoothRegDataDeal", "*** << sendDealRemote START >> ***");
        byte[] bDeal = null;
        byte[] bCommand = null;
        try {
            bCommand = "0013".getBytes("US-ASCII");
            bDeal = command.getBytes();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        ByteBuffer buffer1 = ByteBuffer.allocate(bDeal.length + 2 + 1);
        buffer1.put(cfDealer);
        buffer1.put((byte) 0x3a);
        buffer1.put((byte) ((bDeal[0] - 0x30) & 0x0ff));
        buffer1.put((byte) 0x3a);
        bytedataLogDsp("BluetoothRegDataDeal", buffer1.array());
        // Packet generation and sending
        boolean bResult = writePacket(makeJobPacket(bCommand, buffer1.array()));

        LogDsp.d("BluetoothRegDataDeal", "*** << sendDealRemote END >> ***");
        return bResult;
    }

    /**
     * Request send of unsent data acquisition
     * 
     * @return Result(true:success/false:fail)
     */
    private boolean writeJobUnSentData() {
        // Sends job 0009 without data; onPostExecute reads the first four reply bytes as the
        // little-endian count of unsent files.
        LogDsp.d("BluetoothRegDataDeal", "*** << writeJobUnSentData START >> ***");
        boolean bResult = true;
        byte[] bCommand = null;
        try {
            bCommand = "0009".getBytes("US-ASCII");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Packet generation and sending
        bResult = writePacket(makeJobPacket(bCommand, null));
        LogDsp.d("BluetoothRegDataDeal", "*** << writeJobUnSentData END >> ***");
        return bResult;
    }

    /**
     * Job command transmitting of checking sales of present circumstances
     * 
     * @return Result(true:success/false:fail)
     */
    private boolean writeJobSalesConfirm() {
        // Sends job 0014 without data; onPostExecute parses the reply into a new SalesConfirmDef.
        LogDsp.d("BluetoothRegDataDeal", "*** << writeJobSalesConfirm START >> ***");
        boolean bResult = true;
        byte[] bCommand = null;
        try {
            bCommand = "0014".getBytes("US-ASCII");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Packet generation and sending
        bResult = writePacket(makeJobPacket(bCommand, null));
        LogDsp.d("BluetoothRegDataDeal", "*** << writeJobSalesConfirm END >> ***");
        return bResult;
    }

    /**
     * Job command transmitting of BLE disconnect
     * 
     * @return Result(true:success/false:fail)
     */
    private boolean writeJobBleDisconnect() {
        // Sends job 0016 without data; the link itself is dropped later by endDeal.
        LogDsp.d("BluetoothRegDataDeal", "*** << writeJobBleDisconnect START >> ***");
        boolean bResult = true;
        byte[] bCommand = null;
        try {
            bCommand = "0016".getBytes("US-ASCII");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Packet generation and sending
        bResult = writePacket(makeJobPacket(bCommand, null));
        LogDsp.d("BluetoothRegDataDeal", "*** << writeJobBleDisconnect END >> ***");
        return bResult;
    }

    /**
     * The method for time check start processing
     */
    private void startTimeOut() {
        // Reuses the pending TimeOut task when there is one. An AsyncTask runs only once, so a
        // second start without stopTimeOut in between throws IllegalStateException; analyzeData
        // always stops the timer before it may start it again.
        if (mTimeOutTask == null) {
            mTimeOutTask = new TimeOut();
        }
        mTimeOutTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The method for time check stop processing
     */
    private void stopTimeOut() {
        // cancel(true) interrupts the three-second sleep, and a cancelled AsyncTask gets
        // onCancelled instead of onPostExecute, so no timeout error follows.
        if (mTimeOutTask == null)
            return;
        mTimeOutTask.cancel(true);
        mTimeOutTask = null;
    }


    /**
     * 時刻設定コマンド送信
     */
    public void SendDateTimeTaskDeal() {
        // Handler target for job 0001. Like the other task methods it needs a non-empty mJobMode
        // (else -60008) and a live mGatt (else -60001) and then runs one
        // SendReceiveDataDealResponseTask on the thread pool; the values from setInDate and
        // setInTime are handed over, and null or empty ones mean the current time.
        LogDsp.d("BluetoothRegDataDeal", "*********************************************************");
        LogDsp.d("BluetoothRegDataDeal", "*** SendDateTimeTaskDeal START ***");
        LogDsp.d("BluetoothRegDataDeal", "*********************************************************");

        String setDate = mInDate;
        String setTime = mInTime;

        if (mJobMode != null && mJobMode.length() > 0) {
        	//Bluetoothロガーマネジャーがインスタンス化されている時のみ処理
            if(mGatt != null){
                SendReceiveDataDealResponseTask sendreceivedatadealtask = new SendReceiveDataDealResponseTask();
                sendreceivedatadealtask.setJobmode(mJobMode);
                sendreceivedatadealtask.setDateTime(setDate,setTime);
                sendreceivedatadealtask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }else{
                LogDsp.d("BluetoothRegDataDeal", "SendDateTimeTaskDeal Error(connectGatt = null)");
                errorno = -60001;
                CommandHandlerSendMessage(1009);
            }
            LogDsp.d("BluetoothRegDataDeal", "*** SendDateTimeTaskDeal END ***");
        }else{
            errorno = -60008;
            CommandHandlerSendMessage(1009);
        }
    }

    /**
     * 疎通確認(エコーバック)
     */
    public void SendReceiveEchoBackTaskDeal() {
        // Job 0010, with the same checks; the echo comparison in onPostExecute decides whether
        // errorno becomes 0 or -60009.
        LogDsp.d("BluetoothRegDataDeal", "*********************************************************");
        LogDsp.d("BluetoothRegDataDeal", "*** SendReceiveEchoBackTaskDeal START ***");
        LogDsp.d("BluetoothRegDataDeal", "*********************************************************");


        if (mJobMode != null && mJobMode.length() > 0) {
            //Bluetoothロガーマネジャーがインスタンス化されている時のみ処理
            if(mGatt != null){

                SendReceiveDataDealResponseTask sendreceivedatadealtask = new SendReceiveDataDealResponseTask();
                sendreceivedatadealtask.setJobmode(mJobMode);
                sendreceivedatadealtask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }else{
                LogDsp.d("BluetoothRegDataDeal", "SendReceiveEchoBackTaskDeal Error(connectGatt = null)");
                errorno = -60001;
                CommandHandlerSendMessage(1009);
            }
            LogDsp.d("BluetoothRegDataDeal", "*** SendReceiveEchoBackTaskDeal END ***");
        }else{
            errorno = -60008;
            CommandHandlerSendMessage(1009);
        }
    }
 

    /**
     * 登録データ情報取得通信実行関数
     */
    public void ReceiveRegInfoTaskDeal() {
        LogDsp.d("BluetoothRegDataDeal", "*********************************************************");
        LogDsp.d("BluetoothRegDataDeal", "*** ReceiveRegInfoTaskDeal START ***");
        LogDsp.d("BluetoothRegDataDeal", "*********************************************************");
        
        // Clears the earlier terminal information first, so after a failed read the getters return
        // empty strings; the terminal number is not cleared here.
        regserialnostr = "";
        regaplverstr = "";
        regbooterverstr = "";
        unsentdatastr = "";
        charactorsetcodestr = "";
        targetcodestr = "";
        languagecodestr = "";

        if (mJobMode != null && mJobMode.length() > 0) {
        	//Bluetoothロガーマネジャーがインスタンス化されている時のみ処理
            if(mGatt != null){
                SendReceiveDataDealResponseTask sendreceivedatadealtask = new SendReceiveDataDealResponseTask();
                sendreceivedatadealtask.setJobmode(mJobMode);
                sendreceivedatadealtask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }else{
                LogDsp.d("BluetoothRegDataDeal", "ReceiveRegInfoTaskDeal Error(connectGatt = null)");
                errorno = -60001;
                CommandHandlerSendMessage(1009);
            }
            LogDsp.d("BluetoothRegDataDeal", "*** ReceiveRegInfoTaskDeal END ***");
        }else{
            errorno = -60008;
            CommandHandlerSendMessage(1009);
        }
    }
    
    /**
     * 設定データ取得通信実行関数
     */
    public void ReceiveSettingTaskDeal() {
        LogDsp.d("BluetoothRegDataDeal", "*********************************************************");
        LogDsp.d("BluetoothRegDataDeal", "*** ReceiveSettingTaskDeal START ***");
        LogDsp.d("BluetoothRegDataDeal", "*********************************************************");

        // Job 9001 asks for setting data with flag 99 and transfer 80 ('P'). mFileNo must be set
        // (else -60008) because it becomes the request payload and part of the file name.
        mComp = 99;
        mTransfer = 80;
        mStartRecordNo = "0000";
        mEndRecordNo = "0000";

        if (mJobMode != null && mJobMode.length() > 0) {
            if (mFileNo != null && mFileNo.length() > 0) {
                //Bluetoothロガーマネジャーがインスタンス化されている時のみ処理
                if(mGatt != null){

                   SendReceiveDataDealResponseTask sendreceivedatadealtask = new SendReceiveDataDealResponseTask();
                    sendreceivedatadealtask.setJobmode(mJobMode);
                    sendreceivedatadealtask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }else{
                    LogDsp.d("BluetoothRegDataDeal", "ReceiveSettingTaskDeal Error(connectGatt = null)");
                    errorno = -60001;
                    CommandHandlerSendMessage(1009);
                }

                LogDsp.d("BluetoothRegDataDeal", "*** ReceiveSettingTaskDeal END ***");
            }else{
                errorno = -60008;
                CommandHandlerSendMessage(1009);
            }
            
        }else{
            errorno = -60008;
            CommandHandlerSendMessage(1009);
        }
    }

    /**
     * 設定データ送信通信実行関数
     */
    public void SendSettingTaskDeal() {
        LogDsp.d("BluetoothRegDataDeal", "*********************************************************");
        LogDsp.d("BluetoothRegDataDeal", "*** SendSettingTaskDeal START ***");
        LogDsp.d("BluetoothRegDataDeal", "*********************************************************");

        // Job 9002 sends setting data with transfer 83 ('S'). setSendData must have supplied the
        // bytes (else -60007), which sendDealSetting splits into 74-byte blocks.
        mComp = 99;
        mTransfer = 83;
        mStartRecordNo = "0000";
        mEndRecordNo = "0000";

        if (mSendData == null) {
            errorno = -60007;
            CommandHandlerSendMessage(1009);
            return;
        }


        if (mJobMode != null && mJobMode.length() > 0) {
            if (mFileNo != null && mFileNo.length() > 0) {
                
                //Bluetoothロガーマネジャーがインスタンス化されている時のみ処理
                if(mGatt != null){
                    SendReceiveDataDealResponseTask sendreceivedatadealtask = new SendReceiveDataDealResponseTask();
                    sendreceivedatadealtask.setJobmode(mJobMode);
                    sendreceivedatadealtask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }else{
                    LogDsp.d("BluetoothRegDataDeal", "SendSettingTaskDeal Error(connectGatt = null)");
                    errorno = -60001;
                    CommandHandlerSendMessage(1009);
                }

                LogDsp.d("BluetoothRegDataDeal", "*** SendSettingTaskDeal END ***");
            }else{
                errorno = -60008;
                CommandHandlerSendMessage(1009);
            }
            
        }else{
            errorno = -60008;
            CommandHandlerSendMessage(1009);
        }
    }


    /**
     * 売上データ取得通信実行関数
     */
    public void ReceiveSalesTaskDeal() {
        LogDsp.d("BluetoothRegDataDeal", "*********************************************************");
        LogDsp.d("BluetoothRegDataDeal", "*** ReceiveSalesTaskDeal START ***");
        LogDsp.d("BluetoothRegDataDeal", "*********************************************************");
        LogDsp.d("BluetoothRegDataDeal", "mFileNo="+ mFileNo);

        // Handles jobs 9003 to 9006 with flag 110. Only 9003 needs mFileNo, because 9005 and 9007
        // read the file number from the terminal's reply; mTransfer is not set here, so the
        // caller's value is sent.
        mComp = 110;
        mStartRecordNo = "0000";
        mEndRecordNo = "0000";

        if (mJobMode != null && mJobMode.length() > 0) {

            if(mJobMode.equals("9003")) {
                //売上データ取得
                if (mFileNo != null && mFileNo.length() > 0) {
                    //Bluetoothロガーマネジャーがインスタンス化されている時のみ処理
                    if(mGatt != null){
                        SendReceiveDataDealResponseTask sendreceivedatadealtask = new SendReceiveDataDealResponseTask();
                        sendreceivedatadealtask.setJobmode(mJobMode);
                        sendreceivedatadealtask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }else{
                        LogDsp.d("BluetoothRegDataDeal", "ReceiveSalesTaskDeal Error(connectGatt = null)");
                        errorno = -60001;
                        CommandHandlerSendMessage(1009);
                    }
                    LogDsp.d("BluetoothRegDataDeal", "*** ReceiveSalesTaskDeal END ***");
                } else {
                    errorno = -60008;
                    CommandHandlerSendMessage(1009);
                }

            }else {
                //Bluetoothロガーマネジャーがインスタンス化されている時のみ処理
                if(mGatt != null){
                    SendReceiveDataDealResponseTask sendreceivedatadealtask = new SendReceiveDataDealResponseTask();
                    sendreceivedatadealtask.setJobmode(mJobMode);
                    sendreceivedatadealtask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }else{
                    LogDsp.d("BluetoothRegDataDeal", "ReceiveSalesTaskDeal Error(connectGatt = null)");
                    errorno = -60001;
                    CommandHandlerSendMessage(1009);
                }
                LogDsp.d("BluetoothRegDataDeal", "*** ReceiveSalesTaskDeal END ***");
            }
        }else{
            errorno = -60008;
            CommandHandlerSendMessage(1009);
        }
    }

    /**
     * オンライン⇔オフライン切替通信実行関数
     */
    public void RemoteTaskDeal() {
        LogDsp.d("BluetoothRegDataDeal", "*********************************************************");
        LogDsp.d("BluetoothRegDataDeal", "*** RemoteTaskDeal START ***");
        LogDsp.d("BluetoothRegDataDeal", "*********************************************************");
        LogDsp.d("BluetoothRegDataDeal", "mFileNo="+ mFileNo);

        // Job 0013 with flag 99: sendDealRemote sends mTransfer and the first digit of mFileNo,
        // and onPostExecute decodes the first reply byte as BCD.
        mComp = 99;

        if (mJobMode != null && mJobMode.length() > 0) {
            if (mFileNo != null && mFileNo.length() > 0) {
                //Bluetoothロガーマネジャーがインスタンス化されている時のみ処理
                if(mGatt != null){
                    SendReceiveDataDealResponseTask sendreceivedatadealtask = new SendReceiveDataDealResponseTask();
                    sendreceivedatadealtask.setJobmode(mJobMode);
                    sendreceivedatadealtask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }else{
                    LogDsp.d("BluetoothRegDataDeal", "RemoteTaskDeal Error(connectGatt = null)");
                    errorno = -60001;
                    CommandHandlerSendMessage(1009);
                }

                LogDsp.d("BluetoothRegDataDeal", "*** RemoteTaskDeal END ***");
            }else{
                errorno = -60008;
                CommandHandlerSendMessage(1009);
            }
            
        }else{
            errorno = -60008;
            CommandHandlerSendMessage(1009);
        }
    }

    /**
     * 未送信データ取得通信実行関数
     */
    public void SendUnSentDataDeal() {
        LogDsp.d("BluetoothRegDataDeal", "*********************************************************");
        LogDsp.d("BluetoothRegDataDeal", "*** SendUnSentDataGetDeal START ***");
        LogDsp.d("BluetoothRegDataDeal", "*********************************************************");

        // Serves both job 0009, which counts unsent files, and job 9007, which receives one unsent
        // file; the flag is 110 for both.
        mComp = 110;
        mStartRecordNo = "0000";
        mEndRecordNo = "0000";

        if (mJobMode != null && mJobMode.length() > 0) {
            //Bluetoothロガーマネジャーがインスタンス化されている時のみ処理
            if(mGatt != null){
                SendReceiveDataDealResponseTask sendreceivedatadealtask = new SendReceiveDataDealResponseTask();
                sendreceivedatadealtask.setJobmode(mJobMode);
                sendreceivedatadealtask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }else{
                LogDsp.d("BluetoothRegDataDeal", "SendUnSentDataGetDeal Error(connectGatt = null)");
                errorno = -60001;
                CommandHandlerSendMessage(1009);
            }

            LogDsp.d("BluetoothRegDataDeal", "*** SendUnSentDataGetGetDeal END ***");
        }else{
            errorno = -60008;
            CommandHandlerSendMessage(1009);
        }
    }

    /**
     * 売上確定通信実行関数
     */
    public void ReceiveSalesConfirmTaskDeal() {
        LogDsp.d("BluetoothRegDataDeal", "*********************************************************");
        LogDsp.d("BluetoothRegDataDeal", "*** ReceiveSalesConfirmTaskDeal START ***");
        LogDsp.d("BluetoothRegDataDeal", "*********************************************************");

        // Job 0014; the reply becomes the SalesConfirmDef returned by getSalesConfirmDef.
        if (mJobMode != null && mJobMode.length() > 0) {
            //Bluetoothロガーマネジャーがインスタンス化されている時のみ処理
            if(mGatt != null){
                SendReceiveDataDealResponseTask sendreceivedatadealtask = new SendReceiveDataDealResponseTask();
                sendreceivedatadealtask.setJobmode(mJobMode);
                sendreceivedatadealtask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }else{
                LogDsp.d("BluetoothRegDataDeal", "ReceiveSalesConfirmTaskDeal Error(connectGatt = null)");
                errorno = -60001;
                CommandHandlerSendMessage(1009);
            }

            LogDsp.d("BluetoothRegDataDeal", "*** ReceiveSalesConfirmTaskDeal END ***");
        }else{
            errorno = -60008;
            CommandHandlerSendMessage(1009);
        }
    }



    /**
     * Bluetooth切断処理用
     */
    private void bledisconnectTaskDeal() {
        LogDsp.d("BluetoothRegDataDeal", "*********************************************************");
        LogDsp.d("BluetoothRegDataDeal", "*** bledisconnectTaskDeal START ***");
        LogDsp.d("BluetoothRegDataDeal", "*********************************************************");

        // Job 0016 runs as a normal task; the connection is dropped by endDeal when message 1009
        // arrives afterwards.
        if (mJobMode != null && mJobMode.length() > 0) {
        	//Bluetoothロガーマネジャーがインスタンス化されている時のみ処理
            if(mGatt != null){
                SendReceiveDataDealResponseTask sendreceivedatadealtask = new SendReceiveDataDealResponseTask();
                sendreceivedatadealtask.setJobmode(mJobMode);
                sendreceivedatadealtask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }else{
                LogDsp.d("BluetoothRegDataDeal", "bledisconnectTaskDeal Error(connectGatt = null)");
                errorno = -60001;
                CommandHandlerSendMessage(1009);
            }
        	LogDsp.d("BluetoothRegDataDeal", "*** bledisconnectTaskDeal END ***");
        }else{
            errorno = -60008;
            CommandHandlerSendMessage(1009);
        }

    }

    /**
     * Callers mark a session as running; message 1009 and the end of each task set the end mode
     * again.
     */
    public void sendreceivedatadealModeStart(){
        sendreceivedatadealMode = SENDRECEIVEDDATADEALMODE_START;
    }
    private void sendreceivedatadealModeEnd(){
        sendreceivedatadealMode = SENDRECEIVEDDATADEALMODE_END;
    }


    public void progressDialogStart(int maxcount,String dialogtitle){
        progressDialogStart(maxcount,dialogtitle,false);
    }

    public void progressDialogStart(String dialogtitle){
        progressDialogStart(0,dialogtitle,false);
    }

    public void progressDialogStart(int maxcount,String dialogtitle,boolean titlefixedflg){
        progressDialogStart(maxcount,dialogtitle,titlefixedflg, CustomizedProgressDialog.PROGRESSDIALOG_STYLE_HORIZONTAL);
    }



    /**
     * Creates the dialog when none exists, otherwise retitles it, raises the maximum and enables
     * the cancel button. A call whose title is not fixed shows nothing while processdialogdsp is
     * 0, and creating a dialog sets processdialogdsp to 2. The title is dialogtitle when
     * non-empty, otherwise processdialogtitle unless the title is fixed, otherwise the default
     * text.
     */
    public void progressDialogStart(int maxcount,String dialogtitle,boolean titlefixedflg,int progressDialogStyle){

        if(mCustomizedProgressDialog == null){
            if(!titlefixedflg){
                if(processdialogdsp == 0){
                    return;

                }
            }
            mCustomizedProgressDialog = new CustomizedProgressDialog(mContext);

            //タイトルが固定で無い場合処理を実施する

            String dialogtitlestr;
            dialogtitlestr = mContext.getString(R.string.dialog_title_process);
            if(!titlefixedflg){
                if((processdialogtitle != null)&&(processdialogtitle.length() > 0)){
                    dialogtitlestr = processdialogtitle;
                }
            }

            if((dialogtitle != null)&&(dialogtitle.length() > 0)){
                dialogtitlestr  = dialogtitle;
            }

            mCustomizedProgressDialog.setMessage(dialogtitlestr);

            // プログレスダイアログの表示フラグを更新
            processdialogdsp = 2;

            progressDialogStyleSet(progressDialogStyle);


            // Cancel replaces the dialog with a material-style cancelling dialog and sets
            // mProgressDialogCanceled; the task loop picks that up on its next pass and ends with
            // -70000, and an attached upload service is told as well. The new dialog stays until
            // progressDialogEnd runs on message 1009.
            mCustomizedProgressDialog.setOnCancelButtonClickListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    if(mCustomizedProgressDialog.isShowing()){
                        progressdialogCancelButtonEnabled(false);
                    }

                    mCustomizedProgressDialog = null;
                    mCustomizedProgressDialog = new CustomizedProgressDialog(mContext);

                    mCustomizedProgressDialog.setMessage(mContext.getString(R.string.dialog_title_process_cancel));
                    progressDialogStyleSet(CustomizedProgressDialog.PROGRESSDIALOG_STYLE_MATERIAL);
                    mCustomizedProgressDialog.show();


                    mProgressDialogCanceled = 1;
                    if(uploaddataservice != null){
                        uploaddataservice.setProgressDialogCanceled(true);
                    }
                }
            });


            mCustomizedProgressDialog.setProgressBarProgress(0);

            if(maxcount > 0){
                mCustomizedProgressDialog.setProgressBarMax(maxcount);
            }

            mCustomizedProgressDialog.show();
            // Cleared after showing, so a cancel from an earlier dialog cannot end this run.
            mProgressDialogCanceled = 0;
        }else{
            //既に表示されているダイアログのタイトルを更新する。
            processdialogTitleReSet(dialogtitle,titlefixedflg);

            if(maxcount > 0){
                mCustomizedProgressDialog.setProgressBarMax(maxcount);
            }

            progressdialogCancelButtonEnabled(true);
        }


    }

    /**
     * The horizontal bar is used only when processdialogdsp is 2 and that style is asked for;
     * anything else gets the material style.
     */
    private void progressDialogStyleSet(int progressDialogStyle){
        if (mCustomizedProgressDialog != null) {
            //ダイアログが表示されていない場合または、設定値が水平両用の設定値以外の場合、マテリアルデザインのダイアログを適用する
            if (processdialogdsp != 2 || progressDialogStyle !=  CustomizedProgressDialog.PROGRESSDIALOG_STYLE_HORIZONTAL) {
                mCustomizedProgressDialog.setProgressStyle(CustomizedProgressDialog.PROGRESSDIALOG_STYLE_MATERIAL);
            } else {
                mCustomizedProgressDialog.setProgressStyle(CustomizedProgressDialog.PROGRESSDIALOG_STYLE_HORIZONTAL);
            }
        }
    }

    /**
     * Progress is the step number mDealno against the task's maximum of 11, updated only while
     * processdialogdsp is 2.
     */
    public void progressDialogSet(int progressvalue){
        if(processdialogdsp == 2) {
            if (mCustomizedProgressDialog != null) {
                mCustomizedProgressDialog.setProgressBarProgress(progressvalue);
            }
        }

    }
    //
    // ダイアログのタイトルを記載する
    //
    private void processdialogTitleReSet(String dialogtitle,boolean titlefixedflg){
        // Applies the same title order as progressDialogStart to a dialog that already exists.
        if(mCustomizedProgressDialog != null) {

            //タイトルが固定で無い場合処理を実施する

            String dialogtitlestr;
            dialogtitlestr = mContext.getString(R.string.dialog_title_process);
            if(!titlefixedflg){
                if((processdialogtitle != null)&&(processdialogtitle.length() > 0)){
                    dialogtitlestr = processdialogtitle;
                }
            }

            if((dialogtitle != null)&&(dialogtitle.length() > 0)){
                dialogtitlestr  = dialogtitle;
            }

            mCustomizedProgressDialog.setMessage(dialogtitlestr);

        }
    }

    private void progressdialogCancelButtonEnabled(boolean enabled){
        if(mCustomizedProgressDialog != null){
            mCustomizedProgressDialog.setCancelButtonEnabled(enabled);
        }
    }


    // プログレスダイアログのタイトルを更新する
    public void processdialogTitleSet(String dialogtitle){
        //プログレスプログレスバーがない場合は、なにもせずに処理を抜ける。
        if(mCustomizedProgressDialog != null) {

            // Unlike processdialogTitleReSet, ignores processdialogtitle: an empty title gives the
            // default text.
            String dialogtitlestr;
            dialogtitlestr = mContext.getString(R.string.dialog_title_process);

            if((dialogtitle != null)&&(dialogtitle.length() > 0)){
                dialogtitlestr  = dialogtitle;
            }

            mCustomizedProgressDialog.setMessage(dialogtitlestr);
        }
    }

    /**
     * プログレスダイアログの終了処理
     *
     * 概要：プログレスダイアログの終了処理
     */
    public void progressDialogEnd(){
        // Dismisses the dialog when showing and always drops the reference, so the next start
        // builds a new one.
        if(mCustomizedProgressDialog != null){
            if(mCustomizedProgressDialog.isShowing()){
                mCustomizedProgressDialog.dismiss();
            }
        }
        mCustomizedProgressDialog = null;	//プログレスダイアログを一度表示した場合はインスタンス化されるのでnullをセットする。
    }

    /**
     * Forgets every file field without closing a stream. Job 9002 and jobs that receive no file
     * call it at step 5, so no file is written and onPostExecute has nothing to delete, uncompress
     * or copy.
     */
    private void noFileMake(){
    	mFile = null;
    	mFileOut = null;
    	
    	mWriteFilePath = null;
    	mWriteFileName = null;
    	mUseFilePath = null;
    	mUseFileName = null;
    }
    
    private void openFile() {
    	
    	// Opens the file that receives payload bytes for the current job. mFileNo "0092",
    	// mTransfer 'P' and no stamp give FILE092P_<yyyyMMddHHmmss>.092, plus ".AR" for job 9001
    	// without individual file numbers, and the use name FILE092P.092. Sales jobs 9003, 9005
    	// and 9007 write directly into <files>/<register code>/XZ/; other jobs write into
    	// AUTOPGMBACK, and uncompresseddeal later places the result in AUTOPGM.
    	String mSettingFileNo;
    	// A file number with fewer than four characters, or none, gives "999".
    	if(mFileNo != null && mFileNo.length() >= 4) {
    		mSettingFileNo = mFileNo.substring(1);
    	}else {
        	mSettingFileNo = "999";
    	}
    	

    	String mSettingTransfer;
    	// A zero transfer byte adds no letter; otherwise the byte is decoded as a one-character
    	// string in the default charset, so 'P' gives "P".
    	if(mTransfer != 0x00) {
    		byte[] bytes = {mTransfer};
    		mSettingTransfer = new String(bytes);
    	}else {
    		mSettingTransfer = "";
    	}
    	

    	String mSettingFileDateTime;
    	if(mFileDateTime != null && mFileDateTime.length() > 0){
    		mSettingFileDateTime = mFileDateTime;
    	}else {
        	Date writeFileDate = new Date();
            SimpleDateFormat writeFileSimpleFormat = new SimpleDateFormat("yyyyMMddHHmmss",Locale.US);
            mSettingFileDateTime= writeFileSimpleFormat.format(writeFileDate);
    	}
    	
    	int fileNoSettingArrayLine = 0;
    	if(mFileNoSetting != null){
    		fileNoSettingArrayLine = mFileNoSetting.length;
    	}

    	String filename = WRITEFILE_NAME_HEAD + mSettingFileNo + 
    			mSettingTransfer + "_" + mSettingFileDateTime + "." + mSettingFileNo;
    	// Only setting reception adds the individual or all suffix; sales files keep the plain
    	// name.
    	if(mJobMode.equals("9001")){
			if (fileNoSettingArrayLine>0){
				filename += ".IR";
			}else{
				filename += ".AR";
			}
    	}
    	
    	mWriteFileName = new StringBuffer()
        .append(filename)
        .toString();

    	mUseFileName = WRITEFILE_NAME_HEAD + mSettingFileNo + 
    			mSettingTransfer + "." + mSettingFileNo;
    	
    	String mSettingRegSerialNo = mRegCode;
        mWriteFilePath = mContext.getFilesDir() + "/" +mSettingRegSerialNo;
                
        // For sales jobs the write folder and the use folder are the same XZ folder, which
        // copysalesdatafile relies on when it copies within mWriteFilePath.
        if(mJobMode.equals("9003") || mJobMode.equals("9005") || mJobMode.equals("9007")){
        	mUseFilePath = mWriteFilePath + REG_DATA_FOLDER_SALES;
        	mWriteFilePath = mUseFilePath;
        }else{
    		mUseFilePath = mContext.getFilesDir() + "/" +mSettingRegSerialNo + REG_DATA_FOLDER_SETTING;
            mWriteFilePath += REG_DATA_FOLDER_SETTING_BACKUP;
        }

        LogDsp.d("BluetoothRegDataDeal", "writeFile PATHname="+mWriteFilePath);

        File file_Dir = new File(mWriteFilePath);

        // mkdirs results are ignored; a folder that cannot be made shows up as a failed stream
        // open, which is only printed.
        file_Dir.mkdirs();
        file_Dir = new File(mUseFilePath);
        file_Dir.mkdirs();


        String writeFilePathName = mWriteFilePath + mWriteFileName;
        LogDsp.d("BluetoothRegDataDeal", "writeFile filename="+writeFilePathName);
        mFile = new File(writeFilePathName);

        try {
			mFileOut = new FileOutputStream(mFile);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    private void writeFile(byte[] data, int len) {
    	// Appends the first len bytes of the collector's array, which is larger than the data, so
    	// len must be passed rather than data.length. Does nothing when no file was opened or
    	// closeFile has run.
    	if(mFile == null) {
    		return;
    	}
        try {
			mFileOut.write(data, 0, len);
			mFileOut.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    /**
     * Runs one job as a step machine. mDealno is the current step and mDealnoBak the last step
     * whose action was done: whenever they differ, the background loop performs the action for
     * mDealno and sets mDealnoBak, and while they are equal it waits in 50 ms passes. analyzeData
     * on the main thread moves mDealno forward on a final reply or lowers mDealnoBak to make the
     * loop repeat a step, and dealnoNextDeal advances steps that need no reply. The loop ends
     * after step 11, on a timeout, on a cancel or when the link is no longer marked connected.
     */
    private class SendReceiveDataDealResponseTask extends AsyncTask {

        private static final String TASK_TAG = "SendReceiveData...Task";

        /**
         * Last step number: the loop stops once mDealno passes 11, and the value is also the
         * progress bar maximum.
         */
        private int DEALMAXCOUNT = 10 + 1;
        private String jobMode = "";
        private String inDate;
        private String inTime;

        private long starttime;

        /**
         * The start time feeds the duration message built in onPostExecute.
         */
        public SendReceiveDataDealResponseTask() {
            LogDsp.d(TASK_TAG, "*** SendReceiveDataDealResponseTask START ***");
            starttime = System.currentTimeMillis();
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the loop: the dialog is created or updated, the
            // cancel button enabled only when processdialogdsp is 2 for the listed jobs, and
            // initDealflg set to 2 so a repeated service discovery does not post the job again.
            super.onPreExecute();

            // [Step 1] Start the progress dialog.
            progressDialogStart(DEALMAXCOUNT, null);

            // The style stays horizontal for every job; progressDialogStyleSet still switches to
            // the material style unless processdialogdsp is 2.
            int style = CustomizedProgressDialog.PROGRESSDIALOG_STYLE_HORIZONTAL;
            if (jobMode.equals("9004") || jobMode.equals("9005") || jobMode.equals("9006")
                    || jobMode.equals("0009")
                    || jobMode.equals("9007") || jobMode.equals("9001") || jobMode.equals("9002")
                    || jobMode.equals("0010") || jobMode.equals("0001") || jobMode.equals("0008")
                    || jobMode.equals("0014") || jobMode.equals("0013") || jobMode.equals("0016") ) {
                // [Step 2-A] Cancel button only when the process dialog mode is 2.
                if ( processdialogdsp == 2 ) {
                    progressdialogCancelButtonEnabled(true);
                }
                else {
                    progressdialogCancelButtonEnabled(false);
                }
            }
            else{
                // [Step 2-B] No cancel button.
                progressdialogCancelButtonEnabled(false);
            }

            progressDialogStyleSet(style);

            // [Step 3] init
            initDealflg = 2;
        }

        /**
         * seq_times counts 50 ms passes without progress: 600 is 30 seconds, 1800 for job 0008 is
         * 90 seconds, 72000 for job 9004 is one hour, and 4000 gives 200 seconds to a job 9007
         * whose previous task ended at step 12. That last test reads mDealno before it is reset to
         * 1 below.
         */
        @Override
        protected Object doInBackground(Object[] params) {
            try {
                Thread.sleep(mWait);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            LogDsp.d("SendReceiveData...Task", "doInBackground START");
            int dealMaxCount = DEALMAXCOUNT;
            // With mDealnoBak at 0 and mDealno set to 1 below, step 1 runs on the first pass.
            mDealnoBak = 0;
            // 50ms単位の送受信待ち回数
            int seq_times = 600;
            if (jobMode.equals("9004")) {
                seq_times = 72000;
            } else if (jobMode.equals("9007") && (mDealno == 12)) {
                seq_times = 4000;
            } else if (jobMode.equals("0008")) {
                seq_times = 1800;
            }
            mDealno = 1;
            int count = 0;
            Integer result;
            while (true) {
                // Jobs 9004 and 9006 always take the waiting branch, because their steps also poll
                // the type of the last received packet between passes.
                if ((mDealno != mDealnoBak) && !jobMode.equals("9004") && !jobMode.equals("9006")) {
                    boolean ret;
                    switch (mDealno) {
                        // Step 1 opens the exchange: job 9005 sends a CTS, job 9007 sends an ACK
                        // only from the second file on (unsentfiledealno above 1) and otherwise
                        // just waits for the terminal, and every other job sends the
                        // start-of-transmission packet and clears the block counter and the
                        // setting-send result.
                        case 1:
                            if (jobMode.equals("9005")) {
                                ret = writeCTS();
                                mDealnoBak = mDealno;
                                mCTSCount = 0;
                            } else if (jobMode.equals("9007")) {
                                if (unsentfiledealno > 1) {                   // 2回目以降送信ファイル
                                    ret = writeACK();
                                    mDealnoBak = mDealno;
                                } else {
                                    mDealnoBak = mDealno;
                                    ret = true;
                                }
                            } else {
                                ret = writeStartTrans();
                                mDealnoBak = mDealno;
                                mCTSCount = 0;
                                mSendDealSettingResult = 0;
                            }
                            break;

                        // Step 2 sends the job's command: date and time, echo, register
                        // information, a setting or sales request, remote, unsent count, sales
                        // confirmation or disconnect. Job 9005 sends an ACK and job 9007 a CTS
                        // here, and an unknown job skips the step.
                        case 2:
                            if (jobMode.equals("0001")) {
                                ret = writeJobDateTime(inDate, inTime);
                                mDealnoBak = mDealno;
                            } else if (jobMode.equals("0010")) {
                                ret = writeJobEcho();
                                mDealnoBak = mDealno;
                            } else if (jobMode.equals("0008")) {
                                ret = writeJobRegInfo();
                                mDealnoBak = mDealno;
                            } else if (jobMode.equals("9001") || jobMode.equals("9002") || jobMode.equals("9003")) {
                                ret = writeDealSetting(mComp, mTransfer, mFileNo, mStartRecordNo, mEndRecordNo);
                                mDealnoBak = mDealno;
                            } else if (jobMode.equals("9005")) {
                                ret = writeACK();
                                mDealnoBak = mDealno;
                                mCTSCount = 0;
                            } else if (jobMode.equals("9007")) {
                                ret = writeCTS();
                                mDealnoBak = mDealno;
                                mCTSCount = 0;
                            } else if (jobMode.equals("0013")) {
                                ret = sendDealRemote(mTransfer, mFileNo);
                                mDealnoBak = mDealno;
                            } else if (jobMode.equals("0009")) {
                                ret = writeJobUnSentData();
                                mDealnoBak = mDealno;
                            } else if (jobMode.equals("0014")) {
                                ret = writeJobSalesConfirm();
                                mDealnoBak = mDealno;
                            } else if (jobMode.equals("0016")) {
                                ret = writeJobBleDisconnect();
                                mDealnoBak = mDealno;
                            } else {
                                mDealnoBak = mDealno;
                                mDealno++;
                                ret = true;
                            }
                            break;

                        // Step 3: jobs 9005 and 9007 acknowledge, and for 9005 dealnoNextDeal
                        // moves the step on when the write completes. Other jobs send EOT and wait
                        // for the ACK-then-permission pair in analyzeData.
                        case 3:
                            if (jobMode.equals("9005")) {
                                ret = writeACK();
                                mDealnoBak = dealnonextcount_no3;
                            } else if (jobMode.equals("9007")) {
                                ret = writeACK();
                                mDealnoBak = mDealno;
                            } else {
                                ret = writeEOT();
                                mDealnoBak = mDealno;
                            }
                            break;

                        // Step 4: only job 9007 acts, sending an ACK that dealnoNextDeal follows
                        // with step 5; other jobs go straight to step 5.
                        case 4:
                            if (jobMode.equals("9007")) {
                                ret = writeACK();
                                mDealnoBak = dealnonextcount_no4;
                            } else    //　エラーなしの取引は飛ばす
                            {
                                mDealnoBak = mDealno;
                                mDealno++;
                                ret = true;
                            }
                            break;

                        // Step 5 moves the data. Jobs 9001 and 9003 send a CTS per block and open
                        // the file before the first one; job 9002 sends block mCTSCount of the
                        // setting data and counts up; jobs 9005 and 9007 send a CTS, open the file
                        // and move to step 6 when the write completes. Other jobs skip the step
                        // and clear the file fields.
                        case 5:
                            if (jobMode.equals("9001") || jobMode.equals("9003")) {
                                ret = writeCTS();
                                mDealnoBak = mDealno;
                                if (mCTSCount == 0) {
                                    openFile();                //　最初１回のみファイルオープン
                                }
                                mCTSCount++;
                            } else if (jobMode.equals("9002")) {
                                mSendDealSettingResult = sendDealSetting(mSendData, mCTSCount);
                                // A return of 1 or 0 is success and only -1 means the write
                                // failed; the same value tells analyzeData whether to repeat this
                                // step for the next block.
                                ret = mSendDealSettingResult >= 0;
                                mDealnoBak = mDealno;
                                noFileMake();
                                mCTSCount++;
                            } else if (jobMode.equals("9005") || jobMode.equals("9007")) {
                                ret = writeCTS();
                                mDealnoBak = dealnonextcount_no5;
                                // The counter is set to 0 just before the test, so for these two
                                // jobs openFile runs every time this step runs.
                                mCTSCount = 0;
                                if (mCTSCount == 0) {
                                    openFile();
                                }
                                mCTSCount++;
                            } else {
                                mDealnoBak = mDealno;
                                mDealno++;
                                noFileMake();
                                ret = true;
                            }
                            break;

                        // Step 6: jobs 9001 and 9003 acknowledge, job 9002 sends EOT and waits for
                        // ACK then permission, jobs 9005 and 9007 wait for the data packets
                        // without sending, and other jobs skip.
                        case 6:
                            if (jobMode.equals("9001") || jobMode.equals("9003")) {
                                ret = writeACK();
                                mDealnoBak = mDealno;
                            } else if (jobMode.equals("9002")) {
                                ret = writeEOT();
                                mDealnoBak = mDealno;
                            } else if (jobMode.equals("9005") || jobMode.equals("9007")) {
                                mDealnoBak = mDealno;
                                ret = true;
                            } else {
                                mDealnoBak = mDealno;
                                mDealno++;
                                ret = true;
                            }
                            break;

                        // Step 7 acknowledges for the receiving jobs; analyzeData repeats it for
                        // every further non-final block of jobs 9005 and 9007.
                        case 7:
                            if (jobMode.equals("9001") || jobMode.equals("9003")) {
                                ret = writeACK();
                                mDealnoBak = mDealno;
                            } else if (jobMode.equals("9005") || jobMode.equals("9007")) {
                                ret = writeACK();
                                mDealnoBak = mDealno;
                            } else {
                                mDealnoBak = mDealno;
                                mDealno++;
                                ret = true;
                            }
                            break;

                        // Step 8: jobs 9005 and 9007 acknowledge; every other job sends the
                        // end-of-transmission packet and waits for its reply.
                        case 8:
                            if (jobMode.equals("9005") || jobMode.equals("9007")) {
                                ret = writeACK();
                                mDealnoBak = mDealno;
                            } else {
                                ret = writeEndTrans();
                                mDealnoBak = mDealno;
                            }
                            break;

                        // Step 9: jobs 9005 and 9007 acknowledge and move on when the write
                        // completes; other jobs skip.
                        case 9:
                            if (jobMode.equals("9005") || jobMode.equals("9007")) {
                                ret = writeACK();
                                mDealnoBak = dealnonextcount_no9;
                            } else {
                                mDealnoBak = mDealno;
                                mDealno++;
                                ret = true;
                            }
                            break;

                        // Step 10: job 9007 sends a CTS; other jobs skip.
                        case 10:
                            if (jobMode.equals("9007")) {
                                ret = writeCTS();
                                mDealnoBak = mDealno;
                                mCTSCount = 0;
                            } else {
                                mDealnoBak = mDealno;
                                mDealno++;
                                ret = true;
                            }
                            break;

                        // Step 11 of job 9007: while more unsent files remain the step moves to 12
                        // without sending, which ends the loop and leaves the next file to a new
                        // task; for the last file an ACK is sent and dealnoNextDeal moves to 12
                        // when the write completes.
                        case 11:
                            if (jobMode.equals("9007")) {
                                if (unsentfiledealno < unsentfilecount) {
                                    mDealnoBak = mDealno;
                                    mDealno++;
                                    ret = true;
                                } else {
                                    ret = writeACK();
                                    mDealnoBak = dealnonextcount_no11;
                                }
                            } else {
                                mDealnoBak = mDealno;
                                mDealno++;
                                ret = true;
                            }
                            break;

                        // Steps above 11 do nothing, and the exit test below ends the loop.
                        default:
                            ret = true;
                            break;
                    }
                    // A refused write ends the loop with errorno as the result; in most failure
                    // cases sendResponse has already posted 1009 or 1010.
                    if (ret == false) {
                        result = new Integer(errorno);
                        LogDsp.d("SendReceiveData...Task", "doInBackground error(" + String.valueOf(errorno) + ")");
                        break;
                    }
                    // The wait counter restarts after each action, so the timeout measures silence
                    // since the last step.
                    count = 0;                                        //正常はカウンタをクリア
                } else {
                    // 9004/9006 はレジからの受信を待ちながら処理する
                    if ((jobMode.equals("9004") || jobMode.equals("9006")) && (mDealno != mDealnoBak)) {
                        LogDsp.d("SendReceiveData...Task", "doInBackground(2) mDealno=" + String.valueOf(mDealno) + ",mDealnoBak=" + String.valueOf(mDealnoBak) + ",waitcount=" + String.valueOf(count) + ",jobMode=" + jobMode);
                        int dealnoBakBefore = mDealnoBak;
                        boolean ret;
                        switch (mDealno) {
                            // Step 1 of the waiting jobs: job 9004 sends nothing and waits for the
                            // terminal, job 9006 sends a CTS.
                            case 1:
                                if (jobMode.equals("9004")) {
                                    mDealnoBak = mDealno;
                                    ret = true;
                                } else if (jobMode.equals("9006")) {
                                    ret = writeCTS();
                                    mDealnoBak = mDealno;
                                    mCTSCount = 0;
                                } else {
                                    ret = true;
                                }
                                break;

                            case 2:
                                LogDsp.d("BluetoothRegDataDeal", String.format("TYPE=[%02X],SEQ=[%02X],TEXT=[%02X]", mReceivedDataTYPE, mReceivedDataSEQ, mReceivedDataTEXT));
                                if (jobMode.equals("9004")) {
                                    // If the type does not match, mDealnoBak stays behind mDealno,
                                    // and this step is polled again on every 50 ms pass. The wait
                                    // count keeps growing while polling here, so the timeout still
                                    // applies.
                                    if (mReceivedDataTYPE == 6) {
                                        LogDsp.d("BluetoothRegDataDeal", "売上データをレジから受信前 トランザクション開始パケット受信");
                                        receivesalestranstart = 1;           //　トランザクション開始パケット受信
                                        errorno = 0;
                                        mDealnoBak = mDealno;
                                        mDealno++;
                                    }
                                } else if (jobMode.equals("9006") && (mReceivedDataTYPE == 3)) {
                                    // Job 9006 waits the same way for a packet of type 3 before
                                    // acknowledging at step 3.
                                    mDealnoBak = mDealno;
                                    mDealnoBak = mDealno;
                                    mDealno++;
                                }
                                ret = true;
                                break;

                            // Step 3: job 9006 acknowledges and dealnoNextDeal moves it on when
                            // the write completes; job 9004 moves straight to step 4.
                            case 3:
                                if (jobMode.equals("9006")) {
                                    ret = writeACK();
                                    errorno = 0;
                                    mDealnoBak = dealnonextcount_no3;
                                } else {
                                    mDealnoBak = mDealno;
                                    mDealno++;
                                    ret = true;
                                }
                                break;

                            // Step 4 jumps to the end: mDealno becomes 11, is marked done, and
                            // then becomes 12, which the exit test treats as finished.
                            case 4:
                                // 残りの取引を飛ばして終了させる
                                LogDsp.d("BluetoothRegDataDeal", "mDealno=" + String.valueOf(mDealno) + " mDealno = DealnoMax");
                                mDealno = dealMaxCount;
                                mDealnoBak = mDealno;
                                mDealno++;
                                ret = true;
                                break;

                            default:
                                ret = true;
                                break;
                        }
                        if (ret == false) {
                            result = new Integer(errorno);
                            LogDsp.d("SendReceiveData...Task", "doInBackground(2) error(" + String.valueOf(errorno) + ")");
                            break;
                        }
                        // Only a change of mDealnoBak counts as progress here; polling the same
                        // step keeps the wait counter running toward the timeout.
                        if (mDealnoBak != dealnoBakBefore) {
                            count = 0;
                        }
                    }
                    // After more than seq_times passes without progress the job ends with -60005.
                    if (count > seq_times) {
                        LogDsp.d("SendReceiveData...Task", "doInBackground timeout error mDealno=" + String.valueOf(mDealno) + ",mDealnoBak=" + String.valueOf(mDealnoBak) + ",waitcount=" + String.valueOf(count) + ",jobMode=" + jobMode);
                        errorno = -60005;
                        result = new Integer(-1);
                        break;
                    }
                    try {
                        Thread.sleep(50);      // 50msec sleep
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    count++;
                }

                // Checked on every pass, so a cancel ends the job within about 50 ms even while
                // waiting for the terminal.
                if (mProgressDialogCanceled == 1) {
                    result = new Integer(-1);
                    errorno = -70000;
                    LogDsp.d("SendReceiveData...Task", "doInBackground Canceled(" + String.valueOf(errorno) + ") mDealno=" + String.valueOf(mDealno) + ",mDealnoBak=" + String.valueOf(mDealnoBak) + ",waitcount=" + String.valueOf(count) + ",jobMode=" + jobMode);
                    break;
                }
                // Normal exit after the last step leaves the result null; a dropped link, with
                // mStatus no longer 2, also leaves here with null, so onPostExecute relies on
                // errorno in that case.
                if ((mDealno > dealMaxCount) || (mStatus != 2)) {
                    result = null;
                    break;
                }
                // publishProgress hands an update to onProgressUpdate on the main thread, while
                // the progressDialogSet call above it runs on this background thread.
                progressDialogSet(mDealno);
                publishProgress(0);
                //count値を画面表示する
                String wkMsg = "<" + String.valueOf(count) + ">";
                if (jobMode.equals("9005") || jobMode.equals("9007")) {
                    wkMsg += "(Receiving sales...)";  //　売上データ受信中
                }
                // Shows the wait counter in the status text, for example "<12>(Receiving
                // sales...)" during jobs 9005 and 9007.
                CommandHandlerSendMessage(1003, wkMsg);
            }
            // The file is closed here, before onPostExecute uncompresses or copies it.
            closeFile();
            LogDsp.d("SendReceiveData...Task", "doInBackground END");
            return result;
        }

		/*
		 * (非 Javadoc)
		 * 
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(Object result)
		{
			// Runs on the main thread after the loop. A negative result removes the partial
			// received file of jobs 9001, 9005 and 9007 and posts 1009. Otherwise the collected
			// payload is decoded by job, the echo and unsent count are checked, a completion
			// dialog is shown when asked for, and the received file is uncompressed or copied into
			// place before 1009 ends the session.
			super.onPostExecute(result);

			// The session started by a 1010 retry now owns the connection, so this older task must
			// not post 1009 and end it.
			if (mCOMMANDHANDLER_BLEEND2count > 0)
			{
				return;
			}

			int returnResult = 0;
			if (result != null)
			{
				// The result is the Integer returned by doInBackground; null means the loop ended
				// without an error result.
				returnResult = new Integer(result.toString());
			}
			long endtime = System.currentTimeMillis();

			if (returnResult < 0)
			{
				/* 失敗時 */
				LogDsp.d("SendReceiveData...Task", "SendReceiveDataDealResponseTask onPostExecute(ERROR) result=" + String.valueOf(returnResult));

				/* 書き込み先ファイルを削除する */
				if (jobMode.equals("9001") || jobMode.equals("9005") || jobMode.equals("9007"))
				{
					if (mWriteFilePath != null && mWriteFileName != null)
					{
						String deletefile = mWriteFilePath + mWriteFileName;
						LogDsp.d("SendReceiveData...Task", "SendReceiveDataDealResponseTask onPostExecute(ERROR) deletefile=[" + deletefile + "]");
						filedelete(deletefile);
					}
				}
				CommandHandlerSendMessage(1009);

			}
			/* 成功時 */
			else
			{

				LogDsp.d("SendReceiveData...Task", "*** SEQ_SUM 受信データ(mReceivedData) START ***");
				LogDsp.d("SendReceiveData...Task", "mReceivedDataLength=" + String.valueOf(mReceivedDataLength));

				bytedataLogDsp2("SendReceiveData...Task(mReceivedData)", mReceivedData.array(), mReceivedDataLength);
				LogDsp.d("SendReceiveData...Task", "*** SEQ_SUM 受信データ(mReceivedData) END ***");

				String reportstr = "";
				// Only payload that was not written to a file reaches this point, because
				// analyzeData empties the collector after each file write.
				if (mReceivedData != null && mReceivedDataLength > 0)
				{
					byte[] byteval = new byte[mReceivedDataLength];
					byte[] configstr = null;
					byte[] compinfo = null;
					byte[] aplver = null;
					byte[] bootver = null;
					byte[] xz = null;

					byte[] caid = null;
					byte[] chid = null;
					byte[] ckid = null;

					byte[] bootersost = null;

					try
					{

						byteval = mReceivedData.array();

						// reportstr is the payload decoded as UTF-8, used for the echo comparison
						// below.
						reportstr = new String(Arrays.copyOfRange(byteval, 0, mReceivedDataLength), "UTF-8");

						if (jobMode.equals("0008"))
						{
							/* コンフィグレーション情報(0x00～0x0D） */
							if (mReceivedDataLength >= 40)
							{
								// Register information layout, 40 bytes: 14 text bytes at 0x00,
								// two BCD bytes at 0x0E, ten text bytes at 0x10, ten at 0x1A, one
								// byte at 0x24, then single code bytes at 0x25, 0x26 and 0x27. A
								// shorter reply leaves the fields as ReceiveRegInfoTaskDeal
								// cleared them.
								configstr = Arrays.copyOfRange(mReceivedData.array(), 0x00, 0x0E);

								/* 端末識別番号(BCD) */
								compinfo = Arrays.copyOfRange(mReceivedData.array(), 0x0e, 0x10);

								/* エンジンバージョン */
								aplver = Arrays.copyOfRange(mReceivedData.array(), 0x10, 0x1a);

								/* ブートローダーバージョン */
								bootver = Arrays.copyOfRange(mReceivedData.array(), 0x1a, 0x24);

								/* 未送信モードデータ */
								bootersost = Arrays.copyOfRange(mReceivedData.array(), 0x24, 0x25);

								/* 文字セットコード */
								caid = Arrays.copyOfRange(mReceivedData.array(), 0x25, 0x26);

								/* ターゲットコード */
								chid = Arrays.copyOfRange(mReceivedData.array(), 0x26, 0x27);

								/* 言語コード */
								ckid = Arrays.copyOfRange(mReceivedData.array(), 0x27, 0x28);

								regserialnostr = new String(configstr, "UTF-8");
								termilalnostr = BinaryCodedDecimalTool.convertBCDtoString(compinfo);
								regaplverstr = new String(aplver, "UTF-8");
								regbooterverstr = new String(bootver, "UTF-8");

								// Arabic is replaced by Locale.US so %02d below produces ASCII
								// digits.
								Locale defaultLocale = Locale.getDefault();
								String language = defaultLocale.getLanguage();
								if(language.equals("ar")){
									defaultLocale = Locale.US;
								}
								unsentdatastr = "00";	//固定で00を表示する
								// Each code byte prints as a two-digit decimal, so 5 gives "05"; a
								// byte above 127 is negative in Java and prints with a minus sign.
								charactorsetcodestr = String.format(defaultLocale, "%02d", caid[0]);
								targetcodestr = String.format(defaultLocale, "%02d", chid[0]);
								languagecodestr = String.format(defaultLocale, "%02d", ckid[0]);
							}
						}
						/* XZ実行結果取得 */
						else if (jobMode.equals("0013"))
						{
							if (mReceivedDataLength >= 0)
							{
								xz = Arrays.copyOfRange(mReceivedData.array(), 0x00, 0x01);
								xzstartresultstr = BinaryCodedDecimalTool.convertBCDtoString(xz);
							}
						}
						/* 販売確報告 */
						else if (jobMode.equals("0014"))
						{
							/*
							 * 取得日時と各ファンクションの集計を
							 * 保持するSalesConfirmDefオブジェクトを生成する
							 */
							salesconfirmdef = new SalesConfirmDef();

							// The confirmation is stamped with the phone's clock in yyMMddHHmm,
							// not with a time taken from the reply.
							Date dateval = new Date();
							SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmm");
							String dateandtimestr = sdf.format(dateval);

							salesconfirmdef.setDateTime(dateandtimestr);

							// Nine records of 12 name bytes each; records 0 and 1 (gross and net)
							// then carry a five-byte BCD quantity, and every record ends with a
							// five-byte BCD amount, 2 × 22 + 7 × 17 = 163 bytes in all.
							int bytecount = 0;
							/*
							 * 9ファンクション分の文字・数量・金額を
							 * 返送データから取り出す
							 */
							byte[] characterbyte = null;
							byte[] numberbyte = null;
							byte[] amountbyte = null;
							int number = 0;
							int amount = 0;

							for (int i = 0; i < 9; i++)
							{
                                characterbyte = Arrays.copyOfRange(mReceivedData.array(), bytecount, bytecount + 12);
                                bytecount += 12;
								/* GROSS・NETの場合 */
								if (i < 2)
								{
                                    numberbyte = Arrays.copyOfRange(mReceivedData.array(), bytecount, bytecount + 5);
                                    bytecount += 5;

									/* 数量集計 */
									byte[] man_b = numberbyte;

									int errornumcnt = 0;
									// A field whose five bytes are all negative, that is all with
									// the top bit set such as 0xFF, is read as 0 instead of being
									// decoded.
									for (int mancount = 0; mancount < man_b.length; mancount++)
									{
										if (man_b[mancount] < 0)
										{
											errornumcnt += 1;
										}
									}
									if (errornumcnt >= man_b.length)
									{
										number = 0;
									}
									else
									{
										number = Integer.parseInt(BinaryCodedDecimalTool.convertBCDtoString(numberbyte));
									}

								}
								/* それ以外の場合 */
								else
								{
									/* 数量集計 */
									number = 0;
								}

								amountbyte = Arrays.copyOfRange(mReceivedData.array(), bytecount, bytecount + 5);
								bytecount += 5;

								/* 金額集計 */
								byte[] amo_b = amountbyte;
								int errornumcnt = 0;
								for (int counter = 0; counter < amo_b.length; counter++)
								{
									if (amo_b[counter] < 0)
									{
										errornumcnt += 1;
									}
								}
								if (errornumcnt >= amo_b.length)
								{
									amount = 0;
								}
								else
								{
									// Five BCD bytes hold up to ten digits, more than an int can
									// take; such a value makes parseInt throw, the catch below
									// prints it, and the remaining records stay unset.
									amount = Integer.parseInt(BinaryCodedDecimalTool.convertBCDtoString(amountbyte));
								}
								switch (i)
								{
								case 0:
									/* GROSS */
									salesconfirmdef.setGrossCharactor(new String(characterbyte, "UTF-8"));
									salesconfirmdef.setGrossQuantityStr(String.valueOf(number));
									salesconfirmdef.setGrossAmountStr(String.valueOf(amount));
									break;
								case 1:
									/* NET */
									salesconfirmdef.setNetCharactor(new String(characterbyte, "UTF-8"));
									salesconfirmdef.setNetQuantityStr(String.valueOf(number));
									salesconfirmdef.setNetAmountStr(String.valueOf(amount));

									break;
								case 2:
									/* CAID */
									salesconfirmdef.setCaidCharactor(new String(characterbyte, "UTF-8"));
									salesconfirmdef.setCaidAmountStr(String.valueOf(amount));
									break;
								case 3:
									/* CHID */
									salesconfirmdef.setChidCharactor(new String(characterbyte, "UTF-8"));
									salesconfirmdef.setChidAmountStr(String.valueOf(amount));
									break;
								case 4:
									/* CKID */
									salesconfirmdef.setCkidCharactor(new String(characterbyte, "UTF-8"));
									salesconfirmdef.setCkidAmountStr(String.valueOf(amount));
									break;
								case 5:
									/* CRID1 */
									salesconfirmdef.setCrid1Charactor(new String(characterbyte, "UTF-8"));
									salesconfirmdef.setCrid1AmountStr(String.valueOf(amount));
									break;
								case 6:
									/* CRID2 */
									salesconfirmdef.setCrid2Charactor(new String(characterbyte, "UTF-8"));
									salesconfirmdef.setCrid2AmountStr(String.valueOf(amount));
									break;
								case 7:
									/* CRID3 */
									salesconfirmdef.setCrid3Charactor(new String(characterbyte, "UTF-8"));
									salesconfirmdef.setCrid3AmountStr(String.valueOf(amount));
									break;
								case 8:
									/* CRID4 */
									salesconfirmdef.setCrid4Charactor(new String(characterbyte, "UTF-8"));
									salesconfirmdef.setCrid4AmountStr(String.valueOf(amount));
									break;

								default:
									break;
								}
							}

							LogDsp.d("BluetoothRegDataDeal", "DATETIME" + salesconfirmdef.getDateTime());
							LogDsp.d("BluetoothRegDataDeal", "GROSS=" + salesconfirmdef.getGrossCharactor() + "," + salesconfirmdef.getGrossQuantityStr() + "," + salesconfirmdef.getGrossAmountStr());
							LogDsp.d("BluetoothRegDataDeal", "NET=" + salesconfirmdef.getNetCharactor() + "," + salesconfirmdef.getNetQuantityStr() + "," + salesconfirmdef.getNetAmountStr());
							LogDsp.d("BluetoothRegDataDeal", "CAID=" + salesconfirmdef.getCaidCharactor() + ",," + salesconfirmdef.getCaidAmountStr());
							LogDsp.d("BluetoothRegDataDeal", "CHID=" + salesconfirmdef.getChidCharactor() + ",," + salesconfirmdef.getChidAmountStr());
							LogDsp.d("BluetoothRegDataDeal", "CKID=" + salesconfirmdef.getCkidCharactor() + ",," + salesconfirmdef.getCkidAmountStr());
							LogDsp.d("BluetoothRegDataDeal", "CRID1=" + salesconfirmdef.getCrid1Charactor() + ",," + salesconfirmdef.getCrid1AmountStr());
							LogDsp.d("BluetoothRegDataDeal", "CRID2=" + salesconfirmdef.getCrid2Charactor() + ",," + salesconfirmdef.getCrid2AmountStr());
							LogDsp.d("BluetoothRegDataDeal", "CRID3=" + salesconfirmdef.getCrid3Charactor() + ",," + salesconfirmdef.getCrid3AmountStr());
							LogDsp.d("BluetoothRegDataDeal", "CRID4=" + salesconfirmdef.getCrid4Charactor() + ",," + salesconfirmdef.getCrid4AmountStr());

						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}

					if (jobMode.equals("0008"))
					{
						LogDsp.d("SendReceiveData...Task", "regserialno=[" + regserialnostr + "]");
						LogDsp.d("SendReceiveData...Task", "termilalno=[" + termilalnostr + "]");
						LogDsp.d("SendReceiveData...Task", "regaplver=[" + regaplverstr + "]");
						LogDsp.d("SendReceiveData...Task", "regbooterver=[" + regbooterverstr + "]");
						LogDsp.d("SendReceiveData...Task", "unsentdata=[" + unsentdatastr + "]");
						LogDsp.d("SendReceiveData...Task", "charactorsetcodestr=[" + charactorsetcodestr + "]");
						LogDsp.d("SendReceiveData...Task", "targetcodestr=[" + targetcodestr + "]");
						LogDsp.d("SendReceiveData...Task", "languagecodestr=[" + languagecodestr + "]");
					}
				}
				else
				{
					LogDsp.d("SendReceiveData...Task", "mReceivedData=null");
				}

				// Echo check: a non-negative errorno becomes 0 only when the reply text equals the
				// echo data exactly, and -60009 otherwise.
				if (jobMode.equals("0010"))
				{
					if (errorno >= 0)
					{
						errorno = -60009;

						// 実データ
						if (reportstr.equals(ECHOBACK_DATA))
						{
							errorno = 0;
						}
					}
				}
				else if (jobMode.equals("9004"))
				{
				}
				else if (jobMode.equals("0009"))
				{
					// Count of unsent files from four little-endian bytes: 03 01 00 00 are
					// rearranged into the hex text "00000103", which is 259.
					unsentfilecount = 0;
					if (errorno >= 0)
					{
						/* 未送信ファイル数(リトルエンディアン4バイト) */
						byte[] responsedata = Arrays.copyOfRange(mReceivedData.array(), 0x00, 0x04);
						String responsedata04Upper = String.format("%02X", responsedata[3]);
						String responsedata04Lower = String.format("%02X", responsedata[2]);
						String responsedata04 = responsedata04Upper + responsedata04Lower;
						responsedata04Upper = String.format("%02X", responsedata[1]);
						responsedata04Lower = String.format("%02X", responsedata[0]);
						responsedata04 += responsedata04Upper + responsedata04Lower;

						long unsentfilecountlong = Long.parseLong(responsedata04, 16);
						LogDsp.d("BluetoothRegDataDeal", "unsentfilecountlong=" + String.valueOf(unsentfilecountlong));

						/* int に割り当てる */
						unsentfilecount = (int) unsentfilecountlong;
						LogDsp.d("BluetoothRegDataDeal", "unsentfilecount=" + String.valueOf(unsentfilecount));

					}
				}

				LogDsp.d("BluetoothRegDataDeal", "errorno=" + String.valueOf(errorno));

				/* 通信時間メッセージ作成 */
 				@SuppressLint("SimpleDateFormat")
				SimpleDateFormat sdf = new SimpleDateFormat("mm:ss.SS", Locale.JAPAN);
				// The elapsed milliseconds are formatted as mm:ss.SS in UTC so the value reads as
				// a duration without a time zone shift; 83450 ms gives "01:23.450".
				sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
				String debugmsgcomplete = mContext.getString(R.string.ble_connect_time_message) + " ";
				debugmsgcomplete += sdf.format(endtime - starttime);
				/* XZ実行結果の表示 */
				if ((jobMode.equals("0013")))
				{
					if (mReceivedData != null && mReceivedDataLength > 0)
					{
						if(mReceivedData != null && mReceivedDataLength > 0)
						{
							byte[] byteval2 = mReceivedData.array();
							byte[] tmninfo = Arrays.copyOfRange(byteval2, 0, 1);
							String strtmn = BinaryCodedDecimalTool.convertBCDtoString(tmninfo);
							debugmsgcomplete += "<" + strtmn + ">";
						}
					}
				}
				LogDsp.d("BluetoothRegDataDeal", debugmsgcomplete);

				if (errorno >= 0 && enddialogdsp == 1)
				{
					alertDialogDsp(mContext.getString(R.string.ble_connect_end_message), debugmsgcomplete);
				}

				// det 1 marks jobs 9005 and 9007, whose files uncompresseddeal reads as sales
				// data.
				int det = (jobMode.equals("9005") ? 1 : jobMode.equals("9007") ? 1 : 0);
				// On success, setting files and unsent or main sales files are uncompressed into
				// place and job 9003 files are copied to their fixed name; a negative errorno
				// deletes the received file instead.
				if (errorno >= 0)
				{
					/* 販売改ざんファイル読み出し */
					if (jobMode.equals("9001") || jobMode.equals("9005") || jobMode.equals("9007"))
					{
						uncompresseddeal(det);
					}
					else if (jobMode.equals("9003"))
					{
						copysalesdatafile();
					}
				}
				else
				{
					if (mWriteFilePath != null && mWriteFileName != null)
					{
						String deletefile = mWriteFilePath + mWriteFileName;
						filedelete(deletefile);
					}
				}
			}

			// A negative result already posted 1009 above, so only non-negative results post it
			// here; both paths then return initDealflg to idle and set the session mode to end.
			if (returnResult >= 0) CommandHandlerSendMessage(1009);
			initDealflg = 1;
			sendreceivedatadealModeEnd();

			LogDsp.d("SendReceiveData...Task", "*** SendReceiveDataDealResponseTask END ***");
		}

	    /*
	     * (非 Javadoc)
	     *
	     * @see android.os.AsyncTask#onProgressUpdate(Progress[])
	     */
		@Override
		protected void onProgressUpdate(Object[] values)
		{
			// Recreates the dialog when it has been dropped, for example by progressDialogEnd, and
			// otherwise moves the bar to the current step; progressDialogStart itself returns
			// early while processdialogdsp is 0.
			super.onProgressUpdate(values);
			if (mCustomizedProgressDialog == null)
			{
				progressDialogStart(DEALMAXCOUNT, null);
			} else {
				progressDialogSet(mDealno);
			}
		}

		/*
		 * Byte配列→Int変換
		 */
		private int convertBytesToInt(final byte[] bytes) {
			if (bytes == null) {
				return 0;
			}
			if (bytes.length != Integer.SIZE / Byte.SIZE) {
				return 0;
			}

			ByteBuffer bb = ByteBuffer.allocate(Integer.SIZE / Byte.SIZE);
			bb.order(ByteOrder.BIG_ENDIAN);
			bb.put(bytes[0]);
			bb.put(bytes[1]);
			bb.put(bytes[2]);
			bb.put(bytes[3]);
			return bb.getInt(0);
		}



		/**
		 * Used only by job 0001, and must be called before execution because doInBackground reads
		 * both values at step 2.
		 */
		public void setDateTime(String inDate, String inTime)
		{
			this.inDate = inDate;
			this.inTime = inTime;
		}



		/**
		 * Must be called before executeOnExecutor, because onPreExecute and doInBackground read
		 * jobMode; the empty default matches no job.
		 */
		public void setJobmode(String jobmode)
		{
			jobMode = jobmode;
		}

    } // End of -- private class SendReceiveDataDealResponseTask

    private void closeFile() {
        // Closes the stream and forgets the file, so writeFile writes nothing more; the path and
        // name fields stay set for onPostExecute and getReceivedFile.
        if (mFileOut != null) {
            try {
                mFileOut.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mFile = null;
            mFileOut = null;
        }
    }

    /**
     * filecopy
     * 
     * @param infilepath  source file
     * @param outfilepath destination file
     */
    private void filecopy(String infilepath, String outfilepath) {
        // Copies through file channels; transferTo may move fewer bytes than asked, so it loops
        // until the position reaches the size. Errors are printed and may leave a partial copy,
        // both channels are closed in finally, and an empty path does nothing.
        if ((infilepath == null) || (infilepath.length() <= 0) || (outfilepath == null) || (outfilepath.length() <= 0)) {
            return;
        }

        File infile = new File(infilepath);
        File outfile = new File(outfilepath);

        FileChannel srcChannel = null;
        FileChannel dstChannel = null;
        try {
            srcChannel = new FileInputStream(infile).getChannel();
            dstChannel = new FileOutputStream(outfile).getChannel();
            long size = srcChannel.size();
            long position = 0;
            while (position < size) {
                position += srcChannel.transferTo(position, size - position, dstChannel);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (srcChannel != null) {
                    srcChannel.close();
                }
                if (dstChannel != null) {
                    dstChannel.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * filedelete
     * 
     * @param filepath file to delete
     */
    private void filedelete(String filepath) {
        // Deletes only an existing file; the result of delete is not checked.
        if (( filepath == null) || (filepath.length() <= 0)) {
            return;
        }

        File file = new File(filepath);

        if ( file.exists() == true){
            file.delete();
        }
    }

    /**
     * uncompresseddeal
     *
     * @param flg 1:sales data
     */
    private void uncompresseddeal(int flg) {
        // After a successful receive, uncompresses the file just written and merges it into the
        // register's working file. Setting data with individual file numbers is remade part by
        // part through SettingFileRemake and then written over the working file; otherwise the
        // uncompressed file is copied over it, except for transfer 'G' and remote file 6. Sales
        // transfers 'X' and 'Z' then rebuild FILE001X.001 or FILE048Z.048 when missing, and the
        // uncompressed copy is deleted at the end.
        if ((mWriteFileName == null) || (mWriteFilePath == null) || (mUseFileName == null) || (mUseFilePath == null)) {
            return;
        }

        int filenosettingsize = 0;
        if (mFileNoSetting != null) {
            filenosettingsize = mFileNoSetting.length;
        }

        String pcifile = mWriteFilePath + mWriteFileName;

        FileAll inFileAll;
        if (flg == 1) {
            inFileAll = new FileAll(pcifile, FileAll.FILE_TYPE.SALES);
        }
        else {
            inFileAll = new FileAll(pcifile, false);
        }
        inFileAll.scan(true);

        // The uncompressed copy sits next to the received file with ".uncompressed" appended.
        String pcofile = pcifile + REG_UNCOMPRESSED_FILE_MARK;
        inFileAll.unCompressAll(pcofile);

        String regfile = mUseFilePath + mUseFileName;
        LogDsp.d("BluetoothRegDataDeal", "uncompresseddeal filenosettingsize=" + String.valueOf(filenosettingsize) + ",mFileNo=" + mFileNo + ",mTransfer=" + String.format("[%02X]", mTransfer));
        LogDsp.d("BluetoothRegDataDeal", "uncompresseddeal remoteFileNo=" + remoteFileNo);
        if (filenosettingsize > 0) {
            LogDsp.d("BluetoothRegDataDeal", "uncompresseddeal infile=" + pcofile);
            LogDsp.d("BluetoothRegDataDeal", "uncompresseddeal outfile=" + regfile);
            new SettingFileRemake(mContext, mRegCode).partfileRemake(regfile, pcofile);
            FileAll pcofileall = new FileAll(pcofile, false);
            pcofileall.scan(false);
            FileAll regfileall = new FileAll(regfile, false);
            regfileall.scan(false);
            regfileall.overwriteWith(pcofileall);
        }
        else {
            if (mTransfer != 'G') {
                if ( (remoteFileNo != null) && (remoteFileNo.equals("6") )){
                    // Remote file No. 6 is not copied to the register file.
                } else {
                    LogDsp.d("BluetoothRegDataDeal", "uncompresseddeal infile=" + pcofile);
                    LogDsp.d("BluetoothRegDataDeal", "uncompresseddeal outfile=" + regfile);

                    // For the two register set types named here, file numbers from setmFileNos
                    // select a part-by-part remake; without them, and for every other type, the
                    // whole uncompressed file is copied.
                    if ((RegConnectInfo.checkRegSetType() == RegSetType.EY200JP) || (RegConnectInfo.checkRegSetType() == RegSetType.EY201)) {
                        if ( (mFileNos != null) && (mFileNos.length > 0) ){
                            SettingFileRemake sfr = new SettingFileRemake(mContext, mRegCode);
                            sfr.setmFileNos(mFileNos);
                            sfr.partfileRemake(regfile, pcofile);
                            FileAll regfileall = new FileAll(regfile, false);
                            regfileall.scan(false);
                        }
                        else {
                            filecopy(pcofile, regfile);
                        }
                    }
                    else {
                        filecopy(pcofile, regfile);
                    }
                }
            }
        }

        // Sales data reception start
        if ((flg == 1) && (mTransfer == 'X')) {
            // Builds FILE001X.001 from file number 1 of the working file when it does not exist
            // yet; the new file is deleted again when the working file's list holds no file number
            // 1.
            String regfileX = mUseFilePath + REG_SALESCHECK_FILE;
            File file = new File(regfileX);
            LogDsp.d("BluetoothRegDataDeal", "uncompresseddeal FILE001X.001=" + regfileX);
            if (file.exists() == false) {
                // remake x
                int[] fileno = new int[1];
                fileno[0] = 1;

                FileAll fileall = new FileAll(regfile, FileAll.FILE_TYPE.SALES);
                fileall.scan(false);
                fileall.compressSelectedFiles(regfileX, fileno, false);
                regfileX = mUseFilePath + REG_SALESCHECK_FILE;
                file = new File(regfileX);
                if (file.exists() == true) {
                    FileAll fileallx = new FileAll(regfileX, FileAll.FILE_TYPE.SALES);
                    fileallx.scan(false);
                    int exist01 = 0;
                    FileModel model;
                    for (int index = 0; index < fileall.mListFileModel.size(); index++) {
                        model = fileall.mListFileModel.get(index);
                        if (model.getFileNo() == 1) {
                            exist01 = 1;
                            break;
                        }
                    }
                    if (exist01 != 1) {
                        filedelete(regfileX);
                    }
                }
            }
            else {
                LogDsp.d("BluetoothRegDataDeal", "uncompresseddeal FILE001X.001 do not create");
            }
        }
        // Remote file No. 6 has no register file copied above to rebuild FILE048Z.048 from.
        else if ((flg == 1) && (mTransfer == 'Z') && !"6".equals(remoteFileNo)) {
            // Same for FILE048Z.048 with file numbers 1 and 48; both must be in the working file's
            // list or the new file is deleted.
            String regfileZ = mUseFilePath + REG_SALESDATAMAINTENANCE_FILE;
            File file = new File(regfileZ);
            LogDsp.d("BluetoothRegDataDeal", "uncompresseddeal FILE048Z.048=" + regfileZ);
            if (file.exists() == false) {
                // remake z
                int[] fileno = new int[2];
                fileno[0] = 1;
                fileno[1] = 48;

                FileAll fileall = new FileAll(regfile, FileAll.FILE_TYPE.SALES);
                fileall.scan(false);
                fileall.compressSelectedFiles(regfileZ, fileno, false);
                regfileZ = mUseFilePath + REG_SALESDATAMAINTENANCE_FILE;
                file = new File(regfileZ);
                if (file.exists() == true) {
                    FileAll fileallz = new FileAll(regfileZ, FileAll.FILE_TYPE.SALES);
                    fileallz.scan(false);
                    int exist01 = 0;
                    int exist48 = 0;
                    FileModel model;
                    for (int index = 0; index < fileall.mListFileModel.size(); index++) {
                        model = fileall.mListFileModel.get(index);
                        if (model.getFileNo() == 1) {
                            exist01 = 1;
                        }
                        else if (model.getFileNo() == 48) {
                            exist48 = 1;
                        }
                    }
                    if ((exist01 != 1) || (exist48 != 1)) {
                        filedelete(regfileZ);
                    }
                }
            }
            else {
                LogDsp.d("BluetoothRegDataDeal", "uncompresseddeal FILE048Z.048 do not create");
            }
        }
        // Sales data reception end

        filedelete(pcofile);
    }

    /**
     * copysalesdatafile
     */
    private void copysalesdatafile() {
        // For job 9003, copies the timestamped file to the fixed name in the same folder: with
        // mFileNo "0001" and transfer 'X', FILE001X_<stamp>.001 is copied to FILE001X.001,
        // replacing any earlier copy.
        String strfileno;

        if ((mFileNo != null) && (mFileNo.length() >= 4)) {
            strfileno = mFileNo.substring(1);
        }
        else {
            strfileno = "999";
        }
        String strtransfer = "";
        if (mTransfer != 0) {
            byte[] temp = new byte[1];
            temp[0] = mTransfer;
            strtransfer = new String(temp);
        }
        String readfilename = WRITEFILE_NAME_HEAD + strfileno + strtransfer + "." + strfileno;
        String infile = mWriteFilePath + mWriteFileName;
        String outfile = mWriteFilePath + readfilename;
        LogDsp.d("BluetoothRegDataDeal", "copysalesdatafile infile=" + infile);
        LogDsp.d("BluetoothRegDataDeal", "copysalesdatafile outfile=" + outfile);
        filecopy(infile, outfile);
    }

    /************************************************************/
    /* Inner Class - SalesConfirmDef */
    /************************************************************/
    public class SalesConfirmDef {
        /**
         * Holder for the job 0014 result: the phone's time stamp, the name, quantity and amount of
         * the gross and net records, and the name and amount of the seven other records, all as
         * strings; onPostExecute fills a new instance for each confirmation.
         */
        private String datetime;
        private String grossCharactor;
        private String grossQuantityStr;
        private String grossAmountStr;
        private String netCharactor;
        private String netQuantityStr;
        private String netAmountStr;
        private String caidCharactor;
        private String caidAmountStr;
        private String chidCharactor;
        private String chidAmountStr;
        private String ckidCharactor;
        private String ckidAmountStr;
        private String crid1Charactor;
        private String crid1AmountStr;
        private String crid2Charactor;
        private String crid2AmountStr;
        private String crid3Charactor;
        private String crid3AmountStr;
        private String crid4Charactor;
        private String crid4AmountStr;

        public String getDateTime() {
            return datetime;
        }

        public void setDateTime(String datetime) {
            this.datetime = datetime;
        }

        public String getGrossCharactor() {
            return grossCharactor;
        }

        public void setGrossCharactor(String grossCharactor) {
            this.grossCharactor = grossCharactor;
        }

        public String getGrossQuantityStr() {
            return grossQuantityStr;
        }

        public void setGrossQuantityStr(String grossQuantityStr) {
            this.grossQuantityStr = grossQuantityStr;
        }

        public String getGrossAmountStr() {
            return grossAmountStr;
        }

        public void setGrossAmountStr(String grossAmountStr) {
            this.grossAmountStr = grossAmountStr;
        }

        public String getNetCharactor() {
            return netCharactor;
        }

        public void setNetCharactor(String netCharactor) {
            this.netCharactor = netCharactor;
        }

        public String getNetQuantityStr() {
            return netQuantityStr;
        }

        public void setNetQuantityStr(String netQuantityStr) {
            this.netQuantityStr = netQuantityStr;
        }

        public String getNetAmountStr() {
            return netAmountStr;
        }

        public void setNetAmountStr(String netAmountStr) {
            this.netAmountStr = netAmountStr;
        }

        public String getCaidCharactor() {
            return caidCharactor;
        }

        public void setCaidCharactor(String caidCharactor) {
            this.caidCharactor = caidCharactor;
        }

        public String getCaidAmountStr() {
            return caidAmountStr;
        }

        public void setCaidAmountStr(String caidAmountStr) {
            this.caidAmountStr = caidAmountStr;
        }

        public String getChidCharactor() {
            return chidCharactor;
        }

        public void setChidCharactor(String chidCharactor) {
            this.chidCharactor = chidCharactor;
        }

        public String getChidAmountStr() {
            return chidAmountStr;
        }

        public void setChidAmountStr(String chidAmountStr) {
            this.chidAmountStr = chidAmountStr;
        }

        public String getCkidCharactor() {
            return ckidCharactor;
        }

        public void setCkidCharactor(String ckidCharactor) {
            this.ckidCharactor = ckidCharactor;
        }

        public String getCkidAmountStr() {
            return ckidAmountStr;
        }

        public void setCkidAmountStr(String ckidAmountStr) {
            this.ckidAmountStr = ckidAmountStr;
        }

        public String getCrid1Charactor() {
            return crid1Charactor;
        }

        public void setCrid1Charactor(String crid1Charactor) {
            this.crid1Charactor = crid1Charactor;
        }

        public String getCrid1AmountStr() {
            return crid1AmountStr;
        }

        public void setCrid1AmountStr(String crid1AmountStr) {
            this.crid1AmountStr = crid1AmountStr;
        }

        public String getCrid2Charactor() {
            return crid2Charactor;
        }

        public void setCrid2Charactor(String crid2Charactor) {
            this.crid2Charactor = crid2Charactor;
        }

        public String getCrid2AmountStr() {
            return crid2AmountStr;
        }

        public void setCrid2AmountStr(String crid2AmountStr) {
            this.crid2AmountStr = crid2AmountStr;
        }

        public String getCrid3Charactor() {
            return crid3Charactor;
        }

        public void setCrid3Charactor(String crid3Charactor) {
            this.crid3Charactor = crid3Charactor;
        }

        public String getCrid3AmountStr() {
            return crid3AmountStr;
        }

        public void setCrid3AmountStr(String crid3AmountStr) {
            this.crid3AmountStr = crid3AmountStr;
        }

        public String getCrid4Charactor() {
            return crid4Charactor;
        }

        public void setCrid4Charactor(String crid4Charactor) {
            this.crid4Charactor = crid4Charactor;
        }

        public String getCrid4AmountStr() {
            return crid4AmountStr;
        }

        public void setCrid4AmountStr(String crid4AmountStr) {
            this.crid4AmountStr = crid4AmountStr;
        }

    } // End of -- public class SalesConfirmDef

    /**
     * Sends a message to the command handler.
     *
     * @param val message id
     */
    private void CommandHandlerSendMessage(int val){
        // Posts to the main-looper handler from any thread; messages run in the order posted,
        // after the caller has returned.
        Message msg = new Message();
        msg.what = val;
        msg.obj = null;
        mCommandHandler.sendMessage(msg);
    }
    /**
     * obj carries the optional extra text that message 1003 appends to the status line.
     */
    private void CommandHandlerSendMessage(int val, Object data){
        Message msg = new Message();
        msg.what = val;
        msg.obj = data;
        mCommandHandler.sendMessage(msg);
    }

    /************************************************************/
    /* Public member functions */
    /************************************************************/
    /**
     * setProcessDialogDsp
     *
     * @param key
     */
    public void setProcessDialogDsp(int key) {
        // 0 suppresses dialogs whose title is not fixed, and 2 shows them with a cancel button and
        // a horizontal bar; progressDialogStart sets 2 itself once it has created a dialog.
        processdialogdsp = key;
    }

    /**
     * setEndDialogDsp
     *
     * @param key
     */
    public void setEndDialogDsp(int key) {
        // 1 shows a completion dialog with the elapsed time after a job that ends with a
        // non-negative errorno.
        enddialogdsp = key;
    }

    /**
     * setErrorDialogDsp
     *
     * @param key
     */
    public void setErrorDialogDsp(int key) {
        // 0 sends error messages only to LogDsp; any other value shows them in a dialog.
        errordialogdsp = key;
    }

    /**
     * setJobMode
     *
     * @param key
     */
    public void setJobMode(String key) {
        // Must be a numeric string such as "9003" or "0008", because it is parsed into a handler
        // id; it also selects the branch of every step in the task.
        mJobMode = key;
    }

    /**
     * setComp
     *
     * @param key
     */
    public void setComp(byte key) {
        // The task methods for settings, sales, remote and unsent data overwrite this value before
        // they start.
        mComp = key;
    }

    /**
     * getTransfer
     *
     */
    public byte getTransfer() {
        return mTransfer;
    }

    /**
     * setTransfer
     *
     * @param key
     */
    public void setTransfer(byte key) {
        // Used as given by sales and remote jobs; setting jobs overwrite it with 'P' or 'S', and
        // the reply headers of jobs 9005 and 9007 replace it with the terminal's transfer code.
        mTransfer = key;
    }

    /**
     * setFileNo
     *
     * @param key
     */
    public void setFileNo(String key) {
        // Four-digit file number text; required for jobs 9001, 9002, 9003 and 0013, and in 0013
        // its first digit is the remote command.
        mFileNo = key;
    }
    public void setmFileNoSetting(String[] key) {
        // A non-empty array switches setting jobs to individual files: the request lists them, the
        // file name gets ".IR" and uncompresseddeal merges the result part by part.
        mFileNoSetting = key;
    }
    public void setmFileNos(int[] key) {
        // File numbers for the part-by-part remake that uncompresseddeal does for the two register
        // set types it names.
        mFileNos = key;
    }

    /**
     * setSendData
     *
     * @param key
     */
    public void setSendData(byte[] key) {
        // Raw setting bytes for job 9002, sent in 74-byte blocks; null makes SendSettingTaskDeal
        // end with -60007.
        mSendData = key;
    }

    /**
     * setInDate
     *
     * @param key
     */
    public void setInDate(String key) {
        // yyMMdd text for job 0001; null or empty means the current date.
        mInDate = key;
    }

    /**
     * setInTime
     *
     * @param key
     */
    public void setInTime(String key) {
        // HHmmss text for job 0001; null or empty means the current time.
        mInTime = key;
    }

    /**
     * setErrorNo
     *
     * @param key
     */
    public void setErrorNo(int key) {
        errorno = key;
    }
    public int getErrorNo() {
        return errorno;
    }

    /**
     * getSendReceiveDataDealMode
     */
    public int getSendReceiveDataDealMode() {
        return sendreceivedatadealMode;
    }

    /**
     * setSendReceiveDataDealMode
     *
     * @param key
     */
    public void setSendReceiveDataDealMode(int key) {
        sendreceivedatadealMode = key;
    }

    /**
     * getRegSerialNoStr
     *
     * @return regserialnostr
     */
    public String getRegSerialNoStr() {
        return regserialnostr;
    }

    /**
     * getTermilalnostr
     *
     * @return termilalnostr
     */
    public String getTermilalnostr() {
        return termilalnostr;
    }

    /**
     * getRegAplVerStr
     *
     * @return regaplverstr
     */
    public String getRegAplVerStr() {
        return regaplverstr;
    }

    /**
     * getRegBooterVerStr
     */
    public String getRegBooterVerStr() {
        return regbooterverstr;
    }

    /**
     * getUnSentDataStr
     */
    public String getUnSentDataStr() {
        return unsentdatastr;
    }

    /**
     * getCharactorSetCodeStr
     */
    public String getCharactorSetCodeStr() {
        return charactorsetcodestr;
    }

    /**
     * getTargetCodeStr
     */
    public String getTargetCodeStr() {
        return targetcodestr;
    }

    /**
     * getLanguageCodeStr
     */
    public String getLanguageCodeStr() {
        return languagecodestr;
    }

    /**
     * getSalesConfirmDef
     *
     * @return salesconfirmdef
     */
    public SalesConfirmDef getSalesConfirmDef() {
        return salesconfirmdef;
    }

    /**
     * setProcessdialogtitle
     *
     * @param key
     */
    public void setProcessdialogtitle(String key) {
        processdialogtitle = key;
    }

    /**
     * getReceivedFile
     *
     */
    public String getReceivedFile() {
        // Full path of the file written by the last receiving job, or an empty string when none
        // was opened or noFileMake cleared the fields.
        String strRet = "";

        if ((mWriteFilePath != null) && (mWriteFileName != null)) {
            strRet = mWriteFilePath + mWriteFileName;
        }

        return strRet;
    }

    /**
     * getXzstartresultstr
     *
     * @return xzstartresultstr
     */
    public String getXzstartresultstr() {
        return xzstartresultstr;
    }

    /**
     * getUnsentfilecount
     *
     */
    public int getUnsentfilecount() {
        // Count from the last job 0009; it is reset to 0 whenever that job's result is handled and
        // set only when errorno is non-negative.
        return unsentfilecount;
    }

    /**
     * setBleStatusView
     *
     * @param statusview
     */
    public void setBleStatusView(TextView statusview){
        // Message 1003 reads the view from the application object and overwrites this value on
        // every refresh.
        mBleStatusView = statusview;
    }

    /**
     * setUnsentfiledealno
     *
     * @param no
     */
    public void setUnsentfiledealno(int no){
        // One-based index of the unsent file being received in job 9007: from 2 on, step 1 sends
        // an ACK first, and while it is below the count from job 0009, step 11 ends without the
        // final ACK.
        unsentfiledealno = no;
    }

    /**
     * setBdCode
     *
     * @param bdcode
     */
    public void setBdCode(String bdcode){
        // Code passed to the scanner in initDeal; set it before dealStart with mode 0 or 1.
        mBdCode = bdcode;
    }

    /**
     * setProcessDialogEndDeal
     *
     * @param key
     */
    public void setProcessDialogEndDeal(int key){
        // A non-zero value keeps the dialog open when message 1009 arrives, unless the user
        // cancelled.
        processdialogenddeal = key;
    }

    /**
     * getCustomizedProgressDialog
     *
     */
    public CustomizedProgressDialog getCustomizedProgressDialog(){
        return mCustomizedProgressDialog;
    }

    /**
     * setRemoteFileNo
     *
     * @param key
     */
    public void setRemoteFileNo(String key){
        // "6" stops uncompresseddeal from copying the uncompressed file over the register file and
        // from rebuilding FILE048Z.048.
        remoteFileNo = key;
    }

    /**
     * setUploadDataService
     *
     * @param service
     */
    public void setUploadDataService( UploadDataService service ){
        uploaddataservice = service;
    }

    /**
     * getProgressDialogCanceledDsp
     */
    public boolean getProgressDialogCanceledDsp(){
        // True after the cancel listener has run, until the next dealStart or the next dialog
        // creation clears it.
        return (mProgressDialogCanceled == 1);
    }

    /**
     * getProgressDialogCanceledEndDeal
     */
    public void getProgressDialogCanceledEndDeal(){
        // Despite the get prefix, ends the session as cancelled through message 1009.
        final int ERRORNO_BLE_CANCEL = -70000;

        errorno = ERRORNO_BLE_CANCEL;

        CommandHandlerSendMessage(1009);
    }

    /**
     * getErrorMessage
     *
     */
    public String getErrorMessage() {
        return getErrorMessage(0);
    }
    /**
     * Builds text for the current errorno; a non-negative value gives "". Known numbers get their
     * own string and any other negative one the generic text with the number. Type 0 appends
     * "\n(errorno,step,job)", type 2 returns only that line, and other types return the message
     * alone; -60005 at step 5 of job 9003 with type 2 gives "\n(-60005,5,9003)".
     */
    public String getErrorMessage(int type) {
        final int ERRORNO_BLE = -60000;
        final int ERRORNO_BLE_NO_CONNECT = -60001;
        final int ERRORNO_BLE_REG_NO_CONNECT = -60002;
        final int ERRORNO_BLE_REG_NO_NOTICE = -60003;
        final int ERRORNO_BLE_COMPACKET = -60004;
        final int ERRORNO_BLE_TIMEOUT = -60005;
        final int ERRORNO_BLE_NO_AREA = -60006;
        final int ERRORNO_BLE_NO_SETTINGDATA = -60007;
        final int ERRORNO_BLE_PARAMETER = -60008;
        final int ERRORNO_BLE_RECEIVEDDATA = -60009;
        final int ERRORNO_BLE_DISCONNECT = -60010;
        final int ERRORNO_BLE_NO_CONNECT_INUSE = -60011;
        final int ERRORNO_BLE_REG_LIMITED_BY_LAW = -60012;
        final int ERRORNO_BLE_CANCEL = -70000;

        String errMessage = "";

        if (errorno < 0) {
            errMessage = mContext.getString(R.string.error_ble) + "(" + String.valueOf(errorno) + ")";

            if (errorno == ERRORNO_BLE) {
                errMessage = mContext.getString(R.string.error_ble);
            } else if (errorno == ERRORNO_BLE_NO_CONNECT){
                errMessage = mContext.getString(R.string.error_ble_no_connect);
            } else if (errorno == ERRORNO_BLE_REG_NO_CONNECT){
                errMessage = mContext.getString(R.string.error_ble_reg_no_connect);
            } else if (errorno == ERRORNO_BLE_REG_NO_NOTICE){
                errMessage = mContext.getString(R.string.error_ble_reg_no_notice);
            } else if (errorno == ERRORNO_BLE_COMPACKET){
                errMessage = mContext.getString(R.string.error_ble_compacket);
            } else if (errorno == ERRORNO_BLE_TIMEOUT){
                errMessage = mContext.getString(R.string.error_ble_timeout);
            } else if (errorno == ERRORNO_BLE_NO_AREA){
                errMessage = mContext.getString(R.string.error_ble_no_area);
            } else if (errorno == ERRORNO_BLE_NO_SETTINGDATA){
                errMessage = mContext.getString(R.string.error_ble_NO_settingdata);
            } else if (errorno == ERRORNO_BLE_PARAMETER){
                errMessage = mContext.getString(R.string.error_ble_parameter);
            } else if (errorno == ERRORNO_BLE_RECEIVEDDATA){
                errMessage = mContext.getString(R.string.error_ble_receiveddata);
            } else if (errorno == ERRORNO_BLE_DISCONNECT){
                errMessage = mContext.getString(R.string.error_ble_disconnected);
            } else if (errorno == ERRORNO_BLE_NO_CONNECT_INUSE){
                errMessage = mContext.getString(R.string.error_ble_reg_no_connect_in_use);
            } else if (errorno == ERRORNO_BLE_REG_LIMITED_BY_LAW){
                errMessage = mContext.getString(R.string.error_ble_reg_limited_by_law);
            } else if (errorno == ERRORNO_BLE_CANCEL){
                errMessage = mContext.getString(R.string.cancel_ble);
            }
            if ((type == 0) || (type == 2)) {
                // Type 2 returns only the error details, without the message.
                if (type == 2) {
                    errMessage = "";
                }
                errMessage = errMessage + "\n(" + String.valueOf(errorno) + "," + String.valueOf(mDealno) + "," + mJobMode + ")";
            }
        }

        return errMessage;
    }

    /************************************************************/
    /* Private member functions */
    /************************************************************/
    /**
     * errordsp
     *
     */
    private void errordsp() {
        // With errordialogdsp 0 the message goes only to LogDsp; any other value shows it in an
        // error dialog.
        if (errordialogdsp == 0) {
            if (errorno < 0) {
                LogDsp.e("BluetoothRegDataDeal", "message=" + getErrorMessage());
            }
        }
        else {
            if (errorno < 0) {
                String msg = getErrorMessage();
                alertDialogDsp(mContext.getString(R.string.dialog_title_error), msg);
            }
        }
    }

    /**
     * alertDialogDsp
     *
     * @param title  : title
     * @param msg    : message
     */
    private void alertDialogDsp(String title, String msg) {
        // Shows one dialog at a time: while one is on screen, later calls return at once, and
        // dismissing it clears the flag.
        if (alertdialogflg == 1) {
            return;
        }
        LogDsp.d("BluetoothRegDataDeal", "DIALOG title=" + title + ", message=" + msg);
        MaterialDlg dialog = new MaterialDlg(mContext);
        dialog.setTitle(title);
        dialog.setMessage(msg);
        dialog.setPositiveButton(mContext.getString(R.string.dialog_button_ok), null);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                alertdialogflg = 0;
            }
        });
        dialog.show();

        alertdialogflg = 1;
    }

    /**************************************
     * bytedataLogDsp (byte data logging is disabled)
     *
     * @param   title    : log tag
     * @param   data     : data
     * @param   str      : prefix
     **************************************/
    private void bytedataLogDsp(String title, byte[] data, String str) {
    }

    /**************************************
     * bytedataLogDsp2 (byte data logging is disabled)
     *
     * @param   title    : log tag
     * @param   data     : data
     * @param   len      : length
     **************************************/
    private void bytedataLogDsp2(String title, byte[] data, int len) {
    }

    // Waits three seconds and, unless cancelled, resets the sequence and reports a timeout error.
    private class TimeOut extends AsyncTask<Object,Object,Object> {

        /**
         * Sleeps three seconds on the thread pool. cancel(true) from stopTimeOut interrupts the
         * sleep and leaves norun false, and the isCancelled test covers a cancel that arrives just
         * as the sleep ends, so only an undisturbed wait returns -1.
         */
        @Override
        protected Object doInBackground(Object... params) {
            boolean norun = false;
            try {
                Thread.sleep(3000);
                if (isCancelled() == true) {
                    return null;
                }
                norun = true;
            }
            catch (InterruptedException e){

            }

            Integer errorcause = null;
            if (norun == true) {
                LogDsp.d("BluetoothRegDataDeal", "!!!!!!!!!!!!!!!!! Time Out Error !!!!!!!!!!!!!!!!");
                // The reset is left to onPostExecute, which runs on the main thread.
                errorcause = new Integer(-1);
            }
            return errorcause;
        }

        /**
         * On the main thread, a timeout drops any half-received packet and ends the session with
         * -60005.
         */
        @Override
        protected void onPostExecute(Object object) {
            super.onPostExecute(object);
            if(object != null) {
                int errorcode = new Integer(object.toString());
                if (errorcode < 0) {
                    LogDsp.d("BluetoothRegDataDeal", "TimeOut onPostExecute timeout error mDealno=" + String.valueOf(mDealno) + ",mDealnoBak=" + String.valueOf(mDealnoBak));
                    resetSequence();
                    errorno = -60005;
                    CommandHandlerSendMessage(1009);
                }
            }
        }
    }

} // End of -- public class BluetoothRegDataDeal
