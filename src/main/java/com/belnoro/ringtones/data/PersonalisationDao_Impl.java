/*
 * Implements PersonalisationDao directly on Room's helper classes. The constructor builds one
 * EntityInsertionAdapter for the inserts and one SharedSQLiteStatement for the delete, both on the
 * given database, and each write runs in its own transaction. Both reads wrap a pooled
 * RoomSQLiteQuery in LiveData from the invalidation tracker, which reruns the query whenever the
 * personalisation table changes. readPersonalisation turns every row into a Personalisation, and
 * it shares the COLUMNS order with the insert binding.
 */
package com.belnoro.ringtones.data;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.belnoro.ringtones.data.model.Personalisation;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * PersonalisationDao on the personalisation table, written the way Room writes its DAOs.
 */
public final class PersonalisationDao_Impl implements PersonalisationDao {
  /**
   * Column names in the order of Personalisation's constructor parameters and of the insert's
   * placeholders 2 to 9; id is read separately.
   */
  private static final String[] COLUMNS = {"personalizacija", "persslika", "i1", "i2", "i3", "a1", "a2", "a3"};

  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Personalisation> __insertionAdapterOfPersonalisation;

  private final SharedSQLiteStatement __preparedStmtOfDeletePersonalisation;

  public PersonalisationDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPersonalisation = new EntityInsertionAdapter<Personalisation>(__db) {
      @Override
      public String createQuery() {
        // nullif binds an id of 0 as NULL, so a new, unsaved entity gets a key chosen by SQLite;
        // ABORT makes an insert with a duplicate id throw.
        return "INSERT OR ABORT INTO `personalisation` (`id`,`personalizacija`,`persslika`,`i1`,`i2`,`i3`,`a1`,`a2`,`a3`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Personalisation value) {
        stmt.bindLong(1, value.getId());
        final String[] _values = {value.getPersonalizacija(), value.getPersslika(), value.getI1(), value.getI2(),
            value.getI3(), value.getA1(), value.getA2(), value.getA3()};
        for (int _i = 0; _i < _values.length; _i++) {
          if (_values[_i] == null) {
            // Placeholder 1 is the id, so the eight strings go to 2 to 9; a null field becomes SQL
            // NULL, since bindString does not accept null.
            stmt.bindNull(_i + 2);
          } else {
            stmt.bindString(_i + 2, _values[_i]);
          }
        }
      }
    };
    this.__preparedStmtOfDeletePersonalisation = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM personalisation";
      }
    };
  }

  @Override
  public void insertAll(final List<Personalisation> personalisations) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // One transaction covers the whole list: if any row fails, the exception skips
      // setTransactionSuccessful and endTransaction rolls back every row of the list.
      __insertionAdapterOfPersonalisation.insert(personalisations);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertPerson(final Personalisation personalisation) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfPersonalisation.insert(personalisation);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deletePersonalisation() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is taken before the transaction and handed back only after the
    // transaction ends, even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeletePersonalisation.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeletePersonalisation.release(_stmt);
    }
  }

  @Override
  public LiveData<List<Personalisation>> loadAllPersonalisation() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM personalisation", 0);
    // false means the query runs outside a transaction; the callable runs again, off the main
    // thread, on each change to the table.
    return __db.getInvalidationTracker().createLiveData(new String[]{"personalisation"}, false, new Callable<List<Personalisation>>() {
      @Override
      public List<Personalisation> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<Personalisation> _result = new ArrayList<Personalisation>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            _result.add(readPersonalisation(_cursor));
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The pooled query must live as long as the LiveData may rerun it, so it goes back to the
        // pool only when the callable is collected.
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<Personalisation> loadAllFavoriteByType(final long id) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM personalisation WHERE id = ?", 1);
    _statement.bindLong(1, id);
    return __db.getInvalidationTracker().createLiveData(new String[]{"personalisation"}, false, new Callable<Personalisation>() {
      @Override
      public Personalisation call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // id is the primary key, so at most one row matches; when no row matches, the observers
          // get null.
          return _cursor.moveToFirst() ? readPersonalisation(_cursor) : null;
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

  private static Personalisation readPersonalisation(Cursor _cursor) {
    final String[] _values = new String[COLUMNS.length];
    for (int _i = 0; _i < COLUMNS.length; _i++) {
      // A missing column throws, and a NULL column reads as null.
      _values[_i] = _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, COLUMNS[_i]));
    }
    final Personalisation _item = new Personalisation(_values[0], _values[1], _values[2], _values[3],
        _values[4], _values[5], _values[6], _values[7]);
    // The constructor takes no id, so it is set afterwards from the row.
    _item.setId(_cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "id")));
    return _item;
  }
}
