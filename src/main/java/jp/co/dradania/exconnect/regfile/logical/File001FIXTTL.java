package jp.co.dradania.exconnect.regfile.logical;

import jp.co.dradania.exconnect.regfile.physical.FileAll;

/**
 * File 001 Fixed Totalizer
 * Logical Layer FIle for File 001 : Fixed Totalizer
 */
public class File001FIXTTL extends File000Iterable<File001FIXTTL> {

    private FileAll mFileAll;

    private int mFNO;

    private File000Strategy mStrategy;

    /**
     * Constructor
     *
     * @param fileAll File All data
     */
    public File001FIXTTL(FileAll fileAll) {
        mFileAll = fileAll;
        // Fixed file number 1 selects which file's records the strategy reads and writes.
        mFNO = 1;
        mStrategy = new File000Strategy(mFileAll, mFNO);
        // Replaces the base class's empty list. The cursor starts before the first record, so
        // record number 0 is used until next() or setRecordNumber() moves it.
        mListNumOfRecord = mStrategy.getListNumOfRecord();
        mCurrentIndex = -1;
    }

    /**
     * Read Character field from Data Field
     *
     * @return Character
     */
    public String readCharacter() {
        // Every accessor here acts on the current record. With nothing selected, record number 0
        // is passed to the strategy.
        return mStrategy.readCharacter(getRecordNumber());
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
     * @param qty QTY
     * @return Success or not
     */
    public boolean writeQTY(long qty) {
        return mStrategy.writeQTY(getRecordNumber(), qty);
    }

    /**
     * Read total amount from Data Field
     *
     * @return AMT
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
