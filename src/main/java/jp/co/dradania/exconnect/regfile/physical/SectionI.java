package jp.co.dradania.exconnect.regfile.physical;

import java.io.EOFException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import jp.co.dradania.exconnect.regfile.common.BinaryCodedDecimalTool;

public class SectionI implements Section
{

	/**
	 * ランダムアクセスファイルオブジェクト
	 */
	private RandomAccessFile mRandomAccessFile;
	
	/**
	 * ファイル種別
	 */
	private FileAll.FILE_TYPE mFileType;
	/**
	 * セクションIヘッダ開始ポインタ
	 */
	public long mHeaderPointer;
	
	/**
	 * コード長：このINDEXフィールド分のバイトを除いたバイト数。<br>
	 * この値に3を加えた値がセクションIのヘッダの長さとなる。
	 */
	public int mLEN;
	/**
	 * フィールドインデックス数
	 */
	public int mFNO;
	/**
	 * セクションIヘッダの長さ
	 */
	public int mHeaderLength;
	
	/**
	 * オブジェクト数
	 */
	public int mALL;
	/**
	 * アプリオブジェクト数
	 */
	public int mPGM;
	/**
	 * 条件文付加フラグ
	 */
	public int mCAL;
	
	/**
	 * セクションIヘッダのフィールドインデックス保持リスト
	 */
	public List<SectionIField> mListSectionIField;

	/**
	 * <br>セクションIフィールドクラス.
	 */
	class SectionIField
	{
		/**
		 * フィールドID
		 */
		public int mFID;
		/**
		 * フィールド長(1バイトBIN)
		 */
		public int mFLength;
	}
	
	
	/**
	 * <br>セクションIクラス.
	 * <br>@param mRandomAccessFile
	 */
	public SectionI(RandomAccessFile mRandomAccessFile, FileAll.FILE_TYPE type)
	{
		this.mRandomAccessFile = mRandomAccessFile;
		SectionI.this.mListSectionIField = new ArrayList<SectionI.SectionIField>();
		mFileType = type;
	}
	
	/**
	 * <br>セクション情報の読み込み処理.
	 */
	@Override
	public boolean scan(boolean isScanHeaderOnly) throws EOFException
	{
		if(mRandomAccessFile == null) return false;
		try
		{
			mHeaderPointer = mRandomAccessFile.getFilePointer();
			// セクションI 読み込み
			if(mRandomAccessFile.readByte() != 0x69) return false;
		}
		catch (EOFException e) {
			throw e;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return false;
		}

		try
		{
			// ヘッダの読み込み
			// コード長 読み込み
			mLEN = BinaryCodedDecimalTool.readShort(mRandomAccessFile);
			
			// フィールドインデックス数 読み込み
			mFNO = BinaryCodedDecimalTool.readShort(mRandomAccessFile);
			
			mRandomAccessFile.skipBytes(1);

			// オブジェクト数 読み込み
			mALL = mRandomAccessFile.readUnsignedByte();
			// Both object counts are read as unsigned bytes, so they range from 0 to 255, which
			// bounds the number of field entries read below.
			mPGM = mRandomAccessFile.readUnsignedByte();
			
			// 条件文付加フラグ
			mRandomAccessFile.skipBytes(1);
			mCAL = mRandomAccessFile.readByte();
			
			// 各フィールドインデックスの読み込み(ループでフィールド数分読み込む) 
			for(int i = 0 ; i < getNumOfFields() ; i++)
			{
				// The list is not cleared before reading, so each call to scan appends another
				// full set of entries.
				SectionIField field = new SectionIField();
				// フィールドID読み込み
				field.mFID = BinaryCodedDecimalTool.readShort(mRandomAccessFile);
				// フィールド長読み込み
				field.mFLength = mRandomAccessFile.readUnsignedByte();
				// リストに追加
				mListSectionIField.add(field);
			}
			// Example: mLEN 20 gives a header length of 23. The value is set only after every read
			// succeeds.
			mHeaderLength = mLEN + 3;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return false;
		}

		return true;
	}
	
	public int getNumOfFields() {
		// The field entry count is the object count for SALES files and the app object count for
		// any other type, never mFNO. Example: a SALES file with mALL 5 and mPGM 3 reads 5
		// entries, and any other type reads 3.
		return mFileType == FileAll.FILE_TYPE.SALES ? mALL : mPGM;
	}
	
}
