/*
 * Converts between Bitmap, PNG bytes and Drawable, and decodes images from resources or byte
 * arrays at a reduced sample size. The two decodeImage methods first read only the image bounds,
 * pick a power-of-two sample size from them, then decode again and wrap the result through
 * bitmapToDrawable. Decoding failures, including OutOfMemoryError, are printed and turned into a
 * null result.
 */
package com.pelmelio.tools;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;

public class BitmapUtil {

	/**
	 * 图片转成数组
	 * 
	 * @param bm
	 *            需要转换的图片
	 * @return 转换好的二进制数组
	 */
	public static byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value is ignored and the bytes can be decoded back by
		// Bytes2Bimap.
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	/**
	 * 数组 转 Bitmap
	 * 
	 * @param bmByte
	 *            需要转换的二进制数组
	 * @return 转换好的图片
	 */
	public static Bitmap Bytes2Bimap(byte[] bmByte) {
		Bitmap bm = null;
		// Empty input returns null without decoding; a null array throws NullPointerException
		// here.
		if (bmByte.length != 0) {
			try {
				bm = BitmapFactory.decodeByteArray(bmByte, 0, bmByte.length);
			} catch (OutOfMemoryError e) {
				System.gc();
				e.printStackTrace();
			}
		}
		return bm;
	}

	/**
	 * 将Bitmap转换成Drawable
	 * 
	 * @param bm
	 *            待处理的图片
	 * @return 处理后的Drawable
	 */
	public static Drawable bitmapToDrawable(Bitmap bm) {
		return new BitmapDrawable(bm);
	}

	/**
	 * 将Drawable转换成Bitmap
	 * 
	 * @param d
	 *            待处理的图片
	 * @return 处理后的Bitmap
	 */
	public static Bitmap drawableToBitmap(Drawable d) {
		// Throws ClassCastException for any Drawable that is not a BitmapDrawable.
		return ((BitmapDrawable) d).getBitmap();
	}

	/**
	 * 根据大小缩放图片
	 * 
	 * @param res
	 * @param resourceId
	 * @param size
	 * @return 图片
	 */
	public static Drawable decodeImage(Resources res, int resourceId, int size) {
		Drawable drawable = null;

		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			opts.inPurgeable = true;
			BitmapFactory.decodeResource(res, resourceId, opts);
			int temp = 1;
			int width = opts.outWidth;
			int height = opts.outHeight;
			// Halves while both halved sides still reach size: a 1000x600 image with size 100
			// gives 500x300, then 250x150, and stops because 75 < 100, so temp is 4 and the decode
			// is about 250x150.
			while ((width / 2) >= size && (height / 2) >= size) {
				width /= 2;
				height /= 2;
				temp *= 2;
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = temp;
			drawable = BitmapUtil.bitmapToDrawable(BitmapFactory.decodeResource(res, resourceId, options));
		} catch (OutOfMemoryError e) {
			System.gc();
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return drawable;
	}

	/**
	 * 根据大小缩放图片
	 * 
	 * @param bytes
	 * @param size
	 * @return 图片
	 */
	public static Drawable decodeImage(byte[] bytes, int size) {
		Drawable drawable = null;

		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			opts.inPurgeable = true;
			BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
			int temp = 1;
			int width = opts.outWidth;
			int height = opts.outHeight;
			// Same halving rule as the resource overload, applied to the bounds read from the
			// bytes.
			while ((width / 2) >= size && (height / 2) >= size) {
				width /= 2;
				height /= 2;
				temp *= 2;
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = temp;
			drawable = BitmapUtil.bitmapToDrawable(BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options));
		} catch (OutOfMemoryError e) {
			System.gc();
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return drawable;
	}
}
