/*
 * The concrete Room database behind LocalRepository. It builds the open helper around
 * CallScreeningOpenHelperDelegate at version 4, names the five tables for change tracking, empties
 * them on request, and creates one implementation per DAO on first request. The delegate reaches
 * protected RoomDatabase state only through the package-level methods here. Each DAO getter uses
 * double-checked locking on a volatile field, so concurrent callers receive the same object.
 */
package com.pridanex.scout.callscreening.repository;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;

import com.pridanex.scout.callscreening.blacklist.BlackListContactDaoImpl;
import com.pridanex.scout.callscreening.blacklist.CallScreeningJsonDao;
import com.pridanex.scout.callscreening.blacklist.CallScreeningJsonDaoImpl;
import com.pridanex.scout.callscreening.blacklist.CarrierContactDao;
import com.pridanex.scout.callscreening.blacklist.ContactMatcher;
import com.pridanex.scout.callscreening.blacklist.PreSetMessageTemplateDao;
import com.pridanex.scout.callscreening.blacklist.PreSetMessageTemplateDaoImpl;
import com.pridanex.scout.callscreening.blacklist.WhiteListContactDao;
import com.pridanex.scout.callscreening.blacklist.WhiteListContactDaoImpl;
import com.pridanex.scout.callscreening.blacklist.BlackListContactDao;

import java.util.List;

public class LocalRepository_Impl extends LocalRepository {

    /**
     * Volatile, so a thread that reads this field as non-null outside the lock also sees the fully
     * built DAO. The same holds for the four fields below.
     */
    private volatile BlackListContactDao _blackListContactDao;

    private volatile WhiteListContactDao _whiteListContactDao;

    private volatile PreSetMessageTemplateDao _preSetMessageTemplateDao;

    private volatile ContactMatcher _carrierContactDao;

    private volatile CallScreeningJsonDao _callScreeningJsonDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The first string must equal the hash that createAllTables writes into room_master_table.
        // RoomOpenHelper accepts a stored hash that matches either of the two strings.
        final RoomOpenHelper _openHelper = new RoomOpenHelper(configuration, new CallScreeningOpenHelperDelegate(this, 4),
                "c7ef453db0d96d5231b1a912f4a643c2", "0832a11bfba9ca41cefef39b9489330f");
        final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
        _sqliteConfigBuilder.name(configuration.name);
        // Registering the RoomOpenHelper as the SQLite callback routes create, upgrade and open
        // events through it to the delegate.
        _sqliteConfigBuilder.callback(_openHelper);
        // The file name comes from the builder, which is "scs_database" in LocalRepository.
        return configuration.sqliteOpenHelperFactory.create(_sqliteConfigBuilder.build());
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // These names must match the created tables exactly, because change notifications are
        // keyed by table name.
        return new InvalidationTracker(this, "blackListContact", "whiteListContact", "carrierContact", "callScreeningJson", "preSetMessageTemplate");
    }

    /**
     * Empties the five tables in one transaction.
     */
    @Override
    public void clearAllTables() {
        final SupportSQLiteDatabase _db = getOpenHelper().getWritableDatabase();
        // If any DELETE throws, setTransactionSuccessful is skipped and endTransaction rolls back,
        // so no table is left half cleared.
        beginTransaction();
        try {
            // Removes rows only. The tables and their schema remain, and SQLite's DELETE does not
            // reset the autoincrement counters.
            _db.execSQL("DELETE FROM `blackListContact`");
            _db.execSQL("DELETE FROM `whiteListContact`");
            _db.execSQL("DELETE FROM `carrierContact`");
            _db.execSQL("DELETE FROM `callScreeningJson`");
            _db.execSQL("DELETE FROM `preSetMessageTemplate`");
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    // Let the open helper delegate reach the protected RoomDatabase members it sets and reads.
    List<Callback> callbacks() {
        return mCallbacks;
    }

    /**
     * Called from the delegate's onOpen with the handle that was just opened.
     */
    void setDatabase(SupportSQLiteDatabase db) {
        mDatabase = db;
    }

    void initInvalidationTracker(SupportSQLiteDatabase db) {
        internalInitInvalidationTracker(db);
    }

    @Override
    public BlackListContactDao blackListContactDao() {
        // Once the DAO exists, the unlocked read returns it directly. Inside the lock the field is
        // checked again, so two threads racing on first use do not both construct one.
        if (_blackListContactDao != null) {
            return _blackListContactDao;
        } else {
            synchronized(this) {
                if(_blackListContactDao == null) {
                    _blackListContactDao = new BlackListContactDaoImpl(this);
                }
                return _blackListContactDao;
            }
        }
    }

    /**
     * Same lazy, locked creation as blackListContactDao.
     */
    @Override
    public CallScreeningJsonDao callScreeningJsonDao() {
        if (_callScreeningJsonDao != null) {
            return _callScreeningJsonDao;
        } else {
            synchronized(this) {
                if(_callScreeningJsonDao == null) {
                    _callScreeningJsonDao = new CallScreeningJsonDaoImpl(this);
                }
                return _callScreeningJsonDao;
            }
        }
    }

    /**
     * Same lazy, locked creation as blackListContactDao.
     */
    @Override
    public ContactMatcher carrierContactDao() {
        if (_carrierContactDao != null) {
            return _carrierContactDao;
        } else {
            synchronized(this) {
                if(_carrierContactDao == null) {
                    // The carrier DAO is a CarrierContactDao returned under the ContactMatcher
                    // type.
                    _carrierContactDao = new CarrierContactDao(this);
                }
                return _carrierContactDao;
            }
        }
    }

    /**
     * Same lazy, locked creation as blackListContactDao.
     */
    @Override
    public PreSetMessageTemplateDao presetMessageDao() {
        if (_preSetMessageTemplateDao != null) {
            return _preSetMessageTemplateDao;
        } else {
            synchronized(this) {
                if(_preSetMessageTemplateDao == null) {
                    _preSetMessageTemplateDao = new PreSetMessageTemplateDaoImpl(this);
                }
                return _preSetMessageTemplateDao;
            }
        }
    }
    /**
     * Same lazy, locked creation as blackListContactDao.
     */
    @Override
    public WhiteListContactDao whiteListContactDao() {
        if (_whiteListContactDao != null) {
            return _whiteListContactDao;
        } else {
            synchronized(this) {
                if(_whiteListContactDao == null) {
                    _whiteListContactDao = new WhiteListContactDaoImpl(this);
                }
                return _whiteListContactDao;
            }
        }
    }

}
