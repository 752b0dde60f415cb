// Stand-in for the Google Play in-app billing v3 helper (no store here): a response code as Play
// billing v3 gives it, 0 meaning OK.
package jp.valdefen.iab;

public class IabResult {
	private final int response;

	/**
	 * Unlike the billing sample's IabResult, this stub takes and keeps no message.
	 */
	public IabResult(int response) {
		this.response = response;
	}

	public int getResponse() {
		return response;
	}

	public boolean isSuccess() {
		return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}
}
