/*
 * Locates one record of section F data in the file and gives per-field read and write access to
 * it. A SectionFHeader supplies the record length and a SectionI supplies the ordered list of
 * field IDs and byte lengths. scan must run first, with the file positioned at the record start:
 * it records where the record and each field begin and then moves the file past the record. read,
 * write and getFieldLength look up a field ID in the SectionI list and use the position stored at
 * the same index in fieldPointers. All methods share the one file position, so each access seeks
 * before touching data.
 */
package jp.co.dradania.exconnect.regfile.physical;

import java.io.IOException;
import java.io.RandomAccessFile;

import jp.co.dradania.exconnect.common.RunLengthEncoding;

/*
 *<br>物理構造のセクションFデータクラス.
 */
public class SectionFData implements Section {
	private  static String TAG = "jp.co.dradania.exconnect.regfile.physical.SectionFData";
	/**
	 * セクションF:ファイルオブジェクト
	 */
	private RandomAccessFile mRandomAccessFile;
	/**
	 * セクションFヘッダ
	 */
	public SectionFHeader mSectionFHeader;
	/**
	 * セクションI
	 */
	public SectionI mSectionI;
	
	/**
	 * フィールドポインタ
	 */
	public long[] fieldPointers;
	/**
	 * レコードポインタ
	 */
	public long recordPointer;
	/**
	 * レコードの長さ
	 */
	public long recordLength;
	
	/**
	 * <br>セクションFデータ用構造体.
	 * <br>セクションIと セクションFヘッダ の情報を補完するために利用する.
	 * <br>読み出し、書き込み用のデータファイルは、このクラスより提供される読み出し、書き込み関数を使って行う.
	 * @param mRandomAccessFile ファイルオブジェクト
	 * @param mSectionFHeader セクションFヘッダ
	 * @param mSectionI セクションI
	 */
	public SectionFData (RandomAccessFile mRandomAccessFile, SectionFHeader mSectionFHeader, SectionI mSectionI) {
		this.mRandomAccessFile = mRandomAccessFile;
		this.mSectionFHeader = mSectionFHeader;
		this.mSectionI = mSectionI;
	}
	
	/**
	 * <br>セクション情報の読み込み処理.
	 * <br>@param isFieldDivide 先頭フィールド以外にデータ分割有かの有無
	 */
	@Override
	public boolean scan(boolean isFieldDivide)
	{
		// A failed check returns before recordPointer, recordLength or fieldPointers change and
		// before the file position moves.
		if(mRandomAccessFile == null) return false;
		if(mSectionFHeader == null) return false;
		if(mSectionI == null) return false;
		if(mSectionFHeader.mLEN <= 0) return false;
		
		try
		{
			// レコードの開始位置を保持する
			recordPointer = mRandomAccessFile.getFilePointer();
			long recordLength = 0;
		
			int startIndex = 0;
			// データ分割有りの場合は、圧縮されたレコードのサイズを取得する
			if (isFieldDivide)
			{
			    // 圧縮処理
			    fieldPointers = null;
			    // For divided records, the size on disk comes from the run-length encoded data at
			    // the current position, given the uncompressed length mLEN. No field pointers are
			    // built, and a size of 0 counts as failure.
			    recordLength = RunLengthEncoding.getCompressedSize(true, true, mRandomAccessFile, mSectionFHeader.mLEN);

				this.recordLength = recordLength;
				
				if (recordLength == 0)
				{
					return false;
				}
			}
			else
			{
				this.recordLength = mSectionFHeader.mLEN;
				fieldPointers = new long[mSectionI.getNumOfFields()];
				
				// 各フィールドの開始位置を、先行するフィールド長の累計から求める
				for(SectionI.SectionIField field : mSectionI.mListSectionIField)
				{
					// Example: a record starting at 100 with fields of length 4, 2 and 8 gets
					// pointers 100, 104 and 106, and the local length ends at 14, the number of
					// bytes skipped below.
					fieldPointers[startIndex] = recordPointer + recordLength;
					recordLength += field.mFLength;
					startIndex++;
				}
			}
			
			// レコードの末尾までスキップする
			mRandomAccessFile.skipBytes((int)recordLength);
		}
		catch(IOException e)
		{
			return false;
		}

		return true;
	}
	
	/**
	 * <br>セクションFデータの読み出し処理.
	 * <br>@param fieldId 指定のフィールドがFID に存在しない場合は、読み出し処理は行なわずnull を返す
	 * <br>@return 読み出しデータ or null
	 */
	public byte[] read(int fieldId)
	{
		if(mRandomAccessFile == null) return null;
		if(mSectionFHeader == null) return null;
		if(mSectionI == null) return null;

			RawField rawField = getRawField(fieldId);
			if (rawField == null)
			{
				return null;
			}
			// A zero-length field returns null, the same value as an unknown ID or an I/O error.
			if (rawField.mLength <= 0)
			{
				return null;
			}

			byte[] rawData = new byte[rawField.mLength];
			try
			{
				mRandomAccessFile.seek(rawField.mFieldPointer);
				mRandomAccessFile.readFully(rawData);
			}
			catch(IOException e)
			{
				return null;
			}
			 
			return rawData;
	}
	
	
	
	/**
	 * <br>セクションFデータの書き込み処理.
	 * <br>@param fieldId
	 * <br>@param writeData
	 * @return 成功true　失敗false
	 */
	public boolean write(int fieldId, byte[] writeData)
	{
		if(mRandomAccessFile == null) return false;
	    if(mSectionFHeader == null) return false;
	    if(mSectionI == null) return false;

		RawField rawField = getRawField(fieldId);
		if (rawField == null)
		{
			return false;
		}

		try
		{
			mRandomAccessFile.seek(rawField.mFieldPointer);
			// Exactly the field length is written from the start of writeData, so the array must
			// hold at least that many bytes; otherwise RandomAccessFile.write throws
			// IndexOutOfBoundsException, which is not caught here.
			mRandomAccessFile.write(writeData, 0, rawField.mLength);
		}
		catch(IOException e)
		{
			return false;
		}
		return true;
	}
	
	/**
	 * <br>セクションFデータのフィールドのデータ長を取得.
	 * <br>@param fieldId
	 * <br>@return フィールドのデータ長
	 */
	public int getFieldLength(int fieldId){
		RawField rawField = getRawField(fieldId);
		if (rawField == null)
		{
			// An unknown field ID reports length 0.
			return 0;
		}
		
		return rawField.mLength;
	}

	/**
	 * Pairs a field's absolute file offset with its byte length for one lookup.
	 */
	class RawField {
		/** 読み出し開始フィールドポインタ */
		public long mFieldPointer;
		/** フィールド長 */
		public int mLength;
		
		public RawField(long fieldPointer, int length){
			mFieldPointer = fieldPointer;
			mLength = length;
		}
	}
	
	private RawField getRawField(int fieldId)
	{
		int index = 0;
			// The position in the SectionI list is the index into fieldPointers, because scan
			// filled that array in this same order. The first matching ID wins, so a repeated ID
			// hides later entries.
			for(SectionI.SectionIField field : mSectionI.mListSectionIField)
			{
				if(field.mFID == fieldId)
				{
					return new RawField(this.fieldPointers[index], field.mFLength); 
				}
				index++;
			}
		return null;
	}
	

}
