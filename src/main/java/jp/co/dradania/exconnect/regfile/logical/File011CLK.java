package jp.co.dradania.exconnect.regfile.logical;

import jp.co.dradania.exconnect.regfile.physical.FileAll;

/**
 * Logical Layer File for File 011 : Clerk commission
 */
public class File011CLK extends File000Iterable<File011CLK> {

    private FileAll mFileAll;

    private int mFNO;

    private File000Strategy mStrategy;

    /**
     * Constructor
     *
     * @param fileAll File All data
     */
    public File011CLK(FileAll fileAll) {
        mFileAll = fileAll;
        // Fixed file number 11. getClerk and getIndexOfCommission assume ten records per clerk in
        // this file.
        mFNO = 11;
        mStrategy = new File000Strategy(mFileAll, mFNO);
        // Replaces the base class's empty list. Until next() or setRecordNumber() moves the
        // cursor, record number 0 is passed to every accessor.
        mListNumOfRecord = mStrategy.getListNumOfRecord();
        mCurrentIndex = -1;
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
     * @param qty Quantity
     * @return Success or not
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

    /**
     * Get clerk number by record number
     *
     * @return clerk number
     */
    public int getClerk() {
        // Ten records per clerk. Records 1 to 10 give clerk 1, and record 23 gives clerk 3. With
        // no current record (0), the result is 1, because integer division truncates toward zero.
        return (getRecordNumber() - 1) / 10 + 1;
    }

    /**
     * Get index of commission by record number
     *
     * @return index of commission
     */
    public int getIndexOfCommission() {
        // Gives the position 1 to 10 within the clerk's block. Record 23 gives 22 % 10 + 1 = 3,
        // and record 20 gives 10. Record 0 gives 0.
        return (getRecordNumber() - 1) % 10 + 1;
    }
}
