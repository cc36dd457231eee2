/*
 * Callback receiving the start and end of a newly changed date selection.
 */
package jp.co.dradania.exconnect.calendar;

import java.util.Date;

/**
 * 期間が変更された時のコールバッククラス
 *
 */
public interface HandleChangedSelectedDateListener {

	 public void onChangedSelectedDates(Date startDate, Date endDate);
}
