package jp.co.dradania.exconnect.setting.util;

import com.alibaba.fastjson.JSON;

import java.util.List;

/**
 * JSON変換
 */
public class JsonUtil {

    /**
     * JSON配列文字列をBeanのリストに変換する。
     *
     * @param json  JSON配列
     * @param clazz Beanクラス
     * @return Beanリスト（"null" の場合 null）
     */
    public static <T> List<T> toBeanList(String json, Class<T> clazz) {
        return JSON.parseArray(json, clazz);
    }
}
