/*
 * Maps a purchasable item ID to its display name by position. An item added to itemCodeId
 * therefore needs its name at the same index in the resource array, or names[i] can run past the
 * array's end.
 */
package jp.valdefen.entrain;

import android.content.Context;

/**
 * 課金アイテムの定数。
 */
public class AppConsts {
	public static final String ITEM_ID_ADS_REMOVER = "jp.valdefen.entrain.ads_remover";
	// 全アイテムID（名前はR.array.item_namesに同じ順で並ぶ）
	public static final String[] itemCodeId = {
		ITEM_ID_ADS_REMOVER,
		"jp.valdefen.entrain.coin_100",
		"jp.valdefen.entrain.coin_500",
	};

	// アイテム名。不明なIDはnull
	public static String getProductNameById(String id, Context context) {
		String[] names = context.getResources().getStringArray(R.array.item_names);
		// For example, coin_500 matches at i = 2 and gives names[2]. A null id matches nothing,
		// since equals(null) is false.
		for (int i = 0; i < itemCodeId.length; ++i) {
			if (itemCodeId[i].equals(id)) {
				return names[i];
			}
		}
		return null;
	}
}
