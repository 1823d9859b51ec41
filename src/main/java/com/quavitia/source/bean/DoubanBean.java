/*
 * Maps the JSON responses of a music channel service onto Gson-annotated classes and turns them
 * into list rows and SonaSound tracks. IndexData holds channel groups, each with its channel
 * entries, and covertToList flattens them into one list where a section row marks the start of
 * each group. Each of the two coverToSonaSound methods builds a track from one channel: a list
 * entry, or the first channel of a ChannelDetail response. Both key the track by sn with the same
 * source string and type 1. Missing input yields an empty list or null rather than an exception.
 */
package com.quavitia.source.bean;

import arn.utils.BeanBase;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.quavitia.db.entity.SonaSound;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Data Bean - Douban
 */
public class DoubanBean extends BeanBase {



    /**
     * Root of the index response; covertToList keeps the order of groups as they appear in this
     * list.
     */
    public static class IndexData extends BeanBase{
        @Expose
        @SerializedName("groups")
        public List<GroupsEntity> groups;

        public static class GroupsEntity implements Serializable {

            @Expose
            @SerializedName("group_id")
            public String groupId;
            @Expose
            @SerializedName("group_name")
            public String groupName;

            @Expose
            @SerializedName("chls")
            public List<ChlsEntity> chls;

            public static class ChlsEntity implements Serializable{

                /**
                 * TYPE_SECTION and TYPE_ITEM are the two values type takes; type carries no Expose
                 * or SerializedName annotation and starts as TYPE_ITEM, and only covertToList sets
                 * TYPE_SECTION, on the header rows it creates.
                 */
                public static final int TYPE_SECTION = 1;
                public static final int TYPE_ITEM = 0;
                public int type = TYPE_ITEM;

                @Expose
                @SerializedName("id")
                public String id;
                @Expose
                @SerializedName("intro")
                public String intro;
                @Expose
                @SerializedName("name")
                public String name;
                @Expose
                @SerializedName("song_num")
                public int songNum;
                @Expose
                @SerializedName("collected")
                public String collected;
                @Expose
                @SerializedName("cover")
                public String cover;
                @Expose
                @SerializedName("style")
                public StyleEntity style;

                public static class StyleEntity implements Serializable {
                    @Expose
                    @SerializedName("bg_color")
                    public String bgColor;
                    @Expose
                    @SerializedName("layout_type")
                    public int layoutType;
                    @Expose
                    @SerializedName("display_text")
                    public String displayText;
                    @Expose
                    @SerializedName("bg_image")
                    public String bgImage;
                }
            }
        }
    }

    public class ArtistChannel extends BeanBase{
        @Expose
        @SerializedName("id")
        public String id;
        @Expose
        @SerializedName("intro")
        public String intro;
        @Expose
        @SerializedName("name")
        public String name;
        /**
         * Unlike the index and channel-detail entries, the count here is read as a String from the
         * camelCase key songNum.
         */
        @Expose
        @SerializedName("songNum")
        public String songNum;
        @Expose
        @SerializedName("collected")
        public String collected;
        @Expose
        @SerializedName("cover")
        public String cover;
    }

    public class DouBanSongDetail extends BeanBase {

        @Expose
        @SerializedName("artist_channels")
        public ArrayList<ArtistChannel> artistChannels;
    }

    /**
     * Channel detail response; coverToSonaSound(ChannelDetail) reads only the first entry of
     * data.channels.
     */
    public static class ChannelDetail extends BeanBase {

        @Expose
        @SerializedName("status")
        public boolean status;
        @Expose
        @SerializedName("data")
        public DataBean data;

        public static class DataBean {
            @Expose
            @SerializedName("channels")
            public List<ChannelsBean> channels;

            public static class ChannelsBean {
                @Expose
                @SerializedName("id")
                public String id;
                @Expose
                @SerializedName("name")
                public String name;
                @Expose
                @SerializedName("channel_type")
                public int channelType;
                @Expose
                @SerializedName("intro")
                public String intro;
                @Expose
                @SerializedName("cover")
                public String cover;
                @Expose
                @SerializedName("song_num")
                public int songNum;
                @Expose
                @SerializedName("collected")
                public String collected;
                @Expose
                @SerializedName("style")
                public StyleBean style;

                public static class StyleBean {
                    @Expose
                    @SerializedName("layout_type")
                    public int layoutType;
                    @Expose
                    @SerializedName("display_text")
                    public String displayText;
                    @Expose
                    @SerializedName("bg_color")
                    public String bgColor;
                    @Expose
                    @SerializedName("bg_image")
                    public String bgImage;
                }
            }
        }
    }


    /**
     * Returns a new list, empty when data is null, its groups list is null or groups is empty.
     * Each group adds a section row from its name and id, then its channels in order. For the
     * first group the loop starts at index 3, so its first three channels are left out. Example:
     * group A with 5 channels and group B with 2 give A's section, A[3], A[4], B's section, B[0],
     * B[1], which is six rows. A group whose chls is null adds only its section row.
     */
    public static List<IndexData.GroupsEntity.ChlsEntity> covertToList(IndexData data) {
        List<IndexData.GroupsEntity.ChlsEntity> list = new ArrayList<>();
        if (data != null && data.groups != null && data.groups.size() != 0) {
            for (int i=0;i<data.groups.size();i++) {
                IndexData.GroupsEntity entity = data.groups.get(i);
                String groupName = entity.groupName;
                String groupId = entity.groupId;
                //添加section
                IndexData.GroupsEntity.ChlsEntity section = new IndexData.GroupsEntity.ChlsEntity();
                section.name = groupName;
                section.id = groupId;
                section.type = IndexData.GroupsEntity.ChlsEntity.TYPE_SECTION;
                list.add(section);
                //添加item
                List<IndexData.GroupsEntity.ChlsEntity> chls = entity.chls;
                if (chls != null) {
                    // j starts at 3 only when i is 0; if that first group has three or fewer
                    // channels, the condition fails at once and none of its channels are added.
                    for(int j = i == 0?3:0;j < chls.size();j++) {
                        list.add(chls.get(j));
                    }
                }
            }
        }
        return list;
    }

    /**
     * Returns null for a null item. The sn is built from the source key, type 1 and the channel
     * id. The channel intro is stored as the artist name, and type, source and link are not set on
     * the track.
     */
    public static SonaSound coverToSonaSound(IndexData.GroupsEntity.ChlsEntity item) {
        SonaSound sonaSound = null;

        if (item == null) {
            return sonaSound;
        }
        String id = item.id;
        String name = item.name;
        String cover = item.cover;
        String intro = item.intro;

        sonaSound = new SonaSound();
        sonaSound.setSn("douban", 1, id);
        sonaSound.setName(name);
        sonaSound.setCover(cover);
        sonaSound.setArtistname(intro);

        return sonaSound;
    }

    public static SonaSound coverToSonaSound(ChannelDetail item) {
        SonaSound sonaSound = null;

        // Returns null unless data holds at least one channel.
        if (item == null || item.data == null || item.data.channels == null || item.data.channels.size() == 0) {
            return sonaSound;
        }
        // Only index 0 is read; fields map as in the list-entry overload, so both call setSn with
        // the same arguments for the same channel id.
        ChannelDetail.DataBean.ChannelsBean channelsBean = item.data.channels.get(0);
        String id = channelsBean.id;
        String name = channelsBean.name;
        String cover = channelsBean.cover;
        String intro = channelsBean.intro;

        sonaSound = new SonaSound();
        sonaSound.setSn("douban", 1, id);
        sonaSound.setName(name);
        sonaSound.setCover(cover);
        sonaSound.setArtistname(intro);

        return sonaSound;
    }
}
