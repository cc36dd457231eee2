/*
 * Turns one JSON record into an hourly row with four columns: record number, time range, net count
 * and net amount. Unlike TimeGroup it reads no customer count or gross amount. of() returns null
 * when the hourly zero-skip setting is on and both net values are zero; getData serves positions 0
 * to 3 and builds the time range text on each call.
 */
package jp.co.dradania.exconnect.salestable.data;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

import jp.co.dradania.exconnect.regfile.logical.RegisterSettings;

/**
 * TimeGroup Data
 */
public class TimeGroupEY240JP extends AbstractTableData implements Serializable {

    private static final String endTimeKey = "endtime";
    private static final String netNoKey = "netno";
    private static final String netAmountKey = "netamt";
    private static final String startTimeKey = "starttime";
    private static final String recordKey  = "record";


    private String no;
    private String startDate;
    private String endDate;
    private Long netNo;
    private Long netAmount;

    private String getNo() {
        return no;
    }

    private String getStartDate() {
        return startDate;
    }

    private String getEndDate() {
        return endDate;
    }

    private Long getNetAmount() {
        return netAmount;
    }

    private Long getNetNo() {
        return netNo;
    }

    private void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    private void setNetNo(Long netNo) {
        this.netNo = netNo;
    }

    private void setNetAmount(Long netAmount) {
        this.netAmount = netAmount;
    }

    private void setNo(String no) {
        this.no = no;
    }

    private void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    /**
     * @return between time
     */
    private String getBetweenTime() {
        // The hour is the first two characters, so start and end must be at least two characters
        // long.
        String startHour = getStartDate().substring(0, 2);
        // Minutes are at most two characters after the hour, capped by Math.min at the string
        // length, and default to "00" when nothing follows: "0930" gives "30", "093015" gives
        // "30", and "09" gives "00", so a range reads like "09:30~10:00".
        String startMinute = getStartDate().substring(2, Math.min(4, getStartDate().length())).isEmpty()
                             ? "00" : getStartDate().substring(2, Math.min(4, getStartDate().length()));
        String endHour = getEndDate().substring(0, 2);
        String endMinute = getEndDate().substring(2, Math.min(4, getEndDate().length())).isEmpty()
                           ? "00" : getEndDate().substring(2, Math.min(4, getEndDate().length()));
        return startHour + ":" + startMinute + "~" + endHour + ":" + endMinute;
    }

    @Override
    public Object getData(int columnPosition) {
        Object ret = null;
        // Position 2 is the net count here, not the customer count as in TimeGroup; positions
        // outside 0 to 3 return null.
        switch (columnPosition) {
            case 0:
                ret = getNo();
                break;
            case 1:
                ret = getBetweenTime();
                break;
            case 2:
                ret = getNetNo();
                break;
            case 3:
                ret = getNetAmount();
                break;
        }
        return ret;
    }

    /**
     * zeroskip flag 0: All of null data.
     * @param obj object
     * @return timeGroup
     */
    public static TimeGroupEY240JP of(JSONObject obj) {
        if (RegisterSettings.isZeroSkipHourly() && isZero(obj)) {
            return null;
        }
        TimeGroupEY240JP timeGroup = new TimeGroupEY240JP();
        timeGroup.setNo(obj.getString(recordKey));
        timeGroup.setStartDate(obj.getString(startTimeKey));
        timeGroup.setEndDate(obj.getString(endTimeKey));
        timeGroup.setNetNo(obj.getLong(netNoKey));
        timeGroup.setNetAmount(obj.getLong(netAmountKey));
        return timeGroup;
    }

    /**
     * zeroskip flag 0: All of null data.
     * @param obj json object
     * @return boolean
     */
    private static boolean isZero(JSONObject obj) {
        Long netNo = obj.getLong(netNoKey);
        Long amount = obj.getLong(netAmountKey);
        // Both net values are unboxed and must both be zero for the row to be skipped.
        return netNo == 0 && amount == 0;
    }
}
