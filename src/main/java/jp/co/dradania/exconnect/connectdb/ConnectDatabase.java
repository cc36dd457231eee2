/*
 * Manages the app's SQLite database file: the constructor makes sure its directory exists,
 * DbOpenCreate opens or creates the file, and DbClose closes a handle. Between these two calls the
 * caller passes the same handle to the other methods. Tables and columns are described as rows of
 * string arrays: name, type code, length, decimals, not-null flag, default, and, for added
 * columns, a column to place it after. Private builders turn these rows into CREATE, INSERT, ALTER
 * and COUNT statements, with values written into the SQL text, and the public methods run them.
 * Table and column checks read sqlite_master. LogDsp forwards info and error messages to
 * android.util.Log and discards debug messages.
 */
package jp.co.dradania.exconnect.connectdb;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

/**
* デ－タベース操作クラス
*/
public class ConnectDatabase {

    private String TAG = "ConnectDatabase";

    //================
    //= 変数定義START
    //================
    
    // データベースオープン時に渡すコンテキスト
    private Context mContext;
    
    // データベースファイルが存在するパス名
    private String dbpath;

    // データベースファイル名
    public static String CONNECT_DB_NAME = "CONNECT.DB";
    
    /**
     * Index 1 of a column row holds "N" or "C"; index 4 holds "1" for NOT NULL, and any other
     * value allows null.
     */
    public static String COULMN_TYPE_NUMERIC = "N";
    public static String COULMN_TYPE_CHARACTOR = "C";
    public static String COULMN_NOT_NULL = "1";
    public static String COULMN_EXT_NULL = "0";


    /**
     * コンストラクタ
     * @param context コンテキスト
     */
    public ConnectDatabase(Context context) {
        mContext = context;
		// The directory is created here so that openOrCreateDatabase in DbOpenCreate can create
		// the file inside it.
		dbpath = "data/data/" + context.getPackageName() + "/files/databases";
		File dbDir = new File(dbpath);
		if (!dbDir.exists()) {
			dbDir.mkdirs();
		}
    }
    
    /**
     * DB パス名返却
     * @return DB パス名
     */
    public String getDbPath() {
    	return dbpath;
    }
    
    /**
     * データベースのオ－プン
     */
    public SQLiteDatabase DbOpenCreate() {
        // A null cursor factory selects the default cursors. Each call opens a new handle, which
        // the caller must close with DbClose.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbpath + "/" + CONNECT_DB_NAME, null);
        return db;
    }


    /**
     * データベースのクローズ
     */
    public void DbClose(SQLiteDatabase mDb) {
        mDb.close();
    }
    

    //============================
    //= クエリ処理(透過処理)
    //============================
    //--- DROP用クエリ作成 -----------------------------------------------------------------------
    private String Sql_Query_Drop_Make(String table_name) {
    	// IF EXISTS makes this a no-op when the table is missing.
    	String query = "DROP TABLE IF EXISTS " + table_name + ";";
    	return query;
    }
    //--- CREATE用クエリ作成 ----------------------------------------------------------------------
    private String Sql_Query_Create_Make(String table_name, String[][] table_define, String[] pkey_define) {
    	// Each row of table_define must hold at least six non-null entries, because index 5 has
    	// length() called on it. pkey_define must not be null, but it may be empty.
    	int max = table_define.length;
    	int pmax = pkey_define.length;
    	String query = "";
    	query += "CREATE TABLE " + table_name + " ( "; 		
    	for(int i = 0; i < max; i++) {
    		final String column_name= table_define[i][0];
    		final String column_type= table_define[i][1];
    		final String column_length= table_define[i][2];
    		final String column_decimal = table_define[i][3];
    		final String column_allownull = table_define[i][4];
    		final String column_default = table_define[i][5];
    		//
    		query += column_name + " ";
			// A type code other than "C" or "N" writes only the column name with no type, no
			// length and no default.
			if(column_type.equals(COULMN_TYPE_CHARACTOR))
			{
				query += "VARCHAR ";
				query += "(" + column_length + ")";
				if( column_default.length() > 0 ) {
					// Defaults for character columns are quoted; numeric defaults go into the SQL
					// as written.
					query += " DEFAULT '" + column_default + "'";
				}
			}
			else if(column_type.equals(COULMN_TYPE_NUMERIC))
			{
				query += "NUMERIC ";
				query += "(" + column_length + "," + column_decimal + ")";
				if( column_default.length() > 0 ) {
					query += " DEFAULT " + column_default + "";
				}
			}
			query += " ";
			if(column_allownull.equals(COULMN_NOT_NULL)) {
				query += "NOT NULL ";
			}
			// Each column but the last is followed by a comma, and the last gets one only when a
			// key clause follows. For example, columns A (C,10) and B (N,5,0, not null) with key
			// {A} produce "A VARCHAR (10) , B NUMERIC (5,0) NOT NULL , CONSTRAINT T_PRIMARY
			// PRIMARY KEY ( A  ) );".
			if(i < (max-1)) {
				query += ", ";
			}
			else if(pmax > 0){
				query += ", ";
			}
    	}
    	//プライマリキー.
		if(pmax > 0){
			// The constraint name is the table name followed by _PRIMARY.
			query += "CONSTRAINT " + table_name + "_PRIMARY PRIMARY KEY" + " ( ";
			for(int i = 0; i < pmax; i++) {
				query += pkey_define[i];
				query += " ";
				if(i < (pmax-1)) {
					query += ", ";
				}
			}
        	query += " )";    			
		}
    	query += " );";
        return query;
    }
    
    //--- Insert用クエリ作成 ----------------------------------------------------------------------
    private ArrayList<String> Sql_Query_Multi_Insert_Make(String table_name, String[][] kval_define, String[] kcol_define) {
    	String query;
    	int max = kval_define.length;
    	ArrayList<String> queryList = new ArrayList<String>();
    	// With zero value rows the list stays empty, and the caller runs nothing.
    	if(max > 0) {
           queryList = new ArrayList<String>();
	    	for(int i = 0; i < max; i++) {
	        	query = Sql_Query_Insert_Make(table_name, kval_define[i], kcol_define);
	        	queryList.add(query);
	    	}
    	}
        return queryList;
    }
    //--- Insert用クエリ作成 ----------------------------------------------------------------------
    private String Sql_Query_Insert_Make(String table_name, String[] kval_define, String[] kcol_define) {
    	// OR IGNORE skips a row that breaks a primary key or unique constraint instead of raising
    	// an error, so inserting the same rows again leaves the existing rows unchanged.
    	String query = "INSERT OR IGNORE INTO " + table_name + " (";
		int kmax = kcol_define.length;
		for(int i = 0; i < kmax; i++) {
	 		query += kcol_define[i];
	 		if(i < (kmax-1)) {
	 			query += ", ";
	 		}
		}
        query += " ) VALUES ( ";
    	// Each value row must match kcol_define in count and order, because value i goes into
    	// column i.
    	int vmax = kval_define.length;
    	for(int i = 0; i < vmax; i++) {
    		// 値中のシングルクォートはエスケープする
        	query += "'" + String.valueOf(kval_define[i]).replace("'", "''") + "'";
			if(i < (kmax-1)) {
				query += ", ";
			}
    	}
    	query += " );";
    	return query;
    }
    //--- DROP TABLE ----------------------------------------------------------------------------
    public void Sql_Query_Drop_Trans(String table_name, SQLiteDatabase mDb) {
	    mDb.execSQL(Sql_Query_Drop_Make(table_name));
    }
    //--- CREATE TABLE ----------------------------------------------------------------------------
    public void Sql_Query_Create_Trans(String table_name, String[][] table_define, String[] pkey_define, SQLiteDatabase mDb) {
        mDb.execSQL(Sql_Query_Create_Make(table_name, table_define, pkey_define));
    }
     //--- INSERT TABLE ----------------------------------------------------------------------------
    public void Sql_Query_Multi_Insert_Trans(String table_name, String[][] kval_define, String[] kcol_define, SQLiteDatabase mDb) {
    	// Each row runs as a separate statement. If one statement throws, the earlier rows stay
    	// inserted unless the caller has opened a transaction.
    	ArrayList<String> queryList = Sql_Query_Multi_Insert_Make(table_name, kval_define, kcol_define);
    	int max = queryList.size();
    	for(int i = 0; i < max; i++) {
	        mDb.execSQL(queryList.get(i));
    	}
    }
    
    //============================
    //= チェック系処理
    //============================
    //--- テーブル存在チェック ---------------------------------------------------------------
    public boolean TableExistCheck(String table_name, SQLiteDatabase mDb )
    {
    	boolean ret = false;
	    // COUNT(*) always returns one row, so moveToFirst succeeds, and the result is "1" when the
	    // table exists and "0" otherwise.
	    String query= "SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND name=?;";
	    Cursor cursor = mDb.rawQuery(query, new String[] { String.valueOf(table_name) });
	    cursor.moveToFirst();
	    String count = cursor.getString(0);
	    if( count != null && count.equals("1"))	ret = true;
	    cursor.close();

	    return ret;
    }
    
    //--- テーブルカラム存在チェック ---------------------------------------------------------------
    public boolean TableColumnExistCheck(String table_name, String check_column, SQLiteDatabase mDb )
    {
    	boolean ret = false;
	    // The column name is matched as a substring of the table's CREATE text, using LIKE. For
	    // example, checking ID on a table that has a USER_ID column returns true.
	    String query= "SELECT COUNT(*) FROM sqlite_master WHERE name=? AND sql LIKE ?;";
	    Cursor cursor = mDb.rawQuery(query, new String[] { String.valueOf(table_name), "%" + check_column + "%" });
	    cursor.moveToFirst();
	    String count = cursor.getString(0);
	    if( count != null && count.equals("1"))	ret = true;
	    cursor.close();

	    return ret;
    }
    
    //--- テーブルカラム存在チェック ---------------------------------------------------------------
    public boolean TableAllColumnExistCheck(String table_name, String[][] table_define, SQLiteDatabase mDb )
    {
    	// An empty definition array returns true. Otherwise the loop stops at the first column
    	// that is not found.
    	boolean ret = true;
	    
    	int defines_max = table_define.length;
	    for (int i =0; i < defines_max; ++i) {
	    	ret = TableColumnExistCheck(table_name, table_define[i][0], mDb);
	    	if(ret == false) {
	    		break;
	    	}
	    }
	    return ret;
    }
    
    //--- レコードセット存在チェック(true=検索情報レコード有、false=レコード無) -----------------------------------------
    public boolean RecordExistCheck(String table_name, String[][] kval_define, SQLiteDatabase mDb )
    {
    	boolean ret = false;
        String query= Sql_Query_Record_Exist_Make(table_name, kval_define);
        Cursor cursor = null;
        cursor = mDb.rawQuery(query, null);
        cursor.moveToFirst();
        // Any matching row count above zero means the record set exists.
        int count = cursor.getInt(0);
        if( count > 0) 	ret = true;
        cursor.close();
        return ret;
    }

    //--- レコードセット存在チェック用SQL作成 ---------------------------------------------------------------
    private String Sql_Query_Record_Exist_Make(String table_name, String[][] kval_define) {
    	int max = kval_define.length;
    	// Each kval_define row is a column and value pair, and the pairs are joined with AND.
    	// {{"ID","1"},{"NM","A'B"}} produces "where ( ID='1' AND NM='A''B' );". At least one pair
    	// is needed to form a condition.
    	String query = "SELECT COUNT(*) FROM " + table_name + " where ( " ;
    	for(int i = 0; i < max; i++) {
    		query += kval_define[i][0];
    		// 値中のシングルクォートはエスケープする
    		query += "='" + String.valueOf(kval_define[i][1]).replace("'", "''") + "'";
	 		if(i < (max-1)) {
	 			query += " AND ";
	 		}
    	}
    	query += " );";
        return query;
    }    
    
    //--- テーブルカラム挿入 -----------------------------------------------------------------
    public void TableColumnAdd(String table_name, String[][] ktbl_define, SQLiteDatabase mDb ) {
    	// Rows here need seven entries; index 6 is the after column, and an empty string there
    	// means none. Each row runs its own ALTER TABLE statement.
    	int tmax = ktbl_define.length;
    	for(int i = 0; i < tmax; i++) {
    		final String column_name= ktbl_define[i][0];
    		final String column_type= ktbl_define[i][1];
    		final String column_length= ktbl_define[i][2];
    		final String column_decimal = ktbl_define[i][3];
    		final String column_allownull = ktbl_define[i][4];
    		final String column_default = ktbl_define[i][5];
    		final String column_after = ktbl_define[i][6];
    		//
        	String query = "";
        	//カラム追加.
        	query += "ALTER TABLE '" + table_name  + "' ";
    		// The table and column names are wrapped in single quotes, which SQLite accepts as
    		// identifiers in this position.
    		query += "ADD '" + column_name + "'";
        	//型、桁数の指定.
    		if(column_type.equals(COULMN_TYPE_CHARACTOR))
    		{
				query += " VARCHAR ";
				query += "(" + column_length + ")";
				if( column_default.length() > 0 ) {
					query += " DEFAULT '" + column_default + "'";
				}
    		}
    		else if(column_type.equals(COULMN_TYPE_NUMERIC))
    		{
				query += " NUMERIC ";
				query += "(" + column_length + "," + column_decimal + ")";
				if( column_default.length() > 0 ) {
					query += " DEFAULT " + column_default + "";
				}
    		}
			//NULLの可.不可.
			if(column_allownull.equals(COULMN_NOT_NULL)) {
				query += " NOT NULL ";
			}
			//「AFTER」カラム名指定はSQLiteが未サポート
			if(column_after.length() > 0){
				query += " AFTER '" + column_after + "'";
			}
			query += ";";
	        mDb.execSQL(query);
    	}
    }


	//============================
	//= ログデバック系処理
	//============================
	public void TableDefine_LogDsp(final String table_name, SQLiteDatabase mDb )
    {
    }

	public void TableRecord_LogDsp(final String table_name, String[] key_column, SQLiteDatabase mDb )
    {
    }


	//============================
    //= Log出力系処理
    //============================
    public static class LogDsp{
    	/*
		 * 情報ログ.
		 */
	    public static int i(final String tag, final String msg) {
	    	// Passes the message to Log.i and returns what it returns, the number of bytes
	    	// written.
	    	return Log.i(tag, msg);
	    }
	
	    /*
	     * エラーログ.
	     */
	    public static int e(final String tag, final String msg) {
	    	return Log.e(tag, msg);
	    }
	
	    /*
	     * デバッグログ(出力しない).
	     */
	    public static int d(final String tag, final String msg) {
	    	// Debug messages sent through this class are dropped, and 0 is returned without
	    	// calling Log.
	    	return 0;
	    }
    }


}
