package com.belnoro.ringtones.data;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;

import com.belnoro.ringtones.data.model.Favorite;

import java.util.List;

@Dao
public interface FavoriteDao {
    @Query("SELECT * FROM favorites")
    LiveData<List<Favorite>> loadAllFavorites();

    @Query("SELECT * FROM favorites WHERE type = :type")
    LiveData<List<Favorite>> loadAllFavoriteByType(String type);

    @Query("SELECT * FROM favorites WHERE mediaId = :mediaId")
    LiveData<Favorite> loadFavorite(long mediaId);

    /** One row per media id: adding a favourite whose media id is stored leaves the stored row. */
    @Insert
    void insertFavorite(Favorite favorite);

    /** As insertFavorite, for each. */
    @Insert
    void insertAll(List<Favorite> favorites);

    @Query("DELETE FROM favorites WHERE id = :id")
    void deleteFavoriteById(long id);

    @Query("DELETE FROM favorites WHERE id IN (:ids)")
    void deleteFromList(List<Long> ids);

    @Delete
    void deleteAll(List<Favorite> favorites);
}
