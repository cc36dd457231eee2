/*
 * Fetches images for a report from the ImageServer singleton. sendRequest stores the type and
 * report id but passes neither to the server. getJsonResult then uses the stored id to ask for
 * person images (type 1) or general images (type 2). Any other type gives an empty array.
 */
package jp.co.dradania.exconnect.connectlibraryhikesiyastub;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;

import jp.co.dradania.exconnect.connectlibrary.DataConnectError;
import jp.co.dradania.exconnect.connectlibrary.ExResult;

public class CloudReceiveDiaryImageData {
    private final static String LOG_TAG = CloudReceiveDiaryImageData.class.getSimpleName();

    private Context mContext;
    private int mDataType;
    private String mReportId;

    public CloudReceiveDiaryImageData(Context context) {
        mContext = context;
    }

    public ExResult sendRequest(int datatype, String reportid) {
        mDataType  = datatype;
        mReportId  = reportid;

        // ログ追加
        Log.d(LOG_TAG, "※sendRequest ------------------------------");
        Log.d(LOG_TAG, "※datatype : " + String.valueOf(datatype));
        Log.d(LOG_TAG, "※reportid : " + reportid);
        Log.d(LOG_TAG, "※----------------------------------------");

        // The server call takes no arguments; the report id matters only when getJsonResult reads
        // results.
        return ImageServer.getInstance(mContext).sendRequest();
    }

    public JSONArray getJsonResult() {
        switch (mDataType) {
            case 1:
                return getPersonImage();
            case 2:
                return getImage();
            default:
                // Any type other than 1 or 2 returns an empty array without asking the server.
                return new JSONArray();
        }
    }

    public DataConnectError getErrorResult() {
        return ImageServer.getInstance(mContext).getErrorResult();
    }

    private JSONArray getPersonImage() {
        return ImageServer.getInstance(mContext).getPersonImage(mReportId);
    }

    private JSONArray getImage() {
        return ImageServer.getInstance(mContext).getImage(mReportId);
    }
}
