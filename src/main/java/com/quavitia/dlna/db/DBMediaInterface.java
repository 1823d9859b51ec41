/*
 * Stores the results of a local media scan in SQLite, with one table each for tracks, albums,
 * artists and folders. Each deleteAllAndInsert method rewrites its whole table. All calls share
 * one SQLiteOpenHelper made on first use, and SCHEMA creates the tables when the file is new. The
 * load methods read a table back into entity objects sorted by a pinyin or name column. Track
 * loads can narrow the rows by artist id, album name or folder hash. Folder rows carry a filter
 * flag, and loadFolders returns only the rows with it off.
 */
package com.quavitia.dlna.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quavitia.dlna.db.entity.Album;
import com.quavitia.dlna.db.entity.Artist;
import com.quavitia.dlna.db.entity.Folder;
import com.quavitia.dlna.db.entity.Media;

import java.util.ArrayList;
import java.util.List;

/**
 * The local media DB of the DLNA pages: what the last scan found, tracks by title and their
 * albums, artists and folders. Each deleteAllAndInsert replaces a whole table.
 */
public class DBMediaInterface {

	/**
	 * Raising DB_VERSION makes SQLiteOpenHelper call onUpgrade, which leaves the tables as they
	 * are; SCHEMA runs only when the database file does not exist yet.
	 */
	private static final String DB_NAME = "sona-dlna-media-db";
	private static final int DB_VERSION = 1;

	/**
	 * Only media.mediaid and folder.pathmd5 are keys; album and artist rows may repeat an id.
	 */
	private static final String[] SCHEMA = {
		"CREATE TABLE media (mediaid INTEGER PRIMARY KEY, title TEXT, titlepinyin TEXT, albumid INTEGER,"
			+ " album TEXT, artistid INTEGER, artist TEXT, duration INTEGER, path TEXT, folder TEXT, foldermd5 TEXT)",
		"CREATE TABLE album (albumid INTEGER, album TEXT, albumpinyin TEXT, numberoftracks INTEGER, artist TEXT)",
		"CREATE TABLE artist (artistid INTEGER, artist TEXT, artistpinyin TEXT, numberoftracks INTEGER, numberofalbums INTEGER)",
		"CREATE TABLE folder (path TEXT, pathmd5 TEXT PRIMARY KEY, name TEXT, filter INTEGER)",
	};

	private static DBHelper helper;
	/**
	 * Records which application the current helper was built for, so getDb can tell when it needs
	 * a new one.
	 */
	private static Context helperContext;

	private static class DBHelper extends SQLiteOpenHelper {
		DBHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			for (String sql : SCHEMA) {
				db.execSQL(sql);
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	/**
	 * Synchronized so that two threads on first use cannot build two helpers; getWritableDatabase
	 * opens or creates the file, running onCreate if needed, on the caller's thread.
	 */
	private static synchronized SQLiteDatabase getDb(Context context) {
		// one helper per application (a new one when the process gets a new application, as tests do)
		if (helper == null || helperContext != context.getApplicationContext()) {
			helperContext = context.getApplicationContext();
			helper = new DBHelper(helperContext);
		}
		return helper.getWritableDatabase();
	}

	/**
	 * The delete and the inserts share one transaction. If anything throws before
	 * setTransactionSuccessful, endTransaction rolls back and the old rows stay.
	 * SQLiteDatabase.insert returns -1 instead of throwing when a row fails, such as a second row
	 * with the same primary key. Such a row is skipped and the rest still commit.
	 */
	private static void replaceAll(Context context, String table, List<ContentValues> rows) {
		SQLiteDatabase db = getDb(context);
		db.beginTransaction();
		try {
			// A null where clause deletes every row of the table.
			db.delete(table, null, null);
			for (ContentValues row : rows) {
				db.insert(table, null, row);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public static void deleteAllAndInsertMedias(Context context, List<Media> medias) {
		List<ContentValues> rows = new ArrayList<>();
		// A null list leaves the table empty after replaceAll.
		if (medias != null) {
			for (Media m : medias) {
				ContentValues v = new ContentValues();
				v.put("mediaid", m.getMediaid());
				v.put("title", m.getTitle());
				v.put("titlepinyin", m.getTitlepinyin());
				v.put("albumid", m.getAlbumid());
				v.put("album", m.getAlbum());
				v.put("artistid", m.getArtistid());
				v.put("artist", m.getArtist());
				v.put("duration", m.getDuration());
				v.put("path", m.getPath());
				v.put("folder", m.getFolder());
				v.put("foldermd5", m.getFoldermd5());
				rows.add(v);
			}
		}
		replaceAll(context, "media", rows);
	}

	public static void deleteAllAndInsertAlbums(Context context, List<Album> albums) {
		List<ContentValues> rows = new ArrayList<>();
		if (albums != null) {
			for (Album a : albums) {
				ContentValues v = new ContentValues();
				v.put("albumid", a.getAlbumid());
				v.put("album", a.getAlbum());
				v.put("albumpinyin", a.getAlbumpinyin());
				v.put("numberoftracks", a.getNumberOfTracks());
				v.put("artist", a.getArtist());
				rows.add(v);
			}
		}
		replaceAll(context, "album", rows);
	}

	public static void deleteAllAndInsertArtists(Context context, List<Artist> artists) {
		List<ContentValues> rows = new ArrayList<>();
		if (artists != null) {
			for (Artist a : artists) {
				ContentValues v = new ContentValues();
				v.put("artistid", a.getArtistid());
				v.put("artist", a.getArtist());
				v.put("artistpinyin", a.getArtistpinyin());
				v.put("numberoftracks", a.getNumberOfTracks());
				v.put("numberofalbums", a.getNumberOfAlbums());
				rows.add(v);
			}
		}
		replaceAll(context, "artist", rows);
	}

	public static void deleteAllAndInsertFolders(Context context, List<Folder> folders) {
		List<ContentValues> rows = new ArrayList<>();
		if (folders != null) {
			for (Folder f : folders) {
				ContentValues v = new ContentValues();
				v.put("path", f.getPath());
				v.put("pathmd5", f.getPathmd5());
				v.put("name", f.getName());
				// SQLite has no boolean type, so the flag is stored as 1 or 0.
				v.put("filter", f.getFilter() ? 1 : 0);
				rows.add(v);
			}
		}
		replaceAll(context, "folder", rows);
	}

	private static List<Media> queryMedias(Context context, String selection, String[] args) {
		List<Media> medias = new ArrayList<>();
		// Ordering by the pinyin key sorts Chinese and Latin titles together; a title keyed
		// "zhoujielun" comes after one keyed "apple".
		Cursor c = getDb(context).query("media", null, selection, args, null, null, "titlepinyin");
		while (c.moveToNext()) {
			Media m = new Media();
			m.setMediaid(c.getInt(c.getColumnIndex("mediaid")));
			m.setTitle(c.getString(c.getColumnIndex("title")));
			m.setTitlepinyin(c.getString(c.getColumnIndex("titlepinyin")));
			m.setAlbumid(c.getInt(c.getColumnIndex("albumid")));
			m.setAlbum(c.getString(c.getColumnIndex("album")));
			m.setArtistid(c.getInt(c.getColumnIndex("artistid")));
			m.setArtist(c.getString(c.getColumnIndex("artist")));
			m.setDuration(c.getInt(c.getColumnIndex("duration")));
			m.setPath(c.getString(c.getColumnIndex("path")));
			m.setFolder(c.getString(c.getColumnIndex("folder")));
			m.setFoldermd5(c.getString(c.getColumnIndex("foldermd5")));
			medias.add(m);
		}
		c.close();
		return medias;
	}

	public static List<Media> loadMedias(Context context) {
		return queryMedias(context, null, null);
	}

	public static List<Media> loadMediasByArtist(Context context, int artistId) {
		// The id is bound as text, and SQLite converts it to a number to compare with the INTEGER
		// column.
		return queryMedias(context, "artistid = ?", new String[] {String.valueOf(artistId)});
	}

	public static List<Media> loadMediasByAlbum(Context context, String albumName) {
		// Matches the exact album name, case included, so different albums that share a name load
		// together.
		return queryMedias(context, "album = ?", new String[] {albumName});
	}

	public static List<Media> loadMediasByFolder(Context context, String pathMd5) {
		// The caller passes a Folder's pathmd5, which must equal the foldermd5 written with each
		// of its tracks.
		return queryMedias(context, "foldermd5 = ?", new String[] {pathMd5});
	}

	public static List<Album> loadAlbums(Context context) {
		List<Album> albums = new ArrayList<>();
		// Albums come back in order of their pinyin key.
		Cursor c = getDb(context).query("album", null, null, null, null, null, "albumpinyin");
		while (c.moveToNext()) {
			Album a = new Album();
			a.setAlbumid(c.getInt(c.getColumnIndex("albumid")));
			a.setAlbum(c.getString(c.getColumnIndex("album")));
			a.setAlbumpinyin(c.getString(c.getColumnIndex("albumpinyin")));
			a.setNumberOfTracks(c.getInt(c.getColumnIndex("numberoftracks")));
			a.setArtist(c.getString(c.getColumnIndex("artist")));
			albums.add(a);
		}
		c.close();
		return albums;
	}

	public static List<Artist> loadArtists(Context context) {
		List<Artist> artists = new ArrayList<>();
		Cursor c = getDb(context).query("artist", null, null, null, null, null, "artistpinyin");
		while (c.moveToNext()) {
			Artist a = new Artist();
			a.setArtistid(c.getInt(c.getColumnIndex("artistid")));
			a.setArtist(c.getString(c.getColumnIndex("artist")));
			a.setArtistpinyin(c.getString(c.getColumnIndex("artistpinyin")));
			a.setNumberOfTracks(c.getInt(c.getColumnIndex("numberoftracks")));
			a.setNumberOfAlbums(c.getInt(c.getColumnIndex("numberofalbums")));
			artists.add(a);
		}
		c.close();
		return artists;
	}

	private static List<Folder> queryFolders(Context context, String selection, String[] args) {
		List<Folder> folders = new ArrayList<>();
		Cursor c = getDb(context).query("folder", null, selection, args, null, null, "name");
		while (c.moveToNext()) {
			Folder f = new Folder();
			f.setPath(c.getString(c.getColumnIndex("path")));
			f.setPathmd5(c.getString(c.getColumnIndex("pathmd5")));
			f.setName(c.getString(c.getColumnIndex("name")));
			// The stored 1 or 0 is turned back into a boolean.
			f.setFilter(c.getInt(c.getColumnIndex("filter")) != 0);
			// the scan screen shows the folders left out last time as ticked
			f.checked = f.getFilter();
			folders.add(f);
		}
		c.close();
		return folders;
	}

	/**
	 * The folders whose tracks are in the DB (those not left out of the last scan).
	 */
	public static List<Folder> loadFolders(Context context) {
		// The text "0" matches the rows written with filter off, because the INTEGER column turns
		// it into a number before comparing.
		return queryFolders(context, "filter = ?", new String[] {"0"});
	}

	/**
	 * Every folder of the last scan, the left-out ones included.
	 */
	public static List<Folder> loadAllFolders(Context context) {
		return queryFolders(context, null, null);
	}
}
