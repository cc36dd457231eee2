/*
 * Opens one SQLite database file named by DBNAME at schema version 1 and creates a single settings
 * table in it. Rows are keyed by a registration code together with a type code, and each row
 * carries a one-character changed flag. getInstance builds one shared helper lazily, and every
 * caller gets that same object. onCreate creates the table the first time the file is opened.
 * onUpgrade makes no schema changes.
 */
package jp.co.dradania.exconnect.setting.manager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

public class DBHelper extends SQLiteOpenHelper {
    private static final String DBNAME = "SETTING.db";
    /**
     * One helper for the whole process; it is set by the first getInstance call and reused
     * afterwards.
     */
    private static DBHelper helper = null;

    public static final String TABLE_NAME       = "SETTING";

    /**
     * 登録情報
     */
    public static final String FIELD_REG_CODE    = "regCode";
    /**
     * タイプ
     */
    public static final String FIELD_CODE        = "code";
    /**
     * 更新済み
     */
    public static final String FIELD_IS_CHANGED  = "isChanged";

    public static final String FIELD_CODE_CLERK = "clerk";
    public static final String FIELD_CODE_DEPARTMENT = "department";
    public static final String FIELD_CODE_REMOTE = "remote";
    public static final String FIELD_CODE_COMMON = "common";
    public static final String FIELD_CODE_TAX = "tax";
    public static final String FIELD_CODE_RECEIPT = "receipt";
    public static final String FIELD_CODE_ITEM = "item";

    public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    private DBHelper(Context context, String name) {
        this(context, name, null, 1);
    }

    /**
     * Synchronized so that two threads calling at once cannot each build a helper. The context
     * passed on the first call is kept for every later caller.
     */
    public static synchronized DBHelper getInstance(Context context) {
        if(helper == null){
            helper = new DBHelper(context, DBNAME);
        }
        return helper;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The composite primary key allows one row per (regCode, code) pair, so a second insert of
        // the same pair fails. VARCHAR columns get TEXT affinity, so an integer 0 or 1 written to
        // isChanged is stored as the text '0' or '1'.
        db.execSQL(TextUtils.concat(
                "CREATE TABLE IF NOT EXISTS  " + TABLE_NAME + "(",
                FIELD_REG_CODE   + " VARCHAR(256) NOT NULL,",
                FIELD_CODE       + " VARCHAR(20) NOT NULL,",
                FIELD_IS_CHANGED + " VARCHAR(1),",
                "PRIMARY KEY (" + FIELD_REG_CODE+ "," + FIELD_CODE + "))"
        ).toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
