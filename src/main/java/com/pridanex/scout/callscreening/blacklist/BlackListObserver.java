/*
 * Relays Room table-change events: when a watched table changes, it calls invalidate on its
 * LiveData, which reruns compute and republishes the list.
 */
package com.pridanex.scout.callscreening.blacklist;

import android.arch.persistence.room.InvalidationTracker;

import java.util.Set;

class BlackListObserver extends InvalidationTracker.Observer{
    final BlackListContactLiveData liveData;

    BlackListObserver(BlackListContactLiveData blackListContactLiveData, String table, String... tables) {
        super(table,tables);
        liveData = blackListContactLiveData;
    }

    @Override
    public void onInvalidated(Set<String> tables){
        liveData.invalidate();
    }
}
