package jp.co.dradania.exconnect.regfile.logical;

import jp.co.dradania.exconnect.regfile.physical.FileAll;

/**
 * 操作クラス
 * File022GEN
 */
public class File022GEN extends File000Iterable<File022GEN> {

    /**
     * Every getter and setter below goes through mStrategy for file 22 and passes no record
     * number, so they read and write one fixed settings area whatever the iterator position is.
     */
    private FileAll mFileAll;
    private int mFNO;
    private File000Strategy mStrategy;

	/**
	 * 税制System の値
	 */
    public static int TAXSYSTEM_SINGLETAX = 0x0;
	
    /**
     * The tax system codes run from 0x0 to 0x04. Compare them with the value returned by
     * getTaxSystem().
     */
    public static int TAXSYSTEM_US = 0x01;
	
    public static int TAXSYSTEM_CANADA = 0x02;
	
    public static int TAXSYSTEM_SINGAPORE = 0x03;
	
    public static int TAXSYSTEM_INDIA = 0x04;
			
    
    public File022GEN(FileAll fileAll) {
        mFileAll = fileAll;
        mFNO = 22;
    	mStrategy = new File000Strategy(mFileAll, mFNO);
        mListNumOfRecord = mStrategy.getListNumOfRecord();
        mCurrentIndex = -1;   // 引数無し=負の数(INITIAL REC)
    }
    
	/**
	 * Returns ADDモード(counter2)
	 * 
	 * @return
	 */
    public int getADDMode() {
    	return mStrategy.getADDMode();
    }

	/**
	 * Returns PGMパスワード
	 * 
	 * @return
	 */
    public int getPgmPassword() {
		if (mStrategy == null) {
			return 0;
		}
    	return mStrategy.getPgmPassword();
    }

	/**
	 * Returns Z%後に連続No.をｸﾘｱするか
	 * 
	 * @return　true リセット
	 */
    public boolean isResetConsecNoOnZ() {
    	return mStrategy.isResetConsecNoOnZ();
    }
	
	/**
	 * Togglesリセットするか/リセットしないか
	 * 
	 * @return　true 成功
	 */
	public boolean setResetConsecNoOnZ(boolean isOn) {
		return mStrategy.setResetConsecNoOnZ(isOn);
	}

	/**
	 * Returns 税制System
	 * 
	 * @return
	 */
    public int getTaxSystem() {
    	return mStrategy.getTaxSystem();
    }

	/**
	 * Returns Beep on key
	 * 
	 * @return　true ON
	 */
    public boolean isBeepOnKey() {
    	return mStrategy.isBeepOnKey();
    }

	/**
	 * Toggles beep on key
	 * 
	 * @return　true 成功
	 */
	public boolean setBeepOnKey(boolean isOn) {
		return mStrategy.setBeepOnKey(isOn);
	}

	/**
	 * Returns SDカードに保存する
	 * 
	 * @return　true 保存する 
	 */
    public boolean isSaveSD() {
    	return mStrategy.isSaveSD();
    }

	/**
	 * Toggles SDカードに保存する
	 * 
	 * @return　true 成功
	 */
	public boolean setSaveSD(boolean isOn) {
		return mStrategy.setSaveSD(isOn);
	}

	/**
	 * Returns ADDモード(counter3)
	 * 
	 * @return
	 */
    public int getADDModeCE1() {
    	return mStrategy.getADDModeCE1();
    }

	/**
	 * Returns ADDモード(counter4)
	 * 
	 * @return
	 */
    public int getADDModeCE2() {
    	return mStrategy.getADDModeCE2();
    }

	/**
	 * Returns Dept. ゼロ（スキップ）
	 * 
	 * @return　true スキップ
	 */
	public boolean isZeroSkipDept(){
    	return mStrategy.isZeroSkipDept();
    }

	/**
	 * Returns Clerk. ゼロ（スキップ）
	 * 
	 * @return　true スキップ
	 */
	public boolean isZeroSkipClerk(){
    	return mStrategy.isZeroSkipClerk();
    }

	/**
	 * Returns Func. ゼロ（スキップ）
	 * 
	 * @return　true スキップ
	 */
    public boolean isZeroSkipFunc() {
    	return mStrategy.isZeroSkipFunc();
    }

	/**
	 * Returns PLU ゼロ（スキップ）
	 * 
	 * @return　true スキップ
	 */
    public boolean isZeroSkipPLU() {
    	return mStrategy.isZeroSkipPLU();
    }

	/**
	 * Returns Hourly ゼロ（スキップ）
	 * 
	 * @return　true スキップ
	 */
    public boolean isZeroSkipHourly() {
    	return mStrategy.isZeroSkipHourly();
    }

	/**
	 * Returns Group,x/PPU ゼロ（スキップ）
	 * 
	 * @return　true スキップ
	 */
    public boolean isZeroSkipGroup() {
    	return mStrategy.isZeroSkipGroup();
    }

	/**
	 * Returns レシートロゴマーク(R/J/E)
	 * 
	 * @return　true 表示する
	 */
    public boolean isUseReceiptLogo() {
    	return mStrategy.isUseReceiptLogo();
    }

	/**
	 * Toggles レシートロゴマーク(R/J/E)表示/非表示
	 * 
	 * @return　true 成功
	 */
	public boolean setUseReceiptLogo(boolean isOn) {
		return mStrategy.setUseReceiptLogo(isOn);
	}

	/**
	 * Returns レシートグラフィック住所/TEL(R/J/E)
	 * 
	 * @return　true 表示する
	 */
    public boolean isUseReceiptAddressImage() {
    	return mStrategy.isUseReceiptAddressImage();
    }

	/**
	 * Toggles レシートグラフィック住所/TEL(R/J/E)表示/非表示
	 * 
	 * @return　true 成功
	 */
	public boolean setUseReceiptAddressImage(boolean isOn) {
		return mStrategy.setUseReceiptAddressImage(isOn);
	}

	/**
	 * Returns CM(R/J/E)
	 * 
	 * @return　true 表示する
	 */
    public boolean isUseCommercialMessage() {
    	return mStrategy.isUseCommercialMessage();
    }

    /**
     * Toggles CM(R/J/E)表示/非表示
     * 
     * @return　true 成功
     */
	public boolean setUseCommercialMessage(boolean isOn) {
		return mStrategy.setUseCommercialMessage(isOn);
	}

	/**
	 * Returns BM(R/J/E)
	 * 
	 * @return　true 表示する
	 */
    public boolean isUseBottomMessage() {
    	return mStrategy.isUseBottomMessage();
    }

    /**
     * Toggles BM(R/J/E)
     * 
     * @return　true 成功
     */
	public boolean setUseBottomMessage(boolean isOn) {
		return mStrategy.setUseBottomMessage(isOn);
	}

	/**
	 * Returns インボイスロゴマーク(A/E)
	 * 
	 * @return　true 表示する
	 */
    public boolean isUseInvoiceLogo() {
    	return mStrategy.isUseInvoiceLogo();
    }

    /**
     * Toggles インボイスロゴマーク(A/E)
     * 
     * @return　true 成功
     */
	public boolean setInvoiceLogo(boolean isOn) {
		return mStrategy.setUseInvoiceLogo(isOn);
	}

	/**
	 * Returns インボイスグラフィック住所/TEL(A/E)
	 * 
	 * @return　true 表示する
	 */
    public boolean isUseInvoiceAddressImage() {
    	return mStrategy.isUseInvoiceAddressImage();
    }

    /**
     * Toggles インボイスグラフィック住所/TEL(A/E)
     * 
     * @return　true 成功
     */
	public boolean setInvoiceAddressImage(boolean isOn) {
		return mStrategy.setUseInvoiceAddressImage(isOn);
	}

	/**
	 * Returns クラークプリント(R/J)
	 * 
	 * @return　true プリントする
	 */
    public boolean isUseClerk() {
    	return mStrategy.isUseClerk();
    }

	/**
	 * Toggles クラークプリント(R/J)
	 * 
	 * @return　true 成功
	 */
	public boolean setUseClerk(boolean isOn) {
		return mStrategy.setUseClerk(isOn);
	}

	/**
	 * Returns EURO 補助通貨桁位置設定
	 * 
	 * @return
	 */
    public int getADDModeEuroSub() {
    	return mStrategy.getADDModeEuroSub();
    }

	/**
	 * Returns POP Image Selection
	 * 
	 * @return
	 */
    public int getPopImageSelection() {
    	return mStrategy.getPopImageSelection();
    }
	
	/**
	 * Sets  POP Image Selection
	 * 
	 * @return　true 成功
	 */
	public boolean setPopImageSelection(int value) {
		return mStrategy.setPopImageSelection(value);
	}

	/**
	 * Returns POP Image Condition
	 * 
	 * @return
	 */
    public int getPopImageCondition() {
    	return mStrategy.getPopImageCondition();
    }
	
	/**
	 * Sets  POP Image Condition
	 * 
	 * @return　true 成功
	 */
	public boolean setPopImageCondition(int value) {
		return mStrategy.setPopImageCondition(value);
	}

	/**
	 * Returns POP Level(1) Base
	 * 
	 * @return
	 */
    public int getPopLevel1Base() {
    	return mStrategy.getPopLevel1Base();
    }
	
	/**
	 * Sets POP Level(1) Base
	 * 
	 * @return　true 成功
	 */
	public boolean setPopLevel1Base(int value) {
		return mStrategy.setPopLevel1Base(value);
	}

	/**
	 * Returns POP Level(2) Base
	 * 
	 * @return
	 */
    public int getPopLevel2Base() {
    	return mStrategy.getPopLevel2Base();
    }
	
	/**
	 * Sets POP Level(2) Base
	 * 
	 * @return　true 成功
	 */
	public boolean setPopLevel2Base(int value) {
		return mStrategy.setPopLevel2Base(value);
	}

	/**
	 * Returns POP Level(3) Base
	 * 
	 * @return
	 */
    public int getPopLevel3Base() {
    	return mStrategy.getPopLevel3Base();
    }
	
	/**
	 * Sets POP Level(3) Base
	 * 
	 * @return　true 成功
	 */
	public boolean setPopLevel3Base(int value) {
		return mStrategy.setPopLevel3Base(value);
	}

	/**
	 * Returns POP Level(1) Exp
	 * 
	 * @return
	 */
    public int getPopLevel1Exp() {
    	return mStrategy.getPopLevel1Exp();
    }
	
	/**
	 * Sets POP Level(1) Exp
	 * 
	 * @return　true 成功
	 */
	public boolean setPopLevel1Exp(int value) {
		return mStrategy.setPopLevel1Exp(value);
	}

	/**
	 * Returns POP Level(2) Exp
	 * 
	 * @return
	 */
    public int getPopLevel2Exp() {
    	return mStrategy.getPopLevel2Exp();
    }
	
	/**
	 * Sets POP Level(2) Exp
	 * 
	 * @return　true 成功
	 */
	public boolean setPopLevel2Exp(int value) {
		return mStrategy.setPopLevel2Exp(value);
	}

	/**
	 * Returns POP Level(3) Exp
	 * 
	 * @return
	 */
    public int getPopLevel3Exp() {
    	return mStrategy.getPopLevel3Exp();
    }
	
	/**
	 * Sets POP Level(3) Exp
	 * 
	 * @return　true 成功
	 */
	public boolean setPopLevel3Exp(int value) {
		return mStrategy.setPopLevel3Exp(value);
	}
	
	/**
	 * Returns Bluetoothレポートデータ(X) 転送先
	 * 
	 * @return　true モバイルデータ
	 */
    public boolean isBluetoothXDataMobile() {
    	return mStrategy.isBluetoothXDataMobile();
    }

    /**
     * Toggles Bluetoothレポートデータ(X) 転送先
     * 
     * @return　true 成功
     */
	public boolean setBluetoothXDataMobile(boolean isOn) {
		return mStrategy.setBluetoothXDataMobile(isOn);
	}

	/**
	 * Returns Bluetoothレポートデータ(Z) 転送先
	 * 
	 * @return　true モバイルデータ
	 */
    public boolean isBluetoothZDataMobile() {
    	return mStrategy.isBluetoothZDataMobile();
    }

    /**
     * Toggles Bluetoothレポートデータ(Z) 転送先
     * 
     * @return　true 成功
     */
	public boolean setBluetoothZDataMobile(boolean isOn) {
		return mStrategy.setBluetoothZDataMobile(isOn);
	}

	/**
	 * Returns Bluetoothバックアップデータ 転送先
	 * 
	 * @return　true モバイルデータ
	 */
    public boolean isBluetoothZDataMobileBackup() {
    	return mStrategy.isBluetoothZDataMobileBackup();
    }

    /**
     * Toggles Bluetoothバックアップデータ 転送先
     * 
     * @return　true 成功
     */
	public boolean setBluetoothZDataMobileBackup(boolean isOn) {
		return mStrategy.setBluetoothZDataMobileBackup(isOn);
	}

    /**
     * データビット判定
     */
	private enum SkipFixTotalRecord {
		/**
		 * Each entry holds its fixed total record number, then the record, BCD digit, BCD length
		 * and bit value that are passed to isBitOn. For example, NET tests bit 2 of digit 1
		 * (length 1) in record 0x08. By default a set bit means the total is skipped.
		 */
		GROSS(	0x01,	0x08,	1,	1,	1),
		NET( 	0x02,	0x08,	1,	1,	2), 
		CAID(	0x03,	0x08,	1,	1,	4), 
		CHID(	0x04,	0x08,	2,	1,	2), 
		CKID(	0x05,	0x08,	3,	1,	1), 
		/**
		 * CRID1 through CRID4 share record 0x08, digit 3, bit 4, so they are always skipped or
		 * printed together. CKID uses bit 1 of the same digit.
		 */
		CRID1(	0x06,	0x08,	3,	1,	4), 
		CRID2(	0x07,	0x08,	3,	1,	4), 
		CRID3(	0x08,	0x08,	3,	1,	4),
		CRID4(	0x09,	0x08,	3,	1,	4),
		// 以下 ROUND_SUB までの 0x1D のレコードはビットがオフのときにスキップする
		CAID2(	0x0A,	0x1D,	5,	1,	2) {
			@Override
			public boolean isSkipFixTotalRecord (File000Strategy dataArea) {
				return !dataArea.isBitOn(mRecordNumber, mBcdDigit, mBcdLen, mBitAddr);
			}
		},
		CHID2(	0x0B,	0x1D,	5,	1,	2) {
			@Override
			public boolean isSkipFixTotalRecord (File000Strategy dataArea) {
				return !dataArea.isBitOn(mRecordNumber, mBcdDigit, mBcdLen, mBitAddr);
			}
		},
		CKID2(	0x0C,	0x1D,	5,	1,	2) {
			@Override
			public boolean isSkipFixTotalRecord (File000Strategy dataArea) {
				return !dataArea.isBitOn(mRecordNumber, mBcdDigit, mBcdLen, mBitAddr);
			}
		},
		CRID2_1(0x0D,	0x1D,	5,	1,	2) {
			@Override
			public boolean isSkipFixTotalRecord (File000Strategy dataArea) {
				return !dataArea.isBitOn(mRecordNumber, mBcdDigit, mBcdLen, mBitAddr);
			}
		},
		CRID2_2(0x0E,	0x1D,	5,	1,	2) {
			@Override
			public boolean isSkipFixTotalRecord (File000Strategy dataArea) {
				return !dataArea.isBitOn(mRecordNumber, mBcdDigit, mBcdLen, mBitAddr);
			}
		},
		CRID2_3(0x0F,	0x1D,	5,	1,	2) {
			@Override
			public boolean isSkipFixTotalRecord (File000Strategy dataArea) {
				return !dataArea.isBitOn(mRecordNumber, mBcdDigit, mBcdLen, mBitAddr);
			}
		},
		CRID2_4(0x10,	0x1D,	5,	1,	2) {
			@Override
			public boolean isSkipFixTotalRecord (File000Strategy dataArea) {
				return !dataArea.isBitOn(mRecordNumber, mBcdDigit, mBcdLen, mBitAddr);
			}
		},
		RF(		0x11,	0x08,	5,	1,	4), 
		CUST(	0x12,	0x08,	6,	1,	1), 
		AVRG(	0x13,	0x08,	6,	1,	2), 
		C_1(	0x14,	0x08,	8,	1,	1), 
		C_2(	0x15,	0x08,	8,	1,	2), 
		/**
		 * CECA1, CECK1, CECA2 and CECK2 all test bit 4 of digit 8 in record 0x08, so they are
		 * skipped together. C_1 and C_2 use bits 1 and 2 of the same digit.
		 */
		CECA1(	0x16,	0x08,	8,	1,	4), 
		CECK1(	0x17,	0x08,	8,	1,	4), 
		CECA2(	0x18,	0x08,	8,	1,	4), 
		CECK2(	0x19,	0x08,	8,	1,	4), 
		DC(		0x1A,	0x08,	9,	1,	1), 
		COUPON(	0x1B,	0x08,	9,	1,	1), 
		REF(	0x1C, 	0x08,	9,	1,	2), 

		/**
		 * ROUND_SUB is placed after REF but uses the same inverted test as the 0x1D entries, on
		 * bit 2 of digit 6.
		 */
		ROUND_SUB(0x1D,	0x1D,	6,	1,	2) {
			@Override
			public boolean isSkipFixTotalRecord (File000Strategy dataArea) {
				return !dataArea.isBitOn(mRecordNumber, mBcdDigit, mBcdLen, mBitAddr);
			}
		},
		ROUND(	0x1E,	0x08,	10,	1,	2), 
		CANCEL(	0x1F, 	0x08,	10,	1,	4),

		/**
		 * DECLA is never skipped. Its zero record, digit, length and bit are never passed to
		 * isBitOn.
		 */
		DECLA(	0x20,	0x00,	0,	0,	0 ) {
			@Override
			public boolean isSkipFixTotalRecord (File000Strategy dataArea) {
				return false;
			}
		}, //DECLAのときはtrueはかえさない 

		/**
		 * The tax entries use record 0x09. TAn tests bit 1 and TXn tests bit 2 of digit n. For
		 * example, TX3 tests digit 3, bit 2.
		 */
		TA1(	0x21,	0x09,	1,	1,	1),
		TX1(	0x22,	0x09,	1,	1,	2), 
		TA2(	0x23,	0x09,	2,	1,	1),
		TX2(	0x24,	0x09,	2,	1,	2), 
		TA3(	0x25,	0x09,	3,	1,	1),
		TX3(	0x26,	0x09,	3,	1,	2), 
		TA4(	0x27,	0x09,	4,	1,	1),
		TX4(	0x28,	0x09,	4,	1,	2), 
		TA5(	0x29,	0x09,	5,	1,	1),
		TX5(	0x2A,	0x09,	5,	1,	2), 
		TA6(	0x2B,	0x09,	6,	1,	1),
		TX6(	0x2C,	0x09,	6,	1,	2), 
		TA7(	0x2D,	0x09,	7,	1,	1),
		TX7(	0x2E,	0x09,	7,	1,	2), 
		TA8(	0x2F,	0x09,	8,	1,	1),
		TX8(	0x30,	0x09,	8,	1,	2), 
		TA9(	0x31,	0x09,	9,	1,	1),
		TX9(	0x32,	0x09,	9,	1,	2), 
		TA10(	0x33,	0x09,	10,	1,	1),
		TX10(	0x34,	0x09,	10,	1,	2),
		
		/**
		 * These entries return to record 0x08 and use bits that are still free in digits shared
		 * with earlier entries. For example, CASHOUT is bit 4 of digit 6, where CUST is bit 1 and
		 * AVRG is bit 2.
		 */
		TAXTOTAL(	0x35,	0x08,	7,	1,	1),
		NONTAX(		0x36,	0x08,	10,	1,	1),
		CASHOUT(	0x37,	0x08,	6,	1,	4), 
		;
		
		/**
		 * mFixTotalRecordNumber is the lookup key and runs from 0x01 to 0x37 with no gaps or
		 * repeats. These fields are not private because the constant bodies above read them by
		 * simple name, and those bodies stop compiling if the fields become private.
		 */
		int mFixTotalRecordNumber;
		int mRecordNumber;
		int mBcdDigit;
		int mBcdLen;
		int mBitAddr;
		
		private SkipFixTotalRecord(
				int fixTotalRecordNumber,
				int recordNumber,
				int bcdDigit,
				int bcdLen,
				int bitAddr) {
			mFixTotalRecordNumber = fixTotalRecordNumber;
			mRecordNumber = recordNumber;
			mBcdDigit = bcdDigit;
			mBcdLen = bcdLen;
			mBitAddr = bitAddr;
		}
		
		/**
		 * This is the default rule for entries without an override: skip when the bit is on.
		 */
		public boolean isSkipFixTotalRecord (File000Strategy dataArea) {
			return dataArea.isBitOn(mRecordNumber, mBcdDigit, mBcdLen, mBitAddr);
		}

		/**
		 * トータル修飾レコード番号により対象のレコードを取得する
		 * @param fixTotalRecordNumber
		 * @return 該当がない場合はGROSS
		 */
        public static SkipFixTotalRecord getSkipFixTotalRecord(int fixTotalRecordNumber) {
        	// The search is linear in declaration order and the first match wins, so a repeated
        	// key would make the later entry unreachable.
        	for(SkipFixTotalRecord rec:SkipFixTotalRecord.values()){
        		if(rec.mFixTotalRecordNumber==fixTotalRecordNumber){
        			return rec;
        		}
        	}
			// An unknown number does not return false. It falls back to GROSS, so the result is
			// GROSS's bit: record 0x08, digit 1, bit 1.
			return GROSS;
        }
	}

	/**
     * 対象のトータル修飾レコード番号のデータbitを取得し、trueあるいはfalseを返す。
     * @param fixTotalRecordNumber	トータル修飾レコード番号
     * @return	スキップする場合はtrue
     */
    public boolean isSkipFixTotalRecord(int fixTotalRecordNumber) {
    	// For example, 0x20 (DECLA) always gives false. 0x0A (CAID2) gives true when bit 2 of
    	// digit 5 in record 0x1D is off. An unmatched number such as 0x99 gives the GROSS result.
    	return SkipFixTotalRecord.getSkipFixTotalRecord(fixTotalRecordNumber).isSkipFixTotalRecord(mStrategy);
    }

    public boolean isEURO() {
		return mStrategy.isEURO();
	}

}
