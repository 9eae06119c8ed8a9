/*
 * Declares the abstract messages database on top of BaseRoomDatabase, with one accessor per DAO:
 * messages, participants, basic listings and conversations; MessagesDatabase_Impl supplies them.
 */
package com.dranovan.classifieds.feature.messages.data.db

import dao.BasicListingDao
import dao.ConversationDao
import dao.MessageDao
import dao.ParticipantDao
import dbcore.BaseRoomDatabase

abstract class MessagesDatabase : BaseRoomDatabase() {
    abstract fun getMessageDao(): MessageDao
    abstract fun getParticipantDao(): ParticipantDao
    abstract fun getBasicListingDao(): BasicListingDao
    abstract fun getConversationDao(): ConversationDao
}
