/*
 * Holds a JSON reply whose data object wraps exactly one XiamiSong under the song key, with the
 * same user_get_response and request_id layout as the other response beans.
 */
package com.quavitia.source.bean.xiami;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 单曲信息
 */
public class SongDetail  {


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

            /**
             * The field is null when the song key is missing or null in the JSON.
             */
            @Expose
            @SerializedName("song")
            public XiamiSong song;

        }
    }
}
