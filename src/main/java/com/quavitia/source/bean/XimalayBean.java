/*
 * Maps the JSON responses of an audio catalogue service onto Gson-annotated inner types:
 * categories, tags, announcers, albums, tracks, radios, columns and rank lists. Paged wrapper
 * types pair one page of items with total_count, total_page and current_page. Nested types reuse
 * one another, so a Track carries an Announcer and an AlbumDetail, and an AlbumDetail carries
 * Tracks. Several item types keep their cover URLs private and expose a single one through
 * getCoverUrl, which falls back from larger to smaller sizes. Category, Track and Radio define
 * sort orders, and the two static covert methods turn a Radio or a Track into a SonaSound entity
 * tagged with a source, a type and a composite sn key.
 */
package com.quavitia.source.bean;

import arn.utils.BeanBase;
import arn.utils.NotProguard;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.quavitia.db.entity.SonaSound;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * This class holds no fields of its own, and every model below is a non-static inner class. Code
 * outside Gson that creates one therefore needs an enclosing instance, written as outer.new
 * Track().
 */
@NotProguard
public class XimalayBean extends BeanBase
{

    /**
     * One content category. Lists of these sort ascending by order_num through compareTo.
     */
    public class Category implements Serializable, Comparable<Category>
    {
        /**
         * Only id and categoryName appear in the text form, so two categories that differ only in
         * kind, order or covers print the same.
         */
        @Override
        public String toString()
        {
            return "Category{" +
                    "id='" + id + '\'' +
                    ", name='" + categoryName + '\'' +
                    '}';
        }

        @Expose
        @SerializedName("id")
        public String id;

        @Expose
        @SerializedName("category_name")
        public String categoryName;

        @Expose
        @SerializedName("kind")
        public String kind;

        /**
         * Sort key for compareTo. If the JSON key is absent it keeps the int default 0, so such
         * categories sort ahead of any with a positive order.
         */
        @Expose
        @SerializedName("order_num")
        public int order_num;

        @Expose
        @SerializedName("cover_url_small")
        public String cover_url_small;

        @Expose
        @SerializedName("cover_url_middle")
        public String cover_url_middle;

        @Expose
        @SerializedName("cover_url_large")
        public String cover_url_large;

        /**
         * Sorts ascending by order_num. A category with 3 compared with one holding 5 gives a
         * negative result, so 3 comes first. Equal numbers give 0, so a stable sort keeps their
         * relative order.
         */
        @Override
        public int compareTo(Category o)
        {
            // A null argument ranks below this category, so the method returns 1 instead of
            // dereferencing o.
            if (o == null)
                return 1;
            return Integer.valueOf(order_num).compareTo(o.order_num);
        }
    }

    /**
     * A tag with its kind and three cover sizes. Unlike Album, the cover fields are public and
     * there is no fallback getter.
     */
    public class Tag implements Serializable
    {
        @Expose
        @SerializedName("tag_name")
        public String tag_name;

        @Expose
        @SerializedName("kind")
        public String kind;

        @Expose
        @SerializedName("cover_url_small")
        public String cover_url_small;

        @Expose
        @SerializedName("cover_url_middle")
        public String cover_url_middle;

        @Expose
        @SerializedName("cover_url_large")
        public String cover_url_large;
    }

    /**
     * Creator profile. The same type is nested in Album and Track, listed page by page in
     * AnnouncerList, and held three at a time by AnnouncerHead.
     */
    public class Announcer implements Serializable
    {
        @Expose
        @SerializedName("kind")
        public String kind;

        @Expose
        @SerializedName("id")
        public String id;

        @Expose
        @SerializedName("nickname")
        public String nickname;

        @Expose
        @SerializedName("is_verified")
        public boolean is_verified;

        @Expose
        @SerializedName("announcer_position")
        public String announcer_position;

        @Expose
        @SerializedName("vsignature")
        public String vsignature;

        @Expose
        @SerializedName("follower_count")
        public int follower_count;

        @Expose
        @SerializedName("released_album_count")
        public int released_album_count;

        @Expose
        @SerializedName("vdesc")
        public String vdesc;

        @Expose
        @SerializedName("avatar_url")
        public String avatar_url;
    }

    /**
     * One album entry, reused by AlbumsInfo, SearchAlbum and ColumnDetailAlbum. Its three cover
     * fields are private, so the cover is read through getCoverUrl.
     */
    public class Album implements Serializable
    {
        @Expose
        @SerializedName("kind")
        public String kind;

        @Expose
        @SerializedName("id")
        public String id;

        @Expose
        @SerializedName("category_id")
        public String category_id;

        @Expose
        @SerializedName("album_title")
        public String album_title;

        @Expose
        @SerializedName("album_intro")
        public String album_intro;

        /**
         * The tags stay as one raw string; no splitting happens here.
         */
        @Expose
        @SerializedName("album_tags")
        public String album_tags;

        @Expose
        @SerializedName("cover_url_small")
        private String cover_url_small;

        @Expose
        @SerializedName("cover_url_middle")
        private String cover_url_middle;

        @Expose
        @SerializedName("cover_url_large")
        private String cover_url_large;

        /**
         * May be null when the response omits the announcer object.
         */
        @Expose
        @SerializedName("announcer")
        public Announcer announcer;

        @Expose
        @SerializedName("play_count")
        public long play_count;

        @Expose
        @SerializedName("include_track_count")
        public long include_track_count;

        @Expose
        @SerializedName("favorite_count")
        public long favorite_count;

        @Expose
        @SerializedName("created_at")
        public long created_at;

        @Expose
        @SerializedName("updated_at")
        public long updated_at;

        /**
         * Kept as a String rather than a boolean, so callers compare its text instead of testing
         * it.
         */
        @Expose
        @SerializedName("is_finished")
        public String is_finished;

        /**
         * Returns the largest cover present: large if non-null, else middle, else small, else an
         * empty string, so the result is never null. Only null counts as missing, so an empty
         * large URL is still returned ahead of a non-empty middle one.
         */
        public String getCoverUrl()
        {
            if (this.cover_url_large != null)
                return cover_url_large;
            if (this.cover_url_middle != null)
                return cover_url_middle;
            if (this.cover_url_small != null)
                return cover_url_small;
            return "";

        }
    }

    /**
     * One page of albums for a category or tag. With current_page 2 and total_page 5, three more
     * pages follow this one.
     */
    public class AlbumsInfo implements Serializable
    {
        @Expose
        @SerializedName("total_count")
        public int total_count;

        @Expose
        @SerializedName("total_page")
        public int total_page;

        @Expose
        @SerializedName("current_page")
        public int current_page;

        /**
         * category_id is an int here but a String in Album and AlbumDetail, so comparing them
         * needs a conversion.
         */
        @Expose
        @SerializedName("category_id")
        public int category_id;

        @Expose
        @SerializedName("tag_name")
        public String tag_name;

        @Expose
        @SerializedName("albums")
        public ArrayList<Album> albums;

    }


    /**
     * Album header plus one page of its tracks. Its cover fields are public and it has no
     * getCoverUrl. The same type is nested in each Track as subordinated_album.
     */
    public class AlbumDetail implements Serializable
    {
        @Expose
        @SerializedName("album_id")
        public String album_id;

        @Expose
        @SerializedName("album_title")
        public String album_title;

        @Expose
        @SerializedName("category_id")
        public String category_id;

        @Expose
        @SerializedName("cover_url_small")
        public String cover_url_small;

        @Expose
        @SerializedName("cover_url_middle")
        public String cover_url_middle;

        @Expose
        @SerializedName("cover_url_large")
        public String cover_url_large;

        @Expose
        @SerializedName("total_count")
        public int total_count;

        @Expose
        @SerializedName("total_page")
        public int total_page;

        @Expose
        @SerializedName("current_page")
        public int current_page;

        /**
         * Each Track here may itself hold an AlbumDetail, so the JSON shape is recursive. Gson
         * fills only as deep as the response nests.
         */
        @Expose
        @SerializedName("tracks")
        public ArrayList<Track> tracks;
    }

    /**
     * One playable track. covert(Track) turns it into a SonaSound, and lists of tracks sort
     * ascending by order_num.
     */
    public class Track implements Serializable, Comparable<Track>
    {

        @Expose
        @SerializedName("kind")
        public String kind;

        @Expose
        @SerializedName("id")
        public String id;

        /**
         * An int here, unlike the String category_id of Album.
         */
        @Expose
        @SerializedName("category_id")
        public int category_id;

        @Expose
        @SerializedName("source")
        public int source;

        @Expose
        @SerializedName("track_title")
        public String track_title;

        @Expose
        @SerializedName("track_intro")
        public String track_intro;

        @Expose
        @SerializedName("track_tags")
        public String track_tags;

        @Expose
        @SerializedName("cover_url_small")
        private String cover_url_small;

        @Expose
        @SerializedName("cover_url_middle")
        private String cover_url_middle;

        @Expose
        @SerializedName("cover_url_large")
        private String cover_url_large;

        /**
         * covert(Track) copies this value unchanged into SonaSound, so its unit is whatever the
         * response uses.
         */
        @Expose
        @SerializedName("duration")
        public int duration;

        @Expose
        @SerializedName("play_count")
        public long play_count;

        @Expose
        @SerializedName("download_count")
        public long download_count;

        @Expose
        @SerializedName("favorite_count")
        public long favorite_count;

        @Expose
        @SerializedName("comment_count")
        public long comment_count;

        @Expose
        @SerializedName("created_at")
        public long created_at;

        @Expose
        @SerializedName("updated_at")
        public long updated_at;

        @Expose
        @SerializedName("announcer")
        public Announcer announcer;

        @Expose
        @SerializedName("subordinated_album")
        public AlbumDetail subordinated_album;

        /**
         * Four playback URL variants, each with a paired size field. Nothing in this type picks
         * among them, and covert(Track) copies none of them.
         */
        @Expose
        @SerializedName("play_url_32")
        public String play_url_32;

        @Expose
        @SerializedName("play_size_32")
        public int play_size_32;

        @Expose
        @SerializedName("play_url_64")
        public String play_url_64;

        @Expose
        @SerializedName("play_size_64")
        public int play_size_64;

        @Expose
        @SerializedName("play_url_64_m4a")
        public String play_url_64_m4a;

        @Expose
        @SerializedName("play_size_64_m4a")
        public int play_size_64_m4a;

        @Expose
        @SerializedName("play_url_24_m4a")
        public String play_url_24_m4a;

        @Expose
        @SerializedName("play_size_24_m4a")
        public int play_size_24_m4a;

        @Expose
        @SerializedName("download_url")
        public String download_url;

        @Expose
        @SerializedName("download_size")
        public int download_size;

        /**
         * Sort key for compareTo. It stays 0 when the JSON key is absent.
         */
        @Expose
        @SerializedName("order_num")
        public int order_num;

        /**
         * Same fallback as Album.getCoverUrl: large, then middle, then small, then an empty
         * string. covert(Track) stores this result as the SonaSound cover.
         */
        public String getCoverUrl()
        {
            if (this.cover_url_large != null)
                return cover_url_large;
            if (this.cover_url_middle != null)
                return cover_url_middle;
            if (this.cover_url_small != null)
                return cover_url_small;
            return "";

        }


        /**
         * Sorts ascending by order_num, so order 1 comes before order 4. o is dereferenced without
         * a null check, so the list being sorted must hold no null entries.
         */
        @Override
        public int compareTo(Track o)
        {
            return Integer.valueOf(order_num).compareTo(o.order_num);
        }
    }


    /**
     * City and Province are plain records holding a code and a name. Nothing in this class links a
     * city to its province.
     */
    public class City implements Serializable
    {
        @Expose
        @SerializedName("kind")
        public String kind;

        @Expose
        @SerializedName("id")
        public String id;

        @Expose
        @SerializedName("city_code")
        public String city_code;

        @Expose
        @SerializedName("city_name")
        public String city_name;
    }

    public class Province implements Serializable
    {
        @Expose
        @SerializedName("kind")
        public String kind;

        @Expose
        @SerializedName("id")
        public String id;

        @Expose
        @SerializedName("province_code")
        public String province_code;

        @Expose
        @SerializedName("province_name")
        public String province_name;

        @Expose
        @SerializedName("created_at")
        public long created_at;
    }

    /**
     * One radio station. covert(Radio) turns it into a SonaSound, and lists of radios sort with
     * the most-played first.
     */
    public class Radio implements Serializable, Comparable<Radio>
    {
        @Expose
        @SerializedName("kind")
        public String kind;

        @Expose
        @SerializedName("id")
        public String id;

        @Expose
        @SerializedName("radio_desc")
        public String radio_desc;

        @Expose
        @SerializedName("radio_name")
        public String radio_name;

        @Expose
        @SerializedName("program_name")
        public String program_name;

        /**
         * Radio has only small and large covers, so its getCoverUrl has no middle step.
         */
        @Expose
        @SerializedName("cover_url_small")
        private String cover_url_small;

        @Expose
        @SerializedName("cover_url_large")
        private String cover_url_large;

        @Expose
        @SerializedName("radio_play_count")
        public long radio_play_count;

        @Expose
        @SerializedName("updated_at")
        public long updated_at;

        @Expose
        @SerializedName("schedule_id")
        public int schedule_id;

        /**
         * Four stream URLs. covert(Radio) copies none of them into SonaSound.
         */
        @Expose
        @SerializedName("rate24_aac_url")
        public String rate24_aac_url;

        @Expose
        @SerializedName("rate64_aac_url")
        public String rate64_aac_url;

        @Expose
        @SerializedName("rate24_ts_url")
        public String rate24_ts_url;

        @Expose
        @SerializedName("rate64_ts_url")
        public String rate64_ts_url;

        /**
         * Returns large if non-null, else small, else an empty string, so the result is never
         * null.
         */
        public String getCoverUrl()
        {
            if (cover_url_large != null)
                return cover_url_large;
            if (cover_url_small != null)
                return cover_url_small;
            return "";
        }

        /**
         * Sorts descending by radio_play_count: 500 against 100 returns -1, so the radio played
         * more often sorts first. Explicit comparisons are used instead of subtracting two longs,
         * which could overflow and flip the sign. o must not be null.
         */
        @Override
        public int compareTo(Radio o)
        {
            if (radio_play_count > o.radio_play_count)
                return -1;
            if (radio_play_count < o.radio_play_count)
                return 1;
            return 0;
        }
    }

    /**
     * One page of radios, with the same paging counters as AlbumsInfo.
     */
    public class RadiosInfo implements Serializable
    {
        @Expose
        @SerializedName("total_count")
        public int total_count;

        @Expose
        @SerializedName("total_page")
        public int total_page;

        @Expose
        @SerializedName("current_page")
        public int current_page;

        @Expose
        @SerializedName("radios")
        public ArrayList<Radio> radios;

    }


    /**
     * Column summary used in paged lists. column_content_type is an int here but a String in both
     * column detail types, so comparing values across them needs a conversion.
     */
    public class Column implements Serializable
    {
        @Expose
        @SerializedName("kind")
        public String kind;

        @Expose
        @SerializedName("id")
        public String id;

        @Expose
        @SerializedName("is_hot")
        public boolean is_hot;

        @Expose
        @SerializedName("column_title")
        public String column_title;

        @Expose
        @SerializedName("column_sub_title")
        public String column_sub_title;

        @Expose
        @SerializedName("column_content_type")
        public int column_content_type;

        @Expose
        @SerializedName("cover_url_small")
        public String cover_url_small;

        @Expose
        @SerializedName("cover_url_large")
        public String cover_url_large;

        @Expose
        @SerializedName("column_foot_note")
        public String column_foot_note;

        @Expose
        @SerializedName("released_at")
        public long released_at;

    }


    /**
     * One page of column summaries, with the usual paging counters.
     */
    public class ColumnsInfo implements Serializable
    {
        @Expose
        @SerializedName("total_count")
        public int total_count;

        @Expose
        @SerializedName("total_page")
        public int total_page;

        @Expose
        @SerializedName("current_page")
        public int current_page;

        @Expose
        @SerializedName("columns")
        public ArrayList<Column> columns;

    }

    /**
     * The column's editor, nested in both column detail types.
     */
    public class ColumnEditor implements Serializable
    {
        @Expose
        @SerializedName("kind")
        public String kind;

        @Expose
        @SerializedName("id")
        public String id;

        @Expose
        @SerializedName("nickname")
        public String nickname;

        @Expose
        @SerializedName("avatar_url")
        public String avatar_url;

        @Expose
        @SerializedName("personal_signature")
        public String personal_signature;
    }


    /**
     * Column detail whose column_items are Albums. ColumnDetailTrack has the same fields except
     * that its items are Tracks. Gson maps column_items to the declared element type, so the right
     * class must be chosen before parsing.
     */
    public class ColumnDetailAlbum implements Serializable
    {
        @Expose
        @SerializedName("kind")
        public String kind;

        @Expose
        @SerializedName("id")
        public String id;

        @Expose
        @SerializedName("column_editor")
        public ColumnEditor column_editor;

        @Expose
        @SerializedName("column_intro")
        public String column_intro;

        @Expose
        @SerializedName("column_content_type")
        public String column_content_type;

        @Expose
        @SerializedName("logo_small")
        private String logo_small;

        @Expose
        @SerializedName("cover_url_large")
        private String cover_url_large;

        /**
         * Each element is a full Album, so getCoverUrl works on column items as well.
         */
        @Expose
        @SerializedName("column_items")
        public ArrayList<Album> column_items;
    }


    /**
     * Track-based twin of ColumnDetailAlbum. Its column_items parse as Tracks and can be passed
     * one by one to covert(Track).
     */
    public class ColumnDetailTrack implements Serializable
    {
        @Expose
        @SerializedName("kind")
        public String kind;

        @Expose
        @SerializedName("id")
        public String id;

        @Expose
        @SerializedName("column_editor")
        public ColumnEditor column_editor;

        @Expose
        @SerializedName("column_intro")
        public String column_intro;

        @Expose
        @SerializedName("column_content_type")
        public String column_content_type;

        @Expose
        @SerializedName("logo_small")
        private String logo_small;

        @Expose
        @SerializedName("cover_url_large")
        private String cover_url_large;

        @Expose
        @SerializedName("column_items")
        public ArrayList<Track> column_items;
    }

    /**
     * Header of one ranking list: its key, type, period, order and cover. index_rank_items holds
     * entries reduced to id, title and content type, while RankTrackInfo carries full Tracks page
     * by page.
     */
    public class RankIndex implements Serializable
    {
        @Expose
        @SerializedName("kind")
        public String kind;

        @Expose
        @SerializedName("category_id")
        public String category_id;

        @Expose
        @SerializedName("rank_key")
        public String rank_key;

        @Expose
        @SerializedName("rank_type")
        public int rank_type;

        @Expose
        @SerializedName("rank_title")
        public String rank_title;

        @Expose
        @SerializedName("rank_sub_title")
        public String rank_sub_title;

        @Expose
        @SerializedName("rank_first_item_title")
        public String rank_first_item_title;

        @Expose
        @SerializedName("rank_first_item_id")
        public String rank_first_item_id;

        @Expose
        @SerializedName("rank_item_num")
        public int rank_item_num;

        @Expose
        @SerializedName("rank_content_type")
        public String rank_content_type;

        @Expose
        @SerializedName("rank_period_type")
        public String rank_period_type;

        @Expose
        @SerializedName("rank_period")
        public int rank_period;

        @Expose
        @SerializedName("rank_order_num")
        public int rank_order_num;

        @Expose
        @SerializedName("cover_url")
        public String cover_url;

        /**
         * Declared as List, so Gson picks the concrete list class, an ArrayList by default.
         */
        @Expose
        @SerializedName("index_rank_items")
        public List<RankIndexItem> index_rank_items;
    }

    public class RankIndexItem implements Serializable
    {
        @Expose
        @SerializedName("id")
        public String id;

        @Expose
        @SerializedName("title")
        public String title;

        @Expose
        @SerializedName("content_type")
        public String content_type;
    }

    /**
     * One page of ranked tracks, with the same counters as AlbumDetail but no album header.
     */
    public class RankTrackInfo implements Serializable
    {
        @Expose
        @SerializedName("total_count")
        public int total_count;

        @Expose
        @SerializedName("total_page")
        public int total_page;

        @Expose
        @SerializedName("current_page")
        public int current_page;

        @Expose
        @SerializedName("tracks")
        public ArrayList<Track> tracks;
    }

    /**
     * id is an int here, while Announcer and AnnouncerHead use String ids, so moving an id between
     * them needs explicit formatting.
     */
    public class AnnouncerCategory implements Serializable
    {
        @Expose
        @SerializedName("id")
        public int id;

        @Expose
        @SerializedName("kind")
        public String kind;

        @Expose
        @SerializedName("vcategory_name")
        public String vcategory_name;

        @Expose
        @SerializedName("order_num")
        public int order_num;
    }

    public class AnnouncerHead implements Serializable
    {

        public String id;
        public String vcategory_name;
        public Announcer announcer1;
        public Announcer announcer2;
        public Announcer announcer3;

        public String getId()
        {
            return id;
        }

        public void setId(String id)
        {
            this.id = id;
        }

        public String getName()
        {
            return vcategory_name;
        }

        public void setName(String vcategory_name)
        {
            this.vcategory_name = vcategory_name;
        }


        public Announcer getAnnouncer1()
        {
            return announcer1;
        }

        public void setAnnouncer1(Announcer announcer1)
        {
            this.announcer1 = announcer1;
        }

        public Announcer getAnnouncer2()
        {
            return announcer2;
        }

        public void setAnnouncer2(Announcer announcer2)
        {
            this.announcer2 = announcer2;
        }

        public Announcer getAnnouncer3()
        {
            return announcer3;
        }

        public void setAnnouncer3(Announcer announcer3)
        {
            this.announcer3 = announcer3;
        }
    }

    /**
     * One page of announcers within the category vcategory_id.
     */
    public class AnnouncerList implements Serializable
    {
        final static public  String HOT = "1";
        final static public  String NEW = "2";
        final static public  String FAN = "3";

        @Expose
        @SerializedName("vcategory_id")
        public int vcategory_id;

        @Expose
        @SerializedName("total_count")
        public int total_count;

        @Expose
        @SerializedName("total_page")
        public int total_page;

        @Expose
        @SerializedName("current_page")
        public int current_page;

        @Expose
        @SerializedName("announcers")
        public ArrayList<Announcer> announcers;
    }





    /**
     * Reads the same JSON keys as AlbumsInfo, but into private fields behind getters and setters.
     * albums is declared as a List, so Gson supplies the concrete class.
     */
    public class SearchAlbum implements Serializable
    {
        @Expose
        @SerializedName("total_count")
        private int totalCount;

        @Expose
        @SerializedName("total_page")
        private int totalPage;

        @Expose
        @SerializedName("current_page")
        private int currentPage;

        @Expose
        @SerializedName("category_id")
        private int categoryId;

        @Expose
        @SerializedName("tag_name")
        private String tagName;

        @Expose
        @SerializedName("albums")
        private List<Album> albums;

        public List<Album> getAlbums()
        {
            return albums;
        }

        public int getCategoryId()
        {
            return categoryId;
        }

        public int getCurrentPage()
        {
            return currentPage;
        }

        public String getTagName()
        {
            return tagName;
        }

        public int getTotalCount()
        {
            return totalCount;
        }

        public int getTotalPage()
        {
            return totalPage;
        }

        public void setAlbums(List<Album> albums)
        {
            this.albums = albums;
        }

        public void setCategoryId(int categoryId)
        {
            this.categoryId = categoryId;
        }

        public void setCurrentPage(int currentPage)
        {
            this.currentPage = currentPage;
        }

        public void setTagName(String tagName)
        {
            this.tagName = tagName;
        }

        public void setTotalCount(int totalCount)
        {
            this.totalCount = totalCount;
        }

        public void setTotalPage(int totalPage)
        {
            this.totalPage = totalPage;
        }
    }


    /**
     * Builds a SonaSound from a radio, or returns null when radio is null. The type is 2 and the
     * sn repeats that number, so a radio with id 123 gets an sn ending in _2_123. The artist name
     * comes from program_name, and no duration is set.
     */
    public static SonaSound covert(Radio radio)
    {
        SonaSound sound =null;
        if(radio != null)
        {
            sound = new SonaSound();
            sound.setType(2);
            sound.setSource("ximalaya");
            // A null radio.id is joined into the sn as the text null instead of raising an error.
            sound.setSn("ximalaya_2_"+radio.id);
            sound.setId(radio.id);
            sound.setName(radio.radio_name);
            // getCoverUrl never returns null, so the cover is at worst an empty string.
            sound.setCover(radio.getCoverUrl());
            sound.setArtistname(radio.program_name);


        }
        return sound;
    }

    /**
     * Same pattern as covert(Radio), but with type 0 and a _0_ segment in the sn, so a track and a
     * radio that share an id still get different sn values. Returns null for a null track.
     */
    public static SonaSound covert(Track track) {
        SonaSound sound =null;
        if(track != null)
        {
            sound = new SonaSound();
            sound.setSource("ximalaya");
            sound.setId(track.id);
            sound.setSn("ximalaya_0_"+track.id);
            sound.setType(0);
            // The announcer is optional. Without it the artist name keeps SonaSound's default
            // instead of throwing.
            if(track.announcer != null)
                sound.setArtistname(track.announcer.nickname);
            sound.setName(track.track_title);
            // Takes the large, then middle, then small cover, or an empty string when none is
            // present.
            sound.setCover(track.getCoverUrl());
            // Copied as is. covert(Radio) has no counterpart, since Radio has no duration field.
            sound.setDuration(track.duration);

        }
        return sound;

    }

}
