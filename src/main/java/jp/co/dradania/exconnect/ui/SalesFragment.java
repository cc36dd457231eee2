/*
 * Shows sales tables for the selected register and date range: a tab row picks a DataType, and
 * changeFragment puts a TableViewFragment for the selected dates, register code and that type into
 * the child container. After the view is created, or after the Bluetooth settings screen returns,
 * onResume starts a RegInfo request on mUiHandler. Its replies come through handleMessage into
 * uiHandleMessage, where message 5 sets up the machine tab and runs initialize, which shows either
 * the error view or the fixed summary. Tab labels follow the register set type, and changeMachine
 * resets the current type for EY200JP and EY201 registers before reopening it.
 */
package jp.co.dradania.exconnect.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import jp.co.dradania.exconnect.MainActivity;
import jp.co.dradania.exconnect.R;
import jp.co.dradania.exconnect.connectdb.ConnectDataBase_SP001;
import jp.co.dradania.exconnect.connectlibrary.RegConnectInfo;
import jp.co.dradania.exconnect.connectlibrary.RegSetType;
import jp.co.dradania.exconnect.custom.CustomActivity;
import jp.co.dradania.exconnect.custom.CustomFragment;
import jp.co.dradania.exconnect.diary.util.CommonUtils;
import jp.co.dradania.exconnect.salestable.TableViewFragment;
import jp.co.dradania.exconnect.salestable.data.DataType;

public class SalesFragment extends CustomFragment implements CategoryTab.OnSelectedListener, Handler.Callback {
    private static final String TAG = "SalesFragment";
    /**
     * Request code for the Bluetooth settings screen
     **/
    private static final int REQUEST_BLUETOOTH_SETTINGS = 1;

    /**
     * Field: CategoryTab
     */
    private CategoryTab mHorizontalTabCategory;

    // 致命的エラーが発生したときtrue
    private boolean            mCannotRecoveryErrorOccurred         = false;

    /**
     * Last type passed to changeFragment; changeMachine reads it to restore the same tab and table
     * after a register switch.
     */
    private DataType           mCurrentDataType                     = DataType.FixSummary;

    private Animation          open;

    private Animation          close;

    private View               containerView;

    /**
     * True by default and set from the stored cloud setting in onCreateView; while true,
     * initialize returns at once and no table is shown.
     */
    private boolean mDisabledCloud = true;

    /**
     * Set in onCreateView and when the Bluetooth settings screen returns; onResume clears it and
     * starts one register-info request per setting.
     */
    private boolean            isCheckBTDevice                      = false;

    /**
     * ハンドラ:Handler
     */
    private Handler             mUiHandler;

    /**
     * Returned by onBackPressed; true from the start of a register-info request until
     * uiHandleMessage gets message 5, 7 or 8.
     */
    private boolean            isKeyInvalid                         = false;

    /**
     * Latest register-info requester; replaced on each request in onResume and detached with the
     * fragment.
     */
    private RegInfo            mRegInfo                             = null;

    private RegSetType              mRegSetType                  = RegSetType.NONE;

    /**
     * Types offered by the EY200JP tab set; changeMachine swaps any other current type for
     * FixSummary on that register.
     */
    private List<DataType> dataTypeEY200List = Arrays.asList(DataType.FixSummary, DataType.Department,
            DataType.DealKey);
    /**
     * Types offered by the EY201 tab set. Charge is absent, so a Charge table falls back to
     * FixSummary when switching to an EY201.
     */
    private List<DataType> dataTypeEY201List = Arrays.asList(DataType.FixSummary, DataType.Department,
            DataType.DealKey, DataType.ChargeForeigne, DataType.Plu);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        containerView = inflater.inflate(R.layout.sales_container, null);

        // Read before the tabs are built so the label array matches the connected register.
        mRegSetType = RegConnectInfo.checkRegSetType();

        ConnectDataBase_SP001 connectDB = new ConnectDataBase_SP001(getContext());
        String cloudSetting = connectDB.SP001_ValueSearch(ConnectDataBase_SP001.SP001_CONNECT_CLOUD);
        // A missing value (null) or "0" disables cloud data: the overlay is shown and initialize
        // later does nothing.
        if(cloudSetting == null || cloudSetting.equals("0")) {
            mDisabledCloud = true;
            FrameLayout disabledCloudeFrame = (FrameLayout) containerView.findViewById(R.id.sda_disabled);
            disabledCloudeFrame.setVisibility(View.VISIBLE);

        }else{
            mDisabledCloud = false;
        }

        Log.d(TAG, "onCreateView container:" + container.toString());

        open = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
        close = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);
        close.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        //Create Header Tab
        mHorizontalTabCategory = new CategoryTab(getActivity(),
                (LinearLayout) containerView.findViewById(R.id.tabCategoryArea));
        // EY200JP and EY201 get their own label arrays; every other register type uses the general
        // list.
        if (RegSetType.EY200JP == mRegSetType) {
            mHorizontalTabCategory.setupTabView(getResources().getStringArray(R.array.sales_filter_ey200), this);
        } else if (RegSetType.EY201 == mRegSetType) {
            mHorizontalTabCategory.setupTabView(getResources().getStringArray(R.array.sales_filter_ey201), this);
        } else {
            mHorizontalTabCategory.setupTabView(getResources().getStringArray(R.array.sales_filter), this);
        }

        // Only set the title while attached; the cast needs the host to be MainActivity.
        if (getActivity() != null) {
            String title = getString(R.string.fragment_sales);
            ((MainActivity) getActivity()).setActionBarTitle(title);
        }
        //新規ハンドラ生成
        mUiHandler = new Handler(this);

        // Both set here so the onResume that follows creation sends the first request and the back
        // key returns true until a reply arrives.
        isCheckBTDevice = true;
        isKeyInvalid = true;

        return containerView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Null when onResume never started a request.
        if(mRegInfo != null) {
            mRegInfo.onDetach();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the Bluetooth settings request code re-arms the check, whatever resultCode is, so
        // onResume asks for register info again after returning from that screen.
        switch (requestCode) {
        case REQUEST_BLUETOOTH_SETTINGS:
            isCheckBTDevice = true;
            break;
        default:
            break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isCheckBTDevice) {
            // Request register information
            isCheckBTDevice = false;
            // The new RegInfo replies through mUiHandler, so its messages reach handleMessage on
            // this fragment.
            mRegInfo = new RegInfo((CustomActivity) getActivity(), mUiHandler);
            mRegInfo.initdeal(RegInfo.INITDEALMODE_GETREGINFO, null);
            isKeyInvalid = true;
        }
    }

    @Override
    public boolean onBackPressed() {
        // True while a register-info request is outstanding.
        return isKeyInvalid;
    }

    @Override
    public boolean uiHandleMessage(Message msg) {
        switch (msg.what) {
            case 4: {
                // The result comes back through onActivityResult with REQUEST_BLUETOOTH_SETTINGS.
                startActivityForResult(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS), REQUEST_BLUETOOTH_SETTINGS);
                return true;
            }
            case 5: {
                // The machine tab is set up before initialize, which then shows the data or the
                // error view; only after that does the back key return false.
                TabMachineDeal(containerView, null);
                initialize();
                isKeyInvalid = false;
                return true;
            }
            case 7:
            case 8: {
                isKeyInvalid = false;

                // Both 7 and 8 end the same way: the activity always gets a new message with what
                // = 8, taken from the shared Message pool.
                CustomActivity activity = ((CustomActivity)getActivity());
                Message resultMsg = Message.obtain();
                resultMsg.what = 8;
                activity.sendUiMessage(resultMsg);
                return true;
            }
        }
        return false;
    }

    @Override
    protected CalendarType getCalendarType() {
        return CalendarType.RANGE;
    }

    @Override
    public boolean handleMessage(final Message msg) {
        return uiHandleMessage(msg);
    }

    @Override
    public void onChangedSelectedDates(Date startDate, Date endDate) {
        // After a fatal error the table container is hidden, so date changes do not reload it.
        if (!mCannotRecoveryErrorOccurred) {
            changeFragment(mCurrentDataType);
        }
    }

    @Override
    public void changeMachine(final int regcode, final String regid) {
        // The base class switches machine first; the register type read below depends on that
        // switch.
        super.changeMachine(regcode,regid);

        // カレンダーの表示を更新
        updateCalendar();

        mRegSetType = RegConnectInfo.checkRegSetType();
        // レジに合わせてTAb表示
        if (mRegSetType == RegSetType.EY200JP) {
            mHorizontalTabCategory.setupTabView(getResources().getStringArray(R.array.sales_filter_ey200), this);
        } else if(mRegSetType == RegSetType.EY201) {
            mHorizontalTabCategory.setupTabView(getResources().getStringArray(R.array.sales_filter_ey201), this);
        } else {
            mHorizontalTabCategory.setupTabView(getResources().getStringArray(R.array.sales_filter), this);
        }
        // レジに合わせてデータ種別を補正
        if (!mCannotRecoveryErrorOccurred) {
            // Example: the current type is Plu and the new register is EY200JP. Plu is not in
            // dataTypeEY200List, so the type becomes FixSummary and tab 0 is selected. Other
            // register types keep the current type.
            if (mRegSetType == RegSetType.EY200JP) {
                if (!dataTypeEY200List.contains(mCurrentDataType)) {
                    mCurrentDataType = DataType.FixSummary;
                }
            } else if (mRegSetType == RegSetType.EY201) {
                if (!dataTypeEY201List.contains(mCurrentDataType)) {
                    mCurrentDataType = DataType.FixSummary;
                }
            }

            // Positions match the cases in onCategorySelected: for example ChargeForeigne gives 3
            // and TimeGroupEY240JP gives 6. Any unlisted type selects tab 0, but the table below
            // still opens that type.
            int tabposition = 0;
            if (mCurrentDataType == DataType.FixSummary) {
                tabposition = 0;
            } else {
                if (mCurrentDataType == DataType.Department) {
                    tabposition = 1;
                } else if (mCurrentDataType == DataType.DealKey) {
                    tabposition = 2;
                } else if (mCurrentDataType == DataType.Charge || mCurrentDataType == DataType.ChargeForeigne) {
                    tabposition = 3;
                } else if (mCurrentDataType == DataType.Plu) {
                    tabposition = 4;
                } else if (mCurrentDataType == DataType.Group) {
                    tabposition = 5;
                } else if (mCurrentDataType == DataType.TimeGroup || mCurrentDataType == DataType.TimeGroupEY240JP) {
                    tabposition = 6;
                } else {
                    tabposition = 0;
                }
            }
            mHorizontalTabCategory.scrollTo(tabposition);
            changeFragment(mCurrentDataType);
        }
    }

    private void initialize() {
        if (mDisabledCloud) {
            return;
        }
        // Stored so that later date changes and register switches skip reloading while the
        // selection is incomplete.
        mCannotRecoveryErrorOccurred = seriousErrorCheck();
        if (mCannotRecoveryErrorOccurred) {
            // getView is non-null here because this runs from a message that arrives after
            // onCreateView has returned.
            getView().findViewById(R.id.tabCategoryArea).setVisibility(View.GONE);
            getView().findViewById(R.id.fragment_container).setVisibility(View.GONE);

            getView().findViewById(R.id.error_message).setVisibility(View.VISIBLE);
        }
        else {
            getView().findViewById(R.id.tabCategoryArea).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.fragment_container).setVisibility(View.VISIBLE);

            getView().findViewById(R.id.error_message).setVisibility(View.GONE);

            // Each successful initialize starts from the first tab with the fixed summary.
            mHorizontalTabCategory.scrollTo(0);
            fixSummary();
        }
    }

    @Override
    public void onCategorySelected(int position) {
        // Tab index to table: 0 fixed summary, 1 department, 2 keys, 3 clerk, 4 PLU, 5 group, 6
        // time group; any other index is ignored.
        switch (position) {
            case 0: {
                mHorizontalTabCategory.scrollTo(position);
                fixSummary();
                break;
            }
            case 1: {
                mHorizontalTabCategory.scrollTo(position);
                department();
                break;
            }
            case 2: {
                mHorizontalTabCategory.scrollTo(position);
                dealKey();
                break;
            }
            case 3: {
                mHorizontalTabCategory.scrollTo(position);
                clerk();
                break;
            }
            case 4: {
                mHorizontalTabCategory.scrollTo(position);
                plu();
                break;
            }
            case 5: {
                mHorizontalTabCategory.scrollTo(position);
                group();
                break;
            }
            case 6: {
                mHorizontalTabCategory.scrollTo(position);
                timeGroup();
                break;
            }
            default: {
                break;
            }
        }
    }

    private boolean seriousErrorCheck() {
        // Returns true when the register code is empty or either date is null; any one of these
        // gaps makes the tables unusable.
        String regCode = getSelectedRegCode();
        Date startDate = getSelectedStartDate();
        Date endDate = getSelectedEndDate();
        return CommonUtils.isEmpty(regCode) || CommonUtils.isNull(startDate) || CommonUtils.isNull(endDate);
    }

    private void changeFragment(final DataType dt) {
        Log.d(TAG, "changeFragment");
        // A null type falls back to FixSummary through one recursive call with a non-null value.
        if (CommonUtils.isNull(dt)) {
            // データタイプが無い場合は、固定集計を表示する
            fixSummary();
            return;
        }

        // Stored before the replace so changeMachine can restore it later.
        mCurrentDataType = dt;
        // replace drops the previous table, and the transaction is not added to the back stack, so
        // back does not step through earlier tables.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.fragment_container,
                TableViewFragment.newInstance(getSelectedStartDate(), getSelectedEndDate(), getSelectedRegCode(), dt))
                .commit();
    }

    /**
     * 固定集計へ遷移する
     */
    private void fixSummary() {
        changeFragment(DataType.FixSummary);
    }

    /**
     * 部門へ遷移する
     */
    private void department() {
        changeFragment(DataType.Department);
    }

    /**
     * 各種キーへ遷移
     */
    private void dealKey() {
        changeFragment(DataType.DealKey);
    }

    /**
     * 担当者へ遷移する
     */
    private void clerk() {
        // JP registers use Charge; all others use ChargeForeigne.
        if (mRegSetType.isJP()) {
            changeFragment(DataType.Charge);
        } else {
            changeFragment(DataType.ChargeForeigne);
        }
    }

    /**
     * PLUへ遷移する
     */
    private void plu() {
        changeFragment(DataType.Plu);
    }

    /**
     * グループへ遷移する
     */
    private void group() {
        changeFragment(DataType.Group);
    }

    /**
     * タイムグループへ遷移する
     */
    private void timeGroup() {
        // JP registers use the TimeGroupEY240JP variant; all others use TimeGroup.
        if (mRegSetType.isJP()) {
            changeFragment(DataType.TimeGroupEY240JP);
        } else {
            changeFragment(DataType.TimeGroup);
        }
    }

    private boolean dispatchDomestic() {
        RegConnectInfo regInfo = new RegConnectInfo(getContext());
        return "99".equals(regInfo.getConnectRegLanguageCode(getSelectedRegCode()));
    }

    /**
     * 端末が変更された場合に呼ばれる
     */
    @Override
    protected void onMachineChanged() {
        // Only refreshes the register type; changeMachine rebuilds the tabs and reloads the table.
        mRegSetType = RegConnectInfo.checkRegSetType();
    }
}
