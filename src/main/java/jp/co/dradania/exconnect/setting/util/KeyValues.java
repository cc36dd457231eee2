/*
 * Wraps a LinkedHashMap so insertion order is kept. get and getAsString read the same map, and
 * both list getters build fresh copies, so changing a returned list leaves the map untouched.
 */
package jp.co.dradania.exconnect.setting.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 登録順を保持するキー・値の組（リストダイアログの選択肢など）。
 * getKeys と getValues は同じ順序で返す。
 */
public class KeyValues {

    private final LinkedHashMap<String, String> map = new LinkedHashMap<>();

    /**
     * 既存キーは登録順を変えずに値のみ置き換える。
     */
    public void put(String key, String value) {
        // Example: put a, then b, then a again lists the keys as a, b.
        map.put(key, value);
    }

    public String get(String key) {
        return map.get(key);
    }

    /**
     * @return 値、キーがない場合 null
     */
    public String getAsString(String key) {
        return map.get(key);
    }

    public List<String> getKeys() {
        return new ArrayList<>(map.keySet());
    }

    public List<String> getValues() {
        return new ArrayList<>(map.values());
    }
}
