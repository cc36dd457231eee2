/*
 * Static registry of live activities. Entries are added and removed one by one, and finishAll
 * finishes every registered activity that is not already finishing, then empties the list.
 */
package jp.co.dradania.exconnect.custom;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 起動中のActivityを管理するクラス。
 * CustomActivityが生成時に登録・破棄時に削除し、finishAllで全画面をまとめて終了する。
 */
public class ActivityCollector {

    private static List<Activity> activities = new ArrayList<Activity>();

    private ActivityCollector() {
    }

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        // Removes only the first equal entry, so an activity added twice stays listed once.
        activities.remove(activity);
    }

    /**
     * 管理中のActivityをすべて終了する。
     */
    public static void finishAll() {
        // finish()の中でremoveActivityが呼ばれてもよいように、コピーを回す
        for (Activity activity : new ArrayList<Activity>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // The list is cleared after the loop, so removals made during finish() leave nothing
        // behind.
        activities.clear();
    }
}
