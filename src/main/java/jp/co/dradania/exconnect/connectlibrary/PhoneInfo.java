/*
 * Gives each install a persistent random identifier, builds per-identifier folder paths under the
 * app's private files directory, and prunes dated files in those folders. getPhoneCode creates the
 * identifier on its first call and reads it back from PHONE.TXT after that. Callers pass the
 * identifier to the folder getters, which return null for a null or empty code and otherwise a
 * path ending in a slash. The pruning methods hand one of those folders to fileOraganize, which
 * scans file names in descending order and deletes files by age or by count. Every deleted file is
 * removed together with its companion that carries the uncompressed-file mark.
 */
package jp.co.dradania.exconnect.connectlibrary;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class PhoneInfo {
    private Context mContext = null;
    private String PHONECODE_FILE = "PHONE.TXT";

    private static final String TAG = "PhoneInfo";

    public PhoneInfo(Context context)
    {
        mContext = context;
    }

    public String getPhoneCode()
    {
        String phoneCode = null;
        // A stored file is read back whole, with its lines rejoined by newlines, so a one-line
        // identifier comes back unchanged. A file that exists but is empty leaves the result null,
        // and no new identifier is created.
        if (mContext.getFileStreamPath(PHONECODE_FILE).exists() == true) {
            try {
                FileInputStream in = mContext.openFileInput(PHONECODE_FILE);
                BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                String str = "";
                String line;
                try {
                    while ((line = br.readLine()) != null) {
                        if (str != null && str.length() > 0) str += "\n";
                        str += line;
                    }
                } finally {
                    br.close();
                }

                if (str != null && str.length() > 0) {
                    phoneCode = str;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // On first use a random UUID becomes the identifier and is written in MODE_PRIVATE. If
            // writing throws, the UUID is still returned but is not stored.
            phoneCode = UUID.randomUUID().toString();

            try {
                FileOutputStream fos = mContext.openFileOutput(PHONECODE_FILE, Context.MODE_PRIVATE);
                OutputStreamWriter out = new OutputStreamWriter(fos);
                try {
                    out.write(phoneCode);
                    out.flush();
                } finally {
                    out.close();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }catch (IOException e) {
                e.printStackTrace();
            }
        }

        return phoneCode;
    }

    public String getEJFolder(String phoneCode) {
        String ejFolder = null;
        if( mContext == null || phoneCode == null || phoneCode.length() <= 0 ) return ejFolder;

        // The trailing slash lets callers append a file name directly, as getSettingFile and
        // fileOraganize do.
        ejFolder = mContext.getFilesDir() + "/" + phoneCode + "/ej/";

        return ejFolder;
    }

    public String getSettingFileFolder(String phoneCode) {
        String settingFileFolder = null;
        if( mContext == null || phoneCode == null || phoneCode.length() <= 0 ) return settingFileFolder;

        settingFileFolder = mContext.getFilesDir() + "/" + phoneCode + "/AUTOPGM/";

        return settingFileFolder;
    }

    public String getBackupSettingFileFolder(String phoneCode) {
        String settingFileFolder = null;
        if( mContext == null || phoneCode == null || phoneCode.length() <= 0 ) return settingFileFolder;

        settingFileFolder = mContext.getFilesDir() + "/" + phoneCode + "/AUTOPGMBACK/";

        return settingFileFolder;

    }

    public String getLogFileFolder(String phoneCode) {
        String logFileFolder = null;
        if( mContext == null || phoneCode == null || phoneCode.length() <= 0 ) return logFileFolder;

        logFileFolder = mContext.getFilesDir() + "/" + phoneCode + "/LOG/";

        return logFileFolder;
    }

    public String getSalesFileFolder(String phoneCode) {
        String salesFileFolder = null;
        if( mContext == null || phoneCode == null || phoneCode.length() <= 0 ) return salesFileFolder;

        salesFileFolder = mContext.getFilesDir() + "/" + phoneCode + "/XZ/";

        return salesFileFolder;
    }

    public String getSalesFileFolder(String phoneCode, String date) {
        String salesFileFolder = null;
        // The date must be exactly six characters long; any other length gives null rather than a
        // path.
        if( mContext == null || phoneCode == null || phoneCode.length() <= 0
                || date == null || date.length() != 6) return salesFileFolder;

        salesFileFolder = mContext.getFilesDir() + "/" + phoneCode + "/XZ/" + date + "/";

        return salesFileFolder;
    }

    public String getSettingFile(String phoneCode) {
        String SETTINGFILE = "FILE092P.092";
        String settingFilePath = null;
        String settingFileFolder = getSettingFileFolder(phoneCode);
        // A null folder, caused by a null or empty phone code, gives a null file path.
        if(settingFileFolder == null) return settingFilePath;

        settingFilePath = settingFileFolder + SETTINGFILE;

        return settingFilePath;
    }

    public void settingfileOraganize(String phoneCode)
    {
        String copySettingFolder = getBackupSettingFileFolder(phoneCode);
        // Count mode keeps the 101 highest-named matching backup files and deletes the rest.
        fileOraganize(copySettingFolder, 1, 101);
    }

    public void settingfileOraganizeAll(String phoneCode)
    {
        String copySettingFolder = getBackupSettingFileFolder(phoneCode);
        // Same as settingfileOraganize, but keeps 100 files instead of 101.
        fileOraganize(copySettingFolder, 1, 100);
    }

    public void salesdatafileOraganize(String phoneCode)
    {
        String salesdataFileFolder = getSalesFileFolder(phoneCode);
        // Age mode deletes sales files whose embedded timestamp is more than seven years before
        // now.
        fileOraganize(salesdataFileFolder, 0, 7);
    }

    // mode 0: delete files dated more than checkNo years ago; mode 1: keep only the newest checkNo files
    public void fileOraganize(String checkFolder, int mode, int checkNo)
    {
        String FILESTART = "FILE";
        String FILEEND = BluetoothRegDataDeal.REG_UNCOMPRESSED_FILE_MARK;

        String deleteDate = "";
        // The cutoff is now minus checkNo years, formatted as yyyyMMddHHmmss with a fixed US
        // locale so its digits compare as text against the file timestamps.
        if(mode == 0) {
            Date today = new Date();
            Calendar cal = Calendar.getInstance();
            cal.setTime(today);
            cal.add( Calendar.YEAR, checkNo * -1);
            Date delimit = cal.getTime();

            String sdf = "yyyyMMddHHmmss";
            SimpleDateFormat format = new SimpleDateFormat(sdf, new Locale("en", "US"));
            deleteDate = format.format(delimit);
        }

        File dir = new File(checkFolder);
        File[] list = dir.listFiles();
        // Sorting by name in descending order means that, in count mode, the first checkNo
        // matching names survive.
        Arrays.sort(list, new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                return f1.getName().compareTo(f2.getName()) * -1;
            }
        });
        int fileNo = 0;
        for ( int i = 0; i < list.length; i++ ) {
            String fileName = list[i].getName();
            String fileDate="";
            // Only names that start with FILE, do not end with the uncompressed mark and are
            // longer than 23 characters count; characters 9 through 22 form the 14-character
            // timestamp. Any other name leaves fileDate empty and is neither counted nor deleted.
            if(	fileName.startsWith(FILESTART) && !fileName.endsWith(FILEEND) && fileName.length()>23 )
            {
                fileDate = fileName.substring(9, 23);
            }
            if(fileDate.length()==14)
            {
                String deleteFile = "";
                fileNo++;
                if(mode == 0 && deleteDate!=null && deleteDate.length() > 0) {
                    if(fileDate.compareTo(deleteDate) < 0) deleteFile= checkFolder + fileName;
                }
                else if(mode == 1 && checkNo > 0) {
                    // Example: with 105 matching files and checkNo 101, the four lowest names get
                    // fileNo 102 to 105 and are deleted.
                    if( fileNo  > checkNo ) deleteFile= checkFolder + fileName;
                }
                if(deleteFile.length() > 0) {
                    filedelete(deleteFile);
                    // The companion copy, with the mark appended to the name, is removed as well;
                    // filedelete skips it if it is absent.
                    filedelete(deleteFile + BluetoothRegDataDeal.REG_UNCOMPRESSED_FILE_MARK);
                }
            }
        }
    }

    private void filedelete(String fileName)
    {
        // A null or empty name, or a file that does not exist, is skipped.
        if(fileName!=null && fileName.length() > 0) {
            File deletefile = new File(fileName);
            if(deletefile.exists()) deletefile.delete();
        }
    }
}
