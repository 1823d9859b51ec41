package com.galneto.haiermofang.entities;

import java.io.Serializable;

/**
 * 城市: name from the location fix, id the weather service's city code.
 */
public class City implements Serializable {
	private int id;
	private String name;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
