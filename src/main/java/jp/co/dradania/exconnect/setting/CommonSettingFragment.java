/*
 * Shows one common-setting record from CommonSettingDB as a column of check boxes and saves each
 * toggle straight back through db.update. Which rows show depends on the RegSetType read from
 * RegConnectInfo: for EY200JP and EY201 most titles, details and boxes are hidden. The Receive and
 * Send buttons open a WarningConfirmDialog, and a positive answer starts a
 * TransmissionReceptionDeal. The deal's end callbacks flag the host activity to reload the cloud;
 * after a reception they also reload the record and redraw the boxes. viewMap keeps the views by
 * resource id, so the check listener and dspReset can reach them after onCreateView has run.
 */
package jp.co.dradania.exconnect.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.dradania.exconnect.MainActivity;
import jp.co.dradania.exconnect.R;
import jp.co.dradania.exconnect.connectlibrary.RegConnectInfo;
import jp.co.dradania.exconnect.connectlibrary.RegSetType;
import jp.co.dradania.exconnect.custom.CustomFragment;
import jp.co.dradania.exconnect.setting.bean.CommonSetting;
import jp.co.dradania.exconnect.setting.component.CommonSettingDB;
import jp.co.dradania.exconnect.setting.dialog.WarningConfirmDialog;
import jp.co.dradania.exconnect.setting.logic.TransmissionReceptionDeal;
import jp.co.dradania.exconnect.ui.RegisterSettingsFragment;

public class CommonSettingFragment extends CustomFragment
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * The single record every check box reads and writes; each change is stored with
     * db.update(mSetting).
     */
    private CommonSetting mSetting;
    /**
     * Filled by db.querySettings in onLoad; only its first element is used.
     */
    private List<CommonSetting> settings;
    private CommonSettingDB db;
    /**
     * Null until onCreateView runs; onCheckedChanged and dspReset assume it already holds every
     * title, detail and check box.
     */
    private Map<Integer, View> viewMap = null;
    private RegSetType regSetType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must exist before initTextView and initButton, because both put their views into it.
        viewMap = new HashMap<>();
        View rootView = inflater.inflate(R.layout.setting_common_setting_container, container, false);
        settings = new ArrayList<>();
        // Order matters: db needs the register type before onLoad queries it, and onLoad must set
        // mSetting before initButton reads it through initCheckBox.
        db = new CommonSettingDB(getActivity());
        regSetType = RegConnectInfo.checkRegSetType();
        db.setRegSetType(regSetType);
        onLoad();
        initTextView(rootView);
        initButton(rootView);

        // Scrolls the enclosing settings list to the category that fits the connected register
        // type; any type other than EY200JP and EY201 goes to BASIC.
        if(RegSetType.EY200JP == regSetType){
            RegisterSettingsFragment.scrollTo(RegisterSettingsFragment.SettingCategory.CLERK.getIndex());
        }else if(RegSetType.EY201 == regSetType){
            RegisterSettingsFragment.scrollTo(RegisterSettingsFragment.SettingCategory.TAX.getIndex());
        }else{
            RegisterSettingsFragment.scrollTo(RegisterSettingsFragment.SettingCategory.BASIC.getIndex());
        }

        return rootView;
    }

    /**
     * Sets up the check boxes first, so it depends on mSetting. INVISIBLE hides the search, top
     * and bottom buttons but, unlike GONE, keeps the space they take in the layout.
     */
    private void initButton(View rootView) {
        initCheckBox(rootView);

        Button buttonReceive = (Button) rootView.findViewById(R.id.buttonReceive);
        buttonReceive.setOnClickListener(this);

        Button buttonSend = (Button) rootView.findViewById(R.id.buttonSend);
        buttonSend.setOnClickListener(this);

        Button buttonSearch = (Button) rootView.findViewById(R.id.buttonSearch);
        buttonSearch.setVisibility(View.INVISIBLE);

        Button buttonTop = (Button) rootView.findViewById(R.id.buttonTop);
        buttonTop.setVisibility(View.INVISIBLE);

        Button buttonBottom = (Button) rootView.findViewById(R.id.buttonBottom);
        buttonBottom.setVisibility(View.INVISIBLE);
    }

    /**
     * Re-reads the register type, queries the records and takes the first one. If the query leaves
     * the list empty, settings.get(0) throws IndexOutOfBoundsException.
     */
    private void onLoad() {
        regSetType = RegConnectInfo.checkRegSetType();
        db.querySettings(settings);
        mSetting = settings.get(0);
    }

    private void initTextView(View rootView) {

        TextView keyToneTitle = (TextView) rootView.findViewById(R.id.keyToneTitle);
        keyToneTitle.setText(R.string.text_commom_setting_key_tone_title);
        TextView numberResetTitle = (TextView) rootView.findViewById(R.id.numberResetTitle);
        numberResetTitle.setText(R.string.text_commom_setting_number_reset_title);
        TextView sdSaveTitle = (TextView) rootView.findViewById(R.id.sdSaveTitle);
        sdSaveTitle.setText(R.string.text_commom_setting_sd_save_title);
        TextView clerkNumTitle = (TextView) rootView.findViewById(R.id.clerkNumTitle);
        clerkNumTitle.setText(R.string.text_commom_setting_clerk_num_title);
        // INVISIBLE keeps the clerk title's space here; dspReset later turns it GONE in every
        // case.
        clerkNumTitle.setVisibility(View.INVISIBLE);

        TextView numberResetDetail = (TextView) rootView.findViewById(R.id.numberResetDetail);
        numberResetDetail.setText(R.string.text_commom_setting_number_reset_detail);
        TextView sdSaveDetail = (TextView) rootView.findViewById(R.id.sdSaveDetail);
        sdSaveDetail.setText(R.string.text_commom_setting_sd_save_detail);

        // These two register types show only the number-reset row, so its title stays while the
        // other titles and both details are removed from the layout.
        if(RegSetType.EY200JP == regSetType || RegSetType.EY201 == regSetType){

            keyToneTitle.setVisibility(View.GONE);
            sdSaveTitle.setVisibility(View.GONE);
            clerkNumTitle.setVisibility(View.GONE);
            numberResetDetail.setVisibility(View.GONE);
            sdSaveDetail.setVisibility(View.GONE);
        }

        // Kept so dspReset can switch their visibility when the connected machine changes.
        viewMap.put(R.id.keyToneTitle, keyToneTitle);
        viewMap.put(R.id.sdSaveTitle, sdSaveTitle);
        viewMap.put(R.id.clerkNumTitle, clerkNumTitle);
        viewMap.put(R.id.numberResetDetail, numberResetDetail);
        viewMap.put(R.id.sdSaveDetail, sdSaveDetail);
    }

    /**
     * Each box is given its stored state before the listener is attached, so setting up the screen
     * writes nothing to the database.
     */
    private void initCheckBox(View rootView) {
        //key tone
        CheckBox checkBoxKeyTone = (CheckBox) rootView.findViewById(R.id.checkBoxKeyTone);
        checkBoxKeyTone.setChecked(mSetting.isBeepOnKey());
        checkBoxKeyTone.setOnCheckedChangeListener(this);

        //Number reset
        CheckBox checkBoxNumRset = (CheckBox) rootView.findViewById(R.id.checkBoxNumberReset);
        checkBoxNumRset.setChecked(mSetting.isResetConsecNoOnZ());
        checkBoxNumRset.setOnCheckedChangeListener(this);

        //Save in SD Card
        CheckBox checkBoxSd = (CheckBox) rootView.findViewById(R.id.checkBoxSdSave);
        checkBoxSd.setChecked(mSetting.isSaveSD());
        checkBoxSd.setOnCheckedChangeListener(this);

        //Receive Z data
        CheckBox checkBoxZData = (CheckBox) rootView.findViewById(R.id.checkBoxReceiveZData);
        checkBoxZData.setChecked(mSetting.isReceiveZData());
        checkBoxZData.setOnCheckedChangeListener(this);

        //SD save error
        CheckBox checkBoxErr = (CheckBox) rootView.findViewById(R.id.checkBoxSdSaveError);
        checkBoxErr.setChecked(mSetting.isSdSaveError());
        checkBoxErr.setOnCheckedChangeListener(this);

        //Clerk number setting
        CheckBox checkBoxClerkNum = (CheckBox) rootView.findViewById(R.id.checkBoxClerkNum);
        checkBoxClerkNum.setChecked(mSetting.isUseClerk());
        checkBoxClerkNum.setOnCheckedChangeListener(this);
        // The clerk box is hidden even though it is wired like the others.
        checkBoxClerkNum.setVisibility(View.INVISIBLE);

        viewMap.put(R.id.checkBoxKeyTone, checkBoxKeyTone);
        viewMap.put(R.id.checkBoxNumberReset, checkBoxNumRset);
        viewMap.put(R.id.checkBoxSdSave, checkBoxSd);
        viewMap.put(R.id.checkBoxReceiveZData, checkBoxZData);
        viewMap.put(R.id.checkBoxSdSaveError, checkBoxErr);
        viewMap.put(R.id.checkBoxClerkNum, checkBoxClerkNum);

        // Matches the title hiding in initTextView. The number-reset box stays visible for EY200JP
        // and EY201.
        if(RegSetType.EY200JP == regSetType || RegSetType.EY201 == regSetType){

            checkBoxKeyTone.setVisibility(View.GONE);
            checkBoxSd.setVisibility(View.GONE);
            checkBoxZData.setVisibility(View.GONE);
            checkBoxErr.setVisibility(View.GONE);
            checkBoxClerkNum.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // The base fragment handles the click first; the switch then picks the dialog.
        super.onClick(view);

        switch (view.getId()) {
            // The dialog carries the clicked button's id, and onWarningConfirmDialogResult uses
            // that id to tell reception from transmission.
            case R.id.buttonReceive:
                //サマリー/共通設定（サマリーはないので無視）
                String commonMessage = getString(R.string.regsettingsreception_dialog_message);
                final WarningConfirmDialog commonDialog
                        = new WarningConfirmDialog(this, R.id.buttonSummaryReceive
                        , getString(R.string.regsettingsreception_dialog_title), commonMessage, false);

                final WarningConfirmDialog dialog
                        = new WarningConfirmDialog(this, view.getId()
                        , getString(R.string.regsettingsreception_dialog_title), commonMessage, false);
                dialog.show();
                break;
            case R.id.buttonSend:
                final WarningConfirmDialog sendDialog
                        = new WarningConfirmDialog(this, view.getId()
                        , getString(R.string.regsettingstransmission_dialog_title), getString(R.string.regsettingstransmission_dialog_message), false);
                sendDialog.show();
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Boxes are matched by reference against the stored views, not by id.
        if (buttonView == viewMap.get(R.id.checkBoxKeyTone)) {
            // Writes only on a real change. When dspReset sets a box to the value just loaded into
            // mSetting, the callback fires but finds the values equal and saves nothing.
            if (mSetting.isBeepOnKey() != isChecked) {
                mSetting.setBeepOnKey(isChecked);
                db.update(mSetting);
            }
        } else if (buttonView == viewMap.get(R.id.checkBoxNumberReset)) {
            if (mSetting.isResetConsecNoOnZ() != isChecked) {
                mSetting.setResetConsecNoOnZ(isChecked);
                db.update(mSetting);
            }
        } else if (buttonView == viewMap.get(R.id.checkBoxSdSave)) {
            if (mSetting.isSaveSD() != isChecked) {
                mSetting.setSaveSD(isChecked);
                db.update(mSetting);
            }
        } else if (buttonView == viewMap.get(R.id.checkBoxReceiveZData)) {
            if (mSetting.isReceiveZData() != isChecked) {
                mSetting.setReceiveZData(isChecked);
                db.update(mSetting);
            }
            // Unchecking Z-data reception forces SD save error off as well. The error box is
            // unchecked, which re-enters this method for that box, and the record is saved with
            // both flags false.
            if (isChecked == false && mSetting.isSdSaveError() != isChecked) {
                ((CheckBox) viewMap.get(R.id.checkBoxSdSaveError)).setChecked(false);
                //レコードの更新
                mSetting.setSdSaveError(isChecked);
                db.update(mSetting);

            }
        } else if (buttonView == viewMap.get(R.id.checkBoxSdSaveError)) {
            if (mSetting.isSdSaveError() != isChecked) {
                mSetting.setSdSaveError(isChecked);
                db.update(mSetting);
            }
            // Mirror of the rule above: checking SD save error also checks Z-data reception.
            // Together they keep the rule that SD save error on implies Z-data reception on.
            if (isChecked == true && mSetting.isReceiveZData() != isChecked) {
                ((CheckBox) viewMap.get(R.id.checkBoxReceiveZData)).setChecked(true);
                mSetting.setReceiveZData(isChecked);
                db.update(mSetting);

            }
        } else if (buttonView == viewMap.get(R.id.checkBoxClerkNum)) {
            if (mSetting.isUseClerk() != isChecked) {
                mSetting.setUseClerk(isChecked);
                db.update(mSetting);
            }
        }
    }

    /**
     * Called on a machine switch. It refreshes the register type, hands it to db, then reloads and
     * redraws.
     */
    @Override
    public void changeMachine(int fileNo, String machine) {
        regSetType = RegConnectInfo.checkRegSetType();
        db.setRegSetType(regSetType);

        dspReset();
    }

    /**
     * Switches db to the current register code, reloads mSetting, then pushes every flag into its
     * box. Because mSetting already holds the loaded values, the callbacks these setChecked calls
     * trigger find nothing to save. The one exception is a record with Z-data off and SD save
     * error on, where the Z-data rule clears the error flag and saves it.
     */
    private void dspReset() {
        db.changeRegCode();
        onLoad();
        CheckBox checkBoxKeyTone = (CheckBox) viewMap.get(R.id.checkBoxKeyTone);
        checkBoxKeyTone.setChecked(mSetting.isBeepOnKey());
        CheckBox checkBoxNumRset = (CheckBox) viewMap.get(R.id.checkBoxNumberReset);
        checkBoxNumRset.setChecked(mSetting.isResetConsecNoOnZ());

        CheckBox checkBoxSd = (CheckBox) viewMap.get(R.id.checkBoxSdSave);
        checkBoxSd.setChecked(mSetting.isSaveSD());
        CheckBox checkBoxZData = (CheckBox) viewMap.get(R.id.checkBoxReceiveZData);
        checkBoxZData.setChecked(mSetting.isReceiveZData());
        CheckBox checkBoxErr = (CheckBox) viewMap.get(R.id.checkBoxSdSaveError);
        checkBoxErr.setChecked(mSetting.isSdSaveError());

        CheckBox checkBoxClerkNum = (CheckBox) viewMap.get(R.id.checkBoxClerkNum);
        checkBoxClerkNum.setChecked(mSetting.isUseClerk());

        // For other register types, everything hidden by an earlier EY200JP or EY201 layout is
        // made visible again.
        if(RegSetType.EY200JP == regSetType || RegSetType.EY201 == regSetType){

            checkBoxKeyTone.setVisibility(View.GONE);
            checkBoxSd.setVisibility(View.GONE);
            checkBoxZData.setVisibility(View.GONE);
            checkBoxErr.setVisibility(View.GONE);
            checkBoxClerkNum.setVisibility(View.GONE);

            viewMap.get(R.id.keyToneTitle).setVisibility(View.GONE);
            viewMap.get(R.id.sdSaveTitle).setVisibility(View.GONE);
            viewMap.get(R.id.clerkNumTitle).setVisibility(View.GONE);
            viewMap.get(R.id.numberResetDetail).setVisibility(View.GONE);
            viewMap.get(R.id.sdSaveDetail).setVisibility(View.GONE);
        }else{

            checkBoxKeyTone.setVisibility(View.VISIBLE);
            checkBoxSd.setVisibility(View.VISIBLE);
            checkBoxZData.setVisibility(View.VISIBLE);
            checkBoxErr.setVisibility(View.VISIBLE);
            checkBoxClerkNum.setVisibility(View.VISIBLE);

            viewMap.get(R.id.keyToneTitle).setVisibility(View.VISIBLE);
            viewMap.get(R.id.sdSaveTitle).setVisibility(View.VISIBLE);
            viewMap.get(R.id.clerkNumTitle).setVisibility(View.VISIBLE);
            viewMap.get(R.id.numberResetDetail).setVisibility(View.VISIBLE);
            viewMap.get(R.id.sdSaveDetail).setVisibility(View.VISIBLE);
        }
        // Runs after either branch, so the clerk title and box end up GONE whatever the register
        // type.
        viewMap.get(R.id.clerkNumTitle).setVisibility(View.GONE);
        checkBoxClerkNum.setVisibility(View.GONE);
    }

    @Override
    protected CalendarType getCalendarType() {
        // This screen shows no calendar.
        return CalendarType.INVISIBLE;
    }

    /**
     * Any answer but POSITIVE, such as cancel or neutral, closes the dialog and does nothing.
     */
    @Override
    public void onWarningConfirmDialogResult(int id, DialogAction action) {

        if (action != DialogAction.POSITIVE) {
            return;
        }

        // A type of 0 means the id matched neither button, and the check further down then skips
        // the transfer. Reception is 2 and transmission is 1.
        int type = 0;
        int[] fileNos = null;
        if (id == R.id.buttonReceive) {
            // For EY200JP and EY201 reception, null is passed as the file list to
            // startTransmissionReceptionDeal; otherwise {22} is passed.
            if (regSetType == RegSetType.EY200JP || regSetType == RegSetType.EY201) {
                type = 2;// 受信
                fileNos = null;
            } else {
                type = 2;// 受信
                fileNos = new int[]{22};
            }

        } else if (id == R.id.buttonSend) {
            type = 1;//送信
            fileNos = new int[]{22};
        }

        if (type == 1 || type == 2) {
            TransmissionReceptionDeal deal = new TransmissionReceptionDeal(getContext());
            // The deal's own file list is set to {22} for both directions, whatever fileNos holds.
            deal.setFileNos(new int[]{22});
            // No callback is set for the receive-setting step.
            deal.setcallBackSettingReceiveTask(null);
            // After a reception, the host is flagged to reload the cloud, and dspReset reloads the
            // received record and redraws the boxes before db.update(false) runs.
            deal.setcallBackReceiveEndTask(new TransmissionReceptionDeal.CallBackTask() {
                                               @Override
                                               public void CallBack() {
                                                   super.CallBack();
                                                   //クラウドを強制的に更新
                                                   setReloadCloud(true);
                                                   dspReset();
                                                   db.update(false);
                                               }
                                           }
            );
            // After a transmission, the host is flagged to reload the cloud and db.update(false)
            // runs; the boxes are not redrawn.
            deal.setcallBackSendEndTask(new TransmissionReceptionDeal.CallBackTask() {
                                            @Override
                                            public void CallBack() {
                                                super.CallBack();
                                                setReloadCloud(true);
                                                db.update(false);
                                            }
                                        }
            );
            deal.startTransmissionReceptionDeal(type, fileNos);
        }
    }

    private void setReloadCloud(boolean b) {

        // getActivity returns null once the fragment is detached, so a callback arriving late does
        // nothing. The cast assumes the host is a MainActivity.
        MainActivity mainActivity = (MainActivity) getActivity();
        if(mainActivity != null){
            mainActivity.setReloadCloud(b);
        }
    }

    @Override
    protected void onMachineChanged() {
        regSetType = RegConnectInfo.checkRegSetType();
    }
}
