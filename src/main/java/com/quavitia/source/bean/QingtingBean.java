/*
 * Gson-annotated models for several responses of a radio service, plus one conversion from a
 * program detail to a SonaSound. Only SongDetail is converted here; Categories, CategoryDeatil,
 * ChannelDetail and RadioDetail are plain data holders. The classes differ in how they type ids:
 * Categories and RadioDetail read id as an int, the others as a String.
 */
package com.quavitia.source.bean;

import arn.utils.BeanBase;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.quavitia.db.entity.SonaSound;

import java.util.List;

/**
 * Data Bean - Qingting FM
 */
public class QingtingBean extends BeanBase {






    /**
     * Returns null when the response or its data object is missing. The sn uses type 0 and the
     * item's own id, while the parent's id is stored separately as the album id and the parent's
     * cover serves as the track cover. cname goes into the artist name field, and source and type
     * are not set on the track.
     */
    public static SonaSound covertToSonaSound(SongDetail data) {
        SonaSound sonaSound = null;

        if (data == null || data.data == null) {
            return sonaSound;
        }
        SongDetail.DataEntity dataEntity = data.data;
        String cname = dataEntity.cname;    //分类
        String name = dataEntity.name;      //名称
        String cover = dataEntity.parentcover;  //封面
        String id = dataEntity.id;          //id
        String parentid = dataEntity.parentid;

        sonaSound = new SonaSound();
        sonaSound.setSn("qingting", 0, id);
        sonaSound.setName(name);
        sonaSound.setCover(cover);
        sonaSound.setArtistname(cname);
        sonaSound.setBelongalbumid(parentid);

        return sonaSound;
    }


    /**
     * errorno, errormsg and expiredtime sit beside the data list; nothing in this file checks
     * them.
     */
    public static class Categories extends BeanBase {

        @Expose
        @SerializedName("errorno")
        public int errorno;
        @Expose
        @SerializedName("errormsg")
        public String errormsg;
        @Expose
        @SerializedName("expiredtime")
        public int expiredtime;

        @Expose
        @SerializedName("data")
        public List<DataEntity> data;

        /**
         * listorder is kept as read; nothing in this class sorts by it.
         */
        public static class DataEntity {
            @Expose
            @SerializedName("id")
            public int id;
            @Expose
            @SerializedName("name")
            public String name;
            @Expose
            @SerializedName("itemtype")
            public String itemtype;
            @Expose
            @SerializedName("parentid")
            public String parentid;
            @Expose
            @SerializedName("parenttype")
            public String parenttype;
            @Expose
            @SerializedName("originalname")
            public String originalname;
            @Expose
            @SerializedName("type")
            public String type;
            @Expose
            @SerializedName("thumb")
            public String thumb;
            @Expose
            @SerializedName("icon")
            public String icon;
            @Expose
            @SerializedName("listorder")
            public int listorder;
            @Expose
            @SerializedName("desc")
            public String desc;
            @Expose
            @SerializedName("updatetime")
            public int updatetime;


        }
    }

    /**
     * Holds only id and name pairs for the entries of one category.
     */
    public static class CategoryDeatil extends BeanBase {

        @Expose
        @SerializedName("data")
        public List<DataEntity> data;

        public static class DataEntity {
            @Expose
            @SerializedName("id")
            public String id;
            @Expose
            @SerializedName("name")
            public String name;
        }
    }

    /**
     * Channel entries with a program count; nothing here converts them to SonaSound.
     */
    public static class ChannelDetail extends BeanBase {

        @Expose
        @SerializedName("data")
        public List<DataEntity> data;

        public static class DataEntity {
            @Expose
            @SerializedName("id")
            public String id;
            @Expose
            @SerializedName("name")
            public String name;
            @Expose
            @SerializedName("outline")
            public String outline;
            @Expose
            @SerializedName("programsCnt")
            public int programsCnt;
            @Expose
            @SerializedName("cover")
            public String cover;
        }
    }

    /**
     * Response read by covertToSonaSound; data is a single object here, not a list as in the
     * category and channel responses.
     */
    public static class SongDetail extends BeanBase{

        @Expose
        @SerializedName("data")
        public DataEntity data;

        public static class DataEntity {
            @Expose
            @SerializedName("id")
            public String id;
            @Expose
            @SerializedName("name")
            public String name;
            @Expose
            @SerializedName("cname")
            public String cname;
            @Expose
            @SerializedName("parentid")
            public String parentid;
            @Expose
            @SerializedName("parentcover")
            public String parentcover;
        }
    }

    /**
     * Radio detail is a single object whose id is an int, unlike the String id of SongDetail, and
     * frequency is kept as text.
     */
    public static class RadioDetail extends BeanBase {
        @Expose
        @SerializedName("data")
        public DataEntity data;

        public static class DataEntity {
            @Expose
            @SerializedName("id")
            public int id;
            @Expose
            @SerializedName("name")
            public String name;
            @Expose
            @SerializedName("frequency")
            public String frequency;
            @Expose
            @SerializedName("pic")
            public String pic;
        }
    }
}
