/*
 * Gives Room an open helper for a single Biomarker table at schema version 1, an invalidation
 * tracker watching that table, a routine to empty it, and one shared DAO. Room calls
 * createOpenHelper with its configuration. The helper's callback creates or drops the table,
 * checks an existing database against the expected columns, and on open hands the database to the
 * base class and starts invalidation tracking. The DAO is built on the first request and returned
 * on every later one.
 */
package com.jalrera.kiss.view10.util;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Room database for the Biomarker table, written by hand in the form Room generates (no annotation
 * processor runs in this build). The schema is the one BiomarkerInformationBiomarkerDao_Impl
 * reads; the asset database/biomarker-database.db has it, with user_version 1.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class BiomarkerInformation_Impl extends BiomarkerInformation {
  // Volatile so that the unlocked check in biomarkerDao sees a DAO fully built by another thread.
  private volatile BiomarkerInformation.BiomarkerDao _biomarkerDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 1 given to the delegate is the schema version the open helper expects.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS `Biomarker` (`biomarkerID` INTEGER NOT NULL, `Biomarker_Name` TEXT NOT NULL, `Biomarker_Low_Threshold` REAL NOT NULL, `Biomarker_High_Threshold` REAL NOT NULL, `Biomarker_Low_Color` TEXT NOT NULL, `Biomarker_High_Color` TEXT NOT NULL, PRIMARY KEY(`biomarkerID`))");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `Biomarker`");
      }

      @Override
      public void onCreate(SupportSQLiteDatabase db) {
      }

      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        // The base class keeps the open database in mDatabase; the tracker is then set up on it so
        // that writes to Biomarker reach observers.
        mDatabase = db;
        internalInitInvalidationTracker(db);
      }

      // Checks a copied asset (it has no room_master_table yet) against the columns the DAO reads.
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        final Map<String, TableInfo.Column> _columns = new HashMap<String, TableInfo.Column>(6);
        // The 1 marks biomarkerID as the first and only primary key column, and 0 on the others
        // means they are not part of the key. Every column is required, matching the NOT NULL
        // columns of the CREATE statement.
        _columns.put("biomarkerID", new TableInfo.Column("biomarkerID", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("Biomarker_Name", new TableInfo.Column("Biomarker_Name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("Biomarker_Low_Threshold", new TableInfo.Column("Biomarker_Low_Threshold", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("Biomarker_High_Threshold", new TableInfo.Column("Biomarker_High_Threshold", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("Biomarker_Low_Color", new TableInfo.Column("Biomarker_Low_Color", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("Biomarker_High_Color", new TableInfo.Column("Biomarker_High_Color", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final TableInfo _info = new TableInfo("Biomarker", _columns, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existing = TableInfo.read(db, "Biomarker");
        // Any difference in column names, types, nullability or key position fails validation, and
        // the message lists the expected and found forms.
        if (!_info.equals(_existing)) {
          return new RoomOpenHelper.ValidationResult(false, "Biomarker(com.jalrera.kiss.view10.util.BiomarkerInformation.Biomarker).\n"
                  + " Expected:\n" + _info + "\n"
                  + " Found:\n" + _existing);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "3f0c2a5e9b1d4c7a8e6f0b2d4a6c8e10", "");
    // The database file name comes from the configuration, so Room's builder decides which file is
    // opened.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no shadow tables or views; only Biomarker is tracked.
    return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0), "Biomarker");
  }

  @Override
  public void clearAllTables() {
    // Runs only off the main thread; the base check throws there.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `Biomarker`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Once the transaction has ended, a full WAL checkpoint writes the delete into the main
      // database file.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped while an outer transaction is
      // still open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public BiomarkerInformation.BiomarkerDao biomarkerDao() {
    if (_biomarkerDao != null) {
      return _biomarkerDao;
    } else {
      // Double-checked locking: the second check under the lock keeps two threads from each
      // building a DAO.
      synchronized (this) {
        if (_biomarkerDao == null) {
          _biomarkerDao = new BiomarkerInformationBiomarkerDao_Impl(this);
        }
        return _biomarkerDao;
      }
    }
  }
}
