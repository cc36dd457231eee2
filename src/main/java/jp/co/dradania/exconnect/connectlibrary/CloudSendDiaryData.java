package jp.co.dradania.exconnect.connectlibrary;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import okhttp3.RequestBody;

/**
 * [Send your business diary to the cloud]
 */
public class CloudSendDiaryData extends BaseCloudRequest{

	/***Association mode***/
	/***Management mode***/
	/**Regular entries** */
	private static final int ADD = 0;
	/**Delete** */
	private static final int DELETE = 1;
	/***Correction/reference mode/image send****/
	/**Correction** */
	private static final int CORRECTION = 2;
	/**Weather information** */
	private static final int WEATHER = 1;
	/**Personal photos in charge** */
	private static final int CHARGE_PERSON_ICON = 2;
	/**Image **/
	private static final int IMAGE = 3;
	/**Business diary** */
	private static final int DIARY = 0;

	/***Request name***/
	/**[Business diary SNS status]**/
	private static final String SET_DIARY_REPORT_SNS_STATUS = "SetDiaryReportSNSStatus";
	/**[Business diary]**/
	private static final String SET_DIARY_REPORT = "SetDiaryReport";
	/**[Picture]**/
	private static final String SET_DIARY_REPORT_IMAGE = "SetDiaryReportImage";
	/**[Photo of the person in charge]**/
	private static final String SET_DIARY_REPORT_PERSON_IMAGE = "SetDiaryReportPersonImage";
	/**[Delete your business diary]**/
	private static final String DELETE_DIARY_REPORT = "DeleteDiaryReport";
	/**[Weather information registration]**/
	private static final String SET_WEATHER = "SetWeather";
	/***Argument name***/
	/**[Report ID]**/
	private static final String REPORT_GUID = "reportguid";
	/**[Date and time of deletion]**/
	private static final String DELETE_DATE_TIME = "deletedatetime";
	private static final String PERSON_IMAGE = "personimage";
	private static final String ENTRY_DATE = "entrydatetime";
	private static final String REPORT_DATE = "reportdate";
	private static final String DATE = "date";
	private static final String FACEBOOK_WORK = "facebook_work";
	private static final String TWITTER_WORK = "twitter_work";
	private static final String STRING_IMAGE = "image";
	private static final String STRING_WEATHER = "weather";
	private static final String WEATHER_REPORT = "weatherreport";
	/**
	 * dataType and formationmode share values (WEATHER and DELETE are 1; CHARGE_PERSON_ICON and
	 * CORRECTION are 2), so each constant only means something in its own parameter.
	 */
	private final Context context;
	private String requestName="";
	/**
	 * Taken from the last successful diary registration that returned a reportguid; it keeps its
	 * old value otherwise.
	 */
	private String reportId = "";
	/**
	 * Set only by a diary ADD that carries the field. Both are cleared at the start of each
	 * request.
	 */
	private String imageEncode;
	private String personIconEncode;


	/**
	 * constructor
	 *
	 * @param context
	 */
	public CloudSendDiaryData(Context context) {
		super();
		this.context = context;
		this.setContext(context);
	}


	/**
	 * @brief [CloudSendDiaryData: Transmit your business diary to the cloud]
	 * @param [int dataType: 0: Daily report, 1: Weather information, 2: Personal photo in charge, 3: Daily report screen]
	 * @param [int formationmode: 0: New entry, 1: Deletion, 2: correction/reference]
	 * @param [formationmode: In the case of 2, "Facebook", "Twitter"]
	 * @param [jsonArray: "Reportguid", "DeleteTime", "EntryDate", "PersonalImage", "DailyReportDate", "Message", "nickname", "image"]
	 * @return [ExResult: ＜Return Code＞][SUCCESS: Successful][ERROR: Others: See below]
	 **/
	public ExResult sendRequest(int dataType,int formationmode,JSONArray jsonArray) {
		// Each builder reads only element 0 of jsonArray; an empty array throws there.
		imageEncode = null;
		personIconEncode = null;
		JSONObject jsonObject=new JSONObject(true);
		switch(dataType){
			case DIARY:
				jsonObject=setDiaryMode(formationmode,jsonObject,jsonArray);
				break;
			case WEATHER:
				jsonObject=setWeatherMode(formationmode,jsonObject,jsonArray);
				break;
			case CHARGE_PERSON_ICON:
				jsonObject=setPersonImageMode(formationmode,jsonObject,jsonArray);
				break;
			case IMAGE:
				jsonObject=setImageMode(formationmode,jsonObject,jsonArray);
				break;
			// An unknown dataType sends an empty object to whatever requestName last held.
			default:
				break;
		}
			// A builder returns null when a required key is missing; nothing is sent then.
			if(jsonObject == null){
			return ExResult.ERROR;
		}
			RequestBody requestBody = RequestBody.create(MEDIA_TYPE, jsonObject.toString());
			ExResult bl = ExResult.ERROR;
			// Diary entries are registered first, because the image uploads that follow need the
			// reportguid from that response.
			if (dataType == DIARY) {
				bl = startRequest(URL + requestName , requestBody);
				if (bl == ExResult.SUCCESS) {
					//Get the business diary ID from the response
					JSONObject json = JSON.parseObject(responseData);
					if(json!= null) {
						if (json.containsKey(REPORT_GUID)) {
							reportId = json.getString(REPORT_GUID);
						}
					}
					// Send the business diary screen
					if(imageEncode != null && imageEncode.length() >0) {
						// A failed image upload skips the person photo, so bl keeps that failure and
						// its error.
						bl = startDairyReportImage();
					}
					// Send the personal photo in charge
					if(bl == ExResult.SUCCESS && personIconEncode != null && personIconEncode.length() >0){
						bl = startDiaryReportPersonImage();
					}
				}
				return bl;
			} else {
				// Non-diary types make a single request, and its result is returned directly.
				return startRequest(URL + requestName , requestBody);
			}

	}

	/**
	 * @brief [Personnel in charge photo sending processing]
	 **/
	private ExResult startDiaryReportPersonImage() {
		JSONObject jsonObjectRequest = new JSONObject(true);
		jsonObjectRequest=getPhoneUserInfo(context,jsonObjectRequest);
		jsonObjectRequest.put(REPORT_GUID, reportId);
		jsonObjectRequest.put(PERSON_IMAGE, personIconEncode);
		// This replaces requestName, so after a diary upload it names the last photo request.
		requestName=SET_DIARY_REPORT_PERSON_IMAGE;
		RequestBody requestBody = RequestBody.create(MEDIA_TYPE, jsonObjectRequest.toString());
		return startRequest(URL + requestName , requestBody);
	}

	/**
	 * @brief [Photo sending processing]
	 **/
	private ExResult startDairyReportImage() {
		JSONObject jsonObjectRequest = new JSONObject(true);
		jsonObjectRequest=getPhoneUserInfo(context,jsonObjectRequest);
		jsonObjectRequest.put(REPORT_GUID, reportId);
		jsonObjectRequest.put(STRING_IMAGE, imageEncode);
		requestName = SET_DIARY_REPORT_IMAGE;
		RequestBody requestBody = RequestBody.create(MEDIA_TYPE, jsonObjectRequest.toString());
		return startRequest(URL + requestName , requestBody);
	}


	/**
	 * @brief [Picture screen processing]
	 * @param [formationmode: Association mode]
	 **/
	private JSONObject setImageMode(int formationmode, JSONObject jsonObject, JSONArray jsonArray) {
		jsonObject=getPhoneUserInfo(context,jsonObject);
		// Only the first element is used, and reportguid is required for every mode.
		JSONObject jsonObjectImage = jsonArray.getJSONObject(0);
		switch(formationmode){
			case ADD:
			case CORRECTION:
				if (jsonObjectImage.containsKey(REPORT_GUID)) {
					jsonObject.put(REPORT_GUID, jsonObjectImage.get(REPORT_GUID));                    //Business diary ID
				} else {
					error.setErrorMessage("parameter error");
					return null;
				}
				// This path passes the image through encodeBase64. The diary ADD path forwards its
				// image string unchanged.
				jsonObject.put(STRING_IMAGE,encodeBase64(jsonObjectImage.getString(STRING_IMAGE)));//Image Image
				requestName = SET_DIARY_REPORT_IMAGE;
				break;
			// Delete sends only the report ID to the same request name as add; leaving out the
			// image field is the only difference.
			case DELETE:
				if (jsonObjectImage.containsKey(REPORT_GUID)) {
					jsonObject.put(REPORT_GUID, jsonObjectImage.get(REPORT_GUID));//Business diary ID
				} else {
					error.setErrorMessage("parameter error");
					return null;
				}
				requestName = SET_DIARY_REPORT_IMAGE;
				break;
			default:
				break;
		}
		return jsonObject;
	}

	/**
	 * @brief [Staff photo processing]
	 * @param [formationmode: Association mode]
	 **/
	private JSONObject setPersonImageMode(int formationmode, JSONObject jsonObject, JSONArray jsonArray) {
		jsonObject=getPhoneUserInfo(context,jsonObject);
		JSONObject jsonObjectPerson = jsonArray.getJSONObject(0);
		switch(formationmode){
			case ADD:
			case CORRECTION:
				if (jsonObjectPerson.containsKey(REPORT_GUID)) {
					jsonObject.put(REPORT_GUID, jsonObjectPerson.get(REPORT_GUID));//Business diary ID
				} else {
					error.setErrorMessage("parameter error");
					return null;
				}
				// A missing personimage is sent as null. fastjson's default toString leaves
				// null-valued keys out of the body.
				if(!jsonObjectPerson.containsKey(PERSON_IMAGE)){
					jsonObjectPerson.put(PERSON_IMAGE,null);
				}
				jsonObject.put(PERSON_IMAGE, jsonObjectPerson.get(PERSON_IMAGE));//personimage
				requestName =SET_DIARY_REPORT_PERSON_IMAGE;
				break;
			case DELETE:
				jsonObject= getPhoneUserInfo(context,jsonObject);
				if (jsonObjectPerson.containsKey(REPORT_GUID)) {
					jsonObject.put(REPORT_GUID, jsonObjectPerson.get(REPORT_GUID));//Report ID
				} else {
					error.setErrorMessage("parameter error");
					return null;
				}
				requestName =SET_DIARY_REPORT_PERSON_IMAGE;
				break;
			default:
				break;
		}
		return jsonObject;
	}


	/**
	 * @brief [Weather information processing]
	 * @param [formationmode: Association mode]
	 **/

	private JSONObject setWeatherMode(int formationmode, JSONObject jsonObject, JSONArray jsonArray) {
		// DELETE and unknown modes add no user info and leave requestName as the previous call set
		// it.
		switch(formationmode){
			case ADD:
			case CORRECTION:
				jsonObject=getPhoneUserInfo(context,jsonObject);
				JSONObject jsonObjectWeather = jsonArray.getJSONObject(0);
				JSONObject jsonWeatherobject = new JSONObject();
				if (jsonObjectWeather.containsKey(REPORT_DATE)) {
					jsonWeatherobject.put(DATE, jsonObjectWeather.getString(REPORT_DATE)); //Weather Date
				} else {
					error.setErrorMessage("parameter error");
					return null;
				}
				if (jsonObjectWeather.containsKey(STRING_WEATHER)) {
					// A weather code of 0 is left out; only non-zero codes are sent.
					if (jsonObjectWeather.getInteger(STRING_WEATHER) != 0) {//Weather Weather
						jsonWeatherobject.put(STRING_WEATHER, jsonObjectWeather.getInteger(STRING_WEATHER));//Weather weather
					}
				}
				jsonObject.put(WEATHER_REPORT, jsonWeatherobject);
				requestName = SET_WEATHER;
				break;
			case DELETE:
				break;
			default:
				break;
		}
		return jsonObject;
	}

	/**
	 * @brief [Business diary processing]
	 * @param formationmode: Association type
	 **/

	private JSONObject setDiaryMode(int formationmode, JSONObject jsonObject, JSONArray jsonArray) {
		jsonObject=getPhoneUserInfo(context,jsonObject);
		JSONObject jsonObjectDiary = jsonArray.getJSONObject(0);
		switch(formationmode){
			case ADD:
				JSONObject jsonDiaryReport=new JSONObject(true);
				// ADD needs both the entry date and the report date; either one missing aborts the
				// request.
				if (jsonObjectDiary.containsKey(ENTRY_DATE) && jsonObjectDiary.containsKey(REPORT_DATE)) {
					jsonDiaryReport.put(ENTRY_DATE, jsonObjectDiary.getString(ENTRY_DATE));             //Post date
					jsonDiaryReport.put(REPORT_DATE, jsonObjectDiary.getString(REPORT_DATE));             //Days date
				} else {
					error.setErrorMessage("parameter error");
					return null;
				}

				if (jsonObjectDiary.containsKey("message")) {
					jsonDiaryReport.put("message", jsonObjectDiary.getString("message"));             //Business diary message
				} else {
					// fastjson's default toString leaves null-valued keys out, so "message" and
					// "nickname" reach the server only when a value exists.
					jsonDiaryReport.put("message", null);
				}

				if (jsonObjectDiary.containsKey("nickname")) {
					jsonDiaryReport.put("nickname", jsonObjectDiary.getString("nickname"));                //Nickname
				} else {
					jsonDiaryReport.put("nickname", null);                //Nickname
				}

				// The photos are sent separately after the diary is registered
				if (jsonObjectDiary.containsKey(PERSON_IMAGE)) {
					personIconEncode = jsonObjectDiary.getString(PERSON_IMAGE);
					jsonDiaryReport.put(PERSON_IMAGE,null);
				} else {
					jsonDiaryReport.put(PERSON_IMAGE, null);    //personimage
				}

				if (jsonObjectDiary.containsKey(STRING_IMAGE)) {
					imageEncode = jsonObjectDiary.getString(STRING_IMAGE);
					jsonDiaryReport.put(STRING_IMAGE,null);
				} else {
					jsonDiaryReport.put(STRING_IMAGE, null);    //image
				}

				// For ADD the SNS flags go inside "diaryreport"; for CORRECTION they are put at
				// the top level of the request.
				jsonObject.put("diaryreport",getSNSInfo(jsonObjectDiary,jsonDiaryReport));
				requestName = SET_DIARY_REPORT;
				break;

			case DELETE:
				if (jsonObjectDiary.containsKey(REPORT_GUID)) {
					jsonObject.put(REPORT_GUID, jsonObjectDiary.get(REPORT_GUID));
				} else {
					error.setErrorMessage("parameter error");
					return null;
				}
				// The deletion time is optional and is forwarded only when present.
				if(jsonObjectDiary.containsKey(DELETE_DATE_TIME)) {
					jsonObject.put(DELETE_DATE_TIME, jsonObjectDiary.get(DELETE_DATE_TIME));
				}
				requestName = DELETE_DIARY_REPORT;
				break;

			case CORRECTION:
				if (jsonObjectDiary.containsKey(REPORT_GUID)) {
					jsonObject.put(REPORT_GUID, jsonObjectDiary.get(REPORT_GUID));
				} else {
					error.setErrorMessage("parameter error");
					return null;
				}
				jsonObject = getSNSInfo(jsonObjectDiary, jsonObject);
				requestName = SET_DIARY_REPORT_SNS_STATUS;
				break;
			default:
				break;
		}
		return jsonObject;
	}

	/**
	 * @brief [SNS information setting]
	 **/
	private JSONObject getSNSInfo(JSONObject sourceJsonObject,JSONObject destJsonObject){
		// Only the value 1 is forwarded; 0 or any other value leaves the key out.
		if (sourceJsonObject.containsKey(FACEBOOK_WORK)) {
			if(sourceJsonObject.getInteger(FACEBOOK_WORK) == 1){
				destJsonObject.put(FACEBOOK_WORK, sourceJsonObject.getInteger(FACEBOOK_WORK));
			}
		}
		if (sourceJsonObject.containsKey(TWITTER_WORK)) {
			if(sourceJsonObject.getInteger(TWITTER_WORK) == 1){
				destJsonObject.put(TWITTER_WORK, sourceJsonObject.getInteger(TWITTER_WORK));
			}
		}
		return destJsonObject;
	}

	/**
	 *@brief [Error reception processing]
	 *@return [DataConnectError: ＜Return Code＞][Error]
	 **/
	public DataConnectError getErrorResult() {
		// A message already set is kept; only a null or empty one is filled in from the error
		// code.
		if (error != null) {
			if (error.getErrorMessage() == null || ((error.getErrorMessage()!= null) && (error.getErrorMessage().length() <= 0))) {
				String tmp = geterrormessage(context, error.getResult());
				error.setErrorMessage(tmp);
			}
		}
		return error;
	}

}
