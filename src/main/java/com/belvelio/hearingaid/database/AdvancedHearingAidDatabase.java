/*
 * Provides one process-wide Room database, built lazily with double-checked locking. The volatile
 * instance is read without the lock, and only a caller that finds it null takes the lock to build
 * it. The file name comes from a string resource. The DAO getter is abstract, and the concrete
 * subclass supplies it.
 */
package com.belvelio.hearingaid.database;

import android.content.Context;

import com.belvelio.hearingaid.R;

import app.hearing.database.DallaLinDao;

import androidx.room.Room;
import androidx.room.RoomDatabase;

public abstract class AdvancedHearingAidDatabase extends RoomDatabase {

    public static final AdvancedHearingAidDatabase emptyInstance = null;
    public static volatile AdvancedHearingAidDatabase instance;

    /**
     * This is the static monitor that all callers share, so only one build can run at a time
     * across the process.
     */
    public static final Object lock = new Object();


    /**
     * Builds the shared database lazily on the first call. Later calls return the same instance;
     * a caller that waited for the lock uses the one built meanwhile.
     */
    public static final AdvancedHearingAidDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized(lock) {
                // Using the application context keeps the database from holding on to the caller's
                // activity.
                Context appContext = context.getApplicationContext();
                String dbName = context.getString(R.string.room_database_name);

                // Room needs a file name. A null, empty or whitespace-only resource throws here,
                // inside the lock, before any build is tried.
                if (dbName == null || dbName.trim().length() == 0) {
                    throw new IllegalArgumentException("Cannot build a database with null or empty name."
                            + " If you are trying to create an in memory database, use Room"
                            + ".inMemoryDatabaseBuilder");
                } else if (instance == null) {
                    RoomDatabase.Builder<AdvancedHearingAidDatabase> builder = Room.databaseBuilder(appContext, AdvancedHearingAidDatabase.class,
                            dbName);
                    instance = (AdvancedHearingAidDatabase) builder.build();
                }
            }
        }
        return instance;
    }

    public abstract DallaLinDao getProfileDao();
}
