package sona.source.xiami.utils;

import in.srain.cube.image.ImageReuseInfoManger;

/**
 * Image sizes the xiami lists reuse bitmaps for.
 */
public class Images {

	public static final ImageReuseInfoManger sImageReuseInfoManger = new ImageReuseInfoManger(new String[] { "small_180" });
}
