/*
 * Asks the DataExistServer singleton whether data exists for a type over a date range, with the
 * end date clamped to today. getJsonResult and getErrorResult read from the same singleton that
 * getInstance returns for mContext. They therefore report on the last request sent to that server.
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

public class CloudReceiveSalesDiaryDataExist {
    private final static String LOG_TAG = CloudReceiveSalesDiaryDataExist.class.getSimpleName();

    private Context mContext;

    public CloudReceiveSalesDiaryDataExist(Context context) {
        mContext = context;
    }

    public ExResult sendRequest(int datatype,
                                String startdate,
                                String enddate) {
        // ログ追加
        Log.d(LOG_TAG, "※sendRequest ------------------------------");
        Log.d(LOG_TAG, "※datatype : " + String.valueOf(datatype));
        Log.d(LOG_TAG, "※startdate : " + startdate);
        Log.d(LOG_TAG, "※enddate : " + enddate);
        Log.d(LOG_TAG, "※----------------------------------------");

        // Today at local midnight, the latest end date allowed.
        Calendar cal1 = Calendar.getInstance();
        cal1.set(Calendar.HOUR_OF_DAY, 0);
        cal1.set(Calendar.MINUTE, 0);
        cal1.set(Calendar.SECOND, 0);
        cal1.set(Calendar.MILLISECOND, 0);
        Date date1 = cal1.getTime();

        Date date2 = DateUtils.formatReportJSONStringDATE(enddate);
        // An end date after today is replaced by today; for example, with today the 14th, an end
        // of the 20th becomes the 14th. The start date passes unchanged.
        if (date1.getTime() < date2.getTime()) {
            enddate = DateUtils.formatReportDATEJSONString(date1);
        }

        // The type is passed through as given, without checking.
        return DataExistServer.getInstance(mContext).sendRequest(datatype, startdate, enddate);
    }

    public JSONArray getJsonResult() {
        return DataExistServer.getInstance(mContext).getJsonResult();
    }

    public DataConnectError getErrorResult() {
        return DataExistServer.getInstance(mContext).getErrorResult();
    }
}
