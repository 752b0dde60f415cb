// Stand-in for the Google Play in-app billing v3 helper (no store here): the owned, unconsumed
// purchases at the time of a query.
package jp.valdefen.iab;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
	private final Map<String, Purchase> purchases;

	Inventory(Map<String, Purchase> purchases) {
		this.purchases = new HashMap<String, Purchase>(purchases);
	}

	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}
}
