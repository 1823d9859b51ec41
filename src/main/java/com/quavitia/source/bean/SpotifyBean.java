/*
 * Gson-annotated holders for JSON responses from the Spotify Web API, plus one converter that
 * turns a track into the app's SonaSound entity. The response classes nest inside each other: for
 * example, a playlist page holds PlayListItem entries, each with Tracks, whose TracksItem entries
 * carry an Album and Artist list. The image helpers on CategoryItems, PlayListItem and Album sort
 * their lists in place, widest first, and return the first URL. convert reads one TracksItem and
 * copies its id, name, duration, first artist and album cover into a SonaSound, together with a
 * Base64-encoded token fetched through SpotifyTask.
 */
package com.quavitia.source.bean;

import android.content.Context;

import arn.utils.BeanBase;
import arn.utils.baseB4.Base64;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.quavitia.db.entity.SonaSound;
import com.quavitia.source.task.SpotifyTask;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Only a namespace for the inner response classes and the static convert method; it declares no
 * fields of its own.
 */
public class SpotifyBean extends BeanBase
{
	/**
	 * Top-level wrapper: the JSON object holds a single "categories" page, which Gson maps into
	 * Category.
	 */
	public class Get_a_List_of_Categories extends BeanBase
	{
	    @Expose
	    @SerializedName("categories")
	    public Category categories;
	}
	
	/**
	 * One page of a paged listing: offset and limit describe the slice returned, total counts all
	 * entries, and next holds the URL of the following page when one is given.
	 */
	public class Category extends BeanBase
	{
	    @Expose
	    @SerializedName("href")
	    public String href;
	    @Expose
	    @SerializedName("items")
	    public ArrayList<CategoryItems> items;
	    @Expose
	    @SerializedName("limit")
	    public int limit;
	    @Expose
	    @SerializedName("next")
	    public String next;
	    @Expose
	    @SerializedName("offset")
	    public int offset;
	    @Expose
	    @SerializedName("total")
	    public int total;
	}
	
	public class CategoryItems extends BeanBase
	{
	    @Expose
	    @SerializedName("href")
	    public String href;
	    @Expose
	    @SerializedName("icons")
	    public ArrayList<Icon> icons;
	    @Expose
	    @SerializedName("id")
	    public String id;
	    @Expose
	    @SerializedName("name")
	    public String name;
	    
	    /**
	     * Returns "" when icons is null or empty, so callers never need a null check. Otherwise it
	     * reorders the icons list itself, widest first, and returns that icon's URL. For example,
	     * widths 64, 640 and 300 are sorted to 640, 300, 64, and the 640-wide URL is returned.
	     */
	    public String getIcon() {
	    	if (icons==null || icons.size()==0) return "";
	    	Collections.sort(icons);
	    	return icons.get(0).url;
	    }
	}
	
	/**
	 * Ordered by width, descending, so Collections.sort puts the widest icon at index 0.
	 */
	public class Icon extends BeanBase implements Comparable<Icon>
	{
	    @Expose
	    @SerializedName("height")
	    public int height;
	    @Expose
	    @SerializedName("url")
	    public String url;
	    @Expose
	    @SerializedName("width")
	    public int width;
	    
		@Override
		public int compareTo(Icon icon)
		{
			// A null argument ranks after this icon.
			if (icon == null) return -1;
			// The arguments are swapped, comparing the other width to this one, which reverses the
			// natural order: an icon of width 640 compared with one of width 300 yields -1, so it
			// sorts first.
			return ((Integer) icon.width).compareTo((Integer) this.width);
		}
	}
	
	/**
	 * Same JSON shape as a category list entry, so it reuses those fields and getIcon unchanged.
	 */
	public class Get_a_Category extends CategoryItems
	{}
	
	public class Get_a_Category_s_Playlists extends BeanBase
	{
	    @Expose
	    @SerializedName("playlists")
	    public Playlist playlist;
	}
	
	public class Playlist extends BeanBase
	{
	    @Expose
	    @SerializedName("href")
	    public String href;
	    @Expose
	    @SerializedName("items")
	    public ArrayList<PlayListItem> items;
	    @Expose
	    @SerializedName("limit")
	    public int limit;
	    @Expose
	    @SerializedName("next")
	    public String next;
	    @Expose
	    @SerializedName("offset")
	    public int offset;
	    /**
	     * Gson excludes transient fields by default, so this stays 0 after parsing whatever the
	     * JSON holds.
	     */
	    @Expose
	    @SerializedName("previous")
	    public transient int previous;
	    @Expose
	    @SerializedName("total")
	    public int total;
	}
	
	public class PlayListItem extends BeanBase
	{
	    @Expose
	    @SerializedName("href")
	    public String href;
	    @Expose
	    @SerializedName("id")
	    public String id;
	    @Expose
	    @SerializedName("images")
	    public ArrayList<Image> images;
	    @Expose
	    @SerializedName("name")
	    public String name;
	    @Expose
	    @SerializedName("owner")
	    public Owner owner;
	    @Expose
	    @SerializedName("tracks")
	    public Tracks tracks;
	    @Expose
	    @SerializedName("type")
	    public String type;
	    
	    /**
	     * Same rule as CategoryItems.getIcon: "" for a null or empty list, otherwise images is
	     * reordered in place and the widest image's URL is returned.
	     */
	    public String getImage() {
	    	if (images==null || images.size()==0) return "";
	    	Collections.sort(images);
	    	return images.get(0).url;
	    }
	}
	
	/**
	 * Same descending-by-width ordering as Icon, used by every getImage helper in this file.
	 */
	public class Image extends BeanBase implements Comparable<Image>
	{
	    @Expose
	    @SerializedName("height")
	    public int height;
	    @Expose
	    @SerializedName("url")
	    public String url;
	    @Expose
	    @SerializedName("width")
	    public int width;
	    
		@Override
		public int compareTo(Image image)
		{
			if (image == null) return -1;
			return ((Integer) image.width).compareTo((Integer) this.width);
		}
	}
	
	public class Owner extends BeanBase
	{
	    @Expose
	    @SerializedName("href")
	    public String href;
	    @Expose
	    @SerializedName("id")
	    public String id;
	    @Expose
	    @SerializedName("type")
	    public String type;
	}
	
	public class Tracks extends BeanBase
	{
	    @Expose
	    @SerializedName("href")
	    public String href;
	    @Expose
	    @SerializedName("items")
	    public ArrayList<TracksItem> items;
	    /**
	     * Kept as a String here, unlike the int total fields of the page classes.
	     */
	    @Expose
	    @SerializedName("total")
	    public String total;
	}
	
	public class TracksItem extends BeanBase
	{
	    @Expose
	    @SerializedName("album")
	    public Album album;
	    @Expose
	    @SerializedName("artists")
	    public ArrayList<Artist> artists;
	    @Expose
	    @SerializedName("disc_number")
	    public int disc_number;
	    /**
	     * Track length in milliseconds; convert passes it unchanged to SonaSound.setDuration.
	     */
	    @Expose
	    @SerializedName("duration_ms")
	    public int duration_ms;
	    @Expose
	    @SerializedName("explicit")
	    public boolean explicit;
	    @Expose
	    @SerializedName("href")
	    public String href;
	    @Expose
	    @SerializedName("id")
	    public String id;
	    @Expose
	    @SerializedName("name")
	    public String name;
	    /**
	     * URL of a short preview clip as given by the API; it may be null when the response has
	     * none.
	     */
	    @Expose
	    @SerializedName("preview_url")
	    public String preview_url;
	    @Expose
	    @SerializedName("track_number")
	    public int track_number;
	    @Expose
	    @SerializedName("type")
	    public String type;
	}
	
	public class Album extends BeanBase
	{
	    @Expose
	    @SerializedName("album_type")
	    public String album_type;
	    @Expose
	    @SerializedName("href")
	    public String href;
	    @Expose
	    @SerializedName("id")
	    public String id;
	    @Expose
	    @SerializedName("images")
	    public ArrayList<Image> images;
	    @Expose
	    @SerializedName("name")
	    public String name;
	    @Expose
	    @SerializedName("type")
	    public String type;
	    @Expose
	    @SerializedName("uri")
	    public String uri;
	    
	    /**
	     * Provides the cover for convert: "" when the album has no images, otherwise the widest
	     * image's URL, after reordering images in place.
	     */
	    public String getImage() {
	    	if (images==null || images.size()==0) return "";
	    	Collections.sort(images);
	    	return images.get(0).url;
	    }
	}
	
	public class Artist extends BeanBase
	{
	    @Expose
	    @SerializedName("href")
	    public String href;
	    @Expose
	    @SerializedName("id")
	    public String id;
	    @Expose
	    @SerializedName("name")
	    public String name;
	    @Expose
	    @SerializedName("type")
	    public String type;
	}
	
	/**
	 * A playlist's tracks page; each entry wraps the track in a PlayListTrackItem rather than
	 * being a TracksItem directly.
	 */
	public class Get_a_Playlist_s_Tracks extends BeanBase
	{
	    @Expose
	    @SerializedName("href")
	    public String href;
	    @Expose
	    @SerializedName("items")
	    public ArrayList<PlayListTrackItem> items;
	    @Expose
	    @SerializedName("limit")
	    public int limit;
	    @Expose
	    @SerializedName("next")
	    public String next;
	    @Expose
	    @SerializedName("offset")
	    public int offset;
	    /**
	     * Transient as well, so Gson skips it like the other previous fields.
	     */
	    @Expose
	    @SerializedName("previous")
	    public transient int previous;
	    @Expose
	    @SerializedName("total")
	    public int total;
	}
	
	/**
	 * Holds the "track" object of one playlist entry; read .track to reach the TracksItem.
	 */
	public class PlayListTrackItem extends BeanBase
	{
	    @Expose
	    @SerializedName("track")
	    public TracksItem track;
	}
	
	public class Get_a_List_of_New_Releases extends BeanBase
	{
	    @Expose
	    @SerializedName("albums")
	    public Albums albums;
	}
	
	public class Albums extends BeanBase
	{
	    @Expose
	    @SerializedName("href")
	    public String href;
	    @Expose
	    @SerializedName("items")
	    public ArrayList<Album> items;
	    @Expose
	    @SerializedName("limit")
	    public int limit;
	    @Expose
	    @SerializedName("next")
	    public String next;
	    @Expose
	    @SerializedName("offset")
	    public int offset;
	    @Expose
	    @SerializedName("previous")
	    public transient int previous;
	    @Expose
	    @SerializedName("total")
	    public int total;
	}
	
	public class Get_a_List_of_Featured_Playlists extends BeanBase
	{
	    @Expose
	    @SerializedName("message")
	    public String message;
	    @Expose
	    @SerializedName("playlists")
	    public Playlist playlists;
	}
	
	/**
	 * An album's tracks page, whose items are TracksItem directly, with no wrapper object.
	 */
	public class Get_an_Album_s_Tracks extends BeanBase
	{
	    @Expose
	    @SerializedName("href")
	    public String href;
	    @Expose
	    @SerializedName("items")
	    public ArrayList<TracksItem> items;
	    @Expose
	    @SerializedName("limit")
	    public int limit;
	    @Expose
	    @SerializedName("next")
	    public String next;
	    @Expose
	    @SerializedName("offset")
	    public int offset;
	    @Expose
	    @SerializedName("total")
	    public int total;
	}
	
	/**
	 * Holds a list of full album objects, each mapped to Get_an_Album.
	 */
	public class Get_Several_Albums extends BeanBase
	{
	    @Expose
	    @SerializedName("albums")
	    public ArrayList<Get_an_Album> albums;
	}
	
	public class Get_an_Album extends BeanBase
	{
	    @Expose
	    @SerializedName("album_type")
	    public String album_type;
	    @Expose
	    @SerializedName("artists")
	    public ArrayList<Artist> artists;
	    @Expose
	    @SerializedName("external_ids")
	    public External_ids external_ids;
	    @Expose
	    @SerializedName("genres")
	    public ArrayList<String> genres;
	    @Expose
	    @SerializedName("href")
	    public String href;
	    @Expose
	    @SerializedName("id")
	    public String id;
	    @Expose
	    @SerializedName("images")
	    public ArrayList<Image> images;
	    @Expose
	    @SerializedName("name")
	    public String name;
	    @Expose
	    @SerializedName("popularity")
	    public int popularity;
	    @Expose
	    @SerializedName("release_date")
	    public String release_date;
	    @Expose
	    @SerializedName("release_date_precision")
	    public String release_date_precision;
	    @Expose
	    @SerializedName("tracks")
	    public Tracks tracks;
	    @Expose
	    @SerializedName("type")
	    public String type;
	    @Expose
	    @SerializedName("uri")
	    public String uri;
	}
	
	public class Copyright extends BeanBase
	{
	    @Expose
	    @SerializedName("text")
	    public String text;
	    @Expose
	    @SerializedName("type")
	    public String type;
	}
	
	public class External_ids extends BeanBase
	{
	    @Expose
	    @SerializedName("upc")
	    public String upc;
	}
	
	public class Get_Several_Artists extends BeanBase
	{
	    @Expose
	    @SerializedName("artists")
	    public ArrayList<Get_an_Artist> artists;
	}
	
	public class Get_an_Artist extends BeanBase
	{
	    @Expose
	    @SerializedName("genres")
	    public ArrayList<String> genres;
	    @Expose
	    @SerializedName("href")
	    public String href;
	    @Expose
	    @SerializedName("id")
	    public String id;
	    @Expose
	    @SerializedName("images")
	    public ArrayList<Image> images;
	    @Expose
	    @SerializedName("name")
	    public String name;
	    @Expose
	    @SerializedName("popularity")
	    public int popularity;
	    @Expose
	    @SerializedName("type")
	    public String type;
	}
	
	public class Get_an_Artist_s_Albums extends BeanBase
	{
	    @Expose
	    @SerializedName("href")
	    public String href;
	    @Expose
	    @SerializedName("items")
	    public ArrayList<Album> items;
	    @Expose
	    @SerializedName("limit")
	    public int limit;
	    @Expose
	    @SerializedName("next")
	    public String next;
	    @Expose
	    @SerializedName("offset")
	    public int offset;
	    @Expose
	    @SerializedName("previous")
	    public transient int previous;
	    @Expose
	    @SerializedName("total")
	    public int total;
	}
	
	public class Followers extends BeanBase
	{
	    @Expose
	    @SerializedName("href")
	    public String href;
	    @Expose
	    @SerializedName("total")
	    public int total;
	}
	
	public class Get_an_Artist_s_Top_Tracks extends BeanBase
	{
	    @Expose
	    @SerializedName("tracks")
	    public ArrayList<TracksItem> tracks;
	}
	
	/**
	 * Same JSON shape as Get_Several_Artists, a list of artist objects under "artists".
	 */
	public class Get_an_Artist_s_Related_Artists extends Get_Several_Artists
	{}
	
	public class External_urls extends BeanBase
	{
	    @Expose
	    @SerializedName("spotify")
	    public String spotify;
	}

    public class AddedBy extends BeanBase {
        @Expose
        @SerializedName("href")
        public String href;
        @Expose
        @SerializedName("id")
        public String id;
        @Expose
        @SerializedName("type")
        public String type;
    }

    /**
     * Never returns null. A null item yields a SonaSound with only its source set, and every other
     * field is left at its default. Only the first artist is copied, and the token is stored
     * Base64-encoded.
     */
    public static SonaSound convert(Context context, TracksItem item) {
		SonaSound sound = new SonaSound();
		// Set before the null check, so even an empty result is tagged as coming from this source.
		sound.setSource("spotify");
		if (item != null) {
			// The serial joins the source tag and the track id with no separator: an id "abc"
			// gives "spotifyabc". A null id gives "spotifynull".
			sound.setSn("spotify" + item.id);
			sound.setId(item.id);
			// Type 0 is set for every converted track.
			sound.setType(0);
			sound.setName(item.name);
			sound.setDuration(item.duration_ms);
			// Later artists are ignored, so a track with several artists keeps only the first
			// one's name and id.
			if (item.artists != null && item.artists.size() > 0) {
				Artist artist = item.artists.get(0);
                // The list itself may contain a null first element; in that case the artist fields
                // stay unset.
                if (artist != null) {
                    sound.setArtistname(artist.name);
                    sound.setArtistid(artist.id);
                }
			}

            // Without an album the cover is left unset, rather than set to "".
            if (item.album!=null)
                sound.setCover(item.album.getImage());

            // Fetched with the given Context on every call; when it is null or empty, the sound's
            // token stays unset.
            String token = SpotifyTask.getToken(context);
			if (token != null && !token.isEmpty()) {
				try {
					// A RuntimeException from encoding is caught and printed, so the method still
					// returns the sound, just without a token.
					sound.setToken(Base64.encode(token));
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			}
		}
		// The same object built above, filled as far as the input allowed.
		return sound;
	}
}
