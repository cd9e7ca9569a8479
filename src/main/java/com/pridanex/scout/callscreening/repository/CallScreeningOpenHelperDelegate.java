/*
 * Gives Room's open helper the version 4 schema: statements that create and drop the five tables,
 * hooks for create and open, and a check that an upgraded database has the expected table shapes.
 * LocalRepository_Impl builds this delegate with version 4 and hands it to RoomOpenHelper.
 * RoomOpenHelper calls createAllTables for a new file, runs the matching migration and then
 * validateMigration for an older file, and calls onOpen on every open. onOpen writes the database
 * handle and the invalidation tracker back into the owning LocalRepository_Impl through its
 * package-level accessors. Both lifecycle hooks forward to any callbacks the builder registered.
 */
package com.pridanex.scout.callscreening.repository;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.RoomOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

import android.arch.persistence.room.util.TableInfo;

/**
 * Creates, drops, opens and validates the version 4 schema. Every table definition here must stay
 * in step with the column checks in validateMigration() and with the migrations, or opening the database throws.
 */
class CallScreeningOpenHelperDelegate extends RoomOpenHelper.Delegate {
    /**
     * The repository whose callback list, database field and invalidation tracker this delegate
     * reaches.
     */
    final LocalRepository_Impl database;
    /**
     * RoomOpenHelper compares this version with the one stored in the file to choose between
     * creating and migrating. LocalRepository_Impl passes 4.
     */
    CallScreeningOpenHelperDelegate(LocalRepository_Impl database, int version) {
        super(version);
        this.database=database;
    }

    @Override
    public void createAllTables(SupportSQLiteDatabase db) {
        // The two contact tables share one eight-column layout. Each column's name, type and NOT
        // NULL flag must agree with the TableInfo entries in validateMigration, or an upgraded
        // database fails that check.
        db.execSQL("CREATE TABLE IF NOT EXISTS `blackListContact` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `contact_number` TEXT, `incoming_call_restriction_type` INTEGER NOT NULL, `outgoing_call_restriction_type` INTEGER NOT NULL, `incoming_message_restriction_type` INTEGER NOT NULL, `outgoing_message_restriction_type` INTEGER NOT NULL, `call_listed` TEXT, `message_listed` TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `whiteListContact` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `contact_number` TEXT, `incoming_call_restriction_type` INTEGER NOT NULL, `outgoing_call_restriction_type` INTEGER NOT NULL, `incoming_message_restriction_type` INTEGER NOT NULL, `outgoing_message_restriction_type` INTEGER NOT NULL, `call_listed` TEXT, `message_listed` TEXT)");
        // carrierContact, callScreeningJson and preSetMessageTemplate each hold an autoincrement
        // id plus one nullable text column.
        db.execSQL("CREATE TABLE IF NOT EXISTS `carrierContact` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `contact_number` TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `callScreeningJson` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `json_string` TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `preSetMessageTemplate` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `message_template` TEXT)");
        // Room's bookkeeping table. Its single row holds the schema identity hash, which
        // RoomOpenHelper compares on every open with the hash it was given, so a schema change
        // without new hashes makes opening fail.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This hash string is the same one LocalRepository_Impl passes to RoomOpenHelper as the
        // identity hash, and the two must stay equal.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"c7ef453db0d96d5231b1a912f4a643c2\")");
    }

    @Override
    public void dropAllTables(SupportSQLiteDatabase db) {
        // Drops the same five tables that createAllTables makes and leaves room_master_table in
        // place. A table added to one list must also be added to the other.
        db.execSQL("DROP TABLE IF EXISTS `blackListContact`");
        db.execSQL("DROP TABLE IF EXISTS `whiteListContact`");
        db.execSQL("DROP TABLE IF EXISTS `carrierContact`");
        db.execSQL("DROP TABLE IF EXISTS `callScreeningJson`");
        db.execSQL("DROP TABLE IF EXISTS `preSetMessageTemplate`");
    }

    @Override
    protected void onCreate(SupportSQLiteDatabase db) {
        // The callback list may be null when the builder registered none. LocalRepository
        // registers one, so when the file is first created DefaultMessageSeedCallback.onCreate
        // runs from here.
        if (database.callbacks() != null) {
            for (int _i = 0, _size = database.callbacks().size(); _i < _size; _i++) {
                database.callbacks().get(_i).onCreate(db);
            }
        }
    }

    @Override
    public void onOpen(SupportSQLiteDatabase db) {
        // Stores the handle on the repository before the tracker setup and the callbacks run, so
        // they see the database that has just been opened.
        database.setDatabase(db);
        // Prepares change tracking for the table names that LocalRepository_Impl lists in
        // createInvalidationTracker.
        database.initInvalidationTracker(db);
        if (database.callbacks() != null) {
            for (int _i = 0, _size = database.callbacks().size(); _i < _size; _i++) {
                database.callbacks().get(_i).onOpen(db);
            }
        }
    }

    @Override
    protected void validateMigration(SupportSQLiteDatabase db) {
        // Each table block builds the expected TableInfo with no foreign keys and no indices.
        // Every column records its name, type, not-null flag and primary-key position, which is 1
        // for id and 0 for the rest. The block then compares this with the live table. The map
        // capacity of 8 matches the eight contact columns.
        final HashMap<String, TableInfo.Column> _columnsBlackListContact = new HashMap<>(8);
        _columnsBlackListContact.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsBlackListContact.put("contact_number", new TableInfo.Column("contact_number", "TEXT", false, 0));
        _columnsBlackListContact.put("incoming_call_restriction_type", new TableInfo.Column("incoming_call_restriction_type", "INTEGER", true, 0));
        _columnsBlackListContact.put("outgoing_call_restriction_type", new TableInfo.Column("outgoing_call_restriction_type", "INTEGER", true, 0));
        _columnsBlackListContact.put("incoming_message_restriction_type", new TableInfo.Column("incoming_message_restriction_type", "INTEGER", true, 0));
        _columnsBlackListContact.put("outgoing_message_restriction_type", new TableInfo.Column("outgoing_message_restriction_type", "INTEGER", true, 0));
        _columnsBlackListContact.put("call_listed", new TableInfo.Column("call_listed", "TEXT", false, 0));
        _columnsBlackListContact.put("message_listed", new TableInfo.Column("message_listed", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBlackListContact = new HashSet<>(0);
        final HashSet<TableInfo.Index> _indicesBlackListContact = new HashSet<>(0);
        final TableInfo _infoBlackListContact = new TableInfo("blackListContact", _columnsBlackListContact, _foreignKeysBlackListContact, _indicesBlackListContact);
        // TableInfo.read inspects the live table. A restriction column that no migration added, or
        // one added as nullable, makes the comparison below false.
        final TableInfo _existingBlackListContact = TableInfo.read(db, "blackListContact");
        if (!_infoBlackListContact.equals(_existingBlackListContact)) {
            // Throwing here aborts opening the database. The message prints the expected and found
            // layouts side by side; the class name inside it is plain text only.
            throw new IllegalStateException("Migration didn't properly handle blackListContact(com.pridanex.scout.callscreening.db.BlackListContact).\n"
                    + " Expected:\n" + _infoBlackListContact + "\n"
                    + " Found:\n" + _existingBlackListContact);
        }
        // Mirrors the blacklist check, so a migration that changes only one of the two contact
        // tables still fails here.
        final HashMap<String, TableInfo.Column> _columnsWhiteListContact = new HashMap<>(8);
        _columnsWhiteListContact.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsWhiteListContact.put("contact_number", new TableInfo.Column("contact_number", "TEXT", false, 0));
        _columnsWhiteListContact.put("incoming_call_restriction_type", new TableInfo.Column("incoming_call_restriction_type", "INTEGER", true, 0));
        _columnsWhiteListContact.put("outgoing_call_restriction_type", new TableInfo.Column("outgoing_call_restriction_type", "INTEGER", true, 0));
        _columnsWhiteListContact.put("incoming_message_restriction_type", new TableInfo.Column("incoming_message_restriction_type", "INTEGER", true, 0));
        _columnsWhiteListContact.put("outgoing_message_restriction_type", new TableInfo.Column("outgoing_message_restriction_type", "INTEGER", true, 0));
        _columnsWhiteListContact.put("call_listed", new TableInfo.Column("call_listed", "TEXT", false, 0));
        _columnsWhiteListContact.put("message_listed", new TableInfo.Column("message_listed", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysWhiteListContact = new HashSet<>(0);
        final HashSet<TableInfo.Index> _indicesWhiteListContact = new HashSet<>(0);
        final TableInfo _infoWhiteListContact = new TableInfo("whiteListContact", _columnsWhiteListContact, _foreignKeysWhiteListContact, _indicesWhiteListContact);
        final TableInfo _existingWhiteListContact = TableInfo.read(db, "whiteListContact");
        if (!_infoWhiteListContact.equals(_existingWhiteListContact)) {
            throw new IllegalStateException("Migration didn't properly handle whiteListContact(com.pridanex.scout.callscreening.db.WhiteListContact).\n"
                    + " Expected:\n" + _infoWhiteListContact + "\n"
                    + " Found:\n" + _existingWhiteListContact);
        }
        // The three single-text-column tables are checked the same way. No migration alters them,
        // so an older file must already have exactly this shape to pass.
        final HashMap<String, TableInfo.Column> _columnsCarrierContact = new HashMap<>(2);
        _columnsCarrierContact.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsCarrierContact.put("contact_number", new TableInfo.Column("contact_number", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCarrierContact = new HashSet<>(0);
        final HashSet<TableInfo.Index> _indicesCarrierContact = new HashSet<>(0);
        final TableInfo _infoCarrierContact = new TableInfo("carrierContact", _columnsCarrierContact, _foreignKeysCarrierContact, _indicesCarrierContact);
        final TableInfo _existingCarrierContact = TableInfo.read(db, "carrierContact");
        if (!_infoCarrierContact.equals(_existingCarrierContact)) {
            throw new IllegalStateException("Migration didn't properly handle carrierContact(com.pridanex.scout.callscreening.db.CarrierContact).\n"
                    + " Expected:\n" + _infoCarrierContact + "\n"
                    + " Found:\n" + _existingCarrierContact);
        }
        final HashMap<String, TableInfo.Column> _columnsCallScreeningJson = new HashMap<>(2);
        _columnsCallScreeningJson.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsCallScreeningJson.put("json_string", new TableInfo.Column("json_string", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCallScreeningJson = new HashSet<>(0);
        final HashSet<TableInfo.Index> _indicesCallScreeningJson = new HashSet<>(0);
        final TableInfo _infoCallScreeningJson = new TableInfo("callScreeningJson", _columnsCallScreeningJson, _foreignKeysCallScreeningJson, _indicesCallScreeningJson);
        final TableInfo _existingCallScreeningJson = TableInfo.read(db, "callScreeningJson");
        if (!_infoCallScreeningJson.equals(_existingCallScreeningJson)) {
            throw new IllegalStateException("Migration didn't properly handle callScreeningJson(com.pridanex.scout.callscreening.db.CallScreeningJson).\n"
                    + " Expected:\n" + _infoCallScreeningJson + "\n"
                    + " Found:\n" + _existingCallScreeningJson);
        }
        final HashMap<String, TableInfo.Column> _columnsPreSetMessageTemplate = new HashMap<>(2);
        _columnsPreSetMessageTemplate.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsPreSetMessageTemplate.put("message_template", new TableInfo.Column("message_template", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPreSetMessageTemplate = new HashSet<>(0);
        final HashSet<TableInfo.Index> _indicesPreSetMessageTemplate = new HashSet<>(0);
        final TableInfo _infoPreSetMessageTemplate = new TableInfo("preSetMessageTemplate", _columnsPreSetMessageTemplate, _foreignKeysPreSetMessageTemplate, _indicesPreSetMessageTemplate);
        final TableInfo _existingPreSetMessageTemplate = TableInfo.read(db, "preSetMessageTemplate");
        if (!_infoPreSetMessageTemplate.equals(_existingPreSetMessageTemplate)) {
            throw new IllegalStateException("Migration didn't properly handle preSetMessageTemplate(com.pridanex.scout.callscreening.db.PreSetMessageTemplate).\n"
                    + " Expected:\n" + _infoPreSetMessageTemplate + "\n"
                    + " Found:\n" + _existingPreSetMessageTemplate);
        }
    }
}
