/*
 * Binds Java to a set of native libraries that are loaded when the class is first initialized, and
 * exposes their functions as instance methods. The static block tries each library in turn and
 * catches load failures, so class initialization itself does not fail; a failure is only written
 * to the log under the tag "Sona". Callers create a Dlna object and call its native methods. The
 * int-returning methods hand back a value produced in native code, and the String-returning ones
 * hand back text built there.
 */
package com.syvorix.api;

import android.util.Log;

public class Dlna {
	static {
		// Each library gets its own try block, so a missing one does not stop the later loads or
		// throw from the static initializer; the loads run in the order written.
		try {
			System.loadLibrary("netlog");
		} catch (UnsatisfiedLinkError e) {
			// The blank and framed lines make the failure stand out in logcat; the exception
			// itself is dropped, so a missing library surfaces again only when one of its native
			// methods is called.
			Log.e("Sona","                                                                                            ");
			Log.e("Sona","============================================================================================");
			Log.e("Sona","|                                                                                          |");
			Log.e("Sona","|   java.lang.UnsatisfiedLinkError: Couldn't load netlog.so, findLibrary returned null   |");
			Log.e("Sona","|                                                                                          |");
			Log.e("Sona","============================================================================================");
			Log.e("Sona","                                                                                            ");
		}
		try {
			System.loadLibrary("ixml");
		} catch (UnsatisfiedLinkError e) {
			Log.e("Sona","                                                                                            ");
			Log.e("Sona","============================================================================================");
			Log.e("Sona","|                                                                                          |");
			Log.e("Sona","|   java.lang.UnsatisfiedLinkError: Couldn't load ixml.so, findLibrary returned null   |");
			Log.e("Sona","|                                                                                          |");
			Log.e("Sona","============================================================================================");
			Log.e("Sona","                                                                                            ");
		}
		try {
			System.loadLibrary("threadutil");
		} catch (UnsatisfiedLinkError e) {
			Log.e("Sona","                                                                                            ");
			Log.e("Sona","============================================================================================");
			Log.e("Sona","|                                                                                          |");
			Log.e("Sona","|   java.lang.UnsatisfiedLinkError: Couldn't load threadutil.so, findLibrary returned null   |");
			Log.e("Sona","|                                                                                          |");
			Log.e("Sona","============================================================================================");
			Log.e("Sona","                                                                                            ");
		}
		try {
			System.loadLibrary("upnp");
		} catch (UnsatisfiedLinkError e) {
			Log.e("Sona","                                                                                            ");
			Log.e("Sona","============================================================================================");
			Log.e("Sona","|                                                                                          |");
			Log.e("Sona","|   java.lang.UnsatisfiedLinkError: Couldn't load upnp.so, findLibrary returned null   |");
			Log.e("Sona","|                                                                                          |");
			Log.e("Sona","============================================================================================");
			Log.e("Sona","                                                                                            ");
		}
		try {
			System.loadLibrary("ushare");
		} catch (UnsatisfiedLinkError e) {
			Log.e("Sona","                                                                                            ");
			Log.e("Sona","============================================================================================");
			Log.e("Sona","|                                                                                          |");
			Log.e("Sona","|   java.lang.UnsatisfiedLinkError: Couldn't load ushare.so, findLibrary returned null   |");
			Log.e("Sona","|                                                                                          |");
			Log.e("Sona","============================================================================================");
			Log.e("Sona","                                                                                            ");
		}
		try {
			System.loadLibrary("dlnamdc");
		} catch (UnsatisfiedLinkError e) {
			Log.e("Sona","                                                                                            ");
			Log.e("Sona","============================================================================================");
			Log.e("Sona","|                                                                                          |");
			Log.e("Sona","|   java.lang.UnsatisfiedLinkError: Couldn't load dlnamdc.so, findLibrary returned null   |");
			Log.e("Sona","|                                                                                          |");
			Log.e("Sona","============================================================================================");
			Log.e("Sona","                                                                                            ");
		}
		try {
			// upnp is requested a second time here; repeating a load for a library already loaded
			// through the same class loader is ignored, so this normally returns at once and the
			// catch runs only when the library is still not loaded.
			System.loadLibrary("upnp");
		} catch (UnsatisfiedLinkError e) {
			Log.e("Sona","                                                                                            ");
			Log.e("Sona","============================================================================================");
			Log.e("Sona","|                                                                                          |");
			Log.e("Sona","|   java.lang.UnsatisfiedLinkError: Couldn't load libupnp.so, findLibrary returned null   |");
			Log.e("Sona","|                                                                                          |");
			Log.e("Sona","============================================================================================");
			Log.e("Sona","                                                                                            ");
		}
	}
	/**
	 * Like every method below, this is an instance method implemented natively; if its library
	 * failed to load above, calling it throws UnsatisfiedLinkError at the call site rather than at
	 * class load.
	 */
	public native int dlnainit(String name,String udn,String path,int port);

	public native int dlnaPushMusic(String url,String name,String meta);

	public native int dlnaSetVolume(String UDN,int volume);

	/**
	 * mute is an int rather than a boolean, so the values it accepts are decided on the native
	 * side, not checked here.
	 */
	public native int dlnaSetMute(String UDN,int mute);

	public native int dlnaStop(String UDN);

	public native int dlnaPause(String UDN);

	public native int dlnaPaly(String UDN);

	public native int dlnaSubscribe(String UDN);

	/**
	 * time travels as a String, so its format is interpreted natively rather than checked in Java.
	 */
	public native int dlnaSeek(String UDN,String time);
	
	/**
	 * Returns a String built in native code; nothing here parses it or checks it for null.
	 */
	public native String dlnaGetValue(String UDN,String Value);

	public native int serverStart();

	/**
	 * addMiderFile2 takes one more string than addMiderFile; both pass their arguments unchanged
	 * to native code.
	 */
	public native int addMiderFile2(String lpe,String lps,String url);

	public native int addMiderFile(String lpe,String url);
	
	/**
	 * getRenderers and getMediaServers take no arguments and return their whole result as a single
	 * native-built String, which callers must parse themselves.
	 */
	public native String getRenderers();
	
	public native String getMediaServers();
	
	public native String getFileInfo(String idx,String filter);
	
	/**
	 * index and resquest are plain ints handed to native code with no range check in Java, so
	 * negative or oversized values reach the native side unchanged.
	 */
	public native String browseFiles(String objectID,String filter,int index,int resquest);
	
}
