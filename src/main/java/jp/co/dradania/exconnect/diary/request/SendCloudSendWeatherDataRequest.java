package jp.co.dradania.exconnect.diary.request;

import android.content.Context;
import android.os.AsyncTask;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import jp.co.dradania.exconnect.connectlibrary.CloudSendDiaryData;
import jp.co.dradania.exconnect.connectlibrary.DataConnectError;
import jp.co.dradania.exconnect.diary.data.WeatherType;
import jp.co.dradania.exconnect.diary.util.CommonUtils;

/**
 * 天気の送信リクエストクラス
 */
public class SendCloudSendWeatherDataRequest extends AsyncTask<Context, Void, Void> {

    /**
     * Implements this interface to handle results of calls to
     * send weather data.
     */
    public interface SendCloudSendWeatherDataListener {
        /**
         * Called when the weather has been sent successfully.
         */
        void onSuccess();

        /**
         * Called when a weather send has failed.
         * @param error an error object if there was an error.
         */
        void onFailed(DataConnectError error);
    }

    /**
     * A non-null mError marks failure. No response data is kept, so success carries no values.
     */
    private DataConnectError mError;

    private String mReportDate;
    private WeatherType mWeather;
    private SendCloudSendWeatherDataListener mListener;

    /**
     * Constructor
     * Sets the listener.
     * @param reportDate 日付
     * @param weather 天気
     * @param listener 送信結果返答リスナー
     */
    public SendCloudSendWeatherDataRequest(String reportDate, WeatherType weather, 
            SendCloudSendWeatherDataListener listener) {
        this.mReportDate = reportDate;
        this.mWeather = weather;
        this.mListener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Context... params) {
        CloudSendDiaryData request = new CloudSendDiaryData(params[0]);
        // Only ERROR is checked; every other result is reported as success.
        switch (request.sendRequest(1, 0, getDataJSONArray())) {
            case ERROR:
                mError = request.getErrorResult();
                break;
            default:
                break;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void v) {
        super.onPostExecute(v);
        // Runs on the main thread. An error takes precedence over success.
        if (!CommonUtils.isNull(mError)) {
            mListener.onFailed(mError);
        } else {
            mListener.onSuccess();
        }
    }


    /**
     * Builds a one-element array, for example [{"reportdate": mReportDate, "weather":
     * mWeather.getId()}]. mWeather must not be null, because getId is called on it during
     * doInBackground.
     */
    private JSONArray getDataJSONArray() {
        JSONArray array = new JSONArray();

        JSONObject jsonObj = new JSONObject();
        jsonObj.put("reportdate", mReportDate);
        jsonObj.put("weather", mWeather.getId());

        array.add(jsonObj);
        return array;
    }
}
