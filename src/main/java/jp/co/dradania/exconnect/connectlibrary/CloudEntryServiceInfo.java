/*
 * Sends a day-spanning time to the cloud by posting the phone user info plus the given time string
 * to SetDaySpanningTime.
 */
package jp.co.dradania.exconnect.connectlibrary;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

import okhttp3.RequestBody;

public class CloudEntryServiceInfo extends BaseCloudRequest {
	private final Context context;
	private String endpoint ="";
	private static final String SET_DAY_SPANING_TIME ="SetDaySpanningTime";
	private static final String TIME ="time";

	private static final int DATE_SPANNING_TIME = 1;
	public CloudEntryServiceInfo(Context context)
	{
		this.context = context;
		setContext(context);
	}

	/**
	 * The endpoint field is set to SetDaySpanningTime on each call. The time string is sent under
	 * the key "time" exactly as given, with no format check.
	 */
	public ExResult sendRequest(int iDataType, String stime) {
		JSONObject jsondata = new JSONObject(true);
		endpoint =SET_DAY_SPANING_TIME;
		jsondata = getPhoneUserInfo(context, jsondata);
		jsondata.put(TIME, stime);

		RequestBody body = RequestBody.create(MEDIA_TYPE, jsondata.toString());

		return startRequest(URL + endpoint,body);
	}

	public DataConnectError getErrorResult(){
		// Fills a null or empty error message from the result code before returning the error.
		if ((error != null) &&((error.getErrorMessage()==null)||((error.getErrorMessage()!=null)&&(0>=error.getErrorMessage().length())))) {
			error.setErrorMessage(geterrormessage(context, error.getResult()));
		}
		return error;
	}
}
