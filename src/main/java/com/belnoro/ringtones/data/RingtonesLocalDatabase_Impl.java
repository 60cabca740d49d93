/*
 * Implements the Room database for two tables, favorites and personalisation. createOpenHelper
 * builds a RoomOpenHelper delegate whose callbacks create, drop and check the tables, and hands it
 * to the SQLite open-helper factory from the configuration; Room calls those callbacks when the
 * database file is created, opened or migrated. The invalidation tracker watches both tables so
 * observers can be told of changes, and clearAllTables empties both in one transaction. The DAO
 * accessors each create their DAO once, lazily, and pass it this database instance.
 */
package com.belnoro.ringtones.data;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class RingtonesLocalDatabase_Impl extends RingtonesLocalDatabase {
  /**
   * Cached DAO; volatile so the unlocked null check in favoriteDao sees an instance fully
   * published by the locked branch.
   */
  private volatile FavoriteDao _favoriteDao;

  /**
   * Same lazy, volatile cache, used by personalisationDao.
   */
  private volatile PersonalisationDao _personalisationDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate gets schema version 1; the first hash string passed after the delegate must
    // stay equal to the one written into room_master_table in createAllTables.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // IF NOT EXISTS makes a repeat call harmless when the tables are already present; besides
        // the autoincrement id, mediaId is the only NOT NULL column.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `favorites` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `mediaId` INTEGER NOT NULL, `type` TEXT, `date` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `personalisation` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `personalizacija` TEXT, `persslika` TEXT, `i1` TEXT, `i2` TEXT, `i3` TEXT, `a1` TEXT, `a2` TEXT, `a3` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on the primary key keeps a single row here, so running this again
        // overwrites the hash instead of adding a duplicate.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'b29b8f1469b6902ae64b32de3ced188d')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops only the two entity tables; room_master_table is left in place.
        _db.execSQL("DROP TABLE IF EXISTS `favorites`");
        _db.execSQL("DROP TABLE IF EXISTS `personalisation`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // The null check skips the loop when no callback list was set.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The open database is stored before the invalidation tracker is set up and before the
        // callbacks run, so both work on a database that is already set.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Builds the expected shape of favorites and compares it with what TableInfo.read finds on
        // disk; any difference aborts with both descriptions in the message. The last Column
        // argument is the column's position in the primary key: 1 for id and 0 for every column
        // outside it.
        final HashMap<String, TableInfo.Column> _columnsFavorites = new HashMap<String, TableInfo.Column>(4);
        _columnsFavorites.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsFavorites.put("mediaId", new TableInfo.Column("mediaId", "INTEGER", true, 0));
        _columnsFavorites.put("type", new TableInfo.Column("type", "TEXT", false, 0));
        _columnsFavorites.put("date", new TableInfo.Column("date", "TEXT", false, 0));
        // No foreign keys or indices are expected for this table.
        final HashSet<TableInfo.ForeignKey> _foreignKeysFavorites = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFavorites = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFavorites = new TableInfo("favorites", _columnsFavorites, _foreignKeysFavorites, _indicesFavorites);
        final TableInfo _existingFavorites = TableInfo.read(_db, "favorites");
        if (!_infoFavorites.equals(_existingFavorites)) {
          throw new IllegalStateException("Migration didn't properly handle favorites(com.belnoro.ringtones.data.model.Favorite).\n"
                  + " Expected:\n" + _infoFavorites + "\n"
                  + " Found:\n" + _existingFavorites);
        }
        // Same check for personalisation: id is the only primary-key column and the eight TEXT
        // columns are all nullable.
        final HashMap<String, TableInfo.Column> _columnsPersonalisation = new HashMap<String, TableInfo.Column>(9);
        _columnsPersonalisation.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsPersonalisation.put("personalizacija", new TableInfo.Column("personalizacija", "TEXT", false, 0));
        _columnsPersonalisation.put("persslika", new TableInfo.Column("persslika", "TEXT", false, 0));
        _columnsPersonalisation.put("i1", new TableInfo.Column("i1", "TEXT", false, 0));
        _columnsPersonalisation.put("i2", new TableInfo.Column("i2", "TEXT", false, 0));
        _columnsPersonalisation.put("i3", new TableInfo.Column("i3", "TEXT", false, 0));
        _columnsPersonalisation.put("a1", new TableInfo.Column("a1", "TEXT", false, 0));
        _columnsPersonalisation.put("a2", new TableInfo.Column("a2", "TEXT", false, 0));
        _columnsPersonalisation.put("a3", new TableInfo.Column("a3", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPersonalisation = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPersonalisation = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPersonalisation = new TableInfo("personalisation", _columnsPersonalisation, _foreignKeysPersonalisation, _indicesPersonalisation);
        final TableInfo _existingPersonalisation = TableInfo.read(_db, "personalisation");
        if (!_infoPersonalisation.equals(_existingPersonalisation)) {
          throw new IllegalStateException("Migration didn't properly handle personalisation(com.belnoro.ringtones.data.model.Personalisation).\n"
                  + " Expected:\n" + _infoPersonalisation + "\n"
                  + " Found:\n" + _existingPersonalisation);
        }
      }
    }, "b29b8f1469b6902ae64b32de3ced188d", "31c755bc882b9dc81cd5888628293c97");
    // The open helper is built from the caller's context and database name, with the
    // RoomOpenHelper above as its callback, using whichever factory the configuration supplies.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because no shadow tables or views are declared, so the tracker observes
    // only favorites and personalisation directly.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "favorites","personalisation");
  }

  @Override
  public void clearAllTables() {
    // Refuses to run on the main thread, since the deletes, checkpoint and VACUUM all do blocking
    // disk work.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes commit together; if either throws, endTransaction runs without
      // setTransactionSuccessful and neither table is cleared.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `favorites`");
      _db.execSQL("DELETE FROM `personalisation`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint and then VACUUM reclaim the freed pages;
      // they sit in finally, so they also run after a failed delete.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite cannot VACUUM inside a transaction, so the step is skipped while the caller still
      // holds an outer transaction.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public FavoriteDao favoriteDao() {
    // Double-checked locking: the fast path reads the volatile field without a lock, and the
    // synchronized block checks again, so concurrent callers create only one FavoriteDao_Impl.
    if (_favoriteDao != null) {
      return _favoriteDao;
    } else {
      synchronized(this) {
        if(_favoriteDao == null) {
          _favoriteDao = new FavoriteDao_Impl(this);
        }
        return _favoriteDao;
      }
    }
  }

  @Override
  public PersonalisationDao personalisationDao() {
    // Same double-checked pattern as favoriteDao, on the same lock.
    if (_personalisationDao != null) {
      return _personalisationDao;
    } else {
      synchronized(this) {
        if(_personalisationDao == null) {
          _personalisationDao = new PersonalisationDao_Impl(this);
        }
        return _personalisationDao;
      }
    }
  }
}
