/*
 * Groups one transfer's id, open archive, cache file and optional destination.
 */
package app.update

import android.net.Uri
import java.io.File

data class Session(
    val id: String,
    @JvmField val archive: EncryptedArchive,
    @JvmField val cache: File,
    val destination: Uri?,
)
