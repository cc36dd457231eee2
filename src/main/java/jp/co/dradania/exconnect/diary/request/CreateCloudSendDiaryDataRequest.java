/*
 * Sends one new diary entry to the cloud on a background thread and reports the outcome to a
 * listener on the UI thread. The constructor captures the entry fields, and doInBackground builds
 * a one-element JSON array from them and posts it through CloudSendDiaryData. onPostExecute then
 * picks onFailed or onSuccess by whether an error was recorded.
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

public class CreateCloudSendDiaryDataRequest extends AsyncTask<Context, Void, Void> {
    private String mReportDate;
    private String mMessage;
    private String mNickname;
    private String mPersonImage;
    private String mImage;
    private CreateCloudSendDiaryDataListener mListener;
    /**
     * Set only when the send returns ERROR; onPostExecute treats a non-null value as failure.
     */
    private DataConnectError mError;

    public CreateCloudSendDiaryDataRequest(String reportDate, String message, String nickname,
                                           String personImage, String image, CreateCloudSendDiaryDataListener listener) {
        mReportDate = reportDate;
        mMessage = message;
        mNickname = nickname;
        mPersonImage = personImage;
        mImage = image;
        mListener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Context... params) {
        // The caller must pass a Context as the first execute argument.
        Context context = params[0];
        CloudSendDiaryData cloudSendDiaryData = new CloudSendDiaryData(context);
        ExResult exResult = cloudSendDiaryData.sendRequest(0,0,getDataJSONArray());
        // Only ERROR records an error, so any other result is reported as success.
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
        if (!CommonUtils.isNull(mError)) {
            // Called without a null check, so the listener must be non-null.
            mListener.onFailed(mError);
        } else {
            mListener.onSuccess();
        }
    }

    private JSONArray getDataJSONArray() {
        JSONArray jsonArray = new JSONArray();
        JSONObject dataObject = new JSONObject();
        // Entry time is taken when the payload is built, on the background thread.
        dataObject.put("entrydatetime", getNowEntryDate());
        dataObject.put("reportdate", mReportDate);
        dataObject.put("message", mMessage);
        // Optional fields are left out when empty, e.g. a nickname of "" sends no nickname key at
        // all.
        if (!CommonUtils.isEmpty(mNickname)) {
            dataObject.put("nickname", mNickname);
        }
        if (!CommonUtils.isEmpty(mPersonImage)) {
            dataObject.put("personimage", mPersonImage);
        }
        if (!CommonUtils.isEmpty(mImage)) {
            dataObject.put("image", mImage);
        }
        jsonArray.add(dataObject);
        return jsonArray;
    }

    private String getNowEntryDate() {
        return DateUtils.formatNowEntryDATEJSONString();
    }

    public interface CreateCloudSendDiaryDataListener {
        void onSuccess();
        void onFailed(DataConnectError error);
    }

} //End of CreateCloudSendDiaryDataRequest
