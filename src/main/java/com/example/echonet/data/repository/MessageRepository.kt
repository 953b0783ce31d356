/*
 * Singleton pass-through layer in which every call forwards unchanged to the injected message DAO,
 * so callers get the DAO's ordering and replace-on-conflict behaviour.
 */
package com.example.echonet.data.repository

import com.example.echonet.data.local.dao.MessageDao
import com.example.echonet.data.local.entity.MessageEntity

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.flow.Flow

@Singleton
class MessageRepository @Inject constructor(
    private val messageDao: MessageDao
) {
    /**
     * Room's Flow emits again whenever the table changes.
     */
    fun getAllMessages(): Flow<List<MessageEntity>> = messageDao.getAllMessages()
    
    suspend fun insertMessage(message: MessageEntity) = messageDao.insertMessage(message)
    
    suspend fun deleteMessage(id: Long) = messageDao.deleteMessage(id)
    
    suspend fun clearHistory() = messageDao.clearHistory()
}
