/*
 * Bundles several unrelated background jobs into one Runnable, where the integer operation picks
 * the job and decides how the untyped slots first, second and third are cast. Operation 0 awaits a
 * FirebaseAuth task for the current user and reports through a callback. Operation 1 routes an
 * incoming remote message and then finishes the broadcast. Operation 2 starts an activity and
 * reports the outcome. Operations 3 and 4 stage a content document as an encrypted archive tied to
 * a session id, then serve finish, get, put and close calls on that session. Operation 5 hands a
 * transport event to its backend, and any other value runs a messaging service intent and
 * completes a TaskCompletionSource.
 */
package app.firebase.dispatch

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Parcel
import android.support.v4.media.session.a_2
import androidx.lifecycle.b0_2
import app.plugin.bridge.MessageDispatcher
import app.update.DocumentPicker
import app.update.EncryptedArchive
import app.update.PickRequest
import app.update.SecureFiles
import app.update.Session
import channel.MethodInvocation
import results.MethodResult
import com.google.android.gms.internal.play_billing.q1
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.messaging.FirebaseMessagingService
import credentials.AuthResult
import events.TransportContext
import events.TransportEvent
import io.flutter.plugins.firebase.messaging.FlutterFirebaseMessagingBackgroundService
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.Arrays
import java.util.UUID
import mapping.AuthResultMapper
import messaging.RemoteMessage
import provider.AuthInstanceProvider
import runtime.TransportRuntime
import scheduling.SchedulerTask
import work.ScheduleTask

class TaskRunnable : Runnable {
    // Selects which task run() performs.
    @JvmField
    val operation: Int
    /**
     * Meaning depends on operation; run() casts these, so a wrong type throws ClassCastException
     * only when the task runs, not when it is built.
     */
    @JvmField
    val first: Any?
    @JvmField
    val second: Any?
    @JvmField
    val third: Any?

    // The scheduler task is accepted but not kept.
    constructor(transportRuntime: TransportRuntime, transportContext: TransportContext, schedulerTask: SchedulerTask, transportEvent: TransportEvent) {
        // Fixes operation 5 so the transport branch of run() finds runtime, context and event in
        // the slots it casts.
        this.operation = 5
        this.first = transportRuntime
        this.second = transportContext
        this.third = transportEvent
    }

    /**
     * Callers must pair operation with argument types matching the casts in that branch of run();
     * values other than 0 to 5 fall through to the messaging service branch.
     */
    constructor(first: Any?, second: Any?, third: Any?, operation: Int) {
        this.operation = operation
        this.first = first
        this.second = second
        this.third = third
    }

    override fun run() {
        when (operation) {
            0 -> {
                val authContext = first as AuthContext
                val callback = second as TaskResultCallback
                val forceRefresh = third as Boolean?
                val user = AuthMethodCallHandler.getUser(authContext)
                // A null user is reported as an error without touching FirebaseAuth.
                if (user == null) {
                    callback.error(q1.z())
                } else {
                    // Tasks.await blocks this thread and throws if called on the main thread;
                    // every failure, including a null forceRefresh hitting !!, reaches
                    // callback.error. The FirebaseAuth instance is chosen by the user's app name.
                    try {
                        callback.success(
                            AuthResultMapper.toResponse(
                                Tasks.await(
                                    FirebaseAuth.getInstance(AuthInstanceProvider.forName(user.appName))
                                        .m(user, forceRefresh!!)
                                ) as AuthResult
                            )
                        )
                    } catch (e: Exception) {
                        callback.error(q1.B(e))
                    }
                }
            }
            1 -> {
                val remoteMessage = first as RemoteMessage
                val context = second as Context
                val pendingResult = third as BroadcastReceiver.PendingResult
                try {
                    // Messages with a notification payload also go to the dispatcher, in addition
                    // to the delivery below.
                    if (remoteMessage.notification != null) {
                        MessageDispatcher.instance().dispatch(remoteMessage)
                    }
                    if (a_2.T(context)) {
                        // b0_2.l is created on first use and reused afterwards.
                        if (b0_2.l == null) {
                            b0_2.l = b0_2()
                        }
                        b0_2.l.h(remoteMessage)
                    } else {
                        val intent = Intent(context, FlutterFirebaseMessagingBackgroundService::class.java)
                        // The message is marshalled to raw parcel bytes so it can travel as the
                        // notification extra of the Intent.
                        val obtain = Parcel.obtain()
                        remoteMessage.writeToParcel(obtain, 0)
                        intent.putExtra("notification", obtain.marshall())
                        val bundle = remoteMessage.bundle
                        // The original priority wins over the delivered one; only an exact "high"
                        // passes true, so a missing key or "normal" passes false.
                        var stringExtra = bundle.getString("google.original_priority")
                        if (stringExtra == null) {
                            stringExtra = bundle.getString("google.priority")
                        }
                        FlutterFirebaseMessagingBackgroundService.d(context, intent, "high" == stringExtra)
                    }
                } finally {
                    // Runs even if dispatch throws, so the pending broadcast is always released.
                    pendingResult.finish()
                }
            }
            2 -> {
                val activity = first as Activity
                val intent = second as Intent
                val result = third as MethodResult
                try {
                    // Any exception from startActivity, such as no activity matching the intent,
                    // is reported as installer_unavailable with its message.
                    activity.startActivity(intent)
                    result.success(null)
                } catch (e: Exception) {
                    result.error("installer_unavailable", e.message, null)
                }
            }
            3 -> {
                val documentPicker = first as DocumentPicker
                val uri = second as Uri
                val pickRequest = third as PickRequest
                var file: File? = null
                try {
                    try {
                        // Opening is refused while the picker is ready, while a session already
                        // exists, or for a non-content Uri; callers only ever see the generic
                        // document_failed error.
                        if (documentPicker.ready || documentPicker.session != null || uri.getScheme() != "content") {
                            throw IllegalStateException("Check failed.")
                        }
                        // file tracks the staged file so the finally block deletes it on any
                        // failure.
                        val tempFile = File.createTempFile("transfer-", ".partial", documentPicker.stagingDir)
                        file = tempFile
                        // Write requests copy nothing: the archive starts from the empty temp
                        // file, and the Uri is kept as the destination for finish.
                        if (!pickRequest.write) {
                            val input = requireNotNull(documentPicker.resolver.openInputStream(uri))
                            input.use {
                                FileOutputStream(tempFile).use { output ->
                                    val buffer = ByteArray(65536)
                                    var totalRead = 0L
                                    while (true) {
                                        val read = input.read(buffer)
                                        if (read < 0) {
                                            break
                                        }
                                        // The running total is checked before each 64 KiB chunk is
                                        // written, so the staged file never grows past the limit;
                                        // the failing require becomes document_failed.
                                        totalRead += read.toLong()
                                        // Refuse documents larger than 276 MiB.
                                        require(totalRead <= 289406976L)
                                        output.write(buffer, 0, read)
                                    }
                                }
                            }
                        }
                        val header = EncryptedArchive.header
                        val archive = SecureFiles.openEncrypted(
                            tempFile,
                            pickRequest.write,
                            pickRequest.edition,
                            pickRequest.owner,
                            pickRequest.password
                        )
                        // This random id is what every later operation 4 call must pass as its id
                        // argument.
                        val uuid = UUID.randomUUID().toString()
                        documentPicker.session = Session(
                            uuid,
                            archive,
                            tempFile,
                            if (pickRequest.write) uri else null
                        )
                        // The session owns the temp file from here on.
                        file = null
                        pickRequest.result.success(uuid)
                    } catch (t: Exception) {
                        pickRequest.result.error("document_failed", "Unable to open transfer file.", null)
                    }
                } finally {
                    // The password array is zeroed whether opening succeeded or not, so its
                    // contents are gone once this task ends.
                    Arrays.fill(pickRequest.password, '\u0000')
                    // Deletes the staged file only when no session took it over.
                    file?.delete()
                }
            }
            4 -> {
                val documentPicker = first as DocumentPicker
                val documentCall = second as MethodInvocation
                val result = third as MethodResult
                try {
                    // A missing session, a ready picker or an id mismatch all fail the request and
                    // map to document_failed.
                    val session = requireNotNull(documentPicker.session)
                    if (documentPicker.ready || session.id != documentCall.argument("id")) {
                        throw IllegalArgumentException("Failed requirement.")
                    }
                    when (documentCall.method) {
                        "finish" -> {
                            // Only sessions opened for writing have a destination, so finish on a
                            // read-only session fails here.
                            val destination = requireNotNull(session.destination)
                            val archive = session.archive
                            // Sealing requires a writable, unfinished archive that holds a
                            // manifest entry; an empty end record is written and the descriptor
                            // synced before finished is set.
                            if (archive.writable && !archive.ended && archive.entries.containsKey("manifest")) {
                                archive.writeEntry("end", ByteArray(0))
                                archive.file.fd.sync()
                                archive.ended = true
                            } else {
                                error("Check failed.")
                            }
                            // The cache file is then copied to the destination, opened in "wt"
                            // mode so existing content is truncated; use closes both streams.
                            requireNotNull(documentPicker.resolver.openOutputStream(destination, "wt")).use { output ->
                                FileInputStream(session.cache).use {
                                    it.copyTo(output, 8192)
                                }
                            }
                            result.success(null)
                        }
                        "get" -> result.success(session.archive.read(requireNotNull(documentCall.argument("entry")) as String))
                        "put" -> {
                            // The caller's byte array is zeroed after add, even when add throws.
                            val bytes = requireNotNull(documentCall.argument("bytes")) as ByteArray
                            try {
                                session.archive.add(requireNotNull(documentCall.argument("entry")) as String, bytes)
                            } finally {
                                Arrays.fill(bytes, 0.toByte())
                            }
                            result.success(null)
                        }
                        "close" -> {
                            // The cache file is deleted even if archive.close() throws; in that
                            // case the exception skips the reset below, the session stays set and
                            // document_failed is returned.
                            documentPicker.session?.let {
                                try {
                                    it.archive.close()
                                } finally {
                                    it.cache.delete()
                                }
                            }
                            // Clearing the session lets operation 3 open another document.
                            documentPicker.session = null
                            result.success(null)
                        }
                        else -> {}
                    }
                } catch (t2: Exception) {
                    // Every failure gets one fixed message, so no exception detail leaves this
                    // task.
                    result.error("document_failed", "Document operation failed.", null)
                }
            }
            5 -> {
                // Transport scheduling task
                val transportRuntime = first as TransportRuntime
                val transportContext = second as TransportContext
                // Backends are looked up by the context's backend name.
                val backendName = transportContext.backendName
                val transportEvent = third as TransportEvent
                val logger = TransportRuntime.logger
                try {
                    val transportBackend = transportRuntime.backendRegistry.get(backendName)
                    // With no registered backend the event is only logged and dropped.
                    if (transportBackend == null) {
                        val message = "Transport backend \'" + backendName + "\' is not registered"
                        logger.warning(message)
                        // The exception is created but not thrown.
                        IllegalArgumentException(message)
                    } else {
                        // The backend's transformed event is not sent here; a ScheduleTask
                        // carrying it is queued on the runtime's executor, so the real work
                        // happens later.
                        val transformed = transportBackend.transform(transportEvent)
                        transportRuntime.executor.execute(
                            ScheduleTask(
                                transportRuntime,
                                transportContext,
                                transformed,
                                1
                            )
                        )
                    }
                } catch (e: Exception) {
                    // Only the message is logged; the event is not retried.
                    logger.warning("Error scheduling event " + e.message)
                }
            }
            else -> {
                // Reached for every operation value other than 0 to 5.
                val firebaseMessagingService = first as FirebaseMessagingService
                val intent = second as Intent
                @Suppress("UNCHECKED_CAST")
                val taskCompletionSource = third as TaskCompletionSource<Void?>
                // The completion source is resolved with null even when handling the intent
                // throws, so anyone waiting on its task is released; the exception still
                // propagates out of run().
                try {
                    firebaseMessagingService.b(intent)
                } finally {
                    taskCompletionSource.setResult(null)
                }
            }
        }
    }
}
