/*
 * Fetches guidance entries from GetGuidanceData and returns them as a JSON array. Two overloads
 * build different bodies for the same endpoint. One identifies the user by mail address and
 * password with caller-given language and country. The other uses the phone user info with the
 * device's default locale. After a request, getJsonResult reads the stored response and
 * getErrorResult completes the error message.
 */
package jp.co.dradania.exconnect.connectlibrary;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Locale;

import okhttp3.RequestBody;

public class CloudGetGuidanceData  extends BaseCloudRequest{
	private static final String TAG = "CloudGetGuidanceData";
	private final Context mContext;

	private static final String GUIDANCE ="guidance";
	private static final String GET_INFORMATION ="GetGuidanceData";

	public CloudGetGuidanceData(Context context){
		mContext = context;
		setContext(context);
	}
	public ExResult sendRequest(DataEntryAccount account, String countryCode,
			                    int iDataType, String sStartDate, String sendDate, String sLanguage){
		// This overload spells its keys dataType, startDate and endDate, while the other uses
		// datatype, startdate and enddate. Both spellings are sent as they stand, so changing
		// either changes what the endpoint receives.
		JSONObject jsondata = new JSONObject(true);
		jsondata.put("mailaddress", account.getMailaddress());
		jsondata.put("password", account.getPassword());
		jsondata.put("language", sLanguage);
		jsondata.put("countrycode", countryCode);
		jsondata.put("dataType", iDataType);
		jsondata.put("startDate", sStartDate);
		jsondata.put("endDate", sendDate);

		RequestBody body = RequestBody.create(MEDIA_TYPE, jsondata.toString());
		return startRequest(URL + GET_INFORMATION,body);
	}

	public ExResult sendRequest(int iDataType, String sStartDate, String sEndDate) {
		JSONObject jsondata = new JSONObject(true);
		jsondata = getPhoneUserInfo(mContext, jsondata);
		Locale currentLoc = Locale.getDefault();
		// With a default locale that has no country, the country code sent is an empty string.
		String sCountryCode = ""+currentLoc.getCountry();

		jsondata.put("language",currentLoc.getLanguage());
		jsondata.put("countrycode",sCountryCode);
		jsondata.put("datatype",iDataType);
		jsondata.put("startdate",sStartDate);
		jsondata.put("enddate",sEndDate);

		RequestBody body = RequestBody.create(MEDIA_TYPE, jsondata.toString());

	    return startRequest(URL + GET_INFORMATION,body);
}

		/**
		 * responseData must hold a JSON object from a prior request. Its "guidance" field is read
		 * as text and reparsed into a JSONArray.
		 */
		public JSONArray getJsonResult(){
			JSONObject jsonObject = JSON.parseObject(responseData);
			return JSON.parseArray(jsonObject.getString(GUIDANCE));
		}

		public DataConnectError getErrorResult(){
		if ((error != null)&&((error.getErrorMessage()==null)||((error.getErrorMessage()!=null)&&(0>=error.getErrorMessage().length())))) {
			error.setErrorMessage(geterrormessage(mContext, error.getResult()));
		}
		return error;
	}
}
