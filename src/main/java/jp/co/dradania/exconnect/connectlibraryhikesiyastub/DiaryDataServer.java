/*
 * Holds an in-memory list of diary entries, loaded once from a JSON source, and answers searches,
 * additions, deletions and publish updates against it. sendRequest stores the range and search
 * settings and returns the RECEIVE_DIARY status. getJsonResult replays those settings, filters the
 * cached list by inclusive date and search type, and serializes the matches. addDiary, deleteDiary
 * and updateDiary each check their own status from JsonGetter first and change the cache only on
 * SUCCESS; addDiary also registers the entry's images with ImageServer under a generated id. These
 * three methods expect mServerData to have been loaded by an earlier read.
 */
package jp.co.dradania.exconnect.connectlibraryhikesiyastub;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import jp.co.dradania.exconnect.connectlibrary.DataConnectError;
import jp.co.dradania.exconnect.connectlibrary.ExResult;
import jp.co.dradania.exconnect.diary.data.DiaryData;
import jp.co.dradania.exconnect.diary.util.CommonUtils;
import jp.co.dradania.exconnect.diary.util.DateUtils;

/**
 * 日記データサーバークラス
 */
public class DiaryDataServer {
	private static DiaryDataServer sInstance;

	// 対象データ
	private List<DiaryData> mServerData = null;

	private Context mContext;
	private String mStartDate;
	private String mEndDate;
	private int mSearchType;
	private String mSearchStr;

	/**
	 * The context is captured only when the instance is first created.
	 */
	public static synchronized DiaryDataServer getInstance(Context context) {
		if (CommonUtils.isNull(sInstance)) {
			sInstance = new DiaryDataServer();
			sInstance.mContext = context;
		}
		return sInstance;
	}

	public ExResult sendRequest(String startDate, String endDate, int searchType, String searchStr) {
		this.mStartDate = startDate;
		this.mEndDate = endDate;
		this.mSearchType = searchType;
		this.mSearchStr = searchStr;

		return JsonGetter.getExResult("RECEIVE_DIARY");
	}

	public JSONArray getJsonResult() {
		// Replays the settings from the last sendRequest, so that call must come first.
		ExResult exResult = sendRequest(mStartDate, mEndDate, mSearchType, mSearchStr);
		if (exResult == ExResult.NOTING) {
			// 対象なし(正常)
			return new JSONArray();
		}

		JSONArray jsonArray = getJSONArrayData(mStartDate, mEndDate, mSearchType, mSearchStr);
		return CommonUtils.isNull(jsonArray) ? new JSONArray() : jsonArray;
	}

	public DataConnectError getErrorResult() {
		return JsonGetter.getError("RECEIVE_DIARY");
	}

	ExResult addDiary(JSONArray jsonArray) {
		// On any status other than SUCCESS, the status is returned and the cache is left
		// unchanged.
		ExResult exResult = JsonGetter.getExResult("ADD_DIARY");
		if (exResult != ExResult.SUCCESS) {
			return exResult;
		}

		// 新しい日記を作成し、画像を登録する
		String reportid = String.valueOf(System.currentTimeMillis());
		DiaryData data = getCreateDiaryData(reportid, jsonArray);
		ImageServer.getInstance(mContext).addImage(reportid, jsonArray);

		if (mServerData.isEmpty()) {
			mServerData.add(data);
			return exResult;
		}

		long newDate = DateUtils.formatReportJSONStringDATE(data.getReportdate()).getTime();
		// The last element is the oldest entry, so a new entry strictly older than it is appended
		// to the end.
		long end = DateUtils.formatReportJSONStringDATE(mServerData.get(mServerData.size() - 1).getReportdate()).getTime();
		if (newDate < end) {
			mServerData.add(data);
			return exResult;
		}

		// Otherwise the new entry goes before the first element dated no later than it; for
		// example, with dates [10,8,5] and a new entry dated 8, it is inserted at index 1, giving
		// [10,new 8,8,5].
		for (int i = 0; i < mServerData.size(); i++) {
			long d1 = DateUtils.formatReportJSONStringDATE(mServerData.get(i).getReportdate()).getTime();
			if (d1 <= newDate) {
				mServerData.add(i, data);
				return exResult;
			}
		}

		return ExResult.ERROR;
	}

	ExResult deleteDiary(JSONArray jsonArray) {
		ExResult exResult = JsonGetter.getExResult("DELETE_DIARY");
		if (exResult != ExResult.SUCCESS) {
			return exResult;
		}

		// Only the first array element is read, and its "reportguid" identifies the entry.
		String reportid = jsonArray.getJSONObject(0).getString("reportguid");
		for (DiaryData d : mServerData) {
			if (reportid.equals(d.getReportid())) {
				// Entries are marked with mode 1 rather than removed; every match is marked, and
				// marked entries still appear in search results carrying mode 1.
				d.setMode(1);
			}
		}

		return exResult;
	}

	ExResult updateDiary(JSONArray jsonArray) {
		ExResult exResult = JsonGetter.getExResult("UPDATE_DIARY");
		if (exResult != ExResult.SUCCESS) {
			return exResult;
		}

		JSONObject jsonObject = jsonArray.getJSONObject(0);
		String reportid = jsonObject.getString("reportguid");
		// The presence of the "facebook_work" key alone decides the flag; otherwise Twitter is
		// marked, and only the first matching entry is changed.
		boolean isFacebook = jsonObject.containsKey("facebook_work");
		for (DiaryData d : mServerData) {
			if (reportid.equals(d.getReportid())) {
				if (isFacebook) {
					d.setPublishedFacebook();
				} else {
					d.setPublishedTwitter();
				}
				break;
			}
		}

		return exResult;
	}

	DataConnectError getAddDiaryErrorResult() {
		return JsonGetter.getError("ADD_DIARY");
	}

	DataConnectError getDeleteDiaryErrorResult() {
		return JsonGetter.getError("DELETE_DIARY");
	}

	DataConnectError getUpdateDiaryErrorResult() {
		return JsonGetter.getError("UPDATE_DIARY");
	}

	/**
	 * Returns the distinct report-date strings in list order, matched by string equality, or an
	 * empty list if nothing could be loaded.
	 */
	List<String> getDiaryDataExist() {
		List<DiaryData> allData = getAllDataList();

		List<String> diary = new ArrayList<>();
		if (CommonUtils.isNull(allData)) {
			return diary;
		}
		// 日記データの日付を判別
		for (DiaryData data : allData) {
			boolean isDuplicate = false;
			for (String date : diary) {
				if (date.equals(data.getReportdate())) {
					isDuplicate = true;
					break;
				}
			}

			if (!isDuplicate) {
				diary.add(data.getReportdate());
			}
		}

		return diary;
	}

	private JSONArray getJSONArrayData(String startDate, String endDate, int searchType, String searchStr) {
		List<DiaryData> allDataList = getAllDataList();
		if (CommonUtils.isNull(allDataList)) {
			return null;
		}

		List<DiaryData> list = new ArrayList<>();
		long start = DateUtils.formatReportJSONStringDATE(startDate).getTime();
		long end = DateUtils.formatReportJSONStringDATE(endDate).getTime();

		for (int i = 0; i < allDataList.size(); i++) {
			DiaryData data = allDataList.get(i);
			// Entries failing isValidData are skipped only for non-zero search types; type 0
			// returns them as well.
			if (searchType != 0) {
				if (!data.isValidData()) {
					continue;
				}
			}
			long d = DateUtils.formatReportJSONStringDATE(data.getReportdate()).getTime();
			// 範囲にあるか？
			if (start <= d && d <= end) {
				// 検索条件にあるか？（0:全件 1:メッセージ 2:曜日 3:ニックネーム）
				if (0 == searchType) {
					list.add(data);
				}else if (1 == searchType) {
					if (meetMessageSearchCondition(data, searchStr)) {
						list.add(data);
					}
				} else if (2 == searchType) {
					if (meetDaySearchCondition(data, searchStr)) {
						list.add(data);
					}
				} else if (3 == searchType) {
					if (meetNameSearchCondition(data, searchStr)) {
						list.add(data);
					}
				}
			}
		}

		JSONArray jsonArray = getJSONArrayFromDiaryData(list);
		return jsonArray;
	}

	private boolean meetMessageSearchCondition(DiaryData data, String searchStr) {
		// Case-sensitive substring match, so an empty searchStr matches every entry.
		return data.getMessage().contains(searchStr);
	}

	private boolean meetDaySearchCondition(DiaryData data, String searchStr) {
		// searchStr must be numeric, or a NumberFormatException is thrown. DAY_OF_WEEK minus 1
		// maps Sunday to 0 and Saturday to 6, so "3" matches Wednesday.
		int day = Integer.parseInt(searchStr);
		Date date = DateUtils.formatReportJSONStringDATE(data.getReportdate());
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// 検索条件の曜日と一致するか？
		return day == (calendar.get(Calendar.DAY_OF_WEEK) - 1);
	}

	private boolean meetNameSearchCondition(DiaryData data, String searchStr) {
		return data.getNickname().contains(searchStr);
	}

	private List<DiaryData> getAllDataList() {
		// Once loaded, the list is reused; a failed load leaves it null, so the next call tries
		// again.
		if (!CommonUtils.isNull(mServerData)) {
			return mServerData;
		}

		String url = "https://data.stub.example/android/server/diary/DiaryData.json";
		// A null fetch result keeps the cache null; otherwise each element is parsed into
		// DiaryData.
		JSONArray jsonArray = JsonGetter.getJsonResult(url);
		if (CommonUtils.isNull(jsonArray)) {
			mServerData = null;
		} else {
			mServerData = getDiaryDataFromJSONArray(jsonArray);
		}
		return mServerData;
	}

	private JSONArray getJSONArrayFromDiaryData(List<DiaryData> diaryDataList) {
		JSONArray jsonArray = new JSONArray();

		for (DiaryData data : diaryDataList) {
			JSONObject object = new JSONObject();
			boolean isValidData = data.isValidData();
			object.put("reportguid", data.getReportid());
			object.put("entrydatetime", data.getEntrydate());
			object.put("reportdate", data.getReportdate());
			// Entries failing isValidData are emitted with only the id, dates and mode.
			if (isValidData) {
				object.put("message", data.getMessage());
				object.put("nickname", data.getNickname());
				object.put("personimage", Integer.valueOf(data.getPersonimage()));
				object.put("image", Integer.valueOf(data.getImage()));
				object.put("facebook_work", Integer.valueOf(data.getPublishedFacebook()));
				object.put("twitter_work", Integer.valueOf(data.getPublishedTwitter()));
			}

			object.put("mode", Integer.valueOf(data.getMode()));

			jsonArray.add(object);
		}

		return jsonArray;
	}

	private List<DiaryData> getDiaryDataFromJSONArray(JSONArray jsonArray) {
		List<DiaryData> diaryDataList = new ArrayList<>();

		// Null or empty input yields an empty mutable list, never null.
		if (CommonUtils.isNull(jsonArray) || jsonArray.size() == 0) {
			return diaryDataList;
		}

		for (int i = 0; i < jsonArray.size(); i++) {
			diaryDataList.add(DiaryData.of(jsonArray.getJSONObject(i)));
		}

		return diaryDataList;
	}

	private DiaryData getCreateDiaryData(String reportid, JSONArray jsonArray) {
		// New entries start unpublished on both services and with mode 0.
		Integer notPublished = 0;
		JSONObject jsonObject = jsonArray.getJSONObject(0);
		DiaryData data = new DiaryData();
		data.setReportid(reportid);
		data.setEntrydate(jsonObject.getString("entrydatetime"));
		data.setReportdate(jsonObject.getString("reportdate"));
		data.setMessage(jsonObject.getString("message"));
		data.setNickname(jsonObject.containsKey("nickname") ? jsonObject.getString("nickname") : "");
		// The image flags record only whether each key is present; the image strings themselves
		// are kept by ImageServer.
		data.setPersionimage(jsonObject.containsKey("personimage") ? 1 : 0);
		data.setImage(jsonObject.containsKey("image") ? 1 : 0);
		data.setFacebook_work(notPublished);
		data.setTwitter_work(notPublished);
		data.setMode(0);

		return data;
	}
}
