/*
 * Sends GET requests to the base URL from R.string.url_server, all on one worker thread, so they
 * run one at a time in queue order. init must be called first: request reads the URL through the
 * stored activity, and the present checker uses the stored Config. Replies that change game state
 * go back to the UI thread before Unity is messaged.
 */
package jp.valdefen.entrain;

import android.app.Activity;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.valdefen.util.TrackingUUID;

/**
 * ゲームサーバー（R.string.url_server）との通信。通信はワーカースレッドで順に行う。
 */
public class HttpHelper {
	private static final String TAG = "HttpHelper";
	/**
	 * Tests queue an empty task here and wait on it, to know that every earlier request has
	 * finished.
	 */
	static final ExecutorService worker = Executors.newSingleThreadExecutor();
	private static Activity activity;
	private static Config config;

	public static void init(Activity act, Config conf) {
		activity = act;
		config = conf;
	}

	// 応答を使わないGET
	public static void get(final String path) {
		worker.execute(new Runnable() {
			public void run() {
				request(path);
			}
		});
	}

	// デイリープレゼントの確認（1日1回）。プレゼントはUnityのアイテムショップに渡す
	public static void runDailyPresentChecker() {
		final String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
		// The day is checked on the caller's thread before anything is queued. It is stored only
		// after a non-empty reply, so a failed or empty request is tried again on the next call.
		if (today.equals(config.getDailyPresentDay())) {
			// 本日は受け取り済み
			return;
		}
		worker.execute(new Runnable() {
			public void run() {
				final String item = request("/present?uuid=" + TrackingUUID.getUUID());
				if (item == null || item.length() == 0) {
					return;
				}
				activity.runOnUiThread(new Runnable() {
					public void run() {
						config.setDailyPresentDay(today);
						UnityPlayer.UnitySendMessage("ItemShop", "buyItem", item);
					}
				});
			}
		});
	}

	// 応答本文。失敗したときはnull
	private static String request(String path) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(
					activity.getString(R.string.url_server) + path).openConnection();
			try (InputStream in = connection.getInputStream()) {
				// trim turns a whitespace-only body into an empty string, which the present
				// checker treats as no present.
				return new String(in.readAllBytes(), "UTF-8").trim();
			} finally {
				connection.disconnect();
			}
		} catch (IOException e) {
			// This also catches a malformed URL and HTTP error statuses, since getInputStream
			// throws on those.
			Log.w(TAG, "GET " + path + " failed", e);
			return null;
		}
	}
}
