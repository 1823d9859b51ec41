/*
 * Holds the parsed form of a JSON reply whose root key user_get_response wraps a data object with
 * a page of collect entries and four paging counters. Gson fills the public fields directly, going
 * from CollectRecommend through UserGetResponseEntity and DataEntity down to a list of
 * CollectsEntity. The classes have no logic of their own. Collection maps the same JSON keys
 * through private fields and accessors instead of public fields.
 */
package com.quavitia.source.bean.xiami;

import arn.utils.BeanBase;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CollectRecommend extends BeanBase {


    
    @Expose
    @SerializedName("user_get_response")
    public UserGetResponseEntity userGetResponse;

    /**
     * The nested class is static so Gson can create it without an enclosing CollectRecommend
     * instance. A non-static inner class would need that outer reference.
     */
    public static class UserGetResponseEntity {
        
        @Expose
        @SerializedName("data")
        public DataEntity data;
        
        @Expose
        @SerializedName("request_id")
        public String requestId;

        public static class DataEntity {

            
            @Expose
            @SerializedName("collects")
            public List<CollectsEntity> collects;
            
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
            
            /**
             * One instance is made per element of the collects array. Keys missing from an element
             * leave the field at 0, false or null.
             */
            public static class CollectsEntity {
                
                @Expose
                @SerializedName("author_avatar")
                public String authorAvatar;
                
                @Expose
                @SerializedName("avatar_default")
                public boolean avatarDefault;
                
                @Expose
                @SerializedName("collect_name")
                public String collectName;
                
                @Expose
                @SerializedName("comments")
                public int comments;
                
                @Expose
                @SerializedName("description")
                public String description;
                
                @Expose
                @SerializedName("downloads")
                public int downloads;
                
                @Expose
                @SerializedName("favorites")
                public int favorites;
                
                @Expose
                @SerializedName("gmt_create")
                public int gmtCreate;
                
                @Expose
                @SerializedName("gmt_modify")
                public int gmtModify;
                
                /**
                 * This flag is held as an int, unlike the boolean fields beside it, so a JSON true
                 * or false here fails to parse.
                 */
                @Expose
                @SerializedName("is_vip")
                public int isVip;
                
                @Expose
                @SerializedName("list_id")
                public int listId;
                
                @Expose
                @SerializedName("logo")
                public String logo;
                
                @Expose
                @SerializedName("logo_default")
                public boolean logoDefault;
                
                @Expose
                @SerializedName("play_count")
                public int playCount;
                
                @Expose
                @SerializedName("reason")
                public String reason;
                
                @Expose
                @SerializedName("recommends")
                public int recommends;
                
                @Expose
                @SerializedName("songs_count")
                public int songsCount;
                
                @Expose
                @SerializedName("user_id")
                public int userId;
                
                @Expose
                @SerializedName("user_name")
                public String userName;
                
                @Expose
                @SerializedName("views")
                public int views;
            }
        }
    }
}
