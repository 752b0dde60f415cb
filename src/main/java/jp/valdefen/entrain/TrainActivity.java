/*
 * Hosts a Unity player inside an activity and adds ads, analytics, a screen wake lock, a one-entry
 * options menu and in-app billing around it. onCreate checks the app signature and builds the
 * Unity view hidden behind a splash. It reveals that view once the banner loads, fails, or five
 * seconds pass. A purchase starts at inappbillingStart and moves through the inventory, purchase
 * and consume listeners, ending with a buyItem message to Unity's ItemShop object. The inst
 * counter ties showBanner, onPause and showInit together, so the full-screen ad in showInit
 * appears only after a banner request and a later pause.
 */
package jp.valdefen.entrain;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.pujia.api.PujiaABManager;
import com.pujia.api.PujiaAIManager;
import com.pujia.api.listener.PujiaABListener;
import com.pujia.api.listener.PujiaAIListener;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import jp.valdefen.iab.IabHelper;
import jp.valdefen.iab.IabResult;
import jp.valdefen.iab.Inventory;
import jp.valdefen.iab.Purchase;
import jp.valdefen.util.ConnectionUtil;
import jp.valdefen.util.TrackingUUID;

public class TrainActivity extends Activity {
	private static final String TAG = "TrainActivity"; //$NON-NLS-1$
	/**
	 * Unit id for the full-screen ad that onCreate loads and shows as soon as it arrives.
	 */
	private static final String ADMOB_INTERSTITIAL = "YOUR_ADMOB_INTERSTITIAL_ID";
	
	//メニューキー長押し判定時間
	private static final long LONG_PRESS_TIME = 200;
	/**
	 * Time the menu key was last seen down, or 0 while it is up; static, so it is shared by every
	 * instance and cleared in onKeyUp.
	 */
	private static long timer = 0;
	
	//アプリ終了メニューID
	public static final int REQUEST_SHOW_ITEM_LIST = 10;
	private static final int MENU_ID_APP_END = 1;
	private static Activity act = null;

	/**
	 * Each entry needs a value in all three maps below, because the menu code looks every entry up
	 * in them.
	 */
	private static enum EOptionsMenu {
		QUIT,
	}
	
	/**
	 * Menu item id per entry; the same id also indexes the OptionsMenuLabels string array in
	 * onCreateOptionsMenu.
	 */
	private static final EnumMap<EOptionsMenu, Integer>
		OPSIONS_MENU_ID = new EnumMap<EOptionsMenu, Integer>(EOptionsMenu.class);
	private static final EnumMap<EOptionsMenu, Integer>
		OPSIONS_MENU_ICON = new EnumMap<EOptionsMenu, Integer>(EOptionsMenu.class);
	/**
	 * Reverse lookup used by onOptionsItemSelected to turn a clicked item id back into an entry.
	 */
	private static final HashMap<Integer, EOptionsMenu>
		OPTIONS_MENU_VALUE = new HashMap<Integer, EOptionsMenu>();
	
	// オプションメニューの初期化
	static {
		// Ids are handed out from 0 in declaration order, so QUIT gets id 0 and label index 0.
		int aCurrentID = 0;
		OPSIONS_MENU_ID.put(EOptionsMenu.QUIT, aCurrentID++);
		OPSIONS_MENU_ICON.put(EOptionsMenu.QUIT, android.R.drawable.ic_menu_close_clear_cancel);
		//オプションメニューの全IDのIterator
		for (EOptionsMenu aOptionsMenu : EOptionsMenu.values()) {
			// Two entries with the same id would overwrite each other here, leaving one of them
			// unreachable from a click.
			OPTIONS_MENU_VALUE.put(OPSIONS_MENU_ID.get(aOptionsMenu), aOptionsMenu);
		}
	}

	// スマートフォンに広告を配信する
	AdView mAdView;
	private boolean enableAdView = false; 

	/**
	 * Created with no looper argument, so it posts to the thread that constructs the activity.
	 */
	private Handler handler = new Handler();
	
	private String itemId = "";
	
	
	public TrainActivity() {
		super();
	}
	
	/**
	 * Queues the visibility change on the handler instead of applying it at once, so callers such
	 * as the billing callbacks only schedule it.
	 */
	private void enabledAd(final boolean enabled) {
		handler.post(new AdVisibilityRunnable(this, enabled));
	}

	/*關鍵代碼執行次數記錄*/
	int inst = 0;
	/**
	 * While true, the next showBanner call requests a new banner; the close button in the banner
	 * callback sets it back to true.
	 */
	boolean bann = true;
	public UnityPlayer mUnityPlayer;
	/**
	 * Set in KTInit and used by the banner callbacks, whose own this is the listener rather than
	 * the activity.
	 */
	Activity me;
	// Called when the activity is first created.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate and can end the process through System.exit(0), in which case
		// nothing below is set up.
		this.KTInit();
		act = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// 設定の読み込み
		this.config = new Config(this.getApplicationContext());
		// スクリーンロカールのOFFとスクリーンのダイム対策用
		PowerManager aPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// Only created here; AcquireWakeLock holds it, and only while the saved screen-lock mode
		// is off.
		mWakeLock = aPowerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
				getClass().getName());
		
		//サウンド管理クラス
		AppHelper.init(this);
		//コンフィグ設定
		AppHelper.setConfig(config);

		//KumaWevAPIの初期化
		KumaApiHelper.init(this);
				
		//Android側からもUnityを主に遷移させるように設定
		mUnityPlayer = new UnityPlayer(this);
		// Falls back to mode 1 when the player settings have no gles_mode key.
		int glesMode = mUnityPlayer.getSettings ().getInt ("gles_mode", 1);
		mUnityPlayer.init(glesMode, false);
		FrameLayout UnityLayout = findViewById(R.id.UnityLayout);
		UnityLayout.addView(mUnityPlayer.getView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
		// The Unity view stays hidden, with the splash image over it, until onViewUnity runs.
		mUnityPlayer.getView().setVisibility(View.INVISIBLE);
		
		//inAppBilling初期化
		initBilling();

		// スマートフォンに広告を配信する
		mAdView = findViewById(R.id.adView);
        // Both success and failure reveal Unity, so a banner that never loads cannot block startup
        // by itself.
        mAdView.setAdListener(new AdListener() {
            public void onAdLoaded() {
                // Unityの表示処理
            	onViewUnity();
            }
            @Override
            public void onAdFailedToLoad(int errorcode) {
                // 広告が取得できなかったとき
          	  	onViewUnity();
            }

        });
		// This request is used for the full-screen ad further down; the banner gets a fresh
		// request in onStart.
		final AdRequest aRequest = new AdRequest.Builder()
		   .build();

		// The saved setting is false once the ad-remover item has been bought, which keeps the
		// banner hidden.
		enableAdView = config.getEnableAdView();
		if (enableAdView) {
			mAdView.setVisibility(View.VISIBLE);
		} else {
			mAdView.setVisibility(View.INVISIBLE);
		}

		//広告の読み込みが終わらない場合でも5秒後にUnityを表示
		final Timer adTimer = new Timer();
		// TimerTask runs on the Timer's own thread, so the view change is handed to runOnUiThread;
		// cancel ends that thread after this single run.
		adTimer.schedule(new TimerTask(){
			@Override
			public void run() {
				adTimer.cancel();
				// Skips the reveal when the ad listener has already shown Unity within the five
				// seconds.
				if (mUnityPlayer.getView().getVisibility() != View.VISIBLE) {
					runOnUiThread(new Runnable() {
						public void run() {
							// Unityの表示処理
							onViewUnity();
						}
					});
				}
			};
		}, 5 * 1000 );

		purchaseStatusText = findViewById(R.id.text_purchase_status);
		purchaseStatusText.setVisibility(View.GONE);

		//Googleアナリティクスのヘルパー クラスを初期化
		AnalyticsHelper.init(this);

		//全画面広告初期化
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(ADMOB_INTERSTITIAL);
		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				Log.d("MY_TEST_LOG", "Did Receive Ad");
				// Shows the full-screen ad as soon as it loads, with no check on the activity's
				// state.
				interstitial.show();
			}
			@Override
			public void onAdFailedToLoad(int errorcode) {
				Log.d("MY_TEST_LOG", "failed to receive ad (" + errorcode + ")");
			}
		});
		interstitial.loadAd(aRequest);

		//各端末でユニークなトラッキングIDを送信
		HttpHelper.init(this, config);
		TrackingUUID.Init(this);
		// The tracking beacon is sent only when a connection exists at startup and is not retried
		// later.
		if (ConnectionUtil.isConnected(this)) {
			// ネットワークにつながっているときは送信
			TrackingUUID.sendBeacomUUID(90022);
		}

		// Clears the sound-lock flag once the user unlocks the device; resumeUnitySound registers
		// this receiver and onPause unregisters it.
		receiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
            	if(intent.getAction().equals("android.intent.action.USER_PRESENT")){
            		if(AppHelper.soundResume == 1){
            			AppHelper.soundResume = 0;
            		}
            	}
            }
        };
        
        keyGuardMng = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
	}
	private InterstitialAd interstitial;
	private Config config;
	private TextView purchaseStatusText;

	//Unity側のSurfaceViewをアクティブに（リソースのロードを待つ）
	private void onViewUnity() {
		// Can run more than once, from the ad listener, its failure path and the timer; it only
		// sets visibility, so repeats change nothing.
		mUnityPlayer.getView().setVisibility(View.VISIBLE);
		final ImageView aViewSplash = findViewById(R.id.splash);
		aViewSplash.setVisibility(View.GONE);
	}

	private BroadcastReceiver receiver;
	private KeyguardManager keyGuardMng;

	private void resumeUnitySound(){
		// If the screen is not locked, the sound lock is cleared at once; otherwise the
		// USER_PRESENT receiver clears it after unlock.
		if(!keyGuardMng.inKeyguardRestrictedInputMode() && AppHelper.soundResume == 1){
			AppHelper.soundResume = 0;
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.USER_PRESENT");
		// Registered on each resume and unregistered on each pause, so the two calls must stay
		// paired one to one.
		this.registerReceiver(receiver, filter);
	}

	@Override
	protected void onDestroy() {
		// Releases the wake lock and the billing connection before the framework tears the
		// activity down.
		ReleaseWakeLock();
		disposeBilling();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// showInit runs before showBanner, so on the first resume inst is still 0 and no
		// full-screen ad is shown.
		showInit();
        showBanner();
        MobclickAgent.onResume(this);
		super.onResume();
		//デイリープレゼントの確認
		HttpHelper.runDailyPresentChecker();
		// Unity is resumed here and also in onStart, so a normal start resumes it twice.
		mUnityPlayer.resume();
		
		//アプリサウンドロック解消
		resumeUnitySound();
		

		// Taken again here because onPause releases it.
		AcquireWakeLock();
	}

	@Override
	protected void onPause() {
		// The first pause after the banner request moves inst from 1 to 2, which lets the next
		// showInit display its ad.
		if(inst == 1){
			inst = 2;
		}
		MobclickAgent.onPause(this);
		// Matches the registration in resumeUnitySound from the preceding onResume.
		this.unregisterReceiver(receiver);
		//アプリサウンドロック
		AppHelper.soundResume = 1;
		
		//wakelock解除
		ReleaseWakeLock();
		
		mUnityPlayer.pause();
		
		super.onPause();

		AnalyticsHelper.dispatch();
	}

	@Override
	protected void onStart() {
		super.onStart();
		mUnityPlayer.resume();

		//wakelock取得
		AcquireWakeLock();

		final AdRequest aRequest =
		new AdRequest.Builder()
		.build();
		// Reloads the banner on every start; its listener calls onViewUnity again each time it
		// loads or fails.
		mAdView.loadAd(aRequest);
				
		AnalyticsHelper.trackPageView("/start");
		AnalyticsHelper.dispatch();
	}

	@Override
	protected void onStop() {
		ReleaseWakeLock();
		mUnityPlayer.pause();
		super.onStop();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Unity is told about configuration changes that the activity handles itself instead of
		// being recreated.
		mUnityPlayer.configurationChanged (newConfig);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bCanExec = false;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// 戻るキーが押された
				bCanExec = mUnityPlayer.onKeyDown(keyCode, event);
				break;
			case KeyEvent.KEYCODE_MENU:
				// The menu key counts as long-pressed only when two consecutive down events are
				// more than 200 ms apart. For example, down at 1000 stores 1000; a repeat at 1150
				// is only 150 ms later, so 1150 is stored; a repeat at 1400 is 250 ms later and
				// returns true.
				if( timer == 0 ){
					timer = System.currentTimeMillis();
				}else if(( System.currentTimeMillis() - timer ) > LONG_PRESS_TIME){
					bCanExec = true;
				}else{
					timer = System.currentTimeMillis();
				}
				break;
			default:
				bCanExec = super.onKeyDown(keyCode, event);
		}
		return bCanExec;
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		
		if( keyCode == KeyEvent.KEYCODE_MENU ){
			// Clearing the timestamp makes the next press start timing from zero.
			timer = 0;
		}
		
		// Back release also goes only to Unity; other keys use the default handling.
		return ( ( keyCode == KeyEvent.KEYCODE_BACK )?
			mUnityPlayer.onKeyUp( keyCode, event ) :
			super.onKeyUp( keyCode, event ) );
	}

	/****************************** Screen-Lock関連 ***************************************/
	private PowerManager.WakeLock mWakeLock;
	
	// 端末のスクリーンロカールOFFと スクリーンのダイム対策
	public void AcquireWakeLock() {
		// Acquired only when screen-lock mode is off; with it on, the screen follows the device
		// timeout apart from the keep-screen-on window flag.
		if (!config.getScreenLockMode()) {
			if (mWakeLock != null) {
				mWakeLock.acquire();
			}
		}
	}
	
	// 端末のスクリーンロカールをONに戻す
	public boolean ReleaseWakeLock() {
		// Returns true only when a held lock was actually released, and false if there was none or
		// it was not held.
		boolean aReturn = false;
		if (mWakeLock != null) {
			if (mWakeLock.isHeld()) {
				mWakeLock.release();
				aReturn = true;
			}
		}
		return aReturn;
	}

	////////////////////////////////////オプションメニュー///////////////////////////////////////////////////////

	private int menuID;
	@Override
	public boolean onCreateOptionsMenu(Menu iMenu) {
		//ラベル配列を取得
		String[] aOptionsMenuLabels = getResources().getStringArray(R.array.OptionsMenuLabels);
		// The label array must have an entry for every menu id, or the indexing below throws.
		MenuItem aMenuItem;
		int aID;

		//オプションメニューの全IDのIterator
		for (EOptionsMenu aOptionsMenu : EOptionsMenu.values()) {
			//IDを取得
			menuID = aID = OPSIONS_MENU_ID.get(aOptionsMenu);
			//アイテム作成
			aMenuItem = iMenu.add(Menu.NONE, aID, Menu.NONE, aOptionsMenuLabels[aID]);
			//アイコンのセット
			aMenuItem.setIcon(OPSIONS_MENU_ICON.get(aOptionsMenu));
		}

		// Each pass also stores the id in menuID, so after the loop it holds the last id added,
		// which is QUIT's id with the single entry.
		return super.onCreateOptionsMenu(iMenu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(menuID);
		// The title is replaced from menu_quit_app each time the menu is about to show, overriding
		// the array label.
		item.setTitle(getString(R.string.menu_quit_app));
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem iItem) {

		boolean aReturn = false;

		int aID = iItem.getItemId();
		// Ids not in the reverse map fall through to the default handling.
		if (OPTIONS_MENU_VALUE.containsKey(aID)) {
			aReturn = true;
			switch (OPTIONS_MENU_VALUE.get(aID)) {
				case QUIT:
					// Moves the task to the background instead of finishing, so the activity and
					// Unity stay alive.
					moveTaskToBack(true);
					break;
				default:
					//無し
					break;
			}
		} else {
			aReturn = super.onOptionsItemSelected(iItem);
		}
		return aReturn;
	}

	
	//////////////////////////////// 課金関連処理 ////////////////////////////////

	// 課金APIのリトライ上限
	private static int IABV3_API_RETRY_LIMIT = 3;
	/**
	 * Counts failed consume attempts and is reset at each inappbillingStart; compared against
	 * IABV3_API_RETRY_LIMIT in the consume listener.
	 */
	private int consumptionRetry = 0;
	private int depositRetry = 0;
	private IabHelper mBillingHelper = null;
	/**
	 * The item id passed to inappbillingStart; the purchase flow buys it and the failure handling
	 * checks it.
	 */
	private String mCurrentBillingItemId = "";
	
	/**
	 * Callback for InAppBilling.
	 */
	ArrayList<Purchase> mPurchaseList = new ArrayList<Purchase>();
	IabHelper.QueryInventoryFinishedListener mAdsCheckListener = new IabHelper.QueryInventoryFinishedListener() {
        // On success, if the ad-remover item is owned while the saved setting still shows ads, the
        // banner is hidden without changing that setting.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			if (result.isFailure()) {
				return;
			}
			Purchase adsRemover = inventory.getPurchase(AppConsts.ITEM_ID_ADS_REMOVER);
			boolean bConsumed = (adsRemover != null);
			if (bConsumed) {
				if (adsRemover.getSku().equals(AppConsts.ITEM_ID_ADS_REMOVER)) {
					if (config.getEnableAdView()) {
						// 課金されているとき
						enabledAd(false);
					}
				}
			}
			return;
        }
    };
	/**
	 * Callback for InAppBilling.
	 */
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        // Lists owned purchases other than the ad remover in mPurchaseList; if any exist, it
        // offers to consume them, otherwise it offers to buy mCurrentBillingItemId.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			if (result.isFailure()) {
				return;
			}
			
			boolean purchased = false;
			Purchase purchase = null;
			int skuCount = AppConsts.itemCodeId.length;
			// Cleared first so purchases from an earlier query are not consumed again.
			mPurchaseList.clear();
			for (int i=0; i<skuCount; ++i) {
				purchase = inventory.getPurchase(AppConsts.itemCodeId[i]);
				boolean bConsumed = (purchase != null);

				// 広告除去以外を処理する
				if (bConsumed) {
					if (!purchase.getSku().equals(AppConsts.ITEM_ID_ADS_REMOVER)) {
						purchased = true;
						mPurchaseList.add(purchase);
					}
				}
			}
			if (purchased) {
				// The restore dialog names only the first pending item, even when several are
				// listed.
				final String itemName = AppConsts.getProductNameById(mPurchaseList.get(0).getSku(), TrainActivity.this);

				String message = String.format(
						getString(R.string.dialog_message_terms_recovery), itemName);
				AlertDialog.Builder builder = new AlertDialog.Builder(TrainActivity.this);
				builder.setTitle(R.string.dialog_title_terms_recovery);
				builder.setMessage(message);
				builder.setNegativeButton(R.string.dialog_button_cancel, null);
				builder.setNeutralButton(R.string.dialog_button_terms_conditions_check_contract, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Uri mUrl = Uri.parse(getString(R.string.url_terms));
						Intent i = new Intent(Intent.ACTION_VIEW, mUrl);
				        startActivity(i);
					}
				});
				builder.setPositiveButton(R.string.dialog_button_terms_conditions_continue, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Each pending purchase gets its own posted consume call, and the consume
						// listener runs once per purchase.
						for (Purchase p : mPurchaseList) {
							final Purchase purchase = p;
							Handler handler = new Handler();
							handler.post(new Runnable() {
								@Override
								public void run() {
									// 消費実行
									mBillingHelper.consumeAsync(purchase, mConsumeFinishedListener);
								}
							});
						}
						// Clearing the list is safe because each posted runnable holds its
						// purchase in a final local.
						mPurchaseList.clear();
					}
				});
				AlertDialog alertDialog = builder.create();
				alertDialog.show();
			} else {
				String message = String.format(
						getString(R.string.dialog_message_terms_conditions), InAppBillingHelper.productName);
				AlertDialog.Builder builder = new AlertDialog.Builder(TrainActivity.this);
				builder.setTitle(R.string.dialog_title_terms_conditions);
				builder.setMessage(message);
				builder.setNegativeButton(R.string.dialog_button_cancel, null);
				builder.setNeutralButton(R.string.dialog_button_terms_conditions_check_contract, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Uri mUrl = Uri.parse(getString(R.string.url_terms));
						Intent i = new Intent(Intent.ACTION_VIEW, mUrl);
				        startActivity(i);
					}
				});
				builder.setPositiveButton(R.string.dialog_button_terms_conditions_continue, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Handler handler = new Handler();
						handler.post(new Runnable() {
							@Override
							public void run() {
								// 購入フロー
								mBillingHelper.launchPurchaseFlow(TrainActivity.this, 
									mCurrentBillingItemId, "inapp", 
									10001, mPurchaseFinishedListener, "");
							}
						});
					}
				});
				AlertDialog alertDialog = builder.create();
				alertDialog.show();
			}
			return;
		}
    };

	// Callback for when InAppBilling is consumed;
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        // On success, delivers the item to Unity with a toast, except for the ad remover; on
        // failure, shows a delay notice for response 8 or retries the consume.
        public void onConsumeFinished(Purchase purchase, IabResult result) {
			boolean bSuccess = (result.isSuccess());
			if (bSuccess) {
				// do/while(false) lets the ad-remover case break past the tracking, toast and
				// Unity message.
				do {
					final String itemId = purchase.getSku();
					boolean bAdsRemover = (itemId.equals(AppConsts.ITEM_ID_ADS_REMOVER));
					// 広告除去なら何も無し
					if (bAdsRemover) {
						break;
					}

					AnalyticsHelper.trackPageView("/buy/" + itemId);

					String itemName = "";
					String message = "";

					itemName = AppConsts.getProductNameById(purchase.getSku(), TrainActivity.this);
					// A null product name falls back to the generic purchase message.
					if (itemName != null) {
						message = String.format(
								getString(R.string.notification_purchase_item), itemName);
					}
					else {
						message = getString(R.string.notification_purchase_item_default);
					}
					Toast.makeText(TrainActivity.this, message, Toast.LENGTH_LONG).show();
					
					// Unity receives the SKU without the package prefix, e.g.
					// "jp.valdefen.entrain.x" becomes "x".
					UnityPlayer.UnitySendMessage("ItemShop", "buyItem", itemId.replace("jp.valdefen.entrain.", ""));

				} while (false);
			} else {
				// Response 8 shows a delay notice and is neither retried nor counted.
				if (result.getResponse() == 8) {
					AlertDialog.Builder builder = new AlertDialog.Builder(TrainActivity.this);
					builder.setTitle(R.string.network_error);
					builder.setMessage(R.string.network_purchase_delay);
					builder.setPositiveButton(R.string.dialog_button_ok, null);

					AlertDialog alertDialog = builder.create();
					alertDialog.show();

				}else{
					// 消費失敗
					++consumptionRetry;
					if ((consumptionRetry >= IABV3_API_RETRY_LIMIT) || (purchase == null)) {
						AlertDialog.Builder builder = new AlertDialog.Builder(TrainActivity.this);
						builder.setTitle(R.string.network_error);
						builder.setMessage(R.string.network_error_occurred);
						builder.setPositiveButton(R.string.dialog_button_ok, null);
						AlertDialog alertDialog = builder.create();
						alertDialog.show();
					}
					else {

						// 消費再実行
						final Purchase p = purchase;
						Handler handler = new Handler();
						handler.post(new Runnable() {
							@Override
							public void run() {
								mBillingHelper.consumeAsync(p, mConsumeFinishedListener);
							}
						});
					}
				}
				return;
			}
		}
    };

	// Callback for when a purchase is finished.
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			// On failure, only response 7 for the ad-remover item is treated as already owned: ads
			// are turned off, Unity is told, and a dialog explains the situation.
			if (result.isFailure()) {
				if(result.getResponse()==7 && mCurrentBillingItemId.equals(AppConsts.ITEM_ID_ADS_REMOVER)){
					// 広告除去アイテムを既に所持している
					if (config.getEnableAdView()) {
						config.setEnableAdView(false);
						enabledAd(false);
						UnityPlayer.UnitySendMessage("ItemShop", "buyItem", mCurrentBillingItemId.replace("jp.valdefen.entrain.", ""));
					}
					AlertDialog.Builder builder = new AlertDialog.Builder(TrainActivity.this);
					builder.setTitle(R.string.dialog_title_terms_conditions);
					builder.setMessage(R.string.dialog_message_already_bought);
					builder.setPositiveButton(R.string.dialog_button_ok, null);
					AlertDialog alertDialog = builder.create();
					alertDialog.show();
				}
				// ここでflagの解除処理を行う
				mBillingHelper.flagEndAsync();
				// 購入失敗時は何もしない
			} else {
				// The ad remover is never consumed, so it stays owned; other items are consumed,
				// and the consume listener delivers them.
				String itemId = purchase.getSku();
				final boolean adsRemover = (itemId.equals(AppConsts.ITEM_ID_ADS_REMOVER));
				if (adsRemover) {
					if (config.getEnableAdView()) {
						// Tracked only while ads were still on, so a purchase made after ads are
						// already off is not counted again.
						AnalyticsHelper.trackPageView("/buy/" + itemId);
					}
					// 広告除去
					config.setEnableAdView(false);
					enabledAd(false);
					UnityPlayer.UnitySendMessage("ItemShop", "buyItem", itemId.replace("jp.valdefen.entrain.", ""));
				} else {
					// 以下の実行でmConsumeFinishedListenerが消費完了後に呼び出される
					Handler handler = new Handler();
					final Purchase p = purchase;
					handler.post(new Runnable() {
						@Override
						public void run() {
							mBillingHelper.consumeAsync(p, mConsumeFinishedListener);
						}
					});
				}
			}
		}
    };

	private void initBilling() {
		Log.d(TAG, "[IABV3] initBilling start");
	    mBillingHelper = new IabHelper(this, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
	    mBillingHelper.enableDebugLogging(false);
	    InAppBillingHelper.init(mBillingHelper, this);

		consumptionRetry = 0;
		depositRetry = 0;
	    // Setup is asynchronous, and a failure is ignored here, so later billing calls run against
	    // whatever state the helper ends up in.
	    mBillingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
	        public void onIabSetupFinished(IabResult result) {
	            if (!result.isSuccess()) {
	                return;
	            }
	        }
	    });
	}
	
	private void disposeBilling() {
		if (mBillingHelper != null) {
			// Nulling the helper means a later billing call after onDestroy would fail with a null
			// reference.
			mBillingHelper.dispose();
			mBillingHelper = null;
		}
	}

	/**
	 * The actual purchase starts only after the user confirms the dialog that the inventory
	 * listener shows.
	 */
	public void inappbillingStart(String commodityCode){
		mCurrentBillingItemId = commodityCode;
		// The name is stored where the purchase dialog in mGotInventoryListener reads it.
		InAppBillingHelper.productName = AppConsts.getProductNameById(commodityCode, this);

		consumptionRetry = 0;
		depositRetry = 0;
		mPurchaseList.clear();
		checkInventory();
	}

	public void checkAdsStateFromInventory() {
		// No query is made once ads are already off in the saved setting.
		if (config.getEnableAdView()) {
			// 広告除去状態チェック
			mBillingHelper.queryInventoryAsync(mAdsCheckListener);
		}
	}
	public void checkInventory() {
		mBillingHelper.queryInventoryAsync(mGotInventoryListener);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Billing gets the result first, and only results it does not handle reach the default
		// handling.
		boolean result = mBillingHelper.handleActivityResult(requestCode, resultCode, data);
		if(!result){
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	//////////////////////////////// 广告・统计 ////////////////////////////////
	private String APPKEY = "YOUR_PUJIA_APPKEY";
	
	/**
	 * Sets up the Umeng analytics and Pujia ad SDKs with fixed keys, then checks the app's first
	 * signing certificate.
	 */
	private void KTInit(){
		me = this;
		AnalyticsConfig.setAppkey("YOUR_UMENG_APPKEY");
        //设置渠道名称
        AnalyticsConfig.setChannel("铁路岛!");
        //开启加密传输
        AnalyticsConfig.enableEncrypt(true); 
        
		PujiaAIManager.getInstance().init(this, APPKEY);//初始化
		PujiaABManager.getInstance().init(this, APPKEY); //初始化
		String sign = "";
		try{
			// If the package lookup fails or the String hashCode of the certificate text differs
			// from the fixed value below, the process exits at once.
			sign = getPackageManager().getPackageInfo(this.getPackageName(), PackageManager.GET_SIGNATURES).signatures[0].toCharsString();
		}catch(PackageManager.NameNotFoundException e){
			System.exit(0);
		}
		// 签名不一致时退出
		if(sign.hashCode() == -773051704){

		}else{
			System.exit(0);
		}
	}
	
	LinearLayout adlayout;
	/**
	 * Runs only while bann is true. Each run adds a new bottom-centered container over the
	 * content, requests a Pujia banner into it, sets bann to false, and moves inst from 0 to 1.
	 */
	private void showBanner() {
		if (bann) {
			adlayout = new LinearLayout(this);
			adlayout.setGravity(Gravity.CENTER_HORIZONTAL);
			
			FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			param.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
			addContentView(adlayout,param);
			PujiaABManager.getInstance().loadBannerAD(this, adlayout,
					new PujiaABListener() {
						@Override
						public void onSuccess() {
							final ImageView imageView = new ImageView(me);
							imageView.setClickable(true);
							// The close-button image is read through the class loader as a
							// resource, not through AssetManager.
							InputStream closeButtonImage = this.getClass().getResourceAsStream(
									"/assets/adclose_btn.png");
							imageView.setBackgroundDrawable(new BitmapDrawable(closeButtonImage));
							try {
								closeButtonImage.close();
							} catch (IOException e) {
							}
							// Layout params take pixels, so the button is 60 by 60 pixels, 40
							// pixels from the bottom at the bottom-right.
							FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
									60, 60);
							// 设置边界边距
							param.bottomMargin = 40;
							param.topMargin = 40;
							// 设置到右下角
							param.gravity = Gravity.RIGHT | Gravity.BOTTOM;
							me.addContentView(imageView, param);
							// Tapping the button empties the banner, hides the button, and
							// re-enables loading; after 5 * 60 * 1000 = 300000 ms, showBanner runs
							// again and adds a fresh container.
							imageView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									//清空横幅广告内容
									adlayout.removeAllViews();
									//隐藏关闭按钮
									imageView.setVisibility(View.INVISIBLE);
									//修改bann变量
									bann = true;
									//300s后重新加载横幅广告
									new CountDownTimer(5 * 60 * 1000, 1000) {
										@Override
										public void onFinish() {
											showBanner();
										}

										@Override
										public void onTick(long millisUntilFinished){}
									}.start();
								}
							});

						}

						@Override
						public void onFailure() {
							// 广告加载失败回调
						}
					});
			// Set right after the load call, before any callback, so later resumes skip the banner
			// until the close button resets it.
			bann = false;
			
			// Only the first banner request moves inst from 0 to 1; later requests leave it
			// unchanged.
			if(inst == 0){
				inst = 1;
			}
		}
	}

	private void showInit(){
		// The ad shows only when inst is 2; success sets it to 3, which stops further shows, and
		// closing sets it back to 2, allowing another on the next resume.
		if (inst == 2) {
			PujiaAIManager.getInstance().show(this, new PujiaAIListener() {
				@Override
				public void onSuccess() {
					// 广告展示成功回调
					inst = 3;
				}

				@Override
				public void onFailure() {
					// 广告展示失败回调
				}

				@Override
				public void onClosed() {
					// 广告关闭回调
					inst = 2;
				}
				
			});
		}
	}
}
