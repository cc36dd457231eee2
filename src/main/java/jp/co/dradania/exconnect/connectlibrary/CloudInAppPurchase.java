/*
 * Reports an in-app purchase to the InAppPurchase endpoint. The phone user info is followed by
 * country code, pno, developer payload and receipt, each under a public key constant.
 * getErrorResult fills an empty error message from the result code.
 */
package jp.co.dradania.exconnect.connectlibrary;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

import okhttp3.RequestBody;

public class CloudInAppPurchase extends BaseCloudRequest {
	private static final String TAG = "CloudInAppPurchase";
	private final Context mContext;

	private static final String IN_APP_PURCHASE ="InAppPurchase";

	public static final String COUNTRYCODE = "countrycode";
	public static final String PNO = "pno";
	public static final String DEVELOPERPAYLOAD = "developerpayload";
	public static final String RECEIPT = "receipt";

	public CloudInAppPurchase(Context mContext) {
		this.mContext = mContext;
		setContext(mContext);
	}

	/**
	 * The four strings are put as given. A null value still goes into the map, but fastjson's
	 * default toString leaves null-valued keys out of the text.
	 */
	public ExResult sendRequest(String sCountryCode, String sPno, String sDeveloperPayload, String sReceipt){
		JSONObject jsondata = new JSONObject(true);
		jsondata = getPhoneUserInfo(mContext, jsondata);
		jsondata.put(COUNTRYCODE, sCountryCode);
		jsondata.put(PNO, sPno);
		jsondata.put(DEVELOPERPAYLOAD, sDeveloperPayload);
		jsondata.put(RECEIPT, sReceipt);

		RequestBody body = RequestBody.create(MEDIA_TYPE, jsondata.toString());

		return startRequest(URL + IN_APP_PURCHASE,body);
	}

	public DataConnectError getErrorResult(){
		if ((error != null)&&((error.getErrorMessage()==null)||((error.getErrorMessage()!=null)&&(0>=error.getErrorMessage().length())))) {
			error.setErrorMessage(geterrormessage(mContext, error.getResult()));
		}
		return error;
	}
}
