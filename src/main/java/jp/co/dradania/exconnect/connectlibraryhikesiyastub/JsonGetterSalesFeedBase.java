/*
 * Fetches a sales-feed or settings JSON file from the stub sales host into a per-instance response
 * string, and the subclasses read status, error, data and settings from it. Callers first set mUrl
 * through buildSalesFeedParam or buildSaleFeedSetting, then call getGET, and only then read;
 * getResponse is null until a fetch has stored a body. When the primary fetch fails, getGET
 * fetches an ExResult_Error.json under the same base and stores that instead, so the readers see
 * an error document. Both subclasses are inner classes, so creating one needs an enclosing
 * JsonGetterSalesFeedBase instance.
 */
package jp.co.dradania.exconnect.connectlibraryhikesiyastub;

import android.net.Uri;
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

public class JsonGetterSalesFeedBase {

	/**
	 * The URL for the next getGET. It is set by the build methods and shared with the subclasses.
	 */
	protected String mUrl;
	/**
	 * Body of the last fetch that got a 200 reply. It is null before any fetch, and also when the
	 * fallback request answered with a non-200 status.
	 */
	private String mResponse;
	private final String LOG_TAG = JsonGetterSalesFeedBase.class.getSimpleName();

	/**
	 * Host and path without a scheme. The build methods add "https" and append path segments after
	 * it through encodedAuthority.
	 */
	public static final String URL_RECEIVE_SALES_BASE = "stub.example/data/android/server/sales";

	public JsonGetterSalesFeedBase() {
	}

	/**
	 * Fetches mUrl into mResponse and blocks until done. A non-200 reply is turned into an
	 * IOException, so it takes the same fallback path as a network failure.
	 */
	public void getGET() {
		// Cleared first so that a body from an earlier call is never read after a failed fetch.
		mResponse = null;
		try {
			// インスタンス生成
			URL url = new URL(mUrl);
			HttpURLConnection http = (HttpURLConnection) url.openConnection();
			http.setConnectTimeout(30 * 1000);
			http.setReadTimeout(30 * 1000);
			http.setRequestMethod("GET");
			http.connect();

			if (http.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("cantRead JSON");
			}

			// 文字列バッファ
			StringBuilder buf = new StringBuilder("");
			InputStreamReader isr = new InputStreamReader(http.getInputStream(), StandardCharsets.UTF_8);
			InputStream is = http.getInputStream();
			BufferedReader reader = new BufferedReader(isr);
			try {
				String s;
				while ((s = reader.readLine()) != null) {
					buf.append(s);
				}
			} finally {
				reader.close(); // リーダ終了
				isr.close(); // ストリーム読み取り終了
				is.close(); // ストリーム接続終了
				http.disconnect();
			}
			mResponse = buf.toString();
		} catch (IOException e) {
			// Fallback: fetch the error document from the sales base. If that request answers
			// non-200, mResponse stays null. If it fails with an IOException, the method throws
			// IllegalArgumentException instead.
			Log.d(LOG_TAG, "cant read jsonfile, get ExResult_Error.json");
			try {
				Uri.Builder builder = new Uri.Builder();
				builder.scheme("https");
				builder.encodedAuthority(URL_RECEIVE_SALES_BASE);
				builder.appendPath("ExResult_Error.json");
				String tmpurl = builder.build().toString();
				Log.d(LOG_TAG, "URI:" + tmpurl);

				URL url = new URL(tmpurl);
				HttpURLConnection http = (HttpURLConnection) url.openConnection();
				http.setConnectTimeout(30 * 1000);
				http.setReadTimeout(30 * 1000);
				http.setRequestMethod("GET");
				http.connect();
				if (http.getResponseCode() == HttpURLConnection.HTTP_OK) {

					// 文字列バッファ
					StringBuilder buf = new StringBuilder("");
					InputStreamReader isr = new InputStreamReader(http.getInputStream(), StandardCharsets.UTF_8);
					InputStream is = http.getInputStream();
					BufferedReader reader = new BufferedReader(isr);
					try {
						String s;
						while ((s = reader.readLine()) != null) {
							buf.append(s);
						}
					} finally {
						reader.close(); // リーダ終了
						isr.close(); // ストリーム読み取り終了
						is.close(); // ストリーム接続終了
						http.disconnect();
					}

					mResponse = buf.toString();
					return;
				}

			} catch (IOException ee) {
				throw new IllegalArgumentException("cant read ExResult_Error.json");
			}
		}
	}

	// mResponseをリターンする。
	public String getResponse() {
		return mResponse;
	}

	/**
	 * The file name is the integer value of date from index 6 onward, so date needs at least 6
	 * characters followed by digits. For example, if the tail is "07", Integer.valueOf drops the
	 * zero and the URL ends in category/EY000000000000/7.json. A non-numeric tail throws
	 * NumberFormatException.
	 */
	public void buildSalesFeedParam(String parentID, String date, String imei, String category) {
		Uri.Builder builder = new Uri.Builder();
		int modi = Integer.valueOf(date.substring(6));
		builder.scheme("https");
		builder.encodedAuthority(URL_RECEIVE_SALES_BASE);
		builder.appendPath(category);
		// スタブでは固定の親IDを使用する
		builder.appendPath("EY000000000000");
		builder.appendPath(String.valueOf(modi) + ".json");
		mUrl = builder.build().toString();
		Log.d(LOG_TAG, "URI:" + mUrl);
	}

	/**
	 * These readers parse the response of the last getGET, so getGET must have filled it before
	 * any of them runs.
	 */
	public class JsonGetterSalesFeed extends JsonGetterSalesFeedBase {
		private String LOG_TAG = JsonGetterSalesFeed.class.getSimpleName();

		/**
		 * Maps the top-level "exresult" of the response; codes outside 0 to 2 count as ERROR.
		 */
		protected ExResult getExResult() {
			JSONObject parse_jsonContents = (JSONObject) JSON.parse(super.getResponse());
			// 0:成功 1:エラー 2:該当なし
			switch (parse_jsonContents.getIntValue("exresult")) {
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
		 * Error details here come from a nested "error" object with "code" and "message". This is
		 * a different layout from the error document that JsonGetter reads.
		 */
		public DataConnectError getError() {
			final String result = super.getResponse();
			final JSONObject parse = (JSONObject) JSON.parse(result);
			JSONObject job = parse.getJSONObject("error");
			final int errorcode = job.getIntValue("code");
			final String errormessage = job.getString("message");
			final DataConnectError dataConnectError = new DataConnectError();
			dataConnectError.setResult(errorcode);
			dataConnectError.setErrorMessage(errormessage);
			return dataConnectError;
		}

		/**
		 * Any status other than SUCCESS, including NOTING, gives an empty array. Otherwise the
		 * array stored as a string under "jsonresult" is parsed a second time.
		 */
		public JSONArray getJsonResult() {
			if (getExResult() != ExResult.SUCCESS) {
				return JSON.parseArray("[]");
			}
			JSONArray result = JSON.parseArray(((JSONObject) JSON.parse(super.getResponse())).getString("jsonresult"));
			return result;
		}
	}

	public class JsonGetterRegSettings extends JsonGetterSalesFeedBase {
		/**
		 * Passed as the date argument when a reader fetches on its own, so that fetch targets
		 * setting/setting.json under the sales base.
		 */
		String path = "setting";

		public void buildSaleFeedSetting(String date) {
			Uri.Builder builder = new Uri.Builder();
			builder.scheme("https");
			builder.encodedAuthority(URL_RECEIVE_SALES_BASE);
			builder.appendPath("setting");
			builder.appendPath(date + ".json");
			mUrl = builder.build().toString();
			Log.d(LOG_TAG, "URI:" + mUrl);
		}

		/**
		 * Each reader fetches lazily: if there is no response yet, it builds the settings URL and
		 * calls getGET, and later calls reuse that response. A missing key reads as false.
		 */
		public boolean getModeData(String key) {
			if (getResponse() == null) {
				buildSaleFeedSetting(path);
				getGET();
			}

			return ((JSONObject) JSON.parse(getResponse())).getBooleanValue(key);
		}

		/**
		 * Group codes are stored as string keys, and an absent key gives false.
		 */
		public boolean getSKipFixSummary(int groupCode) {

			if (getResponse() == null) {
				buildSaleFeedSetting(path);
				getGET();
			}

			JSONObject parse_jsonContents = (JSONObject) JSON.parse(getResponse());

			if (!parse_jsonContents.containsKey(String.valueOf(groupCode))) {
				return false;
			}
			return parse_jsonContents.getBoolean(String.valueOf(groupCode));
		}

		/**
		 * Returns the "country" string from the settings, or null when it is absent.
		 */
		public String getLangCode() {

			if (getResponse() == null) {
				buildSaleFeedSetting(path);
				getGET();
			}
			JSONObject parse_jsonContents = (JSONObject) JSON.parse(getResponse());
			return parse_jsonContents.getString("country");
		}
	}
}
