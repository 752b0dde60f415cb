/*
 * Reads and writes settings in the private "config" preferences. Each getter falls back to its
 * default until its key is written: ads shown, screen lock mode off.
 */
package jp.valdefen.entrain;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * アプリの設定。SharedPreferencesに保存する。
 */
public class Config {
	private final SharedPreferences prefs;

	public Config(Context context) {
		prefs = context.getSharedPreferences("config", Context.MODE_PRIVATE);
	}

	// 広告表示（広告除去を購入するとfalse）
	public boolean getEnableAdView() {
		return prefs.getBoolean("enableAdView", true);
	}

	public void setEnableAdView(boolean enable) {
		// commit writes synchronously, so an activity started right afterwards already reads the
		// new value.
		prefs.edit().putBoolean("enableAdView", enable).commit();
	}

	// trueのときはスクリーンロックを許す（WakeLockを取らない）
	public boolean getScreenLockMode() {
		return prefs.getBoolean("screenLockMode", false);
	}

	// デイリープレゼントを最後に受け取った日（yyyyMMdd）
	public String getDailyPresentDay() {
		return prefs.getString("dailyPresentDay", "");
	}

	public void setDailyPresentDay(String day) {
		prefs.edit().putString("dailyPresentDay", day).commit();
	}
}
