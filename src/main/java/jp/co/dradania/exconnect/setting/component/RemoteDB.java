/*
 * Sets the changed flag of the "remote" row in the SETTING table through DBManger; the constructor
 * binds the table before any update.
 */
package jp.co.dradania.exconnect.setting.component;

import android.content.Context;

import jp.co.dradania.exconnect.setting.manager.DBManger;

/**
 * DB操作
 *
 * リモートスキャン
 */
public class RemoteDB {

    private DBManger dbManger;

    public RemoteDB(Context context) {
        dbManger = new DBManger(context);
        dbManger.setTableName("SETTING");
    }

    /**
     * update isChange flag
     *
     * @param isChange new flag
     */
    public void update(boolean isChange) {
        // The flag is stored under the key "remote".
        dbManger.updateIsChanged("remote", isChange);
    }
}
