/*
 * Base for fixed-width socket messages whose field layout comes from a map of property name to
 * character position, given as "start" or "start~end" with both ends inclusive. The parsing
 * constructor slices a message by that layout and feeds each slice to the matching setter through
 * reflection. toString does the reverse: it reads the getters and writes their values into a
 * zero-filled string of the given length. Subclasses add properties with public get/set pairs and
 * implement getThis so the reflective calls run on them.
 */
package com.galneto.haiermofang.su;

import android.util.Log;

import java.lang.reflect.Method;
import java.text.ParseException;
import java.util.Map;

public abstract class SocketData {
	private String apparatusSerial;// 设备序列号
	private String controlCMD;// 控制命令
	private char controlCMDType = '0';// 控制命令类型
	private char dataPurpose = '0';// 数据用途
	private int dataSerial;// 数据流水号
	private char dataSource = '0';// 数据来源
	private char dataType = '0';// 数据类型
	/**
	 * Width of the string that toString builds; it stays 64 unless a length constructor sets it.
	 */
	private int length = 64;
	private Map<Object, Object> map;
	private Object retention_1 = "$0";// 保留字段
	private Object retention_2;// 保留字段
	private String uuid;

	/**
	 * For each key, the getter's return type picks the setter overload, so both must exist, be
	 * public and share one type. Example: position "2~4" slices msg.substring(2, 5), three
	 * characters, and "7" slices the one character at 7. Any failure, such as a missing method, a
	 * short message or a bad number, is logged and rethrown as ParseException with offset 0;
	 * fields set before the failure stay set.
	 */
	public SocketData(String msg,
			Map<Object, Object> map) throws ParseException {
		this.map = map;
		try {
			Class<? extends SocketData> clazz = getClass();
			for (Object key : map.keySet()) {
				Method getMethod = clazz.getMethod("get"
						+ toFirstUp(key.toString()));
				@SuppressWarnings("rawtypes")
				Class returnType = getMethod.getReturnType();
				Method setMethod = clazz.getMethod(
						"set" + toFirstUp(key.toString()), returnType);
				// The position is looked up by the key's string form, not the key object itself.
				String position = map.get(key.toString()).toString();
				String temp[] = position.split("~");
				int start = Integer.parseInt(temp[0]);
				int end = (temp.length == 2 ? Integer.parseInt(temp[1])
						: start) + 1;
				String s = msg.substring(start, end);
				setMethod.invoke(getThis(), getReturn(s, returnType));
			}
		} catch (Exception e) {
			Log.e("SocketData", msg);
			e.printStackTrace();
			throw new ParseException("数据解析错误,数据源不对!", 0);
		}
	}

	public SocketData(Map<Object, Object> map) {
		this.map = map;
	}

	public SocketData(Map<Object, Object> map, int length) {
		this.map = map;
		this.length = length;
	}

	/**
	 * Builds a run of length '0' characters; a length of 0 gives an empty string.
	 */
	private String createRetention(int length) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < length; i++) {
			sb.append(0);
		}
		return sb.toString();
	}

	/**
	 * Capitalises only the first letter, so "dataSerial" maps to getDataSerial; an empty key
	 * throws.
	 */
	private String toFirstUp(String string) {
		return string.substring(0, 1).toUpperCase() + string.substring(1);
	}

	public String getApparatusSerial() {
		return apparatusSerial;
	}

	public String getControlCMD() {
		return controlCMD;
	}

	public char getControlCMDType() {
		return controlCMDType;
	}

	public char getDataPurpose() {
		return dataPurpose;
	}

	public int getDataSerial() {
		return dataSerial;
	}

	public char getDataSource() {
		return dataSource;
	}

	public char getDataType() {
		return dataType;
	}

	public Object getRetention_1() {
		return retention_1;
	}

	public Object getRetention_2() {
		return retention_2;
	}

	/**
	 * 把字符串转换成 setter 参数的类型 (char/int/float), 其余类型原样返回字符串
	 */
	protected Object getReturn(String msg, Class<?> returnType) {
		// Example: "12" with int gives 12, while an empty string with char throws, which the
		// parsing constructor turns into a ParseException.
		Object value = msg;
		if ("char".equals(returnType.getName())) {
			value = msg.charAt(0);
		} else if ("int".equals(returnType.getSimpleName())) {
			value = Integer.parseInt(msg);
		} else if ("float".equals(returnType.getSimpleName())) {
			value = Float.parseFloat(msg);
		}
		return value;
	}

	protected abstract <T extends SocketData> T getThis();

	public String getUuid() {
		return uuid;
	}
	
	public void setApparatusSerial(String apparatusSerial) {
		this.apparatusSerial = apparatusSerial;
	}

	public void setControlCMD(String controlCMD) {
		this.controlCMD = controlCMD;
	}

	public void setControlCMDType(char controlCMDType) {
		this.controlCMDType = controlCMDType;
	}

	public void setDataPurpose(char dataPurpose) {
		this.dataPurpose = dataPurpose;
	}

	public void setDataSerial(int dataSerial) {
		this.dataSerial = dataSerial;
	}

	public void setDataSource(char dataSource) {
		this.dataSource = dataSource;
	}

	public void setDataType(char dataType) {
		this.dataType = dataType;
	}

	public void setRetention_1(Object retention_1) {
		this.retention_1 = retention_1;
	}

	public void setRetention_2(Object retention_2) {
		this.retention_2 = retention_2;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	@Override
	public String toString() {
		// Starts from this.length zeros; the loop-local length below is the slot width, not this
		// field. Errors are printed and swallowed, so the returned string holds whatever slots
		// were written before the failure.
		StringBuffer sb = new StringBuffer(createRetention(length));
		try {
			Class<? extends SocketData> clazz = getClass();
			for (Object key : map.keySet()) {
				Method getMethod = clazz.getMethod("get"
						+ toFirstUp(key.toString()));
				Object invoke = getMethod.invoke(getThis());
				String position = map.get(key.toString()).toString();
				String temp[] = position.split("~");
				int start = Integer.parseInt(temp[0]);
				int end = temp.length == 2 ? Integer.parseInt(temp[1]) : start;
				int length = end - start + 1;
				String msg;
				// A null value, or one shorter than its slot, is written as all zeros. Longer
				// values are cut to the slot width, e.g. "ABCDE" in "2~4" becomes "ABC", except in the
				// last slot (uuid), which runs on past the header (the timer segment of command 201).
				if (invoke == null
						|| invoke.toString().length() < length) {
					msg = createRetention(length);
				} else {
					msg = invoke.toString();
				}
				if (msg.length() != length && end + 1 < this.length) {
					msg = msg.substring(0, length);
				}
				sb.replace(start, end + 1, msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

}
