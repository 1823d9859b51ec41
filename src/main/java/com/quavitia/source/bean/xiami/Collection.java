/*
 * Holds the same JSON shape as CollectRecommend: a user_get_response root, a data object with a
 * collects list and paging counters, and one entry per collect. Here the fields are private and
 * reached through getters and setters. Gson fills them by reflection and never calls the setters,
 * so the setters run only when other code builds or edits a bean. Every level implements
 * Serializable, so a whole parsed tree can go through Java serialization.
 */
package com.quavitia.source.bean.xiami;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Java serialization of this object needs every object it reaches to be serializable too. That is
 * why each nested bean below also implements Serializable.
 */
public class Collection  implements Serializable {


    /**
     * This is null when the JSON has no user_get_response key, so callers reaching
     * getUserGetResponse().getData() must check each step.
     */
    @Expose
    @SerializedName("user_get_response")
    private UserGetResponseBean userGetResponse;

    /**
     * This returns the stored reference, so changes made to the returned bean show up in this
     * object.
     */
    public UserGetResponseBean getUserGetResponse() {
        return userGetResponse;
    }

    /**
     * Gson does not go through this setter, so any checks added here would not apply to parsed
     * data.
     */
    public void setUserGetResponse(UserGetResponseBean userGetResponse) {
        this.userGetResponse = userGetResponse;
    }

    /**
     * The class is static so Gson can create it on its own without an enclosing Collection
     * instance.
     */
    public static class UserGetResponseBean implements Serializable{

        @Expose
        @SerializedName("data")
        private DataBean data;

        /**
         * The value is copied verbatim from the JSON and is null if the key is missing.
         */
        @Expose
        @SerializedName("request_id")
        private String requestId;

        public DataBean getData() {
            return data;
        }

        public void setData(DataBean data) {
            this.data = data;
        }

        public String getRequestId() {
            return requestId;
        }

        public void setRequestId(String requestId) {
            this.requestId = requestId;
        }

        /**
         * This class holds the collects list together with the paging ints, which are 0 when their
         * keys are absent.
         */
        public static class DataBean implements Serializable{


            /**
             * This is null, not an empty list, when the collects key is missing or null in the
             * JSON.
             */
            @Expose
            @SerializedName("collects")
            private List<CollectsBean> collects;

            /**
             * These counters are read as given. Nothing here checks them against each other or
             * against the size of collects.
             */
            @Expose
            @SerializedName("next")
            private int next;

            @Expose
            @SerializedName("page_number")
            private int pageNumber;

            @Expose
            @SerializedName("previous")
            private int previous;

            @Expose
            @SerializedName("total_number")
            private int totalNumber;

            /**
             * The getter returns the live list, not a copy, so adding or removing items through it
             * changes this bean.
             */
            public List<CollectsBean> getCollects() {
                return collects;
            }

            /**
             * The setter stores the caller's list itself, so later changes the caller makes to
             * that list show through here.
             */
            public void setCollects(List<CollectsBean> collects) {
                this.collects = collects;
            }

            public int getNext() {
                return next;
            }

            public void setNext(int next) {
                this.next = next;
            }

            public int getPageNumber() {
                return pageNumber;
            }

            public void setPageNumber(int pageNumber) {
                this.pageNumber = pageNumber;
            }

            public int getPrevious() {
                return previous;
            }

            public void setPrevious(int previous) {
                this.previous = previous;
            }

            public int getTotalNumber() {
                return totalNumber;
            }

            public void setTotalNumber(int totalNumber) {
                this.totalNumber = totalNumber;
            }

            /**
             * One instance is made per element of the collects array. Java serialization needs
             * this class to be Serializable because the list inside DataBean holds its instances.
             */
            public static class CollectsBean implements Serializable{

                
                @Expose
                @SerializedName("author_avatar")
                private String authorAvatar;
                
                /**
                 * A boolean field expects JSON true or false; a numeric 0 or 1 here makes the
                 * parse fail.
                 */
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
                 * Both timestamps are ints, so a JSON number beyond the int range or with a
                 * fraction stops the parse with an error.
                 */
                @Expose
                @SerializedName("gmt_create")
                private int gmtCreate;
                
                @Expose
                @SerializedName("gmt_modify")
                private int gmtModify;
                
                /**
                 * This flag is an int, unlike avatarDefault and logoDefault, so JSON true or false
                 * here is rejected.
                 */
                @Expose
                @SerializedName("is_vip")
                private int isVip;
                
                /**
                 * The collect identifier is stored as an int.
                 */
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
                @SerializedName("reason")
                private String reason;
                
                @Expose
                @SerializedName("recommends")
                private int recommends;
                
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

                public String getAuthorAvatar() {
                    return authorAvatar;
                }

                public void setAuthorAvatar(String authorAvatar) {
                    this.authorAvatar = authorAvatar;
                }

                /**
                 * Boolean getters use the is prefix of the JavaBeans convention. Gson ignores
                 * accessor names, so renaming them does not change the JSON keys.
                 */
                public boolean isAvatarDefault() {
                    return avatarDefault;
                }

                public void setAvatarDefault(boolean avatarDefault) {
                    this.avatarDefault = avatarDefault;
                }

                public String getCollectName() {
                    return collectName;
                }

                public void setCollectName(String collectName) {
                    this.collectName = collectName;
                }

                public int getComments() {
                    return comments;
                }

                public void setComments(int comments) {
                    this.comments = comments;
                }

                public String getDescription() {
                    return description;
                }

                public void setDescription(String description) {
                    this.description = description;
                }

                public int getDownloads() {
                    return downloads;
                }

                public void setDownloads(int downloads) {
                    this.downloads = downloads;
                }

                public int getFavorites() {
                    return favorites;
                }

                public void setFavorites(int favorites) {
                    this.favorites = favorites;
                }

                public int getGmtCreate() {
                    return gmtCreate;
                }

                public void setGmtCreate(int gmtCreate) {
                    this.gmtCreate = gmtCreate;
                }

                public int getGmtModify() {
                    return gmtModify;
                }

                public void setGmtModify(int gmtModify) {
                    this.gmtModify = gmtModify;
                }

                /**
                 * This returns the raw int. No conversion to a boolean happens here.
                 */
                public int getIsVip() {
                    return isVip;
                }

                public void setIsVip(int isVip) {
                    this.isVip = isVip;
                }

                public int getListId() {
                    return listId;
                }

                public void setListId(int listId) {
                    this.listId = listId;
                }

                public String getLogo() {
                    return logo;
                }

                public void setLogo(String logo) {
                    this.logo = logo;
                }

                /**
                 * This returns false both for an explicit JSON false and when the key was absent.
                 */
                public boolean isLogoDefault() {
                    return logoDefault;
                }

                public void setLogoDefault(boolean logoDefault) {
                    this.logoDefault = logoDefault;
                }

                /**
                 * This returns 0 both when the key is missing and when the JSON holds 0.
                 */
                public int getPlayCount() {
                    return playCount;
                }

                public void setPlayCount(int playCount) {
                    this.playCount = playCount;
                }

                public String getReason() {
                    return reason;
                }

                public void setReason(String reason) {
                    this.reason = reason;
                }

                public int getRecommends() {
                    return recommends;
                }

                public void setRecommends(int recommends) {
                    this.recommends = recommends;
                }

                public int getSongsCount() {
                    return songsCount;
                }

                public void setSongsCount(int songsCount) {
                    this.songsCount = songsCount;
                }

                public int getUserId() {
                    return userId;
                }

                public void setUserId(int userId) {
                    this.userId = userId;
                }

                public String getUserName() {
                    return userName;
                }

                public void setUserName(String userName) {
                    this.userName = userName;
                }

                /**
                 * Like every other accessor in this class, this getter returns the field with no
                 * conversion.
                 */
                public int getViews() {
                    return views;
                }

                public void setViews(int views) {
                    this.views = views;
                }
            }
        }
    }
}
