/*
 * Reads and patches the fixed 18-byte header in front of section F data. scan records where the
 * header starts, checks the 0x66 marker, then decodes the field count, Z counter, data length and
 * start and end record numbers through BinaryCodedDecimalTool. Both write methods seek back to
 * that recorded start, so scan must run first. They overwrite bytes in place at fixed offsets: the
 * Z counter at 4, the start record number at 10 and the end record number at 14. The values
 * decoded by scan are not updated by these writes.
 */
package jp.co.dradania.exconnect.regfile.physical;

import java.io.EOFException;
import java.io.IOException;
import java.io.RandomAccessFile;

import jp.co.dradania.exconnect.regfile.common.BinaryCodedDecimalTool;

/**
 * <br>物理構造のセクションFヘッダクラス.
 */
public class SectionFHeader implements Section {
	
	/**
	 * ランダムアクセスファイルオブジェクト
	 */
	private RandomAccessFile mRandomAccessFile;
	
	/**
	 * セクションFヘッダ開始ポインタ
	 */
	public long mHeaderPointer;
	/**
	 * セクションFヘッダの長さ
	 */
	public static final int mHeaderLength = 18;
	
	public int mFNO;
	public String mZCounter;
	public int mLEN;
	public int mStartRec;
	public int mEndRec;
	
	/**
	 * <br>セクションFヘッダクラス.
	 * <br>@param mRandomAccessFile
	 */
	public SectionFHeader(RandomAccessFile mRandomAccessFile){
		this.mRandomAccessFile = mRandomAccessFile;
	}
	/**
	 * <br>セクション情報の読み込み処理.
	 */
	@Override
	public boolean scan(boolean isScanHeaderOnly)
	{
		if(mRandomAccessFile == null) return false;

		try
		{
			// An EOF on the marker byte means no further section and returns true, leaving the
			// decoded fields as they were. Other read errors are printed, and the header read
			// below still runs.
			mHeaderPointer = mRandomAccessFile.getFilePointer();
			// セクションF 読み込み
			if(mRandomAccessFile.readByte() != 0x66) return false;
		}
		catch(EOFException e) 
		{
			// ファイル終端
			return true;
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		
		try
		{
			// ヘッダの読み込み
			mFNO = BinaryCodedDecimalTool.readShort(mRandomAccessFile);
			// One byte between the field count and the Z counter is skipped.
			mRandomAccessFile.skipBytes(1);
			mZCounter = readZCounter(mRandomAccessFile);
			mLEN = BinaryCodedDecimalTool.readInt(mRandomAccessFile);
			mStartRec = BinaryCodedDecimalTool.readInt(mRandomAccessFile);
			mEndRec = BinaryCodedDecimalTool.readInt(mRandomAccessFile);
		}
		catch (IOException e)
		{
			// Header read errors are printed, and scan returns false.
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Reads the 2-byte Z counter and turns its BCD digits into a string.
	 */
	private static String readZCounter(RandomAccessFile fileStream) throws IOException {
		byte[] bytesZCounter = new byte[2];
		fileStream.readFully(bytesZCounter);
		return BinaryCodedDecimalTool.convertBCDtoString(bytesZCounter);
	}

	/**
	 * <br>セクションFヘッダZカウンタの上書き処理.
	 * @param zCounter
	 * @return 成功true　失敗false
	 */
	public boolean writeSectionFHeaderZCounter(int zCounter)
	{
		try
		{
			if(mRandomAccessFile == null) return false;

			// セクションF ポイントまでスキップ
			mRandomAccessFile.seek(mHeaderPointer);

			// セクションFが存在しない場合
			if((mRandomAccessFile == null) || (mRandomAccessFile.readByte() != 0x66)) return false;
			
			// Zカウンタ までスキップ
			mRandomAccessFile.skipBytes(3);
			
			// セクションFヘッダの Z カウンターの書き込み処理
			String zCounterString = zeroPadding(Integer.toHexString(zCounter), 4);
			// Reading the marker and then skipping 3 bytes leaves the position at offset 4 from
			// the header start, where the Z counter lies.
			long fileStreamPosition = mRandomAccessFile.getFilePointer();
			// Example: zCounter 26 becomes hex "1a", is padded to "001a", and the first 2 bytes of
			// the converted result are written.
			byte[] bytesZCounterBuffer = BinaryCodedDecimalTool.convertStringOBRToBCD(zCounterString);	
			mRandomAccessFile.seek((long)fileStreamPosition);
			mRandomAccessFile.write(bytesZCounterBuffer,0,2);
			
		}
		catch(IOException e)
		{
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Right-aligns text in a field of the given width and turns the padding spaces into zeros.
	 * Text already that long is returned unchanged, and any space inside text also becomes a zero.
	 */
	private String zeroPadding(String text, int length){
		return String.format("%" + length + "s", text).replace(" ","0");
	}
	
	/**
	 * <br>セクションFヘッダに含まれるデータの書き込み処理.
	 * @param firstrecno 開始データ番号
	 * @param lastrecno 終了データ番号
	 * @return 成功true　失敗false
	 */
	public boolean writeSectionFHeaderStartRecEndRec(int firstrecno, int lastrecno)
	{
		long seekPos = 0;
		
		try
		{
			if(mRandomAccessFile == null) return false;

			// セクションF ポイントまでスキップ
			mRandomAccessFile.seek(mHeaderPointer);
			
			// セクションFが存在しない場合
			if((mRandomAccessFile == null) || (mRandomAccessFile.readByte() != 0x66)) return false;

			// The marker byte read plus 9 skipped bytes place the start record number at offset
			// 10.
			mRandomAccessFile.skipBytes(9);
			seekPos = mRandomAccessFile.getFilePointer();

			byte[] bytesBuffer = BinaryCodedDecimalTool.convertIntToBytes(firstrecno);	

			mRandomAccessFile.seek(seekPos);
			mRandomAccessFile.write(bytesBuffer,0,4);

			// セクションF ポイントまでスキップ
			mRandomAccessFile.seek(mHeaderPointer);

			// No marker is read on this second pass, so skipping 14 bytes gives offset 14 for the
			// end record number, just past the 4 bytes written at offsets 10 to 13.
			mRandomAccessFile.skipBytes(14);
			seekPos = mRandomAccessFile.getFilePointer();

			bytesBuffer = BinaryCodedDecimalTool.convertIntToBytes(lastrecno);	

			mRandomAccessFile.seek(seekPos);
			mRandomAccessFile.write(bytesBuffer,0,4);

		}
		catch(IOException e)
		{
			e.printStackTrace();
			return false;
		}
		return true;
	}
}
