/*
 * Chooses a mobile-data HTTP proxy for the phone's SIM. GetMobileCardType maps the SIM operator
 * string to one of three card-type constants, and GetProxyAddress turns a card type into a proxy
 * URL. isNetworkCMWap reports whether the active network's APN is one of two WAP APN names. The
 * methods share no state, and callers combine them as needed.
 */
package com.pelmelio.webInterface;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class ConnectionManager {
	public static final int CARD_TYPE_MOBILE = 0;
	public static final int CARD_TYPE_UNICOM = 1;
	public static final int CARD_TYPE_TELCOM = 2;

	public final static String MOBILE_CMWAP_ADDR = "http://10.0.0.172:80";
	public final static String UNICOM_CMWAP_ADDR = "http://10.0.0.172:80";
	public final static String TELCOM_CMWAP_ADDR = "http://10.0.0.200:80";

	/**
	 * Any operator string other than the two matched codes, including an empty one, falls back to
	 * CARD_TYPE_MOBILE.
	 */
	public static int GetMobileCardType(Context context) {
		int iCardType = CARD_TYPE_MOBILE;

		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String IMSI = tm.getSimOperator();
		if (IMSI.length() > 0) {
			if (IMSI.equals("46001")) {
				iCardType = CARD_TYPE_UNICOM;
			} else if (IMSI.equals("46003")) {
				iCardType = CARD_TYPE_TELCOM;
			}
		}

		return iCardType;
	}

	/**
	 * An unknown card type such as 7 hits the default branch and keeps the initial MOBILE proxy.
	 */
	public static String GetProxyAddress(int iCardType) {
		String sProxyAddr = MOBILE_CMWAP_ADDR;
		switch (iCardType) {
		case CARD_TYPE_MOBILE:
			sProxyAddr = MOBILE_CMWAP_ADDR;
			break;
		case CARD_TYPE_UNICOM:
			sProxyAddr = UNICOM_CMWAP_ADDR;
			break;
		case CARD_TYPE_TELCOM:
			sProxyAddr = TELCOM_CMWAP_ADDR;
			break;
		default:
			break;
		}

		return sProxyAddr;
	}

	// 检测当前网络是否是CMWAP接入
	public static boolean isNetworkCMWap(Context context) {
		boolean isCMWap = false;
		if (context != null) {
			ConnectivityManager connect = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// With no context or no active network the result is false; the APN name is compared
			// ignoring case, so "CMWAP" also matches.
			NetworkInfo networkInfo = connect.getActiveNetworkInfo();
			if (networkInfo != null) {
				String apn = networkInfo.getExtraInfo();
				if ("cmwap".equalsIgnoreCase(apn)
						|| "uniwap".equalsIgnoreCase(apn)) {
					isCMWap = true;
				}
			}
		}
		return isCMWap;
	}

}
