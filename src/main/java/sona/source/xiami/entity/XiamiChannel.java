/*
 * Plain Serializable bean for an FM channel, filled through its setters, for example by a JSON
 * parser, and able to travel in an Intent or Bundle.
 */
package sona.source.xiami.entity;

import java.io.Serializable;

/**
 * FM channel record: id and typeid together name the channel when it is played.
 */
public class XiamiChannel implements Serializable {
	private int id;
	private String name;
	private String logo;
	/**
	 * Read together with id when the channel is played; typename is only its display text.
	 */
	private int typeid;
	private String typename;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getLogo() {
		return logo;
	}

	public int getTypeid() {
		return typeid;
	}

	public String getTypename() {
		return typename;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public void setTypeid(int typeid) {
		this.typeid = typeid;
	}

	public void setTypename(String typename) {
		this.typename = typename;
	}
}
