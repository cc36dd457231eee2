/*
 * Sends diary changes or weather data to a singleton server, chosen by data type and mode, after
 * logging the first JSON object's fields. sendRequest stores the type and mode. getErrorResult
 * uses the same pair to pick the matching error getter, so it must be called after sendRequest on
 * the same instance.
 */
package jp.co.dradania.exconnect.connectlibraryhikesiyastub;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.util.Iterator;

import jp.co.dradania.exconnect.connectlibrary.DataConnectError;
import jp.co.dradania.exconnect.connectlibrary.ExResult;

public class CloudSendDiaryData {
    private final static String LOG_TAG = CloudSendDiaryData.class.getSimpleName();

    private Context mContext;
    private int mDataType;
    private int mMode;

    public CloudSendDiaryData(Context context) {
        mContext = context;
    }

    public ExResult sendRequest(int datatype,
                                int mode,
                                JSONArray jsondata) {
        // ログ追加
        Log.d(LOG_TAG, "※sendRequest ------------------------------");
        Log.d(LOG_TAG, "※datatype : " + String.valueOf(datatype));
        Log.d(LOG_TAG, "※mode : " + mode);
        // Logs each key of the first element. If the array is empty, its first element is not an
        // object, or a value is missing, the caught exception logs the whole array instead.
        try {
            JSONObject json = jsondata.getJSONObject(0);
            Iterator iterator = json.keySet().iterator();
            String key;
            while(iterator.hasNext()){
                key = (String)iterator.next();
                Log.d(LOG_TAG, "※jsondata " + key + " : " + json.getString(key));
            }
        } catch (JSONException | IndexOutOfBoundsException | ClassCastException | NullPointerException e) {
            Log.d(LOG_TAG, "※jsondata : " + jsondata.toJSONString());
        }
        Log.d(LOG_TAG, "※----------------------------------------");

        mDataType = datatype;
        mMode = mode;

        // 日記の場合と天気の場合でそれぞれ呼び出し
        if (mDataType != 1) {
            // Mode 0 adds, 1 deletes and 2 updates; any other mode returns ERROR without calling
            // the server.
            if (mMode == 0) {
                return DiaryDataServer.getInstance(mContext).addDiary(jsondata);
            } else if (mMode == 1) {
                return DiaryDataServer.getInstance(mContext).deleteDiary(jsondata);
            } else if (mMode == 2) {
                return DiaryDataServer.getInstance(mContext).updateDiary(jsondata);
            } else {
                return ExResult.ERROR;
            }
        } else {
            // The mode is ignored for weather; it is always an add.
            return WeatherDataServer.getInstance().addWeather(jsondata);
        }
    }

    public DataConnectError getErrorResult() {
        // 日記の場合と天気の場合でそれぞれ呼び出し
        if (mDataType != 1) {
            if (mMode == 0) {
                return DiaryDataServer.getInstance(mContext).getAddDiaryErrorResult();
            } else if (mMode == 1) {
                return DiaryDataServer.getInstance(mContext).getDeleteDiaryErrorResult();
            } else if (mMode == 2) {
                return DiaryDataServer.getInstance(mContext).getUpdateDiaryErrorResult();
            } else {
                // For an unsupported mode, no server holds an error, so a local one with result
                // 999 is built to match the ERROR from sendRequest.
                DataConnectError error = new DataConnectError();
                error.setErrorMessage("error");
                error.setResult(999);
                return error;
            }
        } else {
            return WeatherDataServer.getInstance().getAddWeatherErrorResult();
        }
    }
}
