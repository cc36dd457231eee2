/*
 * Runs generic query, insert, update and delete calls against one table of the shared DBHelper
 * database, which is SETTING unless setTableName changes it. Rows become plain objects by
 * reflection: fillList copies each result column into the declared field of the same name, and
 * convertCVS turns an object's non-static fields into ContentValues keyed by field name. Each
 * database method opens the database through the helper, stores the handle in the shared db field,
 * and closes it in finally through closeDB. The isChanged methods keep one flag per selected
 * registration code and type, trying an update first and inserting when no row matched. Most
 * failures inside a query are printed and become -1, 0, null or an empty list rather than being
 * thrown.
 */
package jp.co.dradania.exconnect.setting.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.dradania.exconnect.connectlibrary.RegConnectInfo;
import jp.co.dradania.exconnect.setting.util.SqlBuilder;

public class DBManger {

    private static final String TAG = DBManger.class.getSimpleName();

    /**
     * The process-wide singleton from DBHelper.getInstance, so every DBManger shares the same
     * underlying database.
     */
    private DBHelper helper;
    /**
     * The handle opened most recently by any method of this manager; closeDB closes whatever this
     * holds.
     */
    private SQLiteDatabase db;

    /**
     * Every query, insert, update and delete targets this table, and isExistsTable checks this
     * name.
     */
    private String tableName;

    public DBManger(Context context) {
        helper = DBHelper.getInstance(context);
        setTableName(DBHelper.TABLE_NAME);
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    /**
     * データベースから総数を取得する
     *
     * @return ヒットしたカウント
     */
    public synchronized int queryCount(String whereClause, List<String> whereArgs) {
        // If the cursor is missing, or rawQuery throws, the method returns 0.
        db = getReadableDatabase();
        SqlBuilder sql = new SqlBuilder();
        sql.selectCount()
                .from(tableName)
                .where(whereClause);
        Cursor c = null;
        int count = 0;
        try {
            c = db.rawQuery(sql.toString(), convertToArray(whereArgs));
            if (c != null) {
                // Places the cursor before the first row so that the loop's first moveToNext lands
                // on row one.
                c.moveToPosition(-1);
                // Keeps overwriting count, so if several rows come back, the first column of the
                // last row wins.
                while (c.moveToNext()) {
                    count = c.getInt(0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
            closeDB();
        }
        return count;
    }

    /**
     * データベースから対象のテーブル内容をListとして返却する.<br />
     * 取得したデータをFieldとVariableのオブジェクトに変換する
     *
     * @param c Object クラス
     * @param orderBy ソートフィールド
     * @return Object list
     */
    public synchronized <T> List<T> queryAll(Class<T> c, String orderBy) {
        // Returns null, not an empty list, when the table is missing. If the query itself throws,
        // the empty list from the next lines is returned instead.
        if (!isExistsTable()) {
            return null;
        }
        db = getReadableDatabase();
        List<T> list = new ArrayList<T>();
        Cursor cursor = null;
        try {
            // Passing null for the columns selects every column. Each column name must therefore
            // match a declared field of c, or fillList skips that row.
            cursor = db.query(tableName, // テーブル名
                              null, // 条件指定なし
                              null,
                              null,
                              null,
                              null,
                              orderBy // 並び替え
            );
            list = fillList(c, cursor);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDB();
        }
        return list;
    }

    /**
     * データベースから対象のテーブル内容をListとして返却する.<br />
     * 取得したデータをFieldとVariableのオブジェクトに変換する
     *
     * @param c Object クラス
     * @return Object list
     */
    public synchronized <T> List<T> queryAll(Class<T> c) {
        return queryAll(c, null);
    }

    /**
     * データベースから対象のリストを取得する.<br />
     * 取得したデータをFieldとVariableのオブジェクトに変換する
     *
     * @param c Object クラス
     * @param columns table columns; null returns all columns.
     * @param whereCaluse where 句
     * @param whereArgs where 句の変数
     * @param orderBy orderBy
     * @return Object list
     */
    public synchronized <T> List<T> queryList(Class<T> c, String[] columns, String whereCaluse,
            List<String> whereArgs, String orderBy) {
        if (!isExistsTable()) {
            return null;
        }
        db = getReadableDatabase();
        List<T> list = new ArrayList<T>();
        Cursor cursor = null;
        try {
            // When columns are given, only those fields are filled; other fields keep whatever the
            // no-argument constructor left. whereArgs fill the ? placeholders in order.
            cursor = db.query(tableName, // テーブル名
                              columns,
                              whereCaluse,
                              convertToArray(whereArgs),
                              null,
                              null,
                              orderBy);
            list = fillList(c, cursor);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDB();
        }
        return list;
    }

    /**
     * データベースから対象のリストを取得する.<br />
     * 取得したデータをFieldとVariableのオブジェクトに変換する
     *
     * @param c Object クラス
     * @param columns table columns; null returns all columns.
     * @param whereCaluse where 句
     * @param whereArgs where 句の変数
     * @return Object list
     */
    public synchronized <T> List<T> queryList(Class<T> c, String[] columns, String whereCaluse,
            List<String> whereArgs) {
        return queryList(c, columns, whereCaluse, whereArgs, null);
    }

    /**
     * データベースから対象のリストを取得する.<br />
     * 取得したデータをFieldとVariableのオブジェクトに変換する
     *
     * @param c Object クラス
     * @param whereCaluse where 句
     * @param whereArgs where 句の変数
     * @return Object list
     */
    public synchronized <T> List<T> queryList(Class<T> c, String whereCaluse, List<String> whereArgs) {
        return queryList(c, null, whereCaluse, whereArgs, null);
    }

    /**
     * SQLで直接指定検索を行う
     */
    public synchronized <T> List<T> rawQueryList(Class<T> c, String sql) {
        return rawQueryList(c, sql, null);
    }

    public synchronized <T> List<T> rawQueryList(Class<T> c, String sql, List<String> whereArgs) {
        // The existence check always looks at tableName, even when sql reads a different table.
        // The result's column names or aliases must match the field names of c.
        if(!isExistsTable()){
            return null;
        }
        db = getReadableDatabase();
        List<T> list = new ArrayList<T>();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, convertToArray(whereArgs));
            list = fillList(c, cursor);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDB();
        }
        return list;
    }


    /**
     * データベースにオブジェクトを挿入
     *
     * @param o 挿入されるオブジェクト
     * @return 挿入されたレコードのID
     */
    public synchronized long insert(Object o) {
        // Returns -1 without touching the database when the table does not exist.
        if (!isExistsTable()) {
            return -1;
        }
        db = getWritableDatabase();
        long id = -1;
        // Field names become column names, so o's class must declare fields named exactly like the
        // table columns.
        ContentValues values = convertCVS(o);
        try {
            // SQLiteDatabase.insert returns -1 instead of throwing on a constraint failure, such
            // as a duplicate primary key.
            id = db.insert(tableName, null, values);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDB();
        }
        return id;
    }

    /**
     * Takes values that are already built; updateIsChanged uses this for its fallback insert.
     */
    public synchronized long insert(ContentValues cv) {
        if (!isExistsTable()) {
            return -1;
        }
        db = getWritableDatabase();
        long id = -1;
        try {
            id = db.insert(tableName, null, cv);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDB();
        }
        return id;
    }

    /**
     * データベースにListのオブジェクトを挿入
     *
     * @param objList 挿入されるオブジェクトList
     * @return 挿入されたレコードのID
     */
    public synchronized <T> long insertBatch(List<T> objList) {
        // Throws on a null list and returns -1 for an empty one. Otherwise returns the row ID of
        // the last insert, or -1 when the batch throws and is rolled back. Unlike insert, this
        // does not check that the table exists first.
        int length = objList.size();
        if (length == 0) {
            return -1;
        }
        long id = -1;
        db = getWritableDatabase();
        // All inserts commit together. If a throw skips setTransactionSuccessful, endTransaction
        // rolls back every row of the batch.
        db.beginTransaction();
        try {
            ContentValues values;
            for (Object o : objList) {
                values = convertCVS(o);
                // id is overwritten on each pass, so only the last row's ID survives.
                id = db.insert(tableName, null, values);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            // 失敗時は-1を返す（トランザクションはロールバック）
            e.printStackTrace();
            id = -1;
        } finally {
            db.endTransaction();
            closeDB();
        }
        return id;
    }

    /**
     * データベース内のレコードを削除
     *
     * @param where Where 句
     * @param whereArgs Where 句の変数
     * @return 削除されたレコード数
     */
    public synchronized int delete(String where, List<String> whereArgs) {
        // No table check here. A null where deletes every row, and the method returns -1 only when
        // delete throws.
        int result = -1;
        db = getWritableDatabase();
        try {
            result = db.delete(tableName, where, convertToArray(whereArgs));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDB();
        }
        return result;
    }

    /**
     * データベースのレコードを更新
     *
     * @param cv 更新値
     * @param saveSql 更新条件句
     * @param saveArgs 更新条件句の変数
     * @return 更新数
     */
    public synchronized int update(ContentValues cv, String saveSql, List<String> saveArgs) {
        // Returns the number of rows changed, or -1 if the update throws.
        int result = -1;
        db = getWritableDatabase();
        try {
            result = db.update(tableName, cv, saveSql, convertToArray(saveArgs));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDB();
        }
        return result;
    }

    public synchronized int update(String whereClause, ContentValues values) {
        // Here whereClause is a key column name, not SQL; its value for the match is read from
        // values itself.
        return update(new String[]{ whereClause }, values);
    }

    public synchronized int update(String[] whereClause, ContentValues values) {
        // Wraps the single ContentValues in a one-element list so that the transactional overload
        // handles it.
        return update(whereClause, Arrays.asList(values));
    }

    public synchronized int update(String whereClause, List<ContentValues> values) {
        return update(new String[] {whereClause}, values);
    }

    /**
     * Each ContentValues selects its own row by the values of the key columns it contains. For
     * example, keys {regCode, code} and values {regCode=R1, code=clerk, isChanged=1} bind [R1,
     * clerk], and the matching row gets all three values. The method returns the count from the
     * last ContentValues only, or -1 for an empty list.
     */
    public synchronized int update(String[] whereClause, List<ContentValues> values) {
        int result = -1;
        db = getWritableDatabase();
        db.beginTransaction();
        try {
            // The clause from SqlBuilder must hold one placeholder per key name, in the same order
            // as whereClause, because sqlCv is bound positionally.
            String sqlSelect = new SqlBuilder().buildSelect(whereClause);
            List<String> sqlCv = new ArrayList<>();
            for (ContentValues cv : values) {
                // Reusing the list means it must be cleared for each ContentValues, or arguments
                // from earlier rows would pile up.
                sqlCv.clear();
                for (String where : whereClause) {
                    // Each ContentValues must contain every key column; a missing key yields null
                    // here.
                    sqlCv.add(cv.getAsString(where));
                }
                result = db.update(tableName, cv, sqlSelect, sqlCv.toArray(new String[0]));
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            closeDB();
        }
        return result;
    }

    /**
     * Runs any statement through execSQL and always returns 0, whether it succeeded or how many
     * rows it touched.
     */
    public synchronized int update(String sql) {
        db = getWritableDatabase();
        try {
            db.execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDB();
        }
        return 0;
    }

    /**
     * データベースデータ成分<Field,Variable>を設定値に変換する
     *
     * @param o 設定値を転換オブジェクト
     * @return ContentValues
     */
    private ContentValues convertCVS(Object o) {
        ContentValues values = new ContentValues();
        // getDeclaredFields covers only fields declared by o's own class, not inherited ones.
        // Fields of types not listed below, such as byte[] or char, are left out of the values.
        Field[] filds = o.getClass().getDeclaredFields();
        for (Field filed : filds) {
            // Skips static fields such as constants, which are not row data.
            if (!Modifier.isStatic(filed.getModifiers())) {
                // Lets private fields be read; access is switched back off after each field.
                filed.setAccessible(true);
                try {
                    String key = filed.getName();
                    Class<?> classType = filed.getType();
                    if (String.class.equals(classType)) {
                        values.put(key, (String)filed.get(o));
                    } else if (Boolean.class.equals(classType) || boolean.class.equals(classType)) {
                        values.put(key, (Boolean) filed.get(o));
                    } else if (Double.class.equals(classType) || double.class.equals(classType)) {
                        values.put(key, (Double) filed.get(o));
                    } else if (Float.class.equals(classType) || float.class.equals(classType)) {
                        values.put(key, (Float) filed.get(o));
                    } else if (Long.class.equals(classType) || long.class.equals(classType)) {
                        values.put(key, (Long) filed.get(o));
                    } else if (Integer.class.equals(classType) || int.class.equals(classType)) {
                        values.put(key, (Integer) filed.get(o));
                    } else if (Short.class.equals(classType) || short.class.equals(classType)) {
                        values.put(key, (Short) filed.get(o));
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                filed.setAccessible(false);
            }
        }
        return values;
    }

    /**
     * ArrayListにデータベースから取得した対象のレコードを格納する
     *
     * @param c Object クラス
     * @param cursor 対象
     * @return Object list
     */
    private <T> List<T> fillList(Class<T> c, Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        List<T> list = new ArrayList<T>();
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            try {
                // Needs an accessible no-argument constructor. If it is missing, the exception is
                // caught and that row is skipped while the loop goes on.
                T o = c.newInstance();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    // If a column has no declared field of exactly that name, NoSuchFieldException
                    // drops the whole row, not just that column.
                    Field field = c.getDeclaredField(cursor.getColumnName(i));
                    // Every column is read as text and then parsed to the field's type. A NULL or
                    // non-numeric value in a numeric field throws an exception this method does
                    // not catch. For example, "1.5" in an int field makes the calling query return
                    // its empty list.
                    String val = cursor.getString(i);
                    field.setAccessible(true);
                    Class<?> classType = field.getType();
                    if (String.class.equals(classType)) {
                        field.set(o, val);
                    } else if (Boolean.class.equals(classType) || boolean.class.equals(classType)) {
                        // A stored 1, or the text "true" in any letter case, gives true. Any
                        // other text gives false.
                        field.set(o, "1".equals(val) || Boolean.parseBoolean(val));
                    } else if (Double.class.equals(classType) || double.class.equals(classType)) {
                        field.set(o, Double.parseDouble(val));
                    } else if (Float.class.equals(classType) || float.class.equals(classType)) {
                        field.set(o, Float.parseFloat(val));
                    } else if (Long.class.equals(classType) || long.class.equals(classType)) {
                        field.set(o, Long.parseLong(val));
                    } else if (Integer.class.equals(classType) || int.class.equals(classType)) {
                        field.set(o, Integer.parseInt(val));
                    } else if (Short.class.equals(classType) || short.class.equals(classType)) {
                        field.set(o, Short.parseShort(val));
                    }
                    field.setAccessible(false);
                }
                list.add(o);
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    private SQLiteDatabase getReadableDatabase() {
        // SQLiteOpenHelper caches its database, so after closeDB this reopens it.
        return helper.getReadableDatabase();
    }

    private SQLiteDatabase getWritableDatabase() {
        return helper.getWritableDatabase();
    }

    private String[] convertToArray(List<String> args) {
        // A null list stays null, so nothing is bound; an empty list gives an empty array.
        return args == null ? null : args.toArray(new String[0]);
    }

    /**
     * TABLEの存在を確認する
     *
     * @return true テーブル存在の場合、false　テーブルがない場合
     */
    private boolean isExistsTable() {
        // Opens and closes the database itself. This is why every caller calls getReadableDatabase
        // again after the check.
        db = getReadableDatabase();
        Cursor cursor = null;
        boolean ret = false;
        try {
            // sqlite_master lists every table in the file. The table name is bound as an argument,
            // and any exception leaves the result false.
            cursor = db.query("sqlite_master",
                              null,
                              "type = 'table' and name = ?",
                              new String[] { tableName },
                              null,
                              null,
                              null);
            if (cursor != null && cursor.getCount() > 0) {
                ret = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDB();
        }
        return ret;
    }

    /**
     * DBを閉じる
     */
    private void closeDB(){
        try{
            // Closes only the handle held in db; exceptions are printed so that a finally block
            // never throws.
            db.close();
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * レジストされたテーブルレコードを削除
     *
     * @param regCode 登録情報
     * @return 削除されたレコード数
     */
    public synchronized int deleteIsChanged(String  regCode){

        // Matches on regCode alone, so every type's row for that registration is removed.
        String sql = DBHelper.FIELD_REG_CODE + " = ?";
        int ret = delete(sql, Arrays.asList(regCode));
        return ret;
    }

    /**
     * DBに更新保存を行う。
     *
     * @param type タイプ
     * @param isChanged 更新しているかどうか
     * @return 更新数
     */
    public synchronized int updateIsChanged(String type, boolean isChanged) {

        // Uses the registration code currently selected in RegConnectInfo. When it is null or
        // empty, nothing is written and 0 is returned.
        String regCode = RegConnectInfo.getSelectRegCode();
        if(TextUtils.isEmpty(regCode)){
            return 0;
        }
        ContentValues cv = new ContentValues();
        cv.put(DBHelper.FIELD_REG_CODE, regCode);
        cv.put(DBHelper.FIELD_CODE, type);
        // Stored as 0 or 1, which queryIsChanged reads back with getInt.
        cv.put(DBHelper.FIELD_IS_CHANGED, (isChanged? 1: 0));

        int ret = 0;
        //データがある場合はUpdate処理
        ret = update(new String[]{DBHelper.FIELD_REG_CODE, DBHelper.FIELD_CODE}, cv);
        if (ret > 0) {
            return ret;
        } else {
            //データがない場合はInsert処理
            if (-1 != insert(cv)) {
                ret = 1;
            }
        }
        return ret;
    }

    /**
     * 機種から取得し、更新しているかどうか判断
     *
     * @param code
     *            設定機能
     * @return 更新しているか
     */
    public synchronized boolean queryIsChanged(String code) {

        // Returns false when the table is missing or no registration code is selected.
        if(!isExistsTable()){
            return false;
        }
        String regCode = RegConnectInfo.getSelectRegCode();
        if(TextUtils.isEmpty(regCode)){
            return false;
        }

        db = getReadableDatabase();
        String sql = "select * from " + tableName
                + " where " + DBHelper.FIELD_REG_CODE + " = ?"
                + " AND " + DBHelper.FIELD_CODE + " = ?";
        boolean ret = false;

        Cursor c = null;
        try {
            // The primary key allows at most one row for this pair, so the loop sees that row or
            // none.
            c = db.rawQuery(sql, new String[] { regCode, code });
            if (c == null) {
                // Returning inside try still runs finally, so the database is closed.
                return ret;
            }
            c.moveToPosition(-1);
            // 最後のレコードの値で判断する
            while (c.moveToNext()) {
                int col = c.getColumnIndex(DBHelper.FIELD_IS_CHANGED);
                // getInt turns the stored text '1' into 1. A NULL or '0' gives 0, which means
                // false.
                if (1 == c.getInt(col)) {
                    ret = true;
                } else {
                    ret = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
            closeDB();
        }
        return ret;
    }

}
