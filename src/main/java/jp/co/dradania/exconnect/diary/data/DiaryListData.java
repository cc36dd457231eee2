/*
 * Wraps one row of a diary list, holding exactly one of three payloads chosen by the constructor
 * used: a graph data list, weather for a title row, or a diary entry. Readers call getContentType
 * first to know which getter carries data, because the other two return null.
 */
package jp.co.dradania.exconnect.diary.data;

import java.io.Serializable;
import java.util.List;

public class DiaryListData implements Serializable {

    private static final long serialVersionUID = 1L;

    public enum ContentType {
        TITLE,
        DIARY,
        GRAPH
    }

    private ContentType mContentType;
    private WeatherData mWeatherData;
    private DiaryData mDiaryData;
    private List<GraphData> mGraphDataList;

    public DiaryListData(List<GraphData> list) {
        mContentType = ContentType.GRAPH;
        mGraphDataList = list;
    }

    public DiaryListData(WeatherData weatherData) {
        mContentType = ContentType.TITLE;
        mWeatherData = weatherData;
    }

    public DiaryListData(DiaryData data) {
        mContentType = ContentType.DIARY;
        mDiaryData = data;
    }

    public ContentType getContentType() {
        return mContentType;
    }

    public WeatherData getWeatherData() {
        return mWeatherData;
    }

    public DiaryData getDiaryData() {
        return mDiaryData;
    }

    public List<GraphData> getGraphDataList() {
        return mGraphDataList;
    }
}
