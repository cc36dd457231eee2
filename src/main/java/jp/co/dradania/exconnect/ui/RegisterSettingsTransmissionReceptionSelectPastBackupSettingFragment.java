/*
 * Lists the backup setting files saved for the currently selected reg code and, after a confirm
 * dialog, sends the tapped file and then reapplies it locally. onCreateView fills the list through
 * tableitemlistMake. A confirmed row starts a TransmissionDealAsyncTask in mode 1: onPreExecute
 * issues the send, doInBackground polls until it finishes, then on success rebuilds the setting
 * DB, expands the backup into the setting file and optionally sends a file to the cloud.
 * onPostExecute either shows the result dialog or, when the SP001 forced-disconnect value is "1",
 * stores the dialog text and posts message 1, which starts a second task in mode 3 that shows the
 * stored text when done. The task reads the fragment's mDealMode, regsendesettingfile and
 * titleBak/messageBak fields, so these are shared across both tasks and the UI thread.
 */
package jp.co.dradania.exconnect.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;

import jp.co.dradania.exconnect.MainActivity;
import jp.co.dradania.exconnect.R;
import jp.co.dradania.exconnect.connectdb.ConnectDataBase_SP001;
import jp.co.dradania.exconnect.connectlibrary.BluetoothRegDataDeal;
import jp.co.dradania.exconnect.connectlibrary.BluetoothRegWorkDeal;
import jp.co.dradania.exconnect.connectlibrary.CloudSendSettingFile;
import jp.co.dradania.exconnect.connectlibrary.DataConnectError;
import jp.co.dradania.exconnect.connectlibrary.ExResult;
import jp.co.dradania.exconnect.connectlibrary.PhoneCommon;
import jp.co.dradania.exconnect.connectlibrary.PhoneInfo;
import jp.co.dradania.exconnect.connectlibrary.RegBleDisconnect;
import jp.co.dradania.exconnect.connectlibrary.RegConnectInfo;
import jp.co.dradania.exconnect.connectlibrary.RegSendSettingFile;
import jp.co.dradania.exconnect.custom.CustomFragment;
import jp.co.dradania.exconnect.regfile.physical.FileAll;
import jp.co.dradania.exconnect.setting.SummaryFragment;
import jp.co.dradania.exconnect.utils.MaterialDlg;

/**
 * 本体設定バックアップリストビュー
 *
 */

public class RegisterSettingsTransmissionReceptionSelectPastBackupSettingFragment extends CustomFragment {
    /**
     * Log tag used by the task's Log.d calls.
     */
    static final String TAG = "RSTRSelectPastBkSetting";

    // 処理モード 0:初期、1:過去設定ファイル送信、3:BLE強制切断
    private int mDealMode = 0;
    /**
     * Taken from the inflated view in onCreateView and passed to dialogs, tasks and the SP001
     * database lookups.
     */
    private Context mContext;
    /**
     * Removed from the fragment manager and cleared by setupContainer whenever it is non-null.
     */
    private CustomFragment customFragmentBak = null;

    /**
     * The selected position is -1 when no row is highlighted; the click handler sets it and the
     * dialog's dismiss listener resets it.
     */
    private ListView select_pastbackupsetting_selectreg_listview = null;
    private ArrayList<PastBackupSettingTableItem> mTableItemList = null;
    private int select_pastbackupsetting_selectreg_listview_SelectedPosition = -1;

    // Dialog表示制御フラグ 0:非表示、1:表示
    private int clickDealFlg = 0;

    /**
     * Created on the first OK confirmation and reused by later sends; doInBackground polls its
     * completion flag and onPostExecute reads its error result.
     */
    private RegSendSettingFile regsendesettingfile = null;
    /**
     * Created by the handler when message 1 arrives, before the mode 3 task starts.
     */
    private RegBleDisconnect regbledisconnect = null;

    /**
     * Read once in onCreateView; only the exact value "1" makes a finished send chain into a
     * forced BLE disconnect.
     */
    private String sp001RegBleForcedDisconnect = null;
    /**
     * Hold the end-of-send dialog text while the mode 3 task runs, so it can be shown after the
     * disconnect; if both stay null that task shows no dialog.
     */
    private String titleBak = null;
    private String messageBak = null;

    /**
     * Fade-in and fade-out animations loaded in onCreateView; the fade-out listener has empty
     * callbacks.
     */
    private Animation open;
    private Animation close;

    /**
     * Bound to the main looper so the task's background thread can hand UI work back through
     * CommandHandlerSendMessage.
     */
    private Handler mCommandHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            // The application object is needed to construct the next task in case 1.
            PhoneCommon pcommon = (PhoneCommon) getActivity().getApplication();

            switch (msg.what) {
                // ダイアログタイトルをクラウド送信中に変更
                case 3:
                    // Posted from doInBackground after a successful send, so the progress dialog
                    // title is changed on the main thread.
                    regsendesettingfile.processdialogTitleSet(getString(R.string.senddatatocloudservice_title));
                    break;

                // BLE強制切断
                case 1:
                    if (regbledisconnect == null) {
                        regbledisconnect = new RegBleDisconnect(mContext);
                    }

                    // The task reads mDealMode from the fragment in every callback instead of
                    // keeping its own copy, so the mode must be set before the task is executed.
                    mDealMode = 3;
                    TransmissionDealAsyncTask async = new TransmissionDealAsyncTask(mContext, pcommon);
                    // The thread-pool executor lets this task run without waiting behind other
                    // AsyncTasks on the default serial executor.
                    async.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent; the layout's root is used as is.
        View view = inflater.inflate(R.layout.registersettingstransmissionreception_select_pastbackupsetting_container, null);

        // アニメーション設定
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

        this.mContext = view.getContext();

        /*
         * past_backupsetting_selectreg_listview
         */
        this.select_pastbackupsetting_selectreg_listview = (ListView)view.findViewById(R.id.select_pastbackupsetting_selectreg_listview);
        // The adapter keeps a reference to this same list, so tableitemlistMake fills it in place
        // after it is attached.
        this.mTableItemList = new ArrayList<PastBackupSettingTableItem>();
        final SelectPastBackupSettingTableItemListAdapter tableitemAdapter = new SelectPastBackupSettingTableItemListAdapter(this.getActivity());
        tableitemAdapter.setItemList(this.mTableItemList);
        this.select_pastbackupsetting_selectreg_listview.setAdapter(tableitemAdapter);

        tableitemlistMake();

        // A tap highlights the row and, unless a confirm dialog is already open, asks whether to
        // send that file.
        this.select_pastbackupsetting_selectreg_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ListViewで選択されたポジションを取得
                select_pastbackupsetting_selectreg_listview_SelectedPosition = position;

                // リスト選択行セット
                tableitemAdapter.setSelectedPosition(select_pastbackupsetting_selectreg_listview_SelectedPosition);
                // Redraws rows so getView applies the new highlight colour.
                tableitemAdapter.notifyDataSetChanged();

                // Dialog表示
                if (clickDealFlg == 0) {
                    // The message shows the file name, a blank line, then the confirmation prompt.
                    String dialogMessage = mTableItemList.get(select_pastbackupsetting_selectreg_listview_SelectedPosition).getFilename() + "\n\n" + getString(R.string.regsettingstransmission_dialog_message);
                    MaterialDlg psdialog = new MaterialDlg(mContext);
                    psdialog.setTitle(getString(R.string.regsettingstransmission_dialog_title));
                    psdialog.setMessage(dialogMessage);
                    psdialog.setPositiveButton(getString(R.string.dialog_button_ok), new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            // The position is read again when OK is pressed to get the file chosen
                            // in this dialog.
                            String filename = mTableItemList.get(select_pastbackupsetting_selectreg_listview_SelectedPosition).getFilename();
                            // The backup folder string is concatenated directly with the file
                            // name, so it serves as the full directory prefix.
                            String filepath = new PhoneInfo(MainActivity.getAppContext()).getBackupSettingFileFolder(RegConnectInfo.getSelectRegCode()) + filename;

                            if (regsendesettingfile == null) {
                                regsendesettingfile = new RegSendSettingFile(mContext);
                            }

                            PhoneCommon pcommon = (PhoneCommon) getActivity().getApplication();

                            // The compressed path must be set before executeOnExecutor because
                            // onPreExecute derives filemark from it and sends it.
                            mDealMode = 1;
                            TransmissionDealAsyncTask async = new TransmissionDealAsyncTask(mContext, pcommon);
                            async.setFilepathCompressed(filepath);
                            async.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    });
                    psdialog.setNegativeButton(getString(R.string.dialog_button_cancel), new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                        }
                    });
                    // Runs after either button closes the dialog, clearing the highlight and
                    // allowing the next dialog to open.
                    psdialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            select_pastbackupsetting_selectreg_listview_SelectedPosition = -1;

                            // リスト選択行セット
                            tableitemAdapter.setSelectedPosition(select_pastbackupsetting_selectreg_listview_SelectedPosition);
                            tableitemAdapter.notifyDataSetChanged();
                            clickDealFlg = 0;
                        }
                    });
                    psdialog.show();
                    // Blocks further dialogs while this one is open; onDismiss sets it back to 0.
                    clickDealFlg = 1;
                }
            }
        });

        /*
         * キャンセルボタン
         */
        Button pastbackupsetting_cancel_button = (Button) view.findViewById(R.id.select_pastbackupsetting_cancel_button);
        pastbackupsetting_cancel_button.setText(getString(R.string.dialog_button_cancel));
        pastbackupsetting_cancel_button.setAllCaps(false);
        // The fragment itself handles this click in onClick.
        pastbackupsetting_cancel_button.setOnClickListener(this);

        // SP001DB切断の設定値読み込み
        sp001RegBleForcedDisconnect = (new ConnectDataBase_SP001(view.getContext())).SP001_ValueSearch(ConnectDataBase_SP001.SP001_REG_BLE_FORCED_DISCONNECT);

        // The SP001 value is read above before the view is returned, so onPostExecute can read it
        // later.
        return view;
    }

    /**
     * Builds list rows from the backup folder: each file whose name starts with the prefix and
     * does not end with the expanded-file mark becomes a row, in descending name order.
     */
    private void tableitemlistMake() {
        String filePath = new PhoneInfo(MainActivity.getAppContext()).getBackupSettingFileFolder(RegConnectInfo.getSelectRegCode());
        // Names are expected as the prefix followed by fourteen digits; expanded copies ending in
        // the mark are excluded.
        String fname_prefix = BluetoothRegDataDeal.REG_SETTING_FILE_NAME_ALL + "_";
        String fname_ext = BluetoothRegDataDeal.REG_UNCOMPRESSED_FILE_MARK;
        long fileid = 0;

        if (filePath != null && filePath.length() > 0) {
            File dir = new File(filePath);
            File[] files = dir.listFiles();

            // ファイル名の降順に並べ替え
            Arrays.sort(files, new Comparator<File>() {
                // Reversing the name comparison puts names with later date-time digits first,
                // since the digits follow a shared prefix.
                public int compare(File file1, File file2) {
                    int ret = file1.getName().compareTo(file2.getName());
                    return ret * -1;
                }
            });

            String numberStr = "";
            String str = "";

            for (int i = 0; i < files.length; i++) {
                str = files[i].getName();
                numberStr = "";

                if (str.startsWith(fname_prefix) && (!str.endsWith(fname_ext))) {
                    // The fourteen characters right after the prefix are taken as the date-time,
                    // in the YYYYMMDDhhmmss layout that setFormatDateTime splits.
                    numberStr = str.substring(fname_prefix.length(), fname_prefix.length() + 14);
                }
                // Files that did not match leave numberStr empty and are skipped.
                if (numberStr.length() == 14) {
                    PastBackupSettingTableItem tableItem = new PastBackupSettingTableItem();

                    // Ids run 1, 2, 3 in sorted order; the trip through int and String gives back
                    // the same number for any count within int range.
                    fileid++;
                    String fileidStr = Integer.toString((int) fileid);
                    tableItem.setId(Long.parseLong(fileidStr));
                    tableItem.setDatetime(numberStr);
                    tableItem.setFilename(str);

                    // Adding to mTableItemList also feeds the adapter, which holds the same list.
                    this.mTableItemList.add(tableItem);
                }
            }
        }
    }

    /**
     * The sender reference is dropped so a later view creates a fresh one.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (regsendesettingfile != null) {
            regsendesettingfile = null;
        }
    }

    @Override
    public void onClick(View v) {
        /*
         * キャンセルボタン
         */
        if (v.getId() == R.id.select_pastbackupsetting_cancel_button) {
            // Cancel returns to the previous screen by popping the back stack.
            MainActivity mainActivity = (MainActivity) this.getActivity();
            mainActivity.getSupportFragmentManager().popBackStack();
        }
        // Called for every click id, not only for the cancel button.
        this.setupContainer(v.getId());
    }

    @Override
    protected CustomFragment.CalendarType getCalendarType() {
        // This screen hides the calendar.
        return CustomFragment.CalendarType.INVISIBLE;
    }

    @Override
    protected void onMachineChanged() {
    }

    /**
     * コンテナーを準備する。
     *
     * @param listId
     *            ビューのID
     */
    private void setupContainer(int listId) {
        // Only acts when customFragmentBak is set, removing it in its own transaction.
        MainActivity mainActivity = (MainActivity) this.getActivity();
        if (customFragmentBak != null) {
            mainActivity.getSupportFragmentManager().beginTransaction().remove(customFragmentBak).commit();
            customFragmentBak = null;
        }
    }

    // アラートダイアログの表示
    private void alertdialogDsp(String title, String message) {
        // The OK button pops the back stack, so closing a result dialog also leaves this screen.
        MaterialDlg dialog = new MaterialDlg(this.getActivity());
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setPositiveButton(this.getString(R.string.dialog_button_ok), new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                MainActivity mainActivity = (MainActivity) RegisterSettingsTransmissionReceptionSelectPastBackupSettingFragment.this.getActivity();
                mainActivity.getSupportFragmentManager().popBackStack();
            }
        });

        dialog.show();
    }

    /**
     * Binds PastBackupSettingTableItem rows to the list, highlighting the row whose position
     * equals SelectedPosition.
     */
    class SelectPastBackupSettingTableItemListAdapter extends BaseAdapter {
        private LayoutInflater layoutInflater = null;
        private Context mContext;
        private Resources res;
        private ArrayList<PastBackupSettingTableItem> itemList;
        /**
         * -1 means no row is highlighted.
         */
        private int SelectedPosition = -1;

        public SelectPastBackupSettingTableItemListAdapter(Context context) {
            mContext = context;
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            res = mContext.getResources();
        }

        @Override
        public int getCount() {
            // setItemList must be called before the list view is attached, or itemList is null
            // here.
            return this.itemList.size();
        }

        @Override
        public Object getItem(int position) {
            return this.itemList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Returns the sequential id given in tableitemlistMake rather than the position.
            return this.itemList.get(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Reuses recycled row views, keeping their TextViews in a ViewHolder tag so
            // findViewById runs only on first inflation.
            ViewHolder holder;
            // listviewのitem行の表示処理
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.registersettingstransmissionreception_select_pastbackupsetting_listview_row, parent, false);

                holder = new ViewHolder();
                holder.no = (TextView) convertView.findViewById(R.id.select_pastbackupsetting_listview_row_no_textview);
                holder.date = (TextView) convertView.findViewById(R.id.select_pastbackupsetting_listview_row_date_textview);
                holder.file = (TextView) convertView.findViewById(R.id.select_pastbackupsetting_listview_row_file_textview);

                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Recycled rows must always have their background reset, or an old highlight would
            // remain on reuse.
            if (this.SelectedPosition == position) {
                convertView.setBackgroundColor(res.getColor(R.color.lightblue));
            } else {
                convertView.setBackgroundColor(res.getColor(R.color.transparent));
            }
            // ID-NO設定を表示
            String str = String.format(Locale.US,"%03d", this.itemList.get(position).getId());
            // %03d pads ids to three digits, so 7 becomes "007"; Locale.US keeps ASCII digits
            // whatever the device locale.
            holder.no.setText(str);

            // 日時文字列変換
            String strDateTime = setFormatDateTime(this.mContext, this.itemList.get(position).getDatetime());
            // The fourteen digits are converted to a locale-formatted date and time for display.
            holder.date.setText(strDateTime);

            // ファイル名文字列セット
            holder.file.setText(this.itemList.get(position).getFilename());

            return convertView;

        }

        public void setItemList(ArrayList<PastBackupSettingTableItem> itemList) {
            this.itemList = itemList;
        }

        /**
         * Turns a fourteen-digit YYYYMMDDhhmmss string into an RFC 3339 string with offset +09:00,
         * parses it with Time, and formats the instant with the device locale and default time
         * zone.
         */
        private String setFormatDateTime(Context mContext, String mDateTime) {
            String ystr = "";
            String mstr = "";
            String dstr = "";
            String hstr = "";
            String mistr = "";
            String sstr = "";

            // Splits, for example, "YYYYMMDDhhmmss" into YYYY, MM, DD, hh, mm and ss.
            if (mDateTime.length() == 14) {
                ystr = mDateTime.substring(0, 4);
                mstr = mDateTime.substring(4, 6);
                dstr = mDateTime.substring(6, 8);
                hstr = mDateTime.substring(8, 10);
                mistr = mDateTime.substring(10, 12);
                sstr = mDateTime.substring(12);
            } else {
                // Any other length falls back to 2000-01-01T00:00:00.
                ystr = "2000";
                mstr = "01";
                dstr = "01";
                hstr = "00";
                mistr = "00";
                sstr = "00";
            }

            // Builds for example "YYYY-MM-DDThh:mm:ss.000+09:00", so the digits are read as local
            // time at +09:00.
            String dateTime = ystr + "-" + mstr + "-" + dstr + "T" + hstr + ":" + mistr + ":" + sstr + ".000+09:00";
            Time time = new Time();
            time.parse3339(dateTime);

            // Shows year, abbreviated month, day and time.
            return DateUtils.formatDateTime(mContext, time.toMillis(false), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH);
        }

        /**
         * The caller must call notifyDataSetChanged afterward for the highlight to redraw.
         */
        public void setSelectedPosition(int position) {
            SelectedPosition = position;
        }

        class ViewHolder {
            TextView no;
            TextView date;
            TextView file;
        }
    }

    /**
     * One list row: sequential id, fourteen-digit date-time string and the backup file name.
     */
    class PastBackupSettingTableItem {
        long id;
        private String datetime;
        private String filename;

        public long getId() {
            return this.id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getDatetime() {
            return this.datetime;
        }

        public void setDatetime(String datetime) {
            this.datetime = datetime;
        }

        public String getFilename() {
            return this.filename;
        }

        public void setFilename(String filename) {
            this.filename = filename;
        }

    }

    /**
     * Runs one step chosen by the fragment's mDealMode: 1 sends a backup file and applies it
     * locally, 3 waits for a forced BLE disconnect.
     */
    class TransmissionDealAsyncTask extends android.os.AsyncTask<String, Void, String> {

        /**
         * Captured at construction and used for every send and disconnect request in this task.
         */
        public String regcode = null;

        /**
         * filemark is the second-to-last character of this path, set in onPreExecute.
         */
        private String filepathCompressed = null;
        private String filemark = null;
        private Context mContext = null;
        private PhoneCommon common = null;

        /**
         * Set from the send result, and overwritten by clouddatadeal when the cloud send fails.
         */
        DataConnectError dataconnecterror = null;

        /**
         * Path given to clouddatadeal; null when the SP001 cloud setting is not "1".
         */
        String cloudsendsettingfile = null;

        public TransmissionDealAsyncTask(Context c, PhoneCommon pc) {
            mContext = c;
            regcode = RegConnectInfo.getSelectRegCode();
            common = pc;
        }

        /**
         * 非同期処理 処理中処理
         */
        @Override
        protected String doInBackground(String... params) {
            // In debug mode the task sleeps one second and returns without sending; in mode 1
            // onPostExecute then takes its else branch and reports the normal end message.
            if (PhoneCommon.getDebugMode() != 0) {
                //デバッグモードの場合
                for (int i = 0; i < 1; i++) {
                    try {
                        //1秒スリープ
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }

            if (mDealMode == 1) {
                //選択された本体設定バックアップファイルをBLE経由で本体へ送信

                /* 送信実行 */

                //本体への送信処理の完了を待つ
                while (regsendesettingfile.getSendsettingfiledeal() != 1) {
                    // Polls every 50 ms until the sender's flag becomes 1; the send itself was
                    // started in onPreExecute.
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // A result of 0 is the success case; only then is the setting data rebuilt and
                // sent on.
                dataconnecterror = regsendesettingfile.getErrorResult();
                if (dataconnecterror.getResult() == 0) {

                    //設定DB初期化
                    SummaryFragment.settingDbInit(mContext);

                    //**********************************************************************
                    //Handler経由でダイアログのタイトルを変更
                    CommandHandlerSendMessage(3);
                    //**********************************************************************

                    //本体設定バックアップファイルの展開処理
                    uncompresseddeal();

                    //クラウドへの送信
                    clouddatadeal(mContext, cloudsendsettingfile);
                }

            } else if (mDealMode == 3) {

                //BLEの強制切断（本体処理状態初期化）
                /* 送信実行 */

                //BLE切断処理が終わるまでループ
                while (regbledisconnect.getBledisconnectdeal() != 1) {
                }
            }
            // The result is not used; onPostExecute works from fields instead.
            return null;
        }

        /**
         * 送信要求を開始
         */
        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the request is issued before polling
            // begins; debug mode skips it.
            if (PhoneCommon.getDebugMode() == 0) {
                ExResult ret = ExResult.SUCCESS;

                if (mDealMode == 1) {

                    if (filepathCompressed != null && filepathCompressed.length() > 0) {
                        int cnt = filepathCompressed.length();
                        // Takes the second-to-last character: for a path ending in "AB", filemark
                        // becomes "A".
                        filemark = filepathCompressed.substring(cnt - 2, cnt - 1);
                    }
                    Log.d(TAG, "filepathCompressed=" + filepathCompressed + ",filemark=" + filemark);
                    // Starts the send of the compressed backup file for this reg code.
                    ret = regsendesettingfile.sendRequest(regcode, filepathCompressed);
                } else if (mDealMode == 3) {
                    // Starts the forced BLE disconnect with argument 1.
                    ret = regbledisconnect.sendRequest(regcode, 1);
                }
            }
        }

        /**
         * 処理終了後実行
         */
        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread; in mode 1 it picks a success or error message, in mode 3 it
            // shows the message stored by the mode 1 task.
            String dlgtitle = null;
            String dlgmessage = null;

            if (mDealMode == 1) {
                if (PhoneCommon.getDebugMode() == 0 && regsendesettingfile != null) {
                    // Closes the sender's progress dialog before the result dialog appears.
                    regsendesettingfile.progressDialogEnd();

                    dlgtitle = mContext.getString(R.string.regsettingstransmission_end_dialog_title);
                    dlgmessage = mContext.getString(R.string.regsettingstransmission_end_dialog_message);

                    dataconnecterror = regsendesettingfile.getErrorResult();
                    // On error the sender's message replaces the normal end text.
                    if (dataconnecterror.getResult() == 0) {
                        //Cloudデータブラウザのリロードフラグをセット
                        setReloadCloud(true);
                    } else {
                        dlgtitle = mContext.getString(R.string.dialog_title_error);
                        dlgmessage = dataconnecterror.getErrorMessage();
                    }
                } else {
                    //Cloudデータブラウザのリロードフラグをセット
                    setReloadCloud(true);
                    dlgtitle = mContext.getString(R.string.regsettingstransmission_end_dialog_title);
                    dlgmessage = mContext.getString(R.string.regsettingstransmission_end_dialog_message);
                }

                // When the forced-disconnect setting is "1", the dialog waits until the mode 3
                // task ends.
                if (sp001RegBleForcedDisconnect != null && sp001RegBleForcedDisconnect.equals("1")) {
                    //BLE切断実行
                    titleBak = dlgtitle;
                    messageBak = dlgmessage;
                    // The handler runs on the main looper and starts the mode 3 task, which shows
                    // titleBak and messageBak.
                    CommandHandlerSendMessage(1);
                } else {
                    //各Dialogを表示し終了
                    alertdialogDsp(dlgtitle, dlgmessage);
                }
            } else if (mDealMode == 3) {
                // Both are null only when no mode 1 task stored a message first.
                if ((titleBak == null) && (messageBak == null)) {
                    //BLE切断時のDialog表示なし
                } else {
                    //BLE切断時のDialog表示
                    alertdialogDsp(titleBak, messageBak);
                }
            }
        }

        /**
         * Cancellation needs no cleanup here.
         */
        @Override
        protected void onCancelled() {
        }

        /*-----------------------------------*
         *		本体設定バックアップファイル展開
         *-----------------------------------*/
        private void uncompresseddeal() {
            // Expands the chosen backup and applies it to the current setting file, then picks the
            // file to send to the cloud.
            String infile = filepathCompressed;
            // The target is the setting folder followed by the setting file name and extension.
            String outfile = new PhoneInfo(MainActivity.getAppContext()).getSettingFileFolder(RegConnectInfo.getSelectRegCode()) + BluetoothRegDataDeal.REG_SETTING_FILE_NAME_ALL + BluetoothRegDataDeal.REG_SETTING_FILE_EXT_ALL;

            FileAll fileall_in = new FileAll(infile, false);
            // Scans the compressed input before unCompressAll.
            fileall_in.scan(true);

            // 指定したファイルを解凍
            infile = infile + BluetoothRegDataDeal.REG_UNCOMPRESSED_FILE_MARK;
            // The expanded copy is written beside the backup with the expanded-file mark appended,
            // the same mark tableitemlistMake excludes.
            fileall_in.unCompressAll(infile);

            Log.d(TAG, "uncompresseddeal infile=" + infile);
            Log.d(TAG, "uncompresseddeal outfile=" + outfile);

            //本体設定ファイル同期実施
            if (filemark.endsWith("I")) {
                // When filemark ends with "I", both files are scanned and the current setting file
                // is overwritten from the expanded backup; otherwise the whole file is copied over
                // it.
                FileAll fileall = new FileAll(infile, false);
                fileall.scan(false);
                FileAll fileall2 = new FileAll(outfile, false);
                fileall2.scan(false);

                fileall2.overwriteWith(fileall);
            } else {
                // 本体設定ファイルに展開
                filecopy(infile, outfile);
            }

            // 本体設定バックアップファイル（解凍したファイル）の削除
            filedelete(infile);

            // The cloud file is chosen only when the SP001 cloud value is "1": a newly made file
            // after a merge, otherwise the compressed backup itself.
            String connectcloud = (new ConnectDataBase_SP001(mContext)).SP001_ValueSearch(ConnectDataBase_SP001.SP001_CONNECT_CLOUD);
            if (connectcloud != null && connectcloud.equals("1")) {
                //クラウドへの送信ファイル名
                if (filemark.endsWith("I")) {
                    cloudsendsettingfile = BluetoothRegWorkDeal.makesendsettingfile(mContext, regcode, 0);
                } else {
                    cloudsendsettingfile = filepathCompressed;
                }
            } else {
                // Null makes clouddatadeal skip the cloud send.
                cloudsendsettingfile = null;
            }
            // Logs the chosen cloud file, which may be null.
            Log.d(TAG, "uncompresseddeal cloudsendsettingfile=" + cloudsendsettingfile);
            Log.d(TAG, "uncompresseddeal END");
        }

        /**
         * Copies with FileChannel.transferTo in a loop because each call may move fewer bytes than
         * asked; the output is truncated first, and an IOException is only logged.
         */
        private void filecopy(String inputFile, String outputFile) {

            if (inputFile != null && inputFile.length() > 0 && outputFile != null && outputFile.length() > 0) {
                File file1 = new File(inputFile);
                File file2 = new File(outputFile);
                try (FileInputStream fis = new FileInputStream(file1);
                     FileOutputStream fos = new FileOutputStream(file2)) {

                    FileChannel inputChannel = fis.getChannel();
                    FileChannel outputChannel = fos.getChannel();
                    long size = inputChannel.size();
                    long position = 0;
                    while (position < size) {
                        // Advances by the bytes actually moved until the whole input size is
                        // copied.
                        position += inputChannel.transferTo(position, size - position, outputChannel);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Deletes the file if it exists; the result of delete is not checked.
         */
        private void filedelete(String delfilepathname) {

            if (delfilepathname != null && delfilepathname.length() > 0) {
                File file = new File(delfilepathname);
                if (file.exists()) {
                    file.delete();
                }
            }
        }

        /**
         * Sends the given file to the cloud for this reg code; a null or empty path does nothing.
         */
        private void clouddatadeal(Context c, String regsysteminfo) {

            if (regsysteminfo != null && regsysteminfo.length() > 0) {
                //本体設定ファイルのクラウドへの送信
                CloudSendSettingFile csensend = new CloudSendSettingFile(c);
                ExResult result = csensend.sendRequest(regcode, regsysteminfo);
                Log.d(TAG, "CloudSendSettingFile result: " + result);

                // On ERROR the cloud error replaces dataconnecterror and is logged; onPostExecute
                // later reads the sender's own error result.
                if (result == ExResult.ERROR) {
                    dataconnecterror = csensend.getErrorResult();
                    Log.d(TAG, "CloudSendSettingFile error detail :" + dataconnecterror.getErrorMessage() + ",errorno=" + String.valueOf(dataconnecterror.getResult()));
                }
            }
        }

        /**
         * Skips the call when the fragment is no longer attached to an activity.
         */
        private void setReloadCloud(boolean reloadCloud) {
            MainActivity parent = (MainActivity) RegisterSettingsTransmissionReceptionSelectPastBackupSettingFragment.this.getActivity();
            if (parent != null) {
                parent.setReloadCloud(reloadCloud);
            }
        }

        /**
         * Must be called before execution in mode 1; onPreExecute and uncompresseddeal both read
         * it.
         */
        public void setFilepathCompressed(String filepathCompressed) {
            this.filepathCompressed = filepathCompressed;
        }
    }

    /**
     * Builds a message carrying only a what code and posts it to the main-looper handler, so it
     * can be called from a background thread.
     */
    private void CommandHandlerSendMessage(int iwhat) {
        Message msg = new Message();
        msg.what = iwhat;
        msg.obj = null;
        mCommandHandler.sendMessage(msg);
    }
}
