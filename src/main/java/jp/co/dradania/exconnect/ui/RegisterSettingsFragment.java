/*
 * Hosts the register settings screen: a strip of category tabs above a child fragment container
 * that shows one settings page at a time. When the view is created it reads the register model
 * type and picks the tab label array for that type. On resume it starts a RegInfo fetch, and the
 * results come back as messages through the UI handler. Those messages start a second fetch, show
 * the summary page, open Bluetooth settings or select a tab. The SettingCategory enum maps tab
 * indexes to child fragments, and a shared static model type decides which page class some indexes
 * build. changeMachine moves the current page to the equivalent category of the new model's
 * layout.
 */
package jp.co.dradania.exconnect.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.Arrays;
import java.util.List;

import jp.co.dradania.exconnect.R;
import jp.co.dradania.exconnect.connectlibrary.RegConnectInfo;
import jp.co.dradania.exconnect.connectlibrary.RegSetType;
import jp.co.dradania.exconnect.custom.CustomActivity;
import jp.co.dradania.exconnect.custom.CustomFragment;
import jp.co.dradania.exconnect.setting.ClerkFragment;
import jp.co.dradania.exconnect.setting.CommonSettingFragment;
import jp.co.dradania.exconnect.setting.DepartmentFragment;
import jp.co.dradania.exconnect.setting.ItemFragment;
import jp.co.dradania.exconnect.setting.ReceiptFragment;
import jp.co.dradania.exconnect.setting.RemoteSettingFragment;
import jp.co.dradania.exconnect.setting.SummaryFragment;
import jp.co.dradania.exconnect.setting.TaxFragment;
import jp.co.dradania.exconnect.setting.logic.SettingPassword;

/**
 * Tab selections arrive through onCategorySelected; handler messages arrive through handleMessage,
 * which passes them to uiHandleMessage.
 */
public class RegisterSettingsFragment extends CustomFragment implements CategoryTab.OnSelectedListener,
    Handler.Callback {

  private static final String TAG = "RegisterSettingsFragment";
  /**
   * Sent to the current child page when the first callback of the password dialog fires.
   */
  public static final int MSG_KEY_ENABLE = 2001;
  public static final int MSG_ON_CLICK = 2002;
  public static final int MSG_ON_CHECK = 2003;
  /**
   * Matched in onActivityResult so that returning from system Bluetooth settings triggers a fresh
   * register fetch on the next onResume.
   */
  private static final int REQUEST_BLUETOOTH_SETTINGS = 1;
  /**
   * Bundle key for isUnlock, so a recreated view keeps an unlock already granted.
   */
  private static final String SAVED_IS_UNLOCK = "isUnlock";
  /**
   * Static so that scrollTo can reach it; it is assigned in each onCreateView and cleared in
   * onDestroyView.
   */
  private static CategoryTab horizontalTabCategory;
  private View containerView;
  /**
   * Once true, non-summary tabs open without the password dialog; it is forced true whenever the
   * model is EY200JP or EY201.
   */
  private boolean isUnlock = false;
  /**
   * Consumed by onResume: when set, onResume builds a new RegInfo and starts a fetch instead of
   * checking the child container.
   */
  private boolean isCheckBTDevice = false;
  /**
   * While true, onBackPressed swallows every back press; message codes 5, 7 and 8 clear it.
   */
  private boolean isKeyInvalid = false;
  /**
   * Remembered so changeMachine can map the shown page onto the new model's tab layout.
   */
  private SettingCategory curSelectedCategory;
  private Animation open, close;
  private Handler mUiHandler;
  private RegInfo mRegInfo = null;
  /**
   * Current model type; oldRegSetType below is the type the displayed layout was built for, and
   * changeMachine compares the two.
   */
  private RegSetType regSetType = RegSetType.NONE;
  private RegSetType oldRegSetType = RegSetType.NONE;
  /**
   * Generic categories that have a tab on EY200JP; in changeMachine a page outside this list falls
   * back to LIST.
   */
  private List<SettingCategory> categoryListEY200 =
      Arrays.asList(SettingCategory.LIST, SettingCategory.DEPT, SettingCategory.TAX, SettingCategory.BASIC,
          SettingCategory.RECEIPT);
  /**
   * Same as above for EY201, which also has PLU.
   */
  private List<SettingCategory> categoryListEY201 =
      Arrays.asList(SettingCategory.LIST, SettingCategory.DEPT, SettingCategory.PLU, SettingCategory.TAX,
          SettingCategory.BASIC, SettingCategory.RECEIPT);

  /**
   * Only valid between onCreateView and onDestroyView, since the tab field is static, null outside
   * that span, and replaced by each new view.
   */
  public static void scrollTo(int index) {
    horizontalTabCategory.scrollTo(index);
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflated without a parent, since the fragment framework attaches the returned root.
    containerView = inflater.inflate(R.layout.register_settings_container, null);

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

    // Check RegSetType
    regSetType = RegConnectInfo.checkRegSetType();
    // Every new view starts on the summary category, and oldRegSetType records the type these tabs
    // are built for.
    curSelectedCategory = SettingCategory.LIST;
    oldRegSetType = regSetType;
    // Replaces the static tab reference with one bound to this view's tab area.
    horizontalTabCategory = new CategoryTab(getActivity(), (LinearLayout) containerView.findViewById(R.id.tabCategoryArea));

    regSetType = RegConnectInfo.checkRegSetType();
    String[] registerSettingsFilter;
    // Any type other than EY200JP or EY201, NONE included, gets the default label array.
    if (RegSetType.EY200JP == regSetType) {
      registerSettingsFilter = getResources().getStringArray(R.array.register_settings_filter_ey200);
    } else if (RegSetType.EY201 == regSetType) {
      registerSettingsFilter = getResources().getStringArray(R.array.register_settings_filter_ey201);
    } else {
      registerSettingsFilter = getResources().getStringArray(R.array.register_settings_filter);
    }

    // 機種に応じたカテゴリーのタブを設定する
    horizontalTabCategory.setupTabView(registerSettingsFilter, RegisterSettingsFragment.this);

    // A fresh start always requires the password again; a restore keeps the saved value.
    if (savedInstanceState == null) {
      isUnlock = false;
    } else {
      isUnlock = savedInstanceState.getBoolean(SAVED_IS_UNLOCK);
    }

    // 子フラグメントのバックスタックをクリアする
    getChildFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    // Created on the thread running onCreateView and handed to each RegInfo, so fetch results come
    // back through handleMessage.
    mUiHandler = new Handler(this);
    // Both flags are set together: the first onResume starts a fetch, and back presses stay
    // blocked until a result message clears isKeyInvalid.
    isCheckBTDevice = true;
    isKeyInvalid = true;
    return containerView;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    // Only isUnlock is saved; the selected category is not, and a new view starts on LIST.
    outState.putBoolean(SAVED_IS_UNLOCK, isUnlock);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Clears the static field so it does not keep the destroyed view's tab strip; scrollTo is
    // unusable from here until the next onCreateView.
    horizontalTabCategory = null;
  }

  @Override
  public void onDetach() {
    super.onDetach();
    // Forwards detach to the last RegInfo created, if any.
    if (mRegInfo != null) {
      mRegInfo.onDetach();
    }
  }

  /**
   * Back handling order: blocked while communication is pending, then the child page's own
   * handling, then popping the child back stack, and otherwise false so the host can act.
   */
  @Override
  public boolean onBackPressed() {
    if (isKeyInvalid) {
      return true;
    }
    final CustomFragment fragment =
        (CustomFragment) getChildFragmentManager().findFragmentById(R.id.layoutRegisterCotainer);
    if ((fragment != null) && fragment.onBackPressed()) {
      return true;
    }
    // Entries come only from the replace-with-back-stack path of the one-argument
    // SettingCategory.onSelected.
    if (getChildFragmentManager().getBackStackEntryCount() > 0) {
      getChildFragmentManager().popBackStack();
      return true;
    }
    return false;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // The result code is ignored; any return from Bluetooth settings re-fetches.
    if (requestCode == REQUEST_BLUETOOTH_SETTINGS) {
      // Bluetooth設定から戻った場合、onResumeで情報を再取得する。
      isCheckBTDevice = true;
    }
  }

  @Override
  public void onResume() {
    super.onResume();

    // The flag is cleared first, so only one fetch is started per set.
    if (isCheckBTDevice) {
      isCheckBTDevice = false;

      // レジ情報を取得する。
      mRegInfo = new RegInfo((CustomActivity) getActivity(), mUiHandler);
      // The outcome arrives later as a message on mUiHandler; back presses are blocked until then.
      mRegInfo.initdeal(RegInfo.INITDEALMODE_GETREGINFO, null);
      isKeyInvalid = true;

    } else {
      // On a plain resume with no fetch running and an empty container, the summary page is shown.
      if (mRegInfo != null) {
        // 通信機能処理中ではないか確認(onResumeの度に実施)
        if (!mRegInfo.isRunning()) {
          if ((CustomFragment) getChildFragmentManager().findFragmentById(R.id.layoutRegisterCotainer) == null) {
            SettingCategory.LIST.onSelected(RegisterSettingsFragment.this);
          }
        }
      }
    }
  }

  @Override
  public boolean uiHandleMessage(final Message msg) {
    // Codes not listed fall to default and return false, so the caller may handle them.
    switch (msg.what) {
      // Hides the progress display, then replaces mRegInfo with a new one running in REGSETTING
      // mode and re-enables the back key.
      case 5:
        // 通信中表示を非表示にする。
        TabMachineDeal(containerView, null);

        mRegInfo = new RegInfo((CustomActivity) getActivity(), mUiHandler);
        mRegInfo.initdeal(RegInfo.INITDEALMODE_REGSETTING, null);

        isKeyInvalid = false;
        break;
      // Shows the summary only while attached and before state is saved, since committing a
      // fragment transaction after onSaveInstanceState throws IllegalStateException.
      case 6:
        // 通信中表示を非表示にする。
        TabMachineDeal(containerView, null);
        if (isAdded() && !isStateSaved()) {
          SettingCategory.LIST.onSelected(RegisterSettingsFragment.this);
        }
        break;

      // Codes 7 and 8 both re-enable back and forward a message with what 8 to the host activity.
      case 7:
      case 8:
        isKeyInvalid = false;
        {
          CustomActivity customActivity = (CustomActivity) getActivity();
          Message msgMain = Message.obtain();
          msgMain.what = 8;
          customActivity.sendUiMessage(msgMain);
        }
        break;

      // The result returns through onActivityResult with REQUEST_BLUETOOTH_SETTINGS.
      case 4:
        startActivityForResult(new Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS),
            REQUEST_BLUETOOTH_SETTINGS);
        break;

      // arg1 carries the tab position and is routed like a user tab selection.
      case 3:
        onCategorySelected(msg.arg1);
        break;

      default:
        return false;
    }

    return true;
  }

  // 子ビューにメッセージを送る場合
  private void snedMessageToChildFragment(final Message msg) {
    final CustomFragment fragment =
        (CustomFragment) getChildFragmentManager().findFragmentById(R.id.layoutRegisterCotainer);
    if (fragment != null) {
      fragment.sendUiMessage(msg);
    }
  }

  @Override
  protected CalendarType getCalendarType() {
    return CalendarType.INVISIBLE;
  }

  //--HandlerCallbackの実装--
  @Override
  public boolean handleMessage(Message msg) {
    // Every handler message is routed through the same switch as uiHandleMessage.
    return uiHandleMessage(msg);
  }

  //--OnSelectedListenerの実装--
  @Override
  public void onCategorySelected(final int pos) {
    final int capturedPos = pos;
    // Recorded before any password check, so it changes even when the dialog is dismissed without
    // unlocking.
    curSelectedCategory = SettingCategory.getSettingCategory(pos);
    // The summary tab never asks for the password and uses the lookup that leaves the shared type
    // unchanged.
    if (pos == SettingCategory.LIST.getIndex()) {
      SettingCategory.getSettingCategory(pos).onSelected(RegisterSettingsFragment.this);
    } else {
      if ((RegSetType.EY200JP == regSetType) || (RegSetType.EY201 == regSetType)) {
        // EY200・EY201の場合、常に表示可能
        isUnlock = true;
      }
      if (isUnlock) {
        onSelected(pos);
      } else {
        // パスワードが未設定なら常に許可する。
        if (SettingPassword.hasPassword()) {
          SettingPassword.showDialog(getActivity(), getContext(), new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                  Message msg = Message.obtain();
                  msg.what = MSG_KEY_ENABLE;
                  snedMessageToChildFragment(msg);
                }
              },
              new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                  isUnlock = true;
                  scrollTo(capturedPos);
                  onSelected(capturedPos);
                }
              });
        } else {
          // With no password set, the page opens but isUnlock stays false, so the password check
          // runs again on the next selection.
          onSelected(pos);
        }
      }
    }
  }

  private void onSelected(int pos) {
    // The two-argument lookup also sets the shared type so newFragment builds the model's
    // fragment for whichever type is current.
    if ((RegSetType.EY200JP == regSetType) || (RegSetType.EY201 == regSetType)) {
      SettingCategory.getSettingCategory(pos, regSetType).onSelected(RegisterSettingsFragment.this);
    } else {
      SettingCategory.getSettingCategory(pos, regSetType).onSelected(RegisterSettingsFragment.this);
    }
  }

  /**
   * Rebuilds the tabs for the newly reported model and, if a page is shown, moves it to the
   * equivalent category, because the same index can build a different page per model.
   */
  @Override
  public void changeMachine(int registerNo, String registerName) {

    // Check RegSetType
    regSetType = RegConnectInfo.checkRegSetType();
    // カテゴリーを取得
    curSelectedCategory = SettingCategory.getSettingCategory(curSelectedCategory.getIndex(), regSetType);

    // Register Setup Tab isReInit
    String[] registerSettingsFilter;
    if (regSetType == RegSetType.EY200JP) {
      registerSettingsFilter = getResources().getStringArray(R.array.register_settings_filter_ey200);
    } else if (regSetType == RegSetType.EY201) {
      registerSettingsFilter = getResources().getStringArray(R.array.register_settings_filter_ey201);
    } else {
      registerSettingsFilter = getResources().getStringArray(R.array.register_settings_filter);
    }
    // The tabs are rebuilt even when no child page exists; only the page remap depends on one
    // being shown.
    horizontalTabCategory.setupTabView(registerSettingsFilter, RegisterSettingsFragment.this);

    // フラグメントを取得
    final CustomFragment fragment =
        (CustomFragment) getChildFragmentManager().findFragmentById(R.id.layoutRegisterCotainer);
    // カテゴリ個数が変わるのでフラグメントが生成されている場合は、機種に応じたカテゴリーで表示
    if (fragment != null) {
      // First turns the old model's slot into a generic category. Example: EY200JP showing PLU at
      // index 2, which builds TaxFragment, becomes TAX; on switching to EY201 the code below maps
      // TAX to CLERK at index 3, which builds TaxFragment there.
      if (oldRegSetType == RegSetType.EY200JP) {
        // EY200から他機種へ変更
        if (curSelectedCategory == SettingCategory.PLU)
          curSelectedCategory = SettingCategory.TAX;
        else if (curSelectedCategory == SettingCategory.CLERK)
          curSelectedCategory = SettingCategory.BASIC;
        else if (curSelectedCategory == SettingCategory.TAX)
          curSelectedCategory = SettingCategory.RECEIPT;

      } else if (oldRegSetType == RegSetType.EY201) {

        // EY201から他機種へ変更
        if (curSelectedCategory == SettingCategory.CLERK)
          curSelectedCategory = SettingCategory.TAX;
        else if (curSelectedCategory == SettingCategory.TAX)
          curSelectedCategory = SettingCategory.BASIC;
        else if (curSelectedCategory == SettingCategory.BASIC)
          curSelectedCategory = SettingCategory.RECEIPT;

      }
      if (regSetType == RegSetType.EY200JP) {
        // EY200
        oldRegSetType = regSetType;
        // A generic page the new model lacks falls back to the summary; the early return skips the
        // tab scroll.
        if (!categoryListEY200.contains(curSelectedCategory)) {
          curSelectedCategory = SettingCategory.LIST;
          SettingCategory.getSettingCategory(curSelectedCategory.getIndex(), regSetType).onSelected(RegisterSettingsFragment.this, null);
          return;
        }
        SettingCategory.setRegSetType(regSetType);
        // Generic to EY200JP slot, the reverse of the mapping above, so an EY200JP to EY200JP
        // change lands back on the same slot.
        if (curSelectedCategory == SettingCategory.TAX)
          curSelectedCategory = SettingCategory.PLU;
        else if (curSelectedCategory == SettingCategory.BASIC)
          curSelectedCategory = SettingCategory.CLERK;
        else if (curSelectedCategory == SettingCategory.RECEIPT)
          curSelectedCategory = SettingCategory.TAX;
      } else if (regSetType == RegSetType.EY201) {
        // EY201
        oldRegSetType = regSetType;
        if (!categoryListEY201.contains(curSelectedCategory)) {
          curSelectedCategory = SettingCategory.LIST;
          SettingCategory.getSettingCategory(curSelectedCategory.getIndex(), regSetType).onSelected(RegisterSettingsFragment.this, null);
          return;
        }
        SettingCategory.setRegSetType(regSetType);
        // Generic to EY201 slot; for example, generic BASIC maps to TAX at index 4, which builds
        // CommonSettingFragment under EY201.
        if (curSelectedCategory == SettingCategory.TAX)
          curSelectedCategory = SettingCategory.CLERK;
        else if (curSelectedCategory == SettingCategory.BASIC)
          curSelectedCategory = SettingCategory.TAX;
        else if (curSelectedCategory == SettingCategory.RECEIPT)
          curSelectedCategory = SettingCategory.BASIC;
      }
      oldRegSetType = regSetType;
      // Uses the overload that always replaces, because the one-argument overload returns early when
      // the index matches the shown ARGUMENTS_INDEX, while the fragment class for that index may
      // have changed with the type.
      SettingCategory.getSettingCategory(curSelectedCategory.getIndex(), regSetType).onSelected(RegisterSettingsFragment.this, null);
      // Keeps the highlighted tab in line with the page just shown.
      scrollTo(curSelectedCategory.getIndex());
    }

  }

  // ---機種変更通知を受け取った際の処理---
  @Override
  protected void onMachineChanged() {
    // Check RegSetType
    regSetType = RegConnectInfo.checkRegSetType();
  }

  @Override
  public void clearFocus() {
    final CustomFragment fragment =
        (CustomFragment) getChildFragmentManager().findFragmentById(R.id.layoutRegisterCotainer);
    // Only the shown child page is asked to clear focus.
    if (fragment != null) {
      fragment.clearFocus();
    }
  }

  /**
   * Each constant's index is a tab position. Under EY200JP, indexes 2, 3 and 4 build Tax,
   * CommonSetting and Receipt pages; under EY201, indexes 3, 4 and 5 build Tax, CommonSetting and
   * Receipt pages; other types use each constant's default page.
   */
  public enum SettingCategory {

    LIST(0) {
      @Override
      protected CustomFragment newFragment() {
        return new SummaryFragment();
      }
    },
    DEPT(1) {
      @Override
      protected CustomFragment newFragment() {
        return new DepartmentFragment();
      }
    },
    PLU(2) {
      @Override
      protected CustomFragment newFragment() {
        if (RegSetType.EY200JP == regSetType) {
          return new TaxFragment();
        }
        return new ItemFragment();
      }
    },
    CLERK(3) {
      @Override
      protected CustomFragment newFragment() {
        if (RegSetType.EY200JP == regSetType) {
          return new CommonSettingFragment();
        } else if (RegSetType.EY201 == regSetType) {
          return new TaxFragment();
        }
        return new ClerkFragment();
      }
    },
    TAX(4) {
      @Override
      protected CustomFragment newFragment() {
        if (RegSetType.EY200JP == regSetType) {
          return new ReceiptFragment();
        } else if (RegSetType.EY201 == regSetType) {
          return new CommonSettingFragment();
        }
        return new TaxFragment();
      }
    },
    BASIC(5) {
      @Override
      protected CustomFragment newFragment() {
        if (RegSetType.EY201 == regSetType) {
          return new ReceiptFragment();
        }
        return new CommonSettingFragment();
      }
    },
    RECEIPT(6) {
      @Override
      protected CustomFragment newFragment() {
        return new ReceiptFragment();
      }
    },
    REMOTE(7) {
      @Override
      protected CustomFragment newFragment() {
        return new RemoteSettingFragment();
      }
    };

    /**
     * Shared by every constant and read by the newFragment overrides of PLU, CLERK, TAX and BASIC;
     * it is set only by the two-argument lookup and setRegSetType.
     */
    private static RegSetType regSetType;
    private int mIndex;

    SettingCategory(int index) {
      mIndex = index;
    }

    public int getIndex() {
      return mIndex;
    }

    /**
     * Does nothing if the shown page carries this index; otherwise it replaces the page with a
     * back stack entry, or adds it without one when the container is empty.
     */
    public void onSelected(RegisterSettingsFragment parentFragment) {
    /*
     すでに同じFragmentを表示する場合は、何もしない
     */
      final CustomFragment fragment =
          (CustomFragment) parentFragment.getChildFragmentManager().findFragmentById(R.id.layoutRegisterCotainer);
      boolean isReplace = false;
      if (fragment != null) {
        isReplace = true;
        final Bundle args = fragment.getArguments();
        if (args != null && args.containsKey("ARGUMENTS_INDEX") && args.getInt("ARGUMENTS_INDEX") == getIndex()) {
          return;
        }
      }

      final FragmentTransaction transaction = parentFragment.getChildFragmentManager().beginTransaction();
      final CustomFragment newFragment = newFragment();
      Bundle args = newFragment.getArguments();
      if (args == null) {
        args = new Bundle();
        newFragment.setArguments(args);
      }
      // This tag is what the index comparison above reads back from the shown page.
      args.putInt("ARGUMENTS_INDEX", getIndex());
      if (isReplace) {
        // The back stack entry lets onBackPressed return to the previous page.
        transaction.replace(R.id.layoutRegisterCotainer, newFragment).addToBackStack(null);
      } else {
        transaction.add(R.id.layoutRegisterCotainer, newFragment);
      }
      transaction.commit();
    }

    /**
     * Always replaces, with no back stack entry, so back does not return to the replaced page;
     * newFragment reads the shared static type, not the regSetType argument.
     */
    public void onSelected(RegisterSettingsFragment parentFragment, RegSetType regSetType) {
    /*
     表示中のFragmentに関わらず新しいFragmentに置き換える
     */

      final FragmentTransaction transaction = parentFragment.getChildFragmentManager().beginTransaction();
      final CustomFragment newFragment = newFragment();
      Bundle args = newFragment.getArguments();
      if (args == null) {
        args = new Bundle();
        newFragment.setArguments(args);
      }
      args.putInt("ARGUMENTS_INDEX", getIndex());
      transaction.replace(R.id.layoutRegisterCotainer, newFragment);
      transaction.commit();
    }

    protected abstract CustomFragment newFragment();

    /**
     * Linear search over all constants; an index with no match, such as 9, returns LIST.
     */
    public static SettingCategory getSettingCategory(int index) {
      for (SettingCategory category : values()) {
        if (category.getIndex() == index) {
          return category;
        }
      }
      return SettingCategory.LIST;
    }

    /**
     * The shared type is set before the search, so it changes even when the index has no match and
     * LIST is returned.
     */
    public static SettingCategory getSettingCategory(int index, RegSetType regSetType) {
      SettingCategory.regSetType = regSetType;
      for (SettingCategory category : values()) {
        if (category.getIndex() == index) {
          return category;
        }
      }
      return SettingCategory.LIST;
    }

    /**
     * Changes the shared type used by all later newFragment calls on every constant.
     */
    public static void setRegSetType(RegSetType type) {
      regSetType = type;
    }

  }

}
