/*
 * Static entry points for storing and finding SonaSound tracks in a greenDAO SQLite database.
 * Every call goes through getDaoSession, which opens the database and a single session on first
 * use and reuses them afterwards. Tracks are written with insert-or-replace, so a track whose sn
 * already exists overwrites the stored row. Tracks are read back by link, by linkbase64, or by sn
 * as the primary key.
 */
package com.quavitia.db;

import android.content.Context;

import arn.utils.NotProguard;

import com.quavitia.db.dao.DaoMaster;
import com.quavitia.db.dao.DaoSession;
import com.quavitia.db.dao.SonaSoundDao;
import com.quavitia.db.entity.SonaSound;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

@NotProguard
public class SoundDBInterface {


    /**
     * Database file name opened through DevOpenHelper, which drops all tables when the schema
     * version rises.
     */
    private static final String DB_NAME = "sona-sound-db";

    /** Note: 成员变量没有加锁! <br>
     * 如果同一时间存在多处并发操作, 需要在使用前加锁! */
    private static DaoMaster daoMaster = null;
    private static DaoSession daoSession = null;



    /**
     * Lazily builds the master from a writable database, then a session with the default Session
     * identity scope; both are static, so the context from the first call is the one that opens
     * the database.
     */
    private static DaoSession getDaoSession(Context context) {
        if ( daoMaster == null ) {
            DaoMaster.OpenHelper helper = new DaoMaster.DevOpenHelper(context, DB_NAME, null);
            daoMaster = new DaoMaster(helper.getWritableDatabase());
        }
        if ( daoSession == null ) {
            daoSession = daoMaster.newSession();
        }
        return daoSession;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    /////////////////////////////////// DAO-Table-Track ::操作接口 //////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////

    public static void insertTrack(Context context, SonaSound track) {

        // A track without a non-empty sn is skipped silently, since SN is the table's non-null
        // primary key.
        if (track != null && track.getSn() != null && !track.getSn().isEmpty()) {
            SonaSoundDao soundDao = getDaoSession(context).getSonaSoundDao();
            soundDao.insertOrReplace(track);
        }
    }

    public static void insertTrack(Context context, List<SonaSound> tracks) {

        if ( tracks != null ) {
            SonaSoundDao soundDao = getDaoSession(context).getSonaSoundDao();
            // The whole list is written in one transaction; a null list does nothing.
            soundDao.insertOrReplaceInTx(tracks);
        }
    }

    public static SonaSound loadTrackByLink(Context context, String link) {
        SonaSound track = null;

        if (link != null) {
            SonaSoundDao soundDao = getDaoSession(context).getSonaSoundDao();
            QueryBuilder queryBuilder = soundDao.queryBuilder().where(SonaSoundDao.Properties.Link.eq(link));

            // Each list() call builds and runs the query again; the first row is returned, or null
            // when nothing matches.
            if (queryBuilder.list() != null && queryBuilder.list().size() > 0) {
                track = (SonaSound) queryBuilder.list().get(0);
            }
        }

        return track;
    }

    public static  SonaSound loadTrackByLinkBase64(Context context, String linkBase64) {
        SonaSound track = null;

        if ( linkBase64 != null ) {
            SonaSoundDao soundDao = getDaoSession(context).getSonaSoundDao();
            QueryBuilder queryBuilder = soundDao.queryBuilder().where(SonaSoundDao.Properties.Linkbase64.eq(linkBase64));

            if (queryBuilder.list() != null && queryBuilder.list().size() > 0) {
                track = (SonaSound) queryBuilder.list().get(0);
            }
        }

        return track;
    }

    public static SonaSound loadTrackBySonaid(Context context, String sonaid) {

        if (sonaid != null) {
            SonaSoundDao soundDao = getDaoSession(context).getSonaSoundDao();
            // load looks up the row by its primary key, sn, and returns null when there is none.
            SonaSound tmp = soundDao.load(sonaid);
            return tmp;
        }

        return null;
    }




}
