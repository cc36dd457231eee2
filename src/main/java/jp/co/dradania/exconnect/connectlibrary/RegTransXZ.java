/*
 * Starts a Reg sales-data import by handing it to a new RegReceiveSalesData, then lets callers
 * check its progress, result and received file names and drive its progress dialog through this
 * wrapper. sendRequest must come first. The status view is passed on at that point, and until an
 * instance exists the query methods return defaults (null, false or RECEIVESALESDATADEAL_START).
 * The dialog methods call the instance directly. Each sendRequest replaces the previous instance,
 * so later queries describe only the latest request.
 */
package jp.co.dradania.exconnect.connectlibrary;

import android.content.Context;
import android.widget.TextView;

/**
 * 売上データ取込(保存)
 */
public class RegTransXZ {

    private static final String TAG = "RegTransXZ";

    private Context mContext;

    private DataConnectError mError = null;

    private TextView mBleStatusView = null;

    private RegReceiveSalesData regreceivesalesdata = null;

    /**
     * コンストラクタ
     * @param context
     */
    public RegTransXZ(Context context){
        this.mContext = context;
    }

    /**
     * Reg接続＆データ取込要求
     * @param salesdatakind
     * @param salesdatasubkind
     * @param regcode
     * @return
     */
    public ExResult sendRequest(String regcode, int salesdatakind, int salesdatasubkind){
        // The process dialog flag defaults to 2.
        return sendRequest(regcode,salesdatakind, salesdatasubkind, 2);
    }

    /**
     * Reg接続＆データ取込要求
     * @param regcode
     * @param salesdatakind
     * @param salesdatasubkind
     * @param iprocessdialogdsp
     * @return
     */
    public ExResult sendRequest(String regcode, int salesdatakind, int salesdatasubkind, int iprocessdialogdsp){
        ExResult exresult = ExResult.SUCCESS;

        // Request code sent to the Reg: salesdatakind 1 selects the second code, and any other
        // value the first.
        byte dataReq = 0x58;

        if (salesdatakind == 1) {
            dataReq = 0x5A;
        }

        // The sub-kind is passed on as decimal text, so 3 becomes "3".
        String terminal = String.valueOf(salesdatasubkind);

        // 精算データの取得
        regreceivesalesdata = new RegReceiveSalesData(this.mContext);
        // The view must be set with setBleStatusView before this call; a view set later is not
        // passed on.
        regreceivesalesdata.setBleStatusView(mBleStatusView);
        regreceivesalesdata.sendRequestXZ(regcode, dataReq, terminal, iprocessdialogdsp, 0, 0);

        // Returns SUCCESS without waiting. The import keeps running, and its state is read with
        // checkReceiveSalesDataDeal, getReceivesalesdatadeal and getErrorResult.
        return exresult;
    }

//---------- Set & Get 詳細エラー情報　セットアップ/取得 ----------

    /**
     * 詳細エラー情報を取得
     * @return
     */
    public DataConnectError getErrorResult(){
        // Refreshes the cached error from the current import. With no request yet, the cached
        // value is returned, which starts as null.
        if(regreceivesalesdata != null){
            mError = regreceivesalesdata.getErrorResult();
        }
        return mError;
    }

    /**
     * 詳細エラー情報をセット(エラー発生時)
     * @param errorno
     */
    public void setDataConnectError(int errorno){
        // Has no effect when no request has been made.
        if(regreceivesalesdata != null)
            regreceivesalesdata.setDataConnectError(errorno);
    }

//---------- 取込処理詳細状況取得 ----------

    /**
     * 売上データ取込処理チェック
     * @return
     */
    public boolean checkReceiveSalesDataDeal(){
        if(regreceivesalesdata != null){
            return regreceivesalesdata.checkReceiveSalesDataDeal();
        } else {
            return false;
        }
    }

    /**
     * 売上データ取込処理状況取得
     * @return
     */
    public int getReceivesalesdatadeal(){
        int receivesalesdatadeal = RegReceiveSalesData.RECEIVESALESDATADEAL_START;

        if(regreceivesalesdata != null){
            receivesalesdatadeal = regreceivesalesdata.getReceivesalesdatadeal();
        }

        return  receivesalesdatadeal;
    }

    /**
     * 取込ファイル名の取得
     */
    public String getReceivedSalesDataFileName() {

        String filename = null;

        if(regreceivesalesdata != null){
            filename = regreceivesalesdata.getReceivedSalesDataFileName();
        }

        return filename;
    }

    /**
     * スマホで未だ保存されていないＲＥＧの売上データファイル一覧を取得する
     * @return
     */
    public String[] getReceivedUnsentSalesDataFileName(){
        String[] unsentfilelist = null;
        if(regreceivesalesdata != null){
            unsentfilelist = regreceivesalesdata.getUnsentfile();
        }
        return unsentfilelist;
    }

//---------- Bleステータス表示用ＴｅｘｔView セットアップ ----------

    /**
     * Bleステータス表示用ＴｅｘｔViewセットアップ
     * @param mBleStatusView
     */
    public void setBleStatusView(TextView mBleStatusView) {
        this.mBleStatusView = mBleStatusView;
    }

//---------- ＰｒｏｇｒｅｓｓＤｉａｌｏｇ操作用 ----------

    /**
     * 現在の処理内容を表示するダイアログを開始する
     * @param max		ProgressDialogの最大値
     * @param dialogstr	ダイアログのタイトル文字列
     */
    public void progressDialogStart(int max, String dialogstr) {

        // Like the other dialog methods below, this needs an earlier sendRequest, because it calls
        // the instance that sendRequest created.
        regreceivesalesdata.progressDialogStart(max, dialogstr);

    }

    /**
     * 現在の処理状況を表示するダイアログに処理進捗数を設定する
     * @param progress	現在の進捗状況
     */
    public void progressDialogSet(int progress) {

        regreceivesalesdata.progressDialogSet(progress);

    }


    /**
     * 現在の処理状況を表示するダイアログにタイトル文字列を設定する
     * @param dialogstr	ダイアログのタイトル文字列
     */
    public void processdialogTitleSet(String dialogstr) {

        regreceivesalesdata.processdialogTitleSet(dialogstr);

    }


    /**
     * 処理状況ダイアログを終了する
     */
    public void progressDialogEnd() {

        regreceivesalesdata.progressDialogEnd();

    }

//---------- UploadDataService インスタンスセットアップ ----------

    /**
     * UploadDataService インスタンス　セットアップ
     * @param mUploadDataService
     */
    public void setUploadDataService(UploadDataService mUploadDataService) {
        // Reaches only the import created by the latest sendRequest, so call it after sendRequest.
        if(regreceivesalesdata != null) {
            regreceivesalesdata.setUploadDataService(mUploadDataService);
        }
    }

}
