package jp.co.dradania.exconnect.regfile.logical;

import jp.co.dradania.exconnect.regfile.common.FieldID;
import jp.co.dradania.exconnect.regfile.common.PhysicalFileTool;
import jp.co.dradania.exconnect.regfile.physical.FileAll;
import jp.co.dradania.exconnect.regfile.physical.SectionFData;

/**
 * Logical Layer File for File 007 : Clerk
 */
public class File007CLK extends File000Iterable<File007CLK> {

    private FileAll mFileAll;

    private int mFNO;

    private File000Strategy mStrategy;

    /**
     * Constructor
     *
     * @param fileAll File All data
     */
    public File007CLK(FileAll fileAll) {
        mFileAll = fileAll;
        // Fixed file number 7. getCharacterSize also uses it for the section lookup, so both paths
        // must agree on it.
        mFNO = 7;
        mStrategy = new File000Strategy(mFileAll, mFNO);
        // Replaces the base class's empty list. Until next() or setRecordNumber() moves the
        // cursor, record number 0 is passed to every accessor.
        mListNumOfRecord = mStrategy.getListNumOfRecord();
        mCurrentIndex = -1;
    }

    /**
     * Read Character field from Data Field
     *
     * @return Character
     */
    public String readCharacter() {
        return mStrategy.readCharacter(getRecordNumber());
    }

    /**
     * Read Character field from Data Field
     *
     * @return Character
     */
    public byte[] readCharacterBytes() {
        // Returns the field as a byte array rather than a String.
        return mStrategy.readCharacterByte(getRecordNumber());
    }

    /**
     * Write Character field to Data Field
     *
     * @param character Character
     * @return Success or not
     */
    public boolean writeCharacter(String character) {
        return mStrategy.writeCharacter(getRecordNumber(), character);
    }

    /**
     * Get character field's size by byte
     *
     * @return Character field's size by byte
     */
    public int getCharacterSize() {
        // Requires a current record that lies in a section of file 7. Otherwise the lookup returns
        // null, including before iteration, when the record number is 0.
        SectionFData sectionFData = PhysicalFileTool.getSectionFData(
                mFileAll, mFNO, getRecordNumber()
        );

        // Gives the byte length of FIELD_CHAR in this record's section, not the length of the
        // current text.
        return sectionFData.getFieldLength(FieldID.FIELD_CHAR);
    }

    /**
     * Read Clerk password from Data Field
     *
     * @return Clerk password
     */
    public int readClerkPassword() {
        // The password is carried as an int in both directions.
        return mStrategy.readClerkPassword(getRecordNumber());
    }

    /**
     * Write Clerk password to Data Field
     *
     * @param password      Clerk password
     * @return              Success or not
     */
    public boolean writeClerkPassword(int password) {
        return mStrategy.writeClerkPassword(getRecordNumber(), password);
    }

    /**
     * Read Clerk permission from Data Field
     *
     * @return Clerk permission
     */
    public int readClerkPermission() {
        return mStrategy.readClerkPermission(getRecordNumber());
    }

    /**
     * Write Clerk permission to Data Field
     *
     * @param permission    Clerk permission
     * @return              Success or not
     */
    public boolean writeClerkPermission(int permission) {
        return mStrategy.writeClerkPermission(getRecordNumber(), permission);
    }

}
