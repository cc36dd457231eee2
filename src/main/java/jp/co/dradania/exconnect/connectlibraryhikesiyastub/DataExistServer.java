/*
 * Reports which days in a date range have sales, diary entries, or both, as an array of objects
 * holding a date and a sales and/or diary flag of 1. sendRequest records the type and range and
 * returns the RECEIVE_EXIST status. getJsonResult replays those stored values, then dispatches on
 * the type to take distinct dates from DashboardSalesDataServer, DiaryDataServer, or both, and
 * keeps those inside the inclusive range. The context captured by the first getInstance call is
 * the one passed on to DiaryDataServer.
 */
package jp.co.dradania.exconnect.connectlibraryhikesiyastub;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import jp.co.dradania.exconnect.connectlibrary.DataConnectError;
import jp.co.dradania.exconnect.connectlibrary.ExResult;
import jp.co.dradania.exconnect.diary.util.CommonUtils;
import jp.co.dradania.exconnect.diary.util.DateUtils;

/**
 * データの有無を取得する動作クラス
 */
public class DataExistServer {
	private static DataExistServer sInstance;

	private Context mContext;
	private int mDataType;
	private String mStartDate;
	private String mEndDate;

	/**
	 * The context is stored only when the instance is first created; contexts passed in later
	 * calls are ignored.
	 */
	public static synchronized DataExistServer getInstance(Context context) {
		if (CommonUtils.isNull(sInstance)) {
			sInstance = new DataExistServer();
			sInstance.mContext = context;
		}
		return sInstance;
	}

	public ExResult sendRequest(int dataType, String startDate, String endDate) {
		this.mDataType = dataType;
		this.mStartDate = startDate;
		this.mEndDate = endDate;

		return JsonGetter.getExResult("RECEIVE_EXIST");
	}

	public JSONArray getJsonResult() {
		// Replays the values stored by the last sendRequest, so that call must come first for the
		// range to be set.
		ExResult exResult = sendRequest(mDataType, mStartDate, mEndDate);
		if (exResult == ExResult.NOTING) {
			// 対象なし(正常)
			return new JSONArray();
		}

		return getJSONArrayData(mDataType, mStartDate, mEndDate);
	}

	public DataConnectError getErrorResult() {
		return JsonGetter.getError("RECEIVE_EXIST");
	}

	/**
	 * 指定したタイプと日付範囲に該当するデータがあるか調べた結果をJSON形式の配列データで取得します。
	 * @param dataType 売上(1)・日記(2)・両方のいずれかのデータタイプ
	 * @param startDate 開始日付
	 * @param endDate 終了日付
	 * @return JSON形式の配列データ
	 */
	private JSONArray getJSONArrayData(int dataType, String startDate, String endDate) {
		// Any type other than 1 or 2, including 0, takes the combined sales-and-diary path.
		if (dataType == 1) {
			return getSalesJSONArray(startDate, endDate);
		} else if (dataType == 2) {
			return getDiaryJSONArray(startDate, endDate);
		} else {
			return getSalesDiaryJSONArray(startDate, endDate);
		}
	}

	/**
	 * 指定した日付範囲に該当する売上データがあるか調べた結果をJSON形式の配列データで取得します。
	 * @param startDate 開始日付
	 * @param endDate 終了日付
	 * @return JSON形式の配列データ
	 */
	private JSONArray getSalesJSONArray(String startDate, String endDate) {
		List<String> salesDataExist = DashboardSalesDataServer.getInstance().getSalesDataExist();
		long start = DateUtils.formatReportJSONStringDATE(startDate).getTime();
		long end = DateUtils.formatReportJSONStringDATE(endDate).getTime();
		if (salesDataExist.isEmpty()) {
			return new JSONArray();
		}
		JSONArray jsonArray = new JSONArray();
		for (String date : salesDataExist) {
			long d = DateUtils.formatReportJSONStringDATE(date).getTime();
			// 範囲にあるか？
			if (start <= d && d <= end) {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("date", date);
				jsonObject.put("sales", Integer.valueOf(1));
				jsonArray.add(jsonObject);
			}
		}

		return jsonArray;
	}

	/**
	 * 指定した日付範囲に該当する日記データがあるか調べた結果をJSON形式の配列データで取得します。
	 * @param startDate 開始日付
	 * @param endDate 終了日付
	 * @return JSON形式の配列データ
	 */
	private JSONArray getDiaryJSONArray(String startDate, String endDate) {
		List<String> diaryDataExist = DiaryDataServer.getInstance(mContext).getDiaryDataExist();
		long start = DateUtils.formatReportJSONStringDATE(startDate).getTime();
		long end = DateUtils.formatReportJSONStringDATE(endDate).getTime();
		if (diaryDataExist.isEmpty()) {
			return new JSONArray();
		}
		JSONArray jsonArray = new JSONArray();
		for (String date : diaryDataExist) {
			long d = DateUtils.formatReportJSONStringDATE(date).getTime();
			// 範囲にあるか？
			if (start <= d && d <= end) {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("date", date);
				jsonObject.put("diary", Integer.valueOf(1));
				jsonArray.add(jsonObject);
			}
		}

		return jsonArray;
	}

	/**
	 * 指定した日付範囲に該当する日記データと売上データがあるか調べた結果をJSON形式の配列データで取得します。
	 * @param startDate 開始日付
	 * @param endDate 終了日付
	 * @return JSON形式の配列データ
	 */
	private JSONArray getSalesDiaryJSONArray(String startDate, String endDate) {
		List<String> diaryDataExist = DiaryDataServer.getInstance(mContext).getDiaryDataExist();
		List<String> salesDataExist = DashboardSalesDataServer.getInstance().getSalesDataExist();
		long start = DateUtils.formatReportJSONStringDATE(startDate).getTime();
		long end = DateUtils.formatReportJSONStringDATE(endDate).getTime();
		// The result is empty up front only when both sources are empty; otherwise the range
		// filtering below can still produce an empty array.
		if (diaryDataExist.isEmpty() && salesDataExist.isEmpty()) {
			return new JSONArray();
		}

		List<String> diary = new ArrayList<>();
		List<String> sales = new ArrayList<>();

		for (String date : diaryDataExist) {
			long d = DateUtils.formatReportJSONStringDATE(date).getTime();
			// 範囲にあるか？
			if (start <= d && d <= end) {
				diary.add(date);
			}
		}

		for (String date : salesDataExist) {
			long d = DateUtils.formatReportJSONStringDATE(date).getTime();
			// 範囲にあるか？
			if (start <= d && d <= end) {
				sales.add(date);
			}
		}

		JSONArray jsonArray = new JSONArray();
		// 日記の日付でループ
		for (String date : diary) {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("date", date);
			jsonObject.put("diary", Integer.valueOf(1));
			if (sales.contains(date)) {
				jsonObject.put("sales", Integer.valueOf(1));
				// Removing the matched date leaves only sales-only days for the second loop to
				// emit.
				sales.remove(date);
			}
			jsonArray.add(jsonObject);
		}
		for (String date : sales) {
			// 日記が存在しない売上の日付を追加する
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("date", date);
			jsonObject.put("sales", Integer.valueOf(1));
			jsonArray.add(jsonObject);
		}

		return jsonArray;
	}
}
