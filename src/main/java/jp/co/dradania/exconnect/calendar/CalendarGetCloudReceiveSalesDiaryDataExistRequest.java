/*
 * Fetches, on a background thread, which days between a start and end date have sales totals and
 * which have daily report data, then reports both day lists or an error to the listener on the UI
 * thread. The constructor stores the range and listener. doInBackground sends the request and
 * fills either mError or the two lists. onPostExecute then calls onFailed or onSuccess depending
 * on whether mError is set. Both lists come from the same JSON array, scanned twice by two loops
 * that differ only in the key they read.
 */
package jp.co.dradania.exconnect.calendar;

import android.content.Context;
import android.os.AsyncTask;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import jp.co.dradania.exconnect.connectlibrary.CloudReceiveSalesDiaryDataExist;
import jp.co.dradania.exconnect.connectlibrary.DataConnectError;
import jp.co.dradania.exconnect.connectlibrary.ExResult;
import jp.co.dradania.exconnect.diary.util.CommonUtils;

/**
 * レジにおける指定期間の日計レシート集計済みデータ有無及び日報データ有無データの取得要求実行クラス。<p>
 *
 */
public class CalendarGetCloudReceiveSalesDiaryDataExistRequest extends AsyncTask<Context, Void, Void> {

    private String mStartDate = null;
    private String mEndDate = null;
    private List<String> mSalesExistDays = null;
    private List<String> mDiaryExistDays = null;
    private CalendarGetCloudReceiveSalesDiaryDataExistRequestListener mListener = null;
    /**
     * Set only when the request fails; its being non-null is what routes onPostExecute to onFailed
     * instead of onSuccess.
     */
    private DataConnectError mError = null;

    public interface CalendarGetCloudReceiveSalesDiaryDataExistRequestListener{
        void onSuccess(List<String> salesExistDays, List<String> diaryExistDays);
        void onFailed(DataConnectError error);
    }

    /**
     * コンストラクタ。
     * @param startDate 開始日
     * @param endDate 終了日
     * @param listener 実行結果通知
     */
    public CalendarGetCloudReceiveSalesDiaryDataExistRequest(String startDate, String endDate, CalendarGetCloudReceiveSalesDiaryDataExistRequestListener listener) {
        mStartDate = startDate;
        mEndDate = endDate;
        mListener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Context... params) {
        // Only the first Context given to execute is used, so execute must be passed at least one.
        CloudReceiveSalesDiaryDataExist conn = new CloudReceiveSalesDiaryDataExist(params[0]);

        JSONArray jsonResult = null;
        // If sendRequest returns neither SUCCESS nor ERROR, jsonResult stays null, so both lists
        // below come out empty and onSuccess is still called.
        switch(conn.sendRequest(0,mStartDate, mEndDate)) {
            case SUCCESS:
                jsonResult = conn.getJsonResult();
                break;
            case ERROR:
                mError = conn.getErrorResult();
                return null;
        }
        // Each scan returns an empty list, never null, when the array is null or empty.
        mSalesExistDays = getSalesExistDaysFromJSONArray(jsonResult);
        mDiaryExistDays = getDiaryExistDaysFromJSONArray(jsonResult);
        return null;
    }

    @Override
    protected void onPostExecute(Void v) {
        super.onPostExecute(v);

        if (!CommonUtils.isNull(mError)) {
            mListener.onFailed(mError);
        } else {
            mListener.onSuccess(mSalesExistDays, mDiaryExistDays);
        }
    }

    private List<String> getSalesExistDaysFromJSONArray(JSONArray jsonArray) {
        List<String> result = new ArrayList<String>();
        if(CommonUtils.isNull(jsonArray) || jsonArray.size() == 0) {
            return result;
        }

        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject existData = jsonArray.getJSONObject(i);
            String date = existData.getString("date");
            String salesExist = "0";
            if (existData.containsKey("sales")) {
                // Only a value of exactly 1 counts: 0 or 2 become "0" or "2" and fail the check
                // below, and a missing key stays "0". For example, an entry with sales 1 and diary
                // 0 lands in the sales list only.
                salesExist = existData.getIntValue("sales") + "";
            }

            if ("1".equals(salesExist)) {
                result.add(date);
            }
        }
        return result;
    }

    private List<String> getDiaryExistDaysFromJSONArray(JSONArray jsonArray) {
        List<String> result = new ArrayList<String>();
        if(CommonUtils.isNull(jsonArray) || jsonArray.size() == 0) {
            return result;
        }

        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject existData = jsonArray.getJSONObject(i);
            String date = existData.getString("date");
            String diaryExist = "0";
            // Same rule as for sales, read from the diary key, so an entry can appear in either
            // list, both or neither.
            if (existData.containsKey("diary")) {
                diaryExist = existData.getIntValue("diary") + "";
            }

            if ("1".equals(diaryExist)) {
                result.add(date);
            }
        }
        return result;
    }
}
