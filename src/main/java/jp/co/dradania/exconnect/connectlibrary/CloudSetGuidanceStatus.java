/*
 * Posts a guidance status for a connect box to the SetGuidanceStatus endpoint. One overload
 * identifies the phone through the common user info and the device locale, and always sends status
 * 1. The other takes the account's mail address and password plus a caller-given language, country
 * code and status, and does not add the common info.
 */
package jp.co.dradania.exconnect.connectlibrary;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

import java.util.Locale;

import okhttp3.RequestBody;

/**
 * CloudSetGuidanceStatus api を処理するクラスです。
 * 
 *
 */
public class CloudSetGuidanceStatus extends BaseCloudRequest {

    private static final String TAG = "CloudSetGuidanceStatus";

	private static final String SET_GUIDANCE_STATUS = "SetGuidanceStatus";

    private final Context mContext;
    
    public CloudSetGuidanceStatus(Context context) {
        mContext = context;
        setContext(context);
    }

	public ExResult sendRequest(String boxId) {
		// リクエストデータの作成
		JSONObject sendRequest = new JSONObject(true);
		
		// 共通情報の取得
		sendRequest = getPhoneUserInfo(mContext, sendRequest);
		
		// API情報設定
		Locale locale = Locale.getDefault();
		// Language and country come from the default locale, so a ja_JP device sends "ja" and
		// "JP"; a locale without a country sends an empty country code.
		String country = locale.getCountry();
		sendRequest.put("language", locale.getLanguage());
		sendRequest.put("countrycode", country);
		
		// 個別パラメータ設定
		// コネクトボックスID
		sendRequest.put("id", boxId);
		
		// ガイダンス状態
		sendRequest.put("status", 1);
		
		// リクエストデータ作成
		final RequestBody body = RequestBody.create(MEDIA_TYPE, sendRequest.toString());
		return startRequest(URL + SET_GUIDANCE_STATUS, body);
	}
	
	/**
	 * data must be non-null, since its getters are called directly.
	 */
	public ExResult sendRequest(DataEntryAccount data,  final String countryCode, final String boxId, final int guidanceStatus, final String language) {
		// リクエストデータの作成
		final JSONObject sendRequest = new JSONObject(true);
		
		// API情報設定
		sendRequest.put("mailaddress", data.getMailaddress());
		sendRequest.put("password", data.getPassword());
		sendRequest.put("language", language);
		sendRequest.put("countrycode", countryCode);
		
		// 個別パラメータ設定
		// コネクトボックスID
		sendRequest.put("id", boxId);
		
		// ガイダンス状態
		sendRequest.put("status", guidanceStatus);
		
		// リクエストデータ作成
		final RequestBody body = RequestBody.create(MEDIA_TYPE, sendRequest.toString());
		return startRequest(URL + SET_GUIDANCE_STATUS, body);
	}
	
    /**
     * SetGuidanceStatus api のエラー情報を取得します。
     * リクエストを行わなかった場合は、nullを返します。
     * @return {@link DataConnectError}
     */
    public DataConnectError getErrorResult() {
		// Fills a missing or empty message from the result code before returning the same error
		// object.
		if ((error != null) && ((error.getErrorMessage() == null) || ((error.getErrorMessage() != null) && (error.getErrorMessage().length() <= 0)))) {
			error.setErrorMessage(geterrormessage(mContext, error.getResult()));
		}
        return error;
    }
}
