/*
 * Fetches an accept date-time from GetAcceptDateTime for an accept kind. The request uses the
 * phone user info alone or with a mail address and password added. The "datetime" field of the
 * stored response is returned as a string.
 */
package jp.co.dradania.exconnect.connectlibrary;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import okhttp3.RequestBody;

public class CloudReceiveAcceptDateTime extends BaseCloudRequest{
	private final Context context;
	private static final String GET_ACCEPT_DATETIME = "GetAcceptDateTime";

	/**
	 * sendRequest sends whatever int it receives under "acceptid", so it does not check the value
	 * against these constants.
	 */
	public static final int ACCEPTDATETIME_MAIL = 1;
	public static final int ACCEPTDATETIME_CLOUD = 2;

	public CloudReceiveAcceptDateTime(Context context)
	{
		this.context = context;
		setContext(context);
	}

	public ExResult sendRequest(int iReceiptkind)
	{
		JSONObject jsondata = new JSONObject(true);
		jsondata = getPhoneUserInfo(context, jsondata);
		jsondata.put("acceptid", iReceiptkind);
		RequestBody body = RequestBody.create(MEDIA_TYPE, jsondata.toString());
		return startRequest(URL + GET_ACCEPT_DATETIME,body);
	}

	/**
	 * In the ordered body, the credentials come after the phone user info and before acceptid.
	 */
	public ExResult sendRequest(DataEntryAccount data, int iReceiptkind)
	{
		JSONObject jsondata = new JSONObject(true);
		jsondata = getPhoneUserInfo(context, jsondata);
		jsondata.put("mailaddress", data.getMailaddress());
		jsondata.put("password", data.getPassword());
		jsondata.put("acceptid", iReceiptkind);
		RequestBody body = RequestBody.create(MEDIA_TYPE, jsondata.toString());

		return startRequest(URL + GET_ACCEPT_DATETIME, body);
	}

	/**
	 * Returns null when the response has no "datetime" field. responseData must hold a JSON object
	 * from a prior request.
	 */
	public String getResult() {
		JSONObject jsonObject = JSON.parseObject(responseData);
		return jsonObject.getString("datetime");
	}


	public DataConnectError getErrorResult(){
		if ((error != null)&&((error.getErrorMessage()==null)||((error.getErrorMessage()!=null)&&(0>=error.getErrorMessage().length())))) {
			error.setErrorMessage(geterrormessage(context, error.getResult()));
		}
		return error;
	}

}
