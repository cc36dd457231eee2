/*
 * Lets an operator overwrite five sales totals of one register for the selected start date: two
 * quantity/amount pairs and three amounts. When the screen opens, a password dialog must pass
 * before a background task fetches the current cloud totals into the *_org fields, which are shown
 * in parentheses. Each edit lands in the plain sales fields. The deal button then rewrites the
 * local sales file: it resizes the file, resets the headers, writes the edited values into the
 * File001 totals and rebuilds the eleven File048 EJ text lines. A RENEW task then compresses and
 * uploads that file and, only when the send succeeds, fetches the totals again. The edit fields
 * and dataconnecterror are shared between the UI thread and the background task, which is why
 * tasks run one at a time.
 */
package jp.co.dradania.exconnect.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.co.dradania.exconnect.MainActivity;
import jp.co.dradania.exconnect.R;
import jp.co.dradania.exconnect.common.FormCurrencySymbol;
import jp.co.dradania.exconnect.common.RegisterCurrency;
import jp.co.dradania.exconnect.common.RegisterQuantity;
import jp.co.dradania.exconnect.common.StringLibrary;
import jp.co.dradania.exconnect.connectdb.ConnectDataBase_SP001;
import jp.co.dradania.exconnect.connectlibrary.BluetoothRegDataDeal;
import jp.co.dradania.exconnect.connectlibrary.CloudReceiveSalesData;
import jp.co.dradania.exconnect.connectlibrary.CloudSendSalesData;
import jp.co.dradania.exconnect.connectlibrary.DataConnectError;
import jp.co.dradania.exconnect.connectlibrary.ExResult;
import jp.co.dradania.exconnect.connectlibrary.PhoneInfo;
import jp.co.dradania.exconnect.connectlibrary.RegConnectInfo;
import jp.co.dradania.exconnect.connectlibrary.RegSetType;
import jp.co.dradania.exconnect.custom.CustomFragment;
import jp.co.dradania.exconnect.dialog.CustomizedNumberInputDialog;
import jp.co.dradania.exconnect.dialog.CustomizedProgressDialog;
import jp.co.dradania.exconnect.regfile.logical.File001FIXTTL;
import jp.co.dradania.exconnect.regfile.logical.File048EJ;
import jp.co.dradania.exconnect.regfile.logical.RegisterSettings;
import jp.co.dradania.exconnect.regfile.physical.FileAll;
import jp.co.dradania.exconnect.regfile.physical.FileModel;
import jp.co.dradania.exconnect.regfile.physical.SectionF;
import jp.co.dradania.exconnect.utils.MaterialDlg;

/**
 * Sales data maintenance screen fragment
 */
public class SalesDataMaintenanceFragment extends CustomFragment implements DialogInterface.OnClickListener {

    /**
     * Tag passed to every android.util.Log.d call in this class, including the file dumps done by
     * readsalesfile048.
     */
    private String TAG = "SalesDataMaintenanceFragment";

    // Selected register code
    private String mRegisterSerialNo = "";

    /**
     * Values the user entered, one field per editable cell; zero means "not entered", which leaves
     * the cell's frame black and, when all are zero, hides the deal button. Quantity fields carry
     * four implied fractional digits, the way setQuantity reads them, so 12345 prints as 1.2345.
     */
    private long sales0001quantity = 0;
    private long sales0001amount = 0;
    private long sales0002quantity = 0;
    private long sales0002amount = 0;
    private long sales0003amount = 0;
    private long sales0004amount = 0;
    private long sales0005amount = 0;
    /**
     * Totals received from the cloud by cloudreceivesalesdatadeal, mapped by position in the JSON
     * array; they are only shown in parentheses and are not written to the file.
     */
    private long sales0001quantity_org = 0;
    private long sales0001amount_org = 0;
    private long sales0002quantity_org = 0;
    private long sales0002amount_org = 0;
    private long sales0003amount_org = 0;
    private long sales0004amount_org = 0;
    private long sales0005amount_org = 0;
    /**
     * Labels used on the EJ lines built in writesalesdata048reset; set from string resources in
     * onCreateView and replaced by the "item" value of each received JSON entry.
     */
    private String sales0001name = null;
    private String sales0002name = null;
    private String sales0003name = null;
    private String sales0004name = null;
    private String sales0005name = null;

    /**
     * Read-only cells that show the received (*_org) totals; setControlDeal repaints them after
     * each receive.
     */
    private TextView data_0001quantity_org_textview;
    private TextView data_0001amount_org_textview;
    private TextView data_0002quantity_org_textview;
    private TextView data_0002amount_org_textview;
    private TextView data_0003amount_org_textview;
    private TextView data_0004amount_org_textview;
    private TextView data_0005amount_org_textview;

    /**
     * Editable cells; a click opens the number dialog, and setControlDeal enables or greys them
     * depending on checkExistSalesDataMaintenanceFile.
     */
    private TextView data_0001quantity_textview;
    private TextView data_0001amount_textview;
    private TextView data_0002quantity_textview;
    private TextView data_0002amount_textview;
    private TextView data_0003amount_textview;
    private TextView data_0004amount_textview;
    private TextView data_0005amount_textview;

    private int xz_mode = 0;
    private int time_mode = 0;
    private String settime = "";
    /**
     * 1 while a number input dialog is open, so a second tap cannot stack another dialog; both
     * dialog callbacks reset it to 0.
     */
    private int inputdialogDspFlg = 0;
    /**
     * Confirm button that starts the file rewrite and upload; hidden whenever every entered value
     * is zero.
     */
    private LinearLayout salesdatamaintenance_deal_button = null;
    /**
     * Built in onCreateView and used to list the connected register codes for the machine tabs.
     */
    private RegConnectInfo mRegConnectInfo = null;
    /**
     * Result of the last send or receive, written on the background thread and read in
     * onPostExecute; a negative getResult() is treated as an error, and 0 is stored after a
     * successful call.
     */
    private DataConnectError dataconnecterror = null;
    /**
     * Guard for the deal confirmation dialog: set to 1 after show and reset by its dismiss
     * listener, so rapid taps open only one dialog.
     */
    private int clickDealFlg = 0;
    /**
     * Guard for the password dialog, cleared by that dialog's dismiss listener.
     */
    private int alertpasswordclickDealFlg = 0;

    /**
     * START only receives cloud totals; RENEW sends the rewritten sales file and then receives
     * again if the send succeeded.
     */
    private static int CLOUDDATADEALTASK_MODE_START = 0;
    private static int CLOUDDATADEALTASK_MODE_RENEW = 1;

    /**
     * Value written into the Z counter of every section F header in salesfile001dataset.
     */
    private static int SALESDATAMAINTENANCE_DATA_Z_COUNTER = 0;
    /**
     * The EJ area of File048 is forced to records 1 through 11; this matches the eleven-slot
     * ejlist_data array and the cases 1..11 in writesalesdata048reset.
     */
    private static int SALESDATAMAINTENANCE_EJ_STARTREC = 1;
    private static int SALESDATAMAINTENANCE_EJ_ENDREC = 11;
    /**
     * Fixed receipt number and time that, together with the selected date, open EJ record 1.
     */
    private static String SALESDATAMAINTENANCE_EJ_DATA_STARTRECORD_SEQUENCE_NUMBER = "999999";
    private static String SALESDATAMAINTENANCE_EJ_DATA_STARTRECORD_TIME = "0000";
    /**
     * Temporary file name, in the register's sales folder, that holds the truncated copy during
     * salesfileremake.
     */
    private static String REG_SALESDATAMAINTENANCE_CUT_FILE = "FILE048Z.048C";

    private Animation open, close;

    /**
     * Register model of the current machine; it selects the currency format and whether text width
     * is counted with getCharZenkakuHankakuSize. It is refreshed in onMachineChanged and inside
     * getCurrencyData.
     */
    private RegSetType mRegSetType = RegSetType.NONE;

    /**
     * Builds the screen, picks the register, shows zeroed values and then opens the password
     * dialog; no cloud data is fetched until the password matches.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.salesdatamaintenance_container, null);

        open = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
        close = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);
        close.setAnimationListener(new Animation.AnimationListener(){
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {}
            @Override
            public void onAnimationRepeat(Animation animation) {}
        });

        // Register type is read before any formatting below, because getSalesDataAmount depends on
        // it.
        mRegSetType = RegConnectInfo.checkRegSetType();

        mRegConnectInfo = new RegConnectInfo(getActivity());
        // When the list is empty, mRegisterSerialNo stays "" unless the base class already holds a
        // selected code.
        final String[] mRegCodeList = mRegConnectInfo.makeConnectRegCodeList();
        if (mRegCodeList.length > 0) {
            mRegisterSerialNo = mRegCodeList[0]; // Default setting
        }

        // On tab selection, the chosen code is stored in the base class too, since
        // checkExistSalesDataMaintenanceFile and the cloud receive read getSelectedRegCode rather
        // than mRegisterSerialNo; old values are cleared and a new receive starts.
        TabMachineDeal(view, new MachineTab.OnSelectedListener() {

            @Override
            public void onMachineSelected(int index) {
                // index comes from the tab widget and must lie within mRegCodeList.
                mRegisterSerialNo = mRegCodeList[index];
                setmSelectedRegCode(mRegisterSerialNo);

                variableinit();

                setControlDeal();

                // Register reception
                clouddatadealTaskstart(CLOUDDATADEALTASK_MODE_START);
            }

        });

        // A register already selected in the base class takes priority over the first list entry,
        // so the screen opens on the same register as the previous screen.
        String registerSerialNo = getSelectedRegCode();
        if (registerSerialNo != null) {
            for (int i = 0; i < mRegCodeList.length; i++) {
                if (registerSerialNo.equals(mRegCodeList[i])) {
                    break;
                }
            }
            this.mRegisterSerialNo = registerSerialNo;
        }

        TextView textView;
        textView = (TextView)view.findViewById(R.id.title_0001quantity_textview);
        textView.setText(getString(R.string.salesdatamaintenance_0001quantity_title));
        textView = (TextView)view.findViewById(R.id.title_0001amount_textview);
        textView.setText(getString(R.string.salesdatamaintenance_0001amount_title));
        textView = (TextView)view.findViewById(R.id.title_0002quantity_textview);
        textView.setText(getString(R.string.salesdatamaintenance_0002quantity_title));
        textView = (TextView)view.findViewById(R.id.title_0002amount_textview);
        textView.setText(getString(R.string.salesdatamaintenance_0002amount_title));
        textView = (TextView)view.findViewById(R.id.title_0003amount_textview);
        textView.setText(getString(R.string.salesdatamaintenance_0003quantity_title));
        textView = (TextView)view.findViewById(R.id.title_0004amount_textview);
        textView.setText(getString(R.string.salesdatamaintenance_0004quantity_title));
        textView = (TextView)view.findViewById(R.id.title_0005amount_textview);
        textView.setText(getString(R.string.salesdatamaintenance_0005quantity_title));
        textView = (TextView)view.findViewById(R.id.title_message_textview);
        textView.setText(getString(R.string.salesdatamaintenance_message));

        // Zeroes every value so the cells show 0 until the first receive fills the *_org fields.
        this.variableinit();
        // Default labels; the 0003..0005 labels reuse the same resources as the cell titles set
        // above.
        this.sales0001name = getString(R.string.salesdatamaintenance_0001_title);
        this.sales0002name = getString(R.string.salesdatamaintenance_0002_title);
        this.sales0003name = getString(R.string.salesdatamaintenance_0003quantity_title);
        this.sales0004name = getString(R.string.salesdatamaintenance_0004quantity_title);
        this.sales0005name = getString(R.string.salesdatamaintenance_0005quantity_title);

        // Each editable cell is shown with its current (zero) value and routes clicks to
        // onClick(View) below.
        this.data_0001quantity_textview = (TextView)view.findViewById(R.id.data_0001quantity_textview);
        this.data_0001quantity_textview.setText(getSalesDataQuantity(sales0001quantity));
        this.data_0001quantity_textview.setOnClickListener(this);
        this.data_0001amount_textview = (TextView)view.findViewById(R.id.data_0001amount_textview);
        this.data_0001amount_textview.setText(getSalesDataAmount(sales0001amount));
        this.data_0001amount_textview.setOnClickListener(this);
        this.data_0002quantity_textview = (TextView)view.findViewById(R.id.data_0002quantity_textview);
        this.data_0002quantity_textview.setText(getSalesDataQuantity(sales0002quantity));
        this.data_0002quantity_textview.setOnClickListener(this);
        this.data_0002amount_textview = (TextView)view.findViewById(R.id.data_0002amount_textview);
        this.data_0002amount_textview.setText(getSalesDataAmount(sales0002amount));
        this.data_0002amount_textview.setOnClickListener(this);
        this.data_0003amount_textview = (TextView)view.findViewById(R.id.data_0003amount_textview);
        this.data_0003amount_textview.setText(getSalesDataAmount(sales0003amount));
        this.data_0003amount_textview.setOnClickListener(this);
        this.data_0004amount_textview = (TextView)view.findViewById(R.id.data_0004amount_textview);
        this.data_0004amount_textview.setText(getSalesDataAmount(sales0004amount));
        this.data_0004amount_textview.setOnClickListener(this);
        this.data_0005amount_textview = (TextView)view.findViewById(R.id.data_0005amount_textview);
        this.data_0005amount_textview.setText(getSalesDataAmount(sales0005amount));
        this.data_0005amount_textview.setOnClickListener(this);

        // Received totals are shown wrapped in parentheses to set them apart from the entered
        // values.
        this.data_0001quantity_org_textview = (TextView)view.findViewById(R.id.data_0001quantity_org_textview);
        this.data_0001quantity_org_textview.setText(getSalesDataOrgQuantity(sales0001quantity_org));
        this.data_0001amount_org_textview = (TextView)view.findViewById(R.id.data_0001amount_org_textview);
        this.data_0001amount_org_textview.setText(getSalesDataOrgAmount(sales0001amount_org));
        this.data_0002quantity_org_textview = (TextView)view.findViewById(R.id.data_0002quantity_org_textview);
        this.data_0002quantity_org_textview.setText(getSalesDataOrgQuantity(sales0002quantity_org));
        this.data_0002amount_org_textview = (TextView)view.findViewById(R.id.data_0002amount_org_textview);
        this.data_0002amount_org_textview.setText(getSalesDataOrgAmount(sales0002amount_org));
        this.data_0003amount_org_textview = (TextView)view.findViewById(R.id.data_0003amount_org_textview);
        this.data_0003amount_org_textview.setText(getSalesDataOrgAmount(sales0003amount_org));
        this.data_0004amount_org_textview = (TextView)view.findViewById(R.id.data_0004amount_org_textview);
        this.data_0004amount_org_textview.setText(getSalesDataOrgAmount(sales0004amount_org));
        this.data_0005amount_org_textview = (TextView)view.findViewById(R.id.data_0005amount_org_textview);
        this.data_0005amount_org_textview.setText(getSalesDataOrgAmount(sales0005amount_org));
        textView = (TextView)view.findViewById(R.id.data_org_textview);
        textView.setText(getString(R.string.salesdatamaintenance_dataorg_title));

        // The deal button also routes to onClick(View), under the salesdatamaintenance_deal_button
        // id.
        this.salesdatamaintenance_deal_button = (LinearLayout)view.findViewById(R.id.salesdatamaintenance_deal_button);
        this.salesdatamaintenance_deal_button.setOnClickListener(this);

        // Sets enabled state, colours and button visibility from the file check and the current
        // values.
        setControlDeal();

        // Password gate; a correct password starts the START task, while cancel or a wrong
        // password leaves the screen.
        alertPasswordInputDailogDsp();

        return view;
    }

    /**
     * A new date invalidates both entered and received values, so they are cleared and fetched
     * again for the new start date.
     */
    @Override
    public void onChangedSelectedDates(Date start, Date end) {
        super.onChangedSelectedDates(start, end);

        variableinit();

        setControlDeal();

        // Register reception
        clouddatadealTaskstart(CLOUDDATADEALTASK_MODE_START);
    }

    /**
     * Only the register type is refreshed here; values are reloaded by the tab listener in
     * onCreateView.
     */
    @Override
    protected void onMachineChanged() {
        mRegSetType = RegConnectInfo.checkRegSetType();
    }

    /**
     * Returns whether or not the calendar tile is displayed
     */
    @Override
    protected CalendarType getCalendarType() {
        return CalendarType.INVISIBLE;
    }

    /**
     * Value cells open the number dialog seeded with the current entered value; quantity cells use
     * the MINUS_POINT mode and amount cells the MINUS mode. The deal button asks for confirmation
     * before touching the file.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.data_0001quantity_textview:
            numberinputdialogDsp(this.data_0001quantity_textview,this.sales0001quantity,getString(R.string.salesdatamaintenance_0001quantity_title),
                                 CustomizedNumberInputDialog.CUSTOMIZEDNUMBERINPUTDIALOG_MODE_MINUS_POINT);
            break;
        case R.id.data_0001amount_textview:
            numberinputdialogDsp(this.data_0001amount_textview,this.sales0001amount,getString(R.string.salesdatamaintenance_0001amount_title),
                    CustomizedNumberInputDialog.CUSTOMIZEDNUMBERINPUTDIALOG_MODE_MINUS);
            break;
        case R.id.data_0002quantity_textview:
            numberinputdialogDsp(this.data_0002quantity_textview,this.sales0002quantity,getString(R.string.salesdatamaintenance_0002quantity_title),
                    CustomizedNumberInputDialog.CUSTOMIZEDNUMBERINPUTDIALOG_MODE_MINUS_POINT);
            break;
        case R.id.data_0002amount_textview:
            numberinputdialogDsp(this.data_0002amount_textview,this.sales0002amount,getString(R.string.salesdatamaintenance_0002amount_title),
                    CustomizedNumberInputDialog.CUSTOMIZEDNUMBERINPUTDIALOG_MODE_MINUS);
            break;
        case R.id.data_0003amount_textview:
            numberinputdialogDsp(this.data_0003amount_textview,this.sales0003amount,getString(R.string.salesdatamaintenance_0003quantity_title),
                    CustomizedNumberInputDialog.CUSTOMIZEDNUMBERINPUTDIALOG_MODE_MINUS);
            break;
        case R.id.data_0004amount_textview:
            numberinputdialogDsp(this.data_0004amount_textview,this.sales0004amount,getString(R.string.salesdatamaintenance_0004quantity_title),
                    CustomizedNumberInputDialog.CUSTOMIZEDNUMBERINPUTDIALOG_MODE_MINUS);
            break;
        case R.id.data_0005amount_textview:
            numberinputdialogDsp(this.data_0005amount_textview,this.sales0005amount,getString(R.string.salesdatamaintenance_0005quantity_title),
                    CustomizedNumberInputDialog.CUSTOMIZEDNUMBERINPUTDIALOG_MODE_MINUS);
            break;
        case R.id.salesdatamaintenance_deal_button:
                // Only one confirmation dialog at a time; the flag is set after show and cleared
                // on dismiss, whether the user confirmed or cancelled.
                if(clickDealFlg == 0){

                    String dialogtitle = getString(R.string.salesdatamaintenance_dialog_title);
                    String dialogmsg = getString(R.string.salesdatamaintenance_dialog_message);
                    MaterialDlg dlg = new MaterialDlg(view.getContext());
                    dlg.setTitle(dialogtitle);
                    dlg.setMessage(dialogmsg);
                    dlg.setPositiveButton(getString(R.string.dialog_button_ok), new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            // fReg001 renew
                            String selectdate = getFormatDate("yyMMdd").format(getSelectedStartDate());
                            // The file is rewritten first, using the start date as two-digit year,
                            // month and day, and then dumped to the log. The RENEW task uploads it
                            // afterwards on a background thread, so the rewrite is complete before
                            // the send starts.
                            salesfile001dataset(getActivity(), mRegisterSerialNo, selectdate);
                            readsalesfile048(getActivity(), mRegisterSerialNo);

                            // Register transmission
                            clouddatadealTaskstart(CLOUDDATADEALTASK_MODE_RENEW);

                        }
                    });
                    // Cancel does nothing; the dismiss listener still clears clickDealFlg.
                    dlg.setNegativeButton(getString(R.string.dialog_button_cancel), new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                        }
                    });
                    dlg.setOnDismissListener(new DialogInterface.OnDismissListener(){

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            clickDealFlg = 0;
                        }
                    });

                    dlg.show();

                    clickDealFlg = 1;
                }
            break;
        }
    }

    /**
     * DialogInterface.OnClickListener path with the same rewrite-then-send sequence as the
     * confirmation OK button; buttons other than positive are ignored.
     */
    public void onClick(DialogInterface dialog, int button) {

        String selectdate;

        switch (button) {

        case DialogInterface.BUTTON_POSITIVE:
            // fReg001 renew
            selectdate = getFormatDate("yyMMdd").format(getSelectedStartDate());
            salesfile001dataset(getActivity(),this.mRegisterSerialNo,selectdate);
            readsalesfile048(getActivity(),this.mRegisterSerialNo);

            // Register transmission
            clouddatadealTaskstart(CLOUDDATADEALTASK_MODE_RENEW);

            break;
        default:
            break;
        }
    }

    /**
     * Variable initialization
     */
    private void variableinit(){

        // Clears entered and received values but keeps the names; called before each reload so
        // totals of another register or date are not shown while the receive runs.
        this.sales0001quantity = 0;
        this.sales0001amount = 0;
        this.sales0002quantity = 0;
        this.sales0002amount = 0;
        this.sales0003amount = 0;
        this.sales0004amount = 0;
        this.sales0005amount = 0;
        this.sales0001quantity_org = 0;
        this.sales0001amount_org = 0;
        this.sales0002quantity_org = 0;
        this.sales0002amount_org = 0;
        this.sales0003amount_org = 0;
        this.sales0004amount_org = 0;
        this.sales0005amount_org = 0;
    }

    /**
     * Format conversion quantity
     */
    private String getSalesDataQuantity(long data){

        // Quantities are shown through RegisterQuantity, so the four implied fractional digits are
        // handled there.
        return RegisterQuantity.format(data);
    }

    /**
     * Format conversion amount
     */
    private String getSalesDataAmount(long data){

        // Uses the current mRegSetType, so the display follows the register model read last.
        return RegisterCurrency.format(data, mRegSetType);
    }

    /**
     * Format conversion quantity
     */
    private String getSalesDataOrgQuantity(long data){
        // Same format as getSalesDataQuantity, wrapped as "(value)" for the received-total cells.
        StringBuilder sb = new StringBuilder();
        sb.append("(");

        sb.append(RegisterQuantity.format(data));
        sb.append(")");
        return sb.toString();
    }

    /**
     * Format conversion amount
     */
    private String getSalesDataOrgAmount(long data){
        // Same format as getSalesDataAmount, wrapped in parentheses.
        StringBuilder sb = new StringBuilder();
        sb.append("(");
        sb.append(RegisterCurrency.format(data, mRegSetType));
        sb.append(")");

        return sb.toString();
    }
    /**
     * Numerical Input dialog
     */
    private void numberinputdialogDsp(final TextView textview, final long orgvalue ,String title, int mode){

        // orgvalue is the cell's current entered value, not the received total; a second dialog is
        // refused while inputdialogDspFlg is 1.
        if(this.inputdialogDspFlg == 1){
            return;
        }

        // Blue frame marks the cell being edited until one of the callbacks repaints it.
        textview.setBackgroundResource(R.drawable.edittext_blue_frame);
        textview.setTextColor(getResources().getColor(R.color.black, null));

        // The dialog is seeded with orgvalue, so reopening a cell shows the last entered value.
        final CustomizedNumberInputDialog numberInputDialog =  new CustomizedNumberInputDialog (getContext(), title, mode,orgvalue);
        numberInputDialog.onPositive(new MaterialDialog.SingleButtonCallback(){
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                // Amount cells store getInputValue as is, while quantity cells replace it with
                // getInputValue10000 below; inputvalue then holds whatever was stored, and it
                // drives the frame colour afterwards.
                long inputvalue = numberInputDialog.getInputValue();
                // The target field is chosen by the id of the cell passed in, so one callback
                // serves all seven cells.
                switch (textview.getId()) {

                case R.id.data_0001quantity_textview:
                    inputvalue = numberInputDialog.getInputValue10000();
                    textview.setText(getSalesDataQuantity(inputvalue));
                    sales0001quantity = inputvalue;
                    break;
                case R.id.data_0001amount_textview:
                    textview.setText(getSalesDataAmount(inputvalue));
                    sales0001amount = inputvalue;
                    break;
                case R.id.data_0002quantity_textview:
                    inputvalue = numberInputDialog.getInputValue10000();
                    textview.setText(getSalesDataQuantity(inputvalue));
                    sales0002quantity = inputvalue;
                    break;
                case R.id.data_0002amount_textview:
                    textview.setText(getSalesDataAmount(inputvalue));
                    sales0002amount = inputvalue;
                    break;
                case R.id.data_0003amount_textview:
                    textview.setText(getSalesDataAmount(inputvalue));
                    sales0003amount = inputvalue;
                    break;
                case R.id.data_0004amount_textview:
                    textview.setText(getSalesDataAmount(inputvalue));
                    sales0004amount = inputvalue;
                    break;
                case R.id.data_0005amount_textview:
                    textview.setText(getSalesDataAmount(inputvalue));
                    sales0005amount = inputvalue;
                    break;
                }

                // Same colour rule as setControlDeal: zero gives a black frame, any non-zero value
                // gives a red frame with white text.
                if(inputvalue == 0){
                    textview.setBackgroundResource(R.drawable.edittext_black_frame);
                    textview.setTextColor(getResources().getColor(R.color.black, null));
                }else{
                    textview.setBackgroundResource(R.drawable.edittext_red_frame);
                    textview.setTextColor(getResources().getColor(R.color.white, null));
                }

                // Re-evaluated so the deal button appears as soon as any value is non-zero.
                setControlDeal();
                inputdialogDspFlg = 0;
            }
        });

        numberInputDialog.onNegative(new MaterialDialog.SingleButtonCallback(){
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {

                // Cancel leaves the field unchanged, so the frame is restored from orgvalue, the
                // value before the dialog opened.
                if(orgvalue == 0){
                    textview.setBackgroundResource(R.drawable.edittext_black_frame);
                    textview.setTextColor(getResources().getColor(R.color.black, null));
                }else{
                    textview.setBackgroundResource(R.drawable.edittext_red_frame);
                    textview.setTextColor(getResources().getColor(R.color.white, null));
                }
                inputdialogDspFlg = 0;
            }
        });

        // The flag is only reset in the two button callbacks, so the back key and outside touches
        // are disabled to keep inputdialogDspFlg from staying at 1.
        numberInputDialog.cancelable(false);
        numberInputDialog.canceledOnTouchOutside(false);
        numberInputDialog.show();

        this.inputdialogDspFlg = 1;
    }

    /**
     * Setting of each item display
     */
    private void setControlDeal(){

        // Repaints all fourteen cells, then chooses between two states: locked (grey, disabled,
        // button gone) when checkExistSalesDataMaintenanceFile returns true, and editable
        // otherwise. Example: editable state with only sales0003amount = 500 gives a red 0003
        // cell, black frames elsewhere and a visible button.
        this.data_0001quantity_org_textview.setText(getSalesDataOrgQuantity(this.sales0001quantity_org));
        this.data_0001amount_org_textview.setText(getSalesDataOrgAmount(this.sales0001amount_org));
        this.data_0002quantity_org_textview.setText(getSalesDataOrgQuantity(this.sales0002quantity_org));
        this.data_0002amount_org_textview.setText(getSalesDataOrgAmount(this.sales0002amount_org));
        this.data_0003amount_org_textview.setText(getSalesDataOrgAmount(this.sales0003amount_org));
        this.data_0004amount_org_textview.setText(getSalesDataOrgAmount(this.sales0004amount_org));
        this.data_0005amount_org_textview.setText(getSalesDataOrgAmount(this.sales0005amount_org));

        this.data_0001quantity_textview.setText(getSalesDataQuantity(this.sales0001quantity));
        this.data_0001amount_textview.setText(getSalesDataAmount(this.sales0001amount));
        this.data_0002quantity_textview.setText(getSalesDataQuantity(this.sales0002quantity));
        this.data_0002amount_textview.setText(getSalesDataAmount(this.sales0002amount));
        this.data_0003amount_textview.setText(getSalesDataAmount(this.sales0003amount));
        this.data_0004amount_textview.setText(getSalesDataAmount(this.sales0004amount));
        this.data_0005amount_textview.setText(getSalesDataAmount(this.sales0005amount));

        // checkExistSalesDataMaintenanceFile returns true when the file is absent from the
        // register's sales folder, so editing is locked exactly when there is no local file to
        // rewrite.
        if(checkExistSalesDataMaintenanceFile(getContext()) == true){
            this.salesdatamaintenance_deal_button.setVisibility(View.GONE);
            this.data_0001quantity_textview.setEnabled(false);
            this.data_0001amount_textview.setEnabled(false);
            this.data_0002quantity_textview.setEnabled(false);
            this.data_0002amount_textview.setEnabled(false);
            this.data_0003amount_textview.setEnabled(false);
            this.data_0004amount_textview.setEnabled(false);
            this.data_0005amount_textview.setEnabled(false);
            this.data_0001quantity_textview.setTextColor(getResources().getColor(R.color.ltgray, null));
            this.data_0001amount_textview.setTextColor(getResources().getColor(R.color.ltgray, null));
            this.data_0002quantity_textview.setTextColor(getResources().getColor(R.color.ltgray, null));
            this.data_0002amount_textview.setTextColor(getResources().getColor(R.color.ltgray, null));
            this.data_0003amount_textview.setTextColor(getResources().getColor(R.color.ltgray, null));
            this.data_0004amount_textview.setTextColor(getResources().getColor(R.color.ltgray, null));
            this.data_0005amount_textview.setTextColor(getResources().getColor(R.color.ltgray, null));
            this.data_0001quantity_textview.setBackgroundResource(R.drawable.edittext_ltgray_frame);
            this.data_0001amount_textview.setBackgroundResource(R.drawable.edittext_ltgray_frame);
            this.data_0002quantity_textview.setBackgroundResource(R.drawable.edittext_ltgray_frame);
            this.data_0002amount_textview.setBackgroundResource(R.drawable.edittext_ltgray_frame);
            this.data_0003amount_textview.setBackgroundResource(R.drawable.edittext_ltgray_frame);
            this.data_0004amount_textview.setBackgroundResource(R.drawable.edittext_ltgray_frame);
            this.data_0005amount_textview.setBackgroundResource(R.drawable.edittext_ltgray_frame);
        } else {
            // Editable state: every cell starts black, and the checks below turn non-zero cells
            // red.
            this.salesdatamaintenance_deal_button.setVisibility(View.VISIBLE);
            this.data_0001quantity_textview.setEnabled(true);
            this.data_0001amount_textview.setEnabled(true);
            this.data_0002quantity_textview.setEnabled(true);
            this.data_0002amount_textview.setEnabled(true);
            this.data_0003amount_textview.setEnabled(true);
            this.data_0004amount_textview.setEnabled(true);
            this.data_0005amount_textview.setEnabled(true);
            this.data_0001quantity_textview.setTextColor(getResources().getColor(R.color.black, null));
            this.data_0001amount_textview.setTextColor(getResources().getColor(R.color.black, null));
            this.data_0002quantity_textview.setTextColor(getResources().getColor(R.color.black, null));
            this.data_0002amount_textview.setTextColor(getResources().getColor(R.color.black, null));
            this.data_0003amount_textview.setTextColor(getResources().getColor(R.color.black, null));
            this.data_0004amount_textview.setTextColor(getResources().getColor(R.color.black, null));
            this.data_0005amount_textview.setTextColor(getResources().getColor(R.color.black, null));
            this.data_0001quantity_textview.setBackgroundResource(R.drawable.edittext_black_frame);
            this.data_0001amount_textview.setBackgroundResource(R.drawable.edittext_black_frame);
            this.data_0002quantity_textview.setBackgroundResource(R.drawable.edittext_black_frame);
            this.data_0002amount_textview.setBackgroundResource(R.drawable.edittext_black_frame);
            this.data_0003amount_textview.setBackgroundResource(R.drawable.edittext_black_frame);
            this.data_0004amount_textview.setBackgroundResource(R.drawable.edittext_black_frame);
            this.data_0005amount_textview.setBackgroundResource(R.drawable.edittext_black_frame);

            // Non-zero entries are highlighted so the user can see which totals will be
            // overwritten.
            if(this.sales0001quantity != 0){
                this.data_0001quantity_textview.setBackgroundResource(R.drawable.edittext_red_frame);
                this.data_0001quantity_textview.setTextColor(getResources().getColor(R.color.white, null));
            }
            if(this.sales0001amount != 0){
                this.data_0001amount_textview.setBackgroundResource(R.drawable.edittext_red_frame);
                this.data_0001amount_textview.setTextColor(getResources().getColor(R.color.white, null));
            }
            if(this.sales0002quantity != 0){
                this.data_0002quantity_textview.setBackgroundResource(R.drawable.edittext_red_frame);
                this.data_0002quantity_textview.setTextColor(getResources().getColor(R.color.white, null));
            }
            if(this.sales0002amount != 0){
                this.data_0002amount_textview.setBackgroundResource(R.drawable.edittext_red_frame);
                this.data_0002amount_textview.setTextColor(getResources().getColor(R.color.white, null));
            }
            if(this.sales0003amount != 0){
                this.data_0003amount_textview.setBackgroundResource(R.drawable.edittext_red_frame);
                this.data_0003amount_textview.setTextColor(getResources().getColor(R.color.white, null));
            }
            if(this.sales0004amount != 0){
                this.data_0004amount_textview.setBackgroundResource(R.drawable.edittext_red_frame);
                this.data_0004amount_textview.setTextColor(getResources().getColor(R.color.white, null));
            }
            if(this.sales0005amount != 0){
                this.data_0005amount_textview.setBackgroundResource(R.drawable.edittext_red_frame);
                this.data_0005amount_textview.setTextColor(getResources().getColor(R.color.white, null));
            }
        }

        // Applied after both branches, so with every entered value at zero the button is hidden
        // even when the file exists.
        if(this.sales0001quantity == 0 && this.sales0001amount == 0
           && this.sales0002quantity == 0 && this.sales0002amount == 0
           && this.sales0003amount == 0
           && this.sales0004amount == 0
           && this.sales0005amount == 0){
            this.salesdatamaintenance_deal_button.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true when the sales data maintenance file does not exist
     */
    private static boolean checkExistSalesDataMaintenanceFile(Context context){
        // Local storage acquisition
        PhoneInfo phoneInfo = new PhoneInfo(context);
        // The path is the sales folder of getSelectedRegCode() plus the maintenance file name, so
        // the check follows the base class selection and not the mRegisterSerialNo field.
        StringBuilder sb = new StringBuilder();
        sb.append(phoneInfo.getSalesFileFolder(getSelectedRegCode()));
        sb.append(BluetoothRegDataDeal.REG_SALESDATAMAINTENANCE_FILE);

        File fildRead = new File(sb.toString());

        // The result is inverted relative to existence: false when the file is present and true
        // when it is not.
        if(fildRead.exists()){
            return false;
        }else {
            return true;
        }
    }

    /**
     * Password entry dialog
     */
    private void alertPasswordInputDailogDsp() {

        // Refuses to open a second password dialog while one is showing.
        if(this.alertpasswordclickDealFlg == 1){
            return;
        }

        final Context vContext = getContext();
        // Text is masked by the password input type, and the padding below widens the left and
        // right margins.
        final EditText dialogEditView = new EditText(vContext);
        dialogEditView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        dialogEditView.setText("");

        String dialogtitle = getString(R.string.password_input_dialog_message);

        // 文字入力開始時にカーソルを最後の文字の後ろに
        dialogEditView.setSelection(dialogEditView.getText().length());

        // 入力欄の左右端の余白を大きく
        dialogEditView.setPadding(
            dialogEditView.getPaddingLeft() + (int)getResources().getDimension(R.dimen.editview_paddingleftright),
    		dialogEditView.getPaddingTop(),
    		dialogEditView.getPaddingRight() + (int)getResources().getDimension(R.dimen.editview_paddingleftright),
    		dialogEditView.getPaddingBottom()
    	);

        if(Locale.getDefault().getLanguage().equals("ar")){
        	// アラビア語用に、START 寄せ、レイアウト方向 RTL、テキスト方向は先頭文字基準 (LTR 優先) に
            dialogEditView.setGravity(Gravity.START);
            dialogEditView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            dialogEditView.setTextDirection(View.TEXT_DIRECTION_FIRST_STRONG_LTR);
        }

        MaterialDlg dlg = new MaterialDlg(vContext);
        dlg.setTitle(dialogtitle);
        dlg.setView(dialogEditView);
        dlg.setPositiveButton(getString(R.string.dialog_button_ok), new MaterialDialog.SingleButtonCallback(){
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                boolean passwordRet = false;
                String inputPassword = dialogEditView.getText().toString();
                // The stored password is read from the SP001 database at click time; the input is
                // accepted only when both strings are non-empty and equal, so an empty stored
                // password rejects every input.
                String registerdPassword = new ConnectDataBase_SP001(dialog.getContext()).SP001_CloudPasswordSearch();
                if (inputPassword != null && inputPassword.length() > 0 && registerdPassword != null && registerdPassword.length() > 0) {
                    if (inputPassword.equals(registerdPassword)) {
                        // 入力したパスワードと登録済のパスワードが一致している場合、入力OK
                        passwordRet = true;
                    }else{
                        passwordRet = false;
                    }
                }
                // The receive task starts only after a match; on a mismatch the error dialog's
                // dismiss pops the fragment, so the screen cannot be used without the password.
                if(passwordRet){
                    // OKの場合
                    clouddatadealTaskstart(CLOUDDATADEALTASK_MODE_START);
                }else{
                    // パスワードが一致しない場合はエラーダイアログ出し、閉じたら前の画面へ戻る
                    MaterialDlg ngdlg;
                    ngdlg = new MaterialDlg(getActivity());
                    ngdlg.setTitle(getString(R.string.dialog_title_error));
                    ngdlg.setMessage(getString(R.string.deal_error_end_dialog_message));
                    ngdlg.setPositiveButton(getString(R.string.dialog_button_ok), null);
                    ngdlg.setOnDismissListener(new DialogInterface.OnDismissListener(){
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            backdeal();
                        }
                    });
                    ngdlg.show();
                }
                // Dismissed in both branches; the dismiss listener hides the keyboard and clears
                // alertpasswordclickDealFlg.
                dialog.dismiss();
            }
        });

        // Cancel also leaves the screen, so no data is loaded without a password.
        dlg.setNegativeButton(getString(R.string.dialog_button_cancel), new MaterialDialog.SingleButtonCallback(){
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                dialog.dismiss();
                backdeal();
            }
        });

        dlg.setOnDismissListener(new DialogInterface.OnDismissListener(){
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The keyboard is hidden through the EditText's window token, which is still valid
                // while the dialog is being dismissed.
                final InputMethodManager inputMethodManager = (InputMethodManager) vContext.getSystemService(
                		Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(dialogEditView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                alertpasswordclickDealFlg = 0;
            }
        });

        dlg.setOnShowListener(new DialogInterface.OnShowListener(){
            @Override
            public void onShow(DialogInterface dialog) {
                final InputMethodManager inputMethodManager = (InputMethodManager) vContext.getSystemService(
                		Context.INPUT_METHOD_SERVICE);
                // Opens the keyboard once the dialog window exists; before show there is no window
                // to attach it to.
                inputMethodManager.showSoftInput(dialogEditView, 0);
            }
        });

        dlg.show();

        // Set after show; reset only by the dismiss listener.
        this.alertpasswordclickDealFlg = 1;

    }

    /**
     * 処理 Back
     */
    private void backdeal(){

        // The cast requires the fragment to be attached to a MainActivity when this runs.
        MainActivity act = (MainActivity) getActivity();

        act.getSupportFragmentManager().popBackStack();
    }

    /**
     * Sales data file File001 dataset
     */
    private void salesfile001dataset(Context context, String registerid, String selectdate){
        // Local storage acquisition
        PhoneInfo phoneInfo = new PhoneInfo(context);
        // Rewrites the maintenance file in place: resize, header date and time, Z counters and EJ
        // ranges, File001 totals, then the EJ lines. Nothing happens when the file is absent.
        StringBuilder sb = new StringBuilder();
        sb.append(phoneInfo.getSalesFileFolder(registerid));
        sb.append(BluetoothRegDataDeal.REG_SALESDATAMAINTENANCE_FILE);
        String receivedFile048Z = sb.toString();
        android.util.Log.d(TAG, "receivedFile048Z=[" + receivedFile048Z + "]");
        File fildRead = new File(receivedFile048Z);

        // A missing file means there is nothing to modify, so the method returns before any resize
        // or write.
        if(fildRead.exists() == false){
            return;
        }

        // The file is resized first so that the scan below sees 1..11 EJ records and no trailing
        // bytes.
        this.salesfileremake(context,registerid, receivedFile048Z);

        // The header gets the selected date with the current clock time: six digits of yyMMdd plus
        // four of HHmm make a ten-character stamp.
        Date now = Calendar.getInstance().getTime();
        String nowdate = getFormatDate("yyMMdd").format(now);
        String nowtime = getFormatDate("HHmm").format(now);
        android.util.Log.d(TAG, "nowdate=[" + nowdate + "],nowtime=[" + nowtime + "]");

        int startrec = 0;
        int endrec = 0;
        int rec = 0;

        // Sales data file
        FileAll file01 = new FileAll(receivedFile048Z, FileAll.FILE_TYPE.SALES);
        // Parses the file into file models and sections; the loops below work on those parsed
        // structures.
        file01.scan(false);

        startrec = this.SALESDATAMAINTENANCE_EJ_STARTREC;
        endrec = this.SALESDATAMAINTENANCE_EJ_ENDREC;

        // Set date and time
        file01.sectionH.writeSectionHDateTime(selectdate+nowtime);

        // Each file model has its own number; only numbers 1 and 48 are handled below.
        List<FileModel> list = file01.mListFileModel;

        for (FileModel mFileModel : list) {

            int fileno = 0;

            // File number
            fileno = mFileModel.getFileNo();

            android.util.Log.d(TAG, "fileNo=[" + String.valueOf(fileno) + "]");

            for (SectionF sectionF: mFileModel.mListSectionF) {

                // Z Count
                rec = this.SALESDATAMAINTENANCE_DATA_Z_COUNTER;
                // Every section F header gets Z counter 0. For file 48, a header whose end record
                // is below 11 is widened to start 1 and end 11, for example end 7 becomes 1..11.
                sectionF.mSectionFHeader.writeSectionFHeaderZCounter(rec);
                if(fileno == 48){
                    if(endrec > sectionF.mSectionFHeader.mEndRec){
                        // Start rec,Reset communication number to end rec
                        sectionF.mSectionFHeader.writeSectionFHeaderStartRecEndRec(startrec, endrec);
                    }
                }
            }

            // File001 totals are replaced by the entered values, with all other records zeroed.
            if(fileno == 1){
                // a File001 data
                writesalesdata001reset(file01);
            }
        }

        // The EJ pass scans the same path again into file02 instead of reusing file01.
        FileAll file02 = new FileAll(receivedFile048Z, FileAll.FILE_TYPE.SALES);
        file02.scan(false);
        List<FileModel> list02 = file02.mListFileModel;

        for (FileModel mFileModel : list02) {

            int fileno = 0;

            // File number
            fileno = mFileModel.getFileNo();

            android.util.Log.d(TAG, "fileNo=[" + String.valueOf(fileno) + "]");

            // Only file 48 carries EJ records; it gets the eleven text lines built from the
            // entered values.
            if(fileno == 48){
                // a File048 data
                writesalesdata048reset(context,file02,selectdate,nowdate,nowtime);
            }
        }
        // Dumps the rewritten file to the log; the confirm path calls readsalesfile048 once more
        // afterwards.
        readsalesfile048(context,registerid);
    }

    /**
     * Sales data file reading
     */
    private void readsalesfile048(Context context, String registerid){

        // Log-only dump of the maintenance file: header date and time, each section's Z counter,
        // length and record range, and the File001 and File048 records. No field of the fragment
        // is changed.
        String rslt = null;
        int startrec = 0;
        int endrec = 0;
        int len = 0;
        int rec = 0;

        android.util.Log.d(TAG, "--------------------------------------------------------------------------------------");

        // Local storage acquisition
        PhoneInfo phoneInfo = new PhoneInfo(context);
        StringBuilder sb = new StringBuilder();
        sb.append(phoneInfo.getSalesFileFolder(registerid));
        sb.append(BluetoothRegDataDeal.REG_SALESDATAMAINTENANCE_FILE);
        String receivedFile048Z = sb.toString();
        android.util.Log.d(TAG, "receivedFile048Z=[" + receivedFile048Z + "]");
        // A fresh scan each time, so the dump reflects what is currently on disk.
        FileAll file01 = new FileAll(receivedFile048Z,FileAll.FILE_TYPE.SALES);
        file01.scan(false);

        readsalesfile048sectionhdatetime(receivedFile048Z);

        List<FileModel> list = file01.mListFileModel;

        for (FileModel mFileModel : list) {

            int fileno = 0;

            // File number
            fileno = mFileModel.getFileNo();

            android.util.Log.d(TAG, "fileNo=[" + String.valueOf(fileno) + "]");

            for (SectionF sectionF: mFileModel.mListSectionF) {

                // Z Count
                rslt = sectionF.mSectionFHeader.mZCounter;
                // The Z counter is stored as hex text, e.g. "1A" parses to 26; non-hex text would
                // throw NumberFormatException here.
                rec = Integer.parseInt( rslt, 16 );

                android.util.Log.d(TAG, "mZCounter=[" + rslt + "] " + String.valueOf(rec) );

                // len,Start rec,End rec
                len = sectionF.mSectionFHeader.mLEN;
                startrec = sectionF.mSectionFHeader.mStartRec;
                endrec = sectionF.mSectionFHeader.mEndRec;

                android.util.Log.d(TAG, "mLEN=["+String.valueOf(len)+"],mStartRec=["+String.valueOf(startrec)+"],mEndRec=["+String.valueOf(endrec)+"]");
            }

            // The last section's values stay in the locals; only the per-file record dumps depend
            // on fileno.
            if(fileno == 1){
                // a File001 data
                readsalesdata001(file01);
            }else if (fileno == 48){
                // a File048 data
                readsalesdata048(file01);
            }
        }

        android.util.Log.d(TAG, "--------------------------------------------------------------------------------------");
    }

    /**
     * Sales data file Section H(File048) reading
     */
    private void readsalesfile048sectionhdatetime(String receivedFile048Z){

        // Scans the file once more just to log the header date and time string.
        String rslt = "";
        FileAll file01 = new FileAll(receivedFile048Z,FileAll.FILE_TYPE.SALES);
        file01.scan(false);

        rslt = file01.sectionH.mStrDateTime;

        android.util.Log.d(TAG, "datetime=[" + rslt + "]");
    }

    /**
     * Sales data file File001 writing
     */
    private boolean writesalesdata001reset(FileAll file01) {

        // Zeroes QTY and AMT of every File001 record, then writes the entered values into records
        // 1..5. Records 1 and 2 get quantity and amount, while records 3..5 get an amount only, so
        // their quantity stays 0.
        int rec = 0;
        long qrt = 0;
        long amt = 0;

        File001FIXTTL file001FIXTTL = new File001FIXTTL(file01);
        for (File001FIXTTL tempFile001FIXTTL : file001FIXTTL) {
            // get record
            rec = tempFile001FIXTTL.getRecordNumber();
            // Reset per record so a record outside 1..5 ends with both counters at zero.
            qrt = 0;
            amt = 0;

            // reset qrt,amt
            tempFile001FIXTTL.writeQTY(qrt);
            tempFile001FIXTTL.writeAMT(amt);

            // Record numbers map to fields by position: 1 and 2 are the quantity/amount pairs,
            // 3..5 the single amounts.
            switch (rec) {

            case 1:
                // Quantity
                String strqrt1 = String.valueOf(this.sales0001quantity);
                if(strqrt1 != null && strqrt1.length() > 0){
                    qrt = Long.parseLong( strqrt1 );
                }else{
                    qrt = 0;
                }
                tempFile001FIXTTL.writeQTY(qrt);

                // Amount
                String stramt1 = String.valueOf(this.sales0001amount);
                if(stramt1 != null && stramt1.length() > 0){
                    amt = Long.parseLong( stramt1 );
                }else{
                    amt = 0;
                }
                tempFile001FIXTTL.writeAMT(amt);
                break;

            case 2:
                // Quantity
                String strqrt2 = String.valueOf(this.sales0002quantity);
                if(strqrt2 != null && strqrt2.length() > 0){
                    qrt = Long.parseLong( strqrt2 );
                }else{
                    qrt = 0;
                }
                tempFile001FIXTTL.writeQTY(qrt);

                // Amount
                String stramt2 = String.valueOf(this.sales0002amount);
                if(stramt2 != null && stramt2.length() > 0){
                    amt = Long.parseLong( stramt2 );
                }else{
                    amt = 0;
                }
                tempFile001FIXTTL.writeAMT(amt);

                break;

            // Quantity for records 3..5 is left at the zero written above.
            case 3:

                // Amount
                String stramt3 = String.valueOf(this.sales0003amount);
                if(stramt3 != null && stramt3.length() > 0){
                    amt = Long.parseLong( stramt3 );
                }else{
                    amt = 0;
                }
                tempFile001FIXTTL.writeAMT(amt);

                break;

            case 4:

                // Amount
                String stramt4 = String.valueOf(this.sales0004amount);
                if(stramt4 != null && stramt4.length() > 0){
                    amt = Long.parseLong( stramt4 );
                }else{
                    amt = 0;
                }
                tempFile001FIXTTL.writeAMT(amt);

                break;

            case 5:

                // Amount
                String stramt5 = String.valueOf(this.sales0005amount);
                if(stramt5 != null && stramt5.length() > 0){
                    amt = Long.parseLong( stramt5 );
                }else{
                    amt = 0;
                }
                tempFile001FIXTTL.writeAMT(amt);

                break;
            }
        }
        // Reports true regardless of what the write calls did.
        return true;
    }

    /**
     * Sales data file File048 writing
     */
    private boolean writesalesdata048reset(Context context, FileAll file02, String date, String calenderdate, String nowtime) {

        // Initialize the first data customizing
    	onMachineChanged();

        // Local variables
        final int EJ_DATA_LEN = 48;

        // Builds the eleven EJ lines in a first pass over the records, then writes them in a
        // second pass. onMachineChanged runs first so the width rules in makeEjDataRecord use the
        // current register type.
        String ejdata = "";
        int ejtype = 0;
        int rec = 0;

        // Holds one record's EJ type and text between the build pass and the write pass.
        class ejlist{
            private int ejtype = 0;
            private String data = "";

            public ejlist(int vejtype, String vdata){
                this.ejtype = vejtype;
                this.data = vdata;
            }
        }

        // Eleven slots indexed by record number minus one, so this method needs record numbers
        // 1..11, the range set on the headers earlier.
        ejlist[] ejlist_data = new ejlist[11];

        // Iterating File048EJ yields one instance per EJ record of file02.
        File048EJ file048EJ = new File048EJ(file02);

        // Data creation
        for (File048EJ tempFile048EJ : file048EJ) {

            // get rec
            rec = tempFile048EJ.getRecordNumber();

            switch (rec) {
            case 1:

                // Record 1 is the only one with EJ type 2; every other record gets type 0.
                ejtype = 2;

                // Record 1 is "999999", then "20" and the six-digit date, then "0000": 6 + 2 + 6 +
                // 4 = 18 characters, followed by 30 zeros to reach 48.
                StringBuilder sb = new StringBuilder();

                // Receipt number
                sb.append(this.SALESDATAMAINTENANCE_EJ_DATA_STARTRECORD_SEQUENCE_NUMBER);

                // Date time
                sb.append("20");
                sb.append(date);
                sb.append(this.SALESDATAMAINTENANCE_EJ_DATA_STARTRECORD_TIME);

                // Pad with 0 up to 48 bytes
                int padlen = EJ_DATA_LEN - sb.length();
                for(int db = 0; db < padlen; db ++){
                    sb.append("0");
                }

                // The StringBuilder is scoped to this case; only the finished string is kept.
                ejdata = sb.toString();
                break;

            case 2:
                ejtype = 0;
                // Record 2 is the current date and time in the device's date and time formats.
                ejdata = makeEjDataRecord(setFormatDateTime(context, calenderdate,nowtime),"");
                break;

            case 3:
                ejtype = 0;
                // Record 3 is the screen title as a left-aligned line.
                ejdata = makeEjDataRecord(getString(R.string.salesdatamaintenance_title),"");
                break;

            case 4:
                ejtype = 0;
                // Record 4 is the selected date, formatted without a time.
                ejdata = makeEjDataRecord(setFormatDate(context, date),"");
                break;

            case 5:
                ejtype = 0;
                // With Arabic as the device language, fixed Latin labels replace the names, and
                // the quantity is formatted by setQuantity.
                if("ar".equals(getLocalLanguage())){
                    ejdata = makeEjDataRecord("GROSS",setQuantity(this.sales0001quantity));
                }else{
                    ejdata = makeEjDataRecord(this.sales0001name,setQuantity(this.sales0001quantity));
                }
                break;

            case 6:
                ejtype = 0;
                // Amount lines have an empty label, so makeEjDataRecord pushes the amount to the
                // right end of the line.
                ejdata = makeEjDataRecord("",String.valueOf(getCurrencyData(context, this.sales0001amount)));
                break;

            case 7:
                ejtype = 0;
                if("ar".equals(getLocalLanguage())){
                    ejdata = makeEjDataRecord("NET",setQuantity(this.sales0002quantity));
                }else{
                    ejdata = makeEjDataRecord(this.sales0002name,setQuantity(this.sales0002quantity));
                }
                break;

            case 8:
                ejtype = 0;
                ejdata = makeEjDataRecord("",String.valueOf(getCurrencyData(context, this.sales0002amount)));
                break;

            case 9:
                ejtype = 0;
                if("ar".equals(getLocalLanguage())){
                    // Records 9..11 put the label and the formatted amount on the same line.
                    ejdata = makeEjDataRecord("CAID",String.valueOf(getCurrencyData(context, this.sales0003amount)));
                }else{
                    ejdata = makeEjDataRecord(this.sales0003name,String.valueOf(getCurrencyData(context, this.sales0003amount)));
                }
                break;
            case 10:
                ejtype = 0;
                if("ar".equals(getLocalLanguage())){
                    ejdata = makeEjDataRecord("CHID",String.valueOf(getCurrencyData(context, this.sales0004amount)));
                }else{
                    ejdata = makeEjDataRecord(this.sales0004name,String.valueOf(getCurrencyData(context, this.sales0004amount)));
                }
                break;
            case 11:
                ejtype = 0;
                if("ar".equals(getLocalLanguage())){
                    ejdata = makeEjDataRecord("CKID",String.valueOf(getCurrencyData(context, this.sales0005amount)));
                }else{
                    ejdata = makeEjDataRecord(this.sales0005name,String.valueOf(getCurrencyData(context, this.sales0005amount)));
                }
                break;
            default:
                ejtype = 0;
                // A record outside 1..11 gets its number as the label.
                ejdata = makeEjDataRecord(String.valueOf(rec),"");
                break;
            }
            // Stores the line at rec - 1; a record number above 11 or below 1 would fall outside
            // the array.
            ejlist_data[rec-1] = new ejlist(ejtype, ejdata);
        }

        // Redo Acquisition
        int inc = 0;
        // The second pass uses a running index rather than the record number, so it relies on the
        // new iterator yielding records in the same order as the first pass.
        for (File048EJ tempFile048EJ : new File048EJ(file02)) {

            // inc climbs from 0 and must stay below 11, the size of ejlist_data.
            ejtype = ejlist_data[inc].ejtype;
            ejdata = ejlist_data[inc].data;

            android.util.Log.d(TAG, "[" + String.valueOf(inc) + "],ejtype=[" + String.valueOf(ejtype) + "],data=[" + ejdata + "]");

            // set data type
            if(tempFile048EJ.writeEjTypeAndData(ejtype, ejdata) == false){

                // A failed write is only logged; the loop continues with the next record.
                android.util.Log.d(TAG, "tempFile048EJ.writeEjTypeAndData ERROR" );
            }
            inc = inc + 1;
        }

        // Returns true even when some writes failed.
        return true;
    }

    /**
     * amount of money getting
     */
    private String getCurrencyData(Context context,long amount){

        // Formats an amount for an EJ line: format with the register currency, swap the symbol for
        // " \" on three JP models in Japanese, then encode with the register character table.
        // Characters are kept only when the half-width width equals the byte count, and a
        // character whose byte is 0xff is dropped.
        String strRet = "";

        // Currency Symbol
        mRegSetType = RegConnectInfo.checkRegSetType();
        // Reassigns the mRegSetType field itself, so later display formatting also uses the type
        // read here.
        strRet = RegisterCurrency.format(amount, mRegSetType);

        // Symbol swap applies only to EY200JP, EY220JP and EY240JP with Japanese as the device
        // language.
        List<RegSetType> ereglist = Arrays.asList(RegSetType.EY200JP, RegSetType.EY220JP, RegSetType.EY240JP);
        String language = Locale.getDefault().getLanguage();

        if(ereglist.contains(mRegSetType) && language.equals("ja")){

            FormCurrencySymbol formCurrencySymbol;

                if (mRegSetType == RegSetType.EY200JP) {

                    // EY200JP replaces the full-width yen sign directly, giving a space and a
                    // single backslash in its place.
                    strRet = strRet.replace("￥"," \\");

                }else{

                    // The other two models look the symbol up in the register settings; nothing is
                    // replaced when none is found.
                    formCurrencySymbol = RegisterSettings.getFormCurrencySymbol(RegConnectInfo.getSelectRegCode(),mRegSetType);
                    if(formCurrencySymbol != null){

                        strRet = strRet.replace(formCurrencySymbol.getSym()," \\");
                    }
                }
        }

        byte[] tobyte = null;
        // One entry per char, so byte k can be matched to char k once the lengths are checked
        // equal below.
        String[] charlen = new String[strRet.length()];
        for (int lp = 0; lp < strRet.length(); lp++) {
            charlen[lp] = String.valueOf(strRet.charAt(lp));
        }

        try {

            if(context != null){
                // With a context the table is looked up through it; otherwise the context-free
                // overload is used.
                tobyte = strRet.getBytes(RegConnectInfo.getCharacterSetTable(context, null));
            }
            else{
                tobyte = strRet.getBytes(RegConnectInfo.getCharacterSetTable(null));
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // An unsupported encoding returns null instead of a string.
            return null;
        }
        String logical = "";

        // Without bytes the result stays the empty string.
        if(tobyte != null){
            // Half-width character string

            int strlenhankaku = strRet.length();
            // For JP models a double-width character counts as two, matching one byte per
            // half-width cell.
            if(mRegSetType.isJP()){
                strlenhankaku = StringLibrary.getCharZenkakuHankakuSize(strRet);
            }

            // Characters are copied only when width equals byte count, e.g. a 5-char amount
            // encoded to 5 bytes. A mismatch such as 5 chars giving 6 bytes, or an empty string,
            // returns "".
            if (strlenhankaku == tobyte.length && strlenhankaku > 0) {
                for (int k = 0; k < tobyte.length; k++) {
                    boolean flg = false;

                    // Is it a replacement character?
                    if (toUnsignedInt(tobyte[k]) == 0xff) {
                        flg = false;
                    } else {
                        flg = true;
                    }

                    if (flg == true) {
                        logical = logical + charlen[k];
                    }
                }
            }
        }

        // Example: "1,000" encoded to 5 bytes with no 0xff byte comes back unchanged.
        return logical;
    }
    /**
     * Masks off sign extension, so the byte -1 compares as 255 against 0xff.
     */
    private int toUnsignedInt( byte data ) {
        return data & 0xff;
    }

    /**
     * EJ data record creation
     */
    private String makeEjDataRecord(String cname, String price){

        // Builds one EJ text line: label, padding spaces, then the value, aimed at a 24-column
        // width. Example: label "GROSS" (5) and value "12.5" (4) give 24 - 5 - 4 = 15 spaces, 24
        // characters in all.
        String stritemname = cname;
        String strprice = price;
        int strlen0 = 0;
        int strlen1 = 0;

        // JP models measure both parts with getCharZenkakuHankakuSize so double-width text takes
        // two columns; other models use String.length.
        if(mRegSetType.isJP()){

            strlen0 = StringLibrary.getCharZenkakuHankakuSize(stritemname);
            strlen1 = StringLibrary.getCharZenkakuHankakuSize(strprice);

        }else{

            strlen0 = stritemname.length();
            strlen1 = strprice.length();
        }
        String rslt = "";
        int space = 0;
        int subrec = 0;

        // Adjust the item name
        space = 23 - strlen0 - strlen1;
        // When label and value together exceed 23 columns, known long labels are shortened before
        // padding.
        if (space < 0 ){
            // Abbreviate long item names

            stritemname = stritemname.replace("ESP.TIROIR","E.T");
            stritemname = stritemname.replace("CB.TIROIR","CB.T");
            stritemname = stritemname.replace("CR.TIROIR","CR.T");
            stritemname = stritemname.replace("CHQ.TIROIR","CHQ.T");

            stritemname = stritemname.replace("BAR/LADE","B/L");
            stritemname = stritemname.replace("KREDIT/LADE","K/L");
            stritemname = stritemname.replace("KRE/LADE","KRE/L");
            stritemname = stritemname.replace("SCHECK/LADE","SCH/L");
            // After shortening, the label width is recounted with length(), even on the JP path.
            strlen0 = stritemname.length();
        }

        // Label goes first, left-aligned.
        StringBuilder rp = new StringBuilder();

        // Paste the item name
        rp.append(stritemname);

        // 1 Output line: 24 characters (maximum number that can be printed in one line)
        subrec = 24 - strlen0 - strlen1;

        // When the parts already fill or exceed 24 columns, subrec is zero or negative and no
        // spaces are added, so the line can be longer than 24.
        for (int k = 0; k < subrec; k++) {
            rp.append(" ");
        }
        rp.append(strprice);
        rslt = rp.toString();

        return rslt;
    }

    /**
     * Get the current date-Format conversion
     */
    private String setFormatDateTime(Context context, String date, String time){

        // Joins "20", the six-digit date, the four-digit time and "00" into fourteen digits for
        // yyyyMMddHHmmss, then prints them with the device's short date and time formats. Shorter
        // inputs would make substring throw.
        StringBuilder sb = new StringBuilder();
        sb.append("20");
        sb.append(date.substring(0, 2));
        sb.append(date.substring(2, 4));
        sb.append(date.substring(4));
        sb.append(time.substring(0, 2));
        sb.append(time.substring(2));
        sb.append("00");

        String inputFormatDate = sb.toString();
        // getFormatDate gives a US-locale parser for Arabic, so the ASCII digits built above parse
        // there too.
        SimpleDateFormat sdfor = getFormatDate("yyyyMMddHHmmss");
        Date d = null;
        try {
            d = sdfor.parse(inputFormatDate);
        } catch (ParseException e) {}

        sb = new StringBuilder();
        // Device date and time formats follow the user's settings; the Arabic case below overrides
        // the result with a fixed pattern.
        java.text.DateFormat df = android.text.format.DateFormat.getDateFormat(getContext());
        sb.append(df.format(d));

        sb.append(" ");

        df = android.text.format.DateFormat.getTimeFormat(getContext());
        sb.append(df.format(d));

        String ret = sb.toString();

        //アラビア語用の別処理
        if("ar".equals(getLocalLanguage())){
            ret = getFormatDate("M/d/yy h:mm a").format(d);
        }
        return ret;
    }

    /**
     * Get the current date-Format conversion
     */
    private String setFormatDate(Context context, String date){

        StringBuilder sb;
        // Same construction as setFormatDateTime with a zero time, producing only the date part.
        sb = new StringBuilder();
        sb.append("20");
        sb.append(date.substring(0, 2));
        sb.append(date.substring(2, 4));
        sb.append(date.substring(4));
        sb.append("000000");

        String inputFormatDate = sb.toString();
        // The pattern uses hh, the 1..12 hour field, to read the "00" hour digits.
        SimpleDateFormat sdfor = getFormatDate("yyyyMMddhhmmss");
        Date d = null;
        try {
            d = sdfor.parse(inputFormatDate);
        } catch (ParseException e) {}

        sb = new StringBuilder();
        java.text.DateFormat df = android.text.format.DateFormat.getDateFormat(getContext());
        sb.append(df.format(d));

        String ret = sb.toString();
        if ("ar".equals(getLocalLanguage())) {
            //アラビア語用の別処理
            ret = getFormatDate("M/d/yy").format(d);
        }
        return ret;
    }

    /**
     * Sales data file File001 reading
     */
    private boolean readsalesdata001(FileAll file01){


        // Log-only dump of each File001 record: number, trimmed character text, quantity and
        // amount.
        int rec = 0;
        String charactor = "";
        long qrt = 0;
        long amt = 0;

        /*===============================
         * File001 - Fixed Total (Total Counters)
         * Reading
         * (reading records and data)
         *===============================*/

        File001FIXTTL file001FIXTTL = new File001FIXTTL(file01);
        for (File001FIXTTL tempFile001FIXTTL : file001FIXTTL) {
            // get record
            rec = tempFile001FIXTTL.getRecordNumber();

            // Trimmed so padding does not appear in the log line.
            charactor = tempFile001FIXTTL.readCharacter().trim();
            qrt = tempFile001FIXTTL.readQTY();
            amt = tempFile001FIXTTL.readAMT();

            android.util.Log.d(TAG, "rec=[" + String.valueOf(rec) + "],charactor=[" + charactor + "],qrt=[" + String.valueOf(qrt) + "],amt=[" + String.valueOf(amt) + "]");
        }
        return true;
    }

    /**
     * Sales data file File048 reading
     */
    private boolean readsalesdata048(FileAll file01){

        // Log-only dump of each File048 EJ record: number, type, text and the dummy field.
        int rec = 0;
        int ejtype = 0;
        String ejdata = "";
        int ejdummy = 0;

        File048EJ file048EJ = new File048EJ(file01);
        for (File048EJ tempFile048EJ : file048EJ) {
            // get record
            rec = tempFile048EJ.getRecordNumber();

            ejtype = tempFile048EJ.readEjType();
            ejdata = tempFile048EJ.readEjData();
            ejdummy = tempFile048EJ.readEjDummy();

            android.util.Log.d(TAG, "rec=[" + String.valueOf(rec) + "],type=[" + String.valueOf(ejtype) + "],data=[" + ejdata + "],dummy=[" + String.valueOf(ejdummy) + "]");
        }
        return true;
    }

    /**
     * Get decimal point
     */
    private String getDecimalFormatSymbol(){

        // The separator comes from the default locale, except with Arabic as the device language,
        // where US symbols give '.'. A non-DecimalFormat instance falls back to ".".
        NumberFormat formatter00 = NumberFormat.getInstance();
        if("ar".equals(getLocalLanguage())){
            //アラビア語用に、米国設定にて
            formatter00 = DecimalFormat.getInstance(Locale.US);
        }
        if(formatter00 instanceof DecimalFormat) {
            DecimalFormat df = (DecimalFormat) formatter00;
            DecimalFormatSymbols symbol = df.getDecimalFormatSymbols();

            return String.valueOf(symbol.getDecimalSeparator());
        }
        return ".";
    }


    /**
     * Quantity data format changes
     */
    private String setQuantity(long input){

        // Convert to character string
        String rsltinput = "";
        // Formats a quantity with four implied fractional digits. Trailing fractional zeros turn
        // into spaces, so the text keeps its width: 12345 gives "1.2345", 15000 gives "1.5   " and
        // 20000 gives "2    ".
        String gettrunk = "";
        String getdot = "";
        String getcount = "";
        int inputlen = 0;

        // A negative quantity is formatted by its magnitude, with the sign in front.
        if(input < 0){
            return "-" + setQuantity(-input);
        }

        // Digit count picks the branch: four or fewer digits means a value below 1.
        rsltinput = String.valueOf(input);
        inputlen = rsltinput.length();

        // Below 1 the digits are left-padded to four and the fourth is cut, e.g. 25 becomes
        // "0025", then "002", then "0.002". 5000 becomes "5   ", then "5  ", then "0.5  ".
        if(inputlen <= 4){
            // 0.000～0.999

            // Trailing zeros of the fractional part become spaces
            gettrunk = dec0cutsp(rsltinput);

            if(gettrunk.length() > 0){
                // dec0cutsp keeps the length, so these pad counts depend only on the original
                // digit count.
                if(rsltinput.length() == 1){
                    rsltinput = "000" + gettrunk;
                }else if(rsltinput.length() == 2){
                    rsltinput = "00" + gettrunk;
                }else if(rsltinput.length() == 3){
                    rsltinput = "0" + gettrunk;
                }else{
                    rsltinput = gettrunk;
                }

                // Only three fractional digits are printed in this branch; the fourth digit is
                // cut.
                if(rsltinput.length() == 4){
                    // Output only3 digits
                    rsltinput = rsltinput.substring(0, 3);
                }
                rsltinput = "0." + rsltinput;
            }else{
                // Convert below the decimal point to0
                rsltinput = "0";
            }
        }else {
            // 1000 and above

            getcount = inputlen - 4 + "";

            // Get the decimal part
            getdot = rsltinput.substring(Integer.parseInt(getcount));

            // Get the integer part
            rsltinput = rsltinput.substring(0, Integer.parseInt(getcount));

            // Trailing zeros of the fractional part become spaces
            gettrunk = dec0cutsp(getdot);

            // The last four digits give the fraction and the rest the integer part. dec0cutsp
            // keeps four characters, so this check passes for every value in this branch.
            if(gettrunk.length() > 0){
                // There are decimal parts followed by a decimal point
                if(gettrunk.length() == 4){
                    // getdot has four characters here, so this substring keeps gettrunk unchanged.
                    gettrunk = gettrunk.substring(0, getdot.length());
                }

                // An all-zero fraction gives the integer followed by four spaces, with no
                // separator.
                if(gettrunk.equals("    ")){
                    // When the decimal part is all0, it will be an integer only here.

                    rsltinput = rsltinput + "    ";
                }
                else {
                    // Values of 1 and above use the locale separator from getDecimalFormatSymbol,
                    // while the branch below 1 writes "." directly.
                    rsltinput = rsltinput + getDecimalFormatSymbol() + gettrunk;
                }
            }
        }

        // Zero reaches here as "0.000" (from "0" through " ", then "000 ", then "000") and is
        // printed as "0" plus four spaces.
        if(rsltinput.equals("0.000")){
            // When it is all0, cut although the period is before it
            rsltinput = "0    ";
        }

        return rsltinput;
    }

    /**
     * Replace the trailing zeros of a character string with spaces
     */
    private String dec0cutsp(String data){
        // Result
        String setdata = "";
        // One space per cut zero
        String deletedata = "";

        // Strips trailing '0' characters one at a time and counts them, so "1200" becomes "12  ",
        // "000" becomes "   " and "" stays "".
        String tempdata = data;
        int lp = tempdata.length();
        for(int k = 0; k < lp; k ++){
            if(tempdata.length() > 0){
                if(tempdata.substring(tempdata.length()-1).equals("0")){
                    // Cut the end0
                    tempdata = tempdata.substring(0, tempdata.length()-1);

                    // Add a space for the cut zero
                    deletedata = deletedata + " ";
                }else{
                    // Exit loop
                    break;
                }
            }else{
                break;
            }
        }
        // Spaces are appended at the end, so the result has the same length as the input.
        setdata = tempdata + deletedata;
        return setdata;
    }

    /**
     * Add a line
     */
    private void addrecordfile(String filename, int count){
        // Local storage acquisition
        File file01 = new File(filename);

        // Appends 1 + count × 24 + 1 zero characters to the file. For count 3 that is 1 + 72 + 1 =
        // 74.
        int k = 0;
        int lp = 0;

        try {
            // Opened in append mode, so existing content is kept and the zeros go at the end.
            FileWriter filewr = new FileWriter(file01, true);

            // Header
            filewr.write(0x00);

            // Add a line
            for(k = 0; k < count ; k ++){
                // EJ_DATA_LEN_SETTEI is a static field declared after this method, and Java
                // resolves it regardless of that order.
                for(lp = 0; lp < this.EJ_DATA_LEN_SETTEI; lp ++){
                    filewr.write(0x00);
                }
            }

            // End of footer
            filewr.write(0x00);
            // On IOException the stack trace is printed and the file may hold a partial append.
            filewr.close();
        }catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Zero characters written per added record in addrecordfile.
     */
    private static int EJ_DATA_LEN_SETTEI = 24;

    /**
     * Refurbishment of sales data file EJ start line
     * File capacity correction processing
     */
    private void salesfileremake(Context context,String regCode, String filename){

        // Brings the file to the size the 1..11 EJ layout implies. When the file is larger it is
        // cut to that size; when it is smaller, zero records are appended until file 48 has 11.
        long endpoint = 0;
        int len = 0;
        int filerec = 0;
        int startrec = 0;
        int endrec = 0;
        int fdata001count = 0;
        int fdata001len = 0;
        int fdata048count = 0;
        int fdata048len = 0;

        int alldata = 0;

        // Locate to end file
        File file01 = new File(filename);
        // File size before any change, compared with the computed size below.
        endpoint = file01.length();

        android.util.Log.d(TAG, "[" + filename + "]:filesize=" + String.valueOf(endpoint));

        // Sales data file
        FileAll filedata = new FileAll(filename, FileAll.FILE_TYPE.SALES);
        // Parsed once; the header writes in the loop below use this scan.
        filedata.scan(false);
        List<FileModel> list = filedata.mListFileModel;

        for (FileModel mFileModel : list) {

            // Reset per file model, so each model reports the values of its last section, or 0
            // when it has none.
            len = 0;
            startrec = 0;
            endrec = 0;

            for (SectionF sectionF: mFileModel.mListSectionF) {

                // File number
                filerec = mFileModel.getFileNo();

                // len,Start rec,End rec
                len = sectionF.mSectionFHeader.mLEN;
                startrec = sectionF.mSectionFHeader.mStartRec;
                endrec = sectionF.mSectionFHeader.mEndRec;

                // A file 48 header whose end record is not 11 is set to 1..11, even when it was
                // larger.
                if(filerec == 48){
                    if(this.SALESDATAMAINTENANCE_EJ_ENDREC != endrec){
                        // Start rec,Reset communication number to end rec
                        sectionF.mSectionFHeader.writeSectionFHeaderStartRecEndRec(this.SALESDATAMAINTENANCE_EJ_STARTREC,this.SALESDATAMAINTENANCE_EJ_ENDREC);
                    }
                }
            }

            // Record File number
            filerec = mFileModel.getFileNo();

            android.util.Log.d(TAG, "fileNo=[" + String.valueOf(filerec) + "]" + " startrec=[" + String.valueOf(startrec) + "]" + " endrec=[" + String.valueOf(endrec) + "]" );
            // The counts and lengths come from the headers as read before the rewrite, so
            // fdata048count is the old end record.
            if(filerec == 1){
                // a File001 data File byte check processing
                fdata001count = endrec;
                fdata001len = len;

            }else if (filerec == 48){
                // a File048 data File byte check processing
                fdata048count = endrec;
                fdata048len = len;
            }
        }
        android.util.Log.d(TAG, "fdata001count=[" + String.valueOf(fdata001count) + "]" + ",fonedata001len=[" + String.valueOf(fdata001len) + "]");
        android.util.Log.d(TAG, "fdata048count=[" + String.valueOf(fdata048count) + "]" + ",fonedata048len=[" + String.valueOf(fdata048len) + "]");

        // Value to be cut
        alldata =
                // File001 File head
                37 +
                // File001 data
                fdata001len * fdata001count +
                32 +
                // File048 File head
                37 +
                // File048 data
                SALESDATAMAINTENANCE_EJ_ENDREC * fdata048len;
        android.util.Log.d(TAG, "salesfileremake cut filesize=" + String.valueOf(alldata));


        // Example: with fdata001len 20, fdata001count 5 and fdata048len 25, alldata is 37 + 100 +
        // 32 + 37 + 275 = 481. A larger file is cut to 481 bytes; a smaller one gets zero records
        // appended.
        if(alldata < endpoint){
            // The value to be truncated is smaller than the value obtained from the byte of the data file, so cut it
            StringBuilder sb = new StringBuilder();
            sb.append(new PhoneInfo(context).getSalesFileFolder(regCode));
            sb.append(REG_SALESDATAMAINTENANCE_CUT_FILE);
            String cutfile = sb.toString();
            try {
                // The first alldata bytes go to the temporary file, which is copied back over the
                // original and then deleted; any exception is printed and the file is left as it
                // was at that step.
                this.split(filename, cutfile, alldata);
                this.filecopy(cutfile, filename);
                this.filedelete(cutfile);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Locate to end file
            file01 = new File(filename);
            // Re-read only to log the size after the cut.
            endpoint = file01.length();
            android.util.Log.d(TAG, "修正後[" + filename + "]:filesize=" + String.valueOf(endpoint));

        }else if(alldata > endpoint){
            // The value to be truncated is larger than the value obtained from the data file, so add
            if(SALESDATAMAINTENANCE_EJ_ENDREC > fdata048count){
                // Appends one record for each missing EJ record; for example an old end record of
                // 8 adds 3. Nothing is added once the count reaches 11.
                this.addrecordfile(filename, SALESDATAMAINTENANCE_EJ_ENDREC - fdata048count);
            }
        }

    }

    /**
     * 先頭からサイズ分を別ファイルへ切り出し
     */
    private void split(String source, String dest, int size) throws Exception {
        // Copies the first size bytes of source into dest. dest is created only when the first
        // byte is read, so an empty source produces no file.
        BufferedInputStream bis = new BufferedInputStream(new FileInputStream(new File(source)));
        BufferedOutputStream bos = null;
        int count = 0, b = 0;
        boolean isFinished = true;

        // Reads one byte at a time until end of input or until size bytes have been written.
        while (true) {
            // バイトを読む
            if ((b = bis.read()) == -1) {
                break;
            }

            // 書き込みファイルがオープンされていない場合、オープンする
            if (isFinished) {
                // isFinished is only true on the first pass, so dest is opened exactly once.
                File toFile = new File(dest);
                toFile.createNewFile();
                bos = new BufferedOutputStream(new FileOutputStream(toFile));
                isFinished = false;
                count = 0;
            }

            // ファイルに読み出したbyteを書き込む
            bos.write(b);
            // Flushed after every byte, so everything written so far reaches dest if a later read
            // throws.
            bos.flush();

            // サイズになったら終了
            if (++count >= size) {
                // count is checked after the write, so a size of 0 or less still copies one byte.
                break;
            }
        }

        // bos stays null when source was empty, hence the check.
        if (bos != null) {
            bos.flush();
            bos.close();
        }

        bis.close();
    }

    /**
     * ファイルコピー
     */
    private void filecopy(String sourcefile, String destfile) {
        // Null or empty paths make this a no-op.
        if (sourcefile != null && sourcefile.length() > 0) {
            if (destfile != null && destfile.length() > 0) {
                File sourceFile = new File(sourcefile);
                File destFile = new File(destfile);

                FileChannel source = null;
                FileChannel destination = null;

                try {
                    // FileOutputStream truncates destfile, so the copy replaces its old contents.
                    source = new FileInputStream(sourceFile).getChannel();
                    destination = new FileOutputStream(destFile).getChannel();
                    long size = source.size();
                    long position = 0;
                    // transferTo can move fewer bytes than requested, so the loop repeats until
                    // position reaches the source size.
                    while (position < size) {
                        position += source.transferTo(position, size - position, destination);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (source != null) {
                            source.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        if (destination != null) {
                            destination.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * ファイル削除
     */
    private void filedelete(String filename) {
        // Skips null, empty or missing paths; the delete result is not checked.
        if (filename != null && filename.length() > 0) {
            File localFile = new File(filename);
            if (localFile.exists()) {
                localFile.delete();
            }
        }
    }

    /**
     * Register transmission
     */
    private ExResult cloudsendsalesdatadeal(Context context,String registerid){

        // Local storage acquisition
        PhoneInfo phoneInfo = new PhoneInfo(context);
        // Compresses the maintenance file to a timestamped name in the same folder, sends it, then
        // deletes the compressed copy whatever the outcome. dataconnecterror is set from the
        // sender on error and reset to result 0 otherwise.
        StringBuilder sb = new StringBuilder();
        sb.append(phoneInfo.getSalesFileFolder(registerid));
        sb.append(BluetoothRegDataDeal.REG_SALESDATAMAINTENANCE_FILE);
        String receivedFile048Z = sb.toString();
        android.util.Log.d(TAG, "receivedFile048Z=[" + receivedFile048Z + "]");
        SimpleDateFormat sdfor = getFormatDate("yyyyMMddHHmmss");
        sb = new StringBuilder();
        sb.append(new PhoneInfo(context).getSalesFileFolder(registerid));
        // Name is base name, "_", the current yyyyMMddHHmmss and the extension, so each upload
        // uses a new file.
        sb.append(BluetoothRegDataDeal.REG_SALESDATAMAINTENANCE_FILE_NAME);
        sb.append("_");
        sb.append(sdfor.format(Calendar.getInstance().getTime()));
        sb.append(BluetoothRegDataDeal.REG_SALESDATAMAINTENANCE_FILE_EXT);
        String receivedFile048ZComp = sb.toString();

        // Sales data file
        FileAll fileSaaSApMs = new FileAll(receivedFile048Z,FileAll.FILE_TYPE.SALES);
        fileSaaSApMs.scan(false);
        // compressSelectedFiles writes the compressed form of the scanned file to
        // receivedFile048ZComp.
        fileSaaSApMs.compressSelectedFiles(receivedFile048ZComp, null);

        android.util.Log.d(TAG, "receivedFile048Z(compressed)=[" + receivedFile048ZComp + "]");

        ExResult ret = null;

        // Register transmission
        CloudSendSalesData cloudsd = new CloudSendSalesData(context);
        // Runs on the task's background thread; the call blocks until the send completes.
        ret = cloudsd.sendRequest(registerid, 1, receivedFile048ZComp);
        android.util.Log.d(TAG, "cloudsendsalesdatadeal CloudSendSalesData Result: " + ret);

        // Both branches delete the compressed file; only the error branch keeps the sender's error
        // details.
        if(ret == ExResult.ERROR){
            // Erroneous Data Compression File Deletion
            filedelete(receivedFile048ZComp);
            this.dataconnecterror = cloudsd.getErrorResult();
            android.util.Log.d(TAG, "cloudsendsalesdatadeal CloudSendSalesData error detail :" + this.dataconnecterror.getErrorMessage() + ",errorno=" + String.valueOf(this.dataconnecterror.getResult()));
        } else {
            // Compressed file deletion
            filedelete(receivedFile048ZComp);

            // The error object is created on first success and reused, so its result is reset to 0
            // instead of keeping an older error.
            if(this.dataconnecterror == null){
                this.dataconnecterror = new DataConnectError();
            }
            this.dataconnecterror.setResult(0);
            this.dataconnecterror.setErrorMessage("");
        }

        return ret;
    }

    /**
     * Register reception
     */
    private ExResult cloudreceivesalesdatadeal(Context context,String registerid){

        ExResult ret = null;
        String selectdate = "";

        // The selected start date is used as both ends of the range, so the receive covers that
        // one day.
        selectdate = getFormatDate("yyyyMMdd").format(getSelectedStartDate());

        android.util.Log.d(TAG, "cloudreceivesalesdatadeal selectdate=" + selectdate);

        // Register reception
        CloudReceiveSalesData cloudrs = new CloudReceiveSalesData(getActivity());
        // The register code comes from getSelectedRegCode rather than the registerid argument.
        ret = cloudrs.sendRequest(getSelectedRegCode(), 2, selectdate, selectdate);
        // setDays and setDataType are called after sendRequest has already returned.
        cloudrs.setDays(selectdate, selectdate);
        cloudrs.setDataType(1);
        android.util.Log.d(TAG, "cloudsendsalesdatadeal CloudReceiveSalesData Result: " + ret);

        if(ret == ExResult.ERROR){
            this.dataconnecterror = cloudrs.getErrorResult();
            android.util.Log.d(TAG, "cloudreceivesalesdatadeal CloudReceiveSalesData error detail :" + this.dataconnecterror.getErrorMessage() + ",errorno=" + String.valueOf(this.dataconnecterror.getResult()));
        } else {
            if(this.dataconnecterror == null){
                this.dataconnecterror = new DataConnectError();
            }
            this.dataconnecterror.setResult(0);
            this.dataconnecterror.setErrorMessage("");
            // Entries are mapped by position: 0 and 1 fill the quantity/amount pairs, 2..4 fill
            // only amounts, and names come from "item". Entries past the fifth are ignored, and
            // missing ones leave the zeros set by variableinit.
            JSONArray itemArray = cloudrs.getJsonResult();

            for(int i = 0; i < itemArray.size(); i++)
            {
                //リスト取得
                JSONObject itemObject = itemArray.getJSONObject(i);

                //値セット
                itemObject.getString("record");
                String item = itemObject.getString("item");
                long qty = itemObject.getLong("qty");
                long amount = itemObject.getLong("amount");

                // These writes run on the background thread; the UI reads them in onPostExecute,
                // after doInBackground has finished.
                switch (i) {

                case 0:
                    this.sales0001quantity_org = qty;
                    this.sales0001amount_org = amount;
                    this.sales0001name = item;
                    break;
                case 1:
                    this.sales0002quantity_org = qty;
                    this.sales0002amount_org = amount;
                    this.sales0002name = item;
                    break;

                case 2:
                    this.sales0003amount_org = amount;
                    this.sales0003name = item;
                    break;

                case 3:
                    this.sales0004amount_org = amount;
                    this.sales0004name = item;
                    break;
                case 4:
                    this.sales0005amount_org = amount;
                    this.sales0005name = item;
                    break;

                }
            }

        }
        return ret;
    }

    /**
     * スレッド開始
     */
    private void clouddatadealTaskstart(int mode) {
        // SERIAL_EXECUTOR runs these tasks one at a time, so after quick machine or date changes
        // the task started last writes its results last.
        CloudeDataDealTask task = new CloudeDataDealTask(mode);
        // A new task object is made per call, since an AsyncTask instance can be executed only
        // once.
        task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * Runs one cloud exchange off the UI thread behind a progress dialog, then updates the screen
     * or reports the RENEW result.
     */
    private class CloudeDataDealTask extends AsyncTask<Void, Void, Object> {

        private int mode = 0;
        private CustomizedProgressDialog mCustomizedProgressDialog = null;

        public CloudeDataDealTask(int vmode) {
            this.mode = vmode;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // RENEW keeps the send title; only START switches to the receive title.
            String processdialogdefaulttitle = getString(R.string.senddatatocloudservice_processdialog_title);

            String processdialogtitle = processdialogdefaulttitle;

            if (mode == CLOUDDATADEALTASK_MODE_START) {
                processdialogtitle = getString(R.string.dialog_title_process_receivesales);
            }

            // Processing Dialog
            mCustomizedProgressDialog = new CustomizedProgressDialog(getContext());
            mCustomizedProgressDialog.setMessage(processdialogtitle);
            mCustomizedProgressDialog.setProgressStyle(CustomizedProgressDialog.PROGRESSDIALOG_STYLE_MATERIAL);
            // Max and progress of 0 give the dialog no measured progress.
            mCustomizedProgressDialog.setProgressBarMax(0);
            mCustomizedProgressDialog.setProgressBarProgress(0);
            mCustomizedProgressDialog.show();
        }

        @Override
        protected Object doInBackground(Void... params) {

            // RENEW receives only when the send returned SUCCESS, so the totals shown afterwards
            // come after the upload; on failure dataconnecterror holds the send error.
            if(this.mode == CLOUDDATADEALTASK_MODE_START){
                cloudreceivesalesdatadeal(getActivity(),mRegisterSerialNo);
            }else if(this.mode == CLOUDDATADEALTASK_MODE_RENEW){
                if(cloudsendsalesdatadeal(getActivity(),mRegisterSerialNo) == ExResult.SUCCESS){
                    cloudreceivesalesdatadeal(getActivity(),mRegisterSerialNo);
                }
            }
            return null;
        }

        protected void onPostExecute(Object result) {
            super.onPostExecute(result);

            // Close processing dialog
            if (mCustomizedProgressDialog != null) {
                mCustomizedProgressDialog.dismiss();
            }

            // START only repaints the cells with the newly received totals.
            if(this.mode == CLOUDDATADEALTASK_MODE_START){
                setControlDeal();
            } else if(this.mode == CLOUDDATADEALTASK_MODE_RENEW){
                String completedialogtitle = getString(R.string.salesdatamaintenance_end_dialog_title);

                String msg = getString(R.string.salesdatamaintenance_end_dialog_message);

                int cdresult = 0;

                // When the send succeeded, the receive has overwritten dataconnecterror, so
                // cdresult reflects the receive.
                if(dataconnecterror != null){
                    cdresult = dataconnecterror.getResult();

                    // Error message display
                    if(cdresult < 0){
                        completedialogtitle = getString(R.string.dialog_title_error);
                        msg = dataconnecterror.getErrorMessage();
                        // Code -1002 shows the error_cloudservice string instead of the server
                        // message.
                        switch(cdresult){
                        case -1002:
                            msg = getString(R.string.error_cloudservice);
                            break;
                        default:
                            break;
                        }
                    }
                }

                android.util.Log.d(TAG, "cloudreceivesalesdatadeal detail :" + msg + ",errorno=" + String.valueOf(cdresult));

                // A missing error object counts as success, as cdresult stays 0.
                if(cdresult >= 0){
                	// Update reload flag
                	setReloadCloud(true);

                    // Entered values are cleared after a successful renew so the button hides and
                    // the cells show zero; received totals are kept.
                    sales0001quantity = 0;
                    sales0001amount = 0;
                    sales0002quantity = 0;
                    sales0002amount = 0;
                    sales0003amount = 0;
                    sales0004amount = 0;
                    sales0005amount = 0;

                    setControlDeal();
                }

                // The result dialog is shown for both success and error.
                MaterialDlg dlg = new MaterialDlg(getActivity());
                dlg.setTitle(completedialogtitle);
                dlg.setMessage(msg);
                dlg.setPositiveButton(getString(R.string.dialog_button_ok),  null );
                dlg.show();

            }
         }
         /**
          * Tolerates a detached fragment, where getActivity returns null.
          */
         private void setReloadCloud(boolean reload){
             MainActivity act = (MainActivity)getActivity();
             if(act != null){
                 act.setReloadCloud(reload);
             }
         }
    }

    /**
     * 現在の言語を取得
     * アラビア語など英語以外の言語でも算数字を使うために、日付部分は固定の US ロケールで処理する必要あり
     */
    private String getLocalLanguage(){
        // Returns a language code such as "ar" or "ja", which this class compares to choose Arabic
        // and Japanese handling.
        return Locale.getDefault().getLanguage();
    }

    /**
     * SimpleDateFormat を取得
     * 現在の言語に関わらず算数字を使うため、アラビア語の場合は英語を指定
     *
     * @param pattern 形式
     */
    private SimpleDateFormat getFormatDate(String pattern){
        // A new formatter per call, so the background task and the UI thread never share one
        // SimpleDateFormat instance.
        SimpleDateFormat f = new SimpleDateFormat(pattern);
        if ("ar".equals(getLocalLanguage())) {
            f = new SimpleDateFormat(pattern, Locale.US);
        }
        return f;
    }
}
