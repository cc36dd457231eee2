package jp.co.dradania.exconnect.regfile.logical;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Base class for iterating over the records of a logical file
 */
public class File000Iterable<T> implements Iterable<T> {

    /**
     * Record numbers in iteration order. mCurrentIndex stores a position in this list, not a
     * record number.
     */
    public List<Integer> mListNumOfRecord = new ArrayList<>();

    /**
     * A value of -1 means no record is selected. getRecordNumber then returns 0.
     */
    protected int mCurrentIndex = -1;

    /**
     * Get record number
     *
     * @return Record number
     */
    public int getRecordNumber() {
        if (mCurrentIndex >= mListNumOfRecord.size()) {
            return 0;
        }
        if(mCurrentIndex==-1){
            return 0;
        }
        return mListNumOfRecord.get(mCurrentIndex);
    }

    /**
     * Set record number
     *
     * @param recordNumber record number
     * @return Whether the record number exists
     */
    public boolean setRecordNumber(int recordNumber) {
        if(!mListNumOfRecord.contains(recordNumber)){
            return false;
        }
        // If a record number is listed twice, indexOf selects its first occurrence.
        mCurrentIndex = mListNumOfRecord.indexOf(recordNumber);
        return true;
    }

    /**
     * Iterate over the records; each step moves the current record forward
     *
     * @return iterator
     */
    public Iterator<T> iterator(){
        // Each new iteration resets the shared cursor. Nested or concurrent loops over one object
        // therefore move the same position.
        mCurrentIndex = -1;
        final File000Iterable fileIterable = this;
        return new Iterator<T>() {
            public boolean hasNext(){
                if (mListNumOfRecord.size() == 0) {
                    return false;
                }
                return mCurrentIndex + 1 < mListNumOfRecord.size();
            }

            // Returns this same object with the cursor advanced. Read fields from it before the
            // next step, not afterwards.
            public T next(){
                mCurrentIndex++;
                return (T) fileIterable;
            }

            public void remove(){
                throw new UnsupportedOperationException();
            }
        };
    }

}
