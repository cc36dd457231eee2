/*
 * Holds one point of the graph: a date, its net amount, whether a diary exists that day, and the
 * weather type. All fields are set in the constructor, and the class offers only getters.
 */
package jp.co.dradania.exconnect.diary.data;

import java.io.Serializable;
import java.util.Date;

/**
 * グラフデータクラス
 */
public class GraphData implements Serializable {

    private static final long serialVersionUID = 1L;

    private Date mDate;

    private long mNetAmount;

    private boolean mHasDiary;

    private WeatherType mWeather;

    public GraphData(Date date, long netAmount, boolean hasDiary, WeatherType weather) {
        mDate = date;
        mNetAmount = netAmount;
        mHasDiary = hasDiary;
        mWeather = weather;
    }

    public Date getDate() {
        return mDate;
    }

    public long getNetAmount() {
        return mNetAmount;
    }

    public boolean hasDiary() {
        return mHasDiary;
    }

    public WeatherType getWeather() {
        return mWeather;
    }
}
