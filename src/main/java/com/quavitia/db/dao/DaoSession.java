/*
 * Session that owns one SonaSoundDao, built from its own copy of the master's configuration with
 * the identity scope type it is given. clear empties that scope's cached entities, so later loads
 * read from the database again.
 */
package com.quavitia.db.dao;

import android.database.sqlite.SQLiteDatabase;

import com.quavitia.db.entity.SonaSound;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig sonaSoundDaoConfig;

    private final SonaSoundDao sonaSoundDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloned so the identity scope set up here belongs to this session, not to the shared map
        // entry.
        sonaSoundDaoConfig = daoConfigMap.get(SonaSoundDao.class).clone();
        sonaSoundDaoConfig.initIdentityScope(type);

        sonaSoundDao = new SonaSoundDao(sonaSoundDaoConfig, this);

        registerDao(SonaSound.class, sonaSoundDao);
    }
    
    public void clear() {
        sonaSoundDaoConfig.getIdentityScope().clear();
    }

    public SonaSoundDao getSonaSoundDao() {
        return sonaSoundDao;
    }

}
