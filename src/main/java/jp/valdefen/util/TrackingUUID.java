/*
 * Init reads this install's ID from the private "tracking" preferences, so every later launch
 * reuses the same value. Before Init, getUUID gives null and a beacon carries "uuid=null".
 */
package jp.valdefen.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

import jp.valdefen.entrain.HttpHelper;

/**
 * 端末ごとのトラッキングID。初回起動時に作って保存する。
 */
public class TrackingUUID {
	private static String uuid;

	public static void Init(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("tracking", Context.MODE_PRIVATE);
		uuid = prefs.getString("uuid", null);
		if (uuid == null) {
			uuid = UUID.randomUUID().toString();
			prefs.edit().putString("uuid", uuid).commit();
		}
	}

	public static String getUUID() {
		return uuid;
	}

	// IDとトラッキングIDをサーバーのビーコンに送る
	public static void sendBeacomUUID(int id) {
		// A UUID string holds only hex digits and hyphens, so it goes into the query without
		// encoding.
		HttpHelper.get("/beacon?id=" + id + "&uuid=" + uuid);
	}
}
