/*
 * Room database with one message entity table at schema version 1, exposing its message DAO for
 * queries.
 */
package com.example.echonet.data.local

import androidx.room.Database
import androidx.room.RoomDatabase

import com.example.echonet.data.local.dao.MessageDao
import com.example.echonet.data.local.entity.MessageEntity

@Database(entities = [MessageEntity::class], version = 1, exportSchema = false)
abstract class EchoNetDatabase : RoomDatabase() {
    abstract fun messageDao(): MessageDao
}
