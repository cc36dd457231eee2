/*
 * Decodes the image at the first path given to execute on a background thread. It then hands the
 * bitmap, tagged with the id given at construction, to the listener on the UI thread.
 */
package jp.co.dradania.exconnect.setting.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

/**
 * 画像ファイルからBitmapをバックグラウンドで読み込み、onBitmapCreatedFromFactory に返す。
 * 読込に失敗した場合は null を返す。
 */
public class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {

    private onBitmapCreatedFromFactory listener;

    /** 呼び出し元に返すID */
    private int id;

    public BitmapWorkerTask(onBitmapCreatedFromFactory listener, int id) {
        this.listener = listener;
        this.id = id;
    }

    @Override
    protected Bitmap doInBackground(String... paths) {
        // Only paths[0] is read; any further paths are ignored.
        return BitmapFactory.decodeFile(paths[0]);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        listener.onBitmapCreated(id, bitmap);
    }
}
