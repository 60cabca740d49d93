/*
 * Holds a single Room database for the process, with the favorites and personalisation tables, and
 * hands out the DAOs for both.
 */
package com.belnoro.ringtones.data;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.belnoro.ringtones.data.model.Favorite;
import com.belnoro.ringtones.data.model.Personalisation;

/**
 * The app's Room database. Room finds RingtonesLocalDatabase_Impl beside this class.
 */
@Database(entities = {Favorite.class, Personalisation.class}, version = 1, exportSchema = false)
public abstract class RingtonesLocalDatabase extends RoomDatabase {
    private static final String DATABASE_NAME = "ringtones_local_database";

    private static RingtonesLocalDatabase instance;

    // The method is synchronized so that threads calling at once still build only one database;
    // the application context keeps the instance from holding on to an activity.
    public static synchronized RingtonesLocalDatabase getInstance(Context context) {
        if (instance == null) {
            instance = Room.databaseBuilder(context.getApplicationContext(), RingtonesLocalDatabase.class, DATABASE_NAME).build();
        }
        return instance;
    }

    public abstract FavoriteDao favoriteDao();

    public abstract PersonalisationDao personalisationDao();
}
