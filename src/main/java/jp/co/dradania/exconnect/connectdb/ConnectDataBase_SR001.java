/*
 * Keeps the SR001 SQLite table in step with the PhoneCommon reg-code map. Each row is keyed by a
 * REGCODE/BDCODE pair and holds a device name, a registration name, a CONNECTSTATE ("0" new, "1"
 * connected, "9" not connected by the constant names), a flag, info text, remarks and two
 * timestamps. SR001_Create either builds the table or fills the map from stored rows. Most other
 * methods do nothing, or return null or 0, while the table is missing. Data methods open a handle
 * through ConnectDatabase.DbOpenCreate, run parameterised SQL and close it again. Overloads that
 * take a SQLiteDatabase leave opening and closing to the caller, which lets the cleanup methods
 * chain several deletes on one handle.
 */
package jp.co.dradania.exconnect.connectdb;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.co.dradania.exconnect.common.DBContentValues;
import jp.co.dradania.exconnect.connectlibrary.PhoneCommon;

/**
 * One instance owns one ConnectDatabase helper. The column-name constants are static and are read
 * by name both here and when rows are picked out of cursors.
 */
public class ConnectDataBase_SR001 {

	public static String SR001_TB_NAME = "SR001";
	public static String SR001_COULMN_REGCODE = "REGCODE";
	public static String SR001_COULMN_BDCODE = "BDCODE";
	public static String SR001_COULMN_DEVICENAME = "DEVICENAME";
	public static String SR001_COULMN_REGNAME = "REGNAME";
	public static String SR001_COULMN_CONNECTSTATE = "CONNECTSTATE";
	public static String SR001_CONNECTSTATE_NEW = "0";
	public static String SR001_CONNECTSTATE_NO_CONNECT = "9";
	public static String SR001_CONNECTSTATE_CONNECTED = "1";
	public static String SR001_COULMN_UNUSABLEFLG  = "UNUSABLEFLG";
	public static String SR001_COULMN_REGINFO     = "REGINFO";
	public static String SR001_COULMN_REMARKS     = "REMARKS";
	public static String SR001_COULMN_CREATEDATETIME = "CREATEDATETIME";
	public static String SR001_COULMN_UPDATEDATETIME = "UPDATEDATETIME";
	private ConnectDatabase  connectDB = null;
	private String TAG = "ConnectDataBase_SR001";
	private Context mContext = null;
	/**
	 * Schema used when SR001_Create has to create the table. Each column has six entries: name,
	 * type, length, an empty slot, the null rule and a default. CONNECTSTATE and UNUSABLEFLG
	 * default to "0", REGINFO and REMARKS are the only nullable columns, and both timestamps are
	 * 14 characters long.
	 */
	private String[][] SR001_COLUMN_DEFINE_LIST = {
			{SR001_COULMN_REGCODE,       ConnectDatabase.COULMN_TYPE_CHARACTOR,  "96",
			                                                      "",    ConnectDatabase.COULMN_NOT_NULL, ""},
			{SR001_COULMN_BDCODE,        ConnectDatabase.COULMN_TYPE_CHARACTOR,  "256",
		                                                          "",    ConnectDatabase.COULMN_NOT_NULL, ""},
			{SR001_COULMN_DEVICENAME,    ConnectDatabase.COULMN_TYPE_CHARACTOR,  "256",
		                                                          "",    ConnectDatabase.COULMN_NOT_NULL, ""},
			{SR001_COULMN_REGNAME,        ConnectDatabase.COULMN_TYPE_CHARACTOR,  "256",
		                                                          "",    ConnectDatabase.COULMN_NOT_NULL, ""},
			{SR001_COULMN_CONNECTSTATE,        ConnectDatabase.COULMN_TYPE_CHARACTOR,  "1",
		                                                          "",    ConnectDatabase.COULMN_NOT_NULL, "0"},
			{SR001_COULMN_UNUSABLEFLG , ConnectDatabase.COULMN_TYPE_CHARACTOR,  "1",
		                                                          "",    ConnectDatabase.COULMN_NOT_NULL, "0"},
			{SR001_COULMN_REGINFO,      ConnectDatabase.COULMN_TYPE_CHARACTOR,  "256",
		                                                          "",    ConnectDatabase.COULMN_EXT_NULL, ""},
			{SR001_COULMN_REMARKS,           ConnectDatabase.COULMN_TYPE_CHARACTOR,  "256",
			                                                      "",    ConnectDatabase.COULMN_EXT_NULL, ""},
			{SR001_COULMN_CREATEDATETIME,ConnectDatabase.COULMN_TYPE_CHARACTOR,  "14",
		                                                          "",    ConnectDatabase.COULMN_NOT_NULL, ""},
			{SR001_COULMN_UPDATEDATETIME,ConnectDatabase.COULMN_TYPE_CHARACTOR,  "14",
		                                                          "",    ConnectDatabase.COULMN_NOT_NULL, ""} } ;
	/**
	 * REGCODE and BDCODE together form the primary key when the table is created, so one BDCODE
	 * may appear under several REGCODEs. SR001_chkbdcode_recordadjust folds such rows together.
	 */
	private String[] SR001_PRIMARY_COLUMN_LIST = {SR001_COULMN_REGCODE,
												   SR001_COULMN_BDCODE};
	private String[][] SR001_ADD_COLUMN_DEFINE_LIST = {};
	/**
	 * Column order for inserts and record logging. SR001_OneRecordInsert fills its value row by
	 * position, from index 0 (REGCODE) to index 9 (UPDATEDATETIME). Reordering this list without
	 * reordering that array would store every field in the wrong column.
	 */
	private String[] SR001_COLUMN_LIST = {
				SR001_COULMN_REGCODE,
                SR001_COULMN_BDCODE,
                SR001_COULMN_DEVICENAME,
                SR001_COULMN_REGNAME,
                SR001_COULMN_CONNECTSTATE,
                SR001_COULMN_UNUSABLEFLG,
                SR001_COULMN_REGINFO,
                SR001_COULMN_REMARKS,
                SR001_COULMN_CREATEDATETIME,
                SR001_COULMN_UPDATEDATETIME} ;
	private String[][] SR001_RECORD_LIST = {};
	/**
	 * Pairs of a column name and the marker "S", handed out by getDspColumnList. The list covers
	 * the first five columns and stops before UNUSABLEFLG.
	 */
	private String[][] DSP_COLUMN_LIST =    {
			{SR001_COULMN_REGCODE,          "S"},
			{SR001_COULMN_BDCODE,           "S"},
			{SR001_COULMN_DEVICENAME,       "S"},
			{SR001_COULMN_REGNAME,          "S"},
			{SR001_COULMN_CONNECTSTATE,     "S"}};

	// コンストラクタ
	// 　　　[引数]       コンテキスト
	public ConnectDataBase_SR001(Context context) {
		mContext = context;
		// Each instance builds its own helper bound to the given context. No database handle is
		// opened until a method calls DbOpenCreate.
		connectDB = new ConnectDatabase(mContext);
	}
	/**
	 * Creates the table if it is missing; otherwise it may load the map from the stored rows. In
	 * both cases every row is then logged and the handle is closed.
	 */
	public void SR001_Create( PhoneCommon PhoneCommonObj) {
		SQLiteDatabase db = connectDB.DbOpenCreate();
		boolean bRet= connectDB.TableExistCheck(SR001_TB_NAME, db);
		if (bRet) {
			// Rows are loaded only when the map is null or empty. A later call with a filled map
			// reads nothing and keeps any names set since.
			HashMap hmap = PhoneCommonObj.getRegCodeMap();
			if (hmap == null || hmap.size() <= 0) {
				Cursor c  = db.rawQuery("SELECT * FROM " + SR001_TB_NAME,  null);
				int m    = c.getCount();
				if (m > 0) {
					c.moveToFirst();
					do {
						String strbdcode    = c.getString(c.getColumnIndex(SR001_COULMN_BDCODE));
						String regname      = c.getString(c.getColumnIndex(SR001_COULMN_REGNAME));
						String devname      = c.getString(c.getColumnIndex(SR001_COULMN_DEVICENAME));
						String strconnectstate = c.getString(c.getColumnIndex(SR001_COULMN_CONNECTSTATE));
						// For a row in the new state with a non-empty device name, the map gets
						// DEVICENAME instead of REGNAME. For example, DEVICENAME "DevA", REGNAME
						// "" and state "0" put "DevA" under that BDCODE, while the same row with
						// state "1" keeps its REGNAME.
						if (devname != null && devname.length() > 0) {
							if (strconnectstate != null &&
									strconnectstate.equals(SR001_CONNECTSTATE_NEW) == true) {
								// 新規の場合はデバイス名を登録名として使う。
								regname = devname;
							}
						}
						// BDCODE goes first and the chosen name second, the same argument order
						// used by the insert, update and adjust methods.
						PhoneCommonObj.setRegCodeInRegCodeMap(strbdcode, regname);
					} while (c.moveToNext());
				}
				c.close();
			}
		}
		else {
			// テーブルが無いのでテーブルを作成する。
			ConnectDatabase.LogDsp.d(TAG,  SR001_TB_NAME + " not exist." );
			// A freshly created table has no rows, so the map is left alone on this branch.
			connectDB.Sql_Query_Create_Trans(SR001_TB_NAME, SR001_COLUMN_DEFINE_LIST, SR001_PRIMARY_COLUMN_LIST, db);
		}
		ConnectDatabase.LogDsp.d(TAG, "--- SR001 SELECT START ---");
		// Dumps every row to the log through the helper, using this handle before it is closed.
		connectDB.TableRecord_LogDsp(SR001_TB_NAME, SR001_COLUMN_LIST, db);
		ConnectDatabase.LogDsp.d(TAG, "--- SR001 SELECT END ---");
		connectDB.DbClose(db);
	}

	public String getTbName() {
		return SR001_TB_NAME;
	}

	/**
	 * Returns this instance's own array, not a copy, so a caller that edits an entry changes what
	 * later callers see.
	 */
	public String[][] getDspColumnList() {
		return DSP_COLUMN_LIST;
	}

	// レコード存在確認
	public boolean SR001_RecordExist(String regCode, String bdCode) {
		// Builds the column/value pairs passed to RecordExistCheck. With both codes it matches
		// REGCODE and BDCODE; with regCode null it matches BDCODE only. A null bdCode leaves the
		// list null, so the method returns false without opening the database.
		boolean existFlg = false;
		String whereItems[][] = null;
		if (regCode != null && bdCode != null) {
	        whereItems = (String[][])Array.newInstance(String.class, 2, 2);
	        whereItems[0][0] = SR001_COULMN_REGCODE;
	        whereItems[0][1] = regCode;
	        whereItems[1][0] = SR001_COULMN_BDCODE;
	        whereItems[1][1] = bdCode;
		}
		else if (regCode == null && bdCode != null) {
			whereItems = (String[][])Array.newInstance(String.class, 1, 2);
			whereItems[0][0] = SR001_COULMN_BDCODE;
			whereItems[0][1] = bdCode;
		}
		if (whereItems != null) {
			// Opens and closes its own handle. The overload below reuses a handle the caller
			// already has open.
			SQLiteDatabase db = connectDB.DbOpenCreate();
		    existFlg = connectDB.RecordExistCheck(SR001_TB_NAME, whereItems, db);
		    connectDB.DbClose(db);
		}
	    return existFlg;
	}

	// レコード存在確認（DbOpenCreate済みから呼び出す場合）
	public boolean SR001_RecordExist(String regCode, String bdCode, SQLiteDatabase db) {
		// Same matching rules as the two-argument form, but db belongs to the caller, who must
		// close it. Update methods use this form so their existence check runs in the same session
		// as the UPDATE.
		boolean existFlg = false;
		String whereItems[][] = null;
		if (regCode != null && bdCode != null) {
	        whereItems = (String[][])Array.newInstance(String.class, 2, 2);
	        whereItems[0][0] = SR001_COULMN_REGCODE;
	        whereItems[0][1] = regCode;
	        whereItems[1][0] = SR001_COULMN_BDCODE;
	        whereItems[1][1] = bdCode;
		}
		else if (regCode == null && bdCode != null) {
			whereItems = (String[][])Array.newInstance(String.class, 1, 2);
			whereItems[0][0] = SR001_COULMN_BDCODE;
			whereItems[0][1] = bdCode;
		}
		if (whereItems != null) {
		    existFlg = connectDB.RecordExistCheck(SR001_TB_NAME, whereItems, db);
		}
	    return existFlg;
	}

	// レコード登録
	public void SR001_OneRecordInsert(String strregcode, String strbdcode, String strdevicename, String strregname, String strConnectState, PhoneCommon PhoneCommonObj, String strremarks) {

		// Existence is checked with the self-opening overload before this method opens its own
		// handle, so the two handles are not open at the same time. A row that already exists is
		// not rewritten.
		boolean existFlg = SR001_RecordExist(strregcode, strbdcode);
		if (existFlg == false) {
			String strDate   = DBContentValues.getCurrentDateTime();
			// One row of ten values in SR001_COLUMN_LIST order. A new row always starts with
			// CONNECTSTATE "0", UNUSABLEFLG "0", empty REGINFO, and the same text in both
			// timestamps.
			String putValues[][]  = (String[][])Array.newInstance(String.class, 1, 10);
			putValues[0][0] = strregcode;
			putValues[0][1] = strbdcode;
			putValues[0][2] = strdevicename;
			putValues[0][3] = strregname;
			putValues[0][4] = SR001_CONNECTSTATE_NEW;
			putValues[0][5] = "0";
			// 機器情報
			putValues[0][6] = "";
			putValues[0][7] = strremarks;
			putValues[0][8] = strDate;
			putValues[0][9] = strDate;
			SQLiteDatabase db = connectDB.DbOpenCreate();
			ConnectDatabase.LogDsp.d(TAG, "(SR001_OneRecordInsert) regcode=" + strregcode + ",bdcode=" + strbdcode + ",devicename=" + strdevicename + ",regname=" + strregname);
			// The helper's multi-row insert is used with a one-row array.
			connectDB.Sql_Query_Multi_Insert_Trans(SR001_TB_NAME, putValues, SR001_COLUMN_LIST, db);

			ConnectDatabase.LogDsp.d(TAG, "--- SR001 SELECT START ---");
			connectDB.TableRecord_LogDsp(SR001_TB_NAME, SR001_COLUMN_LIST, db);
			ConnectDatabase.LogDsp.d(TAG, "--- SR001 SELECT END ---");

			connectDB.DbClose(db);
			// The map gets the supplied registration name only after the insert has run and the
			// handle is closed.
			PhoneCommonObj.setRegCodeInRegCodeMap(strbdcode, strregname);
		}
		else {
			// For an existing row, the map entry is added only when BDCODE is absent from the map,
			// so a name already held there is not replaced.
			boolean bRet = PhoneCommonObj.getExistRegCodeFromRegCodeMap(strbdcode);
			if (bRet == false) {
				PhoneCommonObj.setRegCodeInRegCodeMap(strbdcode, strregname);
			}
		}
	}

	// デバイス情報取得
	public String SR001_DeviceNameSearch(String strregcode, String strbdcode)
	{
		// Returns DEVICENAME of the row matching both codes, or null if the table is missing or no
		// row matches. String.valueOf turns a null argument into the text "null", which is bound
		// as a value, not as SQL NULL.
		String rtnValue = null;
		SQLiteDatabase db = connectDB.DbOpenCreate();
		boolean bRet= connectDB.TableExistCheck(SR001_TB_NAME, db);
		if (bRet == true) {
			String sqlcmd = "SELECT " + SR001_COULMN_DEVICENAME + " FROM " + SR001_TB_NAME + " WHERE " + SR001_COULMN_REGCODE + " = ? AND " + SR001_COULMN_BDCODE + " = ?";
			ConnectDatabase.LogDsp.d(TAG, "(SR001_DeviceNameSearch) sql=" + sqlcmd);
			Cursor c  = db.rawQuery(sqlcmd,  new String[]{String.valueOf(strregcode), String.valueOf(strbdcode)});
			int m = c.getCount();
			if (m > 0) {
				c.moveToFirst();
				// Each pass overwrites rtnValue, so the last row read wins. With the primary key
				// set at creation, at most one row can match both codes.
				do {
					rtnValue = c.getString(0);
				} while (c.moveToNext());
			}
			c.close();
		}
		connectDB.DbClose(db);
		return rtnValue;
	}

	/**
	 * Matches on BDCODE alone. If several REGCODEs share the BDCODE, the device name of the last
	 * row the cursor visits is returned; without ORDER BY, SQLite fixes no order.
	 */
	public String SR001_DeviceNameSearch(String strbdcode) {
		String rtnValue = null;
		SQLiteDatabase db = connectDB.DbOpenCreate();
		boolean bRet= connectDB.TableExistCheck(SR001_TB_NAME, db);
		if (bRet == true) {
			String sqlcmd = "SELECT " + SR001_COULMN_DEVICENAME + " FROM " + SR001_TB_NAME + " WHERE " + SR001_COULMN_BDCODE + " = ?";
			ConnectDatabase.LogDsp.d(TAG, "(SR001_DeviceNameSearch) sql=" + sqlcmd);
			Cursor c  = db.rawQuery(sqlcmd,  new String[]{String.valueOf(strbdcode)});
			int m = c.getCount();
			if (m > 0) {
				c.moveToFirst();
				do {
					rtnValue = c.getString(0);
				} while (c.moveToNext());
			}
			c.close();
		}
		connectDB.DbClose(db);
		return rtnValue;
	}

	// デバイス情報取得
	public String SR001_BdcodeSearch(String devicename) {
		// Reverse lookup from DEVICENAME to BDCODE. Device names carry no unique constraint, so
		// with duplicates the last row visited decides the result.
		String rtnValue = null;
		SQLiteDatabase db = connectDB.DbOpenCreate();
		boolean bRet= connectDB.TableExistCheck(SR001_TB_NAME, db);
		if (bRet == true) {
			String sqlcmd = "SELECT " + SR001_COULMN_BDCODE + " FROM " + SR001_TB_NAME + " WHERE " + SR001_COULMN_DEVICENAME + " = ?";
			ConnectDatabase.LogDsp.d(TAG, "(SR001_BdcodeSearch) sql=" + sqlcmd);
			Cursor c  = db.rawQuery(sqlcmd,  new String[]{String.valueOf(devicename)});
			int m = c.getCount();
			if (m > 0) {
				c.moveToFirst();
				do {
					rtnValue = c.getString(0);
				} while (c.moveToNext());
			}
			c.close();
		}
		connectDB.DbClose(db);
		return rtnValue;
	}

	// 新規デバイス情報取得
	public String SR001_NewDeviceSearch() {
		// Returns a BDCODE whose CONNECTSTATE equals "0", compared as a literal. With several such
		// rows the last one visited is returned; with none, null.
		String rtnValue = null;
		SQLiteDatabase db = connectDB.DbOpenCreate();
		boolean bRet= connectDB.TableExistCheck(SR001_TB_NAME, db);
		if (bRet == true) {
			String sqlcmd = "SELECT " + SR001_COULMN_BDCODE + " FROM " + SR001_TB_NAME + " WHERE " + SR001_COULMN_CONNECTSTATE + " = '0'";
			ConnectDatabase.LogDsp.d(TAG, "(SR001_BdcodeSearch) sql=" + sqlcmd);
			Cursor c  = db.rawQuery(sqlcmd,  null);
			int m = c.getCount();
			if (m > 0) {
				c.moveToFirst();
				do {
					rtnValue = c.getString(0);
				} while (c.moveToNext());
			}
			c.close();
		}
		connectDB.DbClose(db);
		return rtnValue;
	}

	// RegCode取得
	public String SR001_RegCodeSearch(String strbdcode) {
		// Looks up REGCODE by BDCODE. When the BDCODE is shared, the last row visited wins, as in
		// the BDCODE-only device name search.
		String rtnValue = null;
		SQLiteDatabase db = connectDB.DbOpenCreate();
		boolean bRet= connectDB.TableExistCheck(SR001_TB_NAME, db);
		if (bRet == true) {
			String sqlcmd = "SELECT " + SR001_COULMN_REGCODE + " FROM " + SR001_TB_NAME + " WHERE " + SR001_COULMN_BDCODE + " = ?";
			ConnectDatabase.LogDsp.d(TAG, "(SR001_RegCodeSearch) sql=" + sqlcmd);
			Cursor c  = db.rawQuery(sqlcmd,  new String[]{String.valueOf(strbdcode)});
			int m = c.getCount();
			if (m > 0) {
				c.moveToFirst();
				do {
					rtnValue = c.getString(0);
				} while (c.moveToNext());
			}
			c.close();
		}
		connectDB.DbClose(db);
		return rtnValue;
	}

	// 備考取得
	public String SR001_RemarkSearch(String strbdcode) {
		// Returns REMARKS for a BDCODE. REMARKS is nullable and the insert stores whatever remarks
		// it was given, so null comes back both for a missing row and for a row stored without
		// remarks.
		String rtnValue = null;
		SQLiteDatabase db = connectDB.DbOpenCreate();
		boolean bRet= connectDB.TableExistCheck(SR001_TB_NAME, db);
		if (bRet == true) {
			String sqlcmd = "SELECT " + SR001_COULMN_REMARKS + " FROM " + SR001_TB_NAME + " WHERE " + SR001_COULMN_BDCODE + " = ?";
			ConnectDatabase.LogDsp.d(TAG, "(SR001_RegCodeSearch) sql=" + sqlcmd);
			Cursor c  = db.rawQuery(sqlcmd,  new String[]{String.valueOf(strbdcode)});
			int m = c.getCount();
			if (m > 0) {
				c.moveToFirst();
				do {
					rtnValue = c.getString(0);
				} while (c.moveToNext());
			}
			c.close();
		}
		connectDB.DbClose(db);
		return rtnValue;
	}

	// 登録名更新
	public void SR001_RegNameUpdate(String regCode, String bdCode, String regName, PhoneCommon PhoneCommonObj ) {
		// Changes REGNAME and UPDATEDATETIME only when the existence check on this same handle
		// finds the row. The new name is then mirrored into the map.
		SQLiteDatabase db = connectDB.DbOpenCreate();
		boolean bRet= connectDB.TableExistCheck(SR001_TB_NAME, db);
		if (bRet == true) {
			boolean ret = SR001_RecordExist(regCode, bdCode, db);
			if (ret == true) {
				Log.d(TAG,  SR001_TB_NAME + " " + SR001_COULMN_REGCODE + "=[" + regCode + "] record exist.");
	            String strDate   = DBContentValues.getCurrentDateTime();
	            String whereItems[] = new String[2];
	            whereItems[0] = SR001_COULMN_REGCODE + " = ?";
	            whereItems[1] = SR001_COULMN_BDCODE + " = ?";
	            //   log print
	            String sqlcmd = "UPDATE OR IGNORE " + SR001_TB_NAME + " SET "
	            				            + SR001_COULMN_REGNAME  + " = ?, "
	            				            + SR001_COULMN_UPDATEDATETIME + " = '" + strDate + "'"
							                + " WHERE " + whereItems[0]
							                + " AND " + whereItems[1];

	            ConnectDatabase.LogDsp.d(TAG,  sqlcmd);
	            // Bind values follow placeholder order: regName, regCode, bdCode. The timestamp is
	            // spliced into the SQL as a quoted literal, not bound. UPDATE OR IGNORE makes
	            // SQLite skip the row on a constraint conflict instead of raising an error.
	            db.execSQL(sqlcmd, new Object[]{String.valueOf(regName), String.valueOf(regCode), String.valueOf(bdCode)});
				PhoneCommonObj.setRegCodeInRegCodeMap(bdCode, regName);
			}
			else {
				ConnectDatabase.LogDsp.d(TAG,  SR001_TB_NAME + " " + SR001_COULMN_REGCODE + "=[" + regCode + "] "
							                                                + SR001_COULMN_BDCODE + "=[" + bdCode + "] record not exist.");
			}
		}
		connectDB.DbClose(db);
	}

	// 登録名取得
	public String SR001_RegNameSearch(String regcode, String strbdcode) {
			// Picks the filter from whichever arguments are non-null. With both, the first
			// argument is compared with DEVICENAME and the second with BDCODE; with one, only that
			// column is matched. If both are null, sqlcmd stays null, no query runs, and null is
			// returned.
			String rtnValue = null;
			SQLiteDatabase db = connectDB.DbOpenCreate();
			boolean bRet= connectDB.TableExistCheck(SR001_TB_NAME, db);
			if (bRet == true) {
				String sqlcmd = null;
				String[] args = null;
				if (regcode != null && strbdcode != null) {
					sqlcmd = "SELECT " + SR001_COULMN_REGNAME + " FROM " + SR001_TB_NAME + " WHERE " + SR001_COULMN_DEVICENAME + " = ? AND " + SR001_COULMN_BDCODE + " = ?";
					args = new String[]{regcode, strbdcode};
				}
				else if (regcode == null && strbdcode != null) {
					sqlcmd = "SELECT " + SR001_COULMN_REGNAME + " FROM " + SR001_TB_NAME + " WHERE " + SR001_COULMN_BDCODE + " = ?";
					args = new String[]{strbdcode};
				}
				else if (regcode != null && strbdcode == null) {
					sqlcmd = "SELECT " + SR001_COULMN_REGNAME + " FROM " + SR001_TB_NAME + " WHERE " + SR001_COULMN_DEVICENAME + " = ?";
					args = new String[]{regcode};
				}
				if (sqlcmd != null) {
					ConnectDatabase.LogDsp.d(TAG, "(SR001_RegNameSearch) sql=" + sqlcmd);
					Cursor c  = db.rawQuery(sqlcmd,  args);
					int m = c.getCount();
					if (m > 0) {
						c.moveToFirst();
						do {
							rtnValue = c.getString(0);
						} while (c.moveToNext());
					}
					c.close();
				}
			}
			connectDB.DbClose(db);
			return rtnValue;
	}

	// 機器情報取得
	public byte[] SR001_RegInfoSearch(String devicename, String strbdcode)
	{
		// Reads REGINFO by DEVICENAME and BDCODE, or by BDCODE alone when devicename is null. A
		// null strbdcode runs no query.
		String  rtnValue1 = null;
		SQLiteDatabase db = connectDB.DbOpenCreate();
		boolean bRet= connectDB.TableExistCheck(SR001_TB_NAME, db);
		if (bRet == true) {
			String sqlcmd = null;
			String[] args = null;
			if (devicename != null && strbdcode != null) {
				sqlcmd = "SELECT " + SR001_COULMN_REGINFO + " FROM " + SR001_TB_NAME + " WHERE " + SR001_COULMN_DEVICENAME + " = ? AND " + SR001_COULMN_BDCODE + " = ?";
				args = new String[]{devicename, strbdcode};
			}
			else if (devicename == null && strbdcode != null) {
				sqlcmd = "SELECT " + SR001_COULMN_REGINFO + " FROM " + SR001_TB_NAME + " WHERE " + SR001_COULMN_BDCODE + " = ?";
				args = new String[]{strbdcode};
			}
			if (sqlcmd != null) {
				ConnectDatabase.LogDsp.d(TAG, "(SR001_RegInfoSearch) sql=" + sqlcmd);
				Cursor c  = db.rawQuery(sqlcmd,  args);
				int m = c.getCount();
				if (m > 0) {
					c.moveToFirst();
					do {
						rtnValue1 = c.getString(0);
					} while (c.moveToNext());
				}
				c.close();
			}
		}
		connectDB.DbClose(db);
		byte[] rtnValue = null;
		if (rtnValue1 != null) {
			// The text is returned as UTF-8 bytes, so "AB" becomes {0x41, 0x42}. Every Java
			// runtime must support UTF-8, so the catch below is not reached in practice; null is
			// returned when no text was found.
			try {
				rtnValue = rtnValue1.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return rtnValue;
	}

	// 接続状態取得
	public String SR001_RegConnectStateSearch(String devicename, String bdcode) {
		// Returns CONNECTSTATE as stored text, using the same three-way filter as the registration
		// name search, with the first argument compared against DEVICENAME.
		String  rtnValue = null;
		SQLiteDatabase db = connectDB.DbOpenCreate();
		boolean bRet= connectDB.TableExistCheck(SR001_TB_NAME, db);
		if (bRet == true) {
			String sqlcmd = null;
			String[] args = null;
			if (devicename != null && bdcode != null) {
				sqlcmd = "SELECT " + SR001_COULMN_CONNECTSTATE + " FROM " + SR001_TB_NAME + " WHERE " + SR001_COULMN_DEVICENAME + " = ? AND " + SR001_COULMN_BDCODE + " = ?";
				args = new String[]{devicename, bdcode};
			}
			else if (devicename == null && bdcode != null) {
				sqlcmd = "SELECT " + SR001_COULMN_CONNECTSTATE + " FROM " + SR001_TB_NAME + " WHERE " + SR001_COULMN_BDCODE + " = ?";
				args = new String[]{bdcode};
			}
			else if (devicename != null && bdcode == null) {
				sqlcmd = "SELECT " + SR001_COULMN_CONNECTSTATE + " FROM " + SR001_TB_NAME + " WHERE " + SR001_COULMN_DEVICENAME + " = ?";
				args = new String[]{devicename};
			}
			if (sqlcmd != null) {
				ConnectDatabase.LogDsp.d(TAG, "(SR001_RegConnectStateSearch) sql=" + sqlcmd);
				Cursor c  = db.rawQuery(sqlcmd,  args);
				int m = c.getCount();
				if (m > 0) {
					c.moveToFirst();
					do {
						rtnValue = c.getString(0);
					} while (c.moveToNext());
				}
				c.close();
			}
		}
		connectDB.DbClose(db);
		return rtnValue;
	}

	// 機器情報更新
	public void SR001_RegInfoUpdate(String regcode, String strbdcode, String reginfo, String strconnectstate) {
		// Works only when the existence check on the same handle finds a row. With both codes the
		// UPDATE targets that one row; with regcode null it targets every row with that BDCODE,
		// matching how the check itself fell back to BDCODE.
		SQLiteDatabase db = connectDB.DbOpenCreate();
		boolean bRet= connectDB.TableExistCheck(SR001_TB_NAME, db);
		if (bRet == true) {
			boolean revalue = SR001_RecordExist(regcode, strbdcode, db);
			if (revalue == true) {
				ConnectDatabase.LogDsp.d(TAG,SR001_TB_NAME + " " + SR001_COULMN_REGCODE + "=[" + regcode + "] " + SR001_COULMN_BDCODE + "=[" + strbdcode + "] record exist.");
				// 機器情報の先頭14文字をデバイス名・登録名とする
				String name = "";
				// DEVICENAME and REGNAME both take the first 14 characters of the info text. For
				// example, "ABCDEFGHIJKLMNOPQ" gives "ABCDEFGHIJKLMN". Info that is null or
				// shorter than 14 characters gives "", which overwrites both names with empty
				// text.
				if(reginfo != null && reginfo.length() >= 14){
					name = reginfo.substring(0, 14);
				}

	            String strDate   = DBContentValues.getCurrentDateTime();
	            String sqlcmd = null;
	            List<Object> bindArgs = new ArrayList<>();
				if (regcode != null && strbdcode != null) {
					String setItem = SR001_COULMN_REGINFO + " = ?, ";
					String setName = SR001_COULMN_DEVICENAME + " = ?, ";
					String setRegName = SR001_COULMN_REGNAME + " = ?, ";
					// Every SET fragment ends with ", " because the UPDATEDATETIME assignment,
					// which has no comma, is always appended last. bindArgs must follow
					// placeholder order: info, name, name, the optional state, then the key
					// values.
					sqlcmd = "UPDATE OR IGNORE " + SR001_TB_NAME + " SET " + setItem + setName + setRegName;
					// A null reginfo is stored as the text "null" by String.valueOf.
					bindArgs.add(String.valueOf(reginfo));
					bindArgs.add(name);
					bindArgs.add(name);
					// A null state leaves CONNECTSTATE unchanged, because neither its placeholder
					// nor its value is added.
					if (strconnectstate != null) {
						String setConectState = SR001_COULMN_CONNECTSTATE + " = ?, ";
						sqlcmd += setConectState;
						bindArgs.add(strconnectstate);
					}
					sqlcmd += SR001_COULMN_UPDATEDATETIME + " = '" + strDate + "' WHERE " + SR001_COULMN_REGCODE + " = ? AND " + SR001_COULMN_BDCODE + " = ?";
					bindArgs.add(regcode);
					bindArgs.add(strbdcode);
				}
				else if (regcode == null && strbdcode != null) {
					String setItem = SR001_COULMN_REGINFO + " = ?, ";
					String setName = SR001_COULMN_DEVICENAME + " = ?, ";
					String setRegName = SR001_COULMN_REGNAME + " = ?, ";
					sqlcmd = "UPDATE OR IGNORE " + SR001_TB_NAME + " SET " + setItem + setName + setRegName;
					bindArgs.add(String.valueOf(reginfo));
					bindArgs.add(name);
					bindArgs.add(name);
					if (strconnectstate != null) {
						String setConectState = SR001_COULMN_CONNECTSTATE + " = ?, ";
						sqlcmd += setConectState;
						bindArgs.add(strconnectstate);
					}
					sqlcmd = sqlcmd + SR001_COULMN_UPDATEDATETIME + " = '" + strDate + "' WHERE " + SR001_COULMN_BDCODE + " = ?";
					bindArgs.add(strbdcode);
				}

				if (sqlcmd != null) {
					ConnectDatabase.LogDsp.d(TAG, sqlcmd);
					db.execSQL(sqlcmd, bindArgs.toArray());
				}
			}
			else {
				ConnectDatabase.LogDsp.d(TAG,SR001_TB_NAME + " " + SR001_COULMN_REGCODE + "=[" + regcode + "] " + SR001_COULMN_BDCODE + "=[" + strbdcode + "] record not exist.");
			}
		}
		connectDB.DbClose(db);
	}

	/**
	 * Like the info update, this changes only a row the same-handle check finds. With connectstate
	 * null, the statement updates nothing but UPDATEDATETIME.
	 */
	public void SR001_RegConnectStateUpdate(String regcode, String strbdcode, String connectstate) {
		SQLiteDatabase db = connectDB.DbOpenCreate();
		boolean bRet= connectDB.TableExistCheck(SR001_TB_NAME, db);
		if (bRet == true) {
			boolean revalue = SR001_RecordExist(regcode, strbdcode, db);
			if (revalue == true) {
				ConnectDatabase.LogDsp.d(TAG, SR001_TB_NAME + " " + SR001_COULMN_REGCODE + "=[" + regcode + "] " + SR001_COULMN_BDCODE + "=[" + strbdcode + "] record exist.");
	            String strDate   = DBContentValues.getCurrentDateTime();
	            String sqlcmd = null;
	            List<Object> bindArgs = new ArrayList<>();
				if (regcode != null && strbdcode != null) {
					sqlcmd = "UPDATE OR IGNORE " + SR001_TB_NAME + " SET ";
					if (connectstate != null) {
	                		String setConectState       = SR001_COULMN_CONNECTSTATE + " = ?, ";
	                		sqlcmd += setConectState;
	                		bindArgs.add(connectstate);
					}
	                // The space after the timestamp literal separates it from WHERE. Placeholders
	                // are filled with the state (when given), then regcode, then strbdcode.
	                String setUpdateDateTime       = SR001_COULMN_UPDATEDATETIME + " = '" + strDate + "' ";
	                String setWhere       = "WHERE " + SR001_COULMN_REGCODE + " = ? ";
	                String setAnd       = "AND " + SR001_COULMN_BDCODE + " = ?";
	                sqlcmd +=  setUpdateDateTime + setWhere + setAnd;
	                bindArgs.add(regcode);
	                bindArgs.add(strbdcode);
				}
				else if (regcode == null && strbdcode != null) {
                 sqlcmd = "UPDATE OR IGNORE " + SR001_TB_NAME + " SET ";
					if (connectstate != null) {
	                		String setConectState       = SR001_COULMN_CONNECTSTATE + " = ?, ";
	                		sqlcmd += setConectState;
	                		bindArgs.add(connectstate);
					}
	                    String setUpdateDateTime       = SR001_COULMN_UPDATEDATETIME + " = '" + strDate + "' ";
	                    String setAnd       = "WHERE " + SR001_COULMN_BDCODE + " = ?";
					sqlcmd +=  setUpdateDateTime + setAnd;
					bindArgs.add(strbdcode);
				}

				if (sqlcmd != null) {
	            //  log print
	            ConnectDatabase.LogDsp.d(TAG,  sqlcmd);
	            db.execSQL(sqlcmd, bindArgs.toArray());
				}
			}
			else {
				ConnectDatabase.LogDsp.d(TAG,  SR001_TB_NAME + " " + SR001_COULMN_REGCODE + "=[" + regcode + "] " + SR001_COULMN_BDCODE + "=[" + strbdcode + "] record not exist.");
			}
		}
		connectDB.DbClose(db);
	}

	/**
	 * Deletes the exact REGCODE/BDCODE row, then drops BDCODE from the map if it is present. The
	 * map step runs even when the table is missing or no row matched.
	 */
	public void SR001_RecordDelete(String regCode, String bdCode, PhoneCommon PhoneCommonObj) {
		SQLiteDatabase db = connectDB.DbOpenCreate();
		boolean bRet= connectDB.TableExistCheck(SR001_TB_NAME, db);
		if (bRet == true) {
			String sqlcmd = "DELETE FROM " + SR001_TB_NAME + " WHERE " + SR001_COULMN_REGCODE + " = ? AND " + SR001_COULMN_BDCODE + " = ?";
			//   log print
			ConnectDatabase.LogDsp.d(TAG,  "(SR001_RecordDelete) sql=" + sqlcmd);
			// The DELETE is issued through rawQuery. The getCount call steps the cursor's
			// statement, so the delete takes effect there; a DELETE returns no rows, so m stays 0.
			Cursor c  = db.rawQuery(sqlcmd,  new String[]{String.valueOf(regCode), String.valueOf(bdCode)});
			int m = c.getCount();
			if (m > 0) {
				c.moveToFirst();
			}
			c.close();
		}
		connectDB.DbClose(db);

		boolean bRet1 = PhoneCommonObj.getExistRegCodeFromRegCodeMap(bdCode);
		if (bRet1 == true) {
			PhoneCommonObj.deleteRegCodeFromRegCodeMap(bdCode);
		}
	}

	/**
	 * Same delete, on a handle the caller opened and still owns. The cleanup methods below use it
	 * so they can delete while their own session is open.
	 */
	public void SR001_RecordDelete(SQLiteDatabase db, String regCode, String bdCode, PhoneCommon PhoneCommonObj) {
		boolean bRet= connectDB.TableExistCheck(SR001_TB_NAME, db);
		if (bRet == true) {
			String sqlcmd = "DELETE FROM " + SR001_TB_NAME + " WHERE " + SR001_COULMN_REGCODE + " = ? AND " + SR001_COULMN_BDCODE + " = ?";
			//   log print
			ConnectDatabase.LogDsp.d(TAG,  "(SR001_RecordDelete) sql=" + sqlcmd);
			Cursor c  = db.rawQuery(sqlcmd,  new String[]{String.valueOf(regCode), String.valueOf(bdCode)});
			int m = c.getCount();
			if (m > 0) {
				c.moveToFirst();
			}
			c.close();
		}
		boolean bRet1 = PhoneCommonObj.getExistRegCodeFromRegCodeMap(bdCode);
		if (bRet1 == true) {
			PhoneCommonObj.deleteRegCodeFromRegCodeMap(bdCode);
		}
	}

	/**
	 * Acts only when two or more rows share bdcode. It looks for the first of them with a
	 * non-empty DEVICENAME and CONNECTSTATE "1", copies that row's fields onto the row keyed by
	 * the given regcode and bdcode, and then deletes the row it copied from. With one row, or with
	 * no connected row among several, nothing changes.
	 */
	public void SR001_chkbdcode_recordadjust(String regcode, String bdcode, PhoneCommon PhoneCommonObj)
	{
		SQLiteDatabase db = connectDB.DbOpenCreate();
		boolean bRet= connectDB.TableExistCheck(SR001_TB_NAME, db);
		if (bRet == true) {
				String sqlcmd1 = "SELECT * FROM " + SR001_TB_NAME + " WHERE " + SR001_COULMN_BDCODE + " = ?";
				if (sqlcmd1 != null) {
					//   log print
					ConnectDatabase.LogDsp.d(TAG,  "(SR001_chkbdcode_recordadjust) sql=" + sqlcmd1);
					Cursor c  = db.rawQuery(sqlcmd1,  new String[]{String.valueOf(bdcode)});
					int m = c.getCount();
					if (m > 1) {
						// 2件以上のレコードがあるので、接続済みのレコードの内容を指定のレコードに反映し、そのレコードを削除する。
						c.moveToFirst();
						boolean bRet1 = false;
						do {
						    String DeviceNameName =
						    	c.getString(c.getColumnIndex(ConnectDataBase_SR001.SR001_COULMN_DEVICENAME));
						    String Stateconect =
						    	c.getString(c.getColumnIndex(ConnectDataBase_SR001.SR001_COULMN_CONNECTSTATE));
						    if (DeviceNameName != null) {
						    	if (DeviceNameName.length() > 0) {
									if (Stateconect != null &&
										Stateconect.equals(SR001_CONNECTSTATE_CONNECTED) == true) {
										bRet1 = true;
									}
						    	}
						    }
						    // Breaking leaves the cursor on the matching row, which the reads
						    // below rely on. Without a match the loop runs past the end, and the
						    // guard below skips those reads.
						    if (bRet1 == true) {
						    	break;
						    }
					 	} while (c.moveToNext());
						if (bRet1 == true) {

						// The source row's own keys are read now, while the cursor is still on it,
						// so the delete that follows can target it.
						String strregcode = c.getString(c.getColumnIndex(ConnectDataBase_SR001.SR001_COULMN_REGCODE));
						String strbdcode = c.getString(c.getColumnIndex(ConnectDataBase_SR001.SR001_COULMN_BDCODE));

						SR001_ItemValueUpdate(db, regcode, bdcode,
									c.getString(c.getColumnIndex(ConnectDataBase_SR001.SR001_COULMN_DEVICENAME)),
									c.getString(c.getColumnIndex(ConnectDataBase_SR001.SR001_COULMN_REGNAME)),
									c.getString(c.getColumnIndex(ConnectDataBase_SR001.SR001_COULMN_CONNECTSTATE)),
									c.getString(c.getColumnIndex(ConnectDataBase_SR001.SR001_COULMN_UNUSABLEFLG)),
									c.getString(c.getColumnIndex(ConnectDataBase_SR001.SR001_COULMN_REGINFO)),
									c.getString(c.getColumnIndex(ConnectDataBase_SR001.SR001_COULMN_REMARKS)),
									PhoneCommonObj
									);
						SR001_RecordDelete(db, strregcode, strbdcode, PhoneCommonObj);
						}
					}
					c.close();
				}
		}
		connectDB.DbClose(db);
	}

	/**
	 * Overwrites every non-key column of the REGCODE/BDCODE row and refreshes the map entry with
	 * regname. Null values are bound as the text "null" by String.valueOf. The caller owns db and
	 * keeps it open.
	 */
	private void SR001_ItemValueUpdate(
							SQLiteDatabase db,
							String regCode,
							String strbdcode,
							String olddevicename,
							String regname,
							String connectstate,
							String unusablemark,
							String reginfo,
								String remarks,
							PhoneCommon PhoneCommonObj
							 ) {
		 String strDate   = DBContentValues.getCurrentDateTime();
		 String sqlcmd = "UPDATE OR IGNORE " + SR001_TB_NAME + " SET "
		 				   + SR001_COULMN_DEVICENAME + " = ?, "
		 				+ SR001_COULMN_REGNAME + " = ?, "
						+ SR001_COULMN_CONNECTSTATE + " = ?, "
		 				+ SR001_COULMN_UNUSABLEFLG + " = ?, "
                        + SR001_COULMN_REGINFO + " = ?, "
                        + SR001_COULMN_REMARKS + " = ?, "
		 				+ SR001_COULMN_UPDATEDATETIME + " = '" + strDate +"'"
		                + " WHERE " + SR001_COULMN_REGCODE + " = ? AND " + SR001_COULMN_BDCODE + " = ?";
		 ConnectDatabase.LogDsp.d(TAG,  sqlcmd);
		 db.execSQL(sqlcmd, new Object[]{
				 String.valueOf(olddevicename),
				 String.valueOf(regname),
				 String.valueOf(connectstate),
				 String.valueOf(unusablemark),
				 String.valueOf(reginfo),
				 String.valueOf(remarks),
				 String.valueOf(regCode),
				 String.valueOf(strbdcode)});
		 PhoneCommonObj.setRegCodeInRegCodeMap(strbdcode, regname);
	}

	// デバイス名が無い、または接続状態が新規・未接続のレコードを削除する。
	public void SR001_NoNeedRecordDelete(PhoneCommon PhoneCommonObj) {

		// Keeps only rows that have a non-empty DEVICENAME and a CONNECTSTATE other than "0" and
		// "9". For example, (DevA, "1") stays, while (DevB, "0"), (DevC, "9"), ("", "1") and a row
		// with a null state are deleted.
		SQLiteDatabase db = connectDB.DbOpenCreate();
		boolean bRet= connectDB.TableExistCheck(SR001_TB_NAME, db);
		if (bRet == true) {
			String sqlcmd = "SELECT * FROM " + SR001_TB_NAME;
			if (sqlcmd != null) {
				//   log print
				ConnectDatabase.LogDsp.d(TAG,  "(SR001_NoNeedRecordDelete) sql=" + sqlcmd);
				Cursor c  = db.rawQuery(sqlcmd,  null);
				int m = c.getCount();
				if (m > 0) {
					// 存在するレコードを順次確認していき、接続済み（またはその他の状態）でデバイス名のあるレコード以外を削除対象とする。
					c.moveToFirst();
					// Keys are collected first and deleted only after the scan finishes, so no
					// rows are removed while the cursor is still being walked. The list stays null
					// when no row qualifies.
					List<String[]> deletebdcodeList = null;
					do {
						String regCode = c.getString(c.getColumnIndex(ConnectDataBase_SR001.SR001_COULMN_REGCODE));
						String strbdcode = c.getString(c.getColumnIndex(ConnectDataBase_SR001.SR001_COULMN_BDCODE));
						String devicename = c.getString(c.getColumnIndex(ConnectDataBase_SR001.SR001_COULMN_DEVICENAME));
						String connectstate = c.getString(c.getColumnIndex(ConnectDataBase_SR001.SR001_COULMN_CONNECTSTATE));
						boolean bDellflg = false;
						if (!(devicename != null &&
								devicename.length() > 0 &&
								connectstate != null &&
								(connectstate.equals(SR001_CONNECTSTATE_NEW) == false &&
								 connectstate.equals(SR001_CONNECTSTATE_NO_CONNECT) == false))) {
							bDellflg = true;
						}
						if (bDellflg == true) {
							if (deletebdcodeList == null) {
								deletebdcodeList = new ArrayList<>();
							}
							deletebdcodeList.add(new String[]{regCode, strbdcode});
						}
					} while (c.moveToNext());
					if (deletebdcodeList != null) {
						if (deletebdcodeList.size() > 0) {
							for (int i = 0; i < deletebdcodeList.size(); i++) {
								String[] wk = deletebdcodeList.get(i);
								// Each delete runs on this same open handle and also drops that
								// BDCODE from the map.
								SR001_RecordDelete(db, wk[0],  wk[1], PhoneCommonObj);
							}
						}
					}
				}
				c.close();
			}
			ConnectDatabase.LogDsp.d(TAG, "--- SR001 SELECT START ---");
			connectDB.TableRecord_LogDsp(SR001_TB_NAME, SR001_COLUMN_LIST, db);
			ConnectDatabase.LogDsp.d(TAG, "--- SR001 SELECT END ---");
		}
		connectDB.DbClose(db);
	}
	// 現在SR001テーブルに何件のレコードが存在しているかを返す。
	public int SR001_RecordCountGet() {

		// COUNT(*) returns exactly one row, so m is 1 whenever the table exists. A missing table
		// gives 0, which callers cannot tell apart from an empty table.
		int nrtn = 0;
		SQLiteDatabase db = connectDB.DbOpenCreate();
		boolean bRet= connectDB.TableExistCheck(SR001_TB_NAME, db);
		if (bRet == true) {
			String sqlcmd = "SELECT COUNT(*) FROM " + SR001_TB_NAME;
			if (sqlcmd != null) {
				//   log print
				ConnectDatabase.LogDsp.d(TAG,  "(SR001_RecordCountGet) sql=" + sqlcmd);
				Cursor c  = db.rawQuery(sqlcmd,  null);
				int m = c.getCount();
				if (m > 0) {
					c.moveToFirst();
					nrtn = c.getInt(0);
				}
				c.close();
			}
		}
		connectDB.DbClose(db);
		return nrtn;
	}

	// SR001テーブルのBdCodeのリストを返す。
	public List<String> SR001_BdcodeListGet() {
		// Returns null, not an empty list, when the table is missing or has no rows, so callers
		// must check for null. Otherwise BDCODEs come back in cursor order, repeated once for each
		// REGCODE that shares them.
		List<String> retdata = null;
		SQLiteDatabase db = connectDB.DbOpenCreate();
		boolean bRet= connectDB.TableExistCheck(SR001_TB_NAME, db);
		if (bRet == true) {
			String sqlcmd = "SELECT " + SR001_COULMN_BDCODE + " FROM " + SR001_TB_NAME;;
			if (sqlcmd != null) {
				//   log print
				ConnectDatabase.LogDsp.d(TAG,  "(SR001_BdcodeListGet) sql=" + sqlcmd);
				Cursor c  = db.rawQuery(sqlcmd,  null);
				int m = c.getCount();
				if (m > 0) {
					c.moveToFirst();
					do {
						String bdcode = c.getString(0);
						if (retdata == null) {
							retdata = new ArrayList<>();
						}
						retdata.add(	bdcode);
					} while (c.moveToNext());
				}
				c.close();
			}
		}
		connectDB.DbClose(db);
		return retdata;
	}

	// SR001テーブルのDeviceNameのリストを返す。
	public List<String> SR001_DeviceNameListGet() {
		// Same shape as the BDCODE list, but for DEVICENAME. Entries can be empty text, because
		// the insert stores whatever name it is given.
		List<String> retdata = null;
		SQLiteDatabase db = connectDB.DbOpenCreate();
		boolean bRet= connectDB.TableExistCheck(SR001_TB_NAME, db);
		if (bRet == true) {
			String sqlcmd = "SELECT " + SR001_COULMN_DEVICENAME + " FROM " + SR001_TB_NAME;;
			if (sqlcmd != null) {
				//   log print
				ConnectDatabase.LogDsp.d(TAG,  "(SR001_DeviceNameListGet) sql=" + sqlcmd);
				Cursor c  = db.rawQuery(sqlcmd,  null);
				int m = c.getCount();
				if (m > 0) {
					c.moveToFirst();
					do {
						String bdcode = c.getString(0);
						if (retdata == null) {
							retdata = new ArrayList<>();
						}
						retdata.add(	bdcode);
					} while (c.moveToNext());
				}
				c.close();
			}
		}
		connectDB.DbClose(db);
		return retdata;
	}

	// 現在SR001テーブルに何件のレコードが存在しているかを返す（接続済みのみ）。
	public int SR001_ConnectStateConnectedRecordCountGet() {

		// Counts only rows whose CONNECTSTATE equals "1"; rows in "0" or "9" are left out.
		int nrtn = 0;
		SQLiteDatabase db = connectDB.DbOpenCreate();
		boolean bRet= connectDB.TableExistCheck(SR001_TB_NAME, db);
		if (bRet == true) {
			String sqlcmd = "SELECT COUNT(*) FROM " + SR001_TB_NAME + " WHERE " + SR001_COULMN_CONNECTSTATE + " = '" + SR001_CONNECTSTATE_CONNECTED + "'";
			if (sqlcmd != null) {
				//   log print
				ConnectDatabase.LogDsp.d(TAG,  "(SR001_RecordCountGet) sql=" + sqlcmd);
				Cursor c  = db.rawQuery(sqlcmd,  null);
				int m = c.getCount();
				if (m > 0) {
					c.moveToFirst();
					nrtn = c.getInt(0);
				}
				c.close();
			}
		}
		connectDB.DbClose(db);
		return nrtn;
	}
	//        現在SR001テーブルに何件のレコードが存在しているかを返す（接続済みと新規のみ）。
	public int SR001_ConnectStateNewConnectedRecordCountGet() {

		// Counts rows in state "0" or "1". For example, rows in states 0, 1, 1 and 9 give 3.
		int nrtn = 0;
		SQLiteDatabase db = connectDB.DbOpenCreate();
		boolean bRet= connectDB.TableExistCheck(SR001_TB_NAME, db);
		if (bRet == true) {
			String sqlcmd = "SELECT COUNT(*) FROM " + SR001_TB_NAME + " WHERE " + SR001_COULMN_CONNECTSTATE + " = '" + SR001_CONNECTSTATE_NEW + "' OR " + SR001_COULMN_CONNECTSTATE + " = '" + SR001_CONNECTSTATE_CONNECTED + "'";
			if (sqlcmd != null) {
				//   log print
				ConnectDatabase.LogDsp.d(TAG,  "(SR001_ConnectStateNewConnectedRecordCountGet) sql=" + sqlcmd);
				Cursor c  = db.rawQuery(sqlcmd,  null);
				int m = c.getCount();
				if (m > 0) {
					c.moveToFirst();
					nrtn = c.getInt(0);
				}
				c.close();
			}
		}
		connectDB.DbClose(db);
		return nrtn;
	}
}
