package jp.co.dradania.exconnect;

import java.util.Date;

public interface HandleChangedSelectedDateListener {
    /**
     * HomeActivtyのFragmentで何かの日付が選択変更されたら呼び出される
     * @param startDate 選択された開始日付 なし(null)の場合あり
     * @param endDate 選択された終了日付 なし(null)の場合あり
     */
    public void onChangedSelectedDates(Date startDate,Date endDate);
}
