/*
 * Resolves a register's settings file from its folder name, scans it once and caches the parsed
 * FileAll per folder name in a static map. Setting queries then wrap the cached FileAll in record
 * readers such as File022GEN and File023DEFCHR. Every query goes through getFileAll, so the first
 * call for a folder does the disk scan and later calls reuse the same object until
 * fileAllMapRemove drops it. Currency-symbol lookups pair an ADD mode from File022GEN with a
 * symbol string from File023DEFCHR and pass both to FormCurrencySymbol.createInstance. Overloads
 * without a Context take one from MainActivity.getAppContext().
 */
package jp.co.dradania.exconnect.regfile.logical;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import jp.co.dradania.exconnect.MainActivity;
import jp.co.dradania.exconnect.common.FormCurrencySymbol;
import jp.co.dradania.exconnect.connectlibrary.PhoneInfo;
import jp.co.dradania.exconnect.connectlibrary.RegConnectInfo;
import jp.co.dradania.exconnect.connectlibrary.RegSetType;
import jp.co.dradania.exconnect.regfile.physical.FileAll;

/**
 * 本体設定情報クラス。
 */
public class RegisterSettings {
    private static final String TAG = "RegisterSettings";

    // 本体設定情報マップ
    // キー：本体設定ファイルフォルダ名
    // 値：本体設定ファイル
    private static Map<String, FileAll> fileAllMap = new HashMap<>();

    // 本体記号がバックスラッシュの場合の値
    private static String BACKSLASHSYMBOL = " \\";
    /**
     * Used in place of the backslash form when a JP-type register reports it. Like every symbol
     * here, it keeps the leading space that the register's symbol string carries.
     */
    private static String YENSYMBOL = " " + "\u00a5";

    // 米ドル記号
    private static String USSYMBOL = " " + "$";
    // ユーロ記号
    private static String EUROSYMBOL = " " + "\u20ac";
    // 英国向けの記号
    private static String UKSYMBOL = " " + "\u00b7";

    // RegConnectInfo TargetCodeの値
    public static final String REGTARGETCODE_JAPAN   = "0"; //JP
    /**
     * Compared as strings against RegConnectInfo.getConnectRegTargetCode in checkRegTargetCode. No
     * code 4 is defined, and the Japan value has no branch of its own there.
     */
    public static final String REGTARGETCODE_EUROPE  = "1"; //EU
    public static final String REGTARGETCODE_US      = "2"; //US
    public static final String REGTARGETCODE_UK      = "3"; //UK
    public static final String REGTARGETCODE_CANADA  = "5"; //CA


    /**
     * Returns the cached FileAll, building it on first use with the command header not skipped and
     * scanning it as uncompressed. Null comes back when PhoneInfo reports no settings folder or
     * the scan fails. In that case nothing is cached, so the next call tries the disk again.
     */
    public static FileAll getFileAll(String regFolderName) {
        if (!fileAllMap.containsKey(regFolderName)) {
            String strPath = getPath(regFolderName);
            if (strPath == null) {
                return null;
            }

            FileAll fileAll = new FileAll(strPath, false);
            if (!fileAll.scan(false)) {
                return null;
            }
            fileAllMap.put(regFolderName, fileAll);
        }
        return fileAllMap.get(regFolderName);
    }

    /**
     * Contextを利用するgetFileAll()メソッド。<br>
     *
     * @param contexts
     * @param regFolderName
     * @return
     */
    public static FileAll getFileAll(Context contexts, String regFolderName) {
        // Shares the cache with the overload above, so an entry created through either overload is
        // returned by both; only the path lookup uses the given Context.
        if (!fileAllMap.containsKey(regFolderName)) {
            String strPath = getPath(contexts, regFolderName);
            if (strPath == null) {
                return null;
            }

            FileAll fileAll = new FileAll(strPath, false);
            if (!fileAll.scan(false)) {
                return null;
            }
            fileAllMap.put(regFolderName, fileAll);
        }
        return fileAllMap.get(regFolderName);
    }

    /**
     * Appends the fixed file name directly to the folder that PhoneInfo reports. No separator is
     * inserted, so the folder string is expected to end with one.
     */
    public static String getPath(String regFolderName) {
        String SettingFileFolder = new PhoneInfo(MainActivity.getAppContext()).getSettingFileFolder(regFolderName);
        if (SettingFileFolder == null) {
            return null;
        }

        return SettingFileFolder + "FILE092P.092";
    }

    /**
     * 代替getPath()メソッド。<br/>
     *
     * @param contexts
     * @param regFolderName
     * @return
     */
    public static String getPath(Context contexts, String regFolderName) {
        // Same as getPath(String), except that PhoneInfo is built from the caller's Context.
        String SettingFileFolder = new PhoneInfo(contexts).getSettingFileFolder(regFolderName);
        if (SettingFileFolder == null) {
            return null;
        }

        return SettingFileFolder + "FILE092P.092";
    }

    /**
     * Returns null when the settings file cannot be loaded. When RegConnectInfo reports EY201 (the
     * global register type, not the type argument), checkRegTargetCode replaces the symbol
     * outright. That discards both the file value and any yen substitution.
     */
    public static FormCurrencySymbol getFormCurrencySymbol(String regFolderName, RegSetType type) {
        FileAll fileAll = getFileAll(regFolderName);
        if (fileAll == null) {
            return null;
        }

        // ADFACT:
        File022GEN file022GEN = new File022GEN(fileAll);
        int iADFACT = file022GEN.getADDMode();

        File023DEFCHR file023DEFCHR = new File023DEFCHR(fileAll);
        String szMainAMT = file023DEFCHR.readMainAMTSymbol();
        // Checking for null first passes a missing symbol on unchanged. equals compares the whole
        // string, including the leading space.
        if (type.isJP() && szMainAMT != null && szMainAMT.equals(BACKSLASHSYMBOL)) {
            // 本体記号が"＼"の場合は"¥"に変更
            szMainAMT = YENSYMBOL;
        }

        // EY201の場合はターゲットコードに従い通貨記号を切り替える
        if (RegConnectInfo.checkRegSetType() == RegSetType.EY201) {
            szMainAMT = checkRegTargetCode(fileAll);
        }

        return FormCurrencySymbol.createInstance(iADFACT, szMainAMT);
    }

    /**
     * 代替getFormCurrencySymbol()メソッド。<br/>
     *
     * @param contexts
     * @param regFolderName
     * @return
     */
    public static FormCurrencySymbol getFormCurrencySymbol(Context contexts, String regFolderName, RegSetType type) {
        // Follows the same flow as the overload above, but loads through getFileAll(Context, ...)
        // and gives File023DEFCHR the Context. checkRegTargetCode still uses
        // MainActivity.getAppContext().
        FileAll fileAll = getFileAll(contexts, regFolderName);
        if (fileAll == null) {
            return null;
        }

        // ADFACT:
        File022GEN file022GEN = new File022GEN(fileAll);
        int iADFACT = file022GEN.getADDMode();

        File023DEFCHR file023DEFCHR = new File023DEFCHR(contexts, fileAll);
        String szMainAMT = file023DEFCHR.readMainAMTSymbol();
        if (type.isJP() && szMainAMT != null && szMainAMT.equals(BACKSLASHSYMBOL)) {
            // 本体記号が"＼"の場合は"¥"に変更
            szMainAMT = YENSYMBOL;
        }

        // EY201の場合はターゲットコードに従い通貨記号を切り替える
        if (RegConnectInfo.checkRegSetType() == RegSetType.EY201) {
            szMainAMT = checkRegTargetCode(fileAll);
        }

        return FormCurrencySymbol.createInstance(iADFACT, szMainAMT);
    }

    /**
     * Unlike getFormCurrencySymbol, this never returns null. If the file cannot be loaded, it
     * returns a default built from mode 0 and " *". Otherwise it uses the CE1-specific mode and
     * symbol, with no yen or EY201 handling.
     */
    public static FormCurrencySymbol getFormCurrencySymbolCE1(String regFolderName) {
        FormCurrencySymbol formCurrencySymbol = FormCurrencySymbol.createInstance(0, " *");

        FileAll fileAll = getFileAll(regFolderName);
        if (fileAll == null) {
            return formCurrencySymbol;
        }

        // ADFACT:
        File022GEN file022GEN = new File022GEN(fileAll);
        int iADFACT = file022GEN.getADDModeCE1();

        // 整理小数部用記号
        File023DEFCHR file023DEFCHR = new File023DEFCHR(fileAll);
        String szChar1 = file023DEFCHR.readCE1AMTSymbol();

        return FormCurrencySymbol.createInstance(iADFACT, szChar1);
    }

    /**
     * Same pattern as the CE1 method, reading the CE2 mode and symbol and using the same mode-0
     * default.
     */
    public static FormCurrencySymbol getFormCurrencySymbolCE2(String regFolderName) {
        FormCurrencySymbol formCurrencySymbol = FormCurrencySymbol.createInstance(0, " *");

        FileAll fileAll = getFileAll(regFolderName);
        if (fileAll == null) {
            return formCurrencySymbol;
        }

        // ADFACT:
        File022GEN file022GEN = new File022GEN(fileAll);
        int iADFACT = file022GEN.getADDModeCE2();

        // 整理小数部用記号
        File023DEFCHR file023DEFCHR = new File023DEFCHR(fileAll);
        String szChar1 = file023DEFCHR.readCE2AMTSymbol();

        return FormCurrencySymbol.createInstance(iADFACT, szChar1);
    }

    /**
     * When the file is unavailable, this falls back to mode 2 with the euro symbol instead of the
     * mode-0 default used for CE1 and CE2.
     */
    public static FormCurrencySymbol getFormCurrencySymbolEuroSub(String regFolderName) {
        FormCurrencySymbol formCurrencySymbol = FormCurrencySymbol.createInstance(2, " \u20ac");

        FileAll fileAll = getFileAll(regFolderName);
        if (fileAll == null) {
            return formCurrencySymbol;
        }

        // ADFACT:
        File022GEN file022GEN = new File022GEN(fileAll);
        int iADFACT = file022GEN.getADDModeEuroSub();

        // 整理小数部用記号
        File023DEFCHR file023DEFCHR = new File023DEFCHR(fileAll);
        String szChar1 = file023DEFCHR.readEuroSubAMTSymbol();

        return FormCurrencySymbol.createInstance(iADFACT, szChar1);
    }

    /**
     * Constant false, whatever the register file holds; the same is true of every other isZeroSkip
     * method below.
     */
    public static boolean isZeroSkipPLU() {
        return false;
    }

    public static boolean isZeroSkipDept() {
        return false;
    }

    public static boolean isZeroSkipClerk() {
        return false;
    }

    public static boolean isZeroSkipHourly() {
        return false;
    }

    public static boolean isZeroSkipGroup() {
        return false;
    }

    public static boolean isZeroSkipFunc() {
        return false;
    }

    /**
     * フィックストータルのレコードスキップ設定を取得する（常にfalse）。
     *
     * @param regPluNo 項目登録番号
     * @return false
     */
    public static boolean isRecordSkipFixTotal(int regPluNo) {
        return false;
    }

    /**
     * 選択中の本体のプログラムパスワードを取得する
     *
     * @return int: プログラムパスワード（取得できない場合は0）
     */
    public static int getPgmPassword() {
        // The folder key is whichever register RegConnectInfo currently reports as selected.
        return getPgmPassword(RegConnectInfo.getSelectRegCode());
    }

    private static int getPgmPassword(String regFolderName) {
        FileAll fileAll = getFileAll(regFolderName);
        if (fileAll == null) {
            return 0;
        }

        File022GEN file022GEN = new File022GEN(fileAll);
        return file022GEN.getPgmPassword();
    }

    /**
     * Bluetooth X-Data連携のモバイルオーダー設定を取得する。
     *
     * @return boolean
     */
    public static boolean isBluetoothXDataMobile() {
        return isBluetoothXDataMobile(RegConnectInfo.getSelectRegCode());
    }

    /**
     * Returns true when the file cannot be loaded, unlike the 0 default of getPgmPassword.
     */
    public static boolean isBluetoothXDataMobile(String regFolderName) {
        FileAll fileAll = getFileAll(regFolderName);
        if (fileAll == null) {
            return true;
        }

        File022GEN file022GEN = new File022GEN(fileAll);
        return file022GEN.isBluetoothXDataMobile();
    }

    /**
     * Bluetooth Z-Data連携のモバイルオーダー設定を取得する。
     *
     * @return boolean
     */
    public static boolean isBluetoothZDataMobile() {
        return isBluetoothZDataMobile(RegConnectInfo.getSelectRegCode());
    }

    /**
     * Has the same true default as the X-Data check when the file cannot be loaded.
     */
    public static boolean isBluetoothZDataMobile(String regFolderName) {
        FileAll fileAll = getFileAll(regFolderName);
        if (fileAll == null) {
            return true;
        }

        File022GEN file022GEN = new File022GEN(fileAll);
        return file022GEN.isBluetoothZDataMobile();
    }

    /**
     * 本体設定情報マップから一本体の設定情報を削除する。<br>
     */
    public static void fileAllMapRemove(String regFolderName) {
        // Dropping the entry makes the next getFileAll for this folder reopen and rescan the file.
        // A FileAll that a caller already holds is unaffected.
        if (fileAllMap.containsKey(regFolderName)) {
            // キー名が存在するときのみ削除
            fileAllMap.remove(regFolderName);
        }
    }

    /**
     * Target code に従い通貨記号を返すメソッド
     *
     * @return
     */
    private static String checkRegTargetCode(FileAll fileAll) {
        // The target code is looked up for the currently selected register, not from the FileAll
        // argument. Both flags are still read from that FileAll.
        Boolean bACC230 = new File025TAXTBL(fileAll).isGST();
        Boolean bADFACT = new File022GEN(fileAll).isEURO();

        String currencySymbol = UKSYMBOL;
        String regCode = RegConnectInfo.getSelectRegCode();
        String targetCode;

        RegConnectInfo regConnectInfo = new RegConnectInfo(MainActivity.getAppContext());
        targetCode = regConnectInfo.getConnectRegTargetCode(regCode);

        // The branches are checked in order: Europe with the euro flag gives euro, then US or the
        // GST flag gives dollar, then UK gives the UK symbol, then Canada gives dollar. Anything
        // else, including a null code, keeps the UK default. Example: target "1" with isEURO false
        // and isGST true fails the first test and yields dollar. Because of the OR, GST yields
        // dollar for any non-null code, Japan included.
        if (targetCode != null && targetCode.equals(REGTARGETCODE_EUROPE) && bADFACT) {
            currencySymbol = EUROSYMBOL;
        } else if (targetCode != null && (targetCode.equals(REGTARGETCODE_US) || bACC230)) {
            currencySymbol = USSYMBOL;
        } else if (targetCode != null && targetCode.equals(REGTARGETCODE_UK)) {
            currencySymbol = UKSYMBOL;
        } else if (targetCode != null && targetCode.equals(REGTARGETCODE_CANADA)) {
            currencySymbol = USSYMBOL;
        }

        return currencySymbol;
    }


}
