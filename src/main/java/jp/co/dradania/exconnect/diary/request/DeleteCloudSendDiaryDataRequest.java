/*
 * Asks the cloud to delete one diary report on a background thread and tells a listener on the UI
 * thread whether it worked. The payload holds the report id and the deletion time. It is posted
 * through CloudSendDiaryData with 1 as the second argument, where the create request passes 0.
 */
package jp.co.dradania.exconnect.diary.request;

import android.content.Context;
import android.os.AsyncTask;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import jp.co.dradania.exconnect.connectlibrary.CloudSendDiaryData;
import jp.co.dradania.exconnect.connectlibrary.DataConnectError;
import jp.co.dradania.exconnect.connectlibrary.ExResult;
import jp.co.dradania.exconnect.diary.util.CommonUtils;
import jp.co.dradania.exconnect.diary.util.DateUtils;

public class DeleteCloudSendDiaryDataRequest extends AsyncTask<Context, Void, Void> {
    private String mReportId;
    private DeleteCloudSendDiaryDataListener mListener;
    /**
     * Non-null only after an ERROR result; onPostExecute relies on it to choose the callback.
     */
    private DataConnectError mError;

    public DeleteCloudSendDiaryDataRequest(String reportId, DeleteCloudSendDiaryDataListener listener) {
        mReportId = reportId;
        mListener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Context... params) {
        Context context = params[0];
        CloudSendDiaryData cloudSendDiaryData = new CloudSendDiaryData(context);
        ExResult exResult = cloudSendDiaryData.sendRequest(0,1,getDataJSONArray());
        // Results other than ERROR leave mError null and reach onSuccess.
        switch (exResult) {
            case SUCCESS:
                break;
            case ERROR:
                mError = cloudSendDiaryData.getErrorResult();
                break;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // The listener must be non-null.
        if (!CommonUtils.isNull(mError)) {
            mListener.onFailed(mError);
        } else {
            mListener.onSuccess();
        }
    }

    private JSONArray getDataJSONArray() {
        JSONArray jsonArray = new JSONArray();
        JSONObject dataObject = new JSONObject();
        // The id given to the constructor is sent under the reportguid key.
        dataObject.put("reportguid", mReportId);
        // Deletion time is the moment the payload is built.
        dataObject.put("deletedatetime", getNowEntryDate());
        jsonArray.add(dataObject);
        return jsonArray;
    }

    private String getNowEntryDate() {
        return DateUtils.formatNowEntryDATEJSONString();
    }

    public interface DeleteCloudSendDiaryDataListener {
        void onSuccess();
        void onFailed(DataConnectError error);
    }

} //End of DeleteCloudSendDiaryDataRequest
