package jp.co.dradania.exconnect.diary.request;

import android.content.Context;
import android.os.AsyncTask;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import jp.co.dradania.exconnect.connectlibrary.CloudSendDiaryData;
import jp.co.dradania.exconnect.connectlibrary.DataConnectError;
import jp.co.dradania.exconnect.diary.util.CommonUtils;

/**
 * 送信回数の更新リクエストクラス
 */
public class UpdateCloudSendDiaryDataRequest extends AsyncTask<Context, Void, Void> {

    /**
     * Implements this interface to handle results of calls to
     * update diary data.
     */
    public interface UpdateCloudSendDiaryDataListener {
        /**
         * Called when the diary update has been sent successfully.
         */
        void onSuccess(String reportId, Integer facebookWork, Integer twitterWork);

        /**
         * Called when a diary update has failed.
         * @param error an error object if there was an error.
         */
        void onFailed(DataConnectError error);
    }

    /**
     * A non-null mError marks failure. The other fields are only echoed back to the listener.
     */
    private DataConnectError mError;
    private String mReportId;
    private Integer mFacebookWork;
    private Integer mTwitterWork;
    private UpdateCloudSendDiaryDataListener mListener;

    /**
     * Constructor
     * Sets the listener.
     * @param reportId Report GUID。
     * @param facebookWork Facebook数量
     * @param twitterWork Twitter数量
     * @param listener 送信結果返答リスナー
     */
    public UpdateCloudSendDiaryDataRequest(String reportId, Integer facebookWork, 
            Integer twitterWork, UpdateCloudSendDiaryDataListener listener) {
        this.mReportId = reportId;
        this.mFacebookWork = facebookWork;
        this.mTwitterWork = twitterWork;
        this.mListener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Context... params) {
        CloudSendDiaryData request = new CloudSendDiaryData(params[0]);
        // Only ERROR is checked; every other result counts as success.
        switch (request.sendRequest(0, 2, getDataJSONArray())) {
            case ERROR:
                mError = request.getErrorResult();
                break;
            default:
                break;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void v) {
        super.onPostExecute(v);
        if (!CommonUtils.isNull(mError)) {
            mListener.onFailed(mError);
        } else {
            // Echoes the values given to the constructor, not values read back from the server. A
            // count that was null is still null here.
            mListener.onSuccess(mReportId, mFacebookWork, mTwitterWork);
        }
    }


    private JSONArray getDataJSONArray() {
        JSONArray array = new JSONArray();

        JSONObject jsonObj = new JSONObject();
        jsonObj.put("reportguid", mReportId);
        // A null count is left out of the object, so only the counts supplied are sent, while
        // reportguid is always present. For example, facebookWork 3 with twitterWork null gives
        // {"reportguid": mReportId, "facebook_work": 3}.
        if (!CommonUtils.isNull(mFacebookWork)) {
            jsonObj.put("facebook_work", mFacebookWork);
        }
        if (!CommonUtils.isNull(mTwitterWork)) {
            jsonObj.put("twitter_work", mTwitterWork);
        }

        array.add(jsonObj);
        return array;
    }
}
