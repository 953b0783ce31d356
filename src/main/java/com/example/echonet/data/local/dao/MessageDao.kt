/*
 * Room DAO for the message history table: an oldest-first observable read, plus suspend insert,
 * delete-by-id and full clear.
 */
package com.example.echonet.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.example.echonet.data.local.entity.MessageEntity

import kotlinx.coroutines.flow.Flow

@Dao
interface MessageDao {
    @Query("SELECT * FROM message_history ORDER BY timestamp ASC")
    fun getAllMessages(): Flow<List<MessageEntity>>

    /**
     * REPLACE means inserting an entity whose id already exists overwrites that row instead of
     * failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertMessage(message: MessageEntity)

    @Query("DELETE FROM message_history WHERE id = :id")
    suspend fun deleteMessage(id: Long)

    @Query("DELETE FROM message_history")
    suspend fun clearHistory()
}
