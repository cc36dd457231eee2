package jp.co.dradania.exconnect.connectlibrary;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class BluetoothRegDataDeal {

	private BluetoothDevice mDevice = null;
	private BluetoothGatt mGatt = null;
	private Context mContext;
	private int mDealno = 0;
	private int mDealnoBak = 0;
	private String mJobMode = null;
	private int sendreceivedatadealMode = 0;
	public static int SENDRECEIVEDDATADEALMODE_END = 1;
	private int mProgressDialogCanceled = 0;

	private BluetoothGattCharacteristic mCh =null;
	private int mStatus = 0;
	private int mSeq = 0;
	private int mPacketLength = 0;
	private int mReceivedLength = 0;
	private int mOffsetWrite = 0;
	private ByteBuffer mBuffer;
	private ByteBuffer mReceivedData;
	private int mReceivedDataLength = 0;
	private int mReceivedDataCount = 0;
	private byte mReceivedDataTYPE = (byte)0x00;
	private byte mReceivedDataSEQ = (byte)0x00;
	private byte mReceivedDataTEXT = (byte)0x00;
	private int mSendDealSettingResult = 0;
	private ByteBuffer mTempBuffer;
	private String mRegCode = null;
	private byte mTransfer = 0;
	private String mFileNo = null;
	private String mFileDateTime = null;
	private String mBdCode = null;
	private File mFile = null;
	private int errorno = 0;
	private int enddealflg = 0;
	private final BluetoothGattCallback mGattcallback;
	private int dealnonextcount_no3 = 0;
	private int dealnonextcount_no4 = 0;
	private int dealnonextcount_no5 = 0;
	private int dealnonextcount_no9 = 0;
	private int dealnonextcount_no11 = 0;
	private BleRegScanner mBleRegScanner;
	private BleRegConnecter mBleRegConnecter;

	// ログ出力は行わない
	private static class LogDsp {
		public static int d(String s, String s1) {
			return 0;
		}

		public static int e(String s, String s1) {
			return 0;
		}

		public static int i(String s, String s1) {
			return 0;
		}
	}

	public boolean initDeal(String regCode)
	{
		mRegCode = regCode;
		errorno = 0;
		boolean ret = isBLESupported(mContext);
		if(ret == false){
			errorno = -60001;
			CommandHandlerSendMessage(1009);
			return false;
		}

		// initDeal returns true before scanning and connecting finish. Failures after this point
		// are reported only through message 1009.
		new Thread(new Runnable() {
			public void run() {
				mDevice = mBleRegScanner.bindBdcode(mBdCode);
				if(mDevice == null) {
					errorno = -60001;
					CommandHandlerSendMessage(1009);
					return;
				}
				mBleRegScanner.stop();
				LogDsp.d("BluetoothRegDataDeal", "mDevice.name=" + mDevice.getName() + ",address=" + mDevice.getAddress() + ",bondstate=" + String.valueOf(mDevice.getBondState()));
				try {
					final BluetoothManager manager = getManager(mContext);
					int conectstat = manager.getConnectionState(mDevice,BluetoothProfile.GATT);	//0:切断中 1:接続中 2:接続済
					// Only on SUNMI devices does an existing or pending GATT connection abort the
					// deal. Other devices carry on and reconnect.
					if(conectstat != BluetoothGatt.STATE_DISCONNECTED) {
						if (Build.BRAND.equals("SUNMI")) {
							errorno = -60001;
							CommandHandlerSendMessage(1009);
							return;
						}
					}
				}catch (Exception e) {
					e.printStackTrace();
				}

				// Any earlier link is dropped before a new connect is made.
				mBleRegConnecter.disconnect();
				mGatt = mBleRegConnecter.connect(mDevice, mGattcallback);
				if (mGatt == null) {
					errorno = -60001;
					CommandHandlerSendMessage(1009);
					mStatus = 0;
					return;
				}
				mStatus = 2;		//connected

				// resetSequence clears mTempBuffer, so that buffer must already be allocated at
				// this point.
				resetSequence();
			}
		}).start();
		return true;
	}

	public void endDeal() {
		endDeal(SENDRECEIVEDDATADEALMODE_END);
	}

	public void endDeal(int sendreceivedatadealmode) {
		LogDsp.d("BluetoothRegDataDeal", "*********************************************************");
		LogDsp.d("BluetoothRegDataDeal", "*** endDeal START ***");
		LogDsp.d("BluetoothRegDataDeal", "*********************************************************");
		if(mGatt != null) {
			try {
				enddealflg = 1;
				// No disconnect is requested when the status is 0 or 3.
				if (mStatus != 3 && mStatus != 0) {
					LogDsp.d("BluetoothRegDataDeal", "*** endDeal(mConnGatt.disconnect) ***");
					mBleRegConnecter.disconnect();
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
			mGatt = null;
		}
		else{
			LogDsp.d("BluetoothRegDataDeal", "mGatt=null");
		}
		mStatus = 0;			//disconnect
		mGatt = null;
		mCh = null;

		// A negative mode keeps the previous sendreceivedatadealMode.
		if(sendreceivedatadealmode >= 0) {
			sendreceivedatadealMode = sendreceivedatadealmode;
		}
		// Message 1003 is sent even when there was no GATT connection.
		CommandHandlerSendMessage(1003);
		LogDsp.d("BluetoothRegDataDeal", "*********************************************************");
		LogDsp.d("BluetoothRegDataDeal", "*** endDeal END ***");
		LogDsp.d("BluetoothRegDataDeal", "*********************************************************");

	}

	private static boolean isBLESupported(Context context) {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
	}

	private static BluetoothManager getManager(Context context) {
		return (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
	}

	private void bytedataLogDsp(String TAG, byte[] buffer)
	{
		bytedataLogDsp(TAG, buffer,null);
	}

	// SEQをリセットします。
	private boolean resetSequence(){
		LogDsp.d("BluetoothRegDataDeal", "*** resetSequence ***");
		mPacketLength = 0;
		mReceivedLength = 0;
		mOffsetWrite = 0;
		mSeq = 1;
		mTempBuffer.clear();
		mBuffer = null;
		return true;
	}

	// 受信されたデータの解析を行います。
	private int analyzeData(byte[] value) {
		LogDsp.d("BluetoothRegDataDeal", "*** analyzeData START ***");
		// The timer is stopped for every chunk. The cancel path below returns without restarting
		// it.
		stopTimeOut();
		if (mProgressDialogCanceled == 1) {
			//ProgressDialogをキャンセルした場合
			LogDsp.d("BluetoothRegDataDeal", "*** analyzeData Canceled ***");
			return 0;
		}

		for (final byte b : value){

			switch(mSeq){
				case 1:	//Packet LEN

					LogDsp.d("BluetoothRegDataDeal", "*** SEQ_LEN1 START *** "+ String.format("[%02X]",b));
					mReceivedLength = 0;
					mPacketLength = (int)((int)b & 0x000000ff);
					mPacketLength = mPacketLength & 0x00ff;
					mSeq = 2;
					mTempBuffer.put(b);
					break;
				case 2:	//Packet LEN*256

					LogDsp.d("BluetoothRegDataDeal", "*** SEQ_LEN2 START *** "+ String.format("[%02X]",b));
					// The byte is sign-extended before the multiply, so the mask keeps only the
					// high byte. For example, 0xFF gives -256, and masking that yields 0xFF00
					// (65280).
					int len2 = (int)( b * 256);
					len2 = len2 & 0x0000ff00;
					mPacketLength = mPacketLength + len2;
					mSeq = 3;
					mTempBuffer.put(b);
					LogDsp.d("BluetoothRegDataDeal", "mPacketLength + 2 ="+String.valueOf(mPacketLength + 2));
					// A length of 0 or 1 is rejected because mReceivedLength would already be past
					// mPacketLength - 1, so the sum state would never be reached.
					if (mPacketLength < 2) {
						writeNACK();
						resetSequence();
						break;
					}
					// The length counts the data bytes plus the sum byte, and the buffer also
					// holds the two length bytes. For example, length bytes 05 00 give
					// mPacketLength 5: four data bytes, one sum byte and a 7-byte buffer.
					mBuffer = ByteBuffer.allocate(mPacketLength + 2);
					mBuffer.put(mTempBuffer.array());
					// In other cases the payload is not cleared, so it builds up across frames
					// until it is written to the file below.
					if (mDealno == 2 ||
							(mJobMode.equals("9005") && (mDealno == 1 || mDealno == 3)) ||
							(mJobMode.equals("9007") && (mDealno == 1 || mDealno == 3))) {
						mReceivedData.clear();
						mReceivedDataLength = 0;
					}
					mReceivedDataCount = 0;
					mReceivedDataTYPE = (byte)0x00;
					mReceivedDataSEQ = (byte)0x00;
					// TEXT defaults to 0x81 for each frame, so a frame with fewer than three data
					// bytes is handled as if TEXT were 0x81.
					mReceivedDataTEXT = (byte)0x81;
					break;
				case 3:	//DATA
					if (mReceivedDataCount == 0) {
						mReceivedDataTYPE = b;
						LogDsp.d("BluetoothRegDataDeal", "mReceivedDataTYPE=" + String.format("[%02X]", mReceivedDataTYPE));
					}
					else if (mReceivedDataCount == 1) {
						mReceivedDataSEQ = b;
						LogDsp.d("BluetoothRegDataDeal", "mReceivedDataSEQ=" + String.format("[%02X]", mReceivedDataSEQ));
					}
					else if (mReceivedDataCount == 2) {
						mReceivedDataTEXT = b;
						LogDsp.d("BluetoothRegDataDeal", "mReceivedDataTEXT=" + String.format("[%02X]", mReceivedDataTEXT));
					}

					if(mBuffer != null)
					{
						mReceivedDataCount++;
						mBuffer.put(b);
						mReceivedLength++;
						// The first three data bytes are TYPE, SEQ and TEXT. Only the fourth data
						// byte onward is copied into mReceivedData as payload.
						if ((mDealno == 2 || mDealno == 3 || mDealno == 4 || mDealno == 5 || mDealno == 6 || mDealno == 7 ||
								mDealno == 1 && mJobMode.equals("9005") ||
								mDealno == 1 && mJobMode.equals("9007"))
								&& mReceivedLength >= 4 && mReceivedData != null){
							// A payload larger than mReceivedData aborts with -60002, and the
							// sequence state is left as it is.
							if (!mReceivedData.hasRemaining()) {
								errorno = -60002;
								CommandHandlerSendMessage(1009);
								return 0;
							}
							mReceivedData.put(b);
							mReceivedDataLength++;
						}
						if(mReceivedLength == (mPacketLength  - 1))
						{
							mSeq = 4;

						}
					}
					break;
				case 4:	//SUM
					LogDsp.d("BluetoothRegDataDeal", "*** SEQ_SUM START ***");
					if(mBuffer != null)
					{
						// The sum is computed before the received sum byte is stored, so the last
						// slot of the array is still zero when calLRC reads it.
						byte sum = calLRC(mBuffer.array());
						mBuffer.put(b);
						Bundle bundle = new Bundle();
						if(sum == b){
							bundle.putString("RET","OK");
							mBuffer.position(0);
							mSeq = 5;
							resetSequence();
						} else {
							LogDsp.d("BluetoothRegDataDeal", "*** SEQ_SUM START ERR_SUM ***");
							bundle.putString("RET","ERR_SUM");
							writeNACK();
							resetSequence();
						}
					}
					break;
				default:
					break;
			}
		}
		// This runs whenever the chunk ends with the sequence reset to 1 by resetSequence.
		if (mSeq == 1) {		//全データ受信
			LogDsp.d("BluetoothRegDataDeal", "*** SEQ_SUM 受信データ START *** mSeq="+String.valueOf(mSeq) +",mDealno="+String.valueOf(mDealno));
			if(mBuffer != null) {
				bytedataLogDsp("BluetoothRegDataDeal(mBuffer)", mBuffer.array());
			}else{
				LogDsp.d("BluetoothRegDataDeal","mBuffer = null");
			}
			LogDsp.d("BluetoothRegDataDeal", "*** SEQ_SUM 受信データ END ***");
			if(mReceivedData !=null) {
				LogDsp.d("BluetoothRegDataDeal", "*** SEQ_SUM 受信データ(mReceivedData) START *** mReceivedDataLength=" + String.valueOf(mReceivedDataLength));
				if(mReceivedDataLength > 0) {
					bytedataLogDsp2("BluetoothRegDataDeal(mReceivedData)", mReceivedData.array(), mReceivedDataLength);
				}
				LogDsp.d("BluetoothRegDataDeal", "*** SEQ_SUM 受信データ(mReceivedData) END ***");
			}

			LogDsp.d("BluetoothRegDataDeal", String.format("TYPE=[%02X],SEQ=[%02X],TEXT=[%02X]",mReceivedDataTYPE,mReceivedDataSEQ,mReceivedDataTEXT));

			LogDsp.d("BluetoothRegDataDeal", "mSendDealSettingResult="+String.valueOf(mSendDealSettingResult)+",mJobMode="+mJobMode+",mDealno="+String.valueOf(mDealno)+",mDealnoBak="+String.valueOf(mDealnoBak));
			if (mReceivedDataTYPE == (byte)0xf2) {
				errorno = -60011;
				CommandHandlerSendMessage(1009);
				return 0;
			}
			else if (mReceivedDataTYPE == (byte)0xf6) {
				boolean bDeviceResetRequest = false;
				if (mReceivedData != null && mReceivedDataLength > 0) {
					byte[] head = Arrays.copyOfRange(mReceivedData.array(), 0, 1);
					// The first payload byte is the fourth data byte of the frame. A value of 0x01
					// is reported as -60012 instead of -60002.
					if (head[0] == (byte) 0x01) {
						bDeviceResetRequest = true;
					}
				}
				if (bDeviceResetRequest) {
					errorno = -60012;
				} else {
					errorno = -60002;
				}
				CommandHandlerSendMessage(1009);
				return 0;
			}
			else if(mReceivedDataTEXT != (byte) 0x80 && mReceivedDataTEXT != (byte) 0x81){
				if (mDealno == 6 &&
						(mJobMode.equals("9005") || mJobMode.equals("9007"))) {
					mDealno++;
				}
				else {
					mDealnoBak--;
				}

			}
			else if (mReceivedDataTEXT == (byte) 0x80 || mReceivedDataTEXT == (byte) 0x81){
				if(mSendDealSettingResult == 1) {
					if (mDealno == 6 &&
							(mJobMode.equals("9005") || mJobMode.equals("9007"))) {
						mDealno++;
					} else {
						mDealnoBak--;
					}
				}
				else {
					if (mDealno == 1 && mJobMode.equals("9005")
							&& mReceivedData != null && mReceivedDataLength >= 7){
						// The payload must hold at least 7 bytes: the transfer flag at index 2 and
						// a 4-byte file number at indexes 3 to 6.
						byte[] f_transfer = Arrays.copyOfRange(mReceivedData.array(), 2, 3);
						byte[] f_no = Arrays.copyOfRange(mReceivedData.array(), 3, 7);
						LogDsp.d("BluetoothRegDataDeal", "sales_transfer=" + String.format("[%02X]", f_transfer[0]));
						bytedataLogDsp("BluetoothRegDataDeal(sales_fileno)", f_no);
						mTransfer = f_transfer[0];
						try {
							mFileNo = new String(f_no, "UTF-8");
						}
						catch(Exception e){
							e.printStackTrace();
						}
						mFileDateTime = "";
					}
					else if ((mDealno == 2 || mDealno == 3) && mJobMode.equals("9007")) {
						if (mDealno == 2 && mReceivedData != null && mReceivedDataLength >= 21) {
							byte[] f_transfer = Arrays.copyOfRange(mReceivedData.array(), 2, 3);
							byte[] f_no = Arrays.copyOfRange(mReceivedData.array(), 3, 7);
							// The date is taken from indexes 8 to 13 and the time from 15 to 20,
							// which is why 21 bytes are required.
							byte[] f_date = Arrays.copyOfRange(mReceivedData.array(), 8, 14);
							byte[] f_time = Arrays.copyOfRange(mReceivedData.array(), 15, 21);
							LogDsp.d("BluetoothRegDataDeal", "sales_transfer=" + String.format("[%02X]", f_transfer[0]));
							bytedataLogDsp("BluetoothRegDataDeal(sales_fileno)", f_no);
							bytedataLogDsp("BluetoothRegDataDeal(sales_date)", f_date);
							bytedataLogDsp("BluetoothRegDataDeal(sales_time)", f_time);
							mTransfer = f_transfer[0];
							String f_date_str = "";
							String f_time_str = "";
							try {
								mFileNo = new String(f_no, "UTF-8");
								f_date_str = new String(f_date, "UTF-8");
								f_time_str = new String(f_time, "UTF-8");
							}
							catch(Exception e){
								e.printStackTrace();
							}
							// A 6-character date gets a "20" prefix, so with a 6-character time
							// mFileDateTime is 14 characters long.
							if(f_date_str.length() == 6){
								f_date_str = "20"+f_date_str;
							}
							mFileDateTime = f_date_str + f_time_str;
							LogDsp.d("BluetoothRegDataDeal", "mFileDateTime="+mFileDateTime);
						}
					}
					else{
						mFileDateTime = "";
					}

					if (mJobMode.equals("9002")) {
						// In 9002 mode, an ACK (0xf0) at deal 3 or 6 does not advance. Only the
						// following 0x07 moves to the next deal.
						if ((mDealno == 3 || mDealno == 6) && mReceivedDataTYPE == (byte)0xf0) {
							LogDsp.d("BluetoothRegDataDeal", "ACK:EOT送信の場合、ACK(0xf0)->送信許可(0x07)の順番 mDealno=" + String.valueOf(mDealno));
						}
						else if ((mDealno == 3 || mDealno == 6) && mReceivedDataTYPE == (byte)0x07) {
							LogDsp.d("BluetoothRegDataDeal", "送信許可:EOT送信の場合、ACK(0xf0)->送信許可(0x07)の順番 mDealno=" + String.valueOf(mDealno));
							mDealno++;
						}
						else {
							mDealno = mDealno + 1;
						}
					}
					else if (!mJobMode.equals("0001") && !mJobMode.equals("0010") && !mJobMode.equals("0008")
							&& !mJobMode.equals("0013") && !mJobMode.equals("0009") && !mJobMode.equals("0014")
							&& !mJobMode.equals("0016")) {
						// In 9005 and 9007 modes, deal 6 jumps straight to 8 here. The error and
						// setting paths above move it only to 7.
						if (mDealno == 6 && (mJobMode.equals("9005") || mJobMode.equals("9007"))) {
							mDealno = mDealno + 2;
						}
						else {
							mDealno++;
						}
					}
					else {
						if (mDealno == 3 && mReceivedDataTYPE == (byte)0xf0) {
							LogDsp.d("BluetoothRegDataDeal", "ACK:EOT送信の場合、ACK(0xf0)->送信許可(0x07)の順番 mDealno=" + String.valueOf(mDealno));
						}
						else if (mDealno == 3 && mReceivedDataTYPE == (byte)0x07) {
							LogDsp.d("BluetoothRegDataDeal", "送信許可:EOT送信の場合、ACK(0xf0)->送信許可(0x07)の順番 mDealno=" + String.valueOf(mDealno));
							mDealno++;
						}
						else {
							mDealno = mDealno + 1;
						}
					}
				}
			}

			// The payload is written to the file only when mFile is set. Otherwise it stays in
			// mReceivedData.
			if(mReceivedData !=null && mReceivedDataLength > 0 && mFile != null){
				writeFile(mReceivedData.array(), mReceivedDataLength);
				mReceivedData.clear();
				mReceivedDataLength = 0;
			}
		}
		// The timeout is restarted only while a frame is partly received.
		if(mSeq != 1 && mSeq != 5) {
			startTimeOut();
		}

		LogDsp.d("BluetoothRegDataDeal", "*** analyzeData END ***");
		return 0;
	}

	// 次のデータ送信先を取得する処理
	private void dealnoNextDeal() {
		LogDsp.d("BluetoothRegDataDeal", "dealnoNextDeal START mDealno="+String.valueOf(mDealno) +",mDealnoBak="+String.valueOf(mDealnoBak));
		switch(mDealno)
		{
			case 3:
				if (mJobMode.equals("9005") || mJobMode.equals("9006")) {
					mDealno = dealnonextcount_no3;
					mDealno = mDealno + 1;
				}
				break;
			case 4:
				if (mJobMode.equals("9007")) {
					mDealno = dealnonextcount_no4;
					mDealno = mDealno + 1;
				}
				break;
			case 5:
				if (mJobMode.equals("9005") || mJobMode.equals("9007")) {
					mDealno = dealnonextcount_no5;
					mDealno = mDealno + 1;
				}
				break;
			case 9:
				if (mJobMode.equals("9005") || mJobMode.equals("9007")) {
					mDealno = dealnonextcount_no9;
					mDealno = mDealno + 1;
				}
				break;
			case 11:
				if(mJobMode.equals("9007")) {
					mDealno = dealnonextcount_no11;
					mDealno = mDealno + 1;
				}
				break;
			default:
				break;
		}
		LogDsp.d("BluetoothRegDataDeal", "dealnoNextDeal END mDealno="+String.valueOf(mDealno) +",mDealnoBak="+String.valueOf(mDealnoBak));
	}

	// 受信準備を行います。
	private boolean setGatt(BluetoothGatt gatt){
		mGatt = gatt;
		if (gatt == null) return false;

		mCh = mBleRegConnecter.getBluetoothGattCharacteristic();
		if (mCh != null) {
			// A write type of 1 is BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE.
			mCh.setWriteType(1);
		} else {
			return false;
		}
		return true;
	}

	/**
	 * The frame of mPacketLength + 2 bytes is sent in pieces of at most 57 bytes. For example, a
	 * 102-byte frame goes out as 57 bytes and then 45. The read position of mBuffer must stay in
	 * step with mOffsetWrite.
	 */
	private boolean sendBuffer(){
		Boolean ret = true;
		if(mBuffer != null){
			int packetLength = 57;
			if(mPacketLength + 2 + 0 - mOffsetWrite < 57) {
				packetLength = mPacketLength + 2 + 0 - mOffsetWrite;
			}
			byte[] b = new byte[packetLength];
			mBuffer.get(b);
			mOffsetWrite += packetLength;
			ret = sendResponse(b);
		}
		else{
			LogDsp.e("BluetoothRegDataDeal","[sendBuffer] mBuffer is null.");
			// Without a buffer the method returns false and sets errorno to -60006, but does not
			// send message 1009.
			errorno = -60006;
			ret = false;
		}
		return ret;
	}

}
