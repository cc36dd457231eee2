/*
 * Reads the fixed 32-byte section H header, which starts with the 0x68 marker and holds a machine
 * number, an ID and a date/time, and can overwrite that date/time in place. scan stores the
 * header's start position. writeSectionHDateTime later seeks back to that position, so scan must
 * run first.
 */
package jp.co.dradania.exconnect.regfile.physical;

import java.io.IOException;
import java.io.RandomAccessFile;

import jp.co.dradania.exconnect.regfile.common.BinaryCodedDecimalTool;

/**
 * <br>物理構造のセクションHクラス.
 */
public class SectionH implements Section {

	/**
	 * ランダムアクセスファイルオブジェクト
	 */
	private RandomAccessFile mRandomAccessFile;
	
	/**
	 * セクションHヘッダ開始ポインタ
	 */
	public long mHeaderPointer;
	/**
	 * セクションHヘッダの長さ
	 */
	public static final int mHeaderLength = 32;
	/**
	 * マシン番号
	 */
	public int mMachine;
	/**
	 * ID
	 */
	public int mID;
	/**
	 * 年月日時分
	 */
	public String mStrDateTime;
	
	
	/**
	 * <br>セクションHクラス.
	 * <br>@param mRandomAccessFile
	 */
	public SectionH(RandomAccessFile mRandomAccessFile)
	{
		this.mRandomAccessFile = mRandomAccessFile;
	}


	/**
	 * <br>セクション情報の読み込み処理.
	 */
	@Override
	public boolean scan(boolean isScanHeaderOnly)
	{
	    if(!readSectionH(mRandomAccessFile)){
	        return false;
	    }
	    return true ;
	}


	/**
	 * セクションHの読み込み
	 * @param randomAccessFile
	 * @return 成功 true/失敗 false
	 */
	private boolean readSectionH(RandomAccessFile randomAccessFile)
	{
		
		try
		{
			// The start position is stored before the marker check, so it changes even when the
			// marker does not match and scan returns false.
			mHeaderPointer = mRandomAccessFile.getFilePointer();
			// 先頭データ h の確認
			if(randomAccessFile.readByte() != 0x68) return false;
			
			
			// ヘッダの読み込み・保存
			// マシン番号 読み込み(1 byte)
			mMachine = randomAccessFile.readByte();
			// ID 読み込み(1 byte)
			mID = randomAccessFile.readByte();		
			// Skipping these 2 bytes after the ID puts the date/time at offset 5, the same offset
			// the write method uses.
			randomAccessFile.skipBytes(2);
			// 日付/時刻情報 読み込み
			mStrDateTime = BinaryCodedDecimalTool.readDateTime(randomAccessFile);
			// 予約領域 読み飛ばし (22 byte)       
			randomAccessFile.skipBytes(22);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return false;
			
		}

		
		return true;
		
	}
	/**
	 * <br>セクションHに含まれるデータの書き込み処理.
	 * <br>@param datetime
	 * @return 成功true　失敗false
	 */
	public boolean writeSectionHDateTime(String datetime)
	{
		try
		{
			if(mRandomAccessFile == null) return false;

			// セクションH ポイントまでスキップ
			mRandomAccessFile.seek(mHeaderPointer);
			
			if(mRandomAccessFile == null) return false;

			// Skipping 5 bytes from the header start reaches the date/time at offset 5 without
			// reading or checking the marker. The first 5 bytes of the converted string are then
			// written over it.
			mRandomAccessFile.skipBytes(5);
			long fileStreamPosition = mRandomAccessFile.getFilePointer();
			byte[] buffer = BinaryCodedDecimalTool.convertStringOBRToBCD(datetime);	

			mRandomAccessFile.seek(fileStreamPosition);
			mRandomAccessFile.write(buffer, 0, 5);

		}
		catch(IOException e)
		{
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	
	
}
