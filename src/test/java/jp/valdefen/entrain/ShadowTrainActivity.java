/*
 * Robolectric runs this body in place of TrainActivity.KTInit for tests whose config lists this
 * shadow. @RealObject supplies the activity being started, and its me field is set to the activity
 * itself.
 */
package jp.valdefen.entrain;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

/**
 * テストは署名チェックの後から始める。チェック自体（KTInit）は変えず、通過後の状態（me）だけを作る。
 */
@Implements(TrainActivity.class)
public class ShadowTrainActivity extends ShadowActivity {
	@RealObject
	private TrainActivity activity;

	@Implementation
	protected void KTInit() {
		activity.me = activity;
	}
}
