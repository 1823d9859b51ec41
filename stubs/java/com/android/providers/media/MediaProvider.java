package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

/**
 * Stand-in for Android's media provider (authority "media", what MediaStore reads), for runs
 * under Robolectric, which has none. It keeps audio files in an in-memory SQLite DB laid out as
 * the older provider did (files, audio_meta, audio, album_info, artist_info) and answers the
 * MediaStore audio, album, artist and file queries from it; the caller's selection is wrapped in
 * parentheses as the provider did. Tracks come in through insert on Audio.Media, which files
 * each under its folder, artist and album.
 */
public class MediaProvider extends ContentProvider {

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE, _size INTEGER,"
				+ " media_type INTEGER, title TEXT, title_key TEXT, duration INTEGER, album_id INTEGER,"
				+ " artist_id INTEGER, parent INTEGER)");
		db.execSQL("CREATE TABLE artists (artist_id INTEGER PRIMARY KEY AUTOINCREMENT, artist TEXT UNIQUE, artist_key TEXT)");
		db.execSQL("CREATE TABLE albums (album_id INTEGER PRIMARY KEY AUTOINCREMENT, album TEXT UNIQUE, album_key TEXT)");
		db.execSQL("CREATE VIEW audio_meta AS SELECT * FROM files WHERE media_type = 2");
		db.execSQL("CREATE VIEW audio AS SELECT audio_meta.*, artist, artist_key, album, album_key"
				+ " FROM audio_meta LEFT JOIN artists USING (artist_id) LEFT JOIN albums USING (album_id)");
		db.execSQL("CREATE VIEW album_info AS SELECT album_id AS _id, album, album_key, MIN(artist) AS artist,"
				+ " COUNT(*) AS numsongs FROM audio GROUP BY album_id");
		db.execSQL("CREATE VIEW artist_info AS SELECT artist_id AS _id, artist, artist_key,"
				+ " COUNT(DISTINCT album_id) AS number_of_albums, COUNT(*) AS number_of_tracks FROM audio GROUP BY artist_id");
		return true;
	}

	private static String table(Uri uri) {
		String path = uri.getPath();
		if (path.endsWith("/audio/media")) return "audio";
		if (path.endsWith("/audio/albums")) return "album_info";
		if (path.endsWith("/audio/artists")) return "artist_info";
		if (path.endsWith("/file")) return "files";
		throw new IllegalArgumentException("Unknown URI " + uri);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String sql = "SELECT " + (projection == null ? "*" : TextUtils.join(", ", projection)) + " FROM " + table(uri)
				+ (TextUtils.isEmpty(selection) ? "" : " WHERE (" + selection + ")")
				+ (TextUtils.isEmpty(sortOrder) ? "" : " ORDER BY " + sortOrder);
		return db.rawQuery(sql, selectionArgs);
	}

	/** the id of name in table (artists or albums), added when new */
	private long idOf(String table, String column, String name) {
		Cursor c = db.rawQuery("SELECT " + column + "_id FROM " + table + " WHERE " + column + " = ?", new String[] {name});
		try {
			if (c.moveToFirst()) return c.getLong(0);
		} finally {
			c.close();
		}
		ContentValues v = new ContentValues();
		v.put(column, name);
		v.put(column + "_key", name.toLowerCase());
		return db.insert(table, null, v);
	}

	/** the files row of a folder, added (with its own parents) when new */
	private long folderOf(String path) {
		File parent = new File(path).getParentFile();
		if (parent == null) return 0;
		Cursor c = db.rawQuery("SELECT _id FROM files WHERE _data = ?", new String[] {parent.getPath()});
		try {
			if (c.moveToFirst()) return c.getLong(0);
		} finally {
			c.close();
		}
		ContentValues v = new ContentValues();
		v.put("_data", parent.getPath());
		v.put("media_type", 0);
		v.put("parent", folderOf(parent.getPath()));
		return db.insert("files", null, v);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (!"audio".equals(table(uri))) throw new UnsupportedOperationException("insert " + uri);
		ContentValues v = new ContentValues(values);
		String path = v.getAsString("_data");
		String artist = v.containsKey("artist") ? v.getAsString("artist") : "<unknown>";
		String album = v.containsKey("album") ? v.getAsString("album") : new File(path).getParentFile().getName();
		v.remove("artist");
		v.remove("album");
		v.put("media_type", 2);
		v.put("title_key", v.getAsString("title").toLowerCase());
		v.put("artist_id", idOf("artists", "artist", artist));
		v.put("album_id", idOf("albums", "album", album));
		v.put("parent", folderOf(path));
		return ContentUris.withAppendedId(uri, db.insert("files", null, v));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return db.delete("files", selection, selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return db.update("files", values, selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
