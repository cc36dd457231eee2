/*
 * Posts a sales-data query to the cloud's GetSalesData endpoint and reads the reply back as a
 * JSONArray. sendRequest builds the body from the phone and user info plus register serial, data
 * type and date range, then hands it to the base class's startRequest. After that call,
 * getJsonResult reads the stored responseData and getErrorResult reads the stored error. setDays
 * is separate: it sorts a date range into a 7, 28 or 364 day span.
 */
package jp.co.dradania.exconnect.connectlibrary;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import okhttp3.RequestBody;

/**
 * [Sales data acquisition: aggregate data]
 */
public class CloudReceiveSalesData extends BaseCloudRequest {

	private static final String DATA_DYPE = "datatype";
	private static final String START_DATE = "startdate";
	private static final String END_DATE = "enddate";
	public static final int CLOUD_UPLOAD_AND_RECEIVE_TIMEOUT = 40;
	private int days = 7;

	/*
	"serialid":  register serial ID
	"datatype":  1:dashboard 2:salesdetail 3:functionkey 4:plu 5:department 6:group 7:houry 8:clerk 10:ej
	"startdate": "yyyyMMdd" format
	"enddate":   "yyyyMMdd" format
	 */
	private static final String GET_SALES_DATA = "GetSalesData";
	private final Context context;
	private int dataType = 0;

	/**
	 * [CloudReceiveSalesData Constructor]
	 **/
	public CloudReceiveSalesData(Context context) {
		super();
		this.context = context;
		this.setContext(context);
	}

	/**
	 * [sendRequest Send request]
	 **/
	public ExResult sendRequest(String serial,int datetype, String startdate, String enddate) {
		JSONObject jsonObjectRequest = new JSONObject(true);
		// The phone and user fields go in first; the query fields below are added after them in
		// the same ordered object.
		jsonObjectRequest = getPhoneUserInfo(context,jsonObjectRequest);
		jsonObjectRequest.put("serialid", serial);
		// Sent as given; DataType.getCode() yields the matching number, such as 4 for PLU.
		jsonObjectRequest.put(DATA_DYPE,datetype);
		jsonObjectRequest.put(START_DATE, startdate);
		jsonObjectRequest.put(END_DATE, enddate);
		RequestBody requestBody = RequestBody.create(MEDIA_TYPE, jsonObjectRequest.toString());

		return startRequest(URL + GET_SALES_DATA , requestBody);

	}

	/**
	 * [Get Answer Results]
	 **/
	public JSONArray getJsonResult() {
		// Maps the whole reply onto JSONResponseData and keeps only its salesdata array.
		JSONResponseData jsonObject = JSON.parseObject(responseData,JSONResponseData.class);
		JSONArray jsonArray = jsonObject.salesdata;
		return jsonArray;
	}

	/**
	 *@brief [Error reception processing]
	 *@return [DataConnectError: <Return Code>][Error]
	 **/
	public DataConnectError getErrorResult() {
		if (error != null) {
			// A message that is null or empty is filled from the error's result code; a message
			// that is already set is kept.
			if (error.getErrorMessage() == null || ((error.getErrorMessage()!= null) && (error.getErrorMessage().length() <= 0))) {
				String tmp = geterrormessage(context, error.getResult());
				error.setErrorMessage(tmp);
			}
		}
		return error;
	}

	/**
	 * Number of days between the start and end dates (7, 28 or 364)
	 */
	public int setDays(String startDate, String endDate) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
		try {
			Date date2 = formatter.parse(endDate);
			Date date1 = formatter.parse(startDate);
			Calendar today = Calendar.getInstance();
			Calendar lastday1 = Calendar.getInstance();
			lastday1.setTime(date1);
			today.setTime(date2);

			// An end date minus 6 days that equals the start date means an inclusive 7-day span,
			// for example the 1st to the 7th.
			today.add(java.util.Calendar.DAY_OF_MONTH, -6);
			if (lastday1.getTimeInMillis() == today.getTimeInMillis()) {
				days = 7;
			}

			// add() changes the calendar in place, so it is reset to the end date before each
			// check.
			today.setTime(date2);
			today.add(java.util.Calendar.DAY_OF_MONTH, -27);
			if (lastday1.getTimeInMillis() == today.getTimeInMillis()) {
				days = 28;
			}

			today.setTime(date2);
			today.add(java.util.Calendar.DAY_OF_MONTH, -363);
			if (lastday1.getTimeInMillis() == today.getTimeInMillis()) {
				days = 364;
			}

		} catch (ParseException e) {
			e.printStackTrace();
		}
		// If no span matches, or a date fails to parse, the previous value is returned, which
		// starts at 7.
		return days;
	}

	/**
	 * @brief [Set the data type]
	 * @param [Int: dataType: data type]
	 **/
	public void setDataType(int serialDataType) {
		dataType = serialDataType;
	}


	/**
	 * The codes match the datatype values listed above the request name; 9 is not used.
	 */
	public enum DataType {
		Dashboard(1),
		SalesDetail(2),
		FunctionKey(3),
		PLU(4),
		Department(5),
		Group(6),
		Houry(7),
		Clerk(8),
		EJ(10);
		private int GETDATATYPE;

		DataType(int dataType) {
			this.GETDATATYPE = dataType;
		}

		public int getCode() {
			return GETDATATYPE;
		}
	}


}
