package jp.co.dradania.exconnect.connectlibrary;

import android.content.Context;

/***
 *  EJ data transmission
 */
public class CloudSendEJ {
    private Context mContext;

    /***Error information***/
    private DataConnectError mError = null;

    /**
     * @brief CloudSendEJ Class Constructor
     * @param context : Context: Context
     **/
    public CloudSendEJ(Context context) {
        mContext = context;
    }

    /**
     * @brief EJ data transmission processing
     * @param [String strAccount: Acount Name, String drserialid: Machine code]
     * @return [ExResult: ＜Return Code＞][SUCCESS: Successful][ERROR: Others: See below]
     */
    public ExResult sendRequest(String strAccount, String drserialid) {
        // Sends nothing and always reports SUCCESS, whatever the account or serial.
        return ExResult.SUCCESS;
    }

    /**
     * @brief EJ data transmission error reception processing
     * @return [DataConnectError: ＜Return Code＞][Error]
     */
    public DataConnectError getErrorResult() {
        // mError is never assigned in this class, so this returns null.
        return mError;
    }

}
