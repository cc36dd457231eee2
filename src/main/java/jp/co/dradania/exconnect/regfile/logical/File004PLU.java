package jp.co.dradania.exconnect.regfile.logical;

import jp.co.dradania.exconnect.regfile.common.FieldID;
import jp.co.dradania.exconnect.regfile.common.PhysicalFileTool;
import jp.co.dradania.exconnect.regfile.physical.FileAll;
import jp.co.dradania.exconnect.regfile.physical.SectionFData;

/**
 * Logical Layer File for File 004 : PLU
 */
public class File004PLU extends File000Iterable<File004PLU> {

    private FileAll mFileAll;

    private int mFNO;

    private File000Strategy mStrategy;

    /**
     * Constructor
     *
     * @param fileAll File All data
     */
    public File004PLU(FileAll fileAll) {
        mFileAll = fileAll;
        // Fixed file number 4. getCharacterSize also uses it for the section lookup, so both paths
        // must agree on it.
        mFNO = 4;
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
        // Acts on the current record, as every accessor in this class does.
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
        // Requires a current record that lies in a section of file 4. Otherwise the lookup returns
        // null, including before iteration starts, when the record number is 0.
        SectionFData sectionFData = PhysicalFileTool.getSectionFData(
                mFileAll, mFNO, getRecordNumber()
        );

        // Gives the byte length of FIELD_CHAR in this record's section, not the length of the
        // current text.
        return sectionFData.getFieldLength(FieldID.FIELD_CHAR);
    }

    /**
     * Read Order by request from Data Field
     *
     * @return Order by request
     */
    public String readOBR() {
        // Goes through the strategy's readORB, while the write side uses writeOBR.
        return mStrategy.readORB(getRecordNumber());
    }

    /**
     * Write Order by request to Data Field
     *
     * @param obr   Order by request
     * @return      Success or not
     */
    public boolean writeOBR(String obr) {
        return mStrategy.writeOBR(getRecordNumber(), obr);
    }

    /**
     * Read taxable status from Data Field
     *
     * @return Taxable status
     */
    public int readTaxableStatus() {
        return mStrategy.readTaxableStatus(getRecordNumber());
    }

    /**
     * Write taxable status to Data Field
     *
     * @param status    Taxable status
     * @return          Success or not
     */
    public boolean writeTaxableStatus(int status) {
        return mStrategy.writeTaxableStatus(getRecordNumber(), status);
    }

    /**
     * Read POP image link from Data Field
     *
     * @return POP image link
     */
    public int readPopImageLink() {
        return mStrategy.readPopImageLink(getRecordNumber());
    }

    /**
     * Write POP image link to Data Field
     *
     * @param link      POP image link
     * @return          Success or not
     */
    public boolean writePopImageLink(int link) {
        return mStrategy.writePopImageLink(getRecordNumber(), link);
    }

    /**
     * Read Group link from Data Field
     *
     * @return Group link
     */
    public int readGroupLink() {
        return mStrategy.readGroupLink(getRecordNumber());
    }

    /**
     * Write Group link to Data Field
     *
     * @param link      Group link
     * @return          Success or not
     */
    public boolean writeGroupLink(int link) {
        return mStrategy.writeGroupLink(getRecordNumber(), link);
    }

    /**
     * Read department link from Data Field
     *
     * @return  department link
     */
    public int readDeptLink() {
        return mStrategy.readDeptLink(getRecordNumber());
    }

    /**
     * Write department link to Data Field
     *
     * @param link      department link
     * @return          Success or not
     */
    public boolean writeDeptLink(int link) {
        return mStrategy.writeDeptLink(getRecordNumber(), link);
    }

    /**
     * Read Price from Data Field
     *
     * @return Price
     */
    public int readPrice() {
        // Price is an int here, while quantity and amount use long.
        return mStrategy.readPrice(getRecordNumber());
    }

    /**
     * Write Price to Data Field
     *
     * @param price     Price
     * @return          Success or not
     */
    public boolean writePrice(int price) {
        return mStrategy.writePrice(getRecordNumber(), price);
    }

    /**
     * Read Update date from Data Field
     *
     * @return Update date
     */
    public String readUpdateDate() {
        // Read and write both use a String for the update date.
        return mStrategy.readUpdateDate(getRecordNumber());
    }

    /**
     * Write Update date to Data Field
     *
     * @param date      Update date
     * @return          Success or not
     */
    public boolean writeUpdateDate(String date) {
        return mStrategy.writeUpdateDate(getRecordNumber(), date);
    }

    /**
     * Read Quantity from Data Field
     *
     * @return Quantity
     */
    public long readQTY() {
        return mStrategy.readQTY(getRecordNumber());
    }

    /**
     * Write Quantity to Data Field
     *
     * @param qty   Quantity
     * @return      Success or not
     */
    public boolean writeQTY(long qty) {
        return mStrategy.writeQTY(getRecordNumber(), qty);
    }

    /**
     * Read total amount from Data Field
     *
     * @return Amount
     */
    public long readAMT() {
        return mStrategy.readAMT(getRecordNumber());
    }

    /**
     * Write total amount to Data Field
     *
     * @param amount Amount
     * @return Success or not
     */
    public boolean writeAMT(long amount) {
        return mStrategy.writeAMT(getRecordNumber(), amount);
    }

}
