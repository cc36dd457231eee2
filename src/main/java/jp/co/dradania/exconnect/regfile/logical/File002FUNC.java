package jp.co.dradania.exconnect.regfile.logical;

import jp.co.dradania.exconnect.regfile.physical.FileAll;

/**
 * FIle002 Function Totalizer
 * Logical Layer FIle for Function Totalizer
 */
public class File002FUNC extends File000Iterable<File002FUNC> {

    private FileAll mFileAll;

    private int mFNO;

    private File000Strategy mStrategy;

    /**
     * Constructor
     *
     * @param fileAll File All data
     */
    public File002FUNC(FileAll fileAll) {
        mFileAll = fileAll;
        // Fixed file number 2 selects which file's records the strategy reads and writes.
        mFNO = 2;
        mStrategy = new File000Strategy(mFileAll, mFNO);
        // Replaces the base class's empty list. Until next() or setRecordNumber() moves the
        // cursor, record number 0 is passed to every accessor.
        mListNumOfRecord = mStrategy.getListNumOfRecord();
        mCurrentIndex = -1;
    }

    /**
     * Read Function Code from Data Field
     *
     * @return Function Code
     */
    public int readFunctionCode() {
        // Only a read is offered for the function code. This class has no matching write.
        return mStrategy.readFunctionCode(getRecordNumber());
    }

    /**
     * Read Character field from Data Field
     *
     * @return Character
     */
    public String readCharacter() {
        // Like every accessor below, this acts on the record the cursor currently points at.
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
