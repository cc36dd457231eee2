package jp.co.dradania.exconnect.diary.request;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Base64;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import jp.co.dradania.exconnect.connectlibrary.CloudReceiveDiaryImageData;
import jp.co.dradania.exconnect.connectlibrary.DataConnectError;
import jp.co.dradania.exconnect.diary.util.CommonUtils;

/**
 * JSON形式に変換された画像データを取得リクエストクラス
 */
public class GetCloudReceiveDiaryImageDataRequest extends AsyncTask<Context, Void, Void> {

    /** 人物の写真*/
    public static final int TYPE_PERSON_IMAGE = 1;
    /** 画像*/
    public static final int TYPE_IMAGE = 2;

    /**
     * Implements this interface to handle results of calls to
     * get diary image data.
     */
    public interface GetCloudReceiveDiaryImageDataListener {
        /**
         * Called when a picture get has been retrieved successfully.
         * @param bitmap The Image which was retrieved.
         */
        void onSuccess(Bitmap bitmap);

        /**
         * Called when a picture get has failed.
         * @param error an error object if there was an error.
         */
        void onFailed(DataConnectError error);
    }

    /**
     * A non-null mError marks the task as failed. It is set only in doInBackground and read in
     * onPostExecute.
     */
    private DataConnectError mError;
    private Bitmap mBitmap;
    private String mReportId;
    private int mDataType;
    private GetCloudReceiveDiaryImageDataListener mListener;

    /**
     * Constructor
     * Sets the listener.
     * @param reportId Report GUID。
     * @param dataType TYPE_PERSON_IMAGE または TYPE_IMAGE
     * @param listener 取得結果返答リスナー
     */
    public GetCloudReceiveDiaryImageDataRequest(String reportId, int dataType, GetCloudReceiveDiaryImageDataListener listener) {
        this.mReportId = reportId;
        this.mDataType = dataType;
        this.mListener = listener;
    }
    
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Context... params) {
        CloudReceiveDiaryImageData request = new CloudReceiveDiaryImageData(params[0]);
        JSONArray resultsJson = null;
        // ERROR returns early and leaves mBitmap null. A result other than ERROR or SUCCESS leaves
        // resultsJson null, so the task still reports success, with a null bitmap.
        switch (request.sendRequest(mDataType, mReportId)) {
            case ERROR:
                mError = request.getErrorResult();
                return null;
            case SUCCESS:
                resultsJson = request.getJsonResult();
                break;
            default:
                break;
        }
        
        // 取得された人物画像または取得された画像をBitmapに変換
        mBitmap = getBitmapFromJSONArray(resultsJson);
        return null;
    }

    @Override
    protected void onPostExecute(Void v) {
        super.onPostExecute(v);
        // Runs on the main thread. An error takes precedence. Otherwise onSuccess is called even
        // when no image was found or decoding failed, and then the bitmap is null.
        if (!CommonUtils.isNull(mError)) {
            mListener.onFailed(mError);
        } else {
            mListener.onSuccess(mBitmap);
        }
    }

    /**
     * JSON形式からBitmapに変換
     * @param resultsJson JSONArray
     * @return Bitmap
     */
    private Bitmap getBitmapFromJSONArray(JSONArray resultsJson) {
        if (CommonUtils.isNull(resultsJson) || resultsJson.size() == 0) {
            return null;
        }
        
        // Only the first element is read; any further elements are ignored.
        JSONObject jsonObj = resultsJson.getJSONObject(0);
        // Any dataType other than TYPE_PERSON_IMAGE reads the "image" key.
        String type = mDataType == TYPE_PERSON_IMAGE ? "personimage" : "image";
        if (!jsonObj.containsKey(type)) {
            return null;
        }
        String imageStr = jsonObj.getString(type);
        if (CommonUtils.isEmpty(imageStr)) {
            return null;
        }
        return decodeImage(imageStr);
    }
    
    /**
     * Base64 String を Bitmap に変換する。
     * @param imgStr Base64 String
     * @return Bitmap
     */
    private Bitmap decodeImage(String imgStr) {
        // Catching Throwable also covers bad Base64 input and OutOfMemoryError on large images. It
        // also covers a null from decodeByteArray, which makes copy throw. Each of these yields
        // null.
        try {
            byte[] bytes = Base64.decode(imgStr, Base64.DEFAULT);
            Bitmap bmDecode = BitmapFactory.decodeByteArray(bytes,
                    0,
                    bytes.length);
            
            // The result is always a mutable ARGB_8888 copy, whatever config the decoder chose.
            Bitmap bitmap = bmDecode.copy(Bitmap.Config.ARGB_8888, true);
            return bitmap;
        } catch(Throwable th) {
            return null;
        }
    }
}
