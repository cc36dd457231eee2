/*
 * Asks GetPremiumURL for a URL, using either the phone user info alone or with a mail address and
 * password added. The "URL" field is read from the stored response.
 */
package jp.co.dradania.exconnect.connectlibrary;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import okhttp3.RequestBody;

public class CloudGetPremiumURL extends BaseCloudRequest{
	private static final String TAG = "CloudGetPremiumURL";
	private final Context mContext;

	private static final String GET_PREMIUM_URL ="GetPremiumURL";

	public CloudGetPremiumURL(Context context){
		mContext = context;
		setContext(context);
	}
	public ExResult sendRequest(){
		JSONObject jsondata = new JSONObject(true);
		jsondata = getPhoneUserInfo(mContext, jsondata);

		RequestBody body = RequestBody.create(MEDIA_TYPE, jsondata.toString());
		return startRequest(URL + GET_PREMIUM_URL,body);
	}
	/**
	 * Uses the same endpoint as the no-argument overload. The credentials are added after the
	 * phone user info, so in the ordered object they follow it in the body.
	 */
	public ExResult sendRequest(DataEntryAccount account) {
		JSONObject jsondata = new JSONObject(true);
		jsondata = getPhoneUserInfo(mContext,jsondata);
		jsondata.put("mailaddress", account.getMailaddress());
		jsondata.put("password" ,account.getPassword());

		RequestBody body = RequestBody.create(MEDIA_TYPE, jsondata.toString());
		return startRequest(URL + GET_PREMIUM_URL,body);
	}

	/**
	 * A missing "URL" field yields an empty string instead of null. responseData must hold a JSON
	 * object from a prior request.
	 */
	public String getResult(){
		JSONObject jsonObject = JSON.parseObject(responseData);
		String strUrl = jsonObject.getString("URL");
		if ((strUrl==null)) {
			strUrl ="";
		}
		return strUrl;
	}

	public DataConnectError getErrorResult(){
		if ((error != null)&&((error.getErrorMessage()==null)||((error.getErrorMessage()!=null)&&(0>=error.getErrorMessage().length())))) {
			error.setErrorMessage(geterrormessage(mContext, error.getResult()));
		}
		return error;
	}
}
