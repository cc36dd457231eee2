/*
 * Keeps a process-wide stub weather store. The status of each request comes from JsonGetter's
 * shared error document, while the weather data is fetched once and then kept in memory in
 * mServerData. sendRequest records the date range that getJsonResult later filters by, so it
 * should be called first. addWeather updates the cached list in place and keeps it in date order,
 * so later reads see the new entry without another fetch.
 */
package jp.co.dradania.exconnect.connectlibraryhikesiyastub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import jp.co.dradania.exconnect.connectlibrary.DataConnectError;
import jp.co.dradania.exconnect.connectlibrary.ExResult;
import jp.co.dradania.exconnect.diary.data.WeatherData;
import jp.co.dradania.exconnect.diary.util.CommonUtils;
import jp.co.dradania.exconnect.diary.util.DateUtils;

public class WeatherDataServer {
    /**
     * Cached weather list in ascending report-date order; addWeather relies on that order to place
     * new entries. It is null until the first successful fetch.
     */
    private List<WeatherData> mServerData = null;
    private static WeatherDataServer sInstance = null;

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized WeatherDataServer getInstance() {
        if (CommonUtils.isNull(sInstance)) {
            sInstance = new WeatherDataServer();
        }
        return sInstance;
    }

    private String mStartDate;
    private String mEndDate;

    /**
     * Stores the date range and returns the status for RECEIVE_WEATHER; no weather data is fetched
     * here.
     */
    public ExResult sendRequest(final String startDate, final String endDate) {
        mStartDate = startDate;
        mEndDate = endDate;
        // ステータスチェックのみ、データの取得はJsonGetterにて行う
        final ExResult exResult = JsonGetter.getExResult(
                JsonGetter.TAG_RECEIVE_WEATHER);
        return exResult;
    }

    /**
     * Reruns the status check with the stored range. Only NOTING returns early with an empty
     * array; ERROR still goes on to read data. A failed data fetch also gives an empty array,
     * never null.
     */
    public JSONArray getJsonResult() {
        // まずは送信
        final ExResult exResult = sendRequest(mStartDate, mEndDate);
        // NOTINGの場合は空JSONArrayを返却する
        if (exResult == ExResult.NOTING) {
            return new JSONArray();
        }
        JSONArray jsonArray = getJSONArrayData(mStartDate, mEndDate);
        if (CommonUtils.isNull(jsonArray)) {
            return new JSONArray();
        }
        return jsonArray;
    }

    public DataConnectError getErrorResult() {
        return JsonGetter.getError(
                JsonGetter.TAG_RECEIVE_WEATHER);
    }

    /**
     * Adds or replaces one entry in the cache after a SUCCESS status, using only the first element
     * of jsonArray. That array must be non-empty, and mServerData must already be loaded through
     * getJsonResult. Example: with cached dates 1, 3, 5 and a request for 4, no date matches, 4 is
     * not before 1 and not after 5, so it goes between 3 and 5, giving 1, 3, 4, 5.
     */
    ExResult addWeather(final JSONArray jsonArray) {
        // ステータスチェックのみ、データの取得はJsonGetterにて行う
        final ExResult exResult = JsonGetter.getExResult(
                JsonGetter.TAG_ADD_WEATHER);
        if (exResult != ExResult.SUCCESS) {
            return exResult;
        }

        // 今までのデータはInstanceが保持しているので、ここでも変更する
        final List<WeatherData> newData = getWeatherDataFromJSONArray(jsonArray);
        final WeatherData requestData = newData.get(0);
        if (mServerData.isEmpty()) {
            mServerData.add(requestData);
            return exResult;
        }

        long requestDataDateTime = DateUtils.formatReportJSONStringDATE(
                requestData.getReportdate()).getTime();
        // 日付の一番遠いものから検索をかけていく
        for (int i = 0; i < mServerData.size(); i++) {
            // 同じ日付の場合、データを入れ替える
            if (requestDataDateTime
                    == DateUtils.formatReportJSONStringDATE(
                    mServerData.get(i).getReportdate()).getTime()) {
                mServerData.set(i, requestData);
                return exResult;
            }
        }
        // 先頭の要素よりも古ければ、先頭に登録する
        if (requestDataDateTime <
                DateUtils.formatReportJSONStringDATE(
                        mServerData.get(0).getReportdate()).getTime()) {
            mServerData.add(0, requestData);
            return exResult;
        }
        // 最後の要素よりも新しければ、末尾に登録する
        if (DateUtils.formatReportJSONStringDATE(
                mServerData.get(mServerData.size() - 1).getReportdate()).getTime()
                < requestDataDateTime) {
            mServerData.add(requestData);
            return exResult;
        }

        // 前後の要素の間に挿入する
        for (int i = 0; i < mServerData.size() - 1; i++) {
            long mini = DateUtils.formatReportJSONStringDATE(
                    mServerData.get(i).getReportdate()).getTime();
            long after = DateUtils.formatReportJSONStringDATE(
                    mServerData.get(i + 1).getReportdate()).getTime();
            if (mini < requestDataDateTime && requestDataDateTime < after) {
                mServerData.add(i + 1, requestData);
                return exResult;
            }
        }

        // Reached only when no gap fits, which can only happen if the cached list is not in
        // ascending order.
        return ExResult.ERROR;
    }

    DataConnectError getAddWeatherErrorResult() {
        return JsonGetter.getError(
                JsonGetter.TAG_ADD_WEATHER);
    }

    /**
     * Keeps entries whose report date falls within the range, inclusive at both ends; for example,
     * range 2 to 4 over cached dates 1, 2, 3, 5 gives 2 and 3. It returns null only when the data
     * could not be loaded.
     */
    private JSONArray getJSONArrayData(final String startDate, final String endDate) {
        // JSONArrayを作成するためには、
        // まずDataServerで保持しているデータを取得
        final List<WeatherData> allDataList = getAllDataList();
        if (CommonUtils.isNull(allDataList)) {
            return null;
        }
        // 新規リストを生成して、日付を絞り込む
        List<WeatherData> updateDataList = new ArrayList<>();
        long startDateLong = DateUtils.formatReportJSONStringDATE(startDate).getTime();
        long endDateLong = DateUtils.formatReportJSONStringDATE(endDate).getTime();
        for (int i = 0; i < allDataList.size(); i++) {
            final WeatherData weatherData = allDataList.get(i);
            long dateLong = DateUtils.formatReportJSONStringDATE(weatherData.getReportdate()).getTime();
            if (startDateLong <= dateLong && dateLong <= endDateLong) {
                updateDataList.add(weatherData);
            }
        }

        return getJSONArrayFromWeatherData(updateDataList);
    }

    /**
     * Fetches only while the cache is null. A failed fetch is tried again on the next call, and a
     * successful one is never refreshed.
     */
    private List<WeatherData> getAllDataList() {
        // データがnullな時はサーバーにアクセス
        if (CommonUtils.isNull(mServerData)) {
            // まずダミーデータでは、JsonGetterで行う
            final JSONArray jsonArray = JsonGetter.getJsonResult(JsonGetter.URL_WEATHER_DATA);
            if (CommonUtils.isNull(jsonArray)) {
                mServerData = null;
            } else {
                mServerData = getWeatherDataFromJSONArray(jsonArray);
            }
        }
        return mServerData;
    }

    /**
     * Each output entry carries only reportdate and the weather type id.
     */
    private JSONArray getJSONArrayFromWeatherData(final List<WeatherData> weatherDataList) {
        JSONArray jsonArray = new JSONArray();
        for (WeatherData weatherData : weatherDataList) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("reportdate", weatherData.getReportdate());
            jsonObject.put("weather", weatherData.getWeatherType().getId());
            jsonArray.add(jsonObject);
        }

        return jsonArray;
    }

    /**
     * Null or empty input gives an empty list, never null.
     */
    private List<WeatherData> getWeatherDataFromJSONArray(final JSONArray jsonArray) {
        List<WeatherData> weatherDataList = new ArrayList<>();
        if (CommonUtils.isNull(jsonArray) || jsonArray.size() == 0) {
            return weatherDataList;
        }
        for (int i = 0; i < jsonArray.size(); i++) {
            weatherDataList.add(
                    WeatherData.of(jsonArray.getJSONObject(i)));
        }

        return weatherDataList;
    }
}
