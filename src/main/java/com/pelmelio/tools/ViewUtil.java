/*
 * Static helpers for an Android app's screens. They build confirmation dialogs, selector
 * drawables, phone-number strings and camera, album and crop intents. They also manage a folder
 * tree "czz" under external storage, with images, videos, apks and tickets subfolders. The cache
 * helpers walk that tree on a worker thread and report back through a Handler bound to the calling
 * thread's Looper, so they must be started from a Looper thread such as the main thread. The photo
 * flow runs in order: startSystemCameraActivity returns the target path,
 * startCameraTailorImageActivity crops that file, and getTailorBitmap reads the result.
 */
package com.pelmelio.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.pelmelio.custom.view.CustomDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

public class ViewUtil {

	/**
	 * 清除缓存
	 */
	public static void clearCacheFile(Context context,
			DialogUtil.OnLeftButtonListener leftButtonListener){
		DialogUtil.showAlertDialog(context, "是否清除缓存？", leftButtonListener,
				new DialogUtil.OnRightButtonListener() {
					
					@Override
					public void onClick(CustomDialog dialog) {
						DialogUtil.dismissDialog(dialog);
					}
				});
	}
	
	/** 生成系统裁剪图片 */
	private static Intent createSystemTailorImageIntent(Uri imageUri){
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(imageUri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		intent.putExtra("return-data", true);
		intent.putExtra("noFaceDetection", true);
		return intent;
	}
	
	/**
	 * functiondescription:系统缓存的清除
	 * 
	 * @param dir
	 */
	public static void deleteAllFile(File dir) {
		File[] files = dir.listFiles();
		// listFiles returns null when dir is not a directory or cannot be read.
		if (files == null) {
			return;
		}
		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory()) {
				// Any directory named "tickets", at any depth, is kept with its contents, matching
				// the skip in getFileSize.
				if(!"tickets".equals( files[i].getName())){
					deleteAllFile(files[i]);
				}
			} else {
				System.out.println("删除文件 ==> " + files[i].getAbsolutePath());
				files[i].delete();
			}
		}
	}

	/**
	 * 将dp转换成px
	 */
	public static int dip(Context context, int dp) {
		return DisplayUtil.dipToPx(context, dp);
	}

	public static boolean existFile(String path) {
		File file = new File(path);
		return file.exists();
	}

	/**
	 * 退出应用
	 */
	public static void exitApp(final Context context) {
		DialogUtil.showAlertDialog(context, "确认关闭软件?",
				new DialogUtil.OnLeftButtonListener() {

					@Override
					public void onClick(CustomDialog dialog) {
						DialogUtil.dismissDialog(dialog);
						((Activity)context).finish();
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				}, new DialogUtil.OnRightButtonListener() {

					@Override
					public void onClick(CustomDialog dialog) {
						DialogUtil.dismissDialog(dialog);
					}
				});
	}

	/**
	 * 功能描述：获安装包的保存目录
	 */
	public static String getApkDirectory() {
		String apkDirectory = getSdCardDirectory() + "czz" + File.separator
				+ "apks";
		File file = new File(apkDirectory);
		if (!file.exists()) {
			file.mkdirs();
		}
		return apkDirectory + File.separator;
	}
	
	/**
	 * 获取缓存大小
	 * 
	 * @param dir
	 */
	public static long getFileSize(File dir) {
		long size = 0;
		File[] files = dir.listFiles();
		if (files == null) {
			return size;
		}
		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory()) {
				if(!"tickets".equals( files[i].getName())){
					size = size + getFileSize(files[i]);
				}
			} else {
				System.out.println(files[i].getAbsolutePath() + "----"
						+ files[i].length());
				size += files[i].length();
			}
		}
		return size;
	}
	
	/**
	 * 图片保存的目录
	 */
	public static String getImageDirectory() {
		String imageDirectory = getSdCardDirectory() + "czz" + File.separator
				+ "images";
		File file = new File(imageDirectory);
		if (!file.exists()) {
			file.mkdirs();
		}
		return imageDirectory + File.separator;
	}
	
	/**
	 * 得到图片名称
	 */
	public static String getImageName(String path){
		String imageName = path.substring(path.lastIndexOf("/")+1, path.length());
		return imageName;
	}
	
	/**
	 * 获取所有的手机号码
	 */
	public static String[] getPhoneStringNumbers(String phoneNumbers){
		String[] numbers = null;
		if(phoneNumbers!=null && !"".equals(phoneNumbers)){
			if(phoneNumbers.indexOf("##")!=-1){
				numbers = phoneNumbers.split("##");
			}else{
				numbers = new String[]{
					phoneNumbers	
				};
			}
		}
		return numbers;
	}
	
	/**
	 * 获取随机名称作为图片名称
	 */
	public static String getRandomImageName(){
		// The ".png" suffix makes saveImageFile keep the name and compress as PNG.
		return UUID.randomUUID()+".png";
	}
	
	/**
	 * 功能描述：获取SdCard的目录路径功能描述
	 */
	public static String getSdCardDirectory() {
		return Environment.getExternalStorageDirectory() + File.separator;
	}
	
	/**
	 * 获取裁剪后的Bitmap
	 */
	public static Bitmap getTailorBitmap(Intent intent){
		Bitmap bitmap = intent.getParcelableExtra("data");
		return bitmap;
	}
	
	/**
	 * 选票图片保存的目录
	 */
	public static String getTicketDirectory() {
		String ticketDirectory = getSdCardDirectory() + "czz" + File.separator
				+ "tickets";
		File file = new File(ticketDirectory);
		if (!file.exists()) {
			file.mkdirs();
		}
		return ticketDirectory + File.separator;
	}
	
	/**
	 * 视频保存的目录
	 */
	public static String getVideoDirectory() {
		String videoDirectory = getSdCardDirectory() + "czz" + File.separator
				+ "videos";
		File file = new File(videoDirectory);
		if (!file.exists()) {
			file.mkdirs();
		}
		return videoDirectory + File.separator;
	}
	
	/**
	 * 得到视频的后缀
	 */
	public static String getVideoSuffix(String path){
		String suffix = null;
		// "clip.mp4" gives ".mp4"; a path with no dot gives "." plus the whole path, since
		// lastIndexOf returns -1.
		if(path!=null && !"".equals(path)){
			suffix = "." + path.substring(path.lastIndexOf(".")+1, path.length()) ;
		}
		return suffix;
	}

	/**
	 * 功能描述：SdCard是否存在
	 */
	public static boolean isSdCardExist() {
		// "mounted" is the value of Environment.MEDIA_MOUNTED.
		return Environment.getExternalStorageState().equals("mounted");
	}

	/**
	 * getLeft/getRight/getTop/getBottom are relative to the parent, so x and y must be in the
	 * parent's coordinates; edges count as inside.
	 */
	public static boolean isTouchView(View view, int x, int y) {
		if (view == null) {
			return false;
		} else if (x >= view.getLeft() && x <= view.getRight()
				&& y <= view.getBottom() && y >= view.getTop()) {
			return true;
		}
		return false;
	}
	

	/**
	 * 生成StateListDrawable
	 */
	public static StateListDrawable newSelector(Context context, int idNormal,
			int idPressed, int idFocused, int idUnable) {
		
		StateListDrawable bg = new StateListDrawable();
		Drawable normal = idNormal == -1 ? null : context.getResources()
				.getDrawable(idNormal);
		Drawable pressed = idPressed == -1 ? null : context.getResources()
				.getDrawable(idPressed);
		Drawable focused = idFocused == -1 ? null : context.getResources()
				.getDrawable(idFocused);
		Drawable unable = idUnable == -1 ? null : context.getResources()
				.getDrawable(idUnable);
		
		bg.addState(new int[] { android.R.attr.state_pressed,
				android.R.attr.state_enabled }, pressed);
		bg.addState(new int[] { android.R.attr.state_enabled,
				android.R.attr.state_focused }, focused);
		bg.addState(new int[] { android.R.attr.state_enabled }, normal);
		// An enabled view already matched the entry above, so this one only applies to views that
		// are focused but disabled.
		bg.addState(new int[] { android.R.attr.state_focused }, focused);
		bg.addState(new int[] { -android.R.attr.state_enabled }, unable);
		// The empty set matches every state and acts as the fallback.
		bg.addState(new int[] {}, normal);
		return bg;
	}
	
	public static StateListDrawable newSelector(Context context,Drawable normalDrawable,Drawable pressedDrawable){
		StateListDrawable bg = new StateListDrawable();
		Drawable normal =normalDrawable;
		Drawable pressed =pressedDrawable;
		bg.addState(new int[] { android.R.attr.state_pressed,
				android.R.attr.state_enabled }, pressed);
		bg.addState(new int[] { android.R.attr.state_enabled }, normal);
		bg.addState(new int[] {}, normal);
		return bg;
	}

	/**
	 * ["1","2","3"] gives "1,2,3", a single entry gives "1", and null or empty gives "".
	 */
	public static String phoneArrayToString(String[] phoneNumbers) {
		String phone = "";
		if (phoneNumbers == null || phoneNumbers.length == 0) {
			return phone;
		} else {
			for (int i = 0; i < phoneNumbers.length; i++) {
				phone += phoneNumbers[i];
				if(phoneNumbers.length>=2){
					if(phoneNumbers.length-1!=i){
						phone+=",";
					}
				}
			}
		}
		return phone;
	}

	/**
	 * 保存图片
	 */
	public static String saveImageFile(String savePath, Bitmap bitmap,
			String fileName) {
		String absolutePath = null;
		try {
			// "photo" becomes "photo.png" and is written as PNG; only a ".jpg" name selects JPEG.
			// Quality 100 is used for both formats.
			if (!fileName.endsWith(".jpg") && !fileName.endsWith(".png")) {
				fileName += ".png";
			}
			Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;
			if (fileName.endsWith(".jpg")) {
				format = Bitmap.CompressFormat.JPEG;
			}
			absolutePath = savePath + fileName;
			if (!new File(savePath).exists()) {
				new File(savePath).mkdirs();
			}
			File file = new File(absolutePath);
			file.createNewFile();
			FileOutputStream stream = new FileOutputStream(file);
			try {
				if (bitmap.compress(format, 100, stream)) {
					stream.flush();
				} else {
					absolutePath = null;
				}
			} finally {
				stream.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			absolutePath = null;
		} catch (IOException e) {
			e.printStackTrace();
			absolutePath = null;
		} catch (NullPointerException e) {
			e.printStackTrace();
			absolutePath = null;
		}
		return absolutePath;
	}
	
	/**
	 * 电话号码选择
	 */
	public static void showCallSeletionDialog(final Context context,final String[] numbers){
		new AlertDialog.Builder(context)
		.setTitle("请选择呼叫号码")
		.setItems(numbers, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				SystemUitl.call(context, numbers[which]);
			}
		})
		.setNegativeButton("返回", null)
		.show();
	}
	
	/**
	 * 调用系统的裁剪对话框
	 */
	public static void startCameraTailorImageActivity(Context context,String cameraImageName,int requestCode) throws ImageNotExistException{
		if(cameraImageName==null){
			throw new ImageNotExistException("Image Not Null");
		}
		File imageFile = new File(cameraImageName);
		if(!imageFile.exists()){
			throw new ImageNotExistException("Image Not Exist Exception");
		}
		Intent intent = createSystemTailorImageIntent(Uri.fromFile(imageFile));
		((Activity)context).startActivityForResult(intent, requestCode);
	}
	
	/**
	 *  清除系统缓存文件大小
	 */
	public static void startClearSystemCacheFileSizeListener(final OnClearSystemCacheFileSizeListener onClearSystemCacheFileSizeListener){
		// Created on the calling thread so onSuccess runs there rather than on the worker thread.
		final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(onClearSystemCacheFileSizeListener!=null){
					onClearSystemCacheFileSizeListener.onSuccess();
				}
			}
		};
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String imageCachName = getSdCardDirectory()+"czz";
				File file = new File(imageCachName);
				// onSuccess is sent whether or not the deletion threw, so the listener cannot tell
				// success from failure.
				try{
					deleteAllFile(file);
					Message message = new Message();
					handler.sendMessage(message);
				}catch(Exception e){
					Message message = new Message();
					handler.sendMessage(message);
					e.printStackTrace();
				}
			}
		}).start();
	}
	/**
	 * 调用系统的裁剪对话框
	 */
	public static void startPhotoAlbumTailorImageActivity(Context context,Intent intent,int requestCode) throws ImageNotExistException{
		try{
			Intent tailorImageIntent  = createSystemTailorImageIntent(intent.getData());
			((Activity)context).startActivityForResult(tailorImageIntent, requestCode);
		}catch(NullPointerException e){
			e.printStackTrace();
			throw new ImageNotExistException("Image Not Null");
		}
	}
	
	/**
	 *  查询系统缓存文件大小
	 */
	public static void startQuerySystemCacheFileSize(final OnQuerySystemCacheFileSizeListener onQuerySystemCacheFileSizeListener){
		final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// The worker always puts an autoboxed long in obj, so this unboxing cast holds.
				long size = (Long)msg.obj;
				double mb = 0;
				if(size!=0){
					// Uses decimal megabytes: 2,500,000 bytes gives 2.5.
					mb = size/1000000.0;
				}
				if(onQuerySystemCacheFileSizeListener!=null){
					onQuerySystemCacheFileSizeListener.onSuccess(mb);
				}
			}
		};
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				long size = 0;
				String imageCachName = getSdCardDirectory()+"czz";
				File file = new File(imageCachName);
				try{
					size = getFileSize(file);
					Message message = new Message();
					message.obj = size;
					handler.sendMessage(message);
				}catch(Exception e){
					Message message = new Message();
					message.obj = size;
					handler.sendMessage(message);
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * 调用系统相机
	 */
	public static String startSystemCameraActivity(Context context,String cameraImageName,int requestCode) throws SdCardNotExistException{
		if(!isSdCardExist()){
			throw new SdCardNotExistException("SdCard Not Exist Exception");
		}
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		String cameraImagePath = getImageDirectory()+cameraImageName;
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraImagePath)));
		((Activity)context).startActivityForResult(cameraIntent,requestCode);
		return cameraImagePath;
	}
	
	/**
	 * 调用系统相册 
	 */
	public static void startSystemPhotoAlbumActivity(Context context,int requestCode){
		try{
			// Without a matching picker, startActivityForResult throws ActivityNotFoundException,
			// which is shown as a toast instead.
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);// "android.intent.action.GET_CONTENT"
			intent.setType("image/*");// 开启Pictures画面Type设定为image
			((Activity)context).startActivityForResult(intent, requestCode);
		}catch(ActivityNotFoundException anf){
			toast(context,"没有找到照片");
			anf.printStackTrace();
		}
	}

	public static void toast(Context context, String content) {
		Toast.makeText(context, content, Toast.LENGTH_LONG).show();
	}

	public interface OnClearSystemCacheFileSizeListener{
		void onSuccess();
	}
	
	public interface OnQuerySystemCacheFileSizeListener{
		void onSuccess(double mb);
	}
	
	public static class ImageNotExistException extends Exception{
		private static final long serialVersionUID = 1L;
		public ImageNotExistException(String detailMessage){
			super(detailMessage);
		}
	}
	
	public static class SdCardNotExistException extends Exception{
		private static final long serialVersionUID = 1L;
		public SdCardNotExistException(String detailMessage){
			super(detailMessage);
		}
	}

}
