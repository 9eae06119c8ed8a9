/*
 * Database class for four tables: conversation, message, participant and basic listing. It builds
 * the open helper from the given configuration and a delegate, reports the four table names to the
 * invalidation tracker, wipes all four tables on demand and lists two auto migrations. It also
 * hands out one lazily created DAO per table type, using this object as the lock.
 */
package com.dranovan.classifieds.feature.messages.data.db;

import Mf.BasicListingDao;
import Mf.ConversationDao;
import Mf.MessageDao;
import Mf.ParticipantDao;

import T3.DatabaseConfiguration;
import T3.InvalidationTracker;
import T3.RoomOpenHelper;

import Y3.OpenHelperConfiguration;
import Y3.SupportSQLiteDatabase;
import Y3.SupportSQLiteOpenHelper;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import m4.AutoMigrationImpl;
import m4.DatabaseDelegate;

public final class LocalCacheProvider_Impl extends LocalCacheProvider {
  /**
   * Volatile so a DAO written inside the synchronized block is seen by threads reading it on the
   * unlocked fast path; the same holds for the three fields below.
   */
  public volatile ConversationDao _conversationDao;

  public volatile MessageDao _messageDao;

  public volatile ParticipantDao _participantDao;

  public volatile BasicListingDao _basicListingDao;

  @Override
  public final SupportSQLiteOpenHelper g(final DatabaseConfiguration config) {
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new DatabaseDelegate(this, 3, 1),
        "59b04b1a3999528262880d922001da48", "728521982c71db8e86a89c79cc45c251");
    final Context _context = config.a;
    final OpenHelperConfiguration _sqliteConfig = new OpenHelperConfiguration(_context, config.b, _openCallback, false, false);
    return config.c.d(_sqliteConfig);
  }

  @Override
  public final InvalidationTracker f() {
    // With no shadow tables or views, both maps stay empty and only the four named tables are
    // tracked.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "conversation_table","message_table","participant_table","basic_listing_table");
  }

  @Override
  public final void d() {
    super.a();
    final SupportSQLiteDatabase _db = i().k0();
    try {
      super.c();
      _db.w("DELETE FROM `conversation_table`");
      _db.w("DELETE FROM `message_table`");
      _db.w("DELETE FROM `participant_table`");
      _db.w("DELETE FROM `basic_listing_table`");
      super.p();
    } finally {
      // Runs whether the deletes succeed or throw. A full WAL checkpoint copies the write-ahead
      // log into the main file, and its result is closed at once because only its effect matters.
      // VACUUM then rebuilds the file to return freed space, but only when E0 returns false.
      super.l();
      _db.m0("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.E0()) {
        _db.w("VACUUM");
      }
    }
  }

  @Override
  public final List h(final LinkedHashMap autoMigrationSpecs) {
    // autoMigrationSpecs is not read; each call returns a new list with the same two entries.
    final ArrayList _autoMigrations = new ArrayList<>();
    _autoMigrations.add(new AutoMigrationImpl(4));
    _autoMigrations.add(new AutoMigrationImpl(5));
    return _autoMigrations;
  }

  @Override
  public final ConversationDao conversationDao() {
    // Double-checked creation: the first check skips locking once the DAO exists, and the second,
    // under the lock, keeps two racing threads from creating two instances. The other three
    // getters do the same.
    if (_conversationDao != null) {
      return _conversationDao;
    } else {
      synchronized(this) {
        if(_conversationDao == null) {
          _conversationDao = new ConversationDao(this);
        }
        return _conversationDao;
      }
    }
  }

  @Override
  public final MessageDao messageDao() {
    if (_messageDao != null) {
      return _messageDao;
    } else {
      synchronized(this) {
        if(_messageDao == null) {
          _messageDao = new MessageDao(this);
        }
        return _messageDao;
      }
    }
  }

  @Override
  public final ParticipantDao participantDao() {
    if (_participantDao != null) {
      return _participantDao;
    } else {
      synchronized(this) {
        if(_participantDao == null) {
          _participantDao = new ParticipantDao(this, 0);
        }
        return _participantDao;
      }
    }
  }

  @Override
  public final BasicListingDao basicListingDao() {
    if (_basicListingDao != null) {
      return _basicListingDao;
    } else {
      synchronized(this) {
        if(_basicListingDao == null) {
          _basicListingDao = new BasicListingDao(this, 0);
        }
        return _basicListingDao;
      }
    }
  }

  @Override
  public final Set j() {
    return new HashSet<>();
  }

  @Override
  public final Map k() {
    final HashMap _typeConvertersMap = new HashMap<>();
    _typeConvertersMap.put(ConversationDao.class, Collections.emptyList());
    _typeConvertersMap.put(MessageDao.class, Collections.emptyList());
    _typeConvertersMap.put(ParticipantDao.class, Collections.emptyList());
    _typeConvertersMap.put(BasicListingDao.class, Collections.emptyList());
    return _typeConvertersMap;
  }
}
