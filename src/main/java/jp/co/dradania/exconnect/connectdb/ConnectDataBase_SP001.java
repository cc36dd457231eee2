/*
 * Stores the app's operational settings as one-row-per-code records in an SQLite table, with the
 * cloud password kept encrypted. SP001_Create builds the table and its default rows on first use,
 * and at the same moment creates and persists the random IV that the password cipher relies on.
 * The constructor only reloads that IV from SharedPreferences, so it must agree with the one used
 * when the password was written. Every query method opens its own connection through
 * ConnectDatabase, checks that the table exists, and closes the connection before returning.
 * Password reads and writes go through an AES key held in the Android keystore under a fixed
 * alias.
 */
package jp.co.dradania.exconnect.connectdb;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.math.BigInteger;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.util.HashMap;
import java.util.Map;


import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.security.auth.x500.X500Principal;

import jp.co.dradania.exconnect.R;
import jp.co.dradania.exconnect.common.DBContentValues;

/**
 * [機能]<br>
 * 運用設定テーブル(SP001)の作成、取得-更新を行う。
 */
public class ConnectDataBase_SP001 {
    /*********************************
     * 運用設定テーブル(SP001)   (SP001_) *
     *********************************/
    // テーブル名・運用設定コード
    public static String                     SP001_TB_NAME                                           = "SP001";
    /**
     * Setting codes are the OPSETCODE primary-key values; each public code here has a matching row
     * in SP001_RECORD_LIST, so lookups and updates by these codes find a row after SP001_Create.
     */
    public static String                     SP001_DASHBOARD_DISPLAY_GROSS                           = "DASHBOARD.DISPLAY.GROSS";
    public static String                     SP001_CONNECT_CLOUD                                     = "CONNECT.CLOUD";
    public static String                     SP001_CLOUD_DAYSPANNINGTIME                             = "CLOUD.DAYSPANNINGTIME";
    public static String SP001_CLOUD_USERID = "CLOUD.USERID";
    /**
     * The row for this code holds Base64 ciphertext rather than plain text, so it must be read and
     * written only through SP001_CloudPasswordSearch and SP001_CloudPasswordUpdate, not
     * SP001_ValueSearch or SP001_ValueUpdate.
     */
    public static String SP001_CLOUD_PASSWORD = "CLOUD.PASSWORD";
    public static String SP001_REG_BLE_FORCED_DISCONNECT = "REG.BLE.FORCED.DISCONNECT";
    // クラウドシステム承認フラグ（利用規約）(CLOUD.APL.TERM.OF.SERVICE)
    public static String SP001_CLOUD_APL_TERM_OF_SERVICE = "CLOUD.APL.TERM.OF.SERVICE";
    // クラウドシステム承認フラグ（個人情報取扱規約）(CLOUD.PROCESSING.POLICY.TERM.OF.SERVICE)
    public static String SP001_CLOUD_PROCESSING_POLICY_TERM_OF_SERVICE = "CLOUD.PROCESSING.POLICY.TERM.OF.SERVICE";
    // クラウドシステム承認フラグ（プライバシーポリシー利用規約(アカウント通知メール)）(CLOUD.PRIVACY.NOTICE.TERM.OF.SERVICE)
    public static String SP001_CLOUD_PRIVACY_NOTICE_TERM_OF_SERVICE = "CLOUD.PRIVACY.NOTICE.TERM.OF.SERVICE";
    // クラウドシステム承認フラグ（プライバシーポリシー利用規約(販促メール)）(CLOUD.PRIVACY.NOTICE.TERM.OF.SERVICE.PROMOTIONMAIL)
    public static String SP001_CLOUD_PRIVACY_NOTICE_TERM_OF_SERVICE_PROMOTIONMAIL = "CLOUD.PRIVACY.NOTICE.TERM.OF.SERVICE.PROMOTIONMAIL";
    // 利用規約設定完了日(CLOUD.TERM.OF.SERVICE.SETTING.DATE)
    public static String SP001_CLOUD_TERM_OF_SERVICE_SETTING_DATE = "CLOUD.TERM.OF.SERVICE.SETTING.DATE";
    //通知メール受信表示日付 (CONNECT.RECEIVE.NEWSLETTERS.DATE)
    public static String SP001_CLOUD_CONNECT_RECEIVE_NEWSLETTERS_DATE = "CONNECT.RECEIVE.NEWSLETTERS.DATE";
    //契約書類取得バージョン (CLOUD.AGREEMENT.VERSION)
    public static String SP001_CLOUD_AGREEMENT_VERSION = "CLOUD.AGREEMENT.VERSION";
    //契約書類取得言語 (CLOUD.AGREEMENT.LANGUAGE)
    public static String SP001_CLOUD_AGREEMENT_LANGUAGE = "CLOUD.AGREEMENT.LANGUAGE";

    // 入力タイプ
    public static String                     SP001_INPUTTYPE_NON                                     = "0";
    /**
     * Input-type codes are stored as text in the INPUTTYPE column and returned as the third
     * element of each row by SP001_CordsValuesSearch.
     */
    public static String                     SP001_INPUTTYPE_SWITCH                                  = "1";
    public static String                     SP001_INPUTTYPE_LIST                                    = "2";
    public static String                     SP001_INPUTTYPE_CHAR                                    = "3";
    public static String                     SP001_INPUTTYPE_DATE                                    = "4";
    public static String                     SP001_INPUTTYPE_TIME                                    = "5";
    public static String                     SP001_INPUTTYPE_APL                                     = "999";

    // カラム名
    public static String                     SP001_COULMN_OPSETCODE                                  = "OPSETCODE";
    public static String                     SP001_COULMN_TITLE                                      = "TITLE";
    public static String                     SP001_COULMN_VALUE                                      = "VALUE";
    public static String                     SP001_COULMN_DEFAULTSET                                 = "DEFAULTSET";
    public static String                     SP001_COULMN_EXPLANATION                                = "EXPLANATION";
    public static String                     SP001_COULMN_INPUTTYPE                                  = "INPUTTYPE";
    public static String                     SP001_COULMN_ORDERNUMBER                                = "ORDERNUMBER";
    public static String                     SP001_COULMN_REMARKS                                    = "REMARKS";
    public static String                     SP001_COULMN_CREATEDATETIME                             = "CREATEDATETIME";
    public static String                     SP001_COULMN_UPDATEDATETIME                             = "UPDATEDATETIME";

    /*********************************
     * 暗号化に使用 *
     *********************************/
    private static final String CRYPTER_ALGORITHM = "AES/CBC/PKCS7Padding";
    private static final String ANDROIDKEYSTORE = "AndroidKeyStore";
    private static final String ALIAS_NAME = "ALIASKEY";
    /**
     * Serves both as the SharedPreferences file name and as the key inside it under which the IV
     * string is saved.
     */
    public static final String IV_KEY = "IV_KEY";
    /**
     * Holds the IV as a digit string whose bytes are passed straight to IvParameterSpec, so it
     * must stay exactly 16 single-byte characters.
     */
    private String IVKEY = "";

    // END 暗号化に使用

    /**
     * [機能]<br>
     * ログ出力 タグ名
     */
    private static String                    TAG = "ConnectDataBase_SP001";
    /**
     * Created once in the constructor; every method below asks it for a fresh SQLiteDatabase and
     * hands that handle back to DbClose.
     */
    private ConnectDatabase connectDB;

    /**
     * Each entry gives the column name, type constant, size, an empty field, the null rule and
     * another empty field, and is passed with the primary-key list to Sql_Query_Create_Trans when
     * the table is built.
     */
    private String[][]                       SP001_COLUMN_DEFINE_LIST                                = {
            { SP001_COULMN_OPSETCODE, ConnectDatabase.COULMN_TYPE_CHARACTOR,
                    "80", "", ConnectDatabase.COULMN_NOT_NULL, "" },
            { SP001_COULMN_TITLE, ConnectDatabase.COULMN_TYPE_CHARACTOR,
                    "128", "", ConnectDatabase.COULMN_NOT_NULL, "" },
            { SP001_COULMN_VALUE, ConnectDatabase.COULMN_TYPE_CHARACTOR,
                    "256", "", ConnectDatabase.COULMN_NOT_NULL, "" },
            { SP001_COULMN_DEFAULTSET, ConnectDatabase.COULMN_TYPE_CHARACTOR,
                    "256", "", ConnectDatabase.COULMN_NOT_NULL, "" },
            { SP001_COULMN_EXPLANATION, ConnectDatabase.COULMN_TYPE_CHARACTOR,
                    "512", "", ConnectDatabase.COULMN_EXT_NULL, "" },
            { SP001_COULMN_INPUTTYPE, ConnectDatabase.COULMN_TYPE_CHARACTOR,
                    "5", "", ConnectDatabase.COULMN_NOT_NULL, "" },
            { SP001_COULMN_ORDERNUMBER, ConnectDatabase.COULMN_TYPE_CHARACTOR,
                    "8", "", ConnectDatabase.COULMN_EXT_NULL, "" },
            { SP001_COULMN_REMARKS, ConnectDatabase.COULMN_TYPE_CHARACTOR,
                    "128", "", ConnectDatabase.COULMN_EXT_NULL, "" },
            { SP001_COULMN_CREATEDATETIME, ConnectDatabase.COULMN_TYPE_CHARACTOR, "14", "",
                    ConnectDatabase.COULMN_NOT_NULL, "" },
            { SP001_COULMN_UPDATEDATETIME, ConnectDatabase.COULMN_TYPE_CHARACTOR, "14", "",
                    ConnectDatabase.COULMN_NOT_NULL, "" }, };
    private String[]                         SP001_PRIMARY_COLUMN_LIST                               = { SP001_COULMN_OPSETCODE, };

    /**
     * Fixes the column order for inserts: every row in SP001_RECORD_LIST and SP001_RECORD_LIST_150
     * must supply its ten values in exactly this order.
     */
    private String[]                         SP001_COLUMN_LIST                                       = { SP001_COULMN_OPSETCODE,
            SP001_COULMN_TITLE, SP001_COULMN_VALUE, SP001_COULMN_DEFAULTSET, SP001_COULMN_EXPLANATION,
            SP001_COULMN_INPUTTYPE, SP001_COULMN_ORDERNUMBER, SP001_COULMN_REMARKS, SP001_COULMN_CREATEDATETIME,
            SP001_COULMN_UPDATEDATETIME };

    /**
     * Default rows inserted when the table is first created; timestamps use the 14-character
     * yyyyMMddHHmmss form that fits the 14-wide date columns, and VALUE and DEFAULTSET start
     * equal.
     */
    private String[][]                       SP001_RECORD_LIST                                       = {
            { SP001_DASHBOARD_DISPLAY_GROSS, "Dashboard Gross Display", "0", "0",
                    "Dasshboard display gross.", SP001_INPUTTYPE_SWITCH, "01000010", "NULL",
                    "19700101000000", "19700101000000" },
            { SP001_CONNECT_CLOUD, "Cloud System Connect", "1", "1", "Selects cloud system connect.",
                    SP001_INPUTTYPE_SWITCH, "22000010", "NULL", "19700101000000", "19700101000000" },

            { SP001_CLOUD_DAYSPANNINGTIME, "Cloud System Day Spanning Time", "0000", "0000",
                    "Sets Cloud System day spanning time.", SP001_INPUTTYPE_TIME, "22000020", "NULL",
                    "19700101000000", "19700101000000" },

            { "CONNECT.SELECT.REGCODE", "Selected Register Code", "", "", "Set selected register code.",
                    SP001_INPUTTYPE_APL, "", "NULL", "19700101000000", "19700101000000" },
            { SP001_CLOUD_USERID, "Cloud System UserId", "", "", "Sets cloud system userId.",
                    SP001_INPUTTYPE_APL, "", "NULL", "19700101000000", "19700101000000" },
            { SP001_CLOUD_PASSWORD, "Cloud System Password", "", "", "Sets cloud system password.",
                    SP001_INPUTTYPE_APL, "", "NULL", "19700101000000", "19700101000000" },

            { SP001_REG_BLE_FORCED_DISCONNECT, "Cash Register BLE Disconnection", "0",
                    "0", "Set cash register BLE disconnection.", SP001_INPUTTYPE_APL, "21000010",
                    "NULL", "19700101000000", "19700101000000" },

            { "CLOUD.PASSCODE", "Cloud System Passcode", "", "", "Sets cloud system Passcode.",
                    SP001_INPUTTYPE_APL, "", "NULL", "19700101000000", "19700101000000" },

            { SP001_CLOUD_APL_TERM_OF_SERVICE, "Cloud System Application Term of Service",
                    "0", "0", "Sets cloud system application term of service.",
                    SP001_INPUTTYPE_APL, "", "NULL", "19700101000000", "19700101000000" },
            { SP001_CLOUD_PROCESSING_POLICY_TERM_OF_SERVICE,
                    "Cloud System Processing Policy Term of Service", "0", "0",
                    "Sets cloud system processing policy term of service.", SP001_INPUTTYPE_APL,
                    "", "NULL", "19700101000000", "19700101000000" },
            { SP001_CLOUD_PRIVACY_NOTICE_TERM_OF_SERVICE,
                    "Cloud System Privacy Notice Term of Service(Account Mail)", "0", "0",
                    "Sets cloud system privacy notice term of service(account mail).",
                    SP001_INPUTTYPE_APL, "", "NULL", "19700101000000", "19700101000000" },
            { SP001_CLOUD_PRIVACY_NOTICE_TERM_OF_SERVICE_PROMOTIONMAIL,
                    "Cloud System Privacy Notice Term of Service(Promotion Mail)", "0", "0",
                    "Sets cloud system privacy notice term of service(promotion mail).",
                    SP001_INPUTTYPE_APL, "", "NULL", "19700101000000", "19700101000000" },
            { SP001_CLOUD_TERM_OF_SERVICE_SETTING_DATE,
                    "Cloud System Term of Service Setting Date", "",
                    "", "Set cloud system term of service setting date.", SP001_INPUTTYPE_APL,
                    "", "NULL", "19700101000000", "19700101000000" },
            { SP001_CLOUD_CONNECT_RECEIVE_NEWSLETTERS_DATE,
                    "Notification mail reception screen display date",  "", "",
                    "Notification mail reception screen display date", SP001_INPUTTYPE_APL,
                    "", "NULL", "19700101000000", "19700101000000" },
            { SP001_CLOUD_AGREEMENT_VERSION,
                    "Contract document version obtained from the cloud",  "", "",
                    "Contract document version obtained from the cloud", SP001_INPUTTYPE_APL,
                    "", "NULL", "19700101000000", "19700101000000" },
            { SP001_CLOUD_AGREEMENT_LANGUAGE,
                    "Notification mail reception screen display date",  "", "",
                    "Notification mail reception screen display date", SP001_INPUTTYPE_APL,
                    "", "NULL", "19700101000000", "19700101000000" },
    };
    /**
     * A subset holding the last three codes of SP001_RECORD_LIST; SP001_ValueUpdate inserts these
     * when asked to update a code whose row is absent, so a table made before those rows existed
     * gains them.
     */
    private String[][] SP001_RECORD_LIST_150=
            {
                    { SP001_CLOUD_CONNECT_RECEIVE_NEWSLETTERS_DATE,
                            "Notification mail reception screen display date",  "", "",
                            "Notification mail reception screen display date", SP001_INPUTTYPE_APL,
                            "", "NULL", "19700101000000", "19700101000000" },
                    { SP001_CLOUD_AGREEMENT_VERSION,
                            "Contract document version obtained from the cloud",  "", "",
                            "Contract document version obtained from the cloud", SP001_INPUTTYPE_APL,
                            "", "NULL", "19700101000000", "19700101000000" },
                    { SP001_CLOUD_AGREEMENT_LANGUAGE,
                            "Notification mail reception screen display date",  "", "",
                            "Notification mail reception screen display date", SP001_INPUTTYPE_APL,
                            "", "NULL", "19700101000000", "19700101000000" },
            };

    /**
     * Pairs of column name and the flag "S", returned unchanged by getDspColumnList for log
     * output.
     */
    private String                           DSP_COLUMN_LIST[][]                                     = {
            { SP001_COULMN_OPSETCODE, "S" }, { SP001_COULMN_TITLE, "S" }, { SP001_COULMN_VALUE, "S" },
            { SP001_COULMN_DEFAULTSET, "S" }, { SP001_COULMN_EXPLANATION, "S" }, };

    private Context                          mContext;

    /**
     * [機能]<br>
     * コンストラクター
     * @param context 親Activity
     */
    public ConnectDataBase_SP001(Context context) {

        // The context is kept for SharedPreferences and string resources used later.
        this.mContext = context;
        this.connectDB = new ConnectDatabase(context);

        String sInitIvKey="";
        String sRandom="";
        // Builds a fallback IV from the last digit of 1 through 16: 1..9 give "123456789", 10
        // gives "0", 11 to 16 give "123456", so the result is "1234567890123456", sixteen
        // characters.
        for (int i=1; i<=16; i++){
            sRandom = String.valueOf(i);
            sInitIvKey+=sRandom.charAt(sRandom.length()-1);
        }
        SharedPreferences pref=mContext.getSharedPreferences(IV_KEY,Context.MODE_PRIVATE);
        // The fallback is used only when no IV was saved yet; once SP001_Create has stored a
        // random IV, every later instance reads that one instead.
        IVKEY= pref.getString(IV_KEY,sInitIvKey);
    }

    /**
     * [機能]<br>
     * 運用設定テーブル(SP001)の作成<br>
     */
    public void SP001_Create() {
        // The handle is opened before the existence check and closed at the end on both branches.
        SQLiteDatabase db=connectDB.DbOpenCreate();

        // The IV and default rows are made only on the branch where the table is missing, so
        // calling this on an existing table leaves the saved IV and all values untouched.
        if (connectDB.TableExistCheck(SP001_TB_NAME, db)) {
            ConnectDatabase.LogDsp.d(TAG, "(SP001_Create)" + SP001_TB_NAME + " exist.");
        } else {
            String sRandom="";
            String sIvKey="";
            SecureRandom secureRandom = new SecureRandom();
            // Sixteen draws of nextInt(10) give sixteen digits 0 to 9, each one byte when
            // converted, matching the AES block size required for the CBC IV.
            for (int i=1; i<=16; i++){
                sRandom = String.valueOf(secureRandom.nextInt(10));
                sIvKey+=sRandom;
            }
            SharedPreferences pref=mContext.getSharedPreferences(IV_KEY,Context.MODE_PRIVATE);
            SharedPreferences.Editor editor=pref.edit();
            editor.putString(IV_KEY,sIvKey);
            // commit writes synchronously, so the IV is on disk before the table and its rows are
            // created; replacing it later while a password row holds ciphertext would leave that
            // ciphertext undecryptable.
            editor.commit();
            // Updates the in-memory copy too, since the constructor already loaded the old or
            // fallback value into IVKEY.
            IVKEY=sIvKey;
            ConnectDatabase.LogDsp.d(TAG, "(SP001_Create)" + SP001_TB_NAME + " not exist.");
            // 運用設定
            connectDB.Sql_Query_Create_Trans(SP001_TB_NAME, SP001_COLUMN_DEFINE_LIST,
                    SP001_PRIMARY_COLUMN_LIST, db);

            // デフォルトレコード追加
            connectDB.Sql_Query_Multi_Insert_Trans(SP001_TB_NAME, SP001_RECORD_LIST,
                    SP001_COLUMN_LIST, db);
        }

        ConnectDatabase.LogDsp.d(TAG, "--- SP001 SELECT START ---");
        // Logs every row on both branches, so the dump shows either the fresh defaults or the
        // existing contents.
        connectDB.TableRecord_LogDsp(SP001_TB_NAME, SP001_COLUMN_LIST, db);
        ConnectDatabase.LogDsp.d(TAG, "--- SP001 SELECT END ---");

        connectDB.DbClose(db);
    }

    /**
     * [機能]<br>
     * 運用設定テーブル名を返す。<br>
     * @return テーブル名
     */
    public String getTbName() {

        return SP001_TB_NAME;
    }

    /**
     * [機能]<br>
     * ログ出力用カラムデータ取得。<br>
     * @return 運用設定ログ出力用のカラムデータを返す
     */
    public String[][] getDspColumnList() {

        // Returns the field itself, so changes a caller makes to the array are seen by later
        // callers.
        return DSP_COLUMN_LIST;
    }

    /**
     * [機能]<br>
     * 運用設定コードに応じた運用設定テーブルレコード存在チェック。<br>
     * @param sOpsetCode:運用設定コード
     * @return boolean
     */
    public boolean SP001_RecordExist(String sOpsetCode) {
        // A one-row condition array of column name and value, the form RecordExistCheck takes for
        // equality checks.
        String sWherePara[][] = new String[1][2];
        sWherePara[0][0] = SP001_COULMN_OPSETCODE;
        sWherePara[0][1] = sOpsetCode;
        SQLiteDatabase db=connectDB.DbOpenCreate();
        // This overload opens and closes its own connection; the overload below reuses the
        // caller's handle and leaves it open.
        boolean isExist = connectDB.RecordExistCheck(SP001_TB_NAME, sWherePara, db);
        connectDB.DbClose(db);
        return isExist;
    }
    /**
     * Used inside methods that already hold an open handle, so no extra connection is opened or
     * closed here.
     */
    public boolean SP001_RecordExist(String sOpsetCode, SQLiteDatabase db) {
        String sWherePara[][] = new String[1][2];
        sWherePara[0][0] = SP001_COULMN_OPSETCODE;
        sWherePara[0][1] = sOpsetCode;
        return connectDB.RecordExistCheck(SP001_TB_NAME, sWherePara, db);
    }

    /**
     * [機能]<br>
     * 運用設定値検索。<br>
     * @param sOpsetCode:運用設定コード
     * @return string:VALUE
     */
    public String SP001_ValueSearch(String sOpsetCode) {
        // Stays null when the table is missing or no row has the code, so callers must handle null
        // separately from an empty stored value.
        String sValue = null;
        SQLiteDatabase db=connectDB.DbOpenCreate();
        if (connectDB.TableExistCheck(SP001_TB_NAME, db)) {
            ConnectDatabase.LogDsp.d(TAG, "(SP001_ValueSearch)" + SP001_TB_NAME + " exist.");
            StringBuilder sbSelect = new StringBuilder();
            sbSelect.append("SELECT ");
            sbSelect.append(SP001_COULMN_VALUE);
            sbSelect.append(" FROM ");
            sbSelect.append(SP001_TB_NAME);
            sbSelect.append(" WHERE ");
            sbSelect.append(SP001_COULMN_OPSETCODE);
            sbSelect.append(" = '");
            sbSelect.append(sOpsetCode);
            sbSelect.append("'");
            // The code is placed inside the quoted literal as given, and only the VALUE column is
            // selected, so getString(0) reads it.
            Cursor cursor = db.rawQuery(sbSelect.toString(), null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                // Walks every matching row and keeps the last; because OPSETCODE is the primary
                // key at most one row matches.
                do {
                    sValue = cursor.getString(0);
                } while (cursor.moveToNext());
            }
            cursor.close();
            cursor = null;
        }
        connectDB.DbClose(db);
        return sValue;
    }
    /**
     * Changes VALUE and UPDATEDATETIME for one code; if the row is absent it first inserts the
     * SP001_RECORD_LIST_150 rows and retries, so only codes among those three can be created this
     * way.
     */
    public void SP001_ValueUpdate(String sOpsetCode, String sValue) {
        StringBuilder sbUpdate = new StringBuilder();
        SQLiteDatabase db=connectDB.DbOpenCreate();
        // If the table does not exist nothing is written and the call returns silently.
        if (connectDB.TableExistCheck(SP001_TB_NAME, db)) {
            ConnectDatabase.LogDsp.d(TAG, "(SP001_ValueUpdate)" + SP001_TB_NAME + " exist.");
            if (SP001_RecordExist(sOpsetCode, db)) {
                ConnectDatabase.LogDsp.d(TAG, SP001_TB_NAME + " " + SP001_COULMN_OPSETCODE + "=["
                        + sOpsetCode + "]" + " record exist.");
                // 運用設定値を更新
                // 日付の取得
                String sDate = DBContentValues.getCurrentDateTime();
                sbUpdate = new StringBuilder();
                // OR IGNORE makes SQLite skip the row instead of raising an error if the update
                // violates a constraint.
                sbUpdate.append("UPDATE OR IGNORE ");
                sbUpdate.append(SP001_TB_NAME);
                sbUpdate.append(" SET ");
                sbUpdate.append(SP001_COULMN_VALUE);
                // 設定値はバインド変数で渡す
                sbUpdate.append(" = ?, ");
                sbUpdate.append(SP001_COULMN_UPDATEDATETIME);
                sbUpdate.append(" = '");
                sbUpdate.append(sDate);
                sbUpdate.append("' WHERE ");
                sbUpdate.append(SP001_COULMN_OPSETCODE);
                sbUpdate.append(" = '");
                sbUpdate.append(sOpsetCode);
                sbUpdate.append("'");
                ConnectDatabase.LogDsp.d(TAG, sbUpdate.toString());
                // String.valueOf on a null String yields the text "null", so passing null stores
                // those four characters rather than an SQL NULL.
                db.execSQL(sbUpdate.toString(), new Object[]{ String.valueOf(sValue) });
            } else {
                ConnectDatabase.LogDsp.d(TAG, SP001_TB_NAME + " " + SP001_COULMN_OPSETCODE + "=["
                        + sOpsetCode + "]" + " record not exist.");
                // Inserts all three rows of SP001_RECORD_LIST_150 at once, regardless of which
                // code was asked for.
                connectDB.Sql_Query_Multi_Insert_Trans(SP001_TB_NAME,
                        SP001_RECORD_LIST_150, SP001_COLUMN_LIST, db);

                // レコードを追加した後、再度更新する
                if (SP001_RecordExist(sOpsetCode, db)) {
                    // The retry opens its own second connection while this one is still open; that
                    // inner call finds the row and performs the update, then this outer call
                    // closes its own handle below.
                    SP001_ValueUpdate(sOpsetCode, sValue);
                }
            }
        }
        connectDB.DbClose(db);
    }

    /**
     * [機能]<br>
     * 運用設定コード、設定値、入力タイプを取得する。<br>
     * @param sWhereCause WHERE句の条件 (空の場合は条件なし)
     * @param sOrderBy ORDER BY 句 (空の場合は指定なし)
     * @return String[][] 運用設定コード/設定値/入力タイプを返す。該当なしの場合はnull
     */
    public String[][] SP001_CordsValuesSearch(String sWhereCause, String sOrderBy) {
        // Remains null when the table is missing or nothing matches, rather than becoming an empty
        // array.
        String[][] sCords = null;
        SQLiteDatabase db=connectDB.DbOpenCreate();
        if (connectDB.TableExistCheck(SP001_TB_NAME, db)) {
            ConnectDatabase.LogDsp.d(TAG, "(SP001_CordsValuesSearch)" + SP001_TB_NAME + " exist.");
            StringBuilder sAddCauseStr = new StringBuilder();
            sAddCauseStr.append("SELECT ");
            sAddCauseStr.append(SP001_COULMN_OPSETCODE);       // 0: 運用設定コード
            sAddCauseStr.append(", ");
            sAddCauseStr.append(SP001_COULMN_VALUE);           // 1: 設定値
            sAddCauseStr.append(", ");
            sAddCauseStr.append(SP001_COULMN_INPUTTYPE);       // 2: 入力タイプ
            sAddCauseStr.append(" FROM ");
            sAddCauseStr.append(SP001_TB_NAME);

            // The condition text is appended verbatim, so the caller supplies a complete SQL
            // expression, for example "INPUTTYPE = '1'", with its own quoting.
            if (sWhereCause != null  && sWhereCause.length() > 0) {
                sAddCauseStr.append(" WHERE ");
                sAddCauseStr.append(sWhereCause);
            }

            // Likewise appended as given, for example "ORDERNUMBER"; without it the row order is
            // whatever SQLite returns.
            if (sOrderBy != null && sOrderBy.length() > 0) {
                sAddCauseStr.append(" ORDER BY ");
                sAddCauseStr.append(sOrderBy);
            }
            Cursor cursor = db.rawQuery(sAddCauseStr.toString() , null);
            int ii;
            int iCnt = cursor.getCount();
            String sCel[] = null;
            if (iCnt > 0) {
                ii = 0;
                // The outer array is sized from the cursor count so each row lands at index ii in
                // result order.
                sCords = new String[iCnt][];
                cursor.moveToFirst();
                // The column count comes from the cursor, which is three for this SELECT, so each
                // inner array holds code, value and input type.
                int jCnt = cursor.getColumnCount();
                do {
                    sCel = new String[jCnt];
                    for (int rr=0; rr<jCnt; rr++) {
                        sCel[rr] = cursor.getString(rr);
                    }
                    sCords[ii] = sCel;
                    ii++;
                } while (cursor.moveToNext());
            }
            cursor.close();
            cursor = null;
        }

        connectDB.DbClose(db);
        return sCords;
    }


    //パスワードの値を取得
    public String SP001_CloudPasswordSearch() {
        // Null only when the table is missing; every other path yields a string, possibly empty.
        String sValue = null;
        SQLiteDatabase db=connectDB.DbOpenCreate();
        if (connectDB.TableExistCheck(SP001_TB_NAME, db)) {

            StringBuilder sbSelect = new StringBuilder();
            sbSelect.append("SELECT ");
            sbSelect.append(SP001_COULMN_VALUE);
            sbSelect.append(" FROM ");
            sbSelect.append(SP001_TB_NAME);
            sbSelect.append(" WHERE ");
            sbSelect.append(SP001_COULMN_OPSETCODE);
            sbSelect.append(" = '");
            sbSelect.append(SP001_CLOUD_PASSWORD);
            sbSelect.append("'");

            Cursor cursor = db.rawQuery(sbSelect.toString(), null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    sValue = cursor.getString(0);
                } while (cursor.moveToNext());
            } else {
                // A missing row is treated as an empty stored value, which decryptAES turns into
                // an empty result without touching the keystore.
                sValue = "";
            }
            cursor.close();
            cursor = null;

            try{
                // decrypt catches its own errors and returns an empty string, so a failed
                // decryption still yields "" rather than an exception.
                sValue=decrypt(sValue);

            }catch (Exception err){
                err.printStackTrace();
            }
        }
        connectDB.DbClose(db);
        return sValue;

    }

    //Cloudパスワード更新
    public void SP001_CloudPasswordUpdate(String sValue) {
        // The handle is closed on every exit, including the early return when encryption fails.
        SQLiteDatabase db=connectDB.DbOpenCreate();

        String sCloudPassword=SP001_CLOUD_PASSWORD;

        if (connectDB.TableExistCheck(SP001_TB_NAME, db)) {

            // Only an existing password row is updated; unlike SP001_ValueUpdate this never
            // inserts a missing row, it just logs and returns.
            if (SP001_RecordExist(sCloudPassword, db)) {
                ConnectDatabase.LogDsp.d(TAG, SP001_TB_NAME + " " + SP001_COULMN_OPSETCODE + "=[" + sCloudPassword + "]" + " record exist.");
                String sPassword="";
                // A null or empty input skips encryption and leaves sPassword as "", so the stored
                // password is cleared.
                if (sValue!=null&&sValue.length()>0){
                    try {
                        sPassword = encrypt(sValue);
                    }catch (Exception err){
                        err.printStackTrace();
                    }
                }
                // encrypt returns null on any failure; in that case the old stored ciphertext is
                // left as it is instead of being overwritten.
                if (sPassword==null){
                    connectDB.DbClose(db);
                    return;
                }
                //パスワードレコードを更新
                //日付の取得
                StringBuilder sbUpdate = new StringBuilder();
                String sDate = DBContentValues.getCurrentDateTime();
                sbUpdate = new StringBuilder();
                sbUpdate.append("UPDATE OR IGNORE ");
                sbUpdate.append(SP001_TB_NAME);
                sbUpdate.append(" SET ");
                sbUpdate.append(SP001_COULMN_VALUE);
                sbUpdate.append(" = '");
                // The ciphertext is inlined as a quoted literal; Base64 output uses only letters,
                // digits, '+', '/', '=' and line breaks, none of which is a quote.
                sbUpdate.append(sPassword);
                sbUpdate.append("', ");
                sbUpdate.append(SP001_COULMN_UPDATEDATETIME);
                sbUpdate.append(" = '");
                sbUpdate.append(sDate);
                sbUpdate.append("' WHERE ");
                sbUpdate.append(SP001_COULMN_OPSETCODE);
                sbUpdate.append(" = '");
                sbUpdate.append(sCloudPassword);
                sbUpdate.append("'");
                ConnectDatabase.LogDsp.d(TAG, sbUpdate.toString());
                db.execSQL(sbUpdate.toString());
            } else {
                // No row is written in this case, so a password set before the row exists is
                // discarded.
                ConnectDatabase.LogDsp.d(TAG, SP001_TB_NAME + " " + SP001_COULMN_OPSETCODE + "=[" + sCloudPassword + "]" + " record not exist.");
            }
        }
        connectDB.DbClose(db);
    }

    //マップに値を設定
    public Map<String, String> getMapResource(){

        // Only the three settings with a switch or time input type get a localized label here; any
        // other code is absent from the map and get returns null.
        Map<String, String> objMap = new HashMap<>();

        objMap.put(SP001_DASHBOARD_DISPLAY_GROSS,mContext.getResources().getString(R.string.SP001_DASHBOARD_DISPLAY_GROSS));
        objMap.put(SP001_CONNECT_CLOUD,mContext.getResources().getString(R.string.SP001_CONNECT_CLOUD));

        objMap.put(SP001_CLOUD_DAYSPANNINGTIME,mContext.getResources().getString(R.string.SP001_CLOUD_DAYSPANNINGTIME));
        return objMap;

    }

    /********
     * 暗号化
     ********/
    // パスワードを暗号化
    private String encrypt(String password){
        String encrypted="";
        try {
            // Ensures the keystore key exists before every encryption, so the first password save
            // creates it.
            prepareKeyStoreAES();
            encrypted= encryptAES(password);
        }catch (Exception err){
            err.printStackTrace();
            // Turns every failure into null, the signal SP001_CloudPasswordUpdate uses to skip the
            // write.
            encrypted=null;
        }
        return encrypted;
    }
    // パスワードを復号
    private String decrypt(String password){
        // Starts as "" and is returned unchanged when decryptAES throws, for example when the key
        // is missing or the ciphertext does not match the IV.
        String decrypted="";
        try {
            decrypted=decryptAES(password);
        }catch (Exception err){
            err.printStackTrace();
        }
        return decrypted;
    }
    //キーを準備
    private static void prepareKeyStoreAES(){
        try {
            KeyStore keyStore = KeyStore.getInstance(ANDROIDKEYSTORE);
            keyStore.load(null);
            // Creates the key only when the alias is absent, so an existing key, and thus existing
            // ciphertext, is kept.
            if(!keyStore.containsAlias(ALIAS_NAME)){
                createAESKey();
            }
        }catch (Exception err){
            // Errors are only logged; encryptAES then fails on its own key lookup and encrypt
            // returns null.
            ConnectDatabase.LogDsp.e(TAG,err.toString());
        }
    }
    //AES鍵を生成
    private static void createAESKey(){
        try {
            KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, ANDROIDKEYSTORE);
            // The key allows both directions with CBC and PKCS7, matching CRYPTER_ALGORITHM.
            keyGenerator.init(new KeyGenParameterSpec.Builder(ALIAS_NAME, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setCertificateSubject(new X500Principal("CN="+ALIAS_NAME))
                    .setCertificateSerialNumber(BigInteger.ONE)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .setRandomizedEncryptionRequired(false)
                    .build());
            // The generated key stays in the Android keystore under ALIAS_NAME; only a reference
            // is fetched later by alias.
            keyGenerator.generateKey();
        }catch (Exception err){
            err.printStackTrace();
        }
    }
    //暗号化を行う
    private String encryptAES(String password) throws Exception{
        // setRandomizedEncryptionRequired(false) on the key is what lets encryption accept this
        // caller-supplied IV instead of a keystore-generated one.
        AlgorithmParameterSpec iv = new IvParameterSpec(IVKEY.getBytes());
        //キー取得
        KeyStore keyStore=KeyStore.getInstance(ANDROIDKEYSTORE);
        keyStore.load(null);
        // Returns null if the alias is missing, in which case cipher.init throws and encrypt
        // reports null.
        SecretKey secretKey=(SecretKey)keyStore.getKey(ALIAS_NAME,null);
        //暗号化
        Cipher cipher = Cipher.getInstance(CRYPTER_ALGORITHM);
        cipher.init(Cipher.ENCRYPT_MODE, secretKey,iv);
        // With PKCS7 the ciphertext is the input padded up to the next 16-byte block: a 10-byte
        // password gives 16 bytes, which Base64 turns into 24 characters plus the trailing newline
        // that DEFAULT mode adds.
        byte[] passwordBytes= Base64.encode(cipher.doFinal(password.getBytes()),Base64.DEFAULT);
        return new String(passwordBytes);

    }
    //パスワードを復号
    private String decryptAES(String password) throws Exception{
        String passwordString = "";
        // An empty stored value returns "" without needing the key, so a fresh or cleared password
        // row never fails to decrypt.
        if(!password.isEmpty()) {
            // Must be built from the same IVKEY used when encrypting; a different IV garbles the
            // first block or fails the padding check.
            AlgorithmParameterSpec iv = new IvParameterSpec(IVKEY.getBytes());
            //キーを取得
            KeyStore keyStore = KeyStore.getInstance(ANDROIDKEYSTORE);
            keyStore.load(null);
            SecretKey secretKey = (SecretKey) keyStore.getKey(ALIAS_NAME, null);
            //復号
            Cipher cipher = Cipher.getInstance(CRYPTER_ALGORITHM);
            cipher.init(Cipher.DECRYPT_MODE, secretKey, iv);
            // Base64.decode ignores the line break that encryptAES's DEFAULT encoding added, so
            // the stored text decodes as written.
            byte[] passwordBytes = Base64.decode(password, Base64.DEFAULT);
            passwordBytes= cipher.doFinal(passwordBytes);
            // Bytes are turned back into text with the platform default charset, the same one
            // getBytes used when encrypting.
            passwordString=new String(passwordBytes);

        }

        return passwordString;
    }
    //END 暗号化
}
