package jp.co.dradania.exconnect.connectlibrary;

import android.os.AsyncTask;

public class BluetoothRegDataDeal {
    private byte mComp;
    private String mEndRecordNo;
    private String mFileNo;
    private String mStartRecordNo;
    private byte mTransfer;
    private int mStatus;
    private byte mReceivedDataTYPE;
    private byte mReceivedDataSEQ;
    private byte mReceivedDataTEXT;
    private int mCTSCount;
    private byte[] mSendData;
    private int mSendDealSettingResult;
    private int mWait;
    private int mDealno;
    private int mDealnoBak;
    private int errorno;
    private int unsentfilecount;
    private int unsentfiledealno;
    private int receivesalestranstart;
    private int mProgressDialogCanceled;
    private int dealnonextcount_no3;
    private int dealnonextcount_no4;
    private int dealnonextcount_no5;
    private int dealnonextcount_no9;
    private int dealnonextcount_no11;

    // ログ出力は無効化されている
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

    /**
     * Runs the numbered steps 1 to DEALMAXCOUNT for jobMode on a background thread. It returns
     * null when the steps run past the last one or mStatus leaves 2. On a failed step it returns
     * errorno as an Integer. On timeout or cancel it returns -1, with errorno set to -60005 or
     * -70000.
     */
    private class SendReceiveDataDealResponseTask extends AsyncTask {
        private String inDate;
        private String inTime;
        private int DEALMAXCOUNT = 11;
        private String jobMode = "";

        @Override
        protected Object doInBackground(Object[] params) {
            try {
                // This delay comes before any step, and an interrupt only cuts it short. The task
                // then carries on.
                Thread.sleep(mWait);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            LogDsp.d("SendReceiveData...Task", "doInBackground START");
            int dealMaxCount = DEALMAXCOUNT;
            // mDealnoBak holds the last step already run. Zeroing it while mDealno becomes 1 makes
            // step 1 run on the first pass.
            mDealnoBak = 0;
            // 50ms単位の送受信待ち回数
            int seq_times = 600;
            if (jobMode.equals("9004")) {
                seq_times = 72000;
            } else if (jobMode.equals("9007") && (mDealno == 12)) {
                seq_times = 4000;
            } else if (jobMode.equals("0008")) {
                seq_times = 1800;
            }
            mDealno = 1;
            int count = 0;
            Integer result;
            while (true) {
                // A step runs once when mDealno differs from mDealnoBak. Otherwise the else branch
                // waits 50 ms until mDealno changes, the run is cancelled, mStatus changes or the
                // wait times out. 9004 and 9006 always take the else branch.
                if ((mDealno != mDealnoBak) && !jobMode.equals("9004") && !jobMode.equals("9006")) {
                    boolean ret;
                    switch (mDealno) {
                        case 1:
                            if (jobMode.equals("9005")) {
                                ret = writeCTS();
                                mDealnoBak = mDealno;
                                mCTSCount = 0;
                            } else if (jobMode.equals("9007")) {
                                if (unsentfiledealno > 1) {                   // 2回目以降送信ファイル
                                    ret = writeACK();
                                    mDealnoBak = mDealno;
                                } else {
                                    mDealnoBak = mDealno;
                                    ret = true;
                                }
                            } else {
                                ret = writeStartTrans();
                                mDealnoBak = mDealno;
                                mCTSCount = 0;
                                mSendDealSettingResult = 0;
                            }
                            break;

                        case 2:
                            if (jobMode.equals("0001")) {
                                ret = writeJobDateTime(inDate, inTime);
                                mDealnoBak = mDealno;
                            } else if (jobMode.equals("0010")) {
                                ret = writeJobEcho();
                                mDealnoBak = mDealno;
                            } else if (jobMode.equals("0008")) {
                                ret = writeJobRegInfo();
                                mDealnoBak = mDealno;
                            } else if (jobMode.equals("9001") || jobMode.equals("9002") || jobMode.equals("9003")) {
                                ret = writeDealSetting(mComp, mTransfer, mFileNo, mStartRecordNo, mEndRecordNo);
                                mDealnoBak = mDealno;
                            } else if (jobMode.equals("9005")) {
                                ret = writeACK();
                                mDealnoBak = mDealno;
                                mCTSCount = 0;
                            } else if (jobMode.equals("9007")) {
                                ret = writeCTS();
                                mDealnoBak = mDealno;
                                mCTSCount = 0;
                            } else if (jobMode.equals("0013")) {
                                ret = sendDealRemote(mTransfer, mFileNo);
                                mDealnoBak = mDealno;
                            } else if (jobMode.equals("0009")) {
                                ret = writeJobUnSentData();
                                mDealnoBak = mDealno;
                            } else if (jobMode.equals("0014")) {
                                ret = writeJobSalesConfirm();
                                mDealnoBak = mDealno;
                            } else if (jobMode.equals("0016")) {
                                ret = writeJobBleDisconnect();
                                mDealnoBak = mDealno;
                            } else {
                                mDealnoBak = mDealno;
                                // When a step sets mDealnoBak to itself and then increments
                                // mDealno, the next pass runs the following step at once without
                                // waiting.
                                mDealno++;
                                ret = true;
                            }
                            break;

                        case 3:
                            if (jobMode.equals("9005")) {
                                ret = writeACK();
                                // The step after this is whatever dealnonextcount_no3 holds. If it
                                // differs from mDealno, this step runs again on the next pass. If
                                // it matches, the loop waits.
                                mDealnoBak = dealnonextcount_no3;
                            } else if (jobMode.equals("9007")) {
                                ret = writeACK();
                                mDealnoBak = mDealno;
                            } else {
                                ret = writeEOT();
                                mDealnoBak = mDealno;
                            }
                            break;

                        case 4:
                            if (jobMode.equals("9007")) {
                                ret = writeACK();
                                mDealnoBak = dealnonextcount_no4;
                            } else    //　エラーなしの取引は飛ばす
                            {
                                mDealnoBak = mDealno;
                                mDealno++;
                                ret = true;
                            }
                            break;

                        case 5:
                            if (jobMode.equals("9001") || jobMode.equals("9003")) {
                                ret = writeCTS();
                                mDealnoBak = mDealno;
                                // mCTSCount is zeroed in step 1, so the file is opened only on the
                                // first CTS of the run.
                                if (mCTSCount == 0) {
                                    openFile();                //　最初１回のみファイルオープン
                                }
                                mCTSCount++;
                            } else if (jobMode.equals("9002")) {
                                mSendDealSettingResult = sendDealSetting(mSendData, mCTSCount);
                                // A negative result from sendDealSetting fails the step and ends
                                // the loop.
                                ret = mSendDealSettingResult >= 0;
                                mDealnoBak = mDealno;
                                noFileMake();
                                mCTSCount++;
                            } else if (jobMode.equals("9005") || jobMode.equals("9007")) {
                                ret = writeCTS();
                                mDealnoBak = dealnonextcount_no5;
                                // mCTSCount is zeroed just above, so openFile runs every time this
                                // step runs.
                                mCTSCount = 0;
                                if (mCTSCount == 0) {
                                    openFile();
                                }
                                mCTSCount++;
                            } else {
                                mDealnoBak = mDealno;
                                mDealno++;
                                noFileMake();
                                ret = true;
                            }
                            break;

                        case 6:
                            if (jobMode.equals("9001") || jobMode.equals("9003")) {
                                ret = writeACK();
                                mDealnoBak = mDealno;
                            } else if (jobMode.equals("9002")) {
                                ret = writeEOT();
                                mDealnoBak = mDealno;
                            } else if (jobMode.equals("9005") || jobMode.equals("9007")) {
                                mDealnoBak = mDealno;
                                ret = true;
                            } else {
                                mDealnoBak = mDealno;
                                mDealno++;
                                ret = true;
                            }
                            break;

                        case 7:
                            if (jobMode.equals("9001") || jobMode.equals("9003")) {
                                ret = writeACK();
                                mDealnoBak = mDealno;
                            } else if (jobMode.equals("9005") || jobMode.equals("9007")) {
                                ret = writeACK();
                                mDealnoBak = mDealno;
                            } else {
                                mDealnoBak = mDealno;
                                mDealno++;
                                ret = true;
                            }
                            break;

                        case 8:
                            if (jobMode.equals("9005") || jobMode.equals("9007")) {
                                ret = writeACK();
                                mDealnoBak = mDealno;
                            } else {
                                ret = writeEndTrans();
                                mDealnoBak = mDealno;
                            }
                            break;

                        case 9:
                            if (jobMode.equals("9005") || jobMode.equals("9007")) {
                                ret = writeACK();
                                mDealnoBak = dealnonextcount_no9;
                            } else {
                                mDealnoBak = mDealno;
                                mDealno++;
                                ret = true;
                            }
                            break;

                        case 10:
                            if (jobMode.equals("9007")) {
                                ret = writeCTS();
                                mDealnoBak = mDealno;
                                mCTSCount = 0;
                            } else {
                                mDealnoBak = mDealno;
                                mDealno++;
                                ret = true;
                            }
                            break;

                        case 11:
                            if (jobMode.equals("9007")) {
                                // While unsentfiledealno is below unsentfilecount, mDealno goes to
                                // 12. That is past dealMaxCount, so the loop ends with a null
                                // result.
                                if (unsentfiledealno < unsentfilecount) {
                                    mDealnoBak = mDealno;
                                    mDealno++;
                                    ret = true;
                                } else {
                                    ret = writeACK();
                                    mDealnoBak = dealnonextcount_no11;
                                }
                            } else {
                                mDealnoBak = mDealno;
                                mDealno++;
                                ret = true;
                            }
                            break;

                        default:
                            ret = true;
                            break;
                    }
                    if (ret == false) {
                        result = new Integer(errorno);
                        LogDsp.d("SendReceiveData...Task", "doInBackground error(" + String.valueOf(errorno) + ")");
                        // This break leaves the while loop, not the switch, so closeFile still
                        // runs.
                        break;
                    }
                    // Only a step that ran clears the wait counter. The timeout therefore measures
                    // time since the last step.
                    count = 0;                                        //正常はカウンタをクリア
                } else {
                    // 9004/9006 はレジからの受信を待ちながら処理する
                    if ((jobMode.equals("9004") || jobMode.equals("9006")) && (mDealno != mDealnoBak)) {
                        LogDsp.d("SendReceiveData...Task", "doInBackground(2) mDealno=" + String.valueOf(mDealno) + ",mDealnoBak=" + String.valueOf(mDealnoBak) + ",waitcount=" + String.valueOf(count) + ",jobMode=" + jobMode);
                        boolean ret;
                        switch (mDealno) {
                            case 1:
                                if (jobMode.equals("9004")) {
                                    mDealnoBak = mDealno;
                                    ret = true;
                                } else if (jobMode.equals("9006")) {
                                    ret = writeCTS();
                                    mDealnoBak = mDealno;
                                    mCTSCount = 0;
                                } else {
                                    ret = true;
                                }
                                break;

                            case 2:
                                LogDsp.d("BluetoothRegDataDeal", String.format("TYPE=[%02X],SEQ=[%02X],TEXT=[%02X]", mReceivedDataTYPE, mReceivedDataSEQ, mReceivedDataTEXT));
                                if (jobMode.equals("9004")) {
                                    // If the type does not match, mDealnoBak stays behind mDealno,
                                    // and this step is polled again on every 50 ms pass. Because
                                    // count is cleared after each poll, the timeout does not grow
                                    // while polling here.
                                    if (mReceivedDataTYPE == 6) {
                                        LogDsp.d("BluetoothRegDataDeal", "売上データをレジから受信前 トランザクション開始パケット受信");
                                        receivesalestranstart = 1;           //　トランザクション開始パケット受信
                                        errorno = 0;
                                        mDealnoBak = mDealno;
                                        mDealno++;
                                    }
                                } else if (jobMode.equals("9006") && (mReceivedDataTYPE == 3)) {
                                    mDealnoBak = mDealno;
                                    mDealnoBak = mDealno;
                                    mDealno++;
                                }
                                ret = true;
                                break;

                            case 3:
                                if (jobMode.equals("9006")) {
                                    ret = writeACK();
                                    errorno = 0;
                                    mDealnoBak = dealnonextcount_no3;
                                } else {
                                    mDealnoBak = mDealno;
                                    mDealno++;
                                    ret = true;
                                }
                                break;

                            case 4:
                                // 残りの取引を飛ばして終了させる
                                LogDsp.d("BluetoothRegDataDeal", "mDealno=" + String.valueOf(mDealno) + " mDealno = DealnoMax");
                                // This jumps straight past the last step. mDealno becomes 11 + 1 =
                                // 12, which ends the loop at the mStatus check with a null result.
                                mDealno = dealMaxCount;
                                mDealnoBak = mDealno;
                                mDealno++;
                                ret = true;
                                break;

                            default:
                                ret = true;
                                break;
                        }
                        if (ret == false) {
                            result = new Integer(errorno);
                            LogDsp.d("SendReceiveData...Task", "doInBackground(2) error(" + String.valueOf(errorno) + ")");
                            break;
                        }
                        count = 0;
                    }
                    // This only runs in the waiting branch, and count is only incremented after
                    // this check.
                    if (count > seq_times) {
                        LogDsp.d("SendReceiveData...Task", "doInBackground timeout error mDealno=" + String.valueOf(mDealno) + ",mDealnoBak=" + String.valueOf(mDealnoBak) + ",waitcount=" + String.valueOf(count) + ",jobMode=" + jobMode);
                        errorno = -60005;
                        result = new Integer(-1);
                        break;
                    }
                    try {
                        Thread.sleep(50);      // 50msec sleep
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    count++;
                }

                // The cancel check comes before the completion check. A cancel in the same pass as
                // the last step still returns -1.
                if (mProgressDialogCanceled == 1) {
                    result = new Integer(-1);
                    errorno = -70000;
                    LogDsp.d("SendReceiveData...Task", "doInBackground Canceled(" + String.valueOf(errorno) + ") mDealno=" + String.valueOf(mDealno) + ",mDealnoBak=" + String.valueOf(mDealnoBak) + ",waitcount=" + String.valueOf(count) + ",jobMode=" + jobMode);
                    break;
                }
                // If mStatus is not 2, the loop ends with the same null result as normal
                // completion.
                if ((mDealno > dealMaxCount) || (mStatus != 2)) {
                    result = null;
                    break;
                }
                progressDialogSet(mDealno);
                // Progress is published on every pass, including each 50 ms wait. The message
                // shows the current wait count.
                publishProgress(0);
                //count値を画面表示する
                String wkMsg = "<" + String.valueOf(count) + ">";
                if (jobMode.equals("9005") || jobMode.equals("9007")) {
                    wkMsg += "(Receiving sales...)";  //　売上データ受信中
                }
                CommandHandlerSendMessage(1003, wkMsg);
            }
            // Every exit from the loop passes here, whether it ends by success, step failure,
            // timeout or cancel.
            closeFile();
            LogDsp.d("SendReceiveData...Task", "doInBackground END");
            return result;
        }
    }
}
