package jp.co.dradania.exconnect.connectlibrary;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import jp.co.dradania.exconnect.R;
import jp.co.dradania.exconnect.dialog.CustomizedProgressDialog;
import jp.co.dradania.exconnect.regfile.common.BinaryCodedDecimalTool;

public class BluetoothRegDataDeal {

    private Context mContext;

	private int mDealno;

	private int errorno;
	private String unsentdatastr;
	private String charactorsetcodestr;
	private String targetcodestr;
	private String languagecodestr;
	private String regserialnostr;
	private String termilalnostr;
	private String regaplverstr;
	private String regbooterverstr;
	private String xzstartresultstr;
	private int unsentfilecount;

	private ByteBuffer mReceivedData;
	private int mReceivedDataLength;

	private SalesConfirmDef salesconfirmdef;
	
	private String ECHOBACK_DATA;
	private int enddialogdsp;
	private String mWriteFilePath;
	private String mWriteFileName;
	private int initDealflg;

    private CustomizedProgressDialog mCustomizedProgressDialog;
	private int mCOMMANDHANDLER_BLEEND2count;

    /**
     * Every method ignores its arguments and returns 0, so none of the log calls in this class
     * produce output.
     */
    private static class LogDsp
    {

        public static int d(String string, String message)
        {
            return 0;
        }

        public static int i(String   classMethod, String message)
        {

            return 0;
        }

        public static int e(String classMethod, String message)
        {
            return 0;
        }

    }

	/**
	 * Interprets the device response according to jobMode in onPostExecute, which runs on the UI
	 * thread after the background work.
	 */
	private class SendReceiveDataDealResponseTask extends AsyncTask
	{

		private int DEALMAXCOUNT = 11;
		private long starttime;

		private String jobMode = "";

		private String inDate;

		private String inTime;

		/*
		 * (非 Javadoc)
		 * 
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(Object result)
		{
			super.onPostExecute(result);

			// While this counter is positive, the result is dropped entirely: no file deletion, no
			// 1009 message and no mode-end call.
			if (mCOMMANDHANDLER_BLEEND2count > 0)
			{
				return;
			}

			int returnResult = 0;
			if (result != null)
			{
				// A null result counts as success (0); a result whose text is not an integer
				// throws NumberFormatException here.
				returnResult = new Integer(result.toString());
			}
			long endtime = System.currentTimeMillis();

			if (returnResult < 0)
			{
				/* 失敗時 */
				LogDsp.d("SendReceiveData...Task", "SendReceiveDataDealResponseTask onPostExecute(ERROR) result=" + String.valueOf(returnResult));

				/* 書き込み先ファイルを削除する */
				if (jobMode.equals("9001") || jobMode.equals("9005") || jobMode.equals("9007"))
				{
					if (mWriteFilePath != null && mWriteFileName != null)
					{
						String deletefile = mWriteFilePath + mWriteFileName;
						LogDsp.d("SendReceiveData...Task", "SendReceiveDataDealResponseTask onPostExecute(ERROR) deletefile=[" + deletefile + "]");
						filedelete(deletefile);
					}
				}
				CommandHandlerSendMessage(1009);

			}
			/* 成功時 */
			else
			{

				LogDsp.d("SendReceiveData...Task", "*** SEQ_SUM 受信データ(mReceivedData) START ***");
				LogDsp.d("SendReceiveData...Task", "mReceivedDataLength=" + String.valueOf(mReceivedDataLength));

				bytedataLogDsp2("SendReceiveData...Task(mReceivedData)", mReceivedData.array(), mReceivedDataLength);
				LogDsp.d("SendReceiveData...Task", "*** SEQ_SUM 受信データ(mReceivedData) END ***");

				String reportstr = "";
				if (mReceivedData != null && mReceivedDataLength > 0)
				{
					byte[] byteval = new byte[mReceivedDataLength];
					byte[] configstr = null;
					byte[] compinfo = null;
					byte[] aplver = null;
					byte[] bootver = null;
					byte[] xz = null;

					byte[] caid = null;
					byte[] chid = null;
					byte[] ckid = null;

					byte[] bootersost = null;

					try
					{

						byteval = mReceivedData.array();

						// Decodes only the first mReceivedDataLength bytes, because the backing
						// array may be longer than the valid data; jobMode 0010 compares this text
						// with ECHOBACK_DATA.
						reportstr = new String(Arrays.copyOfRange(byteval, 0, mReceivedDataLength), "UTF-8");

						if (jobMode.equals("0008"))
						{
							/* コンフィグレーション情報(0x00～0x0D） */
							if (mReceivedDataLength >= 40)
							{
								configstr = Arrays.copyOfRange(mReceivedData.array(), 0x00, 0x0E);

								/* 端末識別番号(BCD) */
								compinfo = Arrays.copyOfRange(mReceivedData.array(), 0x0e, 0x10);

								/* エンジンバージョン */
								aplver = Arrays.copyOfRange(mReceivedData.array(), 0x10, 0x1a);

								/* ブートローダーバージョン */
								bootver = Arrays.copyOfRange(mReceivedData.array(), 0x1a, 0x24);

								/* 未送信モードデータ */
								bootersost = Arrays.copyOfRange(mReceivedData.array(), 0x24, 0x25);

								/* 文字セットコード */
								caid = Arrays.copyOfRange(mReceivedData.array(), 0x25, 0x26);

								/* ターゲットコード */
								chid = Arrays.copyOfRange(mReceivedData.array(), 0x26, 0x27);

								/* 言語コード */
								ckid = Arrays.copyOfRange(mReceivedData.array(), 0x27, 0x28);

								regserialnostr = new String(configstr, "UTF-8");
								termilalnostr = BinaryCodedDecimalTool.convertBCDtoString(compinfo);
								regaplverstr = new String(aplver, "UTF-8");
								regbooterverstr = new String(bootver, "UTF-8");

								Locale defaultLocale = Locale.getDefault();
								String language = defaultLocale.getLanguage();
								// An Arabic default locale is replaced with US, so that %02d gives
								// ASCII digits rather than Arabic-Indic ones.
								if(language.equals("ar")){
									defaultLocale = Locale.US;
								}
								// Byte 0x24 is read but never shown; this field is always "00".
								unsentdatastr = "00";	//固定で00を表示する
								// A byte is signed, so values 0x80 to 0xFF are formatted as
								// negative numbers, e.g. 0xFF gives "-1".
								charactorsetcodestr = String.format(defaultLocale, "%02d", caid[0]);
								targetcodestr = String.format(defaultLocale, "%02d", chid[0]);
								languagecodestr = String.format(defaultLocale, "%02d", ckid[0]);
							}
						}
						/* XZ実行結果取得 */
						else if (jobMode.equals("0013"))
						{
							if (mReceivedDataLength >= 0)
							{
								xz = Arrays.copyOfRange(mReceivedData.array(), 0x00, 0x01);
								xzstartresultstr = BinaryCodedDecimalTool.convertBCDtoString(xz);
							}
						}
						/* 販売確報告 */
						else if (jobMode.equals("0014"))
						{
							/*
							 * 取得日時と各ファンクションの集計を
							 * 保持するSalesConfirmDefオブジェクトを生成する
							 */
							salesconfirmdef = new SalesConfirmDef();

							Date dateval = new Date();
							// Gives 10 digits: two-digit year, month, day, hour and minute.
							SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmm");
							String dateandtimestr = sdf.format(dateval);

							salesconfirmdef.setDateTime(dateandtimestr);

							int bytecount = 0;
							/*
							 * 9ファンクション分の文字・数量・金額を
							 * 返送データから取り出す
							 */
							byte[] characterbyte = null;
							byte[] numberbyte = null;
							byte[] amountbyte = null;
							int number = 0;
							int amount = 0;

							// Records 0 and 1 are 12 characters + 5 quantity + 5 amount = 22 bytes
							// each; records 2 to 8 have no quantity and take 17 bytes each, so
							// 2*22 + 7*17 = 163 bytes in all.
							for (int i = 0; i < 9; i++)
							{
                                characterbyte = Arrays.copyOfRange(mReceivedData.array(), bytecount, bytecount + 12);
                                bytecount += 12;
								/* GROSS・NETの場合 */
								if (i < 2)
								{
                                    numberbyte = Arrays.copyOfRange(mReceivedData.array(), bytecount, bytecount + 5);
                                    bytecount += 5;

									/* 数量集計 */
									byte[] man_b = numberbyte;

									// Only when every byte has its high bit set (e.g. FF FF FF FF
									// FF) is the field treated as empty and read as 0; otherwise
									// it is parsed as BCD.
									int errornumcnt = 0;
									for (int mancount = 0; mancount < man_b.length; mancount++)
									{
										if (man_b[mancount] < 0)
										{
											errornumcnt += 1;
										}
									}
									if (errornumcnt >= man_b.length)
									{
										number = 0;
									}
									else
									{
										// Five BCD bytes hold up to 10 digits, but parseInt
										// accepts at most 2147483647. Anything larger throws, and
										// the catch below then ends the loop, so the remaining
										// records are left unset.
										number = Integer.parseInt(BinaryCodedDecimalTool.convertBCDtoString(numberbyte));
									}

								}
								/* それ以外の場合 */
								else
								{
									/* 数量集計 */
									number = 0;
								}

								amountbyte = Arrays.copyOfRange(mReceivedData.array(), bytecount, bytecount + 5);
								bytecount += 5;

								/* 金額集計 */
								byte[] amo_b = amountbyte;
								int errornumcnt = 0;
								for (int counter = 0; counter < amo_b.length; counter++)
								{
									if (amo_b[counter] < 0)
									{
										errornumcnt += 1;
									}
								}
								if (errornumcnt >= amo_b.length)
								{
									amount = 0;
								}
								else
								{
									amount = Integer.parseInt(BinaryCodedDecimalTool.convertBCDtoString(amountbyte));
								}
								// Records 2 to 8 store only a label and an amount; their quantity
								// is always 0.
								switch (i)
								{
								case 0:
									/* GROSS */
									salesconfirmdef.setGrossCharactor(new String(characterbyte, "UTF-8"));
									salesconfirmdef.setGrossQuantityStr(String.valueOf(number));
									salesconfirmdef.setGrossAmountStr(String.valueOf(amount));
									break;
								case 1:
									/* NET */
									salesconfirmdef.setNetCharactor(new String(characterbyte, "UTF-8"));
									salesconfirmdef.setNetQuantityStr(String.valueOf(number));
									salesconfirmdef.setNetAmountStr(String.valueOf(amount));

									break;
								case 2:
									/* CAID */
									salesconfirmdef.setCaidCharactor(new String(characterbyte, "UTF-8"));
									salesconfirmdef.setCaidAmountStr(String.valueOf(amount));
									break;
								case 3:
									/* CHID */
									salesconfirmdef.setChidCharactor(new String(characterbyte, "UTF-8"));
									salesconfirmdef.setChidAmountStr(String.valueOf(amount));
									break;
								case 4:
									/* CKID */
									salesconfirmdef.setCkidCharactor(new String(characterbyte, "UTF-8"));
									salesconfirmdef.setCkidAmountStr(String.valueOf(amount));
									break;
								case 5:
									/* CRID1 */
									salesconfirmdef.setCrid1Charactor(new String(characterbyte, "UTF-8"));
									salesconfirmdef.setCrid1AmountStr(String.valueOf(amount));
									break;
								case 6:
									/* CRID2 */
									salesconfirmdef.setCrid2Charactor(new String(characterbyte, "UTF-8"));
									salesconfirmdef.setCrid2AmountStr(String.valueOf(amount));
									break;
								case 7:
									/* CRID3 */
									salesconfirmdef.setCrid3Charactor(new String(characterbyte, "UTF-8"));
									salesconfirmdef.setCrid3AmountStr(String.valueOf(amount));
									break;
								case 8:
									/* CRID4 */
									salesconfirmdef.setCrid4Charactor(new String(characterbyte, "UTF-8"));
									salesconfirmdef.setCrid4AmountStr(String.valueOf(amount));
									break;

								default:
									break;
								}
							}

							LogDsp.d("BluetoothRegDataDeal", "DATETIME" + salesconfirmdef.getDateTime());
							LogDsp.d("BluetoothRegDataDeal", "GROSS=" + salesconfirmdef.getGrossCharactor() + "," + salesconfirmdef.getGrossQuantityStr() + "," + salesconfirmdef.getGrossAmountStr());
							LogDsp.d("BluetoothRegDataDeal", "NET=" + salesconfirmdef.getNetCharactor() + "," + salesconfirmdef.getNetQuantityStr() + "," + salesconfirmdef.getNetAmountStr());
							LogDsp.d("BluetoothRegDataDeal", "CAID=" + salesconfirmdef.getCaidCharactor() + ",," + salesconfirmdef.getCaidAmountStr());
							LogDsp.d("BluetoothRegDataDeal", "CHID=" + salesconfirmdef.getChidCharactor() + ",," + salesconfirmdef.getChidAmountStr());
							LogDsp.d("BluetoothRegDataDeal", "CKID=" + salesconfirmdef.getCkidCharactor() + ",," + salesconfirmdef.getCkidAmountStr());
							LogDsp.d("BluetoothRegDataDeal", "CRID1=" + salesconfirmdef.getCrid1Charactor() + ",," + salesconfirmdef.getCrid1AmountStr());
							LogDsp.d("BluetoothRegDataDeal", "CRID2=" + salesconfirmdef.getCrid2Charactor() + ",," + salesconfirmdef.getCrid2AmountStr());
							LogDsp.d("BluetoothRegDataDeal", "CRID3=" + salesconfirmdef.getCrid3Charactor() + ",," + salesconfirmdef.getCrid3AmountStr());
							LogDsp.d("BluetoothRegDataDeal", "CRID4=" + salesconfirmdef.getCrid4Charactor() + ",," + salesconfirmdef.getCrid4AmountStr());

						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}

					if (jobMode.equals("0008"))
					{
						LogDsp.d("SendReceiveData...Task", "regserialno=[" + regserialnostr + "]");
						LogDsp.d("SendReceiveData...Task", "termilalno=[" + termilalnostr + "]");
						LogDsp.d("SendReceiveData...Task", "regaplver=[" + regaplverstr + "]");
						LogDsp.d("SendReceiveData...Task", "regbooterver=[" + regbooterverstr + "]");
						LogDsp.d("SendReceiveData...Task", "unsentdata=[" + unsentdatastr + "]");
						LogDsp.d("SendReceiveData...Task", "charactorsetcodestr=[" + charactorsetcodestr + "]");
						LogDsp.d("SendReceiveData...Task", "targetcodestr=[" + targetcodestr + "]");
						LogDsp.d("SendReceiveData...Task", "languagecodestr=[" + languagecodestr + "]");
					}
				}
				else
				{
					LogDsp.d("SendReceiveData...Task", "mReceivedData=null");
				}

				if (jobMode.equals("0010"))
				{
					// An error that is already negative is kept. Otherwise the result becomes
					// -60009 unless the echoed text matches exactly.
					if (errorno >= 0)
					{
						errorno = -60009;

						// 実データ
						if (reportstr.equals(ECHOBACK_DATA))
						{
							errorno = 0;
						}
					}
				}
				else if (jobMode.equals("9004"))
				{
				}
				else if (jobMode.equals("0009"))
				{
					unsentfilecount = 0;
					if (errorno >= 0)
					{
						/* 未送信ファイル数(リトルエンディアン4バイト) */
						byte[] responsedata = Arrays.copyOfRange(mReceivedData.array(), 0x00, 0x04);
						String responsedata04Upper = String.format("%02X", responsedata[3]);
						String responsedata04Lower = String.format("%02X", responsedata[2]);
						String responsedata04 = responsedata04Upper + responsedata04Lower;
						responsedata04Upper = String.format("%02X", responsedata[1]);
						responsedata04Lower = String.format("%02X", responsedata[0]);
						responsedata04 += responsedata04Upper + responsedata04Lower;

						long unsentfilecountlong = Long.parseLong(responsedata04, 16);
						LogDsp.d("BluetoothRegDataDeal", "unsentfilecountlong=" + String.valueOf(unsentfilecountlong));

						/* int に割り当てる */
						unsentfilecount = (int) unsentfilecountlong;
						LogDsp.d("BluetoothRegDataDeal", "unsentfilecount=" + String.valueOf(unsentfilecount));

					}
				}

				LogDsp.d("BluetoothRegDataDeal", "errorno=" + String.valueOf(errorno));

				/* 通信時間メッセージ作成 */
 				@SuppressLint("SimpleDateFormat")
				SimpleDateFormat sdf = new SimpleDateFormat("mm:ss.SS", Locale.JAPAN);
				String debugmsgcomplete = mContext.getString(R.string.ble_connect_time_message) + " ";
				debugmsgcomplete += sdf.format(endtime - starttime);
				/* XZ実行結果の表示 */
				if ((jobMode.equals("0013")))
				{
					if (mReceivedData != null && mReceivedDataLength > 0)
					{
						if(mReceivedData != null && mReceivedDataLength > 0)
						{
							byte[] byteval2 = mReceivedData.array();
							byte[] tmninfo = Arrays.copyOfRange(byteval2, 0, 1);
							String strtmn = BinaryCodedDecimalTool.convertBCDtoString(tmninfo);
							debugmsgcomplete += "<" + strtmn + ">";
						}
					}
				}
				LogDsp.d("BluetoothRegDataDeal", debugmsgcomplete);

				if (errorno >= 0 && enddialogdsp == 1)
				{
					alertDialogDsp(mContext.getString(R.string.ble_connect_end_message), debugmsgcomplete);
				}

				// det is 1 for 9005 and 9007, and 0 for 9001.
				int det = (jobMode.equals("9005") ? 1 : jobMode.equals("9007") ? 1 : 0);
				if (errorno >= 0)
				{
					/* 販売改ざんファイル読み出し */
					if (jobMode.equals("9001") || jobMode.equals("9005") || jobMode.equals("9007"))
					{
						uncompresseddeal(det);
					}
					else if (jobMode.equals("9003"))
					{
						copysalesdatafile();
					}
				}
				else
				{
					// If the job failed, the output file is removed so that a partial file is not
					// left behind.
					if (mWriteFilePath != null && mWriteFileName != null)
					{
						String deletefile = mWriteFilePath + mWriteFileName;
						filedelete(deletefile);
					}
				}
			}

			CommandHandlerSendMessage(1009);
			// This flag is set only after 1009 has been sent and before the mode is ended.
			initDealflg = 1;
			sendreceivedatadealModeEnd();

			LogDsp.d("SendReceiveData...Task", "*** SendReceiveDataDealResponseTask END ***");
		}

	    /*
	     * (非 Javadoc)
	     *
	     * @see android.os.AsyncTask#onProgressUpdate(Progress[])
	     */
		@Override
		protected void onProgressUpdate(Object[] values)
		{
			super.onProgressUpdate(values);
			// The first update creates the dialog with DEALMAXCOUNT steps; later updates move it
			// to the current mDealno.
			if (mCustomizedProgressDialog == null)
			{
				progressDialogStart(DEALMAXCOUNT, null);
			} else {
				progressDialogSet(mDealno);
			}
		}

		/*
		 * Byte配列→Int変換
		 */
		private int convertBytesToInt(final byte[] bytes) {
			// Returns 0 for null or any length other than 4, so an invalid input cannot be told
			// apart from a real zero.
			if (bytes == null) {
				return 0;
			}
			if (bytes.length != Integer.SIZE / Byte.SIZE) {
				return 0;
			}

			ByteBuffer bb = ByteBuffer.allocate(Integer.SIZE / Byte.SIZE);
			// This read is big-endian, e.g. {0,0,1,2} gives 258, which is the opposite byte order
			// from the count decoded for jobMode 0009.
			bb.order(ByteOrder.BIG_ENDIAN);
			bb.put(bytes[0]);
			bb.put(bytes[1]);
			bb.put(bytes[2]);
			bb.put(bytes[3]);
			return bb.getInt(0);
		}



		public void setDateTime(String inDate, String inTime)
		{
			this.inDate = inDate;
			this.inTime = inTime;
		}



		public void setJobmode(String jobmode)
		{
			jobMode = jobmode;
		}

	}

}
