package sona.source.xiami.entity;

/**
 * Music style (genre) record; its id is the genre id of the style's song list.
 */
public class XiamiMusicStyle {
	private int id;
	private String name;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}
}
