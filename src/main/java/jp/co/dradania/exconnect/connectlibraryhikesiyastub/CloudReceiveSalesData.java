/*
 * Sends type 1 dashboard requests to a singleton keyed by register code, with the end date clamped
 * to today. Every other type builds a new JsonGetterSalesFeed with the type as a string parameter
 * and runs its GET. getJsonResult and getErrorResult read from whichever path the last sendRequest
 * took.
 */
package jp.co.dradania.exconnect.connectlibraryhikesiyastub;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;

import java.util.Calendar;
import java.util.Date;

import jp.co.dradania.exconnect.connectlibrary.DataConnectError;
import jp.co.dradania.exconnect.connectlibrary.ExResult;
import jp.co.dradania.exconnect.diary.util.DateUtils;

public class CloudReceiveSalesData {

    private final static String LOG_TAG = CloudReceiveSalesData.class.getSimpleName();

    private String mRegCode;
    private int mDataType;
    /**
     * Set only by a non-dashboard request, and mDataType starts at 0. So getJsonResult and
     * getErrorResult need such a request first unless the last type was 1.
     */
    private JsonGetterSalesFeedBase.JsonGetterSalesFeed mJsonGetterSalesFeed;

    /**
     * The context is not kept; nothing here uses it.
     */
    public CloudReceiveSalesData(Context context) {
    }

    public ExResult sendRequest(String regcode, int datatype,
                                String startdate, String enddate) {
        // ログ追加
        Log.d(LOG_TAG, "※sendRequest ------------------------------");
        Log.d(LOG_TAG, "※regcode : " + regcode);
        Log.d(LOG_TAG, "※datatype : " + String.valueOf(datatype));
        Log.d(LOG_TAG, "※startdate : " + startdate);
        Log.d(LOG_TAG, "※enddate : " + enddate);
        Log.d(LOG_TAG, "※----------------------------------------");

        mDataType = datatype;
        if (mDataType == 1) {
            // Updated only for dashboard requests; it is the key the later result and error
            // lookups use.
            mRegCode = regcode;
            Calendar cal1 = Calendar.getInstance();
            cal1.set(Calendar.HOUR_OF_DAY, 0);
            cal1.set(Calendar.MINUTE, 0);
            cal1.set(Calendar.SECOND, 0);
            cal1.set(Calendar.MILLISECOND, 0);
            Date date1 = cal1.getTime();
            Date date2 = DateUtils.formatReportJSONStringDATE(enddate);
            // Clamps an end date after today to today; the sales feed branch below passes the end
            // date unchanged.
            if (date1.getTime() < date2.getTime()) {
                enddate = DateUtils.formatReportDATEJSONString(date1);
            }
            return DashboardSalesDataServer.getInstance().sendRequest(mRegCode, startdate, enddate);
        } else {
            JsonGetterSalesFeedBase base = new JsonGetterSalesFeedBase();
            // JsonGetterSalesFeed is an inner class, so it needs an outer instance to be created.
            mJsonGetterSalesFeed = base.new JsonGetterSalesFeed();
            mJsonGetterSalesFeed.buildSalesFeedParam(regcode, startdate, enddate,
                    String.valueOf(datatype));
            mJsonGetterSalesFeed.getGET();
            // The status is read back from the getter after getGET returns.
            return mJsonGetterSalesFeed.getExResult();
        }
    }

    public JSONArray getJsonResult() {
        // ダッシュボードの場合とそれ以外でそれぞれ呼び出し
        if (mDataType == 1) {
            return DashboardSalesDataServer.getInstance().getJsonResult(mRegCode);
        } else {
            return mJsonGetterSalesFeed.getJsonResult();
        }
    }

    public DataConnectError getErrorResult() {
        // ダッシュボードの場合とそれ以外でそれぞれ呼び出し
        if (mDataType == 1) {
            return DashboardSalesDataServer.getInstance().getErrorResult(mRegCode);
        } else {
            return mJsonGetterSalesFeed.getError();
        }
    }
}
