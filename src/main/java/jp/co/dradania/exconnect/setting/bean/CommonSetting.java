/*
 * Carries six boolean switches between CommonSettingDB and its callers: querySettings fills them
 * from File022GEN and update writes them back. All start false, so on the EY200JP and EY201 path,
 * where only the reset flag is read, the other five stay false.
 */
package jp.co.dradania.exconnect.setting.bean;

public class CommonSetting {
    private boolean isBeepOnKey;
    /**
     * On EY200JP and EY201 this is derived from popImageCondition, not read from a flag of its
     * own.
     */
    private boolean isResetConsecNoOnZ;
    private boolean isSaveSD;
    private boolean isReceiveZData;
    private boolean isSdSaveError;
    private boolean isUseClerk;

    public boolean isBeepOnKey() {
        return isBeepOnKey;
    }

    public void setBeepOnKey(boolean beepOnKey) {
        isBeepOnKey = beepOnKey;
    }

    public boolean isResetConsecNoOnZ() {
        return isResetConsecNoOnZ;
    }

    public void setResetConsecNoOnZ(boolean resetConsecNoOnZ) {
        isResetConsecNoOnZ = resetConsecNoOnZ;
    }

    public boolean isSaveSD() {
        return isSaveSD;
    }

    public void setSaveSD(boolean saveSD) {
        isSaveSD = saveSD;
    }

    public boolean isReceiveZData() {
        return isReceiveZData;
    }

    public void setReceiveZData(boolean receiveZData) {
        isReceiveZData = receiveZData;
    }

    public boolean isSdSaveError() {
        return isSdSaveError;
    }

    public void setSdSaveError(boolean sdSaveError) {
        isSdSaveError = sdSaveError;
    }

    public boolean isUseClerk() {
        return isUseClerk;
    }

    public void setUseClerk(boolean useClerk) {
        isUseClerk = useClerk;
    }
}
