/*
 * Shared groundwork for cloud request subclasses: it posts a request body to a server endpoint
 * with OkHttp, parses the reply with fastjson, and records the outcome in one DataConnectError per
 * instance, which callers read back through getErrorResult. The base URL is a static field that
 * setContext may replace from the "DEVELOPER_MODE" preferences, so a subclass should call
 * setContext before building endpoint URLs from URL. Helpers add stored or entered credentials to
 * request JSON, read files as text or bytes, convert and compare date strings, Base64-encode text
 * or bytes, turn negated server codes into localized messages, and build the User-Agent header
 * that startRequest adds to every request.
 */
package jp.co.dradania.exconnect.connectlibrary;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import jp.co.dradania.exconnect.HomeActivity;
import jp.co.dradania.exconnect.Login;
import jp.co.dradania.exconnect.MainActivity;
import jp.co.dradania.exconnect.R;
import jp.co.dradania.exconnect.connectdb.ConnectDataBase_SP001;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;

/**
 *
 * クラウドリクエストの共通処理
 *<br>
 * <br>setContext コンテキストを入れる
 * <br>
 * <br>writeToFile ログ書く
 * <br>
 * <br>bodyToString Requestをstringに変換する
 * <br>
 * <br>startRequest OKHTTPでデータを転送
 * <br>
 * <br>getPhoneUserInfo 端末のアカウント情報を取得
 * <br>
 * <br>getAccountInfo アカウントの情報を取得
 * <br>
 * <br>readFile ファイルを読み込む
 * <br>
 * <br>readFilebyte ファイルを読み込む
 * <br>
 * <br>strToDateFormat 日付を転送して、転送後の日付を返す
 * <br>
 * <br>isDateOneBigger 2つの日付を比べて、1つ目が大きいか等しいかを返す
 * <br>
 * <br>encodeBase64 文字列をBase 64 バイナリ文字列にエンコードされる
 * <br>
 * <br>geterrormessage エラーメッセージを取得
 */

 public class BaseCloudRequest {
     //ドメイン名前を追加する
    protected static String URL = ChangeURL.SERVER.getURL();

    /**
     * JSON media type with an explicit UTF-8 charset, for request bodies that are serialized JSON.
     */
    protected static final MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
    /**
     * Static, so one counter serves every instance; it starts at 1 on each class load and advances
     * only after writeToFile finishes a write.
     */
    static int sCounter = 1;

     /**
      * Timeouts in seconds, applied in startRequest through TimeUnit.SECONDS: connect 10, write 30
      * and read 30.
      */
     protected static final int HTTP_TIMEOUT_WRITE = 30;
     protected static final int HTTP_TIMEOUT_READ = 30;
    protected static final int HTTP_CONNECT_TIMEOUT = 10;


    /**
     * パラメータ。
     */
    protected static final String ID = "id";
    protected static final String PASSWORD = "password";
    protected static final String MAIL_ADDRESS = "mailaddress";
    /**
     * Raw body text of the latest startRequest call that received a body; a reply without a body
     * leaves it unchanged, so it can still hold text from an earlier call.
     */
    protected String responseData;
    protected static final String ACCEPTID = "acceptid";
    protected static final String CHECK = "check";
    protected static final String STATUS = "status";
    protected static final String SERIALID = "serialid";
    protected static final String REGCODE = "serialid";
    protected static final String PASS_CODE = "passcode";
    protected static final String VERSION = "version";
    protected static final String LOCALE = "locale";

    protected static final String MODE = "mode";

    protected static final String COUNTRYCODE = "countrycode";

    protected static final String LANGUAGE = "language";


    /**
     * context を受け取る
     */
    protected Context mContext;

    /**
     * One instance per request object, overwritten by each startRequest call; a success sets only
     * the result to 0, so the message keeps whatever an earlier failure stored.
     */
    protected final DataConnectError error = new DataConnectError();

    // エラー情報を取得
    public DataConnectError getErrorResult() {
        return error;
    }

    //ドメイン名前を追加する
    protected void setContext(Context context) {
        // Stored so subclasses can reach resources and the database later; the preference lookup
        // below needs it immediately.
        this.mContext = context;
        SharedPreferences sharedPreferences = context.getSharedPreferences("DEVELOPER_MODE", Context.MODE_PRIVATE);
        // URL is static, so a stored "SERVER_STRING" redirects every instance and subclass from
        // now on; without one the current URL is passed back as the default and stays.
        URL = sharedPreferences.getString("SERVER_STRING", URL);
    }


    protected static final String REGIST_ACCOUNT = "RegistAccount";
    protected static final String CREATE_PASSCODE = "CreatePasscode";
    protected static final String CHANGE_PASSWORD = "ChangePassword";
    protected static final String CHANGE_PASSWORD_WITH_PASSCODE = "ChangePasswordWithPasscode";
    protected static final String CHANGE_MAIL_ADDRESS_WITH_PASSCODE = "ChangeMailAddressWithPasscode";

    /**
     * アカウント登録
     */
    protected static final int ACCOUNT_REGISTER_PASSCODE = 0;



    /**
     * パスワード変更 パスコード付き
     */
    protected static final int PASSWORD_CHANGE_CONFIRM = 1;

    /**
     * パスワード変更 パスコード付与の結果
     */
    protected static final int PASSWORD_FORGOT_PASSCODE = 2;

    /**
     * メールアドレス 変更
     */
    protected static final int MAIL_ADDRESS_CHANGE_CONFIRM = 3;




    /**
     * クラウドプロトコルのバージョン
     */
    public static final String VER_CLOUD_PROTOCOL = "1.0";


    /**
     * Dumps text to an app-private file named jsondmp_<n>.txt through the MainActivity application
     * context, returning silently when that context is null. Example: the first successful call
     * writes jsondmp_1.txt and the next writes jsondmp_2.txt; an IOException is only logged and
     * leaves the counter unchanged.
     */
    private void writeToFile(String data) {

        try {


            if (MainActivity.getAppContext() == null) {
                return;
            }
            // MODE_PRIVATE replaces an existing file of the same name, and sCounter restarts at 1
            // with each class load, so dumps from an earlier process can be overwritten.
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(MainActivity.getAppContext().openFileOutput("jsondmp_" + sCounter + ".txt", Context.MODE_PRIVATE));

            outputStreamWriter.write(data);
            outputStreamWriter.close();
            sCounter++;
        } catch (IOException e) {
            Log.e("test", "File write failed: " + e.toString());
        }
    }


    /**
     * 失敗のエラーコード
     *
     */
    public static final int ERROR_CLOUDSERVICE_CERTIFICATION = -1001;
    /**
     * These constants match server codes after startRequest negates them: a reply with errorcode
     * 1002 is stored as -1002, which geterrormessage maps to the double-entry message.
     */
    public static final int ERROR_CLOUDSERVICE_DOUBLEENTRY = -1002;
    public static final int ERROR_CLOUDSERVICE_NORECORD = -1003;
    public static final int ERROR_CLOUDSERVICE_ACCOUNTFROZEN = -2001;


    // サーバーのエラーコードの定義
    enum ErrorCode {
        //正常
        OK(0);


        ErrorCode(int code) {
            mCode = code;
        }

        /**
         * OK is the only constant; startRequest treats a reply whose "errorcode" equals its code
         * (0) as success.
         */
        int mCode;

        public int getCode() {
            return mCode;
        }
    }


    /**
     * Rebuilds the request through newBuilder so the original is untouched, writes its body into
     * an okio Buffer and reads it back as UTF-8 text. The request must carry a body, because
     * body() is dereferenced directly; only an IOException turns into the fixed fallback text.
     */
    private static String bodyToString(final Request request){

        try {
            final Request copy = request.newBuilder().build();

            final Buffer buffer = new Buffer();
            copy.body().writeTo(buffer);
            return buffer.readUtf8();
        } catch (final IOException e) {
            return "did not work";
        }
    }

     /**
      * OkHttpでリクエストを送信し、レスポンスを解析して結果を返す
      */

     protected ExResult startRequest(String httpUrl, RequestBody requestBodyBuilder) {
        // NOTING is returned unchanged when the reply has no body or its text is null; every other
        // path sets SUCCESS or ERROR.
        ExResult result = ExResult.NOTING;

        // 返送されたjsonデータの格納先
        JSONArray jsonarray=new JSONArray ();
            // Both containers start empty so the size and containsKey checks below still work when
            // only one of them is parsed or parsing throws.
            JSONObject jsonObject=new JSONObject ();
        // POST request carrying the caller's body plus the User-Agent built by
        // getAddtionalUserAgent.
        Request request = new Request.Builder()
                .url(httpUrl)
                // ブラウザ情報の追加
                .addHeader("User-Agent", getAddtionalUserAgent())
                // post json data to service
                .post(requestBodyBuilder)
                // 创建Request
                .build();

         // A new client with the class timeouts is built for each call, so no connection settings
         // carry over between requests.
         OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(HTTP_CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(HTTP_TIMEOUT_WRITE, TimeUnit.SECONDS)
                .readTimeout(HTTP_TIMEOUT_READ, TimeUnit.SECONDS)
                .build(); //リクエスト

        Response response = null;

        try {
            // execute() is synchronous and blocks the calling thread until the reply or a timeout,
            // so this method has to run off Android's main thread.
            response = client.newCall(request).execute();

            // get response data
            ResponseBody body = response.body();
            if (body != null) {
                //レスポンスを取得した場合、データー解析、変数を保存する
                responseData = body.string();

                if (responseData != null) {
                    // GetSalesData は配列で返される
                  if(httpUrl.equals(URL + "GetSalesData")){
                      // The sales endpoint is tried as an array first; if that throws, the text is
                      // parsed as an object. Example: a reply of {"errorcode":1003} fails as an
                      // array, parses as an object and ends as result -1003.
                      try {
                          jsonarray = JSON.parseArray(responseData);
                      }catch (JSONException e) {
                          try {
                              jsonObject = JSON.parseObject(responseData);
                          } catch (JSONException en) {
                                en.printStackTrace();
                                // JSONException の場合：errorcode = -1
                                result = ExResult.ERROR;
                                error.setErrorMessage(en.getMessage());
                                error.setResult(-1);
                          } }
                  }else{

                      try {
                          // Every other endpoint is expected to answer with a single JSON object.
                          jsonObject = JSON.parseObject(responseData);
                      } catch (JSONException e) {
                            e.printStackTrace();
                            // JSONException の場合：errorcode = -1
                            result = ExResult.ERROR;
                            error.setErrorMessage(e.getMessage());
                            error.setResult(-1);
                        }
                  }
                    // fastjson returns null for empty text, so an empty body would leave null
                    // here; swapping in empty containers keeps the checks below free of null
                    // dereferences.
                    if (jsonarray == null) {
                        jsonarray = new JSONArray();
                    }
                    if (jsonObject == null) {
                        jsonObject = new JSONObject();
                    }
                    // Success requires HTTP 200 and either a non-empty array or an "errorcode" of
                    // 0. A parse failure still reaches this check with empty containers: under
                    // HTTP 200 it takes the else branch below, which replaces the earlier -1 with
                    // -200 and clears the message.
                    int errorcode = -1;
                    if (response.code() == 200) {
                        if (jsonarray.size() > 0 || (jsonObject.containsKey("errorcode") &&
                                jsonObject.getInteger("errorcode") == (ErrorCode.OK.getCode()))) {
                            // success
                            result = ExResult.SUCCESS;
                            error.setResult(0);
                        } else {
                            result = ExResult.ERROR;
                            if (jsonObject.containsKey("errorcode")) {
                                // Example: HTTP 200 with {"errorcode":1001} stores -1001; HTTP 200
                                // with no "errorcode" and no array stores -200.
                                errorcode = jsonObject.getInteger("errorcode");
                            } else {
                                errorcode = response.code();
                            }
                            error.setErrorMessage("");
                            error.setResult(errorcode * -1);
                        }
                    } else {
                        // server return error code
                        result = ExResult.ERROR;
                        error.setErrorMessage("");
                        // Any status other than 200 decides the result whatever the body says:
                        // HTTP 404 stores -404 with an empty message.
                        errorcode = response.code();
                        error.setResult(errorcode * -1);
                    }
                }
            }
            // Frees the connection on the normal path; the catch block below does the same when
            // execute had already returned a response.
            response.close();
        }catch (IOException e) {
            // Timeouts, refused connections and failures reading the body land here as result -1,
            // keeping the exception text as the message.
            e.printStackTrace();
            // SocketTimeoutExceptionなど の場合：errorcode = -1
            result = ExResult.ERROR;
            error.setErrorMessage(e.getMessage());
            error.setResult(-1);
            if (response!=null) {
                response.close();
            }
        }

        return result;
    }

    /**
     * Reads the stored cloud user ID and password from ConnectDataBase_SP001 and writes them into
     * the given object under "mailaddress" and "password". The object is changed in place and the
     * same instance is returned, so calls can be chained.
     */
    protected JSONObject getPhoneUserInfo(Context context, JSONObject jsonObjectBuild){

        new PhoneInfo(context);
        ConnectDataBase_SP001 db = new ConnectDataBase_SP001(context);
        String id = db.SP001_ValueSearch(ConnectDataBase_SP001.SP001_CLOUD_USERID);
        String userPass = db.SP001_CloudPasswordSearch();

        // アカウント情報の追加
        jsonObjectBuild.put(MAIL_ADDRESS, id);
        jsonObjectBuild.put(PASSWORD, userPass);

        return jsonObjectBuild;
    }
     /**
      * Copies mail address, password and passcode from the entry into the given object in place
      * and returns that same object.
      */
     protected  JSONObject getAccountInfo(DataEntryAccount dataEntryAccount, JSONObject jsonObjectBuild){
        jsonObjectBuild.put(MAIL_ADDRESS, dataEntryAccount.getMailaddress());
        jsonObjectBuild.put(PASSWORD, dataEntryAccount.getPassword());

        jsonObjectBuild.put(PASS_CODE, dataEntryAccount.getPasscode());
        return  jsonObjectBuild;
    }
     /**
      * ファイルを読み込み、後、文字列を返し
      *
      */
    protected static String readFile(String pathExcel) {
        // A null path returns null, and so does a directory; a missing file or a read error
        // returns whatever text was built so far, which is "" when nothing was read.
        StringBuilder szResult = new StringBuilder();
        if (pathExcel == null) {
            return null;
        }
        try {
            // pathExcelの情報チェック
            // ディレクトリの場合、nullを返します。
            File file = new File(pathExcel);

            if (file.isDirectory()) {
                Log.d("TAG", pathExcel + " is directory");
                return null;
            }

            FileInputStream fileInputStream = new FileInputStream(file);
            InputStreamReader inputStreamReader = new InputStreamReader(
                    (InputStream) fileInputStream, StandardCharsets.UTF_8);
            BufferedReader reader = new BufferedReader(inputStreamReader);
            String strLine = "";
            // readLine drops line terminators and each line gets "\n" back, so "a\r\nb" becomes
            // "a\nb\n": line endings become LF and a final newline is always present.
            while ((strLine = reader.readLine()) != null) {
                szResult.append(strLine);
                szResult.append("\n");
                // Every line of the file is logged at debug level.
                Log.d("TAG", strLine);
            }
            reader.close();
            fileInputStream.close();
        } catch(FileNotFoundException e){
            Log.d("TAG", pathExcel + " doesn't found!");
        } catch(IOException e){
            Log.d("TAG", pathExcel + " read exception, " + e.getMessage());
        }
        return szResult.toString();
    }

     /**
      * ファイルを読み込み、後、byte []を返し
      */
    protected static byte[] readFilebyte(String pathExcel) {
        // Stays null when the file does not exist or an IOException occurs; a null path throws
        // from the File constructor before the try block.
        byte[] data = null;

        File file = new File(pathExcel);

        try {
            if (file.exists()) {
                InputStream is = new FileInputStream(pathExcel);
                byte[] buffer = new byte[1024];
                int len = 0;
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                OutputStream os = new BufferedOutputStream(baos);
                // Copies in 1024-byte chunks; read returns -1 at end of stream, which ends the
                // loop.
                while ( (len = is.read(buffer)) >= 0) {//読み込み
                    //baosに出力
                    os.write(buffer, 0, len);
                }
                is.close();
                // BufferedOutputStream holds written bytes in its own buffer, so they must be
                // flushed into baos before its contents are taken; otherwise the tail of the file
                // would be missing.
                os.flush();
                os.close();
                data = new byte[baos.toByteArray().length];
                System.arraycopy(baos.toByteArray(), 0, data, 0, data.length);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return data;
    }
     /**　日付フォーマットの変換
      * @param date　"yyyyMMdd"　形式の日付
      * @return "yyyy-MM-dd" 形式の日付
      * @throws ParseException
      */
    public static String strToDateFormat(String date) throws ParseException {

        // Set the date format of the date to be converted
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        // Non-lenient parsing makes out-of-range fields such as month 13 or day 32 throw
        // ParseException instead of rolling into the next month or year.
        sdf.setLenient(false);
        Date time =  sdf.parse(date);

        SimpleDateFormat sdf_to = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        // Re-emits the parsed day as year-month-day separated by hyphens, in the device's default
        // locale.
        return sdf_to.format(time);
    }

     /**　日付フォーマットの変換
      * @param date　"yyyy/MM/dd" 形式の日付
      * @return "yyyy-MM-dd" 形式の日付
      * @throws ParseException
      */
    public static String strToDate(String date) throws ParseException {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
        // Same strict parsing as strToDateFormat, but the input fields are separated by slashes.
        sdf.setLenient(false);
        Date time =  sdf.parse(date);

        SimpleDateFormat sdf_to = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return sdf_to.format(time);
    }

     /**　2つの日付を比べる
      *
      * @param str1　"yyyy-MM-dd" 形式の日付
      * @param str2　"yyyy-MM-dd" 形式の日付
      * @return str1 が str2 以降の場合 true、解析できない場合 false
      */
    public static boolean isDateOneBigger(String str1, String str2) {
        // Equal dates return true, and an input that cannot be parsed returns false after printing
        // the stack trace. This formatter keeps the default lenient parsing, so out-of-range
        // fields roll over here instead of failing.
        boolean isBigger = false;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        try {
            Date date1 = sdf.parse(str1);
            Date date2 = sdf.parse(str2);
            if (date1.getTime() >= date2.getTime())
            {
                isBigger = true;
            } else if (date1.getTime() < date2.getTime())
            {
                isBigger = false;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return isBigger;
    }

     /**
      * <br>Base 64エンコーディング文字列
      */
    public static String encodeBase64(String str) {
        if (str == null) {
            return null;
        }
        // java.util.Base64 is available only from API level 26 (O), so older devices take the
        // android.util.Base64 branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                return Base64.getEncoder().encodeToString(str.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return null;
        } else {
            try {
                // The DEFAULT flag wraps long output into lines and ends it with a newline, so the
                // encoded text differs from the branch above; the byte[] overload uses NO_WRAP
                // instead.
                return android.util.Base64.encodeToString(str.getBytes("UTF-8"), android.util.Base64.DEFAULT);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

     /**
      * <br>バイト列をBase 64 文字列にエンコードする
      */
    public static String encodeBase64(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Without wrapping on either branch, the result for a given byte array is the same on
            // every API level.
            return Base64.getEncoder().encodeToString(bytes);
        } else {
            return android.util.Base64.encodeToString(bytes, android.util.Base64.NO_WRAP);
        }
    }

     /**
      * <br> エラーメッセージを取得
      * @param context
      * @param result　エラーコード
      */

    public static String geterrormessage (Context context,int result){
        String message;

        // Expects the negated codes stored by startRequest: the four known ones get dedicated
        // strings, and any other value is inserted into a generic message, so -404 is shown as
        // "-404".
        switch (result) {
            case ERROR_CLOUDSERVICE_CERTIFICATION:
                // EmailPassword
                message = context.getString(R.string.error_cloudservice_certification);
                break;
            case ERROR_CLOUDSERVICE_DOUBLEENTRY:
                //メルアドレス
                message = context.getString(R.string.error_cloudservice_doubleentry);
                break;
            case ERROR_CLOUDSERVICE_NORECORD:
                // パスコード
                message = context.getString(R.string.error_cloudservice_norecord);
                break;
            case ERROR_CLOUDSERVICE_ACCOUNTFROZEN:
                // 凍結
                message = context.getString(R.string.error_cloudservice_accountfrozen);
                break;
            default:
                message = context.getString(R.string.error_cloudservice_errorcode,String.valueOf(result));
                break;
        }
        return message;
    }

    /**
     * Builds the User-Agent header value
     *
     * @return User-Agent value
     */
    public String getAddtionalUserAgent() {
        // Produces "<service>/1.0(<app label> <version name>; Android <release>; <locale>) ", with
        // a trailing space after the closing parenthesis; the three helpers below supply the
        // variable parts and return "" when a value cannot be found.
        StringBuilder userAgentBuilder = new StringBuilder();
        //サービス名：CasioSystem（固定）/　version：1.0（サービス自体のバージョン）
        String userAgentType = "CasioSystem";
        String userAgentVersion = "1.0";
        userAgentBuilder.append(userAgentType).append("/").append(userAgentVersion);
        //（CASIO ECR+ アプリバージョン; Android OSバージョン; 国言語の国情報）
        userAgentBuilder.append("(")
                .append("CASIO ECR+")
                .append(" ")
                .append(getVersionName())
                .append("; ")
                .append("Android ")
                .append(getVersionOS())
                .append("; ")
                .append(getLocaleWithRegion())
                .append(") ");
        return userAgentBuilder.toString();
    }

    /**
     * Extracts application version number
     *
     * @return application version name
     */
    private String getVersionName() {
        // Tries the static application contexts of MainActivity, Login and HomeActivity in that
        // order and uses the first non-null one; with none available, or when the package lookup
        // fails, it returns "". A null versionName is returned as is, and StringBuilder then
        // appends it as the text "null".
        Context applicationContext;
        applicationContext = MainActivity.getAppContext();
        if(applicationContext == null) {
            applicationContext = Login.getAppContext();
            if(applicationContext == null) {
                applicationContext = HomeActivity.getAppContext();
            }
        }

        if(applicationContext == null) {
            return "";
        }
        try {
            PackageInfo packageInfo = applicationContext.getPackageManager().getPackageInfo(applicationContext.getPackageName(), 0);

            if(packageInfo == null) {
                return "";
            }

            return packageInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Extracts OS version
     *
     * @return OS version
     */
    private String getVersionOS() {
        // Release string of the running Android build; a null value is replaced by "".
        String versionName = Build.VERSION.RELEASE;
        if(versionName == null) {
            return "";
        }
        return versionName;
    }

    /**
     * Extracts locale information
     *
     * @return Locale information
     */
    private String getLocaleWithRegion() {
        // Locale.toString gives language and region joined by an underscore, such as "ja_JP", or
        // the language alone when no region is set.
        Locale localeDefault = Locale.getDefault();

        if(localeDefault == null) {
            return "";
        }
        return localeDefault.toString();
    }

}
