/*
 * Stores, changes and reads recurrence series rows in the recurrence_series table through Room, as
 * the implementation of RecurrenceSeriesDao. The constructor builds one statement holder each for
 * insert, delete, update and clear-all, and the write methods use them inside a database
 * transaction. The read methods run a SELECT *, look up each column by name and copy every row
 * field by field into a RecurrenceSeriesEntity. Every method is a Kotlin suspend function: writes
 * pass the transaction flag, and reads pass a cancellation signal. Booleans are stored as 1 or 0
 * and absent optional values as SQL NULL, so the bind and read code must keep the same column
 * order and null handling.
 */
package com.dalvotec.app.data.local.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.dalvotec.app.data.local.entity.RecurrenceSeriesEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Implements RecurrenceSeriesDao on a single RoomDatabase. The adapter and shared-statement fields
 * are built once in the constructor and reused by every call, while each read method builds its
 * own query object and returns it when done.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class RecurrenceSeriesDao_Impl implements RecurrenceSeriesDao {
  // The one database that every adapter, shared statement and query in this class runs against;
  // transactions begun here wrap the adapter calls made on it.
  private final RoomDatabase __db;

  // Writes one or more entities with INSERT OR REPLACE, so saving an entity whose id already
  // exists overwrites that row instead of failing.
  private final EntityInsertionAdapter<RecurrenceSeriesEntity> __insertionAdapterOfRecurrenceSeriesEntity;

  // Deletes by primary key alone; no other field of the entity passed in is used for matching.
  private final EntityDeletionOrUpdateAdapter<RecurrenceSeriesEntity> __deletionAdapterOfRecurrenceSeriesEntity;

  // Rewrites every column of the row whose id equals the entity's id; if no row has that id, the
  // table is left unchanged.
  private final EntityDeletionOrUpdateAdapter<RecurrenceSeriesEntity> __updateAdapterOfRecurrenceSeriesEntity;

  // A reusable DELETE with no arguments, borrowed and handed back around each clearAllSeries call.
  private final SharedSQLiteStatement __preparedStmtOfClearAllSeries;

  // Builds all four statement holders up front; their bind code runs only when a DAO method passes
  // them an entity.
  public RecurrenceSeriesDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRecurrenceSeriesEntity = new EntityInsertionAdapter<RecurrenceSeriesEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Sixteen columns and sixteen placeholders; bind below fills them in this exact order, so
        // adding or reordering a column means changing this list and every index in bind together.
        return "INSERT OR REPLACE INTO `recurrence_series` (`id`,`frequency`,`interval`,`selectedDaysOfWeek`,`dayOfMonth`,`startDateEpochDay`,`endDateEpochDay`,`templateTitle`,`templateNotes`,`templateCategoryId`,`templateScheduledMinuteOfDay`,`templatePriority`,`templateReminderEnabled`,`templateAdvanceReminderMinutes`,`isActive`,`createdAtEpochMs`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final RecurrenceSeriesEntity entity) {
        statement.bindString(1, entity.getId());
        statement.bindString(2, entity.getFrequency());
        statement.bindLong(3, entity.getInterval());
        // Example: an entity with no selected weekdays binds NULL at placeholder 4, and the read
        // methods turn that NULL back into a null String.
        if (entity.getSelectedDaysOfWeek() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getSelectedDaysOfWeek());
        }
        if (entity.getDayOfMonth() == null) {
          statement.bindNull(5);
        } else {
          // dayOfMonth is an Integer; bindLong widens it to long, and getInt in the read methods
          // narrows it back, so a stored 15 reads back as 15.
          statement.bindLong(5, entity.getDayOfMonth());
        }
        // The start day is a primitive long and always bound. The end day at placeholder 7 is a
        // Long and may be NULL.
        statement.bindLong(6, entity.getStartDateEpochDay());
        if (entity.getEndDateEpochDay() == null) {
          statement.bindNull(7);
        } else {
          statement.bindLong(7, entity.getEndDateEpochDay());
        }
        statement.bindString(8, entity.getTemplateTitle());
        if (entity.getTemplateNotes() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getTemplateNotes());
        }
        if (entity.getTemplateCategoryId() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getTemplateCategoryId());
        }
        if (entity.getTemplateScheduledMinuteOfDay() == null) {
          statement.bindNull(11);
        } else {
          statement.bindLong(11, entity.getTemplateScheduledMinuteOfDay());
        }
        statement.bindLong(12, entity.getTemplatePriority());
        // SQLite has no boolean type, so the flag is stored as 1 for true and 0 for false. The
        // read methods map any non-zero value back to true.
        final int _tmp = entity.getTemplateReminderEnabled() ? 1 : 0;
        statement.bindLong(13, _tmp);
        if (entity.getTemplateAdvanceReminderMinutes() == null) {
          statement.bindNull(14);
        } else {
          statement.bindLong(14, entity.getTemplateAdvanceReminderMinutes());
        }
        // isActive uses the same 1/0 encoding. getAllActiveSeries filters on isActive = 1, which
        // matches exactly the rows written here with true.
        final int _tmp_1 = entity.isActive() ? 1 : 0;
        statement.bindLong(15, _tmp_1);
        // createdAtEpochMs goes last, at placeholder 16, matching the final column of the INSERT
        // list.
        statement.bindLong(16, entity.getCreatedAtEpochMs());
      }
    };
    this.__deletionAdapterOfRecurrenceSeriesEntity = new EntityDeletionOrUpdateAdapter<RecurrenceSeriesEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Matches on id alone, so deleting an out-of-date copy of an entity still removes the
        // current row with that id.
        return "DELETE FROM `recurrence_series` WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final RecurrenceSeriesEntity entity) {
        // The single placeholder is the id in the WHERE clause.
        statement.bindString(1, entity.getId());
      }
    };
    this.__updateAdapterOfRecurrenceSeriesEntity = new EntityDeletionOrUpdateAdapter<RecurrenceSeriesEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Seventeen placeholders: sixteen for SET, in the insert's column order, and the
        // seventeenth for WHERE id. OR ABORT makes a constraint failure throw and undo this
        // statement's changes, whereas the insert replaces rows.
        return "UPDATE OR ABORT `recurrence_series` SET `id` = ?,`frequency` = ?,`interval` = ?,`selectedDaysOfWeek` = ?,`dayOfMonth` = ?,`startDateEpochDay` = ?,`endDateEpochDay` = ?,`templateTitle` = ?,`templateNotes` = ?,`templateCategoryId` = ?,`templateScheduledMinuteOfDay` = ?,`templatePriority` = ?,`templateReminderEnabled` = ?,`templateAdvanceReminderMinutes` = ?,`isActive` = ?,`createdAtEpochMs` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final RecurrenceSeriesEntity entity) {
        // Placeholders 1 to 16 repeat the insert binding exactly; keep the two bind methods in
        // step whenever columns change.
        statement.bindString(1, entity.getId());
        statement.bindString(2, entity.getFrequency());
        statement.bindLong(3, entity.getInterval());
        if (entity.getSelectedDaysOfWeek() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getSelectedDaysOfWeek());
        }
        if (entity.getDayOfMonth() == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, entity.getDayOfMonth());
        }
        statement.bindLong(6, entity.getStartDateEpochDay());
        if (entity.getEndDateEpochDay() == null) {
          statement.bindNull(7);
        } else {
          statement.bindLong(7, entity.getEndDateEpochDay());
        }
        statement.bindString(8, entity.getTemplateTitle());
        if (entity.getTemplateNotes() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getTemplateNotes());
        }
        if (entity.getTemplateCategoryId() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getTemplateCategoryId());
        }
        if (entity.getTemplateScheduledMinuteOfDay() == null) {
          statement.bindNull(11);
        } else {
          statement.bindLong(11, entity.getTemplateScheduledMinuteOfDay());
        }
        statement.bindLong(12, entity.getTemplatePriority());
        final int _tmp = entity.getTemplateReminderEnabled() ? 1 : 0;
        statement.bindLong(13, _tmp);
        if (entity.getTemplateAdvanceReminderMinutes() == null) {
          statement.bindNull(14);
        } else {
          statement.bindLong(14, entity.getTemplateAdvanceReminderMinutes());
        }
        final int _tmp_1 = entity.isActive() ? 1 : 0;
        statement.bindLong(15, _tmp_1);
        statement.bindLong(16, entity.getCreatedAtEpochMs());
        // The id is bound a second time, for the WHERE clause. Because SET id also takes the
        // entity's id, this path never changes a row's key.
        statement.bindString(17, entity.getId());
      }
    };
    // Shared statement for clearAllSeries; it has no bind step because the SQL takes no arguments.
    this.__preparedStmtOfClearAllSeries = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // No WHERE clause, so every row is removed, whether active or not.
        final String _query = "DELETE FROM recurrence_series";
        return _query;
      }
    };
  }

  // Follows the Kotlin suspend convention: the returned Object is either Unit or a suspension
  // marker, and $completion resumes the caller once the insert finishes. The true flag asks Room
  // to run the callable on its transaction dispatcher.
  @Override
  public Object insertSeries(final RecurrenceSeriesEntity series,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // Explicit begin/end bracket: setTransactionSuccessful is reached only if the insert
        // returns normally, so endTransaction in finally commits on success and rolls back if the
        // insert throws.
        __db.beginTransaction();
        try {
          __insertionAdapterOfRecurrenceSeriesEntity.insert(series);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Inserts the whole list inside one transaction, so a throw on any entity rolls back all of
  // them. Ids that repeat, within the list or against stored rows, resolve by OR REPLACE, and the
  // entity inserted later wins. An empty list writes nothing and commits.
  @Override
  public Object insertAllSeries(final List<RecurrenceSeriesEntity> seriesList,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // The adapter walks the list in order and reuses one statement for each entity, all
          // under the transaction begun just above.
          __insertionAdapterOfRecurrenceSeriesEntity.insert(seriesList);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Deletes the row whose id equals series.getId(). handle returns the number of rows affected,
  // which is dropped here, so deleting an id that does not exist completes without error.
  @Override
  public Object deleteSeries(final RecurrenceSeriesEntity series,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // Runs inside the transaction, so the delete is rolled back if anything throws before
          // setTransactionSuccessful.
          __deletionAdapterOfRecurrenceSeriesEntity.handle(series);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Uses the same transaction bracket as the insert. If the update breaks a constraint, OR ABORT
  // throws, setTransactionSuccessful is skipped and the change rolls back. An id with no matching
  // row updates zero rows and returns normally.
  @Override
  public Object updateSeries(final RecurrenceSeriesEntity series,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handle binds all seventeen values from this one entity; its affected-row count is not
          // passed back to the caller.
          __updateAdapterOfRecurrenceSeriesEntity.handle(series);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Empties the table in one transaction using the shared DELETE statement.
  @Override
  public Object clearAllSeries(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The compiled statement is borrowed before the transaction begins and handed back in the
        // outer finally, so it returns to the holder whether the delete succeeds or throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfClearAllSeries.acquire();
        try {
          __db.beginTransaction();
          try {
            // executeUpdateDelete returns the number of removed rows; that number is not passed
            // on, so callers cannot tell an empty table from a full one.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfClearAllSeries.release(_stmt);
        }
      }
    }, $completion);
  }

  // Looks up one series by primary key; the result is null when no row has that id.
  @Override
  public Object getSeriesById(final String id,
      final Continuation<? super RecurrenceSeriesEntity> $completion) {
    final String _sql = "SELECT * FROM recurrence_series WHERE id = ? LIMIT 1";
    // Borrows a pooled query object with one argument slot. It must be released after use, which
    // the finally block inside the callable does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The id is bound as text to slot 1, matching the single ? in the SQL, and is never spliced
    // into the SQL string.
    _statement.bindString(_argIndex, id);
    // The signal lets Room cancel the running query when the calling coroutine is cancelled.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // The false flag keeps this read off the transaction dispatcher, since it only reads.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<RecurrenceSeriesEntity>() {
      @Override
      @Nullable
      public RecurrenceSeriesEntity call() throws Exception {
        // Column indexes are looked up by name because SELECT * leaves column order to the table
        // definition; getColumnIndexOrThrow fails at once if a column was renamed or dropped.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfFrequency = CursorUtil.getColumnIndexOrThrow(_cursor, "frequency");
          final int _cursorIndexOfInterval = CursorUtil.getColumnIndexOrThrow(_cursor, "interval");
          final int _cursorIndexOfSelectedDaysOfWeek = CursorUtil.getColumnIndexOrThrow(_cursor, "selectedDaysOfWeek");
          final int _cursorIndexOfDayOfMonth = CursorUtil.getColumnIndexOrThrow(_cursor, "dayOfMonth");
          final int _cursorIndexOfStartDateEpochDay = CursorUtil.getColumnIndexOrThrow(_cursor, "startDateEpochDay");
          final int _cursorIndexOfEndDateEpochDay = CursorUtil.getColumnIndexOrThrow(_cursor, "endDateEpochDay");
          final int _cursorIndexOfTemplateTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "templateTitle");
          final int _cursorIndexOfTemplateNotes = CursorUtil.getColumnIndexOrThrow(_cursor, "templateNotes");
          final int _cursorIndexOfTemplateCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "templateCategoryId");
          final int _cursorIndexOfTemplateScheduledMinuteOfDay = CursorUtil.getColumnIndexOrThrow(_cursor, "templateScheduledMinuteOfDay");
          final int _cursorIndexOfTemplatePriority = CursorUtil.getColumnIndexOrThrow(_cursor, "templatePriority");
          final int _cursorIndexOfTemplateReminderEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "templateReminderEnabled");
          final int _cursorIndexOfTemplateAdvanceReminderMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "templateAdvanceReminderMinutes");
          final int _cursorIndexOfIsActive = CursorUtil.getColumnIndexOrThrow(_cursor, "isActive");
          final int _cursorIndexOfCreatedAtEpochMs = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAtEpochMs");
          final RecurrenceSeriesEntity _result;
          // With LIMIT 1 at most one row comes back. moveToFirst is false on an empty result,
          // which selects the null branch below.
          if (_cursor.moveToFirst()) {
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpFrequency;
            _tmpFrequency = _cursor.getString(_cursorIndexOfFrequency);
            final int _tmpInterval;
            _tmpInterval = _cursor.getInt(_cursorIndexOfInterval);
            final String _tmpSelectedDaysOfWeek;
            if (_cursor.isNull(_cursorIndexOfSelectedDaysOfWeek)) {
              _tmpSelectedDaysOfWeek = null;
            } else {
              _tmpSelectedDaysOfWeek = _cursor.getString(_cursorIndexOfSelectedDaysOfWeek);
            }
            final Integer _tmpDayOfMonth;
            // getInt returns a primitive int, so without this isNull check a NULL dayOfMonth could
            // not come back as null. Checking first keeps null and 0 apart.
            if (_cursor.isNull(_cursorIndexOfDayOfMonth)) {
              _tmpDayOfMonth = null;
            } else {
              _tmpDayOfMonth = _cursor.getInt(_cursorIndexOfDayOfMonth);
            }
            final long _tmpStartDateEpochDay;
            _tmpStartDateEpochDay = _cursor.getLong(_cursorIndexOfStartDateEpochDay);
            final Long _tmpEndDateEpochDay;
            if (_cursor.isNull(_cursorIndexOfEndDateEpochDay)) {
              _tmpEndDateEpochDay = null;
            } else {
              _tmpEndDateEpochDay = _cursor.getLong(_cursorIndexOfEndDateEpochDay);
            }
            final String _tmpTemplateTitle;
            _tmpTemplateTitle = _cursor.getString(_cursorIndexOfTemplateTitle);
            final String _tmpTemplateNotes;
            if (_cursor.isNull(_cursorIndexOfTemplateNotes)) {
              _tmpTemplateNotes = null;
            } else {
              _tmpTemplateNotes = _cursor.getString(_cursorIndexOfTemplateNotes);
            }
            final String _tmpTemplateCategoryId;
            if (_cursor.isNull(_cursorIndexOfTemplateCategoryId)) {
              _tmpTemplateCategoryId = null;
            } else {
              _tmpTemplateCategoryId = _cursor.getString(_cursorIndexOfTemplateCategoryId);
            }
            final Integer _tmpTemplateScheduledMinuteOfDay;
            if (_cursor.isNull(_cursorIndexOfTemplateScheduledMinuteOfDay)) {
              _tmpTemplateScheduledMinuteOfDay = null;
            } else {
              _tmpTemplateScheduledMinuteOfDay = _cursor.getInt(_cursorIndexOfTemplateScheduledMinuteOfDay);
            }
            final int _tmpTemplatePriority;
            _tmpTemplatePriority = _cursor.getInt(_cursorIndexOfTemplatePriority);
            final boolean _tmpTemplateReminderEnabled;
            // Reverses the 1/0 encoding from bind: 0 reads as false, and any other integer, such
            // as 1, reads as true.
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfTemplateReminderEnabled);
            _tmpTemplateReminderEnabled = _tmp != 0;
            final Integer _tmpTemplateAdvanceReminderMinutes;
            if (_cursor.isNull(_cursorIndexOfTemplateAdvanceReminderMinutes)) {
              _tmpTemplateAdvanceReminderMinutes = null;
            } else {
              _tmpTemplateAdvanceReminderMinutes = _cursor.getInt(_cursorIndexOfTemplateAdvanceReminderMinutes);
            }
            final boolean _tmpIsActive;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsActive);
            _tmpIsActive = _tmp_1 != 0;
            final long _tmpCreatedAtEpochMs;
            _tmpCreatedAtEpochMs = _cursor.getLong(_cursorIndexOfCreatedAtEpochMs);
            // The sixteen values are passed by position, so their order must match the
            // RecurrenceSeriesEntity constructor. Swapping two String or two Integer arguments
            // would still compile.
            _result = new RecurrenceSeriesEntity(_tmpId,_tmpFrequency,_tmpInterval,_tmpSelectedDaysOfWeek,_tmpDayOfMonth,_tmpStartDateEpochDay,_tmpEndDateEpochDay,_tmpTemplateTitle,_tmpTemplateNotes,_tmpTemplateCategoryId,_tmpTemplateScheduledMinuteOfDay,_tmpTemplatePriority,_tmpTemplateReminderEnabled,_tmpTemplateAdvanceReminderMinutes,_tmpIsActive,_tmpCreatedAtEpochMs);
          } else {
            // Reached when no row has the id; the suspend call then resumes with null.
            _result = null;
          }
          return _result;
        } finally {
          // Closing the cursor and releasing the pooled query in finally frees both whether
          // mapping succeeds or throws.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Reads every row with isActive = 1 in one query. The result is an empty list, never null, when
  // no series is active. There is no ORDER BY, so callers must not rely on row order.
  @Override
  public Object getAllActiveSeries(
      final Continuation<? super List<RecurrenceSeriesEntity>> $completion) {
    final String _sql = "SELECT * FROM recurrence_series WHERE isActive = 1";
    // Zero argument slots, because the filter value is written into the SQL.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<RecurrenceSeriesEntity>>() {
      @Override
      @NonNull
      public List<RecurrenceSeriesEntity> call() throws Exception {
        // The query runs when the callable runs, not when the method is called; only the query
        // object is prepared beforehand.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfFrequency = CursorUtil.getColumnIndexOrThrow(_cursor, "frequency");
          final int _cursorIndexOfInterval = CursorUtil.getColumnIndexOrThrow(_cursor, "interval");
          final int _cursorIndexOfSelectedDaysOfWeek = CursorUtil.getColumnIndexOrThrow(_cursor, "selectedDaysOfWeek");
          final int _cursorIndexOfDayOfMonth = CursorUtil.getColumnIndexOrThrow(_cursor, "dayOfMonth");
          final int _cursorIndexOfStartDateEpochDay = CursorUtil.getColumnIndexOrThrow(_cursor, "startDateEpochDay");
          final int _cursorIndexOfEndDateEpochDay = CursorUtil.getColumnIndexOrThrow(_cursor, "endDateEpochDay");
          final int _cursorIndexOfTemplateTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "templateTitle");
          final int _cursorIndexOfTemplateNotes = CursorUtil.getColumnIndexOrThrow(_cursor, "templateNotes");
          final int _cursorIndexOfTemplateCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "templateCategoryId");
          final int _cursorIndexOfTemplateScheduledMinuteOfDay = CursorUtil.getColumnIndexOrThrow(_cursor, "templateScheduledMinuteOfDay");
          final int _cursorIndexOfTemplatePriority = CursorUtil.getColumnIndexOrThrow(_cursor, "templatePriority");
          final int _cursorIndexOfTemplateReminderEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "templateReminderEnabled");
          final int _cursorIndexOfTemplateAdvanceReminderMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "templateAdvanceReminderMinutes");
          final int _cursorIndexOfIsActive = CursorUtil.getColumnIndexOrThrow(_cursor, "isActive");
          final int _cursorIndexOfCreatedAtEpochMs = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAtEpochMs");
          // Sized from the row count up front, so adding each mapped entity does not grow the
          // list.
          final List<RecurrenceSeriesEntity> _result = new ArrayList<RecurrenceSeriesEntity>(_cursor.getCount());
          // The cursor starts before the first row, so moveToNext visits each row once and skips
          // the loop entirely on an empty result.
          while (_cursor.moveToNext()) {
            final RecurrenceSeriesEntity _item;
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpFrequency;
            _tmpFrequency = _cursor.getString(_cursorIndexOfFrequency);
            final int _tmpInterval;
            _tmpInterval = _cursor.getInt(_cursorIndexOfInterval);
            final String _tmpSelectedDaysOfWeek;
            if (_cursor.isNull(_cursorIndexOfSelectedDaysOfWeek)) {
              _tmpSelectedDaysOfWeek = null;
            } else {
              _tmpSelectedDaysOfWeek = _cursor.getString(_cursorIndexOfSelectedDaysOfWeek);
            }
            final Integer _tmpDayOfMonth;
            if (_cursor.isNull(_cursorIndexOfDayOfMonth)) {
              _tmpDayOfMonth = null;
            } else {
              _tmpDayOfMonth = _cursor.getInt(_cursorIndexOfDayOfMonth);
            }
            final long _tmpStartDateEpochDay;
            _tmpStartDateEpochDay = _cursor.getLong(_cursorIndexOfStartDateEpochDay);
            final Long _tmpEndDateEpochDay;
            if (_cursor.isNull(_cursorIndexOfEndDateEpochDay)) {
              _tmpEndDateEpochDay = null;
            } else {
              _tmpEndDateEpochDay = _cursor.getLong(_cursorIndexOfEndDateEpochDay);
            }
            final String _tmpTemplateTitle;
            _tmpTemplateTitle = _cursor.getString(_cursorIndexOfTemplateTitle);
            final String _tmpTemplateNotes;
            if (_cursor.isNull(_cursorIndexOfTemplateNotes)) {
              _tmpTemplateNotes = null;
            } else {
              _tmpTemplateNotes = _cursor.getString(_cursorIndexOfTemplateNotes);
            }
            final String _tmpTemplateCategoryId;
            if (_cursor.isNull(_cursorIndexOfTemplateCategoryId)) {
              _tmpTemplateCategoryId = null;
            } else {
              _tmpTemplateCategoryId = _cursor.getString(_cursorIndexOfTemplateCategoryId);
            }
            final Integer _tmpTemplateScheduledMinuteOfDay;
            if (_cursor.isNull(_cursorIndexOfTemplateScheduledMinuteOfDay)) {
              _tmpTemplateScheduledMinuteOfDay = null;
            } else {
              _tmpTemplateScheduledMinuteOfDay = _cursor.getInt(_cursorIndexOfTemplateScheduledMinuteOfDay);
            }
            final int _tmpTemplatePriority;
            _tmpTemplatePriority = _cursor.getInt(_cursorIndexOfTemplatePriority);
            final boolean _tmpTemplateReminderEnabled;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfTemplateReminderEnabled);
            _tmpTemplateReminderEnabled = _tmp != 0;
            final Integer _tmpTemplateAdvanceReminderMinutes;
            if (_cursor.isNull(_cursorIndexOfTemplateAdvanceReminderMinutes)) {
              _tmpTemplateAdvanceReminderMinutes = null;
            } else {
              _tmpTemplateAdvanceReminderMinutes = _cursor.getInt(_cursorIndexOfTemplateAdvanceReminderMinutes);
            }
            final boolean _tmpIsActive;
            final int _tmp_1;
            // Every row that passed isActive = 1 maps to true here.
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsActive);
            _tmpIsActive = _tmp_1 != 0;
            final long _tmpCreatedAtEpochMs;
            _tmpCreatedAtEpochMs = _cursor.getLong(_cursorIndexOfCreatedAtEpochMs);
            // A new entity is built for each row from the values read above, so the cursor can be
            // closed before the list is used.
            _item = new RecurrenceSeriesEntity(_tmpId,_tmpFrequency,_tmpInterval,_tmpSelectedDaysOfWeek,_tmpDayOfMonth,_tmpStartDateEpochDay,_tmpEndDateEpochDay,_tmpTemplateTitle,_tmpTemplateNotes,_tmpTemplateCategoryId,_tmpTemplateScheduledMinuteOfDay,_tmpTemplatePriority,_tmpTemplateReminderEnabled,_tmpTemplateAdvanceReminderMinutes,_tmpIsActive,_tmpCreatedAtEpochMs);
            _result.add(_item);
          }
          // Returned only after every row is mapped; the finally block then closes the cursor and
          // releases the query.
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Reads every row regardless of isActive, once. Changes made after the query are not reflected
  // in the returned list, and with no ORDER BY the rows come in whatever order SQLite returns
  // them.
  @Override
  public Object getAllSeriesSnapshot(
      final Continuation<? super List<RecurrenceSeriesEntity>> $completion) {
    // Unfiltered, so inactive series are included, unlike in getAllActiveSeries.
    final String _sql = "SELECT * FROM recurrence_series";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // Uses the same read path as the other queries: a query-dispatcher read that can be cancelled
    // with the calling coroutine.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<RecurrenceSeriesEntity>>() {
      @Override
      @NonNull
      public List<RecurrenceSeriesEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfFrequency = CursorUtil.getColumnIndexOrThrow(_cursor, "frequency");
          final int _cursorIndexOfInterval = CursorUtil.getColumnIndexOrThrow(_cursor, "interval");
          final int _cursorIndexOfSelectedDaysOfWeek = CursorUtil.getColumnIndexOrThrow(_cursor, "selectedDaysOfWeek");
          final int _cursorIndexOfDayOfMonth = CursorUtil.getColumnIndexOrThrow(_cursor, "dayOfMonth");
          final int _cursorIndexOfStartDateEpochDay = CursorUtil.getColumnIndexOrThrow(_cursor, "startDateEpochDay");
          final int _cursorIndexOfEndDateEpochDay = CursorUtil.getColumnIndexOrThrow(_cursor, "endDateEpochDay");
          final int _cursorIndexOfTemplateTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "templateTitle");
          final int _cursorIndexOfTemplateNotes = CursorUtil.getColumnIndexOrThrow(_cursor, "templateNotes");
          final int _cursorIndexOfTemplateCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "templateCategoryId");
          final int _cursorIndexOfTemplateScheduledMinuteOfDay = CursorUtil.getColumnIndexOrThrow(_cursor, "templateScheduledMinuteOfDay");
          final int _cursorIndexOfTemplatePriority = CursorUtil.getColumnIndexOrThrow(_cursor, "templatePriority");
          final int _cursorIndexOfTemplateReminderEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "templateReminderEnabled");
          final int _cursorIndexOfTemplateAdvanceReminderMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "templateAdvanceReminderMinutes");
          final int _cursorIndexOfIsActive = CursorUtil.getColumnIndexOrThrow(_cursor, "isActive");
          final int _cursorIndexOfCreatedAtEpochMs = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAtEpochMs");
          // For an empty table getCount is 0, the loop below never runs, and an empty list is
          // returned.
          final List<RecurrenceSeriesEntity> _result = new ArrayList<RecurrenceSeriesEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final RecurrenceSeriesEntity _item;
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpFrequency;
            _tmpFrequency = _cursor.getString(_cursorIndexOfFrequency);
            final int _tmpInterval;
            _tmpInterval = _cursor.getInt(_cursorIndexOfInterval);
            final String _tmpSelectedDaysOfWeek;
            if (_cursor.isNull(_cursorIndexOfSelectedDaysOfWeek)) {
              _tmpSelectedDaysOfWeek = null;
            } else {
              _tmpSelectedDaysOfWeek = _cursor.getString(_cursorIndexOfSelectedDaysOfWeek);
            }
            final Integer _tmpDayOfMonth;
            if (_cursor.isNull(_cursorIndexOfDayOfMonth)) {
              _tmpDayOfMonth = null;
            } else {
              _tmpDayOfMonth = _cursor.getInt(_cursorIndexOfDayOfMonth);
            }
            final long _tmpStartDateEpochDay;
            _tmpStartDateEpochDay = _cursor.getLong(_cursorIndexOfStartDateEpochDay);
            final Long _tmpEndDateEpochDay;
            if (_cursor.isNull(_cursorIndexOfEndDateEpochDay)) {
              _tmpEndDateEpochDay = null;
            } else {
              _tmpEndDateEpochDay = _cursor.getLong(_cursorIndexOfEndDateEpochDay);
            }
            final String _tmpTemplateTitle;
            _tmpTemplateTitle = _cursor.getString(_cursorIndexOfTemplateTitle);
            final String _tmpTemplateNotes;
            if (_cursor.isNull(_cursorIndexOfTemplateNotes)) {
              _tmpTemplateNotes = null;
            } else {
              _tmpTemplateNotes = _cursor.getString(_cursorIndexOfTemplateNotes);
            }
            final String _tmpTemplateCategoryId;
            if (_cursor.isNull(_cursorIndexOfTemplateCategoryId)) {
              _tmpTemplateCategoryId = null;
            } else {
              _tmpTemplateCategoryId = _cursor.getString(_cursorIndexOfTemplateCategoryId);
            }
            final Integer _tmpTemplateScheduledMinuteOfDay;
            if (_cursor.isNull(_cursorIndexOfTemplateScheduledMinuteOfDay)) {
              _tmpTemplateScheduledMinuteOfDay = null;
            } else {
              _tmpTemplateScheduledMinuteOfDay = _cursor.getInt(_cursorIndexOfTemplateScheduledMinuteOfDay);
            }
            final int _tmpTemplatePriority;
            _tmpTemplatePriority = _cursor.getInt(_cursorIndexOfTemplatePriority);
            final boolean _tmpTemplateReminderEnabled;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfTemplateReminderEnabled);
            _tmpTemplateReminderEnabled = _tmp != 0;
            final Integer _tmpTemplateAdvanceReminderMinutes;
            if (_cursor.isNull(_cursorIndexOfTemplateAdvanceReminderMinutes)) {
              _tmpTemplateAdvanceReminderMinutes = null;
            } else {
              _tmpTemplateAdvanceReminderMinutes = _cursor.getInt(_cursorIndexOfTemplateAdvanceReminderMinutes);
            }
            final boolean _tmpIsActive;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsActive);
            _tmpIsActive = _tmp_1 != 0;
            final long _tmpCreatedAtEpochMs;
            _tmpCreatedAtEpochMs = _cursor.getLong(_cursorIndexOfCreatedAtEpochMs);
            _item = new RecurrenceSeriesEntity(_tmpId,_tmpFrequency,_tmpInterval,_tmpSelectedDaysOfWeek,_tmpDayOfMonth,_tmpStartDateEpochDay,_tmpEndDateEpochDay,_tmpTemplateTitle,_tmpTemplateNotes,_tmpTemplateCategoryId,_tmpTemplateScheduledMinuteOfDay,_tmpTemplatePriority,_tmpTemplateReminderEnabled,_tmpTemplateAdvanceReminderMinutes,_tmpIsActive,_tmpCreatedAtEpochMs);
            _result.add(_item);
          }
          // Holds one entity per row. The cursor and pooled query are freed in finally before the
          // caller receives the list.
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Reports no type converters: every column maps straight to a String, an int, a long, their
  // boxed forms, or a boolean stored as an integer.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
