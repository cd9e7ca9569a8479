package com.pridanex.scout.callscreening.blacklist;

import java.util.Set;

/**
 * Invalidates the whitelist LiveData on any change to the WhiteListContact table.
 */
class WhiteListObserver extends a.a.b.b.e.b_2 {
  WhiteListObserver(WhiteListLiveData liveData, String firstTable, String... rest) {
    super(firstTable, rest);
    this.liveData = liveData;
  }

  final WhiteListLiveData liveData;

  @Override
  public void a(Set<String> tables) {
    liveData.invalidate();
  }
}
