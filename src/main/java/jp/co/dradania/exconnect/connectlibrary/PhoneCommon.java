/*
 * Application subclass that keeps app-wide state for the life of the process: the current
 * connection step, an ordered map from Bluetooth device addresses to position names, the account
 * mail address and a status TextView. Static helpers look up a bonded Bluetooth device by address.
 * They also decide whether a device counts as a register, first by a fixed name and then by a
 * serial-number pattern. Each reg-named method forwards to its bd-named twin, so both sets read
 * and write the same map. onCreate initializes the Twitter SDK when the app starts.
 */
package jp.co.dradania.exconnect.connectlibrary;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;
import android.widget.TextView;

import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

import jp.co.dradania.exconnect.R;

/**
 * アプリケーションクラスです。
 * bluetoothデバイスアドレスと名称を紐づけて管理します。
 * 
 * 
 */
public class PhoneCommon extends Application {
    
    /** 接続処理 */
    public static int CONNECTDEAL_NON = 0;
    /** 接続処理 */
    public static int CONNECTDEAL_CONNECT = 1;
    /** 接続処理 */
    public static int CONNECTDEAL_CLOUD_ACCOUNTENTRY = 2;
    /** 接続処理 */
    public static int CONNECTDEAL_CLOUD_ACCOUNTGET = 3;
    /** 接続処理 */
    public static int CONNECTDEAL_CLOUD_TEST = 4;
    /** 接続処理 */
    public static int CONNECTDEAL_CLOUD_EJRECEIVE = 5;
    /** 接続処理 */
    public static int CONNECTDEAL_CLOUD_EJSEND = 6;
    /** 接続処理 */
    public static int CONNECTDEAL_CLOUD_SALEDATARECEIVE = 7;
    
    /** 接続処理 */
    public static int CONNECTDEAL_CLOUD_SETTINGFILERECEIVE = 7;
    
    /** 接続処理 */
    public static int CONNECTDEAL_CLOUD_SALEDATASEND = 8;
    
    /** 接続処理 */
    public static int CONNECTDEAL_CLOUD_SETTINGFILESEND = 8;
    
    /** 登録端末とみなすデバイス名 */
    private static final String WRAPPED_NAME = "CASIO REGISTER";
    /** 登録端末のシリアル番号の正規表現 */
    private static final String REGEX_SERIAL_NUMBER = "^EY(240|241|540|541|220|200|201)[0-9]{3}[1-9,A-C,a-c][0-9]{5}$";
    
    /**
     * testmode
     */
    private final static int testmode = 0;

    /**
     * debugmode
     */
    private final static int debugmode = 0;

    /** 現在の接続処理 */
    private int connectdeal = 0;
    /** bluetoothデバイスアドレスと名称の対応表 */
    private LinkedHashMap <String, String> bdcodeMap = null;

    /** アカウントのメールアドレス */
    private String accountMailAddress = null;
    
    /** ステータス表示画面の表示を切り替えるためのインスタンス **/
    private TextView mBleStatusView = null;

	/**
	 * コネクト状態を取得します。
	 * 
	 * @param code
	 *            bluetoothデバイスアドレス（未使用）
	 * @return 設定されているコネクト状態
	 */
    public int getConnectDeal(String code) {
        return connectdeal;
    }

	/**
	 * コネクト状態を設定します。
	 * 
	 * @param code
	 *            bluetoothデバイスアドレス（未使用）
	 * @param connectDeal
	 *            {@link CONNECTDEAL_NON},{@link CONNECTDEAL_CONNECT},
	 *            {@link CONNECTDEAL_CLOUD_ACCOUNTENTRY},
	 *            {@link CONNECTDEAL_CLOUD_ACCOUNTGET}などの値が格納されています。
	 */
    public void setConnectDeal(String code, int connectDeal) {
        // One value is kept for the whole app, whatever code is passed.
        connectdeal = connectDeal;
    }
    
	/**
	 * PhonpApp内に保存しているbluetoothデバイスアドレスのリストを取得します。
	 * 
	 * @return PhonpApp内に保存しているbluetoothデバイスアドレスのリストが格納されています。
	 */
    public LinkedHashMap <String, String> getRegCodeMap(){
        return getBdCodeMap();
    }
    
	/**
	 * PhonpApp内に保存しているbluetoothデバイスアドレスのリストを取得します。
	 * 
	 * @return PhonpApp内に保存しているbluetoothデバイスアドレスのリストが格納されています。
	 */
    public LinkedHashMap <String, String> getBdCodeMap(){
        // With no map yet, a fresh empty map is returned and not stored, so entries added to it
        // are lost. Otherwise the live map is returned, and caller changes affect the stored
        // state.
        if(bdcodeMap == null){
            return new LinkedHashMap <String, String> ();
        }
        else{
            return bdcodeMap;
        }
    }
    
	/**
	 * PhonpApp内に保存しているbluetoothデバイスアドレスのリストに登録コード情報を追加します。
	 * 
	 * @param regcode	追加する登録コード情報
	 * @param postname	追加するポジション名
	 */
    public void setRegCodeInRegCodeMap(String regcode, String postname){
        // Register codes and Bluetooth addresses share one map, so a register code equal to a
        // stored address overwrites that entry's name.
        setBdCodeInBdCodeMap(regcode, postname);
    }
    
	/**
	 * PhonpApp内に保存しているbluetoothデバイスアドレスのリストに登録コード情報を追加します。
	 * 
	 * @param bdcode	追加するbluetoothデバイスアドレス
	 * @param postname	追加するポジション名
	 */
    public void setBdCodeInBdCodeMap(String bdcode, String postname){
        // The map is created lazily on the first add. Putting an address that is already present
        // replaces its name but keeps its original position, since a LinkedHashMap orders by first
        // insertion.
        if(bdcodeMap == null){
            bdcodeMap = new LinkedHashMap <String, String> ();
        }
        bdcodeMap.put(bdcode, postname);
    }
    
	/**
	 * PhonpApp内に保存しているbluetoothデバイスアドレスのリストから指定した登録コードのポジション名を取得します。
	 * 
	 * @param regcode	ポジション名を取得する登録コード情報
	 * @return	登録コードに対応するポジション名
	 */
    public String getRegNameFromRegCodeMap(String regcode){
        return getRegNameFromBdCodeMap(regcode);
    }
    
	/**
	 * PhonpApp内に保存しているbluetoothデバイスアドレスのリストから指定したbluetoothデバイスアドレスのポジション名を取得します。
	 * 
	 * @param regcode	ポジション名を取得するbluetoothデバイスアドレス
	 * @return	bluetoothデバイスアドレスに対応するポジション名
	 */
    public String getRegNameFromBdCodeMap(String regcode){
        // Returns null both when nothing has been added and when the address is absent.
        if(bdcodeMap != null){
            return bdcodeMap.get(regcode);
        }
        else{
            return null;
        }
    }
 
	/**
	 * ペアリング済みのデバイスから指定したbluetoothデバイスアドレスを持つデバイスを取得します。
	 * 
	 * @param bdcode	取得するデバイスのbluetoothデバイスアドレス
	 * @return	bluetoothデバイスアドレスに対応するデバイス（見つからない場合はnull）
	 */
    public static BluetoothDevice getRegNameFromBluetoothDeviceMap(String bdcode){
        return getBluetoothDeviceFromBdcode(bdcode);
    }
 
	/**
	 * ペアリング済みのデバイスから指定したbluetoothデバイスアドレスを持つデバイスを取得します。
	 * 
	 * @param bdcode	取得するデバイスのbluetoothデバイスアドレス
	 * @return	bluetoothデバイスアドレスに対応するデバイス（見つからない場合はnull）
	 */
	public static BluetoothDevice getBluetoothDeviceFromBdcode(String bdcode) {
		if (bdcode == null) {
			return null;
		}
		BluetoothDevice ret = null;
		// A device without Bluetooth support gives a null adapter, and the method then returns
		// null.
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		if (mBluetoothAdapter != null) {
			// 引数で指定したBDコードを持つデバイスを取得
			Set<BluetoothDevice> devices = mBluetoothAdapter.getBondedDevices();
			// Only bonded devices are searched; the address must match exactly, letter case
			// included, and the first match ends the loop.
			for (Iterator<BluetoothDevice> itr = devices.iterator(); itr.hasNext();) {
				BluetoothDevice bluetoothdevice = itr.next();
				String btaddress = bluetoothdevice.getAddress();
				if (btaddress != null && btaddress.equals(bdcode)) {
					ret = bluetoothdevice;
					break;
				}
			}
		}
		return ret;
	}
	
    /**
     * デバイスが登録端末であるか確認します
     * 
     * @return 処理結果を<code>true</code>または<code>false</code>の型で返します。
     * ・ok時<code>true</code><br>
     * ・ng時<code>false</code><br>
     */
    public static boolean bluetoothDeviceRegCheck(Context con,BluetoothDevice bluetoothDevice){
    	// A null device returns false before its name is read.
    	if(bluetoothDevice==null){
    		return false;
    	}
    	
    	// デバイス名チェックをする
    	String name = bluetoothDevice.getName();
    	// The fixed-name check runs first; a device whose name differs can still pass through the
    	// serial-number pattern below.
    	if(name != null && bluetoothDeviceNameCheck(name) == true){
    		return true;
    	}
    	
    	// The fallback needs the whole name to match REGEX_SERIAL_NUMBER, 14 characters in all:
    	// "EY", one of the listed three-digit codes, three digits, one character from the bracket
    	// class and five digits.
    	return bluetoothDeviceRegCheck(name);
    }
    
    /**
     * デバイス名が登録端末であるか確認します
     * 
     * @return 処理結果を<code>true</code>または<code>false</code>の型で返します。
     * ・ok時<code>true</code><br>
     * ・ng時<code>false</code><br>
     */
    public static boolean bluetoothDeviceRegCheck(String name){

    	// デバイス名がないとき
    	if(name==null){
    		return false;
    	}
    	
        //シリアルコードで判断する場合
        return name.matches(REGEX_SERIAL_NUMBER);
    }
    
    /**
     * デバイス名が登録端末であるか確認します
     * 
     * @return 処理結果を<code>true</code>または<code>false</code>の型で返します。
     * ・ok時<code>true</code><br>
     * ・ng時<code>false</code><br>
     */
    public static boolean bluetoothDeviceNameCheck(String name){

    	// デバイス名がないとき
    	if(name==null){
    		// The name must equal WRAPPED_NAME exactly, letter case included; null is rejected
    		// first so equals is never called on it.
    		return false;
    	}
    	
        //固定のデバイス名と一致するか判定する。
        if(name.equals(WRAPPED_NAME)){
            return true;
        }
        else{
            return false;
        }
    }
    
    /**
     * 指定したbluetoothデバイスアドレスPhonpApp内に存在するか確認します
     * 
     * @return 処理結果を<code>true</code>または<code>false</code>の型で返します。
     * ・ok時<code>true</code><br>
     * ・ng時<code>false</code><br>
     */
    public boolean getExistRegCodeFromRegCodeMap(String code){
        // Same result as getExistBdCodeFromBdCodeMap: false when nothing has been added.
        return getExistBdCodeFromBdCodeMap(code);
    }
    
    /**
     * 指定したbluetoothデバイスアドレスPhonpApp内に存在するか確認します
     * 
     * @return 処理結果を<code>true</code>または<code>false</code>の型で返します。
     * ・ok時<code>true</code><br>
     * ・ng時<code>false</code><br>
     */
    public boolean getExistBdCodeFromBdCodeMap(String code){
        // A map that was never created or was cleared holds no addresses, so this gives false.
        if(bdcodeMap != null){
            return bdcodeMap.containsKey(code);
        }
        else{
            return false;
        }
    }
    
    /**
     * 指定したbluetoothデバイスアドレスをPhonpApp内から削除します
     * 
     * @param code bluetoothデバイスアドレス
     */
    public void deleteRegCodeFromRegCodeMap(String code){
        deleteBdCodeFromBdCodeMap(code);
    }
    
    /**
     * 指定したbluetoothデバイスアドレスをPhonpApp内から削除します
     * 
     * @param code bluetoothデバイスアドレス
     */
    public void deleteBdCodeFromBdCodeMap(String code){
        // A missing map or an absent address leaves everything unchanged.
        if(bdcodeMap != null){
            if(getExistBdCodeFromBdCodeMap(code) == true){
            	bdcodeMap.remove(code);
            }
        }
    }
    
    /**
     * bluetoothデバイスアドレスをPhonpApp内から全て削除します
     * 
     */
    public void clearRegCodeMap(){
        clearBdCodeMap();
    }
    
    /**
     * bluetoothデバイスアドレスをPhonpApp内から全て削除します
     * 
     */
    public void clearBdCodeMap(){
        if(bdcodeMap != null){
        	bdcodeMap.clear();
            // Setting the field back to null makes later reads return a fresh empty map, and the
            // next add builds a new one.
            bdcodeMap = null;
        }
    }

	/**
	 * アカウント（メールアドレス）を取得します
	 * @return アカウント（メールアドレス）
	 */
    public String getAccountMailAddress() {
        return accountMailAddress;
    }
    
	/**
	 * アカウント（メールアドレス）を設定します
	 * @param accountMailAddress アカウント（メールアドレス）
	 */
    public void setAccountMailAddress(String accountMailAddress) {
        this.accountMailAddress = accountMailAddress;
    }

    /**
     * ステータス表示View（<code>TextView</code>）を設定します。
     * @param statusView ステータス表示用の<code>TextView</code>
     */
	public void setBleStatusView(TextView statusView) {
		// Only the reference is stored; a later call replaces it.
		mBleStatusView = statusView;    
	}

    /**
     * ステータス表示View（<code>TextView</code>）を取得します。
     * @return ステータス表示用の<code>TextView</code>
     */
	public TextView getBleStatusView() {
		return mBleStatusView;
	}

	/**
	 * Twitterを実行するための、初期化を行います。
	 */
    @Override
	public void onCreate() {
		// super.onCreate() runs first. The SDK is then set up with a debug-level logger, debug
		// mode and the consumer key pair read from string resources.
		super.onCreate();
        Twitter.initialize(new TwitterConfig.Builder(this)
                .logger(new DefaultLogger(Log.DEBUG))
                .twitterAuthConfig(new TwitterAuthConfig(
                       getString(R.string.com_twitter_sdk_android_CONSUMER_KEY),
                        getString(R.string.com_twitter_sdk_android_CONSUMER_SECRET)))
                .debug(true)
                .build());
    }

    /**
     * テストモードを取得します。
     */
    public static int getTestMode() {
        // Both mode values are compile-time constants of 0, so these getters always return 0.
        return testmode;
    }

    /**
     * デバッグモードを取得します。
     */
    public static int getDebugMode() {
        return debugmode;
    }
}
