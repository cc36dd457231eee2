/*
 * Routes a diary or weather fetch to one of two singleton servers, chosen by data type, after
 * clamping the end date to today. sendRequest stores the type, and getJsonResult and
 * getErrorResult use it to read from the same server. For that reason they must follow sendRequest
 * on the same instance. Before any request mDataType is 0, which selects diary.
 */
package jp.co.dradania.exconnect.connectlibraryhikesiyastub;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;

import java.util.Calendar;
import java.util.Date;

import jp.co.dradania.exconnect.connectlibrary.DataConnectError;
import jp.co.dradania.exconnect.connectlibrary.ExResult;
import jp.co.dradania.exconnect.diary.util.CommonUtils;
import jp.co.dradania.exconnect.diary.util.DateUtils;

public class CloudReceiveDiaryData {
    private final static String LOG_TAG = CloudReceiveDiaryData.class.getSimpleName();

    private Context mContext;
    /**
     * 0 selects the diary server; any other value selects the weather server.
     */
    private int mDataType;

    public CloudReceiveDiaryData(Context context) {
        mContext = context;
    }

    public ExResult sendRequest(int datatype,
                                String startdate,
                                String enddate,
                                int searchtype,
                                String searchstr) {
        // ログ追加
        Log.d(LOG_TAG, "※sendRequest ------------------------------");
        Log.d(LOG_TAG, "※datatype : " + String.valueOf(datatype));
        Log.d(LOG_TAG, "※startdate : " + startdate);
        Log.d(LOG_TAG, "※enddate : " + enddate);
        Log.d(LOG_TAG, "※searchtype : " + String.valueOf(searchtype));
        if (!CommonUtils.isEmpty(searchstr)) {
            Log.d(LOG_TAG, "※searchstr : " + searchstr);
        } else {
            Log.d(LOG_TAG, "※searchstr : ");
        }
        Log.d(LOG_TAG, "※----------------------------------------");
        mDataType = datatype;

        // Today at local midnight, used as the upper bound for the end date.
        Calendar cal1 = Calendar.getInstance();
        cal1.set(Calendar.HOUR_OF_DAY, 0);
        cal1.set(Calendar.MINUTE, 0);
        cal1.set(Calendar.SECOND, 0);
        cal1.set(Calendar.MILLISECOND, 0);
        Date date1 = cal1.getTime();

        Date date2 = DateUtils.formatReportJSONStringDATE(enddate);
        // An end date after today is replaced by today in report format; for example, with today
        // the 14th, an end of the 20th becomes the 14th. The start date is not checked.
        if (date1.getTime() < date2.getTime()) {
            enddate = DateUtils.formatReportDATEJSONString(date1);
        }

        // 日記の場合と天気の場合でそれぞれ呼び出し
        if (mDataType == 0) {
            // Only the diary server receives the search type and string; the weather server gets
            // just the dates.
            return DiaryDataServer.getInstance(mContext).sendRequest(startdate,
                    enddate,
                    searchtype,
                    searchstr);
        } else {
            return WeatherDataServer.getInstance().sendRequest(startdate, enddate);
        }
    }

    public JSONArray getJsonResult() {
        // 日記の場合と天気の場合でそれぞれ呼び出し
        if (mDataType == 0) {
            return DiaryDataServer.getInstance(mContext).getJsonResult();
        } else {
            return WeatherDataServer.getInstance().getJsonResult();
        }
    }

    public DataConnectError getErrorResult() {
        // 日記の場合と天気の場合でそれぞれ呼び出し
        if (mDataType == 0) {
            return DiaryDataServer.getInstance(mContext).getErrorResult();
        } else {
            return WeatherDataServer.getInstance().getErrorResult();
        }
    }
}
