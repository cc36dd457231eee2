/*
 * Sends agreement-status requests to the CheckAgreementStatus endpoint and stores the agreement
 * documents that come back. sendRequest builds a JSON body from account fields or phone user info
 * plus a language code, and posts it through the inherited startRequest. getJsonResult then reads
 * the inherited responseData. When the language or version differs from the values saved in
 * ConnectDataBase_SP001, it decodes each Base64 document into an HTML file under FILEPATH and
 * saves the new pair to SharedPreferences. getErrorResult fills a blank error message from a text
 * looked up by result code.
 */
package jp.co.dradania.exconnect.connectlibrary;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

import jp.co.dradania.exconnect.connectdb.ConnectDataBase_SP001;

import okhttp3.RequestBody;

public class CloudCheckAgreementStatus extends BaseCloudRequest {

    public static final String CHECK_AGREEMENGT_STATUS = "CheckAgreementStatus";
    public static final String HISTORY = "history";
    public static final String PRIVACYNOTICE = "privacynotice";
    public static final String DATAPROCESSING = "dataprocessing";
    public static final String SERVICETERMS = "serviceterms";
    public static final String LANGUAGE = "language";
    public static final String VERSION = "version";
    public static final String FILEPATH = "/data/data/jp.co.dradania.exconnect/files/";
    public static final String HISTORY_HTM = "history.html";
    public static final String PRIVACYNOTICE_HTM = "privacynotice.html";
    public static final String DATAPROCESSING_HTM = "dataprocessing.htm";
    public static final String SERVICETERMS_HTM = "termsandconditionsofservice.htm";

    private static final String TAG = "CloudCheckAgreementStatus";
    private static final String AGREEMENT="agreement";

    private final Context mContext;
    public CloudCheckAgreementStatus(Context context) {
        mContext = context;
        setContext(context);
    }

    public ExResult sendRequest(int type) {
        // Ordered fastjson object, so keys are sent in the order they are put.
        JSONObject json = new JSONObject(true);
        // Type 2 sends empty credentials and mode 0; any other type sends the phone's stored user
        // info and uses the type itself as the mode.
        if (type == 2){
            json.put("mailaddress","");
            json.put("password","");
        }else {
           json =  getPhoneUserInfo(mContext,json);
        }

        //language
        Locale locale = Locale.getDefault();  //获得当前默认语言
        String language = locale.getLanguage();  //语言简称
        String country = locale.getCountry();  //国家简称
        final boolean ifSpecialCase = country.equals("id") || country.equals("ID");  //Indonesia: send "id" regardless of the locale's language code
        // Example: language en with country ID sends "id", while ja with country JP sends "ja".
        if (ifSpecialCase) {
            json.put("language","id");
        } else {
            json.put("language",language);
        }
        if (type == 2){
            json.put("mode",0);
        }else {
            json.put("mode",type);
        }
        RequestBody rb = RequestBody.create(MEDIA_TYPE, json.toString());
        return startRequest(URL + CHECK_AGREEMENGT_STATUS, rb);
    }

    /**
     * Sends the account's mail address and password with the caller's language string as given,
     * and adds no mode.
     */
    public ExResult sendRequest(DataEntryAccount dataEntryAccount,String des) {
        JSONObject json = new JSONObject(true);
        json.put("mailaddress",dataEntryAccount.getMailaddress());
        json.put("password",dataEntryAccount.getPassword());
        json.put("language",des);
        RequestBody rb = RequestBody.create(MEDIA_TYPE, json.toString());
        return startRequest(URL + CHECK_AGREEMENGT_STATUS, rb);
    }

    public JSONObject getJsonResult() throws Exception {
        // Returns null when the response has no agreement object; otherwise the object is cut down
        // to language and version before it is returned.
        JSONObject json = JSON.parseObject(responseData);
        JSONObject jsonObject= json.getJSONObject(AGREEMENT);
        if ((jsonObject) != null) {
            String language = jsonObject.getString(LANGUAGE);
            String version = jsonObject.getString(VERSION);

            String serviceterms = jsonObject.getString(SERVICETERMS);
            String dataprocessing = jsonObject.getString(DATAPROCESSING);
            String privacynotice = jsonObject.getString(PRIVACYNOTICE);
            String history = jsonObject.getString(HISTORY);

            ConnectDataBase_SP001 db = new ConnectDataBase_SP001(mContext);
            String oldlanguage = db.SP001_ValueSearch(ConnectDataBase_SP001.SP001_CLOUD_AGREEMENT_LANGUAGE);
            String oldversion = db.SP001_ValueSearch(ConnectDataBase_SP001.SP001_CLOUD_AGREEMENT_VERSION);
            // Missing stored values count as empty strings, so on first run any non-empty language
            // or version counts as changed.
            String oversion = oldversion == null ? "" : oldversion;
            oldlanguage = oldlanguage == null ? "" : oldlanguage;
            if (!language.equals(oldlanguage) || !version.equals(oversion)) {//存返回值
                // An empty serviceterms or privacynotice keeps the existing file, while an empty
                // dataprocessing or history deletes it.
                if (!serviceterms.isEmpty()) {
                    decoderBase64File(serviceterms, SERVICETERMS_HTM);
                }
                if (!dataprocessing.isEmpty()) {
                    decoderBase64File(dataprocessing, DATAPROCESSING_HTM);
                } else {
                    File htm = new File(FILEPATH + DATAPROCESSING_HTM);
                    if (htm.isFile() && htm.exists()) {
                        htm.delete();
                    }
                }
                if (!privacynotice.isEmpty()) {
                    decoderBase64File(privacynotice, PRIVACYNOTICE_HTM);
                }
                if (!history.isEmpty()) {
                    decoderBase64File(history, HISTORY_HTM);
                } else {
                    File his = new File(FILEPATH + HISTORY_HTM);
                    if (his.isFile() && his.exists()) {
                        his.delete();
                    }
                }
                // Saved to the CheckAgreementStatus preferences file; commit writes synchronously.
                SharedPreferences sharedPreferences = mContext.getSharedPreferences(CHECK_AGREEMENGT_STATUS, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString(LANGUAGE, language);
                editor.putString(VERSION, version);
                editor.commit();
            }
            // The Base64 document bodies are dropped so callers receive only language and version.
            jsonObject.clear();
            jsonObject.put("language", language);
            jsonObject.put("version", version);
        }
        return jsonObject;
    }

    @Override
    public DataConnectError getErrorResult() {
        if (error != null){
            // A null or empty message is replaced by geterrormessage for the error's result code.
            if (error.getErrorMessage() == null || (error.getErrorMessage()!=null && error.getErrorMessage().length()<=0)){
                   error.setErrorMessage(geterrormessage(mContext,error.getResult()));
            }
        }
        return error;
    }

    /**
     * Deletes any old file first, then decodes with Base64.DEFAULT and writes the bytes, closing
     * the stream even if writing fails; invalid Base64 throws after the delete, leaving no file.
     */
    public static void decoderBase64File(String base64Code,String fileName) throws Exception {
        File htm = new File(FILEPATH + fileName);
        if (htm.isFile() && htm.exists()) {
            htm.delete();
        }
        byte[] buffer = Base64.decode(base64Code, Base64.DEFAULT);
        FileOutputStream out = new FileOutputStream(FILEPATH+fileName);
        try {
            out.write(buffer);
        } finally {
            out.close();
        }
    }

}
