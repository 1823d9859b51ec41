/*
 * Keeps one usage record per process in static fields and writes it to an ACache store under a
 * fixed key: user and app details, app open and close times, view counts and summed times per
 * page, and play times per sound. Each public method first calls checkCache, which loads the
 * stored record the first time a cache is obtained and replaces any null section with an empty
 * one. The recording methods then edit the shared record and call save, which writes the whole
 * record back. getBehavior returns the stored record as JSON through Gson, and clear blanks the
 * stored entry.
 */
package com.quavitia.custom;

import android.app.Activity;
import android.content.Context;

import arn.utils.ACache;
import arn.utils.ListUtils;
import arn.utils.StringUtils;
import arn.utils.Utils;

import com.google.gson.Gson;
import com.quavitia.db.entity.SonaSound;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Instances hold no state of their own; every method works on the static cache and record, so all
 * instances and subclasses share one record.
 */
public class BehaviorTools  implements Serializable {

    /**
     * Set once, by the first checkCache, from the context that call receives.
     */
    protected static ACache mACache;
    /**
     * The in-memory record that the recording methods edit and save writes out; it is null after
     * clear until the next checkCache rebuilds it.
     */
    protected static Behaviors mBehavior;

    /**
     * Key under which the whole Behaviors record is stored; get, save and clear all use it.
     */
    protected static final String KEY_BEHAVIOR_FILE = "BEHAVIOR_DIR_FILE_2016-10-19-16:08:32";


    /**
     * checkCache copies this into a new user section, so a subclass must override it to have a
     * non-empty user id recorded.
     */
    protected String getUserId() {
        return "";
    }

    protected String getAppName() {
        return "";
    }

    protected String getAppVersion() {
        return "";
    }


    /**
     * Each call replaces any null part of the record with an empty one, so the callers can add to
     * the runtime, page and song lists without null checks.
     */
    protected void checkCache(Context context) {

        // The cache obtained from this context is kept in a static field for the life of the
        // process, so an Activity is refused with IllegalArgumentException.
        if ( context instanceof Activity) {

            throw new IllegalArgumentException("context should be Application for leak memenry");
        }

        // The cache and stored record are loaded only on the first call; after clear sets
        // mBehavior to null, later calls rebuild an empty record below rather than reloading.
        if (mACache == null) {
            mACache = ACache.get(context);
            mBehavior = get();

        }


        if (mBehavior == null) {
            mBehavior = new Behaviors();
        }

        // The user section is filled only when it is missing, so the app name, version and user id
        // are read from the getters once per record.
        if (mBehavior.user == null) {
            mBehavior.user = new Behaviors.UserBean();
            mBehavior.user.app =getAppName();
            mBehavior.user.version = getAppVersion();
            mBehavior.user.os = "Android";
            mBehavior.user.uid = getUserId();
        }

        if (mBehavior.user.devices == null ) {
            mBehavior.user.devices = new ArrayList<>();
        }

        if (mBehavior.behavior == null) {
            mBehavior.behavior = new Behaviors.BehaviorBean();
        }

        if (mBehavior.behavior.runtime == null ) {
            mBehavior.behavior.runtime = new ArrayList<Behaviors.BehaviorBean.RuntimeBean>();
        }

        if ( mBehavior.behavior.page == null ) {
            mBehavior.behavior.page = new ArrayList<Behaviors.BehaviorBean.PageBean>();
        }

        if ( mBehavior.behavior.song == null ) {
            mBehavior.behavior.song = new ArrayList<Behaviors.BehaviorBean.SongBean>();
        }
    }


    /**
     * Reads the stored object under the fixed key and casts it to Behaviors; checkCache replaces a
     * null result with a new record.
     */
    protected Behaviors get() {


        return (Behaviors) mACache.getAsObject(KEY_BEHAVIOR_FILE);
    }

    /**
     * Runs checkCache first so the cache exists, then writes the whole shared record under the
     * fixed key.
     */
    protected final void save(Context context) {
        checkCache(context);
        mACache.put(KEY_BEHAVIOR_FILE,mBehavior) ;
    }



    /**
     * checkCache runs first so that mACache is set before the put.
     */
    public final void clear(Context context) {

        checkCache(context);

        // The stored entry is replaced with an empty string and the in-memory record is dropped,
        // so the next checkCache starts a fresh one.
        mACache.put(KEY_BEHAVIOR_FILE,"") ;
        mBehavior = null;
    }


    /**
     * Serializes the record read back from the cache, not the in-memory one, so the JSON reflects
     * the last save.
     */
    public final String getBehavior(Context context) {

        checkCache(context);
        Behaviors map = get();

        String json = new Gson().toJson(map);

        return json;
    }


    /**
     * Appends a runtime entry whose open time is the current time in milliseconds, as a string;
     * close stays null for closeApp to fill.
     */
    public final void openApp(Context context) {
        checkCache(context);

        Behaviors.BehaviorBean.RuntimeBean item = new Behaviors.BehaviorBean.RuntimeBean();
        item.open =  "" + new Date().getTime();
        mBehavior.behavior.runtime.add( item );
        save(context);
    }
    /**
     * Only the last runtime entry is closed, and only while its close is empty, so a second
     * closeApp, or one with no entries, changes and saves nothing.
     */
    public void closeApp(Context context) {
        checkCache(context);

        ArrayList<Behaviors.BehaviorBean.RuntimeBean> list = mBehavior.behavior.runtime;
        int size = ListUtils.getSize(list);
        if ( size > 0 ) {

            Behaviors.BehaviorBean.RuntimeBean item = list.get(size-1); //获取最后一个
            if ( item != null  && StringUtils.isEmpty(item.close)) {
                item.close = "" + new Date().getTime();
                save(context);
            }
        }

    }

    /**
     * timestamp is summed into the page's time. Example: the first call with 5 stores time "5" and
     * count "1"; a second call with 3 gives time "8" and count "2".
     */
    public void viewPage(Context context, String pageId,int timestamp) {
        checkCache(context);

        boolean isFound = false;
        ArrayList<Behaviors.BehaviorBean.PageBean> list = mBehavior.behavior.page;

        // Linear search by id; the first matching page is updated, and a new page is appended only
        // when none matches.
        for ( int i = 0 ; i < list.size() ; i++  ) {

            Behaviors.BehaviorBean.PageBean page = list.get( i ) ;
            if ( StringUtils.isEquals(page.id,pageId)) {

                // Both values are stored as strings and parsed with string2Int, using 0 as the
                // fallback, before being incremented and written back.
                page.count = "" + (1 + Utils.string2Int(page.count,0)) ;
                page.time = "" + (timestamp + Utils.string2Int(page.time,0)) ;

                isFound = true;
                break;
            }
        }

        if ( !isFound ) {
            Behaviors.BehaviorBean.PageBean newPage = new Behaviors.BehaviorBean.PageBean();
            newPage.time = timestamp + "";
            newPage.id = pageId;
            newPage.count = "1";
            mBehavior.behavior.page.add(newPage);
        }


        save(context);
    }

    /**
     * Every sound in one call gets the same timestamp, taken once before the loop. Example: two
     * sounds, one already saved, add that time to the saved song and append one new song.
     */
    public void playSounds(Context context, List<SonaSound> list) {
        checkCache(context);

        ArrayList<Behaviors.BehaviorBean.SongBean> itemList = mBehavior.behavior.song;
        final String currTime = "" + new Date().getTime();

        for ( int i = 0 ; i < list.size() ; i++ ) {

            SonaSound sound = list.get(i);
            boolean isFound = false;

            for ( int j = 0 ; j < itemList.size() ; j++ ) {

                Behaviors.BehaviorBean.SongBean item = itemList.get( j );
                // A saved song matches only when both source and id are equal; the loop does not
                // stop at a match, so each matching entry receives the time.
                if  (StringUtils.isEquals(item.source,sound.getSource()) &&
                        StringUtils.isEquals(item.id,sound.getId())  ) {
                    isFound = true;

                    item.time.add( currTime );
                }

            }
            if ( !isFound ) {

                // A plain ArrayList holding the current time, so it serializes like any other list.
                itemList.add( new Behaviors.BehaviorBean.SongBean(
                                sound.getSource(),
                        sound.getTypeString(),
                                sound.getId(),
                                sound.getName(),
                                sound.getArtistname(),
                                new ArrayList<String>(Arrays.asList(currTime))
                         )
                );

            }
        }

        save(context);

    }

    /**
     * Serializable and built from public fields: save stores it through the cache, and getBehavior
     * turns it into JSON with Gson.
     */
    public static class Behaviors implements Serializable {

        public UserBean user ;
        public BehaviorBean behavior ;

        public static class  UserBean implements Serializable {

            public String uid;  //用户id
            public String app ;
            public ArrayList<String> devices ;
            public String os ;
            public String version ;
        }

        public static class  BehaviorBean implements Serializable {

            /**
             * checkCache creates each list when it is null: runtime holds open and close pairs,
             * page holds one entry per page id, and song holds one entry per source and id pair.
             */
            public  ArrayList<RuntimeBean> runtime ;
            public  ArrayList<PageBean> page;
            public  ArrayList<SongBean> song ;

            public static class RuntimeBean implements Serializable {


                public String open ;
                public String close;
            }

            public static class PageBean implements  Serializable{
                public String id;
                /**
                 * time is the sum of the values given to viewPage, and count is the number of
                 * calls; both are decimal strings.
                 */
                public String time;
                public String count;
            }

            public static class SongBean implements Serializable{

                public String id;
                public String name;
                public String artist;
                public String source;
                public String type;
                /**
                 * One millisecond time string for each recorded play.
                 */
                public ArrayList<String> time ;

                /**
                 * Arguments come in the order source, type, id, name, artist, time, which is not
                 * the field order; playSounds passes getTypeString as type and getArtistname as
                 * artist.
                 */
                public SongBean( String source,String type, String id, String name, String artist,ArrayList<String> time) {
                    this.id = id;
                    this.name = name;
                    this.artist = artist;
                    this.source = source ;
                    this.type = type;
                    this.time = time;
                }
            }
        }
    }
}
