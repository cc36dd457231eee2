/*
 * Shows and edits the department settings of the selected register as a horizontally scrollable,
 * draggable list, and sends or receives those settings to and from the register. Rows are loaded
 * from DepartmentDB into a staging list, then copied into the list the adapter holds. Tapping a
 * cell opens a list, text or ten-key dialog, and that dialog's result callback writes the edited
 * department back through DepartmentDB. The send and receive buttons open a confirmation dialog
 * whose result starts the inner AsyncTask. That task starts the FileHelper transfer, polls until
 * it finishes, then either shows a result dialog or first runs a BLE-disconnect task via the
 * main-thread handler.
 */
package jp.co.dradania.exconnect.setting;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;

import java.util.ArrayList;
import java.util.List;

import jp.co.dradania.exconnect.R;
import jp.co.dradania.exconnect.common.StringLibrary;
import jp.co.dradania.exconnect.connectlibrary.DataConnectError;
import jp.co.dradania.exconnect.connectlibrary.ExResult;
import jp.co.dradania.exconnect.connectlibrary.PhoneCommon;
import jp.co.dradania.exconnect.connectlibrary.PhoneInfo;
import jp.co.dradania.exconnect.connectlibrary.RegConnectInfo;
import jp.co.dradania.exconnect.connectlibrary.RegSetType;
import jp.co.dradania.exconnect.custom.CustomFragment;
import jp.co.dradania.exconnect.setting.bean.Department;
import jp.co.dradania.exconnect.setting.component.DepartmentDB;
import jp.co.dradania.exconnect.setting.dialog.InputTextDialog;
import jp.co.dradania.exconnect.setting.dialog.ListDialog;
import jp.co.dradania.exconnect.setting.dialog.ProgressBarDialog;
import jp.co.dradania.exconnect.setting.dialog.TenkeyDialog;
import jp.co.dradania.exconnect.setting.dialog.WarningConfirmDialog;
import jp.co.dradania.exconnect.setting.logic.DepartmentSettingAdapter;
import jp.co.dradania.exconnect.setting.logic.DepartmentSettingSize;
import jp.co.dradania.exconnect.setting.logic.LoadMode;
import jp.co.dradania.exconnect.setting.util.FileHelper;
import jp.co.dradania.exconnect.setting.util.KeyValues;
import jp.co.dradania.exconnect.setting.view.DepartmentHorizontalScrollView;
import jp.co.dradania.exconnect.setting.view.DragListView;
import jp.co.dradania.exconnect.ui.RegisterSettingsFragment;

public class DepartmentFragment extends CustomFragment implements AdapterView.OnItemClickListener, View.OnClickListener, DragListView.OnLongClickFinish, AdapterView.OnItemLongClickListener {

    /**
     * Prefix used when the "0" entry of the name list is chosen: it is joined with the department
     * code, which is passed to StringLibrary.fillCharLeft with width 2 and fill character '0'.
     */
    private static final String LOWEND_DEPT_NAME = "部門";

    /**
     * Created in onCreateView; its register type is set before queries on EY200JP/EY201 so that
     * reads and writes follow that model.
     */
    private DepartmentDB db;

    private DragListView dragListView;
    /**
     * Built over listDepartments and scrollViews, so later changes to those list instances show
     * after notifyDataSetChanged.
     */
    private DepartmentSettingAdapter adapter;
    /**
     * The adapter holds this exact instance, so it is refilled in place (clear plus addAll) and
     * never reassigned.
     */
    private List<Department> listDepartments;
    /**
     * Staging list filled by DepartmentDB.queryDepartments in exec or in the receive task, then
     * copied into listDepartments when loading finishes.
     */
    private List<Department> listDepartmentsLoading;

    /* タッチ中のビュー(ListView内に配置されるため動的) */
    public DepartmentHorizontalScrollView touchView;
    /* すべてのビュー */
    private List<DepartmentHorizontalScrollView> scrollViews = new ArrayList<DepartmentHorizontalScrollView>();
    /* タイトルのビュー(ListView内に配置されないので静的) */
    private DepartmentHorizontalScrollView headerScroll;

    /**
     * Search filter passed to queryDepartments; the search dialog sets it, and each published load
     * resets it to "" so the next reload is unfiltered.
     */
    private String nameLike = "";

    /**
     * Set by onItemClick; the dialog result callbacks change this object and pass it to db.update,
     * so they rely on a row having been tapped first.
     */
    private Department currentDepartment; // カーソルを当てた部門情報

    /**
     * Kept so that changeMachine can rebuild the headers and list on the same inflated layout.
     */
    private View view;

    /**
     * Title, message and dialog id of a finished send or receive, saved when a forced BLE
     * disconnect must run first; the disconnect task shows them once it ends.
     */
    private String titleBak = null;
    private String messageBak = null;
    private int    calledByViewIdBak = 0;


    //レジタイプ
    private RegSetType regSetType = RegSetType.NONE;

    /**
     * Fixed department-name choices from buildDeptName, filled only for EY200JP/EY201; otherwise
     * it stays an empty KeyValues.
     */
    private KeyValues keyValuesCharacters = new KeyValues();

    /**
     * Bound to the main looper so that code running in doInBackground can start a new AsyncTask
     * and change dialog titles on the UI thread via CommandHandlerSendMessage.
     */
    private Handler mCommandHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // BLE切断を開始
                    TransmissionReceptionDealAsyncTask bledisconnectasync = new TransmissionReceptionDealAsyncTask(getContext(), 3, null);
                    bledisconnectasync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    break;
                case 2:
                    // 受信時のクラウド処理中の表示
                    FileHelper.receiveProcessdialogTitleSet(getString(R.string.senddatatocloudservice_title));
                    break;
                case 3:
                    // 送信時のクラウド処理中の表示
                    FileHelper.sendProcessdialogTitleSet(getString(R.string.senddatatocloudservice_title));
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The register type is read before the header and list are built, because initTextView
        // hides or shows columns by model.
        View view = inflater.inflate(R.layout.setting_department_container, container, false);
        listDepartments = new ArrayList<Department>();

        this.db = new DepartmentDB(getActivity());

        // レジタイプ保存
        this.regSetType = RegConnectInfo.checkRegSetType();

        // EY200JP and EY201 use the model-specific DB mode and a fixed list of department names
        // instead of free text.
        if (RegSetType.EY200JP == regSetType || RegSetType.EY201 == regSetType) {
            this.db.setRegSetType(regSetType);
            this.keyValuesCharacters = this.buildDeptName();
        }

        // The header scroll view must be registered in initScrollViews before initDragListView
        // hands scrollViews to the adapter; onLoad comes last so the adapter exists when results
        // are published.
        initButton(view);
        initTextView(view);
        initScrollViews(view);
        initDragListView(view);
        onLoad();

        // 部門設定の番号の移動
        RegisterSettingsFragment.scrollTo(RegisterSettingsFragment.SettingCategory.DEPT.getIndex());

        this.view = view;

        return view;
    }

    /**
     * Starts an asynchronous reload: the ProgressBarDialog receives this fragment, and the exec
     * (query) and onProgressBarResult (publish) overrides are the two halves of this load.
     */
    private void onLoad() {
        // A new staging list is handed to the query each time, so no rows from an earlier load
        // remain in it.
        listDepartmentsLoading = new ArrayList<Department>();

        ProgressBarDialog progressBarDialog = new ProgressBarDialog(this, "loading", 0);
        progressBarDialog.setLoadMode(LoadMode.NORMAL);
        progressBarDialog.show();
    }

    @Override
    public void exec(int what) {

        // DB読み込み(読み込んだ値はlistDepartmentsLoadingに格納)
        if (RegSetType.EY200JP == regSetType || RegSetType.EY201 == regSetType) {
            this.db.setRegSetType(regSetType);
            this.keyValuesCharacters = this.buildDeptName();
        }
        this.db.queryDepartments(listDepartmentsLoading, nameLike);
    }

    @Override
    protected void onMachineChanged() {
        regSetType = RegConnectInfo.checkRegSetType();
    }

    @Override
    protected CalendarType getCalendarType() {
        return CalendarType.INVISIBLE;
    }

    /**
     * Publishes the staged rows in place, because the adapter keeps a reference to
     * listDepartments, and clears the search filter.
     */
    @Override
    public void onProgressBarResult(int which) {
        nameLike = "";
        listDepartments.clear();
        listDepartments.addAll(listDepartmentsLoading);
        adapter.notifyDataSetChanged();
    }

    /**
     * Every button goes to onClick, which dispatches on the view id.
     */
    private void initButton(View view) {
        ((Button) view.findViewById(R.id.buttonReceive)).setOnClickListener(this);
        ((Button) view.findViewById(R.id.buttonSend)).setOnClickListener(this);

        ((Button) view.findViewById(R.id.buttonSearch)).setOnClickListener(this);
        ((Button) view.findViewById(R.id.buttonTop)).setOnClickListener(this);
        ((Button) view.findViewById(R.id.buttonBottom)).setOnClickListener(this);
    }

    /**
     * Sizes each header cell with the same widths and LayoutParams builder the adapter uses for
     * rows, so the title columns line up with the data columns.
     */
    private void initTextView(View view) {

        // Character width is shared by the name and group-link columns; the other columns use
        // fixed DepartmentSettingSize values.
        int widthCharacter = DepartmentSettingAdapter.getWidth(getActivity());
        int height = DepartmentSettingSize.HEIGHT.px(getActivity());

        // 部門番号
        TextView textViewDepartCode = (TextView) view.findViewById(R.id.textViewDepartCodeTitle);
        textViewDepartCode.setText(getActivity().getString(R.string.text_department_number_title));
        setTextViewLayoutParams(textViewDepartCode, DepartmentSettingSize.CODE_WIDTH.px(getContext()), height);

        // 部門名称
        TextView textViewDepartCharacter = (TextView) view.findViewById(R.id.textViewDepartCharacterTitle);
        textViewDepartCharacter.setText(getActivity().getString(R.string.text_department_character_title));
        setTextViewLayoutParams(textViewDepartCharacter, widthCharacter, height);

        // 標準単価
        TextView textViewDepartUnitPrice = (TextView) view.findViewById(R.id.textViewDepartUnitPriceTitle);
        textViewDepartUnitPrice.setText(getActivity().getString(R.string.text_department_unit_price_title));
        setTextViewLayoutParams(textViewDepartUnitPrice, DepartmentSettingSize.UNITPRICE_WIDTH.px(getContext()), height);

        // 課税ステータス
        TextView textViewDepartTaxableStatus = (TextView) view.findViewById(R.id.textViewDepartTaxableStatusTitle);
        textViewDepartTaxableStatus.setText(getActivity().getString(R.string.text_department_taxable_status_title));
        setTextViewLayoutParams(textViewDepartTaxableStatus, DepartmentSettingSize.TAXSTATUS_WIDTH.px(getContext()), height);

        // グループリンク
        TextView textViewDepartGroupLink = (TextView) view.findViewById(R.id.textViewDepartGroupLinkTitle);
        textViewDepartGroupLink.setText(getActivity().getString(R.string.text_department_group_link_title));
        setTextViewLayoutParams(textViewDepartGroupLink, widthCharacter, height);

        // POPリンク
        TextView textViewDepartPopLink = (TextView) view.findViewById(R.id.textViewDepartPopLinkTitle);
        textViewDepartPopLink.setText(getActivity().getString(R.string.text_department_pop_link_title));
        setTextViewLayoutParams(textViewDepartPopLink, DepartmentSettingSize.POPIMAGE_WIDTH.px(getContext()), height);

        // RegsetType設定
        if (RegSetType.EY200JP == regSetType || RegSetType.EY201 == regSetType) {  //EY200JP or EY201
            textViewDepartGroupLink.setVisibility(View.GONE);
            textViewDepartPopLink.setVisibility(View.GONE);
            FrameLayout frameLayoutTaxableStatus = (FrameLayout) view.findViewById(R.id.frameLayoutTaxableStatusPartition);
            FrameLayout frameLayoutDepartGroupLink = (FrameLayout) view.findViewById(R.id.frameLayoutDepartGroupLinkPartition);
            frameLayoutTaxableStatus.setVisibility(View.GONE);
            frameLayoutDepartGroupLink.setVisibility(View.GONE);
        }
        if (RegSetType.EY200JP != regSetType
                && RegSetType.EY201 != regSetType) {
            textViewDepartGroupLink.setVisibility(View.VISIBLE);
            textViewDepartPopLink.setVisibility(View.VISIBLE);
            FrameLayout frameLayoutTaxableStatus = (FrameLayout) view.findViewById(R.id.frameLayoutTaxableStatusPartition);
            FrameLayout frameLayoutDepartGroupLink = (FrameLayout) view.findViewById(R.id.frameLayoutDepartGroupLinkPartition);
            frameLayoutTaxableStatus.setVisibility(View.VISIBLE);
            frameLayoutDepartGroupLink.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uses DepartmentSettingAdapter.getLayoutParams so header and row cells are built alike.
     */
    private void setTextViewLayoutParams(TextView textView, int width, int height) {
        textView.setLayoutParams(DepartmentSettingAdapter.getLayoutParams(width, height));
    }

    /**
     * The header row is not inside the ListView, so it is registered by hand as the first entry of
     * scrollViews.
     */
    private void initScrollViews(View view) {
        // 横スクロールビューの設定(タイトル行)
        headerScroll = (DepartmentHorizontalScrollView) view.findViewById(R.id.scrollDepartTitle);
        headerScroll.setFragment(this);
        headerScroll.scrollTo(0, 0); // タイトルの位置を原点へ
        // Cleared first because changeMachine calls this again, which would otherwise add the
        // header a second time.
        scrollViews.clear();
        scrollViews.add(headerScroll);
    }

    private void initDragListView(View view) {
        dragListView = (DragListView) view.findViewById(R.id.dragListView);

        // Dragging lets one row's settings be copied onto another through OnLongClickFinish.
        dragListView.setEnableDrag(true);
        dragListView.setFragment(this);

        adapter = new DepartmentSettingAdapter(getActivity(), this, listDepartments);
        adapter.setScrollViews(scrollViews);

        adapter.setListView(dragListView);
        dragListView.setAdapter(adapter);
    }

    /**
     * Keeps every horizontal scroller, header included, at the same offset so the columns stay
     * aligned; the view under the finger is skipped because it is already at that offset.
     */
    @Override
    public void onScrollChanged(int l, int t) {
        if (adapter != null) {
            for (DepartmentHorizontalScrollView view : adapter.getScrollViews()) {
                if (touchView != view) {
                    view.scrollTo(l, t);
                }
            }
        }
    }

    /**
     * The id argument is compared with cell view ids, so each branch opens the editor for one
     * column and passes that id on as calledByViewId for the matching result callback.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.e("onLongClick", "onLongClick");
        currentDepartment = listDepartments.get(position);

        int key = (int) id;
        // The department code column is read-only.
        if (key == R.id.textViewDepartCode) {
            //部門コードなので何もしない
            return;
        }
        if (key == R.id.textViewDepartCharacter) {
            // EY200JP picks from the fixed name list, with the stored name turned into its list
            // key by getCurrentKey; other models, EY201 included, edit the name as free text.
            if (RegSetType.EY200JP == regSetType) {  //EY200JPの時はリスト表示
                String current = getCurrentKey(currentDepartment.getCharacter(), keyValuesCharacters);
                showListDialog(key, getString(R.string.text_department_character_title), keyValuesCharacters, current);
            } else {    //他の機種の時は文字入力
                showInputTextDialog(key, getString(R.string.text_department_character_title), currentDepartment.getCharacter());
            }
            return;
        }
        if (key == R.id.textViewDepartUnitPrice) {
            showTenkeyDialog(key, getString(R.string.text_department_unit_price_title), currentDepartment.getUnitPrice());
            return;
        }
        // Taxable-status choices come from the DB, and the stored status is used as the selected
        // entry.
        if (key == R.id.textViewDepartTaxableStatus) {
            KeyValues keyValues = new KeyValues();
            keyValues = db.buildTaxableStatus();
            showListDialog(key, getString(R.string.text_department_taxable_status_title), keyValues, currentDepartment.getTaxableStatus());
            return;
        }
        if (key == R.id.textViewDepartGroupLink) {
            showListDialog(key, getString(R.string.text_department_group_link_title), db.buildGroup(), currentDepartment.getGroupLink());
            return;
        }
        if (key == R.id.textViewDepartPopLink) {
            KeyValues keyValues = new KeyValues();
            // EY220JP has its own POP table; every other model uses the shared one.
            if (RegSetType.EY220JP == regSetType) { //レジがEY220JPの場合
                keyValues = db.buildPOPEY220();
            } else {  //EY220JP以外はすべて同じ
                keyValues = db.buildPOP();
            }
            showListDialog(key, getString(R.string.text_department_pop_link_title), keyValues, currentDepartment.getPopLink());
            return;
        }
    }

    private void showInputTextDialog(int calledByViewId, String title, String current) {
        new InputTextDialog(this, calledByViewId, title, current).show();
    }

    /**
     * The ten-key dialog limits digits by model: JP models allow 6, others 8, and EY201 is then
     * forced to 6. For example, a non-JP EY201 first gets 8, then the second check lowers it to 6.
     */
    private void showTenkeyDialog(int calledByViewId, String title, int current) {
        String value = String.valueOf(current);
        TenkeyDialog tenkeyDialog = new TenkeyDialog(this, calledByViewId, title, value);
        int maxLength;

        if (RegConnectInfo.checkRegSetType().isJP()) {
            maxLength = 6;
        } else {
            maxLength = 8;
        }

        if (RegConnectInfo.checkRegSetType() == RegSetType.EY201) {
            maxLength = 6;
        }
        tenkeyDialog.setMaxLength(maxLength);
        tenkeyDialog.show();
    }

    /**
     * The current value is passed as a key string so the dialog can preselect the matching entry.
     */
    private void showListDialog(int calledByViewId, String title, KeyValues keyValues, String current) {
        ListDialog listDialog = new ListDialog(this, title, keyValues);
        listDialog.setCalledByViewId(calledByViewId);
        listDialog.setSelectedIndex(current);
        listDialog.show();
    }

    /**
     * Only a positive answer is applied; the field is chosen by the calling view id, and the whole
     * department is written back with db.update.
     */
    @Override
    public void onListDialogResult(int calledByViewId, DialogAction which, String value) {
        if (which != DialogAction.POSITIVE) {
            return;
        }

        ContentValues updateData = new ContentValues();
        if (calledByViewId == R.id.textViewDepartTaxableStatus) {
            currentDepartment.setTaxableStatus(value);
        } else if (calledByViewId == R.id.textViewDepartGroupLink) {
            currentDepartment.setGroupLink(value);
        } else if (calledByViewId == R.id.textViewDepartPopLink) {
            currentDepartment.setPopLink(value);
        } else if (calledByViewId == R.id.textViewDepartCharacter) {

            String name = "";
            //ローエンド機のIndexが0
            if ("0".equals(value)) //ローエンド機の場合
            {
                name = TextUtils.concat(LOWEND_DEPT_NAME, StringLibrary.fillCharLeft(currentDepartment.getCode(), 2, '0')).toString();
            } else  //それ以外の場合（ローエンド以外の場合）
            {
                // Any other key is turned back into its name through the same KeyValues that
                // filled the dialog.
                name = keyValuesCharacters.getAsString(value);
            }

            currentDepartment.setCharacter(name);
        }

        db.update(currentDepartment);
        adapter.notifyDataSetChanged();
    }


    @Override
    public void onInputTextDialogResult(int calledByViewId, DialogAction which, String value) {
        if (which != DialogAction.POSITIVE) {
            return;
        }
        if (calledByViewId == R.id.textViewDepartCharacter) {
            //レジ機種
            if (RegConnectInfo.checkRegSetType().isJP()) {
                value = StringLibrary.getCharZenkakuHankaku(value, db.getCharacterSize());
            }

            currentDepartment.setCharacter(value);
            db.update(currentDepartment);
        } else if (calledByViewId == R.id.buttonSearch) {
            // The filter applies to this reload only; onProgressBarResult resets it after
            // publishing.
            nameLike = value;
            onLoad();
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onTenkeyDialogResult(int calledByViewId, DialogAction which, String value) {
        if (which != DialogAction.POSITIVE) {
            return;
        }
        if (calledByViewId == R.id.textViewDepartUnitPrice) {
            currentDepartment.setUnitPrice(Integer.parseInt(value));
            db.update(currentDepartment);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        // The receive and send buttons only open a confirmation; the transfer starts in
        // onWarningConfirmDialogResult with the same view id.
        switch (view.getId()) {
            case R.id.buttonReceive:
                String message = getString(R.string.regsettingsreception_dialog_message);
                WarningConfirmDialog wcdSumRecv = new WarningConfirmDialog(this, R.id.buttonSummaryReceive,
                        getString(R.string.regsettingsreception_dialog_title), message, false);
                WarningConfirmDialog wcdDept = new WarningConfirmDialog(this, R.id.buttonReceive,
                        getString(R.string.regsettingsreception_dialog_title), message, false);
                wcdDept.show();
                break;

            case R.id.buttonSend:
                new WarningConfirmDialog(this, R.id.buttonSend,
                        getString(R.string.regsettingstransmission_dialog_title),
                        getString(R.string.regsettingstransmission_dialog_message),
                        false).show();
                break;

            case R.id.buttonSearch:
                // The search dialog starts empty; its result arrives in onInputTextDialogResult
                // with buttonSearch as the id.
                showInputTextDialog(view.getId(), getString(R.string.search), null);
                break;

            case R.id.buttonTop:
                dragListView.setSelection(0);
                break;

            case R.id.buttonBottom:
                // Jumps to the last row; with an empty list this passes -1.
                dragListView.setSelection(adapter.getCount() - 1);
                break;
        }
    }

    /**
     * After a drag, copies every field except the department code from the source row onto the
     * target row and saves only the target; the source keeps its values. A false result leaves
     * both rows unchanged.
     */
    @Override
    public void OnLongClickFinish(int from, int to, boolean result) {
        if (result) {
            Department dept1 = listDepartments.get(from);
            Department dept2 = listDepartments.get(to);
            // 部門コード以外をコピー
            dept2.setCharacter(dept1.getCharacter());
            dept2.setUnitPrice(dept1.getUnitPrice());
            dept2.setTaxableStatus(dept1.getTaxableStatus());
            dept2.setGroupLink(dept1.getGroupLink());
            dept2.setPopLink(dept1.getPopLink());

            db.update(dept2);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * A long press starts the drag in DragListView; returning true consumes the event.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        dragListView.onLongClick();
        return true;
    }

    /**
     * Switching register: the model is read again, headers, scroll views and adapter are rebuilt
     * on the kept view, the DB is pointed at the new register code, and the list is reloaded.
     */
    @Override
    public void changeMachine(int PrevRegCodeID, String SelectedMachineID) {
        // レジタイプ保存
        this.regSetType = RegConnectInfo.checkRegSetType();

        if (RegSetType.EY200JP == regSetType) {
            this.keyValuesCharacters = this.buildDeptName();
        }

        this.db.setRegSetType(regSetType);
        initTextView(view);
        initScrollViews(view);
        initDragListView(view);
        // Called before onLoad so the reload queries the new register's data.
        this.db.changeRegCode();
        this.onLoad();
    }

    /**
     * Dispatches the confirmation results: receive starts mode 2 and send starts mode 1, both with
     * setting type {5}; 0x0064 and 0x0065 are the ids of the send- and receive-end dialogs, which
     * only refresh the list.
     */
    @Override
    public void onWarningConfirmDialogResult(int calledByViewId, DialogAction which) {
        if (which != DialogAction.POSITIVE) {
            return;
        }

        if (calledByViewId == R.id.buttonReceive) {
            int[] settingTypeArray = {5};
            //受信処理
            TransmissionReceptionDealAsyncTask clouddealasync = new TransmissionReceptionDealAsyncTask(getContext(), 2, settingTypeArray);

            // For EY200JP/EY201 the four-argument constructor is used, passing ids as null and the
            // same array as fileNos, which onPreExecute forwards to the four-argument
            // FileHelper.receive.
            if (RegConnectInfo.checkRegSetType() == RegSetType.EY200JP
                    || RegConnectInfo.checkRegSetType() == RegSetType.EY201) {   //EY200JP or EY201
                //EY200JP用の受信処理
                clouddealasync = new TransmissionReceptionDealAsyncTask(getContext(), 2, null, settingTypeArray);
            }
            clouddealasync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else if (calledByViewId == R.id.buttonSend) {
            int[] settingTypeArray = {5};
            //送信処理
            TransmissionReceptionDealAsyncTask clouddealasync = new TransmissionReceptionDealAsyncTask(getContext(), 1, settingTypeArray);
            clouddealasync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else if (calledByViewId == 0x0064) {
            adapter.notifyDataSetChanged();
        } else if (calledByViewId == 0x0065) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Posts the message type to mCommandHandler; used from doInBackground so the work it starts
     * runs on the main thread.
     */
    private void CommandHandlerSendMessage(int MessageType) {
        Message message = new Message();
        message.what = MessageType;
        message.obj = null;
        mCommandHandler.sendMessage(message);
    }

    /**************************************************************************
     * 概　要	 : 外部通信非同期タスククラス
     **************************************************************************/
    class TransmissionReceptionDealAsyncTask extends AsyncTask<String, Void, String> {
        /**
         * mDealMode selects the operation in every phase: 1 send, 2 receive, 3 BLE disconnect. ids
         * and fileNos are only forwarded to FileHelper.
         */
        private Context mContext = null;
        private int mDealMode = 0;
        private int[] ids;
        private int[] fileNos;


        /**************************************************************************
         * 概　要	 : コンストラクタ
         **************************************************************************/
        public TransmissionReceptionDealAsyncTask(Context pContext, int pDealMode, int[] ids) {
            mContext = pContext;
            mDealMode = pDealMode;
            this.ids = ids;
        }

        /**
         * Used only for the EY200JP/EY201 receive path, which also passes file numbers.
         */
        public TransmissionReceptionDealAsyncTask(Context pContext, int pDealMode, int[] ids, int[] fileNos) {
            this(pContext, pDealMode, ids);
            this.fileNos = fileNos;
        }

        /**************************************************************************
         * 概　要	 : 非同期処理前の前処理
         **************************************************************************/
        @Override
        protected void onPreExecute() {
            // Runs on the UI thread and only starts the FileHelper operation; when PhoneCommon's
            // debug mode is non-zero no FileHelper call is made, and onPostExecute shows the
            // normal end messages.
            if (mDealMode == 1) {   // 送信操作の排他を開始
                if (PhoneCommon.getDebugMode() == 0) {
                    FileHelper.send(mContext, getSelectedRegCode(), ids);
                }
            } else if (mDealMode == 2) { // 受信操作の排他を開始
                if (PhoneCommon.getDebugMode() == 0) {
                    if (RegConnectInfo.checkRegSetType() == RegSetType.EY200JP
                            || RegConnectInfo.checkRegSetType() == RegSetType.EY201) {   //EY200JP or EY201
                        FileHelper.receive(mContext, getSelectedRegCode(), ids, fileNos);
                    } else {
                        FileHelper.receive(mContext, getSelectedRegCode(), ids);
                    }

                }
            } else if (mDealMode == 3) { //BLE切断を開始
                if (PhoneCommon.getDebugMode() == 0) {
                    FileHelper.disconnect(mContext, getSelectedRegCode());
                }
            }
        }

        /**************************************************************************
         * 概　要	 : バックグランドでの非同期処理
         **************************************************************************/
        @Override
        protected String doInBackground(String... params) {
            // Polls the FileHelper completion flag every 50 ms until it equals 1. On success it
            // retitles the progress dialog through the handler, runs the cloud step with mDealMode
            // - 1 (send gives 0, receive gives 1), then calls settingfileOraganize.
            if (mDealMode == 1) { //送信処理を非同期処理で開始
                if (PhoneCommon.getDebugMode() == 0) {
                    while (FileHelper.getsendsettingfileDeal() != 1) {
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    DataConnectError errInfo = FileHelper.getsendErrorResult();
                    if (errInfo.getResult() == 0) {
                        //クラウドサービスへのデータ飛ばし開始
                        CommandHandlerSendMessage(3);
                        FileHelper.clouddatadeal(mContext, getSelectedRegCode(), mDealMode - 1);

                        //7．設定ファイル整理
                        PhoneInfo phoneinfo = new PhoneInfo(mContext);
                        phoneinfo.settingfileOraganize(getSelectedRegCode());
                    }
                }
            } else if (mDealMode == 2) { //受信処理を非同期処理で開始
                if (PhoneCommon.getDebugMode() == 0) {
                    while (FileHelper.getreceivesettingfileDeal() != 1) {
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    DataConnectError errInfo = FileHelper.getreceiveErrorResult();
                    if (errInfo.getResult() == 0) {
                        //DB読み込み(読み込んだ値はlistDepartmentsLoadingに格納)
                        db.queryDepartments(listDepartmentsLoading, nameLike);

                        //クラウドサービスに対してファイルを削除をリクエスト
                        CommandHandlerSendMessage(2);
                        FileHelper.clouddatadeal(mContext, getSelectedRegCode(), mDealMode - 1);

                        //7．設定ファイル整理
                        PhoneInfo phoneinfo = new PhoneInfo(mContext);
                        phoneinfo.settingfileOraganize(getSelectedRegCode());
                    }
                }
            } else if (mDealMode == 3) { //BLE切断を開始
                // Mode 3 only waits until FileHelper reports the disconnect done; the stashed
                // result dialog is shown in onPostExecute.
                if (PhoneCommon.getDebugMode() == 0) {
                    while (FileHelper.getbledisconnectDeal() != 1) {
                    }
                }
            }


            return null;
        }

        /**************************************************************************
         * 概　要	 : 非同期処理後の終了処理
         **************************************************************************/
        @Override
        protected void onPostExecute(String retstr) {

            ExResult ret = ExResult.SUCCESS;

            // Ends the send: closes the progress dialog and calls sendend on both outcomes. A
            // transfer error, or otherwise a cloud-step error, replaces the default end title and
            // message.
            if (mDealMode == 1) { //送信時は送信操作の排他を解除
                String title = "";
                String message = "";
                if (PhoneCommon.getDebugMode() == 0) {
                    FileHelper.sendProgressDialogEnd();

                    title = getString(R.string.regsettingstransmission_end_dialog_title);
                    message = getString(R.string.regsettingstransmission_end_dialog_message);
                    DataConnectError errInfo = FileHelper.getsendErrorResult();
                    if (errInfo.getResult() == 0) {
                        //送信ファイル整理処理
                        FileHelper.sendend();

                        DataConnectError DataConnectError = FileHelper.getclouddatadealErrorResult();
                        if (DataConnectError != null && DataConnectError.getResult() != 0) {
                            title = getString(R.string.dialog_title_error);
                            message = DataConnectError.getErrorMessage();
                            ret = ExResult.ERROR;
                        }
                        // After a successful send the DB is updated with false and the list
                        // redrawn.
                        db.update(false);
                        adapter.notifyDataSetChanged();
                    } else {
                        //送信ファイル整理処理
                        FileHelper.sendend();

                        title = getString(R.string.dialog_title_error);
                        message = errInfo.getErrorMessage();
                        ret = ExResult.ERROR;
                    }
                } else {
                    title = getString(R.string.regsettingstransmission_end_dialog_title);
                    message = getString(R.string.regsettingstransmission_end_dialog_message);
                }

                // When the forced-disconnect setting is "1", the end dialog is stashed and message
                // 1 starts the mode-3 task, which shows it afterwards; otherwise it is shown now.
                // Its id 0x0064 makes onWarningConfirmDialogResult refresh the list.
                String RegBleForcedDisconnect = FileHelper.getsp001RegBleForcedDisconnect(mContext);
                if (RegBleForcedDisconnect != null && RegBleForcedDisconnect.equals("1")) {  //切断強制するとき
                    // 終了メッセージ、タイトルのバックアップ
                    titleBak = title;
                    messageBak = message;
                    calledByViewIdBak = 0x0064;

                    CommandHandlerSendMessage(1);
                } else {
                    WarningConfirmDialog wcdSendend = new WarningConfirmDialog(mContext, 0x0064, title, message, true);
                    wcdSendend.show();
                }
            } else if (mDealMode == 2) { //受信時は受信操作の排他を解除
                String title = "";
                String message = "";
                if (PhoneCommon.getDebugMode() == 0) {
                    FileHelper.receiveProgressDialogEnd();

                    title = getString(R.string.regsettingsreception_end_dialog_title);
                    message = getString(R.string.regsettingsreception_end_dialog_message);
                    DataConnectError errInfo = FileHelper.getreceiveErrorResult();
                    if (errInfo.getResult() == 0) {
                        //受信ファイル整理処理
                        FileHelper.receiveend();
                        DataConnectError DataConnectError = FileHelper.getclouddatadealErrorResult();
                        if (DataConnectError != null && DataConnectError.getResult() != 0) {
                            title = getString(R.string.dialog_title_error);
                            message = DataConnectError.getErrorMessage();
                            ret = ExResult.ERROR;
                        }

                        //受信データの画面反映
                        nameLike = "";
                        listDepartments.clear();
                        listDepartments.addAll(listDepartmentsLoading);
                        db.update(false);
                        adapter.notifyDataSetChanged();
                    } else {
                        title = getString(R.string.dialog_title_error);
                        message = errInfo.getErrorMessage();
                    }
                } else {
                    title = getString(R.string.regsettingsreception_end_dialog_title);
                    message = getString(R.string.regsettingsreception_end_dialog_message);
                }

                // Same forced-disconnect handling as the send path, with id 0x0065 for the
                // receive-end dialog.
                String RegBleForcedDisconnect = FileHelper.getsp001RegBleForcedDisconnect(mContext);
                if (RegBleForcedDisconnect != null && RegBleForcedDisconnect.equals("1")) {  //切断強制するとき
                    // 終了メッセージ、タイトルのバックアップ
                    titleBak = title;
                    messageBak = message;
                    calledByViewIdBak = 0x0065;

                    CommandHandlerSendMessage(1);
                } else {
                    WarningConfirmDialog wcdrecvend = new WarningConfirmDialog(mContext, 0x0065, title, message, true);
                    wcdrecvend.show();
                }
            } else if (mDealMode == 3) { // BLE切断後
                // Shows the stashed result only if at least one of its title or message was saved.
                if (titleBak != null || messageBak != null) {
                    WarningConfirmDialog wcd = new WarningConfirmDialog(mContext, calledByViewIdBak, titleBak, messageBak, true);
                    wcd.show();
                }
            }
        }
    }

    /**
     * Fixed name choices for EY200JP/EY201, keyed "0" to "40" in insertion order; "0" is the entry
     * that rebuilds the default name in onListDialogResult.
     */
    private KeyValues buildDeptName() {
        KeyValues keyValues = new KeyValues();
        keyValues.put("0", "初期値に戻す");
        keyValues.put("1", "食料品");
        keyValues.put("2", "生鮮");
        keyValues.put("3", "精肉");
        keyValues.put("4", "鮮魚");
        keyValues.put("5", "野菜");
        keyValues.put("6", "果物");
        keyValues.put("7", "パン");
        keyValues.put("8", "弁当");
        keyValues.put("9", "菓子");
        keyValues.put("10", "お食事");
        keyValues.put("11", "テイクアウト");
        keyValues.put("12", "喫茶");
        keyValues.put("13", "飲料");
        keyValues.put("14", "アルコール");
        keyValues.put("15", "たばこ");
        keyValues.put("16", "衣料品");
        keyValues.put("17", "履物");
        keyValues.put("18", "住居");
        keyValues.put("19", "ライフライン");
        keyValues.put("20", "家具");
        keyValues.put("21", "家庭用機器");
        keyValues.put("22", "日用品");
        keyValues.put("23", "サービス料");
        keyValues.put("24", "雑貨");
        keyValues.put("25", "医薬品");
        keyValues.put("26", "医療費");
        keyValues.put("27", "交通");
        keyValues.put("28", "通信");
        keyValues.put("29", "娯楽・文化");
        keyValues.put("30", "書籍");
        keyValues.put("31", "レジャー");
        keyValues.put("32", "教育");
        keyValues.put("33", "外食");
        keyValues.put("34", "宿泊");
        keyValues.put("35", "その他");
        keyValues.put("36", "保険等");
        keyValues.put("37", "装飾品");
        keyValues.put("38", "化粧品");
        keyValues.put("39", "理容・美容");
        keyValues.put("40", "お花");

        return keyValues;
    }

    /**
     * Turns a name into its key by its position among getValues(), which matches the keys of
     * buildDeptName only if values come back in the order they were put. An unknown name gives
     * "0". For example, "鮮魚" is passed over at counts 0 to 3 and matches at count 4, giving "4"; a
     * repeated name gives the position of its first match.
     */
    public String getCurrentKey(String current, KeyValues keyValuesCharacters) {
        String key = "0";

        if (keyValuesCharacters.getValues().contains(current) == false) {
            return key;
        }

        int count = 0;
        for (String item : keyValuesCharacters.getValues()) {
            if (current.equals(item)) {
                break;
            }
            count++;
        }

        return String.valueOf(count);
    }
}
