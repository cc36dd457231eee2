/*
 * Shows the clerk settings of the selected register as an editable list and lets the user edit,
 * search, copy, send and receive clerk data. Loading uses a shared request code 0: onLoad shows a
 * ProgressBarDialog, exec(0) queries ClerkDB into listClerkLoading, and onProgressBarResult(0)
 * copies that buffer into listClerk, which the adapter displays. Cell taps open dialogs keyed by
 * the tapped view id, and their result callbacks write the change to currentClerk and then to the
 * database. Send and receive go through a confirm dialog and then an inner AsyncTask, which starts
 * the FileHelper transfer, polls for completion in the background, and posts messages to a
 * main-looper Handler. If a forced disconnect is flagged, the end dialog's contents are held in
 * fields until a disconnect task finishes and shows them.
 */
package jp.co.dradania.exconnect.setting;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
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
import jp.co.dradania.exconnect.setting.bean.Clerk;
import jp.co.dradania.exconnect.setting.component.ClerkDB;
import jp.co.dradania.exconnect.setting.dialog.InputTextDialog;
import jp.co.dradania.exconnect.setting.dialog.ListDialog;
import jp.co.dradania.exconnect.setting.dialog.ProgressBarDialog;
import jp.co.dradania.exconnect.setting.dialog.TenkeyDialog;
import jp.co.dradania.exconnect.setting.dialog.WarningConfirmDialog;
import jp.co.dradania.exconnect.setting.logic.ClerkSettingAdapter;
import jp.co.dradania.exconnect.setting.logic.ClerkSettingSize;
import jp.co.dradania.exconnect.setting.logic.LoadMode;
import jp.co.dradania.exconnect.setting.util.FileHelper;
import jp.co.dradania.exconnect.setting.view.DepartmentHorizontalScrollView;
import jp.co.dradania.exconnect.setting.view.DragListView;
import jp.co.dradania.exconnect.ui.RegisterSettingsFragment;

/**
 * 店員設定ページ用フラグメント.
 */
public class ClerkFragment extends CustomFragment
    implements AdapterView.OnItemClickListener, View.OnClickListener, DragListView.OnLongClickFinish, AdapterView.OnItemLongClickListener {

    /**
     * Created in onCreateView; every clerk query and update goes through it, and changeMachine
     * switches its register type and code.
     */
    private ClerkDB db;

    private DragListView dragListView;
    private ClerkSettingAdapter adapter;
    /**
     * The horizontal scroll views kept in step with each other; the same list is handed to the
     * adapter, and onScrollChanged reads it back from the adapter.
     */
    private List<DepartmentHorizontalScrollView> scrollViews = new ArrayList<>();

    /**
     * The list the adapter displays; it is only refilled in place with clear and addAll, so the
     * adapter's reference to it stays valid.
     */
    private List<Clerk> listClerk;
    /**
     * Set by onItemClick and then edited by the text, tenkey and list dialog callbacks, so those
     * callbacks depend on a row having been tapped first.
     */
    private Clerk currentClerk;
    /**
     * Search filter passed to queryClerks. onProgressBarResult(0) resets it to empty once the load
     * finishes, so a search narrows only that one load.
     */
    private String nameLike = "";
    /**
     * Buffer the query fills, so the displayed list changes only when a result callback copies the
     * rows over.
     */
    private List<Clerk> listClerkLoading;

    private RegSetType regSetType;

    /**
     * titleBak, messageBak and calledByViewIdBak hold the end dialog for a send (code 100) or
     * receive (code 101) while the forced disconnect task runs; the disconnect task shows it
     * afterwards.
     */
    private String titleBak = null;
    private String messageBak = null;
    private int calledByViewIdBak = 0;

    /**
     * Root view kept so changeMachine can rebuild the headers and list on it.
     */
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v;

        // Read before inflating because the EY220JP type uses a different layout, and initTextView
        // also branches on it.
        regSetType = RegConnectInfo.checkRegSetType();

        if (regSetType == RegSetType.EY220JP) {
            v = inflater.inflate(R.layout.setting_clerk_container_ey220, container, false);
        } else {
            v = inflater.inflate(R.layout.setting_clerk_container, container, false);
        }

        // The list and db must exist before the init helpers run: initDragListView passes
        // listClerk to the adapter, and the load below queries db.
        listClerk = new ArrayList<Clerk>();
        db = new ClerkDB(getActivity());

        initTextView(v);
        initButton(v);
        initScrollViews(v);
        initDragListView(v);
        // Runs after initDragListView because the load result calls adapter.notifyDataSetChanged.
        onLoad();

        RegisterSettingsFragment.scrollTo(RegisterSettingsFragment.SettingCategory.CLERK.getIndex());

        view = v;

        return v;
    }

    /**
     * データ読み込み.
     */
    private void onLoad() {
        // A fresh buffer on each load keeps rows from an earlier load or search out of the new
        // result.
        listClerkLoading = new ArrayList<Clerk>();
        // Request code 0 is the code that exec and onProgressBarResult map to the clerk query.
        ProgressBarDialog pb = new ProgressBarDialog(this, "loading", 0);
        pb.setLoadMode(LoadMode.NORMAL);
        pb.show();
    }

    @Override
    public void exec(int requestCode) {
        // Called with the progress dialog's request code; code 0 runs the clerk query into the
        // loading buffer using the current filter.
        switch (requestCode) {
            case 0:
                db.queryClerks(listClerkLoading, nameLike);
                break;
            case R.id.buttonReceive:
            case R.id.buttonSend:
                for ( int i = 0; i < 1000000; i++) {
                    String.format( "%09d", i);

                    Log.e("exec", "test");

                }
                break;
        }
    }

    @Override
    protected void onMachineChanged() {
        // Only refreshes the register type; unlike changeMachine, it does not rebuild views or
        // reload.
        regSetType = RegConnectInfo.checkRegSetType();
    }

    @Override
    public void onProgressBarResult(int requestCode) {

        Log.e("onProgressBarResult", "onProgressBarResult : " + requestCode);
        switch (requestCode) {
            case 0:
                // Commits the finished load: the filter is cleared and the buffered rows replace
                // the shown ones.
                nameLike = "";
                listClerk.clear();
                listClerk.addAll(listClerkLoading);
                adapter.notifyDataSetChanged();
                break;
            // Codes 100 and 101 on these end dialogs are the ones onWarningConfirmDialogResult
            // answers with a list refresh.
            case R.id.buttonReceive:
                new WarningConfirmDialog(this, 101,
                        getString(R.string.regsettingsreception_end_dialog_title),
                        getString(R.string.regsettingsreception_end_dialog_message), true).show();
                break;
            case R.id.buttonSend:
                new WarningConfirmDialog(this, 100,
                        getString(R.string.regsettingstransmission_end_dialog_title),
                        getString(R.string.regsettingstransmission_end_dialog_message), true).show();
                break;
            default:
                break;
        }
    }

    /**
     * Sizes each header with the same ClerkSettingSize widths that the rows use, so the columns
     * line up; all headers share a single height.
     */
    private void initTextView(View v) {

        TextView tv = (TextView) v.findViewById(R.id.textViewClerkCodeTitle);
        tv.setText(getActivity().getString(R.string.text_clerk_number_title));
        int height = ClerkSettingSize.HEIGHT.px(getContext());
        setTextViewLayoutParams(tv, ClerkSettingSize.CODE_WIDTH.px(getContext()), height);

        tv = (TextView) v.findViewById(R.id.textViewClerkCharacterTitle);
        tv.setText(getActivity().getString(R.string.text_clerk_character_title));
        setTextViewLayoutParams(tv, ClerkSettingSize.NAME_WIDTH.px(getContext()), height);

        tv = (TextView) v.findViewById(R.id.textViewClerkPasswordTitle);
        tv.setText(getActivity().getString(R.string.text_clerk_no_title));
        setTextViewLayoutParams(tv, ClerkSettingSize.SECRETNO_WIDTH.px(getContext()), height);

        // The permission header is configured only for non-EY220JP types, and within this branch
        // it always ends up visible.
        if (regSetType != RegSetType.EY220JP) {
            tv = (TextView) v.findViewById(R.id.textViewClerkPermissionTitle);
            tv.setText(getActivity().getString(R.string.text_clerk_sign_title));
            setTextViewLayoutParams(tv, ClerkSettingSize.OPERATION_WIDTH.px(getContext()), height);

            if (regSetType == RegSetType.EY220JP) {
                tv.setVisibility(View.GONE);
            }
            if (regSetType != RegSetType.EY220JP) {
                tv.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * All five buttons share onClick, which dispatches on the view id.
     */
    private void initButton(View v) {

        Button btn = (Button) v.findViewById(R.id.buttonReceive);
        btn.setOnClickListener(this);
        btn = (Button) v.findViewById(R.id.buttonSend);
        btn.setOnClickListener(this);
        btn = (Button) v.findViewById(R.id.buttonSearch);
        btn.setOnClickListener(this);
        btn = (Button) v.findViewById(R.id.buttonTop);
        btn.setOnClickListener(this);
        btn = (Button) v.findViewById(R.id.buttonBottom);
        btn.setOnClickListener(this);
    }

    /**
     * Uses the adapter's layout-params factory so the headers and the rows are laid out the same
     * way.
     */
    private void setTextViewLayoutParams(TextView view, int width, int height) {
        view.setLayoutParams(ClerkSettingAdapter.getLayoutParams(width, height));
    }

    /**
     * Clearing before adding keeps repeated calls from changeMachine from piling up header views.
     * Scrolling to 0,0 resets the horizontal offset.
     */
    private void initScrollViews(View v) {

        DepartmentHorizontalScrollView scrollView =
                (DepartmentHorizontalScrollView) v.findViewById(R.id.scrollDepartTitle);
        scrollView.setFragment(this);
        scrollView.scrollTo(0, 0);
        scrollViews.clear();
        scrollViews.add(scrollView);
    }

    /**
     * Also called again from changeMachine, which builds a new adapter over the same listClerk and
     * scrollViews list.
     */
    private void initDragListView(View v) {
        dragListView = (DragListView) v.findViewById(R.id.dragListView);
        dragListView.setEnableDrag(true);
        dragListView.setOnItemLongClickListener(this);
        dragListView.setOnItemClickListener(this);
        dragListView.setFragment(this);

        adapter = new ClerkSettingAdapter(getActivity(), this, listClerk);
        adapter.setScrollViews(scrollViews);
        adapter.setListView(dragListView);
        dragListView.setAdapter(adapter);
    }

    /**
     * Copies a scroll position to every synced scroll view except the one held in touchView, so
     * that view is not scrolled back to its own position.
     */
    @Override
    public void onScrollChanged(int l, int t) {
        if (adapter != null) {
            for (DepartmentHorizontalScrollView v : adapter.getScrollViews()) {
                if (touchView != v) {
                    v.scrollTo(l, t);
                }
            }
        }
    }

    /**
     * The item id is compared with cell view ids, so the adapter must report the tapped column's
     * view id as id. That id also becomes the dialog request code, which the result callbacks
     * switch on. The code column has no editor.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        currentClerk = listClerk.get(position);
        int viewId = (int) id;
        switch (viewId) {
            case R.id.textViewClerkCode:
                break;
            case R.id.textViewClerkName:
                showInputTextDialog(viewId,
                        getString(R.string.text_clerk_character_title),
                        currentClerk.getCharacter());
                break;
            case R.id.textViewClerkPassword:
                new TenkeyDialog(
                        this, viewId,
                        getString(R.string.text_clerk_no_title),
                        currentClerk.getClerkPassword())
                        .setMaxLength(4)
                        .show();
                break;
            case R.id.textViewClerkPermission:
                // No request code is passed, and onListDialogResult treats any positive result as
                // a permission choice.
                new ListDialog(
                        this,
                        getString(R.string.text_clerk_sign_title),
                        db.buildPermission())
                        .setSelectedIndex(currentClerk.getClerkPermission())
                        .show();
                break;
            default:
                break;
        }
    }

    /**
     * 文字入力ダイアログを表示
     *
     * @param id ダイアログの識別id
     * @param title タイトル
     * @param text 初期値
     */
    private void showInputTextDialog(int id, String title, String text) {
        InputTextDialog textdlg = new InputTextDialog(this, id, title, text);
        textdlg.show();
    }

    /**
     * A cancel or negative result returns before any change or refresh. The refresh at the end
     * runs for every positive result, including a search that is still loading.
     */
    @Override
    public void onInputTextDialogResult(int requestCode, DialogAction dialogAction, String result) {
        if (dialogAction != DialogAction.POSITIVE) {
            return;
        }

        switch (requestCode) {
            case R.id.textViewClerkName:
                String filteredChara = result;
                // For JP register types, the name is converted by
                // StringLibrary.getCharZenkakuHankaku, limited by the database's character size,
                // before it is stored.
                if (RegConnectInfo.checkRegSetType().isJP()) {
                    filteredChara = StringLibrary.getCharZenkakuHankaku(filteredChara,
                            db.getCharacterSize());
                }
                currentClerk.setCharacter(filteredChara);
                db.update(currentClerk);
                break;
            case R.id.buttonSearch:
                // The filter is stored and used by the reload; onProgressBarResult(0) then clears
                // it again.
                nameLike = result;
                onLoad();
                break;
            default:
                break;
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Only the password cell uses the tenkey dialog; the entered string is saved without further
     * checks here.
     */
    @Override
    public void onTenkeyDialogResult(int requestCode, DialogAction dialogAction, String result) {
        if (dialogAction != DialogAction.POSITIVE) {
            return;
        }

        switch (requestCode) {
            case R.id.textViewClerkPassword:
                currentClerk.setClerkPassword(result);
                db.update(currentClerk);
                break;
            default:
                break;
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Stores the selected list entry as the permission of the tapped clerk and saves it.
     */
    @Override
    public void onListDialogResult(int requestCode, DialogAction dialogAction, String result) {
        if (dialogAction != DialogAction.POSITIVE) {
            return;
        }

        currentClerk.setClerkPermission(result);
        db.update(currentClerk);
        adapter.notifyDataSetChanged();
    }

    /**
     * The send and receive buttons only open a confirm dialog keyed by the button id; the transfer
     * starts in onWarningConfirmDialogResult. Top and Bottom jump to the first and last row.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();

        switch (id) {
            case R.id.buttonReceive:
                new WarningConfirmDialog(this, id,
                        getString(R.string.regsettingsreception_dialog_title),
                        getString(R.string.regsettingsreception_dialog_message), false).show();
                break;
            case R.id.buttonSend:
                new WarningConfirmDialog(this, id,
                        getString(R.string.regsettingstransmission_dialog_title),
                        getString(R.string.regsettingstransmission_dialog_message), false).show();
                break;
            case R.id.buttonSearch:
                showInputTextDialog(id, getString(R.string.search), null);
                break;
            case R.id.buttonTop:
                dragListView.setSelection(0);
                break;
            case R.id.buttonBottom:
                dragListView.setSelection(adapter.getCount() - 1);
                break;
        }
    }

    /**
     * Called after a drag ends; a false result means no drop. Character, password and permission
     * are copied from the target row onto the row at current, and only that row is saved. The
     * target row keeps its values, so this is a copy, not a swap, and the clerk code is not
     * copied. The local currentClerk shadows the field.
     */
    @Override
    public void OnLongClickFinish(int target, int current, boolean result) {
        if (!result) {
            return;
        }

        Clerk targetClerk = listClerk.get(target);
        Clerk currentClerk = listClerk.get(current);

        currentClerk.setCharacter(targetClerk.getCharacter());
        currentClerk.setClerkPassword(targetClerk.getClerkPassword());
        currentClerk.setClerkPermission(targetClerk.getClerkPermission());

        db.update(currentClerk);
        adapter.notifyDataSetChanged();
    }

    /**
     * Returning true consumes the long press so it starts a drag in the list instead of also
     * producing an item click.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        dragListView.onLongClick();
        return true;
    }

    /**
     * Order matters: db gets the new type before the views are rebuilt, and the register code
     * changes before the reload. view must already be set by onCreateView.
     */
    @Override
    public void changeMachine(int parent, String regCode) {
        regSetType = RegConnectInfo.checkRegSetType();
        db.setRegSetType(regSetType);
        initTextView(view);
        initScrollViews(view);
        initDragListView(view);
        db.changeRegCode();
        onLoad();
    }

    /**
     * Confirming a button-keyed dialog starts a transfer: receive is mode 2 and send is mode 1,
     * both with the id list {7}. Codes 100 and 101 come from the end dialogs and only refresh the
     * list.
     */
    @Override
    public void onWarningConfirmDialogResult(int requestCode, DialogAction dialogAction) {
        if (dialogAction != DialogAction.POSITIVE) {
            return;
        }

        if (requestCode == R.id.buttonReceive) {
            new TransmissionReceptionDealAsyncTask(getContext(), 2,
                    new int[]{7}
            ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else if (requestCode == R.id.buttonSend) {
            new TransmissionReceptionDealAsyncTask(getContext(), 1,
                    new int[]{7}
            ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else if (requestCode == 100) {
            adapter.notifyDataSetChanged();
        } else if (requestCode == 101) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * This page shows no calendar.
     */
    @Override
    protected CalendarType getCalendarType() {
        return CalendarType.INVISIBLE;
    }

    /**
     * 送受信処理中クラス.
     */
    class TransmissionReceptionDealAsyncTask extends
            AsyncTask<String, Void, String> {
        private Context mContext = null;
        private int mDealMode = 0;
        private int []ids;

        public TransmissionReceptionDealAsyncTask(Context context, int dealMode, int []id) {
            this.mContext = context;
            this.mDealMode = dealMode;
            ids = id;
        }

        /**
         * Runs on the main thread and starts the FileHelper operation; doInBackground then waits
         * for it to finish.
         */
        protected void onPreExecute() {
            if (mDealMode == 1) {    // 送信
                if (PhoneCommon.getDebugMode() == 0) {
                    FileHelper.send(this.mContext, CustomFragment.getSelectedRegCode(), ids);
                }
            } else if (mDealMode == 2) { // 受信
                if (PhoneCommon.getDebugMode() == 0) {
                    FileHelper.receive(this.mContext, CustomFragment.getSelectedRegCode(), ids);
                }
            } else if (mDealMode == 3) {    // 切断
                if (PhoneCommon.getDebugMode() == 0) {
                    FileHelper.disconnect(this.mContext, CustomFragment.getSelectedRegCode());
                }
            }
        }

        /**
         * Polls the FileHelper status every 50 ms until it reads 1. On success it asks the Handler
         * to retitle the progress dialog (3 for send, 2 for receive), because that must run on the
         * main looper. It then runs the cloud data step with mDealMode-1, which is 0 for send and
         * 1 for receive, and organizes the setting files.
         */
        protected String doInBackground(String... params) {
            if (mDealMode == 1) {            // 送信
                if (PhoneCommon.getDebugMode() == 0) {
                    while( FileHelper.getsendsettingfileDeal() != 1 ) {
                        try {
                            Thread.sleep(50) ;
                        } catch ( InterruptedException e ) {
                            e.printStackTrace( ) ;
                        }
                    }

                    if( FileHelper.getsendErrorResult().getResult() == 0 ) {

                        CommandHandlerSendMessage( 3 );
                        FileHelper.clouddatadeal(mContext, CustomFragment.getSelectedRegCode(), (mDealMode-1));
                        PhoneInfo phoneInfo = new PhoneInfo(mContext);
                        phoneInfo.settingfileOraganize(CustomFragment.getSelectedRegCode());
                    }
                }
            } else if (mDealMode == 2) { // 受信
                if (PhoneCommon.getDebugMode() == 0) {
                    while( FileHelper.getreceivesettingfileDeal() != 1 ) {
                        try {
                            Thread.sleep(50) ;
                        } catch ( InterruptedException e ) {
                            e.printStackTrace( ) ;
                        }
                    }

                    if( FileHelper.getreceiveErrorResult().getResult() == 0 ) {
                        // The received clerks are queried here in the background into the loading
                        // buffer; onPostExecute copies them into the shown list on the main
                        // thread.
                        db.queryClerks( listClerkLoading, nameLike);

                        CommandHandlerSendMessage( 2 );
                        FileHelper.clouddatadeal(mContext, CustomFragment.getSelectedRegCode(), (mDealMode-1));
                        PhoneInfo phoneInfo = new PhoneInfo(mContext);
                        phoneInfo.settingfileOraganize(CustomFragment.getSelectedRegCode());
                    }
                }
            } else if (mDealMode == 3) {    // 切断
                if (PhoneCommon.getDebugMode() == 0) {
                    // Waits until FileHelper reports the disconnect as done.
                    while( FileHelper.getbledisconnectDeal() != 1 ) {
                        // 切断完了まで待機
                    }
                }
            }

            return null;
        }

        /**
         * The title and message start as the normal end text and are replaced by an error text if
         * the transfer or the cloud step failed. If the forced disconnect flag reads "1", the
         * dialog is held in the Bak fields and Handler message 1 starts mode 3; otherwise the
         * dialog is shown at once with code 100 or 101.
         */
        protected void onPostExecute(String result) {
            String title = "";
            String message = "";
            ExResult exResult = ExResult.SUCCESS;

            String bledisconnect = "";

            if (mDealMode == 1) {            // 送信
                if (PhoneCommon.getDebugMode() == 0) {
                    FileHelper.sendProgressDialogEnd();
                    title = getString(R.string.regsettingstransmission_end_dialog_title);
                    message = getString(R.string.regsettingstransmission_end_dialog_message);

                    DataConnectError errorResult = FileHelper.getsendErrorResult();
                    if( errorResult.getResult() == 0 ) {
                        FileHelper.sendend();
                        DataConnectError errorResult2 = FileHelper.getclouddatadealErrorResult();
                        if(errorResult2 != null) {
                            if(errorResult2.getResult() != 0) {
                                title = getString(R.string.dialog_title_error);
                                message = errorResult2.getErrorMessage();
                                exResult = ExResult.ERROR;
                            }
                        }

                        db.update(false);
                        adapter.notifyDataSetChanged();
                    } else {
                        FileHelper.sendend();
                        title = getString(R.string.dialog_title_error);
                        message = errorResult.getErrorMessage();
                        exResult = ExResult.ERROR;
                    }
                } else {
                    title = getString(R.string.regsettingstransmission_end_dialog_title);
                    message = getString(R.string.regsettingstransmission_end_dialog_message);
                }

                bledisconnect = FileHelper.getsp001RegBleForcedDisconnect(mContext);
                if(bledisconnect != null && bledisconnect.equals("1")) {
                    titleBak = title;
                    messageBak = message;
                    calledByViewIdBak = 100;

                    CommandHandlerSendMessage(1);
                } else {
                    new WarningConfirmDialog(mContext, 100, title, message, true).show();
                }
            } else if (mDealMode == 2) {    // 受信
                if (PhoneCommon.getDebugMode() == 0) {
                    FileHelper.receiveProgressDialogEnd();
                    title = getString(R.string.regsettingsreception_end_dialog_title);
                    message = getString(R.string.regsettingsreception_end_dialog_message);

                    DataConnectError errorResult = FileHelper.getreceiveErrorResult();
                    if( errorResult.getResult() == 0 ) {
                        FileHelper.receiveend();
                        DataConnectError errorResult2 = FileHelper.getclouddatadealErrorResult();
                        if(errorResult2 != null) {
                            if(errorResult2.getResult() != 0) {
                                title = getString(R.string.dialog_title_error);
                                message = errorResult2.getErrorMessage();
                                exResult = ExResult.ERROR;
                            }
                        }

                        // Same commit as a normal load: the filter is cleared and the rows queried
                        // in doInBackground replace the shown list.
                        nameLike = "";
                        listClerk.clear();
                        listClerk.addAll(listClerkLoading);

                        db.update(false);
                        adapter.notifyDataSetChanged();
                    } else {
                        FileHelper.receiveend();
                        title = getString(R.string.dialog_title_error);
                        message = errorResult.getErrorMessage();
                        exResult = ExResult.ERROR;
                    }
                } else {
                    title = getString(R.string.regsettingsreception_end_dialog_title);
                    message = getString(R.string.regsettingsreception_end_dialog_message);
                }

                bledisconnect = FileHelper.getsp001RegBleForcedDisconnect(mContext);
                if(bledisconnect != null && bledisconnect.equals("1")) {
                    titleBak = title;
                    messageBak = message;
                    calledByViewIdBak = 101;

                    CommandHandlerSendMessage(1);
                } else {
                    new WarningConfirmDialog(mContext, 101, title, message, true).show();
                }
            } else if (mDealMode == 3) {    // 切断
                // Shows the dialog held back by send or receive; nothing is shown if neither field
                // has been set.
                if((titleBak != null) || (messageBak != null)) {
                    new WarningConfirmDialog(mContext, calledByViewIdBak, titleBak, messageBak, true).show();
                }
            }


        }
    }

    /**
     * Routes a command code to the main-looper Handler so UI work requested from doInBackground
     * runs on the main thread: 1 starts the disconnect task, 2 retitles the receive dialog and 3
     * retitles the send dialog.
     */
    private void CommandHandlerSendMessage(int what){
        Message msg = new Message();
        msg.what = what;
        msg.obj = null;
        this.mCommandHandler.sendMessage(msg);
    }

    /**
     * Bound to the main looper, so a disconnect task started here runs its onPreExecute and
     * onPostExecute on the main thread even when the request comes from onPostExecute.
     */
    private Handler mCommandHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:  // 切断処理を開始
                {
                    TransmissionReceptionDealAsyncTask mTransmissionReceptionDealAsyncTask = null;
                    mTransmissionReceptionDealAsyncTask = new TransmissionReceptionDealAsyncTask(getContext(), 3, null);
                    mTransmissionReceptionDealAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                break;
                case 2: // 受信ダイアログのタイトルを設定
                    FileHelper.receiveProcessdialogTitleSet(getString(R.string.senddatatocloudservice_title));
                    break;
                case 3: // 送信ダイアログのタイトルを設定
                    FileHelper.sendProcessdialogTitleSet(getString(R.string.senddatatocloudservice_title));
                    break;
            }

        }
    };

}
