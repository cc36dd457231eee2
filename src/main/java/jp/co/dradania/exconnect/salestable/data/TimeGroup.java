/*
 * Turns one JSON record into an hourly row for the sales table with six columns. of() reads the
 * record number, start and end times and four counts (customers, gross amount, net count and net
 * amount), unless the hourly zero-skip setting is on and all four are zero, in which case it
 * returns null. getData serves columns 0 to 5, and column 1 is built on each call by
 * getBetweenTime from the stored start and end strings.
 */
package jp.co.dradania.exconnect.salestable.data;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

import jp.co.dradania.exconnect.regfile.logical.RegisterSettings;

/**
 * TimeGroup Data
 */
public class TimeGroup extends AbstractTableData implements Serializable {

    /**
     * JSON keys for the record; of() and isZero must read the same four count keys for the skip
     * test to match the stored row.
     */
    private static final String noOfCustomerKey = "noofcustomer";
    private static final String grossAmountKey = "grossamt";
    private static final String netNoKey = "netno";
    private static final String netAmountKey = "netamt";
    private static final String startTimeKey = "starttime";
    private static final String endTimeKey = "endtime";
    private static final String recordKey  = "record";


    private String no;
    private String startDate;
    private String endDate;
    private Long noofCustomer;
    private Long gross;
    private Long netNo;
    private Long netAmount;

    private String getNo() {
        return no;
    }

    private String getStartDate() {
        return startDate;
    }

    private Long getNoofCustomer() {
        return noofCustomer;
    }

    private Long getGross() {
        return gross;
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

    private void setNoofCustomer(Long noofCustomer) {
        this.noofCustomer = noofCustomer;
    }

    private void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    private void setGross(Long gross) {
        this.gross = gross;
    }

    /**
     * @return between time
     */
    private String getBetweenTime() {
        // The first two characters are taken as the hour, so start and end strings need at least
        // two characters or substring throws.
        String startHours = getStartDate().substring(0, 2);
        // Everything after the hour is the minute part, and an empty rest becomes "00": for start
        // "0930" and end "10" the result is "09:30~10:00".
        String startMinutes = getStartDate().substring(2).isEmpty()
            ? "00" : getStartDate().substring(2);
        String endHours = getEndDate().substring(0, 2);
        String endMinutes = getEndDate().substring(2).isEmpty()
            ? "00" : getEndDate().substring(2);
        return startHours + ":" + startMinutes + "~" + endHours + ":" + endMinutes;
    }

    @Override
    public Object getData(int columnPosition) {
        Object ret = null;
        // Column 1 is computed on each call rather than stored; positions outside 0 to 5 return
        // null.
        switch (columnPosition) {
            case 0:
                ret = getNo();
                break;
            case 1:
                ret = getBetweenTime();
                break;
            case 2:
                ret = getNoofCustomer();
                break;
            case 3:
                ret = getGross();
                break;
            case 4:
                ret = getNetNo();
                break;
            case 5:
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
    public static TimeGroup of(JSONObject obj) {
        // Shares the hourly zero-skip setting with TimeGroupEY240JP.
        if (RegisterSettings.isZeroSkipHourly() && isZero(obj)) {
            return null;
        }
        TimeGroup timeGroup = new TimeGroup();
        timeGroup.setNo(obj.getString(recordKey));
        timeGroup.setStartDate(obj.getString(startTimeKey));
        timeGroup.setEndDate(obj.getString(endTimeKey));
        timeGroup.setNoofCustomer(obj.getLong(noOfCustomerKey));
        timeGroup.setGross(obj.getLong(grossAmountKey));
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
        Long noofCustomer = obj.getLong(noOfCustomerKey);
        Long gross = obj.getLong(grossAmountKey);
        Long netNo = obj.getLong(netNoKey);
        Long amount = obj.getLong(netAmountKey);
        // A row is skipped only when all four counts are zero; one nonzero value, such as netNo 1,
        // keeps it.
        return noofCustomer == 0 && gross == 0 && netNo == 0 && amount == 0;
    }
}
