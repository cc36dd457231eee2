/*
 * Reads and edits tax records held in a File025TAXTBL loaded from FileHelper.getRegFileAll(), and
 * after each edit marks the "tax" entry of the SETTING table as changed through DBManger. Each
 * record is reached by calling setRecordNumber first and then the read or write calls for that
 * record: queryTaxs walks every listed record number this way to build Tax beans, and update(Tax)
 * writes one bean back. The build methods supply the code-to-label choices for tax type and
 * rounding, and changeRegCode replaces the file object with a freshly loaded one.
 */
package jp.co.dradania.exconnect.setting.component;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import jp.co.dradania.exconnect.R;
import jp.co.dradania.exconnect.connectlibrary.RegConnectInfo;
import jp.co.dradania.exconnect.connectlibrary.RegSetType;
import jp.co.dradania.exconnect.regfile.logical.File025TAXTBL;
import jp.co.dradania.exconnect.setting.bean.Tax;
import jp.co.dradania.exconnect.setting.manager.DBManger;
import jp.co.dradania.exconnect.setting.util.FileHelper;
import jp.co.dradania.exconnect.setting.util.KeyValues;

/**
 * DB for Tax
 *
 */
public class TaxDB {
    private DBManger dbManger;
    private File025TAXTBL file025TAXTBL;
    private Context mContext;

    public TaxDB(Context context) {
        dbManger = new DBManger(context);
        dbManger.setTableName("SETTING");
        file025TAXTBL = new File025TAXTBL(FileHelper.getRegFileAll());
        mContext = context;
    }

    /**
     * Later queries and updates use the newly loaded file object; Tax beans built before this call
     * keep the strings they were given.
     */
    public void changeRegCode() {
        file025TAXTBL = new File025TAXTBL(FileHelper.getRegFileAll());
    }

    /**
     * Counts every listed record number, whether or not a keyword filter in queryTaxs would keep
     * it.
     */
    public int queryCount() {
        return file025TAXTBL.mListNumOfRecord.size();
    }

    /**
     *
     * @param taxs : The tax List for return
     * @param keyWord : The filter on the tax rounding value.
     */
    public void queryTaxs(List<Tax> taxs, String keyWord) {
        if (taxs == null) {
            taxs = new ArrayList<>();
        } else {
            taxs.clear();
        }
        for (int record : file025TAXTBL.mListNumOfRecord) {
            file025TAXTBL.setRecordNumber(record);
            // A null or empty keyword keeps every record; otherwise the rounding value is matched
            // as text, so keyword "5" keeps rounding 50 but not 0 or 90.
            if (!TextUtils.isEmpty(keyWord) && !String.valueOf(file025TAXTBL.readRound()).contains(keyWord)) {
                continue;
            }
            Tax tax = new Tax();
            // The record number serves as the tax code, and update(Tax) parses it back to select
            // the same record.
            tax.setTaxCode(String.valueOf(record));
            tax.setTaxRounding(String.valueOf(file025TAXTBL.readRound()));
            tax.setTaxRate(file025TAXTBL.readTaxRate());
            tax.setTaxType(String.valueOf(file025TAXTBL.readTaxType()));
            taxs.add(tax);
        }
    }

    public void update(Tax tax) {
        // Code, rounding and type must be integer strings: a bad code or rounding makes
        // Integer.parseInt throw before anything is written, while a bad type throws after
        // rounding and rate are already written.
        file025TAXTBL.setRecordNumber(Integer.parseInt(tax.getTaxCode()));
        file025TAXTBL.writeRound(Integer.parseInt(tax.getTaxRounding()));
        file025TAXTBL.writeTaxRate(tax.getTaxRate());
        file025TAXTBL.writeTaxType(Integer.parseInt(tax.getTaxType()));
        // The "tax" setting is flagged as changed only after all three fields are written.
        update(true);
    }

    public void update(boolean isChanged) {
        dbManger.updateIsChanged("tax", isChanged);
    }

    public KeyValues buildTaxType(){
        KeyValues list = new KeyValues();
        // Keys are the stored tax type values 0, 2 and 3; there is no key 1.
        list.put("0", mContext.getString(R.string.text_tax_type_no));
        list.put("2", mContext.getString(R.string.text_tax_type_add_on));
        list.put("3", mContext.getString(R.string.text_tax_type_add_in));
        return list;
    }

    public KeyValues buildTaxRounding(){
        KeyValues list = new KeyValues();
        list.put("0", mContext.getString(R.string.text_tax_rounding_cut_off));
        list.put("50", mContext.getString(R.string.text_tax_rounding_round_off));
        // The round-up code depends on the connected register: 90 for Japanese setups or EY201,
        // and 99 for all others, while 0 and 50 are the same for every register.
        if (RegConnectInfo.checkRegSetType().isJP() || RegConnectInfo.checkRegSetType() == RegSetType.EY201){
            list.put("90", mContext.getString(R.string.text_tax_rounding_round_up));
        } else {
            list.put("99", mContext.getString(R.string.text_tax_rounding_round_up));
        }
        return list;
    }

    public String rateFormate(String rate){
        // Only appends a percent sign, e.g. "8" becomes "8%"; nothing is parsed or rounded.
        return rate + "%";
    }

}
