package jp.co.dradania.exconnect.connectlibrary;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.os.Handler;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import jp.co.dradania.exconnect.dialog.CustomizedProgressDialog;

/**
 * Holds the constants and per-session state for exchanging commands, sales data and setting data
 * with a registration terminal over Bluetooth LE GATT.
 */
public class BluetoothRegDataDeal {
    private static final String TAG = "BluetoothRegDataDeal";

    /**
     * Cancellation sits at -70000, outside the -6000x error range, so a range check on errors does
     * not treat a cancel as a failure.
     */
    public static final int CANCEL_BLE				= -70000;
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
     * These 1001–1010 codes do not overlap the 1–16 or 9001–9999 command codes below, so all of
     * them can be told apart by value alone.
     */
    private static final int	COMMANDHANDLER_BLESCANSTOP										= 1001;
    private static final int	COMMANDHANDLER_BLEREGCONNECTING_PROCESSDIALOGDSP	= 1002;
    private static final int	COMMANDHANDLER_BLEREGCONNECTSTATUS_DSP	= 1003;
    private static final int	COMMANDHANDLER_BLEEND	= 1009;
    private static final int	COMMANDHANDLER_BLEEND2	= 1010;
    /**
     * Not final, unlike the neighbouring codes, so it can be changed at run time.
     */
    private static int	COMMANDHANDLER_BLEEND2_COUNTMAX	= 2;

    /**
     * The service and characteristic UUIDs differ only in the last digit of the first group (bbd0
     * for the service, bbd1 for the characteristic).
     */
    public static final String CHARACTERISTIC_SERVICE_UUID				= "0179bbd1-5351-48b5-bf6d-2167639bc867";
    public static final String VSSPP_SERVICE_UUID							= "0179bbd0-5351-48b5-bf6d-2167639bc867";
    /**
     * This is the standard Client Characteristic Configuration descriptor on the Bluetooth base
     * UUID, and 0x1802 below is the standard Immediate Alert service.
     */
    public static final String CLIENT_CHARACTERISTIC_CONFIG				= "00002902-0000-1000-8000-00805f9b34fb";
    public static final String SERVICE_IMMEDIATE_ALERT						= "00001802-0000-1000-8000-00805f9b34fb";

    private static final char	BLE_PACKET_TYPE_COMMUNICATION_END	= '\u00F6';
    private static final char	BLE_PACKET_TYPE_BUSY	= '\u00F2';

    // Frequently used character string tagname(used for registration data receiving)
    public static final String FILENO_SALES_FIX								= "0001";
    /**
     * The FUNC, PLU, DEPT and GROUP numbers are the same for sales and for settings, so a file
     * number alone does not say which kind of file it is. CLERK differs: "0011" for sales and
     * "0007" for settings.
     */
    public static final String FILENO_SALES_FUNC							= "0002";
    public static final String FILENO_SALES_PLU								= "0004";
    public static final String FILENO_SALES_DEPT								= "0005";
    public static final String FILENO_SALES_GROUP							= "0006";
    public static final String FILENO_SALES_CLERK							= "0011";
    public static final String FILENO_SALES_TIMEATTENDANCE					= "0019";
    public static final String FILENO_SALES_CHECKINDEX						= "0015";
    public static final String FILENO_SALES_GT								= "0020";
    /**
     * Two digits, unlike the four-digit file numbers around it.
     */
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
    private static final byte   JOB_DATA_TRANSFER_SEND_PGM					= 'S';
    private static final byte   JOB_DATA_TRANSFER_GET_PGM				= 'P';
    public static final byte   JOB_DATA_TRANSFER_GET_X				= 'X';
    public static final byte   JOB_DATA_TRANSFER_GET_Z				= 'Z';
    public static final byte   JOB_DATA_TRANSFER_GET_G				= 'G';

    public static final int DIALOGDSP_HIDE				= 0;
    public static final int DIALOGDSP_DSP					= 1;
    public static final int DIALOGDSP_DSP_CANCEL					= 2;

    private static final int PROGRESSDIALOGCANCELED_OFF			= 0;
    private static final int PROGRESSDIALOGCANCELED_ON			= 1;


    private static final byte   JOB_DATA_COMP_ON				= 99;
    private static final byte   JOB_DATA_COMP_NON				= 110;


    // string for receiving record rangement
    public static final String FILENO_REMOTE_TIME_CARD						= "6";
    /**
     * Single-digit strings, unlike the four-digit file numbers.
     */
    public static final String FILENO_REMOTE_DAILY						= "1";

    // CASIOregistration terminal information file name and file extension
    public static String							REG_SALESDATAMAINTENANCE_FILE_NAME				= "FILE048Z";
    public static String							REG_SALESDATAMAINTENANCE_FILE_EXT				= ".048";
    /**
     * Written as a literal, not built from the name and extension above, so all three must be kept
     * in step by hand. The same applies to the sales-check names below.
     */
    public static String							REG_SALESDATAMAINTENANCE_FILE							= "FILE048Z.048";
    public static String REG_SALESCHECK_FILE_NAME				= "FILE001X";
    public static String REG_SALESCHECK_FILE_EXT				= ".001";
    public static String REG_SALESCHECK_FILE							= "FILE001X.001";

    // command number received from CASIO registration terminal
    public static final String DEAL_COMMAND_BLE_END						= "9999";
    /**
     * Each string is the same number as the matching COMMANDHANDLER_ int below, for example "9001"
     * and 9001. Change both together.
     */
    public static final String DEAL_COMMAND_RECEIVE_SETTING_START						= "9001";
    public static final String DEAL_COMMAND_SEND_SETTING_START						= "9002";
    public static final String DEAL_COMMAND_RECEIVE_SALES_START						= "9003";
    public static final String DEAL_COMMAND_RECEIVE_SALES_BEFORE						= "9004";
    public static final String DEAL_COMMAND_RECEIVE_SALES_MAIN						= "9005";
    public static final String DEAL_COMMAND_RECEIVE_SALES_AFTER						= "9006";
    public static final String DEAL_COMMAND_RECEIVE_UNSENT_SALES_MAIN						= "9007";
    /**
     * These follow the same layout as the sales files: "FILE", the last three digits of the file
     * number, then a job letter, with those same digits as the extension. Examples are 0092 →
     * FILE092P/.092, 0048 → FILE048Z/.048, and 0001 → FILE001X/.001.
     */
    public static String REG_SETTING_FILE_NAME_ALL					= "FILE092P";
    public static String REG_SETTING_FILE_EXT_ALL				= ".092";
    public static final String REG_SETTING_FILE_MARK_RECEIVE						= "R";
    public static final String REG_SETTING_FILE_MARK_SEND				= "T";
    public static final String REG_SETTING_FILE_MARK_RECEIVE_INDIVIDUAL			= ".IR";
    public static final String REG_SETTING_FILE_MARK_RECEIVE_ALL					= ".AR";
    public static final String REG_SETTING_FILE_MARK_SEND_INDIVIDUAL				= ".IT";
    public static final String REG_SETTING_FILE_MARK_SEND_ALL						= ".AT";
    public static String REG_UNCOMPRESSED_FILE_MARK					= ".uncompressed";
    public static final String REG_SETTING_FILE_MARK_ALL	= "A";
    public static final String REG_SETTING_FILE_MARK_INDIVIDUAL					= "I";

    /**
     * This is the standard Device Information service (0x180A) on the Bluetooth base UUID.
     */
    public static final String SERVICE_DEVICE_INFORMATION					= "0000180a-0000-1000-8000-00805f9b34fb";

    /**
     * Matches the "FILE" prefix of every file-name constant in this class.
     */
    static private String							WRITEFILE_NAME_HEAD			= "FILE";

    private	CustomizedProgressDialog mCustomizedProgressDialog;
    private int mProgressDialogCanceled;
    private String processdialogtitle;
    private int processdialogenddeal;


    /**
     * These final fields have no initializer, so every constructor must assign each of them
     * exactly once.
     */
    private final int	  		SEQ_LEN1;
    private final int	  		SEQ_LEN2;
    private final int	  		SEQ_DATA;
    private final int       	SEQ_SUM;
    private final int       	SEQ_RES;
    private final int	  		WRITE_SIZE;	// Individual receiving buffer size
    private final int	  		LEN_PACKET_HEADER;		// Receiving data fixed header length
    private final int       LEN_PACKET_FOOTER;      // Receiving data fixed footer length

    private String							    			ECHOBACK_DATA;
    private String												REG_DATA_FOLDER_SETTING;
    private String												REG_DATA_FOLDER_SETTING_BACKUP;

    private String												REG_DATA_FOLDER_SALES;
    private BluetoothGatt										mGatt;
    private BluetoothDevice										mDevice;

    /**
     * Final, so the callback is fixed at construction and cannot be swapped for a later
     * connection.
     */
    private final BluetoothGattCallback mGattcallback;

    private byte																mComp;
    private byte																mTransfer;

    private int																	mPacketLength;
    private int																	mReceivedLength;

    private int         mOffsetWrite;
    // Receiving buffer
    private ByteBuffer	  														mBuffer;
    private ByteBuffer	  														mTempBuffer;
    private ByteBuffer 															mReceivedData;			// All received data
    private int																	mReceivedDataLength;			// All length of received data
    private int																	mReceivedDataCount;			// All counts of received data
    private byte																mReceivedDataTYPE;				// Received data type
    private byte																mReceivedDataSEQ;						// Received data sequence number
    private byte																mReceivedDataSEQBAK;						// Backup of received data sequence number
    private byte																mReceivedDataTEXT;						// main command
    private int																	mCTSCount;					// SEND Remainnig data number
    private byte[]																mSendData;											// For BLE Sending data
    private int																	mSeq;									// For registration terminal packet sending sequence

    private String				mFileDateTime;
    private String				mFileNo;
    private String[]			mFileNoSetting;
    private int[]				mFileNos;
    private String				mStartRecordNo;
    private String				mEndRecordNo;

    private String				mInDate;
    private String				mInTime;

    /**
     * Public and not final, so other classes can reassign these mode values.
     */
    public static int SENDRECEIVEDDATADEALMODE_START						= 0;
    public static int SENDRECEIVEDDATADEALMODE_END						= 1;
    private int sendreceivedatadealMode;
    /** Receiving setting status*/
    private int																	mStatus;
    private int mSendDealSettingResult;

    private BluetoothGattCharacteristic							mCh;

    public static final int COMMANDHANDLER_SYSTEM_DATETIME_SET = 1;// Set time
    private static final int		COMMANDHANDLER_DATETIME_INFO_GET			= 7;  // Get Date
    private int																	mCOMMANDHANDLER_BLEEND2count;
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

    private int																	mDealno;
    private int																	mDealnoBak;
    private String	regserialnostr;
    private String	termilalnostr;
    private String	regaplverstr;
    private String	regbooterverstr;
    private String	unsentdatastr;
    private String	charactorsetcodestr;
    private String	targetcodestr;
    private String	languagecodestr;
    private SalesConfirmDef salesconfirmdef;

    // DEAL JOB Command for BLE data sending(sending button push etc)
    public static final String	JOB_COMMAND_BLE_DISCONNECT						= "0016"; // BLE Disconnect
    /**
     * Each job string is the four-digit, zero-padded form of the matching COMMANDHANDLER_ int. For
     * example, 16 is "0016" and 1 is "0001". Keep both in step.
     */
    public static final String	JOB_COMMAND_SYSTEM_DATETIME_SET						= "0001"; // Set time
    public static final String	JOB_COMMAND_DATETIME_INFO_GET							= "0007";  // Get Date
    public static final String	JOB_COMMAND_REG_INFO_GET  										= "0008";  // Registration terminal information read
    public static final String	JOB_COMMAND_UNSENT_DATA_GET									= "0009";  // unsent data number read
    public static final String	JOB_COMMAND_ECHO_BACK							= "0010"; // Echo back
    // Deal stage command for BLE
    public static final String	JOB_COMMAND_XZ_START							= "0013"; // Current Sale Clear / Accumulation
    public static final String	JOB_COMMAND_SALES_CONFIRM							= "0014"; // Sales data confirmation start

    private String		xzstartresultstr;
    private int unsentfilecount;
    private int unsentfiledealno;
    private int receivesalestranstart;
    private TimeOut mTimeOutTask;
    private int processdialogdsp;
    private int enddialogdsp;
    private int errordialogdsp;
    private int alertdialogflg;
    /** Name of file range received from CASIOregistration terminal*/
    private String			remoteFileNo;
    private String			mRegCode;

    private Handler 															mCommandHandler;
    private BleRegScanner 	mBleRegScanner;
    private BleRegConnecter mBleRegConnecter;
    private UploadDataService uploaddataservice;
    private int mWait;
    private int dealnonextcount_no3;
    private int dealnonextcount_no4;
    private int dealnonextcount_no5;
    private int dealnonextcount_no9;
    private int dealnonextcount_no11;
    private int bleerrorcount;
    private int errorno;
    private int initDealflg;
    private int enddealflg;
    private String mJobMode;
    private String mBdCode;
    private Context mContext;
    private int startmode;
    private int bytedataLogDsp_MAXSIZE;
    private int SERVICESDISCOVAERD_WAIT_TIME;

    // Output file handling
    private File mFile;
    private FileOutputStream mFileOut;
    private String mWriteFilePath;
    private String mWriteFileName;
    private String mUseFilePath;
    private String mUseFileName;

    /** BLE status display */
    private TextView																mBleStatusView;
}
