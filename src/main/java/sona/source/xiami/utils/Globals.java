package sona.source.xiami.utils;

import java.util.Arrays;
import java.util.List;

/**
 * Values shared by the xiami pages.
 */
public class Globals {

	/** Tab titles of the category pages. */
	public static List<String> categoryStr = Arrays.asList("推荐", "排行榜", "歌手", "精选集");
}
