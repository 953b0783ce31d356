/*
 * Tests MessageDao on the database that DatabaseModule builds. It checks list order, replacing a
 * row by id, deleting, and clearing. contents() takes one snapshot of the DAO's flow.
 */
package com.example.echonet.data

import androidx.test.core.app.ApplicationProvider
import com.example.echonet.data.local.entity.MessageEntity
import com.example.echonet.di.DatabaseModule
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** MessageDao on the database that DatabaseModule builds. */
@RunWith(RobolectricTestRunner::class)
class MessageDaoTest {
    private val dao = DatabaseModule.provideMessageDao(DatabaseModule.provideDatabase(ApplicationProvider.getApplicationContext()))

    private fun contents() = runBlocking { dao.getAllMessages().first().map { it.content } }

    @Test
    fun ordersReplacesDeletesAndClears() = runBlocking {
        dao.insertMessage(MessageEntity(content = "later", timestamp = 20, isOutgoing = true))
        // Inserted second but with the earlier timestamp, so it must come first, showing the list
        // is ordered by time and not by insertion.
        dao.insertMessage(MessageEntity(content = "earlier", timestamp = 10, isOutgoing = false, passphrase = "p"))
        assertEquals(listOf("earlier", "later"), contents())
        val later = dao.getAllMessages().first().last()
        // copy keeps the id, so inserting again replaces the row instead of adding one.
        dao.insertMessage(later.copy(content = "replaced"))
        assertEquals(listOf("earlier", "replaced"), contents())
        dao.deleteMessage(later.id)
        // Deleting an id that does not exist must neither throw nor change the list.
        dao.deleteMessage(999)
        assertEquals(listOf("earlier"), contents())
        dao.clearHistory()
        assertEquals(emptyList<String>(), contents())
    }
}
