/*
 * Robolectric tests of LocalDataStore, a store of long values by preference key: reads with a
 * default, single writes, an update that edits several keys, carrying over SharedPreferences of
 * the same name, and defaults when its file is corrupt.
 */
package app.billing.store

import android.content.Context
import androidx.datastore.preferences.core.longPreferencesKey
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class LocalDataStoreTest {
	private val context: Context = RuntimeEnvironment.getApplication()
	private val count = longPreferencesKey("count")
	private val total = longPreferencesKey("total")

	@Test
	fun putGetDefaultsAndUpdate() {
		val store = LocalDataStore(context, "billing_store")
		assertEquals(7L, store.getLongValue(count, 7L))
		// A missing key gives back whatever default is passed, null included.
		assertNull(store.getLongValue(count, null))
		store.putLongValue(count, 42L)
		assertEquals(42L, store.getLongValue(count, 7L))
		store.updateData { it[count] = 1L; it[total] = 9L }
		assertEquals(1L, store.getLongValue(count, null))
		assertEquals(9L, store.getLongValue(total, null))
	}

	@Test
	fun migratesSharedPreferencesOfTheSameName() {
		context.getSharedPreferences("billing_old", Context.MODE_PRIVATE).edit().putLong("count", 3L).commit()
		// Only the old preferences file was written, yet the new store reads 3 under the same key
		// name.
		assertEquals(3L, LocalDataStore(context, "billing_old").getLongValue(count, null))
	}

	@Test
	fun unreadableFileGivesDefaults() {
		File(context.filesDir, "datastore").mkdirs()
		// The store's file is the store name plus .preferences_pb under filesDir/datastore;
		// contents that cannot be parsed make reads return the default.
		File(context.filesDir, "datastore/billing_bad.preferences_pb").writeBytes(byteArrayOf(-1, -1, -1, 5))
		assertEquals(5L, LocalDataStore(context, "billing_bad").getLongValue(count, 5L))
	}
}
