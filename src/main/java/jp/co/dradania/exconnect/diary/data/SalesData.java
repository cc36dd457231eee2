/*
 * Turns one day's sales entry from a fastjson object into a date string and a net amount.
 */
package jp.co.dradania.exconnect.diary.data;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

/**
 * 売上データクラス
 */
public class SalesData implements Serializable {

    private static final long serialVersionUID = 1L;

    //販売日
    private String date;

    //NET売上
    private long netAmount;

    /**
     * JSON形式の売上データからインスタンス生成
     *
     * @param jsonObject 売上データ
     * @return 変換オブジェクト
     */
    public static SalesData of(JSONObject jsonObject) {
        SalesData data = new SalesData();
        data.setDate(jsonObject.getString("date"));
        // getLongValue yields 0 for a missing key, so a day without a figure reads as zero sales.
        // The setter is private, so the amount can be set only through of().
        data.setNetAmount(jsonObject.getLongValue("netAmount"));
        return data;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public long getNetAmount() {
        return netAmount;
    }

    private void setNetAmount(long netAmount) {
        this.netAmount = netAmount;
    }
}
