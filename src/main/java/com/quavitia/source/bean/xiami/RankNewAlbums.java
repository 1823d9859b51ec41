/*
 * Holds a JSON reply for the new-album chart. The user_get_response root wraps a data object with
 * a list of XiamiAlbum entries and the same four paging ints that CollectRecommend uses.
 */
package com.quavitia.source.bean.xiami;

import arn.utils.BeanBase;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 榜单：新专辑榜
 */
public class RankNewAlbums extends BeanBase {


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
             * Each element is parsed into a XiamiAlbum. A missing or null albums key leaves this
             * list null, not empty.
             */
            @Expose
            @SerializedName("albums")
            public List<XiamiAlbum> albums;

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

        }
    }
}
