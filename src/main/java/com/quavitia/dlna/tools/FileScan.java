/*
 * Loads audio tracks, albums, artists and folders from the Android MediaStore provider into entity
 * lists, and can drop rows of 1 MiB or less or of one minute or less. scanMediaAndSaveDB ties them
 * together: it queries tracks and their parent folders, removes tracks in folders the caller
 * excluded and flags those folders, rebuilds album and artist lists by counting the remaining
 * tracks, then replaces the stored media, album, artist and folder tables through
 * DBMediaInterface. scanFile instead walks a directory tree and appends matching files to the
 * instance's filelists vector.
 */
package com.quavitia.dlna.tools;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import arn.utils.Logger;
import arn.utils.MD5;

import com.quavitia.dlna.db.DBMediaInterface;
import com.quavitia.dlna.db.entity.Album;
import com.quavitia.dlna.db.entity.Artist;
import com.quavitia.dlna.db.entity.Folder;
import com.quavitia.dlna.db.entity.Media;
import com.quavitia.interfaces.CCallBack;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * 数据库扫描类
 */
public class FileScan {
	
	private static Logger logger = Logger.getLogger();
	
	/**
	 * Filled only by scanFile and never cleared here, so entries pile up across calls; Vector's
	 * synchronized methods are used for the appends.
	 */
	private Vector<File> filelists = new Vector<File>();

	/**
	 * 1048576 bytes, compared with a strict "greater than", so a file of exactly 1 MiB is dropped
	 * when filtering.
	 */
	public static final int FILTER_SIZE = 1024 * 1024;
	/**
	 * 60000 milliseconds, also compared strictly against the duration column.
	 */
	public static final int FILTER_DURATION = 60 * 1000;
	
	/**
	 * Columns are read back by name through getColumnIndex, so their order in this array does not
	 * matter.
	 */
	private static String[] proj_music = new String[] {
		MediaStore.Audio.Media._ID,
		MediaStore.Audio.Media.TITLE,
		MediaStore.Audio.Media.DATA,
		MediaStore.Audio.Media.ALBUM,
		MediaStore.Audio.Media.ALBUM_ID,
		MediaStore.Audio.Media.ARTIST,
		MediaStore.Audio.Media.ARTIST_ID,
		MediaStore.Audio.Media.DURATION,
	};
	
	private static String[] proj_album = new String[] {
		MediaStore.Audio.Albums._ID,
		MediaStore.Audio.Albums.ALBUM,
		MediaStore.Audio.Albums.NUMBER_OF_SONGS,
		MediaStore.Audio.Albums.ARTIST
	};
	
	private static String[] proj_artist = new String[] {
		MediaStore.Audio.Artists._ID,
		MediaStore.Audio.Artists.ARTIST,
		MediaStore.Audio.Artists.NUMBER_OF_TRACKS,
		MediaStore.Audio.Artists.NUMBER_OF_ALBUMS
	};
	
	private static String[] proj_folder = new String[] {
		MediaStore.Files.FileColumns.DATA,
	};
	
	public Vector<File> getFilelists() {
		return filelists;
	}
	
	/**
	 * 通过系统媒体库API查询唱片
	 */
	public static List<Album> queryAlbums(Context context, boolean filter) {
		Uri uri = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
		ContentResolver resolver = context.getContentResolver();
		// Keeps only albums that at least one audio_meta row points to; "1=1" lets every filter
		// clause begin with "and". With filter on, the text becomes "_id in (select distinct
		// album_id from audio_meta where (1=1  and _size > 1048576 and duration > 60000))".
		StringBuilder where = new StringBuilder("_id in (select distinct album_id from audio_meta where (1=1 ");
		if (filter) {
			//过滤掉小于1M大小或时间小于1分钟的数据
			where.append(" and _size > " + FILTER_SIZE);
			where.append(" and duration > " + FILTER_DURATION);
		}
		where.append("))");
		Cursor cursor = resolver.query(uri, proj_album, where.toString(), null, MediaStore.Audio.Albums.ALBUM_KEY);
		// Stays null when the provider returns no cursor, so callers must check for null.
		List<Album> albums = null;
		if (cursor != null) {
			albums = new ArrayList<Album>();
			while (cursor.moveToNext()) {
				Album album = new Album();
				String ablum_name = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM));
				album.setAlbum(ablum_name);
				album.setAlbumpinyin(StringHelper.getPingYin(ablum_name));
				album.setNumberOfTracks(cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Albums.NUMBER_OF_SONGS)));
				album.setArtist(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums.ARTIST)));
				album.setAlbumid(cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Albums._ID)));
				albums.add(album);
			}
			cursor.close();
		}
		return albums;
	}

	/**
	 * 通过系统媒体库API查询音乐家
	 */
	public static List<Artist> queryArtist(Context context, boolean filter) {
		Uri uri = MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI;        
        ContentResolver resolver = context.getContentResolver();
		// Artists come back with the most tracks first, and the list is empty rather than null
		// when there is no cursor.
		Cursor cursor = resolver.query(uri, proj_artist, null, null, MediaStore.Audio.Artists.NUMBER_OF_TRACKS + " desc");
		List<Artist> artists = new ArrayList<Artist>();
		if (cursor == null) return artists;
		while(cursor.moveToNext()) {
			Artist artist = new Artist();
			artist.setArtistid(cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Artists._ID)));
			String artist_name = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Artists.ARTIST));
			artist.setArtist(artist_name);
			artist.setArtistpinyin(StringHelper.getPingYin(artist_name));
			artist.setNumberOfTracks(cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Artists.NUMBER_OF_TRACKS)));
			artist.setNumberOfAlbums(cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Artists.NUMBER_OF_ALBUMS)));
			
			artists.add(artist);
		}
		cursor.close();
		return artists;
	}
	
	/**
	 * 通过系统媒体库API查询文件夹
	 */
	public static List<Folder> queryFolder(Context context, boolean filter) {
		Uri uri = MediaStore.Files.getContentUri("external");
		// Only audio rows whose path ends in .mp3 or .wma are considered.
		String select = "media_type = " + MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO + " and (_data like'%.mp3' or _data like'%.wma')";
		ContentResolver resolver = context.getContentResolver();
		StringBuilder where = new StringBuilder(select);

		if (filter) {
			where.append(" and _size > " + FILTER_SIZE);
			where.append(" and duration > " + FILTER_DURATION);
		}
		// closes the provider's wrapping parenthesis so that rows are grouped by parent folder
		where.append(") group by ( parent");
		// The grouping gives one row per parent directory, and only its file path is read to
		// derive the folder.
		Cursor cursor = resolver.query(uri, proj_folder, where.toString(), null, null);
		List<Folder> folders = new ArrayList<Folder>();
		if (cursor == null) return folders;
		while (cursor.moveToNext()) {
			Folder folder = new Folder();
			String path = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
			// Strips the file name, so "/sdcard/Music/a.mp3" gives path "/sdcard/Music" and name
			// "Music"; the MD5 of this path is the key matched against each track's folder MD5.
			path = path.substring(0, path.lastIndexOf(File.separator));
			String name = path.substring(path.lastIndexOf(File.separator) + 1);
			folder.setPath(path);
			folder.setPathmd5(MD5.getMD5(path));
			folder.setName(name);
			folders.add(folder);
		}
		cursor.close();
		
		return folders;
	}

	/**
	 * 通过系统媒体库API查询音乐
	 */
	public static List<Media> queryMusic(Context context, boolean filter) {
		Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		ContentResolver resolver = context.getContentResolver();
		// " 1=1 " is always true, so the optional clauses can simply be appended with "and".
		StringBuffer where = new StringBuffer(" 1=1 ");

		if (filter) {
			where.append(" and _size > " + FILTER_SIZE);
			where.append(" and duration > " + FILTER_DURATION);
		}
		
		Cursor cursor = resolver.query(uri, proj_music, where.toString(), null, MediaStore.Audio.Media.TITLE_KEY);
		// Null, not empty, when no cursor is returned; scanMediaAndSaveDB checks for this.
		List<Media> medias = null;
		if(cursor != null) {
			medias = new ArrayList<Media>();
			while(cursor.moveToNext()) {
				Media media = new Media();
				media.setMediaid(cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media._ID)));
				String title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
				media.setTitle(title);
				media.setAlbumid(cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID)));
				media.setAlbum(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM)));
				// Unlike getColumnIndex, which returns -1, this throws IllegalArgumentException
				// when the column is absent.
				media.setArtistid(cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST_ID)));
				media.setArtist(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST)));
				media.setDuration(cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION)));
				String path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
				media.setPath(path);
				// Derived the same way as in queryFolder, so the MD5 values match during folder
				// exclusion.
				path = path.substring(0, path.lastIndexOf(File.separator));
				media.setFolder(path);
				media.setFoldermd5(MD5.getMD5(path));
				media.setTitlepinyin(StringHelper.getPingYin(title));
				medias.add(media);
			}
			cursor.close();
		}
		return medias;
	}
	
	/**
	 * 扫描并更新Media, Artist, Album, Folder到数据库, 返回过滤后的媒体列表
	 */
	public static List<Media> scanMediaAndSaveDB(Context context, boolean filter, List<Folder> filterFolders) { 
		
		// music data 
		List<Media> medias = queryMusic(context, filter);
		
		// folder filter UI folder filter logic
		List<Folder> folders = queryFolder(context, filter);
		// For each excluded folder, its tracks are removed and the matching folder entries are
		// flagged but kept, so they are still stored.
		if (filterFolders != null && medias != null) {
			for (int i=0; i<filterFolders.size(); i++) {
				Folder ff = filterFolders.get(i);
				for (int j=0; j<medias.size(); j++) {
					Media m = medias.get(j);
					if (m.getFoldermd5().equals(ff.getPathmd5())) {
						// Stepping j back after remove stops the shifted next element from being
						// skipped: removing index 2 moves old index 3 to 2, j becomes 1, then the
						// loop raises it to 2.
						medias.remove(j--);
					}
				}
				// folder filter tag
				for (int j=0; j<folders.size(); j++) {
					Folder folder = folders.get(j);
					if (folder.getPathmd5().equals(ff.getPathmd5())) {
						folder.setFilter(true);
						logger.d(folder.getFilter()+ ", " + folder.toString());
					}
				}
			}
		}
		
		// album and artist data
		List<Album> albums = null;
		List<Artist> artists = null;
		// Media -> Album&Artist
		if (medias != null) {
			
			// Albums and artists are counted from the surviving tracks rather than taken from
			// queryAlbums or queryArtist, so their counts reflect both the size filter and the
			// excluded folders.
			albums = new ArrayList<Album>(medias.size());
			artists = new ArrayList<Artist>(medias.size());
			
			for(Media media : medias) {
				// The flag named empty becomes true once an album with the same name already
				// exists; albums are grouped by name, and the first track's album id and artist
				// are kept.
				boolean empty = false;
				String album_name = media.getAlbum();
				for(Album album : albums) {
					if (album.getAlbum().equals(album_name)) {
						album.setNumberOfTracks(album.getNumberOfTracks() + 1);
						empty = true;
					}
				}
				if (!empty) {
					Album album = new Album();
					album.setAlbumid(media.getAlbumid());
					album.setAlbum(album_name);
					album.setAlbumpinyin(StringHelper.getPingYin(album_name));
					album.setArtist(media.getArtist());
					album.setNumberOfTracks(1);
					albums.add(album);
				}
				
				empty = false;
				// Artists are grouped by artist id, not by name.
				Integer artistid = media.getArtistid();
				for (Artist artist : artists) {
					if (artist.getArtistid().equals(artistid)) {
						artist.setNumberOfTracks(artist.getNumberOfTracks() + 1);
						empty = true;
					}
				}
				if(!empty) {
					Artist artist = new Artist();
					artist.setArtistid(artistid);
					artist.setArtist(media.getArtist());
					artist.setArtistpinyin(StringHelper.getPingYin(media.getArtist()));
					// Replaced by the loop below once every track has been grouped.
					artist.setNumberOfAlbums(1);
					artist.setNumberOfTracks(1);
					artists.add(artist);
				}
			}
			for (Artist artist : artists) {
				// Counts distinct album names among the artist's tracks; tracks (5,"A"), (5,"A"),
				// (5,"B") give artist 5 a count of 2.
				artist.setNumberOfAlbums(countAlbums(medias, artist.getArtistid()));
			}
		}
		
		// 包含的专辑、歌手和文件夹数据发生改变需要更新
		DBMediaInterface.deleteAllAndInsertMedias(context, medias);
		// Each call replaces a whole table, and medias, albums and artists are all null when the
		// track query got no cursor.
		DBMediaInterface.deleteAllAndInsertAlbums(context, albums);
		DBMediaInterface.deleteAllAndInsertArtists(context, artists);
		DBMediaInterface.deleteAllAndInsertFolders(context, folders);
		
		return medias;
	}
	
	
	/**
	 * Scans every track once per artist, collecting album names without repeats.
	 */
	private static int countAlbums(List<Media> medias, Integer artistid) {
		List<String> names = new ArrayList<String>();
		for (Media m : medias) {
			if (artistid.equals(m.getArtistid()) && !names.contains(m.getAlbum())) {
				names.add(m.getAlbum());
			}
		}
		return names.size();
	}
	
	/**
	 * 批量扫描文件
	 */
	public void scanFile(File filepath, final String[] filenames,
			final CCallBack<String> filecallback)
	{
		// The filter is used for its side effects; listFiles' result is discarded. Each entry's
		// lowercased path is tested against the suffixes, so they must be lowercase, such as
		// ".mp3". A match is recorded and reported through the callback, and a directory whose
		// path matches is not descended into.
		filepath.listFiles(new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				for (String filename : filenames) {
					if ((pathname + "").toLowerCase().endsWith(filename))
					{
						filelists.addElement(pathname);
						filecallback.onFinish(pathname.getAbsolutePath());
						return true;
					}
				}
				// Non-matching directories are scanned recursively through the same filelists and
				// callback.
				if (pathname.isDirectory())
				{
					scanFile(pathname, filenames, filecallback);
				}
				else
				{
					return false;
				}
				return true;
			}
		});
	}
}
