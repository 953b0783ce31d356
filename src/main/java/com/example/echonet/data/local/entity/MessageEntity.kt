/*
 * Row type for the message_history table, where an id of 0 lets Room assign a new key on insert.
 */
package com.example.echonet.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "message_history")
data class MessageEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val content: String,
    val timestamp: Long,
    val isOutgoing: Boolean,
    val passphrase: String? = null
)
