/*
 * Holds a JSON reply whose data object carries a logo string and a list of XiamiSong entries.
 * Unlike CollectRecommend and RankNewAlbums, this class extends no base class.
 */
package com.quavitia.source.bean.xiami;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RecommendDailySongs  {




    @Expose
    @SerializedName("user_get_response")
    public UserGetResponseEntity userGetResponse;

    public static class UserGetResponseEntity {

        @Expose
        @SerializedName("data")
        public DataEntity data;

        @Expose
        @SerializedName("request_id")
        public String requestId;

        public static class DataEntity {

            @Expose
            @SerializedName("logo")
            public String logo;

            /**
             * This is null when the songs key is missing or null, so check it before iterating.
             */
            @Expose
            @SerializedName("songs")
            public List<XiamiSong> songs;

        }
    }
}
