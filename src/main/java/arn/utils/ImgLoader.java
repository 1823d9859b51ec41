/*
 * Each display call builds fresh options and hands the view and URI to the single ImageLoader,
 * which is initialised with the default configuration from the application context on first use.
 * All variants use one placeholder for loading, an empty URI and failure, and decode to RGB_565.
 * The blur variants plug in their own displayer. It blurs in plain Java: it shrinks the bitmap,
 * then runs a horizontal and a vertical box pass over packed ARGB ints.
 */
package arn.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;

import arn.lib.R;

/**
 * Shows images by URI through Universal Image Loader ("http://…", "file://…", "drawable://<id>"),
 * cached in memory and on disk. The loader is set up on first use.
 */
public class ImgLoader {
    /**
     * The placeholder used when a caller gives none.
     */
    private static final int DEFAULT_IMAGE = R.drawable.default_album_icon;
    /**
     * blur divides this by 4, so the shrunk copy is blurred with radius 6.
     */
    private static final int DEFAULT_BLUR_RADIUS = 25;

    private static ImageLoader loader(Context context) {
        ImageLoader loader = ImageLoader.getInstance();
        if (!loader.isInited()) {
            // Uses the application context so the loader holds no activity.
            loader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
        return loader;
    }

    /**
     * Returned unbuilt, so callers can add a displayer or resetViewBeforeLoading before build.
     */
    private static DisplayImageOptions.Builder options(int defImage) {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(defImage)
                .showImageForEmptyUri(defImage)
                .showImageOnFail(defImage)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565);
    }

    public static void display(ImageView view, String uri) {
        display(view, uri, DEFAULT_IMAGE);
    }

    public static void display(ImageView view, String uri, int defImage) {
        loader(view.getContext()).displayImage(uri, view, options(defImage).build());
    }

    /** For list rows: the recycled view is cleared first, so no old image shows while loading. */
    public static void displayForListViewItem(ImageView view, String uri, int defImage) {
        loader(view.getContext()).displayImage(uri, view, options(defImage).resetViewBeforeLoading(true).build());
    }

    public static void displayRound(ImageView view, String uri) {
        displayRound(view, uri, DEFAULT_IMAGE);
    }

    /** Cut to a circle. */
    public static void displayRound(ImageView view, String uri, int defImage) {
        loader(view.getContext()).displayImage(uri, view,
                options(defImage).displayer(new CircleBitmapDisplayer()).build());
    }

    /** Blurred by radius pixels, for backgrounds. */
    public static void displayBlu(ImageView view, String uri, int radius) {
        // Passes 0 rather than DEFAULT_IMAGE, so the background never uses the album placeholder.
        loader(view.getContext()).displayImage(uri, view,
                options(0).displayer(new BlurDisplayer(radius)).build());
    }

    /** The image itself into cover and a blurred copy into background. */
    public static void displayWithBlu(String uri, ImageView cover, ImageView background) {
        display(cover, uri);
        displayBlu(background, uri, DEFAULT_BLUR_RADIUS);
    }

    private static class BlurDisplayer implements BitmapDisplayer {
        private final int radius;

        BlurDisplayer(int radius) {
            // Raised to at least 1, since a radius of 0 or below would give no blur.
            this.radius = Math.max(1, radius);
        }

        @Override
        public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
            // The blur is computed on each display, from the bitmap the loader hands over.
            imageAware.setImageBitmap(blur(bitmap, radius));
        }
    }

    /**
     * Box blur on a copy shrunk by 4 (the view scales it back up, which smooths it further); the
     * radius is scaled alike.
     */
    static Bitmap blur(Bitmap src, int radius) {
        // Example: 1000x600 becomes 250x150. A side under 4 pixels is kept at 1 instead of 0,
        // which createScaledBitmap would reject.
        int w = Math.max(1, src.getWidth() / 4), h = Math.max(1, src.getHeight() / 4);
        Bitmap small = Bitmap.createScaledBitmap(src, w, h, true);
        // Example: radius 25 gives 6, and radius 3 also gives 1, the floor.
        int r = Math.max(1, radius / 4);
        int[] px = new int[w * h];
        small.getPixels(px, 0, w, 0, 0, w, h);
        int[] tmp = new int[w * h];
        // A horizontal then a vertical pass together average a (2r+1)-square box, at 2(2r+1) reads
        // per pixel instead of (2r+1)². The second pass writes back into px, so no third array is
        // needed.
        boxPass(px, tmp, w, h, r, true);
        boxPass(tmp, px, w, h, r, false);
        // ARGB_8888 keeps the full 8 bits per channel that were averaged. The RGB_565 input gives
        // alpha 255, so the result stays opaque.
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(px, 0, w, 0, 0, w, h);
        return out;
    }

    private static void boxPass(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
        // A horizontal pass walks h rows of length w; a vertical pass walks w columns of length h.
        int lines = horizontal ? h : w, len = horizontal ? w : h;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < len; i++) {
                int a = 0, red = 0, g = 0, b = 0, n = 0;
                // The window is clipped at the edges. Example: i = 0 with r = 6 sums k = 0..6, so
                // n = 7, and no read goes outside the line.
                for (int k = Math.max(0, i - r); k <= Math.min(len - 1, i + r); k++) {
                    int c = horizontal ? in[line * w + k] : in[k * w + line];
                    // >>> is used for alpha because >> would carry the sign bit down for alpha of
                    // 128 and above; the other channels are masked.
                    a += c >>> 24;
                    red += (c >> 16) & 0xFF;
                    g += (c >> 8) & 0xFF;
                    b += c & 0xFF;
                    n++;
                }
                // Uses the same indexing as the read, so a vertical pass writes column by column.
                int idx = horizontal ? line * w + i : i * w + line;
                // The division truncates: 10 and 11 average to 10. A sum is at most 255 * (2r+1),
                // so it fits easily in an int.
                out[idx] = ((a / n) << 24) | ((red / n) << 16) | ((g / n) << 8) | (b / n);
            }
        }
    }
}
