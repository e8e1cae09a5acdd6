package com.belvelio.hearingaid.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.hearing.database.AppDatabaseCallback;
import app.hearing.database.DallaLinDao;
import app.hearing.database.DallaLinDaoImpl;

public final class AdvancedHearingAidDatabase_Impl extends AdvancedHearingAidDatabase {
    public volatile DallaLinDao profileDao;

    /**
     * Version 1; the identity hash is the one AppDatabaseCallback writes into room_master_table.
     */
    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        SupportSQLiteOpenHelper.Callback openCallback = new RoomOpenHelper(configuration,
                new AppDatabaseCallback(this, 1), "66da36a674b8a9866c156708fbb3d028");
        SupportSQLiteOpenHelper.Configuration sqliteConfig = SupportSQLiteOpenHelper.Configuration
                .builder(configuration.context).name(configuration.name).callback(openCallback).build();
        return configuration.sqliteOpenHelperFactory.create(sqliteConfig);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        return new InvalidationTracker(this, "UserProfile", "UserMode", "UserSetting");
    }

    @Override
    public void clearAllTables() {
        super.assertNotMainThread();
        SupportSQLiteDatabase db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            db.execSQL("DELETE FROM `UserProfile`");
            db.execSQL("DELETE FROM `UserMode`");
            db.execSQL("DELETE FROM `UserSetting`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!db.inTransaction()) {
                db.execSQL("VACUUM");
            }
        }
    }

    /**
     * Called by AppDatabaseCallback once the file is created: passes it to the added callbacks.
     */
    public void onCreate(SupportSQLiteDatabase db) {
        if (mCallbacks != null) {
            for (RoomDatabase.Callback callback : mCallbacks) {
                callback.onCreate(db);
            }
        }
    }

    /**
     * Called by AppDatabaseCallback on every open: keeps the database, starts the invalidation
     * tracker and passes it to the added callbacks.
     */
    public void onOpen(SupportSQLiteDatabase db) {
        mDatabase = db;
        internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
            for (RoomDatabase.Callback callback : mCallbacks) {
                callback.onOpen(db);
            }
        }
    }

    /**
     * The volatile field lets the unlocked read see a fully built DAO. The recheck under the lock
     * ensures only one DallaLinDaoImpl is made per database.
     */
    @Override
    public DallaLinDao getProfileDao() {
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
