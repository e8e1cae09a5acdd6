/*
 * A Room callback with no overrides, so it adds no behavior.
 */
package com.belvelio.hearingaid.database;

import androidx.room.RoomDatabase;

public final class Callback extends RoomDatabase.Callback {

    public  Callback(){

    }
}
