/*
 * Appends timestamped text records to a single LOG.TXT under the app files directory, and offers
 * backup, deletion, a logcat dump and the file's path. Both putMessage forms build one record line
 * and pass it to messagewrite, which creates the folder and either appends to the file or starts a
 * new one. The other methods build the same path on their own, so deleteFile, backupcopyFile and
 * LogDsp act on whatever the writers have stored. Their phoneCode arguments are not used.
 */
package jp.co.dradania.exconnect.connectlibrary;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.channels.FileChannel;

import jp.co.dradania.exconnect.common.DBContentValues;

public class PhoneLogInfo{
    private Context mContext = null;
    private String LOGFILENAME = "LOG.TXT";
    private String LOGFILEBAKNAME = "LOG.BAK";

    /**
     * Labels that callers pass as logclass.
     */
    public static final String LOG_DEAL_SQLINSERT = "SQL(INSERT)";
    public static final String LOG_DEAL_SQLUPDATE = "SQL(UPDATE)";
    public static final String LOG_DEAL_SQLDELETE = "SQL(DELETE)";
    public static final String LOG_DEAL_BLE = "BLE";
    /**
     * Format patterns with one %d integer placeholder each, meant for String.format.
     */
    public static final String LOG_DEAL_BLE_SEND = "[SEND](%d)";
    public static final String LOG_DEAL_BLE_RECEIVE = "[RECEIVE](%d)";

    final static String TAG = "PhoneLogInfo";

    public PhoneLogInfo(Context context)
    {
        mContext = context;
    }

    public void putMessage(String phoneCode, String logclass, String message)
    {
        // Every log method uses getFilesDir()/LOG/; the phone code goes into the record only.
        String LogFilePath = mContext.getFilesDir() + "/" + "LOG/";
        String logpath = LogFilePath + LOGFILENAME;
        // The record looks like "<timestamp> BLE:[code]text", with no separator between the
        // bracketed code and the message.
        String logrecord = DBContentValues.getCurrentDateTimeForLog() + " " + logclass + ":" + "[" + phoneCode + "]" +  message;
        messagewrite(LogFilePath, logpath, logrecord);
    }


    public void putMessage(String logclass, String message)
    {
        String LogFilePath = mContext.getFilesDir() + "/" + "LOG/";
        String logpath = LogFilePath + LOGFILENAME;
        // This form puts ':' after the timestamp instead of a space, e.g. "<timestamp>:BLE:text".
        String logrecord = DBContentValues.getCurrentDateTimeForLog() + ":" + logclass + ":" +  message;
        messagewrite(LogFilePath, logpath, logrecord);
    }

    private void messagewrite(String LogFilePath, String logpath, String message)
    {
        File logfolder = new File(LogFilePath);
        // mkdirs creates LOG/ on first use and does nothing when the folder already exists.
        logfolder.mkdirs();
        File logfile = new File(logpath);
        boolean logappend = false;
        // The writer appends only to an existing, writable regular file; otherwise FileWriter
        // opens the file fresh, creating it if it is absent.
        if( logfile.exists() == true && logfile.isFile() == true && logfile.canWrite() == true) logappend = true;
        try {
            FileWriter logfilew = new FileWriter(logfile, logappend);
            logfilew.write(message);
            // Each record ends with its own newline, so there is one record per line.
            logfilew.write("\n");
            logfilew.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void deleteFile(String phoneCode)
    {
        String LogFilePath = mContext.getFilesDir() + "/" + "LOG/";
        String logpath = LogFilePath + LOGFILENAME;

        File logfile = new File(logpath);
        // Only a regular file is deleted; a missing log is a no-op.
        if(logfile.exists() == true && logfile.isFile() == true) logfile.delete();
    }

    public void backupcopyFile(String phoneCode)
    {
        String LogFilePath = mContext.getFilesDir() + "/" + "LOG/";
        String logpath = LogFilePath + LOGFILENAME;
        String bakfilepath =LogFilePath + LOGFILEBAKNAME;

        File logfile = new File(logpath);
        File bakfile = new File(bakfilepath);

        FileChannel fcin = null;
        FileChannel fcout = null;
        try {
            fcin = new FileInputStream(logfile).getChannel();
            // FileOutputStream creates LOG.BAK, or truncates an earlier backup, before the copy
            // starts.
            fcout = new FileOutputStream(bakfile).getChannel();
            long size = fcin.size();
            long position = 0;
            // transferTo may move fewer bytes than requested, so the loop keeps advancing position
            // until the whole size has been copied.
            while (position < size) {
                position += fcin.transferTo(position, size - position, fcout);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The channels are closed in separate try blocks so that a failure closing the input
            // still lets the output be closed.
            try {
                if (fcin != null) fcin.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (fcout != null) fcout.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void LogDsp(String phoneCode)
    {
        String LogFilePath = mContext.getFilesDir() + "/" + "LOG/";
        String logpath = LogFilePath + LOGFILENAME;

        try {
            FileInputStream in = new FileInputStream(logpath);
            BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            String line;
            // Lines are numbered from 1 and printed between the START and END marker lines.
            int i=0;
            Log.d(TAG, "LOGFILE(" + logpath + ") START -----");
            while ((line = br.readLine()) != null) {
                i++;
                Log.d(TAG, "[" + String.valueOf(i) + "]" + line + "\n");
            }
            Log.d(TAG, "LOGFILE(" + logpath + ") END -----");
            br.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public String getLogFile()
    {
        String LogFilePath = mContext.getFilesDir() + "/" + "LOG/";
        String logpath = LogFilePath + LOGFILENAME;

        // The path is returned whether or not the file exists yet.
        return logpath;
    }

}
