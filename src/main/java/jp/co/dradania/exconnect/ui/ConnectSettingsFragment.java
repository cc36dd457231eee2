/*
 * Settings menu screen that routes eight buttons to their sub-screens and drives registration
 * checks through a message handler. Each button click goes to setupContainer, which picks a target
 * fragment, copies position and icon arguments from this fragment's own arguments, and replaces
 * content_frame in a back-stack transaction. On resume, when isCheckBTDevice is set (at creation
 * and after returning from Bluetooth settings), a RegInfo is created with mUiHandler and asked for
 * registration info. Messages posted to that handler reach uiHandleMessage, which can open
 * Bluetooth settings, start registration setup, or pass message 8 on to the activity. The terms
 * button either opens a terms fragment or runs an account-settings task that turns every consent
 * on.
 */
package jp.co.dradania.exconnect.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import jp.co.dradania.exconnect.MainActivity;
import jp.co.dradania.exconnect.R;
import jp.co.dradania.exconnect.connectlibrary.RegLocaleInfo;
import jp.co.dradania.exconnect.custom.CustomActivity;
import jp.co.dradania.exconnect.custom.CustomFragment;
import jp.co.dradania.exconnect.utils.MaterialDlg;

/**
 * Implementing Handler.Callback lets mUiHandler deliver RegInfo's messages to handleMessage here,
 * and the task Callback receives the account-settings outcome.
 */
public class ConnectSettingsFragment extends CustomFragment implements Handler.Callback,CloudServiceAccountSettingsStartDealAsyncTask.Callback {
    static final String TAG = "ConnectSettingsFragment";
    /**
     * Request code that onActivityResult matches to know the user is back from system Bluetooth
     * settings.
     */
    private static final int REQUEST_BLUETOOTH_SETTINGS = 1;

    private Handler					mUiHandler = null;
    private Animation				open = null;
    private Animation				close = null;
    /**
     * Last fragment placed by setupContainer, starting as this fragment; it is the one removed
     * when a click id matches no screen.
     */
    private CustomFragment customFragmentBak = null;
    /**
     * When true, the next onResume recreates RegInfo and fetches registration info.
     */
    private boolean					isCheckBTDevice = false;
    /**
     * Value returned by onBackPressed; set true while a registration-info fetch starts and cleared
     * by messages 5, 7 and 8.
     */
    private boolean					isKeyInvalid = false;
    private RegInfo					mRegInfo = null;
    /**
     * Taken from the PARAM_INFO argument; when true the terms screen opens at once and uses mode
     * 41 instead of 18.
     */
    private boolean                     isTerms = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.connectsettings_container, null);

        // Returning true consumes every touch on the root view, so touches on it are not passed on
        // further.
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Animationのリソースを取得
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

        Button btn_sel = null;

        // Every button follows the same pattern: set its title, keep the text's case, and route
        // clicks to onClick.
        btn_sel = (Button)v.findViewById(R.id.regsettingstransmissionreception_button);
        btn_sel.setText(getString(R.string.button_regsettingstransmissionreception_title));
        btn_sel.setAllCaps(false);
        btn_sel.setOnClickListener(this);

        btn_sel = (Button)v.findViewById(R.id.regnamesettings_button);
        btn_sel.setText(getString(R.string.button_regnamesettings_title));
        btn_sel.setAllCaps(false);
        btn_sel.setOnClickListener(this);

        btn_sel = (Button)v.findViewById(R.id.cloudserviceacountsettings_button);
        btn_sel.setText(getString(R.string.button_cloudservicesettings_title));
        btn_sel.setAllCaps(false);
        btn_sel.setOnClickListener(this);

        btn_sel = (Button)v.findViewById(R.id.basicsettings_button);
        btn_sel.setText(getString(R.string.button_basicsettings_title));
        btn_sel.setAllCaps(false);
        btn_sel.setOnClickListener(this);

        btn_sel = (Button)v.findViewById(R.id.advancedsettings_button);
        btn_sel.setText(getString(R.string.button_advancedsettings_title));
        btn_sel.setAllCaps(false);
        btn_sel.setOnClickListener(this);

        btn_sel = (Button)v.findViewById(R.id.regdisconnection_button);
        btn_sel.setText(getString(R.string.button_regdisconnection_title));
        btn_sel.setAllCaps(false);
        btn_sel.setOnClickListener(this);

        btn_sel = (Button)v.findViewById(R.id.termofservice_button);
        btn_sel.setText(getString(R.string.button_termsofservice_title));
        btn_sel.setAllCaps(false);
        btn_sel.setOnClickListener(this);

        btn_sel = (Button)v.findViewById(R.id.information_button);
        btn_sel.setText(getString(R.string.button_information_title));
        btn_sel.setAllCaps(false);
        btn_sel.setOnClickListener(this);

        customFragmentBak = this;
        if(getActivity() != null) {
            String title = getString(R.string.fragment_app_settings);
            ((MainActivity) getActivity()).setActionBarTitle(title);
        }
        // The handler must exist before onResume, which hands it to RegInfo so replies come back
        // through handleMessage.
        mUiHandler = new Handler(this);
        // Both flags start true so the first onResume fetches registration info and back presses
        // return true until a reply clears isKeyInvalid.
        isCheckBTDevice = true;
        isKeyInvalid = true;

        // With PARAM_INFO true, the terms screen is opened as if its button had been pressed,
        // before this view is even returned.
        if (getArguments()!=null) {
            isTerms =  getArguments().getBoolean("PARAM_INFO");
            if (isTerms) {
                setupContainer(R.id.termofservice_button);
            }
        }
        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // RegInfo is only created in onResume or on message 5, so it can still be null when the
        // fragment detaches.
        if(mRegInfo != null) {
            mRegInfo.onDetach();
        }
    }

    @Override
    public boolean onBackPressed() {
        return isKeyInvalid;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Any result code sets the flag, so the next onResume re-reads registration info after
            // the user leaves Bluetooth settings.
            case REQUEST_BLUETOOTH_SETTINGS:
                isCheckBTDevice = true;
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(isCheckBTDevice) {
            // Cleared before the fetch so later resumes do not repeat it until onActivityResult
            // sets the flag again.
            isCheckBTDevice = false;
            mRegInfo = new RegInfo((CustomActivity)getActivity(), mUiHandler);
            mRegInfo.initdeal(RegInfo.INITDEALMODE_GETREGINFO, null);
            isKeyInvalid = true;
        }
    }
    /**
     * クリックイベント
     */
    @Override
    public void onClick(View view) {
        setupContainer(view.getId());
    }

    @Override
    protected CalendarType getCalendarType() {
        return CalendarType.INVISIBLE;
    }

    @Override
    protected void onMachineChanged() {

    }

    /**
     * 機能ボタンを押した時に呼び出され画面コントロールを変更する
     *
     */
    private void setupContainer(int id) {
        CustomFragment newFragment = null;
        int title = 0;

        if(id == R.id.regsettingstransmissionreception_button) {
            title = R.string.regsettingstransmissionreception_title;
            newFragment = new RegisterSettingsTransmissionReceptionFragment();
        } else if(id == R.id.regnamesettings_button) {
            title = R.string.regnamesettings_title;
            newFragment = new RegisterNameSettingsFragment();
        } else if(id == R.id.cloudserviceacountsettings_button) {
            title = R.string.cloudservicesettings_title;
            newFragment = new CloudServiceSettingsFragment();
        } else if(id == R.id.basicsettings_button) {
            title = R.string.basicsettings_title;
            newFragment = new BasicSettingsFragment();
        } else if(id == R.id.advancedsettings_button) {
            title = R.string.advancedsettings_title;
            newFragment = new AdvancedSettingsFragment();
        }else if(id == R.id.regdisconnection_button) {
            title = R.string.regdiconnection_title;
            newFragment = new CloudServiceConnectTestFragment();
            ((CloudServiceConnectTestFragment)newFragment).setDealMode(2);
        } else if(id == R.id.termofservice_button) {
            // With a footer count of 4 the account-settings task runs instead, and the early
            // return skips both navigation and fragment removal.
            if (4 == RegLocaleInfo.getFooterCount(getActivity())) {
                executeCloudServiceAccountSettingsStartDealAsyncTask();
                return;
            } else {
                title = R.string.termsofservice_title;
                newFragment = CloudServiceAccountSettingsStartFragment.newInstance(18);
            }
            // isTerms replaces the mode-18 fragment with a mode-41 one while keeping the terms
            // title.
            if (isTerms) {
                newFragment = CloudServiceAccountSettingsStartFragment.newInstance(41);
            }
        } else if(id == R.id.information_button) {
            title = R.string.information_title;
            newFragment = new InformationFragment();
        }

        // Whenever a fragment is chosen, this fragment must have arguments, since outArg is read
        // without a null check; for example the information button gives ARGUMENTS_INDEX equal to
        // R.id.information_button and ARGUMENTS_LABEL equal to R.string.information_title.
        if(newFragment != null) {
            Bundle outArg = getArguments();
            Bundle args = newFragment.getArguments();
            if(args == null) {
                args = new Bundle();
                newFragment.setArguments(args);
            }
            args.putInt("ARGUMENTS_POS", outArg.getInt("ARGUMENTS_POS"));
            args.putInt("ARGUMENTS_INDEX", id);
            args.putInt("ARGUMENTS_ICON", outArg.getInt("ARGUMENTS_ICON"));
            args.putInt("ARGUMENTS_LABEL", title);
        }

        // メイン画面のみのときはサブフラグメントを削除する
        MainActivity mainActive = (MainActivity) getActivity();
        // An id that matches no branch leaves newFragment null, so the last placed fragment is
        // removed instead; at first that is this fragment itself.
        if(newFragment != null) {
            mainActive.getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
                    .addToBackStack(null)
                    .replace(R.id.content_frame, newFragment).commit();
            // Remembered so that a later unmatched click knows which fragment to remove.
            customFragmentBak = newFragment;
        } else {
            if(customFragmentBak != null) {
                mainActive.getSupportFragmentManager().beginTransaction().remove(customFragmentBak).commit();
                customFragmentBak = null;
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {

        // Handler and UI messages share one switch, so both reach the same handling.
        return uiHandleMessage(msg);
    }

    @Override
    public boolean uiHandleMessage(Message msg) {
        switch (msg.what) {
            // Message 4 opens system Bluetooth settings, and its return is caught in
            // onActivityResult by the request code.
            case 4:
                Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                startActivityForResult(intent, REQUEST_BLUETOOTH_SETTINGS);
                break;
            case 5:
                // Message 5 replaces any earlier RegInfo with one in registration-setting mode and
                // lets back presses return false.
                mRegInfo = new RegInfo((CustomActivity)getActivity(), mUiHandler);
                mRegInfo.initdeal(RegInfo.INITDEALMODE_REGSETTING, null);
                isKeyInvalid = false;
                break;
            case 6:
                // Message 6 is accepted as handled but does nothing.
                break;
            case 7:
            // Messages 7 and 8 both clear isKeyInvalid and forward a new message 8 to the
            // activity.
            case 8:
                isKeyInvalid = false;
                CustomActivity activity = ((CustomActivity)getActivity());
                Message uiMsg = Message.obtain();
                uiMsg.what = 8;
                activity.sendUiMessage(uiMsg);
                break;
            default:
                // Returning false tells the Handler the message was not handled here.
                return false;
        }
        return true;
    }

    /**
     * 規約関連の設定を全てONにしてアカウント設定タスクを実行する
     */
    private void executeCloudServiceAccountSettingsStartDealAsyncTask() {

        // The five consent flags are all set true before the task is built.
        CloudServiceAccountSettingsStartDealAsyncTask.AccountSettings accountSettings = new CloudServiceAccountSettingsStartDealAsyncTask.AccountSettings();

        //全てON
        accountSettings.mAplTermOfService				= true;
        accountSettings.mProcessingPokucyTermOfService	= true;
        accountSettings.mPrivacyNoticeTermOfServiceAccountMail		= true;
        accountSettings.mPrivacyNoticeTermOfServicePromotionMail	= true;
        accountSettings.mCloudServiceDataUpdate			= true;

        CloudServiceAccountSettingsStartDealAsyncTask task
                = new CloudServiceAccountSettingsStartDealAsyncTask(getActivity(),
                this,21,accountSettings);

        // Runs on the thread pool rather than the default serial executor, with an empty String
        // array as its parameters.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);


    }
    @Override
    public void onSuccessCloudServiceAccountSettings(int requireAccountCode) {

    }

    @Override
    public void onErrorCloudServiceAccountSettings(
            int requireAccountCode, String title, String message) {
        Context context = getContext();
        // getContext is null once the fragment is detached, so no dialog is built then.
        if (context == null) {
            return;
        }
        // Shows the title and message supplied by the task, with a single OK button that has no
        // listener.
        MaterialDlg dlg = new MaterialDlg(context);
        dlg.setTitle(title);
        dlg.setMessage(message);
        dlg.setPositiveButton(getString(R.string.dialog_button_ok), null);
        dlg.show();
    }

}
