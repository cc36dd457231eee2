/*
 * Fetches SalesDiaryExistData entries for a start and end date from the cloud on a background
 * thread and hands them to a listener on the UI thread. doInBackground either records an error and
 * stops, or converts each JSON element into an entry. onPostExecute calls onFailed or onSuccess
 * according to whether an error was set.
 */
package jp.co.dradania.exconnect.diary.request;

import android.content.Context;
import android.os.AsyncTask;

import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.List;

import jp.co.dradania.exconnect.connectlibrary.CloudReceiveSalesDiaryDataExist;
import jp.co.dradania.exconnect.connectlibrary.DataConnectError;
import jp.co.dradania.exconnect.connectlibrary.ExResult;
import jp.co.dradania.exconnect.diary.data.SalesDiaryExistData;
import jp.co.dradania.exconnect.diary.util.CommonUtils;

public class GetCloudReceiveDiaryDataExistRequest extends AsyncTask<Context, Void, Void> {
    private String mStartDate;
    private String mEndDate;
    /**
     * Stays null when the request fails; onSuccess is then not called.
     */
    private List<SalesDiaryExistData> mDiaryExistDataList;
    private GetCloudReceiveDiaryDataExistListener mListener;
    private DataConnectError mError;

    public GetCloudReceiveDiaryDataExistRequest(String startDate, String endDate, GetCloudReceiveDiaryDataExistListener listener) {
        mStartDate = startDate;
        mEndDate = endDate;
        mListener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Context... params) {
        Context context = params[0];
        CloudReceiveSalesDiaryDataExist cloudReceiveSalesDiaryDataExist = new CloudReceiveSalesDiaryDataExist(context);
        ExResult exResult = cloudReceiveSalesDiaryDataExist.sendRequest(2,mStartDate,mEndDate);
        JSONArray jsonArray = null;
        // A result that is neither SUCCESS nor ERROR leaves jsonArray null, giving an empty list
        // and a success callback.
        switch (exResult) {
            case SUCCESS:
                jsonArray = cloudReceiveSalesDiaryDataExist.getJsonResult();
                break;
            case ERROR:
                mError = cloudReceiveSalesDiaryDataExist.getErrorResult();
                return null;
        }
        mDiaryExistDataList = getDiaryExistDataFromJSONArray(jsonArray);

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        if (!CommonUtils.isNull(mError)) {
            mListener.onFailed(mError);
        } else {
            // The list may be empty but is not null on this path.
            mListener.onSuccess(mDiaryExistDataList);
        }
    }

    /**
     * Returns a list in every case; a null or empty array gives an empty list, and three elements
     * give three entries in the same order.
     */
    private List<SalesDiaryExistData> getDiaryExistDataFromJSONArray(JSONArray jsonArray) {
        List<SalesDiaryExistData> databaseDataList = new ArrayList<>();
        if (!CommonUtils.isNull(jsonArray)) {
            if (jsonArray.size() != 0) {
                for (int index = 0; index < jsonArray.size(); index++) {
                    databaseDataList.add(SalesDiaryExistData.of(jsonArray.getJSONObject(index)));
                }
            }
        }
        return databaseDataList;
    }

    public interface GetCloudReceiveDiaryDataExistListener {
        void onSuccess(List<SalesDiaryExistData> diaryExistDataList);
        void onFailed(DataConnectError error);
    }

} //End of GetCloudReceiveDiaryDataExistRequest
