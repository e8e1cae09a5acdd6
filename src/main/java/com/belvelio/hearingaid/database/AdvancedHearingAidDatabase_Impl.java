package com.belvelio.hearingaid.database;

import app.hearing.database.AppDatabaseMarker;
import app.hearing.database.DallaLinDaoImpl;

public final class AdvancedHearingAidDatabase_Impl extends AdvancedHearingAidDatabase {
    public volatile AppDatabaseMarker profileDao;

    /**
     * The volatile field lets the unlocked read see a fully built DAO. The recheck under the lock
     * ensures only one DallaLinDaoImpl is made per database.
     */
    @Override
    public AppDatabaseMarker getProfileDao() {
        if (profileDao != null) {
            return profileDao;
        } else {
            synchronized (this) {
                if (profileDao == null) {
                    profileDao = new DallaLinDaoImpl(this);
                }
                return profileDao;
            }
        }
    }
}
