/*
 * Implements the biomarker DAO on Room, with each DAO method run as a suspending operation through
 * CoroutinesRoom.execute. Writes run inside an explicit transaction, and reads run with a
 * cancellation signal. The two adapters built in the constructor hold the INSERT and DELETE
 * statements and are shared by the write methods. Each read acquires its own query, maps every
 * cursor row to a Biomarker by column name, and closes the cursor and releases the statement in a
 * finally block. Rows map to six columns keyed by the integer biomarkerID.
 */
package com.jalrera.kiss.view10.util;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class BiomarkerInformationBiomarkerDao_Impl implements BiomarkerInformation.BiomarkerDao {
  // The database that every adapter and query is bound to.
  private final RoomDatabase __db;

  // Shared by insert and insertAll, both of which use the INSERT statement defined below.
  private final EntityInsertionAdapter<BiomarkerInformation.Biomarker> __insertionAdapterOfBiomarker;

  // Used only by delete. It matches rows by biomarkerID alone, so the entity's other fields are
  // ignored.
  private final EntityDeletionOrUpdateAdapter<BiomarkerInformation.Biomarker> __deletionAdapterOfBiomarker;

  public BiomarkerInformationBiomarkerDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBiomarker = new EntityInsertionAdapter<BiomarkerInformation.Biomarker>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation, such as a duplicate key, abort the statement and
        // throw rather than replace the row, so the enclosing transaction is rolled back.
        return "INSERT OR ABORT INTO `Biomarker` (`biomarkerID`,`Biomarker_Name`,`Biomarker_Low_Threshold`,`Biomarker_High_Threshold`,`Biomarker_Low_Color`,`Biomarker_High_Color`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BiomarkerInformation.Biomarker value) {
        // Bind positions 1 to 6 follow the column order of the INSERT text; reordering either side
        // alone would store values in the wrong columns.
        stmt.bindLong(1, value.getBiomarkerID());
        // String fields may be null and are then bound as SQL NULL, while the numeric fields are
        // bound without a null check.
        if (value.getBiomarkerName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getBiomarkerName());
        }
        stmt.bindDouble(3, value.getLowValue());
        stmt.bindDouble(4, value.getHighValue());
        if (value.getLowColor() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getLowColor());
        }
        if (value.getHighColor() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getHighColor());
        }
      }
    };
    this.__deletionAdapterOfBiomarker = new EntityDeletionOrUpdateAdapter<BiomarkerInformation.Biomarker>(__db) {
      @Override
      public String createQuery() {
        // Deleting an id that has no row changes nothing and raises no error.
        return "DELETE FROM `Biomarker` WHERE `biomarkerID` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BiomarkerInformation.Biomarker value) {
        stmt.bindLong(1, value.getBiomarkerID());
      }
    };
  }

  @Override
  public Object insertAll(final BiomarkerInformation.Biomarker[] biomarkers,
      Continuation<? super Unit> continuation) {
    // The true flag marks this call as a write transaction. The explicit begin and end wrap the
    // whole array, so if one insert throws, none of the array is kept.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfBiomarker.insert(biomarkers);
          // Marking success before returning is what lets endTransaction commit. An exception
          // skips this line, and endTransaction in the finally block then rolls back.
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object insert(final BiomarkerInformation.Biomarker biomarker,
      Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfBiomarker.insert(biomarker);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object delete(final BiomarkerInformation.Biomarker biomarker,
      Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handle runs the DELETE using this entity's id.
          __deletionAdapterOfBiomarker.handle(biomarker);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object getAll(Continuation<? super List<BiomarkerInformation.Biomarker>> continuation) {
    final String _sql = "SELECT * FROM Biomarker";
    // The query takes no arguments, so it is acquired with zero bind slots.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Lets coroutine cancellation interrupt the running query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // With false, this is a plain read outside a transaction.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<BiomarkerInformation.Biomarker>>() {
      @Override
      public List<BiomarkerInformation.Biomarker> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column indexes are looked up by name once per query, and getColumnIndexOrThrow throws
          // if a column is missing. Renaming a column without updating these strings therefore
          // fails at read time.
          final int _cursorIndexOfBiomarkerID = CursorUtil.getColumnIndexOrThrow(_cursor, "biomarkerID");
          final int _cursorIndexOfBiomarkerName = CursorUtil.getColumnIndexOrThrow(_cursor, "Biomarker_Name");
          final int _cursorIndexOfLowValue = CursorUtil.getColumnIndexOrThrow(_cursor, "Biomarker_Low_Threshold");
          final int _cursorIndexOfHighValue = CursorUtil.getColumnIndexOrThrow(_cursor, "Biomarker_High_Threshold");
          final int _cursorIndexOfLowColor = CursorUtil.getColumnIndexOrThrow(_cursor, "Biomarker_Low_Color");
          final int _cursorIndexOfHighColor = CursorUtil.getColumnIndexOrThrow(_cursor, "Biomarker_High_Color");
          // Presized with the row count; an empty table yields an empty list, never null.
          final List<BiomarkerInformation.Biomarker> _result = new ArrayList<BiomarkerInformation.Biomarker>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final BiomarkerInformation.Biomarker _item;
            final int _tmpBiomarkerID;
            _tmpBiomarkerID = _cursor.getInt(_cursorIndexOfBiomarkerID);
            final String _tmpBiomarkerName;
            // Text columns are tested with isNull so that a stored NULL reaches the constructor as
            // null.
            if (_cursor.isNull(_cursorIndexOfBiomarkerName)) {
              _tmpBiomarkerName = null;
            } else {
              _tmpBiomarkerName = _cursor.getString(_cursorIndexOfBiomarkerName);
            }
            final float _tmpLowValue;
            // Thresholds are read back as floats although they were written with bindDouble, so
            // values come back at float precision.
            _tmpLowValue = _cursor.getFloat(_cursorIndexOfLowValue);
            final float _tmpHighValue;
            _tmpHighValue = _cursor.getFloat(_cursorIndexOfHighValue);
            final String _tmpLowColor;
            if (_cursor.isNull(_cursorIndexOfLowColor)) {
              _tmpLowColor = null;
            } else {
              _tmpLowColor = _cursor.getString(_cursorIndexOfLowColor);
            }
            final String _tmpHighColor;
            if (_cursor.isNull(_cursorIndexOfHighColor)) {
              _tmpHighColor = null;
            } else {
              _tmpHighColor = _cursor.getString(_cursorIndexOfHighColor);
            }
            // The constructor arguments must follow this order: id, name, low, high, low colour,
            // high colour.
            _item = new BiomarkerInformation.Biomarker(_tmpBiomarkerID,_tmpBiomarkerName,_tmpLowValue,_tmpHighValue,_tmpLowColor,_tmpHighColor);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Runs on success, exception or cancellation, closing the cursor and releasing the
          // acquired statement.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Object loadAllByIds(final int[] biomarkerIds,
      Continuation<? super List<BiomarkerInformation.Biomarker>> continuation) {
    // The IN list is built at call time with one placeholder per id. For ids {3, 7} the text ends
    // in IN (?,?), and 3 and 7 are bound at positions 1 and 2.
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM Biomarker WHERE biomarkerID IN (");
    // An empty array appends no placeholders and binds nothing.
    final int _inputSize = biomarkerIds.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    // SQLite bind positions start at 1.
    int _argIndex = 1;
    // Binding happens on the calling thread before the query is scheduled, so the ids are fixed
    // when the call is made.
    for (int _item : biomarkerIds) {
      _statement.bindLong(_argIndex, _item);
      _argIndex++;
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<BiomarkerInformation.Biomarker>>() {
      @Override
      public List<BiomarkerInformation.Biomarker> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfBiomarkerID = CursorUtil.getColumnIndexOrThrow(_cursor, "biomarkerID");
          final int _cursorIndexOfBiomarkerName = CursorUtil.getColumnIndexOrThrow(_cursor, "Biomarker_Name");
          final int _cursorIndexOfLowValue = CursorUtil.getColumnIndexOrThrow(_cursor, "Biomarker_Low_Threshold");
          final int _cursorIndexOfHighValue = CursorUtil.getColumnIndexOrThrow(_cursor, "Biomarker_High_Threshold");
          final int _cursorIndexOfLowColor = CursorUtil.getColumnIndexOrThrow(_cursor, "Biomarker_Low_Color");
          final int _cursorIndexOfHighColor = CursorUtil.getColumnIndexOrThrow(_cursor, "Biomarker_High_Color");
          final List<BiomarkerInformation.Biomarker> _result = new ArrayList<BiomarkerInformation.Biomarker>(_cursor.getCount());
          // Ids with no row are simply absent, and repeated ids do not produce repeated rows.
          while(_cursor.moveToNext()) {
            final BiomarkerInformation.Biomarker _item_1;
            final int _tmpBiomarkerID;
            _tmpBiomarkerID = _cursor.getInt(_cursorIndexOfBiomarkerID);
            final String _tmpBiomarkerName;
            if (_cursor.isNull(_cursorIndexOfBiomarkerName)) {
              _tmpBiomarkerName = null;
            } else {
              _tmpBiomarkerName = _cursor.getString(_cursorIndexOfBiomarkerName);
            }
            final float _tmpLowValue;
            _tmpLowValue = _cursor.getFloat(_cursorIndexOfLowValue);
            final float _tmpHighValue;
            _tmpHighValue = _cursor.getFloat(_cursorIndexOfHighValue);
            final String _tmpLowColor;
            if (_cursor.isNull(_cursorIndexOfLowColor)) {
              _tmpLowColor = null;
            } else {
              _tmpLowColor = _cursor.getString(_cursorIndexOfLowColor);
            }
            final String _tmpHighColor;
            if (_cursor.isNull(_cursorIndexOfHighColor)) {
              _tmpHighColor = null;
            } else {
              _tmpHighColor = _cursor.getString(_cursorIndexOfHighColor);
            }
            _item_1 = new BiomarkerInformation.Biomarker(_tmpBiomarkerID,_tmpBiomarkerName,_tmpLowValue,_tmpHighValue,_tmpLowColor,_tmpHighColor);
            _result.add(_item_1);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Object findByName(final String bioName, Continuation<? super BiomarkerInformation.Biomarker> continuation) {
    // With LIKE, % and _ in bioName act as wildcards, and by SQLite's default ASCII letters match
    // case-insensitively. LIMIT 1 without ORDER BY keeps whichever matching row comes first.
    final String _sql = "SELECT * FROM Biomarker WHERE Biomarker_Name LIKE ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null name is bound as SQL NULL; LIKE NULL is never true, so the result is then null.
    if (bioName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, bioName);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<BiomarkerInformation.Biomarker>() {
      @Override
      public BiomarkerInformation.Biomarker call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfBiomarkerID = CursorUtil.getColumnIndexOrThrow(_cursor, "biomarkerID");
          final int _cursorIndexOfBiomarkerName = CursorUtil.getColumnIndexOrThrow(_cursor, "Biomarker_Name");
          final int _cursorIndexOfLowValue = CursorUtil.getColumnIndexOrThrow(_cursor, "Biomarker_Low_Threshold");
          final int _cursorIndexOfHighValue = CursorUtil.getColumnIndexOrThrow(_cursor, "Biomarker_High_Threshold");
          final int _cursorIndexOfLowColor = CursorUtil.getColumnIndexOrThrow(_cursor, "Biomarker_Low_Color");
          final int _cursorIndexOfHighColor = CursorUtil.getColumnIndexOrThrow(_cursor, "Biomarker_High_Color");
          final BiomarkerInformation.Biomarker _result;
          // When no row matches, moveToFirst is false and the method yields null instead of
          // throwing.
          if(_cursor.moveToFirst()) {
            final int _tmpBiomarkerID;
            _tmpBiomarkerID = _cursor.getInt(_cursorIndexOfBiomarkerID);
            final String _tmpBiomarkerName;
            if (_cursor.isNull(_cursorIndexOfBiomarkerName)) {
              _tmpBiomarkerName = null;
            } else {
              _tmpBiomarkerName = _cursor.getString(_cursorIndexOfBiomarkerName);
            }
            final float _tmpLowValue;
            _tmpLowValue = _cursor.getFloat(_cursorIndexOfLowValue);
            final float _tmpHighValue;
            _tmpHighValue = _cursor.getFloat(_cursorIndexOfHighValue);
            final String _tmpLowColor;
            if (_cursor.isNull(_cursorIndexOfLowColor)) {
              _tmpLowColor = null;
            } else {
              _tmpLowColor = _cursor.getString(_cursorIndexOfLowColor);
            }
            final String _tmpHighColor;
            if (_cursor.isNull(_cursorIndexOfHighColor)) {
              _tmpHighColor = null;
            } else {
              _tmpHighColor = _cursor.getString(_cursorIndexOfHighColor);
            }
            _result = new BiomarkerInformation.Biomarker(_tmpBiomarkerID,_tmpBiomarkerName,_tmpLowValue,_tmpHighValue,_tmpLowColor,_tmpHighColor);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Empty because every column maps to an int, float or String, which need no type converters.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
