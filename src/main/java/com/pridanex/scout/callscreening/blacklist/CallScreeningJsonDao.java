/*
 * Declares operations for stored JSON rows: insert, read the newest, and delete all.
 */
package com.pridanex.scout.callscreening.blacklist;

import android.database.Cursor;

public interface CallScreeningJsonDao {

  long insert(CallScreeningJson callScreeningJson);

  Cursor queryLatest();

  int deleteAll();

  String queryLatestJsonString();
}
