/*
 * Plain mutable holder pairing a file number with its data size; both fields stay 0 until set.
 */
package jp.co.dradania.exconnect.regfile.logical;

/**
 * 各FNOのサイズを持つクラス
 */
public class FileSizeList {

	private int fno;
	private int datasize;

	public int getFNO() {
		return fno;
	}

	public void setFNO(int FNO) {
		fno = FNO;
	}

	public int getDataSize() {
		return datasize;
	}

	public void setDataSize(int dataSize) {
		datasize = dataSize;
	}
}
