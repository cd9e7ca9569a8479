package com.pridanex.scout.callscreening.blacklist;

import a.a.b.b.e.b_2;

import java.util.Set;

/**
 * Table observer that tells the owning LiveData to recompute whenever a watched table changes.
 */
class BlackListObserver extends b_2{
    final BlackListContactLiveData liveData;

    BlackListObserver(BlackListContactLiveData blackListContactLiveData, String table, String... tables) {
        super(table,tables);
        liveData = blackListContactLiveData;
    }

    /**
     * The changed table set is ignored; any change triggers a full reload.
     */
    @Override
    public void a(Set<String> tables){
        liveData.c();
    }
}
