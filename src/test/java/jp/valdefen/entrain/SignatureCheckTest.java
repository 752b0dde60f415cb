/*
 * Runs without ShadowTrainActivity in its config, so the real KTInit runs. The test passes only if
 * create() throws NullPointerException.
 */
package jp.valdefen.entrain;

import static org.junit.Assert.assertThrows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignatureCheckTest {
	// 署名が無ければ起動は署名チェックで止まる
	@Test
	public void plainStartStopsAtSignatureCheck() {
		assertThrows(NullPointerException.class, () -> Robolectric.buildActivity(TrainActivity.class).create());
	}
}
