/*
 * Runs the favourites queries on the RoomDatabase given to the constructor. Writes go through
 * three prepared helpers: an insertion adapter, a delete-by-entity adapter and a shared
 * delete-by-id statement. deleteFromList compiles a statement sized to its id list. Each read
 * wraps a pooled RoomSQLiteQuery in a Callable that the invalidation tracker runs again whenever
 * the favorites table changes. readFavorite turns each row into a Favorite.
 */
package com.belnoro.ringtones.data;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.belnoro.ringtones.data.model.Favorite;
import com.belnoro.ringtones.utils.DateConverter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * FavoriteDao on the favorites table. Writes run in a transaction; the LiveData reads go through
 * the invalidation tracker, so their observers see later writes.
 */
public final class FavoriteDao_Impl implements FavoriteDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Favorite> __insertionAdapterOfFavorite;

  private final EntityDeletionOrUpdateAdapter<Favorite> __deletionAdapterOfFavorite;

  private final SharedSQLiteStatement __preparedStmtOfDeleteFavoriteById;

  public FavoriteDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFavorite = new EntityInsertionAdapter<Favorite>(__db) {
      @Override
      public String createQuery() {
        // An id of 0 is turned into NULL, so SQLite gives the row a new id. A media id that has a
        // row already gets none: that row stays.
        return "INSERT INTO `favorites` (`id`,`mediaId`,`type`,`date`) SELECT nullif(?, 0),?,?,? "
            + "WHERE NOT EXISTS (SELECT 1 FROM `favorites` WHERE `mediaId` = ?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Favorite value) {
        // Five values are bound, and positions 2 and 5 both take the media id: once for the new
        // row and once for the NOT EXISTS check. For example, id 0 with media id 42 is inserted
        // under a fresh id, unless a row with media id 42 already exists.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getMediaId());
        if (value.getType() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getType());
        }
        // The date is stored as DateConverter's string, and a null result from it is stored as
        // NULL.
        final String _tmp = DateConverter.dateToTimestamp(value.getDate());
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp);
        }
        stmt.bindLong(5, value.getMediaId());
      }
    };
    // Deletes by the entity's id alone, so a favourite whose id has no row deletes nothing.
    this.__deletionAdapterOfFavorite = new EntityDeletionOrUpdateAdapter<Favorite>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `favorites` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Favorite value) {
        stmt.bindLong(1, value.getId());
      }
    };
    // Shared so the compiled statement can be reused: acquire hands out the cached statement when
    // it is free and a new one otherwise.
    this.__preparedStmtOfDeleteFavoriteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM favorites WHERE id = ?";
      }
    };
  }

  @Override
  public void insertFavorite(final Favorite favorite) {
    __db.assertNotSuspendingTransaction();
    // The insert commits only if it returns normally. An exception skips setTransactionSuccessful,
    // so endTransaction rolls the insert back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfFavorite.insert(favorite);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAll(final List<Favorite> favorites) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All rows share one transaction, so if any insert throws, none of them is kept. A row
      // skipped because its media id is already stored is not a failure.
      __insertionAdapterOfFavorite.insert(favorites);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll(final List<Favorite> favorites) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Runs the delete once for each favourite in the list, all inside the one transaction.
      __deletionAdapterOfFavorite.handleMultiple(favorites);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteFavoriteById(final long id) {
    __db.assertNotSuspendingTransaction();
    // The id is bound before the transaction begins. The release in finally returns the statement
    // even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteFavoriteById.acquire();
    _stmt.bindLong(1, id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteFavoriteById.release(_stmt);
    }
  }

  @Override
  public void deleteFromList(final List<Long> ids) {
    __db.assertNotSuspendingTransaction();
    // One placeholder per id, each bound below.
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM favorites WHERE id IN (");
    StringUtil.appendPlaceholders(_stringBuilder, ids.size());
    _stringBuilder.append(")");
    final SupportSQLiteStatement _stmt = __db.compileStatement(_stringBuilder.toString());
    int _argIndex = 1;
    // For example, ids [3, 7] give "IN (?,?)", with 3 bound at index 1 and 7 at index 2. A null id
    // binds NULL, which matches no row.
    for (Long _item : ids) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<List<Favorite>> loadAllFavorites() {
    // The query takes no arguments, so the pooled query needs zero bind slots.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM favorites", 0);
    return listOf(_statement);
  }

  @Override
  public LiveData<List<Favorite>> loadAllFavoriteByType(final String type) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM favorites WHERE type = ?", 1);
    if (type == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, type);
    }
    return listOf(_statement);
  }

  @Override
  public LiveData<Favorite> loadFavorite(final long mediaId) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM favorites WHERE mediaId = ?", 1);
    _statement.bindLong(1, mediaId);
    // The false argument means the read runs outside a transaction. The Callable runs again each
    // time the favorites table changes while the LiveData is observed.
    return __db.getInvalidationTracker().createLiveData(new String[]{"favorites"}, false, new Callable<Favorite>() {
      @Override
      public Favorite call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // When no row has the media id, the result is null, so observers get null for a missing
          // favourite.
          return _cursor.moveToFirst() ? readFavorite(_cursor) : null;
        } finally {
          _cursor.close();
        }
      }

      // The pooled query goes back to the pool only when the Callable is collected, because every
      // rerun needs it still bound.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  private LiveData<List<Favorite>> listOf(final RoomSQLiteQuery _statement) {
    return __db.getInvalidationTracker().createLiveData(new String[]{"favorites"}, false, new Callable<List<Favorite>>() {
      @Override
      public List<Favorite> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Sized to the cursor's row count so the list never has to grow.
          final List<Favorite> _result = new ArrayList<Favorite>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            _result.add(readFavorite(_cursor));
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  private static Favorite readFavorite(Cursor _cursor) {
    // Column indices are looked up by name for each row, and a missing column throws
    // IllegalArgumentException.
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
    final int _cursorIndexOfMediaId = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaId");
    final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
    final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
    // The constructor takes the media id, date and type; the id is set afterwards.
    final Favorite _item = new Favorite(_cursor.getLong(_cursorIndexOfMediaId),
        DateConverter.fromTimestamp(_cursor.getString(_cursorIndexOfDate)),
        _cursor.getString(_cursorIndexOfType));
    _item.setId(_cursor.getLong(_cursorIndexOfId));
    return _item;
  }
}
