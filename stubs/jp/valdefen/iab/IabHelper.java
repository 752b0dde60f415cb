// Stand-in for the Google Play in-app billing v3 helper. There is no store here, so nothing is
// paid: a purchase flow starts an activity for result, and only RESULT_OK fed back to the activity
// pays. Owned, unconsumed purchases are kept in ownedPurchases, which outlives the activity.
// Listeners are answered on the main looper with Play billing v3's response codes.
package jp.valdefen.iab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import jp.valdefen.util.ConnectionUtil;

public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE = 2;
	public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
	public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
	/** Owned, unconsumed purchases by SKU. */
	public static final Map<String, Purchase> ownedPurchases = new HashMap<String, Purchase>();

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private int purchaseRequestCode;
	private String purchaseSku;
	private OnIabPurchaseFinishedListener purchaseListener;

	/**
	 * The key is ignored here; Play billing v3's IabHelper uses it to verify purchase signatures.
	 */
	public IabHelper(Context context, String base64PublicKey) {
		this.context = context;
	}

	public void enableDebugLogging(boolean enable) {
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		handler.post(new Runnable() {
			public void run() {
				listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK));
			}
		});
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		final Inventory inventory = new Inventory(ownedPurchases);
		handler.post(new Runnable() {
			public void run() {
				listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK), inventory);
			}
		});
	}

	public void launchPurchaseFlow(Activity activity, String sku, String itemType, int requestCode,
			final OnIabPurchaseFinishedListener listener, String extraData) {
		if (ownedPurchases.containsKey(sku)) {
			handler.post(new Runnable() {
				public void run() {
					listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED), null);
				}
			});
			return;
		}
		purchaseRequestCode = requestCode;
		purchaseSku = sku;
		purchaseListener = listener;
		activity.startActivityForResult(new Intent("jp.valdefen.iab.PURCHASE").putExtra("sku", sku), requestCode);
	}

	/**
	 * Only resultCode decides here and data is never read; the real helper takes the response code
	 * and the signed purchase from data.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (purchaseListener == null || requestCode != purchaseRequestCode) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = purchaseListener;
		purchaseListener = null;
		if (resultCode == Activity.RESULT_OK) {
			Purchase purchase = new Purchase(purchaseSku);
			ownedPurchases.put(purchaseSku, purchase);
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK), purchase);
		} else {
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED), null);
		}
		return true;
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		final int response;
		if (!ConnectionUtil.isConnected(context)) {
			response = BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE;
		} else if (ownedPurchases.remove(purchase.getSku()) != null) {
			response = BILLING_RESPONSE_RESULT_OK;
		} else {
			response = BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED;
		}
		handler.post(new Runnable() {
			public void run() {
				listener.onConsumeFinished(purchase, new IabResult(response));
			}
		});
	}

	/**
	 * Empty here, like dispose; the real helper clears its async flag here and unbinds the billing
	 * service in dispose.
	 */
	public void flagEndAsync() {
	}

	public void dispose() {
	}
}
