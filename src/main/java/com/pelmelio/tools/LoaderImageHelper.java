/*
 * Loads a Drawable for a url by trying an in-memory soft-reference cache, then an image file under
 * ViewUtil's image directory, then a download, with the file and network reads run on a fixed pool
 * of five threads. Each call that passes the url check builds two Handlers on the calling thread.
 * Pool tasks post an ImageResult to the first handler or the url string to the second, so listener
 * callbacks run on the caller's Looper thread. Downloads are decoded by BitmapUtil, saved to the
 * directory when the SD card is present, and cached under the saved path or the url. The
 * imageCache and urls collections are shared by all calls on one instance.
 */
package com.pelmelio.tools;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片加载器
 * 
 * 依次从内存缓存、SDcard、网络读取图片，耗时的读取放在线程池中执行。
 * 内存缓存使用 SoftReference，jvm 内存不足时会自动回收
 * */
public class LoaderImageHelper{

	/**
	 * At most five file reads or downloads run at once; further tasks wait in the fixed pool's
	 * queue.
	 */
	private static final int POOL_SIZE = 5;//线程池线程数
	private ExecutorService executorService ;
	
	/**
	 * Maps a url or file path to a soft reference. get and put are synchronized on the map because
	 * pool threads put while the caller's thread gets. A present key can still yield null once its
	 * Drawable has been collected.
	 */
	private HashMap<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>() {
		@Override
		public synchronized SoftReference<Drawable> get(Object key) {
			return super.get(key);
		}

		@Override
		public synchronized SoftReference<Drawable> put(String key, SoftReference<Drawable> value) {
			return super.put(key, value);
		}
	};//SoftReference引用的对象在内存不足时可被垃圾回收器回收。
	/**
	 * Urls with a load in flight. The deduplicating variants return early for a url found here and
	 * remove it in their handlers. Adds and removes both run on the thread that called
	 * startService, since the handlers are bound to that thread.
	 */
	private HashSet<String> urls = new HashSet<String>();//同个url在加载完成前只加载一次
	private String tag;
	
	public LoaderImageHelper(String tag) {
		this.tag = tag;
		// Each helper owns its own pool, which lives until shutdownPool is called.
		executorService = Executors.newFixedThreadPool(POOL_SIZE);
	}

	/**
	 * Reads the stream to the end in 1024-byte chunks and returns all bytes; for example, a
	 * 2500-byte body takes reads of 1024, 1024 and 452. The input stream is left open for the
	 * caller to close.
	 */
	private byte[] getBytes(InputStream is) throws IOException {
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[1024];
			int len = 0;

			while ((len = is.read(buffer, 0, buffer.length)) != -1) {
				byteArrayOutputStream.write(buffer, 0, len);
				byteArrayOutputStream.flush();
			}
			return byteArrayOutputStream.toByteArray();
		} finally {
			byteArrayOutputStream.close();
		}
	}

	// 从网络中读取图片
	private Drawable loadImageFromUrl(String url, int size) {
		// Returns null on any failure, because the inner catch takes every Throwable, including
		// OutOfMemoryError from decoding; callers treat null as the error signal.
		Drawable d = null;
		InputStream is = null;
		try {
			try {
				is = new URL(url).openStream();
				d = BitmapUtil.decodeImage(getBytes(is), size);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		} finally {
			// The stream is closed whether or not reading succeeded; a failure to close is only
			// printed.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return d;
	}

	/**
	 * Returns the Drawable for this exact key, or null when there is no entry or it was collected.
	 * Downloads are keyed by the saved file path when one exists, otherwise by the url.
	 */
	public Drawable getImageCacheDrawable(String key) {
		SoftReference<Drawable> ref = imageCache.get(key);
		Drawable drawable = null;
		if (ref != null) {
			drawable = ref.get();
		}
		return drawable;
	}

	public void runInPool(Runnable runnable) {
		// After shutdownPool, the executor rejects new tasks with RejectedExecutionException.
		executorService.execute(runnable);
	}
	
	public void shutdownPool() {
		// Queued and running loads still finish and post to their handlers, but no new tasks are
		// accepted.
		executorService.shutdown();
	}
	
	/**
	 * 读取图片 -- 层次结构
	 *  */
	public void startService(final String url, final int size, final int i, final int j,
			final OnHierarchyImageLoadListener onHierarchyImageLoadListener) {
		try {
			// A null or empty url returns with no callback. A url already in urls also returns
			// silently, so a second listener for the same url gets no callback.
			if (url == null || "".equals(url) || urls.contains(url)){
				return;
			}

			// The url is marked busy before any work starts; the error handler clears it, and so
			// does the success handler when a listener is set.
			urls.add(url);

			// new Handler() binds to the calling thread's Looper, so this method must be called
			// from a thread that has one, such as the main thread.
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if(onHierarchyImageLoadListener != null){
						ImageResult result = (ImageResult)msg.obj;
						urls.remove(url);
						onHierarchyImageLoadListener.onImageLoad(result.drawable, result.path, i, j);
					}
				}
			};
			
			final Handler errorHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// msg.obj is the url string posted by a failing pool task.
					String msgStr = msg.obj.toString();
					urls.remove(url);
					if(onHierarchyImageLoadListener != null){
						onHierarchyImageLoadListener.onError(msgStr, i, j);
					}
				}
			};
			
			final SoftReference<Drawable> ref = imageCache.get(url);
			final String imageDir = ViewUtil.getImageDirectory();
			// A url that already contains the image directory keeps its plain image name; any
			// other url gets the size as a prefix. So one url at two sizes maps to two files; for
			// example, size 120 and a name of a.jpg give 120a.jpg.
			final String imageName = (url.indexOf(imageDir) != -1) ? ViewUtil
					.getImageName(url) : (size + ViewUtil.getImageName(url));
			
			// On a cache hit, the result is still posted through the handler, so the listener runs
			// after this method returns, with the url as the path.
			if (ref != null && ref.get() != null) { // 缓存中
				final Drawable drawable = ref.get();
				Message msg = handler.obtainMessage(0, new ImageResult(drawable,url));
				handler.sendMessage(msg);
				
			} else if (ViewUtil.isSdCardExist()
					&& ViewUtil.existFile(new StringBuilder(imageDir)
							.append(imageName).toString())) { // SDcard中
				// The file exists, so it is decoded on the pool. An OutOfMemoryError from decoding
				// is caught and becomes an error callback instead of ending the task.
				runInPool(new Runnable() {
					
					@Override
					public void run() {
						final String path = new StringBuilder(imageDir).append(imageName).toString();
						Drawable drawable = null;
						try {
							drawable = BitmapDrawable.createFromPath(path);
						} catch (OutOfMemoryError e) {
							e.printStackTrace();
						}
						
						if(drawable != null) {
							// Cached under the full file path, which is also the path reported to
							// the listener.
							imageCache.put(path, new SoftReference<Drawable>(drawable));
							Message msg = handler.obtainMessage(0, new ImageResult(drawable,path));
							handler.sendMessage(msg);
						} else {
							// On failure, the original url is posted, and errorHandler passes it
							// to onError as the message.
							Message msg = errorHandler.obtainMessage(0, url);
							errorHandler.sendMessage(msg);
						}
					}
				});
				
			} else {// 网络读取
				// With neither a cache entry nor a file, the image is downloaded on the pool; null
				// from loadImageFromUrl means the download or the decode failed.
				runInPool(new Runnable() {
					
					@Override
					public void run() {
						Drawable drawable = loadImageFromUrl(url, size);
						if(drawable != null) {
							String path = null;
							if (ViewUtil.isSdCardExist()) { // 保存
								// Saves the decoded image as imageName in imageDir; a null return
								// leaves path null.
								path = ViewUtil.saveImageFile(
										imageDir,
										BitmapUtil
												.drawableToBitmap(drawable),
										imageName);
							}
							// With no saved file, the url serves as both the cache key and the
							// reported path.
							if (path == null) { // 没有SD路径
								path = url;
							}

							imageCache.put(path,
									new SoftReference<Drawable>(drawable));
							Message msg = handler.obtainMessage(0,
									new ImageResult(drawable, path));
							handler.sendMessage(msg);
						} else {
							Message msg = errorHandler.obtainMessage(0, url);
							errorHandler.sendMessage(msg);
						}
					}
				});
			}

		} catch (OutOfMemoryError e) {
			// Only an OutOfMemoryError thrown on the calling thread during setup lands here;
			// errors inside pool tasks never reach this catch.
			e.printStackTrace();
		}
	}
	
	/**
	 * 读取图片--简单结构
	 *  */
	public void startService(final String url, final int size, final int i,
			final OnImageLoadListener onImageLoadListener) {
		try {
			// This variant neither checks nor updates urls, so repeated calls for one url each
			// start their own load and each get a callback.
			if (url == null || "".equals(url)){
				return;
			}
			
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if(onImageLoadListener != null){
						ImageResult result = (ImageResult)msg.obj;
						// The listener gets back the single index i, so one listener can serve
						// many items.
						onImageLoadListener.onImageLoad(result.drawable, result.path, i);
					}
				}
			};
			
			final Handler errorHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					String msgStr = msg.obj.toString();
					if(onImageLoadListener != null){
						onImageLoadListener.onError(msgStr, i);
					}
				}
			};
			
			final SoftReference<Drawable> ref = imageCache.get(url);
			final String imageDir = ViewUtil.getImageDirectory();
			final String imageName = (url.indexOf(imageDir) != -1) ? ViewUtil
					.getImageName(url) : (size + ViewUtil.getImageName(url));
			
			if (ref != null && ref.get() != null) { // 缓存中
				final Drawable drawable = ref.get();
				Message msg = handler.obtainMessage(0, new ImageResult(drawable,url));
				handler.sendMessage(msg);
				
			} else if (ViewUtil.isSdCardExist()
					&& ViewUtil.existFile(new StringBuilder(imageDir)
							.append(imageName).toString())) { // SDcard中
				runInPool(new Runnable() {
					
					@Override
					public void run() {
						final String path = new StringBuilder(imageDir).append(imageName).toString();
						Drawable drawable = null;
						try {
							// Same file-decode path as the hierarchical variant; only the callback
							// signature differs.
							drawable = BitmapDrawable.createFromPath(path);
						} catch (OutOfMemoryError e) {
							e.printStackTrace();
						}
						
						if(drawable != null) {
							imageCache.put(path, new SoftReference<Drawable>(drawable));
							Message msg = handler.obtainMessage(0, new ImageResult(drawable,path));
							handler.sendMessage(msg);
						} else {
							Message msg = errorHandler.obtainMessage(0, url);
							errorHandler.sendMessage(msg);
						}
					}
				});
				
			} else {// 网络读取
				runInPool(new Runnable() {
					
					@Override
					public void run() {
						Drawable drawable = loadImageFromUrl(url, size);
						if(drawable != null) {
							String path = null;
							if (ViewUtil.isSdCardExist()) { // 保存
								path = ViewUtil.saveImageFile(
										imageDir,
										BitmapUtil
												.drawableToBitmap(drawable),
										imageName);
							}
							if (path == null) { // 没有SD路径
								path = url;
							}

							imageCache.put(path,
									new SoftReference<Drawable>(drawable));
							Message msg = handler.obtainMessage(0,
									new ImageResult(drawable, path));
							handler.sendMessage(msg);
						} else {
							Message msg = errorHandler.obtainMessage(0, url);
							errorHandler.sendMessage(msg);
						}
					}
				});
			}

		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
	}

	/**
	 * 同步读取图片--层次结构
	 *  */
	public void startSynchronizedService(final String url,final int size,final int i, final int j,final OnHierarchyImageLoadListener onHierarchyImageLoadListener){

		try {

			// This variant also skips the urls check. It returns before the load finishes, with
			// file and network reads on the pool and results delivered through the handlers.
			if(url == null || "".equals(url)) return;

			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if(onHierarchyImageLoadListener != null){
						ImageResult result = (ImageResult) msg.obj;
						onHierarchyImageLoadListener.onImageLoad(result.drawable,result.path, i, j);
					}
				}
			};
			
			final Handler errorHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					String msgStr = msg.obj.toString();
					if(onHierarchyImageLoadListener != null){
						onHierarchyImageLoadListener.onError(msgStr, i, j);
					}
				}
			};
			
			final SoftReference<Drawable> ref = imageCache.get(url);
			final String imageDir = ViewUtil.getImageDirectory();
			final String imageName = (url.indexOf(imageDir) != -1) ? ViewUtil
					.getImageName(url) : (size + ViewUtil.getImageName(url));

			if (ref != null && ref.get() != null) { // 缓存中
				final Drawable drawable = ref.get();
				Message msg = handler.obtainMessage(0, new ImageResult(drawable,url));
				handler.sendMessage(msg);

			} else if (ViewUtil.isSdCardExist()
					&& ViewUtil.existFile(new StringBuilder(imageDir)
							.append(imageName).toString())) { // SDcard中

				runInPool(new Runnable() {
					
					@Override
					public void run() {
						final String path = new StringBuilder(imageDir).append(imageName).toString();
						Drawable drawable = null;
						try {
							drawable = BitmapDrawable.createFromPath(path);
						} catch (OutOfMemoryError e) {
							e.printStackTrace();
						}
						
						if(drawable != null) {
							imageCache.put(path, new SoftReference<Drawable>(drawable));
							Message msg = handler.obtainMessage(0, new ImageResult(drawable,path));
							handler.sendMessage(msg);
						} else {
							Message msg = errorHandler.obtainMessage(0, url);
							errorHandler.sendMessage(msg);
						}
					}
				});
				
			} else {// 网络读取
				runInPool(new Runnable() {
					
					@Override
					public void run() {
						Drawable drawable = loadImageFromUrl(url, size);
						if(drawable != null) {
							String path = null;
							if (ViewUtil.isSdCardExist()) { // 保存
								path = ViewUtil.saveImageFile(
										imageDir,
										BitmapUtil
												.drawableToBitmap(drawable),
										imageName);
							}
							if (path == null) { // 没有SD路径
								path = url;
							}

							imageCache.put(path,
									new SoftReference<Drawable>(drawable));
							Message msg = handler.obtainMessage(0,
									new ImageResult(drawable, path));
							handler.sendMessage(msg);
						} else {
							Message msg = errorHandler.obtainMessage(0, url);
							errorHandler.sendMessage(msg);
						}
					}
				});
			}

		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
	}

	/**
	 * 同步读取图片--简单结构
	 *  */
	public void startSynchronizedService(final String url, final int size, final int i,
			final OnImageLoadListener onImageLoadListener) {
		// Deduplicates like the first hierarchical variant, but the check and the add run before
		// the try block.
		if (url == null || "".equals(url) || urls.contains(url)){
			return;
		}
		urls.add(url);
		try {
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if(onImageLoadListener != null){
						ImageResult result = (ImageResult) msg.obj;
						urls.remove(url);
						onImageLoadListener.onImageLoad(result.drawable,result.path, i);
					}
				}
			};
			
			final Handler errorHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					String msgStr = msg.obj.toString();
					urls.remove(url);
					if(onImageLoadListener != null){
						onImageLoadListener.onError(msgStr, i);
					}
				}
			};
			
			final SoftReference<Drawable> ref = imageCache.get(url);
			final String imageDir = ViewUtil.getImageDirectory();
			final String imageName = (url.indexOf(imageDir) != -1) ? ViewUtil
					.getImageName(url) : (size + ViewUtil.getImageName(url));

			if (ref != null && ref.get() != null) { // 缓存中
				final Drawable drawable = ref.get();
				Message msg = handler.obtainMessage(0, new ImageResult(
						drawable, url));
				handler.sendMessage(msg);

			} else if (ViewUtil.isSdCardExist()
					&& ViewUtil.existFile(new StringBuilder(imageDir)
							.append(imageName).toString())) { // SDcard中

				runInPool(new Runnable() {

					@Override
					public void run() {
						final String path = new StringBuilder(imageDir).append(
								imageName).toString();
						Drawable drawable = null;
						try {
							drawable = BitmapDrawable.createFromPath(path);
						} catch (OutOfMemoryError e) {
							e.printStackTrace();
						}

						if (drawable != null) {
							imageCache.put(path, new SoftReference<Drawable>(
									drawable));
							Message msg = handler.obtainMessage(0,
									new ImageResult(drawable, path));
							handler.sendMessage(msg);
						} else {
							Message msg = errorHandler.obtainMessage(0, url);
							errorHandler.sendMessage(msg);
						}
					}
				});

			} else {// 网络读取
				runInPool(new Runnable() {

					@Override
					public void run() {
						Drawable drawable = loadImageFromUrl(url, size);
						if (drawable != null) {
							String path = null;
							if (ViewUtil.isSdCardExist()) { // 保存
								path = ViewUtil.saveImageFile(
										imageDir,
										BitmapUtil.drawableToBitmap(drawable),
										imageName);
							}
							if (path == null) { // 没有SD路径
								path = url;
							}

							imageCache.put(path,
									new SoftReference<Drawable>(drawable));
							Message msg = handler.obtainMessage(0,
									new ImageResult(drawable, path));
							handler.sendMessage(msg);
						} else {
							Message msg = errorHandler.obtainMessage(0, url);
							errorHandler.sendMessage(msg);
						}
					}
				});
			}

		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Carries a loaded Drawable and the key it was cached under (a file path or the url) from a
	 * pool task to the success handler through Message.obj.
	 */
	class ImageResult{
		
		public Drawable drawable;
		public String path;
		
		public ImageResult(Drawable drawable,String path) {
			this.drawable = drawable;
			this.path = path;
		}
		
	}

	
	//-----------------加载层次图片监听
	public interface OnHierarchyImageLoadListener{
		/**
		 * i and j are the indices passed to startService, returned unchanged so the caller can
		 * find the target.
		 */
		public void onImageLoad(Drawable drawable, String cachePath, int i, int j);
		/**
		 * msg is the url that failed to load.
		 */
		public void onError(String msg, int i, int j);
	}

	//-----------------加载集合图片监听
	public interface OnImageLoadListener {
		/**
		 * i is the index given to startService, echoed back so the caller can match the result.
		 */
		public void onImageLoad(Drawable drawable, String cachePath, int i);
		/**
		 * msg is the url whose load failed.
		 */
		public void onError(String msg, int i);
	}
	
}
