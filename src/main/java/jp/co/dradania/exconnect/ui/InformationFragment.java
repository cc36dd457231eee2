/*
 * Shows a list of notices fetched from the cloud and opens each one in a dialog with an embedded
 * web page. onCreateView builds the list and adapter and starts the fetch. The fetch's success
 * callback stores the JSON array in informationArray and turns it into rows in mTableItemList,
 * which is the same list the adapter reads. A row click reads the notice at the same index of
 * informationArray, so list positions and array positions must stay in step. clickDealFlg and the
 * dialog's dismiss listener together allow only one notice dialog open at a time.
 */
package jp.co.dradania.exconnect.ui;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import jp.co.dradania.exconnect.MainActivity;
import jp.co.dradania.exconnect.R;
import jp.co.dradania.exconnect.connectdb.ConnectDataBase_SP001;
import jp.co.dradania.exconnect.connectlibrary.DataConnectError;
import jp.co.dradania.exconnect.connectlibrary.RegConnectInfo;
import jp.co.dradania.exconnect.custom.CustomFragment;
import jp.co.dradania.exconnect.utils.MaterialDlg;

public class InformationFragment extends CustomFragment {

	/** 前回バックアップ設定画面のListView. */
	private ListView select_pastbackupsetting_selectreg_listview = null;

	/**
	 * Removed by setupContainer when non-null; nothing in this class assigns it.
	 */
	private CustomFragment customFragmentBak = null;

	/** 前回バックアップ設定画面のテーブルアイテムリスト. */
	private ArrayList<PastBackupSettingTableItem> mTableItemList = null;

	/** コンテキスト. */
	private Context mContext;

	/** 前回バックアップ設定画面のリストビュー選択位置. */
	private int select_pastbackupsetting_selectreg_listview_SelectedPosition = -1;
	/* 詳細画面中の連打 禁止用 */
	private int clickDealFlg = 0;

	private ArrayList<ContentValues> arrayList = new ArrayList<ContentValues>();
	/* クラウドからの取得データを保持 */
	private JSONArray informationArray;
	/**
	 * Keys read from each JSON object in informationArray.
	 */
	static final String URL = "url";
	static final String TITLE = "title";
	static final String PUBLISHDATE = "publishdate";
	static final String MAILACCEPT = "mailaccept";
	private SelectPastBackupSettingTableItemListAdapter adapter;
	/**
	 * Becomes true only when the user confirms a notice with the mail switch on; it is never reset
	 * to false here.
	 */
	boolean isMailAccept = false;

	@Override
	protected void onMachineChanged() {
	}

	@Override
	protected CalendarType getCalendarType() {
		return CalendarType.INVISIBLE;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.registersettingstransmissionreception_select_pastbackupsetting_container, null);
		// Taken from the inflated view so dialogs and the progress dialog use the hosting
		// activity's context.
		mContext = view.getContext();


		select_pastbackupsetting_selectreg_listview = (ListView) view.findViewById(R.id.select_pastbackupsetting_selectreg_listview);

		mTableItemList = new ArrayList<PastBackupSettingTableItem>();
		// バックアップ情報詳細画面に表示するメッセージのためのリストビューアダプタ作成
		final SelectPastBackupSettingTableItemListAdapter tableitemAdapter = new SelectPastBackupSettingTableItemListAdapter(getActivity());
		// The adapter keeps a reference to this list rather than a copy, so rows appended later by
		// tableitemlistMake show up after notifyDataSetChanged.
		tableitemAdapter.setItemList(mTableItemList);

		select_pastbackupsetting_selectreg_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Highlights the tapped row before the dialog opens; the dismiss listener clears
				// it again.
				select_pastbackupsetting_selectreg_listview_SelectedPosition = (int) position;
				tableitemAdapter.setSelectedPosition(select_pastbackupsetting_selectreg_listview_SelectedPosition);
				tableitemAdapter.notifyDataSetChanged();

				if (clickDealFlg == 0) {
					// Row positions equal array indexes because tableitemlistMake adds rows in
					// array order.
					final JSONObject row = (JSONObject) informationArray.get(position);

					final MaterialDlg materialDlg = new MaterialDlg(mContext);
					SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
					View messageView = getLayoutInflater().inflate(R.layout.message_container,null);
					TextView tv = (TextView)messageView.findViewById(R.id.message_date);
					TextView tv2 = (TextView)messageView.findViewById(R.id.message_switch_text);
					final LinearLayout linearLayout = (LinearLayout)messageView.findViewById(R.id.message_switch_layout);
					final Switch sw = (Switch)messageView.findViewById(R.id.message_switch);
					final WebView webview =  (WebView)messageView.findViewById(R.id.message_webview);

					String strjpurl = row.getString(URL);
					String ecrlinkvalue = null;
					// URL末尾の ecr_link パラメータを取り出し、表示用URLから外す
					int pos = strjpurl.lastIndexOf("?");
					// Splits off an ecr_link query parameter. For example,
					// "page.html?ecr_link=next.html" loads "page.html" and keeps "next.html" as
					// the link for the second button.
					if(pos > 0 && pos - 1 != strjpurl.length()) {
						String param = strjpurl.substring(pos + 1);
						if(!param.isEmpty()){
							param = param.trim();
							if(param.indexOf("ecr_link") == 0){
								// Drops the 8 characters of "ecr_link"; the rest must begin with
								// "=" for a value to be kept.
								String linkparam = param.substring(8).trim();
								if(linkparam.indexOf("=") == 0){
									ecrlinkvalue = linkparam.substring(1).trim();
								}
								// The query is cut from the loaded URL whenever it starts with
								// ecr_link, even when no "=" follows and no link value is kept.
								strjpurl = strjpurl.substring(0,pos);
							}
						}
					}
					webview.loadUrl(strjpurl);
					webview.setWebViewClient(new WebViewClient(){
						// Held per client so one progress dialog covers a page load; it is set
						// back to null when loading finishes, so a later navigation shows a new
						// one.
						ProgressDialog prDialog;
						@Override
						public void onPageStarted(WebView view, String url, Bitmap favicon) {
							if(prDialog == null) {
								prDialog = new ProgressDialog(mContext);
								prDialog.setMessage(getString(R.string.dialog_title_process));
								// Cancelling the load closes both the progress dialog and the
								// notice dialog itself.
								prDialog.setButton(mContext.getString(R.string.dialog_button_cancel), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										if (prDialog != null) {
											if(prDialog.isShowing()) {
												prDialog.dismiss();
												materialDlg.dismiss();
											}
										}
									}
								});
								prDialog.setCanceledOnTouchOutside(false);
								prDialog.show();
							}
							super.onPageStarted(view, url, favicon);
						}

						@Override
						public void onPageFinished(WebView view, String url) {

							// The null check covers a finish callback with no progress dialog,
							// such as after the user has cancelled it.
							if (prDialog != null && prDialog.isShowing()) {
								prDialog.dismiss();
								prDialog = null;
							}
							super.onPageFinished(view, url);
						}
					});

					// 表示倍率を画面に合わせる実装
					WebSettings webSettings = webview.getSettings();
					webSettings.setUseWideViewPort(true);
					webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
					//JavaScriptを有効に
					webview.getSettings().setJavaScriptEnabled(true);
					//ズームを有効に
					webview.getSettings().setBuiltInZoomControls(true);
					// Together with the wide viewport, this zooms the page out to fit the dialog
					// width.
					webview.getSettings().setLoadWithOverviewMode(true);
					webview.getSettings().setAllowFileAccess(true);
					tv2.setText(R.string.cloudserviceaccountsettings_start_termofservice_privacynotice_checkbox_agree_required_promotionmail);

					final String mailaccept = row.getString(MAILACCEPT);
					String publishdate = row.getString(PUBLISHDATE);
					// "0" hides the mail-consent switch; any other value shows it, but only "1"
					// sends the choice when OK is pressed.
					if("0".equals(mailaccept)){
						linearLayout.setVisibility(View.GONE);
					}else{
						linearLayout.setVisibility(View.VISIBLE);
					}
					try {
						// publishdate is expected as yyyyMMdd. Japanese locales show it as
						// yyyy/MM/dd, and other languages get the locale's abbreviated-month form
						// from setFormatDateTime. A parse failure leaves the date text unset.
						Date date = sdf.parse(publishdate);
						SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy/MM/dd");
						String conDate = sdf2.format(date);
						String language = Locale.getDefault().getLanguage();
						if (!language.equals("ja")) {
							conDate = setFormatDateTime(mContext,publishdate);
						}
						tv.setText(conDate);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					materialDlg.customView(messageView, false);
					materialDlg.positiveText(getString(R.string.dialog_button_ok));
					materialDlg.onPositive(new MaterialDialog.SingleButtonCallback() {
						@Override
						public void onClick(MaterialDialog dialog, DialogAction which) {
							if("1".equals(mailaccept)){
								// Sends area type 1 and flag 1 or 0 from the switch. The request
								// runs in the background and its result is ignored.
								execCloudSendAcceptDateTimeRequest(getActivity(), 1, sw.isChecked()?1:0);
								Calendar cal = Calendar.getInstance();
								final SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
								ConnectDataBase_SP001 dataBase_sp001 = new ConnectDataBase_SP001(getActivity());
								// Records today's date as yyyyMMdd in SP001, whether or not the
								// switch was on.
								dataBase_sp001.SP001_ValueUpdate(
										ConnectDataBase_SP001.SP001_CLOUD_CONNECT_RECEIVE_NEWSLETTERS_DATE,
										format.format(cal.getTime()));
								if(sw.isChecked()) {
									isMailAccept = true;
								}
							}
						}
					});

					// The orange second button appears only when the URL carried an ecr_link value
					// and the selected register's type is the JP one.
					if((ecrlinkvalue != null)&&(RegConnectInfo.checkRegSetType(getActivity(), CustomFragment.getSelectedRegCode()).isJP())){
						materialDlg.negativeText("次へ");
						materialDlg.negativeColor(Color.rgb(237, 125, 49));
						final String linkUrl = ecrlinkvalue;
						materialDlg.onNegative(new MaterialDialog.SingleButtonCallback() {
							@Override
							public void onClick(MaterialDialog dialog, DialogAction which) {
								if(linkUrl != null) {
									// Hands the link to whatever app handles ACTION_VIEW for that
									// URI.
									Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl));
									startActivity(intent);
								}
							}
						});
					}

					materialDlg.dismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							select_pastbackupsetting_selectreg_listview_SelectedPosition = -1;
							// Uses the adapter field, which onCreateView sets before any click can
							// happen.
							adapter.setSelectedPosition(select_pastbackupsetting_selectreg_listview_SelectedPosition);
							adapter.notifyDataSetChanged();
							clickDealFlg = 0;
						}
					});
					materialDlg.show();
					// Set after show, so taps that arrive while this dialog is open are ignored
					// until it is dismissed.
					clickDealFlg = 1;
				}
			}
		});
		// Stored so the fetch callback and the dismiss listener can refresh the same adapter that
		// the list view uses.
		adapter = tableitemAdapter;
		select_pastbackupsetting_selectreg_listview.setAdapter(tableitemAdapter);
		// キャンセルボタン
		Button select_pastbackupsetting_cancel_button = (Button) view.findViewById(R.id.select_pastbackupsetting_cancel_button);
		select_pastbackupsetting_cancel_button.setText(getString(R.string.dialog_button_cancel));
		select_pastbackupsetting_cancel_button.setAllCaps(false);
		select_pastbackupsetting_cancel_button.setOnClickListener(this);
		// クラウド情報取得
		execCloudGetInformationRequest(mContext);
		return view;
	}

	private String setFormatDateTime(Context context, String date){
		// Builds "YYYY-MM-DDT" from the first 8 characters for parse3339. A string shorter than 8
		// characters throws StringIndexOutOfBoundsException.
		String dateTime = date.substring(0,4)+"-"+date.substring(4,6)+"-"+date.substring(6,8)+"T";
		Time time = new Time();
		time.parse3339(dateTime);
		int formatFlags = DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH;
		// toMillis(false) respects daylight time, and the flags give year, date and abbreviated
		// month in the current locale.
		String formattedText = DateUtils.formatDateTime(context, time.toMillis(false), formatFlags);
		return formattedText;
	}

	/**
	 * テーブルアイテムリストの作成
	 */
	private void tableitemlistMake() {

		int counter = 0;
		// データ展開
		for (int i = 0; i < informationArray.size(); i++) {
			final JSONObject row = (JSONObject) informationArray.get(i);
			String title = row.getString(TITLE);
			String publishdate = row.getString(PUBLISHDATE);

			// Numbering starts at 1, so the first notice is shown as "001".
			counter++;
			String setId = Integer.toString(counter);    // No．

			PastBackupSettingTableItem object = new PastBackupSettingTableItem();
			object.setId(Long.parseLong(setId));
			object.setDatetime(publishdate);
			object.setFilename(title);
			// アイテムリストに追加
			mTableItemList.add(object);
		}
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onDestroy() {

		super.onDestroy();
	}

	/**
	 * ボタンイベント.
	 *
	 * @param v view
	 */
	@Override
	public void onClick(View v) {

		// キャンセルボタンクリック時
		if (v.getId() == R.id.select_pastbackupsetting_cancel_button) {
			((MainActivity) getActivity()).getSupportFragmentManager().popBackStack();
		}

		// Runs for every click, including cancel, so any fragment held in customFragmentBak is
		// removed after the back stack is popped.
		setupContainer(v.getId());
	}

	/**
	 * コンテナ画面設定.
	 */
	private void setupContainer(int viewId) {
		MainActivity activity = (MainActivity) getActivity();
		if (customFragmentBak != null) {
			// commit is asynchronous; the field is cleared right away so the same fragment is not
			// removed twice.
			activity.getSupportFragmentManager().beginTransaction().remove(customFragmentBak).commit();
			customFragmentBak = null;
		}
	}

	private void execCloudGetInformationRequest(final Context context) {
		// The argument 1 is passed to the request as-is; its meaning is defined in that class.
		CloudGetGuidanceDataRequest aRequest =
				new CloudGetGuidanceDataRequest(1);
		CloudGetGuidanceDataRequest.CloudGetGuidanceDataTask aTask =
				aRequest.new CloudGetGuidanceDataTask(context, new CloudGetGuidanceDataRequest.CloudGetGuidanceDataRequestListener() {

					@Override
					public void onSuccess(final JSONArray array) {
                       InformationFragment.this.informationArray = array;
                       // An empty result shows a message, and pressing OK leaves the screen, so
                       // the list stays empty.
                       if(array.size() == 0){
						   final MaterialDlg materialDlg = new MaterialDlg(context);
						   materialDlg.title(getString(R.string.no_message_dialog_title));
						   materialDlg.content(getString(R.string.no_message_dialog_message));
						   materialDlg.positiveText(getString(R.string.dialog_button_ok));
						   materialDlg.onPositive(new MaterialDialog.SingleButtonCallback() {
							   @Override
							   public void onClick(MaterialDialog dialog, DialogAction which) {
								   ((MainActivity) getActivity()).getSupportFragmentManager().popBackStack();
								   setupContainer(R.id.select_pastbackupsetting_cancel_button);
							   }
						   });
						   materialDlg.show();
					   }else {
						   tableitemlistMake();
						   // The adapter already holds mTableItemList, so only a redraw is needed.
						   adapter.notifyDataSetChanged();
					   }
					}

					@Override
					public void onFailed(DataConnectError error) {
						String strErr = error.getErrorMessage();
						// An empty server message means the failure did not come from the cloud
						// server, so the default cloud-service error text is used.
						if (strErr.isEmpty()) {
							// クラウドサーバーから受け取ったエラーではない場合はデフォルトのエラーを設定する.
							strErr = context.getString(R.string.error_cloudservice);
						}
						String title = context.getString(R.string.dialog_title_error);

						final MaterialDlg materialDlg = new MaterialDlg(context);
						materialDlg.title(title);
						materialDlg.content(strErr);
						materialDlg.positiveText(getString(R.string.dialog_button_ok));
						materialDlg.onPositive(new MaterialDialog.SingleButtonCallback() {
							@Override
							public void onClick(MaterialDialog dialog, DialogAction which) {
								((MainActivity) getActivity()).getSupportFragmentManager().popBackStack();
								setupContainer(R.id.select_pastbackupsetting_cancel_button);
							}
						});
						materialDlg.show();
					}
				});
		// SERIAL_EXECUTOR queues this task behind any other tasks on that executor; the context is
		// passed as the task's parameter.
		aTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, context);
	}

	private void execCloudSendAcceptDateTimeRequest(final Context context, int cloudAreaType, int newsSendAcceptFlag) {
		CloudSendAcceptDateTimeRequest aRequest =
				new CloudSendAcceptDateTimeRequest(cloudAreaType,newsSendAcceptFlag);
		CloudSendAcceptDateTimeRequest.CloudSendAcceptDateTimeRequestTask aTask =
				aRequest.new CloudSendAcceptDateTimeRequestTask(new CloudSendAcceptDateTimeRequest.CloudSendAcceptDateTimeRequestListener() {

					// Both callbacks are empty: the consent send is fire-and-forget and nothing on
					// screen depends on it.
					@Override
					public void onSuccess() {
					}

					@Override
					public void onFailed(DataConnectError error) {
					}
				});
		aTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, context);
	}

	/**
	 * 前回バックアップ設定画面用のテーブルビューアイテムクラス
	 */
	class PastBackupSettingTableItem {
		/**
		 * A 1-based sequence number assigned by tableitemlistMake, also returned by getItemId.
		 */
		long id;    // ID
		private String datetime;    // 日時
		private String filename;    // タイトル

		/**
		 * @return id
		 */
		public long getId() {
			return id;
		}

		/**
		 * @param id セットする id
		 */
		public void setId(final long id) {
			this.id = id;
		}

		/**
		 * @return datetime
		 */
		public String getDatetime() {
			return datetime;
		}

		/**
		 * @param datetime datetime
		 */
		public void setDatetime(final String datetime) {
			this.datetime = datetime;
		}

		/**
		 * @return filename
		 */
		public String getFilename() {
			return filename;
		}

		/**
		 * @param filename セットする filename
		 */
		public void setFilename(final String filename) {
			this.filename = filename;
		}
	}

	/**
	 * 前回バックアップ設定画面用のテーブルビューアイテムリストアダプタクラス
	 */
	class SelectPastBackupSettingTableItemListAdapter extends BaseAdapter {

		private LayoutInflater layoutInflater = null;
		private Resources res;
		private ArrayList<PastBackupSettingTableItem> itemList;
		/**
		 * -1 means no row is highlighted.
		 */
		private int SelectedPosition = -1;
		private Context mContext;

		/**
		 * コンストラクタ.
		 *
		 * @param context コンテキスト
		 */
		public SelectPastBackupSettingTableItemListAdapter(final Context context) {
			mContext = context;
			layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			res = context.getResources();
		}

		@Override
		public int getCount() {
			// setItemList must be called before the adapter is attached, or itemList is still null
			// here.
			return itemList.size();
		}

		@Override
		public Object getItem(final int position) {
			return itemList.get(position);
		}

		@Override
		public long getItemId(final int position) {

			return itemList.get(position).getId();
		}

		@Override
		public View getView(final int position, final View convertView, final ViewGroup parent) {
			ViewHolder holder = null;
			View view = convertView;

			// Reuses a recycled row and its ViewHolder when one is given, so findViewById runs
			// only when a row view is first inflated.
			if (view == null) {
				// 初回表示時
				view = layoutInflater
						.inflate(R.layout.registersettingstransmissionreception_select_pastbackupsetting_listview_row, parent,
								false);
				holder = new ViewHolder();
				holder.no = (TextView) view
						.findViewById(R.id.select_pastbackupsetting_listview_row_no_textview);
				holder.date = (TextView) view
						.findViewById(R.id.select_pastbackupsetting_listview_row_date_textview);
				holder.file = (TextView) view
						.findViewById(R.id.select_pastbackupsetting_listview_row_file_textview);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			// リストビュー選択時の色設定
			if (SelectedPosition == position) {
				// Every bound row sets its background, so a recycled view never keeps an old
				// highlight.
				view.setBackgroundColor(res.getColor(R.color.lightblue));
			} else {
				view.setBackgroundColor(res.getColor(R.color.transparent));
			}

			// データをビューにバインド
			PastBackupSettingTableItem item;
			item = itemList.get(position);

			// Zero-padded to three digits: id 7 becomes "007", while 1234 stays "1234".
			final String noStr = String.format(Locale.US, "%03d", item.getId());
			holder.no.setText(noStr);

			String datetime = setFormatDateTime(mContext,itemList.get(position).getDatetime());
			// The formatted publish date goes into the view held as file and the title into the
			// one held as date.
			holder.file.setText(datetime);
			holder.date.setText(itemList.get(position).getFilename());
			return view;
		}

		/**
		 * テーブルアイテムリストのセット.
		 *
		 * @param arrayList テーブルアイテムリスト
		 */
		public void setItemList(final ArrayList<PastBackupSettingTableItem> arrayList) {
			itemList = arrayList;
		}

		class ViewHolder {
			TextView no;
			TextView date;
			TextView file;
		}

		/**
		 * Same conversion as the fragment's own setFormatDateTime, kept here so the adapter can
		 * format rows with its own context.
		 */
		private String setFormatDateTime(Context context, String date){
			String dateTime = date.substring(0,4)+"-"+date.substring(4,6)+"-"+date.substring(6,8)+"T";
			Time time = new Time();
			time.parse3339(dateTime);
			int formatFlags = DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH;
			String formattedText = DateUtils.formatDateTime(context, time.toMillis(false), formatFlags);
			return formattedText;
		}

		/**
		 * リスト選択位置のセット.
		 *
		 * @param i 選択位置
		 */
		public void setSelectedPosition(int i) {
			SelectedPosition = i;
		}
	}

}
