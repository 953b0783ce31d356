/*
 * Hilt module that builds one Room database, stored under the name echonet_db, from the
 * application context and hands out its message DAO.
 */
package com.example.echonet.di

import android.content.Context

import androidx.room.Room

import com.example.echonet.data.local.EchoNetDatabase
import com.example.echonet.data.local.dao.MessageDao

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent

import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object DatabaseModule {

    @Provides
    @Singleton
    fun provideDatabase(@ApplicationContext context: Context): EchoNetDatabase {
        return Room.databaseBuilder(
            context,
            EchoNetDatabase::class.java,
            "echonet_db"
        ).build()
    }

    /**
     * Not scoped, so each injection calls messageDao() again on the same singleton database.
     */
    @Provides
    fun provideMessageDao(database: EchoNetDatabase): MessageDao {
        return database.messageDao()
    }
}
