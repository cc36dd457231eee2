/*
 * Fetches JSON documents over HTTP GET from fixed stub URLs and turns them into status values,
 * error details and data for the stub servers. Every fetch goes through getGET, which returns the
 * whole body as one string, or null on a non-200 reply or an IOException. Each caller then turns
 * that null into ERROR, null or an empty container, depending on the method. Status and error
 * lookups all read one shared error document, keyed by request tag; sales lookups go one level
 * deeper, by chain code inside the RECEIVE_DASHBOARD_SALES entry. Data lookups read per-feature
 * documents, and each call makes a fresh request because nothing is cached here.
 */
package jp.co.dradania.exconnect.connectlibraryhikesiyastub;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import jp.co.dradania.exconnect.connectlibrary.DataConnectError;
import jp.co.dradania.exconnect.connectlibrary.ExResult;

public class JsonGetter {

	private static final String LOG_TAG = JsonGetter.class.getSimpleName();

	// Request Keys
	static final String TAG_RECEIVE_EXIST = "RECEIVE_EXIST";

	private static final String TAG_RECEIVE_DASHBOARD_SALES = "RECEIVE_DASHBOARD_SALES";
	static final String TAG_RECEIVE_WEATHER = "RECEIVE_WEATHER";
	static final String TAG_RECEIVE_DIARY = "RECEIVE_DIARY";
	static final String TAG_ADD_WEATHER = "ADD_WEATHER";
	static final String TAG_ADD_DIARY = "ADD_DIARY";
	static final String TAG_UPDATE_DIARY = "UPDATE_DIARY";
	static final String TAG_DELETE_DIARY = "DELETE_DIARY";
	static final String TAG_RECEIVE_IMAGE = "RECEIVE_IMAGE";

	// URL
	private static final String URL_ExResult_ERROR = "https://stub.example/data/android/server/diary/ExResult_Error.json";
	private static final String URL_SALES_DATA = "https://stub.example/data/android/server/diary/SalesData.json";
	static final String URL_WEATHER_DATA = "https://stub.example/data/android/server/diary/WeatherData.json";
	static final String URL_DIARY_DATA = "https://stub.example/data/android/server/diary/DiaryData.json";
	private static final String URL_IMAGE_DATA = "https://stub.example/data/android/server/diary/ImageData.json";
	private static final String URL_PERSON_IMAGE_DATA = "https://stub.example/data/android/server/diary/PersonImageData.json";

	/**
	 * Reads the shared error document and maps the "exresult" number under the given request tag
	 * to an ExResult. For example, {"RECEIVE_WEATHER":{"exresult":2}} with key RECEIVE_WEATHER
	 * gives NOTING. The tag is expected to be present in the document, and a failed fetch counts
	 * as ERROR.
	 */
	static ExResult getExResult(final String key) {
		final String result = getGET(URL_ExResult_ERROR);
		if (result == null) {
			return ExResult.ERROR;
		}
		Log.d(LOG_TAG, result);
		final JSONObject parse = JSON.parseObject(result);
		JSONObject job = parse.getJSONObject(key);

		// 0:成功 1:エラー 2:該当なし
		switch (job.getIntValue("exresult")) {
			case 0:
				return ExResult.SUCCESS;
			case 1:
				return ExResult.ERROR;
			case 2:
				return ExResult.NOTING;
			// Any code outside 0 to 2 is treated as ERROR.
			default:
				return ExResult.ERROR;
		}
	}

	/**
	 * Works like getExResult, but the RECEIVE_DASHBOARD_SALES entry holds one object per chain
	 * code. A chain code that is missing is reported as ERROR instead of being read.
	 */
	static ExResult getSalesExResult(final String key) {
		final String result = getGET(URL_ExResult_ERROR);
		if (result == null) {
			return ExResult.ERROR;
		}
		Log.d(LOG_TAG, result);
		final JSONObject parse = JSON.parseObject(result);

		JSONObject job = parse.getJSONObject(TAG_RECEIVE_DASHBOARD_SALES);

		// 指定チェーンコードに対するjsonが無ければ、ERRORとする。
		if (!job.containsKey(key)) {
			return ExResult.ERROR;
		}

		job = job.getJSONObject(key);
		switch (job.getIntValue("exresult")) {
			case 0:
				return ExResult.SUCCESS;
			case 1:
				return ExResult.ERROR;
			case 2:
				return ExResult.NOTING;
			default:
				return ExResult.ERROR;
		}
	}

	/**
	 * Builds a DataConnectError from "errorcode" and "errormessage" under the request tag, using
	 * the same error document that getExResult reads. It returns null when the fetch fails, so
	 * callers must handle null.
	 */
	static DataConnectError getError(final String Request_Key) {
		final String result = getGET(URL_ExResult_ERROR);
		if (result == null) {
			return null;
		}
		final JSONObject parse = JSON.parseObject(result);
		JSONObject job = parse.getJSONObject(Request_Key);
		final int errorcode = job.getIntValue("errorcode");
		final String errormessage = job.getString("errormessage");
		final DataConnectError dataConnectError = new DataConnectError();
		dataConnectError.setResult(errorcode);
		dataConnectError.setErrorMessage(errormessage);
		return dataConnectError;
	}

	/**
	 * The array is stored as a string under "jsonresult", so it is parsed twice: first the object,
	 * then that string as an array. A failed fetch gives null, so the callers fetch again later.
	 */
	public static JSONArray getJsonResult(final String url) {
		final String result = getGET(url);
		if (result == null) {
			return null;
		}
		return JSON.parseArray(JSON.parseObject(result).getString("jsonresult"));
	}

	/**
	 * Sales data is keyed by chain code at the top level, and each entry holds its array as a
	 * string under "jsonresult". A failed fetch and an unknown chain code both give an empty
	 * array, not null.
	 */
	static JSONArray getSalesJsonResult(final String chainCode) {
		String temp = getGET(URL_SALES_DATA);
		if (temp == null) {
			return new JSONArray();
		}
		JSONObject parse = JSON.parseObject(temp);

		// 指定チェーンコードに対するjsonが無ければ、空Jsonを出す
		if (!parse.containsKey(chainCode)) {
			return new JSONArray();
		}

		return JSON.parseArray(parse.getJSONObject(chainCode).getString("jsonresult"));
	}

	/**
	 * Returns the whole sales document with all its chain codes, or an empty object when the fetch
	 * fails.
	 */
	static JSONObject getAllSalesResultData() {
		String temp = getGET(URL_SALES_DATA);
		if (temp == null) {
			return new JSONObject();
		}
		return JSON.parseObject(temp);
	}

	/**
	 * For an unknown chain code it builds an error with code 999 and a message naming that code.
	 * So once the fetch succeeds, the caller always gets a non-null error.
	 */
	static DataConnectError getSalesError(final String chainCode) {
		String temp = getGET(URL_ExResult_ERROR);
		if (temp == null) {
			return null;
		}
		JSONObject parse = JSON.parseObject(temp);

		JSONObject job = parse.getJSONObject(TAG_RECEIVE_DASHBOARD_SALES);

		// 指定チェーンコードに対するjsonが無ければ、999とする仕組みにする。
		if (!job.containsKey(chainCode)) {
			final DataConnectError dataConnectError = new DataConnectError();
			dataConnectError.setResult(999);
			dataConnectError.setErrorMessage("regcode " + chainCode + " is not found.");
			return dataConnectError;
		}

		job = job.getJSONObject(chainCode);

		final int errorcode = job.getIntValue("errorcode");
		final String errormessage = job.getString("errormessage");
		final DataConnectError dataConnectError = new DataConnectError();
		dataConnectError.setResult(errorcode);
		dataConnectError.setErrorMessage(errormessage);
		return dataConnectError;
	}

	/**
	 * Picks one of the two image documents and returns the string under "image". It gives null
	 * when the fetch fails or the key is absent.
	 */
	static String getSampleImageResult(final boolean isPersonImage) {
		String url;
		if (isPersonImage) {
			url = URL_PERSON_IMAGE_DATA;
		} else {
			url = URL_IMAGE_DATA;
		}
		String temp = getGET(url);
		if (temp == null) {
			return null;
		}
		JSONObject parse = JSON.parseObject(temp);
		return parse.getString("image");
	}

	/**
	 * Performs a blocking GET with 30-second connect and read timeouts, so on Android it has to
	 * run off the main thread. It returns the body, or null for any non-200 status or IOException.
	 */
	private static String getGET(final String URI) {
		Log.d(LOG_TAG, URI);
		final String temp = "";
		HttpURLConnection http = null;
		try {
			// インスタンス生成
			URL u = new URL(URI);
			http = (HttpURLConnection) u.openConnection();
			http.setConnectTimeout(30 * 1000);
			http.setReadTimeout(30 * 1000);
			http.setRequestMethod("GET");
			http.connect();

			if (http.getResponseCode() == HttpURLConnection.HTTP_OK) {
				// 文字列バッファ
				StringBuilder buf = new StringBuilder(temp);
				InputStreamReader isr = new InputStreamReader(http.getInputStream(), StandardCharsets.UTF_8);
				InputStream is = http.getInputStream();
				BufferedReader reader = new BufferedReader(isr);
				String s;
				// readLine drops line breaks, so the lines are joined with nothing between them;
				// JSON parsing does not depend on those breaks.
				while ((s = reader.readLine()) != null) {
					buf.append(s);
				}
				reader.close(); // リーダ終了
				isr.close(); // ストリーム読み取り終了
				is.close(); // ストリーム接続終了

				return buf.toString();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Disconnecting in finally releases the connection on success, on a non-200 reply and
			// on an exception alike.
			if (http != null) {
				http.disconnect();
			}
		}
		return null;
	}
}
