// Stand-in for the Google Play in-app billing v3 helper (no store here): an owned item.
package jp.valdefen.iab;

public class Purchase {
	private final String sku;

	/**
	 * This stub takes the sku directly, where the sample's Purchase parses it from the purchase
	 * JSON and keeps the signature too.
	 */
	public Purchase(String sku) {
		this.sku = sku;
	}

	public String getSku() {
		return sku;
	}
}
