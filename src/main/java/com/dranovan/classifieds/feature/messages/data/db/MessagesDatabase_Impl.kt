/*
 * Implements MessagesDatabase by wiring up its four DAOs and the database plumbing.
 * MessagesOpenDelegate handles opening the database, a TableInvalidationTracker watches the four
 * tables, and one automatic migration moves the schema from version 1 to 2. Each DAO is built from
 * this instance on the first getter call and then reused for the life of the database object.
 * clearAllTables and the tracker list the same four table names, so a table added to or renamed in
 * one list must also change in the other.
 */
package com.dranovan.classifieds.feature.messages.data.db

import com.google.android.gms.internal.measurement.C1_2
import dao.BasicListingDao
import dao.ConversationDao
import dao.MessageDao
import dao.ParticipantDao
import dbcore.ClearTablesBlock
import dbcore.DatabaseOpenDelegate
import dbcore.TableInvalidationTracker
import generated.MessagesAutoMigration
import generated.MessagesOpenDelegate
import kotlin.reflect.KClass

public class MessagesDatabase_Impl : MessagesDatabase() {
    /**
     * Kotlin's default lazy is synchronized, so concurrent first calls still yield a single
     * MessageDao_Impl per database; the other three DAO fields follow the same pattern.
     */
    private val _messageDao: Lazy<MessageDao> = lazy {
        MessageDao_Impl(this)
    }

    private val _participantDao: Lazy<ParticipantDao> = lazy {
        ParticipantDao_Impl(this)
    }

    private val _basicListingDao: Lazy<BasicListingDao> = lazy {
        BasicListingDao_Impl(this)
    }

    private val _conversationDao: Lazy<ConversationDao> = lazy {
        ConversationDao_Impl(this)
    }

    override fun clearAllTables() {
        val tableNames = arrayOf("conversation_table", "message_table", "participant_table", "basic_listing_table")
        // These checks mean callers must run clearAllTables off the main thread and outside any
        // suspending transaction.
        assertNotMainThread()
        assertNotSuspendingTransaction()
        // Runs the clearing of all tables as a blocking call
        C1_2.Y(ClearTablesBlock(this, tableNames, null))
    }

    override fun createOpenHelper(): DatabaseOpenDelegate {
        return MessagesOpenDelegate(this)
    }

    override fun createInvalidationTracker(): TableInvalidationTracker {
        // Both maps are left empty, so the tracker maps no shadow tables and no views onto the
        // base tables.
        val _shadowTablesMap: LinkedHashMap<String, String> = LinkedHashMap<String, String>()
        val _viewTables: LinkedHashMap<String, Set<String>> = LinkedHashMap<String, Set<String>>()
        return TableInvalidationTracker(this, _shadowTablesMap, _viewTables, "conversation_table", "message_table", "participant_table", "basic_listing_table")
    }

    override fun getAutoMigrations(
        autoMigrationSpecs: LinkedHashMap<*, *>
    ): List<MessagesAutoMigration> {
        val autoMigrations: MutableList<MessagesAutoMigration> = ArrayList<MessagesAutoMigration>()
        // This is the only migration registered, so moving between any other pair of versions has
        // no auto migration here.
        autoMigrations.add(MessagesAutoMigration(1, 2))
        return autoMigrations
    }

    override fun getRequiredTypeConverters(): LinkedHashMap<KClass<*>, List<KClass<*>>> {
        val _typeConvertersMap: LinkedHashMap<KClass<*>, List<KClass<*>>> = LinkedHashMap<KClass<*>, List<KClass<*>>>()
        // Each DAO is registered with an empty list, meaning none of them needs a type converter.
        _typeConvertersMap.put(MessageDao::class, emptyList<KClass<*>>())
        _typeConvertersMap.put(ParticipantDao::class, emptyList<KClass<*>>())
        _typeConvertersMap.put(BasicListingDao::class, emptyList<KClass<*>>())
        _typeConvertersMap.put(ConversationDao::class, emptyList<KClass<*>>())
        return _typeConvertersMap
    }

    /**
     * An empty set means the 1→2 auto migration needs no spec class.
     */
    override fun getAutoMigrationSpecs(): Set<KClass<*>> = LinkedHashSet<KClass<*>>()

    override fun getMessageDao(): MessageDao = _messageDao.value

    override fun getParticipantDao(): ParticipantDao = _participantDao.value

    override fun getBasicListingDao(): BasicListingDao = _basicListingDao.value

    override fun getConversationDao(): ConversationDao = _conversationDao.value
}
