/*
 * Holds the Base64 alphabet and padding character used by Base64OutputStream.
 */
package arn.utils.baseB4;

import arn.utils.NotProguard;

@NotProguard
class Shared {
	
	static String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
	static char pad = '=';
	
}
