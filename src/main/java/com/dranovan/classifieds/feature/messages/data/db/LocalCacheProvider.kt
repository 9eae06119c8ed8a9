/*
 * Abstract cache database extending CacheDatabase that supplies four data access objects and holds
 * one shared instance reference.
 */
package com.dranovan.classifieds.feature.messages.data.db

import dao.BasicListingDao
import dao.ConversationDao
import dao.MessageDao
import dao.ParticipantDao
import storage.CacheDatabase

abstract class LocalCacheProvider : CacheDatabase() {

    companion object {
        /**
         * JvmField makes this a plain static field; it is null until assigned.
         */
        @JvmField
        var instance: LocalCacheProvider? = null
    }

    abstract fun conversationDao(): ConversationDao
    abstract fun messageDao(): MessageDao
    abstract fun basicListingDao(): BasicListingDao
    abstract fun participantDao(): ParticipantDao

}
