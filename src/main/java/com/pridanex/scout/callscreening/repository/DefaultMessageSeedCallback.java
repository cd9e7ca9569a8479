package com.pridanex.scout.callscreening.repository;

final class DefaultMessageSeedCallback extends a.a.b.b.g.b_2 {
    /**
     * Called once when the database file is created. The seeding runs asynchronously after
     * creation.
     */
    @Override
    public void a(a.a.b.a.b_2 db) {
        super.a(db);
        new LocalRepository.PresetMessageSeeder().execute();


    }
}
