/*
 * Lets the user pick one of three backend servers and, once they confirm, saves that choice, wipes
 * local app data and returns to the login screen. Tapping a list row opens a confirmation dialog
 * through showDialog. The "Other" row also shows an editable URL field with a default value
 * already filled in. On OK, the row position and its URL are committed to the private
 * DEVELOPER_MODE preferences. clearDate then deletes cached documents and per-registration data,
 * unpairs flagged Bluetooth devices, blanks the cloud credentials, finishes the activity and
 * starts Login.
 */
package jp.co.dradania.exconnect.ui;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import jp.co.dradania.exconnect.Login;
import jp.co.dradania.exconnect.R;
import jp.co.dradania.exconnect.connectdb.ConnectDataBase_SP001;
import jp.co.dradania.exconnect.connectdb.ConnectDataBase_SR001;
import jp.co.dradania.exconnect.connectlibrary.ChangeURL;
import jp.co.dradania.exconnect.connectlibrary.PhoneCommon;
import jp.co.dradania.exconnect.connectlibrary.RegConnectInfo;
import jp.co.dradania.exconnect.custom.CustomActivity;
import jp.co.dradania.exconnect.custom.CustomFragment;
import jp.co.dradania.exconnect.utils.MaterialDlg;

public class SwitchServerFragment extends CustomFragment {

    /**
     * Name of the private SharedPreferences file for the server choice. SERVER_MODE stores the
     * list position (0, 1 or 2) and SERVER_STRING stores the base URL picked for it.
     */
    public static final String DEVELOPER_MODE = "DEVELOPER_MODE";
    public static final String SERVER_MODE = "SERVER_MODE";
    public static final String SERVER_STRING = "SERVER_STRING";

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // onViewCreated expects this layout to contain a ListView with id list_view.
        View view = inflater.inflate(R.layout.about_container, container, false);
        // set the title name in header
        ((CustomActivity) getActivity()).setActionBarTitle("Switch Server");
        return view;
    }

    /**
     * The enum of the menu contents.
     */
    enum SwitchServerContents {
        /*0*/MAIN(0, "Main Server") {},
        /*1*/DEVELOPMENT(1, "Development") {},
        /*2*/OTHER(2, "Other") {};

        /**
         * Constructor
         */
        SwitchServerContents(int position, String name) {
            // mPosition is the row index the entry is shown at, and mName is its visible label.
            this.mPosition = position;
            this.mName = name;
        }

        /**
         * Obtain the enum object
         * @param position position
         * @return enum object
         */
        static SwitchServerContents getSwitchServerContents(int position) {
            // A linear scan over the constants. A position with no match, such as 5 or -1, falls
            // back to MAIN instead of returning null.
            for (SwitchServerContents contents : values()) {
                if (contents.mPosition == position) return contents;
            }
            return MAIN;
        }

        /**
         * Handle the action
         * @param app SwitchServerFragment
         */
        void action(SwitchServerFragment app){

        }

        /** Character of contents  */
        String mName;

        /** position of the contents */
        int mPosition;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected CalendarType getCalendarType() {
        return CalendarType.INVISIBLE;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onMachineChanged() {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // Labels are added in mPosition order so that the adapter position equals the enum
        // position, e.g. tapping "Other" yields position 2.
        List<String> lists = new ArrayList<>();
        lists.add(SwitchServerContents.MAIN.mName);
        lists.add(SwitchServerContents.DEVELOPMENT.mName);
        lists.add(SwitchServerContents.OTHER.mName);

        final ArrayAdapter gradeAdapter = new ArrayAdapter(getContext(),
                android.R.layout.simple_list_item_1, lists);

        ListView listView = (ListView) view.findViewById(R.id.list_view);

        listView.setAdapter(gradeAdapter);
        listView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                // Positions 0 and 1 get a plain message dialog. Only position 2 passes true, which
                // attaches the URL editor.
                if (position == 0) {
                    showDialog(false, position);
                }
                if (position == 1) {
                    showDialog(false, position);
                }
                if (position == 2) {
                    showDialog(true, position);
                }
            }
        });
    }

    private void showDialog(boolean isOtherServer, final int position ){
        final MaterialDlg dlg = new MaterialDlg(getActivity());
        dlg.setTitle("Confirmation");
        // The other_server view is inflated for every position so that editText exists for the OK
        // callback. It is only shown in the dialog when isOtherServer is true.
        View otherServerView = getLayoutInflater().inflate(R.layout.other_server, null);
        final EditText editText = (EditText) otherServerView.findViewById(R.id.edit_other_server);
        TextView textView = (TextView) otherServerView.findViewById(R.id.textview_other_server);
        if (isOtherServer) {
            editText.setText("https://dev-server.example/api/");

            // Places the cursor after the prefilled URL so the user can edit its end directly.
            editText.setSelection(editText.getText().length());

            textView.setText("Are you sure to switch the server?\nIf you tap OK, you can go back to the " +
                    "Account Setting Window. With this operation, App data is cleared but Server data is NOT cleared." + "\n");

            dlg.customView(otherServerView, false);

        } else {
            dlg.setMessage("Are you sure to switch the server?\nIf you tap OK, you can go back to the " +
                    "Account Setting Window. With this operation, App data is cleared but Server data is NOT cleared." + "\n");
        }
        dlg.setPositiveButton("OK",
                new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        SharedPreferences.Editor provisionalRegistrationPrefs =
                                getActivity().getSharedPreferences(DEVELOPER_MODE, Activity.MODE_PRIVATE).edit();

                        // The row position is stored next to the URL. For position 2,
                        // SERVER_STRING holds whatever was typed, and an empty field is saved as
                        // an empty string.
                        provisionalRegistrationPrefs.putInt(SERVER_MODE,position);
                        if(position == 2){
                            provisionalRegistrationPrefs.putString(SERVER_STRING,editText.getText().toString());
                        }else if(position == 1){
                            // Development stores ChangeURL.DEV_SERVER's URL and Main stores
                            // ChangeURL.SERVER's URL, so the prefilled "Other" text is only used
                            // when position 2 is confirmed.
                            provisionalRegistrationPrefs.putString(SERVER_STRING,ChangeURL.DEV_SERVER.getURL());
                        }else if(position == 0){
                            provisionalRegistrationPrefs.putString(SERVER_STRING,ChangeURL.SERVER.getURL());
                        }

                        // commit writes synchronously, so the choice is on disk before clearDate
                        // finishes the activity and opens Login.
                        provisionalRegistrationPrefs.commit();
                        clearDate();
                        InputMethodManager manager = (InputMethodManager) getContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);

                        // Hides any keyboard opened by the "Other" URL field.
                        manager.hideSoftInputFromWindow(getView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                });
        dlg.setNegativeButton("Cancel",
                new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                    }
                });
        dlg.show();
    }

    /**
     * Deletes locally held data so the app starts fresh against the newly chosen server, then
     * hands control to Login. The steps run in this order: cached document files, per-registration
     * folders and records, cloud account values, the IV_KEY preferences, and finally the activity
     * switch.
     */
    public void clearDate(){

        final File fileToDeleteFirst = new File("/data/data/jp.co.dradania.exconnect/files/termsandconditionsofservice.htm");
        // A path that is missing or is a directory is skipped. The result of delete is ignored, so
        // a failed deletion does not stop the remaining steps.
        if (fileToDeleteFirst.isFile()){
            if(fileToDeleteFirst.exists()){
                fileToDeleteFirst.delete();
            }
        }

        final File fileToDeleteSecond = new File("/data/data/jp.co.dradania.exconnect/files/dataprocessing.htm");
        if (fileToDeleteSecond.isFile()){
            if(fileToDeleteSecond.exists()){
                fileToDeleteSecond.delete();
            }
        }

        final File fileToDeleteThree = new File("/data/data/jp.co.dradania.exconnect/files/privacynotice.html");
        if (fileToDeleteThree.isFile()){
            if(fileToDeleteThree.exists()){
                fileToDeleteThree.delete();
            }
        }

        final File fileToDeleteFour = new File("/data/data/jp.co.dradania.exconnect/files/history.html");
        if (fileToDeleteFour.isFile()){
            if(fileToDeleteFour.exists()){
                fileToDeleteFour.delete();
            }
        }

        RegConnectInfo regInfo = new RegConnectInfo(getActivity());
        // Bonded devices are fetched once and reused for every registration in the loop below.
        Set<BluetoothDevice> bondedDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
        RegConnectInfo regconcode = new RegConnectInfo(getActivity());
        // regCodes and bdCodes are read as parallel arrays: index i of each refers to the same
        // registration, and bdCodes is indexed using regCodes' length.
        String[] regCodes = regconcode.makeConnectRegCodeList();
        String[] bdCodes = regInfo.getConnectBdCodeList();
        if (regCodes != null && regCodes.length > 0) {
            for (int i = 0; i < regCodes.length; i++) {
                String regCode = regCodes[i];
                String bdCode = bdCodes[i];
                // Each registration has its own folder under the app files directory, e.g. regCode
                // "A1" maps to filesDir/A1/, and it is removed recursively.
                final String cacheDirFilePath = getActivity().getFilesDir() + "/" + regCode + "/";
                File f = new File(cacheDirFilePath);
                deleteFileFolder(f);
                PhoneCommon phoneApp = (PhoneCommon) getActivity().getApplication();
                ConnectDataBase_SR001 sr001 = new ConnectDataBase_SR001(getActivity());
                // The registration code and remark are looked up before SR001_RecordDelete runs,
                // so they come from the record that is about to be removed.
                String connectRegCode = sr001.SR001_RegCodeSearch(bdCode);
                String remark = sr001.SR001_RemarkSearch(bdCode);
                sr001.SR001_RecordDelete(connectRegCode, bdCode, phoneApp);
                for (BluetoothDevice device : bondedDevices) {
                    // Bonded devices are matched by hardware address. Only a device whose remark
                    // is "1" is unpaired.
                    if (device.getAddress().equals(bdCode)) {
                        if ("1".equals(remark)) {
                            try {
                                // removeBond is not public on BluetoothDevice, so it is called by
                                // reflection. A failure only prints the stack trace, and the loop
                                // moves on to the next device.
                                device.getClass().getMethod("removeBond").invoke(device);
                            } catch (NoSuchMethodException e) {
                                e.printStackTrace();
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            } catch (InvocationTargetException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }

        ConnectDataBase_SP001 connectdbSp = new ConnectDataBase_SP001(getContext());

        // Blanks the stored cloud user ID, cloud password and newsletter-received date, so the
        // next login starts without saved cloud credentials.
        connectdbSp.SP001_ValueUpdate(ConnectDataBase_SP001.SP001_CLOUD_USERID,
                "");
        connectdbSp.SP001_CloudPasswordUpdate("");
        connectdbSp.SP001_ValueUpdate(ConnectDataBase_SP001.SP001_CLOUD_CONNECT_RECEIVE_NEWSLETTERS_DATE,"");

        SharedPreferences guidanceonlineprefs = getContext().getSharedPreferences("IV_KEY", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = guidanceonlineprefs.edit();
        editor.remove("IV_KEY");
        // clear empties the whole IV_KEY preferences file, not just the key of that name.
        editor.clear();
        editor.commit();
        // Result code 3 is reported to whichever activity started this one before it finishes.
        // CLEAR_TOP makes Login drop any activities above an existing Login instance in the task.
        getActivity().setResult(3);
        getActivity().finish();
        Intent intent = new Intent(getActivity(), Login.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

    }

    /**
     * Removes a file, or a directory together with everything inside it, depth-first. Children are
     * deleted before their parent because File.delete does not remove a non-empty directory. A
     * path that does not exist returns at once.
     */
    private void deleteFileFolder(File file){

        if(!file.exists()){
            return ;
        }
        if(file.isFile()){
            file.delete();
        }
        else{
            File[] files = file.listFiles();
            for(int i=0;i<files.length;i++){
                deleteFileFolder(files[i]);
            }
            file.delete();
        }

    }
}
