package jp.co.dradania.exconnect.diary.request;

import android.content.Context;
import android.os.AsyncTask;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import jp.co.dradania.exconnect.connectlibrary.CloudReceiveSalesData;
import jp.co.dradania.exconnect.connectlibrary.DataConnectError;
import jp.co.dradania.exconnect.diary.data.SalesData;
import jp.co.dradania.exconnect.diary.util.CommonUtils;

/**
 * 売上金額の取得リクエストクラス
 */
public class GetCloudReceiveSalesDataRequest extends AsyncTask<Context, Void, Void> {

    /**
     * Implements this interface to handle results of calls to
     * get sales data.
     */
    public interface GetCloudReceiveSalesDataListener {
        /**
         * Called when sales data has been retrieved successfully.
         * @param salesDataList List of SalesData which was retrieved.
         */
        void onSuccess(List<SalesData> salesDataList);

        /**
         * Called when a sales data get has failed.
         * @param error an error object if there was an error.
         */
        void onFailed(DataConnectError error);
    }

    /**
     * A non-null mError marks failure. mSalesDataList is only set when no error occurred.
     */
    private DataConnectError mError;
    private List<SalesData> mSalesDataList;
    private String mRegcode;
    private String mStartDate;
    private String mEndDate;
    private GetCloudReceiveSalesDataListener mListener;

    /**
     * Constructor
     * Sets the listener.
     * @param regcode Regcode
     * @param startDate 対象期間の開始日
     * @param endDate 対象期間の終了日
     * @param listener 取得結果返答リスナー
     */
    public GetCloudReceiveSalesDataRequest(String regcode, String startDate, String endDate, 
            GetCloudReceiveSalesDataListener listener) {
        this.mRegcode = regcode;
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
        CloudReceiveSalesData request = new CloudReceiveSalesData(params[0]);
        JSONArray resultsJson = null;
        // ERROR returns early. A result other than ERROR or SUCCESS leaves resultsJson null. That
        // becomes an empty list, so the listener still gets onSuccess.
        switch (request.sendRequest(mRegcode, 1, mStartDate, mEndDate)) {
            case ERROR:
                mError = request.getErrorResult();
                return null;
            case SUCCESS:
                resultsJson = request.getJsonResult();
                break;
            default:
                break;
        }
        
        // 取得された SalesData をリストに変換
        mSalesDataList = getSalesDataFromJSONArray(resultsJson);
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
            mListener.onSuccess(mSalesDataList);
        }
    }

    
    /**
     * JSON形式から SalesData のリストに変換
     * @param resultsJson JSONArray
     * @return List of SalesData
     */
    private List<SalesData> getSalesDataFromJSONArray(JSONArray resultsJson) {
        // Always returns a non-null list, which is empty for a null or empty array.
        List<SalesData> list = new ArrayList<>();
        if (CommonUtils.isNull(resultsJson) || resultsJson.size() == 0) {
            return list;
        }
        
        // Keeps the server's order, with one SalesData per element. The field mapping is done by
        // SalesData.of.
        for (int i = 0; i < resultsJson.size(); i++) {
            JSONObject jsonObj = resultsJson.getJSONObject(i);
            SalesData data = SalesData.of(jsonObj);
            list.add(data);
        }
        
        return list;
    }
}
