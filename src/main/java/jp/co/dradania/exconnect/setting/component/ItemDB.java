/*
 * Reads and writes item records in the selected register's item file (File004PLU). It builds
 * option maps for tax status, department link and group link, and flags the "item" row of SETTING
 * after each write. The constructor calls changeRegCode() to open the file, and that call must be
 * repeated when the register changes. regSetType, supplied through setRegSetType, decides which
 * fields queries read and update writes: EY201 skips scanning code, tax and group, and EY220JP
 * skips scanning code and group. buildDept opens a separate DepartmentDB and hands this register
 * type to it.
 */
package jp.co.dradania.exconnect.setting.component;

import android.content.Context;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import jp.co.dradania.exconnect.R;
import jp.co.dradania.exconnect.common.Encoding;
import jp.co.dradania.exconnect.connectlibrary.RegConnectInfo;
import jp.co.dradania.exconnect.connectlibrary.RegSetType;
import jp.co.dradania.exconnect.regfile.logical.File004PLU;
import jp.co.dradania.exconnect.regfile.logical.File006GRP;
import jp.co.dradania.exconnect.regfile.logical.File022GEN;
import jp.co.dradania.exconnect.setting.bean.Department;
import jp.co.dradania.exconnect.setting.bean.Item;
import jp.co.dradania.exconnect.setting.manager.DBManger;
import jp.co.dradania.exconnect.setting.util.FileHelper;
import jp.co.dradania.exconnect.setting.util.KeyValues;

/**
 * DB操作
 *
 * Item settings
 */
public class ItemDB {

    /**
     * Used to look up label strings and to create the DepartmentDB in buildDept.
     */
    private Context mContext;

    /**
     * Item file of the selected register: it holds the record-number list and one current-record
     * position that every read and write shares.
     */
    private File004PLU file004PLU;

    /**
     * Group option map cache. It stays null until buildGroup() fills it, and changeRegCode()
     * resets it.
     */
    private KeyValues keyValuesGroup = null;

    private DBManger dbManger;

    /**
     * Null until setRegSetType is called. Null passes every inequality test below, so every field
     * is then read and written.
     */
    private RegSetType regSetType;

    public ItemDB(Context context) {
        mContext = context;
        dbManger = new DBManger(context);
        dbManger.setTableName("SETTING");
        // Reuses changeRegCode() so that file loading happens in one place.
        changeRegCode();
    }

    /**
     * change reg code
     */
    public void changeRegCode() {
        // Reloads the item file for the selected register. The cached group map is cleared.
        file004PLU = new File004PLU(FileHelper.getRegFileAll());
        keyValuesGroup = null;
    }
    /**
     * count of records
     *
     * @return rows count
     */
    public int queryCount() {
        // Size of the record-number list walked by the queries; an unfiltered queryItems returns
        // one item per entry.
        return file004PLU.mListNumOfRecord.size();
    }

    /**
     * fill the list with the items matching the filter
     *
     * @param listItem list to fill
     * @param filter   character filter, empty for all
     */
    public void queryItems(List<Item> listItem, String filter) {
        // A list passed in is cleared so the result replaces its contents.
        if (listItem == null) {
            listItem = new ArrayList<>();
        } else {
            listItem.clear();
        }
        for (int recordNumber : file004PLU.mListNumOfRecord) {
            // Positions the file; all reads below refer to this record.
            file004PLU.setRecordNumber(recordNumber);
            boolean needAdd = false;
            // Same filter rule as departments: with an Arabic locale and a non-empty filter, raw
            // bytes are matched; otherwise an empty or null filter takes all records and any other
            // filter uses contains on the untrimmed name.
            if (Locale.getDefault().getLanguage().equals("ar") && !TextUtils.isEmpty(filter)) {
                if (Encoding.isArabicStringContain(filter, file004PLU.readCharacterBytes())) {
                    needAdd = true;
                }
            } else if (TextUtils.isEmpty(filter) || (file004PLU.readCharacter().contains(filter))) {
                needAdd = true;
            }
            if (needAdd) {
                Item current = new Item();
                // Unlike Department, the item code is kept as the int record number.
                current.setItemCode(recordNumber);
                current.setCharacter(file004PLU.readCharacter().trim());
                if (regSetType != RegSetType.EY220JP && regSetType != RegSetType.EY201) {
                    // The stored scanning code is shown only up to its first "e" (see getDspOBR).
                    current.setScanningCode(getDspOBR(file004PLU.readOBR()));
                }
                current.setPrice(file004PLU.readPrice());
                if (regSetType != RegSetType.EY201) {
                    current.setTax(file004PLU.readTaxableStatus());
                }
                current.setDeptLink(file004PLU.readDeptLink());
                if (regSetType != RegSetType.EY220JP && regSetType != RegSetType.EY201) {
                    current.setGroupLink(file004PLU.readGroupLink());
                }
                listItem.add(current);
            }
        }
    }

    /**
     * fill the list with the items that have a scanning code
     *
     * @param listItem list to fill
     */
    public void queryItemsHasScanCode(List<Item> listItem) {
        // Ignores regSetType and reads every field, but keeps only records whose raw scanning code
        // is non-empty; the Item built for any other record is dropped.
        if (listItem == null) {
            listItem = new ArrayList<>();
        } else {
            listItem.clear();
        }

        for (int i : file004PLU.mListNumOfRecord) {
            file004PLU.setRecordNumber(i);
            Item current = new Item();
            current.setItemCode(i);
            current.setCharacter(file004PLU.readCharacter().trim());
            final String scannigCode = file004PLU.readOBR();
            if (!TextUtils.isEmpty(scannigCode)) {
                current.setScanningCode(getDspOBR(file004PLU.readOBR()));
                current.setPrice(file004PLU.readPrice());
                current.setTax(file004PLU.readTaxableStatus());
                current.setDeptLink(file004PLU.readDeptLink());
                current.setGroupLink(file004PLU.readGroupLink());
                listItem.add(current);
            }
        }
    }

    // display part of the OBR code: everything before the first "e"
    private String getDspOBR(final String barbureOBR) {
        // Copies characters until the first lowercase "e". For example, "4901e7" gives "4901",
        // "e12" gives "", and a code with no "e" is returned whole; an empty code is returned
        // unchanged.
        int length = barbureOBR.length();
        if (length > 0) {
            String dspOBR = "";
            for (int i = 0; i < length; i++) {
                String tmp = barbureOBR.substring(i, i+1);
                if (tmp.equals("e")){
                    break;
                }
                dspOBR += barbureOBR.substring(i, i+1);
            }
            return dspOBR;
        } else {
            return barbureOBR;
        }
    }


    /**
     * update item record
     *
     * @param item
     */
    public void update(Item item) {
        // record number
        file004PLU.setRecordNumber(item.getItemCode());
        // 文字
        file004PLU.writeCharacter(item.getCharacter());
        // Read back so the caller's item holds the stored, trimmed name.
        item.setCharacter(file004PLU.readCharacter().trim());
        // OBR
        if (regSetType != RegSetType.EY220JP && regSetType != RegSetType.EY201) {
            // Written only for types other than EY220JP and EY201, the same types whose queries
            // fill the scanning code.
            file004PLU.writeOBR(item.getScanningCode());
        }
        // 単価
        file004PLU.writePrice(item.getPrice());
        // 課税状態
        if (regSetType != RegSetType.EY201) {
            // EY201 neither reads nor writes tax status, which matches queryItems.
            file004PLU.writeTaxableStatus(item.getTax());
        }
        // 部門リンク
        file004PLU.writeDeptLink(item.getDeptLink());
        // グループリンク
        if (regSetType != RegSetType.EY220JP && regSetType != RegSetType.EY201) {
            file004PLU.writeGroupLink(item.getGroupLink());
        }
        // 更新日時 - yyyyMMdd
        file004PLU.writeUpdateDate(formatDate(Calendar.getInstance().getTimeInMillis()));
        // The flag is raised after the record and its update date are written.
        update(true);
    }

    /**
     * update isChange flag
     *
     * @param isChange new flag
     */
    public void update(boolean isChange) {
        // Sets the flag on the "item" row of SETTING.
        dbManger.updateIsChanged("item", isChange);
    }

    private String formatDate(long timeStamp) {
        // Eight ASCII digits, four-digit year then month then day, independent of the default locale.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(timeStamp);
    }

    /**
     * create taxableStatus KeyValues
     *
     * @return KeyValues
     */
    public KeyValues buildTaxableStatus() {
        // The register type is read from the connection on each call. For JP types the non-tax
        // code is always "6" with codes 0 to 3 for the tax levels. Every non-JP type, with no
        // separate EY201 set here, goes through the general file's tax system.
        KeyValues keyValues = new KeyValues();
        RegSetType currentType = RegConnectInfo.checkRegSetType();
        if (currentType.isJP()) {
            keyValues.put("6", mContext.getString(R.string.text_taxable_status_non_tax));
            keyValues.put("0", mContext.getString(R.string.text_taxable_status_tax1));
            keyValues.put("1", mContext.getString(R.string.text_taxable_status_tax2));
            keyValues.put("2", mContext.getString(R.string.text_taxable_status_tax3));
            keyValues.put("3", mContext.getString(R.string.text_taxable_status_tax4));
        } else {
            // US and Singapore share codes 0 to 7, Canada uses codes 0 to 7 with its own labels,
            // and any other tax system gets codes 0 to 10.
            File022GEN file022GEN = new File022GEN(FileHelper.getRegFileAll());
            int taxSystem = file022GEN.getTaxSystem();
            if (taxSystem == File022GEN.TAXSYSTEM_US || taxSystem == File022GEN.TAXSYSTEM_SINGAPORE) {
                keyValues.put("0", mContext.getString(R.string.text_taxable_status_non_tax_us));
                keyValues.put("1", mContext.getString(R.string.text_taxable_status_tax1_us));
                keyValues.put("2", mContext.getString(R.string.text_taxable_status_tax2_us));
                keyValues.put("3", mContext.getString(R.string.text_taxable_status_tax3_us));
                keyValues.put("4", mContext.getString(R.string.text_taxable_status_tax4_us));
                keyValues.put("5", mContext.getString(R.string.text_taxable_status_tax5_us));
                keyValues.put("6", mContext.getString(R.string.text_taxable_status_tax6_us));
                keyValues.put("7", mContext.getString(R.string.text_taxable_status_tax7_us));
            } else  if (taxSystem == File022GEN.TAXSYSTEM_CANADA){
                keyValues.put("0", mContext.getString(R.string.text_taxable_status_non_tax_canada));
                keyValues.put("1", mContext.getString(R.string.text_taxable_status_tax1_canada));
                keyValues.put("2", mContext.getString(R.string.text_taxable_status_tax2_canada));
                keyValues.put("3", mContext.getString(R.string.text_taxable_status_tax3_canada));
                keyValues.put("4", mContext.getString(R.string.text_taxable_status_tax4_canada));
                keyValues.put("5", mContext.getString(R.string.text_taxable_status_tax5_canada));
                keyValues.put("6", mContext.getString(R.string.text_taxable_status_tax6_canada));
                keyValues.put("7", mContext.getString(R.string.text_taxable_status_tax7_canada));
            } else {
                keyValues.put("0", mContext.getString(R.string.text_taxable_status_non_tax));
                keyValues.put("1", mContext.getString(R.string.text_taxable_status_tax1));
                keyValues.put("2", mContext.getString(R.string.text_taxable_status_tax2));
                keyValues.put("3", mContext.getString(R.string.text_taxable_status_tax3));
                keyValues.put("4", mContext.getString(R.string.text_taxable_status_tax4));
                keyValues.put("5", mContext.getString(R.string.text_taxable_status_tax5));
                keyValues.put("6", mContext.getString(R.string.text_taxable_status_tax6));
                keyValues.put("7", mContext.getString(R.string.text_taxable_status_tax7));
                keyValues.put("8", mContext.getString(R.string.text_taxable_status_tax8));
                keyValues.put("9", mContext.getString(R.string.text_taxable_status_tax9));
                keyValues.put("10", mContext.getString(R.string.text_taxable_status_tax10));
            }
        }
        return keyValues;
    }

    /**
     * create dept KeyValues
     *
     * @return KeyValues
     */
    public KeyValues buildDept() {
        // Built fresh on each call from the whole department file, with "0" as the no-link entry.
        KeyValues keyValues = new KeyValues();
        keyValues.put("0", mContext.getString(R.string.text_link_non_link));
        DepartmentDB departmentDB = new DepartmentDB(mContext);
        List<Department> list = new ArrayList<>();
        // The register type is passed on so that departments are read with the same field rules. A
        // null filter takes the empty-filter branch, so every department is listed.
        departmentDB.setRegSetType(regSetType);
        departmentDB.queryDepartments(list, null);
        for (Department item : list) {
            keyValues.put(String.valueOf(item.getCode()), item.getCharacter());
        }
        return keyValues;
    }

    /**
     * create group KeyValues
     *
     * @return KeyValues
     */
    public KeyValues buildGroup() {
        // Built once and reused until the register changes. Key "0" means no link.
        if (keyValuesGroup == null) {
            // Each group record becomes an entry keyed by its record number as a decimal string.
            keyValuesGroup = new KeyValues();
            keyValuesGroup.put("0", mContext.getString(R.string.text_link_non_link));
            File006GRP file006GRP = new File006GRP(FileHelper.getRegFileAll());
            for (File006GRP item : file006GRP) {
                int recordNumber = item.getRecordNumber();
                String name = item.readCharacter().trim();
                keyValuesGroup.put(String.valueOf(recordNumber), name);
            }
        }
        return keyValuesGroup;
    }

    /**
     * Passes through the current item file's value, so it follows the register after
     * changeRegCode().
     */
    public int getCharacterSize() {
        return file004PLU.getCharacterSize();
    }

    /**
     * Controls which fields queryItems and update(Item) touch, and is handed on by buildDept.
     */
    public void setRegSetType(RegSetType type) {
        regSetType = type;
    }
}
