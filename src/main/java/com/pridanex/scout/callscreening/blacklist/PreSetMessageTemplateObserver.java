/*
 * Watches the named tables through Room's invalidation tracker. On any change to them, it marks
 * the template LiveData stale so that its list is recomputed.
 */
package com.pridanex.scout.callscreening.blacklist;

import android.arch.persistence.room.InvalidationTracker;

import java.util.Set;

class PreSetMessageTemplateObserver extends InvalidationTracker.Observer {
  PreSetMessageTemplateObserver(PreSetMessageTemplateLiveData liveData, String firstTable,
      String... rest) {
    super(firstTable, rest);
    this.liveData = liveData;
  }

  final PreSetMessageTemplateLiveData liveData;

  @Override
  public void onInvalidated(Set<String> tables) {
    liveData.invalidate();
  }
}
