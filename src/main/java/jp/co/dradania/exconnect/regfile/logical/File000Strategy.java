package jp.co.dradania.exconnect.regfile.logical;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import jp.co.dradania.exconnect.common.Encoding;
import jp.co.dradania.exconnect.connectlibrary.RegConnectInfo;
import jp.co.dradania.exconnect.connectlibrary.RegSetType;
import jp.co.dradania.exconnect.regfile.common.BinaryCodedDecimalTool;
import jp.co.dradania.exconnect.regfile.common.PhysicalFileTool;
import jp.co.dradania.exconnect.regfile.logical.RegFileEnum.*;
import jp.co.dradania.exconnect.regfile.logical.exception.FileAllCompressedException;
import jp.co.dradania.exconnect.regfile.logical.exception.FileAllNotScanException;
import jp.co.dradania.exconnect.regfile.physical.FileAll;
import jp.co.dradania.exconnect.regfile.physical.FileModel;
import jp.co.dradania.exconnect.regfile.physical.SectionFData;

/**
 * Provide methods to access the logical fields of a file
 * 
 */
class File000Strategy {
	private Context		mContext							= null;
	private FileAll		mFileAll;
	private int			mFNO;
	private RegSetType	mRegSetType;

	/**
	 * Constructor of File000Strategy
	 * 
	 * @param context
	 *            : the context used to get the character set table
	 * @param fileAll
	 *            : the file object to manipulate
	 * @param fno
	 *            : the file number
	 */
	public File000Strategy(Context context, FileAll fileAll, int fno) {
		mContext = context;
		// A null FileAll is accepted, and the accessors then return their defaults without reading
		// any data.
		if (fileAll != null) {
			// A non-null FileAll must already be scanned and not compressed, or construction
			// throws.
			if (fileAll.isScanned() == false) {
				throw new FileAllNotScanException();
			}
			if (fileAll.isIsCompressed() == true) {
				throw new FileAllCompressedException();
			}
		}
		mFileAll = fileAll;
		mFNO = fno;
		// The register profile is captured once here, though a few methods call checkRegSetType
		// again.
		mRegSetType = RegConnectInfo.checkRegSetType();
	}

	/**
	 * Without a context, character-set lookups use the context-free getCharacterSetTable.
	 */
	public File000Strategy(FileAll fileAll, int fno) {
		if (fileAll != null) {
			if (fileAll.isScanned() == false) {
				throw new FileAllNotScanException();
			}
			if (fileAll.isIsCompressed() == true) {
				throw new FileAllCompressedException();
			}
		}
		mFileAll = fileAll;
		mFNO = fno;
		mRegSetType = RegConnectInfo.checkRegSetType();
	}

	/**
	 * Get list of record number
	 * 
	 * @return list of record number
	 */
	public List<Integer> getListNumOfRecord() {
		// Returns null only when there is no FileAll. A file number that is not present gives an
		// empty list.
		if (mFileAll == null) {
			return null;
		}

		List<Integer> listRecord = null;

		for (FileModel fileModel : mFileAll.mListFileModel) {
			if (fileModel.mSectionI.mFNO == mFNO) {
				// Only the first FileModel with this file number is used. Its key set is copied so
				// that sorting leaves the map untouched.
				listRecord = new ArrayList<Integer>(fileModel.mMapRecord.keySet());
				Collections.sort(listRecord);
				break;
			}
		}

		if (listRecord == null) {
			listRecord = new ArrayList<Integer>();
		}

		return listRecord;
	}

	/**
	 * Read character
	 * 
	 * @param recNo
	 *            : specify the record number
	 * @return character
	 */
	public String readCharacter(int recNo) {
		if (mFileAll == null) {
			return null;
		}

		String character = null;
		byte[] data = readRawBytes(recNo, 13);
		if (data == null) {
			return null;
		}

		character = convertBytesToString(data);

		return character;
	}

	/**
	 * Read character
	 * 
	 * @param recNo
	 *            : specify the record number
	 * @return byte[] data
	 */
	public byte[] readCharacterByte(int recNo) {
		if (mFileAll == null) {
			return null;
		}
		// Returns raw field 13, without the 0xFF and 0x00 replacements and without character
		// decoding.
		return readRawBytes(recNo, 13);
	}

	/**
	 * Write character
	 * 
	 * @param recNo
	 *            : specify the record number
	 * @param character
	 *            : specify the charater to write
	 * @return write operation succeeded or not
	 */
	public boolean writeCharacter(int recNo, String character) {
		if (mFileAll == null) {
			return false;
		}

		if (character == null) {
			return false;
		}

		// Convert a string to bytes
		byte[] data = convertStringToBytes(character);
		// Support IBM-864 Arabic character codeset
		String characterSetTable;
		if (mContext != null)
			characterSetTable = RegConnectInfo.getCharacterSetTable(mContext, null);
		else
			characterSetTable = RegConnectInfo.getCharacterSetTable(null);

		// For IBM864, the bytes written are exactly the CP864 encoder output. They replace what
		// convertStringToBytes returned, including its '_' to 0xFF mapping.
		if (characterSetTable.equals("IBM864")) {
			Encoding encoding = new Encoding("CP864");
			encoding.setCP864(true);
			data = encoding.getBytes(character);
		}

		if (data == null) {
			return false;
		}

		// Field 13 is padded to its full length with spaces, so a shorter string also clears older
		// trailing text, and a longer string is cut.
		boolean res = writeRawBytes(recNo, 13, data, Integer.valueOf(' '));
		return res;
	}

	/**
	 * Read ORB
	 * 
	 * @param recNo
	 *            : specify the record number
	 * @return ORB data
	 */
	public String readORB(int recNo) {
		if (mFileAll == null) {
			return null;
		}

		String orb = null;
		byte[] data = readRawBytes(recNo, 34);
		if (data == null) {
			return null;
		}

		data = trim0xEE(data);
		if (data == null) {
			return null;
		}
		orb = BinaryCodedDecimalTool.convertBCDtoString(data);

		return orb;
	}

	/**
	 * Write ORB
	 * 
	 * @param recNo
	 *            : specify the record number
	 * @param orb
	 *            : ORB data
	 * @return write operation succeeded or not
	 */
	public boolean writeOBR(int recNo, String orb) {
		if (mFileAll == null) {
			return false;
		}

		if (orb == null) {
			return false;
		}

		byte[] data = BinaryCodedDecimalTool.convertStringOBRToBCD(orb);
		if (data == null) {
			return false;
		}

		// Pads field 34 with 0xEE, the end marker that readORB trims at.
		boolean res = writeRawBytes(recNo, 34, data, Integer.valueOf(0xEE));
		return res;
	}

	/**
	 * Read taxable status
	 * 
	 * @param recNo
	 *            : specify the record number
	 * @return taxable status
	 */
	public int readTaxableStatus(int recNo) {
		if (mFileAll == null) {
			return 0;
		}

		int taxableStatus = 0;
		final RegTaxable regTaxable = mRegSetType.getRegTaxable();
		byte[] data = readRawBytes(recNo, regTaxable.getFieldId());
		if (data == null) {
			return 0;
		}

		taxableStatus = BinaryCodedDecimalTool.convertBCDtoInt(data, regTaxable.getDigit(), regTaxable.getLen());

		return taxableStatus;
	}

	/**
	 * Write taxable status
	 * 
	 * @param recNo
	 *            : specify the record number
	 * @param taxableStatus
	 *            : specify the taxable status
	 * @return write operation succeeded or not
	 */
	public boolean writeTaxableStatus(int recNo, int taxableStatus) {
		if (mFileAll == null) {
			return false;
		}

		final RegTaxable regTaxable = mRegSetType.getRegTaxable();
		// The field is read first because only the addressed digits are replaced. The rest of the
		// field is written back unchanged.
		byte[] data = readRawBytes(recNo, regTaxable.getFieldId());
		if (data == null) {
			return false;
		}

		boolean res = false;

		// EY201 stores the status as hex digits, so values 10 to 15 fit one digit; other models
		// store decimal digits. The model is checked again here instead of taken from mRegSetType.
		if (RegConnectInfo.checkRegSetType() == RegSetType.EY201) {
			res = writeRawBytes(recNo, regTaxable.getFieldId(), data, regTaxable.getDigit(), regTaxable.getLen(),
					Integer.toHexString(taxableStatus));
		} else {
			res = writeRawBytes(recNo, regTaxable.getFieldId(), data, regTaxable.getDigit(), regTaxable.getLen(),
					taxableStatus);
		}

		return res;
	}

	/**
	 * Read Pop imag link
	 * 
	 * @param recNo
	 *            : specify the record number
	 * @return Pop image link
	 */
	public int readPopImageLink(int recNo) {
		if (mFileAll == null) {
			return 0;
		}

		final RegPopImageLink regPopImageLink = mRegSetType.getRegPopImageLink();
		// For file 4, on a profile whose isPopImageLinkExist is true, the link is not read and 0
		// is returned; the writer returns false in the same case.
		if (mFNO == 4 && regPopImageLink.isPopImageLinkExist())
			return 0;

		int popImageLink = 0;
		byte[] data = readRawBytes(recNo, regPopImageLink.getFieldId());
		if (data == null) {
			return 0;
		}

		popImageLink = BinaryCodedDecimalTool.convertBCDtoInt(data, regPopImageLink.getDigit(), regPopImageLink.getLen());

		return popImageLink;
	}

	/**
	 * Write pop image link
	 * 
	 * @param recNo
	 *            : specify the record number
	 * @param popImageLink
	 *            : specify the Pop image link
	 * @return write operation succeeded or not
	 */
	public boolean writePopImageLink(int recNo, int popImageLink) {
		if (mFileAll == null) {
			return false;
		}

		final RegPopImageLink regPopImageLink = mRegSetType.getRegPopImageLink();
		if (mFNO == 4 && regPopImageLink.isPopImageLinkExist())
			return false;

		byte[] data = readRawBytes(recNo, regPopImageLink.getFieldId());
		if (data == null) {
			return false;
		}

		boolean res = writeRawBytes(recNo, 14, data, regPopImageLink.getDigit(), regPopImageLink.getLen(), popImageLink);

		return res;
	}

	/**
	 * Read group link
	 * 
	 * @param recNo
	 *            : specify the record number
	 * @return group link
	 */
	public int readGroupLink(int recNo) {
		if (mFileAll == null) {
			return 0;
		}

		final RegGroupLink regGroupLink = mRegSetType.getRegGroupLink();
		int groupLink = 0;
		byte[] data = readRawBytes(recNo, regGroupLink.getFieldId());
		if (data == null) {
			return 0;
		}

		groupLink = BinaryCodedDecimalTool.convertBCDtoInt(data, regGroupLink.getDigit(), regGroupLink.getLen());

		return groupLink;
	}

	/**
	 * Write group link
	 * 
	 * @return write operation succeeded or not
	 */
	public boolean writeGroupLink(int recNo, int groupLink) {
		if (mFileAll == null) {
			return false;
		}

		final RegGroupLink regGroupLink = mRegSetType.getRegGroupLink();
		byte[] data = readRawBytes(recNo, regGroupLink.getFieldId());
		if (data == null) {
			return false;
		}

		boolean res = writeRawBytes(recNo, 16, data, regGroupLink.getDigit(), regGroupLink.getLen(), groupLink);

		return res;
	}

	/**
	 * Read department link
	 * 
	 * @param recNo
	 *            : specify the record number
	 * @return department link
	 */
	public int readDeptLink(int recNo) {
		if (mFileAll == null) {
			return 0;
		}

		final RegDeptLink regDeptLink = mRegSetType.getRegDeptLink();
		int deptLink = 0;
		byte[] data = readRawBytes(recNo, regDeptLink.getFieldId());
		if (data == null) {
			return 0;
		}

		deptLink = BinaryCodedDecimalTool.convertBCDtoInt(data, regDeptLink.getDigit(), regDeptLink.getLen());

		return deptLink;
	}

	/**
	 * Write department link
	 * 
	 * @return write operation succeeded or not
	 */
	public boolean writeDeptLink(int recNo, int deptLink) {
		if (mFileAll == null) {
			return false;
		}

		final RegDeptLink regDeptLink = mRegSetType.getRegDeptLink();
		byte[] data = readRawBytes(recNo, regDeptLink.getFieldId());
		if (data == null) {
			return false;
		}

		boolean res = writeRawBytes(recNo, 16, data, regDeptLink.getDigit(), regDeptLink.getLen(), deptLink);

		return res;
	}

	/**
	 * Read department's price
	 * 
	 * @param recNo
	 *            : specify the record number
	 * @return department price
	 */
	public int readPrice(int recNo) {
		if (mFileAll == null) {
			return 0;
		}

		final RegPrice regPrice = mRegSetType.getRegPrice();
		int dpPrice = 0;
		byte[] data = readRawBytes(recNo, regPrice.getFieldId());
		if (data == null) {
			return 0;
		}

		dpPrice = BinaryCodedDecimalTool.convertBCDtoInt(data, regPrice.getDigit(), regPrice.getLen());

		return dpPrice;
	}

	/**
	 * Write department's price
	 * 
	 * @return write operation succeeded or not
	 */
	public boolean writePrice(int recNo, int dpPrice) {
		if (mFileAll == null) {
			return false;
		}

		final RegPrice regPrice = mRegSetType.getRegPrice();
		// The whole field is rebuilt from the price and written unpadded, replacing the entire
		// field rather than a digit range.
		byte[] data = BinaryCodedDecimalTool.convertIntToBCD(dpPrice, regPrice.getLen());

		if (data == null) {
			return false;
		}

		boolean res = writeRawBytes(recNo, regPrice.getFieldId(), data, null);
		return res;
	}

	/**
	 * Read last organized date
	 * 
	 * @return last organized date
	 */
	public String readUpdateDate(int recNo) {
		if (mFileAll == null) {
			return null;
		}

		String udDate = null;
		byte[] data = readRawBytes(recNo, 37);
		if (data == null) {
			return null;
		}

		udDate = convertUpdateDateToYYYYMMDD(data);

		return udDate;
	}

	/**
	 * Write last organized date
	 * 
	 * @return write operation succeeded or not
	 */
	public boolean writeUpdateDate(int recNo, String udDate) {
		if (mFileAll == null) {
			return false;
		}

		if (udDate == null) {
			return false;
		}

		byte[] data = convertYYYYMMDDtoUpdateDate(udDate);
		if (data == null) {
			return false;
		}

		boolean res = writeRawBytes(recNo, 37, data, null);
		return res;
	}

	/**
	 * Read clerk password
	 * 
	 * @param recNo
	 *            : specify the record number
	 * @return clerk password
	 */
	public int readClerkPassword(int recNo) {
		if (mFileAll == null) {
			return 0;
		}

		int clPwd = 0;
		byte[] data = readRawBytes(recNo, 31);
		if (data == null) {
			return 0;
		}

		clPwd = BinaryCodedDecimalTool.convertBCDtoInt(data, 1, 4);

		return clPwd;
	}

	/**
	 * Write clerk password
	 * 
	 * @return write operation succeeded or not
	 */
	public boolean writeClerkPassword(int recNo, int clPwd) {
		if (mFileAll == null) {
			return false;
		}

		byte[] data = BinaryCodedDecimalTool.convertIntToBCD(clPwd, 4);
		if (data == null) {
			return false;
		}

		boolean res = writeRawBytes(recNo, 31, data, null);
		return res;
	}

	/**
	 * Read clerk permission
	 * 
	 * @param recNo
	 *            : specify the record number
	 * @return clerk permission
	 */
	public int readClerkPermission(int recNo) {
		if (mFileAll == null) {
			return 0;
		}

		final RegClerkPermission regClerkPermission = mRegSetType.getRegClerkPermission();
		int clPermission = 0;
		byte[] data = readRawBytes(recNo, regClerkPermission.getFieldId());
		if (data == null) {
			return 0;
		}

		clPermission = BinaryCodedDecimalTool.convertBCDtoInt(data, regClerkPermission.getDigit(), regClerkPermission.getLen());

		return clPermission;
	}

	/**
	 * Write clerk permission
	 * 
	 * @return write operation succeeded or not
	 */
	public boolean writeClerkPermission(int recNo, int clPermission) {
		if (mFileAll == null) {
			return false;
		}

		final RegClerkPermission regClerkPermission = mRegSetType.getRegClerkPermission();
		byte[] data = readRawBytes(recNo, regClerkPermission.getFieldId());
		if (data == null) {
			return false;
		}

		boolean res = writeRawBytes(recNo, 14, data, regClerkPermission.getDigit(), regClerkPermission.getLen(),
				clPermission);

		return res;
	}

	/**
	 * Indicate whether to reset the consecutive No on Z1
	 * @return true : reset the consecutive No on Z1 <br>
	 * 		   false: not to reset the consecutive NO on Z1
	 */
	public boolean isResetConsecNoOnZ() {
		if (mFileAll == null) {
			// Without a FileAll this reports true, unlike the other option getters.
			return true;
		}

		final RegResetConsecNoOnZ regResetConsecNoOnZ = mRegSetType.getRegResetConsecNoOnZ();
		boolean value = isBitOn(regResetConsecNoOnZ.getRecordNumber(), regResetConsecNoOnZ.getDigit(),
				regResetConsecNoOnZ.getLen(), regResetConsecNoOnZ.getMask());
		// setResetConsecNoOnZ applies the same fixBitMeaning mapping before writing, so the getter
		// and setter share one convention.
		return regResetConsecNoOnZ.fixBitMeaning(value);
	}

	/**
	 * Set the option of the consecutive No on Z1
	 * 
	 * @param isReset
	 *            : true : reset the consecutive No on Z1 <br>
	 * 			   false: not to reset the consecutive NO on Z1
	 * @return set operation succeeded or not
	 */
	public boolean setResetConsecNoOnZ(boolean isReset) {
		if (mFileAll == null) {
			return false;
		}

		final RegResetConsecNoOnZ regResetConsecNoOnZ = mRegSetType.getRegResetConsecNoOnZ();

		// fix the meaning of the bit
		isReset = regResetConsecNoOnZ.fixBitMeaning(isReset);

		boolean res = bitOnOff(regResetConsecNoOnZ.getRecordNumber(), regResetConsecNoOnZ.getDigit(),
				regResetConsecNoOnZ.getLen(), regResetConsecNoOnZ.getMask(), isReset);

		return res;
	}

	/**
	 * Get tax system
	 * 
	 * @return tax system
	 */
	public int getTaxSystem() {
		if (mFileAll == null) {
			return 0;
		}

		int taxSys = 0;
		// 0x0e field
		byte[] data = readRawBytes(4, 14);
		if (data == null) {
			return 0;
		}

		taxSys = BinaryCodedDecimalTool.convertBCDtoInt(data, 2, 1);

		return taxSys;
	}

	/**
	 * Indicate to beep on key operation
	 * 
	 * @return true : beep on key operation <br>
	 * 		   false: not beep on key operation
	 */
	public boolean isBeepOnKey() {
		if (mFileAll == null) {
			return false;
		}

		// A set bit means no beep, and setBeepOnKey stores the negation to match.
		return !isBitOn(6, 5, 1, 2);
	}

	/**
	 * Set the option of the beep on key operatioon
	 * 
	 * @param isBeep
	 *            : true : beep on key operation <br>
	 * 			   false: not beep on key operation
	 * @return set operation succeeded or not
	 */
	public boolean setBeepOnKey(boolean isBeep) {
		if (mFileAll == null) {
			return false;
		}

		boolean res = bitOnOff(6, 5, 1, 2, !isBeep);

		return res;
	}

	/**
	 * 
	 * jp.co.dradania.exconnect.regfile.logical.File000Strategy.isSaveSD.
	 * <br>Purpose.	Indicate to save the SD data
	 * @return	true	... Save the SD data
	 * 			false	... Not save the SD data
	 */
	public boolean isSaveSD() {
		if (mFileAll == null) {
			return false;
		}
		
		final RegSaveSD regSaveSD = mRegSetType.getRegSaveSD();
		return isBitOn(regSaveSD.getRecordNumber(), regSaveSD.getDigit(), regSaveSD.getLen(), regSaveSD.getMask());
	}
	
	
	/**
	 * 
	 * jp.co.dradania.exconnect.regfile.logical.File000Strategy.setSaveSD.
	 * <br>Purpose.	Set the option of the save the SD data
	 * @param saveSD	true	... Save the SD data
	 * 					false	... Not save the SD data
	 * @return	true	... Set operation succeeded
	 * 			false	... Set operation failed
	 */
	public boolean setSaveSD(boolean saveSD) {
		if (mFileAll == null) {
			return false;
		}

		final RegSaveSD regSaveSD = mRegSetType.getRegSaveSD();
		return bitOnOff(regSaveSD.getRecordNumber(), regSaveSD.getDigit(), regSaveSD.getLen(), regSaveSD.getMask(),
				saveSD);
	}

	/**
	 * Indicate to zero skip for department
	 * 
	 * @return true : skip <br>
	 * 		   false: not skip
	 */
	public boolean isZeroSkipDept() {
		if (mFileAll == null) {
			return false;
		}

		// Record 15 digits 1 to 3 hold the zero-skip flags, and a cleared bit means skip. A
		// missing record reads as set, so it reports false.
		return !isBitOn(15, 1, 1, 1);
	}

	/**
	 * Indicate to zero skip for clerk
	 * 
	 * @return true : skip <br>
	 * 		   false: not skip
	 */
	public boolean isZeroSkipClerk() {
		if (mFileAll == null) {
			return false;
		}

		return !isBitOn(15, 1, 1, 2);
	}

	/**
	 * Indicate to zero skip for function
	 * 
	 * @return true : skip <br>
	 * 		   false: not skip
	 */
	public boolean isZeroSkipFunc() {
		if (mFileAll == null) {
			return false;
		}

		return !isBitOn(15, 2, 1, 1);
	}

	/**
	 * Indicate to zero skip for PLU
	 * 
	 * @return true : skip <br>
	 * 		   false: not skip
	 */
	public boolean isZeroSkipPLU() {
		if (mFileAll == null) {
			return false;
		}

		return !isBitOn(15, 2, 1, 2);
	}

	/**
	 * Indicate to zero skip for hourly
	 * 
	 * @return true : skip <br>
	 * 		   false: not skip
	 */
	public boolean isZeroSkipHourly() {
		if (mFileAll == null) {
			return false;
		}

		return !isBitOn(15, 2, 1, 4);
	}

	/**
	 * Indicate to zero skip for group
	 * 
	 * @return true : skip <br>
	 * 		   false: not skip
	 */
	public boolean isZeroSkipGroup() {
		if (mFileAll == null) {
			return false;
		}

		return !isBitOn(15, 3, 1, 1);
	}

	/**
	 * Indicate to use receipt Logo
	 * @return true   : use receipt logo <br>
	 * 		   false  : not use receipt logo
	 */
	public boolean isUseReceiptLogo() {
		if (mFileAll == null) {
			return false;
		}

		final RegReceiptLogo regReceiptLogo = mRegSetType.getRegReceiptLogo();
		boolean value = isBitOn(regReceiptLogo.getRecordNumber(), regReceiptLogo.getDigit(), regReceiptLogo.getLen(),
				regReceiptLogo.getMask());
		return regReceiptLogo.fixBitMeaning(value);
	}

	/**
	 * Set the option of the receipt Logo operation
	 * 
	 * @param isUseLogo
	 *            : true : use receipt Logo <br>
	 * 			   false: not use receipt Logo
	 * @return set operation succeeded or not
	 */
	public boolean setUseReceiptLogo(boolean isUseLogo) {
		if (mFileAll == null) {
			return false;
		}

		final RegReceiptLogo regReceiptLogo = mRegSetType.getRegReceiptLogo();
		isUseLogo = regReceiptLogo.fixBitMeaning(isUseLogo);
		boolean res = bitOnOff(regReceiptLogo.getRecordNumber(), regReceiptLogo.getDigit(), regReceiptLogo.getLen(),
				regReceiptLogo.getMask(), isUseLogo);

		return res;
	}

	
	/**
	 * Indicate to use receipt address image
	 * @return true : use receipt address image <br>
	 * 		   false: not use receipt address image
	 */
	public boolean isUseReceiptAddressImage() {
		if (mFileAll == null) {
			return false;
		}

		final RegReceiptAddressImage regReceiptAddressImage = mRegSetType.getRegReceiptAddressImage();
		// The bit is stored inverted: a cleared bit means the image is used, and the setter writes
		// the negation.
		return !isBitOn(regReceiptAddressImage.getRecordNumber(), regReceiptAddressImage.getDigit(),
				regReceiptAddressImage.getLen(), regReceiptAddressImage.getMask());
	}
	
	
	/**
	 * Set the option of the receipt address image
	 * 
	 * @param isUseReceiptAddressImage
	 *              	 : true : use address image <br>
	 * 			   false: not use address image
	 * @return set operation succeeded or not
	 */
	public boolean setUseReceiptAddressImage(boolean isUseReceiptAddressImage) {
		if (mFileAll == null) {
			return false;
		}
		
		final RegReceiptAddressImage regReceiptAddressImage = mRegSetType.getRegReceiptAddressImage();
		return bitOnOff(regReceiptAddressImage.getRecordNumber(), regReceiptAddressImage.getDigit(),
				regReceiptAddressImage.getLen(), regReceiptAddressImage.getMask(), !isUseReceiptAddressImage);
	}
	
	
	/**
	 * Indicate to use commercial message
	 * @return true : use Commercial Message <br>
	 * 		   false: not use Commercial Message
	 */
	public boolean isUseCommercialMessage() {
		if (mFileAll == null) {
			return false;
		}

		final RegCommercialMessage regCommercialMessage = mRegSetType.getRegCommercialMessage();
		return isBitOn(regCommercialMessage.getRecordNumber(), regCommercialMessage.getDigit(),
				regCommercialMessage.getLen(), regCommercialMessage.getMask());
	}

	/**
	 * Set the option of the Commercial message
	 * 
	 * @param isUseMessage
	 *            : true : use Commercial Message <br>
	 * 			   false: not use Commercial Message
	 * @return set operation succeeded or not
	 */
	public boolean setUseCommercialMessage(boolean isUseMessage) {
		if (mFileAll == null) {
			return false;
		}

		final RegCommercialMessage regCommercialMessage = mRegSetType.getRegCommercialMessage();
		boolean res = bitOnOff(regCommercialMessage.getRecordNumber(), regCommercialMessage.getDigit(),
				regCommercialMessage.getLen(), regCommercialMessage.getMask(), isUseMessage);

		return res;
	}

	/**
	 * Indicate to use bottom message feature
	 * @return true   : use bottom message feature <br>
	 * 		   false  : unused bottom message feature
	 */
	public boolean isUseBottomMessage() {
		if (mFileAll == null) {
			return false;
		}

		final RegBottomMessage regBottomMessage = mRegSetType.getRegBottomMessage();
		return isBitOn(regBottomMessage.getRecordNumber(), regBottomMessage.getDigit(), regBottomMessage.getLen(),
				regBottomMessage.getMask());
	}

	/**
	 * Set the option of the bottom message feature
	 * 
	 * @param isUseMessage
	 *            : true : use bottom message feature <br>
	 * 			   false: not use bottom message feature
	 * @return set operation succeeded or not
	 */
	public boolean setUseBottomMessage(boolean isUseMessage) {
		if (mFileAll == null) {
			return false;
		}

		final RegBottomMessage regBottomMessage = mRegSetType.getRegBottomMessage();
		boolean res = bitOnOff(regBottomMessage.getRecordNumber(), regBottomMessage.getDigit(),
				regBottomMessage.getLen(), regBottomMessage.getMask(), isUseMessage);

		return res;
	}

	/**
	 * jp.co.dradania.exconnect.regfile.logical.File000Strategy.isUseInvoiceLogo.
	 * <br>Purpose. Indicate to use invoice logo
	 * 
	 * @return	true	... Use invoice logo
	 * 			false	... Unused invoice logo
	 */
	public boolean isUseInvoiceLogo() {
		if(mFileAll == null) {
			return false;
		}
		
		RegInvoiceLogo regInvoiceLogo = mRegSetType.getRegInvoiceLogo();
		// A profile without an invoice logo reports false here and refuses writes in the setter.
		if(!regInvoiceLogo.hasInvoiceLogo()) {
			return false;
		}
		
		return isBitOn(regInvoiceLogo.getRecordNumber(), regInvoiceLogo.getDigit(), regInvoiceLogo.getLen(), regInvoiceLogo.getMask());
	}
	
	/**
	 * jp.co.dradania.exconnect.regfile.logical.File000Strategy.setUseInvoiceLogo.
	 * <br>Purpose. Set th the option of invoice logo
	 * 
	 * @param isUseLogo
	 *            : true : use invoice Logo <br>
	 *            false: not use invoice Logo
	 * @return	true	... Set operation succeeded
	 * 			false	... Set operation failed
	 */
	public boolean setUseInvoiceLogo(boolean isUseLogo) {
		if(mFileAll == null) {
			return false;
		}
		
		RegInvoiceLogo regInvoiceLogo = mRegSetType.getRegInvoiceLogo();
		if(!regInvoiceLogo.hasInvoiceLogo()) {
			return false;
		}
		
		return bitOnOff(regInvoiceLogo.getRecordNumber(), regInvoiceLogo.getDigit(), regInvoiceLogo.getLen(), regInvoiceLogo.getMask(), isUseLogo);
	}
	
	/**
	 * jp.co.dradania.exconnect.regfile.logical.File000Strategy.isUseInvoiceAddressImage.
	 * <br>Purpose. Indicate to use invoice address image
	 * @return true : use invoice address image <br>
	 * 		   false: not use invoice address image
	 */
	public boolean isUseInvoiceAddressImage() {
		if(mFileAll == null) {
			return false;
		}
		
		RegInvoiceAddressSet regInvoiceAddressSet = mRegSetType.getRegInvoiceAddressSet();
		if(!regInvoiceAddressSet.hasInvoiceAddressSet()) {
			return false;
		}
		
		return isBitOn(regInvoiceAddressSet.getRecordNumber(), regInvoiceAddressSet.getDigit(), regInvoiceAddressSet.getLen(), regInvoiceAddressSet.getMask());
	}
	
	/**
	 * jp.co.dradania.exconnect.regfile.logical.File000Strategy.setUseInvoiceAddressImage.
	 * <br>Purpose. Set the option of the invoice address image
	 * 
	 * @param isUseInvoiceAddressImage
	 *            : true : use address image <br>
	 *            false: not use address image
	 * @return	true	... Set operation succeeded
	 * 			false	... Set operation failed
	 */
	public boolean setUseInvoiceAddressImage(boolean isUseInvoiceAddressImage) {
		if(mFileAll == null) {
			return false;
		}
		
		RegInvoiceAddressSet regInvoiceAddressSet = mRegSetType.getRegInvoiceAddressSet();
		if(!regInvoiceAddressSet.hasInvoiceAddressSet()) {
			return false;
		}
		
		return bitOnOff(regInvoiceAddressSet.getRecordNumber(), regInvoiceAddressSet.getDigit(), regInvoiceAddressSet.getLen(), regInvoiceAddressSet.getMask(), isUseInvoiceAddressImage);
	}
	
	/**
	 * Indicate to use Clerk
	 * 
	 * @return true : use clerk <br>
	 * 		   false: not use clerk
	 */
	public boolean isUseClerk() {
		if (mFileAll == null) {
			return false;
		}
		// Returned directly, so a missing record reports true.
		return isBitOn(27, 2, 1, 4);
	}

	/**
	 * Set the option of the use clerk
	 * 
	 * @param isUseClerk
	 *            : true : use clerk <br>
	 * 			   false: not use clerk
	 * @return set operation succeeded or not
	 */
	public boolean setUseClerk(boolean isUseClerk) {
		if (mFileAll == null) {
			return false;
		}

		boolean res = bitOnOff(27, 2, 1, 4, isUseClerk);
		return res;
	}

	/**
	 * Get Pop image selection
	 * 
	 * @return Pop image selection
	 */
	public int getPopImageSelection() {
		if (mFileAll == null) {
			return 0;
		}

		final RegPopImage regPopImage = mRegSetType.getRegPopImage();
		int recNo = regPopImage.getRecordNumber();

		byte[] data = readRawBytes(recNo, regPopImage.getFieldId());

		if (null == data)
			return 0;
		int selection = BinaryCodedDecimalTool.convertBCDtoInt(data, regPopImage.getDigit(), regPopImage.getLen());

		return selection;
	}
	
	/**
	 * Set Pop image selection
	 * 
	 * @param selection
	 * 			: Pop image selection
	 * @return operation succeeded or not
	 */
	public boolean setPopImageSelection(int selection) {
		if (mFileAll == null) {
			return false;
		}

		final RegPopImage regPopImage = mRegSetType.getRegPopImage();
		int recNo = regPopImage.getRecordNumber();

		byte[] data = readRawBytes(recNo, regPopImage.getFieldId());

		if (null == data)
			return false;


		// Ajust data for writing
		return writeRawBytes(recNo, regPopImage.getFieldId(), data, regPopImage.getDigit(), regPopImage.getLen(), selection);
	}

	/**
	 * Get Pop image condition
	 * 
	 * @return Pop image condition
	 */
	public int getPopImageCondition() {
		if (mFileAll == null) {
			return 0;
		}

		final RegPopImageCondition popImageCondition = mRegSetType.getRegPopImageCondition();
		int recNo = popImageCondition.getRecordNumber();

		byte[] data = readRawBytes(recNo, popImageCondition.getFieldId());

		if (null == data)
			return 0;
		int condition = BinaryCodedDecimalTool.convertBCDtoInt(data, popImageCondition.getDigit(), popImageCondition.getLen());

		return condition;
	}

	/**
	 * Set Pop image condition
	 * 
	 * @param condition
	 * 			: Pop image condition
	 * @return operation succeeded or not
	 */
	public boolean setPopImageCondition(int condition) {
		if (mFileAll == null) {
			return false;
		}

		final RegPopImageCondition popImageCondition = mRegSetType.getRegPopImageCondition();
		int recNo = popImageCondition.getRecordNumber();

		byte[] data = readRawBytes(recNo, popImageCondition.getFieldId());

		if (null == data)
			return false;

		// Ajust data for writing
		return writeRawBytes(recNo, popImageCondition.getFieldId(), data, popImageCondition.getDigit(), popImageCondition.getLen(), condition);
	}

	/**
	 * Get Pop Customer levell base setting first block
	 * 
	 * @return base setting
	 */
	public int getPopLevel1Base() {
		if (mFileAll == null) {
			return 0;
		}

		// Field 14 of record 32 holds three blocks of three digits. Block n has its base in digits
		// 3n-1 and 3n and its exp in digit 3n+1, so block 2 uses digits 5-6 and 7.
		byte[] data = readRawBytes(32, 14);
		if (data == null) {
			return 0;
		}

		return BinaryCodedDecimalTool.convertBCDtoStringtoInt(data, 2, 2);
	}

	/**
	 * Set Pop Customer levell base setting first block
	 * 
	 * @param selection
	 *            : base setting
	 * @return operation succeeded or not
	 */
	public boolean setPopLevel1Base(int selection) {
		if (mFileAll == null) {
			return false;
		}

		byte[] data = readRawBytes(32, 14);
		if (data == null) {
			return false;
		}

		// Rewrites only digits 2 and 3, so the other blocks and the exp digits keep their values.
		return writeRawBytes(32, 14, data, 2, 2, selection);
	}

	/**
	 * Get Pop Customer levell base setting Second block
	 * 
	 * @return base setting
	 */
	public int getPopLevel2Base() {
		if (mFileAll == null) {
			return 0;
		}

		byte[] data = readRawBytes(32, 14);
		if (data == null) {
			return 0;
		}
		return BinaryCodedDecimalTool.convertBCDtoStringtoInt(data, 5, 2);
	}

	/**
	 * Set Pop Customer levell base setting Second block
	 * 
	 * @param selection
	 *            : base setting
	 * @return operation succeeded or not
	 */
	public boolean setPopLevel2Base(int selection) {
		if (mFileAll == null) {
			return false;
		}

		byte[] data = readRawBytes(32, 14);
		if (data == null) {
			return false;
		}

		return writeRawBytes(32, 14, data, 5, 2, selection);

	}

	/**
	 * Get Pop Customer levell base setting 3rd block
	 * 
	 * @return base setting
	 */
	public int getPopLevel3Base() {
		if (mFileAll == null) {
			return 0;
		}

		byte[] data = readRawBytes(32, 14);
		if (data == null) {
			return 0;
		}
		return BinaryCodedDecimalTool.convertBCDtoStringtoInt(data, 8, 2);
	}

	/**
	 * Set Pop Customer levell base setting 3rd block
	 * 
	 * @param selection
	 *            : base setting
	 * @return operation succeeded or not
	 */
	public boolean setPopLevel3Base(int selection) {
		if (mFileAll == null) {
			return false;
		}

		byte[] data = readRawBytes(32, 14);
		if (data == null) {
			return false;
		}

		return writeRawBytes(32, 14, data, 8, 2, selection);
	}

	/**
	 * Get Pop Customer levell exp setting first block
	 * 
	 * @return exp setting
	 */
	public int getPopLevel1Exp() {
		if (mFileAll == null) {
			return 0;
		}

		byte[] data = readRawBytes(32, 14);
		if (data == null) {
			return 0;
		}
		return BinaryCodedDecimalTool.convertBCDtoStringtoInt(data, 4, 1);
	}

	/**
	 * Set Pop Customer levell exp setting first block
	 * 
	 * @param selection
	 *            : exp setting
	 * @return operation succeeded or not
	 */
	public boolean setPopLevel1Exp(int selection) {
		if (mFileAll == null) {
			return false;
		}

		byte[] data = readRawBytes(32, 14);
		if (data == null) {
			return false;
		}
		return writeRawBytes(32, 14, data, 4, 1, selection);
	}

	/**
	 * Get Pop Customer levell exp setting 2nd block
	 * 
	 * @return exp setting
	 */
	public int getPopLevel2Exp() {
		if (mFileAll == null) {
			return 0;
		}

		byte[] data = readRawBytes(32, 14);
		if (data == null) {
			return 0;
		}
		return BinaryCodedDecimalTool.convertBCDtoStringtoInt(data, 7, 1);
	}

	/**
	 * Set Pop Customer levell exp setting 2nd block
	 * 
	 * @param selection
	 *            : exp setting
	 * @return operation succeeded or not
	 */
	public boolean setPopLevel2Exp(int selection) {
		if (mFileAll == null) {
			return false;
		}

		byte[] data = readRawBytes(32, 14);
		if (data == null) {
			return false;
		}
		return writeRawBytes(32, 14, data, 7, 1, selection);
	}

	/**
	 * Get Pop Customer levell exp setting 3rd block
	 * 
	 * @return exp setting
	 */
	public int getPopLevel3Exp() {
		if (mFileAll == null) {
			return 0;
		}

		byte[] data = readRawBytes(32, 14);
		if (data == null) {
			return 0;
		}
		return BinaryCodedDecimalTool.convertBCDtoStringtoInt(data, 10, 1);
	}

	/**
	 * Set Pop Customer levell exp setting 3rd block
	 * 
	 * @param selection
	 *            : exp setting
	 * @return operation succeeded or not
	 */
	public boolean setPopLevel3Exp(int selection) {
		if (mFileAll == null) {
			return false;
		}

		byte[] data = readRawBytes(32, 14);
		if (data == null) {
			return false;
		}
		return writeRawBytes(32, 14, data, 10, 1, selection);
	}
	
	/**
	 * Get Bluetooth X Data Mobile enabled<br>
	 * 
	 * @return -- Bluetooth X Data Mobile enabled (false: disabled , true: enabled)
	 */
	public boolean isBluetoothXDataMobile() {
		if (mFileAll == null) {
			return false;
		}
		// Digit 10 of record 33 holds the X flag (mask 2) and the Z flag (mask 4) side by side, so
		// setting one keeps the other.
		return isBitOn(33, 10, 1, 2);
	}

	/**
	 * Set Bluetooth X Data Mobile<br>
	 * 
	 * @param selection
	 *          - Bluetooth X Data Mobile 
	 * @return set operation succeeded or not
	 */
	public boolean setBluetoothXDataMobile(boolean  selection) {
		if(mFileAll==null){
			return false;
		}
		
		return bitOnOff(33, 10, 1, 2, selection);
	}
	
	/**
	 * Get Bluetooth Z Data Mobile enabled<br>
	 * 
	 * @return -- Bluetooth Z Data Mobile enabled (false: disabled , true: enabled)
	 */
	public boolean isBluetoothZDataMobile() {
		if (mFileAll == null) {
			return false;
		}
		return isBitOn(33, 10, 1, 4);
	}

	/**
	 * Set Bluetooth Z Data Mobile<br>
	 * 
	 * @param selection
	 *          - Bluetooth Z Data Mobile 
	 * @return set operation succeeded or not
	 */
	public boolean setBluetoothZDataMobile(boolean  selection) {
		if(mFileAll==null){
			return false;
		}
		
		return bitOnOff(33, 10, 1, 4, selection);
	}
	/**
	 * Get Bluetooth Z Data Mobile Backup enabled<br>
	 * 
	 * @return -- Bluetooth Z Data Mobile Backup enabled (false: disabled , true: enabled)
	 */
	public boolean isBluetoothZDataMobileBackup() {
		if (mFileAll == null) {
			return false;
		}
		// Digit 9 of record 33, mask 1.
		return isBitOn(33, 9, 1, 1);
	}

	/**
	 * Set Bluetooth Z Data Mobile Backup<br>
	 * 
	 * @param selection
	 *          - Bluetooth Z Data Mobile Backup 
	 * @return set operation succeeded or not
	 */
	public boolean setBluetoothZDataMobileBackup(boolean  selection) {
		if(mFileAll==null){
			return false;
		}
		
		return bitOnOff(33, 9, 1, 1, selection);
	}
	
	/**
	 * Read tax rate
	 * 
	 * @param recNo
	 *            : specify the record number
	 * @return tax rate
	 */
	public int readTaxRate(int recNo) {
		if (mFileAll == null) {
			return 0;
		}

		final RegTaxRate regTaxRate = mRegSetType.getRegTaxRate();
		int taxRate = 0;
		byte[] data = readRawBytes(recNo, regTaxRate.getFieldId());
		if (data == null) {
			return 0;
		}

		taxRate = BinaryCodedDecimalTool.convertBCDtoInt(data, regTaxRate.getDigit(), regTaxRate.getLen());

		return taxRate;
	}

	/**
	 * Write tax rate
	 * 
	 * @param recNo
	 *            : specify the record number
	 * @param taxRate
	 *            : specify the tax rate
	 * @return write operation succeeded or not
	 */
	public boolean writeTaxRate(int recNo, int taxRate) {
		if (mFileAll == null) {
			return false;
		}

		final RegTaxRate regTaxRate = mRegSetType.getRegTaxRate();

		byte[] data = readRawBytes(recNo, regTaxRate.getFieldId());
		if (data == null) {
			return false;
		}

		boolean res = writeRawBytes(recNo, regTaxRate.getFieldId(), data, regTaxRate.getDigit(), regTaxRate.getLen(), taxRate);

		return res;
	}

	/**
	 * Read round definition
	 * 
	 * @param recNo
	 *            : specify the record number
	 * @return round definition
	 */
	public int readRound(int recNo) {
		if (mFileAll == null) {
			return 0;
		}
		final RegRound regRound = mRegSetType.getRegRound();
		int definition = 0;
		byte[] data = readRawBytes(recNo, regRound.getFieldId());
		if (data == null) {
			return 0;
		}

		definition = BinaryCodedDecimalTool.convertBCDtoInt(data, regRound.getDigit(), regRound.getLen());

		return definition;
	}

	/**
	 * Write round definition
	 * 
	 * @param recNo
	 *            : specify the record number
	 * @param definition
	 *            : specify the round definition
	 * @return write operation succeeded or not
	 */
	public boolean writeRound(int recNo, int definition) {
		if (mFileAll == null) {
			return false;
		}

		final RegRound regRound = mRegSetType.getRegRound();

		byte[] data = readRawBytes(recNo, regRound.getFieldId());
		if (data == null) {
			return false;
		}

		boolean res = writeRawBytes(recNo, regRound.getFieldId(), data, regRound.getDigit(), regRound.getLen(), definition);

		return res;
	}

	/**
	 * Read tax type
	 * 
	 * @param recNo
	 *            : specify the record number
	 * @return tax type
	 */
	public int readTaxType(int recNo) {
		if (mFileAll == null) {
			return 0;
		}
		final RegTaxType regTaxType = mRegSetType.getRegTaxType();

		int type = 0;
		byte[] data = readRawBytes(recNo, regTaxType.getFieldId());
		if (data == null) {
			return 0;
		}

		type = BinaryCodedDecimalTool.convertBCDtoInt(data, regTaxType.getDigit(), regTaxType.getLen());

		return type;
	}

	/**
	 * Write tax type
	 * 
	 * @param recNo
	 *            : specify the record number
	 * @param type
	 *            : specify the tax type
	 * @return write operation succeeded or not
	 */
	public boolean writeTaxType(int recNo, int type) {
		if (mFileAll == null) {
			return false;
		}

		final RegTaxType regTaxType = mRegSetType.getRegTaxType();

		byte[] data = readRawBytes(recNo, regTaxType.getFieldId());
		if (data == null) {
			return false;
		}

		boolean res = writeRawBytes(recNo, regTaxType.getFieldId(), data, regTaxType.getDigit(), regTaxType.getLen(), type);

		return res;
	}

	/**
	 * Read batch XZ enable mode<br>
	 * 
	 * @return batch XZ enable mode
	 */
	public int readBatchXZEnableMode(int recNo) {
		if (mFileAll == null) {
			return 0;
		}
		int mode = 0;
		byte[] data = readRawBytes(recNo, 80);
		if (data == null) {
			return 0;
		}
		mode = BinaryCodedDecimalTool.convertBCDtoInt(data, 1, 2);

		return mode;
	}

	/**
	 * Write batch XZ enable mode
	 * 
	 * @param mode
	 *            : specify the batch XZ enable mode
	 * @return write operation succeeded or not
	 */
	public boolean writeBatchXZEnableMode(int recNo, int mode) {
		if (mFileAll == null) {
			return false;
		}

		byte[] data = readRawBytes(recNo, 80);
		if (data == null) {
			return false;
		}

		boolean res = writeRawBytes(recNo, 80, data, 1, 2, mode);

		return res;
	}

	/**
	 * Read batch XZ report code<br>
	 * 
	 * @return batch XZ report code
	 * 
	 */
	public String readBatchXZReportCode(int recNo) {
		if (mFileAll == null) {
			return null;
		}

		String reportCode = null;

		byte[] data = readRawBytes(recNo, 81);
		if (data == null) {
			return null;
		}

		reportCode = BinaryCodedDecimalTool.convertBCDtoString(data);

		return reportCode;
	}

	/**
	 * Write batch XZ report code
	 * 
	 * @param reportCode
	 *            : specify the batch XZ report code
	 * @return write operation succeeded or not
	 */
	public boolean writeBatchXZReportCode(int recNo, String reportCode) {
		if (mFileAll == null) {
			return false;
		}

		if (reportCode == null) {
			return false;
		}
		if (!isNumber(reportCode))
			return false;

		byte[] data = BinaryCodedDecimalTool.convertStringToBCD(reportCode);

		if (data == null) {
			return false;
		}

		boolean res = writeRawBytes(recNo, 81, data, null);

		return res;
	}

	/**
	 * Read store name<br>
	 * 
	 * @return store name
	 * 
	 */
	public String[] readStoreName() {
		if (mFileAll == null) {
			return null;
		}

		final RegStoreNameMessage regStoreNameMessage = mRegSetType.getRegStoreNameMessage();

		return readMultiLineAsString(regStoreNameMessage.getFieldId(), regStoreNameMessage.getStartRec(),
				regStoreNameMessage.getNumofLines());
	}

	/**
	 * Write store name<br>
	 * 
	 * @param storeName
	 *            : specify the store name
	 */
	public boolean writeStoreName(String[] storeName) {
		if (mFileAll == null) {
			return false;
		}
		final RegStoreNameMessage regStoreNameMessage = mRegSetType.getRegStoreNameMessage();
		return writeMultiLineAsString(regStoreNameMessage.getFieldId(), regStoreNameMessage.getStartRec(),
				regStoreNameMessage.getNumofLines(), storeName);
	}

	/**
	 * Read commercial message<br>
	 * 
	 * @return commercial message
	 * 
	 */
	public String[] readCommercialMessage() {
		if (mFileAll == null) {
			return null;
		}

		final RegReceiptCommercialMessage regCommercialMessage = mRegSetType.getRegReceiptCommercialMessage();
		// Message lines live in field 13, one line per record, starting at the profile's start
		// record.
		return readMultiLineAsString(13, regCommercialMessage.getStartRec(), regCommercialMessage.getNumofLines());
	}

	/**
	 * Write commercial message<br>
	 * 
	 * @param message
	 *            : specify the commercial message <br>
	 */
	public boolean writeCommercialMessage(String[] message) {
		if (mFileAll == null) {
			return false;
		}
		final RegReceiptCommercialMessage regCommercialMessage = mRegSetType.getRegReceiptCommercialMessage();
		return writeMultiLineAsString(13, regCommercialMessage.getStartRec(), regCommercialMessage.getNumofLines(),
				message);
	}

	/**
	 * Read bottom message<br>
	 * 
	 * @return bottom message
	 * 
	 */
	public String[] readBottomMessage() {
		if (mFileAll == null) {
			return null;
		}

		final RegReceiptBottomMessage regBottomMessage = mRegSetType.getRegReceiptBottomMessage();

		return readMultiLineAsString(13, regBottomMessage.getStartRec(), regBottomMessage.getNumofLines());
	}

	/**
	 * Write bottom message<br>
	 * 
	 * @param message
	 *            : specify the bottom message <br>
	 */
	public boolean writeBottomMessage(String[] message) {
		if (mFileAll == null) {
			return false;
		}
		final RegReceiptBottomMessage regBottomMessage = mRegSetType.getRegReceiptBottomMessage();
		return writeMultiLineAsString(13, regBottomMessage.getStartRec(), regBottomMessage.getNumofLines(), message);
	}

	/**
	 * Read address and tel message<br>
	 * 
	 * @return address and tel message
	 * 
	 */
	public String[] readAddressTelMessage() {
		if (mFileAll == null) {
			return null;
		}

		final RegReceiptAddressTelMessage regAddressTelMessage = mRegSetType.getRegReceiptAddressTelMessage();

		if (!regAddressTelMessage.hasReceiptAdressTelMessage())
			return null;

		return readMultiLineAsString(13, regAddressTelMessage.getStartRec(), regAddressTelMessage.getNumofLines());
	}

	/**
	 * Write address and tel message<br>
	 * 
	 * @param message
	 *            : specify the address and tel message <br>
	 */
	public boolean writeAddressTelMessage(String[] message) {
		if (mFileAll == null) {
			return false;
		}

		final RegReceiptAddressTelMessage regAddressTelMessage = mRegSetType.getRegReceiptAddressTelMessage();

		if (!regAddressTelMessage.hasReceiptAdressTelMessage())
			return false;

		return writeMultiLineAsString(13, regAddressTelMessage.getStartRec(), regAddressTelMessage.getNumofLines(), message);
	}

	/**
	 * 
	 * Read graphic logo<br>
	 * 
	 * @return graphic logo (bitmap)
	 * 
	 */
	public byte[] readGraphicLogo() {
		if (mFileAll == null) {
			return null;
		}
		// The logo spans field 155 of records 1 to 168.
		return readBitImage(1, 168);
	}

	/**
	 * Write graphic logo<br>
	 * 
	 * @param graphicData
	 *            : specify the bitmap data <br>
	 */
	public boolean writeGraphicLogo(byte[] graphicData) {
		if (mFileAll == null) {
			return false;
		}

		// graphicData must hold 168 lines, that is 168 × the field-155 length of record 1.
		return writeBitImage(1, 168, graphicData);
	}

	/**
	 * 
	 * Read graphic receipt address<br>
	 * 
	 * @return graphic receipt address (bitmap)
	 * 
	 */
	public byte[] readGraphicReceiptAddress() {
		if (mFileAll == null) {
			return null;
		}

		final RegReceiptAddressTelImage regReceiptAddressTelImage = mRegSetType.getRegReceiptAddressTelImage();

		if (!regReceiptAddressTelImage.hasReceiptAddressTelImage())
			return null;

		return readBitImage(regReceiptAddressTelImage.getStartRec(), regReceiptAddressTelImage.getNumofLines());
	}

	/**
	 * Write graphic receipt address<br>
	 * 
	 * @param graphicData
	 *            : specify the bitmap data <br>
	 */
	public boolean writeGraphicReceiptAddress(byte[] graphicData) {
		if (mFileAll == null) {
			return false;
		}

		final RegReceiptAddressTelImage regReceiptAddressTelImage = mRegSetType.getRegReceiptAddressTelImage();

		if (!regReceiptAddressTelImage.hasReceiptAddressTelImage())
			return false;

		return writeBitImage(regReceiptAddressTelImage.getStartRec(), regReceiptAddressTelImage.getNumofLines(),
				graphicData);
	}

	/**
	 * 
	 * Read POP<br>
	 * 
	 * @return POP (bitmap)
	 * 
	 */
	public byte[] readPop(int blockNo) {
		if (mFileAll == null) {
			return null;
		}

		final RegReadPop regReadPop = mRegSetType.getRegReadPop();
		return readBitImage(regReadPop.getStartRecord(), regReadPop.getNumOfLines(blockNo));
	}

	/**
	 * Write POP<br>
	 * 
	 * @param graphicData
	 *            : specify the bitmap data <br>
	 */
	public boolean writePop(byte[] graphicData, int blockNo) {
		if (mFileAll == null) {
			return false;
		}

		final RegReadPop regReadPop = mRegSetType.getRegReadPop();
		return writeBitImage(regReadPop.getStartRecord(), regReadPop.getNumOfLines(blockNo), graphicData);
	}

	/**
	 * jp.co.dradania.exconnect.regfile.logical.File000Strategy.readGraphicInvoiceLogo.
	 * <br>Purpose. Read graphic invoice logo
	 * 
	 * @return	graphic logo (bitmap)
	 */
	public byte[] readGraphicInvoiceLogo() {
		if (mFileAll == null) {
			return null;
		}

		RegInvoiceLogoImage regInvoiceLogoImage = mRegSetType.getRegInvoiceLogoImage();
		if(!regInvoiceLogoImage.hasInvoiceLogoImage()) {
			return null;
		}
		
		return readBitImage(regInvoiceLogoImage.getStartRec(), regInvoiceLogoImage.getNumofLines());
	}

	/**
	 * jp.co.dradania.exconnect.regfile.logical.File000Strategy.writeGraphicInvoiceLogo.
	 * <br>Purpose. Write graphic invoice logo
	 * 
	 * @param graphicData
	 *            : specify the bitmap data
	 *            
	 * @return	true	... Write operation succeeded
	 * 			false	... Write operation failed
	 */
	public boolean writeGraphicInvoiceLogo (byte[] graphicData) {
		if (mFileAll == null) {
			return false;
		}
		
		RegInvoiceLogoImage regInvoiceLogoImage = mRegSetType.getRegInvoiceLogoImage();
		if(!regInvoiceLogoImage.hasInvoiceLogoImage()) {
			return false;
		}
		
		return writeBitImage(regInvoiceLogoImage.getStartRec(), regInvoiceLogoImage.getNumofLines(), graphicData);
	}
	
	/**
	 * jp.co.dradania.exconnect.regfile.logical.File000Strategy.readGraphicInvoiceAddress.
	 * <br>Purpose. Read graphic invoice address
	 * 
	 * @return	Graphic invoice address (bitmap)
	 */
	public byte[] readGraphicInvoiceAddress() {
		if (mFileAll == null) {
			return null;
		}

		RegInvoiceAddressImage regInvoiceAddressImage = mRegSetType.getRegInvoiceAddressImage();
		if(!regInvoiceAddressImage.hasInvoiceAddressImage()) {
			return null;
		}
		
		return readBitImage(regInvoiceAddressImage.getStartRec(), regInvoiceAddressImage.getNumofLines());
	}
	
	/**
	 * jp.co.dradania.exconnect.regfile.logical.File000Strategy.writeGraphicInvoiceAddress.
	 * <br>Purpose. Write graphic invoice address
	 * 
	 * @param graphicData
	 *            : specify the bitmap data
	 *            
	 * @return	true	... Write opetation succeeded
	 * 			false	... Write operation failed
	 */
	public boolean writeGraphicInvoiceAddress (byte[] graphicData) {
		if (mFileAll == null) {
			return false;
		}

		RegInvoiceAddressImage regInvoiceAddressImage = mRegSetType.getRegInvoiceAddressImage();
		if(!regInvoiceAddressImage.hasInvoiceAddressImage()) {
			return false;
		}
		
		return writeBitImage(regInvoiceAddressImage.getStartRec(), regInvoiceAddressImage.getNumofLines(), graphicData);
	}
	
	/**
	 * Get ADD mode
	 * 
	 * @return ADD mode
	 */
	public int getADDMode() {
		if (mFileAll == null) {
			return 0;
		}
		// 0x0e field
		byte[] data = readRawBytes(1, 14);
		if (data == null) {
			return 0;
		}
		// EY201 keeps this value in digit 4 of the field; other models keep it in digit 2.
		if (RegConnectInfo.checkRegSetType() == RegSetType.EY201) {
			return BinaryCodedDecimalTool.convertBCDtoInt(data, 4, 1);
		} else {
			return BinaryCodedDecimalTool.convertBCDtoInt(data, 2, 1);
		}
	}

	
	/**
	 * Get PGM Password
	 * 
	 * @return password 
	 */
	public int getPgmPassword() {
		if (mFileAll == null) {
			return 0;
		}
		int taxSys = 0;
		// Only EY240 carries this value; every other model returns 0.
		if (mRegSetType != RegSetType.EY240) {
			return 0;
		} else {
			// 0x0e field
			byte[] data = readRawBytes(2, 14);
			if (data == null) {
				return 0;
			}
			taxSys = BinaryCodedDecimalTool.convertBCDtoInt(data, 1, 4);
		}
		return taxSys;
	}
	
	/**
	 * Get ADD mode for CE1
	 * 
	 * @return ADD mode
	 */
	public int getADDModeCE1() {
		if (mFileAll == null) {
			return 0;
		}
		byte[] data = readRawBytes(14, 14);
		if (data == null) {
			return 0;
		}
		
		return BinaryCodedDecimalTool.convertBCDtoInt(data, 3, 1);
	}
	
	/**
	 * Get ADD mode for CE2
	 * 
	 * @return ADD mode
	 */
	public int getADDModeCE2() {
		if (mFileAll == null) {
			return 0;
		}
		byte[] data = readRawBytes(14, 14);
		if (data == null) {
			return 0;
		}
		
		return BinaryCodedDecimalTool.convertBCDtoInt(data, 5, 1);
	}
	
	/**
	 * Get main AMT symbol
	 * 
	 * @return main AMT symbol
	 */
	public String readMainAMTSymbol() {
		if (mFileAll == null) {
			return null;
		}
		// Symbols are byte slices of field 13, decoded with the same rules as readCharacter,
		// including 0xFF to '_'.
		return convertBytesToString(BinaryCodedDecimalTool.subBytes(readRawBytes(1, 13), 1, 2));
	}
	
	/**
	 * Get main ADD symbol
	 * 
	 * @return main ADD symbol
	 */
	public String readMainADDSymbol() {
		if (mFileAll == null) {
			return null;
		}
		return convertBytesToString(BinaryCodedDecimalTool.subBytes(readRawBytes(12, 13), 1, 1));
	}
	
	/**
	 * Get main SEP symbol
	 * 
	 * @return main SEP symbol
	 */
	public String readMainSEPSymbol() {
		if (mFileAll == null) {
			return null;
		}
		return convertBytesToString(BinaryCodedDecimalTool.subBytes(readRawBytes(12, 13), 3, 1));
	}
	
	/**
	 * Get EuroSub AMT symbol
	 * 
	 * @return EuroSub  AMT symbol
	 */
	public String readEuroSubAMTSymbol() {
		if (mFileAll == null) {
			return null;
		}
		return convertBytesToString(BinaryCodedDecimalTool.subBytes(readRawBytes(1, 13), 13, 2));
	}
	
	/**
	 * Get CE1 AMT symbol
	 * 
	 * @return CE1  AMT symbol
	 */
	public String readCE1AMTSymbol() {
		if (mFileAll == null) {
			return null;
		}
		return convertBytesToString(BinaryCodedDecimalTool.subBytes(readRawBytes(8, 13), 1, 2));
	}
	
	/**
	 * Get CE2 AMT symbol
	 * 
	 * @return CE2  AMT symbol
	 */
	public String readCE2AMTSymbol() {
		if (mFileAll == null) {
			return null;
		}
		return convertBytesToString(BinaryCodedDecimalTool.subBytes(readRawBytes(8, 13), 3, 2));
	}
	
	/**
	 * Get ADD mode for EuroSub
	 * 
	 * @return ADD mode
	 */
	public int getADDModeEuroSub() {
		if (mFileAll == null) {
			return 0;
		}
		byte[] data = readRawBytes(29, 14);
		if (data == null) {
			return 0;
		}
		
		return BinaryCodedDecimalTool.convertBCDtoInt(data, 1, 1);
	}
	
	/**
	 * Get QTY
	 * 
	 * @param recNo
	 *            : specify the record number
	 * @return QTY
	 */
	public long readQTY(int recNo) {
		if (mFileAll == null) {
			return 0;
		}

		long QTY_res = 0;
		byte[] data = readRawBytes(recNo, 1);
		if (data == null) {
			return 0;
		}

		QTY_res = BinaryCodedDecimalTool.convertBCDtoLong(data, 1, 10);
		return QTY_res;
	}

	/**
	 * Set QTY
	 * 
	 * @param recNo
	 *            : specify the record number
	 * @return set operation succeeded or not
	 */
	public boolean writeQTY(int recNo, long QTY) {
		if (mFileAll == null) {
			return false;
		}

		byte[] data = BinaryCodedDecimalTool.convertLongToBCD(QTY, 10);
		if (data == null) {
			return false;
		}

		// The 10-digit BCD value replaces field 1 without padding.
		boolean res = writeRawBytes(recNo, 1, data, null);
		return res;
	}
	
	/**
	 * Get AMT
	 * 
	 * @param recNo
	 *            : specify the record number
	 * @return AMT
	 */
	public long readAMT(int recNo) {
		if (mFileAll == null) {
			return 0;
		}

		long AMT_res = 0;
		byte[] data = readRawBytes(recNo, 2);
		if (data == null) {
			return 0;
		}

		AMT_res = BinaryCodedDecimalTool.convertBCDtoLong(data, 1, 10);
		return AMT_res;
	}

	/**
	 * Set AMT
	 * 
	 * @param recNo
	 *            : specify the record number
	 * @return set operation succeeded or not
	 */
	public boolean writeAMT(int recNo, long AMT) {
		if (mFileAll == null) {
			return false;
		}

		byte[] data = BinaryCodedDecimalTool.convertLongToBCD(AMT, 10);
		if (data == null) {
			return false;
		}

		boolean res = writeRawBytes(recNo, 2, data, null);
		return res;
	}
	
	/**
	 * Get FUNCTION CODE
	 * 
	 * @param recNo
	 *            : specify the record number
	 * @return FUNCTION CODE
	 */
	public int readFunctionCode(int recNo) {
		if (mFileAll == null) {
			return 0;
		}

		int code = 0;
		byte[] data = readRawBytes(recNo, 23);
		if (data == null) {
			return 0;
		}

		code = BinaryCodedDecimalTool.convertBCDtoInt(data, 1, 4);
		return code;
	}
	
	/**
	 * Get START TIME
	 * 
	 * @param recNo
	 *            : specify the record number
	 * @return START TIME
	 */
	public String readStartTime(int recNo) {
		if (mFileAll == null) {
			return null;
		}

		String startTime = null;
		byte[] data = readRawBytes(recNo, 122);
		if (data == null) {
			return null;
		}

		startTime = BinaryCodedDecimalTool.convertBCDtoString(data);
		return startTime;
	}

	/**
	 * Set START TIME
	 * 
	 * @param recNo
	 *            : specify the record number
	 * @return set operation succeeded or not
	 */
	public boolean writeStartTime(int recNo, int startTime) {
		if (mFileAll == null) {
			return false;
		}

		byte[] data = readRawBytes(recNo, 122);
		if (data == null) {
			return false;
		}

		// Rewrites only digits 1 to 4 of field 122, while readStartTime returns the whole field as
		// a BCD string.
		boolean res = writeRawBytes(recNo, 122, data, 1, 4, startTime);
		return res;
	}
	
	/**
	 * Get END TIME
	 * 
	 * @param recNo
	 *            : specify the record number
	 * @return END TIME
	 */
	public String readEndTime(int recNo) {
		if (mFileAll == null) {
			return null;
		}

		String endTime = null;
		byte[] data = readRawBytes(recNo, 123);
		if (data == null) {
			return null;
		}

		endTime = BinaryCodedDecimalTool.convertBCDtoString(data);
		return endTime;
	}

	/**
	 * Set END TIME
	 * 
	 * @param recNo
	 *            : specify the record number
	 * @return set operation succeeded or not
	 */
	public boolean writeEndTime(int recNo, int endTime) {
		if (mFileAll == null) {
			return false;
		}

		byte[] data = readRawBytes(recNo, 123);
		if (data == null) {
			return false;
		}

		boolean res = writeRawBytes(recNo, 123, data, 1, 4, endTime);
		return res;
	}
	
	
	/**
	 * Get NO. CUST
	 * 
	 * @param recNo
	 *            : specify the record number
	 * @return NO. CUST
	 */
	public long readCust(int recNo) {
		if (mFileAll == null) {
			return 0;
		}

		long cust = 0;
		byte[] data = readRawBytes(recNo, 124);
		if (data == null) {
			return 0;
		}

		cust = BinaryCodedDecimalTool.convertBCDtoLong(data, 1, 10);
		return cust;
	}

	/**
	 * Set NO. CUST
	 * 
	 * @param recNo
	 *            : specify the record number
	 * @return set operation succeeded or not
	 */
	public boolean writeCust(int recNo, long cust) {
		if (mFileAll == null) {
			return false;
		}

		byte[] data = BinaryCodedDecimalTool.convertLongToBCD(cust, 10);
		if (data == null) {
			return false;
		}

		boolean res = writeRawBytes(recNo, 124, data, null);
		return res;
	}
	
	/**
	 * Get GROSS AMT
	 * 
	 * @param recNo : Record Number
	 *            
	 * @return GROSS AMT
	 */
	public long readGrossAMT(int recNo){
		if (mFileAll == null) {
			return 0;
		}

		long ret = 0;
		byte[] data = readRawBytes(recNo, 8);
		if (data == null) {
			return 0;
		}

		ret = BinaryCodedDecimalTool.convertBCDtoLong(data, 1, 10);
		return ret;
	    
	}
	
	/**
	 * Set GROSS AMT
	 * 
	 * @param recNo
	 *            : specify the record number
	 * @return set operation succeeded or not
	 */
	public boolean writeGrossAMT(int recNo, long amt) {
		if (mFileAll == null) {
			return false;
		}

		byte[] data = BinaryCodedDecimalTool.convertLongToBCD(amt, 10);
		if (data == null) {
			return false;
		}

		boolean res = writeRawBytes(recNo, 8, data, null);
		return res;
	}
	
	/**
	 * Get NET QTY
	 * 
	 * @param recNo : Record Number
	 *            
	 * @return NET QTY
	 */
	public long readNetQTY(int recNo){
		if (mFileAll == null) {
			return 0;
		}

		long ret = 0;
		byte[] data = readRawBytes(recNo, 9);
		if (data == null) {
			return 0;
		}

		ret = BinaryCodedDecimalTool.convertBCDtoLong(data, 1, 10);
		return ret;
	    
	}
	
	/**
	 * Set NET QTY
	 * 
	 * @param recNo
	 *            : specify the record number
	 * @return set operation succeeded or not
	 */
	public boolean writeNetQTY(int recNo, long qty) {
		if (mFileAll == null) {
			return false;
		}

		byte[] data = BinaryCodedDecimalTool.convertLongToBCD(qty, 10);
		if (data == null) {
			return false;
		}

		boolean res = writeRawBytes(recNo, 9, data, null);
		return res;
	}
	
	/**
	 * Get NET AMT
	 * 
	 * @param recNo : Record Number
	 *            
	 * @return NET AMT
	 */
	public long readNetAMT(int recNo){
		if (mFileAll == null) {
			return 0;
		}

		long ret = 0;
		byte[] data = readRawBytes(recNo, 10);
		if (data == null) {
			return 0;
		}

		ret = BinaryCodedDecimalTool.convertBCDtoLong(data, 1, 10);
		return ret;
	    
	}
	
	/**
	 * Set NET AMT
	 * 
	 * @param recNo
	 *            : specify the record number
	 * @return set operation succeeded or not
	 */
	public boolean writeNetAMT(int recNo, long amt) {
		if (mFileAll == null) {
			return false;
		}

		byte[] data = BinaryCodedDecimalTool.convertLongToBCD(amt, 10);
		if (data == null) {
			return false;
		}

		boolean res = writeRawBytes(recNo, 10, data, null);
		return res;
	}
	
	/**
	 * Get EJ type
	 * 
	 * @param recNo
	 *            : specify the record number
	 * @return EJ type
	 */
	public int readEjType(int recNo) {
		if (mFileAll == null) {
			return 0;
		}

		int type = 0;
		byte[] data = readRawBytes(recNo, 191);
		if (data == null) {
			return 0;
		}

		type = BinaryCodedDecimalTool.convertBCDtoInt(data, 1, 2);
		return type;
	}
	
	/**
	 * Get EJ Data
	 * 
	 * @param recNo
	 *            : specify the record number
	 *            
	 * @return Comment | Department | PLU | Open Price  - all in string format
	 */
	public String readEjData(int recNo){
		if (mFileAll == null) {
			return null;
		}
		
		byte[] byteData = readRawBytes(recNo, 192);
		if (byteData == null) {
			return null;
		}
		
		String stringData="";
		
		// The type in field 191 decides the decoding: 0 is text, and 2, 10 and 50 are BCD. Any
		// other type gives an empty string, not null.
		int type = readEjType(recNo);
		if(type == 2)//PLU-BCD
			stringData = BinaryCodedDecimalTool.convertBCDtoString(byteData); 
		else if(type == 0)//COMMENT
			stringData = convertBytesToString(byteData);
		else if(type == 10)//DEPT-BCD
			stringData = BinaryCodedDecimalTool.convertBCDtoString(byteData);
		else if(type == 50)//OPEN PRICE, QTY, AMT
			stringData = BinaryCodedDecimalTool.convertBCDtoString(byteData);
		
		return stringData;
	}
	
	/**
	 * Write EJ type And Data
	 * 
	 * @param recNo
	 *            : specify the record number
	 * @param type 
	 *            : EJ type
	 * @param data 
	 *            : EJ data
	 * @return operation succeeded or not
	 */
	public boolean writeEjTypeAndData(int recNo, int type, String data) {
		if (mFileAll == null) {
			return false;
		}
		// Get Byte Data For Type
		byte[] dataTypeField = readRawBytes(recNo, 191);
		if (dataTypeField == null) {
			return false;
		}
		// Set EJ type
		if (!writeRawBytes(recNo, 191, dataTypeField, 1, 2, type)) {
			return false;
		}

		// Create bcd data.
		byte[] dataPLUField;
		// Every type other than 0 is BCD-encoded, including types not listed.
		if(type == 2)//PLU-BCD
			dataPLUField = BinaryCodedDecimalTool.convertStringToBCD(data);
		else if (type == 0)//COMMENT
			dataPLUField = convertStringToBytes(data);
		else if(type == 10)//DEPT-BCD
			dataPLUField = BinaryCodedDecimalTool.convertStringToBCD(data);
		else if(type == 50)//OPEN PRICE, QTY, AMT
			dataPLUField = BinaryCodedDecimalTool.convertStringToBCD(data);
		else
			dataPLUField = BinaryCodedDecimalTool.convertStringToBCD(data);
		
		if (!writeRawBytes(recNo, 192, dataPLUField, null)) {
			return false;
		}
		// Field 193 is reset to 0x00 after each data write.
		boolean res = writeRawBytes(recNo, 193, new byte[] {(byte) 0x00}, null);
		return res;
	}

	/**
	 * Get EJ dummy
	 * 
	 * @param recNo
	 *            : specify the record number
	 * @return EJ dummy
	 */
	public int readEjDummy(int recNo) {
		if (mFileAll == null) {
			return 0;
		}

		int type = 0;
		byte[] data = readRawBytes(recNo, 193);
		if (data == null) {
			return 0;
		}

		type = BinaryCodedDecimalTool.convertBCDtoInt(data, 1, 2);
		return type;
	}
	
	/**
	 * Set EJ dummy
	 * 
	 * @param recNo
	 *            : specify the record number
	 * @return operation succeeded or not
	 */
	public boolean writeEjDummy(int recNo, int type) {
		if (mFileAll == null) {
			return false;
		}
		// Get Byte Data For Type
		byte[] data = readRawBytes(recNo, 191);
		if (data == null) {
			return false;
		}

		boolean res = writeRawBytes(recNo, 191, data, 1, 2, type);
		return res;
	}
	
	/**
	 * Get Clerk Number
	 * 
	 * @param recNo
	 *            : specify the record number
	 * @return Clerk Number
	 */
	public int readClerkNumber(int recNo) {
		if (mFileAll == null) {
			return 0;
		}

		int type = 0;
		byte[] data = readRawBytes(recNo, 152);
		if (data == null) {
			return 0;
		}

		type = BinaryCodedDecimalTool.convertBCDtoInt(data, 1, 4);
		return type;
	}

	/**
	 * Set Clerk Number
	 * 
	 * @param recNo
	 *            : specify the record number
	 * @return set operation succeeded or not
	 */
	public boolean writeClerkNumber(int recNo, int clerkNo) {
		if (mFileAll == null) {
			return false;
		}

		byte[] data = BinaryCodedDecimalTool.convertIntToBCD(clerkNo, 4);
		if (data == null) {
			return false;
		}

		boolean res = writeRawBytes(recNo, 152, data, null);
		return res;
	}
	
	/**
	 * Get Attend Type
	 * 
	 * @param recNo
	 *            : specify the record number
	 * @return Attend Type
	 */
	public int readAttendType(int recNo) {
		if (mFileAll == null) {
			return 0;
		}

		int type = 0;
		byte[] data = readRawBytes(recNo, 154);
		if (data == null) {
			return 0;
		}

		type = BinaryCodedDecimalTool.convertBCDtoInt(data, 1, 2);
		return type;
	}

	/**
	 * Set Attend Type
	 * 
	 * @param recNo
	 *            : specify the record number
	 * @return set operation succeeded or not
	 */
	public boolean writeAttendType(int recNo, int type) {
		if (mFileAll == null) {
			return false;
		}

		byte[] data = BinaryCodedDecimalTool.convertIntToBCD(type, 2);
		if (data == null) {
			return false;
		}

		boolean res = writeRawBytes(recNo, 154, data, null);
		return res;
	}
	
	/**
	 * Get Attend Date
	 * 
	 * @param recNo
	 *            : specify the record number
	 * @return Attend Date
	 */
	public String readAttendDate(int recNo) {
		if (mFileAll == null) {
			return null;
		}

		String type = null;
		byte[] data = readRawBytes(recNo, 148);
		if (data == null) {
			return null;
		}

		type = BinaryCodedDecimalTool.convertBCDtoString(data);
		return type;
	}

	/**
	 * Set Attend Date
	 * 
	 * @param recNo
	 *            : specify the record number
	 * @return set operation succeeded or not
	 */
	public boolean writeAttendDate(int recNo, int date) {
		if (mFileAll == null) {
			return false;
		}

		byte[] data = readRawBytes(recNo, 148);
		
		if (data == null) {
			return false;
		}

		// Rewrites only digits 1 to 6 of field 148; the rest of the field keeps its bytes.
		boolean res = writeRawBytes(recNo, 148, data, 1, 6, date);
		return res;
	}
	
	/**
	 * Get Attend Time
	 * 
	 * @param recNo
	 *            : specify the record number
	 * @return Attend Time
	 */
	public String readAttendTime(int recNo) {
		if (mFileAll == null) {
			return null;
		}

		String type = null;
		byte[] data = readRawBytes(recNo, 149);
		if (data == null) {
			return null;
		}

		type = BinaryCodedDecimalTool.convertBCDtoString(data);
		return type;
	}

	/**
	 * Set Attend Time
	 * 
	 * @param recNo
	 *            : specify the record number
	 * @return set operation succeeded or not
	 */
	public boolean writeAttendTime(int recNo, int time) {
		if (mFileAll == null) {
			return false;
		}

		byte[] data = readRawBytes(recNo, 149);
		if (data == null) {
			return false;
		}

		// Rewrites only digits 1 to 4 of field 149.
		boolean res = writeRawBytes(recNo, 149, data, 1, 4, time);
		return res;
	}
// Private methods

	private byte[] readRawBytes(int recNo, int fieldID) {
		// Returns null when the record or the field is absent, and callers turn that into their
		// default value.
		SectionFData sectionFData = PhysicalFileTool.getSectionFData(mFileAll, mFNO,
				recNo);
		
		if(sectionFData == null){
			return null;
		}
		
		byte[] data = sectionFData.read(fieldID);
				
		
		if (data == null) {
			return null;
		}
		return data;
	}

	/**
	 * Writes data to one field of record recNo in file mFNO. With a non-null bcdFlag, the data is
	 * first cut or padded to the field length with that byte. With null, it goes to
	 * SectionFData.write unchanged. A null data array or a missing record returns false.
	 */
	private boolean writeRawBytes(int recNo, int fieldID, byte[] data, Integer bcdFlag) {
		if (data == null) {
			return false;
		}
		SectionFData sectionFData = PhysicalFileTool.getSectionFData(mFileAll, mFNO,
				recNo);
		if (sectionFData == null) {
			return false;
		}
		if (bcdFlag != null) {
			int fieldLength = sectionFData.getFieldLength(fieldID);
			data = padWithSpecificByte(data, fieldLength, (byte) (bcdFlag.intValue()));
		}
		boolean res = sectionFData.write(fieldID, data);
		if (res == false) {
			return false;
		}

		return true;
	}

	/**
	 * Rewrites a run of BCD digits inside an existing field and keeps every other nibble as it was
	 * read. Digits count from 1, high nibble first, so startDigit 1 is the high nibble of byte 0.
	 * Example: data {0x12, 0x34} with startDigit 2, digit 2 and value 7 gives the string "07" and
	 * the result {0x10, 0x74}.
	 */
	private boolean writeRawBytes(int recNo, int fieldID, byte[] data, int startDigit, int digit, int value) {
		if (data == null) {
			return false;
		}

		// The value must be non-negative and fit in digit decimal digits. A longer string returns
		// false and nothing is written. A '-' sign would reach Integer.parseInt below and throw
		// NumberFormatException.
		String strVal = String.valueOf(value);
		if (strVal.length() > digit) {
			return false;
		}

		// Left-pads with zeros to exactly digit characters, so bcdDigit walks the string in step
		// with the target nibbles. Example: digit 4 and value 37 give "0037".
		String zero = "";
		for (int i=0; i<(digit - strVal.length()); i++) {
			zero += "0";
		}

		String val = zero + strVal;

		byte[] updateData = new byte[data.length];
		int bcdDigit = 0;
		int fieldDigit = 0;

		for(byte b: data){
			for (int i=0; i<2; i++) {
				// fieldDigit counts nibbles across the whole field. Only zero-based positions
				// startDigit-1 through startDigit+digit-2 are replaced.
				if (fieldDigit >= startDigit - 1 && fieldDigit < startDigit - 1 + digit) {
					byte tempData = b;
					if (i == 0) {
						// The high nibble takes the new digit, so the low nibble is kept with the
						// 0x0f mask before the digit is added.
						tempData = (byte) (b & 0x0f);
						int cVal = Integer.parseInt(String.valueOf(val.charAt(bcdDigit))) << 4;
						tempData =  (byte) (tempData + cVal);
					} else {
						// The low nibble takes the new digit, so the high nibble is kept with the
						// 0xf0 mask.
						tempData = (byte) (b & 0xf0);
						int cVal = Integer.parseInt(String.valueOf(val.charAt(bcdDigit)));
						tempData =  (byte) (tempData + cVal);
					}
					b =  (byte) tempData;
					bcdDigit++;
				}
				fieldDigit++;
			}
			// After both nibbles of a byte, fieldDigit equals 2 × (byte index + 1). So
			// fieldDigit/2-1 is the index of the byte just processed.
			updateData[fieldDigit/2-1] = b;
		}

		// updateData keeps the length of the field as read, so it is written without padding.
		boolean bRet = writeRawBytes(recNo, fieldID, updateData, null);
		return bRet;
	}

	/**
	 * Does the same nibble rewrite, but takes each character of value as a hex digit, so nibbles
	 * 0xA to 0xF can be stored. Example: Integer.toHexString(10) gives "a", which is stored as the
	 * single nibble 0xA.
	 */
	private boolean writeRawBytes(int recNo, int fieldID, byte[] data, int startDigit, int digit, String value) {
		if (data == null) {
			return false;
		}

		String strVal = value;
		// A null value throws here. A value longer than digit returns false with nothing written.
		if (strVal.length() > digit) {
			return false;
		}

		String zero = "";
		for (int i=0; i<(digit - strVal.length()); i++) {
			zero += "0";
		}

		String val = zero + strVal;

		byte[] updateData = new byte[data.length];
		int bcdDigit = 0;
		int fieldDigit = 0;

		for(byte b: data){
			for (int i=0; i<2; i++) {
				if (fieldDigit >= startDigit - 1 && fieldDigit < startDigit - 1 + digit) {
					byte tempData = b;
					if (i == 0) {
						tempData = (byte) (b & 0x0f);
						int cVal = getHexStringToInt(val.charAt(bcdDigit)) << 4;
						tempData =  (byte) (tempData + cVal);
					} else {
						tempData = (byte) (b & 0xf0);
						int cVal = getHexStringToInt(val.charAt(bcdDigit));
						tempData =  (byte) (tempData + cVal);
					}
					b =  (byte) tempData;
					bcdDigit++;
				}
				fieldDigit++;
			}
			updateData[fieldDigit/2-1] = b;
		}

		boolean bRet = writeRawBytes(recNo, fieldID, updateData, null);
		return bRet;
	}

	/**
	 * Maps one hex character to its nibble value, ignoring case. Any character other than 0-9 or
	 * a-f makes Integer.parseInt throw NumberFormatException.
	 */
	private int getHexStringToInt(char val) {
		String lowVal = String.valueOf(val);
		lowVal = lowVal.toLowerCase(); 
		int value = 0;
		switch(lowVal) {
			case "a": value = 0xa; break;
			case "b": value = 0xb; break;
			case "c": value = 0xc; break;
			case "d": value = 0xd; break;
			case "e": value = 0xe; break;
			case "f": value = 0xf; break;
			default: value = Integer.parseInt(lowVal); break;
		}

		return value;
	}
	
	/**
	 * Decodes a character field with the configured character set. Before decoding, 0xFF becomes
	 * '_' and 0x00 becomes a space, and this rewrites the passed array in place. Returns null when
	 * the character set name is not supported by the JDK.
	 */
	private String convertBytesToString(byte[] data) {
		if (data == null) {
			return null;
		}
		String resStr = null;
		try {
			byteFFtoUnderScore(data);
			String characterSetTable;
			if (mContext != null)
				characterSetTable = RegConnectInfo.getCharacterSetTable(mContext, null);
			else
				characterSetTable = RegConnectInfo.getCharacterSetTable(null);
			
			// Support IBM-864 Arabic character codeset
            if(characterSetTable.equals("IBM864")) {
                // For IBM864, the bytes go through Encoding.convertArabicFormat before the JDK
                // decoder sees them.
                data = Encoding.convertArabicFormat(data);
            } 
			
			resStr = new String(data, characterSetTable);
			// Map specific IBM864 bytes to their Arabic presentation forms, byte by byte
			if(characterSetTable.equals("IBM864")) {
				// The substitution needs exactly one decoded char per byte, so that charAt(i)
				// lines up with data[i]. If the lengths differ, or the field is empty, the decoded
				// string is kept as is.
				if(resStr.length()==data.length && data.length>0){
					String List[][] = {{"155","\uFEF9"},{"156","\uFEF9"},{"159","\uFE73"},{"166","\uFE87"},{"167","\uFE88"}};
					String finalString = "";
					int i=0;
					for(byte byt: data){
						// Masks to 0..255 so the decimal keys in List compare against unsigned
						// values. Without the mask, bytes above 127 would be negative and never
						// match.
						int b = byt & 0xff;
						String stringData =  String.valueOf(resStr.charAt(i));
						for(int ii=0;ii<List.length;ii++){
							if(b==Integer.valueOf(List[ii][0])){
								stringData =  List[ii][1];
								break;
							}
						}
						i++;
						finalString = finalString + stringData;
					}
					resStr = finalString;
				}	
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
		return resStr;
	}

	/**
	 * Encodes text for a character field one char at a time. Every '_' ends up as 0xFF: on JP
	 * models inside the loop, on other models by the pass at the end. For IBM864, the whole string
	 * is re-encoded with the CP864 encoder and the loop result is dropped. Returns null on an
	 * unsupported character set name.
	 */
	private byte[] convertStringToBytes(String str) {
		byte[] byteData = null;
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			String characterSetTable;
			if (mContext != null)
				characterSetTable = RegConnectInfo.getCharacterSetTable(mContext, null);
			else
				characterSetTable = RegConnectInfo.getCharacterSetTable(null);

			for (int i=0; i<str.length(); i++) {
				// Encoding a single char at a time lets each char's own bytes be checked for the
				// lone byte 0x5F.
				byte[] tmpData = str.substring(i, i+1).getBytes(characterSetTable);
				// JP models store '_' as 0xFF
				if (RegConnectInfo.checkRegSetType().isJP() && null!=tmpData && tmpData.length==1 && tmpData[0]==0x5F){
					tmpData[0]=(byte)0xFF;
				}
				bos.write(tmpData);
			}

			byteData = bos.toByteArray();
			// Support IBM-864 Arabic character codeset
            if(characterSetTable.equals("IBM864")) {
                Encoding encoding = new Encoding("CP864");
                encoding.setCP864(true);
                byteData = encoding.getBytes(str);
            }
			
			bos.close();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			// An IOException in the loop leaves byteData null, so the method returns null.
			e.printStackTrace();
		}
		// Non-JP models store '_' as 0xFF
		if(!RegConnectInfo.checkRegSetType().isJP()) {
			byteUnderScoreToFF(byteData);
		}
		return byteData;
	}
	
	// Utility
	// When reading, 0xFF becomes '_' [0x5F] and 0x00 becomes a space
	private void byteFFtoUnderScore(byte[] data) {
		// Used before decoding. It works in place on the array passed in.
		if (data == null) {
			return;
		}
		for (int i=0; i<data.length; i++) {
			if (toUnsignedInt(data[i]) == 255) {
				data[i] = (byte) 0x5F;
			} else if(toUnsignedInt(data[i]) == 0){
				data[i] = (byte) 0x20;
			}
		}
	}
	
	private void byteUnderScoreToFF(byte[] data) {
		if (data == null) {
			return;
		}
		for (int i=0; i<data.length; i++) {
			if(data[i] == 0x5F) 
				data[i] = (byte) 0xFF;
		}
	}

	/**
	 * Keeps the bytes before the first 0xEE, the pad byte writeOBR uses. Example: {0x12, 0x34,
	 * 0xEE, 0xEE} gives {0x12, 0x34}. A field that starts with 0xEE gives an empty array, and a
	 * field with no 0xEE gives a full-length copy.
	 */
	private byte[] trim0xEE(byte[] data) {
		if (data == null) {
			return null;
		}
		int dataLen = 0;
		for(byte b: data){
			if(b == (byte) 0xEE) {
				break;
			}
			dataLen++;
		}
		byte[] ret = new byte[dataLen];
		for (int i=0; i<ret.length; i++) {
			ret[i] = data[i];
		}
		return ret;
	}
	
	// Utility
	private byte[] padWithSpecificByte(byte[] data, int length, byte val) {
		if (data == null) return null;
		// A non-positive length yields null, not an empty array.
		if (length <= 0) return null;

		// Data longer than length is cut to length; shorter data is filled with val. Example:
		// {0x12} with length 3 and val 0xEE gives {0x12, 0xEE, 0xEE}.
		byte[] padded = new byte[length];

		for (int i=0; i<length; i++) {
			if (i<data.length) {
				padded[i] = data[i];
			} else {
				padded[i] = (byte)val;
			}
		}

		return padded;
	}

	// Utility
	private int convertBytesToInt(byte[] data) {
		return BinaryCodedDecimalTool.convertBytesToInt(data);
	}

	// Utility
	private byte[] convertIntToBytes(int val) {
		return BinaryCodedDecimalTool.convertIntToBytes(val);
	}

	/**
	 * Field 37 holds a day count from 2000-01-01. Example: 31 gives "20000201", and 366 gives
	 * "20010101" because 2000 is a leap year.
	 */
	private String convertUpdateDateToYYYYMMDD(byte[] data) {
		short udOffset = BinaryCodedDecimalTool.convertBytesToShort(data);

		Date newDate = new Date();
		// getInstance keeps the current time of day after set(), but only the date is formatted,
		// so the time does not show.
		Calendar c = Calendar.getInstance();
		c.set(2000, 0, 1); // 2000/01/01
		c.add(Calendar.DATE, udOffset);

		newDate = c.getTime();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

		return sdf.format(newDate);
	}

	/**
	 * Inverse of convertUpdateDateToYYYYMMDD: "20000201" gives 31. The input must be exactly 8
	 * characters. SimpleDateFormat is lenient by default, so a month 13 or a day 32 rolls over
	 * instead of failing.
	 */
	private byte[] convertYYYYMMDDtoUpdateDate(String udStr) {
		if (udStr == null) {
			return null;
		}
		if (udStr.length() != 8) {
			return null;
		}

		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));

		long diffDays = 0;

		Date baseDate;
		try {
			baseDate = format.parse("20000101"); // 2000/01/01
			Date inputDate = format.parse(udStr); // yyyyMMdd

			long diff = inputDate.getTime() - baseDate.getTime(); // milli seconds
			diffDays = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}

		// The day count must fit in a short, at most 32767 days after the base date. Dates before
		// 2000-01-01 give a negative count.
		return BinaryCodedDecimalTool.convertShortToBytes((short) diffDays);
	}


	// Check the process of bit
	// Bit On.
	private int bitOn(int baseData, int dispData) {
		if(dispData >= 1 && dispData <= 4) {
			return baseData | dispData;
		}
		return 0;
	}

	// Bit Off
	private int bitOff(int baseData, int dispData) {
		// Masks outside 1 to 4 leave the digit unchanged.
		if(dispData >= 1 && dispData <= 4) {
			return baseData & ~dispData;
		}
		return baseData;
	}

	// Return value of Bit
	private boolean isBitOn(int baseData, int dispData) {
		// Masks outside 1 to 4 always read as off.
		if(dispData >= 1 && dispData <= 4) {
			if((baseData & dispData) != 0) {
				return true;
			}
		}
		return false;
	}

	// Return the value of a Bit of Memory
	public boolean isBitOn(int recNo, int digit, int bit, int dispData) {
		// Reads the option digits of field 14 and tests the mask. A missing record reads as set
		// (true). So getters that negate the result report false, and getters that pass it through
		// report true.
		byte[] data = readRawBytes(recNo, 14);
		if (data == null) {
			return true;
		}
		return isBitOn(BinaryCodedDecimalTool.convertBCDtoInt(data, digit, bit), dispData);
	}
	
	// Set the value to Bit of Memory
	private boolean bitOnOff(int recNo, int digit, int bit, int dispData, boolean isOn) {
		// Does a read-modify-write of the option digits in field 14. Only the addressed digits
		// change, and the rest of the field is written back as read. A missing record returns
		// false and nothing is written.
		byte[] data = readRawBytes(recNo, 14);
		if (data == null) {
			return false;
		}
		// Example: a digit value of 5 becomes 7 when mask 2 is set, and becomes 1 when mask 4 is
		// cleared.
		int bitData = BinaryCodedDecimalTool.convertBCDtoInt(data, digit, bit);

		if (isOn) {
			bitData = bitOn(bitData, dispData);
		} else {
			bitData = bitOff(bitData, dispData);
		}
		return writeRawBytes(recNo, 14, data, digit, bit, bitData);
	}
	
	public static int toUnsignedInt(byte x) {
		// Example: (byte) 0xFF, which is -1, gives 255.
		return ((int) x) & 0xff;
	}
	
    /**
     * Accepts only non-empty strings of digits. Character.isDigit also accepts non-ASCII decimal
     * digits, such as Arabic-Indic ones.
     */
    private boolean isNumber(String str) {
    	
    	if (str == null || str.length() == 0) {
    		return false;
    	}

        for (int i=0; i<str.length(); i++) {
            if (!Character.isDigit(str.charAt(i)))
                return false;
        }

        return true;
    }
    // Read the multi line string message
    private String[] readMultiLineAsString(int fieldId, int startRec, int numofLines) {
		// Reads numofLines consecutive records from startRec, one string per record. Any missing
		// record makes the whole result null, and zero lines also give null rather than an empty
		// array.
		if (startRec < 0) {return null;}
		if (numofLines < 0) {return null;}

		List<String> list = new ArrayList<String>();

		for (int i=startRec; i<(startRec + numofLines); i++) {
			byte[] data = readRawBytes(i, fieldId);
			if (data == null) {
				return null;
			}
			String msg = convertBytesToString(data);
			list.add(msg);
		}
		
		if (list.size() == 0) {
			return null;
		}

		String[] ret = list.toArray(new String[list.size()]);

		return ret;
    }
    
    // Write the multi line string message
    private boolean writeMultiLineAsString(int fieldId, int startRec, int numofLines, String value[]) {
		// Writes one value per record from startRec. Lines past the end of value, or every line
		// when value is null, are written blank, and values beyond numofLines are ignored. The
		// first failed write returns false, with the earlier lines already changed.
		if (startRec < 0) {return false;}
		if (numofLines < 0) {return false;}

		int idx = 0;

		for (int i=startRec; i<(startRec + numofLines); i++) {
			String msg = "";
			if (value != null && idx<value.length) {
				msg = value[idx];
			}
			byte[] data = convertStringToBytes(msg);
			// Support IBM-864 Arabic character codeset
	        String characterSetTable;
			if (mContext != null)
				characterSetTable = RegConnectInfo.getCharacterSetTable(mContext, null);
			else
				characterSetTable = RegConnectInfo.getCharacterSetTable(null);

	        if(characterSetTable.equals("IBM864")) {
	            Encoding encoding = new Encoding("CP864");
	            encoding.setCP864(true);
	            data = encoding.getBytes(msg);
	        } 
			if(data == null) {
				return false;
			}

			// Each line is padded to the field length with spaces, so older text is cleared.
			boolean res = writeRawBytes(i, fieldId, data, Integer.valueOf(' '));
			if(!res) {return false;}

			idx++;
		}
		
		return true;
    }

	//	 Read POP, Pop Logo, Address Image, PLU Image
	public byte[] readBitImage(int startRec, int numofLines) {
		// Concatenates field 155 of numofLines consecutive records. Bits are stored inverted, so
		// each line is flipped back. Any missing record, or zero lines, gives null.
		if (startRec < 0) {return null;}
		if (numofLines < 0) {return null;}
		
		ByteArrayOutputStream bos = new ByteArrayOutputStream();

		for (int i=startRec; i<(startRec + numofLines); i++) {
			byte[] data = readRawBytes(i, 155);
			if (data == null) {
				return null;
			}
			data = inverseBytes(data);
			try {
				bos.write(data);
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}
		if(bos.size() == 0) {
			return null;
		}
		
		return bos.toByteArray();
	}

	// Write POP, Pop Logo, Address Image, PLU Image
	public boolean writeBitImage(int startRec, int numofLines, byte[] data) {
		// Splits the image into lines the size of field 155 and stores them bit-inverted. The
		// length must be a multiple of the field length of the first record and must cover
		// numofLines lines, or System.arraycopy throws. Example: field length 48 and 3 lines need
		// 144 bytes; bytes beyond that are ignored.
		if (startRec < 0) {return false;}
		if (numofLines < 0) {return false;}
		if (data == null) {return false;}

		SectionFData fd = PhysicalFileTool.getSectionFData(mFileAll, mFNO, startRec);
		if (fd == null) {return false;}
		int fieldLength = fd.getFieldLength(155);

		if (data.length % fieldLength != 0) {
			return false;
		}

		byte[] byteData = inverseBytes(data);

		int from = 0;

		for (int i=startRec; i<(startRec + numofLines); i++) {
			byte[] nowData = new byte[fieldLength];
			System.arraycopy(byteData, from, nowData, 0, fieldLength);
			// A failed line returns false, and the lines before it stay written.
			boolean res = writeRawBytes(i, 155, nowData, null);
			if (res == false) {
				return false;
			}

			from += fieldLength;
		}

		return true;
	}

	/**
	 * Flips every bit, so 0x0F becomes 0xF0. Null or empty input gives null.
	 */
	private byte[] inverseBytes(byte[] data) {
		if (data == null || data.length == 0) return null;

		byte[] newData = new byte[data.length];
		for (int i=0; i<data.length; i++) {
			newData[i] = (byte) ((~data[i]) & 0xff);
		}

		return newData;
	}
	
	/**
	 * Indicate to use GST (Goods and Service Tax) 
	 * @return true: USE GST <br>
	 *         false: NOT USE GST
	 */
	public boolean isGST(){
		if(mFileAll == null){
			return false;
		}

		byte[] data = readRawBytes(1, 14);
		if (data == null) {
			return false;
		}

		return (BinaryCodedDecimalTool.convertBCDtoInt(data, 9, 1) == 7) ;
	}

	/**
	 * Indicate to use EURO Currency Symbol
	 * @return true : Euro Currency Symbol <br>
	 * 		   false: Not Euro Currency Symbol
	 */
	public boolean isEURO(){
		if(mFileAll == null){
			return false;
		}

		byte[] data = readRawBytes(8, 14);

		if(data == null){
			return false;
		}

		int res = BinaryCodedDecimalTool.convertBCDtoInt(data, 4, 1);

		return res==1 || res==3;
	}
}
