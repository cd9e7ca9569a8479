/*
 * Room entity for the carrierContact table: each row holds one phone number and a generated
 * integer id.
 */
package com.pridanex.scout.callscreening.blacklist;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

import java.io.Serializable;

/**
 * @hide
 */


@Entity(tableName = "carrierContact")
public class CarrierContact implements Serializable {

    /**
     * Left at 0 for a new row, so the insert adapter's nullif turns it into NULL and SQLite
     * assigns the key.
     */
    @PrimaryKey(autoGenerate = true)
    private int id;

    @ColumnInfo(name = "contact_number")
    private String contactNumber;

    public String getContactNumber() {
        return contactNumber;
    }

    public int getId() {
        return id;
    }
}
