// Stand-in for the modified android-times-square (com.squareup:android-times-square) the app was built with:
// OnCalendarZModeReadListener, written from the app's callers (MainActivity), not from the library.
// CalendarPickerView asks it, for the shown period, which days to mark.
package com.squareup.timessquare;

import java.util.List;

public interface OnCalendarZModeReadListener {

    /**
     * Days with a Z (daily reset) report, as "yyyyMMdd".
     * @param startDate first shown day, "yyyyMMdd"
     * @param endDate last shown day, "yyyyMMdd"
     */
    List<String> readZModeDays(String startDate, String endDate);

    /** Days with a diary (log) entry, as "yyyyMMdd"; arguments as readZModeDays. */
    List<String> readLogDays(String startDate, String endDate);
}
