/*
 * Gets the service list from GetServiceList, identified by the phone user info alone or with a
 * mail address and password added. It returns the "service" array from the stored response. Public
 * key names and string values are also declared here for code outside the class.
 */
package jp.co.dradania.exconnect.connectlibrary;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import okhttp3.RequestBody;

public class CloudGetServiceList  extends BaseCloudRequest{
	private static final String TAG = "CloudGetServiceList";
	private final Context mContext;

	private static final String SERVICE ="service";
	private static final String GET_SERVICE_LIST ="GetServiceList";

	/**
	 * getJsonResult returns the array entries without comparing them against any of these public
	 * constants.
	 */
	public static final String PNO = "pno";
	public static final String BREGULAR = "bregular";
	public static final String PURCHASESTATUS = "purchasestatus";

	public static final String PNO_PREMIUM_FREE = "120";
	public static final String PNO_PREMIUM_PAID = "122";

	public static final String BREGULAR_PAID = "1";
	public static final String BREGULAR_FREE = "2";


	public CloudGetServiceList(Context context){
		mContext = context;
		setContext(context);
	}
	public ExResult sendRequest(){
		JSONObject jsondata = new JSONObject(true);
		jsondata = getPhoneUserInfo(mContext, jsondata);

		RequestBody body = RequestBody.create(MEDIA_TYPE, jsondata.toString());
		return startRequest(URL + GET_SERVICE_LIST,body);
	}

	/**
	 * Adds the credentials after the phone user info, then posts to the same endpoint as the
	 * no-argument overload.
	 */
	public ExResult sendRequest(DataEntryAccount account) {
		JSONObject jsondata = new JSONObject(true);
		jsondata = getPhoneUserInfo(mContext, jsondata);
		jsondata.put("mailaddress", account.getMailaddress());
		jsondata.put("password" ,account.getPassword());

		RequestBody body = RequestBody.create(MEDIA_TYPE, jsondata.toString());
		return startRequest(URL + GET_SERVICE_LIST,body);
	}

	/**
	 * responseData must be a JSON object from a prior request. Its "service" field is read as text
	 * and reparsed, so a missing field makes parseArray receive null, which yields null.
	 */
	public JSONArray getJsonResult(){
		JSONObject jsonObject = JSON.parseObject(responseData);
		return  JSON.parseArray(jsonObject.getString(SERVICE));
	}

	public DataConnectError getErrorResult(){
		if ((error != null)&&((error.getErrorMessage()==null)||((error.getErrorMessage()!=null)&&(0>=error.getErrorMessage().length())))) {
			error.setErrorMessage(geterrormessage(mContext, error.getResult()));
		}
		return error;
	}
}
