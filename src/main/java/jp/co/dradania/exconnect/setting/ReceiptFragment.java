/*
 * Receipt settings screen for a connected register. It loads the store name, address, commercial
 * and bottom messages, the logo, pop and invoice images and their print options from the register
 * files, shows them in views chosen by the detected model, and writes each edit back. The init
 * methods build the views and record them in viewMap. A progress dialog then runs exec, which
 * reads the files into SharedPreferences, the message strings and imgMaps, and onProgressBarResult
 * pushes that state into the views. Later radio, click and dialog handlers write each change to
 * the preference editor, to the File022GEN or File032MSG records, and then to ReceiptDB, while
 * isKeyInvalid blocks clicks and database updates during a load.
 */
package jp.co.dradania.exconnect.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import jp.co.dradania.exconnect.R;
import jp.co.dradania.exconnect.common.RegisterCurrency;
import jp.co.dradania.exconnect.common.StringLibrary;
import jp.co.dradania.exconnect.connectlibrary.RegConnectInfo;
import jp.co.dradania.exconnect.connectlibrary.RegSetType;
import jp.co.dradania.exconnect.custom.CustomFragment;
import jp.co.dradania.exconnect.regfile.logical.File022GEN;
import jp.co.dradania.exconnect.regfile.logical.File025TAXTBL;
import jp.co.dradania.exconnect.regfile.logical.File032MSG;
import jp.co.dradania.exconnect.regfile.logical.File047GLOGO;
import jp.co.dradania.exconnect.regfile.logical.File078POP1;
import jp.co.dradania.exconnect.regfile.logical.File079POP2;
import jp.co.dradania.exconnect.regfile.logical.File080POP3;
import jp.co.dradania.exconnect.regfile.logical.File081POP4;
import jp.co.dradania.exconnect.regfile.logical.File082POP5;
import jp.co.dradania.exconnect.regfile.logical.File083RECEIPTADDRESS;
import jp.co.dradania.exconnect.regfile.logical.File085INVOICELOGO;
import jp.co.dradania.exconnect.regfile.logical.File086INVOICEADDRESS;
import jp.co.dradania.exconnect.regfile.logical.RegFileEnum;
import jp.co.dradania.exconnect.regfile.physical.FileAll;
import jp.co.dradania.exconnect.setting.bean.ReceiptSetting;
import jp.co.dradania.exconnect.setting.component.ReceiptDB;
import jp.co.dradania.exconnect.setting.dialog.OnProgressBarDialogExecuteListener;
import jp.co.dradania.exconnect.setting.dialog.ProgressBarDialog;
import jp.co.dradania.exconnect.setting.dialog.TenkeyDialog;
import jp.co.dradania.exconnect.setting.dialog.WarningConfirmDialog;
import jp.co.dradania.exconnect.setting.logic.ImageSize;
import jp.co.dradania.exconnect.setting.logic.LoadMode;
import jp.co.dradania.exconnect.setting.logic.StampEnum;
import jp.co.dradania.exconnect.setting.logic.TransmissionReceptionDeal;
import jp.co.dradania.exconnect.setting.util.FileHelper;
import jp.co.dradania.exconnect.setting.util.MergeImage;
import jp.co.dradania.exconnect.ui.RegisterSettingsFragment;

/**
 * Implements the click, radio-group and progress-dialog callbacks itself, so every listener
 * registered in the init methods arrives in onClick or onCheckedChanged here. Those handlers tell
 * controls apart by view id, or by comparing the group with the entries stored in viewMap.
 */
public class ReceiptFragment extends CustomFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener,
		OnProgressBarDialogExecuteListener {

	/**
	 * Preference key under which execDealEY200 stores the print type read from File022GEN.
	 * progressbarResultDealEY200 reads it back to check the matching print type radio button.
	 */
	private static final String EY200_RECEIPT_PRINT_TYPE = "ey200_receipt_print_type";

	/** 带机信息 */
	private RegSetType mRegSetType = RegSetType.NONE;
	/** 收据消息的种类 */
	enum MessageType {
		/**
		 * NONE keeps the base save, which does nothing, and the base load, which returns an empty
		 * string. Each other constant maps to one block of the File032MSG record: save writes the
		 * given lines and ignores a null array, and load reads the lines and joins them through
		 * joinWithRightTrim.
		 */
		NONE, NAME() {

			@Override
			public void save(String[] maxText) {
				if (maxText == null) {
					return;
				}
				// A new File032MSG wrapper over FileHelper.getRegFileAll() is created on every
				// call rather than kept in a field.
				File032MSG file032 = new File032MSG(FileHelper.getRegFileAll());
				file032.writeStoreName(maxText);
			}

			@Override
			public String load() {
				File032MSG file032 = new File032MSG(FileHelper.getRegFileAll());
				String[] maxText = file032.readStoreName();

				// The stored lines come back padded per line, so they are trimmed and joined
				// before being shown in a multi-line field.
				return joinWithRightTrim(maxText);
			}
		},
		ADDRESS() {
			@Override
			public void save(String[] maxText) {
				if (maxText == null) {
					return;
				}
				File032MSG file032 = new File032MSG(FileHelper.getRegFileAll());
				file032.writeAddressTelMessage(maxText);
			}

			@Override
			public String load() {
				File032MSG file032 = new File032MSG(FileHelper.getRegFileAll());
				String[] maxText = file032.readAddressTelMessage();
				return joinWithRightTrim(maxText);
			}
		},
		COMMERCIAL() {
			@Override
			public void save(String[] maxText) {
				if (maxText == null) {
					return;
				}
				File032MSG file032 = new File032MSG(FileHelper.getRegFileAll());
				file032.writeCommercialMessage(maxText);
			}

			@Override
			public String load() {
				File032MSG file032 = new File032MSG(FileHelper.getRegFileAll());
				String[] maxText = file032.readCommercialMessage();
				return joinWithRightTrim(maxText);
			}
		},
		BOTTOM() {
			@Override
			public void save(String[] maxText) {
				if (maxText == null) {
					return;
				}
				File032MSG file032 = new File032MSG(FileHelper.getRegFileAll());
				file032.writeBottomMessage(maxText);
			}

			@Override
			public String load() {
				File032MSG file032 = new File032MSG(FileHelper.getRegFileAll());
				String[] maxText = file032.readBottomMessage();
				return joinWithRightTrim(maxText);
			}
		};
		/**
		 * 保存消息
		 *
		 * @param maxText 每行文本数组
		 */
		public void save(String[] maxText) {

		}

		/**
		 * 读取消息
		 *
		 * @return 消息文本
		 */
		public String load() {
			// Only NONE reaches this base result; every other constant overrides load.
			return "";
		}

		/**
		 * 将每行文本去除尾部空格，并且用换行符分隔每行文本，最后连接成为一个完整文本
		 *
		 * @param maxTexts
		 *            每行文本数组
		 */
		private static String joinWithRightTrim(String[] maxTexts) {
			// A null read gives an empty string, which setText shows as an empty field.
			if (maxTexts == null) {
				return "";
			}

			String result = "";
			for (String maxText : maxTexts) {
				String raw = maxText;
				// Strips only trailing whitespace and keeps leading spaces, so a padded line such
				// as "SHOP   " becomes "SHOP" while "  SHOP" stays as it is.
				raw = raw.replaceAll("\\s+$", "");
				// A separator is added only once result is non-empty. {"ABC  ", "DEF", ""}
				// therefore gives "ABC\nDEF\n", because a later blank line still adds its newline.
				// Leading blank lines vanish: {"   ", "ABC"} gives "ABC", since result is still
				// empty when "ABC" is added.
				result = result + (result.length() == 0 ? "" : "\n") + raw;
			}

			return result;
		}
	}

	/**
	 * Bitmaps decoded by execDeal, keyed by image kind. progressbarresultDeal and the invoice
	 * display helpers read from it, and a missing key yields null, which setImageBitmap shows as
	 * no image. Each reload replaces the map with a new empty one.
	 */
	private Map<StampEnum, Bitmap> imgMaps;

	/**
	 * Editor for the "radioStatus" preferences. It is assigned only in execDeal or execDealEY200,
	 * so every handler that writes through it depends on the load having run first.
	 */
	private SharedPreferences.Editor editor;

	/**
	 * Preference store that mirrors the File022GEN flags and the isFile record flags. Handlers
	 * write it through editor, and several of them then read the value back from here to feed
	 * File022GEN.
	 */
	private SharedPreferences mSharedPreferences;

	/**
	 * Settings bean updated alongside each preference write. It is replaced with a fresh instance
	 * whenever the data is reloaded.
	 */
	private ReceiptSetting mSetting;

	private List<ReceiptSetting> settings;

	/* 加载中按键无效 */
	private boolean isKeyInvalid = false;

	/**
	 * Root view inflated in onCreateView. dspReset runs the init methods on it again, and onClick
	 * and progressbarresultDeal look up views in it that are not kept in viewMap.
	 */
	private View view;

	/**
	 * Vertical scroll of the main receipt layout, recorded only while that layout is visible. It
	 * is handed to StampFragment and restored after returning from the pop wizard or after a load.
	 */
	private int scrollViewReceiptScrollY = 0;

	// 每個控制項的map
	private Map<Integer, View> viewMap;

	/** Message watcher currently attached to each message field. */
	private Map<EditText, TextWatcher> mMessageWatchers = new HashMap<>();

	/**
	 * Message texts read in exec and written into the edit fields by the progress result handlers.
	 * mAddressMessage is loaded only for EY240JP and EY220JP, and mCommercialMessage and
	 * mAddressMessage stay unset on the EY200JP and EY201 path.
	 */
	String mNameMessage;
	String mCommercialMessage;
	String mAddressMessage;
	String mBottomMessage;

	/**
	 * Fresh maps are created before the init calls, because each init method stores views into
	 * viewMap and initTextView registers its watchers through mMessageWatchers. initButton also
	 * runs initRadioGroup and initRadioButton. initRadioButton records the five print type buttons
	 * in viewMap only for EY200JP and EY201, which later EY200 handlers look up there. After the
	 * views are built, showProgressBar starts the load, so the fields start empty until
	 * onProgressBarResult fills them.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		viewMap = new HashMap<>();
		mMessageWatchers = new HashMap<>();
		this.view = inflater.inflate(R.layout.setting_receipt_container, container, false);
		settings = new ArrayList<>();
		mSetting = new ReceiptSetting();
		imgMaps = new HashMap<>();
		// The model is read before the init calls because each of them picks visibilities from
		// mRegSetType.
		mRegSetType = RegConnectInfo.checkRegSetType();

		initButton(view);

		initTextView(view);

		initLayout(view);

		initImageView(view);

		// Raises isKeyInvalid and opens the loading dialog with exec code 0. The file reading
		// happens in exec and the view filling in onProgressBarResult, not here.
		showProgressBar(0);

		// The settings category list is scrolled by model: TAX for EY200JP, BASIC for EY201,
		// RECEIPT for the rest.
		if (RegSetType.EY200JP == mRegSetType) {
			RegisterSettingsFragment.scrollTo(RegisterSettingsFragment.SettingCategory.TAX.getIndex());
		}else if(RegSetType.EY201 == mRegSetType){
			RegisterSettingsFragment.scrollTo(RegisterSettingsFragment.SettingCategory.BASIC.getIndex());
		}else {
			RegisterSettingsFragment.scrollTo(RegisterSettingsFragment.SettingCategory.RECEIPT.getIndex());
		}
		return view;
	}

	/**
	 * Labels and wires the pop wizard buttons and the send and receive buttons, and hides the
	 * search, top and bottom buttons. The wizard Back and Next buttons of the first two pages go
	 * into viewMap for popViewBack and for the pop on/off radio handler, which greys out Next.
	 */
	private void initButton(View view) {
		Button btPopViewSet = (Button) view.findViewById(R.id.popViewSet);
		btPopViewSet.setText(R.string.button_receipt_setting_use_pop_image);
		btPopViewSet.setOnClickListener(this);

		Button btUsePopViewBack = (Button) view.findViewById(R.id.usePopViewBack);
		btUsePopViewBack.setText(R.string.button_receipt_setting_back);
		btUsePopViewBack.setOnClickListener(this);

		Button btUsePopViewNext = (Button) view.findViewById(R.id.usePopViewNext);
		btUsePopViewNext.setText(R.string.button_receipt_setting_next);
		btUsePopViewNext.setOnClickListener(this);

		Button btPopViewSettingBack = (Button) view.findViewById(R.id.popViewSettingBack);
		btPopViewSettingBack.setText(R.string.button_receipt_setting_back);
		btPopViewSettingBack.setOnClickListener(this);

		Button btPopViewSettingNext = (Button) view.findViewById(R.id.popViewSettingNext);
		btPopViewSettingNext.setText(R.string.button_receipt_setting_next);
		btPopViewSettingNext.setOnClickListener(this);

		Button btPopForEachBack = (Button) view.findViewById(R.id.popForEachBack);
		btPopForEachBack.setText(R.string.button_receipt_setting_back);
		btPopForEachBack.setOnClickListener(this);

		Button btPopForAmountBack = (Button) view.findViewById(R.id.popForAmountBack);
		btPopForAmountBack.setText(R.string.button_receipt_setting_back);
		btPopForAmountBack.setOnClickListener(this);

		Button btPopForPLUBack = (Button) view.findViewById(R.id.popForPLUBack);
		btPopForPLUBack.setText(R.string.button_receipt_setting_back);
		btPopForPLUBack.setOnClickListener(this);

		viewMap.put(R.id.usePopViewBack, btUsePopViewBack);
		viewMap.put(R.id.usePopViewNext, btUsePopViewNext);
		viewMap.put(R.id.popViewSettingBack, btPopViewSettingBack);
		viewMap.put(R.id.popViewSettingNext, btPopViewSettingNext);

		// Radio groups and buttons are set up from here, so they are wired each time initButton
		// runs, including on dspReset.
		initRadioGroup(view);

		initRadioButton(view);

		Button buttonReceive = (Button) view.findViewById(R.id.buttonReceive);
		buttonReceive.setOnClickListener(this);

		Button buttonSend = (Button) view.findViewById(R.id.buttonSend);
		buttonSend.setOnClickListener(this);

		Button buttonSearch = (Button) view.findViewById(R.id.buttonSearch);
		buttonSearch.setVisibility(View.INVISIBLE);

		Button buttonTop = (Button) view.findViewById(R.id.buttonTop);
		buttonTop.setVisibility(View.INVISIBLE);

		Button buttonBottom = (Button) view.findViewById(R.id.buttonBottom);
		buttonBottom.setVisibility(View.INVISIBLE);

		// The two checks together make the pop wizard entry button GONE for EY200JP and EY201 and
		// VISIBLE for every other model. The explicit VISIBLE matters because dspReset reruns this
		// on the same views after a model change.
		if (RegSetType.EY200JP == mRegSetType || RegSetType.EY201 == mRegSetType) {
			btPopViewSet.setVisibility(View.GONE);
		}
		
		if (mRegSetType != RegSetType.EY200JP && mRegSetType != RegSetType.EY201) {
			btPopViewSet.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Picks which of the main receipt layout, the pop wizard pages and the invoice sections are
	 * shown for the model. It registers the layouts in viewMap and installs the listener that
	 * records the scroll position.
	 */
	private void initLayout(View view) {
		LinearLayout receiptSettingLayout = (LinearLayout) view.findViewById(R.id.receiptSettingLayout);
		LinearLayout usePopLayout = (LinearLayout) view.findViewById(R.id.usePopLayout);
		LinearLayout popSettingLayout = (LinearLayout) view.findViewById(R.id.popSettingLayout);
		LinearLayout popForEachLayout = (LinearLayout) view.findViewById(R.id.popForEachLayout);
		LinearLayout popForAmountLayout = (LinearLayout) view.findViewById(R.id.popForAmountLayout);
		LinearLayout popForPLULayout = (LinearLayout) view.findViewById(R.id.popForPLULayout);

		LinearLayout laoutInvoice = (LinearLayout) view.findViewById(R.id.layoutInvoice);
		LinearLayout layoutInvoiceTitle = (LinearLayout) view.findViewById(R.id.layoutInvoiceTitle);
		LinearLayout layoutStoreAddress = (LinearLayout) view.findViewById(R.id.layoutStoreAddress);

		// Invoice sections are shown only for EY240JP and EY220JP. Every other model gets GONE,
		// which also resets them after a model change.
		if (mRegSetType == RegSetType.EY240JP || RegSetType.EY220JP == mRegSetType) {
			laoutInvoice.setVisibility(View.VISIBLE);
			layoutInvoiceTitle.setVisibility(View.VISIBLE);
			layoutStoreAddress.setVisibility(View.VISIBLE);
		} else {
			laoutInvoice.setVisibility(View.GONE);
			layoutInvoiceTitle.setVisibility(View.GONE);
			layoutStoreAddress.setVisibility(View.GONE);
		}

		viewMap.put(R.id.receiptSettingLayout, receiptSettingLayout);
		viewMap.put(R.id.usePopLayout, usePopLayout);
		viewMap.put(R.id.popSettingLayout, popSettingLayout);
		viewMap.put(R.id.popForEachLayout, popForEachLayout);
		viewMap.put(R.id.popForAmountLayout, popForAmountLayout);
		viewMap.put(R.id.popForPLULayout, popForPLULayout);

		ScrollView scrollViewReceipt = (ScrollView) view.findViewById(R.id.scrollViewReceipt);
		// Positions are recorded only while the main layout is visible, so scrolling inside a pop
		// wizard page does not overwrite the position to return to. View.setOnScrollChangeListener
		// needs API level 23 or later.
		scrollViewReceipt.setOnScrollChangeListener(new View.OnScrollChangeListener() {
			@Override
			public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
				// 只在receiptSettingLayout中保存ScrollView高度
				LinearLayout receiptSettingLayout = (LinearLayout) viewMap.get(R.id.receiptSettingLayout);
				if (receiptSettingLayout.getVisibility() == View.VISIBLE) {
					scrollViewReceiptScrollY = scrollY;
				}
			}
		});
		viewMap.put(R.id.scrollViewReceipt, scrollViewReceipt);

		// For EY200JP and EY201 every pop page and invoice section is hidden, overriding the
		// invoice visibility set above.
		if (RegSetType.EY200JP == mRegSetType || RegSetType.EY201 == mRegSetType) {
			usePopLayout.setVisibility(View.GONE);
			popSettingLayout.setVisibility(View.GONE);
			popForEachLayout.setVisibility(View.GONE);
			popForAmountLayout.setVisibility(View.GONE);
			popForPLULayout.setVisibility(View.GONE);
			laoutInvoice.setVisibility(View.GONE);
			layoutInvoiceTitle.setVisibility(View.GONE);
			layoutStoreAddress.setVisibility(View.GONE);
		}
	}

	/**
	 * Sets the labels, then attaches a MaxLengthWatcher and a save-on-blur MessageChangeListener
	 * to each message field. Each line holds 24 units and the line count comes from the model's
	 * RegFileEnum entry. Fields are then shown or hidden by model. For Arabic locales the titles
	 * switch to right-to-left, while the edit fields take their direction from their own text.
	 */
	private void initTextView(View view) {
		TextView receiptTitle = (TextView) view.findViewById(R.id.receiptTitle);
		receiptTitle.setText(R.string.text_receipt_setting_receipt_title);

		TextView storeNameTitle = (TextView) view.findViewById(R.id.storeNameTitle);
		storeNameTitle.setText(R.string.text_receipt_setting_store_name);

		TextView storeAddressTitle = (TextView) view.findViewById(R.id.storeAddressTitle);
		storeAddressTitle.setText(R.string.text_receipt_setting_store_address);

		TextView commercialMessageTitle = (TextView) view.findViewById(R.id.commercialMessageTitle);
		commercialMessageTitle.setText(R.string.text_receipt_setting_commercial_message);

		TextView commercialMessage = (TextView) view.findViewById(R.id.commercialMessage);
		commercialMessage.setText(R.string.text_receipt_setting_commercial_message);

		TextView bottomMessageTitle = (TextView) view.findViewById(R.id.bottomMessageTitle);
		bottomMessageTitle.setText(R.string.text_receipt_setting_bottom_message);

		TextView bottomMessage = (TextView) view.findViewById(R.id.bottomMessage);
		bottomMessage.setText(R.string.text_receipt_setting_bottom_message);

		TextView popView1 = (TextView) view.findViewById(R.id.popView1);
		popView1.setText(R.string.text_receipt_setting_pop_image_1);

		TextView popView2 = (TextView) view.findViewById(R.id.popView2);
		popView2.setText(R.string.text_receipt_setting_pop_image_2);

		TextView popView3 = (TextView) view.findViewById(R.id.popView3);
		popView3.setText(R.string.text_receipt_setting_pop_image_3);

		TextView popView4 = (TextView) view.findViewById(R.id.popView4);
		popView4.setText(R.string.text_receipt_setting_pop_image_4);

		TextView popView5 = (TextView) view.findViewById(R.id.popView5);
		popView5.setText(R.string.text_receipt_setting_pop_image_5);

		TextView popForAmountTitle = (TextView) view.findViewById(R.id.popForAmountTitle);
		popForAmountTitle.setText(R.string.text_receipt_setting_pop_for_amont_title);

		TextView popForAmountSubTitle = (TextView) view.findViewById(R.id.popForAmountSubTitle);
		popForAmountSubTitle.setText(R.string.text_receipt_setting_pop_for_amont_subtitle);

		TextView popForAmountExplain = (TextView) view.findViewById(R.id.popForAmountExplain);
		popForAmountExplain.setText(R.string.text_receipt_setting_pop_for_amont_explain);

		TextView textViewPopForAmount1 = (TextView) view.findViewById(R.id.textViewPopForAmount1);
		TextView textViewPopForAmount2 = (TextView) view.findViewById(R.id.textViewPopForAmount2);
		TextView textViewPopForAmount3 = (TextView) view.findViewById(R.id.textViewPopForAmount3);
		textViewPopForAmount1.setOnClickListener(this);
		textViewPopForAmount2.setOnClickListener(this);
		textViewPopForAmount3.setOnClickListener(this);

		viewMap.put(R.id.textViewPopForAmount1, textViewPopForAmount1);
		viewMap.put(R.id.textViewPopForAmount2, textViewPopForAmount2);
		viewMap.put(R.id.textViewPopForAmount3, textViewPopForAmount3);

		TextView textViewPopAbove1 = (TextView) view.findViewById(R.id.textViewPopAbove1);
		TextView textViewPopAbove2 = (TextView) view.findViewById(R.id.textViewPopAbove2);
		TextView textViewPopAbove3 = (TextView) view.findViewById(R.id.textViewPopAbove3);
		textViewPopAbove1.setText(R.string.text_receipt_setting_pop_above);
		textViewPopAbove2.setText(R.string.text_receipt_setting_pop_above);
		textViewPopAbove3.setText(R.string.text_receipt_setting_pop_above);

		// EY220JP keeps only the first pop image, the first amount threshold and its "above"
		// label. The amount area's top margin and the explanation's bottom margin are set in raw
		// pixels, 30 and 10.
		if (RegSetType.EY220JP == mRegSetType) {
			// PRINT 2-5
			popView2.setVisibility(View.GONE);
			popView3.setVisibility(View.GONE);
			popView4.setVisibility(View.GONE);
			popView5.setVisibility(View.GONE);

			// BELOW AMOUNT-2-3
			textViewPopForAmount2.setVisibility(View.GONE);
			textViewPopForAmount3.setVisibility(View.GONE);

			// AND ABOVE
			textViewPopAbove2.setVisibility(View.GONE);
			textViewPopAbove3.setVisibility(View.GONE);

			// 注释行
			popForAmountSubTitle.setVisibility(View.GONE);
			// 区域
			LinearLayout linearLayoutPopAmount = (LinearLayout) view.findViewById(R.id.linearLayoutPopAmount);
			LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) linearLayoutPopAmount.getLayoutParams();
			linearLayoutParams.topMargin = 30;
			linearLayoutPopAmount.setLayoutParams(linearLayoutParams);
			// PRINT IMAGE FOR
			LinearLayout.LayoutParams linearLayoutParamsBottom = (LinearLayout.LayoutParams) popForAmountExplain.getLayoutParams();
			linearLayoutParamsBottom.bottomMargin = 10;
			popForAmountExplain.setLayoutParams(linearLayoutParamsBottom);
		}

		// Shows again the views hidden above for every model other than EY220JP, EY200JP and
		// EY201, since the same views survive a dspReset.
		if (mRegSetType != RegSetType.EY220JP && mRegSetType != RegSetType.EY200JP && mRegSetType != RegSetType.EY201) {
			popView2.setVisibility(View.VISIBLE);
			popView3.setVisibility(View.VISIBLE);
			popView4.setVisibility(View.VISIBLE);
			popView5.setVisibility(View.VISIBLE);

			textViewPopForAmount2.setVisibility(View.VISIBLE);
			textViewPopForAmount3.setVisibility(View.VISIBLE);

			textViewPopAbove2.setVisibility(View.VISIBLE);
			textViewPopAbove3.setVisibility(View.VISIBLE);

			popForAmountSubTitle.setVisibility(View.VISIBLE);
		}

		TextView invoiceTitle = (TextView) view.findViewById(R.id.invoiceTitle);
		invoiceTitle.setText(R.string.text_receipt_setting_invoice_title);

		TextView invoiceStoreNameLogo = (TextView) view.findViewById(R.id.invoiceStoreNameLogo);
		invoiceStoreNameLogo.setText(R.string.text_receipt_setting_invoice_store_logo);

		TextView invoiceNameTitle = (TextView) view.findViewById(R.id.invoiceNameTitle);
		invoiceNameTitle.setText(R.string.text_receipt_setting_invoice_store_name);

		TextView invoiceStoreAddressLogo = (TextView) view.findViewById(R.id.invoiceStoreAddressLogo);
		invoiceStoreAddressLogo.setText(R.string.text_receipt_setting_invoice_store_address_logo);

		TextView invoiceAddressTitle = (TextView) view.findViewById(R.id.invoiceAddressTitle);
		invoiceAddressTitle.setText(R.string.text_receipt_setting_invoice_store_address);

		EditText editTextStoreName = (EditText) view.findViewById(R.id.storeNameEditText);
		editTextStoreName.setTypeface(Typeface.MONOSPACE);
		EditText editTextStoreAddress = (EditText) view.findViewById(R.id.storeAddressEditText);
		editTextStoreAddress.setTypeface(Typeface.MONOSPACE);
		EditText editTextCommercialMessage = (EditText) view.findViewById(R.id.commercialEditText);
		editTextCommercialMessage.setTypeface(Typeface.MONOSPACE);
		EditText editTextBottomMessage = (EditText) view.findViewById(R.id.bottomEditText);
		editTextBottomMessage.setTypeface(Typeface.MONOSPACE);

		// store name setting
		RegFileEnum.RegStoreNameMessage regStoreNameMessage = mRegSetType.getRegStoreNameMessage();
		// Each line may hold 24 units. On JP models a full-width character counts 2, so 12
		// full-width characters fill a line. setMessageWatcher removes any watcher left on this
		// field from an earlier run.
		setMessageWatcher(editTextStoreName, new MaxLengthWatcher(editTextStoreName, 24, regStoreNameMessage.getNumofLines(), MessageType.NAME));
		editTextStoreName.setOnFocusChangeListener(new MessageChangeListener(MessageType.NAME));
		// commercial setting
		RegFileEnum.RegReceiptCommercialMessage regReceiptCommercialMessage = mRegSetType.getRegReceiptCommercialMessage();
		setMessageWatcher(editTextCommercialMessage, new MaxLengthWatcher(
				editTextCommercialMessage, 24, regReceiptCommercialMessage.getNumofLines(), MessageType.COMMERCIAL));
		editTextCommercialMessage.setOnFocusChangeListener(new MessageChangeListener(MessageType.COMMERCIAL));
		// bottom setting
		RegFileEnum.RegReceiptBottomMessage regReceiptBottomMessage = mRegSetType.getRegReceiptBottomMessage();
		setMessageWatcher(editTextBottomMessage, new MaxLengthWatcher(editTextBottomMessage, 24, regReceiptBottomMessage.getNumofLines(), MessageType.BOTTOM));
		editTextBottomMessage.setOnFocusChangeListener(new MessageChangeListener(MessageType.BOTTOM));
		// address setting
		if (mRegSetType == RegSetType.EY240JP || mRegSetType == RegSetType.EY220JP) {
			RegFileEnum.RegReceiptAddressTelMessage regReceiptAddressTelMessage = mRegSetType.getRegReceiptAddressTelMessage();
			setMessageWatcher(editTextStoreAddress, new MaxLengthWatcher(editTextStoreAddress, 24, regReceiptAddressTelMessage.getNumofLines(), MessageType.ADDRESS));
			editTextStoreAddress.setOnFocusChangeListener(new MessageChangeListener(MessageType.ADDRESS));
		}

		viewMap.put(R.id.storeNameEditText, editTextStoreName);
		viewMap.put(R.id.storeAddressEditText, editTextStoreAddress);
		viewMap.put(R.id.commercialEditText, editTextCommercialMessage);
		viewMap.put(R.id.bottomEditText, editTextBottomMessage);

		TextView textViewTitleStoreNameInstrument = (TextView) view.findViewById(R.id.storeNameTitleInstrument);
		EditText editTextStoreNameFixed = (EditText) view.findViewById(R.id.storeNameEditFixed);
		viewMap.put(R.id.storeNameEditFixed, editTextStoreNameFixed);

		// EY200JP and EY201 keep only the store name field, plus the bottom message field when
		// File025TAXTBL reports GST. The fixed store name field is made non-focusable on EY200JP
		// and removed on EY201, and only EY200JP shows the instrument title.
		if (RegSetType.EY200JP == mRegSetType || RegSetType.EY201 == mRegSetType) {
			// ey200
			storeNameTitle.setText(R.string.radio_button_receipt_setting_logo_content_title);

			storeAddressTitle.setVisibility(View.GONE);
			commercialMessageTitle.setVisibility(View.GONE);
			commercialMessage.setVisibility(View.GONE);
			if (!Boolean.valueOf(new File025TAXTBL(FileHelper.getRegFileAll()).isGST())) {
				bottomMessage.setVisibility(View.GONE);
				editTextBottomMessage.setVisibility(View.GONE);
			}
			popView1.setVisibility(View.GONE);
			popView2.setVisibility(View.GONE);
			popView3.setVisibility(View.GONE);
			popView4.setVisibility(View.GONE);
			popView5.setVisibility(View.GONE);

			bottomMessageTitle.setVisibility(View.GONE);

			invoiceTitle.setVisibility(View.GONE);
			invoiceStoreNameLogo.setVisibility(View.GONE);
			invoiceNameTitle.setVisibility(View.GONE);
			invoiceStoreAddressLogo.setVisibility(View.GONE);
			invoiceAddressTitle.setVisibility(View.GONE);

			editTextStoreAddress.setVisibility(View.GONE);
			editTextCommercialMessage.setVisibility(View.GONE);

			// ey200
			if (RegSetType.EY200JP == mRegSetType) {
				textViewTitleStoreNameInstrument.setVisibility(View.VISIBLE);
				textViewTitleStoreNameInstrument.setText(R.string.radio_button_receipt_setting_logo_title_instrument);
			}
			if (RegSetType.EY201 == mRegSetType) {
				editTextStoreNameFixed.setVisibility(View.GONE);
			}else{
				// The fixed field gets the same monospace face as the editable one and is stored
				// again under its id.
				setEditTextStatus(editTextStoreNameFixed, false);
				editTextStoreNameFixed.setTypeface(Typeface.MONOSPACE);
				viewMap.put(R.id.storeNameEditFixed, editTextStoreNameFixed);
			}
		} else {
			// other
			textViewTitleStoreNameInstrument.setVisibility(View.GONE);
			editTextStoreName.setVisibility(View.VISIBLE);
			editTextStoreNameFixed.setVisibility(View.GONE);

			storeAddressTitle.setVisibility(View.VISIBLE);
			commercialMessageTitle.setVisibility(View.VISIBLE);
			commercialMessage.setVisibility(View.VISIBLE);
			bottomMessageTitle.setVisibility(View.VISIBLE);
			bottomMessage.setVisibility(View.VISIBLE);
			editTextCommercialMessage.setVisibility(View.VISIBLE);
			editTextBottomMessage.setVisibility(View.VISIBLE);

			invoiceTitle.setVisibility(View.VISIBLE);
			invoiceStoreNameLogo.setVisibility(View.VISIBLE);
			invoiceNameTitle.setVisibility(View.VISIBLE);
			invoiceStoreAddressLogo.setVisibility(View.VISIBLE);
			invoiceAddressTitle.setVisibility(View.VISIBLE);

			popView1.setVisibility(View.VISIBLE);
			if (mRegSetType != RegSetType.EY220JP) {
				popView2.setVisibility(View.VISIBLE);
				popView3.setVisibility(View.VISIBLE);
				popView4.setVisibility(View.VISIBLE);
				popView5.setVisibility(View.VISIBLE);
			}
		}

		
		TextView textViewTitlePopImage = (TextView) view.findViewById(R.id.popViewTitle);
		TextView textViewTitlePopSetting = (TextView) view.findViewById(R.id.popSettingTitle);
		TextView textViewTitlePopPlu = (TextView) view.findViewById(R.id.popForPLUTitle);
		// In Arabic locales the labels are laid out right-to-left. The message fields use
		// FIRST_STRONG_LTR, so their direction follows the first strong character and falls back
		// to left-to-right.
		if ("ar".equals(getLocalLanguage())) {
			editTextStoreName.setTextDirection(View.TEXT_DIRECTION_FIRST_STRONG_LTR);
			editTextStoreAddress.setTextDirection(View.TEXT_DIRECTION_FIRST_STRONG_LTR);
			editTextCommercialMessage.setTextDirection(View.TEXT_DIRECTION_FIRST_STRONG_LTR);
			editTextBottomMessage.setTextDirection(View.TEXT_DIRECTION_FIRST_STRONG_LTR);

			receiptTitle.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
			storeNameTitle.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
			storeAddressTitle.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
			commercialMessageTitle.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
			commercialMessage.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
			bottomMessageTitle.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
			bottomMessage.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
			invoiceTitle.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
			invoiceStoreNameLogo.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
			invoiceNameTitle.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
			invoiceStoreAddressLogo.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
			invoiceAddressTitle.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
			popView1.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
			popView2.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
			popView3.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
			popView4.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
			popView5.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

			// The pop wizard titles are right-aligned with gravity, since their layout direction
			// is left unchanged.
			textViewTitlePopImage.setGravity(Gravity.RIGHT);
			textViewTitlePopSetting.setGravity(Gravity.RIGHT);
			textViewTitlePopPlu.setGravity(Gravity.RIGHT);
		}

	}

	/**
	 * Every group reports to onCheckedChanged on this fragment, which tells the groups apart by
	 * comparing them with the viewMap entries stored here. EY200JP and EY201 replace the store
	 * name group with storeNameEY220RadioGroup, and only on that path does that group get the
	 * listener.
	 */
	private void initRadioGroup(View view) {
		RadioGroup storeNameRadioGroup = (RadioGroup) view.findViewById(R.id.storeNameRadioGroup);
		storeNameRadioGroup.setOnCheckedChangeListener(this);

		RadioGroup storeAddressRadioGroup = (RadioGroup) view.findViewById(R.id.storeAddressRadioGroup);
		storeAddressRadioGroup.setOnCheckedChangeListener(this);

		RadioGroup commercialRadioGroup = (RadioGroup) view.findViewById(R.id.commercialRadioGroup);
		commercialRadioGroup.setOnCheckedChangeListener(this);

		RadioGroup bottomRadioGroup = (RadioGroup) view.findViewById(R.id.bottomRadioGroup);
		bottomRadioGroup.setOnCheckedChangeListener(this);

		RadioGroup invoiceNameRadioGroup = (RadioGroup) view.findViewById(R.id.invoiceNameRadioGroup);
		invoiceNameRadioGroup.setOnCheckedChangeListener(this);

		RadioGroup invoiceAddressRadioGroup = (RadioGroup) view.findViewById(R.id.invoiceAddressRadioGroup);
		invoiceAddressRadioGroup.setOnCheckedChangeListener(this);

		RadioGroup usePopViewRadioGroup = (RadioGroup) view.findViewById(R.id.usePopViewRadioGroup);
		usePopViewRadioGroup.setOnCheckedChangeListener(this);

		RadioGroup popSettingRadioGroup = (RadioGroup) view.findViewById(R.id.popSettingRadioGroup);
		popSettingRadioGroup.setOnCheckedChangeListener(this);

		RadioGroup radioGroupPopview = (RadioGroup) view.findViewById(R.id.radioGroupPopview);
		radioGroupPopview.setOnCheckedChangeListener(this);

		viewMap.put(R.id.storeNameRadioGroup, storeNameRadioGroup);
		viewMap.put(R.id.storeAddressRadioGroup, storeAddressRadioGroup);
		viewMap.put(R.id.commercialRadioGroup, commercialRadioGroup);
		viewMap.put(R.id.bottomRadioGroup, bottomRadioGroup);
		viewMap.put(R.id.invoiceNameRadioGroup, invoiceNameRadioGroup);
		viewMap.put(R.id.invoiceAddressRadioGroup, invoiceAddressRadioGroup);
		viewMap.put(R.id.usePopViewRadioGroup, usePopViewRadioGroup);
		viewMap.put(R.id.popSettingRadioGroup, popSettingRadioGroup);
		viewMap.put(R.id.radioGroupPopview, radioGroupPopview);

		RadioGroup storeNameEY220RadioGroup = (RadioGroup) view.findViewById(R.id.storeNameEY220RadioGroup);
		if (RegSetType.EY200JP == mRegSetType || RegSetType.EY201 == mRegSetType) {
			// EY200
			storeNameEY220RadioGroup.setVisibility(View.VISIBLE);
			storeNameEY220RadioGroup.setOnCheckedChangeListener(this);

			storeNameRadioGroup.setVisibility(View.GONE);
		} else {
			// OTHER
			storeNameEY220RadioGroup.setVisibility(View.GONE);

			storeNameRadioGroup.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Labels every choice button and adjusts the pop wizard for EY220JP. For EY200JP and EY201 it
	 * hides the usual print choices and labels the five print type buttons instead. Those five
	 * buttons enter viewMap only on that path, and resetRadioChecked and checkRadioStatus depend
	 * on finding them there.
	 */
	private void initRadioButton(View view) {
		// 项目名编辑，向前印刷设定
		RadioButton radioButtonStoreNameMessage = (RadioButton) view.findViewById(R.id.storeNameMessage);
		radioButtonStoreNameMessage.setText(R.string.radio_button_receipt_setting_logo_message);
		RadioButton radioButtonStoreNameLogo = (RadioButton) view.findViewById(R.id.storeNameStamp);
		radioButtonStoreNameLogo.setText(R.string.radio_button_receipt_setting_logo_stamp);

		// 项目地址设定
		RadioButton radioButtonStoreAddressMessage = (RadioButton) view.findViewById(R.id.storeAddressMessage);
		radioButtonStoreAddressMessage.setText(R.string.radio_button_receipt_setting_address_message);
		RadioButton radioButtonStoreAddressLogo = (RadioButton) view.findViewById(R.id.storeAddressStamp);
		radioButtonStoreAddressLogo.setText(R.string.radio_button_receipt_setting_address_stamp);

		// 商业信息设定
		RadioButton radioButtonCommercialPrint = (RadioButton) view.findViewById(R.id.commercialPrint);
		radioButtonCommercialPrint.setText(R.string.radio_button_receipt_setting_print);
		RadioButton radioButtonCommercialNoPrint = (RadioButton) view.findViewById(R.id.commercialNoPrint);
		radioButtonCommercialNoPrint.setText(R.string.radio_button_receipt_setting_no_print);

		// 底信息设定
		RadioButton radioButtonBottomPrint = (RadioButton) view.findViewById(R.id.bottomPrint);
		radioButtonBottomPrint.setText(R.string.radio_button_receipt_setting_print);
		RadioButton radioButtonBottomNoPrint = (RadioButton) view.findViewById(R.id.bottomNoPrint);
		radioButtonBottomNoPrint.setText(R.string.radio_button_receipt_setting_no_print);

		// 发票设定-项目名印刷
		RadioButton radioButtonInvoiceNamePrint = (RadioButton) view.findViewById(R.id.invoiceNamePrint);
		radioButtonInvoiceNamePrint.setText(R.string.radio_button_receipt_setting_print);
		RadioButton radioButtonInvoiceNameNoPrint = (RadioButton) view.findViewById(R.id.invoiceNameNoPrint);
		radioButtonInvoiceNameNoPrint.setText(R.string.radio_button_receipt_setting_no_print);

		// 发票设定-项目地址印刷
		RadioButton radioButtonInvoiceAddressPrint = (RadioButton) view.findViewById(R.id.invoiceAddressPrint);
		radioButtonInvoiceAddressPrint.setText(R.string.radio_button_receipt_setting_print);
		RadioButton radioButtonInvoiceAddressNoPrint = (RadioButton) view.findViewById(R.id.invoiceAddressNoPrint);
		radioButtonInvoiceAddressNoPrint.setText(R.string.radio_button_receipt_setting_no_print);

		// pop印刷设定
		RadioButton radioButtonUsePopView = (RadioButton) view.findViewById(R.id.usePopView);
		radioButtonUsePopView.setText(R.string.radio_button_receipt_setting_use_pop_image);
		RadioButton radioButtonNotUsePopView = (RadioButton) view.findViewById(R.id.notUsePopView);
		radioButtonNotUsePopView.setText(R.string.radio_button_receipt_setting_not_use_pop_image);

		// pop链接条件
		RadioButton radioButtonPopForEach = (RadioButton) view.findViewById(R.id.popForEach);
		radioButtonPopForEach.setText(R.string.radio_button_receipt_setting_pop_image_for_each);
		RadioButton radioButtonPopForAmount = (RadioButton) view.findViewById(R.id.popForAmount);
		radioButtonPopForAmount.setText(R.string.radio_button_receipt_setting_pop_image_for_amount);
		RadioButton radioButtonPopForPLU = (RadioButton) view.findViewById(R.id.popForPLU);
		radioButtonPopForPLU.setText(R.string.radio_button_receipt_setting_pop_image_for_plu);

		// EY220JP gets its own title for the per-item pop page and zero margins around it. The
		// three button texts repeat the ones set just above.
		if (mRegSetType == RegSetType.EY220JP) {
			// EY220
			// POP EACH PLU TYPE、POP SETTING FOR AMOUNT 、POP SETTING FOR PLU TYPE
			radioButtonPopForEach.setText(R.string.radio_button_receipt_setting_pop_image_for_each);
			radioButtonPopForAmount.setText(R.string.radio_button_receipt_setting_pop_image_for_amount);
			radioButtonPopForPLU.setText(R.string.radio_button_receipt_setting_pop_image_for_plu);

			TextView popForEachTitle = (TextView) view.findViewById(R.id.popForEachTitle);
			LinearLayout.LayoutParams popForEachTitleLayoutParams = (LinearLayout.LayoutParams) popForEachTitle.getLayoutParams();
			popForEachTitleLayoutParams.bottomMargin = 0;
			popForEachTitle.setLayoutParams(popForEachTitleLayoutParams);
			popForEachTitle.setText(R.string.text_receipt_setting_pop_view_settings_foreach_220JP);

			LinearLayout linearLayoutPopEachBack = (LinearLayout) view.findViewById(R.id.linearLayoutPopEachBack);
			LinearLayout.LayoutParams linearLayoutPopEachBackParams = (LinearLayout.LayoutParams) linearLayoutPopEachBack.getLayoutParams();
			linearLayoutPopEachBackParams.topMargin = 0;
			linearLayoutPopEachBack.setLayoutParams(linearLayoutPopEachBackParams);

		} else if (RegSetType.EY220JP != mRegSetType && mRegSetType != RegSetType.EY240JP) {

			if (RegSetType.EY200JP == mRegSetType || RegSetType.EY201 == mRegSetType) {
				// EY200
				radioButtonStoreNameMessage.setVisibility(View.GONE);
				radioButtonStoreNameLogo.setVisibility(View.GONE);

				radioButtonStoreAddressMessage.setVisibility(View.GONE);
				radioButtonStoreAddressLogo.setVisibility(View.GONE);

				radioButtonCommercialPrint.setVisibility(View.GONE);
				radioButtonCommercialNoPrint.setVisibility(View.GONE);

				radioButtonBottomPrint.setVisibility(View.GONE);
				radioButtonBottomNoPrint.setVisibility(View.GONE);

				radioButtonInvoiceNamePrint.setVisibility(View.GONE);
				radioButtonInvoiceNameNoPrint.setVisibility(View.GONE);

				radioButtonInvoiceAddressPrint.setVisibility(View.GONE);
				radioButtonInvoiceAddressNoPrint.setVisibility(View.GONE);

				radioButtonUsePopView.setVisibility(View.GONE);
				radioButtonNotUsePopView.setVisibility(View.GONE);

				RadioButton radioButtonStoreNameBlank = (RadioButton) view.findViewById(R.id.storeNameBlank);
				radioButtonStoreNameBlank.setText(R.string.radio_button_receipt_setting_logo_blank);

				RadioButton radioButtonStoreNameCompute = (RadioButton) view.findViewById(R.id.storeNameCompute);
				radioButtonStoreNameCompute.setText(R.string.radio_button_receipt_setting_logo_compute);

				RadioButton radioButtonStoreNameControl = (RadioButton) view.findViewById(R.id.storeNameControl);
				radioButtonStoreNameControl.setText(R.string.radio_button_receipt_setting_logo_control);

				RadioButton radioButtonStoreNameDetail = (RadioButton) view.findViewById(R.id.storeNameDetail);
				radioButtonStoreNameDetail.setText(R.string.radio_button_receipt_setting_logo_detail);

				RadioButton radioButtonStoreNameContent = (RadioButton) view.findViewById(R.id.storeNameContent);
				radioButtonStoreNameContent.setText(R.string.radio_button_receipt_setting_logo_content);

				// EY201 不显示印刷种类
				if (RegSetType.EY201 == mRegSetType) {
					radioButtonStoreNameBlank.setVisibility(View.GONE);

					radioButtonStoreNameCompute.setVisibility(View.GONE);

					radioButtonStoreNameControl.setVisibility(View.GONE);

					radioButtonStoreNameDetail.setVisibility(View.GONE);

					radioButtonStoreNameContent.setVisibility(View.GONE);
				}

				viewMap.put(R.id.storeNameBlank, radioButtonStoreNameBlank);
				viewMap.put(R.id.storeNameCompute, radioButtonStoreNameCompute);
				viewMap.put(R.id.storeNameControl, radioButtonStoreNameControl);
				viewMap.put(R.id.storeNameDetail, radioButtonStoreNameDetail);
				viewMap.put(R.id.storeNameContent, radioButtonStoreNameContent);
			}

		} else {
			// EY240
			radioButtonPopForEach.setText(R.string.radio_button_receipt_setting_pop_image_for_each);
			radioButtonPopForAmount.setText(R.string.radio_button_receipt_setting_pop_image_for_amount);
			radioButtonPopForPLU.setText(R.string.radio_button_receipt_setting_pop_image_for_plu);
		}

		// The common buttons are stored for every model, because progressbarresultDeal and the
		// radio handlers look them up by id.
		viewMap.put(R.id.storeNameMessage, radioButtonStoreNameMessage);
		viewMap.put(R.id.storeNameStamp, radioButtonStoreNameLogo);

		viewMap.put(R.id.storeAddressMessage, radioButtonStoreAddressMessage);
		viewMap.put(R.id.storeAddressStamp, radioButtonStoreAddressLogo);

		viewMap.put(R.id.commercialPrint, radioButtonCommercialPrint);
		viewMap.put(R.id.commercialNoPrint, radioButtonCommercialNoPrint);

		viewMap.put(R.id.bottomPrint, radioButtonBottomPrint);
		viewMap.put(R.id.bottomNoPrint, radioButtonBottomNoPrint);

		viewMap.put(R.id.invoiceNamePrint, radioButtonInvoiceNamePrint);
		viewMap.put(R.id.invoiceNameNoPrint, radioButtonInvoiceNameNoPrint);

		viewMap.put(R.id.invoiceAddressPrint, radioButtonInvoiceAddressPrint);
		viewMap.put(R.id.invoiceAddressNoPrint, radioButtonInvoiceAddressNoPrint);

		viewMap.put(R.id.usePopView, radioButtonUsePopView);
		viewMap.put(R.id.notUsePopView, radioButtonNotUsePopView);

		viewMap.put(R.id.popForEach, radioButtonPopForEach);
		viewMap.put(R.id.popForAmount, radioButtonPopForAmount);
		viewMap.put(R.id.popForPLU, radioButtonPopForPLU);

		// Shows the print choice buttons again for every model except EY200JP and EY201, undoing a
		// GONE left from a previous model.
		if ( RegSetType.EY200JP != mRegSetType && RegSetType.EY201 != mRegSetType) {

			// 项目名编辑，向前印刷设定
			radioButtonStoreNameMessage.setVisibility(View.VISIBLE);
			radioButtonStoreNameLogo.setVisibility(View.VISIBLE);

			// 项目地址设定
			radioButtonStoreAddressMessage.setVisibility(View.VISIBLE);
			radioButtonStoreAddressLogo.setVisibility(View.VISIBLE);

			// 商业信息设定
			radioButtonCommercialPrint.setVisibility(View.VISIBLE);
			radioButtonCommercialNoPrint.setVisibility(View.VISIBLE);

			// 底信息设定
			radioButtonBottomPrint.setVisibility(View.VISIBLE);
			radioButtonBottomNoPrint.setVisibility(View.VISIBLE);

			// 发票设定-项目名印刷
			radioButtonInvoiceNamePrint.setVisibility(View.VISIBLE);
			radioButtonInvoiceNameNoPrint.setVisibility(View.VISIBLE);

			// 发票设定-项目地址印刷
			radioButtonInvoiceAddressPrint.setVisibility(View.VISIBLE);
			radioButtonInvoiceAddressNoPrint.setVisibility(View.VISIBLE);

			// pop印刷设定
			radioButtonUsePopView.setVisibility(View.VISIBLE);
			radioButtonNotUsePopView.setVisibility(View.VISIBLE);

		}

		// Right padding in pixels for the Arabic layout. The else branch sets most of these back
		// to zero for other languages.
		if ("ar".equals(getLocalLanguage())) {
			radioButtonUsePopView.setPadding(0, 0, 450, 0);
			radioButtonNotUsePopView.setPadding(0, 0, 450, 0);

			radioButtonPopForEach.setPadding(0, 0, 100, 0);
			radioButtonPopForAmount.setPadding(0, 0, 100, 0);
			radioButtonPopForPLU.setPadding(0, 0, 100, 0);

			radioButtonStoreNameMessage.setPadding(0, 0, 120, 0);
			radioButtonStoreNameLogo.setPadding(0, 0, 120, 0);

			radioButtonStoreAddressMessage.setPadding(0, 0, 120, 0);
			radioButtonStoreAddressLogo.setPadding(0, 0, 120, 0);

			radioButtonCommercialPrint.setPadding(0, 0, 120, 0);
			radioButtonCommercialNoPrint.setPadding(0, 0, 120, 0);

			radioButtonBottomPrint.setPadding(0, 0, 120, 0);
			radioButtonBottomNoPrint.setPadding(0, 0, 120, 0);

			radioButtonInvoiceNamePrint.setPadding(0, 0, 120, 0);
			radioButtonInvoiceNameNoPrint.setPadding(0, 0, 120, 0);

			radioButtonInvoiceAddressPrint.setPadding(0, 0, 120, 0);
			radioButtonInvoiceAddressNoPrint.setPadding(0, 0, 120, 0);


		}else{
			radioButtonUsePopView.setPadding(0, 0, 0, 0);
			radioButtonNotUsePopView.setPadding(0, 0, 0, 0);

			radioButtonPopForEach.setPadding(0, 0, 0, 0);
			radioButtonPopForAmount.setPadding(0, 0, 0, 0);
			radioButtonPopForPLU.setPadding(0, 0, 0, 0);

			radioButtonStoreNameLogo.setPadding(0, 0, 0, 0);

			radioButtonStoreAddressMessage.setPadding(0, 0, 0, 0);
			radioButtonStoreAddressLogo.setPadding(0, 0, 0, 0);

			radioButtonCommercialPrint.setPadding(0, 0, 0, 0);
			radioButtonCommercialNoPrint.setPadding(0, 0, 0, 0);

			radioButtonBottomPrint.setPadding(0, 0, 0, 0);
			radioButtonBottomNoPrint.setPadding(0, 0, 0, 0);

			radioButtonInvoiceNamePrint.setPadding(0, 0, 0, 0);
			radioButtonInvoiceNameNoPrint.setPadding(0, 0, 0, 0);

			radioButtonInvoiceAddressPrint.setPadding(0, 0, 0, 0);
			radioButtonInvoiceAddressNoPrint.setPadding(0, 0, 0, 0);

		}

	}

	/**
	 * Wires the stamp, address, invoice and pop preview images so a tap opens StampFragment. It
	 * stores every image view in viewMap and sets which pop slots show for the model.
	 */
	private void initImageView(View view) {
		ImageView imageViewStoreName = (ImageView) view.findViewById(R.id.imageViewStoreName);
		imageViewStoreName.setOnClickListener(this);

		ImageView imageViewStoreAddress = (ImageView) view.findViewById(R.id.imageViewStoreAddress);
		imageViewStoreAddress.setOnClickListener(this);

		ImageView invoiceNameImageView = (ImageView) view.findViewById(R.id.invoiceNameImageView);
		invoiceNameImageView.setOnClickListener(this);

		ImageView invoiceAddressImageView = (ImageView) view.findViewById(R.id.invoiceAddressImageView);
		invoiceAddressImageView.setOnClickListener(this);

		// View POP本体
		ImageView popPicture1 = (ImageView) view.findViewById(R.id.popPicture1);
		ImageView popPicture2 = (ImageView) view.findViewById(R.id.popPicture2);
		ImageView popPicture3 = (ImageView) view.findViewById(R.id.popPicture3);
		ImageView popPicture4 = (ImageView) view.findViewById(R.id.popPicture4);
		ImageView popPicture5 = (ImageView) view.findViewById(R.id.popPicture5);
		// EY220JP has a single pop image, so only popPicture1 stays among the previews.
		if (RegSetType.EY220JP == mRegSetType) {
			popPicture2.setVisibility(View.GONE);
			popPicture3.setVisibility(View.GONE);
			popPicture4.setVisibility(View.GONE);
			popPicture5.setVisibility(View.GONE);
		}

		ImageView imageViewPopForEach1 = (ImageView) view.findViewById(R.id.imageViewPopForEach1);
		ImageView imageViewPopForEach2 = (ImageView) view.findViewById(R.id.imageViewPopForEach2);
		ImageView imageViewPopForEach3 = (ImageView) view.findViewById(R.id.imageViewPopForEach3);
		ImageView imageViewPopForEach4 = (ImageView) view.findViewById(R.id.imageViewPopForEach4);
		ImageView imageViewPopForEach5 = (ImageView) view.findViewById(R.id.imageViewPopForEach5);
		ImageView imageViewPopForAmount1 = (ImageView) view.findViewById(R.id.imageViewPopForAmount1);
		ImageView imageViewPopForAmount2 = (ImageView) view.findViewById(R.id.imageViewPopForAmount2);
		ImageView imageViewPopForAmount3 = (ImageView) view.findViewById(R.id.imageViewPopForAmount3);

		popPicture1.setOnClickListener(this);
		popPicture2.setOnClickListener(this);
		popPicture3.setOnClickListener(this);
		popPicture4.setOnClickListener(this);
		popPicture5.setOnClickListener(this);

		viewMap.put(R.id.popPicture1, popPicture1);
		viewMap.put(R.id.popPicture2, popPicture2);
		viewMap.put(R.id.popPicture3, popPicture3);
		viewMap.put(R.id.popPicture4, popPicture4);
		viewMap.put(R.id.popPicture5, popPicture5);

		viewMap.put(R.id.imageViewPopForEach1, imageViewPopForEach1);
		viewMap.put(R.id.imageViewPopForEach2, imageViewPopForEach2);
		viewMap.put(R.id.imageViewPopForEach3, imageViewPopForEach3);
		viewMap.put(R.id.imageViewPopForEach4, imageViewPopForEach4);
		viewMap.put(R.id.imageViewPopForEach5, imageViewPopForEach5);

		viewMap.put(R.id.imageViewPopForAmount1, imageViewPopForAmount1);
		viewMap.put(R.id.imageViewPopForAmount2, imageViewPopForAmount2);
		viewMap.put(R.id.imageViewPopForAmount3, imageViewPopForAmount3);

		LinearLayout linearLayoutPopAboveImgPrev = (LinearLayout) view.findViewById(R.id.linearLayoutPopAmountPrev);
		LinearLayout linearLayoutPopAboveImgAfter = (LinearLayout) view.findViewById(R.id.linearLayoutPopAmountAfter);

		LinearLayout linearLayoutPopAmount2 = (LinearLayout) view.findViewById(R.id.linearLayoutPopAmount2);
		LinearLayout linearLayoutPopAmount3 = (LinearLayout) view.findViewById(R.id.linearLayoutPopAmount3);
		// On EY220JP only the third of the five per-item slots is visible. The others are
		// INVISIBLE, so they keep their space. progressbarresultDeal puts the POP1 bitmap into
		// that third slot for this model. Amount slots 2 and 3 and their rows are removed, and the
		// layouts around the single amount image are shown.
		if (RegSetType.EY220JP == mRegSetType) {
			imageViewPopForEach1.setVisibility(View.INVISIBLE);
			imageViewPopForEach2.setVisibility(View.INVISIBLE);
			imageViewPopForEach3.setVisibility(View.VISIBLE);
			imageViewPopForEach4.setVisibility(View.INVISIBLE);
			imageViewPopForEach5.setVisibility(View.INVISIBLE);

			imageViewPopForAmount2.setVisibility(View.GONE);
			imageViewPopForAmount3.setVisibility(View.GONE);

			linearLayoutPopAboveImgPrev.setVisibility(View.VISIBLE);
			linearLayoutPopAboveImgAfter.setVisibility(View.VISIBLE);

			linearLayoutPopAmount2.setVisibility(View.GONE);
			linearLayoutPopAmount3.setVisibility(View.GONE);
		}

		viewMap.put(R.id.imageViewStoreName, imageViewStoreName);
		viewMap.put(R.id.imageViewStoreAddress, imageViewStoreAddress);

		viewMap.put(R.id.invoiceNameImageView, invoiceNameImageView);
		viewMap.put(R.id.invoiceAddressImageView, invoiceAddressImageView);
		// ey200
		if (RegSetType.EY200JP == mRegSetType || RegSetType.EY201 == mRegSetType) {
			popPicture1.setVisibility(View.GONE);
			popPicture2.setVisibility(View.GONE);
			popPicture3.setVisibility(View.GONE);
			popPicture4.setVisibility(View.GONE);
			popPicture5.setVisibility(View.GONE);
		}
		if (mRegSetType != RegSetType.EY200JP && mRegSetType != RegSetType.EY220JP && mRegSetType != RegSetType.EY201) {
			popPicture1.setVisibility(View.VISIBLE);
			popPicture2.setVisibility(View.VISIBLE);
			popPicture3.setVisibility(View.VISIBLE);
			popPicture4.setVisibility(View.VISIBLE);
			popPicture5.setVisibility(View.VISIBLE);

			imageViewPopForEach1.setVisibility(View.VISIBLE);
			imageViewPopForEach2.setVisibility(View.VISIBLE);
			imageViewPopForEach3.setVisibility(View.VISIBLE);
			imageViewPopForEach4.setVisibility(View.VISIBLE);
			imageViewPopForEach5.setVisibility(View.VISIBLE);

			imageViewPopForAmount2.setVisibility(View.VISIBLE);
			imageViewPopForAmount3.setVisibility(View.VISIBLE);

			linearLayoutPopAboveImgPrev.setVisibility(View.GONE);
			linearLayoutPopAboveImgAfter.setVisibility(View.GONE);

			linearLayoutPopAmount2.setVisibility(View.VISIBLE);
			linearLayoutPopAmount3.setVisibility(View.VISIBLE);
		}else if(mRegSetType == RegSetType.EY220JP){
			popPicture1.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Returns true when the back key was handled here. An open pop wizard page is stepped back
	 * first. Otherwise the fragment now in layoutRegisterCotainer is found by its tag and goes
	 * back in its own way. When that fragment is this screen, or the container is empty, the
	 * result is isKeyInvalid, so back is swallowed only while loading.
	 */
	@Override
	public boolean onBackPressed() {
		// 如果有pop层显示，先隐藏pop层
		if (checkPopLayout(this, true)) {
			return true;
		}

		// The container holds either this fragment or one that replaced it, such as the
		// StampFragment added by stampContainer, so the tag decides which back action applies.
		Fragment fragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.layoutRegisterCotainer);

		if (fragment != null) {
			String backStateName = fragment.getTag();
			if (backStateName != null) {
				if (backStateName.equals("ReceiptFragment")) {
					// 如果有pop层显示，先隐藏pop层
					if (checkPopLayout((ReceiptFragment) fragment, true)) {
						return true;
					}
					// 加载中按键无效时消费后退键
					return isKeyInvalid;
				} else if (backStateName.equals("StampFragment")) {
					// StampFragment handles back through receiptRegisterContainer, and the filter
					// fragments by opening their confirm dialog with the filter back button id.
					StampFragment stampFragment = (StampFragment) fragment;
					stampFragment.receiptRegisterContainer();
					return true;
				} else if (backStateName.equals("StampFilterFragment")) {
					StampFilterFragment stampFilterFragment = (StampFilterFragment) fragment;
					stampFilterFragment.showConfirmDialog(R.id.buttonFilterBack);
					return true;
				} else if (backStateName.equals("PopFilterFragment")) {
					PopFilterFragment popFilterFragment = (PopFilterFragment) fragment;
					popFilterFragment.showConfirmDialog(R.id.buttonFilterBack);
				}
			}
			// Any other tag, including PopFilterFragment after its dialog is opened, also consumes
			// the key.
			return true;
		}

		// With no fragment in the container, the key is consumed only while loading.
		return isKeyInvalid;
	}

	/**
	 * Looks for a visible pop wizard page in the given fragment's viewMap and, when isBack is set,
	 * steps back from it through popViewBack. The layouts and the back button ids are listed in
	 * the same order, so index i pairs a page with its own back button. The first visible page in
	 * that order wins. Returns false for a null fragment or map, or when all five pages are
	 * hidden.
	 */
	private boolean checkPopLayout(ReceiptFragment fragment, boolean isBack) {

		if (fragment == null) {
			return false;
		}

		Map<Integer, View> viewMapTemp = fragment.getViewMap();

		if (viewMapTemp == null) {
			return false;
		}

		LinearLayout[] linearLayouts = new LinearLayout[] { (LinearLayout) viewMapTemp.get(R.id.usePopLayout),
				(LinearLayout) viewMapTemp.get(R.id.popSettingLayout), (LinearLayout) viewMapTemp.get(R.id.popForEachLayout),
				(LinearLayout) viewMapTemp.get(R.id.popForAmountLayout), (LinearLayout) viewMapTemp.get(R.id.popForPLULayout) };

		int[] buttonIds = new int[] { R.id.usePopViewBack, R.id.popViewSettingBack, R.id.popForEachBack, R.id.popForAmountBack, R.id.popForPLUBack };

		for (int i = 0; i < linearLayouts.length; i++) {
			LinearLayout linearLayout = linearLayouts[i];
			if (linearLayout.getVisibility() == View.VISIBLE) {
				if (isBack) {
					popViewBack(buttonIds[i], fragment);
				}
				return true;
			}
		}

		return false;
	}

	@Override
	public void onClick(View v) {

		// Every click is ignored while a load is running.
		if (isKeyInvalid) {
			return;
		}
		// 如果编辑框聚焦,让一个空控件获得焦点
		View focusView = getActivity().getCurrentFocus();
		// Focus moves from a message field to a dummy view first, so the field's
		// MessageChangeListener saves its text before this click opens another screen or dialog.
		if (focusView != null
				&& (focusView.getId() == R.id.storeNameEditText || focusView.getId() == R.id.storeAddressEditText
						|| focusView.getId() == R.id.commercialEditText || focusView.getId() == R.id.bottomEditText || focusView
						.getId() == R.id.storeNameEditFixed)) {
			TextView textViewDummy = (TextView) view.findViewById(R.id.textviewDummy);
			if (textViewDummy != null) {
				textViewDummy.requestFocus();
			}
		}

		super.onClick(v);

		switch (v.getId()) {
		// Send and receive only open a confirmation dialog keyed by the button id. The transfer
		// starts in onWarningConfirmDialogResult after a positive answer.
		case R.id.buttonReceive:
		case R.id.buttonSend:
			String title = "";
			String message = "";
			boolean isCheck = false;
			WarningConfirmDialog warningConfirmDialog = null;
			if (v.getId()==R.id.buttonReceive) {
				title = getString(R.string.regsettingsreception_dialog_title);
				message = getString(R.string.regsettingsreception_dialog_message);
				
				warningConfirmDialog = new WarningConfirmDialog(this, v.getId(), title, message, isCheck);
				warningConfirmDialog.show();
			}
			if (v.getId()==R.id.buttonSend) {
				title = getString(R.string.regsettingstransmission_dialog_title);
				message = getString(R.string.regsettingstransmission_dialog_message);
				
				warningConfirmDialog = new WarningConfirmDialog(this, v.getId(), title, message, isCheck);
				warningConfirmDialog.show();
			}
			break;
		// Each image tap disables that image before StampFragment replaces this fragment, so
		// further taps on it cannot start another replace. The StampEnum tells StampFragment which
		// image it edits.
		case R.id.imageViewStoreAddress:
			((ImageView) viewMap.get(R.id.imageViewStoreAddress)).setEnabled(false);
			stampContainer(v, StampEnum.RECEIPTADDRESS);
			break;
		case R.id.imageViewStoreName:
			((ImageView) viewMap.get(R.id.imageViewStoreName)).setEnabled(false);
			stampContainer(v, StampEnum.RECEIPTSTAMP);
			break;
		case R.id.invoiceAddressImageView:
			((ImageView) viewMap.get(R.id.invoiceAddressImageView)).setEnabled(false);
			stampContainer(v, StampEnum.INVOICEADDRESS);
			break;
		case R.id.invoiceNameImageView:
			((ImageView) viewMap.get(R.id.invoiceNameImageView)).setEnabled(false);
			stampContainer(v, StampEnum.INVOICESTAMP);
			break;
		case R.id.popPicture1:
			((ImageView) viewMap.get(R.id.popPicture1)).setEnabled(false);
			stampContainer(v, StampEnum.POP1);
			break;
		case R.id.popPicture2:
			((ImageView) viewMap.get(R.id.popPicture2)).setEnabled(false);
			stampContainer(v, StampEnum.POP2);
			break;
		case R.id.popPicture3:
			((ImageView) viewMap.get(R.id.popPicture3)).setEnabled(false);
			stampContainer(v, StampEnum.POP3);
			break;
		case R.id.popPicture4:
			((ImageView) viewMap.get(R.id.popPicture4)).setEnabled(false);
			stampContainer(v, StampEnum.POP4);
			break;
		case R.id.popPicture5:
			((ImageView) viewMap.get(R.id.popPicture5)).setEnabled(false);
			stampContainer(v, StampEnum.POP5);
			break;
		// Hides the keyboard and swaps the main layout for the first pop wizard page, the on/off
		// page.
		case R.id.popViewSet:
			// 隐藏键盘
			InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			LinearLayout linearLayoutReceipt = (LinearLayout) viewMap.get(R.id.receiptSettingLayout);
			LinearLayout linearLayoutPopView = (LinearLayout) viewMap.get(R.id.usePopLayout);
			setVisibility(linearLayoutReceipt, linearLayoutPopView);
			break;
		case R.id.usePopViewBack:
			popViewBack(v.getId(), this);
			break;
		case R.id.usePopViewNext:
			linearLayoutPopView = (LinearLayout) viewMap.get(R.id.usePopLayout);
			LinearLayout linearLayoutPopSetting = (LinearLayout) viewMap.get(R.id.popSettingLayout);
			setVisibility(linearLayoutPopView, linearLayoutPopSetting);
			break;
		case R.id.popViewSettingBack:
			popViewBack(v.getId(), this);
			break;
		case R.id.popForEachBack:
			popViewBack(v.getId(), this);
			break;
		case R.id.popForPLUBack:
			popViewBack(v.getId(), this);
			break;
		case R.id.popForAmountBack:
			popViewBack(v.getId(), this);
			break;
		// Condition codes are 1 for per item, 3 for by amount and 2 for by PLU. The checked option
		// decides both the next page and the code. If none is checked, the page stays and the
		// stored code is left unchanged.
		case R.id.popViewSettingNext:
			linearLayoutPopSetting = (LinearLayout) viewMap.get(R.id.popSettingLayout);

			RadioButton radioButtonIsPopForEach = (RadioButton) viewMap.get(R.id.popForEach);
			RadioButton radioButtonIsPopForAmount = (RadioButton) viewMap.get(R.id.popForAmount);
			RadioButton radioButtonIsPopForPLU = (RadioButton) viewMap.get(R.id.popForPLU);

			if (radioButtonIsPopForEach.isChecked()) {
				mSetting.setPopImageCondition(1);
				LinearLayout linearLayoutPopForEach = (LinearLayout) viewMap.get(R.id.popForEachLayout);
				setVisibility(linearLayoutPopSetting, linearLayoutPopForEach);
				editor.putInt("popImageCondition", 1);
			} else if (radioButtonIsPopForAmount.isChecked()) {
				mSetting.setPopImageCondition(3);
				LinearLayout linearLayoutPopForAmount = (LinearLayout) viewMap.get(R.id.popForAmountLayout);
				setVisibility(linearLayoutPopSetting, linearLayoutPopForAmount);
				editor.putInt("popImageCondition", 3);
			} else if (radioButtonIsPopForPLU.isChecked()) {
				mSetting.setPopImageCondition(2);
				LinearLayout linearLayoutPopForPLU = (LinearLayout) viewMap.get(R.id.popForPLULayout);
				setVisibility(linearLayoutPopSetting, linearLayoutPopForPLU);
				editor.putInt("popImageCondition", 2);
			}

			// The preference is committed before File022GEN is written, because the file is fed
			// from the preference rather than from the local value. Choosing by amount stores 3
			// and then writes 3.
			editor.commit();
			File022GEN file022 = new File022GEN(FileHelper.getRegFileAll());
			file022.setPopImageCondition(mSharedPreferences.getInt("popImageCondition", 0));

			receiptDBupdate();
			
			break;
		// The tenkey dialog opens with the current threshold, which is stored as a base and a
		// power of ten. Base 15 with exponent 2 gives 15 × 100 = 1500, shown as "1500". Missing
		// preferences give 0 × 1 = 0, shown as "0".
		case R.id.textViewPopForAmount1:
		case R.id.textViewPopForAmount2:
		case R.id.textViewPopForAmount3:
			int level1Base = 0;
			int level1Exp = 0;
			int level2Base = 0;
			int level2Exp = 0;
			int level3Base = 0;
			int level3Exp = 0;

			String currentAmount = "";
			long currentPopAmount = 0;
			switch (v.getId()) {
			case R.id.textViewPopForAmount1:
				level1Base = mSharedPreferences.getInt("popLevel1Base", 0);
				level1Exp = mSharedPreferences.getInt("popLevel1Exp", 0);
				// The base int is promoted to long by the multiplication, so the product is
				// computed in long arithmetic.
				currentPopAmount = level1Base * ((long) Math.pow(10, level1Exp));
				break;
			case R.id.textViewPopForAmount2:
				level2Base = mSharedPreferences.getInt("popLevel2Base", 0);
				level2Exp = mSharedPreferences.getInt("popLevel2Exp", 0);
				currentPopAmount = level2Base * ((long) Math.pow(10, level2Exp));
				break;
			case R.id.textViewPopForAmount3:
				level3Base = mSharedPreferences.getInt("popLevel3Base", 0);
				level3Exp = mSharedPreferences.getInt("popLevel3Exp", 0);
				currentPopAmount = level3Base * ((long) Math.pow(10, level3Exp));
				break;
			default:
				break;
			}

			currentAmount = String.valueOf(currentPopAmount);

			// EY240JP allows 7 input digits and the other models allow 10.
			int maxInput = 0;
			if (mRegSetType == RegSetType.EY240JP) {
				maxInput = 7;
			} else {
				maxInput = 10;
			}

			String dialogTitle = getResources().getString(R.string.dialog_title_receipt_setting_pop_for_amount_input);
			// The tapped view's id is passed as the dialog id, so onTenkeyDialogResult knows which
			// level to write.
			new TenkeyDialog(this, v.getId(), dialogTitle, currentAmount).setMaxLength(maxInput).show();
			break;
		default:
			break;
		}

	}
	
	/**
	 * Steps the given fragment's pop wizard back one page, working on that fragment's own viewMap,
	 * so it serves the instance found in onBackPressed as well as this one. The per-item, PLU and
	 * amount pages return to the condition page, the condition page returns to the on/off page,
	 * and that page returns to the main layout. Unknown ids and a null fragment or map do nothing.
	 */
	private void popViewBack(int vId, ReceiptFragment fragment){

		if(fragment == null){
			return;
		}

		Map<Integer, View> viewMapTemp = fragment.getViewMap();

		if(viewMapTemp == null){
			return;
		}

		LinearLayout linearLayoutPopSetting;
		LinearLayout linearLayout;

		switch (vId) {
		case R.id.usePopViewBack:
			linearLayout = (LinearLayout) viewMapTemp.get(R.id.usePopLayout);
			linearLayoutPopSetting = (LinearLayout) viewMapTemp.get(R.id.receiptSettingLayout);
			fragment.setVisibility(linearLayout, linearLayoutPopSetting);

			// The saved position is read, the field is zeroed, and the scroll is posted to run
			// after the main layout is shown again.
			int pos = fragment.getScrollViewReceiptScrollY();
			fragment.setScrollViewReceiptScrollY(0);
			fragment.setScrollViewReceiptScrollToY(pos);

			break;
		case R.id.popViewSettingBack:
			// setVisibility hides receiptSettingLayout, which is already hidden while on this
			// page, and shows the on/off page. The condition page is hidden separately.
			fragment.setVisibility(viewMapTemp.get(R.id.receiptSettingLayout), viewMapTemp.get(R.id.usePopLayout));
			LinearLayout linearLayoutPopView = (LinearLayout) viewMapTemp.get(R.id.popSettingLayout);
			linearLayoutPopView.setVisibility(View.GONE);
			break;
		case R.id.popForEachBack:
			linearLayout = (LinearLayout) viewMapTemp.get(R.id.popForEachLayout);
			linearLayoutPopSetting = (LinearLayout) viewMapTemp.get(R.id.popSettingLayout);
			fragment.setVisibility(linearLayout, linearLayoutPopSetting);
			break;
		case R.id.popForPLUBack:
			linearLayout = (LinearLayout) viewMapTemp.get(R.id.popForPLULayout);
			linearLayoutPopSetting = (LinearLayout) viewMapTemp.get(R.id.popSettingLayout);
			fragment.setVisibility(linearLayout, linearLayoutPopSetting);
			break;
		case R.id.popForAmountBack:
			linearLayout = (LinearLayout) viewMapTemp.get(R.id.popForAmountLayout);
			linearLayoutPopSetting = (LinearLayout) viewMapTemp.get(R.id.popSettingLayout);
			fragment.setVisibility(linearLayout, linearLayoutPopSetting);
			break;
		default:
			break;
		}
	}

	/**
	 * Hides the keyboard and replaces this fragment in layoutRegisterCotainer with a StampFragment
	 * for the chosen image. The StampFragment is tagged "StampFragment" so onBackPressed can find
	 * it. The current scroll position goes along with it. The transaction is not added to the back
	 * stack, so the back key is handled through onBackPressed.
	 */
	private void stampContainer(View view, StampEnum whetherSetClick) {
		// 隐藏键盘
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

		StampFragment stampFragment = new StampFragment();
		stampFragment.setStampEnum(whetherSetClick);
		stampFragment.setScrollViewReceiptScrollY(scrollViewReceiptScrollY);
		getActivity().getSupportFragmentManager().beginTransaction()
				.replace(R.id.layoutRegisterCotainer, stampFragment, "StampFragment").commit();
	}

	/**
	 * After the base class handles the model change, the model is read again and dspReset rebuilds
	 * the views and reloads the data for it.
	 */
	@Override
	public void changeMachine(int position, String registerType) {
		super.changeMachine(position, registerType);

		mRegSetType = RegConnectInfo.checkRegSetType();

		dspReset();
	}

	/**
	 * Repeats the setup of onCreateView on the existing view and viewMap. Entries are overwritten
	 * by id, and watchers are replaced through setMessageWatcher. Unlike onCreateView, only
	 * EY200JP scrolls to the TAX category, and every other model, EY201 included, goes to RECEIPT.
	 */
	private void dspReset() {
		settings = new ArrayList<>();
		mSetting = new ReceiptSetting();
		imgMaps = new HashMap<>();

		initButton(view);

		initTextView(view);

		initLayout(view);

		initImageView(view);

		showProgressBar(0);
		
		if (mRegSetType == RegSetType.EY200JP) {
			RegisterSettingsFragment.scrollTo(RegisterSettingsFragment.SettingCategory.TAX.getIndex());
		}else{
			RegisterSettingsFragment.scrollTo(RegisterSettingsFragment.SettingCategory.RECEIPT.getIndex());
		}
	}

	/**
	 * Handles every radio group. For most models each group updates mSetting, the matching
	 * preference, the File022GEN flag and then ReceiptDB, in that order. Calls that arrive while
	 * loading, such as those fired by setChecked in progressbarresultDeal, still write the
	 * preference and the file, but receiptDBupdate returns early. For EY200JP and EY201 every
	 * change is treated as a print type choice.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		if (RegSetType.EY200JP != mRegSetType && RegSetType.EY201 != mRegSetType) {

			// Groups are matched by identity against viewMap entries, so a group must have been
			// stored there by initRadioGroup to be recognised.
			if (group == viewMap.get(R.id.storeNameRadioGroup)){
				boolean result = true;

				EditText editText = (EditText) viewMap.get(R.id.storeNameEditText);
				ImageView imageView = (ImageView) viewMap.get(R.id.imageViewStoreName);

				// Message mode shows the text field in place of the logo image. Stamp mode hides
				// the keyboard and shows the image. Any other id, such as -1 after a cleared
				// check, leaves result at true and writes that to File022GEN.
				if (checkedId == R.id.storeNameMessage) {
					result = false;
					mSetting.setReceiptLogo(result);
					editor.putBoolean("isUseReceiptLogo", result);
					setVisibility(imageView, editText);
				} else if (checkedId == R.id.storeNameStamp) {
					result = true;

					// 隐藏软键盘
					InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(
							Context.INPUT_METHOD_SERVICE);
					inputMethodManager.hideSoftInputFromWindow(getView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					setVisibility(editText, imageView);

					// file047不存在时不显示logo
					if (!mSharedPreferences.getBoolean("isFile047", true)) {
						imageView.setVisibility(View.INVISIBLE);
					}
					mSetting.setReceiptLogo(result);
					editor.putBoolean("isUseReceiptLogo", result);
				}

				editor.commit();
				File022GEN file022 = new File022GEN(FileHelper.getRegFileAll());
				file022.setUseReceiptLogo(result);
				

				receiptDBupdate();
			} else if (group == viewMap.get(R.id.storeAddressRadioGroup)) {
				// 店铺地址纯文本和图片之间的转换，默认为ture
				boolean result = true;

				EditText editText = (EditText) viewMap.get(R.id.storeAddressEditText);
				ImageView imageView = (ImageView) viewMap.get(R.id.imageViewStoreAddress);

				if (checkedId == R.id.storeAddressMessage) {
					result = false;
					mSetting.setAddressStamp(result);

					editor.putBoolean("isUseReceiptAddressImage", result);

					setVisibility(imageView, editText);
				} else if (checkedId == viewMap.get(R.id.storeAddressStamp).getId()) {
					result = true;

					// 隐藏软键盘
					InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(
							Context.INPUT_METHOD_SERVICE);
					inputMethodManager.hideSoftInputFromWindow(getView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

					setVisibility(editText, imageView);

					// 是否加载图片
					if (!mSharedPreferences.getBoolean("isFile083", true)) {
						imageView.setVisibility(View.INVISIBLE);
					}

					mSetting.setAddressStamp(result);

					editor.putBoolean("isUseReceiptAddressImage", result);
				}

				editor.commit();
				File022GEN file022 = new File022GEN(FileHelper.getRegFileAll());
				file022.setUseReceiptAddressImage(result);

				receiptDBupdate();
			} else if (group == viewMap.get(R.id.commercialRadioGroup)) {
				// 商业信息是否可编辑
				boolean result = true;

				EditText editText = (EditText) viewMap.get(R.id.commercialEditText);
				// Print makes the commercial text editable and gives it a border. No print hides
				// the keyboard, locks the field and greys it. The text itself is kept either way.
				if (checkedId == R.id.commercialPrint) {
					setEditTextStatus(editText, true);
					editText.setBackgroundResource(R.drawable.textview_border);

					result = true;
					mSetting.setUseCommercialMessage(result);

					editor.putBoolean("isUseCommercialMessage", result);

				} else if (checkedId == R.id.commercialNoPrint) {
					// 关闭软键盘
					InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
							Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

					setEditTextStatus(editText, false);
					editText.setBackgroundResource(R.color.ltgray);

					result = false;
					mSetting.setUseCommercialMessage(result);

					editor.putBoolean("isUseCommercialMessage", result);
				}

				editor.commit();
				File022GEN file022 = new File022GEN(FileHelper.getRegFileAll());
				file022.setUseCommercialMessage(result);

				receiptDBupdate();

			} else if (group == viewMap.get(R.id.bottomRadioGroup)) {
				boolean result = true;

				EditText editText = (EditText) viewMap.get(R.id.bottomEditText);

				// Same handling as the commercial message, applied to the bottom message field and
				// its flag.
				if (checkedId == R.id.bottomPrint) {
					setEditTextStatus(editText, true);
					editText.setBackgroundResource(R.drawable.textview_border);

					result = true;
					mSetting.setUseBottomMessage(result);

					editor.putBoolean("isUseBottomMessage", result);
				} else if (checkedId == R.id.bottomNoPrint) {
					// 隐藏软键盘
					InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
							Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

					setEditTextStatus(editText, false);
					editText.setBackgroundResource(R.color.ltgray);

					result = false;
					mSetting.setUseBottomMessage(result);

					editor.putBoolean("isUseBottomMessage", result);
				}

				editor.commit();
				File022GEN file022 = new File022GEN(FileHelper.getRegFileAll());
				file022.setUseBottomMessage(result);
				receiptDBupdate();
			} else if (group == viewMap.get(R.id.invoiceNameRadioGroup)) {
				// 发票印刷项目名
				boolean result = true;

				ImageView imageView = (ImageView) viewMap.get(R.id.invoiceNameImageView);
				// Print shows the rotated invoice logo through invoiceNameImageViewDsp. No print
				// keeps the view visible but grey and empty. The bitmap stays in imgMaps, so
				// choosing print again shows it without a reload.
				if (checkedId == R.id.invoiceNamePrint) {
					imageView.setBackgroundResource(R.drawable.textview_border);

					invoiceNameImageViewDsp();

					result = true;
					editor.putBoolean("isUseInvoiceLogo", result);

				} else if (checkedId == R.id.invoiceNameNoPrint) {
					imageView.setVisibility(View.VISIBLE);
					imageView.setBackgroundResource(R.color.ltgray);
					imageView.setImageBitmap(null);

					result = false;
					editor.putBoolean("isUseInvoiceLogo", result);
				}

				editor.commit();
				File022GEN file022 = new File022GEN(FileHelper.getRegFileAll());
				file022.setInvoiceLogo(result);

				receiptDBupdate();
			} else if (group == viewMap.get(R.id.invoiceAddressRadioGroup)) {
				// 发票印刷项目地址
				boolean result = true;

				ImageView imageView = (ImageView) viewMap.get(R.id.invoiceAddressImageView);

				// Same handling as the invoice name, for the invoice address image and its
				// isFile086 flag.
				if (checkedId == R.id.invoiceAddressPrint) {
					imageView.setBackgroundResource(R.drawable.textview_border);

					invoiceAddressImageViewDsp();

					result = true;
					editor.putBoolean("isUseInvoiceAddressImage", result);

				} else if (checkedId == R.id.invoiceAddressNoPrint) {
					imageView.setVisibility(View.VISIBLE);
					imageView.setBackgroundResource(R.color.ltgray);
					imageView.setImageBitmap(null);

					result = false;
					editor.putBoolean("isUseInvoiceAddressImage", result);
				}

				editor.commit();
				File022GEN file022 = new File022GEN(FileHelper.getRegFileAll());
				file022.setInvoiceAddressImage(result);

				receiptDBupdate();
			} else if (group == viewMap.get(R.id.usePopViewRadioGroup)) {

				// Turning pop images on makes Next clickable and reuses the stored condition,
				// falling back to 1, per item, when it is 0. Turning off stores 0, so switching
				// off and on again lands on 1 unless something else has set a condition in
				// between.
				if (checkedId == R.id.usePopView) {
					// 启用POP 设定
					viewMap.get(R.id.usePopViewNext).setBackgroundResource(R.drawable.receipt_setting_button);
					viewMap.get(R.id.usePopViewNext).setClickable(true);

					int popCondition = mSharedPreferences.getInt("popImageCondition", 0);
					if (popCondition == 0) {
						popCondition = 1;
					}
					mSetting.setPopImageCondition(popCondition);
					editor.putInt("popImageCondition", popCondition);

					editor.commit();

					File022GEN file022 = new File022GEN(FileHelper.getRegFileAll());
					file022.setPopImageCondition(popCondition);

					receiptDBupdate();

				} else if (checkedId == R.id.notUsePopView) {
					// 没有启用pop图片
					viewMap.get(R.id.usePopViewNext).setBackgroundResource(R.color.ltgray);
					viewMap.get(R.id.usePopViewNext).setClickable(false);

					mSetting.setPopImageCondition(0);
					editor.putInt("popImageCondition", 0);
					editor.commit();

					File022GEN file022 = new File022GEN(FileHelper.getRegFileAll());
					file022.setPopImageCondition(mSharedPreferences.getInt("popImageCondition", 0));

					receiptDBupdate();
				}

			} else if (group == viewMap.get(R.id.radioGroupPopview)) {
				// The five pop view buttons map to selections 1 to 5. An unknown id stores
				// nothing, and the file then gets the stored selection, or 1 if none is stored.
				switch (checkedId) {
				case R.id.radioButtonPopview1:
					mSetting.setPopImageSelection(1);
					editor.putInt("popImageSelection", 1);
					break;
				case R.id.radioButtonPopview2:
					mSetting.setPopImageSelection(2);
					editor.putInt("popImageSelection", 2);
					break;
				case R.id.radioButtonPopview3:
					mSetting.setPopImageSelection(3);
					editor.putInt("popImageSelection", 3);
					break;
				case R.id.radioButtonPopview4:
					mSetting.setPopImageSelection(4);
					editor.putInt("popImageSelection", 4);
					break;
				case R.id.radioButtonPopview5:
					mSetting.setPopImageSelection(5);
					editor.putInt("popImageSelection", 5);
					break;
				}

				editor.commit();
				File022GEN file022 = new File022GEN(FileHelper.getRegFileAll());
				file022.setPopImageSelection(mSharedPreferences.getInt("popImageSelection", 1));

				receiptDBupdate();
			}

		} else {

			// ey200
			File022GEN file022 = new File022GEN(FileHelper.getRegFileAll());
			resetRadioChecked();
			EditText editTextReceipt = (EditText) viewMap.get(R.id.storeNameEditText);
			EditText editTextReceiptFixed =(EditText) viewMap.get(R.id.storeNameEditFixed);

			editTextReceipt.setVisibility(View.VISIBLE);
			// The fixed field shows its text at size 100, centered.
			editTextReceiptFixed.setTextSize(100);
			editTextReceiptFixed.setTextAlignment(EditText.TEXT_ALIGNMENT_CENTER);
			// 隐藏软键盘
			InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

			setEditTextStatus(editTextReceipt, true);

			editTextReceipt.setBackgroundResource(R.drawable.textview_border);
			// EY201 edits the name directly. EY200JP shows the greyed fixed field instead, except
			// for the content type, which switches back to the editable field further down.
			if (RegSetType.EY201 == mRegSetType) {
				editTextReceipt.setVisibility(View.VISIBLE);
				editTextReceiptFixed.setVisibility(View.GONE);
			}else{
				editTextReceipt.setVisibility(View.GONE);
				editTextReceiptFixed.setVisibility(View.VISIBLE);
				editTextReceiptFixed.setBackgroundResource(R.color.ltgray);
			}
			int printType = 0;
			if (checkedId == R.id.storeNameBlank) {
				RadioButton radioButtonBlank = (RadioButton) viewMap.get(R.id.storeNameBlank);
				radioButtonBlank.setChecked(true);
				printType = 0;
			} else if (checkedId == R.id.storeNameCompute) {

				RadioButton radioButtonCompute = (RadioButton) viewMap.get(R.id.storeNameCompute);
				radioButtonCompute.setChecked(true);
				printType = 1;
			} else if (checkedId == R.id.storeNameControl) {

				RadioButton radioButtonControl = (RadioButton) viewMap.get(R.id.storeNameControl);
				radioButtonControl.setChecked(true);
				printType = 2;
			} else if (checkedId == R.id.storeNameDetail) {

				RadioButton radioButtonDetail = (RadioButton) viewMap.get(R.id.storeNameDetail);
				radioButtonDetail.setChecked(true);
				printType = 3;
			} else if (checkedId == R.id.storeNameContent) {

				RadioButton radioButtonContent = (RadioButton) viewMap.get(R.id.storeNameContent);
				radioButtonContent.setChecked(true);
				editTextReceipt.setVisibility(View.VISIBLE);
				editTextReceiptFixed.setVisibility(View.GONE);
				printType = 8;
			}
			editor.putInt("receipt_printType", printType);
			editor.commit();

			// The code goes into File022GEN's pop image selection field. EY201 writes 8 there
			// whatever button was chosen.
			if (RegSetType.EY201 == mRegSetType) {
				file022.setPopImageSelection(8);
			}else{
				file022.setPopImageSelection(printType);
			}

			receiptDBupdate();
		}

	}

	/**
	 * 对话框返回按钮事件
	 */
	@Override
	public void onTenkeyDialogResult(int id, DialogAction action, String input) {
		// Only a positive answer is handled. Input of one or two digits becomes the base with
		// exponent 0. Longer input must be followed by zeros only: the first two digits become the
		// base and the number of remaining digits the exponent. "1500" gives base 15 and exponent
		// 2, and "120" gives 12 and 1. Anything else, such as "1234" or "1511", shows the
		// restriction warning and stores nothing.
		if (action != DialogAction.POSITIVE) {
			return;
		}

		switch (id) {
		case R.id.textViewPopForAmount1:
		case R.id.textViewPopForAmount2:
		case R.id.textViewPopForAmount3:
			TextView textViewPopForAmount = (TextView) viewMap.get(id);

			// 两位以下的输入直接作为基数
			if (input.length() < 3) {
				int popForAmount = Integer.parseInt(input);
				setPopLevelNumber(id, input, popForAmount, 0);
				break;
			}

			// 第三位以后必须全部为0，前两位为基数，0的个数为指数
			List<String> listPric = new ArrayList<String>();
			char[] numberChar = input.substring(2).toCharArray();

			for (char temp : numberChar) {
				listPric.add(String.valueOf(temp));
			}

			// The set holds the distinct digits after the first two. A size of 1 means they are
			// all the same digit, and the loop then checks that the digit is 0.
			Set<String> set = new HashSet<>();
			set.addAll(listPric);
			if (set.size() == 1) {
				for (String temp : set) {
					if ("0".equals(temp)) {
						int pricExp = listPric.size();
						int popForAmount = Integer.parseInt(input.substring(0, 2));
						setPopLevelNumber(id, input, popForAmount, pricExp);
					} else {
						String warnTitle = getResources().getString(R.string.error_title_receipt_setting_pop_for_amount);
						String warnMsg = getResources().getString(R.string.error_message_receipt_setting_pop_for_amount_restriction);
						new WarningConfirmDialog(getContext(), id, warnTitle, warnMsg, true).show();
					}
				}
				break;
			}

			String warnTitle = getResources().getString(R.string.error_title_receipt_setting_pop_for_amount);
			String warnMsg = getResources().getString(R.string.error_message_receipt_setting_pop_for_amount_restriction);
			new WarningConfirmDialog(getContext(), id, warnTitle, warnMsg, true).show();
			break;
		default:
			break;
		}
	}

	/**
	 * Writes the base and exponent for the chosen level to the preferences and to File022GEN,
	 * updates ReceiptDB, and then shows the typed amount formatted by RegisterCurrency. For input
	 * "1500" the stores hold 15 and 2, while the label shows 1500 in the model's currency format.
	 */
	private void setPopLevelNumber(int id, String input, int popForAmount, int exp) {
		File022GEN file022 = new File022GEN(FileHelper.getRegFileAll());
		switch (id) {
		case R.id.textViewPopForAmount1:
			editor.putInt("popLevel1Base", popForAmount);
			editor.putInt("popLevel1Exp", exp);
			editor.commit();
			file022.setPopLevel1Base(popForAmount);
			file022.setPopLevel1Exp(exp);

			break;
		case R.id.textViewPopForAmount2:
			editor.putInt("popLevel2Base", popForAmount);
			editor.putInt("popLevel2Exp", exp);
			editor.commit();
			file022.setPopLevel2Base(popForAmount);
			file022.setPopLevel2Exp(exp);

			break;
		case R.id.textViewPopForAmount3:
			editor.putInt("popLevel3Base", popForAmount);
			editor.putInt("popLevel3Exp", exp);
			editor.commit();
			file022.setPopLevel3Base(popForAmount);
			file022.setPopLevel3Exp(exp);
			break;
		default:
			break;
		}

		receiptDBupdate();

		String popForAmountResultShow = RegisterCurrency.format(Long.parseLong(input), mRegSetType);
		TextView textViewPopForAmountResult = (TextView) viewMap.get(id);
		textViewPopForAmountResult.setText(popForAmountResultShow);
	}

	/**
	 * Locks or unlocks an edit field without hiding it. With status false, the text stays visible
	 * but the field takes no focus, no long press and no cursor.
	 */
	private void setEditTextStatus(EditText editText, boolean status) {
		editText.setFocusable(status);
		editText.setFocusableInTouchMode(status);
		editText.setLongClickable(status);
		editText.setCursorVisible(status);
	}

	/**
	 * Hides previous and shows next. It is used for every pop wizard page switch and for swapping
	 * between text and image views.
	 */
	private void setVisibility(View previous, View next) {
		previous.setVisibility(View.GONE);
		next.setVisibility(View.VISIBLE);
	}

	/**
	 * Map.put returns the watcher stored before for this field. That watcher is removed first, so
	 * rerunning initTextView does not stack a second watcher on the field.
	 */
	private void setMessageWatcher(EditText editText, TextWatcher watcher) {
		TextWatcher old = mMessageWatchers.put(editText, watcher);
		if (old != null) {
			editText.removeTextChangedListener(old);
		}
		editText.addTextChangedListener(watcher);
	}

	/**
	 * 进度对对话框
	 */
	protected void showProgressBar(int execCode) {
		// isKeyInvalid is raised before the dialog opens and cleared at the end of the result
		// handlers. In between it blocks clicks, back handling and ReceiptDB updates.
		isKeyInvalid = true;

		ProgressBarDialog progressBarDialog = new ProgressBarDialog(this, "loading...", execCode);
		progressBarDialog.setLoadMode(LoadMode.NORMAL);
		progressBarDialog.show();
	}

	/**
	 * 进度对对话框执行的处理
	 */
	@Override
	public void exec(int execCode) {
		// The model is read again when the load runs, so the branch matches the register connected
		// now. onProgressBarResult later branches on this same value.
		mRegSetType = RegConnectInfo.checkRegSetType();
		if (RegSetType.EY200JP == mRegSetType || RegSetType.EY201 == mRegSetType) {
			execDealEY200();
		}else{
			execDeal();
		}
	}

	/* ey200 */
	private void execDealEY200() {
		// Load for EY200JP and EY201. The print type is read from File022GEN's pop image selection
		// into the preferences, and only the name and bottom messages are loaded. No images are
		// read and imgMaps stays empty.
		mSharedPreferences = getActivity().getSharedPreferences("radioStatus", Context.MODE_PRIVATE);
		editor = mSharedPreferences.edit();

		FileAll fileAll = FileHelper.getRegFileAll();
		File022GEN file022File = new File022GEN(fileAll);
		int printType = file022File.getPopImageSelection();
		editor.putInt(EY200_RECEIPT_PRINT_TYPE, printType);

		mNameMessage = MessageType.NAME.load();
		mBottomMessage = MessageType.BOTTOM.load();

		editor.commit();
	}

	/**
	 * Full load for the other models. It reads the messages and the logo and pop images, plus the
	 * address and invoice images on EY240JP or EY220JP. It puts the File022GEN flags and the
	 * record flags into the preferences and decodes the image bytes into imgMaps.
	 */
	private void execDeal() {
		mNameMessage = MessageType.NAME.load();
		mCommercialMessage = MessageType.COMMERCIAL.load();
		mBottomMessage = MessageType.BOTTOM.load();
		if (mRegSetType == RegSetType.EY240JP ||
				mRegSetType == RegSetType.EY220JP) {
			mAddressMessage = MessageType.ADDRESS.load();
		}

		byte[] stampImage = null;
		byte[] pop1Image = null;
		byte[] pop2Image = null;
		byte[] pop3Image = null;
		byte[] pop4Image = null;
		byte[] pop5Image = null;

		byte[] addressImage = null;
		byte[] invoiceStampImage = null;
		byte[] invoiceAddressImage = null;

		FileAll fileAll = FileHelper.getRegFileAll();
		File022GEN file022 = new File022GEN(fileAll);
		File047GLOGO file047 = new File047GLOGO(fileAll);
		stampImage = file047.readGraphicLogo();

		File078POP1 file078 = new File078POP1(fileAll);
		pop1Image = file078.readPop();

		File079POP2 file079 = new File079POP2(fileAll);
		pop2Image = file079.readPop();

		File080POP3 file080 = new File080POP3(fileAll);
		pop3Image = file080.readPop();

		File081POP4 file081 = new File081POP4(fileAll);
		pop4Image = file081.readPop();

		File082POP5 file082 = new File082POP5(fileAll);
		pop5Image = file082.readPop();

		// Each isFile flag starts true and is lowered only on EY240JP and EY220JP, when the file's
		// record list is null or empty. The POP2 to POP5 flags are checked only on EY240JP. On the
		// other models every flag is written as true.
		boolean isFile047 = true;
		boolean isFile078 = true;
		boolean isFile079 = true;
		boolean isFile080 = true;
		boolean isFile081 = true;
		boolean isFile082 = true;
		boolean isFile083 = true;
		boolean isFile085 = true;
		boolean isFile086 = true;
		if (mRegSetType == RegSetType.EY240JP || mRegSetType == RegSetType.EY220JP) {
			File083RECEIPTADDRESS file083 = new File083RECEIPTADDRESS(fileAll);
			addressImage = file083.readGraphicAddress();

			File085INVOICELOGO file085 = new File085INVOICELOGO(fileAll);
			invoiceStampImage = file085.readGraphicLogo();

			File086INVOICEADDRESS file086 = new File086INVOICEADDRESS(fileAll);
			invoiceAddressImage = file086.readGraphicAddress();

			if (file047.mListNumOfRecord != null) {
				isFile047 = file047.mListNumOfRecord.size() != 0;
			} else {
				isFile047 = false;
			}
			if (file078.mListNumOfRecord != null) {
				isFile078 = file078.mListNumOfRecord.size() != 0;
			} else {
				isFile078 = false;
			}
			if (mRegSetType == RegSetType.EY240JP) {
				if (file079.mListNumOfRecord != null) {
					isFile079 = file079.mListNumOfRecord.size() != 0;
				} else {
					isFile079 = false;
				}
				if (file080.mListNumOfRecord != null) {
					isFile080 = file080.mListNumOfRecord.size() != 0;
				} else {
					isFile080 = false;
				}
				if (file081.mListNumOfRecord != null) {
					isFile081 = file081.mListNumOfRecord.size() != 0;
				} else {
					isFile081 = false;
				}
				if (file082.mListNumOfRecord != null) {
					isFile082 = file082.mListNumOfRecord.size() != 0;
				} else {
					isFile082 = false;
				}
			}
			if (file083.mListNumOfRecord != null) {
				isFile083 = file083.mListNumOfRecord.size() != 0;
			} else {
				isFile083 = false;
			}
			if (file085.mListNumOfRecord != null) {
				isFile085 = file085.mListNumOfRecord.size() != 0;
			} else {
				isFile085 = false;
			}
			if (file086.mListNumOfRecord != null) {
				isFile086 = file086.mListNumOfRecord.size() != 0;
			} else {
				isFile086 = false;
			}
		}

		// The preferences are opened only after the files have been read, and every value the
		// views need is committed in one go.
		mSharedPreferences = getActivity().getSharedPreferences("radioStatus", Context.MODE_PRIVATE);
		editor = mSharedPreferences.edit();

		editor.putBoolean("isUseReceiptLogo", file022.isUseReceiptLogo());
		editor.putBoolean("isUseReceiptAddressImage", file022.isUseReceiptAddressImage());
		editor.putBoolean("isUseCommercialMessage", file022.isUseCommercialMessage());
		editor.putBoolean("isUseBottomMessage", file022.isUseBottomMessage());
		editor.putInt("popImageCondition", file022.getPopImageCondition());
		editor.putInt("popImageSelection", file022.getPopImageSelection());
		editor.putInt("popLevel1Base", file022.getPopLevel1Base());
		editor.putInt("popLevel1Exp", file022.getPopLevel1Exp());
		editor.putInt("popLevel2Base", file022.getPopLevel2Base());
		editor.putInt("popLevel2Exp", file022.getPopLevel2Exp());
		editor.putInt("popLevel3Base", file022.getPopLevel3Base());
		editor.putInt("popLevel3Exp", file022.getPopLevel3Exp());
		editor.putBoolean("isUseInvoiceLogo", file022.isUseInvoiceLogo());
		editor.putBoolean("isUseInvoiceAddressImage", file022.isUseInvoiceAddressImage());

		editor.putBoolean("isFile047", isFile047);
		editor.putBoolean("isFile078", isFile078);
		editor.putBoolean("isFile079", isFile079);
		editor.putBoolean("isFile080", isFile080);
		editor.putBoolean("isFile081", isFile081);
		editor.putBoolean("isFile082", isFile082);
		editor.putBoolean("isFile083", isFile083);
		editor.putBoolean("isFile085", isFile085);
		editor.putBoolean("isFile086", isFile086);
		editor.commit();

		// The logo uses the fixed scale size of RECEIPTSTAMP. Each pop image uses its StampEnum
		// width and a height equal to the number of records read, or 0 when the record list is
		// null.
		if (stampImage != null) {
			Bitmap bitmap = MergeImage.bytesToBitmap(stampImage, StampEnum.RECEIPTSTAMP.getScaleWidth(), StampEnum.RECEIPTSTAMP
					.getScaleHeight());
			imgMaps.put(StampEnum.RECEIPTSTAMP, bitmap);
		}
		if (pop1Image != null) {
			int scaleHeight = 0;
			if (file078.mListNumOfRecord != null) {
				scaleHeight = file078.mListNumOfRecord.size();
			}
			Bitmap bitmap = MergeImage.bytesToBitmap(pop1Image, StampEnum.POP1.getScaleWidth(), scaleHeight);
			imgMaps.put(StampEnum.POP1, bitmap);
		}

		if (pop2Image != null) {
			int scaleHeight = 0;
			if (file079.mListNumOfRecord != null) {
				scaleHeight = file079.mListNumOfRecord.size();
			}

			Bitmap bitmap = MergeImage.bytesToBitmap(pop2Image, StampEnum.POP2.getScaleWidth(), scaleHeight);
			imgMaps.put(StampEnum.POP2, bitmap);
		}

		if (pop3Image != null) {
			int scaleHeight = 0;
			if (file080.mListNumOfRecord != null) {
				scaleHeight = file080.mListNumOfRecord.size();
			}

			Bitmap bitmap = MergeImage.bytesToBitmap(pop3Image, StampEnum.POP3.getScaleWidth(), scaleHeight);
			imgMaps.put(StampEnum.POP3, bitmap);
		}

		if (pop4Image != null) {
			int scaleHeight = 0;
			if (file081.mListNumOfRecord != null) {
				scaleHeight = file081.mListNumOfRecord.size();
			}

			Bitmap bitmap = MergeImage.bytesToBitmap(pop4Image, StampEnum.POP4.getScaleWidth(), scaleHeight);
			imgMaps.put(StampEnum.POP4, bitmap);
		}

		if (pop5Image != null) {
			int scaleHeight = 0;
			if (file082.mListNumOfRecord != null) {
				scaleHeight = file082.mListNumOfRecord.size();
			}

			Bitmap bitmap = MergeImage.bytesToBitmap(pop5Image, StampEnum.POP5.getScaleWidth(), scaleHeight);
			imgMaps.put(StampEnum.POP5, bitmap);
		}
		// Address and invoice bitmaps are decoded only for the models whose files were read above.
		// The invoice images pass one more argument to MergeImage.bytesToBitmap.
		if (mRegSetType == RegSetType.EY240JP || mRegSetType == RegSetType.EY220JP) {
			if (addressImage != null) {
				Bitmap bitmap = MergeImage.bytesToBitmap(addressImage, StampEnum.RECEIPTADDRESS.getScaleWidth(),
						StampEnum.RECEIPTADDRESS.getScaleHeight());
				imgMaps.put(StampEnum.RECEIPTADDRESS, bitmap);
			}

			if (invoiceStampImage != null) {
				Bitmap bitmap = MergeImage.bytesToBitmap(invoiceStampImage, StampEnum.INVOICESTAMP.getScaleWidth(),
						StampEnum.INVOICESTAMP.getScaleHeight(), 16);
				imgMaps.put(StampEnum.INVOICESTAMP, bitmap);
			}

			if (invoiceAddressImage != null) {
				Bitmap bitmap = MergeImage.bytesToBitmap(invoiceAddressImage, StampEnum.INVOICEADDRESS.getScaleWidth(),
						StampEnum.INVOICEADDRESS.getScaleHeight(), 12);
				imgMaps.put(StampEnum.INVOICEADDRESS, bitmap);
			}

		}
	}

	@Override
	protected CalendarType getCalendarType() {
		// No calendar is shown on this screen.
		return CalendarType.INVISIBLE;
	}

	@Override
	public void onProgressBarResult(int execCode) {
		// Branches on the model read in exec, so the views are filled the same way the data was
		// loaded.
		if (RegSetType.EY200JP == mRegSetType || RegSetType.EY201 == mRegSetType) {
			progressbarResultDealEY200();
		}else{
			progressbarresultDeal();
		}
	}

	/**
	 * Checks the saved print type and fills the store name and, on EY201 only, the bottom message.
	 * It then clears focus so no field starts in edit mode before keys are enabled again.
	 */
	private void progressbarResultDealEY200() {
		int printType = mSharedPreferences.getInt(EY200_RECEIPT_PRINT_TYPE, 0);
		checkRadioStatus(printType);

		EditText editTextName = (EditText) viewMap.get(R.id.storeNameEditText);
		editTextName.setText(mNameMessage);

		EditText editTextBottom = (EditText) viewMap.get(R.id.bottomEditText);
		if (RegSetType.EY201 == mRegSetType) {
			editTextBottom.setText(mBottomMessage);
		}

		editTextName.clearFocus();
		editTextBottom.clearFocus();
		isKeyInvalid = false;
	}

	/**
	 * Pushes the loaded preferences, texts and bitmaps into the views. Its setChecked calls fire
	 * onCheckedChanged, which redoes each view switch and rewrites the same values. isKeyInvalid
	 * is still set during this, so ReceiptDB is not updated, and it is cleared only at the very
	 * end.
	 */
	private void progressbarresultDeal() {
		// 店铺名印刷方式（消息/图片）
		RadioButton isByOens = (RadioButton) viewMap.get(R.id.storeNameMessage);
		RadioButton isByOensStamp = (RadioButton) viewMap.get(R.id.storeNameStamp);
		if (mSharedPreferences.getBoolean("isUseReceiptLogo", false)) {
			isByOensStamp.setChecked(true);
		} else {
			isByOens.setChecked(true);
		}
		if (mRegSetType == RegSetType.EY240JP || RegSetType.EY220JP == mRegSetType) {
			RadioButton isByAddress = (RadioButton) viewMap.get(R.id.storeAddressMessage);
			RadioButton isByAddressStamp = (RadioButton) viewMap.get(R.id.storeAddressStamp);
			if (mSharedPreferences.getBoolean("isUseReceiptAddressImage", false)) {
				isByAddressStamp.setChecked(true);
			} else {
				isByAddress.setChecked(true);
			}
		}

		RadioButton isCommercialPrint = (RadioButton) viewMap.get(R.id.commercialPrint);
		RadioButton isCommercialNoPrint = (RadioButton) viewMap.get(R.id.commercialNoPrint);
		if (mSharedPreferences.getBoolean("isUseCommercialMessage", false)) {
			isCommercialPrint.setChecked(true);
		} else {
			isCommercialNoPrint.setChecked(true);
		}

		RadioButton isByBottomMessage = (RadioButton) viewMap.get(R.id.bottomPrint);
		RadioButton isByBottomNoMessage = (RadioButton) viewMap.get(R.id.bottomNoPrint);
		isByBottomNoMessage.setText(R.string.radio_button_receipt_setting_no_print);
		if (mSharedPreferences.getBoolean("isUseBottomMessage", false)) {
			isByBottomMessage.setChecked(true);
		} else {
			isByBottomNoMessage.setChecked(true);
		}

		RadioButton isUsePopView = (RadioButton) viewMap.get(R.id.notUsePopView);
		RadioButton isUseCurrentPopView = (RadioButton) viewMap.get(R.id.usePopView);
		RadioButton isPopForEach = (RadioButton) viewMap.get(R.id.popForEach);
		RadioButton isPopForAmont = (RadioButton) viewMap.get(R.id.popForAmount);
		RadioButton isPopForPLU = (RadioButton) viewMap.get(R.id.popForPLU);

		// Condition 0 means off. 1, 3 and 2 switch pop images on and pick per item, by amount or
		// by PLU. Any other value leaves the on/off buttons as they were.
		switch (mSharedPreferences.getInt("popImageCondition", 0)) {
		case 0:
			isUsePopView.setChecked(true);
			break;
		case 1:
			isUseCurrentPopView.setChecked(true);
			isPopForEach.setChecked(true);
			break;
		case 3:
			isUseCurrentPopView.setChecked(true);
			isPopForAmont.setChecked(true);
			break;
		case 2:
			isUseCurrentPopView.setChecked(true);
			isPopForPLU.setChecked(true);
			break;
		}

		// pop选项
		int popSelection = mSharedPreferences.getInt("popImageSelection", 1);

		RadioButton radioButtonPopview1 = (RadioButton) view.findViewById(R.id.radioButtonPopview1);
		RadioButton radioButtonPopview2 = (RadioButton) view.findViewById(R.id.radioButtonPopview2);
		RadioButton radioButtonPopview3 = (RadioButton) view.findViewById(R.id.radioButtonPopview3);
		RadioButton radioButtonPopview4 = (RadioButton) view.findViewById(R.id.radioButtonPopview4);
		RadioButton radioButtonPopview5 = (RadioButton) view.findViewById(R.id.radioButtonPopview5);

		// EY220JP hides all five selection buttons. The next check shows them for models other
		// than EY220JP, EY200JP and EY201.
		if (RegSetType.EY220JP == mRegSetType) {
			radioButtonPopview1.setVisibility(View.GONE);
			radioButtonPopview2.setVisibility(View.GONE);
			radioButtonPopview3.setVisibility(View.GONE);
			radioButtonPopview4.setVisibility(View.GONE);
			radioButtonPopview5.setVisibility(View.GONE);
		}

		if ( mRegSetType != RegSetType.EY220JP &&  mRegSetType != RegSetType.EY200JP &&  mRegSetType != RegSetType.EY201 ) {
			radioButtonPopview1.setVisibility(View.VISIBLE);
			radioButtonPopview2.setVisibility(View.VISIBLE);
			radioButtonPopview3.setVisibility(View.VISIBLE);
			radioButtonPopview4.setVisibility(View.VISIBLE);
			radioButtonPopview5.setVisibility(View.VISIBLE);
		}

		switch (popSelection) {
		case 1:
			radioButtonPopview1.setChecked(true);
			break;
		case 2:
			radioButtonPopview2.setChecked(true);
			break;
		case 3:
			radioButtonPopview3.setChecked(true);
			break;
		case 4:
			radioButtonPopview4.setChecked(true);
			break;
		case 5:
			radioButtonPopview5.setChecked(true);
			break;
		default:
			break;
		}

		int level1Base = mSharedPreferences.getInt("popLevel1Base", 0);
		int level1Exp = mSharedPreferences.getInt("popLevel1Exp", 0);

		int level2Base = mSharedPreferences.getInt("popLevel2Base", 0);
		int level2Exp = mSharedPreferences.getInt("popLevel2Exp", 0);

		int level3Base = mSharedPreferences.getInt("popLevel3Base", 0);
		int level3Exp = mSharedPreferences.getInt("popLevel3Exp", 0);

		TextView textViewPopForAmount1 = (TextView) viewMap.get(R.id.textViewPopForAmount1);
		TextView textViewPopForAmount2 = (TextView) viewMap.get(R.id.textViewPopForAmount2);
		TextView textViewPopForAmount3 = (TextView) viewMap.get(R.id.textViewPopForAmount3);

		// Each threshold is the base times ten to the exponent, in long arithmetic. Base 15 with
		// exponent 2 gives 1500, and stored zeros give 0.
		long popLevel1 = (long) level1Base * (long) Math.pow(10, level1Exp);
		long popLevel2 = (long) level2Base * (long) Math.pow(10, level2Exp);
		long popLevel3 = (long) level3Base * (long) Math.pow(10, level3Exp);

		textViewPopForAmount1.setText(RegisterCurrency.format(popLevel1,mRegSetType));
		textViewPopForAmount2.setText(RegisterCurrency.format(popLevel2,mRegSetType));
		textViewPopForAmount3.setText(RegisterCurrency.format(popLevel3,mRegSetType));

		// Pop preview heights are set from their current widths before the bitmaps are assigned.
		readajustImageViewSize();

		// 画像加载
		ImageView imageViewStore = (ImageView) viewMap.get(R.id.imageViewStoreName);
		// A false isFile047 leaves the logo view INVISIBLE, keeping its space. Otherwise the
		// decoded bitmap is shown, or nothing if none was decoded.
		if (!mSharedPreferences.getBoolean("isFile047", true)) {
			imageViewStore.setVisibility(View.INVISIBLE);
		} else {
			imageViewStore.setImageBitmap(imgMaps.get(StampEnum.RECEIPTSTAMP));
			imageViewStore.setVisibility(View.VISIBLE);
		}

		if (mRegSetType == RegSetType.EY240JP || RegSetType.EY220JP == mRegSetType) {

			ImageView imageViewAddress = (ImageView) viewMap.get(R.id.imageViewStoreAddress);
			if (!mSharedPreferences.getBoolean("isFile083", true)) {
				imageViewAddress.setVisibility(View.INVISIBLE);
			} else {
				imageViewAddress.setImageBitmap(imgMaps.get(StampEnum.RECEIPTADDRESS));
				imageViewAddress.setVisibility(View.VISIBLE);
			}
		}

		// 0
		ImageView imageView = (ImageView) viewMap.get(R.id.popPicture1);
		// Each pop bitmap goes to its preview and its per-item slot, and the first three also to
		// the amount slots. On EY220JP, POP1 fills the third per-item slot, the only one shown
		// there, and the other pops are skipped. A false isFile flag hides only the preview and
		// leaves the slots as they were.
		ImageView imageViewForEach = (ImageView) viewMap.get(R.id.imageViewPopForEach1);
		ImageView imageViewForAmount = (ImageView) viewMap.get(R.id.imageViewPopForAmount1);
		if (!mSharedPreferences.getBoolean("isFile078", true)) {
			imageView.setVisibility(View.INVISIBLE);
		} else {
			imageView.setImageBitmap(imgMaps.get(StampEnum.POP1));
			if (mRegSetType == RegSetType.EY220JP) {
				((ImageView) viewMap.get(R.id.imageViewPopForEach3))
						.setImageBitmap(imgMaps.get(StampEnum.POP1));
			} else {
				imageViewForEach.setImageBitmap(imgMaps.get(StampEnum.POP1));
			}
			imageViewForAmount.setImageBitmap(imgMaps.get(StampEnum.POP1));
			imageView.setVisibility(View.VISIBLE);
		}

		if (mRegSetType != RegSetType.EY220JP) {
			// 1
			imageView = (ImageView) viewMap.get(R.id.popPicture2);
			imageViewForEach = (ImageView) viewMap.get(R.id.imageViewPopForEach2);
			imageViewForAmount = (ImageView) viewMap.get(R.id.imageViewPopForAmount2);
			if (!mSharedPreferences.getBoolean("isFile079", true)) {
				imageView.setVisibility(View.INVISIBLE);
			} else {
				imageView.setImageBitmap(imgMaps.get(StampEnum.POP2));
				imageViewForEach.setImageBitmap(imgMaps.get(StampEnum.POP2));
				imageViewForAmount.setImageBitmap(imgMaps.get(StampEnum.POP2));
				imageView.setVisibility(View.VISIBLE);
			}

			// 2
			imageView = (ImageView) viewMap.get(R.id.popPicture3);
			imageViewForEach = (ImageView) viewMap.get(R.id.imageViewPopForEach3);
			imageViewForAmount = (ImageView) viewMap.get(R.id.imageViewPopForAmount3);
			if (!mSharedPreferences.getBoolean("isFile080", true)) {
				imageView.setVisibility(View.INVISIBLE);
			} else {
				imageView.setImageBitmap(imgMaps.get(StampEnum.POP3));
				imageViewForEach.setImageBitmap(imgMaps.get(StampEnum.POP3));
				imageViewForAmount.setImageBitmap(imgMaps.get(StampEnum.POP3));
				imageView.setVisibility(View.VISIBLE);
			}

			// 3
			imageView = (ImageView) viewMap.get(R.id.popPicture4);
			imageViewForEach = (ImageView) viewMap.get(R.id.imageViewPopForEach4);
			if (!mSharedPreferences.getBoolean("isFile081", true)) {
				imageView.setVisibility(View.INVISIBLE);
			} else {
				imageView.setImageBitmap(imgMaps.get(StampEnum.POP4));
				imageViewForEach.setImageBitmap(imgMaps.get(StampEnum.POP4));
				imageView.setVisibility(View.VISIBLE);
			}

			// 4
			imageView = (ImageView) viewMap.get(R.id.popPicture5);
			imageViewForEach = (ImageView) viewMap.get(R.id.imageViewPopForEach5);
			if (!mSharedPreferences.getBoolean("isFile082", true)) {
				imageView.setVisibility(View.INVISIBLE);
			} else {
				imageView.setImageBitmap(imgMaps.get(StampEnum.POP5));
				imageViewForEach.setImageBitmap(imgMaps.get(StampEnum.POP5));
				imageView.setVisibility(View.VISIBLE);
			}
		}

		// setText fires each field's MaxLengthWatcher, which may reflow any loaded line that is
		// longer than the limit.
		EditText storeNamenEditText = (EditText) viewMap.get(R.id.storeNameEditText);
		storeNamenEditText.setText(mNameMessage);

		if (mRegSetType == RegSetType.EY240JP || mRegSetType == RegSetType.EY220JP) {
			EditText storeAddressEditText = (EditText) viewMap.get(R.id.storeAddressEditText);
			storeAddressEditText.setText(mAddressMessage);
		}

		EditText commercialEditText = (EditText) viewMap.get(R.id.commercialEditText);
		commercialEditText.setText(mCommercialMessage);

		EditText bottomEditText = (EditText) viewMap.get(R.id.bottomEditText);
		bottomEditText.setText(mBottomMessage);

		// Invoice choices exist only on EY240JP and EY220JP. Each image is drawn only when its
		// print option is on.
		if (mRegSetType == RegSetType.EY240JP || RegSetType.EY220JP == mRegSetType) {
			RadioButton isInvoicePrint = (RadioButton) viewMap.get(R.id.invoiceNamePrint);
			RadioButton isInvoiceNoPrint = (RadioButton) viewMap.get(R.id.invoiceNameNoPrint);
			if (mSharedPreferences.getBoolean("isUseInvoiceLogo", false)) {
				isInvoicePrint.setChecked(true);
				invoiceNameImageViewDsp();
			} else {
				isInvoiceNoPrint.setChecked(true);
			}

			RadioButton isInvoiceAddressPrint = (RadioButton) viewMap.get(R.id.invoiceAddressPrint);
			RadioButton isInvoiceAddressNoPrint = (RadioButton) viewMap.get(R.id.invoiceAddressNoPrint);
			if (mSharedPreferences.getBoolean("isUseInvoiceAddressImage", false)) {
				isInvoiceAddressPrint.setChecked(true);

				invoiceAddressImageViewDsp();
			} else {
				isInvoiceAddressNoPrint.setChecked(true);
			}
		}

		// Restores the scroll position saved before leaving, then re-enables keys and database
		// updates.
		setScrollViewReceiptScrollToY(scrollViewReceiptScrollY);

		isKeyInvalid = false;
	}

	/**
	 * Shows the invoice logo turned by -90 degrees, or leaves the view INVISIBLE when isFile085
	 * says no record was read.
	 */
	private void invoiceNameImageViewDsp(){
		// 画像加载
		ImageView imageView = (ImageView) viewMap.get(R.id.invoiceNameImageView);
		if (!mSharedPreferences.getBoolean("isFile085", true)) {
			imageView.setVisibility(View.INVISIBLE);
		} else {
			imageView.setImageBitmap(ImageSize.getRotationBitmap(imgMaps.get(StampEnum.INVOICESTAMP),-90));
			imageView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Same as invoiceNameImageViewDsp, for the invoice address bitmap and the isFile086 flag.
	 */
	private void invoiceAddressImageViewDsp(){
		// 画像加载
		ImageView imageView = (ImageView) viewMap.get(R.id.invoiceAddressImageView);
		if (!mSharedPreferences.getBoolean("isFile086", true)) {
			imageView.setVisibility(View.INVISIBLE);
		} else {
			imageView.setImageBitmap(ImageSize.getRotationBitmap(imgMaps.get(StampEnum.INVOICEADDRESS),-90));
			imageView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The scroll is posted to the scroll view's queue, so it runs after the current pass. It
	 * scrolls only if the main layout is visible at that time; on a wizard page the request is
	 * dropped.
	 */
	private void setScrollViewReceiptScrollToY(final int scrolly) {
		final ScrollView scrollViewReceipt = (ScrollView) viewMap.get(R.id.scrollViewReceipt);
		scrollViewReceipt.post(new Runnable() {
			@Override
			public void run() {
				LinearLayout receiptSettingLayout = (LinearLayout) viewMap.get(R.id.receiptSettingLayout);
				// 只在receiptSettingLayout中显示，ScrollView高度为保存的值
				if (receiptSettingLayout.getVisibility() == View.VISIBLE) {
					scrollViewReceipt.scrollTo(0, scrolly);
				}
			}
		});
	}

	/**
	 * Sets the height so the view keeps the image kind's aspect ratio: height = width ×
	 * scaleHeight / scaleWidth, with integer division. A 300-px-wide view with a scale of, say,
	 * 384 by 128 gets 100. Before the view has been laid out its width is 0, and so is the height.
	 */
	private void resetImageViewSize(int receipt, StampEnum scaleSize) {
		ImageView imageView = (ImageView) viewMap.get(receipt);
		ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
		layoutParams.height = (imageView.getRight() - imageView.getLeft()) * scaleSize.getScaleHeight()
				/ scaleSize.getScaleWidth();
		imageView.setLayoutParams(layoutParams);
	}

	/**
	 * Applies that ratio to all five pop preview views.
	 */
	private void readajustImageViewSize() {
		resetImageViewSize(R.id.popPicture1, StampEnum.POP1);
		resetImageViewSize(R.id.popPicture2, StampEnum.POP2);
		resetImageViewSize(R.id.popPicture3, StampEnum.POP3);
		resetImageViewSize(R.id.popPicture4, StampEnum.POP4);
		resetImageViewSize(R.id.popPicture5, StampEnum.POP5);
	}

	/**
	 * Skipped while loading, so the radio callbacks fired by the initial setChecked calls do not
	 * push to ReceiptDB.
	 */
	private void receiptDBupdate() {
		// 加载中不更新
		if (isKeyInvalid) {
			return;
		}

		new ReceiptDB(getActivity()).update(true);
	}

	/**
	 * The same update with false, called after a send or receive finishes.
	 */
	private void receiptDBupdateOff() {
		new ReceiptDB(getActivity()).update(false);
	}

	/**
	 * After a positive answer on the send or receive confirmation, starts a
	 * TransmissionReceptionDeal: 1 sends and 2 receives. The file numbers depend on the model and
	 * match the numbers in the names of the file classes that execDeal reads. The callbacks reload
	 * the data holders when settings arrive, refill the views after a receive, and update
	 * ReceiptDB with false after either direction.
	 */
	@Override
	public void onWarningConfirmDialogResult(int id, DialogAction action) {
		if (action != DialogAction.POSITIVE) {
			return;
		}

		int transmissionOrReception = 0;
		if (id == R.id.buttonReceive) {
			transmissionOrReception = 2;

		}
		if (id == R.id.buttonSend) {
			transmissionOrReception = 1;

		}

		if (transmissionOrReception == 1 || transmissionOrReception == 2) {

			TransmissionReceptionDeal deal = new TransmissionReceptionDeal(getContext());
			// EY200JP and EY201 receive a reduced list set through setFileNos. The model is taken
			// from RegConnectInfo here rather than from mRegSetType.
			if (RegConnectInfo.checkRegSetType() == RegSetType.EY200JP && transmissionOrReception == 2) {
				deal.setFileNos(new int[] { 22, 32 });
			}
			if (RegConnectInfo.checkRegSetType() == RegSetType.EY201 && transmissionOrReception == 2) {
				deal.setFileNos(new int[] { 32 });
			}
			deal.setcallBackSettingReceiveTask(new TransmissionReceptionDeal.CallBackTask() {
				@Override
				public void CallBack() {
					super.CallBack();
					// The holders are reset and reloaded as exec does, so the end-of-receive
					// callback below fills the views with the new data.
					settings = new ArrayList<>();
					mSetting = new ReceiptSetting();
					imgMaps = new HashMap<>();
					if (mRegSetType != RegSetType.EY200JP && mRegSetType != RegSetType.EY201) {
						execDeal();
					} else {
						execDealEY200();
					}
				}
			});
			deal.setcallBackReceiveEndTask(new TransmissionReceptionDeal.CallBackTask() {
				@Override
				public void CallBack() {
					super.CallBack();
					// Refills the views through the same result handlers used after the first
					// load.
					if (RegSetType.EY200JP == mRegSetType || RegSetType.EY201 == mRegSetType) {
						progressbarResultDealEY200();
					} else {
						progressbarresultDeal();
					}
					// DB
					receiptDBupdateOff();
				}
			});
			deal.setcallBackSendEndTask(new TransmissionReceptionDeal.CallBackTask() {
				@Override
				public void CallBack() {
					super.CallBack();
					receiptDBupdateOff();
				}
			});
			// For EY200JP and EY201 a receive leaves fileNos null; those models got their list
			// through setFileNos above.
			int[] fileNos = null;
			if (RegSetType.EY240JP == mRegSetType) {
				fileNos = new int[] { 22, 32, 47, 78, 79, 80, 81, 82, 83, 85, 86 };
			} else if (RegSetType.EY220JP == mRegSetType) {
				fileNos = new int[] { 22, 32, 47, 78, 83, 85, 86 };
			} else if (RegSetType.EY200JP != mRegSetType && RegSetType.EY201 != mRegSetType) {
				fileNos =  new int[] { 22, 32, 47, 78, 79, 80, 81, 82 };
			} else if (transmissionOrReception == 1) {
				fileNos = new int[] { 22, 32};
			}
			deal.startTransmissionReceptionDeal(transmissionOrReception, fileNos);
		}

	}

	// ==================内部类==================

	public class MaxLengthWatcher implements TextWatcher {
		/**
		 * Keeps a message field within maxLines lines of lineLimit units each, measured with
		 * getCharZenkakuHankakuSize on JP models. beforeTextChanged keeps the old text and records
		 * whether it already fit. onTextChanged then splits, trims or reverts the first line that
		 * is too long.
		 */
		private EditText editText;
		private int lineLimit; // 每行最大文字
		private int maxLines; // 最大行数
		private MessageType messageType;
		/**
		 * Text before the current edit, restored when an edit cannot be fitted.
		 */
		String beforeText = "";
		/**
		 * True when every line before the edit was within the limit. It decides between reverting
		 * and trimming once the line cap is reached.
		 */
		boolean isValid = true;

		/**
		 * 构造方法
		 *
		 * @param editText
		 * @param lineLimit
		 * @param maxLines
		 * @param messageType
		 */
		public MaxLengthWatcher(EditText editText, int lineLimit, int maxLines, MessageType messageType) {
			this.editText = editText;
			this.lineLimit = lineLimit;
			this.maxLines = maxLines;
			this.messageType = messageType;
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			// Also runs before the changes made by setText inside onTextChanged, so beforeText and
			// isValid always describe the text just before that change.
			isValid = true;
			beforeText = s.toString();
			// 检查变更前的每行文字是否超过上限
			String[] beforeTexts = beforeText.split("\n");
			for (String str : beforeTexts) {
				int temp = str.length();
				if (RegConnectInfo.checkRegSetType().isJP()) {
					temp = getCharZenkakuHankakuSize(str);
				}
				if (lineLimit < temp) {
					isValid = false;
				}
			}
		}

		/**
		 * 输入完成后，进行处理
		 */
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// 取出 文本框输入后的值
			String changedText = s.toString();
			// 文本的行数
			int currentLines = changedText.length() + 1 - changedText.replaceAll("\n", "").length();

			// 找到第一个超过每行上限的行，进行换行或还原处理
			String[] changedTexts = changedText.split("\n");
			// The line count is the number of newlines plus one: "ab\ncd" has length 5 and 4
			// without newlines, so 5 + 1 - 4 = 2. Only the first line over the limit is handled
			// here; the others are dealt with on the re-entry caused by setText.
			for (String changedIndexString : changedTexts) {
				int textSize = changedIndexString.length();
				if (RegConnectInfo.checkRegSetType().isJP()) {
					textSize = getCharZenkakuHankakuSize(changedIndexString);
				}
				if (lineLimit >= textSize) {
					continue;
				}

				// 根据可应用的行数决定情况
				if (currentLines < maxLines) {
					// With a spare line, the overlong line is split at the limit and the rest
					// moves to a new line. With limit 24, a 26-character line becomes 24
					// characters, a newline and 2 characters. String.replace changes every
					// occurrence of that line's text, so an identical line elsewhere is split as
					// well.
					String resultText;
					if (RegConnectInfo.checkRegSetType().isJP()) {
						// On JP models the first part comes from
						// StringLibrary.getCharZenkakuHankaku with the limit, and the rest is the
						// line with that part removed.
						String newText = StringLibrary.getCharZenkakuHankaku(changedIndexString, lineLimit);
						resultText = changedText.replace(changedIndexString, newText + "\n"
								+ changedIndexString.replace(newText, ""));
					} else {
						resultText = changedText.replace(changedIndexString, changedIndexString.substring(0, lineLimit)
								+ "\n" + changedIndexString.substring(lineLimit));

					}
					// setText fires this watcher again with the new text, so a remainder that is
					// still too long is split on the next pass while lines remain. The cursor is
					// placed one past the inserted text to allow for the added newline.
					editText.setText(resultText);
					editText.setSelection(start + count + 1);
				} else if (currentLines == maxLines) {
					if (isValid) {
						editText.setText(beforeText);
					} else {
						String resultString = changedText.replace(changedIndexString, changedIndexString.substring(0,
								lineLimit));
						editText.setText(resultString);
					}
					editText.setSelection(start);
				} else {
					// Over the cap, for example after pasting several lines, the edit is undone.
					editText.setText(beforeText);
					editText.setSelection(start);
				}
				break;
			}
		}

		/**
		 * Nothing happens after the change; all the fitting is done in onTextChanged.
		 */
		public void afterTextChanged(Editable s) {

		}
	}

	/**
	 * Saves a message field to File032MSG when it loses focus, unless the text equals what is
	 * stored. On JP models each line is first converted to the width reported by getStoreNameSize:
	 * EY200JP uses convertCharacter and the others use getCharZenkakuHankaku. The field is then
	 * refilled from a fresh load, so it shows the stored, right-trimmed form, and ReceiptDB is
	 * updated.
	 */
	public class MessageChangeListener implements View.OnFocusChangeListener {
		private MessageType messsageType;

		public MessageChangeListener(MessageType messsageType) {
			this.messsageType = messsageType;
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {

			if (hasFocus) {
				return;
			}

			EditText editText = (EditText) v;

			String editString = editText.getText().toString();

			if (editString == null) {
				return;
			}

			// A fresh load is compared with the field, so an unchanged message causes no write.
			if (editString.equals(messsageType.load())) {
				return;
			}

			// 根据“\n”进行分割
			String[] editTexts = editString.split("\n");

			// Every line is sized with the store name width for this model, whichever message the
			// field holds.
			if (mRegSetType.isJP()) {

				File032MSG file032 = new File032MSG(FileHelper.getRegFileAll());
				int maxLine = file032.getStoreNameSize(mRegSetType);
				for (int i = 0; i < editTexts.length; i++) {
					String temp = editTexts[i];
					if (RegSetType.EY200JP == mRegSetType) {
						editTexts[i] = StringLibrary.convertCharacter(temp, maxLine);
					} else {
						editTexts[i] = StringLibrary.getCharZenkakuHankaku(temp, maxLine);
					}
				}
			}

			messsageType.save(editTexts);

			if (editTexts != null) {
				String result = messsageType.load();
				// Refilling the field fires its MaxLengthWatcher with the stored form.
				editText.setText(result);
			}
			// ReceiptDB is updated directly rather than through receiptDBupdate, so this also runs
			// while isKeyInvalid is set.
			new ReceiptDB(getActivity()).update(true);
		}
	}

	/**
	 * Read by popViewBack on whichever fragment is being stepped back.
	 */
	public int getScrollViewReceiptScrollY() {
		return scrollViewReceiptScrollY;
	}

	public void setScrollViewReceiptScrollY(int scrollViewReceiptScrollY) {
		this.scrollViewReceiptScrollY = scrollViewReceiptScrollY;
	}

	/**
	 * Exposes the id-to-view map so checkPopLayout and popViewBack can work on another
	 * ReceiptFragment instance. It is null before onCreateView runs.
	 */
	public Map<Integer, View> getViewMap() {
		return viewMap;
	}

	/**
	 * 获取全角半角字符串长度（半角为1，全角为2）
	 *
	 * @param text
	 */
	public int getCharZenkakuHankakuSize(String text) {
		// 将字符串转换成char数组
		char[] charArray = text.toCharArray();
		// 记号的总数
		int j = 0;
		// Counts display width. Characters up to '~', two single code points, the range 0xFF61 to
		// 0xFF9F and Arabic letters count 1, and everything else counts 2. "AB" gives 2 and
		// full-width "ＡＢ" gives 4, so a 24-unit line holds 24 characters of the first kind or 12
		// of the second.
		for (int i = 0; i < charArray.length; i++) {
			if (charArray[i] <= '~' || charArray[i] == 0xA5 || charArray[i] == 0x203E
					|| (charArray[i] >= 0xFF61 && charArray[i] <= 0xff9f) || isArabicChar(charArray[i])) {
				// 此范围的字符为半角记号
				j++;

			} else {
				// 除半角以外为全角记号
				j += 2;
			}
		}

		return j;
	}

	/**
	 * Unchecks all five print type buttons and checks the one for the code: 0 blank, 1 compute, 2
	 * control, 3 detail, 8 content. Any other code leaves all five unchecked. The buttons come
	 * from viewMap, where initRadioButton stores them only for EY200JP and EY201.
	 */
	private void checkRadioStatus(int printType) {
		resetRadioChecked();
		switch (printType) {
			case 0:
				RadioButton blankRadioButton = (RadioButton) viewMap.get(R.id.storeNameBlank);
				blankRadioButton.setChecked(true);
				break;

			case 1:
				RadioButton helfRadioButton = (RadioButton) viewMap.get(R.id.storeNameCompute);
				helfRadioButton.setChecked(true);
				break;

			case 2:
				RadioButton maxRadioButton = (RadioButton) viewMap.get(R.id.storeNameControl);
				maxRadioButton.setChecked(true);
				break;

			case 3:
				RadioButton bulkRadioButton = (RadioButton) viewMap.get(R.id.storeNameDetail);
				bulkRadioButton.setChecked(true);
				break;

			case 8:
				RadioButton contentRadioButton = (RadioButton) viewMap.get(R.id.storeNameContent);
				contentRadioButton.setChecked(true);
				break;
		}
	}

	/**
	 * Clears all five print type buttons. Callers then check a single one, so no earlier choice
	 * stays checked.
	 */
	private void resetRadioChecked() {
		RadioButton radioButtonBlank = (RadioButton) viewMap.get(R.id.storeNameBlank);
		RadioButton radioButtonCompute = (RadioButton) viewMap.get(R.id.storeNameCompute);
		RadioButton radioButtonControl = (RadioButton) viewMap.get(R.id.storeNameControl);
		RadioButton radioButtonDetail = (RadioButton) viewMap.get(R.id.storeNameDetail);
		RadioButton radioButtonContent = (RadioButton) viewMap.get(R.id.storeNameContent);

		radioButtonBlank.setChecked(false);
		radioButtonCompute.setChecked(false);
		radioButtonControl.setChecked(false);
		radioButtonDetail.setChecked(false);
		radioButtonContent.setChecked(false);
	}

	@Override
	protected void onMachineChanged() {
		// Only refreshes the model; unlike changeMachine it does not rebuild the views or reload
		// data.
		mRegSetType = RegConnectInfo.checkRegSetType();
	}

	@Override
	public void clearFocus() {
		// Clearing focus on a focused message field fires its MessageChangeListener, which saves
		// changed text. Fields missing from viewMap are skipped.
		EditText storeName = (EditText) viewMap.get(R.id.storeNameEditText);
		if (storeName != null) {
			storeName.clearFocus();
		}

		EditText storeAddress = (EditText) viewMap.get(R.id.storeAddressEditText);
		if (storeAddress != null) {
			storeAddress.clearFocus();
		}

		EditText comercial = (EditText) viewMap.get(R.id.commercialEditText);
		if (comercial != null) {
			comercial.clearFocus();
		}

		EditText bottom = (EditText) viewMap.get(R.id.bottomEditText);
		if (bottom != null) {
			bottom.clearFocus();
		}
	}

	private String getLocalLanguage() {
		// Default locale language code; "ar" switches on the Arabic layout in the init methods.
		return Locale.getDefault().getLanguage();
	}

	// 阿拉伯文
	private boolean isArabicChar(char ch) {
		// Arabic letter and presentation form blocks, which getCharZenkakuHankakuSize counts as
		// single width.
		return (ch >= '\u0600' && ch <= '\u06FF') || (ch >= '\u0750' && ch <= '\u077F')
				|| (ch >= '\u08A0' && ch <= '\u08FF') || (ch >= '\uFB50' && ch <= '\uFDFF')
				|| (ch >= '\uFE70' && ch <= '\uFEFF');
	}
}
