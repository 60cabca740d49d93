/*
 * Gives the rest of the app one place to read and change favorites and personalisation rows. The
 * constructor fetches both DAOs through RingtonesLocalDatabase.getInstance with the context from
 * Global. Reads return the DAO's LiveData for callers to observe. Every write is posted to the
 * disk-IO executor and returns at once. A caller learns that a write has landed only when an
 * observed LiveData emits again.
 */
package com.belnoro.ringtones.data;

import androidx.lifecycle.LiveData;

import com.belnoro.ringtones.Global;
import com.belnoro.ringtones.data.model.Favorite;
import com.belnoro.ringtones.data.model.Personalisation;
import com.belnoro.ringtones.utils.AppExecutors;

import java.util.List;

public class RoomRepository {

    private FavoriteDao favoriteDao;
    private PersonalisationDao personalisationDao;

    public RoomRepository(){
        // getInstance is called once for each DAO, both times with the application-wide context
        // from Global.
        favoriteDao = RingtonesLocalDatabase.getInstance(Global.getInstance()).favoriteDao();
        personalisationDao = RingtonesLocalDatabase.getInstance(Global.getInstance()).personalisationDao();
    }

    public LiveData<List<Personalisation>> getPersonalizationList(){
        return personalisationDao.loadAllPersonalisation();
    }

    public LiveData<Personalisation> getPerson(long id){
        return personalisationDao.loadAllFavoriteByType(id);
    }

    public void insertAllPersonalization(final List<Personalisation>  personList){
        // The insert runs on the disk-IO executor, not the caller's thread; the list is read only
        // when the task runs, so changes the caller makes before then reach the insert.
        AppExecutors.getInstance().getDiskIO().execute(new Runnable() {
            @Override
            public void run() {
                personalisationDao.insertAll(personList);
            }
        });
    }

    public void deletePersonalisation(){
        AppExecutors.getInstance().getDiskIO().execute(new Runnable() {
            @Override
            public void run() {
                personalisationDao.deletePersonalisation();
            }
        });
    }

    public void insertPerson(final Personalisation  person){
        AppExecutors.getInstance().getDiskIO().execute(new Runnable() {
            @Override
            public void run() {
                personalisationDao.insertPerson(person);
            }
        });
    }

    public LiveData<List<Favorite>> getFavoritesList(){
        return favoriteDao.loadAllFavorites();
    }

    public LiveData<List<Favorite>> getFavoritesListByType(String type){
        return favoriteDao.loadAllFavoriteByType(type);
    }

    public LiveData<Favorite> getFavorite(long mediaId){
        return favoriteDao.loadFavorite(mediaId);
    }

    public void addFavorite(final Favorite favorite){
        AppExecutors.getInstance().getDiskIO().execute(new Runnable() {
            @Override
            public void run() {
                favoriteDao.insertFavorite(favorite);
            }
        });
    }

    public void addFavoritesList(final List<Favorite> favorites){
        AppExecutors.getInstance().getDiskIO().execute(new Runnable() {
            @Override
            public void run() {
                favoriteDao.insertAll(favorites);
            }
        });
    }

    /**
     * Deletion is by row id, while getFavorite looks rows up by mediaId; in the favorites schema
     * these are separate columns.
     */
    public void deleteFavorite(final long id){
        AppExecutors.getInstance().getDiskIO().execute(new Runnable() {
            @Override
            public void run() {
                favoriteDao.deleteFavoriteById(id);
            }
        });
    }

    /**
     * The captured list is read only when the task runs on the executor, so any later change by
     * the caller still reaches the delete.
     */
    public void deleteFavoritesFromList(List<Long> favorites){
        AppExecutors.getInstance().getDiskIO().execute(new Runnable() {
            @Override
            public void run() {
                favoriteDao.deleteFromList(favorites);
            }
        });
    }

    public void deleteAllFavorites(List<Favorite> favorites){
        AppExecutors.getInstance().getDiskIO().execute(new Runnable() {
            @Override
            public void run() {
                favoriteDao.deleteAll(favorites);
            }
        });
    }

}
