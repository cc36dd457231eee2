package jp.co.dradania.exconnect.diary.request;

import android.content.Context;
import android.os.AsyncTask;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import jp.co.dradania.exconnect.connectlibrary.CloudReceiveDiaryData;
import jp.co.dradania.exconnect.connectlibrary.DataConnectError;
import jp.co.dradania.exconnect.diary.data.WeatherData;
import jp.co.dradania.exconnect.diary.util.CommonUtils;

/**
 * 取得天気情報リクエストクラス
 */
public class GetCloudReceiveWeatherDataRequest extends AsyncTask<Context, Void, Void> {

    /**
     * Implements this interface to handle results of calls to
     * get weather data.
     */
    public interface GetCloudReceiveWeatherDataListener {
        /**
         * Called when weather data has been retrieved successfully.
         * @param weatherDataList List of WeatherData which was retrieved.
         */
        void onSuccess(List<WeatherData> weatherDataList);

        /**
         * Called when a weather data get has failed.
         * @param error an error object if there was an error.
         */
        void onFailed(DataConnectError error);
    }

    /**
     * A non-null mError marks failure. mWeatherDataList is only set when no error occurred.
     */
    private DataConnectError mError;
    private List<WeatherData> mWeatherDataList;
    private String mStartDate;
    private String mEndDate;
    private GetCloudReceiveWeatherDataListener mListener;

    /**
     * Constructor
     * Sets the listener.
     * @param startDate 対象期間の開始日
     * @param endDate 対象期間の終了日
     * @param listener 取得結果返答リスナー
     */
    public GetCloudReceiveWeatherDataRequest(String startDate, String endDate, 
            GetCloudReceiveWeatherDataListener listener) {
        this.mStartDate = startDate;
        this.mEndDate = endDate;
        this.mListener = listener;
    }
    
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Context... params) {
        CloudReceiveDiaryData request = new CloudReceiveDiaryData(params[0]);
        JSONArray resultsJson = null;
        // Only the date range comes from this request; the other arguments are fixed. ERROR
        // returns early. A result other than ERROR or SUCCESS leaves resultsJson null, which ends
        // as an empty list reported through onSuccess.
        switch (request.sendRequest(
                1, mStartDate, mEndDate, 0, null)) {
            case ERROR:
                mError = request.getErrorResult();
                return null;
            case SUCCESS:
                resultsJson = request.getJsonResult();
                break;
            default:
                break;
        }
        
        // 取得された WeatherData をリストに変換
        mWeatherDataList = getWeatherDataFromJSONArray(resultsJson);
        return null;
    }

    @Override
    protected void onPostExecute(Void v) {
        super.onPostExecute(v);
        // Runs on the main thread. An error takes precedence. On success the list is never null,
        // but it may be empty.
        if (!CommonUtils.isNull(mError)) {
            mListener.onFailed(mError);
        } else {
            mListener.onSuccess(mWeatherDataList);
        }
    }

    
    /**
     * JSON形式から WeatherData のリストに変換
     * @param resultsJson JSONArray
     * @return List of WeatherData
     */
    private List<WeatherData> getWeatherDataFromJSONArray(JSONArray resultsJson) {
        // Always returns a non-null list, which is empty for a null or empty array.
        List<WeatherData> list = new ArrayList<>();
        if (CommonUtils.isNull(resultsJson) || resultsJson.size() == 0) {
            return list;
        }
        
        // Keeps the server's order, with one WeatherData per element. The field mapping is done by
        // WeatherData.of.
        for (int i = 0; i < resultsJson.size(); i++) {
            JSONObject jsonObj = resultsJson.getJSONObject(i);
            WeatherData data = WeatherData.of(jsonObj);
            list.add(data);
        }
        
        return list;
    }
}
