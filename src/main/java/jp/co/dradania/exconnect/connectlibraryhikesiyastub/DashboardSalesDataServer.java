/*
 * Serves daily sales figures per register from a cache that is filled on demand. sendRequest
 * stores the date range and returns the status from JsonGetter. getJsonResult then reuses that
 * stored range, loads the register's sales list into mServerData once, and rebuilds the entries
 * dated inside the inclusive range as date/netAmount objects. getSalesDataExist separately reads
 * every register's combined result through JsonGetter and gathers the distinct sales dates for
 * DataExistServer. The range fields are shared singleton state, so getJsonResult uses whatever
 * range the latest sendRequest recorded.
 */
package jp.co.dradania.exconnect.connectlibraryhikesiyastub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import jp.co.dradania.exconnect.connectlibrary.DataConnectError;
import jp.co.dradania.exconnect.connectlibrary.ExResult;
import jp.co.dradania.exconnect.diary.data.SalesData;
import jp.co.dradania.exconnect.diary.util.CommonUtils;
import jp.co.dradania.exconnect.diary.util.DateUtils;

/**
 * ダッシュボード用売上データサーバークラス
 */
public class DashboardSalesDataServer {
	/**
	 * Single shared instance created lazily by getInstance, so the cache and range fields persist
	 * across all callers.
	 */
	private static DashboardSalesDataServer sInstance;

	/**
	 * Inclusive date range recorded by sendRequest and read back by getJsonResult; both stay null
	 * until the first sendRequest.
	 */
	private String mStartDate;
	private String mEndDate;

	/**
	 * Cache of parsed sales lists, one entry per register code; it is created on the first miss
	 * and never cleared here, so each register is fetched once.
	 */
	private List<DataConnector> mServerData = null;

	/**
	 * Synchronized so that concurrent first calls cannot create two instances.
	 */
	public static synchronized DashboardSalesDataServer getInstance() {
		if (CommonUtils.isNull(sInstance)) {
			sInstance = new DashboardSalesDataServer();
		}
		return sInstance;
	}

	/**
	 * リクエストを送信します。
	 * @param regCode レジの登録コード
	 * @param startDate 開始日付
	 * @param endDate 終了日付
	 * @return 処理結果
	 */
	public ExResult sendRequest(String regCode, String startDate, String endDate) {
		this.mStartDate = startDate;
		this.mEndDate = endDate;
		return JsonGetter.getSalesExResult(regCode);
	}

	/**
	 * JSON形式のデータを取得します。
	 * @param regCode レジの登録コード
	 * @return JSON形式のデータ
	 */
	public JSONArray getJsonResult(String regCode) {
		// Calls sendRequest again with the stored range, which refreshes the status but keeps the
		// range from the previous call.
		ExResult exResult = sendRequest(regCode, mStartDate, mEndDate);
		// Only NOTING short-circuits to an empty array; every other status falls through to the
		// data lookup.
		if (exResult == ExResult.NOTING) {
			// 対象なし(正常)
			return new JSONArray();
		}

		JSONArray jsonArray = getJSONArrayData(regCode, mStartDate, mEndDate);
		// Callers always receive a non-null array, even when the lookup yields null.
		return CommonUtils.isNull(jsonArray) ? new JSONArray() : jsonArray;
	}

	/**
	 * エラー情報を取得します。
	 * @param regCode レジの登録コード
	 * @return エラー情報
	 */
	public DataConnectError getErrorResult(String regCode) {
		return JsonGetter.getSalesError(regCode);
	}

	/**
	 * 売上データが存在している日を取得します。
	 * @return 売上データが存在している日のリスト
	 */
	List<String> getSalesDataExist() {
		// Each key of the combined object is treated as a register code whose value holds a
		// "jsonresult" array.
		JSONObject jsonObject = JsonGetter.getAllSalesResultData();

		Set<String> regCodeSet = jsonObject.keySet();
		List<SalesData> salesDataList = new ArrayList<>();
		for (String reg : regCodeSet) {
			// レジコードでデータ取得
			JSONArray jsonArray = jsonObject.getJSONObject(reg).getJSONArray("jsonresult");
			List<SalesData> list = getSalesDataFromJSONArray(jsonArray);
			// 日付が重複していないか？
			for (SalesData newData : list) {
				// Duplicates are detected by comparing parsed time values, not strings; for
				// example, register A with days d1,d2 and register B with d2,d3 give d1,d2,d3 in
				// first-seen order.
				long newDate = DateUtils.formatReportJSONStringDATE(newData.getDate()).getTime();
				boolean isDuplicate = false;
				for (SalesData existData : salesDataList) {
					long existDate = DateUtils.formatReportJSONStringDATE(existData.getDate()).getTime();
					if (newDate == existDate) {
						isDuplicate = true;
						break;
					}
				}
				if (!isDuplicate) {
					// 存在しない場合、追加する
					salesDataList.add(newData);
				}
			}
		}
		// The date strings returned are those of the first occurrence of each day.
		List<String> list = new ArrayList<>();
		for (SalesData data : salesDataList) {
			list.add(data.getDate());
		}

		return list;
	}

	/**
	 * JSON形式の配列データを取得します。
	 * @param regCode レジの登録コード
	 * @param startDate 開始日付
	 * @param endDate 終了日付
	 * @return JSON形式の配列データ
	 */
	private JSONArray getJSONArrayData(String regCode, String startDate, String endDate) {
		List<SalesData> allDataList = getAllDataList(regCode);
		if (CommonUtils.isNull(allDataList)) {
			return null;
		}

		List<SalesData> list = new ArrayList<>();
		// Both bounds are inclusive, so start equal to end selects that single day.
		long start = DateUtils.formatReportJSONStringDATE(startDate).getTime();
		long end = DateUtils.formatReportJSONStringDATE(endDate).getTime();

		for (int i = 0; i < allDataList.size(); i++) {
			SalesData data = allDataList.get(i);
			long d = DateUtils.formatReportJSONStringDATE(data.getDate()).getTime();
			if (start <= d && d <= end) {
				list.add(data);
			}
		}

		JSONArray jsonArray = getJSONArrayFromSalesData(list);
		return jsonArray;
	}

	/**
	 * すべてのデータリストを取得します。
	 * @param regCode レジの登録コード
	 * @return すべてのデータリスト
	 */
	private List<SalesData> getAllDataList(String regCode) {
		// On a cache hit the stored list itself is returned and the date filtering happens in the
		// caller.
		if (hasData(regCode)) {
			return getData(regCode);
		}

		// On a miss the fetched array is parsed and cached even when it is empty, so later calls
		// for this register do not fetch again.
		JSONArray jsonArray = JsonGetter.getSalesJsonResult(regCode);
		List<SalesData> list = getSalesDataFromJSONArray(jsonArray);
		if (CommonUtils.isNull(mServerData)) {
			mServerData = new ArrayList<>();
		}
		mServerData.add(new DataConnector(regCode, list));
		return list;
	}

	/**
	 * レジの登録コードに対するデータがサーバーに存在するかチェックする
	 * @param regCode レジの登録コード
	 * @return 存在するか否か
	 */
	private boolean hasData(String regCode) {
		if (CommonUtils.isNull(mServerData)) {
			return false;
		}

		for (DataConnector connector : mServerData) {
			// Register codes are matched with equals, so regCode must be non-null once the cache
			// exists.
			if (regCode.equals(connector.regCode)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * レジの登録コードに対するデータを取得します。
	 * @param regCode レジの登録コード
	 * @return データ
	 */
	private List<SalesData> getData(String regCode) {
		// Reached only after hasData returned true, so the cache exists and contains a matching
		// entry.
		for (DataConnector connector : mServerData) {
			if (regCode.equals(connector.regCode)) {
				return connector.serverData;
			}
		}
		return null;
	}

	/**
	 * 売上データからJSON形式のデータに変換して配列にします。
	 * @param salesDataList 売上データリスト
	 * @return JSON形式の配列データ
	 */
	private JSONArray getJSONArrayFromSalesData(List<SalesData> salesDataList) {
		JSONArray jsonArray = new JSONArray();

		for (SalesData data : salesDataList) {
			JSONObject object = new JSONObject();
			object.put("date", data.getDate());
			object.put("netAmount", Long.valueOf(data.getNetAmount()));

			jsonArray.add(object);
		}

		return jsonArray;
	}

	/**
	 * JSON形式のデータから売上データに変換してリストにします。
	 * @param jsonArray JSON形式のデータ
	 * @return 売上データリスト
	 */
	private List<SalesData> getSalesDataFromJSONArray(JSONArray jsonArray) {
		List<SalesData> salesDataList = new ArrayList<>();

		// Null or empty input yields an empty mutable list, never null.
		if (CommonUtils.isNull(jsonArray) || jsonArray.size() == 0) {
			return salesDataList;
		}

		for (int i = 0; i < jsonArray.size(); i++) {
			salesDataList.add(SalesData.of(jsonArray.getJSONObject(i)));
		}

		return salesDataList;
	}

	/**
	 * Cache entry that pairs a register code with its parsed sales list.
	 */
	private class DataConnector {
		private String regCode;
		private List<SalesData> serverData;

		DataConnector(String regCode, List<SalesData> serverData) {
			this.regCode = regCode;
			this.serverData = serverData;
		}
	}
}
