/*
 * Maps a reg character-set code, given as text or as a number, to a Java charset name.
 */
package jp.co.dradania.exconnect.connectlibrary;

public enum RegCharacterSet {
    MULTILINGUAL(0, "0", "IBM00858"),
    ARABIA(5, "5", "IBM864"),
    THAI(11, "11", "Windows-874"),
    JAPAN(13, "13", "Shift-JIS");

    int mValCode;
    String mStrCode;
    String mTableName;

    RegCharacterSet(int val, String str, String name) {
        mValCode = val;
        mStrCode = str;
        mTableName = name;
    }

    /**
     * The match is on the exact decimal text, e.g. "5" gives ARABIA; "05", null or any unknown
     * code falls back to MULTILINGUAL.
     */
    public static RegCharacterSet getRegCharacterSet(String str) {
        for (RegCharacterSet ch : values()) {
            if (ch.mStrCode.equals(str)) {
                return ch;
            }
        }
        return MULTILINGUAL;
    }
}
