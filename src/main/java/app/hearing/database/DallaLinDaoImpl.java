/*
 * Maps DallaLin objects to UserProfile rows by hand. The shared bindRow and bindEar helpers fill
 * the 25 placeholders for both insert and update, and readRow and readEar rebuild an object by
 * column name. Writes go through Room's adapters inside runInTransaction. Reads borrow a pooled
 * RoomSQLiteQuery and a cursor, and both are given back in finally.
 */
package app.hearing.database;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import app.hearing.model.DallaLin;
import app.hearing.model.GraphData;

/**
 * The profile DAO, written as Room generates it: each DallaLin is one UserProfile row (id, icon,
 * name, then the eleven levels of the left ear and of the right ear, see DallaLin). Every value
 * goes to SQLite as a bound argument. Like all Room calls, these must run off the main thread.
 */
public final class DallaLinDaoImpl implements DallaLinDao {
    private final RoomDatabase __db;

    /**
     * Each adapter compiles its SQL once and reuses the statement across calls, binding each
     * entity anew.
     */
    private final EntityInsertionAdapter<DallaLin> __insertionAdapterOfDallaLin;

    private final EntityDeletionOrUpdateAdapter<DallaLin> __deletionAdapterOfDallaLin;

    private final EntityDeletionOrUpdateAdapter<DallaLin> __updateAdapterOfDallaLin;

    public DallaLinDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        // id 0 means not stored yet: nullif lets SQLite pick the next id. A stored id replaces its
        // row: SaveProfileClickListener inserts a renamed profile that is already stored.
        this.__insertionAdapterOfDallaLin = new EntityInsertionAdapter<DallaLin>(__db) {
            @Override
            public String createQuery() {
                // The column order here must match bindRow's indices 1 to 25.
                return "INSERT OR REPLACE INTO `UserProfile` (`id`,`icon`,`name`,`left_freq125`,`left_freq250`,`left_freq500`,`left_freq750`,`left_freq1000`,`left_freq1500`,`left_freq2000`,`left_freq3000`,`left_freq4000`,`left_freq6000`,`left_freq8000`,`right_freq125`,`right_freq250`,`right_freq500`,`right_freq750`,`right_freq1000`,`right_freq1500`,`right_freq2000`,`right_freq3000`,`right_freq4000`,`right_freq6000`,`right_freq8000`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, DallaLin value) {
                bindRow(stmt, value);
            }
        };
        this.__deletionAdapterOfDallaLin = new EntityDeletionOrUpdateAdapter<DallaLin>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `UserProfile` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, DallaLin value) {
                // Only the id is bound: a profile is deleted by its id, whatever its name or
                // levels.
                stmt.bindLong(1, value.getId());
            }
        };
        this.__updateAdapterOfDallaLin = new EntityDeletionOrUpdateAdapter<DallaLin>(__db) {
            @Override
            public String createQuery() {
                // OR ABORT: a constraint conflict fails the statement and undoes its change,
                // unlike the insert's REPLACE.
                return "UPDATE OR ABORT `UserProfile` SET `id` = ?,`icon` = ?,`name` = ?,`left_freq125` = ?,`left_freq250` = ?,`left_freq500` = ?,`left_freq750` = ?,`left_freq1000` = ?,`left_freq1500` = ?,`left_freq2000` = ?,`left_freq3000` = ?,`left_freq4000` = ?,`left_freq6000` = ?,`left_freq8000` = ?,`right_freq125` = ?,`right_freq250` = ?,`right_freq500` = ?,`right_freq750` = ?,`right_freq1000` = ?,`right_freq1500` = ?,`right_freq2000` = ?,`right_freq3000` = ?,`right_freq4000` = ?,`right_freq6000` = ?,`right_freq8000` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, DallaLin value) {
                // bindRow fills 1 to 25 with the new values, including the id at 1. Index 26 is
                // the WHERE id, so the row keeps the same id.
                bindRow(stmt, value);
                stmt.bindLong(26, value.getId());
            }
        };
    }

    public void insert(final DallaLin profile) {
        // runInTransaction commits only if the lambda returns; an exception rolls the change back
        // and is rethrown.
        __db.runInTransaction(() -> { __insertionAdapterOfDallaLin.insert(profile); });
    }

    public void insertAll(final DallaLin... profiles) {
        // A varargs batch: every profile is written in one transaction, so a failure leaves none
        // of them written.
        __db.runInTransaction(() -> { __insertionAdapterOfDallaLin.insert(profiles); });
    }

    public void delete(final DallaLin profile) {
        // A profile whose id matches no row changes nothing and raises no error.
        __db.runInTransaction(() -> { __deletionAdapterOfDallaLin.handle(profile); });
    }

    public void update(final DallaLin profile) {
        // Only the row with the profile's id changes; with no such row, nothing is written.
        __db.runInTransaction(() -> { __updateAdapterOfDallaLin.handle(profile); });
    }

    public List<DallaLin> getAll() {
        // acquire takes a statement for 0 arguments from Room's shared pool; the release in
        // finally returns it.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM UserProfile", 0);
        // Room's check that this blocking call is not made from within a suspending transaction.
        __db.assertNotSuspendingTransaction();
        // false means no copy into a memory cursor; null means no cancellation signal.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // getCount sizes the list; an empty table gives an empty list, never null.
            final List<DallaLin> _result = new ArrayList<DallaLin>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                _result.add(readRow(_cursor));
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * The stored profile with exactly this name, or null when there is none.
     */
    public DallaLin findByName(final String name) {
        // LIMIT 1 with no ORDER BY: if several rows share the name, SQLite decides which one comes
        // back.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM UserProfile WHERE name = ? LIMIT 1", 1);
        // A null name binds SQL NULL, and name = NULL matches no row, so null always yields null.
        if (name == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, name);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            return _cursor.moveToFirst() ? readRow(_cursor) : null;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Binds the 25 columns in table order: id, icon, name, left_freq125.., right_freq125...
     */
    private static void bindRow(SupportSQLiteStatement stmt, DallaLin value) {
        // Room's bind indices start at 1, not 0.
        stmt.bindLong(1, value.getId());
        // A null icon or name binds SQL NULL, which readRow later returns as null rather than the
        // "" DallaLin starts with.
        if (value.getIcon() == null) {
            stmt.bindNull(2);
        } else {
            stmt.bindString(2, value.getIcon());
        }
        if (value.getName() == null) {
            stmt.bindNull(3);
        } else {
            stmt.bindString(3, value.getName());
        }
        // The left ear goes at 4 to 14 and the right ear at 15 to 25: eleven values each, so 4 +
        // 11 = 15.
        bindEar(stmt, 4, value.getLeftEar());
        bindEar(stmt, 15, value.getRightEar());
    }

    /**
     * Writes the ear's levels at start to start+10 in ascending frequency, matching the column
     * order of the queries.
     */
    private static void bindEar(SupportSQLiteStatement stmt, int start, GraphData ear) {
        stmt.bindLong(start, ear.freq125);
        stmt.bindLong(start + 1, ear.freq250);
        stmt.bindLong(start + 2, ear.freq500);
        stmt.bindLong(start + 3, ear.freq750);
        stmt.bindLong(start + 4, ear.freq1000);
        stmt.bindLong(start + 5, ear.freq1500);
        stmt.bindLong(start + 6, ear.freq2000);
        stmt.bindLong(start + 7, ear.freq3000);
        stmt.bindLong(start + 8, ear.freq4000);
        stmt.bindLong(start + 9, ear.freq6000);
        stmt.bindLong(start + 10, ear.freq8000);
    }

    /**
     * Columns are looked up by name, so the column order of SELECT * does not matter; a missing
     * column throws IllegalArgumentException.
     */
    private static DallaLin readRow(Cursor cursor) {
        final DallaLin _item = new DallaLin();
        _item.setId(cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "id")));
        _item.setIcon(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "icon")));
        _item.setName(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "name")));
        _item.setLeftEar(readEar(cursor, "left_"));
        _item.setRightEar(readEar(cursor, "right_"));
        return _item;
    }

    /**
     * prefix chooses the ear: "left_" + "freq125" gives the column left_freq125.
     */
    private static GraphData readEar(Cursor cursor, String prefix) {
        final GraphData ear = new GraphData();
        ear.freq125 = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, prefix + "freq125"));
        ear.freq250 = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, prefix + "freq250"));
        ear.freq500 = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, prefix + "freq500"));
        ear.freq750 = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, prefix + "freq750"));
        ear.freq1000 = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, prefix + "freq1000"));
        ear.freq1500 = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, prefix + "freq1500"));
        ear.freq2000 = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, prefix + "freq2000"));
        ear.freq3000 = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, prefix + "freq3000"));
        ear.freq4000 = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, prefix + "freq4000"));
        ear.freq6000 = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, prefix + "freq6000"));
        ear.freq8000 = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, prefix + "freq8000"));
        return ear;
    }
}
