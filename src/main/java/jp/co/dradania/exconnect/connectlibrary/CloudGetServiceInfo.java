/*
 * Requests the day-spanning time from GetDaySpanningTime with only the phone user info in the
 * body. The whole response object is returned wrapped in a one-element JSON array.
 */
package jp.co.dradania.exconnect.connectlibrary;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import okhttp3.RequestBody;

public class CloudGetServiceInfo extends BaseCloudRequest{
	private final Context context;
	private int dataType = 0;
	private String endpoint ="";
	private static final String GET_DAY_SPANNING_TIME ="GetDaySpanningTime";

	private static final int DATE_SPANNING_TIME = 1;

	public CloudGetServiceInfo(Context context){
		this.context = context;
		setContext(context);
	}

	public ExResult sendRequest(int dataType) {
		this.dataType =dataType;
		JSONObject jsondata = new JSONObject(true);
		jsondata = getPhoneUserInfo(context, jsondata);
		RequestBody body = RequestBody.create(MEDIA_TYPE, jsondata.toString());
		return startRequest(URL + GET_DAY_SPANNING_TIME,body);
	}
	/**
	 * The response is not unpacked: the parsed reply object becomes the single element at index 0.
	 * If parsing yields null, that null is still added as the one element.
	 */
	public JSONArray getJsonResult(){
		JSONObject jsonObject = null;
		JSONArray jsarray = new JSONArray();
		jsonObject = JSON.parseObject(responseData);
		jsarray.add(jsonObject);
		return jsarray;
	}

	public DataConnectError getErrorResult(){
		if ((error != null) &&((error.getErrorMessage()==null)||((error.getErrorMessage()!=null)&&(0>=error.getErrorMessage().length())))) {
			error.setErrorMessage(geterrormessage(context, error.getResult()));
		}
		return error;
	}
}
