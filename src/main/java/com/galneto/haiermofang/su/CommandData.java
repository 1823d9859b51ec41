/*
 * Holds one device status snapshot as strings, which parase fills from fixed character positions
 * in a status string. Every field stays a raw text slice with no numeric conversion. Getters and
 * setters expose each slot, and toString prints most of them for logging.
 */
package com.galneto.haiermofang.su;

import java.io.Serializable;

/**
 * Serializable, so an instance can be passed whole between components; all instance fields are
 * Strings.
 */
public class CommandData implements Serializable{

	private static final String TAG = CommandData.class.getSimpleName();
	public static final String BABY_LOCK_Q = "q";
	public static final String BABY_LOCK_S= "s";
	private String airQuality;
	private String ion;
	private String model;
	private String winLevel;
	private String powerStatus;
	private String voiceToast;
	private String t;
	private String particle;// 粒子值
	private String ppm;
	private String brightness;
	private String heap;
	private String liveness;
	private String timerOpen;// 开机定时
	private String timerClose;// 关机定时
	private String shidu;
	private String TOVCAlert;
	private String KLAlert;
	private String airQualityValue;
	private String pre;
	private String babyLock;
	
	public String getAirQuality() {
		return airQuality;
	}
	public String getAirQualityValue() {
		return airQualityValue;
	}
	public String getBabyLock() {
		return babyLock;
	}
	public String getBrightness() {
		return brightness;
	}
	public String getHeap() {
		return heap;
	}
	public String getIon() {
		return ion;
	}
	public String getKLAlert() {
		return KLAlert;
	}
	public String getLiveness() {
		return liveness;
	}
	public String getModel() {
		return model;
	}
	public String getParticle() {
		return particle;
	}
	public String getPowerStatus() {
		return powerStatus;
	}
	public String getPpm() {
		return ppm;
	}
	public String getPre() {
		return pre;
	}
	public String getShidu() {
		return shidu;
	}
	public String getT() {
		return t;
	}
	public String getTOVCAlert() {
		return TOVCAlert;
	}
	public String getTimerClose() {
		return timerClose;
	}
	public String getTimerOpen() {
		return timerOpen;
	}
	public String getVoiceToast() {
		return voiceToast;
	}
	public String getWinLevel() {
		return winLevel;
	}
	/**
	 * Needs at least 124 characters because the last slice ends at 124. A null or shorter string
	 * returns with no field changed, so earlier values stay. Positions are zero-based with
	 * exclusive ends: for example, substring(73, 76) gives the characters at 73, 74 and 75. Some
	 * positions, such as 67, 72 and 78 to 80, are skipped. timerOpen, voiceToast and KLAlert are
	 * never set here.
	 */
	public void parase(String s) {
		if (s == null || s.length() < 124)
			return;
		// Indices 64 to 71 each feed a one-character flag; 67 and 68 go to different fields with
		// no gap, and 67 is read by nothing.
		setPowerStatus(s.substring(64, 65));
		setModel(s.substring(65, 66));
		setWinLevel(s.substring(66, 67));
		setAirQuality(s.substring(68, 69));
		setIon(s.substring(69, 70));
		setTOVCAlert(s.substring(70, 71));
		
		setBabyLock(s.substring(71, 72));
		// Three characters, kept as text so any leading zeros survive.
		setAirQualityValue(s.substring(73, 76));
		setShidu(s.substring(76, 78));
		// t, ppm, brightness and timerClose each take four characters; particle, pre, heap and
		// liveness take three.
		setT(s.substring(81, 85));
		setParticle(s.substring(88, 91));
		setPpm(s.substring(96, 100));
		setBrightness(s.substring(100, 104));
		setPre(s.substring(109, 112));
		setHeap(s.substring(113, 116));
		setLiveness(s.substring(117, 120));
		setTimerClose(s.substring(120, 124));
		
	}

	public void setAirQuality(String airQuality) {
		this.airQuality = airQuality;
	}

	public void setAirQualityValue(String airQualityValue) {
		this.airQualityValue =airQualityValue;
	}

	public void setBabyLock(String babyLock) {
		this.babyLock = babyLock;
	}

	public void setBrightness(String brightness) {
		this.brightness = brightness;
	}

	public void setHeap(String heap) {
		this.heap = heap;
	}

	public void setIon(String ion) {
		this.ion = ion;
	}

	public void setKLAlert(String kLAlert) {
		KLAlert = kLAlert;
	}

	public void setLiveness(String liveness) {
		this.liveness = liveness;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public void setParticle(String particle) {
		this.particle = particle;
	}

	public void setPowerStatus(String powerStatus) {
		this.powerStatus = powerStatus;
	}

	public void setPpm(String ppm) {
		this.ppm = ppm;
	}

	public void setPre(String pre) {
		this.pre = pre;
	}

	public void setShidu(String shidu) {
		this.shidu = shidu;
	}

	public void setT(String t) {
		this.t = t;
	}

	public void setTOVCAlert(String tOVCAlert) {
		TOVCAlert = tOVCAlert;
	}

	public void setTimerClose(String timerClose) {
		this.timerClose = timerClose;
	}

	public void setTimerOpen(String timerOpen) {
		this.timerOpen = timerOpen;
	}

	public void setVoiceToast(String voiceToast) {
		this.voiceToast = voiceToast;
	}

	public void setWinLevel(String winLevel) {
		this.winLevel = winLevel;
	}

	@Override
	public String toString() {
		// Leaves out pre and babyLock, so these two never appear in the printed text.
		return "CommandData [powerStatus=" + powerStatus + ", model=" + model
				+ ", winLevel=" + winLevel + ", airQuality=" + airQuality
				+ ", ion=" + ion + ", voiceToast=" + voiceToast + ", t=" + t
				+ ", particle=" + particle + ", ppm=" + ppm + ", brightness="
				+ brightness + ", heap=" + heap + ", liveness=" + liveness
				+ ", timerOpen=" + timerOpen + ", timerClose=" + timerClose
				+ ", shidu=" + shidu + ", TOVCAlert=" + TOVCAlert
				+ ", KLAlert=" + KLAlert + ", airQualityValue="
				+ airQualityValue + "]";
	}

}
