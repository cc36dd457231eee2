/*
 * Fetches guidance data from the cloud as a JSON array and hands it to a listener. The task calls
 * getCloudGetGuidanceData on a worker thread, and that method stores either the array or the error
 * in the outer object. onPostExecute then reads those fields, and any stored error wins. The
 * request covers a date window in yyyyMMdd form that ends today. The window starts today when
 * allData is 0 and one year earlier otherwise.
 */
package jp.co.dradania.exconnect.ui;

import android.content.Context;
import android.os.AsyncTask;

import com.alibaba.fastjson.JSONArray;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import jp.co.dradania.exconnect.connectlibrary.CloudGetGuidanceData;
import jp.co.dradania.exconnect.connectlibrary.DataConnectError;
import jp.co.dradania.exconnect.connectlibrary.ExResult;
import jp.co.dradania.exconnect.diary.util.CommonUtils;

public class CloudGetGuidanceDataRequest {

    /**
     * Set only when the request returns ERROR; when present, it makes onPostExecute call onFailed
     * instead of onSuccess.
     */
    private DataConnectError mError;
    static final String TAG = "CloudGetGuidanceDataRequest";

    static final String ID = "id";
    static final String DATATYPE = "datatype";
    static final String STATUS = "status";
    static final String TITLE = "title";
    static final String URL ="url";
    static final String PUBLISHDATE="publishdate";

    private JSONArray resJsonArray;

    /**
     * Selects the start of the date window, 0 for today and any other value for one year back, and
     * is also sent to the server as-is.
     */
    private int allData;

    public CloudGetGuidanceDataRequest(int allData) {
        this.allData = allData;
    }

    /**
     * Inner class; its results come from the outer fields, not from a return value.
     */
    public class CloudGetGuidanceDataTask extends AsyncTask<Context, Void, Void> {

        private CloudGetGuidanceDataRequestListener mListener;
        private Context mContext;

        public CloudGetGuidanceDataTask(Context context, CloudGetGuidanceDataRequestListener listener) {
            this.mListener = listener;
            this.mContext = context;
        }

        @Override
        protected Void doInBackground(Context... params) {

            // The int return is ignored; the outcome reaches onPostExecute only through
            // resJsonArray and mError.
            getCloudGetGuidanceData(params[0]);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (!CommonUtils.isNull(mError)) {
                mListener.onFailed(mError);
            } else {
                mListener.onSuccess(resJsonArray);
            }
        }

        @Override
        protected void onPreExecute() {
        }
    }


    /**
     * Builds the date window, sends the request synchronously, and stores its outcome in
     * resJsonArray or mError. It always returns -1, so callers must read those fields instead.
     */
    public int getCloudGetGuidanceData(Context context) {

        CloudGetGuidanceData cloudData = new CloudGetGuidanceData(context);

        Date currentDates = new Date();
        Date deleteDate;
        String dateformat;

        Calendar c = Calendar.getInstance();
        c.setTime(currentDates);
        // Calendar.add moves back one calendar year and clamps the day if needed, so a February 29
        // base becomes February 28.
        c.add(Calendar.YEAR, -1);

        deleteDate = c.getTime();
        // The end date is taken again after the one-year-back date was computed, so both ends of
        // the window come from separate clock reads.
        currentDates = Calendar.getInstance().getTime();
        if (allData == 0) {
            currentDates = Calendar.getInstance().getTime();
            dateformat = new SimpleDateFormat("yyyyMMdd", Locale.US).format(currentDates);

        } else {
            dateformat = new SimpleDateFormat("yyyyMMdd", Locale.US).format(deleteDate);
        }

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.US);


        // Arguments are the mode, the start date and the end date. With allData 0, start and end
        // are the same day.
        ExResult result = cloudData.sendRequest(allData, dateformat, sdf.format(currentDates));

        switch (result) {
            case SUCCESS:// When the connection succeeded
                resJsonArray = cloudData.getJsonResult();
                break;

            case ERROR:// When the connection failed
                mError = cloudData.getErrorResult();
                break;

            // Other results leave both fields as they were, which onPostExecute reports as
            // success, possibly with a null array.
            default:
                break;
        }
        return -1;
    }

    /**
     * Listener for CloudGetGuidanceData
     */
    public interface CloudGetGuidanceDataRequestListener {
        /**
         * Called at the time of success
         */
        void onSuccess(JSONArray result);

        /**
         * Called at the time of failure
         */
        void onFailed(DataConnectError error);
    }
}
