/*
 * Moves general and receipt settings between File022GEN and the CommonSetting and ReceiptSetting
 * beans, and marks the "common" or "receipt" entry of the SETTING table as changed after each bean
 * update. What is read depends on regSetType. For EY200JP and EY201 the reset flag is derived from
 * popImageCondition and nothing else is read; for other types six flags are copied. The
 * constructor does not set regSetType, so it stays null, and the six-flag path runs, until
 * setRegSetType is called. Both query methods clear the list they are given and add exactly one
 * bean.
 */
package jp.co.dradania.exconnect.setting.component;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.dradania.exconnect.connectlibrary.RegSetType;
import jp.co.dradania.exconnect.regfile.logical.File022GEN;
import jp.co.dradania.exconnect.setting.bean.CommonSetting;
import jp.co.dradania.exconnect.setting.bean.ReceiptSetting;
import jp.co.dradania.exconnect.setting.manager.DBManger;
import jp.co.dradania.exconnect.setting.util.FileHelper;

public class CommonSettingDB {
    private DBManger dbManger;
    private File022GEN file022GEN;
    private RegSetType regSetType;

    public CommonSettingDB(Context context) {
        dbManger = new DBManger(context);
        dbManger.setTableName("SETTING");
        // Loaded once here; changeRegCode reloads it from FileHelper.getRegFileAll().
        file022GEN = new File022GEN(FileHelper.getRegFileAll());
    }

    public void changeRegCode() {
        file022GEN = new File022GEN(FileHelper.getRegFileAll());
    }

    public int queryCount() {
        // Counts the record numbers File022GEN lists; the query methods still return a single
        // bean.
        return file022GEN.mListNumOfRecord.size();
    }

    public void querySettings(List<CommonSetting> commonSettings) {
        if (commonSettings == null) {
            commonSettings = new ArrayList<>();
        } else {
            commonSettings.clear();
        }
        CommonSetting commonSetting = new CommonSetting();
        // On EY200JP and EY201 only the reset flag is filled; the other five fields keep their
        // default false.
        if (RegSetType.EY200JP == regSetType || RegSetType.EY201 == regSetType) {
            int popImageCondition = file022GEN.getPopImageCondition();
            // Reset reads as on when popImageCondition is 0, 1, 4 or 5, and as off for any other
            // value such as 2 or 3.
            commonSetting.setResetConsecNoOnZ(zCounterList.contains(popImageCondition));
        } else {
            commonSetting.setBeepOnKey(file022GEN.isBeepOnKey());
            commonSetting.setResetConsecNoOnZ(file022GEN.isResetConsecNoOnZ());
            commonSetting.setSaveSD(file022GEN.isSaveSD());
            // Filled from the Z flag alone, though update writes this one switch into both the X
            // and Z flags.
            commonSetting.setReceiveZData(file022GEN.isBluetoothZDataMobile());
            commonSetting.setSdSaveError(file022GEN.isBluetoothZDataMobileBackup());
            commonSetting.setUseClerk(file022GEN.isUseClerk());
        }
        commonSettings.add(commonSetting);
    }

    public void queryReceiptSettings(List<ReceiptSetting> receiptSettings) {
        if (receiptSettings == null) {
            receiptSettings = new ArrayList<>();
        } else {
            receiptSettings.clear();
        }
        ReceiptSetting receiptSetting = new ReceiptSetting();
        receiptSetting.setReceiptLogo(file022GEN.isUseReceiptLogo());
        receiptSetting.setAddressStamp(file022GEN.isUseReceiptAddressImage());
        receiptSetting.setUseBottomMessage(file022GEN.isUseBottomMessage());
        receiptSetting.setUseCommercialMessage(file022GEN.isUseCommercialMessage());
        receiptSetting.setPopImageCondition(file022GEN.getPopImageCondition());
        receiptSetting.setPopImageSelection(file022GEN.getPopImageSelection());
        receiptSetting.setPopLevel1Base(file022GEN.getPopLevel1Base());
        receiptSetting.setPopLevel2Base(file022GEN.getPopLevel2Base());
        receiptSetting.setPopLevel3Base(file022GEN.getPopLevel3Base());
        receiptSetting.setPopLevel1Exp(file022GEN.getPopLevel1Exp());
        receiptSetting.setPopLevel2Exp(file022GEN.getPopLevel2Exp());
        receiptSetting.setPopLevel3Exp(file022GEN.getPopLevel3Exp());
        receiptSettings.add(receiptSetting);
    }

    /**
     * Condition values counted as reset-on; update moves a value out of or into this set by adding
     * or subtracting 2.
     */
    private static final List<Integer> zCounterList = Arrays.asList(0, 1, 4, 5);

    public void update(CommonSetting commonSetting) {
        if (RegSetType.EY200JP == regSetType || RegSetType.EY201 == regSetType) {
            boolean isResetConsecNoOnZ = commonSetting.isResetConsecNoOnZ();
            // Read fresh from the file so the shift applies to the stored value, not to any
            // ReceiptSetting copy.
            int popImageCondition = file022GEN.getPopImageCondition();
            // Moves between a reset and a non-reset value by 2. For example 1 becomes 3 when reset
            // is turned off, and 3 becomes 1 when it is turned back on. The value only moves when
            // its current reset state differs from the requested one.
            if (isResetConsecNoOnZ && !zCounterList.contains(popImageCondition)) {
                popImageCondition -= 2;
            } else if (!isResetConsecNoOnZ && zCounterList.contains(popImageCondition)) {
                // Likewise 0 becomes 2, 4 becomes 6 and 5 becomes 7; turning reset on subtracts 2
                // from 2, 6 and 7 in the same way.
                popImageCondition += 2;
            }
            // updateReceiptSettings writes this same field.
            file022GEN.setPopImageCondition(popImageCondition);
        } else {
            file022GEN.setBeepOnKey(commonSetting.isBeepOnKey());
            file022GEN.setResetConsecNoOnZ(commonSetting.isResetConsecNoOnZ());
            file022GEN.setSaveSD(commonSetting.isSaveSD());
            // One switch drives both the X and the Z Bluetooth flags.
            file022GEN.setBluetoothXDataMobile(commonSetting.isReceiveZData());
            file022GEN.setBluetoothZDataMobile(commonSetting.isReceiveZData());
            file022GEN.setBluetoothZDataMobileBackup(commonSetting.isSdSaveError());
            file022GEN.setUseClerk(commonSetting.isUseClerk());
        }
        update(true);
    }

    public void updateReceiptSettings(ReceiptSetting receiptSetting) {
        file022GEN.setUseReceiptLogo(receiptSetting.isReceiptLogo());
        file022GEN.setUseReceiptAddressImage(receiptSetting.isAddressStamp());
        file022GEN.setUseBottomMessage(receiptSetting.isUseBottomMessage());
        file022GEN.setUseCommercialMessage(receiptSetting.isUseCommercialMessage());
        // Writes the condition exactly as given, with no check against the reset flag that update
        // keeps in this same value.
        file022GEN.setPopImageCondition(receiptSetting.getPopImageCondition());
        file022GEN.setPopImageSelection(receiptSetting.getPopImageSelection());
        file022GEN.setPopLevel1Base(receiptSetting.getPopLevel1Base());
        file022GEN.setPopLevel2Base(receiptSetting.getPopLevel2Base());
        file022GEN.setPopLevel3Base(receiptSetting.getPopLevel3Base());
        file022GEN.setPopLevel1Exp(receiptSetting.getPopLevel1Exp());
        file022GEN.setPopLevel2Exp(receiptSetting.getPopLevel2Exp());
        file022GEN.setPopLevel3Exp(receiptSetting.getPopLevel3Exp());
        updateReceipt(true);
    }

    public void update(boolean isChanged) {
        // Sets the "common" flag in SETTING; receipt changes use the separate "receipt" flag
        // through updateReceipt.
        dbManger.updateIsChanged("common", isChanged);
    }

    private void updateReceipt(boolean isChanged) {
        dbManger.updateIsChanged("receipt", isChanged);
    }

    public void setRegSetType(RegSetType regSetType) {
        this.regSetType = regSetType;
    }
}
