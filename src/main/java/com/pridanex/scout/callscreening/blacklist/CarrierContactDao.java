/*
 * Answers ContactMatcher.matches by running a LIKE query for the number on the CarrierContact
 * table of the Room database given to the constructor. The constructor also builds an insert
 * adapter, a delete-by-id adapter and a delete-all statement, all bound to the same database.
 */
package com.pridanex.scout.callscreening.blacklist;

import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;

import android.database.Cursor;

public class CarrierContactDao implements ContactMatcher {


    public CarrierContactDao(RoomDatabase __db) {
          this.__db = __db;
          this.__insertionAdapterOfCarrierContact = new CarrierContactInsertAdapter(this, __db);
          this.__deletionAdapterOfCarrierContact = new CarrierContactDeleteAdapter(this, __db);
          this.__preparedStmtOfDeleteAll = new CarrierContactDeleteAllQuery(this, __db);
     }

    @Override
    public boolean matches(String number) {
          // The statement comes from Room's shared query pool with one argument slot. It is
          // released in the finally block so the pool can reuse it.
          final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM CarrierContact WHERE contact_number LIKE ? ", 1);
          int _argIndex = 1;
          if (number == null) {
               _statement.bindNull(_argIndex);
          } else {
               _statement.bindString(_argIndex, number);
          }
          final Cursor _cursor = __db.query(_statement);
          try {
               boolean _result;
               if (_cursor.moveToFirst()) {
                    final int _tmp;
                    // The result comes from column 0 of the first matching row. A value of 0 gives
                    // false and any other value gives true. If no row matches, the result is also
                    // false.
                    _tmp = _cursor.getInt(0);
                    _result = _tmp != 0;
               } else {
                    _result = false;
               }
               return _result;
          } finally {
               _cursor.close();
               _statement.release();
          }
    }

    private final RoomDatabase __db;

    private final EntityInsertionAdapter __insertionAdapterOfCarrierContact;

    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfCarrierContact;

    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

}
