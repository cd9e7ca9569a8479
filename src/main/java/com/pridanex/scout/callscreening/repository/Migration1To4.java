package com.pridanex.scout.callscreening.repository;

/**
 * Moves version 1 to version 4 by adding the four restriction columns to both contact tables.
 * DEFAULT 0 NOT NULL fills existing rows and matches the validation done in e().
 */
final class Migration1To4 extends a.a.b.b.a.a_2 {
    Migration1To4(int i, int j) {
        super(i, j);
    }

    @Override
    public void a(a.a.b.a.b_2 db) {
        db.a("ALTER TABLE blackListContact ADD COLUMN incoming_call_restriction_type INTEGER DEFAULT 0 NOT NULL");
        db.a("ALTER TABLE blackListContact ADD COLUMN incoming_message_restriction_type INTEGER DEFAULT 0 NOT NULL");
        db.a("ALTER TABLE blackListContact ADD COLUMN outgoing_call_restriction_type INTEGER DEFAULT 0 NOT NULL");
        db.a("ALTER TABLE blackListContact ADD COLUMN outgoing_message_restriction_type INTEGER DEFAULT 0 NOT NULL");

        db.a("ALTER TABLE whiteListContact ADD COLUMN incoming_call_restriction_type INTEGER DEFAULT 0 NOT NULL");
        db.a("ALTER TABLE whiteListContact ADD COLUMN incoming_message_restriction_type INTEGER DEFAULT 0 NOT NULL");
        db.a("ALTER TABLE whiteListContact ADD COLUMN outgoing_call_restriction_type INTEGER DEFAULT 0 NOT NULL");
        db.a("ALTER TABLE whiteListContact ADD COLUMN outgoing_message_restriction_type INTEGER DEFAULT 0 NOT NULL");
    }
}
