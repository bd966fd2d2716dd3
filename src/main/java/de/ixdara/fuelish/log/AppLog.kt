/*
 * Keeps the log as an immutable list inside a StateFlow, so every change publishes a new list that
 * collectors such as the log screen receive.
 */
package de.ixdara.fuelish.log

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/** In-memory, app-wide log of what the app did, oldest entry first; shown by the log screen. */
object AppLog {

    data class Entry(val timestampMillis: Long, val message: String)

    private val _entries = MutableStateFlow<List<Entry>>(emptyList())
    val entries: StateFlow<List<Entry>> = _entries.asStateFlow()

    fun log(message: String) {
        /**
         * update retries on concurrent changes, so simultaneous log calls don't drop entries; each
         * append copies the list.
         */
        _entries.update { it + Entry(System.currentTimeMillis(), message) }
    }

    fun clear() {
        _entries.value = emptyList()
    }
}
