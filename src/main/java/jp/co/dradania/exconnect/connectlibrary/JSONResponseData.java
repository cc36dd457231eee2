/*
 * Holds a parsed JSON reply: an error code that is 0 until set, and a sales data array that is
 * null until set. The fields are package-private, so same-package code can also set them directly.
 */
package jp.co.dradania.exconnect.connectlibrary;

import com.alibaba.fastjson.JSONArray;

/**
 * 
 * プロトコル上のJSONレスポンスデータ
 */
public class JSONResponseData {
    /** エラーコード */
    int errorcode;
    /** 売上データ配列 */
    JSONArray salesdata;
    
    /**
     * @return エラーコード
     */
    public int getErrorcode() {
        return errorcode;
    }
    /**
     * @param errorcode エラーコード
     */
    public void setErrorcode(int errorcode) {
        this.errorcode = errorcode;
    }
    /**
     * @return 売上データ配列
     */
    public JSONArray getSalesdata() {
        return salesdata;
    }
    /**
     * @param salesdata 売上データ配列
     */
    public void setSalesdata(JSONArray salesdata) {
        this.salesdata = salesdata;
    }
}
