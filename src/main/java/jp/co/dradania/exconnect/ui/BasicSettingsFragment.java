/*
 * Shows a settings list built from the SP001 table and writes each edit back to it. onCreateView
 * builds the list view and adapter and starts a CloudReceiveAcceptDateTimeTask with command 2.
 * When the stored cloud flag is "1", it first fetches the cloud day-spanning time on a background
 * thread and stores it, then posts a message to the main-thread handler that fills the list.
 * Switch rows store "1" or "0", and toggling the cloud flag row also sends an accept request. Time
 * rows open a time dialog and store a four-digit HHmm string, sending a changed day-spanning time
 * to the cloud while the flag is "1". Background work passes results back through the shared
 * fields dataconnecterror and clouddayspanningtime and through the handler.
 */
package jp.co.dradania.exconnect.ui;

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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import jp.co.dradania.exconnect.R;
import jp.co.dradania.exconnect.connectdb.ConnectDataBase_SP001;
import jp.co.dradania.exconnect.connectlibrary.CloudEntryServiceInfo;
import jp.co.dradania.exconnect.connectlibrary.CloudGetServiceInfo;
import jp.co.dradania.exconnect.connectlibrary.DataConnectError;
import jp.co.dradania.exconnect.connectlibrary.ExResult;
import jp.co.dradania.exconnect.custom.CustomFragment;
import jp.co.dradania.exconnect.dialog.CustomizedProgressDialog;
import jp.co.dradania.exconnect.dialog.CustomizedTimeSetDialog;
import jp.co.dradania.exconnect.utils.MaterialDlg;

/**
 * 設定メニュー基本設定画面のFragment
 */
public class BasicSettingsFragment extends CustomFragment implements AdapterView.OnItemClickListener,
                                                         CloudReceiveAcceptDateTimeTask.Callback {

    /**
     * Fade-out animation loaded in onCreateView; its listener has empty callbacks.
     */
    private Animation close;
    private Animation open;

    private String TAG = "BasicSettingsFragment";

    private CustomFragment customFragmentBak = null;

    /**
     * Rows shown by the adapter, in ORDERNUMBER order. tableitemlistset fills it, and the adapter
     * and its row listeners read and update it by list position.
     */
    private ArrayList<BasicSettingsTableItem> mTableItemList = null;
    private BasicSettingsTableItemListAdapter tableitemAdapter = null;

    private ListView basicsettingsselectlistview;
    private ConnectDataBase_SP001 sp001 = null;

    /**
     * Raw query result, one row per setting as name, data and input type. Being static, it is
     * shared by every instance of this fragment.
     */
    private static String[][] basicsettingstablelist = null;
    /**
     * Input type codes that decide whether getView renders a row as a switch or as time text.
     */
    static String ITEMTYPE_SWITCH = ConnectDataBase_SP001.SP001_INPUTTYPE_SWITCH;
    static String ITEMTYPE_TIME = ConnectDataBase_SP001.SP001_INPUTTYPE_TIME;

    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.basicsettings_container, null);

        open = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
        close = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);
        close.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
            }
        });

        basicsettingsselectlistview = (ListView) view.findViewById(R.id.basicsettingsselectlistview);


        // The list must exist before the adapter is created, because getCount reads its size
        // directly.
        mTableItemList = new ArrayList<BasicSettingsTableItem>();
        tableitemAdapter = new BasicSettingsTableItemListAdapter(getActivity());
        basicsettingsselectlistview.setAdapter(tableitemAdapter);
 
        sp001 = new ConnectDataBase_SP001(getActivity());
        // Reset here; it is set again only when the cloud fetch below succeeds or when the user
        // changes the day-spanning time row.
        clouddayspanningtime = null;
        String connect_cloud = sp001.SP001_ValueSearch(ConnectDataBase_SP001.SP001_CONNECT_CLOUD);

        // The fragment itself receives the task result in onSuucessCloudReceiveAcceptDateTimeTask
        // or onErrorCloudReceiveAcceptDateTimeTask. The serial executor queues this task ahead of
        // later accept requests sent on the same executor.
        CloudReceiveAcceptDateTimeTask.Callback callback = this;
        CloudReceiveAcceptDateTimeTask mTaskcloudreceiveacceptdatetime =
                new CloudReceiveAcceptDateTimeTask(getActivity(), callback);
        mTaskcloudreceiveacceptdatetime.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR,
                2);

        // With the cloud flag at "1", the list is built only after the server's day-spanning time
        // has been fetched and stored, so the time row shows the server value. Otherwise the list
        // is built at once.
        if ((connect_cloud != null)&&(connect_cloud.equals("1"))) {
            String message = getString(R.string.dialog_title_process);
            final CustomizedProgressDialog progressdialog = new CustomizedProgressDialog(getContext());
            progressdialog.setMessage(message);
            progressdialog.setProgressStyle(CustomizedProgressDialog.PROGRESSDIALOG_STYLE_MATERIAL);
            progressdialog.show();

            // The request runs on the thread pool. Building the list is routed back to the main
            // thread through mCommandHandler.
            new AsyncTask<Object, Object, Object>() {
                @Override
                protected Object doInBackground(Object[] objects) {

                    ExResult exresult = ExResult.ERROR;

                    CloudGetServiceInfo connectcloudgetserviceinfo = null;

                    connectcloudgetserviceinfo = new CloudGetServiceInfo(getContext());
                    exresult = connectcloudgetserviceinfo.sendRequest(1);

                    Log.d(TAG, "CloudGetServiceInfo result: " + exresult);

                    // On error the detail is kept in dataconnecterror and only logged, and the
                    // stored time is left unchanged.
                    if (exresult == ExResult.ERROR) {
                        dataconnecterror = connectcloudgetserviceinfo.getErrorResult();
                        Log.d(TAG, "CloudGetServiceInfo error detail :" + dataconnecterror.getErrorMessage());
                    }
                    if (exresult == ExResult.SUCCESS) {
                        // Takes the "time" field of the first JSON element and writes it to the
                        // day-spanning time setting before the list is read from the database.
                        JSONObject jsonobject = connectcloudgetserviceinfo.getJsonResult().getJSONObject(0);
                        clouddayspanningtime = jsonobject.getString("time");
                        Log.d(TAG, "CloudGetServiceInfo result time : " + clouddayspanningtime);
                        sp001.SP001_ValueUpdate(ConnectDataBase_SP001.SP001_CLOUD_DAYSPANNINGTIME, clouddayspanningtime);
                    }

                    if (progressdialog != null) {
                        progressdialog.dismiss();
                    }

                    // Sent after both success and error, so the list is built either way.
                    CommandHandlerSendMessage(COMMANDHANDLER_TABLEITEMLISTSET);

                    return null;
                }

            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        else {
            CommandHandlerSendMessage(COMMANDHANDLER_TABLEITEMLISTSET);
        }

        customFragmentBak = this;

        return view;
    }

    /**
     * Builds mTableItemList from SP001 rows whose input type is neither NON nor APL, ordered by
     * ORDERNUMBER, then refreshes the adapter. It runs on the main thread through the handler. A
     * row with a non-empty name becomes an item, and its title comes from the resource map keyed
     * by that name. Data and type are set only when a title is found: null data becomes "" and an
     * empty type becomes "0".
     */
    private void tableitemlistset() {

        //リスト制御テーブルから設定メニュー基本設定部の登録項目を取得する。（SP001_COULMN_INPUTTYPEがNON・APLの項目は除く）
        String selectwhere = ConnectDataBase_SP001.SP001_COULMN_INPUTTYPE + " != '" + ConnectDataBase_SP001.SP001_INPUTTYPE_NON + "'" +
                             " AND " + ConnectDataBase_SP001.SP001_COULMN_INPUTTYPE + " != '" + ConnectDataBase_SP001.SP001_INPUTTYPE_APL + "'";
        String orderby = ConnectDataBase_SP001.SP001_COULMN_ORDERNUMBER;

        basicsettingstablelist = sp001.SP001_CordsValuesSearch(selectwhere, orderby);
        Map<String, String> maptemp = sp001.getMapResource();

        int listsize = basicsettingstablelist.length;
        if (listsize > 0) {
            Log.d(TAG,"SP001 record=" + String.valueOf(listsize));
            for (int i = 0; i < listsize; i++) {
                // Each row holds its columns in the order name, data, input type.
                String inputitemname = basicsettingstablelist[i][0];
                String inputitemdata = basicsettingstablelist[i][1];
                String inputitemtype = basicsettingstablelist[i][2];

                Log.d(TAG, "name:" + inputitemname + ",data:" + inputitemdata + ",type:" + inputitemtype);
                if ((inputitemname != null) && (inputitemname.length() > 0)) {
                    BasicSettingsTableItem inputtableitem = new BasicSettingsTableItem();
                    inputtableitem.setName(inputitemname);
                    String nametitlebuf = maptemp.get(inputitemname);
                    if ((nametitlebuf != null) && (nametitlebuf.length() > 0)) {
                        inputtableitem.setNameTitle(nametitlebuf);
                        if (inputitemdata == null) {
                            inputtableitem.setData("");
                        } else {
                            inputtableitem.setData(inputitemdata);
                        }
                        if ((inputitemtype != null)&&(inputitemtype.length() > 0)) {
                            inputtableitem.setType(inputitemtype);
                        }
                        else {
                            inputtableitem.setType("0");
                        }
                    }

                    // The id is the row index in the query result, not the list position. For
                    // example, if row 1 has an empty name, rows 0 and 2 become items with ids 0
                    // and 2.
                    inputtableitem.setId(i);
                    mTableItemList.add(inputtableitem);
                }
            }
        }
        tableitemAdapter.notifyDataSetChanged();
    }

    @Override
    protected CalendarType getCalendarType() {
        // This screen shows no calendar.
        return CalendarType.INVISIBLE;
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    protected void onMachineChanged() {
    }

    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

        if ((mTableItemList != null)&&(mTableItemList.size() > 0)) {
            String selectitem = mTableItemList.get(position).getName();
        }
    }

    @Override
    public void onSuucessCloudReceiveAcceptDateTimeTask(String datetimeresult, int command) {
        // Reconciles the local cloud flag with the received result. A null result resends the
        // current local state: 0 when the flag is "0" or unset, 1 otherwise. A non-empty result while the
        // flag is "0" or unset sets it to "1". An empty result while the flag is set clears it to "0".
        String connect_cloud = sp001.SP001_ValueSearch(ConnectDataBase_SP001.SP001_CONNECT_CLOUD);
        if ((connect_cloud == null) || connect_cloud.equals("0")) {
            if (datetimeresult == null) {
                execCloudSendAcceptDateTimeRequest(getActivity()
                        , 2, 0);
            } else if (!"".equals(datetimeresult)) {
                sp001.SP001_ValueUpdate(ConnectDataBase_SP001.SP001_CONNECT_CLOUD, "1");
            }
        } else {
            if (datetimeresult == null) {
                execCloudSendAcceptDateTimeRequest(getActivity()
                        , 2, 1);
            } else if ("".equals(datetimeresult)) {
                sp001.SP001_ValueUpdate(ConnectDataBase_SP001.SP001_CONNECT_CLOUD, "0");
            }

        }
    }

    /**
     * Errors from the receive task are not acted on, so the local cloud flag keeps its current
     * value.
     */
    @Override
    public void onErrorCloudReceiveAcceptDateTimeTask(DataConnectError error) {
    }

    /**
     * Day-spanning time as HHmm. The cloud fetch in onCreateView and the time dialog write it, and
     * the background upload task reads it.
     */
    private String clouddayspanningtime = null;

    private static final String TIME = "time";


    /**
     * Adapter over mTableItemList. As an inner class it reads the fragment's list, sp001 and
     * handler directly. Each row shows the item's title plus either a switch or a time text view,
     * chosen by its type, and an edit is written to SP001 and to the item straight away.
     */
    class BasicSettingsTableItemListAdapter extends BaseAdapter {

        private String TAG = "BasicSettingsTableItemListAdapter";

        LayoutInflater layoutInflater = null;

        Context context;

        public BasicSettingsTableItemListAdapter(Context mContext) {
            context = mContext;
            layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return mTableItemList.size();
        }

        @Override
        public Object getItem(int position) {
            return mTableItemList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Returns the stored id, which is the query row index rather than the position.
            return mTableItemList.get(position).getId();
        }

        @Override
        public View getView(final int item_position, View convertView, ViewGroup parent) {

            BasicSettingsTableItemListAdapter.ViewHolder holder;

            // A recycled row keeps its ViewHolder in its tag, so findViewById runs only when a new
            // row is inflated.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.listview_basicsettingstablerow, parent, false);
                holder = new BasicSettingsTableItemListAdapter.ViewHolder();
                holder.itemname_textView = (TextView)convertView.findViewById(R.id.listview_itemname);
                holder.itemdata_switch = (Switch) convertView.findViewById(R.id.listview_itemdata_switch);
                holder.itemdata_textview = (TextView) convertView.findViewById(R.id.listview_itemdata_textview);
                convertView.setTag(holder);
            }
            else {
                holder = (BasicSettingsTableItemListAdapter.ViewHolder) convertView.getTag();
            }
            holder.itemname_textView.setText(mTableItemList.get(item_position).getNameTitle());

            final String itemname = mTableItemList.get(item_position).getName();
            final String itemdata = mTableItemList.get(item_position).getData();
            final String itemnametitle = mTableItemList.get(item_position).getNameTitle();
            String itemtype = mTableItemList.get(item_position).getType();

            if ((itemtype != null)&&(itemtype.equals(ITEMTYPE_SWITCH))) {
                // The listener is removed before setChecked because a recycled row still carries
                // the listener of the item it showed before. Setting the state with that listener
                // attached would write the value to the wrong item.
                holder.itemdata_switch.setOnCheckedChangeListener(null);
                // Any data other than "1", including "", shows the switch as off.
                if (itemdata.equals("1")) {
                    holder.itemdata_switch.setChecked(true);
                } else {
                    holder.itemdata_switch.setChecked(false);
                }

                holder.itemdata_switch.setVisibility(View.VISIBLE);
                holder.itemdata_textview.setVisibility(View.GONE);


                holder.itemdata_switch.setOnCheckedChangeListener(
                    new Switch.OnCheckedChangeListener() {
                        public void onCheckedChanged(CompoundButton Buttonview, boolean isChecked) {
                            String newValue = mTableItemList.get(item_position).getData();

                            if (isChecked) {
                                newValue = "1";
                                Log.d(TAG, "[" + String.valueOf(item_position) + "] " + itemname + " : 1 ON");
                            } else {
                                newValue = "0";
                                Log.d(TAG, "[" + String.valueOf(item_position) + "] " + itemname + " : 0 OFF");
                            }
                            // The database is written first, then the item, so a later rebind of
                            // this row shows the new state without querying again.
                            sp001.SP001_ValueUpdate(itemname, newValue);
                            mTableItemList.get(item_position).setData(newValue);
                            // Toggling the cloud flag row also sends the accept request with
                            // command 2, using operation 1 for on and 0 for off.
                            if (itemname.equals(ConnectDataBase_SP001.SP001_CONNECT_CLOUD)) {

                                execCloudSendAcceptDateTimeRequest(getActivity()
                                        , 2
                                        , isChecked ? 1 :0);
                            }
                        }
                    }
                );
            }
            else if ((itemtype != null)&&(itemtype.equals(ITEMTYPE_TIME))) {

                holder.itemdata_textview.setVisibility(View.VISIBLE);
                holder.itemdata_switch.setVisibility(View.GONE);

                String inputhour = "00";
                String inputtime = "00";
                String viewtime = null;

                viewtime = itemdata;
                int len = viewtime.length();

                // Data is read as HHmm, and any other length falls back to 00:00. For example,
                // "0530" gives hour "05" and minute "30", while "" shows midnight.
                if (len == 4) {
                    inputhour = viewtime.substring(0, 2);
                    inputtime = viewtime.substring(2, 4);
                }

                String formatTime = setFormatTime(convertView.getContext(), inputhour, inputtime);
                holder.itemdata_textview.setText(formatTime);

                holder.itemdata_textview.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {

                            // The dialog opens at itemdata as captured when the row was bound.
                            // After a change, notifyDataSetChanged rebinds the row, so the next
                            // dialog starts from the new value.
                            final CustomizedTimeSetDialog customizedtimesetdialog = new CustomizedTimeSetDialog(v.getContext(), itemnametitle, itemdata);
                            customizedtimesetdialog.onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog MaterialDialog, DialogAction DialogAction) {
                                    String newinputhour = "00";
                                    String newinputtime = "00";
                                    String newviewtime = customizedtimesetdialog.getSetTime();
                                    // Compared with the item's current data rather than the
                                    // captured itemdata, so picking the same time again writes
                                    // nothing.
                                    String newitemdata = mTableItemList.get(item_position).getData();

                                    int len = newviewtime.length();

                                    if (len == 4) {
                                        newinputhour = newviewtime.substring(0, 2);
                                        newinputtime = newviewtime.substring(2, 4);
                                    }

                                    String formatTime = setFormatTime(v.getContext(), newinputhour, newinputtime);
                                    holder.itemdata_textview.setText(formatTime);

                                    // After the fallback this is always four digits, such as
                                    // "2330"; a returned time of any other length stores "0000".
                                    String outputtime = newinputhour + newinputtime;
                                    if (!newitemdata.equals(outputtime)) {
                                        sp001.SP001_ValueUpdate(itemname, outputtime);
                                        // Only the day-spanning time row is also sent to the
                                        // cloud, and only while the flag is "1". The upload reads
                                        // the shared field clouddayspanningtime that is set just
                                        // above.
                                        if (itemname.equals(ConnectDataBase_SP001.SP001_CLOUD_DAYSPANNINGTIME)) {
                                            clouddayspanningtime = outputtime;

                                            String connect_cloud = sp001.SP001_ValueSearch(ConnectDataBase_SP001.SP001_CONNECT_CLOUD);
                                            if ((connect_cloud != null)&&(connect_cloud.equals("1"))) {

                                                new AsyncTask<Object, Object, Object>() {
                                                    @Override
                                                    protected Object doInBackground(Object[] objects) {

                                                        ExResult exresult = ExResult.ERROR;

                                                        CloudEntryServiceInfo connectcloudentryserviceinfo = null;

                                                        connectcloudentryserviceinfo = new CloudEntryServiceInfo(getContext());
                                                        exresult = connectcloudentryserviceinfo.sendRequest(1, clouddayspanningtime);

                                                        Log.d(TAG, "CloudEntryServiceInfo result: " + exresult);

                                                        // On error the detail is saved for the handler and
                                                        // an error dialog is requested on the main thread.
                                                        // On success the saved error is cleared. The local
                                                        // value has already been stored in both cases.
                                                        if (exresult == ExResult.ERROR) {
                                                            dataconnecterror = connectcloudentryserviceinfo.getErrorResult();
                                                            Log.d(TAG, "CloudEntryServiceInfo error detail :" + dataconnecterror.getErrorMessage());

                                                            //エラーダイアログ表示
                                                            CommandHandlerSendMessage(COMMANDHANDLER_ERRORDSP);
                                                        } else {
                                                            dataconnecterror = null;
                                                        }
                                                        return null;
                                                    }
                                                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                            }
                                        }
                                        // The item and the list are updated whether or not the
                                        // upload is sent and whether or not it succeeds.
                                        mTableItemList.get(item_position).setData(outputtime);
                                        tableitemAdapter.notifyDataSetChanged();
                                    }

                                }
                            });
                            // Back presses and taps outside do not close this dialog.
                            customizedtimesetdialog.cancelable(false);
                            customizedtimesetdialog.canceledOnTouchOutside(false);
                            customizedtimesetdialog.show();
                        }
                    }
                );
            }

            return convertView;
        }

        class ViewHolder {
            TextView itemname_textView;
            Switch itemdata_switch;
            TextView itemdata_textview;
        }
    }

    /**
     * Message codes handled by mCommandHandler.
     */
    private static final int  COMMANDHANDLER_ERRORDSP = 1;
    private static final int  COMMANDHANDLER_TABLEITEMLISTSET = 2;
    /**
     * Last cloud error. Background tasks write it, and the handler's error case reads it to choose
     * the dialog message.
     */
    private DataConnectError dataconnecterror = null;

    /**
     * Bound to the main looper, so building the list and showing dialogs run on the UI thread even
     * when the message comes from doInBackground.
     */
    private Handler mCommandHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case COMMANDHANDLER_ERRORDSP:
                    String title = getString(R.string.dialog_title_error);
                    String message = getString(R.string.error_ble);
                    // Uses the server's error text when it is present and non-empty, and otherwise
                    // the generic error string.
                    if ((dataconnecterror != null)&&(dataconnecterror.getErrorMessage() != null)&&(dataconnecterror.getErrorMessage().length() > 0)) {
                        message = dataconnecterror.getErrorMessage();
                    }
                    final MaterialDlg dialog = new MaterialDlg(getActivity());
                    dialog.setTitle(title);
                    dialog.setMessage(message);
                    dialog.setPositiveButton(getString(R.string.dialog_button_ok), null);
                    dialog.show();
                    break;
                case COMMANDHANDLER_TABLEITEMLISTSET:
                    tableitemlistset();
                    break;
            }
        }
    };

    /**
     * Posts a message whose what field carries the command code; obj is not used.
     */
    private void CommandHandlerSendMessage(int select) {
        Message msg = new Message();
        msg.what = select;
        msg.obj = null;
        mCommandHandler.sendMessage(msg);
    }

    /**
     * One settings row: the SP001 key name, its display title, its stored value and its input type
     * code.
     */
    class BasicSettingsTableItem {

        long id;
        private String name;
        private String nametitle;
        private String data;
        private String type;

        public long getId() {
            return id;
        }

        public void setId(long mid) {
            id = mid;
        }

        public String getName() {
            return name;
        }

        public void setName(String mname) {
            name = mname;
        }

        public String getNameTitle() {
            return nametitle;
        }

        public void setNameTitle(String mnametitle) {
            nametitle = mnametitle;
        }

        public String getData() {
            return data;
        }

        public void setData(String mdata) {
            data = mdata;
        }

        public String getType() {
            return type;
        }

        public void setType(String mtype) {
            type = mtype;
        }

    }

    /**
     * Runs a CloudSendAcceptDateTimeRequest task with the given command and operation on the
     * serial executor, queued behind earlier serial tasks such as the receive task. Both success
     * and failure are ignored.
     */
    private void execCloudSendAcceptDateTimeRequest(
            Context context,
            int command,
            int opration) {
        CloudSendAcceptDateTimeRequest.CloudSendAcceptDateTimeRequestListener listener
                = new CloudSendAcceptDateTimeRequest.CloudSendAcceptDateTimeRequestListener() {
            public void onSuccess() {
            }

            public void onFailed(DataConnectError error) {
            }
        };
        CloudSendAcceptDateTimeRequest.CloudSendAcceptDateTimeRequestTask mTaskcloudsendacceptdatetimerequest =
                new CloudSendAcceptDateTimeRequest(
                        command, opration).new CloudSendAcceptDateTimeRequestTask(listener);
        mTaskcloudsendacceptdatetimerequest.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, context);
    }

    /**
     * Formats an hour and minute pair in the device time format by parsing it as a time on a fixed
     * date. For example, "23" and "30" give "23:30" in 24-hour mode or "11:30 PM" in 12-hour mode.
     */
    private String setFormatTime(Context context, String hour, String time) {

        // hour は24時間表記
        String dateTimeStr = "20000101" + hour + time + "00";
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = null;

        try {
            date = df.parse(dateTimeStr);
        } catch (ParseException e) {
        }
        android.text.format.DateFormat df2 = new android.text.format.DateFormat();

        String strFormat = df2.getTimeFormat(getContext()).format(date);

        return strFormat;
    }
}
