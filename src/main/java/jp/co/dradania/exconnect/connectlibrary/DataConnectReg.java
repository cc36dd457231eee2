/*
 * Plain holder pairing a Bluetooth device address and device name with a register code and
 * register name. Each setter stores its value as given, with no checks, and each field stays null
 * until set.
 */
package jp.co.dradania.exconnect.connectlibrary;

public class DataConnectReg {
    /**  bluetoothデバイスアドレス */
    private String bdcode;
    /**  デバイス名 */
    private String devicename;
    /**  登録コード */
    private String regcode;
    /**  登録名 */
    private String regname;

    public void setBdCode(String bdcode){
        this.bdcode = bdcode;
    }

    public String getBdCode(){
        return this.bdcode;
    }

    public void setDeviceName(String devicename){
        this.devicename = devicename;
    }

    public String getDeviceName(){
        return this.devicename;
    }

    public void setRegCode(String regcode){
        this.regcode = regcode;
    }

    public String getRegCode(){
        return this.regcode;
    }

    public void setRegName(String regname){
        this.regname = regname;
    }

    public String getRegName(){
        return this.regname;
    }
}
