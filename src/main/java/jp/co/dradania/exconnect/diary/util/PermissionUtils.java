/*
 * Classifies a runtime permission into three states, OK, NG or NEVER, before storage writing or
 * camera use. Both public checks delegate to checkPermission, which combines the grant check with
 * the rationale check.
 */
package jp.co.dradania.exconnect.diary.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionUtils {

    /**
     * Result of a permission check; OK means the permission is currently granted.
     */
    public enum PermissionStatus {
        OK,
        /**
         * 許可していない場合
         */
        NG,
        /**
         * 許可がない場合も権限リクエストしない（二度と聞かない）場合
         */
        NEVER
    }

    private PermissionUtils() {
    }

    /**
     * WRITE_EXTERNAL_STORAGEの振る舞いを実行する前に権限チェックを行う
     *
     * @param activity アクティビティ
     * @return 権限の状態
     */
    public static PermissionStatus checkWritePermission(Activity activity) {
        return checkPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * CAMERAの振る舞いを実行する前に権限チェックを行う
     *
     * @param activity アクティビティ
     * @return 権限の状態
     */
    public static PermissionStatus checkCameraPermission(Activity activity) {
        return checkPermission(activity, Manifest.permission.CAMERA);
    }

    private static PermissionStatus checkPermission(Activity activity, String permission) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return PermissionStatus.OK;

        } else {

            // 許可されていない場合、ユーザが許可しなかったのか確認する
            // まだリクエストしていない場合は常にfalseを返す
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return PermissionStatus.NG;

            } else {
                // ユーザが許可せず、かつ「二度と聞かない」にチェックを入れた場合
                return PermissionStatus.NEVER;
            }
        }
    }
}
