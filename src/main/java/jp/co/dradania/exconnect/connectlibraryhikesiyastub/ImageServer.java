/*
 * Keeps image strings for diary entries added at runtime, keyed by report id, and returns them as
 * one-element JSON arrays. DiaryDataServer.addDiary calls addImage with the same request array it
 * receives. getImage and getPersonImage take the first record with a matching id and fall back to
 * JsonGetter's sample image when none is found or the stored string is empty.
 */
package jp.co.dradania.exconnect.connectlibraryhikesiyastub;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import jp.co.dradania.exconnect.connectlibrary.DataConnectError;
import jp.co.dradania.exconnect.connectlibrary.ExResult;
import jp.co.dradania.exconnect.diary.util.CommonUtils;

/**
 * 画像を取得するサーバー
 */
public class ImageServer {
	private static ImageServer sInstance;

	private Context mContext;

	/**
	 * Records are kept in insertion order; duplicate ids are allowed, and lookups use the first
	 * one.
	 */
	private List<Image> mImages = new ArrayList<>();

	public static synchronized ImageServer getInstance(Context context) {
		if (CommonUtils.isNull(sInstance)) {
			sInstance = new ImageServer();
			sInstance.mContext = context;
		}
		return sInstance;
	}

	public ExResult sendRequest() {
		return JsonGetter.getExResult("RECEIVE_IMAGE");
	}

	public DataConnectError getErrorResult() {
		return JsonGetter.getError("RECEIVE_IMAGE");
	}

	JSONArray getImage(String reportId) {
		String res = "";
		for (Image image : mImages) {
			if (reportId.equals(image.reportId)) {
				res = image.image;
				break;
			}
		}

		// A missing or empty image falls back to getSampleImageResult(false); the person-image
		// variant passes true.
		JSONArray jsonArray = JSON.parseArray("[{\"image\":\"" + (CommonUtils.isEmpty(res) ? JsonGetter.getSampleImageResult(false) : res) + "\"}]");

		return jsonArray;
	}

	JSONArray getPersonImage(String reportId) {
		String res = "";
		for (Image image : mImages) {
			if (reportId.equals(image.reportId)) {
				res = image.personImage;
				break;
			}
		}

		JSONArray jsonArray = JSON.parseArray("[{\"personimage\":\"" + (CommonUtils.isEmpty(res) ? JsonGetter.getSampleImageResult(true) : res) + "\"}]");
		return jsonArray;
	}

	void addImage(String reportid, JSONArray array) {
		JSONObject jsonObject = array.getJSONObject(0);
		// Missing keys are stored as empty strings, which the getters then treat as having no
		// image.
		addImage(reportid,
				jsonObject.containsKey("image") ? jsonObject.getString("image") : "",
				jsonObject.containsKey("personimage") ? jsonObject.getString("personimage") : "");
	}

	private void addImage(String reportId, String image, String personImage) {
		mImages.add(new Image(reportId, image, personImage));
	}

	/**
	 * One added entry's images, stored with the report id that DiaryDataServer generated for it.
	 */
	private class Image {
		String reportId;
		String image;
		String personImage;

		Image(String reportId, String image, String personImage) {
			this.reportId = reportId;
			this.image = image;
			this.personImage = personImage;
		}
	}
}
