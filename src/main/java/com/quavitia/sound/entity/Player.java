/*
 * Discovered playback device entry; getReadableName prefixes a controlled-mode marker and uses
 * deviceId when name is null.
 */
package com.quavitia.sound.entity;

import java.io.Serializable;

public class Player implements Serializable {
	public String ip;
	public String deviceId;
	public String name;

	public boolean inControlledMode;

	public String getReadableName() {
		return  (inControlledMode ? "[受控]" : "") +
				(name == null ? deviceId : name);
	}
}
