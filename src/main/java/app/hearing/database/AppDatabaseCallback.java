/*
 * Describes a three-table Room schema to RoomOpenHelper: it creates the UserProfile, UserMode and
 * UserSetting tables, checks an existing file against the expected columns, and drops the tables.
 * RoomOpenHelper calls these hooks while it opens the database. onCreate and onOpen are passed on
 * to the database object given to the constructor, and the schema version goes to the base class.
 * The CREATE statements and the column maps in onValidateSchema describe the same tables, so they
 * must be changed together.
 */
package app.hearing.database;

import com.belvelio.hearingaid.database.AdvancedHearingAidDatabase_Impl;

import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.util.HashMap;
import java.util.HashSet;

public class AppDatabaseCallback  extends RoomOpenHelper.Delegate {
    /**
     * Receives the forwarded onCreate and onOpen calls; set once in the constructor.
     */
    public final AdvancedHearingAidDatabase_Impl database;

    /**
     * Every CREATE uses IF NOT EXISTS, so running this on a database that already has the tables
     * leaves them unchanged. Column names and types here must match the maps built in
     * onValidateSchema().
     */
    @Override
    public void createAllTables(SupportSQLiteDatabase db) {
        // The table holds id, icon and name plus eleven left and eleven right INTEGER columns from
        // 125 to 8000. That makes 25 columns, which matches the capacity of the UserProfile map in
        // onValidateSchema.
        db.execSQL("CREATE TABLE IF NOT EXISTS `UserProfile` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `icon` TEXT NOT NULL, `name` TEXT NOT NULL, `left_freq125` INTEGER NOT NULL, `left_freq250` INTEGER NOT NULL, `left_freq500` INTEGER NOT NULL, `left_freq750` INTEGER NOT NULL, `left_freq1000` INTEGER NOT NULL, `left_freq1500` INTEGER NOT NULL, `left_freq2000` INTEGER NOT NULL, `left_freq3000` INTEGER NOT NULL, `left_freq4000` INTEGER NOT NULL, `left_freq6000` INTEGER NOT NULL, `left_freq8000` INTEGER NOT NULL, `right_freq125` INTEGER NOT NULL, `right_freq250` INTEGER NOT NULL, `right_freq500` INTEGER NOT NULL, `right_freq750` INTEGER NOT NULL, `right_freq1000` INTEGER NOT NULL, `right_freq1500` INTEGER NOT NULL, `right_freq2000` INTEGER NOT NULL, `right_freq3000` INTEGER NOT NULL, `right_freq4000` INTEGER NOT NULL, `right_freq6000` INTEGER NOT NULL, `right_freq8000` INTEGER NOT NULL)");

        SupportSQLiteDatabase acur = db;
        acur.execSQL("CREATE TABLE IF NOT EXISTS `UserMode` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `icon` TEXT NOT NULL, `noiseFilter` INTEGER NOT NULL, `backgroundNoiseLevel` INTEGER NOT NULL, `extraComfort` INTEGER NOT NULL, `wind` INTEGER NOT NULL, `bass` INTEGER NOT NULL, `treble` INTEGER NOT NULL, `middle` INTEGER NOT NULL)");

        acur.execSQL("CREATE TABLE IF NOT EXISTS `UserSetting` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL)");

        // Room's bookkeeping table. INSERT OR REPLACE keeps a single row with id 42 no matter how
        // often this runs, and it overwrites the stored hash string each time.
        acur.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");

        acur.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '66da36a674b8a9866c156708fbb3d028')");
    }

    @Override
    public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        // Each Column gives the name, the SQL type, the NOT NULL flag, the primary key position (1
        // for id, 0 for every other column) and no default value.
        HashMap columnsUserProfile = new HashMap(25);
        columnsUserProfile.put("id", new TableInfo.Column("id", "INTEGER", true, 1, (String)null, 1));
        columnsUserProfile.put("icon", new TableInfo.Column("icon", "TEXT", true, 0, (String)null, 1));
        columnsUserProfile.put("name", new TableInfo.Column("name", "TEXT", true, 0, (String)null, 1));
        columnsUserProfile.put("left_freq125", new TableInfo.Column("left_freq125", "INTEGER", true, 0, (String)null, 1));
        columnsUserProfile.put("left_freq250", new TableInfo.Column("left_freq250", "INTEGER", true, 0, (String)null, 1));
        columnsUserProfile.put("left_freq500", new TableInfo.Column("left_freq500", "INTEGER", true, 0, (String)null, 1));
        columnsUserProfile.put("left_freq750", new TableInfo.Column("left_freq750", "INTEGER", true, 0, (String)null, 1));
        columnsUserProfile.put("left_freq1000", new TableInfo.Column("left_freq1000", "INTEGER", true, 0, (String)null, 1));
        columnsUserProfile.put("left_freq1500", new TableInfo.Column("left_freq1500", "INTEGER", true, 0, (String)null, 1));
        columnsUserProfile.put("left_freq2000", new TableInfo.Column("left_freq2000", "INTEGER", true, 0, (String)null, 1));
        columnsUserProfile.put("left_freq3000", new TableInfo.Column("left_freq3000", "INTEGER", true, 0, (String)null, 1));
        columnsUserProfile.put("left_freq4000", new TableInfo.Column("left_freq4000", "INTEGER", true, 0, (String)null, 1));
        columnsUserProfile.put("left_freq6000", new TableInfo.Column("left_freq6000", "INTEGER", true, 0, (String)null, 1));
        columnsUserProfile.put("left_freq8000", new TableInfo.Column("left_freq8000", "INTEGER", true, 0, (String)null, 1));
        columnsUserProfile.put("right_freq125", new TableInfo.Column("right_freq125", "INTEGER", true, 0, (String)null, 1));
        columnsUserProfile.put("right_freq250", new TableInfo.Column("right_freq250", "INTEGER", true, 0, (String)null, 1));
        columnsUserProfile.put("right_freq500", new TableInfo.Column("right_freq500", "INTEGER", true, 0, (String)null, 1));
        columnsUserProfile.put("right_freq750", new TableInfo.Column("right_freq750", "INTEGER", true, 0, (String)null, 1));
        columnsUserProfile.put("right_freq1000", new TableInfo.Column("right_freq1000", "INTEGER", true, 0, (String)null, 1));
        columnsUserProfile.put("right_freq1500", new TableInfo.Column("right_freq1500", "INTEGER", true, 0, (String)null, 1));
        columnsUserProfile.put("right_freq2000", new TableInfo.Column("right_freq2000", "INTEGER", true, 0, (String)null, 1));
        columnsUserProfile.put("right_freq3000", new TableInfo.Column("right_freq3000", "INTEGER", true, 0, (String)null, 1));
        columnsUserProfile.put("right_freq4000", new TableInfo.Column("right_freq4000", "INTEGER", true, 0, (String)null, 1));
        columnsUserProfile.put("right_freq6000", new TableInfo.Column("right_freq6000", "INTEGER", true, 0, (String)null, 1));
        columnsUserProfile.put("right_freq8000", new TableInfo.Column("right_freq8000", "INTEGER", true, 0, (String)null, 1));
        // Empty sets mean the expected table has no foreign keys and no indices.
        HashSet foreignKeysUserProfile = new HashSet(0);
        HashSet indicesUserProfile = new HashSet(0);
        TableInfo infoUserProfile = new TableInfo("UserProfile", columnsUserProfile, foreignKeysUserProfile, indicesUserProfile);
        // TableInfo.read loads what the file actually holds, and equals compares that with the
        // expected description.
        TableInfo existingUserProfile = TableInfo.read(db, "UserProfile");
        // Tables are checked in the order UserProfile, UserMode, UserSetting. The first mismatch
        // returns at once, so later tables are not read, and the message prints the expected and
        // found descriptions one after the other.
        if(!infoUserProfile.equals(existingUserProfile)) {
            return new RoomOpenHelper.ValidationResult(false, "UserProfile(com.belvelio.hearingaid.models.Profile).\n Expected:\n" + infoUserProfile + "\n Found:\n" + existingUserProfile);
        } else {
            HashMap columnsUserMode = new HashMap(10);
            columnsUserMode.put("id", new TableInfo.Column("id", "INTEGER", true, 1, (String)null, 1));
            columnsUserMode.put("name", new TableInfo.Column("name", "TEXT", true, 0, (String)null, 1));
            columnsUserMode.put("icon", new TableInfo.Column("icon", "TEXT", true, 0, (String)null, 1));
            columnsUserMode.put("noiseFilter", new TableInfo.Column("noiseFilter", "INTEGER", true, 0, (String)null, 1));
            columnsUserMode.put("backgroundNoiseLevel", new TableInfo.Column("backgroundNoiseLevel", "INTEGER", true, 0, (String)null, 1));
            columnsUserMode.put("extraComfort", new TableInfo.Column("extraComfort", "INTEGER", true, 0, (String)null, 1));
            columnsUserMode.put("wind", new TableInfo.Column("wind", "INTEGER", true, 0, (String)null, 1));
            columnsUserMode.put("bass", new TableInfo.Column("bass", "INTEGER", true, 0, (String)null, 1));
            columnsUserMode.put("treble", new TableInfo.Column("treble", "INTEGER", true, 0, (String)null, 1));
            columnsUserMode.put("middle", new TableInfo.Column("middle", "INTEGER", true, 0, (String)null, 1));
            HashSet foreignKeysUserMode = new HashSet(0);
            HashSet indicesUserMode = new HashSet(0);
            TableInfo infoUserMode = new TableInfo("UserMode", columnsUserMode, foreignKeysUserMode, indicesUserMode);
            TableInfo existingUserMode = TableInfo.read(db, "UserMode");
            if(!infoUserMode.equals(existingUserMode)) {
                return new RoomOpenHelper.ValidationResult(false, "UserMode(com.belvelio.hearingaid.models.Mode).\n Expected:\n" + infoUserMode + "\n Found:\n" + existingUserMode);
            } else {
                HashMap colunmsUserSetting = new HashMap(2);
                colunmsUserSetting.put("id", new TableInfo.Column("id", "INTEGER", true, 1, (String)null, 1));
                colunmsUserSetting.put("name", new TableInfo.Column("name", "TEXT", true, 0, (String)null, 1));
                HashSet foreignKeysUserSetting = new HashSet(0);
                HashSet indicesUserSetting = new HashSet(0);
                TableInfo infoUserSetting = new TableInfo("UserSetting", colunmsUserSetting, foreignKeysUserSetting, indicesUserSetting);
                TableInfo existingUserSetting = TableInfo.read(db, "UserSetting");
                if(!infoUserSetting.equals(existingUserSetting)) {
                    return new RoomOpenHelper.ValidationResult(false, "UserSetting(com.belvelio.hearingaid.models.Setting).\n Expected:\n" + infoUserSetting + "\n Found:\n" + existingUserSetting);
                } else {
                    // Reached only when all three tables match.
                    return new RoomOpenHelper.ValidationResult(true, (String)null);
                }
            }
        }
    }

    @Override
    public void dropAllTables(SupportSQLiteDatabase db) {
        // Only the three entity tables are dropped, and room_master_table stays. IF EXISTS lets
        // this run on a file where some of the tables are missing.
        db.execSQL("DROP TABLE IF EXISTS `UserProfile`");
        db.execSQL("DROP TABLE IF EXISTS `UserMode`");
        db.execSQL("DROP TABLE IF EXISTS `UserSetting`");
    }

    /**
     * RoomDatabase's callbacks and open state are protected, so the database itself does the work.
     */
    @Override
    public void onCreate(SupportSQLiteDatabase db) {
        database.onCreate(db);
    }

    @Override
    public void onOpen(SupportSQLiteDatabase db) {
        database.onOpen(db);
    }

    /**
     * version goes to the Delegate base class, and database receives the forwarded lifecycle
     * calls.
     */
    public AppDatabaseCallback(AdvancedHearingAidDatabase_Impl database, int version) {
        super(version);
        this.database = database;
    }
}
