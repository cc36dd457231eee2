package jp.co.dradania.exconnect.connectlibrary;

import android.content.Context;

/**
 * @brief [Cloud-Exconnect Settings File Acquisition Process]
 **/
public class CloudReceiveSettingFile{
    /**
     * Holds only the context and a null error; this class has no request method.
     */
    private Context mContext;
    /** [Error information] **/
    private DataConnectError mError = null;

    /**
     *@brief [CloudReceiveSettingFile Constructor]
     * @param [Context: Context]
     **/
    public CloudReceiveSettingFile(Context context) {
        mContext = context;
    }
}
