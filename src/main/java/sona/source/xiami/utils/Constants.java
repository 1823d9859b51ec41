package sona.source.xiami.utils;

import sona.source.xiami.R;

/**
 * Fixed tables of the xiami pages.
 */
public class Constants {

	/** Artist types as the catalogue's artist requests take them ("type"). */
	public static final String[] artistTypeStr = { "all", "chinese", "english", "korea", "japanese" };

	/** Tab titles of artistTypeStr, in the same order. */
	public static final String[] artistTypeStrC = { "全部", "华语", "欧美", "韩国", "日本" };

	/** Tab titles of the saved-content pages. */
	public static final String[] saveContentStr = { "歌曲", "专辑", "精选集" };

	/** Tab titles of the search pages. */
	public static final String[] searchContentStr = { "歌曲", "专辑", "歌手", "精选集" };

	/** Cell art of the music style grid, by position. */
	public static final int[] xiamiMusicStyleRes = { R.drawable.xiami_style_1, R.drawable.xiami_style_2,
			R.drawable.xiami_style_3, R.drawable.xiami_style_4, R.drawable.xiami_style_5, R.drawable.xiami_style_6 };
}
