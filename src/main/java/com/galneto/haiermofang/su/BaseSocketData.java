/*
 * Concrete SocketData with no fields of its own, so its map can only name base-class properties;
 * the map-only constructor fixes the frame width at 64.
 */
package com.galneto.haiermofang.su;

import java.text.ParseException;
import java.util.Map;

public class BaseSocketData extends SocketData {
	public BaseSocketData(String msg, Map<Object, Object> map)
			throws ParseException {
		super(msg, map);
	}

	public BaseSocketData(Map<Object, Object> map) {
		super(map, 64);
	}

	public BaseSocketData(Map<Object, Object> map, int length) {
		super(map, length);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected <T extends SocketData> T getThis() {
		return (T) this;
	}

	@Override
	public String toString() {
		return super.toString() + "\n";
	}
}
