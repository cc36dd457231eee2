/*
 * Builds delete-account requests and posts them as JSON to the DeleteAccount endpoint through the
 * inherited startRequest. One overload fills the body from the phone's stored user info, the other
 * from an account's mail address and password. getErrorResult fills a blank error message with
 * text looked up by the error's result code.
 */
package jp.co.dradania.exconnect.connectlibrary;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

import okhttp3.RequestBody;

public class CloudDeleteAccount extends BaseCloudRequest {
    private static final String DELETE_ACCOUNT = "DeleteAccount";
    private final Context context;

    public CloudDeleteAccount(Context context) {
        this.context = context;
        setContext(context);
    }

    public ExResult sendRequest() {
       JSONObject json = new JSONObject(true);
        // The body holds only the fields getPhoneUserInfo adds.
        json = getPhoneUserInfo(context,json);
       RequestBody rb = RequestBody.create(MEDIA_TYPE, json.toString());
       return startRequest(URL + DELETE_ACCOUNT, rb);
    }

    public ExResult sendRequest(DataEntryAccount dataEntryAccount) {
        JSONObject json = new JSONObject(true);
        json.put("mailaddress",dataEntryAccount.getMailaddress());
        json.put("password",dataEntryAccount.getPassword());
        RequestBody rb = RequestBody.create(MEDIA_TYPE, json.toString());
        return startRequest(URL + DELETE_ACCOUNT, rb);
    }

    @Override
    public DataConnectError getErrorResult() {
        if (error != null){
            // A null or empty message is replaced; a non-empty one is kept.
            if (error.getErrorMessage() == null || (error.getErrorMessage()!=null && error.getErrorMessage().length()<=0)){
                   error.setErrorMessage(geterrormessage(context,error.getResult()));
            }
        }
        return error;
    }
}
