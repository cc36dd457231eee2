/*
 * Answers questions about regs: their codes, device names, Bluetooth addresses, and three
 * two-digit settings stored in each reg's SR001 record. The code and name lists come from the
 * application's insertion-ordered map, while per-reg values are read from the database on every
 * call. The character-set lookups sit behind a static cache keyed by reg code, which is filled on
 * first lookup and emptied only by clearCachedRegCharacterSet. Methods without a code argument,
 * and the character-set methods when given null, use the currently selected reg code.
 */
package jp.co.dradania.exconnect.connectlibrary;

import android.app.Activity;
import android.content.Context;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import jp.co.dradania.exconnect.MainActivity;
import jp.co.dradania.exconnect.connectdb.ConnectDataBase_SR001;
import jp.co.dradania.exconnect.custom.CustomFragment;

public class RegConnectInfo {
    private Context mContext = null;
    /**
     * Being static, this map is shared by all instances. It stores the resolved set for each reg
     * code, including the MULTILINGUAL fallback for codes with no readable record.
     */
    private static Map<String, RegCharacterSet> cachedRegCharacterSet = new HashMap<String, RegCharacterSet>();

    public RegConnectInfo(Context context)
    {
        mContext = context;
    }

    static public String getSelectRegCode()
    {
        String selectregcode = CustomFragment.getSelectedRegCode();
        return selectregcode;
    }

    public String getConnectRegDeviceName(String regCode, String Bdcode)
    {
        ConnectDataBase_SR001 connectDataBase_SR001 = new ConnectDataBase_SR001(mContext);
        String devName = connectDataBase_SR001.SR001_DeviceNameSearch(regCode, Bdcode);
        return devName;
    }
    public String getConnectRegDeviceName(String checkcode)
    {
        ConnectDataBase_SR001 connectDataBase_SR001 = new ConnectDataBase_SR001(mContext);
        String devName = connectDataBase_SR001.SR001_DeviceNameSearch(checkcode);
        return devName;
    }

    public String getConnectRegBdcode(String regCode) {
        ConnectDataBase_SR001 connectDataBase_SR001 = new ConnectDataBase_SR001(mContext);
        String Bdcode = connectDataBase_SR001.SR001_BdcodeSearch(regCode);
        return Bdcode;
    }

    /**
     * Keys come out in the map's insertion order, so index i here pairs with index i of
     * getConnectRegNameList for the same map.
     */
    public String[] getConnectRegCodeList(PhoneCommon phonecommon) {
        LinkedHashMap<String, String> regcodemap = phonecommon.getRegCodeMap();
        String BDCODE[] = new String[regcodemap.size()];
        int i = 0;
        for (String key : regcodemap.keySet()) {
            BDCODE[i] = key;
            i++;
        }
        return BDCODE;
    }
    public String[] getConnectBdCodeList(PhoneCommon phonecommon) { return getConnectRegCodeList(phonecommon);};

    public String[] getConnectRegCodeList(  ) {
        // mContext must be an Activity whose Application is a PhoneCommon; otherwise the casts
        // throw ClassCastException.
        LinkedHashMap<String, String> regcodemap = ((PhoneCommon) ((Activity) mContext).getApplication()).getRegCodeMap();
        String BDCODE[] = new String[regcodemap.size()];
        int i = 0;
        for (String key : regcodemap.keySet()) {
            BDCODE[i] = key;
            i++;
        }
        return BDCODE;
    }
    public String[] getConnectBdCodeList() { return getConnectRegCodeList();};

    public String[] makeConnectRegCodeList()
    {
        String BDCODE[];
        BDCODE = getConnectBdCodeList();

        String REGCODE[] = null;
        // Returns null rather than an empty array when there are no codes; otherwise each code is
        // replaced by its device name, in the same order.
        if( BDCODE.length > 0 ) {
            REGCODE = new String[BDCODE.length];
            for (int i=0; i< BDCODE.length; i++) {
                REGCODE[i] = getConnectRegDeviceName(BDCODE[i]);
            }
        }
        return REGCODE;
    }

    public String[] getConnectRegNameList(PhoneCommon phonecommon) {
        LinkedHashMap<String, String> regcodemap = phonecommon.getRegCodeMap();
        String REGCODE[] = new String[regcodemap.size()];
        int i = 0;
        for (String key : regcodemap.values()) {
            REGCODE[i] = key;
            i++;
        }
        return REGCODE;
    }

    public String[] getConnectRegNameList() {
        LinkedHashMap<String, String> regcodemap = ((PhoneCommon) ((Activity) mContext).getApplication()).getRegCodeMap();
        String REGCODE[] = new String[regcodemap.size()];
        int i = 0;
        for (String key : regcodemap.values()) {
            REGCODE[i] = key;
            i++;
        }
        return REGCODE;
    }

    public int getConnectRegState(String checkcode) { return 0; }

    public DataConnectReg getConnectRegList()
    {
        return null;
    }

    public String getConnectRegCharactorSetCode(String checkcode)
    {
        String mRegCharacterSetCode = "";
        String regCode = checkcode;
        String Bdcode = getConnectRegBdcode(regCode);
        byte[] RegInfo_data = new ConnectDataBase_SR001(mContext).SR001_RegInfoSearch(regCode, Bdcode);
        // The record must hold at least 46 bytes; bytes 40 and 41 are two digit characters read as
        // text. parseInt then drops a leading zero, e.g. "05" becomes "5", which matches ARABIA in
        // RegCharacterSet. A missing or short record gives an empty string.
        if(RegInfo_data != null && RegInfo_data.length >= 46) {
            byte[] map1 = new byte[2];
            map1[0] = RegInfo_data[40];
            map1[1] = RegInfo_data[41];

            try {
                mRegCharacterSetCode = new String(map1, "UTF-8");
                int code = Integer.parseInt(mRegCharacterSetCode);
                mRegCharacterSetCode = String.valueOf(code);
                if(mRegCharacterSetCode.length() == 0) mRegCharacterSetCode="0";
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return mRegCharacterSetCode;
    }

    public String getConnectRegTargetCode(String checkcode)
    {
        String mRegTargetCode = "";
        String regCode = checkcode;
        String Bdcode = getConnectRegBdcode(regCode);
        byte[] RegInfo_data = new ConnectDataBase_SR001(mContext).SR001_RegInfoSearch(regCode, Bdcode);
        if(RegInfo_data != null && RegInfo_data.length >= 46) {
            byte[] map1 = new byte[2];
            // Same layout, using bytes 42 and 43 for the target code, where "0" equals
            // REGTARGETCODE_JAPAN.
            map1[0] = RegInfo_data[42];
            map1[1] = RegInfo_data[43];

            try {
                mRegTargetCode = new String(map1, "UTF-8");
                int code = Integer.parseInt(mRegTargetCode);
                mRegTargetCode = String.valueOf(code);
                if(mRegTargetCode.length() == 0) mRegTargetCode="0";
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return mRegTargetCode;
    }

    public String getConnectRegLanguageCode(String checkcode)
    {
        String mRegLanguageCode = "";
        String regCode = checkcode;
        String Bdcode = getConnectRegBdcode(regCode);
        byte[] RegInfo_data = new ConnectDataBase_SR001(mContext).SR001_RegInfoSearch(regCode, Bdcode);
        if(RegInfo_data != null && RegInfo_data.length >= 46) {
            byte[] map1 = new byte[2];
            // Bytes 44 and 45 hold the language code, normalized the same way.
            map1[0] = RegInfo_data[44];
            map1[1] = RegInfo_data[45];

            try {
                mRegLanguageCode = new String(map1, "UTF-8");
                int code = Integer.parseInt(mRegLanguageCode);
                mRegLanguageCode = String.valueOf(code);
                if(mRegLanguageCode.length() == 0) mRegLanguageCode="0";
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return mRegLanguageCode;
    }

    public static final String REGTARGETCODE_JAPAN = "0";
    public static final String REGTARGETCODE_EUROPE = "1";
    public static final String REGTARGETCODE_US = "2";

    /**
     * The language codes reuse RegCharacterSet's decimal texts (0, 13, 11), and the charset names
     * below repeat its table names.
     */
    public static final String REGLANGUAGECODE_IBM858 = "0";
    public static final String REGLANGUAGECODE_SHIFTJIS = "13";
    public static final String REGLANGUAGECODE_TIS620 = "11";

    public static final String REGCHARACTORSETCODE_MULTILINGUAL = "IBM00858";
    public static final String REGCHARACTORSETCODE_JAPAN = "Shift-JIS";
    public static final String REGCHARACTORSETCODE_THAI = "Windows-874";
    public static final String REGCHARACTORSETCODE_ARABIA = "IBM864";

    public static int getCharacterSetCode( Context context, String checkcode ) {
        String regcode = checkcode;
        if( regcode == null )
            regcode = getSelectRegCode();

        // A cache hit skips the database read. A miss resolves the set through
        // getConnectRegCharactorSetCode and RegCharacterSet and then stores the result, even when
        // it is the MULTILINGUAL fallback.
        RegCharacterSet ret = getCache( regcode );
        if( ret != null ) {
            return ret.mValCode;
        }

        ret = RegCharacterSet.getRegCharacterSet( new RegConnectInfo( context ).getConnectRegCharactorSetCode( regcode ) );
        setCache( regcode, ret );

        return ret.mValCode;
    }

    public static String getCharacterSetTable(String checkcode)
    {
        String regcode = checkcode;
        if( regcode == null )
        regcode = getSelectRegCode();

        RegCharacterSet ret = getCache( regcode );
        if( ret != null ) {
            return ret.mTableName;
        }

        // This overload uses MainActivity's application context instead of a passed-in one.
        ret = RegCharacterSet.getRegCharacterSet( new RegConnectInfo( MainActivity.getAppContext() ).getConnectRegCharactorSetCode( regcode ) );
        setCache( regcode, ret );

        return ret.mTableName;
    }

    public static String getCharacterSetTable(Context context, String checkcode)
    {
        String regcode = checkcode;
        if( checkcode == null )
            regcode = getSelectRegCode();

        RegCharacterSet ret = getCache( regcode );
        if( ret != null ) {
            return ret.mTableName;
        }

        ret = RegCharacterSet.getRegCharacterSet( new RegConnectInfo( context ).getConnectRegCharactorSetCode( regcode ) );
        setCache( regcode, ret );

        return ret.mTableName;
    }

    public static void clearCachedRegCharacterSet()
    {
        // The map is replaced rather than cleared; later lookups read the database again.
        cachedRegCharacterSet = new HashMap<String, RegCharacterSet>();
    }

    private static RegCharacterSet getCache( String regcode ) {
        if( cachedRegCharacterSet.containsKey( regcode ) ) {
            return cachedRegCharacterSet.get( regcode );
        }
        return null;
    }

    private static void setCache( String regcode, RegCharacterSet rcs ) {
        cachedRegCharacterSet.put( regcode, rcs );
    }

    public static boolean checkJapaneseRegEnv()
    {
        boolean result = false;
        String SelectRegCode = getSelectRegCode();
        // Returns false when no reg is selected, when there is no app context, or when the record
        // is missing, because an empty target code does not equal "0".
        if(SelectRegCode==null) return result;
        Context context = MainActivity.getAppContext();
        if(context==null) return result;
        RegConnectInfo regConnectInfo = new RegConnectInfo(context);
        String regtargetcode = regConnectInfo.getConnectRegTargetCode(SelectRegCode);
        if( regtargetcode !=null && regtargetcode.equals(REGTARGETCODE_JAPAN) ) result = true;
        return result;
    }

    public static boolean checkJapaneseRegEnv( Context context, String checkcode )
    {
        boolean result = false;

        if(checkcode==null) return result;
        if(context==null) return result;

        RegConnectInfo regConnectInfo = new RegConnectInfo(context);
        String regtargetcode = regConnectInfo.getConnectRegTargetCode(checkcode);
        if( regtargetcode !=null && regtargetcode.equals(REGTARGETCODE_JAPAN) ) result = true;
        return result;
    }

    public static boolean checkJapaneseEnv()
    {
        boolean result = false;

        Locale locale = Locale.getDefault();
        // Only the language of the device's default locale is compared, so any Japanese-language
        // locale counts, whatever its country.
        if ( locale.getLanguage().equals( Locale.JAPAN.getLanguage() ) == true ) {
            result = true;
        }
        return result;
    }

    public static RegSetType checkRegSetType()
    {
        RegSetType result = RegSetType.NONE;
        String SelectRegCode = getSelectRegCode();
        if(SelectRegCode == null) return result;
        Context context = MainActivity.getAppContext();
        if(context == null) return result;
        // isJapan comes from the reg record's target code, not from the device locale.
        boolean isJapan = checkJapaneseRegEnv( context, SelectRegCode );

        String model = "";
        // The model is the first five characters of the code, e.g. "ABCDE12" gives "ABCDE"; a
        // shorter code passes an empty model.
        if(SelectRegCode !=null && SelectRegCode.length() >= 5)
        {
            model = SelectRegCode.substring(0, 5);
        }
        result = RegSetType.getModel(model, isJapan);

        return result;
    }

    public static RegSetType checkRegSetType( Context context, String checkcode )
    {
        RegSetType result = RegSetType.NONE;
        // A null code or context gives NONE without touching the database.
        if(checkcode == null) return result;
        if(context == null) return result;

        boolean isJapan = checkJapaneseRegEnv( context, checkcode );

        String model = "";
        if(checkcode !=null && checkcode.length() >= 5)
        {
            model = checkcode.substring(0, 5);
        }
        result = RegSetType.getModel(model, isJapan);

        return result;
    }

}
