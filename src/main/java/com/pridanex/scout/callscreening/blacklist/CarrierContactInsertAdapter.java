/*
 * Room insertion adapter that writes CarrierContact rows: createQuery supplies one INSERT
 * statement, and bind fills its two parameters from each entity.
 */
package com.pridanex.scout.callscreening.blacklist;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;

/**
 * @hide
 */

class CarrierContactInsertAdapter extends EntityInsertionAdapter<CarrierContact> {

    final CarrierContactDao dao;

    CarrierContactInsertAdapter(CarrierContactDao dao, RoomDatabase database) {
        super(database);
        this.dao = dao;
    }

    @Override
    public String createQuery() {
        // nullif(?, 0) makes an id of 0 insert as NULL, so the key is generated. OR ABORT makes a
        // duplicate id fail the insert.
        return "INSERT OR ABORT INTO `carrierContact`(`id`,`contact_number`) VALUES (nullif(?, 0),?)";
    }

    @Override
    public void bind(SupportSQLiteStatement statement, CarrierContact entity) {
        statement.bindLong(1, entity.getId());
        if (entity.getContactNumber() == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, entity.getContactNumber());
        }
    }

}
