package com.pridanex.scout.callscreening.repository;

import java.util.HashMap;
import java.util.HashSet;

import a.a.b.b.b.a_2;

/**
 * Creates, drops, opens and validates the version 4 schema. Every table definition here must stay
 * in step with the column checks in e() and with the migrations, or opening the database throws.
 */
class CallScreeningOpenHelperDelegate extends a.a.b.b.i.a_2 {
    final LocalRepository_Impl database;
    CallScreeningOpenHelperDelegate(LocalRepository_Impl database, int i) {
        super(i);
        this.database=database;
    }

    /**
     * Creates all five tables on a fresh install. The four restriction columns are NOT NULL with
     * no default, so inserts must always supply them. The master row with id 42 stores the
     * identity hash that the open helper compares later.
     */
    @Override
    public void a(a.a.b.a.b_2 db) {
        db.a("CREATE TABLE IF NOT EXISTS `blackListContact` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `contact_number` TEXT, `incoming_call_restriction_type` INTEGER NOT NULL, `outgoing_call_restriction_type` INTEGER NOT NULL, `incoming_message_restriction_type` INTEGER NOT NULL, `outgoing_message_restriction_type` INTEGER NOT NULL, `call_listed` TEXT, `message_listed` TEXT)");
        db.a("CREATE TABLE IF NOT EXISTS `whiteListContact` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `contact_number` TEXT, `incoming_call_restriction_type` INTEGER NOT NULL, `outgoing_call_restriction_type` INTEGER NOT NULL, `incoming_message_restriction_type` INTEGER NOT NULL, `outgoing_message_restriction_type` INTEGER NOT NULL, `call_listed` TEXT, `message_listed` TEXT)");
        db.a("CREATE TABLE IF NOT EXISTS `carrierContact` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `contact_number` TEXT)");
        db.a("CREATE TABLE IF NOT EXISTS `callScreeningJson` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `json_string` TEXT)");
        db.a("CREATE TABLE IF NOT EXISTS `preSetMessageTemplate` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `message_template` TEXT)");
        db.a("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This hash must equal the first hash passed in LocalRepository_Impl, or the database
        // fails its identity check on open.
        db.a("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"c7ef453db0d96d5231b1a912f4a643c2\")");
    }

    /**
     * Drops every table except the master table. This runs only when the data is to be discarded
     * instead of migrated.
     */
    @Override
    public void b(a.a.b.a.b_2 db) {
        db.a("DROP TABLE IF EXISTS `blackListContact`");
        db.a("DROP TABLE IF EXISTS `whiteListContact`");
        db.a("DROP TABLE IF EXISTS `carrierContact`");
        db.a("DROP TABLE IF EXISTS `callScreeningJson`");
        db.a("DROP TABLE IF EXISTS `preSetMessageTemplate`");
    }

    /**
     * Forwards the create event to each registered callback, which includes
     * DefaultMessageSeedCallback and its seeding of preset messages.
     */
    @Override
    protected void c(a.a.b.a.b_2 db) {
        if (database.f_3 != null) {
            for (int tmpI = 0, mCallbacksSize = database.f_3.size(); tmpI < mCallbacksSize; tmpI++) {
                ((a.a.b.b.g.b_2) database.f_3.get(tmpI)).a(db);
            }
        }
    }

    /**
     * The database reference is stored before the callbacks run, so the callbacks and DAOs see an
     * open database.
     */
    @Override
    public void d(a.a.b.a.b_2 db) {
        database.a_5 = db;
        database.a(db);
        if (database.f_3 != null) {
            for (int tmpI = 0, mCallbacksSize = database.f_3.size(); tmpI < mCallbacksSize; tmpI++) {
                ((a.a.b.b.g.b_2) database.f_3.get(tmpI)).b(db);
            }
        }
    }

    /**
     * Checks after migration that each table exactly matches the expected columns, types, not-null
     * flags and primary key position, with no foreign keys and no indices. For example, a missing
     * NOT NULL on incoming_call_restriction_type, or a missing column, throws
     * IllegalStateException and the database is not opened.
     */
    @Override
    protected void e(a.a.b.a.b_2 db) {
        // Eight columns. The last argument marks the primary key position: 1 for id and 0 for all
        // other columns.
        final HashMap<String, a_2.a_3> _columnsBlackListContact = new HashMap<>(8);
        _columnsBlackListContact.put("id", new a_2.a_3("id", "INTEGER", true, 1));
        _columnsBlackListContact.put("contact_number", new a_2.a_3("contact_number", "TEXT", false, 0));
        _columnsBlackListContact.put("incoming_call_restriction_type", new a_2.a_3("incoming_call_restriction_type", "INTEGER", true, 0));
        _columnsBlackListContact.put("outgoing_call_restriction_type", new a_2.a_3("outgoing_call_restriction_type", "INTEGER", true, 0));
        _columnsBlackListContact.put("incoming_message_restriction_type", new a_2.a_3("incoming_message_restriction_type", "INTEGER", true, 0));
        _columnsBlackListContact.put("outgoing_message_restriction_type", new a_2.a_3("outgoing_message_restriction_type", "INTEGER", true, 0));
        _columnsBlackListContact.put("call_listed", new a_2.a_3("call_listed", "TEXT", false, 0));
        _columnsBlackListContact.put("message_listed", new a_2.a_3("message_listed", "TEXT", false, 0));
        final HashSet<a_2.b_2> _foreignKeysBlackListContact = new HashSet<>(0);
        final HashSet<a_2.d> _indicesBlackListContact = new HashSet<>(0);
        final a_2 _infoBlackListContact = new a_2("blackListContact", _columnsBlackListContact, _foreignKeysBlackListContact, _indicesBlackListContact);
        final a_2 _existingBlackListContact = a_2.a(db, "blackListContact");
        if (!_infoBlackListContact.equals(_existingBlackListContact)) {
            throw new IllegalStateException("Migration didn't properly handle blackListContact(com.pridanex.scout.callscreening.db.BlackListContact).\n"
                    + " Expected:\n" + _infoBlackListContact + "\n"
                    + " Found:\n" + _existingBlackListContact);
        }
        final HashMap<String, a_2.a_3> _columnsWhiteListContact = new HashMap<>(8);
        _columnsWhiteListContact.put("id", new a_2.a_3("id", "INTEGER", true, 1));
        _columnsWhiteListContact.put("contact_number", new a_2.a_3("contact_number", "TEXT", false, 0));
        _columnsWhiteListContact.put("incoming_call_restriction_type", new a_2.a_3("incoming_call_restriction_type", "INTEGER", true, 0));
        _columnsWhiteListContact.put("outgoing_call_restriction_type", new a_2.a_3("outgoing_call_restriction_type", "INTEGER", true, 0));
        _columnsWhiteListContact.put("incoming_message_restriction_type", new a_2.a_3("incoming_message_restriction_type", "INTEGER", true, 0));
        _columnsWhiteListContact.put("outgoing_message_restriction_type", new a_2.a_3("outgoing_message_restriction_type", "INTEGER", true, 0));
        _columnsWhiteListContact.put("call_listed", new a_2.a_3("call_listed", "TEXT", false, 0));
        _columnsWhiteListContact.put("message_listed", new a_2.a_3("message_listed", "TEXT", false, 0));
        final HashSet<a_2.b_2> _foreignKeysWhiteListContact = new HashSet<>(0);
        final HashSet<a_2.d> _indicesWhiteListContact = new HashSet<>(0);
        final a_2 _infoWhiteListContact = new a_2("whiteListContact", _columnsWhiteListContact, _foreignKeysWhiteListContact, _indicesWhiteListContact);
        final a_2 _existingWhiteListContact = a_2.a(db, "whiteListContact");
        if (!_infoWhiteListContact.equals(_existingWhiteListContact)) {
            throw new IllegalStateException("Migration didn't properly handle whiteListContact(com.pridanex.scout.callscreening.db.WhiteListContact).\n"
                    + " Expected:\n" + _infoWhiteListContact + "\n"
                    + " Found:\n" + _existingWhiteListContact);
        }
        // Two columns, id and contact_number, both required.
        final HashMap<String, a_2.a_3> _columnsCarrierContact = new HashMap<>(2);
        _columnsCarrierContact.put("id", new a_2.a_3("id", "INTEGER", true, 1));
        _columnsCarrierContact.put("contact_number", new a_2.a_3("contact_number", "TEXT", false, 0));
        final HashSet<a_2.b_2> _foreignKeysCarrierContact = new HashSet<>(0);
        final HashSet<a_2.d> _indicesCarrierContact = new HashSet<>(0);
        final a_2 _infoCarrierContact = new a_2("carrierContact", _columnsCarrierContact, _foreignKeysCarrierContact, _indicesCarrierContact);
        final a_2 _existingCarrierContact = a_2.a(db, "carrierContact");
        if (!_infoCarrierContact.equals(_existingCarrierContact)) {
            throw new IllegalStateException("Migration didn't properly handle carrierContact(com.pridanex.scout.callscreening.db.CarrierContact).\n"
                    + " Expected:\n" + _infoCarrierContact + "\n"
                    + " Found:\n" + _existingCarrierContact);
        }
        final HashMap<String, a_2.a_3> _columnsCallScreeningJson = new HashMap<>(2);
        _columnsCallScreeningJson.put("id", new a_2.a_3("id", "INTEGER", true, 1));
        _columnsCallScreeningJson.put("json_string", new a_2.a_3("json_string", "TEXT", false, 0));
        final HashSet<a_2.b_2> _foreignKeysCallScreeningJson = new HashSet<>(0);
        final HashSet<a_2.d> _indicesCallScreeningJson = new HashSet<>(0);
        final a_2 _infoCallScreeningJson = new a_2("callScreeningJson", _columnsCallScreeningJson, _foreignKeysCallScreeningJson, _indicesCallScreeningJson);
        final a_2 _existingCallScreeningJson = a_2.a(db, "callScreeningJson");
        if (!_infoCallScreeningJson.equals(_existingCallScreeningJson)) {
            throw new IllegalStateException("Migration didn't properly handle callScreeningJson(com.pridanex.scout.callscreening.db.CallScreeningJson).\n"
                    + " Expected:\n" + _infoCallScreeningJson + "\n"
                    + " Found:\n" + _existingCallScreeningJson);
        }
        final HashMap<String, a_2.a_3> _columnsPreSetMessageTemplate = new HashMap<>(2);
        _columnsPreSetMessageTemplate.put("id", new a_2.a_3("id", "INTEGER", true, 1));
        _columnsPreSetMessageTemplate.put("message_template", new a_2.a_3("message_template", "TEXT", false, 0));
        final HashSet<a_2.b_2> _foreignKeysPreSetMessageTemplate = new HashSet<>(0);
        final HashSet<a_2.d> _indicesPreSetMessageTemplate = new HashSet<>(0);
        final a_2 _infoPreSetMessageTemplate = new a_2("preSetMessageTemplate", _columnsPreSetMessageTemplate, _foreignKeysPreSetMessageTemplate, _indicesPreSetMessageTemplate);
        final a_2 _existingPreSetMessageTemplate = a_2.a(db, "preSetMessageTemplate");
        if (!_infoPreSetMessageTemplate.equals(_existingPreSetMessageTemplate)) {
            throw new IllegalStateException("Migration didn't properly handle preSetMessageTemplate(com.pridanex.scout.callscreening.db.PreSetMessageTemplate).\n"
                    + " Expected:\n" + _infoPreSetMessageTemplate + "\n"
                    + " Found:\n" + _existingPreSetMessageTemplate);
        }
    }
}
