/*
 * Wraps a Preferences DataStore named by fileName in blocking calls, so callers wait on their own
 * thread until the disk work finishes. Reads take the first snapshot the store emits, and writes
 * run as edit transactions.
 */
package app.billing.store

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import androidx.datastore.preferences.SharedPreferencesMigration
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.runBlocking

class LocalDataStore(
    context: Context,
    private val fileName: String
) {
    private val threadLocal = ThreadLocal<Any>()

    /**
     * An unreadable file is replaced by empty preferences rather than failing reads, and on first
     * access values from the SharedPreferences file of the same name are migrated in.
     */
    private val Context.dataStore: DataStore<Preferences> by preferencesDataStore(
        name = fileName,
        corruptionHandler = ReplaceFileCorruptionHandler { emptyPreferences() },
        produceMigrations = { appContext -> listOf(SharedPreferencesMigration(appContext, fileName)) },
        scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    )

    private val dataStore: DataStore<Preferences> = context.dataStore

    /**
     * The transform runs inside one edit transaction, so all its changes are written together or
     * not at all.
     */
    fun updateData(transform: (MutablePreferences) -> Unit) {
        runBlocking { dataStore.edit { transform(it) } }
    }

    // Returns the stored value, or defaultValue when nothing is stored under the key.
    fun getLongValue(key: Preferences.Key<Long>, defaultValue: Long?): Any? = runBlocking {
        // A stored value wins over defaultValue, which may itself be null, so callers can get null
        // back.
        dataStore.data.firstOrNull()?.get(key) ?: defaultValue
    }

    fun putLongValue(key: Preferences.Key<Long>, value: Long) {
        runBlocking { dataStore.edit { it[key] = value } }
    }
}
