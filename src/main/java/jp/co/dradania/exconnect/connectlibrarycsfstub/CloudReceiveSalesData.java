/*
 * Stands in for a sales server by producing canned data as a fastjson array. sendRequest does
 * nothing and reports success; getJsonResult picks a generator from the dataType set through
 * setDataType. Type 1 builds one JSON object per day with random amounts over the span held in
 * days, which setDays can change to 7, 28 or 364. Type 9 copies an ej.json asset into the selected
 * register's folder and reads a file back. mError is only ever null, so getErrorResult returns
 * null.
 */
package jp.co.dradania.exconnect.connectlibrarycsfstub;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import jp.co.dradania.exconnect.MainActivity;
import jp.co.dradania.exconnect.connectlibrary.DataConnectError;
import jp.co.dradania.exconnect.connectlibrary.ExResult;
import jp.co.dradania.exconnect.connectlibrary.PhoneInfo;
import jp.co.dradania.exconnect.connectlibrary.RegConnectInfo;

public class CloudReceiveSalesData {

    public static final int CLOUD_RECEIVE_TIMEOUT = 10;

    private Context mContext;
    private DataConnectError mError = null;
    /**
     * Number of daily records getDashboardData emits; stays 7 until setDays matches a 28 or 364
     * day span.
     */
    private int days               = 7;
    /**
     * Starts at 0, which matches neither branch of getJsonResult, so setDataType must be called
     * before results are read.
     */
    private int dataType           = 0;

    public CloudReceiveSalesData(Context context) {
        mContext = context;
    }

    public ExResult sendRequest(String regcode, int datatype,
                                String startdate, String enddate) {
        // Ignores every argument and changes no state, so the span and type come only from setDays
        // and setDataType.
        return ExResult.SUCCESS;
    }

    public JSONArray getJsonResult() {
        // For any type other than 1 or 9 this empty builder is what gets parsed.
        StringBuilder sb = new StringBuilder();
        if (dataType == DataType.Dashboard.getCode()) {
            sb = getDashboardData();
        } else if (dataType == 9) {
            sb = getEJData2();
        }

        return JSON.parseArray(sb.toString());
    }

    public DataConnectError getErrorResult() {
        return mError;

    }

    /**
     * Parses both dates as yyyyMMdd and compares the start date with the end date moved back 6, 27
     * and 363 days, so the span counts both ends. For example, end 20180314 and start 20180308
     * gives 7. If no offset matches, the field keeps its earlier value. A ParseException is
     * printed and that earlier value is returned.
     */
    public int setDays(String startdate, String enddate) {

        int days;
        // Parsed dates fall at midnight local time, so the millisecond comparisons below match
        // only whole days.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        try {
            Date date0 = dateFormat.parse(enddate);
            Date date = dateFormat.parse(startdate);
            Calendar cal0 = Calendar.getInstance();
            Calendar cal1 = Calendar.getInstance();
            cal1.setTime(date);
            cal0.setTime(date0);
            cal0.add(Calendar.DATE, -6);

            if (cal1.getTimeInMillis() == cal0.getTimeInMillis()) {
                this.days = 7;
            }

            // add changes cal0 in place, so it is reset to the end date before each new offset.
            cal0.setTime(date0);
            cal0.add(Calendar.DATE, -27);

            if (cal1.getTimeInMillis() == cal0.getTimeInMillis()) {
                this.days = 28;
            }

            cal0.setTime(date0);
            cal0.add(Calendar.DATE, -363);

            if (cal1.getTimeInMillis() == cal0.getTimeInMillis()) {
                this.days = 364;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The local days hides the field; the value returned is the field after all three checks.
        days = this.days;

        return days;
    }

    public void setDataType(int type) {
        dataType = type;
    }

    /**
     * Builds JSON text of days objects dated from days-1 days ago up to today, oldest first. With
     * days 7 and today the 14th, i=1 gives the 8th and i=7 gives the 14th.
     */
    private StringBuilder getDashboardData() {
        StringBuilder sb = new StringBuilder();
        SimpleDateFormat dateFormat;
        sb.append("[ ");
        Calendar calendar = Calendar.getInstance();
        // Drawn once per call and used to scale every day's amounts, so one series stays at a
        // similar level (between 0 and 10).
        double main = Math.random() * 10.0D;
        for (int i = 1; i <= days; i++) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(calendar.getTime());
            cal.add(Calendar.DATE, -days + i);
            dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
            String date = dateFormat.format(cal.getTimeInMillis());
            double sub = Math.random() * 2000.0D * main;

            // Gives 3000*main plus up to 2000*main; for main 5 and sub 4000 it is 19000. The int
            // cast truncates before widening to long.
            long netAmount = (int) (3000.0D * main + sub);
            long netQuantity = (int) (40.0D + Math.random() * 100.0D);
            // Drawn on its own, not from netAmount, so it can come out below netAmount.
            long grossAmount = (int) (3000.0D * main + Math.random() * 2000.0D * main);
            long grossQuantity = (int) (40.0D + Math.random() * 100.0D);
            // Each quantity lies between 40 and 139.
            long coverQuantity = (int) (40.0D + Math.random() * 100.0D);

            sb.append("{ ");

            sb.append("\"date\":");
            sb.append("\"");
            sb.append(date);
            sb.append("\",");

            sb.append("\"netAmount\":");
            sb.append(String.valueOf(netAmount));
            sb.append(",");

            sb.append("\"netQuantity\":");
            sb.append(String.valueOf(netQuantity));
            sb.append(",");

            sb.append("\"grossAmount\":");
            sb.append(String.valueOf(grossAmount));
            sb.append(",");

            sb.append("\"grossQuantity\":");
            sb.append(String.valueOf(grossQuantity));
            sb.append(",");

            sb.append("\"coverQuantity\":");
            sb.append(String.valueOf(coverQuantity));

            sb.append(" },");
        }

        // Removes the comma after the last object. days is 7, 28 or 364, so at least one object
        // was written.
        sb.delete(sb.length() - 1, sb.length());
        sb.append(" ]");

        return sb;
    }

    /**
     * Emits eight kind 10 name entries, each followed by the same eleven kind 0 print lines, for
     * 96 objects in total.
     */
    private StringBuilder getEJData() {
        String[] sName =
                new String[]{"レシート１", "レシート２", "レシート３", "レシート４",
                        "レシート５", "レシート６", "レシート７", "レシート８"};

        String[] sPrint =
                new String[]{"INIT 14-03-2018 00:00   ", "                  000001",
                        "  (C) 2018 by ACME      ", "   WIDGET WORKS INC.    ",
                        "  All rights reserved.  ",
                        "  0240-0241-0540-0541   ",
                        "Boot Ver: 0222 BTEST1   ",
                        "Apli Ver: 9999 TEST00   ",
                        "CREATE 2018-03-13 02:40 ",
                        "S/N:   EY541018310071   ",
                        "INIT.:  00000000017200  "};

        StringBuilder sb = new StringBuilder();
        sb.append("[ ");
        for (int i = 0; i < 8; i++) {
            String strName = sName[i];
            sb.append("{ ");

            sb.append("\"kind\":");
            sb.append(10);
            sb.append(",");

            sb.append("\"data\":");
            sb.append("\"");
            sb.append(strName);
            sb.append("\",");

            sb.append("\"dummy\":");
            sb.append(0);

            sb.append(" },");

            for (int j = 0; j < 11; j++) {
                String strPrint = sPrint[j];
                sb.append("{ ");

                sb.append("\"kind\":");
                sb.append(0);
                sb.append(",");

                sb.append("\"data\":");
                sb.append("\"");
                sb.append(strPrint);
                sb.append("\",");

                sb.append("\"dummy\":");
                sb.append(0);

                sb.append(" },");
            }
        }
        sb.delete(sb.length() - 1, sb.length());
        sb.append(" ]");

        return sb;
    }


    /**
     * The result of the asset copy is ignored; what is returned is whatever the read below
     * produces.
     */
    private StringBuilder getEJData2() {
        PhoneInfo phoneInfo = new PhoneInfo(MainActivity.getAppContext());
        String path = phoneInfo.getEJFolder(RegConnectInfo.getSelectRegCode());
        String fileName = "ej.json";

        copyAssetsToData(path, fileName);
        // If reading throws, this "[]" text is returned, so the caller parses an empty array.
        String ret = "[]";
        try {
            File file = new File(path + "/" + fileName);
            ret = fileToString(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new StringBuilder(ret);
    }
    /**
     * アセットからファイルを保存するメソッド
     */
    private static boolean copyAssetsToData(String path, String fileName) {
        // Returns false without touching storage when the name is null or empty or the path is
        // null. Otherwise it copies the asset of that name and returns true once every byte is
        // written; an IOException makes it return false.
        Context context = MainActivity.getAppContext();
        if (fileName == null || fileName.length() == 0) return false;
        if (path == null) return false;

        String filePath = path + fileName;
        // Parent folders are created first so FileOutputStream can create the file; the mkdirs
        // result is not checked.
        new File(filePath).getParentFile().mkdirs();

        InputStream is = null;
        FileOutputStream fo = null;
        try {

            is = context.getAssets().open(fileName);
            fo = new FileOutputStream(filePath);
            byte[] buf = new byte[1024];
            int len = 0;
            while (true) {
                // read returns -1 at end of stream, which ends the loop; each pass writes only the
                // len bytes actually read.
                len = is.read(buf);
                if (len < 0) {
                    break;
                }
                fo.write(buf, 0, len);
            }
            fo.close();
            is.close();

            return true;

        } catch (IOException ex) {

            ex.printStackTrace();
        } finally {
            try {
                if (fo != null) fo.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (is != null) is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Reads one char at a time through a reader with no charset given, so the platform default
     * charset decodes the bytes. A missing file throws IOException to the caller. The reader is
     * closed in finally either way.
     */
    public static String fileToString(File file) throws IOException {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(
                    new FileInputStream(file)));
            int ch;
            StringBuffer sb = new StringBuffer();

            while ((ch = reader.read()) != -1) {
                sb.append((char) ch);
            }

            return sb.toString();
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
    }

    /**
     * Maps each data type to its numeric code; this class compares dataType only with Dashboard's
     * code, 1.
     */
    public enum DataType {
        Dashboard(1),
        SalesDetail(2),
        FunctionKey(3),
        PLU(4),
        Department(5),
        Group(6),
        Houry(7),
        Clerk(8),
        EJ(10),;

        private int mCode;

        DataType(int code) {
            this.mCode = code;
        }

        public int getCode() {
            return mCode;
        }
    }
}
