/*
 * Loads the person image of a report, trying the shared ThumbnailCache before the cloud, where it
 * comes Base64-encoded in the personimage field of the first JSON result. A decoded bitmap is
 * cached from the finally block. Every failure ends in null, which leaves the view's default image
 * showing.
 */
package jp.co.dradania.exconnect.diary.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import jp.co.dradania.exconnect.connectlibrary.CloudReceiveDiaryImageData;
import jp.co.dradania.exconnect.connectlibrary.ExResult;
import jp.co.dradania.exconnect.diary.data.DiaryData;
import jp.co.dradania.exconnect.diary.util.CommonUtils;

/**
 * 人の画像を取得するAsyncTask
 */
public class DiaryPersonBitmapWorkerTask extends AbstractBitmapWorkerTask<DiaryData> {

    /**
     * Each call creates a fresh task; it only runs if the view is not already bound to a task for
     * the same data object.
     */
    public static void loadBitmapAsync(Context context, DiaryData data, ImageView imageView, Bitmap defaultImage) {
        BitmapWorkerUtils.loadBitmapAsync(context, data, new DiaryPersonBitmapWorkerTask(context, imageView), defaultImage);
    }

    private DiaryPersonBitmapWorkerTask(Context context, ImageView imageView) {
        super(context, imageView);
    }

    @Override
    protected final Bitmap loadBitmap(Context context, DiaryData data) {
        Bitmap bitmap = null;
        try {
            // Appending "personimage" to the report id keeps this entry separate from the main
            // image cached for the same report.
            bitmap = ThumbnailCache.defaultThumbnailCache(context).get(data.getReportid() + "personimage");
            if (!CommonUtils.isNull(bitmap)) {
                return bitmap;
            }

            CloudReceiveDiaryImageData cloudReceiveDiaryImageData = new CloudReceiveDiaryImageData(context);
            // Sends 1 as the first argument where DiaryBitmapWorkerTask sends 2; the rest of the
            // request is the same.
            ExResult exResult = cloudReceiveDiaryImageData.sendRequest(1, data.getReportid());
            switch (exResult) {
                case SUCCESS:
                    JSONArray jsonArray = cloudReceiveDiaryImageData.getJsonResult();
                    bitmap = getBitmapFromJSONArray(jsonArray);
                    break;
                case ERROR:
                default:
                    break;
            }
            return bitmap;
        } finally {
            // Also reached after a cache hit, which simply re-puts the same bitmap.
            if (!CommonUtils.isNull(bitmap)) {
                ThumbnailCache.defaultThumbnailCache(context).put(data.getReportid() + "personimage", bitmap);
            }
        }
    }

    /**
     * Only the first element counts; null, an empty array, a missing personimage key or an empty
     * value each return null.
     */
    private Bitmap getBitmapFromJSONArray(JSONArray jsonArray) {
        Bitmap bitmap = null;
        if (!CommonUtils.isNull(jsonArray)) {
            if (jsonArray.size() != 0) {
                JSONObject jsonObject = jsonArray.getJSONObject(0);
                if (jsonObject.containsKey("personimage")) {
                    String base64Image = jsonObject.getString("personimage");
                    if (!CommonUtils.isEmpty(base64Image)) {
                        bitmap = decodePersonImage(base64Image);
                    }
                }
            }
        }
        return bitmap;
    }

    private Bitmap decodePersonImage(String base64Image) {
        Bitmap bmp = null;
        try {
            byte[] imageByte = Base64.decode(base64Image, Base64.DEFAULT);
            // Bad Base64 or undecodable bytes throw inside the try and end in null rather than an
            // exception.
            bmp = BitmapFactory.decodeByteArray(imageByte, 0, imageByte.length).copy(Bitmap.Config.ARGB_8888, true);
        } catch (Throwable e) {
        }
        return bmp;
    }
}
