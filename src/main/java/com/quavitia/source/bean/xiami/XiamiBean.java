/*
 * Gson-mapped holders for JSON replies. Each static nested wrapper matches one reply shape: a
 * top-level key leads to a data object whose fields hold songs, albums, artists, collection
 * details or rank entries. Gson fills the fields from their @SerializedName keys, and callers read
 * them through getters or public fields; no class here checks or changes a value. Every wrapper
 * except Artists uses the "user_get_response" key with "data" inside, so the wrapper class chosen
 * at parse time decides how "data" is read. Song, album and artist items reuse XiamiSong,
 * XiamiAlbum and XiamiArtist.
 */
package com.quavitia.source.bean.xiami;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Declares no fields of its own and serves only as a namespace, so each nested class is parsed and
 * used on its own, e.g. gson.fromJson(json, XiamiBean.SearchArtist.class).
 */
public class XiamiBean implements Serializable {

    /**
     * Reply for an artist music list, reached through four nested levels: response, result,
     * artists, then the "struct" list of StructBean. Any level missing from the JSON stays null,
     * so readers must null-check each step before reaching struct.
     */
    public static class Artists implements Serializable{

        /**
         * Unlike the other wrappers, the whole reply sits under this long key rather than
         * "user_get_response"; if the key is absent the field stays null.
         */
        @Expose
        @SerializedName("alibaba_xiami_api_artist_musiclist_get_response")
        public AlibabaXiamiApiArtistMusiclistGetResponseBean alibabaXiamiApiArtistMusiclistGetResponse;

        public static class AlibabaXiamiApiArtistMusiclistGetResponseBean {

            @Expose
            @SerializedName("artist_music_list_result")
            public ArtistMusicListResultBean artistMusicListResult;

            public static class ArtistMusicListResultBean {

                @Expose
                @SerializedName("artists")
                public ArtistsBean artists;

                public static class ArtistsBean {
                    /**
                     * A JSON array under "struct" becomes this list; an absent key leaves it null
                     * rather than an empty list.
                     */
                    @Expose
                    @SerializedName("struct")
                    public List<StructBean> struct;

                    /**
                     * One artist entry with public fields and no accessors; artistId is a String,
                     * so Gson reads a JSON number there back as its text.
                     */
                    public static class StructBean {

                        @Expose
                        @SerializedName("artist_id")
                        public String artistId;
                        @Expose
                        @SerializedName("artist_logo")
                        public String artistLogo;
                        @Expose
                        @SerializedName("artist_name")
                        public String artistName;
                        /**
                         * Held as a long rather than an int, so counts above 2147483647 still
                         * parse; an absent key leaves 0.
                         */
                        @Expose
                        @SerializedName("count_likes")
                        public long countLikes;
                        /**
                         * Absent flags default to false, which can't be told apart from an
                         * explicit false in the reply.
                         */
                        @Expose
                        @SerializedName("is_musician")
                        public boolean isMusician;
                        @Expose
                        @SerializedName("is_show")
                        public boolean isShow;
                        @Expose
                        @SerializedName("pinyin")
                        public String pinyin;
                    }
                }
            }
        }
    }

    /**
     * Reply for one collection: user_get_response, then data (DataBean) with the collection's
     * header fields and its song list. Unlike Artists, fields are private behind getters and
     * setters.
     */
    public static class CollectionDetails implements Serializable{

        /**
         * Null when the reply lacks this key, so getUgr() must be null-checked before getData() is
         * called on its result.
         */
        @Expose
        @SerializedName("user_get_response")
        private UGR ugr;

        public UGR getUgr() {
            return ugr;
        }

        public void setUgr(UGR ugr) {
            this.ugr = ugr;
        }

        /**
         * Inner layer holding the payload under "data" and the reply's own "request_id" string,
         * passed through unchanged.
         */
        public static class UGR {

            @Expose
            @SerializedName("data")
            private DataBean data;
            @Expose
            @SerializedName("request_id")
            private String requestId;

            public DataBean getData() {
                return data;
            }

            public String getRequestId() {
                return requestId;
            }

            public void setData(DataBean data) {
                this.data = data;
            }

            public void setRequestId(String requestId) {
                this.requestId = requestId;
            }

            /**
             * Collection header plus songs. The numeric fields are int, so a JSON number outside
             * int range or with a fraction (such as 1.5) makes Gson fail the whole parse instead
             * of storing a value.
             */
            public static class DataBean {

                @Expose
                @SerializedName("author_avatar")
                private String authorAvatar;
                @Expose
                @SerializedName("avatar_default")
                private boolean avatarDefault;
                @Expose
                @SerializedName("collect_name")
                private String collectName;
                @Expose
                @SerializedName("comments")
                private int comments;
                @Expose
                @SerializedName("description")
                private String description;
                @Expose
                @SerializedName("downloads")
                private int downloads;
                @Expose
                @SerializedName("favorites")
                private int favorites;
                /**
                 * Both timestamps are plain ints with no conversion; a value past 2147483647 in
                 * the reply can't be stored and breaks the parse.
                 */
                @Expose
                @SerializedName("gmt_create")
                private int gmtCreate;
                @Expose
                @SerializedName("gmt_modify")
                private int gmtModify;
                /**
                 * An int, not a boolean, so callers compare numbers; an absent key reads as 0.
                 */
                @Expose
                @SerializedName("is_vip")
                private int isVip;
                @Expose
                @SerializedName("list_id")
                private int listId;
                @Expose
                @SerializedName("logo")
                private String logo;
                @Expose
                @SerializedName("logo_default")
                private boolean logoDefault;
                @Expose
                @SerializedName("play_count")
                private int playCount;
                @Expose
                @SerializedName("recommends")
                private int recommends;
                /**
                 * Taken from the reply as is; nothing checks it against the size of songs, so the
                 * two may differ.
                 */
                @Expose
                @SerializedName("songs_count")
                private int songsCount;
                @Expose
                @SerializedName("user_id")
                private int userId;
                @Expose
                @SerializedName("user_name")
                private String userName;
                @Expose
                @SerializedName("views")
                private int views;
                /**
                 * Each element is parsed with XiamiSong's own field mapping; a missing key leaves
                 * the list null.
                 */
                @Expose
                @SerializedName("songs")
                private List<XiamiSong> songs;

                public String getAuthorAvatar() {
                    return authorAvatar;
                }

                public String getCollectName() {
                    return collectName;
                }

                public int getComments() {
                    return comments;
                }

                public String getDescription() {
                    return description;
                }

                public int getDownloads() {
                    return downloads;
                }

                public int getFavorites() {
                    return favorites;
                }

                public int getGmtCreate() {
                    return gmtCreate;
                }

                public int getGmtModify() {
                    return gmtModify;
                }

                public int getIsVip() {
                    return isVip;
                }

                public int getListId() {
                    return listId;
                }

                public String getLogo() {
                    return logo;
                }

                public int getPlayCount() {
                    return playCount;
                }

                public int getRecommends() {
                    return recommends;
                }

                /**
                 * Returns the held list itself, so changes the caller makes to it show up in this
                 * bean.
                 */
                public List<XiamiSong> getSongs() {
                    return songs;
                }

                public int getSongsCount() {
                    return songsCount;
                }

                public int getUserId() {
                    return userId;
                }

                public String getUserName() {
                    return userName;
                }

                public int getViews() {
                    return views;
                }

                public boolean isAvatarDefault() {
                    return avatarDefault;
                }

                public boolean isLogoDefault() {
                    return logoDefault;
                }

                public void setAuthorAvatar(String authorAvatar) {
                    this.authorAvatar = authorAvatar;
                }

                public void setAvatarDefault(boolean avatarDefault) {
                    this.avatarDefault = avatarDefault;
                }

                public void setCollectName(String collectName) {
                    this.collectName = collectName;
                }

                public void setComments(int comments) {
                    this.comments = comments;
                }

                public void setDescription(String description) {
                    this.description = description;
                }

                public void setDownloads(int downloads) {
                    this.downloads = downloads;
                }

                public void setFavorites(int favorites) {
                    this.favorites = favorites;
                }

                public void setGmtCreate(int gmtCreate) {
                    this.gmtCreate = gmtCreate;
                }

                public void setGmtModify(int gmtModify) {
                    this.gmtModify = gmtModify;
                }

                public void setIsVip(int isVip) {
                    this.isVip = isVip;
                }

                public void setListId(int listId) {
                    this.listId = listId;
                }

                public void setLogo(String logo) {
                    this.logo = logo;
                }

                public void setLogoDefault(boolean logoDefault) {
                    this.logoDefault = logoDefault;
                }

                public void setPlayCount(int playCount) {
                    this.playCount = playCount;
                }

                public void setRecommends(int recommends) {
                    this.recommends = recommends;
                }

                public void setSongs(List<XiamiSong> songs) {
                    this.songs = songs;
                }

                public void setSongsCount(int songsCount) {
                    this.songsCount = songsCount;
                }

                public void setUserId(int userId) {
                    this.userId = userId;
                }

                public void setUserName(String userName) {
                    this.userName = userName;
                }

                public void setViews(int views) {
                    this.views = views;
                }

            }

        }
    }

    /**
     * Reply for one artist, where data is a single XiamiArtist object rather than a list.
     */
    public static class XiamiArtistDetails implements Serializable{

        @Expose
        @SerializedName("user_get_response")
        private Rsp userGetResponse;

        public Rsp getRsp() {
            return userGetResponse;
        }

        public void setRsp(Rsp userGetResponse) {
            this.userGetResponse = userGetResponse;
        }

        /**
         * Same data/request_id layout as the other wrappers, but data is typed as XiamiArtist
         * directly.
         */
        public static class Rsp {

            @Expose
            @SerializedName("data")
            private XiamiArtist data;
            @Expose
            @SerializedName("request_id")
            private String requestId;

            public XiamiArtist getData() {
                return data;
            }

            public String getRequestId() {
                return requestId;
            }

            public void setData(XiamiArtist data) {
                this.data = data;
            }

            public void setRequestId(String requestId) {
                this.requestId = requestId;
            }

        }
    }

    /**
     * Paged artist search reply: data carries next, previous, total_number and the artists of the
     * current page.
     */
    public static class SearchArtist implements Serializable{

        @Expose
        @SerializedName("user_get_response")
        private UserGetResponseBean userGetResponse;

        public UserGetResponseBean getUserGetResponse() {
            return userGetResponse;
        }

        public void setUserGetResponse(UserGetResponseBean userGetResponse) {
            this.userGetResponse = userGetResponse;
        }

        public static class UserGetResponseBean implements Serializable{

            @Expose
            @SerializedName("data")
            private DataBean data;
            @Expose
            @SerializedName("request_id")
            private String requestId;

            public DataBean getData() {
                return data;
            }

            public String getRequestId() {
                return requestId;
            }

            public void setData(DataBean data) {
                this.data = data;
            }

            public void setRequestId(String requestId) {
                this.requestId = requestId;
            }

            /**
             * Paging values come straight from the reply; a missing next or previous reads as 0,
             * which callers can't tell from a real 0.
             */
            public static class DataBean implements Serializable{

                @Expose
                @SerializedName("next")
                private int next;
                @Expose
                @SerializedName("previous")
                private int previous;
                @Expose
                @SerializedName("total_number")
                private int totalNumber;
                /**
                 * Artists of the current page only; total_number, not the size of this list, gives
                 * the overall count.
                 */
                @Expose
                @SerializedName("artists")
                private List<XiamiArtist> artists;

                public List<XiamiArtist> getArtists() {
                    return artists;
                }

                public int getNext() {
                    return next;
                }

                public int getPrevious() {
                    return previous;
                }

                public int getTotalNumber() {
                    return totalNumber;
                }

                public void setArtists(List<XiamiArtist> artists) {
                    this.artists = artists;
                }

                public void setNext(int next) {
                    this.next = next;
                }

                public void setPrevious(int previous) {
                    this.previous = previous;
                }

                public void setTotalNumber(int totalNumber) {
                    this.totalNumber = totalNumber;
                }

            }
        }
    }

    /**
     * Same paged layout as SearchArtist's reply, with XiamiAlbum items under "albums" instead of
     * artists.
     */
    public static class AlbumSearch implements Serializable{

        @Expose
        @SerializedName("user_get_response")
        private UserGetResponseBean userGetResponse;

        public UserGetResponseBean getUserGetResponse() {
            return userGetResponse;
        }

        public void setUserGetResponse(UserGetResponseBean userGetResponse) {
            this.userGetResponse = userGetResponse;
        }

        public static class UserGetResponseBean implements Serializable{

            @Expose
            @SerializedName("data")
            private DataBean data;
            @Expose
            @SerializedName("request_id")
            private String requestId;

            public DataBean getData() {
                return data;
            }

            public String getRequestId() {
                return requestId;
            }

            public void setData(DataBean data) {
                this.data = data;
            }

            public void setRequestId(String requestId) {
                this.requestId = requestId;
            }

            /**
             * Nested names such as UserGetResponseBean and DataBean are local to their wrapper, so
             * AlbumSearch's and SearchArtist's DataBean are unrelated types and imports must pick
             * the right one.
             */
            public static class DataBean {

                @Expose
                @SerializedName("next")
                private int next;
                @Expose
                @SerializedName("previous")
                private int previous;
                @Expose
                @SerializedName("total_number")
                private int totalNumber;
                @Expose
                @SerializedName("albums")
                private List<XiamiAlbum> albums;

                public List<XiamiAlbum> getAlbums() {
                    return albums;
                }

                public int getNext() {
                    return next;
                }

                public int getPrevious() {
                    return previous;
                }

                public int getTotalNumber() {
                    return totalNumber;
                }

                public void setAlbums(List<XiamiAlbum> albums) {
                    this.albums = albums;
                }

                public void setNext(int next) {
                    this.next = next;
                }

                public void setPrevious(int previous) {
                    this.previous = previous;
                }

                public void setTotalNumber(int totalNumber) {
                    this.totalNumber = totalNumber;
                }

            }
        }
    }

    /**
     * Song search reply with one more level than the others: data, then a songs object holding
     * count and a data list. The class name is used exactly as written, so every reference must
     * spell it SearchSosng.
     */
    public static class SearchSosng implements Serializable{

        @Expose
        @SerializedName("user_get_response")
        private UserGetResponseBean userGetResponse;

        public UserGetResponseBean getUserGetResponse() {
            return userGetResponse;
        }

        public void setUserGetResponse(UserGetResponseBean userGetResponse) {
            this.userGetResponse = userGetResponse;
        }

        public static class UserGetResponseBean {

            @Expose
            @SerializedName("data")
            private DataBean data;
            @Expose
            @SerializedName("request_id")
            private String requestId;

            public DataBean getData() {
                return data;
            }

            public String getRequestId() {
                return requestId;
            }

            public void setData(DataBean data) {
                this.data = data;
            }

            public void setRequestId(String requestId) {
                this.requestId = requestId;
            }

            /**
             * Here "songs" is an object, not an array; a reply that sends an array under this key
             * makes Gson fail with an expected-object error.
             */
            public static class DataBean {

                @Expose
                @SerializedName("songs")
                private SongsBean songs;

                public SongsBean getSongs() {
                    return songs;
                }

                public void setSongs(SongsBean songs) {
                    this.songs = songs;
                }

                /**
                 * count is the reply's own figure and is not derived from data; e.g. a reply with
                 * count 120 and a 20-item page keeps 120 here while data.size() is 20.
                 */
                public static class SongsBean {

                    @Expose
                    @SerializedName("count")
                    private int count;
                    @Expose
                    @SerializedName("data")
                    private List<XiamiSong> data;

                    public int getCount() {
                        return count;
                    }

                    public void setCount(int count) {
                        this.count = count;
                    }

                    public List<XiamiSong> getData() {
                        return data;
                    }

                    public void setData(List<XiamiSong> data) {
                        this.data = data;
                    }

                }
            }
        }
    }

    /**
     * An artist's hot songs: data holds only a flat songs list with no paging fields, so this bean
     * carries only what the single reply returned.
     */
    public static class ArtistHotSongs implements Serializable{

        @Expose
        @SerializedName("user_get_response")
        private UserGetResponseBean rsp;

        /**
         * Named getRsp although the JSON key is "user_get_response"; the mapping goes by the field
         * annotation.
         */
        public UserGetResponseBean getRsp() {
            return rsp;
        }

        public void setRsp(UserGetResponseBean rsp) {
            this.rsp = rsp;
        }

        public static class UserGetResponseBean {

            @Expose
            @SerializedName("data")
            private DataBean data;
            @Expose
            @SerializedName("request_id")
            private String requestId;

            public DataBean getData() {
                return data;
            }

            public String getRequestId() {
                return requestId;
            }

            public void setData(DataBean data) {
                this.data = data;
            }

            public void setRequestId(String requestId) {
                this.requestId = requestId;
            }

            /**
             * A missing "songs" key leaves the list null, not empty, so callers iterating it must
             * check first.
             */
            public static class DataBean {
                @Expose
                @SerializedName("songs")
                private List<XiamiSong> songs;

                public List<XiamiSong> getSongs() {
                    return songs;
                }

                public void setSongs(List<XiamiSong> songs) {
                    this.songs = songs;
                }

            }
        }
    }

    /**
     * An artist's hot albums: data holds the albums list plus a plan_albums list with no fixed
     * element type.
     */
    public static class ArtistHotAlbums implements Serializable{

        @Expose
        @SerializedName("user_get_response")
        private Rsp rsp;

        public Rsp getRsp() {
            return rsp;
        }

        public void setRsp(Rsp rsp) {
            this.rsp = rsp;
        }

        public static class Rsp {

            @Expose
            @SerializedName("data")
            private DataBean data;
            @Expose
            @SerializedName("request_id")
            private String requestId;

            public DataBean getData() {
                return data;
            }

            public String getRequestId() {
                return requestId;
            }

            public void setData(DataBean data) {
                this.data = data;
            }

            public void setRequestId(String requestId) {
                this.requestId = requestId;
            }

            public static class DataBean {
                @Expose
                @SerializedName("albums")
                private List<XiamiAlbum> albums;
                /**
                 * Typed List<?>, so Gson builds its elements with its default mapping: JSON
                 * objects become maps, numbers become Double, strings stay strings. Callers must
                 * check and cast each element themselves.
                 */
                @Expose
                @SerializedName("plan_albums")
                private List<?> planAlbums;

                public List<XiamiAlbum> getAlbums() {
                    return albums;
                }

                public List<?> getPlanAlbums() {
                    return planAlbums;
                }

                public void setAlbums(List<XiamiAlbum> albums) {
                    this.albums = albums;
                }

                public void setPlanAlbums(List<?> planAlbums) {
                    this.planAlbums = planAlbums;
                }

            }
        }
    }

    /**
     * Rank list index: data is a list of categories, each with items that describe one rank list.
     * Fields are public with no accessors.
     */
    public static class RankIndex implements Serializable {

        @Expose
        @SerializedName("user_get_response")
        public UserGetResponseBean userGetResponse;

        public static class UserGetResponseBean {

            @Expose
            @SerializedName("request_id")
            public String requestId;
            /**
             * Here data is an array, unlike most other wrappers where it is one object; parsing a
             * reply with a single object under "data" into this type fails.
             */
            @Expose
            @SerializedName("data")
            public List<DataBean> data;

            public static class DataBean {

                @Expose
                @SerializedName("category")
                public String category;
                @Expose
                @SerializedName("items")
                public List<ItemsBean> items;

                /**
                 * Same fields as RankSongs' DetailBean; updateDate stays a raw string with no date
                 * parsing.
                 */
                public static class ItemsBean {

                    @Expose
                    @SerializedName("cont")
                    public String cont;
                    @Expose
                    @SerializedName("logo")
                    public String logo;
                    @Expose
                    @SerializedName("logo_middle")
                    public String logoMiddle;
                    /**
                     * An int here, while ids on songs are strings; Gson also reads a quoted
                     * numeric id into this int, but a non-numeric one fails the parse.
                     */
                    @Expose
                    @SerializedName("object_id")
                    public int objectId;
                    @Expose
                    @SerializedName("share_type")
                    public String shareType;
                    @Expose
                    @SerializedName("title")
                    public String title;
                    @Expose
                    @SerializedName("type")
                    public String type;
                    @Expose
                    @SerializedName("update_date")
                    public String updateDate;
                }
            }
        }
    }

    /**
     * Songs of one rank list, with paging fields and a detail block. Unlike the other
     * user_get_response wrappers it has no request_id field, so Gson skips that key if it is sent.
     */
    public static class RankSongs implements Serializable {

        @Expose
        @SerializedName("user_get_response")
        public UserGetResponseBean userGetResponse;

        public static class UserGetResponseBean {

            @Expose
            @SerializedName("data")
            public DataBean data;

            /**
             * pageNumber, next, previous and totalNumber come straight from the JSON; none is
             * computed from songs, and each reads 0 when absent.
             */
            public static class DataBean {

                @Expose
                @SerializedName("detail")
                public DetailBean detail;
                @Expose
                @SerializedName("next")
                public int next;
                @Expose
                @SerializedName("page_number")
                public int pageNumber;
                @Expose
                @SerializedName("previous")
                public int previous;
                @Expose
                @SerializedName("total_number")
                public int totalNumber;
                @Expose
                @SerializedName("songs")
                public List<XiamiSong> songs;

                /**
                 * Header of the rank list the songs belong to, with the same keys as an index item
                 * in RankIndex.
                 */
                public static class DetailBean {

                    @Expose
                    @SerializedName("cont")
                    public String cont;
                    @Expose
                    @SerializedName("logo")
                    public String logo;
                    @Expose
                    @SerializedName("logo_middle")
                    public String logoMiddle;
                    @Expose
                    @SerializedName("object_id")
                    public int objectId;
                    @Expose
                    @SerializedName("share_type")
                    public String shareType;
                    @Expose
                    @SerializedName("title")
                    public String title;
                    @Expose
                    @SerializedName("type")
                    public String type;
                    @Expose
                    @SerializedName("update_date")
                    public String updateDate;
                }
            }
        }
    }
}
