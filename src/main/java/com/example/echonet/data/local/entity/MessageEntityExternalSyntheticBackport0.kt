/*
 * Declares an empty internal class with no members, fields or methods.
 */
package com.example.echonet.data.local.entity

internal class MessageEntityExternalSyntheticBackport0 {
}
