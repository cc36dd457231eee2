/*
 * Two hooks ProgressTask calls: worker thread first, then UI thread.
 */
package jp.co.dradania.exconnect.ui;

public interface ProgressTaskCallback {
    void doInBackground();
    void onPostExecute();
}
