package jp.co.dradania.exconnect.connectlibrary;

import android.os.AsyncTask;

public class BluetoothRegDataDeal {

    //Error
    private int errorno = 0;
    private int mDealno;
    private int mDealnoBak;


    // Waits three seconds and, unless cancelled, resets the sequence and reports a timeout error.
    private class TimeOut extends AsyncTask<Object,Object,Object> {

        @Override
        protected Object doInBackground(Object... params) {
            boolean norun = false;
            try {
                Thread.sleep(3000);
                if (isCancelled() == true) {
                    return null;
                }
                // Only set when the full three-second wait ends uncancelled; an interrupt leaves
                // it false, so the task returns null with no reset and no error.
                norun = true;
            }
            catch (InterruptedException e){

            }

            Integer errorcause = null;
            if (norun == true) {
                LogDsp.d("BluetoothRegDataDeal", "!!!!!!!!!!!!!!!!! Time Out Error !!!!!!!!!!!!!!!!");
                // The reset runs on the worker thread, before onPostExecute reports the error.
                resetSequence();
                errorcause = new Integer(-1);
            }
            return errorcause;
        }

        @Override
        protected void onPostExecute(Object object) {
            super.onPostExecute(object);
            if(object != null) {
                int errorcode = new Integer(object.toString());
                if (errorcode < 0) {
                    LogDsp.d("BluetoothRegDataDeal", "TimeOut onPostExecute timeout error mDealno=" + String.valueOf(mDealno) + ",mDealnoBak=" + String.valueOf(mDealnoBak));
                    // Stored before message 1009 is sent, so the error code is already set when
                    // the message goes out.
                    errorno = -60005;
                    CommandHandlerSendMessage(1009);
                }
            }
        }
    }

    //Log (output disabled)
    private static class LogDsp {
        public static int d(String tag, String msg) {
            return 0;
        }
        public static int e(String tag, String msg) {
            return 0;
        }
        public static int i(String tag, String msg) {
            return 0;
        }
    }

}
