/*
 * Posts a purchase number with the common phone user info to the UpdatePurchaseStatus endpoint and
 * reads back the server's reply. After a successful sendRequest, getJsonResult parses the stored
 * response and returns the array held under its service key. getErrorResult explains a failed
 * call.
 */
package jp.co.dradania.exconnect.connectlibrary;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import okhttp3.RequestBody;

/**
 * UpdatePurchaseStatusのAPIを処理するクラスです。
 *
 */
public class CloudUpdatePurchaseStatus extends BaseCloudRequest {

    private static final String TAG = "CloudUpdatePurchaseStatus";
    
	private static final String UPDATE_PURCHASES_STATUS = "UpdatePurchaseStatus";
	private final Context mContext;
    /**
     * コンストラクタ
     * @param context コンテキストクラス
     */
    public CloudUpdatePurchaseStatus(Context context) {
        mContext = context;
        setContext(context);
    }
    
    /**
     * UpdatePurchaseStatus api をリクエストします。
	 * @param pno	送信するpno
     * @return 処理結果を<code>ExResult</code>の型で返します。
     */
    public ExResult sendRequest(final String pno) {
		// リクエストデータの作成
		JSONObject sendObj = new JSONObject(true);
		
		// 共通情報の取得
		sendObj = getPhoneUserInfo(mContext, sendObj);

		// pno設定
		sendObj.put("pno", pno);

		// リクエストデータ作成
		final RequestBody requestBody = RequestBody.create(MEDIA_TYPE, sendObj.toString());
		return startRequest(URL + UPDATE_PURCHASES_STATUS, requestBody);
    }
    
    /**
     * 
     * @return	サーバーから受信した結果
     */
    public JSONArray getJsonResult(){
		// Call only after a request has stored a response; the array is parsed from the text under
		// the service key.
		JSONObject responseObj = JSON.parseObject(responseData);
		return JSON.parseArray(responseObj.getString(SERVICE));
	}
    
	private static final String SERVICE	= "service";
	public static final String BREGULAR 	= "bregular";
	public static final String PNO		= "pno";
	public static final String PURCHASESTATUS = "purchasestatus";
	
    /**
     * UpdatePurchaseStatus api のエラー情報を取得します。
     * リクエストを行わなかった場合は、nullを返します。
     * @return {@link DataConnectError}
     */
    public DataConnectError getErrorResult() {
		// Replaces a null or empty message with the one geterrormessage gives for the result code.
		if ((error != null) && ((error.getErrorMessage() == null) || ((error.getErrorMessage() != null) && (error.getErrorMessage().length() <= 0)))) {
			error.setErrorMessage(geterrormessage(mContext, error.getResult()));
		}
        return error;
    }
    
}
