/*
 * Fetches diary or weather reports for a date range. sendRequest picks the endpoint and extra
 * fields from the data type and stores that type. getJsonResult later uses the same stored type to
 * choose which array to read from the response, so the two must be called in that order on one
 * instance.
 */
package jp.co.dradania.exconnect.connectlibrary;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import okhttp3.RequestBody;

public class CloudReceiveDiaryData extends BaseCloudRequest{
	private Context context;
	private int dataType;

	private String endpoint ="";

	private static final String START_DATE ="startdate";
	private static final String END_DATE ="enddate";
	private static final String SEARCH_TYPE ="searchtype";
	private static final String SEARCH_STRING = "searchchar";
	private static final String DATA_TYPE ="datatype";

	private static final String GET_WEATNER = "GetWeather";
	private static final String GET_DIARY_REPORT = "GetDiaryReport";
	private static final String DIARY_REPORT = "diaryreport";
	private static final String WEATHER_REPORT = "weatherreport";
	private static final int ALL = 0;
	private static final int WEATHER = 1;

	public CloudReceiveDiaryData(Context context){
		this.context = context;
		setContext(context);
	}

	/**
	 * Start date and datatype go into every body. For ALL (0), end date, search type and search
	 * string are added and the request goes to GetDiaryReport. For WEATHER (1), only the end date
	 * is added and it goes to GetWeather.
	 */
	public ExResult sendRequest(int iDataType, String sStdate, String sEnddate,int iSearchType, String sChar){
		this.dataType =iDataType;
		JSONObject jsondata = new JSONObject(true);
		jsondata = getPhoneUserInfo(context, jsondata);
		jsondata.put(DATA_TYPE, iDataType);
		jsondata.put(START_DATE, sStdate);
		switch(iDataType){
			case ALL:
				jsondata.put(END_DATE, sEnddate);
				jsondata.put(SEARCH_TYPE, iSearchType);
				jsondata.put(SEARCH_STRING, sChar);
				endpoint = GET_DIARY_REPORT;
				break;
			case WEATHER:
				jsondata.put(END_DATE, sEnddate);
				endpoint = GET_WEATNER;
				break;
			default:
				break;
		}
		RequestBody body = RequestBody.create(MEDIA_TYPE, jsondata.toString());
		return startRequest(URL + endpoint,body);
	}

	public JSONArray getJsonResult(){
		JSONObject jsonObject = JSON.parseObject(responseData);
		// After sendRequest(1, ...), dataType is 1, so the "weatherreport" field is parsed. A
		// stored type other than 0 or 1 returns null without reading an array.
		switch(dataType){
			case ALL:
				return JSON.parseArray(jsonObject.getString(DIARY_REPORT));
			case WEATHER:
				return JSON.parseArray(jsonObject.getString(WEATHER_REPORT));
			default:
				break;
		}
		return null;
	}

	public DataConnectError getErrorResult(){
		if ((error != null)&&((error.getErrorMessage()==null)||((error.getErrorMessage()!=null)&&(0>=error.getErrorMessage().length())))) {
			error.setErrorMessage(geterrormessage(context, error.getResult()));
		}
		return error;
	}
}
