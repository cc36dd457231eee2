/*
 * Searches diary entries in the cloud between two dates with a search type and string, then
 * reports the parsed DiaryData list or an error to a listener on the UI thread. doInBackground
 * converts each JSON element with DiaryData.of and turns a result of over 100 entries into an
 * error. onPostExecute's single null check on mError then decides the callback.
 */
package jp.co.dradania.exconnect.diary.request;

import android.content.Context;
import android.os.AsyncTask;

import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.List;

import jp.co.dradania.exconnect.connectlibrary.CloudReceiveDiaryData;
import jp.co.dradania.exconnect.connectlibrary.DataConnectError;
import jp.co.dradania.exconnect.connectlibrary.ExResult;
import jp.co.dradania.exconnect.diary.data.DiaryData;
import jp.co.dradania.exconnect.diary.util.CommonUtils;

public class GetCloudReceiveDiaryDataRequest extends AsyncTask<Context, Void, Void> {
    private String mStartDate;
    private String mEndDate;
    private int mSearchType;
    private String mSearchStr;
    private List<DiaryData> mDiaryDataList;
    private GetCloudReceiveDiaryDataListener mListener;
    private DataConnectError mError;

    public GetCloudReceiveDiaryDataRequest(String startDate, String endDate, int searchType, String searchStr, GetCloudReceiveDiaryDataListener listener) {
        mStartDate = startDate;
        mEndDate = endDate;
        mSearchType = searchType;
        mSearchStr = searchStr;
        mListener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Context... params) {
        Context context = params[0];
        CloudReceiveDiaryData cloudReceiveDiaryData = new CloudReceiveDiaryData(context);
        ExResult exResult = cloudReceiveDiaryData.sendRequest(0,mStartDate,mEndDate,mSearchType,mSearchStr);
        JSONArray jsonArray = null;
        // A result other than SUCCESS or ERROR leaves jsonArray null, which parses to an empty
        // list and a success.
        switch (exResult) {
            case SUCCESS:
                jsonArray = cloudReceiveDiaryData.getJsonResult();
                break;
            case ERROR:
                mError = cloudReceiveDiaryData.getErrorResult();
                // Returns before parsing, leaving mDiaryDataList null; onFailed is called instead.
                return null;
        }
        mDiaryDataList = getDiaryDataFromJSONArray(jsonArray);
        // 100件を超える場合はエラーとする
        if (!CommonUtils.isNull(mDiaryDataList)) {
            // The cap is strict: 100 entries still succeed, while 101 produce an error with result
            // 2000 even though the list was built, and onSuccess is not called.
            if (mDiaryDataList.size() > 100) {
                mError = new DataConnectError();
                mError.setResult(2000);
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        if (!CommonUtils.isNull(mError)) {
            mListener.onFailed(mError);
        } else {
            mListener.onSuccess(mDiaryDataList);
        }
    }

    /**
     * Returns an empty list for a null or empty array, so the list passed to onSuccess is never
     * null.
     */
    private List<DiaryData> getDiaryDataFromJSONArray(JSONArray jsonArray) {
        List<DiaryData> diaryDataList = new ArrayList<>();
        if (!CommonUtils.isNull(jsonArray)) {
            if (jsonArray.size() != 0) {
                for (int index = 0; index < jsonArray.size(); index++) {
                    diaryDataList.add(DiaryData.of(jsonArray.getJSONObject(index)));
                }
            }
        }
        return diaryDataList;
    }

    public interface GetCloudReceiveDiaryDataListener {
        void onSuccess(List<DiaryData> diaryDataList);
        void onFailed(DataConnectError error);
    }

} //End of GetCloudReceiveDiaryDataRequest
