/*
 * Maps SonaSound entities to the SONA_SOUND table for greenDAO, keyed by the text column sn. Four
 * things describe the same 19 columns and must change together: the Properties ordinals, the
 * column order in createTable, the 1-based bind positions in bindValues, and the cursor offsets in
 * both readEntity methods. Null fields are left unbound, so they are stored as SQL NULL, and NULL
 * columns are read back as null. The date is stored as milliseconds in an INTEGER column.
 */
package com.quavitia.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.quavitia.db.entity.SonaSound;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Date;

/** 
 * DAO for table "SONA_SOUND".
*/
public class SonaSoundDao extends AbstractDao<SonaSound, String> {

    /**
     * The same name is also written literally in createTable and dropTable.
     */
    public static final String TABLENAME = "SONA_SOUND";

    /**
     * Properties of entity SonaSound.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Arguments are ordinal, Java type, property name, whether it is the primary key, and
         * column name; Sn is the only property marked as the key.
         */
        public final static Property Sn = new Property(0, String.class, "sn", true, "SN");
        public final static Property Id = new Property(1, String.class, "id", false, "ID");
        /**
         * Type and Duration are Integer so a missing value can be null; both are stored and read
         * as INTEGER.
         */
        public final static Property Type = new Property(2, Integer.class, "type", false, "TYPE");
        public final static Property Source = new Property(3, String.class, "source", false, "SOURCE");
        public final static Property Cover = new Property(4, String.class, "cover", false, "COVER");
        public final static Property Name = new Property(5, String.class, "name", false, "NAME");
        public final static Property Duration = new Property(6, Integer.class, "duration", false, "DURATION");
        /**
         * Link and Linkbase64 are the columns SoundDBInterface queries by.
         */
        public final static Property Link = new Property(7, String.class, "link", false, "LINK");
        public final static Property Linkbase64 = new Property(8, String.class, "linkbase64", false, "LINKBASE64");
        public final static Property Lrclink = new Property(9, String.class, "lrclink", false, "LRCLINK");
        public final static Property Artistid = new Property(10, String.class, "artistid", false, "ARTISTID");
        public final static Property Artistname = new Property(11, String.class, "artistname", false, "ARTISTNAME");
        public final static Property Artistavatar = new Property(12, String.class, "artistavatar", false, "ARTISTAVATAR");
        public final static Property Belongalbumid = new Property(13, String.class, "belongalbumid", false, "BELONGALBUMID");
        public final static Property Belongalbumname = new Property(14, String.class, "belongalbumname", false, "BELONGALBUMNAME");
        public final static Property Belongalbumlogo = new Property(15, String.class, "belongalbumlogo", false, "BELONGALBUMLOGO");
        public final static Property Desc = new Property(16, String.class, "desc", false, "DESC");
        public final static Property Token = new Property(17, String.class, "token", false, "TOKEN");
        /**
         * The Date property is stored as its millisecond time in the INTEGER column UPDATETIME.
         */
        public final static Property Updatetime = new Property(18, java.util.Date.class, "updatetime", false, "UPDATETIME");
    }


    /**
     * Builds the DAO without a session; DaoSession uses the two-argument constructor.
     */
    public SonaSoundDao(DaoConfig config) {
        super(config);
    }
    
    public SonaSoundDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // Example: ifNotExists true gives CREATE TABLE IF NOT EXISTS 'SONA_SOUND' (...), so
        // running it against an existing table does not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // SN is TEXT PRIMARY KEY NOT NULL, so every row needs an sn, and a second row with the
        // same sn conflicts unless it is written with replace.
        db.execSQL("CREATE TABLE " + constraint + "'SONA_SOUND' (" + //
                "'SN' TEXT PRIMARY KEY NOT NULL ," + // 0: sn
                "'ID' TEXT," + // 1: id
                "'TYPE' INTEGER," + // 2: type
                "'SOURCE' TEXT," + // 3: source
                "'COVER' TEXT," + // 4: cover
                "'NAME' TEXT," + // 5: name
                "'DURATION' INTEGER," + // 6: duration
                "'LINK' TEXT," + // 7: link
                "'LINKBASE64' TEXT," + // 8: linkbase64
                "'LRCLINK' TEXT," + // 9: lrclink
                "'ARTISTID' TEXT," + // 10: artistid
                "'ARTISTNAME' TEXT," + // 11: artistname
                "'ARTISTAVATAR' TEXT," + // 12: artistavatar
                "'BELONGALBUMID' TEXT," + // 13: belongalbumid
                "'BELONGALBUMNAME' TEXT," + // 14: belongalbumname
                "'BELONGALBUMLOGO' TEXT," + // 15: belongalbumlogo
                "'DESC' TEXT," + // 16: desc
                "'TOKEN' TEXT," + // 17: token
                "'UPDATETIME' INTEGER);"); // 18: updatetime
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Example: ifExists false gives DROP TABLE 'SONA_SOUND', which fails when the table does
        // not exist.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'SONA_SOUND'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, SonaSound entity) {
        // Earlier bindings are cleared first because a null field below is skipped, not bound, and
        // would otherwise keep the previous entity's value.
        stmt.clearBindings();
 
        // Each field is read once through its getter and bound only when it is non-null.
        String sn = entity.getSn();
        if (sn != null) {
            // Bind positions are 1-based, one more than the property ordinal: sn has ordinal 0 and
            // position 1, and updatetime has ordinal 18 and position 19.
            stmt.bindString(1, sn);
        }
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(2, id);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            // The Integer is unboxed and widened to long for bindLong, matching the INTEGER
            // column.
            stmt.bindLong(3, type);
        }
 
        String source = entity.getSource();
        if (source != null) {
            stmt.bindString(4, source);
        }
 
        String cover = entity.getCover();
        if (cover != null) {
            stmt.bindString(5, cover);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(6, name);
        }
 
        Integer duration = entity.getDuration();
        if (duration != null) {
            stmt.bindLong(7, duration);
        }
 
        String link = entity.getLink();
        if (link != null) {
            stmt.bindString(8, link);
        }
 
        String linkbase64 = entity.getLinkbase64();
        if (linkbase64 != null) {
            stmt.bindString(9, linkbase64);
        }
 
        String lrclink = entity.getLrclink();
        if (lrclink != null) {
            stmt.bindString(10, lrclink);
        }
 
        String artistid = entity.getArtistid();
        if (artistid != null) {
            stmt.bindString(11, artistid);
        }
 
        String artistname = entity.getArtistname();
        if (artistname != null) {
            stmt.bindString(12, artistname);
        }
 
        String artistavatar = entity.getArtistavatar();
        if (artistavatar != null) {
            stmt.bindString(13, artistavatar);
        }
 
        String belongalbumid = entity.getBelongalbumid();
        if (belongalbumid != null) {
            stmt.bindString(14, belongalbumid);
        }
 
        String belongalbumname = entity.getBelongalbumname();
        if (belongalbumname != null) {
            stmt.bindString(15, belongalbumname);
        }
 
        String belongalbumlogo = entity.getBelongalbumlogo();
        if (belongalbumlogo != null) {
            stmt.bindString(16, belongalbumlogo);
        }
 
        String desc = entity.getDesc();
        if (desc != null) {
            stmt.bindString(17, desc);
        }
 
        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(18, token);
        }
 
        java.util.Date updatetime = entity.getUpdatetime();
        if (updatetime != null) {
            // Example: a Date 1000 ms after the epoch is bound as 1000, and both readEntity
            // methods turn the stored long back into an equal Date.
            stmt.bindLong(19, updatetime.getTime());
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor; the key is the first of them,
        // sn.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public SonaSound readEntity(Cursor cursor, int offset) {
        // Builds a new entity through the 19-argument constructor in column order; each SQL NULL
        // column becomes null rather than 0 or an empty string.
        SonaSound entity = new SonaSound( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // sn
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // id
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // type
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // source
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // cover
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // name
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // duration
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // link
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // linkbase64
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // lrclink
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // artistid
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // artistname
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // artistavatar
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // belongalbumid
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // belongalbumname
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // belongalbumlogo
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // desc
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // token
            cursor.isNull(offset + 18) ? null : new java.util.Date(cursor.getLong(offset + 18)) // updatetime
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, SonaSound entity, int offset) {
        // Fills an existing entity in place with the same column mapping, overwriting every field,
        // including those whose column is NULL.
        entity.setSn(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setType(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setSource(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCover(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setDuration(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setLink(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setLinkbase64(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setLrclink(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setArtistid(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setArtistname(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setArtistavatar(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setBelongalbumid(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setBelongalbumname(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setBelongalbumlogo(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setDesc(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setToken(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        // UPDATETIME is read as a long and wrapped in a new Date object.
        entity.setUpdatetime(cursor.isNull(offset + 18) ? null : new java.util.Date(cursor.getLong(offset + 18)));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(SonaSound entity, long rowId) {
        // The SQLite row id is not used, because the key is the text sn the entity already holds.
        return entity.getSn();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(SonaSound entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getSn();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // Returning true lets this DAO update and refresh SonaSound entities in place.
        return true;
    }
    
}
