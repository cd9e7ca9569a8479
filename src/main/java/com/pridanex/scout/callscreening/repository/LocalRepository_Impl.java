package com.pridanex.scout.callscreening.repository;

import com.pridanex.scout.callscreening.blacklist.BlackListContactDaoImpl;
import com.pridanex.scout.callscreening.blacklist.CallScreeningJsonDao;
import com.pridanex.scout.callscreening.blacklist.CallScreeningJsonDaoImpl;
import com.pridanex.scout.callscreening.blacklist.CarrierContactDao;
import com.pridanex.scout.callscreening.blacklist.ContactMatcher;
import com.pridanex.scout.callscreening.blacklist.PreSetMessageTemplateDao;
import com.pridanex.scout.callscreening.blacklist.PreSetMessageTemplateDaoImpl;
import com.pridanex.scout.callscreening.blacklist.WhiteListContactDao;
import com.pridanex.scout.callscreening.blacklist.WhiteListContactDao2;
import com.pridanex.scout.callscreening.blacklist.WhiteListContactStore;

public class LocalRepository_Impl extends LocalRepository {

    private volatile WhiteListContactStore _whiteListContactStore;

    private volatile WhiteListContactDao _whiteListContactDao;

    private volatile PreSetMessageTemplateDao _preSetMessageTemplateDao;

    private volatile ContactMatcher _carrierContactDao;

    private volatile CallScreeningJsonDao _callScreeningJsonDao;

    /**
     * Builds the SQLite open helper. The two hashes are checked against the stored schema identity
     * when the database opens.
     */
    @Override
    protected a.a.b.a.c a(a.a.b.b.a_2 configuration) {
        final a.a.b.b.i _openHelper = new a.a.b.b.i(configuration, new CallScreeningOpenHelperDelegate(this, 4),
                "c7ef453db0d96d5231b1a912f4a643c2", "0832a11bfba9ca41cefef39b9489330f");
        final a.a.b.a.c.b_2.a_2 _sqliteConfigBuilder = a.a.b.a.c.b_2.a(configuration.b);
        _sqliteConfigBuilder.a(configuration.c);
        _sqliteConfigBuilder.a(_openHelper);
        final a.a.b.a.c.b_2 _sqliteConfig = _sqliteConfigBuilder.a();
        final a.a.b.a.c _helper = configuration.a.a(_sqliteConfig);
        return _helper;
    }

    @Override
    protected a.a.b.b.e c() {
        // Lists the tables whose changes the invalidation tracker follows. The names must match
        // the CREATE statements in the open helper delegate.
        return new a.a.b.b.e(this, "blackListContact", "whiteListContact", "carrierContact", "callScreeningJson", "preSetMessageTemplate");
    }

    /**
     * Lazy creation with double-checked locking. The volatile field lets the unlocked read see a
     * fully built object, and the locked re-check stops two DAOs from being created.
     */
    @Override
    public WhiteListContactStore contactDao() {
        if (_whiteListContactStore != null) {
            return _whiteListContactStore;
        } else {
            synchronized(this) {
                if(_whiteListContactStore == null) {
                    _whiteListContactStore = new BlackListContactDaoImpl(this);
                }
                return _whiteListContactStore;
            }
        }
    }

    /**
     * Same lazy, locked creation as contactDao.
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
     * Same lazy, locked creation as contactDao.
     */
    @Override
    public ContactMatcher carrierContactDao() {
        if (_carrierContactDao != null) {
            return _carrierContactDao;
        } else {
            synchronized(this) {
                if(_carrierContactDao == null) {
                    _carrierContactDao = new CarrierContactDao(this);
                }
                return _carrierContactDao;
            }
        }
    }

    /**
     * Same lazy, locked creation as contactDao.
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
     * Same lazy, locked creation as contactDao.
     */
    @Override
    public WhiteListContactDao carrierRestrictionDao() {
        if (_whiteListContactDao != null) {
            return _whiteListContactDao;
        } else {
            synchronized(this) {
                if(_whiteListContactDao == null) {
                    _whiteListContactDao = new WhiteListContactDao2(this);
                }
                return _whiteListContactDao;
            }
        }
    }

}
