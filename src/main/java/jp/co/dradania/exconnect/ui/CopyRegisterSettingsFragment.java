/*
 * Lets the user pick an original register and a copy register from the registers already
 * connected, copies the original's setting folder onto the copy's, and can then send the copied
 * settings. onCreateView loads the connected BD codes and their device names into two parallel
 * arrays. selectregno offers those names in a list dialog and shows the copy button only for a
 * valid pair. copyregsettingStart checks the original's setting file, asks for confirmation, runs
 * copyTransfer and asks before sending. TransmissionDealAsyncTask does the send, then a result
 * dialog pops the back stack; clickDealFlg is 1 while a guarded dialog is open, so it isn't opened
 * a second time.
 */
package jp.co.dradania.exconnect.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Locale;

import jp.co.dradania.exconnect.MainActivity;
import jp.co.dradania.exconnect.R;
import jp.co.dradania.exconnect.connectdb.ConnectDataBase_SP001;
import jp.co.dradania.exconnect.connectlibrary.CloudSendSettingFile;
import jp.co.dradania.exconnect.connectlibrary.DataConnectError;
import jp.co.dradania.exconnect.connectlibrary.ExResult;
import jp.co.dradania.exconnect.connectlibrary.PhoneCommon;
import jp.co.dradania.exconnect.connectlibrary.PhoneInfo;
import jp.co.dradania.exconnect.connectlibrary.RegConnectInfo;
import jp.co.dradania.exconnect.connectlibrary.RegSendSettingFile;
import jp.co.dradania.exconnect.custom.CustomFragment;
import jp.co.dradania.exconnect.utils.MaterialDlg;

/**
 * コピーレジ設定　Fragment
 */
public class CopyRegisterSettingsFragment extends CustomFragment {
    /** ログ用 */
    static final String TAG = "CopyRegSettingsFragment";
    

    /**
     * Each regno view shows the picked regidlist entry, and each regname view shows the register
     * name from PhoneCommon in parentheses. The onClick handler and copyregsettingStart read these
     * views back as the current choice.
     */
    private TextView copyregistersettings_org_regno_textview=null;
    private TextView copyregistersettings_org_regname_textview=null;
    private TextView copyregistersettings_copy_regno_textview=null;
    private TextView copyregistersettings_copy_regname_textview=null;
    /**
     * The copy button starts hidden and is shown only when selectregno finds a valid original/copy
     * pair.
     */
    private LinearLayout copyregistersettings_deal_button = null;
    /**
     * Fade-in and fade-out animations loaded from the platform in onCreateView.
     */
    private Animation open = null;
    private Animation close = null;

    /**
     * These are parallel arrays: bdcodelist[i] is a connected BD code and regidlist[i] is the
     * device name for that code. selectregno relies on the shared index to map a list pick back to
     * its code.
     */
    private String[] regidlist=null;
    private String[] bdcodelist=null;
    /**
     * Set to 1 right after a guarded dialog is shown, and cleared in that dialog's dismiss
     * listener.
     */
    private int clickDealFlg=0;// 1の場合はクリック処理は行わないこと

    /**
     * The sender is shared by the async task, which starts and polls it, and by the message
     * handler, which retitles its progress dialog. It is recreated each time the view is created.
     */
    private RegSendSettingFile regsendesettingfile = null;

   @Override
    /**
     * 正常に作成された場合に呼ばれます。
     * @param inflater LayoutInflater オブジェクト(必須)
     * @param container ViewGroup 表示領域です。(必須)
     * @param savedInstanceState Bundle オブジェクト
     * @return 特に無し
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

       // Xmlにて定義されているものを取得
       final View view = inflater.inflate(R.layout.copyregistersettings_container, null);

       // Animation の準備
       open = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
       close = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);
       close.setAnimationListener(new Animation.AnimationListener() {
           @Override
           public void onAnimationStart(Animation animation) {
           }

           @Override
           public void onAnimationRepeat(Animation animation) {
           }

           @Override
           public void onAnimationEnd(Animation animation) {
           }
       });
        // 各種表示領域本体の取得及びListener設定
        TextView textView = null;
       // Creating the sender here means it is rebuilt each time the view is recreated, not only
       // when the fragment is created.
       regsendesettingfile = new RegSendSettingFile(getActivity());

        RegConnectInfo regconnectinfo = new RegConnectInfo(this.getActivity());
        // 本レジと接続処理済の機種、レジ番号、レジ名の一覧を取得してファイルから作成する。
        bdcodelist=regconnectinfo.getConnectBdCodeList();
        // The name array is sized from the code array so that both arrays keep the same index
        // order. The loop fetches one name for each code.
        this.regidlist = new String[this.bdcodelist.length];
        for(int i=0;i<this.bdcodelist.length;i++) {
            //  BDコードからレジ名を取得
            String regname = regconnectinfo.getConnectRegDeviceName(this.bdcodelist[i]);
            // 本レジは重複しないレジ番号で表示
            regidlist[i] = regname;
        }


        textView = (TextView) view.findViewById(R.id.copyregistersettings_org_reg_title_textview);
        textView.setText(getString(R.string.copyregsettings_orgregno_title));

        this.copyregistersettings_org_regno_textview = (TextView) view.findViewById(R.id.copyregistersettings_org_regno_textview);
        this.copyregistersettings_org_regno_textview.setText("");
        this.copyregistersettings_org_regno_textview.setClickable(true);
        this.copyregistersettings_org_regno_textview.setOnClickListener(this);
        this.copyregistersettings_org_regname_textview = (TextView) view.findViewById(R.id.copyregistersettings_org_regname_textview);
        this.copyregistersettings_org_regname_textview.setText("");

        textView = (TextView) view.findViewById(R.id.copyregistersettings_copy_reg_title_textview);
        textView.setText(getString(R.string.copyregsettings_copyegno_title));

        this.copyregistersettings_copy_regno_textview = (TextView) view.findViewById(R.id.copyregistersettings_copy_regno_textview);
        this.copyregistersettings_copy_regno_textview.setText("");
        this.copyregistersettings_copy_regno_textview.setClickable(true);
        this.copyregistersettings_copy_regno_textview.setOnClickListener(this);
        this.copyregistersettings_copy_regname_textview = (TextView) view.findViewById(R.id.copyregistersettings_copy_regname_textview);
        this.copyregistersettings_copy_regname_textview.setText("");

        this.copyregistersettings_deal_button = (LinearLayout) view.findViewById(R.id.copyregistersettings_deal_button);
        this.copyregistersettings_deal_button.setOnClickListener(this);
        this.copyregistersettings_deal_button.setVisibility(View.GONE);

       // For an Arabic locale, the four value views are right-aligned.
       String language = Locale.getDefault().getLanguage();
       if (language.equals("ar")) {
           this.copyregistersettings_org_regno_textview.setGravity(Gravity.RIGHT);
           this.copyregistersettings_org_regname_textview.setGravity(Gravity.RIGHT);
           this.copyregistersettings_copy_regno_textview.setGravity(Gravity.RIGHT);
           this.copyregistersettings_copy_regname_textview.setGravity(Gravity.RIGHT);
       }


        // 全てのレジ名が取得できているか確認する
        boolean regcheckNG=true;
        // regcheckNG starts true. It becomes false only if both arrays exist, their lengths match
        // and every name is non-empty. For example, codes {A,B} with names {"X",""} keep it true.
        if((bdcodelist!=null) && (regidlist!=null) && (bdcodelist.length==regidlist.length)) {
            regcheckNG=false;
            for(int i=0;i<regidlist.length;i++) {
                if(regidlist[i].length()<=0) {
                    regcheckNG=true;
                    break;
                }
            }
        }
        // The screen is refused when fewer than two registers are connected or when any name is
        // missing. For example, a single connected code gives length 1, and that shows the dialog.
        if((bdcodelist==null) || (bdcodelist != null && bdcodelist.length<=1) || (regcheckNG == true) ) {
            if(this.clickDealFlg == 0) {
                // 自レジ以外が存在しない場合
                MaterialDlg dialog = new MaterialDlg(getActivity());
                dialog.setTitle(getString(R.string.copyregsettings_no_use_dialog_title));
                dialog.setMessage(getString(R.string.copyregsettings_no_use_one_reg_dialog_message));
                dialog.setPositiveButton(getString(R.string.dialog_button_ok), new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                    }
                });
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface arg0) {
                        //　画面を閉じる。
                        backdeal();
                        // The dismiss listener also runs after OK, so pressing OK leaves the
                        // screen too.
                        clickDealFlg = 0;
                    }
                });
                dialog.show();
                this.clickDealFlg = 1;
            }
        }

       return view;
    }

    @Override
    /**
     * 破棄 ：画面
     */
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    /**
     * 押下時の動作
     * @param v
     */
    public void onClick(View v) {
        // Both register-number views go to selectregno, which uses the view id to decide which
        // view pair to fill.
        switch (v.getId()) {
            case R.id.copyregistersettings_copy_regno_textview:
            case R.id.copyregistersettings_org_regno_textview:
                // ボタン
                selectregno(v.getId());
                break;
            case R.id.copyregistersettings_deal_button:
                // 　複写
                copyregsettingStart(v);
                break;
        }
    }

    @Override
    protected CalendarType getCalendarType() {
        // No calendar is shown on this screen.
        return CalendarType.INVISIBLE;
    }

    private void backdeal() {
        // 前の画面に戻る
        MainActivity mainactivity = (MainActivity)getActivity();
        // Each exit path from this screen goes through here and pops the top back-stack entry. The
        // host must be a MainActivity for this cast to work.
        mainactivity.getSupportFragmentManager().popBackStack();
    }


    private void selectregno(int viewid){
        // レジ番号を選択してもらう。
        String title="";

        // The dialog title depends on the view id; any other id leaves the title empty.
        switch (viewid) {
            case R.id.copyregistersettings_copy_regno_textview:
                title=getString(R.string.copyregsettings_copyegno_title);
                break;
            case R.id.copyregistersettings_org_regno_textview:
                title=getString(R.string.copyregsettings_orgregno_title);
                break;
        }

        //　本レジ一覧を選択肢として表示
        ArrayList<String> regidarraylist = new ArrayList<String>();
        if(this.regidlist!=null) {
            for (int i = 0; i < this.regidlist.length; i++) {
                regidarraylist.add(this.regidlist[i]);
            }
        }
        final int finalviewid=viewid;
        new MaterialDialog.Builder(getContext())
                .title(title)
                .items(regidarraylist)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
                        // The index i picks both the entry to display and the BD code at the same
                        // position. The code is then turned into a register name through the
                        // application's map and wrapped in parentheses.
                        String processRegNo = regidlist[i];
                        String regCode= bdcodelist[i];
                        String regName="("+((PhoneCommon) getActivity().getApplication()).getRegNameFromRegCodeMap(regCode) +")";
                        switch (finalviewid) {
                            case R.id.copyregistersettings_copy_regno_textview:
                                copyregistersettings_copy_regno_textview.setText(processRegNo);
                                copyregistersettings_copy_regname_textview.setText(regName);
                                break;
                            case R.id.copyregistersettings_org_regno_textview:
                                copyregistersettings_org_regno_textview.setText(processRegNo);
                                copyregistersettings_org_regname_textview.setText(regName);
                                break;
                        }
                        // After each pick, both views are read back, so the button state reflects
                        // the current pair whichever side was just set.
                        String orgreg = copyregistersettings_org_regno_textview.getText().toString();
                        String copyreg = copyregistersettings_copy_regno_textview.getText().toString();
                        boolean enablebutton=false;
                        if( (orgreg.length() >0) && (copyreg.length()>0) ){
                            // 先頭５桁で比較する。
                            if((orgreg.substring(0,5).equals(copyreg.substring(0,5))==true) && (orgreg.equals(copyreg) == false)){
                                enablebutton=true;
                            }
                        }
                        if(enablebutton==true){
                            copyregistersettings_deal_button.setVisibility(View.VISIBLE);
                        }else{
                            copyregistersettings_deal_button.setVisibility(View.GONE);
                        }
                    }
                })
                .negativeText(getString(R.string.dialog_button_cancel)).show();

    }

    private void copyregsettingStart(final View view) {
        //　選択されたレジ間での複写実行(オリジナルのレジとコピーするレジ)
        //　ダイアログ表示
        // 　Yesの場合
        //　　オリジナルのレジでの設定ファイルをコピーレジ用としてコピー
        //　　設定ファイルのクラウド転送処理

        String orgregno = this.copyregistersettings_org_regno_textview.getText().toString();
        String copyregno = this.copyregistersettings_copy_regno_textview.getText().toString();

        // オリジナルのレジでのコネクト設定ファイル存在チェック
        boolean copyFilesExistFlg=true;
        // PhoneInfo resolves the original's setting file path. A null path, an empty original
        // entry or a missing file counts as no settings.
        String copyfilepath = new PhoneInfo(view.getContext()).getSettingFile(orgregno);
        if( (copyfilepath==null) || (orgregno.length()<= 0) ){
            copyFilesExistFlg=false;
        }else {
            File copyFile = new File(copyfilepath);
            if (copyFile.exists() == false) {
                copyFilesExistFlg = false;
            }
        }

        // When the original has no setting file, an alert names the original register, and
        // dismissing it keeps the screen open.
        if (copyFilesExistFlg == false) {
            // 　設定ファイルが存在しない場合
            //　コピー元のプリント設定ファイルが存在しない場合のアラートケースとなる。
            if (this.clickDealFlg == 0) {
                String messagestring = getString(R.string.copyregsettings_not_settings_dialog_message, orgregno);
                MaterialDlg dialog = new MaterialDlg(view.getContext());
                dialog.setTitle(getString(R.string.copyregsettings_no_use_dialog_title));
                dialog.setMessage(messagestring);
                dialog.setPositiveButton(getString(R.string.dialog_button_ok), new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                    }
                });
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface arg0) {
                        //　画面を閉じない。
                        clickDealFlg = 0;
                    }
                });
                dialog.show();
                this.clickDealFlg = 1;
            }
        } else {
            if (this.clickDealFlg == 0) {
                // The confirmation message is formatted with the original entry followed by the
                // copy entry.
                String messagestring = getString(R.string.copyregsettings_start_dialog_message, orgregno, copyregno);
                // 　設定ファイルが存在する場合
                MaterialDlg dialog = new MaterialDlg(view.getContext());
                dialog.setTitle(getString(R.string.copyregsettings_dialog_title));
                dialog.setMessage(messagestring);
                // First copies the whole setting folder, then asks whether to send it. A copy
                // failure shows an error dialog, and the send prompt does not appear.
                dialog.setPositiveButton(getString(R.string.dialog_button_ok), new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        // 設定フォルダの複写
                        PhoneInfo phone = new PhoneInfo(getView().getContext());
                        String orgpath = phone.getSettingFileFolder(orgregno);
                        String copypath = new PhoneInfo(getView().getContext()).getSettingFileFolder(copyregno);
                        try {
                            copyTransfer(orgpath, copypath);
                        } catch (Exception e) {
                            e.printStackTrace();
                            endalertdialogdsp(getString(R.string.dialog_title_error), "");
                            return;
                        }
                        // 送信確認ダイアログ
                        String messagestring1 = getString(R.string.copyregsettings_reg_cloud_send_dialog_message, copyregno);
                        MaterialDlg dialog = new MaterialDlg(getContext());
                        dialog.setTitle(getString(R.string.copyregsettings_dialog_title));
                        dialog.setMessage(messagestring1);
                        dialog.setPositiveButton(getString(R.string.dialog_button_ok), new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                                // 設定ファイルの転送処理
                                if (PhoneCommon.getDebugMode() == 0) {
                                    sendsettingsdata(copyregno);
                                } else {
                                    // デバッグモードの時は結果の確認のため、アラートを表示する。
                                    String title = getString(R.string.copyregsettings_end_dialog_title);
                                    endalertdialogdsp(title, "");
                                }
                            }
                        });

                        // Cancelling the send leaves the screen, and the folder that was already
                        // copied stays in place.
                        dialog.setNegativeButton(getString(R.string.dialog_button_cancel), new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                                //　画面を閉じる。
                                backdeal();
                            }
                        });
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface arg0) {
                                //　画面を閉じない。
                                clickDealFlg = 0;
                            }
                        });
                        dialog.show();
                        clickDealFlg = 1;
                    }
                });
                // Cancel with a null callback only dismisses the dialog, and the dismiss listener
                // then clears the flag.
                dialog.setNegativeButton(getString(R.string.dialog_button_cancel), null);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface arg0) {
                        //　画面を閉じない。
                        clickDealFlg = 0;
                    }
                });
                dialog.show();
                this.clickDealFlg = 1;
            }
        }
        return;
    }

    // 　フォルダの複写用に使用。
    public static void copyTransfer(String sourcepath, String targetpath) throws IOException {
        // This overload only wraps both paths as File objects and delegates to the recursive
        // version.
        File copyFrom = new File(sourcepath);
        File copyTo = new File(targetpath);

        copyTransfer(copyFrom, copyTo);
    }

    /**
     * Copies recursively. A directory is created at the target if it is absent and its children
     * are walked: subdirectories map to target/name, and files are passed with the target
     * directory itself. A single file lands at target/name; for example, copying a/x.txt with
     * target b gives b/x.txt.
     */
    public static void copyTransfer(File copyfile, File pastefile) throws IOException {
        if (copyfile.isDirectory()) {
            // コピーするファイルがフォルダの場合、foreachでファイル一覧を取得。
            if (!pastefile.exists()) {
                pastefile.mkdirs();
            }
            for (File copyFrom : copyfile.listFiles()) {
                // フォルダ内でフォルダが存在した場合はコピーせず再帰でコピーを実施する。
                if (copyFrom.isDirectory()) {
                    String pathstring = pastefile.getPath()+ "/" + copyFrom.getName();
                    File pasteTo = new File(pathstring);
                    copyTransfer(copyFrom, pasteTo);
                } else {
                    // ファイルの場合はそのままコピーする
                    copyTransfer(copyFrom, pastefile);
                }
            }
        } else {
            // A missing target is created as a directory, so a plain file is written over only
            // when the target already exists as a file.
            if (!pastefile.exists()) pastefile.mkdirs();
            File copyTo;
            if (pastefile.isDirectory()) {
                copyTo = new File(pastefile.getPath() + "/" + copyfile.getName());
            }else {
                copyTo = new File(pastefile.getPath());
            }
            // コピーするファイルが通常ファイルの場合
            try (FileChannel inChannel = new FileInputStream(copyfile).getChannel();
                 FileChannel outChannel = new FileOutputStream(copyTo).getChannel()) {
                long size = inChannel.size();
                long position = 0;
                // transferTo may move fewer bytes than requested, so the loop moves the position
                // forward until it reaches size. For example, with a 10 MB file, if the first call
                // moves 8 MB, the next call is asked for the remaining 2 MB.
                while (position < size) {
                    position += inChannel.transferTo(position, size - position, outChannel);
                }
            }
        }
    }

    /** メッセージハンドラー	 */
    private Handler mCommandHandler = new Handler(Looper.getMainLooper()){
        public void handleMessage(Message message){
            switch(message.what){
                // Command 3 retitles the sender's progress dialog to the cloud-send title just
                // before the cloud transfer starts.
                case 3:
                {
                    regsendesettingfile.processdialogTitleSet(getString(R.string.senddatatocloudservice_title));
                }
                break;
            }
        }
    };

    /**
     * 　メッセージ送信処理
     * @param commandId 送信内容
     */
    private void CommandHandlerSendMessage(int commandId){
        // Only what is set, so the handler can dispatch on the command id alone.
        Message msg = new Message();
        msg.what = commandId;
        msg.obj = null;
        mCommandHandler.sendMessage(msg);
    }

    // 設定ファイルの送信処理を非同期で開始する
    private void sendsettingsdata(String regcode){
        // The task runs on the thread-pool executor, so it does not queue behind other AsyncTasks
        // on the serial executor. The register arrives through the constructor, so the params
        // array is empty.
        new TransmissionDealAsyncTask(regcode).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }

    private class TransmissionDealAsyncTask extends AsyncTask<String, Void, String> {
        public String regcode = null;
        /**
         * This is filled from the sender in doInBackground, may be replaced by a cloud-send error,
         * and is read in onPostExecute to choose the result dialog.
         */
        DataConnectError dataconnecterror = null;
        public TransmissionDealAsyncTask(String param){
            regcode = param;
        }

        @Override
        protected void onPreExecute() {
            ExResult result = ExResult.SUCCESS;
            // onPreExecute runs on the UI thread and starts the send request for the copy
            // register. doInBackground then waits for that request to finish.
            regsendesettingfile.sendRequest(regcode,null);
            return;
        }

        @Override
        protected String doInBackground(String... params) {
            // ここで非同期処理
            while(regsendesettingfile.getSendsettingfiledeal()!=1){
                // データ転送完了待ち合わせ
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // 設定ファイルを作成したてのもの
            String resFile= regsendesettingfile.getSendSettingFile();
            dataconnecterror = regsendesettingfile.getErrorResult();
            // A result of 0 means the file was created. It is then retitled, handed to
            // clouddatadeal and followed by settingfileOraganizeAll for the register; any other
            // result deletes the file.
            if( dataconnecterror.getResult() == 0){
                // メッセージ設定
                CommandHandlerSendMessage(3);
                clouddatadeal(MainActivity.getAppContext(),resFile);
                // 　ここにフォルダ整理を入れておく。
                new PhoneInfo(MainActivity.getAppContext()).settingfileOraganizeAll(regcode);
             } else {
                // 　最後に設定ファイルを削除
                File deletefile = new File(resFile);
                if(deletefile.exists()){
                    deletefile.delete();
                }
            }


            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // 　ダイアログ消去及び、ダイアログテキスト設定このときがアクティビティが有効な場合があるので、
            // progressDialogEndを確認
            String title="";
            String dispmessage="";

            // The sender is the only guard here. If it is null, the result dialog still appears,
            // with an empty title and message.
            if(regsendesettingfile!=null) {
                regsendesettingfile.progressDialogEnd();
                // On success the dialog shows only the end title. On failure it shows the error
                // title with the message from whichever error was kept last.
                if (dataconnecterror.getResult() == 0) {
                    title = getString(R.string.copyregsettings_end_dialog_title);
                } else {
                    title = getString(R.string.dialog_title_error);
                    dispmessage = dataconnecterror.getErrorMessage();
                }
            }
             endalertdialogdsp(title, dispmessage);

            return;
        }


        // クラウドへのデータ送信処理を行う
        private void clouddatadeal( Context context,String sendfilepath){
            //　オプション設定のクラウドへのデータ送信設定が有効の場合、設定ファイルをクラウドへ送信する
            ConnectDataBase_SP001 dbsp001 = new ConnectDataBase_SP001(context);
            // The option row SP001_CONNECT_CLOUD controls sending. Only the exact value "1"
            // enables it, while null or any other value skips the cloud.
            String cloudflg = dbsp001.SP001_ValueSearch(ConnectDataBase_SP001.SP001_CONNECT_CLOUD);
            boolean cloudsenddata=false;

            if(cloudflg!=null) {
                // 　0の場合は送信しない
                if (cloudflg.equals("1")) {
                    cloudsenddata = true;
                }
            }
            if(cloudsenddata==true){
                // 　クラウドへのデータ送信を行う。
                CloudSendSettingFile cloudsettingfile= new CloudSendSettingFile(context);
                ExResult result=ExResult.SUCCESS;
                // Only an ERROR result replaces dataconnecterror with the cloud error, so
                // onPostExecute reports the cloud failure. Any other result keeps the earlier
                // success.
                result = cloudsettingfile.sendRequest(regcode,sendfilepath);
                if(result == ExResult.ERROR){
                    dataconnecterror = cloudsettingfile.getErrorResult();
                }
            }
        }

    }

    /**
     * OK on this dialog always calls backdeal, so each path that ends here returns to the previous
     * screen.
     */
    private void endalertdialogdsp(String title, String message){
        MaterialDlg dialog = new MaterialDlg(getActivity());
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setPositiveButton(getString(R.string.dialog_button_ok), new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                backdeal();
            }
        });
        dialog.show();
    }
    /**
     * 機種切替時に呼ばれ（機種が切り替わったときのみ）、各レイアウトの初期化を行います。
     */
    @Override
    protected void onMachineChanged() {
        // A machine switch needs no layout reset on this screen.
        return;
    }

}
