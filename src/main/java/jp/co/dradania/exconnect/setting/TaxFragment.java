/*
 * Shows the tax table of the register settings screen, lets the user change a row's rate, type or
 * rounding through tenkey and list dialogs, and writes each change to TaxDB. Loading is split in
 * two: exec queries TaxDB into listTaxsLoading, and onProgressBarResult copies that buffer into
 * listTaxs, the list the adapter was built on. The send and receive buttons ask for confirmation
 * and then run TransmissionReceptionDealAsyncTask, which starts a FileHelper transfer, polls its
 * status flags, runs the cloud step and shows a result dialog. When the forced-disconnect setting
 * is "1", that result dialog is stored in fields and shown only after a follow-up disconnect task,
 * which is started through mCommandHandler.
 */
package jp.co.dradania.exconnect.setting;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import jp.co.dradania.exconnect.R;
import jp.co.dradania.exconnect.connectlibrary.DataConnectError;
import jp.co.dradania.exconnect.connectlibrary.ExResult;
import jp.co.dradania.exconnect.connectlibrary.PhoneCommon;
import jp.co.dradania.exconnect.connectlibrary.PhoneInfo;
import jp.co.dradania.exconnect.connectlibrary.RegConnectInfo;
import jp.co.dradania.exconnect.connectlibrary.RegSetType;
import jp.co.dradania.exconnect.custom.CustomFragment;
import jp.co.dradania.exconnect.setting.bean.Tax;
import jp.co.dradania.exconnect.setting.component.TaxDB;
import jp.co.dradania.exconnect.setting.dialog.InputTextDialog;
import jp.co.dradania.exconnect.setting.dialog.ListDialog;
import jp.co.dradania.exconnect.setting.dialog.ProgressBarDialog;
import jp.co.dradania.exconnect.setting.dialog.TenkeyDialog;
import jp.co.dradania.exconnect.setting.dialog.WarningConfirmDialog;
import jp.co.dradania.exconnect.setting.logic.LoadMode;
import jp.co.dradania.exconnect.setting.logic.TaxAdapter;
import jp.co.dradania.exconnect.setting.logic.TaxSize;
import jp.co.dradania.exconnect.setting.util.FileHelper;
import jp.co.dradania.exconnect.setting.view.DepartmentHorizontalScrollView;
import jp.co.dradania.exconnect.setting.view.DragListView;
import jp.co.dradania.exconnect.ui.RegisterSettingsFragment;

/**
 * Acts as the click, item-click, item-long-click and drag-finish listener for its own views, so
 * each handler here tells the source apart by view id or by list position.
 */
public class TaxFragment extends CustomFragment implements AdapterView.OnItemClickListener, DragListView.OnLongClickFinish,
        AdapterView.OnItemLongClickListener {

    private DragListView listView;
    private TaxAdapter adapter;
    private TaxDB db;
    private List<Tax> listTaxs;
    /**
     * Buffer that exec and the receive task fill. It is copied into listTaxs only when loading
     * finishes, so the adapter's list is never filled while a query is still running.
     */
    private List<Tax> listTaxsLoading;
    /**
     * Horizontal scroll views that scroll together. The title view is added in initScrollViews,
     * and the adapter is handed this same list.
     */
    private List<DepartmentHorizontalScrollView> scrollViews = new ArrayList<>();
    /**
     * Search filter passed to queryTaxs. It is reset to "" after each load completes, so a search
     * applies to a single load only.
     */
    private String nameLike = "";
    private RegSetType regSetType;
    private Tax currentTax;
    /**
     * titleBak, messageBak and calledByViewIdBak hold a finished transfer's result dialog while a
     * forced disconnect runs. Mode 3 of the task shows them afterwards, with id 100 for send or
     * 101 for receive.
     */
    private String titleBak = null;;
    private String messageBak = null;
    private int calledByViewIdBak = 0;

    /**
     * Bound to the main looper, so background code can post UI work through
     * CommandHandlerSendMessage. what 1 starts a mode-3 disconnect task, 2 sets the receive
     * progress dialog title and 3 sets the send progress dialog title.
     */
    private Handler mCommandHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    new TransmissionReceptionDealAsyncTask(getContext(), 3, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    break;
                case 2:
                    FileHelper.receiveProcessdialogTitleSet(getString(R.string.senddatatocloudservice_title));
                    break;
                case 3:
                    FileHelper.sendProcessdialogTitleSet(getString(R.string.senddatatocloudservice_title));
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.setting_tax_container, container, false);
        this.listTaxs = new ArrayList<>();
        this.db = new TaxDB(getActivity());

        // The set type is read before the views are built; it decides which settings category
        // RegisterSettingsFragment scrolls to below.
        this.regSetType = RegConnectInfo.checkRegSetType();

        initButton(view);
        initTextView(view);
        initScrollViews(view);
        initListView(view);
        // onLoad comes after initListView because completing a load calls
        // adapter.notifyDataSetChanged, which needs the adapter to exist.
        onLoad();
        if (RegSetType.EY200JP == regSetType) {
            RegisterSettingsFragment.scrollTo(RegisterSettingsFragment.SettingCategory.PLU.getIndex());
        } else if (RegSetType.EY201 == regSetType) {
            RegisterSettingsFragment.scrollTo(RegisterSettingsFragment.SettingCategory.CLERK.getIndex());
        } else {
            RegisterSettingsFragment.scrollTo(RegisterSettingsFragment.SettingCategory.TAX.getIndex());
        }

        return view;
    }

    /**
     * 画面読み込み
     */
    private void onLoad() {
        // A fresh buffer for each load, so exec's query starts from an empty list.
        this.listTaxsLoading = new ArrayList<>();
        ProgressBarDialog progressBarDialog = new ProgressBarDialog(this, "loading", 0);
        progressBarDialog.setLoadMode(LoadMode.NORMAL);
        progressBarDialog.show();
    }

    @Override
    public void exec(int requestCode) {
        // The set type is read again here, because the machine may have changed since the view was
        // created.
        this.regSetType = RegConnectInfo.checkRegSetType();
        this.db.queryTaxs(this.listTaxsLoading, nameLike);
    }

    @Override
    protected void onMachineChanged() {
        this.regSetType = RegConnectInfo.checkRegSetType();
    }

    @Override
    protected CalendarType getCalendarType() {
        return CalendarType.INVISIBLE;
    }

    /**
     * ロード完了
     */
    @Override
    public void onProgressBarResult(int requestCode) {
        // Clearing and refilling keeps the same list instance that TaxAdapter was constructed
        // with, so the adapter picks up the new rows without being rebuilt.
        this.nameLike = "";
        this.listTaxs.clear();
        this.listTaxs.addAll(this.listTaxsLoading);
        this.adapter.notifyDataSetChanged();
    }

    /**
     * ボタン初期化
     *
     * @param rootView レイアウト
     */
    private void initButton(View rootView) {
        Button buttonDepartmentReceive = (Button) rootView.findViewById(R.id.buttonReceive);
        buttonDepartmentReceive.setOnClickListener(this);
        Button buttonDepartmentSend = (Button) rootView.findViewById(R.id.buttonSend);
        buttonDepartmentSend.setOnClickListener(this);
        Button buttonDepartmentSearch = (Button) rootView.findViewById(R.id.buttonSearch);
        buttonDepartmentSearch.setOnClickListener(this);
        // The search button gets a listener but is hidden, so the search dialog path only runs if
        // its visibility is changed.
        buttonDepartmentSearch.setVisibility(View.INVISIBLE);
        Button buttonDepartmentTop = (Button) rootView.findViewById(R.id.buttonTop);
        buttonDepartmentTop.setOnClickListener(this);
        Button buttonDepartmentBottom = (Button) rootView.findViewById(R.id.buttonBottom);
        buttonDepartmentBottom.setOnClickListener(this);
    }

    /**
     * Title 周税率_TextView初期化
     *
     * @param rootView
     */
    private void initTextView(View rootView) {
        TextView listViewTitle1 = (TextView) rootView.findViewById(R.id.textViewTaxCodeTitle);
        listViewTitle1.setText(R.string.text_tax_code_title);
        // All four header cells share one height from TaxSize; only the width changes per column.
        int height = TaxSize.HEIGHT.px(getContext());
        int width = TaxSize.CODE_WIDTH.px(getContext());
        setTextViewLayoutParams(listViewTitle1, width, height);
        TextView listViewTitle2 = (TextView) rootView.findViewById(R.id.textViewTaxTypeTitle);
        listViewTitle2.setText(R.string.text_tax_type_title);
        width = TaxSize.TAXTYPE_WIDTH.px(getContext());
        setTextViewLayoutParams(listViewTitle2, width, height);
        TextView listViewTitle3 = (TextView) rootView.findViewById(R.id.textViewTaxRateTitle);
        listViewTitle3.setText(R.string.text_tax_rate_title);
        width = TaxSize.RATE_WIDTH.px(getContext());
        setTextViewLayoutParams(listViewTitle3, width, height);
        TextView listViewTitle4 = (TextView) rootView.findViewById(R.id.textViewTaxRoundingTitle);
        listViewTitle4.setText(R.string.text_tax_rounding_title);
        width = TaxSize.ROUND_WIDTH.px(getContext());
        setTextViewLayoutParams(listViewTitle4, width, height);
    }

    private void setTextViewLayoutParams(TextView t, int width, int height) {
        // Layout params come from TaxAdapter's static helper.
        t.setLayoutParams(TaxAdapter.getLayoutParams(width, height));
    }

    /**
     * 水平ScrollView初期化
     *
     * @param rootView
     */
    private void initScrollViews(View rootView) {
        DepartmentHorizontalScrollView scrollViewTitle = (DepartmentHorizontalScrollView) rootView.findViewById(R.id.scrollDepartTitle);
        scrollViewTitle.setFragment(this);
        // Resets the title scroll position to the origin. The list is cleared first so a recreated
        // view does not leave a stale entry behind.
        scrollViewTitle.scrollTo(0, 0);
        this.scrollViews.clear();
        this.scrollViews.add(scrollViewTitle);
    }

    /**
     * ListView初期化
     *
     * @param rootView
     */
    private void initListView(View rootView) {
        this.listView = (DragListView) rootView.findViewById(R.id.dragListView);
        this.listView.setEnableDrag(true);
        this.listView.setFragment(this);
        // The adapter receives listTaxs by reference, which is why loads refill that list rather
        // than replacing it.
        this.adapter = new TaxAdapter(getActivity(), this, this.listTaxs);
        this.adapter.setScrollViews(this.scrollViews);
        this.adapter.setListView(this.listView);
        this.listView.setAdapter(this.adapter);
    }

    @Override
    public void onScrollChanged(int x, int y) {
        if (this.adapter != null) {
            for (DepartmentHorizontalScrollView sv : this.adapter.getScrollViews()) {
                if (touchView != sv) {
                    sv.scrollTo(x, y);
                }
            }
        }
    }

    /**
     * クリックメッセージ
     *
     * @param v レイアウト
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        // IDの取得
        int viewId = v.getId();

        // IDにより処理の振り分け
        switch (viewId) {
            case R.id.buttonSearch:
                // 検索
                new InputTextDialog(this, viewId, getString(R.string.search), "").show();
                break;
            case R.id.buttonTop:
                // Jumps to the first row; buttonBottom jumps to the last row using the adapter's
                // current count.
                this.listView.setSelection(0);
                break;
            case R.id.buttonBottom:
                this.listView.setSelection(this.adapter.getCount() - 1);
                break;
            case R.id.buttonSend:
                new WarningConfirmDialog(this, viewId, getString(R.string.regsettingstransmission_dialog_title)
                        , getString(R.string.regsettingstransmission_dialog_message), false).show();
                break;
            case R.id.buttonReceive:
                String message = getString(R.string.regsettingsreception_dialog_message);
                new WarningConfirmDialog(this, R.id.buttonSummaryReceive
                        , getString(R.string.regsettingsreception_dialog_title)
                        , message, false);

                // The dialog carries buttonReceive as its id, so a positive answer reaches the
                // receive branch of onWarningConfirmDialogResult.
                new WarningConfirmDialog(this, viewId
                        , getString(R.string.regsettingsreception_dialog_title)
                        , message, false).show();
                break;
            default:
                break;
        }
    }

    /**
     * アイテムクリックイベント
     *
     * @param adapterView アダプター
     * @param view        ビュー
     * @param position    位置
     * @param id          ID
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The row is stored in currentTax so the dialog callbacks know which Tax to change. The id
        // argument is compared with cell view ids, so the column that was tapped decides which
        // dialog opens.
        this.currentTax = this.listTaxs.get(position);
        if (id == R.id.textViewTaxRate) {
            int maxLength;
            // The JP set types and EY201 allow 2 integer digits for the rate, and every other type
            // allows 4; in both cases up to 4 decimal places are accepted.
            if( RegConnectInfo.checkRegSetType().isJP() || RegConnectInfo.checkRegSetType()==RegSetType.EY201 ){
                // ドメスティック版の周税率桁数は2桁のまま。
                maxLength = 2;
            } else {
                // グローバル版は4桁
                maxLength = 4;
            }
            // The stored rate is an integer scaled by 10000 and is turned into decimal text for
            // the tenkey, for example 85000 becomes "8.5".
            String inputText = setInputValue10000(this.currentTax.getTaxRate());
            new TenkeyDialog(this, (int) id, getString(R.string.text_tax_rate_title), inputText).setMaxLength(maxLength).setDecimalLength(4).show();
        } else if (id == R.id.textViewTaxType) {
            // Both list dialogs open with the row's current value selected, using it as the index
            // into the options TaxDB builds.
            new ListDialog(this, (int) id, getString(R.string.text_tax_type_title), this.db.buildTaxType()).setSelectedIndex(this.currentTax.getTaxType()).show();
        } else if (id == R.id.textViewTaxRounding) {
            new ListDialog(this, (int) id, getString(R.string.text_tax_rounding_title), this.db
                    .buildTaxRounding()).setSelectedIndex(this.currentTax.getTaxRounding()).show();
        }
    }

    /**
     * 入力ダイアログ戻り
     *
     * @param viewId ビュー名
     * @param action アクション
     * @param text   テキスト（文字）
     */
    @Override
    public void onInputTextDialogResult(int viewId, DialogAction action, String text) {
        if (action == DialogAction.POSITIVE) {
            if (viewId == R.id.buttonSearch) {
                this.nameLike = text;
                onLoad();
            }
            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * テンキーダイアログ戻り
     *
     * @param viewId ビュー名
     * @param action アクション
     * @param text   テキスト（文字）
     */
    @Override
    public void onTenkeyDialogResult(int viewId, DialogAction action, String text) {
        if (action != DialogAction.POSITIVE) {
            return;
        }
        if (viewId == R.id.textViewTaxRate) {
            // The tenkey text is parsed as an int and stored directly as the rate.
            this.currentTax.setTaxRate(Integer.parseInt(text));
        }

        // Every positive tenkey result writes currentTax to the database and refreshes the list,
        // whichever view id it came from.
        this.db.update(this.currentTax);
        this.adapter.notifyDataSetChanged();
    }

    /**
     * リストダイアログ戻り
     *
     * @param viewId ビュー名
     * @param action アクション
     * @param text   テキスト（文字）
     */
    @Override
    public void onListDialogResult(int viewId, DialogAction action, String text) {
        if (action != DialogAction.POSITIVE) {
            return;
        }
        if (viewId == R.id.textViewTaxType) {
            // The chosen text is passed straight to the setter; Tax converts it.
            this.currentTax.setTaxType(text);
        } else if (viewId == R.id.textViewTaxRounding) {
            this.currentTax.setTaxRounding(text);
        }

        this.db.update(this.currentTax);
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Copies type, rate and rounding from source onto target and saves only the target. The source
     * row is left as it is, so a drag copies values rather than swapping them.
     */
    private void update(Tax sourceData, Tax targetData) {
        targetData.setTaxType(sourceData.getTaxType());
        targetData.setTaxRate(sourceData.getTaxRate());
        targetData.setTaxRounding(sourceData.getTaxRounding());
        this.db.update(targetData);
    }

    @Override
    public void OnLongClickFinish(int sourceId, int targetId, boolean leave) {
        // leave signals a completed drop; sourceId and targetId are used as positions in listTaxs.
        if (leave) {
            update(this.listTaxs.get(sourceId), this.listTaxs.get(targetId));
            this.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Starts the drag on the list. Returning true consumes the long click.
        this.listView.onLongClick();
        return true;
    }

    @Override
    public void changeMachine(int requestCode, String selectRegionCode) {
        this.regSetType = RegConnectInfo.checkRegSetType();
        // TaxDB switches to the newly selected register code before the reload queries it.
        this.db.changeRegCode();
        onLoad();
    }

    /**
     * 警告確認ダイアログ戻り
     */
    @Override
    public void onWarningConfirmDialogResult(int viewId, DialogAction action) {
        if (action != DialogAction.POSITIVE) {
            return;
        }
        if (viewId == R.id.buttonReceive) {
            TransmissionReceptionDealAsyncTask transmissionReceptionDealAsyncTask;
            // Both transfer directions work on the single file number 0x19.
            int[] fileNos = new int[1];
            fileNos[0] = 0x19;
            transmissionReceptionDealAsyncTask = new TransmissionReceptionDealAsyncTask(getContext(), 2, fileNos);
            // For EY200JP and EY201, the four-argument constructor passes the file numbers as
            // mFileNos with ids set to null; other types pass them as ids.
            if ((RegConnectInfo.checkRegSetType() == RegSetType.EY200JP) ||
                    (RegConnectInfo.checkRegSetType() == RegSetType.EY201)) {

                transmissionReceptionDealAsyncTask = new TransmissionReceptionDealAsyncTask(getContext(), 2, null, fileNos);
            }
            transmissionReceptionDealAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else if (viewId == R.id.buttonSend) {
            int[] fileNos = new int[1];
            fileNos[0] = 0x19;
            // Mode 1 sends, with the file numbers passed as ids.
            TransmissionReceptionDealAsyncTask transmissionReceptionDealAsyncTask = new TransmissionReceptionDealAsyncTask(getContext(), 1, fileNos);
            transmissionReceptionDealAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }else if(viewId == 100 ) {
            this.adapter.notifyDataSetChanged();
        }else if(viewId == 101 ) {
            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Posts the command to mCommandHandler, so calls made from doInBackground run on the main
     * thread.
     */
    private void CommandHandlerSendMessage(int command){
        Message msg = new Message();
        msg.what = command;
        msg.obj = null;
        this.mCommandHandler.sendMessage(msg);
    }

    /**
     * Formats a rate scaled by 10000 as decimal text, dropping trailing fraction zeros. With 4 or
     * fewer digits the integer part is "0" and the fraction is left-padded to 4 digits based on
     * the original length: 5 gives "0.0005", 500 gives "0.05" and 0 gives "0". Longer values split
     * off the last 4 digits: 85000 gives "8.5", 80000 gives "8" and 123456 gives "12.3456".
     */
    private String setInputValue10000(long taxRate) {
        String taxRate_wk = String.valueOf(taxRate);
        String newExchange = "";
        String newExchange_wk = "";
        String newExchange_wk2 = "";
        if (taxRate_wk.length() <= 4) {
            newExchange = "0";
            newExchange_wk = dec0cut(taxRate_wk); // 小数点以下の０（ゼロ）をカット
            if (newExchange_wk.length() > 0) {
                if( taxRate_wk.length()==1 ) newExchange_wk2 = "000"+newExchange_wk;
                else if( taxRate_wk.length()==2 ) newExchange_wk2 = "00"+newExchange_wk;
                else if( taxRate_wk.length()==3 ) newExchange_wk2 = "0"+newExchange_wk;
                else newExchange_wk2 = newExchange_wk;
                newExchange = newExchange + getDecimalFormatSymbol() + newExchange_wk2;
            }
        } else {
            newExchange = taxRate_wk.substring(0, taxRate_wk.length() - 4);
            newExchange_wk = taxRate_wk.substring(taxRate_wk.length() - 4);
            newExchange_wk = dec0cut(newExchange_wk);    // 小数点以下の０（ゼロ）をカット
            if (newExchange_wk.length() > 0) {
                newExchange = newExchange + getDecimalFormatSymbol() + newExchange_wk;
            }
        }
        return newExchange;
    }

    /**
     * Strips trailing "0" characters one by one, stopping at the first other character. "5000"
     * becomes "5" and an all-zero string becomes "". The loop runs at most once per original
     * character.
     */
    private String dec0cut(String decWK) {
        String tmp = decWK;
        String tmp1 = decWK;
        for (int i = 0; i < tmp.length(); i++) {
            if (tmp1.length() > 0) {
                if (tmp1.substring(tmp1.length()-1).equals("0")) {
                    tmp1 = tmp1.substring(0, tmp1.length() - 1);
                } else {
                    break;
                }
            }
        }
        return tmp1;
    }

    /**
     * The decimal separator comes from the default-locale NumberFormat, falling back to a string
     * resource when that format is not a DecimalFormat.
     */
    private String getDecimalFormatSymbol() {
        String chrDecimalPoint = ".";
        NumberFormat f = NumberFormat.getInstance();
        if (f instanceof DecimalFormat) {
            DecimalFormat decimalFormat = (DecimalFormat) f;
            char decimalSep = decimalFormat.getDecimalFormatSymbols().getDecimalSeparator();
            chrDecimalPoint = String.valueOf(decimalSep);
        } else {
            chrDecimalPoint = getString(R.string.number_dialog_point);
        }
        return chrDecimalPoint;
    }


    /**
     * Runs one transfer: onPreExecute starts the FileHelper operation, doInBackground waits for
     * its completion flag and runs the cloud step, and onPostExecute shows the result. When
     * PhoneCommon's debug mode is nonzero, all FileHelper work is skipped and only the default end
     * messages are shown.
     */
    class TransmissionReceptionDealAsyncTask extends AsyncTask<String, Void, String> {
        private Context mContext = null;
        private int mDealMode = 0; //1:送信のみ、２：受信のみ、３：Disconnectのみの処理
        private int[] ids;
        /**
         * Set only by the four-argument constructor and read only in mode 2 for EY200JP and EY201.
         */
        private int[] mFileNos;

        public TransmissionReceptionDealAsyncTask(Context context, int dealMode, int[] ids) {
            this.mContext = context;
            this.mDealMode = dealMode;
            this.ids = ids;
        }

        public TransmissionReceptionDealAsyncTask(Context context, int dealMode, int[] ids, int[] fileNos) {
            this(context, dealMode, ids);
            this.mFileNos = fileNos;
        }

        @Override
        protected void onPreExecute() {

            if (mDealMode == 1) {
                if(PhoneCommon.getDebugMode()==0){
                    //ファイル読み込み・クラウド連携・転送資格情報初期
                    FileHelper.send(this.mContext, getSelectedRegCode(),ids);
                }
            } else if (mDealMode == 2) {
                if(PhoneCommon.getDebugMode()==0){
                    //ファイル受信・クラウド連携・転送資格情報初期
                    if( (RegConnectInfo.checkRegSetType() == RegSetType.EY200JP) ||
                            (RegConnectInfo.checkRegSetType() == RegSetType.EY201) ) {
                        FileHelper.receive(this.mContext, getSelectedRegCode(), this.ids, this.mFileNos);
                    }else
                        FileHelper.receive(this.mContext, getSelectedRegCode(), this.ids);
                }
            }else if (mDealMode == 3) {
                //BLEDisconnect
                if(PhoneCommon.getDebugMode()==0) FileHelper.disconnect(this.mContext, getSelectedRegCode());
            }
        }

        @Override
        protected String doInBackground(String... params) {
            if (mDealMode == 1) {
                //ファイル読み込みが完了するまで待つ
                if(PhoneCommon.getDebugMode()==0){
                    // Polls every 50 ms until FileHelper reports the send as done (1); an
                    // interrupt is printed and polling continues.
                    while (FileHelper.getsendsettingfileDeal() != 1) {
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    //Errorなし
                    if (FileHelper.getsendErrorResult().getResult() == 0) {
                        // クラウドサービス転送時のメッセージ表示用Handler
                        CommandHandlerSendMessage(3);

                        // mDealMode - 1 passes 0 for a send and 1 for a receive to the cloud step;
                        // the setting files are organized only after a send with no error.
                        FileHelper.clouddatadeal(mContext, getSelectedRegCode(), mDealMode - 1);
                        PhoneInfo phoneMachine = new PhoneInfo(mContext);
                        phoneMachine.settingfileOraganize(getSelectedRegCode());
                    }
                }
            } else if (mDealMode == 2) {
                if(PhoneCommon.getDebugMode()==0){
                    //ファイル読み込みが完了するまで待つ
                    while (FileHelper.getreceivesettingfileDeal() != 1) {
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    //Errorなし
                    if (FileHelper.getreceiveErrorResult().getResult() == 0) {
                        // After an error-free receive, the table is queried again into
                        // listTaxsLoading on the background thread; onPostExecute copies it into
                        // listTaxs on the main thread.
                        db.queryTaxs(listTaxsLoading, nameLike);

                        // The title change goes through the handler because this code runs off the
                        // main thread.
                        CommandHandlerSendMessage(2);
                        FileHelper.clouddatadeal(mContext, getSelectedRegCode(), mDealMode - 1);

                        PhoneInfo phoneMachine = new PhoneInfo(mContext);
                        phoneMachine.settingfileOraganize(getSelectedRegCode());
                    }
                }
            }else if(mDealMode == 3){
                //BLEDisconnectが完了するまで待つ
                if(PhoneCommon.getDebugMode()==0){
                    // Waits until FileHelper reports the disconnect as done (1).
                    while (FileHelper.getbledisconnectDeal() != 1) {}
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            ExResult mResult = ExResult.SUCCESS;
            String title = "";
            String message = "";
            String disconnectflag;

            if (mDealMode == 1) {
                if(PhoneCommon.getDebugMode()==0){
                    FileHelper.sendProgressDialogEnd();
                    title = getString(R.string.regsettingstransmission_end_dialog_title);
                    message = getString(R.string.regsettingstransmission_end_dialog_message);
                    DataConnectError sendError = FileHelper.getsendErrorResult();
                    if (sendError.getResult() == 0) {
                        // sendend runs whether or not the send had an error; only the title and
                        // message differ.
                        FileHelper.sendend();

                        DataConnectError clouderror = FileHelper.getclouddatadealErrorResult();
                        // A cloud error replaces the success message even when the file transfer
                        // itself succeeded.
                        if( clouderror != null && clouderror.getResult() != 0) {
                            title = getString(R.string.dialog_title_error);
                            message = clouderror.getErrorMessage();
                            mResult = ExResult.ERROR;
                        }

                        db.update(false);
                        adapter.notifyDataSetChanged();
                    } else {
                        FileHelper.sendend();
                        title = getString(R.string.dialog_title_error);
                        message = sendError.getErrorMessage();
                        mResult = ExResult.ERROR;
                    }
                }else{
                    title = getString(R.string.regsettingstransmission_end_dialog_title);
                    message = getString(R.string.regsettingstransmission_end_dialog_message);
                }

                // When the forced-disconnect flag is "1", the result is stored and a mode-3 task
                // is started through message 1; that task's onPostExecute shows the stored dialog
                // once the disconnect completes.
                disconnectflag = FileHelper.getsp001RegBleForcedDisconnect(mContext);
                if ( disconnectflag != null && disconnectflag.equals("1")) {
                    titleBak =title;
                    messageBak = message;
                    calledByViewIdBak = 100;
                    CommandHandlerSendMessage(1);
                }else {
                    int viewId = 100;
                    new WarningConfirmDialog(mContext, viewId, title, message, true).show();
                }

            } else if (mDealMode == 2) {
                int viewId = 101;
                if(PhoneCommon.getDebugMode()==0){
                    FileHelper.receiveProgressDialogEnd();
                    title = getString(R.string.regsettingsreception_end_dialog_title);
                    message = getString(R.string.regsettingsreception_end_dialog_message);
                    DataConnectError receiveErrorResult = FileHelper.getreceiveErrorResult();
                    if (receiveErrorResult.getResult() == 0) {
                        FileHelper.receiveend();

                        DataConnectError clouderror = FileHelper.getclouddatadealErrorResult();
                        if( clouderror != null && clouderror.getResult() != 0) {
                            title = getString(R.string.dialog_title_error);
                            message = clouderror.getErrorMessage();
                            mResult = ExResult.ERROR;
                        }

                        // A successful receive resets the filter and moves the freshly queried
                        // rows into the displayed list, as onProgressBarResult does for a normal
                        // load.
                        nameLike = "";
                        listTaxs.clear();
                        listTaxs.addAll(listTaxsLoading);
                        db.update(false);
                        adapter.notifyDataSetChanged();
                    } else {
                        title = getString(R.string.dialog_title_error);
                        message = receiveErrorResult.getErrorMessage();
                    }
                }else{
                    title = getString(R.string.regsettingsreception_end_dialog_title);
                    message = getString(R.string.regsettingsreception_end_dialog_message);
                }

                disconnectflag = FileHelper.getsp001RegBleForcedDisconnect(mContext);
                if ( disconnectflag != null && disconnectflag.equals("1")) {
                    titleBak =title;
                    messageBak = message;
                    calledByViewIdBak = 101;
                    CommandHandlerSendMessage(1);
                }else {
                    new WarningConfirmDialog(mContext, viewId, title, message, true).show();
                }
            } else if (mDealMode == 3) {
                // The stored dialog is shown only when a title or message was saved, so a
                // disconnect without a preceding transfer shows nothing.
                if ( titleBak != null || messageBak != null)
                    new WarningConfirmDialog(mContext, calledByViewIdBak, titleBak, messageBak, true).show();
            }
        }
    }
}
