/*
 * Checks a create-or-open request, then launches the system document picker and keeps the request
 * in pending. Construction queues a task on a shared single-thread executor. That task removes
 * stale partial files from the staging directory. ready is set once the picker shuts down.
 */
package app.update

import android.content.Intent
import app.plugin.bridge.PluginHandler
import channel.Messenger
import channel.MethodInvocation
import com.cydetec.app.MainActivity
import platform.MethodChannel
import results.MethodResult
import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.regex.Pattern

class DocumentPicker(
    private val activity: MainActivity,
    messenger: Messenger,
) {
    @JvmField val channel = MethodChannel(messenger, "com.cydetec.app/transfer_document")
    /**
     * The executor is in the companion, so every instance shares one thread. Staging tasks from
     * separate instances run one at a time, in the order they were submitted.
     */
    @JvmField val worker = executor
    @JvmField val resolver = activity.contentResolver
    @JvmField val stagingDir = File(activity.noBackupFilesDir, "transfer-documents")
    @JvmField var pending: PickRequest? = null
    @JvmField var session: Session? = null
    /**
     * Volatile, so the value written on the main thread is seen by the worker thread.
     */
    @Volatile @JvmField var ready = false

    init {
        worker.execute(CleanupTask(this, 1))
        channel.setMethodCallHandler(PluginHandler(this, 11))
    }

    fun startPicker(request: MethodInvocation, result: MethodResult) {
        // While a request is pending, new requests return early with the "busy" code.
        if (pending != null) {
            result.error("busy", "A document picker is already open.", null)
            return
        }
        val create = request.method == "create"
        val edition = requireNotNull(request.argument<String>("edition"))
        require(edition in setOf("wallet", "habits", "clinic"))
        // The running package must match an edition-specific name for create and the base name for
        // open. If it does not, require throws IllegalArgumentException.
        val selectedPackage = if (create) "com.cydetec.$edition" else "com.cydetec.app"
        require(activity.packageName == selectedPackage)
        val owner = requireNotNull(request.argument<String>("owner"))
        // matches() needs the whole owner to be exactly 64 lowercase hex characters.
        require(Pattern.compile("[0-9a-f]{64}").matcher(owner).matches())
        // The passphrase is kept as a CharArray and must be 12 to 256 characters long.
        val passphrase = requireNotNull(request.argument<String>("passphrase")).toCharArray()
        require(passphrase.size in PASSWORD_MIN..PASSWORD_MAX)
        val intent = Intent(
            if (create) Intent.ACTION_CREATE_DOCUMENT else Intent.ACTION_OPEN_DOCUMENT,
        ).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            type = if (create) "application/octet-stream" else "*/*"
            if (create) putExtra(Intent.EXTRA_TITLE, "CYDETEC-$edition.cydetec")
        }
        // pending is set before the picker launches, and REQUEST_CODE tags the resulting activity
        // result.
        pending = PickRequest(create, edition, owner, passphrase, result)
        activity.startActivityForResult(intent, REQUEST_CODE)
    }

    companion object {
        private val executor: ExecutorService = Executors.newSingleThreadExecutor()
        const val REQUEST_CODE = 18406
        private const val PASSWORD_MIN = 12
        private const val PASSWORD_MAX = 256
    }
}
