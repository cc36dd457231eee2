/*
 * A screen that lists items from ItemDB in a draggable list, under a header row whose column
 * widths and horizontal scrolling match the rows. onLoad shows a ProgressBarDialog for this
 * fragment. exec queries into listItemsLoading, and onProgressBarResult copies that into
 * listItems, which the adapter displays. Tapping a cell opens a text, tenkey or list dialog; its
 * result callback edits currentItem, writes it to db and refreshes the adapter. The send and
 * receive buttons confirm first, then run TransmissionReceptionDealAsyncTask, which starts a
 * FileHelper transfer, polls until it finishes and reports the outcome, optionally after a forced
 * disconnect routed through mCommandHandler.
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
import jp.co.dradania.exconnect.setting.bean.Item;
import jp.co.dradania.exconnect.setting.component.ItemDB;
import jp.co.dradania.exconnect.setting.dialog.InputTextDialog;
import jp.co.dradania.exconnect.setting.dialog.ListDialog;
import jp.co.dradania.exconnect.setting.dialog.ProgressBarDialog;
import jp.co.dradania.exconnect.setting.dialog.TenkeyDialog;
import jp.co.dradania.exconnect.setting.dialog.WarningConfirmDialog;
import jp.co.dradania.exconnect.setting.logic.ItemSettingAdapter;
import jp.co.dradania.exconnect.setting.logic.ItemSettingSize;
import jp.co.dradania.exconnect.setting.logic.LoadMode;
import jp.co.dradania.exconnect.setting.util.FileHelper;
import jp.co.dradania.exconnect.setting.view.DepartmentHorizontalScrollView;
import jp.co.dradania.exconnect.setting.view.DragListView;
import jp.co.dradania.exconnect.ui.RegisterSettingsFragment;

/**
 * The three listener interfaces split the list gestures: a tap edits one cell, a long press starts
 * a drag, and OnLongClickFinish receives the drop.
 */
public class ItemFragment
    extends CustomFragment
    implements AdapterView.OnItemClickListener, DragListView.OnLongClickFinish,
               AdapterView.OnItemLongClickListener {
    /**
     * Kept so that changeMachine can re-run the header and list setup on the layout that
     * onCreateView inflated.
     */
    private View view;
    private DragListView listView;
    private ItemSettingAdapter adapter;
    /**
     * Starts with only the header scroll view. The same list is handed to the adapter, and
     * onScrollChanged walks adapter.getScrollViews() to keep every registered view at the same
     * offset.
     */
    private List<DepartmentHorizontalScrollView> scrollViews = new ArrayList<>();
    private ItemDB db;
    private List<Item> listItems;  // listViewに表示中のリスト
    /**
     * Loads fill this separate list, and it is copied into listItems with clear and addAll.
     * listItems itself is never reassigned after onCreateView, so the adapter built on it keeps
     * showing the same list object.
     */
    private List<Item> listItemsLoading; // 読込中のリスト

    /**
     * Set by onItemClick and read by every dialog result callback, so an edit always applies to
     * the row that was tapped last.
     */
    private Item currentItem;
    /**
     * Name filter passed to db.queryItems. It is set by the search dialog and reset to empty after
     * each load completes, so a later reload without a new search returns all items.
     */
    private String nameLike = "";
    /**
     * These three fields hold the end-of-transfer dialog (title, message, and 100 for send or 101
     * for receive) while a forced disconnect runs; the disconnect task's onPostExecute shows them.
     */
    private String titleBak = null;
    private String messageBak = null;
    private int calledByViewIdBak = 0;
    /**
     * The register model, read from RegConnectInfo. It controls which header columns are shown,
     * the price digit limit and how a receive is started.
     */
    private RegSetType mRegSetType = RegSetType.NONE;

    @Override
    public View onCreateView(
        LayoutInflater inflater,
        ViewGroup container,
        Bundle savedInstanceState) {
        // Order matters: the model type is read before db and the headers use it, and listItems
        // and scrollViews must exist before initListView hands them to the adapter.
        View view = inflater.inflate(R.layout.setting_item_container, container, false);
        mRegSetType = RegConnectInfo.checkRegSetType();
        listItems = new ArrayList<>();
        db = new ItemDB(getContext());
        db.setRegSetType(mRegSetType);
        initButton(view);
        initTextView(view);
        initScrollViews(view);
        initListView(view);
        onLoad();

        // Moves the surrounding settings category list to the PLU entry when this screen opens.
        RegisterSettingsFragment.scrollTo(RegisterSettingsFragment.SettingCategory.PLU.getIndex());

        this.view = view;
        return view;
    }

    /**
     * Creates a fresh loading list on each call, so results from an earlier load are not mixed
     * with the new one. The dialog uses request code 0.
     */
    private void onLoad() {
        listItemsLoading = new ArrayList<>();
        ProgressBarDialog dialog = new ProgressBarDialog(this, "loading", 0);
        dialog.setLoadMode(LoadMode.NORMAL);
        dialog.show();
    }

    @Override
    public void exec(int requestCode) {
        if (RegSetType.EY201 == mRegSetType) {
            db.setRegSetType(mRegSetType);
        }
        db.queryItems(listItemsLoading, nameLike);
    }

    @Override
    protected CalendarType getCalendarType() {
        return CalendarType.INVISIBLE;
    }

    @Override
    public void onProgressBarResult(int result) {
        this.nameLike = "";
        this.listItems.clear();
        this.listItems.addAll(listItemsLoading);
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Every one of the five buttons routes to this fragment's onClick, which branches on the view
     * id.
     */
    private void initButton(View view) {
        Button btn = (Button) view.findViewById(R.id.buttonReceive);
        btn.setOnClickListener(this);

        btn = (Button) view.findViewById(R.id.buttonSend);
        btn.setOnClickListener(this);

        btn = (Button) view.findViewById(R.id.buttonSearch);
        btn.setOnClickListener(this);

        btn = (Button) view.findViewById(R.id.buttonTop);
        btn.setOnClickListener(this);

        btn = (Button) view.findViewById(R.id.buttonBottom);
        btn.setOnClickListener(this);
    }

    private void initTextView(View view) {

        TextView tv;

        // A single width shared by the name, department and group headers, taken from the adapter
        // so that header cells line up with the row cells.
        int nameWidth = ItemSettingAdapter.getWidth(this.getActivity());

        tv = (TextView) view.findViewById(R.id.textViewItemCodeTitle);
        tv.setText(R.string.text_item_code_title);
        setTextViewLayoutParams(tv, ItemSettingSize.CODE_WIDTH.px(getContext()));

        tv = (TextView) view.findViewById(R.id.textViewItemNameTitle);
        tv.setText(R.string.text_item_character_title);
        setTextViewLayoutParams(tv, nameWidth);

        tv = (TextView) view.findViewById(R.id.textViewScanningCodeTitle);
        tv.setText(R.string.text_item_scanning_code_title);
        setTextViewLayoutParams(tv, ItemSettingSize.SCANNINGCODE_WIDTH.px(getContext()));

        tv = (TextView) view.findViewById(R.id.textViewPriceTitle);
        tv.setText(R.string.text_item_unit_price_title);
        setTextViewLayoutParams(tv, ItemSettingSize.UNITPRICE_WIDTH.px(getContext()));

        tv = (TextView) view.findViewById(R.id.textViewTaxTitle);
        tv.setText(R.string.text_item_taxable_status_title);
        setTextViewLayoutParams(tv, ItemSettingSize.TAXSTATUS_WIDTH.px(getContext()));

        tv = (TextView) view.findViewById(R.id.textViewDeptTitle);
        tv.setText(R.string.text_item_dept_link_title);
        setTextViewLayoutParams(tv, nameWidth);

        tv = (TextView) view.findViewById(R.id.textViewGroupTitle);
        tv.setText(R.string.text_item_group_link_title);
        setTextViewLayoutParams(tv, nameWidth);
        if (mRegSetType.isJP()) {
            tv.setVisibility(View.GONE);
        }

        // EY220JP・EY201: グループとスキャニングコードの列を隠す
        if (mRegSetType == RegSetType.EY220JP || mRegSetType == RegSetType.EY201) {
            FrameLayout frame;
            tv = (TextView) view.findViewById(R.id.textViewGroupTitle);
            frame = (FrameLayout) view.findViewById(R.id.frameLayoutGroupTitle);
            TextView scanningCode =
                (TextView) view.findViewById(R.id.textViewScanningCodeTitle);
            FrameLayout scanningCodeFrame =
                (FrameLayout) view.findViewById(R.id.frameLayoutScanningCodeTitle);
            scanningCode.setVisibility(View.GONE);
            tv.setVisibility(View.GONE);
            frame.setVisibility(View.GONE);
            scanningCodeFrame.setVisibility(View.GONE);
        }

        // EY201: 課税状態の列も隠す
        if (mRegSetType == RegSetType.EY201) {
            FrameLayout frame;
            tv = (TextView) view.findViewById(R.id.textViewTaxTitle);
            frame = (FrameLayout) view.findViewById(R.id.frameLayoutTaxTitle);
            tv.setVisibility(View.GONE);
            frame.setVisibility(View.GONE);
        }
        // その他の機種: すべての列を表示する
        else if (mRegSetType != RegSetType.EY220JP && mRegSetType != RegSetType.EY201) {
            FrameLayout frame;
            tv = (TextView) view.findViewById(R.id.textViewGroupTitle);
            frame = (FrameLayout) view.findViewById(R.id.frameLayoutGroupTitle);
            TextView scanningCode =
                (TextView) view.findViewById(R.id.textViewScanningCodeTitle);
            FrameLayout scanningCodeFrame =
                (FrameLayout) view.findViewById(R.id.frameLayoutScanningCodeTitle);
            TextView tax =
                (TextView) view.findViewById(R.id.textViewTaxTitle);
            FrameLayout taxFrame =
                (FrameLayout) view.findViewById(R.id.frameLayoutTaxTitle);
            scanningCode.setVisibility(View.VISIBLE);
            tv.setVisibility(View.VISIBLE);
            tax.setVisibility(View.VISIBLE);
            taxFrame.setVisibility(View.VISIBLE);
            frame.setVisibility(View.VISIBLE);
            scanningCodeFrame.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uses the adapter's own layout-params builder and the common row height, so a header cell
     * gets the same size as the matching cell in each row.
     */
    private void setTextViewLayoutParams(TextView tv, int width) {
        tv.setLayoutParams(ItemSettingAdapter.getLayoutParams(width,
            ItemSettingSize.HEIGHT.px(getContext())));
    }

    /**
     * Clearing before adding keeps the list at exactly one header view even when this runs again,
     * and the scroll offset is reset to the left edge.
     */
    private void initScrollViews(View view) {
        DepartmentHorizontalScrollView sv =
            (DepartmentHorizontalScrollView) view.findViewById(R.id.scrollDepartTitle);
        sv.setFragment(this);
        sv.scrollTo(0, 0);
        scrollViews.clear();
        scrollViews.add(sv);
    }

    /**
     * Builds a new adapter on every call, so changeMachine gets column layouts for the new model.
     * The adapter is given the shared scroll-view list and the list view itself.
     */
    private void initListView(View view) {
        listView = (DragListView) view.findViewById(R.id.listView);
        listView.setEnableDrag(true);
        listView.setFragment(this);

        adapter = new ItemSettingAdapter(this, listItems);
        adapter.setScrollViews(scrollViews);
        adapter.setListView(listView);

        listView.setAdapter(adapter);
    }

    @Override
    public void onScrollChanged(int x, int y) {
        if (adapter == null) {
            return;
        }
        for (DepartmentHorizontalScrollView sv : adapter.getScrollViews()) {
            if (touchView != sv) {
                sv.scrollTo(x, y);
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        int resId = v.getId();
        switch (resId) {
            case R.id.buttonReceive: {
                String title = getString(R.string.regsettingsreception_dialog_title);
                String message        = getString(R.string.regsettingsreception_dialog_message);
                WarningConfirmDialog dialog = new WarningConfirmDialog(
                    this,
                    resId,
                    title,
                    message,
                    false
                );
                dialog.show();
                break;
            }
            case R.id.buttonSend: {
                String title = getString(R.string.regsettingstransmission_dialog_title);
                String message        = getString(R.string.regsettingstransmission_dialog_message);
                WarningConfirmDialog dialog = new WarningConfirmDialog(
                    this,
                    resId,
                    title,
                    message,
                    false
                );
                dialog.show();
                break;
            }
            case R.id.buttonSearch:
                InputTextDialog search =
                    new InputTextDialog(this, resId, getString(R.string.search), "");
                search.show();
                break;
            case R.id.buttonTop:
                listView.setSelection(0);
                break;
            case R.id.buttonBottom:
                // The index of the last row, from the adapter's row count.
                listView.setSelection(adapter.getCount() - 1);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        this.currentItem = listItems.get(position);

        if (id == R.id.textViewItemName) {
            InputTextDialog itemName =
                new InputTextDialog(
                    this,
                    (int) id,
                    getString(R.string.text_item_character_title),
                    currentItem.getCharacter());
            itemName.show();
        } else if (id == R.id.textViewScanningCode) {
            TenkeyDialog dialog =
                new TenkeyDialog(
                    this,
                    (int) id,
                    getString(R.string.text_item_scanning_code_title),
                    currentItem.getScanningCode());
            // Scanning codes may have up to 14 digits, with the tenkey in scanning-code mode.
            dialog.setMaxLength(14).setScanningCodeMode(true).show();
        } else if (id == R.id.textViewPrice) {
            // Price digit limit: 6 for JP models and 8 for others, with EY201 forced to 6 whatever
            // isJP reports. For example, an EY201 limits the price to 999999.
            int maxLength = RegConnectInfo.checkRegSetType().isJP() ? 6 : 8;
            if (RegConnectInfo.checkRegSetType() == RegSetType.EY201) {
                maxLength = 6;
            }
            TenkeyDialog dialog =
                new TenkeyDialog(
                    this,
                    (int) id,
                    getString(R.string.text_item_unit_price_title),
                    String.valueOf(currentItem.getPrice()));
            dialog.setMaxLength(maxLength).show();
        } else if (id == R.id.textViewTax) {
            ListDialog tax =
                new ListDialog(
                    this,
                    (int) id,
                    getString(R.string.text_item_taxable_status_title),
                    db.buildTaxableStatus());
            // The item's current numeric value, as a string, preselects the matching entry in the
            // list.
            tax.setSelectedIndex(String.valueOf(currentItem.getTax())).show();
        } else if (id == R.id.textViewDept) {
            ListDialog dept =
                new ListDialog(
                    this,
                    (int) id,
                    getString(R.string.text_item_dept_link_title),
                    db.buildDept());
            dept.setSelectedIndex(String.valueOf(currentItem.getDeptLink())).show();
        } else if (id == R.id.textViewGroup) {
            ListDialog group =
                new ListDialog(
                    this,
                    (int) id,
                    getString(R.string.text_item_group_link_title),
                    db.buildGroup());
            group.setSelectedIndex(String.valueOf(currentItem.getGroupLink())).show();
        }
    }

    @Override
    public void onInputTextDialogResult(int viewId,
                                        DialogAction dialogAction,
                                        String characters) {
        // Cancel or other non-positive actions leave the item and the list unchanged.
        if (dialogAction != DialogAction.POSITIVE) {
            return;
        }

        if (viewId == R.id.textViewItemName) {
            // On JP models the entered name is passed through StringLibrary.getCharZenkakuHankaku
            // with db.getCharacterSize() before it is stored. Other models store the text as
            // entered.
            String character = RegConnectInfo.checkRegSetType().isJP() ?
                                   StringLibrary.getCharZenkakuHankaku(characters, db.getCharacterSize()) :
                                   characters;
            this.currentItem.setCharacter(character);
            db.update(this.currentItem);
        } else if (viewId == R.id.buttonSearch) {
            // A search stores the filter and reloads. It returns without a notify because
            // onProgressBarResult redraws once the load finishes.
            this.nameLike = characters;
            onLoad();
            return;
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onTenkeyDialogResult(int viewId,
                                     DialogAction dialogAction,
                                     String val) {
        if (dialogAction != DialogAction.POSITIVE) {
            return;
        }

        if (viewId == R.id.textViewScanningCode) {
            currentItem.setScanningCode(val);
        } else if (viewId == R.id.textViewPrice) {
            // The tenkey limits the length to 6 or 8 digits, so the largest price, 99999999, still
            // fits in an int.
            currentItem.setPrice(Integer.parseInt(val));
        }
        db.update(currentItem);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onListDialogResult(int viewId,
                                   DialogAction dialogAction,
                                   String val) {
        if (dialogAction != DialogAction.POSITIVE) {
            return;
        }

        if (viewId == R.id.textViewTax) {
            // val is the value of the chosen list entry, parsed to the numeric code stored on the
            // item.
            currentItem.setTax(Integer.parseInt(val));
        } else if (viewId == R.id.textViewDept) {
            currentItem.setDeptLink(Integer.parseInt(val));
        } else if (viewId == R.id.textViewGroup) {
            currentItem.setGroupLink(Integer.parseInt(val));
        }
        db.update(currentItem);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void OnLongClickFinish(int fromPosition, int toPosition, boolean isOk) {
        if (isOk) {
            Item from = listItems.get(fromPosition);
            Item to = listItems.get(toPosition);
            to.setCharacter(from.getCharacter());
            to.setScanningCode(from.getScanningCode());
            to.setPrice(from.getPrice());
            to.setTax(from.getTax());
            to.setDeptLink(from.getDeptLink());
            to.setGroupLink(from.getGroupLink());
            db.update(to);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent,
                                   View view,
                                   int position,
                                   long id) {
        listView.onLongClick();
        return true;
    }

    /** レジコードが変更するとき、呼び出される。 */
    @Override
    public void changeMachine(int eventCode, String regCode) {
        // The model is refreshed and applied to db before the headers and adapter are rebuilt.
        // db.changeRegCode runs before onLoad, so the reload queries the new register.
        this.mRegSetType = RegConnectInfo.checkRegSetType();
        db.setRegSetType(this.mRegSetType);
        initTextView(view);
        initListView(view);
        db.changeRegCode();
        onLoad();
    }

    /**
     * 確認ダイアログの結果に応じて送受信を実行する。
     * @param viewId ダイアログを呼び出したビューのID */
    @Override
    public void onWarningConfirmDialogResult(int viewId, DialogAction dialogAction) {
        if (dialogAction != DialogAction.POSITIVE) {
            return;
        }
        if (viewId == R.id.buttonReceive) {
            // Receive uses deal mode 2 with id 0x0004. On EY201 it uses the four-argument
            // constructor instead, with no ids and 0x0004 as the file number, which onPreExecute
            // forwards to the EY201 variant of FileHelper.receive.
            TransmissionReceptionDealAsyncTask task =
                new TransmissionReceptionDealAsyncTask(getContext(),
                    2,
                    new int[]{
                        0x0004,
                    });
            if (RegConnectInfo.checkRegSetType() == RegSetType.EY201) {
                task = new TransmissionReceptionDealAsyncTask(getContext(),
                    2,
                    null,
                    new int[]{
                        0x0004,
                    });
            }

            // Runs on the parallel thread-pool executor instead of AsyncTask's default serial
            // executor.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } else if (viewId == R.id.buttonSend) {
            // Send uses deal mode 1 with the same id.
            new TransmissionReceptionDealAsyncTask(getContext(),
                1,
                new int[]{
                    0x0004,
                })
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else if (viewId == 100) {
            // 100 and 101 are the request codes of the end-of-send and end-of-receive result
            // dialogs; closing either one only redraws the list.
            adapter.notifyDataSetChanged();
        } else if (viewId == 101) {
            adapter.notifyDataSetChanged();
        }
    }

    // 1: 切断処理開始、2: 受信後のダイアログタイトル設定、3: 送信後のダイアログタイトル設定
    private Handler mCommandHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        new TransmissionReceptionDealAsyncTask(ItemFragment.this.getContext(),
                            3, null)
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        break;
                    case 2:
                        FileHelper.receiveProcessdialogTitleSet(ItemFragment.this.getString(
                            R.string.senddatatocloudservice_title));
                        break;
                    case 3:
                        FileHelper.sendProcessdialogTitleSet(ItemFragment.this.getString(
                            R.string.senddatatocloudservice_title));
                        break;
                    default:
                        break;
                }
            }
        };

    /** 設定ファイルの送信（1）・受信（2）・切断（3）を実行する。<br>
     */
    class TransmissionReceptionDealAsyncTask extends AsyncTask<String, Void, String> {
        private Context mContext = null;
        private int mDealMode = 0;
        private int[] ids;
        /**
         * Set only by the four-argument constructor and null otherwise. It is read only by the
         * EY201 receive branch.
         */
        private int[] fileNos;

        public TransmissionReceptionDealAsyncTask(Context context, int dealMode, int[] ids) {
            super();
            mContext = context;
            mDealMode = dealMode;
            this.ids = ids;
        }

        public TransmissionReceptionDealAsyncTask(Context context,
            int dealMode,
            int[] ids,
            int[] fileNos) {
            this(context, dealMode, ids);
            this.fileNos = fileNos;
        }

        @Override
        protected void onPreExecute() {
            if (mDealMode == 1) {
                if (PhoneCommon.getDebugMode() == 0) {
                    FileHelper.send(mContext, CustomFragment.getSelectedRegCode(), ids);
                }
            } else if (mDealMode == 2) {
                if (PhoneCommon.getDebugMode() == 0) {
                    if (RegConnectInfo.checkRegSetType() == RegSetType.EY201) {
                        FileHelper.receive(
                            mContext, CustomFragment.getSelectedRegCode(), ids, fileNos);
                    } else {
                        FileHelper.receive(mContext, CustomFragment.getSelectedRegCode(), ids);
                    }
                }
            } else if (mDealMode == 3) {
                if (PhoneCommon.getDebugMode() == 0) {
                    FileHelper.disconnect(mContext, CustomFragment.getSelectedRegCode());
                }
            }
        }

        @Override
        protected String doInBackground(String... params) {
            if (mDealMode == 1) {
                if (PhoneCommon.getDebugMode() == 0) {
                    // 送信処理の完了を待つ
                    while (FileHelper.getsendsettingfileDeal() != 1) {
                        try {
                            // An interrupt is printed and polling continues, so the loop exits
                            // only when the status reaches 1.
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    if (FileHelper.getsendErrorResult().getResult() == 0) {
                        CommandHandlerSendMessage(3);
                        FileHelper.clouddatadeal(mContext,
                            CustomFragment.getSelectedRegCode(),
                            mDealMode - 1);
                        new PhoneInfo(mContext).settingfileOraganize(
                            CustomFragment.getSelectedRegCode());
                    }
                }
            } else if (mDealMode == 2) {
                if (PhoneCommon.getDebugMode() == 0) {
                    // 受信処理の完了を待つ
                    while (FileHelper.getreceivesettingfileDeal() != 1) {
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    if (FileHelper.getreceiveErrorResult().getResult() == 0) {
                        // Reloads the received items into listItemsLoading here on the background
                        // thread. onPostExecute then copies them into the displayed list on the UI
                        // thread.
                        db.queryItems(listItemsLoading, nameLike);
                        CommandHandlerSendMessage(2);
                        FileHelper.clouddatadeal(mContext,
                            CustomFragment.getSelectedRegCode(),
                            mDealMode - 1);
                        new PhoneInfo(mContext).settingfileOraganize(
                            CustomFragment.getSelectedRegCode());
                    }
                }
            } else if (mDealMode == 3) {
                if (PhoneCommon.getDebugMode() == 0) {
                    // 切断処理の完了を待つ
                    while (FileHelper.getbledisconnectDeal() != 1) {
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            String title = "";
            String message = "";
            ExResult errorFlag = ExResult.SUCCESS;

            if (mDealMode == 1) {
                if (PhoneCommon.getDebugMode() == 0) {

                    FileHelper.sendProgressDialogEnd();
                    title = getString(R.string.regsettingstransmission_end_dialog_title);
                    message   = getString(R.string.regsettingstransmission_end_dialog_message);

                    DataConnectError dataConnectError = FileHelper.getsendErrorResult();
                    if (dataConnectError.getResult() == 0) {
                        FileHelper.sendend();
                        // clouddatadeal reports errors separately; this result may be null, and
                        // only a non-zero result replaces the success message with its error
                        // message.
                        dataConnectError = FileHelper.getclouddatadealErrorResult();
                        if (dataConnectError != null && dataConnectError.getResult() != 0) {
                            title      = getString(R.string.dialog_title_error);
                            message    = dataConnectError.getErrorMessage();
                            errorFlag = ExResult.ERROR;
                        }
                        // After a successful send, db.update(false) runs and the list is redrawn,
                        // even if the clouddatadeal step reported an error.
                        db.update(false);
                        adapter.notifyDataSetChanged();
                    } else {
                        FileHelper.sendend();
                        title      = getString(R.string.dialog_title_error);
                        message    = dataConnectError.getErrorMessage();
                        errorFlag = ExResult.ERROR;
                    }
                } else {
                    title   = getString(R.string.regsettingstransmission_end_dialog_title);
                    message = getString(R.string.regsettingstransmission_end_dialog_message);
                }

                // With the value "1" the result dialog is held back until the forced disconnect
                // finishes, and is then shown by the mode-3 task.
                String sp001RegBleForcedDisconnect =
                    FileHelper.getsp001RegBleForcedDisconnect(mContext);
                if (sp001RegBleForcedDisconnect != null
                    && sp001RegBleForcedDisconnect.equals("1")) {
                    titleBak = title;
                    messageBak = message;
                    calledByViewIdBak = 100;
                    CommandHandlerSendMessage(1);
                } else {
                    WarningConfirmDialog dialog =
                        new WarningConfirmDialog(mContext, 100, title, message, true);
                    dialog.show();
                }
            } else if (mDealMode == 2) {
                if (PhoneCommon.getDebugMode() == 0) {
                    FileHelper.receiveProgressDialogEnd();
                    title = getString(R.string.regsettingsreception_end_dialog_title);
                    message  = getString(R.string.regsettingsreception_end_dialog_message);
                    DataConnectError dataConnectError = FileHelper.getreceiveErrorResult();
                    if (dataConnectError.getResult() == 0) {
                        FileHelper.receiveend();
                        dataConnectError = FileHelper.getclouddatadealErrorResult();
                        if (dataConnectError != null && dataConnectError.getResult() != 0) {
                            title      = getString(R.string.dialog_title_error);
                            message    = dataConnectError.getErrorMessage();
                            errorFlag = ExResult.ERROR;
                        }

                        // On a successful receive the filter is cleared and the freshly loaded
                        // rows replace the displayed list before it is redrawn.
                        nameLike = "";
                        listItems.clear();
                        listItems.addAll(listItemsLoading);
                        db.update(false);
                        adapter.notifyDataSetChanged();
                    } else {
                        title      = getString(R.string.dialog_title_error);
                        message    = dataConnectError.getErrorMessage();
                    }
                } else {
                    title   = getString(R.string.regsettingsreception_end_dialog_title);
                    message = getString(R.string.regsettingsreception_end_dialog_message);
                }

                String sp001RegBleForcedDisconnect =
                    FileHelper.getsp001RegBleForcedDisconnect(mContext);
                if (sp001RegBleForcedDisconnect != null
                    && sp001RegBleForcedDisconnect.equals("1")) {
                    titleBak = title;
                    messageBak = message;
                    calledByViewIdBak = 101;
                    CommandHandlerSendMessage(1);
                } else {
                    WarningConfirmDialog dialog =
                        new WarningConfirmDialog(mContext, 101, title, message, true);
                    dialog.show();
                }

            } else if (mDealMode == 3) {
                // Shows the stashed result from the send or receive that triggered this
                // disconnect, with its 100 or 101 request code. Nothing is shown if neither a
                // title nor a message was stored.
                if (titleBak != null || messageBak != null) {
                    WarningConfirmDialog dialog = new WarningConfirmDialog(
                        mContext, calledByViewIdBak, titleBak, messageBak, true);
                    dialog.show();
                }
            }
        }
    }

    /**
     * Posts to the main-looper handler, so it can be called from doInBackground. The what value
     * selects the action: 1 starts a disconnect, 2 sets the receive dialog title, 3 sets the send
     * dialog title.
     */
    private void CommandHandlerSendMessage(int what) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = null;
        mCommandHandler.sendMessage(msg);
    }

    @Override
    protected void onMachineChanged() {
        mRegSetType = RegConnectInfo.checkRegSetType();
    }
}
