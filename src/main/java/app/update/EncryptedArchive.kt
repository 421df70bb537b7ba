/*
 * Stores named byte entries in a random-access file, each as its own AES-GCM frame. Writing goes
 * through add; reading starts with readIndex, which decrypts every frame once to record offsets,
 * and then goes through read. Each frame is a 4-byte length followed by ciphertext. The frame's
 * ordinal is part of its nonce, so a frame only decrypts at its original position. The entries
 * map, entryCount and totalBytes are shared between the writing path and the indexing path.
 */
package app.update

import java.io.Closeable
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

class EncryptedArchive(
    internal val file: RandomAccessFile,
    private val key: ByteArray,
    private val aad: ByteArray,
    internal val writable: Boolean,
) : Closeable {
    /**
     * Maps each entry name to its frame's start offset (at the length prefix) and its ordinal. A
     * LinkedHashMap keeps write order.
     */
    internal val entries = LinkedHashMap<String, Pair<Long, Int>>()
    internal var ended = false
    private var entryCount = 0
    private var totalBytes = 0L

    /**
     * Only works on a writable archive before it is ended. The offset is taken before writing, so
     * it points at the length prefix.
     */
    fun add(path: String, value: ByteArray) {
        check(writable && !ended)
        require(value.size <= MAX_ENTRY_BYTES)
        SecureFiles.verifyDigest(path, value)
        // A repeated name writes nothing and returns; a repeated "manifest" throws instead.
        if (entries.containsKey(path)) {
            require(path != "manifest")
            return
        }
        // totalBytes counts plaintext values only, not names or GCM tags.
        require(entryCount < MAX_ENTRIES && totalBytes + value.size <= MAX_ENCRYPTED_BYTES)
        entries[path] = Pair(file.filePointer, entryCount)
        writeEntry(path, value)
        totalBytes += value.size
    }

    /**
     * Needs readIndex to have run on a read-only archive. Seeks to the recorded offset and
     * decrypts with the recorded ordinal. An unknown path throws rather than returning null.
     */
    fun read(path: String): ByteArray? {
        check(!writable && ended)
        val (offset, ordinal) = requireNotNull(entries[path])
        file.seek(offset)
        val (readPath, value) = readEntry(ordinal)
        check(path == readPath)
        return value
    }

    override fun close() {
        // key is the caller's array, not a copy, so the caller's key bytes are zeroed too.
        key.fill(0)
        file.close()
    }

    internal fun writeEntry(path: String, value: ByteArray) {
        val name = path.toByteArray(Charsets.UTF_8)
        val clear = ByteArray(1 + name.size + value.size)
        try {
            clear[0] = name.size.toByte()
            System.arraycopy(name, 0, clear, 1, name.size)
            System.arraycopy(value, 0, clear, 1 + name.size, value.size)
            val encrypted = crypt(clear, Cipher.ENCRYPT_MODE, entryCount++)
            file.writeInt(encrypted.size)
            file.write(encrypted)
        } finally {
            clear.fill(0)
        }
    }

    private fun readEntry(ordinal: Int): Pair<String, ByteArray> {
        val size = file.readInt()
        // GCM adds a 16-byte tag, so the upper limit 33_554_513 equals 1 length byte, a 64-byte
        // name, MAX_ENTRY_BYTES and the tag. The size must also fit in the bytes left in the file.
        require(size in 20..<33_554_514 && size <= file.length() - file.filePointer)
        val encrypted = ByteArray(size)
        file.readFully(encrypted)
        val clear = crypt(encrypted, Cipher.DECRYPT_MODE, ordinal)
        try {
            // Plaintext layout: one length byte, the entry name, then the entry data.
            val nameSize = clear[0].toInt() and 0xff
            require(nameSize in 1..64 && 1 + nameSize <= clear.size)
            val name = String(clear, 1, nameSize, Charsets.US_ASCII)
            // The data is copied out because clear is zeroed in finally.
            return Pair(name, clear.copyOfRange(1 + nameSize, clear.size))
        } finally {
            clear.fill(0)
        }
    }

    private fun crypt(value: ByteArray, mode: Int, ordinal: Int): ByteArray {
        // The nonce is eight zero bytes followed by the entry's ordinal.
        val frameNonce = ByteBuffer.allocate(FRAME_NONCE_BYTES)
            .putLong(0L)
            .putInt(ordinal)
            .array()
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        // Each call builds a new Cipher with a 128-bit tag. Every frame uses the same aad, so a
        // frame fails to decrypt under a different aad.
        cipher.init(mode, SecretKeySpec(key, "AES"), GCMParameterSpec(128, frameNonce))
        cipher.updateAAD(aad)
        return cipher.doFinal(value)
    }

    companion object {
        private const val MAX_ENTRIES = 4096
        private const val MAX_ENTRY_BYTES = 33_554_432
        private const val MAX_ENCRYPTED_BYTES = 288_358_400L
        private const val FRAME_NONCE_BYTES = 12

        @JvmField
        val header = "CYDETEC-FILE-1\n".toByteArray(Charsets.UTF_8)

        @JvmField
        val keyPattern = Regex("[0-9a-f]{64}")

        // Decrypts every entry in order and records its offset until the "end" entry is reached.
        fun readIndex(archive: EncryptedArchive) {
            val entries = archive.entries
            val file = archive.file
            while (true) {
                require(archive.entryCount <= MAX_ENTRIES)
                val offset = file.filePointer
                // entryCount is the ordinal. It only grows for non-end entries, so "end" decrypts
                // with the ordinal after the last entry. For example, manifest=0, a=1, end=2.
                val (name, value) = archive.readEntry(archive.entryCount)
                try {
                    if (name == "end") {
                        // "end" must be empty, and "manifest" must already have been seen. There
                        // must also be no bytes after the end frame.
                        require(
                            value.isEmpty() &&
                                "manifest" in entries &&
                                file.filePointer == file.length(),
                        )
                        archive.ended = true
                        break
                    }
                    require(
                        name !in entries &&
                            value.size <= MAX_ENTRY_BYTES &&
                            archive.totalBytes + value.size <= MAX_ENCRYPTED_BYTES,
                    )
                    SecureFiles.verifyDigest(name, value)
                    entries[name] = Pair(offset, archive.entryCount++)
                    archive.totalBytes += value.size
                } finally {
                    // Only offsets are kept, so each value is wiped after it is checked. read
                    // decrypts it again later.
                    value.fill(0)
                }
            }
        }
    }
}
