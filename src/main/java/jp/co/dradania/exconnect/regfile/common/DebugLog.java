/*
 * Dumps the current logcat buffer into a timestamped text file under the LOGPATH folder of the
 * public Downloads directory, keeping at most five such files. writeLogcatToSdcard first checks
 * the mount state. It then collects lines from a "logcat -d -v time" child process and writes them
 * through writeData. Only after a successful write does it call optimizeFiles, which deletes the
 * alphabetically first, and so oldest, "logcat_" files. The Downloads-plus-LOGPATH path is rebuilt
 * separately in writeData, filelist and delete, so all must stay in step. The debug, info, warn
 * and error methods have empty bodies, so only d reaches Log.
 */
package jp.co.dradania.exconnect.regfile.common;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

public class DebugLog {

    private static final String FILENAME = "logcat.txt";
    /**
     * Seven characters long, matching the substring(0, 7) checks in optimizeFiles; changing its
     * length requires changing those checks.
     */
    private static final String PREFIX = "logcat_";
    private static final String LOGPATH = "/CASIO/log";

    public static void d(String tag, String development) {

        Log.d(tag, development);
    }

    public static void debug(String tag, String debug) {
    }

    public static void info(String tag, String info) {
    }

    public static void warn(String tag, String warning) {
    }

    public static void error(String tag, String error) {
    }


    /**
     * ログファイル書き出し
     * 外部ストレージがマウントされているかチェック
     * マウントされている場合：ダウンロードフォルダの「/CASIO/log」に書き出し
     *
     * @return true: 保存 false: 未保存
     */
    public static boolean writeLogcatToSdcard() {
        // With no mounted external storage nothing is read or written.
        if (false == checkSdCard())
            return false;

        ArrayList<String> data = getLogcatStringList();

        // The timestamp runs to the second, so names sort chronologically as plain strings, which
        // optimizeFiles depends on. Two calls within the same second produce the same name, and
        // the second write overwrites the first file.
        String filename =
                PREFIX +
                        new SimpleDateFormat("yyyyMMddHHmmss", Locale.JAPAN).format(new Date()) +
                        ".txt";

        boolean result = writeData(filename, data);
        if (result) {
            // Keeps five log files; pruning runs only when the new file was written without error.
            optimizeFiles(5);
        }
        return result;
    }


    /**
     * 外部ストレージがマウントされているかチェック
     *
     * @return true: マウント済み false: 未マウント
     */
    private static boolean checkSdCard() {
        String state = Environment.getExternalStorageState();
        return state.equalsIgnoreCase(Environment.MEDIA_MOUNTED);
    }


    /**
     * ログファイル書き出し
     *
     * @param filename ファイル名
     * @param data     書き出す行のリスト
     * @return true: 保存 false: 未保存
     */
    private static boolean writeData(String filename, ArrayList<String> data) {

        File dir = new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()
                        + LOGPATH
        );
        if (! dir.exists()) {
            // A directory that cannot be created ends the write with false before any file is
            // opened.
            if (! dir.mkdirs()) {
                return false;
            }
        }

        FileOutputStream fos;

        try {
            fos = new FileOutputStream(
                    new File(
                            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                                    .getAbsolutePath() + LOGPATH + "/" + filename
                    )
            );
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }

        boolean result = true;

        for (String e : data) {
            try {
                // Each entry already ends with "\n" from getLogcatStringList; getBytes uses the
                // platform default charset.
                fos.write(e.getBytes());
            } catch (IOException ex) {
                // error() has an empty body, so this failure shows up only through
                // printStackTrace.
                error("DebugLog", "writeData - write");
                ex.printStackTrace();
                result = false;
                // Stops at the first failed write but still falls through to close the stream.
                break;
            }
        }

        try {
            fos.close();
        } catch (IOException e) {
            error("DebugLog", "writeData - close");
            e.printStackTrace();
            // A failed close also reports false even when every write succeeded.
            result = false;
        }

        return result;
    }


    /**
     * ArrayListにlogcatを抽出
     *
     * @return ArrayList<String>
     */
    private static ArrayList<String> getLogcatStringList() {
        String line;
        ArrayList<String> data = new ArrayList<String>();

        BufferedReader br = null;
        try {
            br = getLogcatBuffer();
            if (null == br) {
                // A reader that could not be created yields an empty list, and writeLogcatToSdcard
                // then writes an empty file.
                return data;
            }

            while ((line = br.readLine()) != null) {
                // readLine strips line terminators, so a newline is added back for the file.
                data.add(line + "\n");
            }
        } catch (IOException e) {
            error("DebugLog", Log.getStackTraceString(e));
        } catch (Exception e) {
            error("DebugLog", Log.getStackTraceString(e));
        } finally {
            if (null != br) {
                try {
                    // This close is the overridden one, which also destroys the logcat process.
                    br.close();
                } catch (IOException e) {
                    error("DebugLog", Log.getStackTraceString(e));
                }
            }
        }
        return data;

    }


    /**
     * logcatをBufferedReaderで返す
     *
     * @return BufferedReader
     */
    private static BufferedReader getLogcatBuffer() {
        try {
            ArrayList<String> commandLine = new ArrayList<String>();
            commandLine.add("logcat");
            // -d makes logcat dump the buffer and exit, so the read loop ends at end of stream
            // instead of waiting for new entries; -v time prefixes each line with a timestamp.
            commandLine.add("-d");
            commandLine.add("-v");
            commandLine.add("time");

            final Process process = Runtime.getRuntime().exec(
                    commandLine.toArray(new String[commandLine.size()])
            );

            return new BufferedReader(
                    new InputStreamReader(process.getInputStream()),
                    1024
            ) {
                @Override
                public void close() throws IOException {
                    try {
                        super.close();
                    } finally {
                        // Destroying in finally releases the child process even when closing the
                        // stream throws.
                        process.destroy();
                    }
                }
            };

        } catch (IOException e) {
            error("DebugLog", Log.getStackTraceString(e));
        } catch (Exception e) {
            error("DebugLog", Log.getStackTraceString(e));
        }

        // Reached only after an exception while starting the process.
        return null;
    }


    /**
     * ログファイルの数をmaxfilesまで最適化する
     * （古いものから順に選択削除）
     *
     * @param maxfiles 何個残すか
     */
    private static void optimizeFiles(int maxfiles) {
        ArrayList<String> files = filelist(LOGPATH);
        // Lexicographic order; with the timestamped names this puts the oldest log files first.
        Collections.sort(files);

        // PREFIXのついたファイルが何個あるのか？
        int count = 0;
        for (String e : files) {
            try {
                // A name shorter than seven characters throws StringIndexOutOfBoundsException,
                // which is swallowed, so such files are skipped.
                if (e.substring(0, 7).equals(PREFIX)) {
                    count++;
                }
            } catch (Exception ignored) {
            }
        }

        if (count <= maxfiles)
            return;
            // PREFIXの付いたファイルのみ消す
        else {
            // Example: seven logcat files with maxfiles 5 gives k = 2, so the first two sorted
            // names are deleted.
            int k = count - maxfiles;
            for (String e : files) {
                try {
                    if (e.substring(0, 7).equals(PREFIX)) {
                        delete(e);
                        // k counts a file as removed even if the deletion did not succeed.
                        k--;
                    }
                    if (k <= 0)
                        break;
                } catch (Exception ignored) {
                }
            }
        }
    }


    /**
     * LOGPATHに入っているファイルの一覧を取得する
     *
     * @param path ファイルパス
     * @return ArrayList<String> ファイル名
     */
    private static ArrayList<String> filelist(String path) {
        ArrayList<String> files;
        files = new ArrayList<String>();

        try {
            File[] filelist = new File(
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()
                            + LOGPATH
            ).listFiles();

            // listFiles returns null when the folder is missing or cannot be read, which leaves
            // the list empty.
            if (null != filelist && filelist.length > 0) {
                for (final File file : filelist) {
                    File child = new File(file.getAbsolutePath());
                    // Only regular files are listed; subdirectories are left out.
                    if (child.exists() && child.isFile()) {
                        files.add(file.getName());
                    }

                }
            }
        } catch (Exception e) {
            error("DebugLog", Log.getStackTraceString(e));
            e.printStackTrace();
            // Any exception makes the method return null instead of a partial list.
            files = null;
        }

        return files;
    }


    /**
     * LOGPATH内の指定ファイルを削除する
     *
     * @param filepath ファイル名
     */
    private static void delete(String filepath) {
        File file = new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()
                        + LOGPATH + "/" + filepath
        );
        try {
            // File.delete reports most failures by returning false rather than throwing, and that
            // result is not checked.
            file.delete();
        } catch (Exception e) {
            error("DebugLog", Log.getStackTraceString(e));
            e.printStackTrace();
        }
    }
}
