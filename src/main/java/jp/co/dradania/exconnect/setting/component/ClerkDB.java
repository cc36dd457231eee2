/*
 * Reads and edits clerk records held in a File007CLK built from FileHelper.getRegFileAll(), and
 * marks the "clerk" entry of the SETTING table as changed after each bean update. queryClerks
 * walks each record number, optionally filters by name, and fills Clerk beans. update writes one
 * bean back into the record whose number is its code. The permission field is skipped, on both
 * read and write, when regSetType is EY220JP.
 */
package jp.co.dradania.exconnect.setting.component;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.co.dradania.exconnect.R;
import jp.co.dradania.exconnect.common.Encoding;
import jp.co.dradania.exconnect.connectlibrary.RegConnectInfo;
import jp.co.dradania.exconnect.connectlibrary.RegSetType;
import jp.co.dradania.exconnect.regfile.logical.File007CLK;
import jp.co.dradania.exconnect.setting.bean.Clerk;
import jp.co.dradania.exconnect.setting.manager.DBManger;
import jp.co.dradania.exconnect.setting.util.FileHelper;
import jp.co.dradania.exconnect.setting.util.KeyValues;

public class ClerkDB {
    private Context mContext;
    private DBManger dbManger;
    private File007CLK file007CLK;
    private RegSetType regSetType;

    public ClerkDB(Context context) {
        mContext = context;
        dbManger = new DBManger(context);
        dbManger.setTableName("SETTING");
        file007CLK = new File007CLK(FileHelper.getRegFileAll());
        // Taken once here; setRegSetType can replace it later.
        regSetType = RegConnectInfo.checkRegSetType();
    }

    public void changeRegCode() {
        file007CLK = new File007CLK(FileHelper.getRegFileAll());
    }

    public int queryCount() {
        return file007CLK.mListNumOfRecord.size();
    }

    /**
     * @param clerks 保存查询结果的集合
     * @param clerkName 过滤条件，null：不过滤
     */
    public void queryClerks(List<Clerk> clerks, String clerkName) {
        // With an Arabic default locale and a non-empty name, matching runs on the stored bytes
        // through Encoding.isArabicStringContain instead of String.contains.
        boolean useArabicFilter = Locale.getDefault().getLanguage()
                .equals("ar") && !TextUtils.isEmpty(clerkName);

        if (clerks == null) {
            clerks = new ArrayList<Clerk>();
        } else {
            clerks.clear();
        }
        for (int i : file007CLK.mListNumOfRecord) {
            // Selects record i before the reads below.
            file007CLK.setRecordNumber(i);
            if (useArabicFilter) {
                if (!Encoding.isArabicStringContain(clerkName, file007CLK.readCharacterBytes())) {
                    continue;
                }
            } else if (!TextUtils.isEmpty(clerkName)) {
                // Substring match against the untrimmed stored text; a null or empty name keeps
                // every record.
                if (!file007CLK.readCharacter().contains(clerkName)) {
                    continue;
                }
            }

            Clerk clerk = new Clerk();
            // The record number becomes the clerk code, which update parses back to pick the
            // record.
            clerk.setCode(String.valueOf(i));
            clerk.setCharacter(file007CLK.readCharacter().trim());
            clerk.setClerkPassword(String.valueOf(file007CLK.readClerkPassword()));
            if (regSetType != RegSetType.EY220JP) {
                clerk.setClerkPermission(String.valueOf(file007CLK.readClerkPermission()));
            }
            clerks.add(clerk);
        }
    }

    public void update(Clerk clerk) {
        file007CLK.setRecordNumber(Integer.parseInt(clerk.getCode()));
        file007CLK.writeCharacter(clerk.getCharacter());
        // Reads the stored text back, trimmed, so the bean shows what the file kept rather than
        // what was passed in.
        clerk.setCharacter(file007CLK.readCharacter().trim());
        // A password that is not a plain integer makes Integer.parseInt throw
        // NumberFormatException. By then the name is already written, and the change flag is not
        // yet set.
        file007CLK.writeClerkPassword(Integer.parseInt(clerk.getClerkPassword()));
        if (regSetType != RegSetType.EY220JP) {
            file007CLK.writeClerkPermission(Integer.parseInt(clerk.getClerkPermission()));
        }
        update(true);
    }

    public void update(boolean isChanged) {
        dbManger.updateIsChanged("clerk", isChanged);
    }

    public KeyValues buildPermission() {
        KeyValues clerkPermission = new KeyValues();
        // Keys are the strings that queryClerks produces from readClerkPermission: "0" gives the
        // yes text and "1" the no text.
        clerkPermission.put("0", mContext.getString(R.string.text_clerk_permission_yes));
        clerkPermission.put("1", mContext.getString(R.string.text_clerk_permission_no));
        return clerkPermission;

    }

    public int getCharacterSize() {
        return file007CLK.getCharacterSize();
    }

    public void setRegSetType(RegSetType regSetType) {
        this.regSetType = regSetType;
    }
}
