/*
 * Presents a developer menu with three entries: switch server, clear local data, and switch
 * language. onViewCreated reads SERVER_MODE from the DEVELOPER_MODE preferences to label the
 * server entry and maps taps to the DeveloperModeContents enum. The clear entry at position 1
 * instead opens a confirmation dialog. Confirming runs clearDate, which deletes four fixed HTML
 * files and the per-register folders, removes register records and matching Bluetooth bonds, and
 * blanks the cloud values in SP001 and the IV_KEY preferences. It then finishes the activity and
 * opens Login.
 */
package jp.co.dradania.exconnect.ui;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import jp.co.dradania.exconnect.Login;
import jp.co.dradania.exconnect.R;
import jp.co.dradania.exconnect.connectdb.ConnectDataBase_SP001;
import jp.co.dradania.exconnect.connectdb.ConnectDataBase_SR001;
import jp.co.dradania.exconnect.connectlibrary.PhoneCommon;
import jp.co.dradania.exconnect.connectlibrary.RegConnectInfo;
import jp.co.dradania.exconnect.custom.CustomActivity;
import jp.co.dradania.exconnect.custom.CustomFragment;
import jp.co.dradania.exconnect.utils.MaterialDlg;

/**
 * 開発者モード画面のクラス
 */
public class DeveloperModeFragment extends CustomFragment {

    /**
     * Inflates about_container, which must contain list_view for onViewCreated to find, and sets
     * the action bar title.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.about_container, container, false);
        ((CustomActivity) getActivity()).setActionBarTitle("Developer Mode");

        return view;
    }

    @Override
    protected CalendarType getCalendarType() {
        return CalendarType.INVISIBLE;
    }

    @Override
    protected void onMachineChanged() {
        /* do nothing */
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        final DeveloperModeFragment thisFragment = this;
        final List<String> contentList = new ArrayList<>();
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(
                "DEVELOPER_MODE", Context.MODE_PRIVATE);
        // An unset preference reads as 0 and is labelled Main; 1 is labelled Development and any
        // other value Other.
        int serverType = sharedPreferences.getInt("SERVER_MODE", 0);

        String mode = " - Other";
        if (serverType == 0) {
            mode = " - Main";
        } else if (serverType == 1) {
            mode = " - Development";
        }

        // List order must match the enum mPosition values, because taps are resolved by position.
        contentList.add(DeveloperModeContents.SEVER.mName + mode);
        contentList.add(DeveloperModeContents.CLEAR.mName);
        contentList.add(DeveloperModeContents.LANGUAGE.mName);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, contentList);
        final ListView listView = (ListView) view.findViewById(R.id.list_view);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 1 is the clear entry; its enum constant keeps the empty default action,
                // so the confirmation dialog is shown here instead.
                if (position != 1){
                    DeveloperModeContents.getDeveloperModeContents(position).action(thisFragment);
                }
                else {
                    showDialog();
                }
            }
        });

    }

    /**
     * Each constant pairs a list position with its label. SEVER and LANGUAGE override action to
     * open their screen, while CLEAR keeps the empty default.
     */
    enum DeveloperModeContents {
        SEVER (0, "Switch Server") {
            @Override
            void action(DeveloperModeFragment fragment) {
                SwitchServerFragment switchServerFragment = new SwitchServerFragment();
                // The chosen screen replaces content_frame and is pushed on the back stack, so
                // Back returns to this menu.
                FragmentTransaction fragmentTransaction = fragment.getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.content_frame, switchServerFragment);

                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        },
        CLEAR (1, "Clear Local Data") {

        },
        LANGUAGE (2, "Switch Language") {
            @Override
            void action(DeveloperModeFragment fragment) {
                SwitchLanguageFragment languageFragment = new SwitchLanguageFragment();
                FragmentTransaction fragmentTransaction = fragment.getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.content_frame, languageFragment);

                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        };


        int mPosition;
        String mName;

        DeveloperModeContents(int position, String name) {
            mPosition = position;
            mName = name;
        }

        /**
         * Linear search over the constants; a position that matches none falls back to SEVER.
         */
        static DeveloperModeContents getDeveloperModeContents(int position) {
            for (DeveloperModeContents developerModeContents : DeveloperModeContents.values()) {
                if (developerModeContents.mPosition == position) {
                    return developerModeContents;
                }
            }
            return SEVER;
        }

        /**
         * Default no-op, kept by CLEAR.
         */
        void action(DeveloperModeFragment fragment) {

        }
    }

    /**
     * Runs only after the user confirms in showDialog. The steps run in order: file deletion,
     * per-register cleanup, cloud value reset, preference wipe, then the activity finishes and
     * Login starts with CLEAR_TOP.
     */
    public void clearDate() {
        File file = new File("/data/data/jp.co.dradania.exconnect/files/termsandconditionsofservice.htm");

        // isFile is true only for an existing file; the result of delete is ignored, so a failed
        // delete goes unreported.
        if (file.isFile() && file.exists()) {
            file.delete();
        }

        File file_1 = new File("/data/data/jp.co.dradania.exconnect/files/dataprocessing.htm");

        if (file_1.isFile() && file_1.exists()) {
            file_1.delete();
        }

        File file_2 = new File("/data/data/jp.co.dradania.exconnect/files/privacynotice.html");

        if (file_2.isFile() && file_2.exists()) {
            file_2.delete();
        }

        File file_3 = new File("/data/data/jp.co.dradania.exconnect/files/history.html");

        if (file_3.isFile() && file_3.exists()) {
            file_3.delete();
        }

        // 接続情報の削除
        {
            RegConnectInfo regConnectInfo = new RegConnectInfo(getActivity());
                        /*アンペアリングさせる前にBluetoothAdapterのインスタンス取得*/
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();

            /* ローカルファイルのクリア */
            RegConnectInfo regConnectInfo1 = new RegConnectInfo(getActivity());
            // regCodeList and bdCodeList are read as parallel arrays, with index i of each
            // describing the same register, so bdCodeList must be at least as long as regCodeList.
            String[] regCodeList = regConnectInfo1.makeConnectRegCodeList();
            String[] bdCodeList = regConnectInfo.getConnectBdCodeList();

            if (regCodeList != null && regCodeList.length > 0) {
                for (int i = 0; i < regCodeList.length; i++) {

                    // データ取得
                    String regCode = regCodeList[i];
                    String bdCode = bdCodeList[i];

                    // ディレクトリ削除
                    String str = getActivity().getFilesDir() + "/" + regCode + "/";

                    File delFolder = new File(str);

                    // ディレクトリ/ファイル削除
                    deleteFileFolder(delFolder);

                    PhoneCommon phoneCommon = ((PhoneCommon) getActivity().getApplication());

                    ConnectDataBase_SR001 connectDataBase_sr001 = new ConnectDataBase_SR001(getActivity());

                    // The code and remark are looked up by Bluetooth address before the record is
                    // deleted, because the delete call takes the code and the remark decides
                    // whether to unpair.
                    String regCode1 = connectDataBase_sr001.SR001_RegCodeSearch(bdCode);
                    String remark = connectDataBase_sr001.SR001_RemarkSearch(bdCode);

                    connectDataBase_sr001.SR001_RecordDelete(regCode1, bdCode, phoneCommon);

                    for (BluetoothDevice bluetoothDevice : bondedDevices) {
                        // A bond is removed only for the device whose address equals bdCode, and
                        // only when the record's remark was "1".
                        if (bluetoothDevice.getAddress().equals(bdCode) && "1".equals(remark)) {
                            try {
                                // removeBond is looked up by name through reflection; each
                                // reflection failure is printed and the loop moves on.
                                Method method = bluetoothDevice.getClass().getMethod("removeBond");
                                method.invoke(bluetoothDevice);
                            } catch (NoSuchMethodException e) {
                                e.printStackTrace();
                            } catch (InvocationTargetException e) {
                                e.printStackTrace();
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
        // クラウドのユーザーID、パスワード、ニュースレター受信日時を初期化する
        ConnectDataBase_SP001 connectDataBase_sp001 = new ConnectDataBase_SP001(getContext());
        // The user ID and newsletter date are blanked through the generic value update, and the
        // password through its own update method.
        connectDataBase_sp001.SP001_ValueUpdate(ConnectDataBase_SP001.SP001_CLOUD_USERID, "");
        connectDataBase_sp001.SP001_CloudPasswordUpdate("");
        connectDataBase_sp001.SP001_ValueUpdate(ConnectDataBase_SP001.SP001_CLOUD_CONNECT_RECEIVE_NEWSLETTERS_DATE, "");

        SharedPreferences sharedPr = getContext().getSharedPreferences("IV_KEY", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPr.edit();
        // clear() empties every key in the IV_KEY file, including the one removed first; commit
        // writes synchronously, before the activity finishes.
        editor.remove("IV_KEY");
        editor.clear();
        editor.commit();

        // Result code 3 is set for the activity that started this one, before it finishes.
        getActivity().setResult(3);
        getActivity().finish();

        // アカウント設定に戻る
        Intent intent = new Intent(getActivity(), Login.class);
        // CLEAR_TOP drops any activities above an existing Login instance in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /*
     * ディレクトリ/ファイル削除
     */
    private void deleteFileFolder(File file) {


        // A missing path is ignored, so a register that never had a folder causes no work.
        if (!file.exists()) {
            return;
        }

        if (file.isFile()) {
            file.delete();
        } else {
            // Contents are deleted depth-first before the directory itself, because File.delete
            // removes only an empty directory.
            File[] files = file.listFiles();
            for (int i = 0; i < files.length; i++) {
                deleteFileFolder(files[i]);
            }
            file.delete();
        }
    }

    private void showDialog(){
        // Only the OK callback does work; Cancel's callback is empty, so nothing is cleared unless
        // OK is tapped.
        MaterialDialog.SingleButtonCallback callback = new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                clearDate();
            }
        };
        MaterialDialog.SingleButtonCallback negativeCallback =
                new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {

                    }
                };

        MaterialDlg mLocalDataClear = new MaterialDlg(getActivity());
        mLocalDataClear.setTitle("Confirmation");
        mLocalDataClear.setMessage("Are you sure to clear local data?" + "\n" +
                        "If you tap OK, you can go back to the Account Setting Window." +
                        " With this operation, App data is cleared " +
                        "but Server data is NOT cleared." + "\n");
        mLocalDataClear.setPositiveButton("OK", callback);
        mLocalDataClear.setNegativeButton("Cancel", negativeCallback);
        mLocalDataClear.show();
    }
}
