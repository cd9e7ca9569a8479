/*
 * Watches the named tables through Room's invalidation tracker. On any change it marks the
 * whitelist LiveData stale, so its list is computed again.
 */
package com.pridanex.scout.callscreening.blacklist;

import android.arch.persistence.room.InvalidationTracker;

import java.util.Set;

class WhiteListObserver extends InvalidationTracker.Observer {
  WhiteListObserver(WhiteListLiveData liveData, String firstTable, String... rest) {
    super(firstTable, rest);
    this.liveData = liveData;
  }

  final WhiteListLiveData liveData;

  @Override
  public void onInvalidated(Set<String> tables) {
    liveData.invalidate();
  }
}
