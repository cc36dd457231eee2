/*
 * Reads and writes department records in the selected register's department file (File005DEPT). It
 * builds the option maps that the settings screen offers for tax status, group link and POP link,
 * and marks the "department" row of the SETTING table as changed after each write. The constructor
 * opens the file and reads the register type; changeRegCode() reloads both, and clears the cached
 * group map, when the selected register changes. Every read and write goes through the file's
 * single current-record position, so each access is preceded by setRecordNumber. Two register-type
 * fields exist: one read from the connection, and one supplied from outside through setRegSetType.
 */
package jp.co.dradania.exconnect.setting.component;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.co.dradania.exconnect.MainActivity;
import jp.co.dradania.exconnect.R;
import jp.co.dradania.exconnect.common.Encoding;
import jp.co.dradania.exconnect.connectlibrary.RegConnectInfo;
import jp.co.dradania.exconnect.connectlibrary.RegSetType;
import jp.co.dradania.exconnect.regfile.logical.File005DEPT;
import jp.co.dradania.exconnect.regfile.logical.File006GRP;
import jp.co.dradania.exconnect.regfile.logical.File022GEN;
import jp.co.dradania.exconnect.setting.bean.Department;
import jp.co.dradania.exconnect.setting.manager.DBManger;
import jp.co.dradania.exconnect.setting.util.FileHelper;
import jp.co.dradania.exconnect.setting.util.KeyValues;

/**
 * DB操作
 *
 * Department settings
 */
public class DepartmentDB {

    /**
     * Used only to look up label strings for the option maps built below.
     */
    private Context mContext;

    /**
     * Register type read at construction and again by changeRegCode(). update() uses it, while queryDepartments() uses
     * regSetType below.
     */
    private RegSetType mRegSetType;

    /**
     * Department file of the selected register: it holds the list of record numbers and one
     * current-record position that every read and write below shares.
     */
    private File005DEPT file005DEPT;

    /**
     * Group option map cache. It stays null until buildGroup() fills it, and changeRegCode() sets
     * it back to null.
     */
    private KeyValues keyValuesGroup = null;

    /**
     * Bound to the SETTING table; here it only sets the changed flag under the key "department".
     */
    private DBManger dbManger;

    /**
     * Stays null until setRegSetType is called. A null value passes both inequality tests in
     * queryDepartments, so group and POP links are then read.
     */
    private RegSetType regSetType;

    /**
     * The table name is set before anything else so that update(boolean) always targets SETTING.
     */
    public DepartmentDB(Context context) {
        dbManger = new DBManger(context);
        dbManger.setTableName("SETTING");
        file005DEPT = new File005DEPT(FileHelper.getRegFileAll());
        mContext = context;
        // Read once from the current connection and kept until changeRegCode() reads it again.
        mRegSetType = RegConnectInfo.checkRegSetType();
    }

    /**
     * change reg code
     */
    public void changeRegCode() {
        // Reloads the department file for the currently selected register, re-reads mRegSetType
        // and drops the group cache.
        file005DEPT = new File005DEPT(FileHelper.getRegFileAll());
        mRegSetType = RegConnectInfo.checkRegSetType();
        keyValuesGroup = null;
    }
    /**
     * count of records
     *
     * @return rows count
     */
    public int queryCount() {
        // Counts the entries in the record-number list that queryDepartments walks. With an empty
        // filter every entry is added, so this equals the size of an unfiltered result.
        return file005DEPT.mListNumOfRecord.size();
    }

    /**
     * fill the list with the departments matching the filter
     *
     * @param listDepartment list to fill
     * @param filter         character filter, empty for all
     */
    public void queryDepartments(List<Department> listDepartment, String filter) {
        // A list passed in is cleared, so the result replaces its earlier contents rather than
        // adding to them.
        if (listDepartment == null) {
            listDepartment = new ArrayList<>();
        } else {
            listDepartment.clear();
        }
        for (int recordNumber : file005DEPT.mListNumOfRecord) {
            // Must come before any read: every read call below refers to this record until the
            // next setRecordNumber.
            file005DEPT.setRecordNumber(recordNumber);
            boolean needAdd = false;
            // With an Arabic locale and a non-empty filter, matching is done on the raw name bytes
            // by Encoding.isArabicStringContain. In every other case an empty or null filter
            // matches all records, and otherwise String.contains is applied to the untrimmed name;
            // for example, filter "ab" matches "cab  ".
            if (Locale.getDefault().getLanguage().equals("ar") && !TextUtils.isEmpty(filter)) {
                if (Encoding.isArabicStringContain(filter, file005DEPT.readCharacterBytes())) {
                    needAdd = true;
                }
            } else if (TextUtils.isEmpty(filter) || file005DEPT.readCharacter().contains(filter)) {
                needAdd = true;
            }
            if (needAdd) {
                Department current = new Department();
                // The code is the record number as a decimal string; update() turns it back into a
                // record number with Integer.parseInt.
                current.setCode(String.valueOf(recordNumber));
                // Trimmed for display, while the filter test above still sees the untrimmed value.
                current.setCharacter(file005DEPT.readCharacter().trim());
                current.setUnitPrice(file005DEPT.readPrice());
                current.setTaxableStatus(String.valueOf(file005DEPT.readTaxableStatus()));
                // For EY200JP and EY201, group and POP links are not read and keep whatever
                // defaults Department has.
                if (regSetType != RegSetType.EY200JP && regSetType != RegSetType.EY201) {
                    current.setGroupLink(String.valueOf(file005DEPT.readGroupLink()));
                    current.setPopLink(String.valueOf(file005DEPT.readPopImageLink()));
                }
                listDepartment.add(current);
            }
        }
    }
    /**
     * update department record
     *
     * @param dept department
     */
    public void update(Department dept) {
        // record number
        file005DEPT.setRecordNumber(Integer.parseInt(dept.getCode()));
        // 文字
        file005DEPT.writeCharacter(dept.getCharacter());
        // Read back after the write so that the caller's object holds what the file now stores,
        // trimmed, rather than the text that was entered.
        dept.setCharacter(file005DEPT.readCharacter().trim());
        // 単価
        file005DEPT.writePrice(dept.getUnitPrice());
        // 課税状態
        file005DEPT.writeTaxableStatus(Integer.parseInt(dept.getTaxableStatus()));
        // グループリンク
        if (mRegSetType != RegSetType.EY200JP && mRegSetType != RegSetType.EY201) {
            // Integer.parseInt throws NumberFormatException if the group or POP link is not a
            // decimal string. This branch tests mRegSetType, not regSetType.
            file005DEPT.writeGroupLink(Integer.parseInt(dept.getGroupLink()));
            // POP画像選択
            file005DEPT.writePopImageLink(Integer.parseInt(dept.getPopLink()));
        }

        // Runs only after all field writes, so the changed flag is raised once the record holds
        // the new values.
        update(true);
    }


    /**
     * update isChange flag
     *
     * @param isChange new flag
     */
    public void update(boolean isChange) {
        // Sets the flag on the "department" row of SETTING; update(Department) passes true.
        dbManger.updateIsChanged("department", isChange);
    }

    /**
     * create taxableStatus KeyValues
     *
     * @return KeyValues
     */
    public KeyValues buildTaxableStatus() {
        // The register type is read fresh from the connection here, not taken from either field.
        // Keys are taxable status codes as strings and values are their labels; the map is rebuilt
        // on every call.
        KeyValues keyValues = new KeyValues();
        RegSetType currentType = RegConnectInfo.checkRegSetType();
        if (currentType.isJP()) {
            // The JP non-tax code is 5 on EY200JP and 6 on other JP types, while codes 0 to 3 are
            // shared by all of them.
            if (RegSetType.EY200JP == currentType) {
                keyValues.put("5", mContext.getString(R.string.text_taxable_status_non_tax));
            } else {
                keyValues.put("6", mContext.getString(R.string.text_taxable_status_non_tax));
            }
            keyValues.put("0", mContext.getString(R.string.text_taxable_status_tax1));
            keyValues.put("1", mContext.getString(R.string.text_taxable_status_tax2));
            keyValues.put("2", mContext.getString(R.string.text_taxable_status_tax3));
            keyValues.put("3", mContext.getString(R.string.text_taxable_status_tax4));
        } else if (currentType == RegSetType.EY201) {
            // For EY201 the label set follows the target code of the selected register. "2" and
            // "5" each have their own set, and any other value, including null, falls to the
            // default set.
            String catchRegCode = RegConnectInfo.getSelectRegCode();
            Context context = MainActivity.getAppContext();
            final RegConnectInfo info = new RegConnectInfo(context);
            final String resionCode = info.getConnectRegTargetCode(catchRegCode);
            // The null check comes first so that equals is never called on a missing code. This
            // set covers every code from 0 to 15, sixteen entries.
            if (resionCode != null && resionCode.equals("2")) {
                keyValues.put("0", mContext.getString(R.string.text_taxable_status_EY201_non_tax_us));
                keyValues.put("1", mContext.getString(R.string.text_taxable_status_EY201_tax01_us));
                keyValues.put("2", mContext.getString(R.string.text_taxable_status_EY201_tax02_us));
                keyValues.put("4", mContext.getString(R.string.text_taxable_status_EY201_tax03_us));
                keyValues.put("8", mContext.getString(R.string.text_taxable_status_EY201_tax04_us));
                keyValues.put("3", mContext.getString(R.string.text_taxable_status_EY201_tax05_us));
                keyValues.put("5", mContext.getString(R.string.text_taxable_status_EY201_tax06_us));
                keyValues.put("9", mContext.getString(R.string.text_taxable_status_EY201_tax07_us));
                keyValues.put("6", mContext.getString(R.string.text_taxable_status_EY201_tax08_us));
                keyValues.put("10", mContext.getString(R.string.text_taxable_status_EY201_tax09_us));
                keyValues.put("12", mContext.getString(R.string.text_taxable_status_EY201_tax10_us));
                keyValues.put("7", mContext.getString(R.string.text_taxable_status_EY201_tax11_us));
                keyValues.put("11", mContext.getString(R.string.text_taxable_status_EY201_tax12_us));
                keyValues.put("13", mContext.getString(R.string.text_taxable_status_EY201_tax13_us));
                keyValues.put("14", mContext.getString(R.string.text_taxable_status_EY201_tax14_us));
                keyValues.put("15", mContext.getString(R.string.text_taxable_status_EY201_tax15_us));
            } else if (resionCode!=null && resionCode.equals("5")){
                keyValues.put("0", mContext.getString(R.string.text_taxable_status_EY201_non_tax_canada));
                keyValues.put("1", mContext.getString(R.string.text_taxable_status_EY201_tax01_canada));
                keyValues.put("2", mContext.getString(R.string.text_taxable_status_EY201_tax02_canada));
                keyValues.put("4", mContext.getString(R.string.text_taxable_status_EY201_tax03_canada));
                keyValues.put("8", mContext.getString(R.string.text_taxable_status_EY201_tax04_canada));
                keyValues.put("3", mContext.getString(R.string.text_taxable_status_EY201_tax05_canada));
                keyValues.put("5", mContext.getString(R.string.text_taxable_status_EY201_tax06_canada));
                keyValues.put("9", mContext.getString(R.string.text_taxable_status_EY201_tax07_canada));
                keyValues.put("15", mContext.getString(R.string.text_taxable_status_EY201_tax15_canada));
            }else {
                // Default EY201 set: codes 0 to 4 plus 15.
                keyValues.put("0", mContext.getString(R.string.text_taxable_status_EY201_non_tax));
                keyValues.put("1", mContext.getString(R.string.text_taxable_status_EY201_tax01));
                keyValues.put("2", mContext.getString(R.string.text_taxable_status_EY201_tax02));
                keyValues.put("3", mContext.getString(R.string.text_taxable_status_EY201_tax03));
                keyValues.put("4", mContext.getString(R.string.text_taxable_status_EY201_tax04));
                keyValues.put("15", mContext.getString(R.string.text_taxable_status_EY201_tax15));
            }
        } else {
            // Non-JP types other than EY201 take the tax system from the general file. US and
            // Singapore share codes 0 to 7, Canada uses codes 0 to 7 with its own labels, and any
            // other system gets codes 0 to 10.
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
            } else if (taxSystem == File022GEN.TAXSYSTEM_CANADA){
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
     * create group KeyValues
     *
     * @return KeyValues
     */
    public KeyValues buildGroup() {
        // Built on the first call and reused until changeRegCode() is called. Key "0" means no link;
        // the other keys are group record numbers.
        if (keyValuesGroup == null) {
            keyValuesGroup = new KeyValues();
            keyValuesGroup.put("0", mContext.getString(R.string.text_link_non_link));
            // Each group record becomes one entry keyed by its record number as a decimal string.
            // This matches the String.valueOf(readGroupLink()) form stored on Department in
            // queryDepartments.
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
     * create POP KeyValues
     *
     * @return KeyValues
     */
    public KeyValues buildPOP() {
        // Built fresh on each call. Key "0" means no link, and keys "1" to "5" are labelled with
        // their own number.
        KeyValues keyValuesPOP = new KeyValues();
        keyValuesPOP.put("0", mContext.getString(R.string.text_link_non_link));
        for (int i = 1; i <= 5; i++) {
            keyValuesPOP.put(String.valueOf(i), String.valueOf(i));
        }
        return keyValuesPOP;
    }

    /**
     * Two-entry variant: "0" for no link and "1" for a link, with no numbered choices.
     */
    public KeyValues buildPOPEY220() {
        KeyValues keyValuesPOP = new KeyValues();
        keyValuesPOP.put("0", mContext.getString(R.string.text_link_non_link));
        keyValuesPOP.put("1", mContext.getString(R.string.text_link_has_link));
        return keyValuesPOP;
    }

    /**
     * Passes through the current department file's value, so it follows the register after
     * changeRegCode().
     */
    public int getCharacterSize() {
        return file005DEPT.getCharacterSize();
    }

    /**
     * Affects only which fields queryDepartments reads; ItemDB.buildDept sets it before querying.
     */
    public void setRegSetType(RegSetType type) {
        regSetType = type;
    }
}
