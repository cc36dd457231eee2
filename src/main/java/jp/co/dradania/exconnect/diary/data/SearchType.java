/*
 * Lists the diary search kinds, each with a numeric type and a label string resource. A nested
 * enum lists the days of the week for day searches and takes their labels from the default
 * locale's weekday names.
 */
package jp.co.dradania.exconnect.diary.data;

import java.text.DateFormatSymbols;

import jp.co.dradania.exconnect.R;

/**
 * 日報検索タイプ enum
 */
public enum SearchType {

    NONE (0, R.string.D_search_none),
    KEYWORD (1, R.string.D_search_keyword),
    /**
     * KEYWORD and HASHTAG share type 1, so getType alone cannot tell them apart; compare the
     * constants themselves.
     */
    HASHTAG (1, R.string.D_search_hash),
    DAY(2, R.string.D_search_day),
    NICKNAME(3, R.string.D_search_nickname);

    private int mType;
    private int mLabelRes;

    SearchType(int type, int labelResId) {
        this.mType = type;
        this.mLabelRes = labelResId;
    }

    //種別
    public int getType() {
        return mType;
    }

    //ラベルリソースID
    public int getLabelRes() {
        return mLabelRes;
    }

    /**
     * 曜日検索用enum
     */
    public enum DayType {
        NONE(-1),
        SUN(0),
        MON(1),
        TUE(2),
        WED(3),
        THU(4),
        FRI(5),
        SAT(6);

        private int mType;

        DayType(int type) {
            this.mType = type;
        }

        //種別
        public int getType() {
            return mType;
        }

        //曜日文字列取得処理
        public String getDayOfWeekLabel() {
            if (getType() == NONE.getType()) {
                return "";
            }
            String[] weekArray = new DateFormatSymbols().getWeekdays();
            // getWeekdays indexes from Calendar.SUNDAY (1) and leaves index 0 empty, so the +1
            // maps SUN(0) to index 1 and SAT(6) to index 7.
            return weekArray[getType() + 1];
        }
    }
}
