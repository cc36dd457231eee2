/*
 * Drives the premium-subscription flow against Google Play Billing and a cloud backend, and
 * reports every outcome as an int error code. A BillingClient is built and connected once by
 * bindBillingService, which also fills the SKU holder when details arrive. That client is later
 * passed to procInAppPurchasePremium, launchBillingFlow and launchPremiumURLBrowser, and finally
 * closed by releaseBillingService. procInAppPurchasePremium checks cloud settings, network and
 * premium plan in the background, then picks a dialog, a browser launch or a callback on
 * completion. Failures are folded into the ERROR_CODE_* values and shown through
 * showErrorMessageBox and showMessageBox.
 */
package jp.co.dradania.exconnect.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import jp.co.dradania.exconnect.MainActivity;
import jp.co.dradania.exconnect.R;
import jp.co.dradania.exconnect.connectdb.ConnectDataBase_SP001;
import jp.co.dradania.exconnect.connectlibrary.CloudInAppPurchase;
import jp.co.dradania.exconnect.connectlibrary.CloudTest;
import jp.co.dradania.exconnect.connectlibrary.DataConnectError;
import jp.co.dradania.exconnect.connectlibrary.ExResult;
import jp.co.dradania.exconnect.diary.util.DiaryUtils;
import jp.co.dradania.exconnect.ui.CloudGetPremiumRequest;
import jp.co.dradania.exconnect.ui.CloudUpdatePurchaseStatusRequest;
import jp.co.dradania.exconnect.ui.ProgressTask;
import jp.co.dradania.exconnect.ui.ProgressTaskCallback;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

@SuppressWarnings("unused")
public class InAppPurchaseUtil {

    private static final String TAG = "InAppPurchaseUtil";
	
	/**
	 * Serves both as the single SKU queried in bindBillingService and as the value matched against
	 * each returned SkuDetails.
	 */
	public static final String	PREMIUM_PRODUCT_ID				= "casio_ecrplus_premium_1month_subscription";

	// Error code
	public static final int ERROR_CODE_SUCCESS					=    0;		// 成功
	public static final int ERROR_CODE_INVALID_AUTHORITY		= 1002;	// 認証エラー
	public static final int ERROR_CODE_STORE_UNAVAILABLE		= 4005;	// ストアが利用出来ない
	public static final int ERROR_CODE_DISABLE_CLOUD			= 9000;	// クラウド連携無効
	public static final int ERROR_CODE_NETWORK					= 9001;	// ネットワークエラー
	/**
	 * The 8x00 values are per-step bases; launchBillingFlow adds the Billing response code to
	 * 8300, so a response of 7 becomes 8307.
	 */
	public static final int ERROR_CODE_PROC						= 8000;	// 処理エラー
	public static final int ERROR_CODE_PROC_GET_PREMIUM			= 8100;	// プレミアムプラン取得処理
	public static final int ERROR_CODE_PROC_UPDATE_STAT			= 8200;	// プレミアム購入ステータス更新処理
	public static final int ERROR_CODE_PROC_PURCHASE			= 8300;	// 課金処理
	public static final int ERROR_CODE_PROC_GET_RECEIPT			= 8400;	// レシート情報取得処理
	public static final int ERROR_CODE_PROC_REG_RECEIPT			= 8500;	// レシート登録処理
	public static final int ERROR_CODE_PROC_GET_UCODE			= 8600;	// ユーザーコード取得処理
	/**
	 * Server errors arrive negative and are made positive before being compared with this value
	 * and 1002 or 4005.
	 */
	public static final int ERROR_CODE_WRONG_ACCOUNT			= 1001;	// 認証エラー（アカウント不一致）
	public static final int ERROR_CODE_UNKNOWN					= 9999;	// 不明なエラー

	/**
	 * Mutable holder used as an out-parameter, so a method or asynchronous callback can hand a
	 * value back to its caller; get returns null until set is called.
	 */
	public static class CustomParameter<Type> {
		private Type mValue;
		public Type get() { return mValue; }

		public void set(Type value) {
			mValue = value;
		}
	}

	/**
	 * onPremiumIntroduction is called when the plan should lead to the sign-up introduction;
	 * onPremiumFinish is called once at the end of procInAppPurchasePremium with the resolved
	 * plan.
	 */
	public interface PremiumCallback {
		void onPremiumIntroduction();
		void onPremiumFinish(int premiumplan, boolean isBrowserError);
	}

	/**
	 * サービスの接続設定を行う
	 * @param context
	 * @param skuDetailsInfo
	 * @return
	 */
	public static BillingClient bindBillingService(final Context context,
										  final CustomParameter<SkuDetails> skuDetailsInfo) {

		BillingClient billingclient = null;

		try {
			// The context is cast to PurchasesUpdatedListener, so it must implement it; otherwise
			// the cast throws, the catch below logs it, and null is returned.
			billingclient = BillingClient.newBuilder(context)
					.setListener((PurchasesUpdatedListener)context).enablePendingPurchases().build();

			if (billingclient != null) {
				final BillingClient finalBillingclient = billingclient;
				// The connection is asynchronous, so the returned client may not be ready yet and
				// skuDetailsInfo is filled only later, if at all.
				billingclient.startConnection(new BillingClientStateListener() {
					@Override
					public void onBillingSetupFinished(BillingResult billingResult) {
						try {
							int responseCode = billingResult.getResponseCode();
							Log.d(TAG, "[onBillingSetupFinished] " + responseCode);

							// 0 is BillingResponseCode.OK; SKU details are queried only after a
							// successful setup and only when a holder was supplied.
							if ((responseCode == 0) && (skuDetailsInfo != null)) {
								List<String> skuList = new ArrayList<>();
								skuList.add(InAppPurchaseUtil.PREMIUM_PRODUCT_ID);
								SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
								params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
								finalBillingclient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
									@Override
									public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
										if (billingResult.getResponseCode() == 0) {
											for (SkuDetails skuDetails : skuDetailsList) {
												String sku = skuDetails.getSku();

												// Stores the first entry whose SKU equals the
												// premium ID and stops looking.
												if (sku.equals(PREMIUM_PRODUCT_ID)) {
													skuDetailsInfo.set(skuDetails);
													break;
												}
											}
										}
									}
								});
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					@Override
					public void onBillingServiceDisconnected() {
						try {
							Log.d(TAG, "[onBillingServiceDisconnected]");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return billingclient;
	}

	/**
	 * サービスの接続解除処理
	 * @param context
	 * @param billingclient
	 */
	public static void releaseBillingService(Context context, BillingClient billingclient) {
		try {
			// A null client, as returned when bindBillingService fails, is ignored.
			if (billingclient == null) {
				return;
			}
			
			billingclient.endConnection();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * プレミアム処理
	 * @param activity
	 * @param billingclient
	 * @param activityrequestcode
	 * @param callback
	 */
	public static void procInAppPurchasePremium(final Activity activity, final BillingClient billingclient,
												final int activityrequestcode, final PremiumCallback callback) {
		new ProgressTask(activity).startShield(new ProgressTaskCallback() {
			// -1 means no plan was obtained; it is still passed to onPremiumFinish when an error
			// stops the flow early.
			int premiumplan = -1;
			// Starts as UNKNOWN, so an exception thrown in doInBackground leaves it set and
			// onPostExecute shows the unknown-error box.
			int errorcode = ERROR_CODE_UNKNOWN;
			String msgboxTitle = null;
			String msgboxMessage = null;
			boolean isUnregisteredReceiptInfo = false;
			// Filled by launchPremiumURLBrowser when the browser cannot be started, and read when
			// onPremiumFinish is called.
			CustomParameter<Boolean> isBrowserError = new CustomParameter<>();

			@Override
			public void doInBackground() {
				try {
					// クラウド連携設定の確認
					String connectCloud = new ConnectDataBase_SP001(activity)
							.SP001_ValueSearch(ConnectDataBase_SP001.SP001_CONNECT_CLOUD);
					// A missing setting or "0" means cloud linking is off; showErrorMessageBox
					// displays nothing for 9000.
					if ((connectCloud == null) || connectCloud.equals("0")) {
						errorcode = ERROR_CODE_DISABLE_CLOUD;
						return;
					}

					// ネットワーク接続有無の確認
					if (DiaryUtils.isNetWorkConnected(activity) == false) {
						errorcode = ERROR_CODE_NETWORK;
						return;
					}

					// プレミアムプラン取得
					CloudGetPremiumRequest premiumRequest = new CloudGetPremiumRequest();
					int plan = premiumRequest.getCloudPremiumPlan(activity, false);
					if (plan < 0) {
						// The server code is made positive, and only 1001 survives; for example
						// -1001 gives 1001 and -5 gives 8100.
						int code = Math.abs(premiumRequest.getErrorCode(activity));
						errorcode = (code == ERROR_CODE_WRONG_ACCOUNT) ? code : ERROR_CODE_PROC_GET_PREMIUM;
						return;
					}
					premiumplan = plan;

					// For plan 4 the purchase status is refreshed on the server, and the returned
					// status replaces the plan before the checks below.
					if (plan == 4) {
						// ネットワーク接続有無の確認
						if (DiaryUtils.isNetWorkConnected(activity) == false) {
							errorcode = ERROR_CODE_NETWORK;
							return;
						}

						// 購入ステータス更新
						CloudUpdatePurchaseStatusRequest statusRequest = new CloudUpdatePurchaseStatusRequest();
						int status = statusRequest.updatePurchaseStatus(activity);
						if (status < 0) {
							int code = Math.abs(statusRequest.getErrorCode(activity));
							errorcode = (code == ERROR_CODE_WRONG_ACCOUNT) ? code : ERROR_CODE_PROC_UPDATE_STAT;
							return;
						}
						premiumplan = status;
					}

					// Plan 99 ends the background step with success and no further work.
					if (premiumplan == 99) {
						errorcode = ERROR_CODE_SUCCESS;
						return;
					}

					if (premiumplan == 0) {
						isUnregisteredReceiptInfo = false;
						isInAppPurchaseServiceAvailable(billingclient);
					}

					errorcode = ERROR_CODE_SUCCESS;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onPostExecute() {
				try {
					// Any non-success code shows an error box instead of acting on the plan.
					if (errorcode != ERROR_CODE_SUCCESS) {
						showErrorMessageBox(activity, errorcode, msgboxTitle, msgboxMessage);
					} else {
						// Plan 0 leads to the introduction callback, or to the browser when the
						// receipt flag is set. Plan 1 opens the premium page. Plans 2 and 3 ask
						// the user to sign up. Plan 4 reports that payment is not possible.
						switch (premiumplan) {
							case 0:
								if (isUnregisteredReceiptInfo) {
									launchPremiumURLBrowser(activity, billingclient, activityrequestcode, isBrowserError);
								} else if (callback != null) {
									callback.onPremiumIntroduction();
								}
								break;

							case 1:
								launchPremiumURLBrowser(activity, billingclient, activityrequestcode, isBrowserError);
								break;

							case 2:
							case 3:
								// A positive-button callback is given, so the dialog gets agree
								// and disagree buttons and only agreeing leads to the
								// introduction.
								showMessageBox(activity,
										activity.getString(R.string.premium_title_service_stopped),
										activity.getString(R.string.premium_quest_to_signup),
										new MaterialDialog.SingleButtonCallback() {
											@Override
											public void onClick(MaterialDialog dialog, DialogAction which) {
												try {
													if (callback != null) {
														callback.onPremiumIntroduction();
													}
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										}, null);
								break;

							case 4:
								showMessageBox(activity,
										activity.getString(R.string.premium_title_service_unavailable),
										activity.getString(R.string.premium_error_not_to_pay), null, null);
								break;

							case 99:
								// Here errorcode is 0, so showErrorMessageBox takes its default
								// branch and formats 0 into the title.
								showErrorMessageBox(activity, errorcode, msgboxTitle, msgboxMessage);
								break;

							default:
								break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Runs after the plan handling whether or not it succeeded, so callers always
				// learn the final plan when a callback is given.
				try {
					if (callback != null) {
						// Autoboxed true is the cached Boolean.TRUE, so the reference comparison
						// works; a holder never set gives null and counts as false.
						boolean browserError = (isBrowserError != null) && (isBrowserError.get() == Boolean.TRUE);
						callback.onPremiumFinish(premiumplan, browserError);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 課金処理
	 * @param activity
	 * @param billingclient
	 * @param skuDetails
	 * @param developerpayload
	 * @param requestcode
	 */
	public static int launchBillingFlow(Activity activity, BillingClient billingclient,
										SkuDetails skuDetails, String developerpayload, int requestcode) {
		// リターンコード
		int errorcode = ERROR_CODE_PROC_PURCHASE;

		try {
			// ネットワーク接続有無の確認
			if ( DiaryUtils.isNetWorkConnected(activity) == false) {
				return	ERROR_CODE_NETWORK;
			}

			// With a null client, no flow starts and the 8300 default is returned.
			if (billingclient != null) {
				BillingFlowParams purchase_params = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();

				// インアプリ課金処理実行中に設定
				((MainActivity) activity).setIsBilling(true);

				BillingResult billing_result = billingclient.launchBillingFlow(activity, purchase_params);
				int        responsecode = billing_result.getResponseCode();

				if (responsecode == BillingClient.BillingResponseCode.OK) {
					// 引数をセットする
					((MainActivity) activity).setDeveloperPayload(developerpayload);

					// 正常処理
					errorcode = ERROR_CODE_SUCCESS;
				} else {
					// エラーコードを変換
					errorcode = ERROR_CODE_PROC_PURCHASE + responsecode;
				}
			}
		} catch (Exception e) {
			MainActivity mainactivity = (MainActivity) activity;
			if (mainactivity != null) {
				// インアプリ課金は未実行に設定
				mainactivity.setIsBilling(false);
			}

			errorcode = ERROR_CODE_UNKNOWN;
			e.printStackTrace();
		}

		return errorcode;
	}

	/**
	 * インアプリ情報チェック
	 * @param context
	 * @param receiptinfo
	 * @return
	 */
	public static boolean isUnregisteredReceiptInfo(Context context, CustomParameter<String> receiptinfo) {

		boolean result = false;

		try {
			// A null holder throws here, the exception is caught, and the method returns false;
			// only a non-empty string gives true.
			String value = receiptinfo.get();

			if (value != null) {
				if (value.isEmpty() == false) {
					result = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * インアプリ情報登録処理
	 * @param context
	 * @param ucode
	 * @param receiptinfo
	 * @return
	 */
	public static int registerReceiptInfo(Context context, String ucode, CustomParameter<String> receiptinfo) {
		// リターンコード
		int result = ERROR_CODE_PROC_REG_RECEIPT;

		try {
			// ネットワーク接続有無の確認
			if ( DiaryUtils.isNetWorkConnected(context) == true ) {

				String prev_receiptinfo = null;

				if (receiptinfo != null) {
					prev_receiptinfo = receiptinfo.get();

					if (prev_receiptinfo != null) {

						// The receipt is sent Base64 of its UTF-8 bytes; Base64.DEFAULT inserts
						// line breaks in long output.
						prev_receiptinfo = Base64.encodeToString(prev_receiptinfo.getBytes("UTF-8"), Base64.DEFAULT);
					}
				}

				// Nothing is sent when there is no holder or no receipt, and 8500 is returned.
				if (prev_receiptinfo == null) return result;

				// 現在の国コードの取得
				String country = Locale.getDefault().getCountry();

				CloudInAppPurchase task = new CloudInAppPurchase(context);
				// The device's default-locale country code is sent along with the user code and
				// the encoded receipt.
				ExResult         ret  = task.sendRequest(country, "122", ucode, prev_receiptinfo);
				if (ret == ExResult.SUCCESS) {
					// 正常処理
					result = ERROR_CODE_SUCCESS;

				} else if (ret == ExResult.ERROR) {
					DataConnectError error = task.getErrorResult();
					int code = error.getResult();

					if (code < 0) {
						code *= -1;
					}

					// エラーコードを変換
					result = (code == ERROR_CODE_WRONG_ACCOUNT || code == ERROR_CODE_STORE_UNAVAILABLE)
							? code : ERROR_CODE_PROC_REG_RECEIPT;
				}
			} else {
				// エラーコードを変換
				result = ERROR_CODE_NETWORK;
			}
		} catch (Exception e) {
			// エラーコードを変換
			result = ERROR_CODE_UNKNOWN;
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * インアプリ情報をGogle Sheetに送信
	 * @param receiptinfo
	 */
	public static void sendReceipt2GoogleSpreadsheet(String receiptinfo) {

		try {
			// The JSON body holds a fixed device tag, the raw receipt, and a timestamp as the
			// comment.
			JSONObject json = new JSONObject();
			json.put("requestdevice", "Android");
			json.put("receipt", receiptinfo);

			// 現在時刻を yyyyMMdd_HHmmss の形式で設定
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
			Date date = new Date();
			json.put("comment", sdf.format(date));

			String jsonmessage = json.toString();

			final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
			RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, jsonmessage);

			String host = "https://script.google.com/macros/s/YOUR_SCRIPT_ID/exec";

			Request request = new Request.Builder()
					.url(host)
					.post(body)
					.build();

			// Each call builds its own client, with a 10-second connect timeout and 30-second
			// write and read timeouts.
			OkHttpClient client = new OkHttpClient.Builder()
					.connectTimeout(10, TimeUnit.SECONDS)
					.writeTimeout(30, TimeUnit.SECONDS)
					.readTimeout(30, TimeUnit.SECONDS)
					.build();

			Response response = null;

			try {
				// execute blocks until the response arrives, so on Android this must not run on
				// the main thread. The response body is closed without being read.
				response = client.newCall(request).execute();

				if (response != null) {
					response.close();
				}
			} catch (IOException ex) {
				if (response != null) {
					response.close();
				}
				ex.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * ユーザーコード取得
	 * @param context
	 * @param ucode
	 * @return
	 */
	public static int getUserCode(Context context, CustomParameter<String> ucode) {
		// リターンコード
		int result = ERROR_CODE_PROC_GET_UCODE;

		try {
			// ネットワーク接続有無の確認
			if ( DiaryUtils.isNetWorkConnected(context) == true ) {

				// 接続テスト
				// ユーザーコード生成チェック
				CloudTest task = new CloudTest(context);
				ExResult ret = task.sendRequest();

				if (ret == ExResult.SUCCESS) {
					// 接続成功
					String retValue = task.getUcode();
					// Success with a null user code, or with a null holder, leaves the 8600
					// default.
					if (retValue != null && ucode != null) {
						ucode.set(retValue);
						result = ERROR_CODE_SUCCESS;
					}
				} else if (ret == ExResult.ERROR) {
					// 接続失敗
					DataConnectError error = task.getErrorResult();
					int errorcode = error.getResult();

					if (errorcode < 0) {
						errorcode *= -1;
					}

					// エラーコードを変換
					if (errorcode == ERROR_CODE_WRONG_ACCOUNT || errorcode == ERROR_CODE_INVALID_AUTHORITY) {
						result = errorcode;
					}
				}
			} else {
				// エラーコードを変換
				result = ERROR_CODE_NETWORK;
			}
		} catch (Exception e) {
			// エラーコードを変換
			result = ERROR_CODE_UNKNOWN;
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * プレミアム側の登録・アップグレード選択画面を起動する
	 * @param activity
	 */
	public static boolean launchPremiumURLBrowser(final Activity activity, final BillingClient billingclient, final int activityrequestcode,
												  CustomParameter<Boolean> isBrowserError) {

		boolean result = false;
		try {
			if (isBrowserError != null) {
				// Cleared first so that a value left from an earlier call cannot report a browser
				// error.
				isBrowserError.set(false);
			}

			// ネットワーク接続有無の確認
			if ( DiaryUtils.isNetWorkConnected(activity) == false ) {
				// エラーメッセージ表示
				String ERROR_STRING = activity.getString(R.string.premium_error_network);
				Toast toast = Toast.makeText(activity, ERROR_STRING, Toast.LENGTH_LONG);
				toast.show();
				return false;
			}

			// Runs when the URL request task finishes, possibly after procInAppPurchasePremium has
			// already called onPremiumFinish.
			CloudGetPremiumRequest.CloudGetPremiumURLRequestListener listener = new CloudGetPremiumRequest.CloudGetPremiumURLRequestListener() {

				@Override
				public void onSuccess(String premiumurl) {
					try {
						// m=2 is appended when the billing client is ready and m=3 otherwise. The
						// fetched URL must already carry a query, because the parameter is added
						// with "&"; for example "…?u=1" becomes "…?u=1&m=2".
						boolean isEnableInAppPurchase = isInAppPurchaseServiceAvailable(billingclient);

						// 課金サービスの利用可否ごとのパラメータを生成
						Uri.Builder builder = null;
						if (isEnableInAppPurchase) {
							builder = Uri.parse(premiumurl + "&m=2").buildUpon();
						} else {
							builder = Uri.parse(premiumurl + "&m=3").buildUpon();
						}

						// インテント生成
						Uri uri = builder.build();
						final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						try{
							// The caller receives the browser's return through onActivityResult
							// with activityrequestcode.
							activity.startActivityForResult(intent, activityrequestcode);
						}catch (Exception e){
							// Could not open URL
							if (isBrowserError != null) {
								isBrowserError.set(true);
							}

							MainActivity.browserErrorDeal(activity, e);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailed(DataConnectError error) {
					String ERROR_STRING = null;
					String ERROR_TITLE = null;
					try {
						// Request code 10003 selects the demo variant of the message.
						if (activityrequestcode != 10003) {
							ERROR_STRING = activity.getString(R.string.premium_error_unable_to_use);
						} else {
							ERROR_STRING = activity.getString(R.string.premium_error_unable_to_use_demo);
						}
						ERROR_TITLE = String.format(activity.getString(R.string.premium_title_unknown_error), error.getResult());

						// ダイアログ
						showMessageBox(activity, ERROR_TITLE, ERROR_STRING, null, null);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};

			// The task is run on the shared thread pool, so it does not wait behind other
			// AsyncTasks on the serial executor.
			CloudGetPremiumRequest.CloudGetPremiumURLRequestTask request = new CloudGetPremiumRequest().new CloudGetPremiumURLRequestTask(listener);
			request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, activity);

			// True only means the URL request was started; whether a browser opens is decided
			// later in the listener.
			result = true;
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	public static boolean isInAppPurchaseServiceAvailable(BillingClient billingclient) {

		boolean result = false;
		try {
			if (billingclient != null) {
				// A client counts as available only while connected; a null client or an exception
				// gives false.
				result = billingclient.isReady();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return	result;
	}

	/**
	 * メッセージボックスを表示
	 * @param context
	 * @param title
	 * @param message
	 * @param posiSingleButton
	 * @param negSingleButton
	 */
	public static void showMessageBox(Context context, String title, String message,
									  MaterialDialog.SingleButtonCallback posiSingleButton, MaterialDialog.SingleButtonCallback negSingleButton) {
		try {
			MaterialDlg dlg = new MaterialDlg(context);
			dlg.setTitle(title);
			dlg.setMessage(message);
			// With a positive callback, agree and disagree buttons are shown, and the negative
			// callback is attached only if non-null. Without one, a single OK button simply closes
			// the dialog.
			if (posiSingleButton != null) {
				dlg.setPositiveButton(context.getString(R.string.dialog_agree), posiSingleButton);
				dlg.setNegativeButton(context.getString(R.string.dialog_disagree), negSingleButton);
			} else {
				dlg.setPositiveButton(context.getString(R.string.dialog_button_ok), null);
			}

			// MaterialDlg.show applies the same right alignment for Arabic, so the dialog is
			// aligned either way.
			String language = Locale.getDefault().getLanguage();
			if (language.equals("ar")) {
				dlg.titleGravity(GravityEnum.END);
				dlg.contentGravity(GravityEnum.END);
				dlg.buttonsGravity(GravityEnum.END);
			}

			dlg.show();
		} catch (Exception e)  {
			e.printStackTrace();
		}
	}

	/**
	 * エラーメッセージの表示
	 * @param context
	 * @param errorcode
	 * @param errortitle
	 * @param errormessage
	 */
	public static void showErrorMessageBox(Context context, int errorcode, String errortitle, String errormessage) {
		try {
			switch (errorcode) {
				// 9000 returns silently and 9001 shows only a toast; neither reaches the dialog at
				// the end.
				case InAppPurchaseUtil.ERROR_CODE_DISABLE_CLOUD:
					// クラウド連携無効時は何も表示しない
					return;

				case InAppPurchaseUtil.ERROR_CODE_NETWORK:
					// エラーメッセージ表示
					String ERROR_STRING = context.getString(R.string.premium_error_network);
					Toast toast = Toast.makeText(context, ERROR_STRING, Toast.LENGTH_LONG);
					toast.show();
					return;

				case InAppPurchaseUtil.ERROR_CODE_WRONG_ACCOUNT:
					// The defaults fill in only a title or message the caller left null.
					if (errortitle == null) {
						errortitle = context.getString(R.string.premium_title_service_unavailable);
					}

					if (errormessage == null) {
						errormessage = context.getString(R.string.premium_error_wrong_account);
					}
					break;

				case InAppPurchaseUtil.ERROR_CODE_INVALID_AUTHORITY:
					if (errortitle == null) {
						errortitle = context.getString(R.string.premium_title_service_unavailable);
					}

					if (errormessage == null) {
						errormessage = context.getString(R.string.premium_error_authority_to_signup);
					}
					break;

				case InAppPurchaseUtil.ERROR_CODE_STORE_UNAVAILABLE:
					if (errortitle == null) {
						errortitle = context.getString(R.string.premium_title_service_unavailable);
					}

					if (errormessage == null) {
						errormessage = context.getString(R.string.premium_error_store_unavailable);
					}
					break;
				case InAppPurchaseUtil.ERROR_CODE_UNKNOWN:
				default:
					if (errortitle == null) {
						// Unmatched codes get their number in the title; for example 8100 is
						// formatted into the unknown-error title.
						errortitle = String.format(context.getString(R.string.premium_title_unknown_error), errorcode);
					}

					if (errormessage == null) {
						errormessage = context.getString(R.string.premium_error_unable_to_use);
					}
					break;
			}

			showMessageBox(context, errortitle, errormessage, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
