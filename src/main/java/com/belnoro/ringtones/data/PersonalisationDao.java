/*
 * Declares the Room queries and inserts on the personalisation table: both reads return LiveData
 * that Room refreshes when the table changes, inserts add rows, and deletePersonalisation empties
 * the table.
 */
package com.belnoro.ringtones.data;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import com.belnoro.ringtones.data.model.Personalisation;

import java.util.List;

@Dao
public interface PersonalisationDao {
    @Query("SELECT * FROM personalisation")
    LiveData<List<Personalisation>> loadAllPersonalisation();

    @Query("SELECT * FROM personalisation WHERE id = :id")
    LiveData<Personalisation> loadAllFavoriteByType(long id);

    @Insert
    void insertAll(List<Personalisation> personalisations);

    @Insert
    void insertPerson(Personalisation personalisation);

    @Query("DELETE FROM personalisation")
    void deletePersonalisation();
}
