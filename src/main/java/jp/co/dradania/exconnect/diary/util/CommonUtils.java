package jp.co.dradania.exconnect.diary.util;

/**
 * null・空文字の判定を行う共通Utilクラス。
 */
public class CommonUtils {

    private CommonUtils() {
    }

    /**
     * オブジェクトがnullかどうかを判定する。
     *
     * @param object 判定対象
     * @return true:null / false:null以外
     */
    public static boolean isNull(Object object) {
        return object == null;
    }

    /**
     * 文字列がnullまたは空文字かどうかを判定する。
     *
     * @param str 判定対象
     * @return true:nullまたは空文字 / false:それ以外
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
