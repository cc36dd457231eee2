/*
 * Holds the weather for one report date, parsed from a fastjson object, and turns the stored
 * integer into a WeatherType for display. The date string ties it to the diary report of the same
 * day.
 */
package jp.co.dradania.exconnect.diary.data;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

import jp.co.dradania.exconnect.diary.util.DateUtils;

/**
 * 天気データクラス
 */
public class WeatherData implements Serializable {

    private static final long serialVersionUID = 1L;

    //レポート日付(日報と紐づける)
    private String reportdate;

    //天気1:晴れ、2:くもり、3:雨、4:雪(日報と紐づける)
    private int weather;

    /**
     * JSON形式の天気データからインスタンス生成
     *
     * @param jsonObject 天気データ
     * @return 変換オブジェクト
     */
    public static WeatherData of(JSONObject jsonObject) {
        WeatherData data = new WeatherData();
        data.setReportdate(jsonObject.getString("date"));
        // A missing weather key reads as 0, which getWeatherType maps to NONE.
        data.setWeather(jsonObject.getIntValue("weather"));
        return data;
    }

    public String getReportdate() {
        return reportdate;
    }

    public void setReportdate(String reportdate) {
        this.reportdate = reportdate;
    }

    private void setWeather(int weather) {
        this.weather = weather;
    }

    /**
     * 日報選択日付文字列取得
     *
     * @return 選択日付文字列
     */
    public String getFormattedReportDate() {
        return DateUtils.formatReportDATEStringFromJSONString(reportdate);
    }

    /**
     * Stores only the ID of the given type, so getWeatherType later returns the same constant
     * through getItem.
     */
    public void setWeather(WeatherType type) {
        weather = type.getId();
    }

    /**
     * 天気 Enum型取得
     *
     * @return 変換オブジェクト
     */
    public WeatherType getWeatherType() {
        // IDs outside 0 to 4, such as 7, also resolve to NONE because getItem falls back to it.
        return WeatherType.getItem(weather);
    }
}
