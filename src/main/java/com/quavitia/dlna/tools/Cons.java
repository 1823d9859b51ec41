/*
 * Holds the action names sent to the native DLNA value query to choose what to read from a
 * renderer. DlnaTools' polling thread sends the media-info name to learn the renderer's current
 * track.
 */
package com.quavitia.dlna.tools;

public class Cons {

	public static final String DLNA_VALUE_GET_DEVICE_CAPABILITIES = "GetDeviceCapabilities";
	public static final String DLNA_VALUE_GET_POSITION_INFO = "GetPositionInfo";
	public static final String DLNA_VALUE_GET_MEDIA_INFO = "GetMediaInfo";
	public static final String DLNA_VALUE_GET_TRANSPORT_INFO = "GetTransportInfo";
	public static final String DLNA_VALUE_GET_TRANSPORT_SETTINGS = "GetTransportSettings";
	public static final String DLNA_VALUE_GET_CURRENT_TRANSPORT_ACTIONS = "GetCurrentTransportActions";
	public static final String DLNA_VALUE_GET_MUTE = "GetMute";
	public static final String DLNA_VALUE_GET_VOLUME = "GetVolume";
	public static final String DLNA_VALUE_LIST_PRESETS = "ListPresets";
}
