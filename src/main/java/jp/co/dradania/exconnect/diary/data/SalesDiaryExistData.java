/*
 * Records, for one date, whether sales data and a diary exist, parsed from a fastjson object by
 * of(). Both markers are stored as ints and count as present only when exactly 1.
 */
package jp.co.dradania.exconnect.diary.data;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

public class SalesDiaryExistData implements Serializable {
    private static final long serialVersionUID = 1L;

    private String date;

    private int sales;

    private int diary;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    private void setSales(int sales) {
        this.sales = sales;
    }

    private void setDiary(int diary) {
        this.diary = diary;
    }

    /**
     * JSON形式の売上、日報存在データからインスタンス生成
     *
     * @param jsonObject 売上データ
     * @return 変換オブジェクト
     */
    public static SalesDiaryExistData of(JSONObject jsonObject) {
        SalesDiaryExistData data = new SalesDiaryExistData();
        data.setDate(jsonObject.getString("date"));
        // A missing key is stored as 0, meaning absent. Any value other than 1, for example 2,
        // also reads as absent in hasSalesData and hasDiaryData.
        data.setSales(jsonObject.containsKey("sales") ? jsonObject.getIntValue("sales") : 0);
        data.setDiary(jsonObject.containsKey("diary") ? jsonObject.getIntValue("diary") : 0);
        return data;
    }

    public boolean hasSalesData() {
        return sales == 1;
    }

    public boolean hasDiaryData() {
        return diary == 1;
    }
}
